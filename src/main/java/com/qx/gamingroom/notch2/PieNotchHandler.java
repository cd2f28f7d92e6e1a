/*
 * Implements NotchHandler with the platform cutout API. needsHandling checks the current insets,
 * and adjustWindow lets the window draw into cutouts on the short edges. attach later delivers the
 * cutout's bounding rectangles to the callback on the view's thread. The callback receives null
 * when there are no insets or no cutout, so callers must accept null as well as a list.
 */
package com.qx.gamingroom.notch2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.qx.gamingroom.notch.NotchHandler;

/**
 * The platform display cutout (API 28). The insets exist only once the window is attached, so
 * attach reads them from a post() on the decor view.
 */
@TargetApi(Build.VERSION_CODES.P)
public class PieNotchHandler implements NotchHandler {

    /**
     * True while the window is not attached yet (not known), or when the platform reports a cutout.
     */
    @Override
    public boolean needsHandling(Activity activity) {
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets == null || insets.getDisplayCutout() != null;
    }

    @Override
    public void adjustWindow(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        // SHORT_EDGES allows drawing into a cutout on a short screen edge in both orientations.
        // setAttributes is what applies the changed params to the window.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
    }

    @Override
    public void attach(Activity activity, final RectsCallback callback) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                WindowInsets insets = decorView.getRootWindowInsets();
                DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                callback.onRectsReady(cutout == null ? null : cutout.getBoundingRects());
            }
        });
    }
}
