/*
 * Parses a startup JSON object into a splash image address, a preset image address and a
 * cache-clear flag, and saves the splash address to the key-value store as it goes.
 */
package com.qx.gamingroom.model;

import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.config.UrlConfig;

import org.json.JSONObject;

public class StartupConfig {

    public StartupConfig(JSONObject jsonObject) {
        // The key comes from UrlConfig.splashUrlKey, so the field that is read depends on whether
        // applyLocale ran first. A missing key gives an empty string, which is still stored under
        // that same key.
        splashUrl = jsonObject.optString(UrlConfig.splashUrlKey);
        presetGifUrl = jsonObject.optString("home_preset_gif_url", "https://files.example/gamepad/home_preset_gif.jpg");
        MyApplication.getKvStore().putString(UrlConfig.splashUrlKey, splashUrl);
        // A missing or non-numeric value gives 0.
        cacheClearFlag = jsonObject.optInt("is_images_cache_clear");
    }

    private String splashUrl;
    private String presetGifUrl;
    private int cacheClearFlag;

    public StartupConfig() {
    }

    public int getCacheClearFlag() {
        return cacheClearFlag;
    }
}
