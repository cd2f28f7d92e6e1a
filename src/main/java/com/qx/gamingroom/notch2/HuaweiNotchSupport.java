/*
 * Handles display cutouts on one vendor's devices by calling that vendor's notch utility classes
 * through reflection, so the code still loads where those classes are absent. needsHandling asks
 * whether the screen has a notch, adjustWindow sets a vendor flag on the window's layout
 * parameters, and attach reports the notch to the callback as a single rectangle. Every reflective
 * failure is caught: detection then returns false, window adjustment does nothing, and attach
 * passes null.
 */
package com.qx.gamingroom.notch2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.qx.gamingroom.notch.DisplayUtils;
import com.qx.gamingroom.notch.NotchHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.O)
public class HuaweiNotchSupport implements NotchHandler {
    @Override
    public boolean needsHandling(Activity activity) {
        boolean result = false;
        try {
            Class notchSizeUtil = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = notchSizeUtil.getMethod("hasNotchInScreen");
            // The method is static, so the class object passed as receiver is ignored.
            result = (boolean) get.invoke(notchSizeUtil);
        } catch (Throwable throwable) {
        }
        return result;
    }

    @Override
    public void adjustWindow(Window window) {
        try {
            // Adds a vendor window flag through Huawei's LayoutParamsEx, then re-applies the layout
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            Class cls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor constructor = cls.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsExObj = constructor.newInstance(layoutParams);
            Method addHwFlags = cls.getMethod("addHwFlags", int.class);
            addHwFlags.invoke(layoutParamsExObj, 0x00010000);
            // Re-applying the decor view's layout parameters makes the window manager take up the
            // changed attributes.
            window.getWindowManager().updateViewLayout(window.getDecorView(), window.getDecorView().getLayoutParams());
        } catch (Throwable throwable) {
        }
    }

    @Override
    public void attach(Activity activity, RectsCallback callback) {
        try {
            Class notchSizeUtil = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = notchSizeUtil.getMethod("getNotchSize");
            int[] result = (int[]) get.invoke(notchSizeUtil);
            ArrayList<Rect> rectList = new ArrayList<>();
            // The first two values of the returned array go to getCenterRect, which builds one
            // centred rectangle.
            rectList.add(DisplayUtils.getCenterRect(activity, result[0], result[1]));
            callback.onRectsReady(rectList);
        } catch (Throwable throwable) {
            callback.onRectsReady(null);
        }
    }
}
