/*
 * Reports the developer switches the activation guide checks. Two switches come from
 * Settings.Global integers, one from a system property read through SystemPropertyReader, and two
 * are fixed to true because no setting is read for them. Every method is static and independent,
 * so callers may query them in any order.
 */
package com.qx.gamingroom.keymap;

import android.content.Context;
import android.provider.Settings;

/**
 * The developer switches the activation guide checks.
 */
public class DeveloperUtils {

    /**
     * A missing setting reads as the default 0, so the switch counts as off, and any nonzero value
     * counts as on.
     */
    public static boolean isDeveloperModeEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    public static boolean isUsbDebuggingEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0;
    }

    /**
     * "Allow ADB debugging in charge-only mode" is a ROM switch with no public setting to read, so
     * it is taken as on; the guide only shows the user where it is.
     */
    public static boolean isChargingAdbEnabled(Context context) {
        return true;
    }

    /**
     * "Always prompt when connecting USB": a ROM switch with no public setting to read, taken as
     * on like isChargingAdbEnabled.
     */
    public static boolean isUsbConnPromptEnabled(Context context) {
        return true;
    }

    /**
     * MIUI "USB debugging (Security settings)", kept in the property persist.security.adbinput.
     */
    public static boolean isUsbDebuggingSecurityEnabled(Context context) {
        // Only the exact string "1" counts, so an absent property or any other value gives false.
        return "1".equals(SystemPropertyReader.get("persist.security.adbinput"));
    }
}
