/*
 * Reads device details from Android. The ID joins the secure ANDROID_ID setting with Build.SERIAL
 * and hashes the result to MD5 hex. Release, hardware, model and brand strings come straight from
 * Build.
 */
package com.qx.gamingroom.keymap;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceInfo {

    /**
     * Returns the 32-character lowercase hex MD5 of ANDROID_ID followed by the serial. If MD5 is
     * unavailable, it returns the unhashed joined string instead.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String str = androidId+android.os.Build.SERIAL;
        try {
            return toHexDigest(str);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
    public static String getHardware() {
        return  Build.HARDWARE;
    }
    public static String getModel() {
        return  Build.MODEL;
    }
    public static String getBrand() {
        return Build.BRAND;
    }
    public static String toHexDigest(String text) throws  NoSuchAlgorithmException {

        MessageDigest digest = MessageDigest.getInstance("MD5");

        byte[] digestBytes = digest.digest(text.getBytes());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digestBytes.length; i++){
            // Masking with 0xFF maps a negative byte into 0..255, so byte -1 becomes "ff" rather
            // than "ffffffff".
            String hex = Integer.toHexString(0xFF & digestBytes[i]);
            // Single-digit values get a leading zero, so 0x0A becomes "0a" and every byte yields
            // exactly two characters.
            if (hex.length() < 2){
                sb.append(0);
            }
            sb.append(hex);
        }
        return sb.toString();
    }
}
