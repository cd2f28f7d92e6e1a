/*
 * Stand-in for the native library "native-lib" (com.qx.gamingroom.inative.NativeBridge), because
 * the library and the privileged input server it talks to do not exist on this host. A Robolectric
 * shadow that plays the input server: it keeps the state the commands change, answers each command
 * in the form SocketClient's callers read, remembers the callback given to register(), and lets a
 * run push server records to it. initDetect gives a fixed weapon table, parseBMP a set result.
 */
package com.qx.standin;

import android.graphics.Bitmap;

import com.qx.gamingroom.inative.INativeBridge;
import com.qx.gamingroom.inative.NativeBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(NativeBridge.class)
public class ShadowNativeBridge {

    /** The reply to every command while the server is not running (the native link fails). */
    public static final String RECV_ERROR = "recv error";

    private static INativeBridge callback;
    private static final List<String> commands = new ArrayList<>();
    private static final Map<Integer, Integer> parseResults = new HashMap<>();
    private static boolean serverRunning;
    private static String[] inputDevices;
    private static String statusReply;
    private static String hidModeReply;
    private static String foregroundActivity;
    private static String mapPath;
    private static byte[] mapData;
    private static boolean mapOn;
    private static boolean appInFront;
    private static boolean landscape;
    private static String dataDir;

    static {
        reset();
    }

    @Implementation
    protected static synchronized void register(INativeBridge iNationBridge) {
        callback = iNationBridge;
    }

    /**
     * Text commands: "0:<name>" status ("running", "no match", "no devices"), "5:<path>" loads the
     * map file and answers the HID mode digit, "2:" map on, "4:<dir>" data directory, "9" stops
     * the server, "a:1"/"a:0" app in front, "1:1"/"1:0" landscape, "e:1" foreground activity.
     * Binary packets are only recorded. Other replies are "".
     */
    @Implementation
    protected static synchronized String SendMessageToServer(byte[] data) {
        String cmd = new String(data, StandardCharsets.ISO_8859_1);
        commands.add(cmd);
        if (!serverRunning) {
            return RECV_ERROR;
        }
        if (cmd.startsWith("0:")) {
            return statusReply != null ? statusReply : status(cmd.substring(2));
        } else if (cmd.startsWith("5:")) {
            mapPath = cmd.substring(2);
            try {
                mapData = Files.readAllBytes(new File(mapPath).toPath());
            } catch (IOException e) {
                mapData = null;
            }
            return hidModeReply;
        } else if (cmd.equals("2:")) {
            mapOn = true;
        } else if (cmd.startsWith("4:")) {
            dataDir = cmd.substring(2);
        } else if (cmd.equals("9")) {
            serverRunning = false;
            mapOn = false;
        } else if (cmd.equals("a:1") || cmd.equals("a:0")) {
            appInFront = cmd.equals("a:1");
        } else if (cmd.equals("1:1") || cmd.equals("1:0")) {
            landscape = cmd.equals("1:1");
        } else if (cmd.equals("e:1")) {
            return "mResumedActivity: ActivityRecord{1 u0 " + foregroundActivity + " t1}";
        }
        return "";
    }

    private static String status(String name) {
        if (inputDevices == null) {
            return name.isEmpty() || name.equals("null") ? "no devices" : "running";
        }
        if (inputDevices.length == 0) {
            return "no devices";
        }
        return Arrays.asList(inputDevices).contains(name) ? "running" : "no match";
    }

    /**
     * Row per gun id 0..39: [1] rangeMin, [2] rangeMax, [3] mountType, [4] fireMode (0 continuous),
     * [5] base range, [6] sightMode, [7..10] sight/stock/grip/muzzle support, [11] scope digits
     * (2x, 3x, 4x, 6x).
     */
    @Implementation
    protected static int[][] initDetect(int dpi, int width, int height, int gap, String path) {
        int[][] table = new int[40][12];
        for (int id = 0; id < table.length; id++) {
            table[id] = new int[]{id, 1, 30, 1, 0, 10, 1, 1, 1, 1, 1, 64320};
        }
        return table;
    }

    /** The result set with setParseResult for this index, else 0. */
    @Implementation
    protected static synchronized int parseBMP(int index, Bitmap bmp) {
        Integer result = parseResults.get(index);
        return result == null ? 0 : result;
    }

    // ---- for runs and tests ----

    /**
     * Back to a running server that sees any asked-for controller, HID mode reply "1", the app's
     * own activity in front, nothing applied. Keeps the registered callback (SocketClient is a
     * process-wide singleton that registers once).
     */
    public static synchronized void reset() {
        commands.clear();
        parseResults.clear();
        serverRunning = true;
        inputDevices = null;
        statusReply = null;
        hidModeReply = "1";
        foregroundActivity = "com.qx.gamingroom/.activity.MainActivity";
        mapPath = null;
        mapData = null;
        mapOn = false;
        appInFront = false;
        landscape = false;
        dataDir = null;
    }

    /** Hands a server record to the registered callback, as the native side does. */
    public static void pushServerData(byte[] record) {
        INativeBridge cb;
        synchronized (ShadowNativeBridge.class) {
            cb = callback;
        }
        if (cb != null) {
            cb.receiveServerData(record);
        }
    }

    /** Same, with each value given as an unsigned byte (e.g. 137). */
    public static void pushServerData(int... values) {
        byte[] record = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            record[i] = (byte) values[i];
        }
        pushServerData(record);
    }

    public static synchronized INativeBridge getRegisteredCallback() {
        return callback;
    }

    /** Every message received, oldest first; bytes as ISO-8859-1 chars, so "a:1" reads as is. */
    public static synchronized List<String> getCommands() {
        return new ArrayList<>(commands);
    }

    /** false: every command answers "recv error" (the state after "9", or before activation). */
    public static synchronized void setServerRunning(boolean running) {
        serverRunning = running;
    }

    public static synchronized boolean isServerRunning() {
        return serverRunning;
    }

    /** Controllers the server sees: null any name given, none "no devices", else "no match". */
    public static synchronized void setInputDevices(String... names) {
        inputDevices = names;
    }

    /** Forces the "0:" reply (e.g. ""); null goes back to the computed one. */
    public static synchronized void setStatusReply(String reply) {
        statusReply = reply;
    }

    /** The "5:" reply: "0", "1", "2" or "3". */
    public static synchronized void setHidModeReply(String reply) {
        hidModeReply = reply;
    }

    /** "package/activity" named in the "e:1" reply. */
    public static synchronized void setForegroundActivity(String component) {
        foregroundActivity = component;
    }

    public static synchronized void setParseResult(int index, int result) {
        parseResults.put(index, result);
    }

    public static synchronized String getMapPath() {
        return mapPath;
    }

    /** The map file's bytes as read at the last "5:", null if it could not be read. */
    public static synchronized byte[] getMapData() {
        return mapData;
    }

    public static synchronized boolean isMapOn() {
        return mapOn;
    }

    public static synchronized boolean isAppInFront() {
        return appInFront;
    }

    public static synchronized boolean isLandscape() {
        return landscape;
    }

    public static synchronized String getDataDir() {
        return dataDir;
    }
}
