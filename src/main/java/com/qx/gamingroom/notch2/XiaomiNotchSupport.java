/*
 * Checks a system property for the notch flag, and adjustWindow extends the window into the notch
 * area through a reflective Window method. attach reads the notch size from the framework's own
 * dimension resources. It answers synchronously, unlike the post-based platform handler, and
 * passes null when either dimension is missing.
 */
package com.qx.gamingroom.notch2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.Window;

import com.qx.gamingroom.keymap.SystemPropertyReader;
import com.qx.gamingroom.notch.DisplayUtils;
import com.qx.gamingroom.notch.NotchHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * MIUI: the notch is flagged by the property ro.miui.notch = "1" and sized by the system dimens
 * "notch_width" and "notch_height". Windows are let into the notch area with
 * Window.addExtraFlags, read by reflection.
 */
@TargetApi(Build.VERSION_CODES.O)
public class XiaomiNotchSupport implements NotchHandler {

    @Override
    public boolean needsHandling(Activity activity) {
        return "1".equals(SystemPropertyReader.get("ro.miui.notch"));
    }

    @Override
    public void adjustWindow(Window window) {
        try {
            // Portrait and landscape use of the notch area.
            Method addExtraFlags = Window.class.getMethod("addExtraFlags", int.class);
            // A failed lookup or call is ignored, so on a system without the method the window
            // stays as it was.
            addExtraFlags.invoke(window, 0x00000100 | 0x00000200 | 0x00000400);
        } catch (Throwable throwable) {
        }
    }

    @Override
    public void attach(Activity activity, RectsCallback callback) {
        int widthId = activity.getResources().getIdentifier("notch_width", "dimen", "android");
        int heightId = activity.getResources().getIdentifier("notch_height", "dimen", "android");
        // getIdentifier returns 0 when a name is not found, so both ids must be positive before
        // their sizes are read.
        if (widthId > 0 && heightId > 0) {
            ArrayList<Rect> rectList = new ArrayList<>();
            rectList.add(DisplayUtils.getCenterRect(activity, activity.getResources().getDimensionPixelSize(widthId), activity.getResources().getDimensionPixelSize(heightId)));
            callback.onRectsReady(rectList);
        } else {
            callback.onRectsReady(null);
        }
    }
}
