/*
 * Shows a cursor icon in an unfocusable system overlay window and tells a socket peer whether that
 * cursor is on screen. One shared instance is built from the first Context given to getInstance,
 * and its window starts at the screen centre. setMode and hide attach or detach the window and
 * send a six-byte packet through SocketClient. moveTo repositions the window and release plays the
 * click animation, and both do nothing while the view is detached. The icon's tag records which of
 * two images is currently showing.
 */
package com.qx.gamingroom.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qx.gamingroom.R;
import com.qx.gamingroom.keymap.SocketClient;
import com.qx.gamingroom.notch.NotchManager;
import com.qx.gamingroom.screen.ScreenCapturer;

@SuppressLint("ViewConstructor")
public class FloatMouseView extends FrameLayout {

    @SuppressLint("StaticFieldLeak")
    private static volatile FloatMouseView instance;

    /**
     * Double-checked lazy creation: the volatile field makes the constructed view visible to other
     * threads. Later calls ignore their context, so the view keeps whichever Context created it
     * first.
     */
    public static FloatMouseView getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatMouseView.class) {
                if (instance == null) {
                    instance = new FloatMouseView(context);
                }
            }
        }
        return instance;
    }

    private WindowManager windowManager;

    private final Context mContext;

    private final ImageView iconView;

    /**
     * Copied once in the constructor and used only for the starting position, so later rotations
     * don't change them.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * The params that addView and every moveTo use; moveTo mutates this same object in place.
     */
    private WindowManager.LayoutParams layoutParams;
    private WindowManager.LayoutParams hiddenLayoutParams;

    private Animation animation;

    public FloatMouseView(@NonNull Context context) {
        super(context);
        mContext = context;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater.from(mContext).inflate(R.layout.float_mouse, this);

        iconView = findViewById(R.id.float_mouse_iv);

        // Refreshes ScreenCapturer's static size before it is read, so the fields below don't hold
        // stale or zero values.
        ScreenCapturer.initScreenSize();
        screenWidth = ScreenCapturer.screenWidth;
        screenHeight = ScreenCapturer.screenHeight;
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath, and
        // FLAG_WATCH_OUTSIDE_TOUCH still delivers ACTION_OUTSIDE for touches elsewhere.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.format = PixelFormat.TRANSLUCENT;

        // From API 26 apps must use TYPE_APPLICATION_OVERLAY for overlays, and older releases fall
        // back to TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // With gravity TOP|LEFT these are the window's top-left pixels: a 1080x2340 screen starts
        // the icon at 540, 1170.
        layoutParams.x = screenWidth / 2;
        layoutParams.y = screenHeight / 2;

        hiddenLayoutParams = new WindowManager.LayoutParams();
        hiddenLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        hiddenLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        hiddenLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        hiddenLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        hiddenLayoutParams.format = PixelFormat.TRANSLUCENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            hiddenLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            hiddenLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        hiddenLayoutParams.x = screenWidth / 2;
        hiddenLayoutParams.y = screenHeight / 2;

        // Loaded once and reused for every click, so repeated releases restart the same Animation
        // object.
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.float_mouse_click_anim);

        initAnimation();
    }


    /**
     * @param mode '1' toggles the cursor window, '3' shows it and switches between default and moba icon
     */
    public void setMode(char mode) {
        if (windowManager != null) {
            if (mode == '1'){
                // A non-null parent is how this class tells that the window manager currently
                // holds the view.
                if (getParent() != null) {
                    windowManager.removeView(this);
                    sendCommand('0', mode);
                } else {
                    windowManager.addView(this, layoutParams);
                    sendCommand('1', mode);
                }
            }else if (mode == '3'){
                if (getParent() == null) {
                    windowManager.addView(this, layoutParams);
                }

                // A fresh icon has no tag, so the first '3' selects the moba image and sends mode
                // '3'. The next '3' returns to the default image and reports mode '1', not '3'.
                if ("moba".equals(iconView.getTag())){
                    iconView.setTag("default");
                    iconView.setImageResource(R.drawable.float_mouse_default2);
                    sendCommand('1', '1');
                }else {
                    iconView.setTag("moba");
                    iconView.setImageResource(R.drawable.float_mouse_moba);
                    sendCommand('1', mode);
                }

            }

        }
    }

    /**
     * The '0','0' packet goes out even when the window was already detached, so the peer is told
     * every time.
     */
    public void hide() {
        if (windowManager != null) {
            if (getParent() != null) {
                windowManager.removeView(this);
            }
            sendCommand('0', '0');
        }
    }

    private void sendCommand(char command, char mode) {
        // Six bytes: two fixed lead bytes, a constant '1', the command and mode chars narrowed to
        // one byte each, and a trailing zero. The callers pass only ASCII digits, so the narrowing
        // loses nothing.
        byte[] bytes = new byte[]{99, 58, '1', (byte) command, (byte) mode, 0};
        SocketClient.getInstance().sendBytes(bytes);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    /**
     * Ignored while detached, so positions that arrive while hidden are dropped. When a notch rect
     * exists, x is reduced by its height: x 500 with an 80 px rect lands at 420.
     */
    public void moveTo(int x, int y) {
        if (getParent() != null) {
            layoutParams.x = x;
            layoutParams.y = y;
            if (NotchManager.getInstance().getInfo().rect != null) {
                layoutParams.x -= NotchManager.getInstance().getInfo().rect.height();
            }
            // Sets the params on the view and then pushes them to the window manager.
            updateViewLayout(layoutParams, this);
        }
    }

    /**
     * Fetches the window manager again if the field is null. Any exception from updateViewLayout
     * is swallowed, so a position update never throws to the caller.
     */
    private void updateViewLayout(final WindowManager.LayoutParams layoutParams, final View view) {
        view.setLayoutParams(layoutParams);
        try {
            if (windowManager == null && mContext != null) {
                windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            }
            if (windowManager != null) {
                windowManager.updateViewLayout(view, layoutParams);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each click ends with the icon back at its full size.
     */
    private void initAnimation() {
        animation.setFillAfter(false);
    }

    /**
     * A mouse-button record from the input server: the shown cursor plays its click animation.
     */
    public void release() {
        if (getParent() != null) {
            iconView.startAnimation(animation);
        }
    }


}
