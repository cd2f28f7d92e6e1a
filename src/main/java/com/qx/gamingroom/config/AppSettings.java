/*
 * Keeps process-wide app settings in one lazily created instance: two UI flags backed by the
 * application's key-value store, fixed manufacturer and model strings, a static list of known
 * games and a map from controller names to guide images. Call loadSettings before using gameList,
 * controllerImages or findGame, since both collections stay null until it runs.
 */
package com.qx.gamingroom.config;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.model.GameInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class AppSettings {

    public boolean hideFloatWindow = false;
    public boolean presetListExpanded = false;
    public static String manufacturerName = "ShanWanSemiconductor";
    public static String modelBM764 = "ShanWan BM-764";
    public static String modelBM763 = "ShanWan BM-763";
    public HashMap<String, String> controllerImages;
    public static int defaultPresetCount = 3;

    private static volatile AppSettings instance;
    public static int maxPresetCount = 3;

    /**
     * Returns the same instance on every call, creating it on the first.
     */
    public static synchronized AppSettings getInstance() {
        if (null == instance) {
            synchronized (AppSettings.class) {
                if (null == instance) {
                    instance = new AppSettings();
                }
            }
        }
        return instance;
    }

    /**
     * Writes to the store only when the value changes, so repeated calls with the same value skip
     * the write.
     */
    public void setHideFloatWindow(boolean hideFloatWindow) {
        if (this.hideFloatWindow != hideFloatWindow) {
            this.hideFloatWindow = hideFloatWindow;
            MyApplication.getKvStore().putBoolean("about_setting_hide_float", this.hideFloatWindow);
        }
    }

    @SuppressLint("UseSparseArrays")
    public void loadSettings() {
        hideFloatWindow = MyApplication.getKvStore().getBoolean("about_setting_hide_float", false);
        // Each call replaces the shared static list with a new one holding just the built-in
        // entry, dropping any entries added since.
        gameList = new ArrayList<>();
        GameInfo gameInfo = new GameInfo("com.tencent.tmgp.sgame", 15, 332, 329);
        gameList.add(gameInfo);
        // Built only on the first call; later calls keep the existing map untouched.
        if (controllerImages == null) {
            controllerImages = new HashMap<>();
            controllerImages.put("Wireless Controller", "https://files.example/home_guide_ps4.jpg");
            controllerImages.put("Pro Controller", "https://files.example/home_guide_switch_pro.jpg");
            controllerImages.put("Xbox Wireless Controller", "https://files.example/home_guide_xboxone.jpg");
            controllerImages.put("Joy-Con(R)", "https://files.example/home_guide_switch_joy.jpg");
            controllerImages.put("Joy-Con(L)", "https://files.example/home_guide_switch_joy.jpg");
        }
    }

    /**
     * Reads the store rather than the presetListExpanded field.
     */
    public boolean isPresetListExpanded() {
        return MyApplication.getKvStore().getBoolean("home_switch_preset_list_more");
    }

    public void setPresetListExpanded(boolean presetListExpanded) {
        this.presetListExpanded = presetListExpanded;
        MyApplication.getKvStore().putBoolean("home_switch_preset_list_more", presetListExpanded);
    }

    public static ArrayList<GameInfo> gameList;

    // Matches by id first (when positive) or by package name; the match is returned with its counters reset.
    public GameInfo findGame(String packageName, int gameId) {
        // Each entry is tested by id and then by package before the next, so an earlier package
        // match beats a later id match; a gameId of 0 or below never matches by id, and null comes
        // back when nothing matches.
        for (GameInfo gameInfo : gameList) {
            if (gameId > 0 && gameInfo.getId() == gameId) {
                return gameInfo.reset();
            }
            if (TextUtils.equals(packageName, gameInfo.getPackageName())) {
                return gameInfo.reset();
            }
        }
        return null;
    }
}
