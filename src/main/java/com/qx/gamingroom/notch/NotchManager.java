/*
 * Keeps one eagerly built manager that picks a cutout handler by API level and device brand, then
 * answers queries with a shared NotchInfo. queryInfo may swap in a brand-specific handler before
 * attaching it.
 */
package com.qx.gamingroom.notch;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.Window;

import com.qx.gamingroom.notch2.HuaweiNotchSupport;
import com.qx.gamingroom.notch2.OppoNotchSupport;
import com.qx.gamingroom.notch2.PieNotchHandler;
import com.qx.gamingroom.notch2.VivoNotchSupport;
import com.qx.gamingroom.notch2.XiaomiNotchSupport;

import java.util.List;

public class NotchManager {
    private static final NotchManager INSTANCE = new NotchManager();
    private NotchHandler handler;
    /**
     * The same object goes to getInfo and to every callback; it is only filled in, never reset, so
     * rects from an earlier query remain.
     */
    private NotchHandler.NotchInfo cutoutInfo = new NotchHandler.NotchInfo();

    private NotchManager() {
        handler = createHandler();
    }

    public NotchHandler.NotchInfo getInfo() {
        return cutoutInfo;
    }

    public static NotchManager getInstance() {
        return INSTANCE;
    }

    public void adjustWindow(Window window) {
        // handler is null below API 26 or for unrecognized brands on API 26-27, leaving the window
        // unchanged.
        if (null != handler) {
            handler.adjustWindow(window);
        }
    }

    public void queryInfo(Activity activity, NotchHandler.InfoCallback callback) {
        if (activity == null) {
            // A null activity returns without invoking the callback.
            return;
        }

        if (null != handler && (handler.needsHandling(activity))) {
            // A recognized brand replaces even the Pie handler here, and the replacement persists
            // for later calls.
            if (DeviceChecker.isHuawei()) {
                handler = new HuaweiNotchSupport();
            } else if (DeviceChecker.isOppo()) {
                handler = new OppoNotchSupport();
            } else if (DeviceChecker.isVivo()) {
                handler = new VivoNotchSupport();
            } else if (DeviceChecker.isXiaomi()) {
                handler = new XiaomiNotchSupport();
            }

            handler.attach(activity, new NotchHandler.RectsCallback() {
                @Override
                public void onRectsReady(List<Rect> rects) {
                    // Null or empty rects leave cutoutInfo unchanged, but the callback still
                    // fires.
                    if (null != rects && rects.size() > 0) {
                        cutoutInfo.rects = rects;
                        cutoutInfo.hasRects = true;
                    }
                    callback.onInfoReady(cutoutInfo);
                }
            });

        } else {
            // With no handler, or needsHandling false, the caller gets the current info at once.
            callback.onInfoReady(cutoutInfo);
        }

    }

    private NotchHandler createHandler() {
        // API 28+ uses the platform handler for all brands; API 26-27 picks a vendor handler, e.g.
        // Oppo on API 27 gets OppoNotchSupport.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return new PieNotchHandler();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (DeviceChecker.isHuawei()) {
                return new HuaweiNotchSupport();
            } else if (DeviceChecker.isOppo()) {
                return new OppoNotchSupport();
            }
            else if (DeviceChecker.isVivo()) {
                return new VivoNotchSupport();
            }
            else if (DeviceChecker.isXiaomi()) {
                return new XiaomiNotchSupport();
            }
        }
        return null;
    }
}
