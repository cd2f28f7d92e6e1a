/*
 * Sends analytics events through Umeng's MobclickAgent for button, preset, banner, product and
 * connection-status interactions. Each track method builds a parameter map, either a new HashMap
 * or the device profile's base params, adds event fields and a "date" from CommonUtils, then hands
 * it to sendEvent. sendEvent stamps the shared channel value and forwards the map under a fixed
 * event key.
 */
package com.qx.gamingroom.keymap;

import android.content.Context;

import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.fragment.RecommendFragment;
import com.qx.gamingroom.model.GameItem;
import com.qx.gamingroom.model.Product;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EventTracker {
    /**
     * Public and mutable; whatever it holds when sendEvent runs is attached to every event as the
     * "channel" parameter.
     */
    public static String channel = "aospGoogle:";

    private static volatile EventTracker instance;

    /**
     * Creates the one shared instance on first call; the method lock and the inner null check both
     * keep two threads from each constructing one.
     */
    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            synchronized (EventTracker.class) {
                if (instance == null) {
                    instance = new EventTracker();
                }
            }
        }
        return instance;
    }

    /**
     * params must be non-null and modifiable, because "channel" is put into it, replacing any
     * existing value, before the map goes to MobclickAgent under the key.
     */
    public void sendEvent(Context mContext, String key, Map<String, Object> params) {
        params.put("channel", channel);
        MobclickAgent.onEventObject(mContext, key, params);
    }

    public void trackButtonClick(Context ctx, String name){
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Records the default locale string, e.g. "en_US", alongside the button name.
        params.put("local", Locale.getDefault().toString());
        params.put("name", name);
        params.put("date", CommonUtils.getDate());
        sendEvent(ctx,"OnBtnClick", params);
    }

    public void trackPresetClick(Context ctx, GameItem gameItem, String name){
        // Starts from the device profile's base params rather than an empty map, so those shared
        // fields travel with preset events.
        HashMap<String, Object> params = MyApplication.getDeviceProfile().getBaseParams();
        params.put("name", name);
        params.put("game_name", gameItem.getTitle());
        // gameid is sent as a String here, while trackAddLocalPreset puts the raw getGameId value.
        params.put("gameid", String.valueOf(gameItem.getGameId()));
        params.put("date", CommonUtils.getDate());
        sendEvent(ctx,"OnPresetClick", params);
    }

    public void trackActiveClick(Context ctx, String name, String uuid){
        HashMap<String, Object> params = MyApplication.getDeviceProfile().getBaseParams();
        // name and uuid are joined with a colon, e.g. "pro" and "ab12" give "pro:ab12".
        params.put("name", name+":"+uuid);
        params.put("date", CommonUtils.getDate());
        sendEvent(ctx,"OnActiveClick", params);
    }

    public void trackBannerClick(Context ctx, RecommendFragment.BannerItem bannerItem){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("name", bannerItem.getXBannerTitle());
        params.put("url", bannerItem.getLinkUrl());
        params.put("picurl", bannerItem.getXBannerUrl());
        params.put("date", CommonUtils.getDate());
        sendEvent(ctx,"OnBannerClick", params);
    }

    public void trackProductClick(Context ctx, Product item){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("name", item.getName());
        params.put("content", item.getContent());
        params.put("picurl", item.getPicUrl());
        params.put("link", item.getLink());
        params.put("date", CommonUtils.getDate());
        sendEvent(ctx,"OnProductClick", params);
    }

    public void trackAddLocalPreset(Context ctx, GameItem gameItem){
        HashMap<String, Object> params = MyApplication.getDeviceProfile().getBaseParams();
        params.put("name", gameItem.getTitle());
        params.put("subName", gameItem.getFolderName());
        params.put("pkgName", gameItem.getPackageName());
        params.put("gameid", gameItem.getGameId());
        params.put("date", CommonUtils.getDate());
        sendEvent(ctx,"OnAddLocalPreset", params);
    }

    public void trackSwitchStatus(Context ctx, int switchStatus){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("local", Locale.getDefault().toString());
        // Maps the numeric switch state to a label, e.g. 2 becomes "ACTIVATED"; any value outside
        // 0 to 4 keeps the default "UNKOWN".
        String status = "UNKOWN";
        switch (switchStatus) {
            case 0:
                status = "DISCONNECT";
                break;
            case 1:
                status = "NOT_MATCH";
                break;
            case 2:
                status = "ACTIVATED";
                break;
            case 3:
                status = "UNACTIVATED";
                break;
            case 4:
                status = "ACTIVATED_MODE_ERROR";
                break;
        }
        params.put("status", status);
        params.put("date", CommonUtils.getDate());
        sendEvent(ctx,"switchStatus", params);
    }

    public void onPageStart(String pageName) {

    }

    public void onPageEnd(String pageName) {

    }

}
