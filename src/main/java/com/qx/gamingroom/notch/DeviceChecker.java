/*
 * Identifies the phone's vendor by comparing fixed names, ignoring case, with Build.MANUFACTURER
 * and Build.BRAND; a match on either field counts. The four vendor checks feed DeviceProfile. The
 * notch methods each name a vendor-specific behaviour, and all but the status-bar one reuse a
 * vendor check.
 */
package com.qx.gamingroom.notch;

import android.os.Build;

/**
 * Vendor checks from Build.MANUFACTURER and Build.BRAND, for the notch handlers and the notch
 * inset rules of DetectAreaManager.
 */
public class DeviceChecker {

    private static boolean isBrand(String... names) {
        for (String name : names) {
            // name is the receiver of the call, so a null MANUFACTURER or BRAND simply fails to
            // match instead of throwing. For example, BRAND "honor" matches "HONOR".
            if (name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHuawei() {
        return isBrand("HUAWEI", "HONOR");
    }

    public static boolean isOppo() {
        return isBrand("OPPO");
    }

    public static boolean isVivo() {
        return isBrand("vivo");
    }

    public static boolean isXiaomi() {
        return isBrand("Xiaomi", "Redmi");
    }

    /**
     * Devices whose measured notch is not used as the inset (only the density fallback applies).
     */
    public static boolean isStatusBarOffsetIgnored() {
        return isBrand("samsung");
    }

    /**
     * Huawei/Honor: per-model insets (e.g. "JSN-AL00a").
     */
    public static boolean isModelAdjustedDevice() {
        return isHuawei();
    }

    /**
     * The vendor reports the notch exactly, so its height is kept as is.
     */
    public static boolean isNotchHeightKept() {
        return isOppo();
    }

    /**
     * The reported notch gets 5 dp of padding.
     */
    public static boolean isNotchPaddingDevice() {
        return isVivo();
    }

    /**
     * Notch insets below 80 px are raised to 89 px.
     */
    public static boolean isMinNotchHeightDevice() {
        return isXiaomi();
    }
}
