/*
 * Stand-in for the Umeng analytics service SDK's setup class (com.umeng.commonsdk.UMConfigure),
 * because the SDK is not served to this build and its service is not reachable from this host.
 * It only accepts the calls.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void setLogEnabled(boolean enabled) {
    }

    /**
     * The body is empty, so nothing is set up, unlike the SDK's init.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }

    public static void setProcessEvent(boolean enabled) {
    }
}
