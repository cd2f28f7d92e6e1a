/*
 * Reads Android system properties by reflection on android.os.SystemProperties.get(String), which
 * is looked up once when the class is initialised, and returns them as trimmed strings with
 * fallbacks.
 */
package com.qx.gamingroom.keymap;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class SystemPropertyReader {

    /**
     * getClass throws instead of returning null, so if the class cannot be loaded, initialising
     * this class fails, and the null check in findGetMethod is never reached through this path.
     */
    public static final Method propertyGetMethod = findGetMethod(getClass("android.os.SystemProperties"));

    public static String get(String key) {
        if (propertyGetMethod != null)
            try {
                Object o = propertyGetMethod.invoke(null, key);
                // A null result or any reflection failure gives an empty string, never null.
                return o == null ? "" : trimNonNull(o.toString());
            } catch (Exception e) {
                return "";
            }
        return "";
    }

    public static String get(String key, String defaultValue) {
        if (propertyGetMethod != null)
            try {
                String s = (String) propertyGetMethod.invoke(null, key);
                // A null, empty or blank value, a reflection failure or a non-String result all
                // give defaultValue.
                return valueOrDefault(trimToNull(s), defaultValue);
            } catch (Exception e) {
                return defaultValue;
            }

        return defaultValue;
    }

    public static String valueOrDefault(String txt, String defaultValue) {
        return txt == null ? defaultValue : txt;
    }

    public static String trimNonNull(String txt) {
        if (txt == null)
            return "";
        return txt.trim();
    }

    public static String trimToNull(String txt) {
        txt = trimNullable(txt);
        return TextUtils.isEmpty(txt) ? null : txt;
    }

    public static String trimNullable(String txt) {
        if (txt == null)
            return null;
        return txt.trim();
    }

    public static Method findGetMethod(Class<?> androidOsSystemProperties) {
        if (androidOsSystemProperties == null)
            return null;
        try {
            return androidOsSystemProperties.getMethod("get", String.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static Class<?> getClass(String className) {
        Class<?> clz;
        try {
            clz = Class.forName(className);
        } catch (ClassNotFoundException e1) {
            // try load from system class loader
            ClassLoader loader = ClassLoader.getSystemClassLoader();
            try {
                clz = loader.loadClass(className);
            } catch (ClassNotFoundException e) {
                throw new UnsupportedOperationException("Class not found: " + className);
            }
        }
        return clz;
    }
}
