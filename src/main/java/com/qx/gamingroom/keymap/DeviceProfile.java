/*
 * Maps DeviceChecker's vendor checks onto the guide's device families, with each family resting on
 * a single vendor test and charge-only as the complement of all four. getProductPrefix tests the
 * families in the same order as the predicates above them and falls back to "common". That
 * fallback is exactly the case where isChargeOnlyDevice() is true.
 */
package com.qx.gamingroom.keymap;

import com.qx.gamingroom.notch.DeviceChecker;

/**
 * The phone's ROM family, which picks the USB-debugging steps and the guide images of the
 * activation guide. At most one profile matches; phones of no listed family are charge-only.
 */
public class DeviceProfile {

    /**
     * Needs USB debugging, charge-only ADB and the USB prompt (Huawei/Honor).
     */
    public static boolean isFullPermissionDevice() {
        return DeviceChecker.isHuawei();
    }

    /**
     * Needs USB debugging and "USB debugging (Security settings)" (Xiaomi).
     */
    public static boolean isSecuritySettingsDevice() {
        return DeviceChecker.isXiaomi();
    }

    /**
     * USB mode "Transfer files" (OPPO).
     */
    public static boolean isTransferFileDevice() {
        return DeviceChecker.isOppo();
    }

    /**
     * USB mode "Transfer files" / MTP (vivo).
     */
    public static boolean isMtpDevice() {
        return DeviceChecker.isVivo();
    }

    /**
     * USB mode "Charge only": every other phone.
     */
    public static boolean isChargeOnlyDevice() {
        return !isFullPermissionDevice() && !isSecuritySettingsDevice() && !isTransferFileDevice() && !isMtpDevice();
    }

    /**
     * File-name prefix of this family's guide images on the file server.
     */
    public static String getProductPrefix() {
        // The first true predicate picks the prefix, so order matters only if two vendor checks
        // ever agreed. Reaching the final return means every family test failed.
        if (isFullPermissionDevice()) {
            return "huawei";
        } else if (isSecuritySettingsDevice()) {
            return "xiaomi";
        } else if (isTransferFileDevice()) {
            return "oppo";
        } else if (isMtpDevice()) {
            return "vivo";
        }
        return "common";
    }
}
