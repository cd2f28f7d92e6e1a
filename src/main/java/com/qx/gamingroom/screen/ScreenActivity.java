/*
 * A transparent, title-less, full-screen activity whose job is to get the user's screen-capture
 * permission and pass the result to ScreenCaptureController. onCreate hides the system bars and at
 * once launches the system capture prompt with request code 18. onActivityResult forwards the
 * granted Intent, or null on denial, to startCapture, then closes the activity without an exit
 * animation.
 */
package com.qx.gamingroom.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.qx.gamingroom.R;

public class ScreenActivity extends Activity {

    @SuppressLint("WrongConstant")
    public void requestProjection() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaProjectionManager mpMgr = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            // Request code 18 is the one matched in onActivityResult; below Lollipop no prompt is
            // shown and nothing here finishes the activity.
            startActivityForResult(mpMgr.createScreenCaptureIntent(), 18);
        }
    }

    public void hideSystemUi() {
        // Before KitKat the set ends with LOW_PROFILE; from KitKat the whole set is replaced so
        // that IMMERSIVE_STICKY hides the bars again after a swipe reveals them.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display =wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(displayMetrics);
        } else {
            display.getMetrics(displayMetrics);
        }

        Window window = getWindow();
        View decorView = window.getDecorView();

        decorView.setSystemUiVisibility(flags);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0); // 去掉退出动画
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the capture prompt's result is handled; a denial still calls startCapture(null),
        // which captures only if an earlier grant already built the capturer.
        if (requestCode == 18) {
            if (resultCode == RESULT_OK && data != null) {
                ScreenCaptureController.getInstance().startCapture(data);
            } else {
                ScreenCaptureController.getInstance().startCapture(null);
            }
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent background and missing title keep the activity invisible over what lies
        // behind it; requestWindowFeature must run before any content is set.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideSystemUi();
        requestProjection();
    }

    /**
     * Prompts again only while the controller has no capturer; isCapturing reports that one
     * exists, not that a frame is in progress.
     */
    public void requestScreenShot(View view) {
        if (!ScreenCaptureController.getInstance().isCapturing()) {
            requestProjection();
        }
    }
}
