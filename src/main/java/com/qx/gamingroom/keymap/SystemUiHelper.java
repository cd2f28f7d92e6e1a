/*
 * Helpers that change an Activity window's system UI: hiding the status and navigation bars,
 * reading the status bar height, switching status bar icons to dark through MIUI or Meizu
 * reflection or the Android 6.0 light status bar flag, and setting window transparency. The vendor
 * methods report success through their return value and swallow reflection errors, and
 * chooseStatusBarDarkMode relies on that to try each path in turn.
 */
package com.qx.gamingroom.keymap;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SystemUiHelper {

    private static volatile SystemUiHelper instance = null;

    /**
     * A lazily created singleton; the class holds no state, so every caller shares one instance.
     */
    public static synchronized SystemUiHelper getInstance() {
        if (instance == null) {
            synchronized (SystemUiHelper.class) {
                if (instance == null) {
                    instance = new SystemUiHelper();
                }
            }
        }
        return instance;
    }

    //隐藏系统ui
    public void hideSystemUi(Window window) {
        final View decorView = window.getDecorView();
        /*
         * SYSTEM_UI_FLAG_HIDE_NAVIGATION：隐藏虚拟按键(导航栏)
         * SYSTEM_UI_FLAG_FULLSCREEN：隐藏状态栏
         */
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide navigation bar
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
        // 状态栏重新出现时再次隐藏
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    // ORs uiOptions onto the current flags rather than replacing them, so other
                    // bits set in the meantime are kept.
                    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | uiOptions);
                }
            }
        });
    }


    public int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the dimen is absent, and getDimensionPixelSize then throws
        // Resources.NotFoundException instead of returning a height.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * 选择使用哪一种模式修改状态栏颜色
     */
    public int chooseStatusBarDarkMode(Window window) {
        // The checks already apply the change, since a successful vendor call or the light flag
        // takes effect during selection. Returns 1 for MIUI, 2 for Meizu, 3 for the 6.0 flag, and
        // 0 when none applied, including below KITKAT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (setMiuiDarkIcon(window, true)) {//小米
                return 1;
            } else if (setMeizuDarkIcon(window, true)) {//魅族
                return 2;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0
                window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                return 3;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * 按选出的模式设置状态栏深色图标
     */
    public void applyStatusBarDarkMode(Window window) {
        // Calls the chosen vendor method a second time, and adds the light status bar flag
        // whatever mode came back, including 0.
        int mode = chooseStatusBarDarkMode(window);
        if (mode == 1) {
            setMiuiDarkIcon(window, true);
        } else if (mode == 2) {
            setMeizuDarkIcon(window, true);
        }
        // The light status bar flag is added to the current flags, so those set by hideSystemUi stay.
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }


    /**
     * 设置魅族状态栏icon样式
     *
     * @param isBlackIcon true 黑色字体  false 白色字体
     */
    public boolean setMeizuDarkIcon(Window window, boolean isBlackIcon) {
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag bit is read from a static field, hence the null receiver, and
                // meizuFlags from this window's params; setAttributes passes the changed params
                // back to the window.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (isBlackIcon) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);

                return true;
            } catch (Exception e) {

            }
        }
        return false;
    }


    /**
     * 小米MIUI状态栏颜色修改
     *
     * @return true 修改成功  false 修改失败
     */
    public boolean setMiuiDarkIcon(Window window, boolean isBlackIcon) {
        // Returns true only when the MIUI params class, its flag field and the window's
        // setExtraFlags method all resolve and the call succeeds; any exception gives false.
        if (window != null) {
            Class clazz = window.getClass();
            try {
                @SuppressLint("PrivateApi") Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                // The second argument is the flag in both calls; only the first argument changes
                // between setting and clearing.
                if (isBlackIcon) {
                    //状态栏亮色且黑色字体
                    setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    //清除黑色字体
                    setExtraFlags.invoke(window, 0, darkModeFlag);
                }
                return true;
            } catch (Exception e) {
            }
        }

        return false;
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setWindowAlpha(Activity activity, float alpha) {
        // alpha applies to the whole window, and FLAG_DIM_BEHIND also dims what lies behind it;
        // this method never clears that flag.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        // 设置背景透明度
        activity.getWindow().setAttributes(lp);
        // 设置其他背景组件透明度
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
