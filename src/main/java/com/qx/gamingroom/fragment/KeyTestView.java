/*
 * Shows live feedback for controller and keyboard input. Android key and motion events are turned
 * into five-int records (type, 0, code, value, axis index), and each record goes to
 * handleServerKeyEvent. That method posts the matching on-screen change to the view's queue.
 * Device type 0 gets a grid of FloatKeyButton views built in code, and any other type shows two
 * stick pads and two rows of keys from the inflated layout. updateKeyLayout builds keyCodeMap and
 * the grid, so it must run before sendKeyDown or sendKeyUp, which read that map.
 */
package com.qx.gamingroom.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.model.Choice;
import com.qx.gamingroom.model.KeyEntry;
import com.qx.gamingroom.keymap.DebugLog;
import com.qx.gamingroom.keymap.HotspotCodec;
import com.qx.gamingroom.keymap.KeyMapCodec;
import com.qx.gamingroom.screen.ScreenCapturer;
import com.qx.gamingroom.views.FloatKeyButton;

import java.util.ArrayList;
import java.util.HashMap;

public class KeyTestView extends LinearLayout {
    private final Context mContext;
    private final RelativeLayout middleKeyContainer;
    private final LinearLayout keyRowOneContainer;
    private final LinearLayout keyRowTwoContainer;
    private final LinearLayout leftJoyContainer;
    private final LinearLayout rightJoyContainer;
    /**
     * The first child of each of these is the stick ball, which handleServerKeyEvent moves by
     * changing its margins.
     */
    private final ViewGroup leftJoyLayout;
    private final ViewGroup rightJoyLayout;
    private ArrayList<FloatKeyButton> keyViews;
    /**
     * This is null until updateKeyLayout runs. sendKeyDown and sendKeyUp look every key up here.
     */
    private HashMap<Integer, Integer> keyCodeMap;
    /**
     * These show the raw left and right stick positions as text.
     */
    private final TextView leftJoyText;
    private final TextView rightJoyText;

    public KeyTestView(Context context) {
        this(context, null);
    }

