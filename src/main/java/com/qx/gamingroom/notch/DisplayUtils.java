/*
 * Static helpers for screen geometry: orientation, navigation bar height, physical screen size,
 * and a rectangle placed from those. getCenterRect reads getScreenSize and isPortrait, so its
 * result follows the current configuration.
 */
package com.qx.gamingroom.notch;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtils {
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int getNavigationBarHeight(Context context) {
        return getDimensionByName(context, "navigation_bar_height");
    }

    /**
     * get Dimension by the dimen's name.
     */
    private static int getDimensionByName(Context context, String name) {
        // Stays 0 when the android package defines no dimen by that name, because getIdentifier
        // then returns 0.
        int result = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier(name, "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int[] getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display default_display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics gives the app-usable area, which can exclude system bars; it is the fallback
        // if the real size cannot be read.
        default_display.getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Point realSize = new Point();
                // On API 17 and later, getRealSize is called reflectively for the full physical
                // size; any Throwable keeps the metrics values.
                Display.class.getMethod("getRealSize", Point.class).invoke(default_display, realSize);
                width = realSize.x;
                height = realSize.y;
            } catch (Throwable ignored) {
            }
        }
        return new int[]{width, height};
    }

    public static Rect getCenterRect(Context context, int width, int height) {
        int[] screenSize = DisplayUtils.getScreenSize(context);
        int sw = screenSize[0];
        int sh = screenSize[1];
        int top = 0;
        int left = 0;
        int right = 0;
        int bottom = 0;
        if (DisplayUtils.isPortrait(context)) {
            // Portrait centers horizontally from the top edge: with sw 1080 and width 600, left is
            // 240 and right 840.
            left = (sw - width) / 2;
            top = 0;
            right = width + left;
            bottom = height;
        } else {
            // In landscape the width argument becomes the vertical span centered on screen height,
            // and height sets the right edge from the left border.
            left = 0;
            top = (sh - width) / 2;
            right = height;
            bottom = width + top;
        }
        return new Rect(left, top, right, bottom);
    }
}
