/*
 * Stand-in for the Bugly crash-report service SDK (com.tencent.bugly.Bugly), because the SDK is not
 * served to this build and its service is not reachable from this host. It only accepts the call.
 */
package com.tencent.bugly;

import android.content.Context;

public class Bugly {

    /**
     * The body is empty, so no crash handler is installed, unlike the Bugly SDK.
     */
    public static void init(Context context, String appId, boolean isDebug, BuglyStrategy strategy) {
    }
}
