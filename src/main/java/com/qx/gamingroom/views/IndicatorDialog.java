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
    private static String lastName = "";
    private final Activity activity;
    private ButtonBinding[] gameSlots = new ButtonBinding[966];
    private ArrayList<FloatKeyButton> indicatorViews = new ArrayList<>();
    private ButtonProfile[] touchSlots = new ButtonProfile[441];
    private RelativeLayout indicatorLayout;

    public IndicatorDialog(Activity activity) {
        super(activity, R.style.MyDialog);
        this.activity = activity;
    }

    @Override // android.app.Dialog
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.float_indicator_dialog);
        Objects.requireNonNull(getWindow()).setLayout(-1, -1);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        if (NotchManager.getInstance().getInfo().hasRects) {
            NotchManager.getInstance().adjustWindow(getWindow());
        }
        if (Build.VERSION.SDK_INT > 25) {
            getWindow().setType(2038);
        } else {
            getWindow().setType(2003);
        }
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = 1;
            getWindow().setAttributes(attributes);
        }
        setCancelable(false);
        int[] screenSize = ScreenCapturer.getScreenSize(false);
        this.indicatorLayout = (RelativeLayout) findViewById(R.id.main_Layout_indicator);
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
        for (int i2 = 0; i2 < this.touchSlots.length; i2++) {
            this.touchSlots[i2] = new ButtonProfile();
            this.touchSlots[i2].keyCode = -1;
            this.touchSlots[i2].name = "-1";
            this.touchSlots[i2].x = -1;
            this.touchSlots[i2].y = -1;
            this.touchSlots[i2].labelTop = "-1";
            this.touchSlots[i2].labelBottom = "-1";
            this.touchSlots[i2].labelLeft = "-1";
            this.touchSlots[i2].labelRight = "-1";
        }
        byte[] bytes = ConfigUtils.getBytes(MyApplication.getInstance().getGlobalMapConfigPath());
        if (bytes != null) {
            if ((bytes[2] == 1 || bytes[2] == 3) && MyApplication.getDeviceProfile().getDeviceType() == 0) {
                this.touchSlots = HotspotCodec.decodeHotspots(bytes, screenSize[0], screenSize[1]);
                buildIndicators();
            } else if (bytes[2] == 2 && MyApplication.getDeviceProfile().getDeviceType() >= 1) {
                int combineBytes = ConfigUtils.combineBytes(bytes[3], bytes[4]);
                byte[] mapped = KeyMapper.mapKeys(bytes, screenSize[0], screenSize[1]);
                if (mapped[4] == 1 || mapped[4] == 3) {
                    this.gameSlots = KeyMapCodec.decodeKeyMapY(mapped, screenSize[1], screenSize[0], MyApplication.getDeviceProfile().getRetryCount(), MyApplication.getDeviceProfile().getHeartbeatInterval(), MyApplication.getDeviceProfile().getDeviceCategory(), MyApplication.getDeviceProfile().getMaxLatency(), 0);
                } else {
                    this.gameSlots = KeyMapCodec.decodeKeyMapX(mapped, screenSize[0], screenSize[1], MyApplication.getDeviceProfile().getRetryCount(), MyApplication.getDeviceProfile().getHeartbeatInterval(), MyApplication.getDeviceProfile().getDeviceCategory(), MyApplication.getDeviceProfile().getMaxLatency(), 0);
                }
                Option option = new Option();
                if (combineBytes >= 5) {
                    option = KeyMapCodec.keyEventFromCode(bytes[9] & 255);
                } else {
                    option = KeyMapCodec.keyEventFromCode(bytes[23] & 255);
                }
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
        SystemUiHelper.getInstance().hideSystemUi(getWindow());
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private void buildIndicators() {
        this.indicatorViews.clear();
        if (MyApplication.getDeviceProfile().getDeviceType() == 0) {
            for (int i2 = 0; i2 < this.touchSlots.length; i2++) {
                if (this.touchSlots[i2].x != -1 && (i2 <= 196 || i2 >= 231)) {
                    FloatKeyButton keyView = ViewFactory.createAxisButton(this.activity, this.touchSlots[i2], i2, this.indicatorViews.size());
                    keyView.setScale(0.5f);
                    this.indicatorViews.add(keyView);
                }
            }
        } else {
            for (int i3 = 0; i3 < this.gameSlots.length; i3++) {
                if (this.gameSlots[i3].x != -1 && (i3 <= 485 || i3 >= 934)) {
                    FloatKeyButton keyView = ViewFactory.createLabeledButton(this.activity, this.gameSlots[i3], i3, this.indicatorViews.size(), lastName);
                    keyView.setScale(0.5f);
                    this.indicatorViews.add(keyView);
                }
            }
        }
        attachIndicators();
    }

    private void attachIndicators() {
        for (int i = 0; i < this.indicatorViews.size(); i++) {
            ViewGroup viewGroup = (ViewGroup) this.indicatorViews.get(i).getParent();
            if (viewGroup != null) {
                viewGroup.removeView(this.indicatorViews.get(i));
            }
            this.indicatorLayout.addView(this.indicatorViews.get(i));
        }
    }
}
