/*
 * Runs at app launch. It first enforces the privacy-policy consent, then checks the overlay
 * permission, and finally opens MainActivity after a short delay. The path is onCreate, then
 * either the policy dialog or checkOverlayPermission, then possibly the system overlay settings
 * and onActivityResult, and finally a delayed message 1 to mHandler that launches the main screen
 * and finishes the splash. mHandler must be created before checkOverlayPermission runs, because
 * both checkOverlayPermission and onActivityResult post to it. onCreate also starts a background
 * load of installed apps. onResume only logs display metrics and notch geometry.
 */
package com.qx.gamingroom.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qx.gamingroom.R;
import com.qx.gamingroom.config.UrlConfig;
import com.qx.gamingroom.keymap.AppManager;
import com.qx.gamingroom.keymap.CommonUtils;
import com.qx.gamingroom.keymap.DebugLog;
import com.qx.gamingroom.keymap.SystemUiHelper;
import com.qx.gamingroom.notch.DisplayUtils;
import com.qx.gamingroom.notch.NotchHandler;
import com.qx.gamingroom.notch.NotchManager;
import com.qx.gamingroom.views.ConfirmDialog;
import com.qx.gamingroom.views.PrivacyPolicyDialog;

import java.util.List;

public class SplashActivity extends BaseActivity {

    /**
     * Created lazily on the first check without permission, then reused on later checks.
     */
    private ConfirmDialog permissionDialog;
    private Context mContext;
    private Activity mActivity;

    /**
     * Mirrors the "is_agree_policy" flag in the key-value store. onCreate reads it and onAgree
     * sets it.
     */
    private boolean agreedPolicy = false;
    private PrivacyPolicyDialog policyDialog = null;
    private ImageView splashImage;
    private TextView splashText;

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// 如果不是从主页启动，且有category，则结束当前activity
		if (!isTaskRoot()
				&& getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
				&& getIntent().getAction() != null
				&& getIntent().getAction().equals(Intent.ACTION_MAIN)) {
			finish();
			return;
		}

        setContentView(R.layout.activity_start);
        splashImage = findViewById(R.id.start_splash_iv);
        splashText = findViewById(R.id.start_splash_tv);

        // Kept as fields so the anonymous callbacks below can reach the activity without
        // SplashActivity.this.
        this.mContext = this;
        this.mActivity = this;

