/*
 * Shows a full-screen overlay dialog that takes no touches and no focus, and draws half-size
 * markers for the positions stored in the global key-map configuration. onCreate fills both slot
 * arrays with -1 placeholders and reads the configuration bytes. Based on the device-profile type
 * and byte 2, it decodes either touch hotspots or game key bindings. buildIndicators then creates
 * one FloatKeyButton per filled slot, and attachIndicators adds them to the layout. Nothing is
 * drawn when the bytes are null or match neither branch.
 */
package com.qx.gamingroom.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.model.ButtonBinding;
import com.qx.gamingroom.model.ButtonProfile;
import com.qx.gamingroom.model.Option;
import com.qx.gamingroom.screen.ScreenCapturer;
import com.qx.gamingroom.keymap.ConfigUtils;
import com.qx.gamingroom.keymap.HotspotCodec;
import com.qx.gamingroom.keymap.KeyMapCodec;
import com.qx.gamingroom.keymap.KeyMapper;
import com.qx.gamingroom.keymap.ViewFactory;
import com.qx.gamingroom.keymap.SystemUiHelper;
import com.qx.gamingroom.notch.NotchManager;

import java.util.ArrayList;
import java.util.Objects;

public class IndicatorDialog extends AlertDialog {
    /**
     * This holds the name from the most recent key option. It is static, so it survives across
     * dialogs, and it is passed to every labeled button.
     */
    private static String lastName = "";
    private final Activity activity;
    /**
     * The array is filled with placeholders in onCreate; a successful decode replaces it with the
     * decoder's array.
     */
    private ButtonBinding[] gameSlots = new ButtonBinding[966];
    private ArrayList<FloatKeyButton> indicatorViews = new ArrayList<>();
    private ButtonProfile[] touchSlots = new ButtonProfile[441];
    private RelativeLayout indicatorLayout;

