/*
 * Shows one preview image with a title, both taken from the launching Intent, and lets the user
 * pick a different file to replace it. The replacement goes back to the caller as result extras.
 * When the socket client's last reply is "running", a layer is added that draws a red dot under
 * each finger so touches can be seen. onCreate loads the image, wires the back and choose-image
 * buttons, and then sets up the notch, cutout and system UI. openImageChooser and onActivityResult
 * work as a pair through request code 1.
 */
package com.qx.gamingroom.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qx.gamingroom.R;
import com.qx.gamingroom.keymap.DebugLog;
import com.qx.gamingroom.keymap.SocketClient;
import com.qx.gamingroom.keymap.SystemUiHelper;
import com.qx.gamingroom.notch.NotchManager;

import java.util.HashMap;
import java.util.Map;

/**
 *  预览页面
 */
public class PreviewActivity extends BaseActivity {

    /**
     * Gets the initial image in onCreate and any image picked later in onActivityResult.
     */
    private ImageView mPreviewImage;
    private TextView mTitleTv;
    /**
     * Kept as a field so onActivityResult can send the same title back with the picked image.
     */
    private String previewTitle;

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        Intent recIntent = getIntent();
        String effect_preview_url = recIntent.getStringExtra("effect_preview_url");
        String preview_uri = recIntent.getStringExtra("preview_uri");
        previewTitle = recIntent.getStringExtra("preview_title");
        mPreviewImage = findViewById(R.id.photo_view);
        mTitleTv = findViewById(R.id.activity_preview_tv);


        DebugLog.logInfo("---------effect_preview_url = "+effect_preview_url);
        DebugLog.logInfo("---------preview_title = "+previewTitle);
        DebugLog.logInfo("---------preview_uri = "+preview_uri);

        // A local preview_uri takes priority over the remote effect_preview_url. If both are
        // empty, the image view is left as it is.
        if (!TextUtils.isEmpty(preview_uri)) {
            Glide.with(this).load(Uri.parse(preview_uri)).into(mPreviewImage);
        }else if (!TextUtils.isEmpty(effect_preview_url)) {
            Glide.with(this).load(effect_preview_url).into(mPreviewImage);
        }


        mTitleTv.setText(previewTitle);

