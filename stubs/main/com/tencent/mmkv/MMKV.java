/*
 * Stand-in for the MMKV key-value store library (com.tencent.mmkv.MMKV), because the real one
 * loads an Android-only native library that cannot run on this host. It is a small working store:
 * one Java properties file per mmkvWithID id under the root directory that initialize() gets,
 * rewritten on every change. Only the members the project calls are here.
 */
package com.tencent.mmkv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MMKV {

    private static String rootDir;
    private static final Map<String, MMKV> instances = new HashMap<>();

    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Sets the directory the stores are kept in and returns it. */
    public static synchronized String initialize(String rootDir) {
        MMKV.rootDir = rootDir;
        new File(rootDir).mkdirs();
        return rootDir;
    }

    /** The store named id (one file id.properties under the root); mode is accepted as given. */
    public static synchronized MMKV mmkvWithID(String id, int mode) {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        // mode has no effect: a store is not shared across processes, as the library's
        // multi-process mode would allow. Every change rewrites the whole file, where the library
        // writes into a memory-mapped file.
        File f = new File(rootDir, id + ".properties");
        MMKV kv = instances.get(f.getAbsolutePath());
        if (kv == null) {
            kv = new MMKV(f);
            instances.put(f.getAbsolutePath(), kv);
        }
        return kv;
    }

    private synchronized void put(String key, String value) {
        values.setProperty(key, value);
        save();
    }

    private synchronized String get(String key) {
        return values.getProperty(key);
    }

    private void save() {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static int toInt(String value, int defValue) {
        if (value == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public boolean encode(String key, String value) {
        if (value == null) {
            remove(key);
        } else {
            put(key, value);
        }
        return true;
    }

    public boolean encode(String key, int value) {
        put(key, String.valueOf(value));
        return true;
    }

    public String decodeString(String key) {
        return get(key);
    }

    public int decodeInt(String key, int defaultValue) {
        // Values are stored as text, so this parses whatever text the key holds and gives the
        // default when it is not a number; the library keeps typed binary values.
        return toInt(get(key), defaultValue);
    }

    public MMKV putString(String key, String value) {
        encode(key, value);
        return this;
    }

    /** null when the key is absent. */
    public String getString(String key) {
        return get(key);
    }

    public MMKV putBoolean(String key, boolean value) {
        put(key, String.valueOf(value));
        return this;
    }

    /** false when the key is absent. */
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        String value = get(key);
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    public MMKV putInt(String key, int value) {
        encode(key, value);
        return this;
    }

    public int getInt(String key, int defValue) {
        return decodeInt(key, defValue);
    }

    public synchronized MMKV remove(String key) {
        if (values.remove(key) != null) {
            save();
        }
        return this;
    }

    public boolean containsKey(String key) {
        return get(key) != null;
    }
}
