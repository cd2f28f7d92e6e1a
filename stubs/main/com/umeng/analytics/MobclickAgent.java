/*
 * Stand-in for the Umeng analytics service SDK's event API (com.umeng.analytics.MobclickAgent),
 * because the SDK is not served to this build and its service is not reachable from this host.
 * It sends nothing; it keeps the ids of the last events in sentEvents so a run can see them.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    /** Ids of the last (up to 100) events, oldest first. */
    public static final List<String> sentEvents = Collections.synchronizedList(new LinkedList<String>());

    public enum PageMode {
        AUTO
    }

    /**
     * The body is empty, whereas the Umeng SDK turns its own crash catching on or off here.
     */
    public static void setCatchUncaughtExceptions(boolean enabled) {
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        synchronized (sentEvents) {
            sentEvents.add(eventId);
            if (sentEvents.size() > 100) {
                sentEvents.remove(0);
            }
        }
    }
}
