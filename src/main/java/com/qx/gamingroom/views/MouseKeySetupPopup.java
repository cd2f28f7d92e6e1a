/*
 * Floating popup that edits one special key slot of a ButtonProfile array. Slot 55 gets a
 * steering-wheel radius editor, and slot 56 gets a mouse-speed editor. A checkbox mirrors whether
 * AppSettings.defaultPresetCount is 4. setKeyBinding chooses the editor and loads the current
 * value, and the seek bar listeners keep the value and its label in step. The yes button writes
 * the edited value and any checkbox change back into the same array and hands it to
 * MouseKeySetupListener.onConfirm. The no button only calls cancel. setKeyBinding and setListener
 * must both be called before yes is tapped.
 */
package com.qx.gamingroom.views;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qx.gamingroom.R;
import com.qx.gamingroom.config.AppSettings;
import com.qx.gamingroom.model.ButtonProfile;
import com.qx.gamingroom.screen.ScreenCapturer;

public class MouseKeySetupPopup extends PopupWindow {
    private LinearLayout steeringWheelLayout;
    private TextView steeringRadiusText;
    private SeekBar steeringRadiusSeekBar;
    private TextView steeringRadiusUpView;
    private TextView steeringRadiusDownView;
    private LinearLayout mouseSpeedLayout;
    private TextView mouseSpeedText;
    private SeekBar mouseSpeedSeekBar;
    private CheckBox mouseSwitchCheckBox;
    private Button yesButton;
    private Button noButton;
    private View mView;
    private Context mContext;
    /**
     * Holds width at index 0 and height at index 1. It sizes the popup and gives the screen centre
     * when the wheel is reset.
     */
    private int[] screenSize = new int[2];
    private ButtonProfile[] keys;
    private int radius;
    private int position;
    private int mouseSpeed;

    private MouseKeySetupListener listener;

