/*
 * Initialises the Umeng analytics SDK once when the application process is created, before any
 * activity starts: logging off, phone device type, its own uncaught-exception capture off, process
 * events on, and automatic page tracking.
 */
package com.qx.gamingroom.activity;

import android.app.Application;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class AnalyticsApplication extends Application {

    private static final String TAG = "AnalyticsApplication";

    @Override
    public void onCreate() {
        super.onCreate();

        UMConfigure.setLogEnabled(false);
        // The arguments are the app key, the channel name ("aospGoogle"), the device type and the
        // push secret, which is passed as an empty string.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "aospGoogle", UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setCatchUncaughtExceptions(false);
        UMConfigure.setProcessEvent(true);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

    }

}