        findViewById(R.id.activity_preview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.activity_preview_image_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageChooser();
            }
        });

        // The touch markers are set up only when the socket's last reply equals "running".
        // TextUtils.equals also handles a null reply, which simply gives false here.
        if (TextUtils.equals("running", SocketClient.getInstance().getLastReply())){
            initView();
        }

        // The notch adjustment uses the info that NotchManager already holds, so it only takes
        // effect once a query such as SplashActivity's has filled it.
        if (NotchManager.getInstance().getInfo().hasRects) {
            NotchManager.getInstance().adjustWindow(this.getWindow());
        }

        // From API 28 the window is allowed to lay out into the short-edge cutout area, so the
        // image can fill the notch region.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            this.getWindow().setAttributes(lp);
        }
        SystemUiHelper.getInstance().hideSystemUi(getWindow());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 1, sent by openImageChooser, is handled here.
        switch (requestCode) {
            case 1:
            {
                Uri[] results = null;
                //Check if response is positive
                if(resultCode== Activity.RESULT_OK){
                    if(intent!=null){
                        String dataString = intent.getDataString();
                        ClipData clipData = intent.getClipData();
                        if(clipData!=null){
                            // For multi-select picks, each ClipData item's Uri is copied in order.
                            results = new Uri[clipData.getItemCount()];
                            for(int i = 0; i<clipData.getItemCount();i++){
                                ClipData.Item item = clipData.getItemAt(i);
                                results[i] = item.getUri();
                            }
                        }

                        // When the Intent carries a single data Uri, it replaces any ClipData
                        // list, so a single-item pick always ends up as a one-element array.
                        if(dataString!=null)
                            results = new Uri[]{Uri.parse(dataString)};
                    }
                }

                // Only the first picked Uri is used, both as the result extra and as the new
                // on-screen image.
                if (results != null && results[0] != null) {
                    Intent i = new Intent();
                    i.putExtra("preview_title",previewTitle);
                    i.putExtra("preview_uri",results[0].toString());
                    // The result code is RESULT_CANCELED, so callers must read the extras rather
                    // than test for RESULT_OK.
                    setResult(Activity.RESULT_CANCELED, i);
                    Glide.with(getBaseContext()).load(results[0]).into(mPreviewImage);
                }
            }
            break;
        }
    }

    /**
     * Accepts any MIME type, not just images. If no app can handle GET_CONTENT, the request is
     * silently skipped.
     */
    private void openImageChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 1);
        }
    }


    /**
     * The RelativeLayout that holds the touch markers. It is found in initView, so it stays null
     * unless initView ran.
     */
    private RelativeLayout touchLayer;
    /**
     * Maps a MotionEvent pointer id to its marker view. Markers are hidden and reused, never
     * removed, so the map only grows to the largest number of distinct pointer ids seen.
     */
    private HashMap<Integer, View> touchMarkers;

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        touchMarkers = new HashMap<>();
        touchLayer = findViewById(R.id.activity_preview_rl);


        touchLayer.setOnTouchListener(new View.OnTouchListener() {
            // Scratch reference shared by all branches. It holds no state between events.
            View t = null;
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_CANCEL:
                        // A cancel ends every pointer of the gesture, so every marker is hidden.
                        for (View marker : touchMarkers.values()) {
                            marker.setVisibility(View.GONE);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP: {
                        // Only the pointer that lifted is hidden. The other fingers keep their
                        // markers.
                        int id = e.getPointerId(e.getActionIndex());
                        t = touchMarkers.get(id);
                        if (t != null) {
                            t.setVisibility(View.GONE);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        // A pointer id seen for the first time gets a new marker added to the
                        // layer. A known id has its hidden marker re-centred on the touch point
                        // and shown again.
                        int id = e.getPointerId(e.getActionIndex());
                        int x = (int) e.getX(e.getActionIndex());
                        int y = (int) e.getY(e.getActionIndex());
                        t = touchMarkers.get(id);
                        if (t == null) {
                            t = createMarker(x, y);
                            touchMarkers.put(id, t);
                            touchLayer.addView(t);
                        } else {

                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) t.getLayoutParams();
                            // Margins place the marker's top-left so its centre sits at the touch
                            // point. For example, x=100 with a width of 60 gives a left margin of
                            // 70.
                            lp.setMargins(x - (t.getWidth() / 2), y - (t.getHeight() / 2), 0, 0);
                            t.setVisibility(View.VISIBLE);
                            touchLayer.updateViewLayout(t, lp);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Only visible markers (fingers currently down) are moved. Each one looks
                        // up its pointer's index in this event by id, because indices can change
                        // between events.
                        for (Map.Entry<Integer, View> entry : touchMarkers.entrySet()) {
                            t = entry.getValue();
                            if (t.getVisibility() == View.VISIBLE) {
                                int id = entry.getKey();
                                int idx = e.findPointerIndex(id);
                                int x = (int) e.getX(idx);
                                int y = (int) e.getY(idx);
                                // The layout is updated only when the pointer is more than 1 px
                                // from the marker's current position on either axis.
                                if (Math.abs(x - t.getX()) > 1 || Math.abs(y - t.getY()) > 1) {
                                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) t.getLayoutParams();
                                    // The margin shifts by the gap between the touch point and the
                                    // marker's current X, minus half its size. For example, margin
                                    // 70, getX 70, x=120 and width 60 gives 70+50-30 = 90.
                                    lp.setMargins((int)(lp.leftMargin + x - t.getX() - (t.getWidth() / 2)),(int)(lp.topMargin + y - t.getY() - (t.getHeight() / 2)), 0, 0);
                                    touchLayer.updateViewLayout(t, lp);
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Returning true for every action keeps this layer receiving the later MOVE and UP
                // events of the gesture.
                return true;
            }
        });
    }


    @NonNull
    private TextView createMarker(int x, int y) {
        TextView t = new TextView(getBaseContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(60, 60);
        lp.setMargins(x - 30, y - 30, 0, 0);
        t.setLayoutParams(lp);
        t.setGravity(Gravity.CENTER);
        t.setBackgroundResource(R.drawable.shape_oval_red);
        return t;
    }



    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
