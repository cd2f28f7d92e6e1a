/*
 * Stand-in for the Bugly crash-report service SDK's settings (com.tencent.bugly.BuglyStrategy),
 * because the SDK is not served to this build. It only keeps what it is given.
 */
package com.tencent.bugly;

public class BuglyStrategy {

    private String appChannel;

    public BuglyStrategy setAppChannel(String appChannel) {
        this.appChannel = appChannel;
        return this;
    }
}