    public IndicatorDialog(Activity activity) {
        super(activity, R.style.MyDialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.float_indicator_dialog);
        Objects.requireNonNull(getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With both flags set, input passes through to the app beneath while the markers are
        // shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // The window is adjusted only when the notch manager reports cutout rects.
        if (NotchManager.getInstance().getInfo().hasRects) {
            NotchManager.getInstance().adjustWindow(getWindow());
        }
        // Versions above N_MR1 (Android O and later) must use TYPE_APPLICATION_OVERLAY; older
        // versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            // Lets the window's content extend into the cutout area on the short edges.
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }
        setCancelable(false);
        int[] screenSize = ScreenCapturer.getScreenSize(false);
        this.indicatorLayout = findViewById(R.id.main_Layout_indicator);
        // An x of -1 marks an empty slot, and buildIndicators skips those slots.
        for (int i = 0; i < this.gameSlots.length; i++) {
            this.gameSlots[i] = new ButtonBinding();
            this.gameSlots[i].keyCode = -1;
            this.gameSlots[i].name = "-1";
            this.gameSlots[i].x = -1;
            this.gameSlots[i].y = -1;
            this.gameSlots[i].radius = 0;
            this.gameSlots[i].axis = 0;
            this.gameSlots[i].reverse = 0;
        }
        for (int i = 0; i < this.touchSlots.length; i++) {
            this.touchSlots[i] = new ButtonProfile();
            this.touchSlots[i].keyCode = -1;
            this.touchSlots[i].name = "-1";
            this.touchSlots[i].x = -1;
            this.touchSlots[i].y = -1;
            this.touchSlots[i].labelTop = "-1";
            this.touchSlots[i].labelBottom = "-1";
            this.touchSlots[i].labelLeft = "-1";
            this.touchSlots[i].labelRight = "-1";
        }
        byte[] bytes = ConfigUtils.getBytes(MyApplication.getInstance().getGlobalMapConfigPath());
        if (bytes != null) {
            // Byte 2 and the device type together choose the decoder. A value of 1 or 3 with
            // device type 0 uses the hotspot decoder, and a value of 2 with type 1 or higher uses
            // the key-map decoder.
            if ((bytes[2] == 1 || bytes[2] == 3) && MyApplication.getDeviceProfile().getDeviceType() == 0) {
                this.touchSlots = HotspotCodec.decodeHotspots(bytes, screenSize[0], screenSize[1]);
                buildIndicators();
            } else if (bytes[2] == 2 && MyApplication.getDeviceProfile().getDeviceType() >= 1) {
                int format = ConfigUtils.combineBytes(bytes[3], bytes[4]);
                byte[] mapped = KeyMapper.mapKeys(bytes, screenSize[0], screenSize[1]);
                // Byte 4 of the mapped data chooses between the Y and X decoders, which take the
                // two screen dimensions in opposite order.
                if (mapped[4] == 1 || mapped[4] == 3) {
                    this.gameSlots = KeyMapCodec.decodeKeyMapY(mapped, screenSize[1], screenSize[0], MyApplication.getDeviceProfile().getMaxMacroCount(), MyApplication.getDeviceProfile().getMaxMacroPoints(), MyApplication.getDeviceProfile().getMapVersion(), MyApplication.getDeviceProfile().getMaxKeyCount(), 0);
                } else {
                    this.gameSlots = KeyMapCodec.decodeKeyMapX(mapped, screenSize[0], screenSize[1], MyApplication.getDeviceProfile().getMaxMacroCount(), MyApplication.getDeviceProfile().getMaxMacroPoints(), MyApplication.getDeviceProfile().getMapVersion(), MyApplication.getDeviceProfile().getMaxKeyCount(), 0);
                }
                Option option = new Option();
                // If bytes 3 and 4 combine to 5 or more, the option code is read from byte 9;
                // otherwise it is read from byte 23. Masking with 255 reads the byte as unsigned,
                // so -1 becomes 255.
                if (format >= 5) {
                    option = KeyMapCodec.keyEventFromCode(bytes[9] & 255);
                } else {
                    option = KeyMapCodec.keyEventFromCode(bytes[23] & 255);
                }
                // An order of -1 means there is no option. Otherwise, the slot at order plus 294
                // gets keyCode 7, the option name, and a position two thirds across and down, e.g.
                // 1440 and 720 for a size of {2160, 1080}. Its axis comes from byte 21.
                if (option.order != -1) {
                    this.gameSlots[option.order + 294].keyCode = 7;
                    this.gameSlots[option.order + 294].name = option.name;
                    lastName = option.name;
                    this.gameSlots[option.order + 294].x = (screenSize[0] * 2) / 3;
                    this.gameSlots[option.order + 294].y = (screenSize[1] * 2) / 3;
                    this.gameSlots[option.order + 294].radius = 0;
                    this.gameSlots[option.order + 294].axis = bytes[21];
                }
                buildIndicators();
            }
        }
        // System bars are hidden as the last step, after any markers are in place.
        SystemUiHelper.getInstance().hideSystemUi(getWindow());
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private void buildIndicators() {
        this.indicatorViews.clear();
        if (MyApplication.getDeviceProfile().getDeviceType() == 0) {
            for (int i = 0; i < this.touchSlots.length; i++) {
                if (this.touchSlots[i].x != -1 && (i <= 196 || i >= 231)) {
                    FloatKeyButton keyView = ViewFactory.createAxisButton(this.activity, this.touchSlots[i], i, this.indicatorViews.size());
                    keyView.setScale(0.5f);
                    this.indicatorViews.add(keyView);
                }
            }
        } else {
            for (int i = 0; i < this.gameSlots.length; i++) {
                if (this.gameSlots[i].x != -1 && (i <= 485 || i >= 934)) {
                    FloatKeyButton keyView = ViewFactory.createLabeledButton(this.activity, this.gameSlots[i], i, this.indicatorViews.size(), lastName);
                    keyView.setScale(0.5f);
                    this.indicatorViews.add(keyView);
                }
            }
        }
        attachIndicators();
    }

    private void attachIndicators() {
        // Each view is first detached from any earlier parent, because adding a view that already
        // has a parent throws IllegalStateException.
        for (int i = 0; i < this.indicatorViews.size(); i++) {
            ViewGroup viewGroup = (ViewGroup) this.indicatorViews.get(i).getParent();
            if (viewGroup != null) {
                viewGroup.removeView(this.indicatorViews.get(i));
            }
            this.indicatorLayout.addView(this.indicatorViews.get(i));
        }
    }
}
