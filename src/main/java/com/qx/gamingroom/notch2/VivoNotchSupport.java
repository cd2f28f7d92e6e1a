/*
 * Detects the notch through a reflective feature query and reports a fixed-size rectangle centred
 * on the top edge, because no size is read from the system. adjustWindow does nothing, so this
 * handler only supplies the rectangle and never changes the window.
 */
package com.qx.gamingroom.notch2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.Window;

import com.qx.gamingroom.keymap.CommonUtils;
import com.qx.gamingroom.notch.DisplayUtils;
import com.qx.gamingroom.notch.NotchHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * vivo: the notch is reported by android.util.FtFeature.isFeatureSupport(0x20), read by
 * reflection. vivo gives no size API; its notch is 100 x 27 dp, centred on the top edge.
 */
@TargetApi(Build.VERSION_CODES.O)
public class VivoNotchSupport implements NotchHandler {

    @Override
    public boolean needsHandling(Activity activity) {
        try {
            // Any failure to find or call the method is caught, including on a phone without the
            // class, and counts as no notch.
            Class ftFeature = activity.getClassLoader().loadClass("android.util.FtFeature");
            Method isFeatureSupport = ftFeature.getMethod("isFeatureSupport", int.class);
            return (boolean) isFeatureSupport.invoke(ftFeature, 0x20);
        } catch (Throwable throwable) {
            return false;
        }
    }

    @Deprecated
    @Override
    public void adjustWindow(Window window) {
    }

    @Override
    public void attach(Activity activity, RectsCallback callback) {
        ArrayList<Rect> rectList = new ArrayList<>();
        // Always delivers a one-element list and never null, whatever needsHandling would report.
        rectList.add(DisplayUtils.getCenterRect(activity, CommonUtils.dpToPx(activity, 100), CommonUtils.dpToPx(activity, 27)));
        callback.onRectsReady(rectList);
    }
}
