/*
 * Handles display cutouts on another vendor's devices. It detects the notch through a system
 * feature flag and reads the notch position from a system property. needsHandling checks the
 * feature and adjustWindow does nothing. attach parses the property into one rectangle for the
 * callback, and passes null when the property is empty or cannot be parsed.
 */
package com.qx.gamingroom.notch2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;

import com.qx.gamingroom.keymap.DebugLog;
import com.qx.gamingroom.keymap.SystemPropertyReader;
import com.qx.gamingroom.notch.DisplayUtils;
import com.qx.gamingroom.notch.NotchHandler;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.O)
public class OppoNotchSupport implements NotchHandler {

    private static String getNotchProperty() {
        return SystemPropertyReader.get("ro.oppo.screen.heteromorphism");
    }

    @Override
    public boolean needsHandling(Activity activity) {
        boolean hasNotch = false;
        try {
            hasNotch = activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Any failure is printed and treated as no notch.
        return hasNotch;
    }

    @Deprecated
    @Override
    public void adjustWindow(Window window) {
    }

    @Override
    public void attach(Activity activity, final RectsCallback callback) {
        try {
            Rect outRect = null;
            String notchProperty = getNotchProperty();
            // With a null or empty property the callback gets null, as when parsing fails.
            if (!TextUtils.isEmpty(notchProperty)) {
                // Property holds two corner points as "a,b:c,d"; coordinates are swapped when not in portrait
                String[] split = notchProperty.split(":");
                // A property without ':' or ',' makes this indexing throw, and the catch turns
                // that into a null callback.
                String[] firstPoint = split[0].split(",");
                String[] secondPoint = split[1].split(",");
                int left, top, right, bottom;
                // Example: "100,0:980,80" gives Rect(100, 0, 980, 80) in portrait and Rect(0, 100,
                // 80, 980) otherwise.
                if (DisplayUtils.isPortrait(activity)) {
                    left = Integer.valueOf(firstPoint[0]);
                    top = Integer.valueOf(firstPoint[1]);
                    right = Integer.valueOf(secondPoint[0]);
                    bottom = Integer.valueOf(secondPoint[1]);
                } else {
                    left = Integer.valueOf(firstPoint[1]);
                    top = Integer.valueOf(firstPoint[0]);
                    right = Integer.valueOf(secondPoint[1]);
                    bottom = Integer.valueOf(secondPoint[0]);
                }
                outRect  = new Rect(left, top, right, bottom);
                ArrayList<Rect> rectList = new ArrayList<>();
                rectList.add(outRect);
                callback.onRectsReady(rectList);
            } else {
                callback.onRectsReady(null);
            }
            // Logs the raw property whether or not a rectangle was reported; this line is not
            // reached when parsing throws.
            DebugLog.logError("getNotchRect:" + notchProperty);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            callback.onRectsReady(null);
        }
    }
}