    	// Message 1 is the only message handled. It starts MainActivity and closes the splash, so
    	// nothing returns here on back.
    	mHandler = new Handler(getMainLooper()) {
			@RequiresApi(api = Build.VERSION_CODES.M)
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					MainActivity.launch(mActivity);
					finish();
				}
			}
		};
        // 同意过政策则检查悬浮窗权限，否则弹出隐私政策对话框
        agreedPolicy = MyApplication.getKvStore().getBoolean("is_agree_policy");
        // With consent already stored, the app goes straight to the permission check. Otherwise
        // nothing proceeds until the dialog is answered.
        if (agreedPolicy) {
            checkOverlayPermission();
        } else {
            if (policyDialog != null) {
                if (policyDialog.isShowing()) {
                    policyDialog.dismiss();
                }
                policyDialog = null;
            }

            policyDialog = new PrivacyPolicyDialog(mContext);
            // Touching outside cannot close the dialog, so the user must press agree or disagree.
            policyDialog.setCanceledOnTouchOutside(false);
            policyDialog.setCallback(new PrivacyPolicyDialog.PolicyCallback() {
                @Override
                public void onAgree() {
                    // The consent is saved before the permission check, so later launches skip
                    // this dialog.
                    agreedPolicy = true;
                    MyApplication.getKvStore().putBoolean("is_agree_policy", true);
                    checkOverlayPermission();
                    policyDialog.dismiss();
                }

                @Override
                public void onDisagree() {
                    // Disagreeing closes the splash without ever posting message 1, so the main
                    // screen is not opened.
                    policyDialog.dismiss();
                    finish();
                }

                @Override
                public void onUserAgreementClick() {
                    AboutWebActivity.startWithUrl(mContext, UrlConfig.userAgreementUrl, "");
                }

                @Override
                public void onPrivacyClick() {
                    AboutWebActivity.startWithUrl(mContext, UrlConfig.privacyPolicyUrl, "");
                }
            });
            policyDialog.show();
        }

        // The splash image comes from a URL saved earlier in the key-value store under
        // UrlConfig.splashUrlKey.
        String url = MyApplication.getKvStore().getString(UrlConfig.splashUrlKey);
        Glide.with(getBaseContext()).load(url).into(splashImage);

        // Runs on the application's executor, off the main thread. The app list is loaded only
        // while deviceList is empty, so a second launch in the same process reuses the list.
        MyApplication.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (MyApplication.getInstance().deviceList.isEmpty()) {
                    MyApplication.getInstance().deviceList = AppManager.getInstance().loadInstalledApps(mActivity,
                            MyApplication.getInstance().appConfig.getBrand(), MyApplication.getInstance().pendingKeys);
                }
            }
        });



        // Called after setContentView, so the window it changes already holds the splash layout.
        SystemUiHelper.getInstance().hideSystemUi(getWindow());

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        // Everything below only logs. It does not change the layout.
        super.onResume();

        DebugLog.logError("getStatusBarHeight " + SystemUiHelper.getInstance().getStatusBarHeight(MyApplication.getInstance()));
        DebugLog.logError("getNavigationBarHeight " + DisplayUtils.getNavigationBarHeight(MyApplication.getInstance()));
        DebugLog.logError("densityDpi " + Resources.getSystem().getDisplayMetrics().densityDpi);
        DebugLog.logError("xdpi " + Resources.getSystem().getDisplayMetrics().xdpi);
        DebugLog.logError("ydpi " + Resources.getSystem().getDisplayMetrics().ydpi);
        DebugLog.logError("density " + Resources.getSystem().getDisplayMetrics().density);
        DebugLog.logError("widthPixels " + this.getResources().getDisplayMetrics().widthPixels);
        DebugLog.logError("heightPixels " + this.getResources().getDisplayMetrics().heightPixels);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28+ a listener logs the display cutout's safe insets and bounding rects each
            // time insets are applied.
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    DisplayCutout cutout = insets.getDisplayCutout();
                    if (cutout == null) {
                        DebugLog.logError("cutout==null, is not notch screen");
                    } else {
                        List<Rect> rects = cutout.getBoundingRects();
                        if (rects == null || rects.size() == 0) {
                            DebugLog.logError("rects==null || rects.size()==0, is not notch screen");
                        } else {
                            DebugLog.logError("rect size:" + rects.size());
                            for (Rect rect : rects) {
                                DebugLog.logError("cutout.getSafeInsetTop():" + cutout.getSafeInsetTop() + ", cutout.getSafeInsetBottom():" + cutout.getSafeInsetBottom()
                                        + ", cutout.getSafeInsetLeft():" + cutout.getSafeInsetLeft() + ", cutout.getSafeInsetRight():" + cutout.getSafeInsetRight() + ", cutout.rects:" + rect);
                            }
                        }
                    }
                    // The insets are returned unchanged, so the normal inset handling continues.
                    return insets;
                }
            });
        }

        // Asks NotchManager for the notch info. PreviewActivity later reads this info through
        // getInfo().
        NotchManager.getInstance().queryInfo(mActivity, new NotchHandler.InfoCallback() {
            @Override
            public void onInfoReady(NotchHandler.NotchInfo info) {
                DebugLog.logError("notch :"+info.rects);
                if (info.rects!=null&&info.rects.size()>0) {
                    // The first bounding rect is stored in info.rect, which changes the shared
                    // info object and not just a log value.
                    info.rect = info.rects.get(0);
                    try {
                        DebugLog.logError("notch:"+info.hasRects);
                        DebugLog.logError("notch size:"+info.rects.size());
                        DebugLog.logError("notch w:"+info.rects.get(0).width());
                        DebugLog.logError("notch h:"+info.rects.get(0).height());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * With the overlay permission missing, the dialog is shown, and the user can open the system
     * settings or cancel. With the permission granted, message 1 is posted after 1500 ms.
     */
    private void checkOverlayPermission() {
        if (!CommonUtils.canDrawOverlays(mContext)) {
            if (permissionDialog == null) {
                permissionDialog = new ConfirmDialog(mContext, mContext.getString(R.string.ask_permissions),
                        mContext.getString(R.string.open_floating_window_permissions), false);
                permissionDialog.setCancelable(false);
                permissionDialog.setCanceledOnTouchOutside(false);
                permissionDialog.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        try {
                            // Below API 23 there is no settings screen for this permission, so
                            // only a toast is shown and no result comes back.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + SplashActivity.this.getPackageName()));
                                // Request code 1234 is matched in onActivityResult, which then
                                // continues to the main screen.
                                startActivityForResult(intent, 1234);
                            } else {
                                MyApplication.showToast(mContext.getString(R.string.open_floating_window_permissions_fail_6));
                            }
                        } catch (Exception e) {
                            DebugLog.logError(e.getMessage() );
                        }
                        // The dialog is dismissed whether or not the settings screen could be
                        // opened.
                        permissionDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        permissionDialog.dismiss();
                    }
                });
            }
            permissionDialog.show();
        } else {
                mHandler.sendEmptyMessageDelayed(1, 1500);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After returning from the overlay settings, the app moves on to the main screen even if
        // the permission is still missing. In that case it shows a toast first.
        if (requestCode == 1234) {
            boolean canDrawOverlays = CommonUtils.canDrawOverlays(mContext);
            if (!canDrawOverlays) {
                MyApplication.showToast(mContext.getString(R.string.open_floating_window_permissions_fail_6));
            }
            mHandler.sendEmptyMessageDelayed(1, 1500);
        }
    }

    /**
     * mHandler is null when onCreate finished early for a non-root launch, hence the null check
     * below.
     */
    @Override
    protected void onDestroy() {
        // A splash left before its delay ends must not open the main screen afterwards.
        if (mHandler != null) {
            mHandler.removeMessages(1);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys flagged by isHandledKey are consumed here. All other keys fall through to the
        // default handling.
        return CommonUtils.isHandledKey(keyCode) || super.onKeyDown(keyCode, event);
    }
}