    public KeyTestView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyTestView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The base layout is inflated into this view before the lookups, so each findViewById below
     * finds a child of that layout.
     */
    public KeyTestView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        inflate(context, R.layout.fragment_about_key_test_base, this);
        middleKeyContainer = findViewById(R.id.test_key_rl_middle_sp);
        keyRowOneContainer = findViewById(R.id.test_key_ll1);
        keyRowTwoContainer = findViewById(R.id.test_key_ll2);
        leftJoyContainer = findViewById(R.id.test_key_left_joy_ll);
        rightJoyContainer = findViewById(R.id.test_key_right_joy_ll);
        leftJoyLayout = findViewById(R.id.test_key_left_joy_rl);
        rightJoyLayout = findViewById(R.id.test_key_right_joy_rl);
        leftJoyText = findViewById(R.id.test_key_left_joy_tv);
        rightJoyText = findViewById(R.id.test_key_right_joy_tv);

    }

    /**
     * Starts at -1, which matches no device type, so the first updateKeyLayout always builds.
     * sendKeyUp also reads it to choose the DPAD step.
     */
    private int lastDeviceType = -1;

    // Maps Android key codes to the codes sent for the current device type.
    public HashMap<Integer, Integer> buildKeyCodeMap() {
        // A new map is built on every call. Keys missing from it are dropped by sendKeyDown and
        // sendKeyUp.
        HashMap<Integer, Integer> keyCodeMap = new HashMap<>();
        // This reads the device type again, not lastDeviceType. updateKeyLayout calls this right
        // after setting lastDeviceType, so the two agree there.
        if (MyApplication.getDeviceProfile().getDeviceType() == 0) {
            keyCodeMap.put(KeyEvent.KEYCODE_BACK, 1);
            keyCodeMap.put(KeyEvent.KEYCODE_A, 4);
            keyCodeMap.put(KeyEvent.KEYCODE_B, 5);
            keyCodeMap.put(KeyEvent.KEYCODE_C, 6);
            keyCodeMap.put(KeyEvent.KEYCODE_D, 7);
            keyCodeMap.put(KeyEvent.KEYCODE_E, 8);
            keyCodeMap.put(KeyEvent.KEYCODE_F, 9);
            keyCodeMap.put(KeyEvent.KEYCODE_G, 10);
            keyCodeMap.put(KeyEvent.KEYCODE_H, 11);
            keyCodeMap.put(KeyEvent.KEYCODE_I, 12);
            keyCodeMap.put(KeyEvent.KEYCODE_J, 13);
            keyCodeMap.put(KeyEvent.KEYCODE_K, 14);

            keyCodeMap.put(KeyEvent.KEYCODE_L, 15);
            keyCodeMap.put(KeyEvent.KEYCODE_M, 16);
            keyCodeMap.put(KeyEvent.KEYCODE_N, 17);
            keyCodeMap.put(KeyEvent.KEYCODE_O, 18);
            keyCodeMap.put(KeyEvent.KEYCODE_P, 19);
            keyCodeMap.put(KeyEvent.KEYCODE_Q, 20);
            keyCodeMap.put(KeyEvent.KEYCODE_R, 21);
            keyCodeMap.put(KeyEvent.KEYCODE_S, 22);
            keyCodeMap.put(KeyEvent.KEYCODE_T, 23);
            keyCodeMap.put(KeyEvent.KEYCODE_U, 24);
            keyCodeMap.put(KeyEvent.KEYCODE_V, 25);
            keyCodeMap.put(KeyEvent.KEYCODE_W, 26);
            keyCodeMap.put(KeyEvent.KEYCODE_X, 27);
            keyCodeMap.put(KeyEvent.KEYCODE_Y, 28);
            keyCodeMap.put(KeyEvent.KEYCODE_Z, 29);

            keyCodeMap.put(KeyEvent.KEYCODE_1, 30);
            keyCodeMap.put(KeyEvent.KEYCODE_2, 31);
            keyCodeMap.put(KeyEvent.KEYCODE_3, 32);
            keyCodeMap.put(KeyEvent.KEYCODE_4, 33);
            keyCodeMap.put(KeyEvent.KEYCODE_5, 34);
            keyCodeMap.put(KeyEvent.KEYCODE_6, 35);
            keyCodeMap.put(KeyEvent.KEYCODE_7, 36);

            keyCodeMap.put(KeyEvent.KEYCODE_ENTER, 40);
            keyCodeMap.put(KeyEvent.KEYCODE_ESCAPE, 41);
            keyCodeMap.put(KeyEvent.KEYCODE_DEL, 42);
            keyCodeMap.put(KeyEvent.KEYCODE_TAB, 43);
            keyCodeMap.put(KeyEvent.KEYCODE_SPACE, 44);
            keyCodeMap.put(KeyEvent.KEYCODE_MINUS, 45);
            keyCodeMap.put(KeyEvent.KEYCODE_EQUALS, 46);

            keyCodeMap.put(KeyEvent.KEYCODE_DPAD_RIGHT, 79);
            keyCodeMap.put(KeyEvent.KEYCODE_DPAD_LEFT, 80);
            keyCodeMap.put(KeyEvent.KEYCODE_DPAD_DOWN, 81);
            keyCodeMap.put(KeyEvent.KEYCODE_DPAD_UP, 82);


            keyCodeMap.put(KeyEvent.KEYCODE_CAPS_LOCK, 57);
            keyCodeMap.put(KeyEvent.KEYCODE_F1, 58);
            keyCodeMap.put(KeyEvent.KEYCODE_F2, 59);
            keyCodeMap.put(KeyEvent.KEYCODE_LEFT_BRACKET, 47);
            keyCodeMap.put(KeyEvent.KEYCODE_RIGHT_BRACKET, 48);
            keyCodeMap.put(KeyEvent.KEYCODE_SEMICOLON, 51);
            keyCodeMap.put(KeyEvent.KEYCODE_APOSTROPHE, 52);
            keyCodeMap.put(KeyEvent.KEYCODE_SLASH, 56);
            keyCodeMap.put(KeyEvent.KEYCODE_GRAVE, 53);
            keyCodeMap.put(KeyEvent.KEYCODE_COMMA, 54);
            keyCodeMap.put(KeyEvent.KEYCODE_PERIOD, 55);
            keyCodeMap.put(KeyEvent.KEYCODE_BACKSLASH, 49);

            keyCodeMap.put(KeyEvent.KEYCODE_CTRL_LEFT, 224);
            keyCodeMap.put(KeyEvent.KEYCODE_SHIFT_LEFT, 225);

            keyCodeMap.put(KeyEvent.KEYCODE_ALT_LEFT, 226);
            keyCodeMap.put(KeyEvent.KEYCODE_ALT_RIGHT, 230);

            keyCodeMap.put(KeyEvent.KEYCODE_META_LEFT, 227);
            keyCodeMap.put(KeyEvent.KEYCODE_CTRL_RIGHT, 228);
            keyCodeMap.put(KeyEvent.KEYCODE_SHIFT_RIGHT, 229);
            keyCodeMap.put(KeyEvent.KEYCODE_META_RIGHT, 231);
        } else {
            // Gamepad codes are even numbers from 136 to 174. The four DPAD directions sit two
            // apart at 168, 170, 172 and 174, which lets sendKeyUp reach the opposite direction by
            // adding or subtracting 2.
            keyCodeMap.put(KeyEvent.KEYCODE_DPAD_UP, 174);
            keyCodeMap.put(KeyEvent.KEYCODE_DPAD_DOWN, 172);
            keyCodeMap.put(KeyEvent.KEYCODE_DPAD_LEFT, 170);
            keyCodeMap.put(KeyEvent.KEYCODE_DPAD_RIGHT, 168);
            keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_A, 166);
            keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_B, 164);
            keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_X, 162);
            keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_Y, 160);
            keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_L1, 158);
            keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_L2, 156);
            keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_THUMBL, 150);
            keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_R1, 154);
            keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_R2, 152);
            keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_THUMBR, 148);
            keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_START, 138);
            keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_SELECT, 136);

        }
        return keyCodeMap;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // A mouse or touchpad reports pixel positions on these axes, not stick values.
        if (!event.isFromSource(InputDevice.SOURCE_CLASS_JOYSTICK)) {
            return super.onGenericMotionEvent(event);
        }
        // Cleared for each event, then set by every press and by every stick record, including a
        // centring one. Trigger and hat releases leave it unset.
        hasPendingInput = false;

        InputDevice device = event.getDevice();

        // The left stick is read from AXIS_X and AXIS_Y.
        float axisValueX1 = event.getAxisValue(MotionEvent.AXIS_X);
        float axisValueY1 = event.getAxisValue(MotionEvent.AXIS_Y);

        // The right stick's X comes from AXIS_Z. Its Y comes from AXIS_RZ unless that reads
        // exactly 0, in which case AXIS_RX is used.
        float axisValueX2 = event.getAxisValue(MotionEvent.AXIS_Z);
        float axisValueY2 = event.getAxisValue(MotionEvent.AXIS_RZ);
        if (axisValueY2 == 0) {
            axisValueY2 = event.getAxisValue(MotionEvent.AXIS_RX);
        }

        // Hat axes read -1, 0 or 1 depending on which direction of the pad is held.
        float hatX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
        float hatY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);

        // Triggers use the same fallback: BRAKE then LTRIGGER, GAS then RTRIGGER, taken only on an
        // exact 0.
        float leftTrigger = event.getAxisValue(MotionEvent.AXIS_BRAKE);
        if (leftTrigger == 0) {
            leftTrigger = event.getAxisValue(MotionEvent.AXIS_LTRIGGER);
        }

        float rightTrigger = event.getAxisValue(MotionEvent.AXIS_GAS);
        if (rightTrigger == 0) {
            rightTrigger = event.getAxisValue(MotionEvent.AXIS_RTRIGGER);
        }

        // getDevice can return null, and the log lines that use its name are skipped then.
        if (device != null) {
            DebugLog.logError(device.getName() + " 11:" + leftTrigger + " 12:" + rightTrigger);
            DebugLog.logError(device.getName() + " 5:" + axisValueX1 + " 6:" + axisValueY1);
            DebugLog.logError(device.getName() + " 7:" + axisValueX2 + " 8:" + axisValueY2);
        }


        if (leftJoyText != null) {
            // The readouts scale to about -128..128. For example, an axis at 0.5 shows as 64, and
            // the int cast truncates toward zero.
            String name = "X:" + ((int) (axisValueX1 * 128)) + " Y:" + ((int) (axisValueY1 * 128));
            leftJoyText.setText(name);
        }
        if (rightJoyText != null) {
            String name = "RX:" + ((int) (axisValueX2 * 128)) + " RY:" + ((int) (axisValueY2 * 128));
            rightJoyText.setText(name);
        }

        // The left trigger is reported as a button on code 156, BUTTON_L2 in the gamepad table. A
        // press record goes out on every non-zero event, and a single release goes out once it
        // returns to 0, tracked through lastLeftTrigger.
        if (leftTrigger != 0) {
            // Trace: a trigger held at 0.4 sends {50, 0, 156, 1, 0} on every event. When it first
            // reads 0 again, it sends one {50, 0, 156, 0, 0} and lastLeftTrigger becomes 0.
            lastLeftTrigger = leftTrigger;
            // Motion records use type 50 and key records use type 48. handleServerKeyEvent accepts
            // both and reads the pressed state from index 3.
            int[] data = new int[]{50, 0, 156, 1, 0};
            handleServerKeyEvent(data);
            hasPendingInput = true;
        } else if (lastLeftTrigger != 0) {
            lastLeftTrigger = leftTrigger;
            int[] data = new int[]{50, 0, 156, 0, 0};
            handleServerKeyEvent(data);
        }

        // The right trigger works the same way on code 152, BUTTON_R2, tracked through
        // lastRightTrigger.
        if (rightTrigger != 0) {
            lastRightTrigger = rightTrigger;
            int[] data = new int[]{50, 0, 152, 1, 0};
            handleServerKeyEvent(data);
            hasPendingInput = true;
        } else if (lastRightTrigger != 0) {
            lastRightTrigger = rightTrigger;
            int[] data = new int[]{50, 0, 152, 0, 0};
            handleServerKeyEvent(data);
        }

        // Hat switches act as buttons: release the previous direction before pressing the new one
        if (hatX != 0) {
            // Trace: moving from -1 straight to 1 sends a release of 170 and then a press of 168.
            // Each further event while the hat stays at 1 sends a release and a new press of 168.
            if (lastHatXValue != 0) {
                int[] data = new int[]{50, 0, lastHatXValue == 1 ? 168 : 170, 0, 0};
                handleServerKeyEvent(data);
            }
            int[] data = new int[]{50, 0, hatX == 1 ? 168 : 170, 1, 0};
            lastHatXValue = hatX;
            handleServerKeyEvent(data);
            hasPendingInput = true;
        } else if (lastHatXValue != 0) {
            // Back at 0: this releases the direction that was last pressed and clears the stored
            // value.
            int[] data = new int[]{50, 0, lastHatXValue == 1 ? 168 : 170, 0, 0};
            lastHatXValue = hatX;
            handleServerKeyEvent(data);
        }

        // For the vertical hat, 1 maps to 172 (DPAD_DOWN in the gamepad table) and -1 maps to 174
        // (DPAD_UP), in the same release-then-press order.
        if (hatY != 0) {
            if (lastHatYValue != 0) {
                int[] data = new int[]{50, 0, lastHatYValue == 1 ? 172 : 174, 0, 0};
                handleServerKeyEvent(data);
            }
            int[] data = new int[]{50, 0, hatY == 1 ? 172 : 174, 1, 0};
            lastHatYValue = hatY;
            handleServerKeyEvent(data);
            hasPendingInput = true;
        } else if (lastHatYValue != 0) {
            int[] data = new int[]{50, 0, lastHatYValue == 1 ? 172 : 174, 0, 0};
            lastHatYValue = hatY;
            handleServerKeyEvent(data);
        }


        // Analog sticks are sent as values in 0..256 with the axis index last
        if (axisValueX2 != 0 || lastStickX2 != 0) {
            // The value is (v + 1) * 128, so -1.0 gives 0, centre gives 128 and +1.0 gives 256.
            // Code 239 carries the right stick with axis 2 for X and 5 for Y; code 240 carries the
            // left stick with 0 and 1. An axis reading exactly 0 sends one centred record after a
            // non-zero one, tracked through the lastStick values.
            lastStickX2 = axisValueX2;
            // Trace: an X of -0.5 gives 0.5 * 128 = 64, and 0.999 gives 255.87, which the cast
            // truncates to 255.
            int[] data = new int[]{50, 0, 239, (int) ((axisValueX2 + 1) * 128), 2};
            handleServerKeyEvent(data);
            hasPendingInput = true;
        }
        // This value may come from AXIS_RX through the fallback above. It goes out with axis index
        // 5.
        if (axisValueY2 != 0 || lastStickY2 != 0) {
            lastStickY2 = axisValueY2;
            int[] data = new int[]{50, 0, 239, (int) ((axisValueY2 + 1) * 128), 5};
            handleServerKeyEvent(data);
            hasPendingInput = true;
        }
        // The left stick uses code 240, with axis 0 for X here and axis 1 for Y below.
        if (axisValueX1 != 0 || lastStickX1 != 0) {
            lastStickX1 = axisValueX1;
            int[] data = new int[]{50, 0, 240, (int) ((axisValueX1 + 1) * 128), 0};
            handleServerKeyEvent(data);
            hasPendingInput = true;
        }
        if (axisValueY1 != 0 || lastStickY1 != 0) {
            lastStickY1 = axisValueY1;
            int[] data = new int[]{50, 0, 240, (int) ((axisValueY1 + 1) * 128), 1};
            handleServerKeyEvent(data);
            hasPendingInput = true;
        }

        // Reported as consumed only when this event carried input.
        return hasPendingInput;
    }

    /**
     * Written and read only inside onGenericMotionEvent, which clears it at the start, so it
     * carries nothing from one event to the next.
     */
    private boolean hasPendingInput;
    /**
     * These hold the last hat, trigger and stick readings, so that exactly one release or centred
     * record is sent when an input returns to 0.
     */
    float lastHatXValue = 0;
    float lastHatYValue = 0;
    float lastLeftTrigger = 0;
    float lastRightTrigger = 0;
    float lastStickX1 = 0;
    float lastStickY1 = 0;
    float lastStickX2 = 0;
    float lastStickY2 = 0;

    /**
     * Sends a press record for a mapped key. For example, KEYCODE_A under the keyboard table gives
     * {48, 0, 4, 1, 0}.
     */
    public void sendKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logError(" onKeyDown " + " keycode:" + keyCode);
        Integer originalCode = keyCodeMap.get(keyCode);
        if (originalCode != null) {
            int[] data = new int[]{48, 0, originalCode, 1, 0};
            handleServerKeyEvent(data);
        }
    }

    /**
     * For DPAD keys the opposite direction is released first, then the key itself. With the
     * gamepad table, releasing up (174) also releases down (172), and releasing right (168) also
     * releases left (170). The keyboard table (type 0) has its arrows one step apart (R79 L80 D81
     * U82).
     */
    public void sendKeyUp(int keyCode, KeyEvent event) {
        DebugLog.logError(" onKeyUp 1" + " keycode:" + keyCode);
        Integer originalCode = keyCodeMap.get(keyCode);
        if (originalCode != null) {
            // Keyboard trace: releasing DPAD_LEFT (80) first releases 79, and DOWN (81) first
            // releases 82. Gamepad trace: releasing DPAD_LEFT (170) first releases 168, and DOWN
            // (172) first releases 174.
            int step = lastDeviceType == 0 ? 1 : 2;
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                int[] data = new int[]{48, 0, originalCode - step, 0, 0};
                handleServerKeyEvent(data);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                int[] data = new int[]{48, 0, originalCode + step, 0, 0};
                handleServerKeyEvent(data);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                int[] data = new int[]{48, 0, originalCode - step, 0, 0};
                handleServerKeyEvent(data);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                int[] data = new int[]{48, 0, originalCode + step, 0, 0};
                handleServerKeyEvent(data);
            }
            // Every mapped key gets its own release, DPAD or not, sent after any release of the
            // opposite direction.
            int[] data = new int[]{48, 0, originalCode, 0, 0};
            handleServerKeyEvent(data);
        }
    }

    /**
     * Rebuilds only when the device type differs from the last one seen. Any exception is printed
     * and swallowed. lastDeviceType is already updated by then, so a later call with the same type
     * returns early without trying again.
     */
    public void updateKeyLayout(Context context) {
        try {
            if (lastDeviceType == MyApplication.getDeviceProfile().getDeviceType()) {
                return;
            }
            lastDeviceType = MyApplication.getDeviceProfile().getDeviceType();
            // When keys are placed, index 0 is used as the width and index 1 as the height.
            int[] screenSize = ScreenCapturer.getScreenSize(false);
            keyCodeMap = buildKeyCodeMap();
            // Emptied on every rebuild. handleServerKeyEvent casts each child to FloatKeyButton, so
            // only views of that class may be added here.
            middleKeyContainer.removeAllViews();
            // Type 0 shows only the grid and hides both stick pads and both key rows.
            if (lastDeviceType == 0) {
                middleKeyContainer.setVisibility(View.VISIBLE);
                leftJoyContainer.setVisibility(View.GONE);
                rightJoyContainer.setVisibility(View.GONE);
                keyRowOneContainer.setVisibility(View.GONE);
                keyRowTwoContainer.setVisibility(View.GONE);
                // The ids are hotspot ids that HotspotCodec.keyEntryFor turns into names. The
                // order of this list is the order in which keys fill the grid.
                keyViews = new ArrayList<>();

                keyViews.add(new FloatKeyButton(mContext).setKeyId(1));//back

                keyViews.add(new FloatKeyButton(mContext).setKeyId(2));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(3));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(4));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(5));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(6));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(7));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(8));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(9));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(10));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(20));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(21));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(22));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(23));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(25));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(26));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(27));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(28));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(29));

                keyViews.add(new FloatKeyButton(mContext).setKeyId(30));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(31));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(32));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(33));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(34));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(35));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(36));

                keyViews.add(new FloatKeyButton(mContext).setKeyId(40));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(41));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(42));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(43));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(44));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(57));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(58));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(59));

                keyViews.add(new FloatKeyButton(mContext).setKeyId(79));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(80));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(81));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(82));

                keyViews.add(new FloatKeyButton(mContext).setKeyId(224));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(225));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(226));
                keyViews.add(new FloatKeyButton(mContext).setKeyId(227));

                // Lay the keys out on a grid: columns 2..9 of 12, rows of a sixth of the screen height
                int column = 2;
                int row = 0;
                // Keys with no entry or no name are skipped before the column advances, so they
                // leave no gap in the grid.
                for (FloatKeyButton keyView : keyViews) {
                    int keyId = keyView.getKeyId();
                    KeyEntry hotspot = HotspotCodec.keyEntryFor(keyId);
                    if (hotspot == null) {
                        continue;
                    }
                    if (hotspot.name == null) {
                        continue;
                    }
                    // The tag holds the name that handleServerKeyEvent compares against.
                    keyView.setTag(hotspot.name);
                    keyView.setName(hotspot.name);
                    // On a 1920x1080 screen each cell is 160x180, so the first key goes to x =
                    // 2*160 + 80 = 400, y = 0. After column 9 it wraps back to column 2 on
                    // the next row. Six rows fit on screen, so at most 48 placed keys stay within
                    // the screen height.
                    int cellWidth = screenSize[0] / 12;
                    int cellHeight = screenSize[1] / 6;

                    // Unless the button has already been laid out, getWidth() returns 0 here,
                    // which puts x at the cell's centre.
                    keyView.setX(column * cellWidth + cellWidth / 2 - keyView.getWidth() / 2);
                    keyView.setY(row * cellHeight);
                    column++;
                    // Columns run from 2 to 9, eight keys per row. Reaching 10 moves to the next
                    // row.
                    if (column % 10 == 0) {
                        row++;
                        column = 2;
                    }
                    String name = keyView.getName();
                    // Only the default case exists, so every key is labelled with its hotspot
                    // name, 0 and its own case id.
                    switch (name) {
                        default:
                            keyView.setKeyLabel(hotspot.name, 0, keyView.getCaseId());
                            break;
                    }
                    middleKeyContainer.addView(keyView);
                }
            } else {
                // For gamepads the keys come from the inflated rows. handleServerKeyEvent finds
                // them by their String tags.
                middleKeyContainer.setVisibility(View.GONE);
                leftJoyContainer.setVisibility(View.VISIBLE);
                rightJoyContainer.setVisibility(View.VISIBLE);
                keyRowOneContainer.setVisibility(View.VISIBLE);
                keyRowTwoContainer.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("DefaultLocale")
    public void handleServerKeyEvent(int[] data) {
        DebugLog.logError("server2App: " + String.format("%d %d %d %d %d", data[0], data[1], data[2], data[3], data[4]));
            this.post(new Runnable() {
                @Override
                public void run() {
                    // Only types 48 to 51 are handled. Any other type is dropped after logging.
                    if (data[0] == 51 || data[0] == 50 || data[0] == 49 || data[0] == 48) {
                        // This follows the device type when the runnable runs, not lastDeviceType.
                        // A record posted before a type change is therefore drawn against whatever
                        // layout the current type implies.
                        if (MyApplication.getDeviceProfile().getDeviceType() >= 1) {
                            // Codes with no button are ignored.
                            Choice button = KeyMapCodec.buttonFromCode(data[2]);
                            if (button == null) {
                                return;
                            }
                            switch (button.name) {
                                case "JOYSTICK1": {
                                    View joyBall = leftJoyLayout.getChildAt(0);
                                    // The cast needs the ball to sit in a RelativeLayout.
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) joyBall.getLayoutParams();
                                    boolean isPressed = false;
                                    if (data[4] == 1) {
                                        // Trace: value 256 on axis 1 sets topMargin to 1.5 * 128 =
                                        // 192, value 0 sets it to -192, and the centre 128 sets it
                                        // to 0.
                                        params.topMargin = (int) (1.5f * (data[3] - 128));
                                    } else {
                                        params.leftMargin = (int) (1.5f * (data[3] - 128));
                                    }
                                    // Both margins stay in the params, so the other axis's last
                                    // offset counts too. A margin above 10 needs a value at least
                                    // 8 away from 128, because 1.5 * 7 = 10.5 truncates to 10,
                                    // which is not enough.
                                    if (Math.abs(params.topMargin) > 10 || Math.abs(params.leftMargin) > 10) {
                                        isPressed = true;
                                    }
                                    joyBall.setLayoutParams(params);
                                    leftJoyLayout.setBackgroundResource(isPressed ? R.drawable.home_key_test_joy_bg_pressed : R.drawable.home_key_test_joy_bg);
                                    // The ball is hidden near the centre and shown only while the
                                    // stick is pushed away from it.
                                    joyBall.setVisibility(isPressed ? View.VISIBLE : View.GONE);
                                }
                                break;
                                case "JOYSTICK2": {
                                    View joyBall = rightJoyLayout.getChildAt(0);
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) joyBall.getLayoutParams();
                                    boolean isPressed = false;
                                    // For the right stick, axis 5 or 4 moves the ball vertically
                                    // and any other axis moves it horizontally.
                                    if (data[4] == 5 || data[4] == 4) {
                                        params.topMargin = (int) (1.5f * (data[3] - 128));
                                    } else {
                                        params.leftMargin = (int) (1.5f * (data[3] - 128));
                                    }
                                    if (Math.abs(params.topMargin) > 10 || Math.abs(params.leftMargin) > 10) {
                                        isPressed = true;
                                    }
                                    joyBall.setLayoutParams(params);
                                    rightJoyLayout.setBackgroundResource(isPressed ? R.drawable.home_key_test_joy_bg_pressed : R.drawable.home_key_test_joy_bg);
                                    joyBall.setVisibility(isPressed ? View.VISIBLE : View.GONE);
                                }
                                break;
                                default: {
                                    // Other buttons are looked up by the String tag of each child
                                    // in row one, then row two. Children without a String tag are
                                    // skipped, and the search stops at the first match.
                                    int keyCount = keyRowOneContainer.getChildCount();
                                    View targetKey = null;
                                    boolean found = false;
                                    for (int i = 0; i < keyCount; i++) {
                                        targetKey = keyRowOneContainer.getChildAt(i);
                                        if (!(targetKey.getTag() instanceof String)) {
                                            continue;
                                        }
                                        found = TextUtils.equals((String) targetKey.getTag(), button.name);
                                        if (found) {
                                            break;
                                        }
                                    }
                                    if (found) {
                                        // A value of 1 or 255 shows the pressed background, and
                                        // anything else shows the normal one. The return keeps row
                                        // two from being searched once row one has matched.
                                        targetKey.setBackgroundResource((data[3] == 1 || data[3] == 255) ? R.drawable.float_null_key_pressed_bg : R.drawable.float_null_key_bg);
                                        return;
                                    }
                                    keyCount = keyRowTwoContainer.getChildCount();
                                    for (int i = 0; i < keyCount; i++) {
                                        targetKey = keyRowTwoContainer.getChildAt(i);
                                        if (!(targetKey.getTag() instanceof String)) {
                                            continue;
                                        }
                                        found = TextUtils.equals((String) targetKey.getTag(), button.name);
                                        if (found) {
                                            break;
                                        }
                                    }
                                    if (found) {
                                        targetKey.setBackgroundResource((data[3] == 1 || data[3] == 255) ? R.drawable.float_null_key_pressed_bg : R.drawable.float_null_key_bg);
                                    }
                                }
                            }
                        } else {
                            // Keyboard records are matched through HotspotCodec names against the
                            // tags set in updateKeyLayout. Codes with no entry are ignored.
                            KeyEntry hotspot = HotspotCodec.keyEntryFor(data[2]);
                            if (hotspot == null) {
                                return;
                            }
                            int keyCount = middleKeyContainer.getChildCount();
                            FloatKeyButton targetKey ;
                            boolean found = false;
                            // This loop does not stop at a match, so every key with the same name
                            // is redrawn.
                            for (int i = 0; i < keyCount; i++) {
                                targetKey = (FloatKeyButton) middleKeyContainer.getChildAt(i);
                                if (!(targetKey.getTag() instanceof String)) {
                                    continue;
                                }
                                found = TextUtils.equals((String) targetKey.getTag(), hotspot.name);
                                if (found) {
                                    // The drawable goes on the button's background view, whereas
                                    // the gamepad rows change the key's own background.
                                    targetKey.getBackgroundView().setImageDrawable(getResources().getDrawable((data[3] == 1 || data[3] == 255) ? R.drawable.float_null_key_pressed_bg : R.drawable.float_null_key_bg));
                                }
                            }
                        }
                    }
                }


            });
    }
}