    public MouseKeySetupPopup(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.float_sp_mouse_key_setup_popup, null);
        // API 26 and above use TYPE_APPLICATION_OVERLAY. API 23 to 25 use TYPE_SYSTEM_ALERT. Below
        // API 23 the default window type is kept.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setWindowLayoutType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        setBackgroundDrawable(mContext.getDrawable(android.R.color.transparent));
        screenSize = ScreenCapturer.getScreenSize(false);
        // The popup takes half the screen width and three quarters of the height. For example, a
        // 1920x1080 screen gives a 960x810 popup.
        this.setWidth(screenSize[0] / 2);
        this.setHeight(screenSize[1] * 3 / 4);
        this.setContentView(mView);
        this.setOutsideTouchable(false);
        // Neither outside touches nor focus go to the popup.
        this.setFocusable(false);
        initView();
        setupListeners();
    }

    private void initView() {
        steeringWheelLayout = mView.findViewById(R.id.ll_steering_wheel);
        steeringRadiusText = mView.findViewById(R.id.steering_wheel_radius);
        steeringRadiusSeekBar = mView.findViewById(R.id.steering_wheel_radius_progress);
        steeringRadiusDownView = mView.findViewById(R.id.steering_wheel_radius_down);
        steeringRadiusUpView = mView.findViewById(R.id.steering_wheel_radius_up);
        mouseSpeedLayout = mView.findViewById(R.id.ll_view_mouse_speed);
        mouseSpeedText = mView.findViewById(R.id.view_mouse_speed);
        mouseSpeedSeekBar = mView.findViewById(R.id.view_mouse_speed_progress);
        mouseSwitchCheckBox = mView.findViewById(R.id.cb_view_mouse_switch);
        yesButton = mView.findViewById(R.id.btn_yes);
        noButton = mView.findViewById(R.id.btn_no);
        // Both editors start hidden. setKeyBinding shows at most one of them.
        steeringWheelLayout.setVisibility(View.GONE);
        mouseSpeedLayout.setVisibility(View.GONE);
    }

    /**
     * keys needs at least 57 entries when position is 55 or 56. Any other position shows neither
     * editor, only the checkbox.
     */
    public void setKeyBinding(ButtonProfile[] keys, int position) {
        this.keys = keys;
        this.position = position;
        if (position == 55) {
            radius = keys[55].radius;
            steeringWheelLayout.setVisibility(View.VISIBLE);
            mouseSpeedLayout.setVisibility(View.GONE);
            steeringRadiusText.setText(String.valueOf(radius));
            // The seek bar stores radius minus 100, so progress 0 means radius 100. For example,
            // radius 260 is shown as progress 160, and the radius listener adds the 100 back.
            steeringRadiusSeekBar.setProgress(radius - 100);
        } else if (position == 56) {
            mouseSpeed = keys[56].offsetX;
            steeringWheelLayout.setVisibility(View.GONE);
            mouseSpeedLayout.setVisibility(View.VISIBLE);
            mouseSpeedText.setText(String.valueOf(mouseSpeed));
            // Mouse speed maps one to one onto seek bar progress.
            mouseSpeedSeekBar.setProgress(mouseSpeed);
        }
        // The checkbox is loaded on every call, whatever the position. The yes button compares it
        // against the same setting.
        mouseSwitchCheckBox.setChecked(AppSettings.defaultPresetCount == 4);
    }

    private void setupListeners() {
        steeringRadiusDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The down arrow stops at 100, which matches progress 0. setProgress fires the
                // seek bar listener, which recomputes radius from the progress and refreshes the
                // label.
                if (radius > 100) {
                    radius -= 1;
                    steeringRadiusSeekBar.setProgress(radius - 100);
                }
            }
        });
        steeringRadiusUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow stops at 998, so one more tap can reach at most 999.
                if (radius < 998) {
                    radius += 1;
                    steeringRadiusSeekBar.setProgress(radius - 100);
                }
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings change only when the checkbox differs from the current state. Checking
                // it sets slot 55's x to -1 and the count to 4. Unchecking it sets the count to 3
                // and renames slot 55 to "center". It also places slot 55 at the screen centre,
                // for example (960, 540) on 1920x1080.
                if (mouseSwitchCheckBox.isChecked() != (AppSettings.defaultPresetCount == 4)) {
                    if (mouseSwitchCheckBox.isChecked()) {
                        keys[55].x = -1;
                        AppSettings.defaultPresetCount = 4;
                    } else {
                        AppSettings.defaultPresetCount = 3;
                        // The reset radius of 260 reaches keys[55].radius only when position is
                        // 55. For other positions this value is never written.
                        radius = 260;
                        keys[55].name = "center";
                        keys[55].x = screenSize[0] / 2;
                        keys[55].y = screenSize[1] / 2;
                    }
                }

                // Only the slot being edited gets its value written. The other slot keeps the
                // value it had in the array.
                if (position == 55) {
                    keys[55].radius = radius;
                }
                if (position == 56) {
                    keys[56].offsetX = mouseSpeed;
                }
                // The array handed back is the same one given to setKeyBinding, changed in place.
                listener.onConfirm(keys);
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cancel();
            }
        });
        steeringRadiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                // Adds back the 100 offset removed in setKeyBinding and the arrow handlers.
                radius = progress + 100;
                steeringRadiusText.setText(String.valueOf(radius));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {}

            @Override
            public void onStopTrackingTouch(SeekBar seek) {}
        });
        mouseSpeedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                // Progress 0 is raised to 1, so the speed stored on yes is never 0 once the bar
                // has moved.
                mouseSpeed = progress == 0 ? 1 : progress;
                mouseSpeedText.setText(String.valueOf(mouseSpeed));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {}

            @Override
            public void onStopTrackingTouch(SeekBar seek) {}
        });
    }

    /**
     * onConfirm receives the edited key array when yes is tapped. cancel is called when no is
     * tapped, and neither button dismisses the popup itself.
     */
    public interface MouseKeySetupListener {
        void onConfirm(ButtonProfile[] keys);
        void cancel();
    }

    public void setListener(MouseKeySetupListener listener) {
        this.listener = listener;
    }
}
