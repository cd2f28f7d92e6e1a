/*
 * Runs a step-by-step overlay guide for setting up gun detection areas. It shows a draggable panel
 * with title, message, result text and Cancel/Next buttons, plus a full-screen area view on some
 * steps. The step counter drives it all: setNextStepText builds a DetectArea every fourth step and
 * picks text resources by reflection. It then either shrinks the window to the panel (hideArea) or
 * expands it to full screen with the panel kept in place by margins (showArea). On an area step,
 * Next sends a query through SocketClient and waits for onAreaCheckResult, which either keeps the
 * step or goes back one.
 */
package com.qx.gamingroom.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.keymap.DebugLog;
import com.qx.gamingroom.keymap.DetectAreaManager;
import com.qx.gamingroom.keymap.SocketClient;
import com.qx.gamingroom.screen.ScreenCapturer;

import java.lang.reflect.Field;

public class FloatPressureGunGuideView extends RelativeLayout {

    @SuppressLint("StaticFieldLeak")
    private static volatile FloatPressureGunGuideView instance;
    private final Context mContext;
    private WindowManager windowManager;
    /**
     * The panel's top-left in screen pixels. It is kept separately because the window itself moves
     * to 0,0 while the area view fills the screen.
     */
    private int savedX = 100;
    private int savedY = 100;

    private int screenWidth;
    private int screenHeight;
    /**
     * Guide position from -1 to 17. Here step/2 is the key index (0..8) and the parity of step/2
     * picks label1 or label2. For example, step 6 gives key 3, which is odd, so the title is
     * label2.
     */
    private int step;
    /**
     * Rebuilt only on steps that are multiples of four, so each area serves four consecutive
     * steps, e.g. 4 through 7.
     */
    private DetectAreaManager.DetectArea currentGunArea;

    private WindowManager.LayoutParams layoutParams;

    public FloatPressureGunGuideView(Context context) {
        this(context, null);
    }

