/*
 * Shows a draggable overlay with minus, count, plus and OK controls for choosing a macro step
 * count, and reports each change to a MacroSetupListener. One shared instance comes from
 * getInstance. show attaches the window, sets the count and installs the listener; hide detaches
 * it. Minus stops at 2 and plus at 15 with a toast, so a count shown within 2..15 stays in that
 * range. Dragging keeps the window within the screen size minus the view's measured size.
 */
package com.qx.gamingroom.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.screen.ScreenCapturer;

public class MacroSetupView extends FrameLayout {


    /**
     * Increase and decrease callbacks get the count after the change. onConfirm leaves the window
     * open; closing it is up to the listener.
     */
    public interface MacroSetupListener {
        void onCountDecreased(int count);

        void onCountIncreased(int count);

        void onConfirm();
    }


    @SuppressLint("StaticFieldLeak")
    private static volatile MacroSetupView instance;

    public static MacroSetupView getInstance(Context context) {
        if (instance == null) {
            synchronized (MacroSetupView.class) {
                if (instance == null) {
                    instance = new MacroSetupView(context);
                }
            }
        }
        return instance;
    }

    private LinearLayout layout;
    private TextView minusView;
    private TextView numView;
    private TextView addView;
    private Button okView;

    private WindowManager windowManager;
    private final Context mContext;
    private WindowManager.LayoutParams layoutParams;
    private int screenWidth;
    private int screenHeight;

    /**
     * Each control's click calls this listener without a null check, so one must be set through
     * show or setOnClickListener before any tap.
     */
    private MacroSetupListener listener;

    /**
     * Starts at 0 until show supplies a value; the 2 and 15 limits are checked only by equality.
     */
    private int count = 0;

    public MacroSetupView(Context context) {
        super(context);
        mContext = context;
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(mContext).inflate(R.layout.float_macro_setup_view, this);
        setOnTouchListener(new DragTouchListener());
        // Set LayoutParams
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.format = PixelFormat.TRANSLUCENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        ScreenCapturer.initScreenSize();
        screenWidth = ScreenCapturer.screenWidth;
        screenHeight = ScreenCapturer.screenHeight;
        initViews();
        // Not laid out yet, so the drag bounds take the measured size.
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // The drag bounds become the screen size minus the view size: a 1080-wide screen and a
        // 400-wide view allow x from 0 to 680.
        screenWidth -= getMeasuredWidth();
        screenHeight -= getMeasuredHeight();
        layoutParams.x = screenWidth / 2 - layout.getWidth() / 2;
    }

    private void initViews() {
        layout = findViewById(R.id.ll_macro_setup);
        minusView = findViewById(R.id.macro_setup_minus);
        numView = findViewById(R.id.macro_setup_num);
        addView = findViewById(R.id.macro_setup_add);
        okView = findViewById(R.id.macro_setup_ok);
        bindClickListeners();
    }

    /**
     * Replaces the listener without touching the window; show also replaces it.
     */
    public void setOnClickListener(MacroSetupListener listener) {
        this.listener = listener;
    }

    /**
     * An attached view is removed first because adding it again would throw IllegalStateException.
     * The count and listener are set after attaching and take effect on the next tap.
     */
    public void show(int count, MacroSetupListener listener) {
        if (windowManager != null) {
            if (getParent() != null) {
                windowManager.removeView(this);
            }
            windowManager.addView(this, layoutParams);
        }
        this.count = count;
        this.numView.setText(this.count + "");
        this.listener = listener;
    }

    public void hide() {
        if (windowManager != null && getParent() != null) {
            windowManager.removeView(this);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindClickListeners() {
        minusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 2 nothing changes and no callback fires; only the toast appears.
                if (count == 2) {
                    MyApplication.showToast(mContext.getString(R.string.macro_key_step_mini_2));
                } else {
                    count--;
                    listener.onCountDecreased(count);
                    numView.setText(count + "");
                }
            }
        });

        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 15 the count stays put and the listener isn't told.
                if (count == 15) {
                    MyApplication.showToast(mContext.getString(R.string.macro_key_step_max_15));
                } else {
                    count++;
                    listener.onCountIncreased(count);
                    numView.setText(count + "");
                }
            }
        });

        okView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
            }
        });
    }

    /**
     * Clamps the new origin to the reduced bounds: rx 600 with dx +200 and right 680 lands at 680.
     */
    private void moveWindow(final int rx, final int ry, final int dx, final int dy,
                            final int right, final int bottom) {
        layoutParams.x = Math.min(right, Math.max(0, rx + dx));
        layoutParams.y = Math.min(bottom, Math.max(0, ry + dy));
        updateLayout(layoutParams);
    }

    /**
     * Any exception from the window manager is swallowed, so a drag never throws.
     */
    private void updateLayout(final WindowManager.LayoutParams layoutParams) {
        this.setLayoutParams(layoutParams);
        try {
            if (windowManager == null && mContext != null) {
                windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            }
            if (windowManager != null) {
                windowManager.updateViewLayout(this, layoutParams);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Follows whatever pointer reports the event, with no pointer-id check. Returns true only once
     * a drag has started.
     */
    private class DragTouchListener implements OnTouchListener {
        private int startX;
        private int startY;
        private int x;
        private int y;
        private int rawX;
        private int rawY;
        private boolean moved = false;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(final View view, final MotionEvent event) {
            boolean handled = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    moved = false;
                    startX = (int) event.getRawX();
                    startY = (int) event.getRawY();
                    x = layoutParams.x;
                    y = layoutParams.y;
                    // Swaps the stored bounds with XORs so the wider value matches the current
                    // orientation.
                    if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (screenWidth < screenHeight) {
                            screenWidth = screenWidth ^ screenHeight;
                            screenHeight = screenWidth ^ screenHeight;
                            screenWidth = screenWidth ^ screenHeight;
                        }
                    } else {
                        if (screenWidth > screenHeight) {
                            screenWidth = screenWidth ^ screenHeight;
                            screenHeight = screenWidth ^ screenHeight;
                            screenWidth = screenWidth ^ screenHeight;
                        }
                    }
                    if (x > screenWidth) x = screenWidth;
                    if (y > screenHeight) y = screenHeight;
                    break;
                case MotionEvent.ACTION_UP:
                    // A drag's release is consumed, and a tap's release returns false.
                    handled = moved;
                    moved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    rawX = (int) event.getRawX();
                    rawY = (int) event.getRawY();
                    if (moved) {
                        moveWindow(x, y, rawX - startX, rawY - startY, screenWidth, screenHeight);
                    } else {
                        // The dead zone is a twentieth of the view's size: a 400x200 view stays
                        // put until one axis moves 20 or 10 px respectively.
                        if (Math.abs(rawX - startX) < getWidth() / 20 && Math.abs(rawY - startY) < getHeight() / 20) {
                        } else {
                            moved = true;
                        }
                    }
                    handled = moved;
                    break;
                default:
                    break;
            }
            return handled;
        }
    }
}
