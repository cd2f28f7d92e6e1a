/*
 * Contract for per-platform display cutout support: attach reports cutout rectangles through
 * RectsCallback, needsHandling gates the query, adjustWindow prepares a window, and NotchInfo
 * carries results to InfoCallback.
 */
package com.qx.gamingroom.notch;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Window;

import java.util.List;

public interface NotchHandler {
    void attach(Activity activity, RectsCallback callback);

    boolean needsHandling(Activity activity);

    void adjustWindow(Window window);

     class NotchInfo {
        public boolean hasRects;
        public List<Rect> rects;
        public Rect rect;
    }

    interface RectsCallback {
        void onRectsReady(List<Rect> rects);
    }

    interface InfoCallback {
        void onInfoReady(NotchInfo info);
    }

}