    public FloatPressureGunGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatPressureGunGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FloatPressureGunGuideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        initViews();
    }

    public static FloatPressureGunGuideView getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatPressureGunGuideView.class) {
                if (instance == null) {
                    instance = new FloatPressureGunGuideView(context);
                }
            }
        }
        return instance;
    }

    @SuppressLint("DefaultLocale")
    private void initViews() {
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        ScreenCapturer.initScreenSize();
        screenWidth = ScreenCapturer.screenWidth;
        screenHeight = ScreenCapturer.screenHeight;
        // Set LayoutParams
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.x = savedX;
        layoutParams.y = savedY;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // SHORT_EDGES lets the full-screen area layout extend into a display cutout on API
            // 28+, so the area coordinates aren't offset by the notch.
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        LayoutInflater.from(mContext).inflate(R.layout.float_pressure_gun_guide, this);

        guideLayout = findViewById(R.id.float_pressure_gun_guide_ll);

        setOnTouchListener(new GuideTouchListener());

        areaView = findViewById(R.id.float_pressure_gun_guide_area);
        areaView.setVisibility(View.GONE);
        // The area view is told the full screen size once, since showArea makes the window match
        // the screen.
        areaView.setAreaSize(screenWidth, screenHeight);

        titleView = findViewById(R.id.float_pressure_gun_guide_title);
        messageView = findViewById(R.id.float_pressure_gun_guide_message);
        resultView = findViewById(R.id.float_pressure_gun_guide_result);
        cancelButton = findViewById(R.id.float_pressure_gun_guide_cancel);
        nextButton = findViewById(R.id.float_pressure_gun_guide_next);
        // Cancel clears any pending query state and resets Next before closing, so a later show
        // starts with a usable button; step itself is left as it was.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                waitingForResult = false;
                nextButton.setText(R.string.next_step);
                nextButton.setEnabled(true);
                hideArea();
                dismiss();
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // On an area step, Next sends the query instead of advancing. The label1 half of a
                // key queries index and the label2 half queries index + 1; Next then stays
                // disabled until onAreaCheckResult.
                if (waitingForResult) {
                    if (currentGunArea != null) {
                        SocketClient.getInstance().sendQuery(
                                ((step / 2) % 2 == 0) ? currentGunArea.index : (currentGunArea.index + 1), currentGunArea);
                    } else {
                        MyApplication.showToast(getResources().getString(R.string.error));
                    }
                    nextButton.setText(getResources().getString(R.string.detect_gun_setup_auto_guide_checking));
                    nextButton.setEnabled(false);
                } else {
                    resultView.setText("");
                    // Advancing clears the previous result text first, so a success or failure
                    // message doesn't carry over to the next step.
                    step++;
                    setNextStepText(step);
                }
                DebugLog.logError("？？？？" + step);
            }
        });
    }

    /**
     * Looks up R.string by field name, e.g. key 3 and sub 1 give "detect_gun_setup_auto_guide31".
     * It returns 0 when no such field exists, and setNextStepText reads 0 as "skip this step".
     */
    public int getStringResId(int keyIndex, int subIndex) {
        try {
            Class c = R.string.class;
            Field field = c.getField(String.format("%s%d%d", "detect_gun_setup_auto_guide", keyIndex, subIndex));
            return field.getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private FloatPressureGunAreaView areaView;
    private LinearLayout guideLayout;
    private TextView titleView;
    private TextView messageView;
    private TextView resultView;
    private Button cancelButton;
    private Button nextButton;
    /**
     * Passed to DetectAreaManager each time an area is created; set by show.
     */
    private boolean autoMode;
    /**
     * True from an area step's display until Cancel or onAreaCheckResult; it decides what Next
     * does.
     */
    private boolean waitingForResult;

    /**
     * Results 1 and 2 count as success and leave step unchanged, so the next Next advances past
     * the area step. Any other value shows the failure text and steps back one, e.g. a failed step
     * 5 redisplays step 4, which has the opposite parity and so shrinks the window again. Stepping
     * back onto a multiple of four rebuilds currentGunArea.
     */
    public void onAreaCheckResult(int result) {
        DebugLog.logError("result:" + result);
        waitingForResult = false;
        nextButton.setText(R.string.next_step);
        nextButton.setEnabled(true);
        if (result >= 1 && result <= 2) {
            resultView.setTextColor(getResources().getColor(R.color.blue_deep_sky));
            resultView.setText(getResources().getString(R.string.detect_gun_setup_auto_guide_success));

        } else {
            DebugLog.logError("processAreaCheckResult " + step);
            resultView.setTextColor(getResources().getColor(R.color.red));
            String secondFailText = String.format(getResources().getString(R.string.detect_gun_setup_auto_guide_fail), currentGunArea.label2);
            String failText = "";
            if ((step / 2) % 2 == 0) {
                failText = String.format(getResources().getString(R.string.detect_gun_setup_auto_guide_fail), currentGunArea.label1);
            } else {
                failText = secondFailText;
            }
            resultView.setText(failText);
            step--;
            setNextStepText(step);
        }
    }

    /**
     * Clamps the new origin to 0..right and 0..bottom: rx 100 with dx -150 lands at 0. The result
     * is also stored in savedX/savedY so hideArea restores it.
     */
    private void moveWindow(final int rx, final int ry, final int dx, final int dy,
                            final int right, final int bottom) {
        savedX = layoutParams.x = Math.min(right, Math.max(0, rx + dx));
        savedY = layoutParams.y = Math.min(bottom, Math.max(0, ry + dy));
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
     * Saves the panel position, then makes the window full screen at 0,0. The panel's margins are
     * set to the saved position so it stays where the user left it. The window update is skipped
     * while detached, because show adds the view later with these same params.
     */
    public void showArea(int step) {
        savedX = layoutParams.x;
        savedY = layoutParams.y;

        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        layoutParams.x = layoutParams.y = 0;
        areaView.setVisibility(View.VISIBLE);
        areaView.applyLayout(step, currentGunArea);
        if (windowManager != null && getParent() != null) {
            windowManager.updateViewLayout(this, layoutParams);
        }

        LayoutParams flp = (RelativeLayout.LayoutParams) guideLayout.getLayoutParams();
        flp.setMargins(savedX, savedY, 0, 0);
        guideLayout.setLayoutParams(flp);
    }

    /**
     * Reverses showArea: the panel margins go back to zero, and the window shrinks to the panel
     * and moves back to the saved position.
     */
    public void hideArea() {
        areaView.setVisibility(View.GONE);
        LayoutParams flp = (RelativeLayout.LayoutParams) guideLayout.getLayoutParams();
        flp.setMargins(0, 0, 0, 0);
        guideLayout.setLayoutParams(flp);

        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.x = savedX;
        layoutParams.y = savedY;
        if (windowManager != null && getParent() != null) {
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    /**
     * setNextStepText runs before addView, so any showArea or hideArea it triggers only changes
     * layoutParams, and addView then applies them. An attached view is removed first because
     * adding a view that is already attached throws IllegalStateException.
     */
    public void show(int step, boolean autoMode) {
        this.autoMode = autoMode;
        setNextStepText(step);
        if (windowManager != null) {
            if (getParent() != null) {
                windowManager.removeView(this);
            }
            windowManager.addView(this, layoutParams);
        }
    }

    private void setNextStepText(int step) {
        this.step = step;
        // -1 is the intro step and touches neither the area nor the window size.
        if (this.step == -1) {
            resultView.setText("");
            titleView.setText(getResources().getString(R.string.pressure_gun_auto_detect_check));
            messageView.setText(Html.fromHtml(getResources().getString(R.string.detect_gun_setup_auto_tip_guide)));
        } else if (this.step >= 0 && this.step < 18) {
            if (this.step % 4 == 0) {
                currentGunArea = DetectAreaManager.getInstance().createDetectArea(getContext(), this.step / 2, autoMode);
            }
            if (currentGunArea != null) {
                String label1 = currentGunArea.label1;
                titleView.setText((this.step / 2) % 2 == 0 ? label1 : currentGunArea.label2);
                // When step minus the area index is even, the sub index is 1 and the window
                // shrinks to the panel. When it is odd, the sub index is 2 and the area is shown
                // and awaits a check.
                int stringResId = getStringResId(this.step / 2, (this.step - currentGunArea.index) % 2 == 0 ? 1 : 2);
                if (stringResId == 0) {
                    // A step with no string resource is skipped by recursing with step + 1. Past
                    // 17 this reaches the final else branch, which closes the guide.
                    this.step++;
                    setNextStepText(this.step);
                } else {
                    DebugLog.logError("currentStatus :" + this.step + ":" + (this.step - currentGunArea.index) % 2);
                    messageView.setText(getResources().getString(stringResId));
                    if ((this.step - currentGunArea.index) % 2 == 0) {
                        hideArea();
                    } else {
                        showArea(this.step / 2);
                        waitingForResult = true;
                    }
                }
            }

        } else {
            hideArea();
            dismiss();
        }
    }

    public void dismiss() {
        if (windowManager != null && getParent() != null) {
            // Removes the window synchronously, so a following show cannot find it still attached.
            windowManager.removeViewImmediate(this);
        }
    }

    private class GuideTouchListener implements OnTouchListener {
        private int startX;
        private int startY;
        private int x;
        private int y;
        private int id;
        private int pointerId;
        private int rawX;
        private int rawY;
        private int orientation;
        private boolean moved = false;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(final View view, final MotionEvent event) {
            boolean handled = false;
            // No dragging while the detection area fills the screen
            if (layoutParams.width == LayoutParams.MATCH_PARENT) return false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only the pointer that started the gesture is followed; MOVE and UP events
                    // from other pointer ids are ignored.
                    pointerId = event.getPointerId(event.getActionIndex());
                    moved = false;
                    startX = (int) event.getRawX();
                    startY = (int) event.getRawY();
                    x = layoutParams.x;
                    y = layoutParams.y;
                    orientation = mContext.getResources().getConfiguration().orientation;
                    // Swaps width and height with three XORs so the drag bounds match the current
                    // orientation, e.g. 1080x2340 becomes 2340x1080 in landscape.
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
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
                    id = event.getPointerId(event.getActionIndex());
                    if (pointerId == id) {
                        // Returns true only when the gesture was a drag, so a drag's release is
                        // consumed.
                        handled = moved;
                        moved = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    id = event.getPointerId(event.getActionIndex());
                    if (pointerId == id) {
                        rawX = (int) event.getRawX();
                        rawY = (int) event.getRawY();
                        if (moved) {
                            moveWindow(x, y, rawX - startX, rawY - startY, screenWidth, screenHeight);
                        } else {
                            // A 5-pixel dead zone on both axes: dragging starts once either axis
                            // moves 5 px or more. The window doesn't jump on that first move; it
                            // follows from the next MOVE onward.
                            if (Math.abs(rawX - startX) < 5 && Math.abs(rawY - startY) < 5) {
                            } else {
                                moved = true;
                            }
                        }
                        handled = moved;
                    }
                    break;
                default:
                    break;
            }
            return handled;
        }
    }
}
