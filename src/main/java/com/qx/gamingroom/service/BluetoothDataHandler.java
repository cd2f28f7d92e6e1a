/*
 * Decodes packets received from a Bluetooth device and copies the values they carry into the
 * application's shared device profile, posting handler messages to the UI where needed. Callers
 * get the lazily created single instance and pass each packet to handleData. handleData first
 * tests byte 0 together with the screen orientation and CommonUtils.isEnabled(), and otherwise
 * picks a branch by byte 2. Replies with byte 2 of 0x02 and 0x03 fill in capability limits, IDs,
 * firmware and device type, and 0x32, 0x34 and 0x2D update the battery, the pressure field and
 * retryCount. isDeviceBusy reads BluetoothGatt's private busy flag by reflection.
 */
package com.qx.gamingroom.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.content.res.Configuration;

import com.qx.gamingroom.activity.MainActivity;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.fragment.HomeFragment;
import com.qx.gamingroom.keymap.CommonUtils;
import com.qx.gamingroom.keymap.ConfigUtils;
import com.qx.gamingroom.keymap.DebugLog;

import java.lang.reflect.Field;
import java.util.Arrays;

public class BluetoothDataHandler {

    /**
     * Set once by getInstance and returned on every later call.
     */
    private static BluetoothDataHandler instance;
    public static final byte[] cmdRequestStatus = {16, 3, 3};
    public static final byte[] cmdRequestInfo = {16, 3, 2};
    public static final byte[] cmdMapOn = {16, 4, 45, 1};
    public static final byte[] cmdMapOff = {16, 4, 45, 0};
    public static final byte[] cmdSetMode = {16, 4, 40, 3};
    public static final byte[] cmdRequestBattery = {16, 3, 50};
    public static final byte[] cmdQueryMap = {16, 4, 46};
    public static final byte[] cmdRequestPressure = {16, 3, 52};

    public static final byte[] cmdQueryMapCount = {16, 4, 48};

    /**
     * Unlike the constants above, these two array references are not final, so they can be
     * replaced; the contents of every array here can be changed by any class.
     */
    public static byte[] cmdSaveMapData = {16, 5, 9, 0, 0};
    public static byte[] cmdLoadMapData = {16, 5, 4, 0, 0};

    /**
     * Starts empty, but the 0x09/0x36 branch of handleData reads its first two bytes, so it has to
     * hold at least two before such a packet arrives.
     */
    public static byte[] lastData = new byte[0];
    /**
     * Reset to zero by handleData whenever a 0x2D reply arrives.
     */
    public static int retryCount = 0;
    protected static long timeoutMillis = 1500;

    /**
     * The method is synchronized and also takes the class lock, so concurrent first calls still
     * create just one handler.
     */
    public static synchronized BluetoothDataHandler getInstance() {
        if (instance == null) {
            synchronized (BluetoothDataHandler.class) {
                if (instance == null) {
                    instance = new BluetoothDataHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Returns BluetoothGatt's private mDeviceBusy field, read by reflection. If the field is
     * missing or cannot be read, the stack trace is printed and false is returned. A null gatt
     * gets Boolean true back from getFieldValue.
     */
    protected boolean isDeviceBusy(BluetoothGatt gatt) {
        boolean isBusy = false;
        try {
            isBusy = (Boolean) getFieldValue(gatt, "mDeviceBusy");
            DebugLog.logError("isDeviceBusy:" + isBusy);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        return isBusy;
    }

    /**
     * getDeclaredField looks only at fields declared on the object's exact runtime class, not
     * inherited ones. A subclass of the expected type therefore throws NoSuchFieldException. A
     * null object returns Boolean true without any reflection.
     */
    private Object getFieldValue(Object object, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        if (object != null) {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        }
        return true;
    }

    /**
     * Holds the latest 32-bit value assembled by the 0x34 branch of handleData and keeps it until
     * the next such packet.
     */
    public int pressure = 0;

    /**
     * The packet needs at least three bytes for the first log line. Each branch then reads further
     * fixed offsets without checking the length, for example up to byte 13 for a 0x02 reply whose
     * byte 1 is 0x0E or more. The annotation covers the String.format call without a Locale in the
     * 0x03 branch.
     */
    @SuppressLint("DefaultLocale")
    public void handleData(byte[] blueData) {

        DebugLog.logError("onCharacteristicChanged blueData:" + blueData[0] + " " + blueData[2]);

        // When this test fails, a 0x15 packet falls through to the byte-2 dispatch below.
        if (blueData[0] == 0x15 && MyApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && CommonUtils.isEnabled()) {
            // For device type 0, a byte 4 of 60 posts message 202006 to the main activity's
            // handler, but only when the activity and its handler both exist; other device types
            // compute a joystick-dependent index instead.
            if (MyApplication.getDeviceProfile().getDeviceType() == 0) {
                if (blueData[4] == 60) {
                    if (MainActivity.getInstance() != null && MainActivity.getInstance().mainHandler != null) {
                        MainActivity.getInstance().mainHandler.sendEmptyMessage(202006);
                    }
                }
            } else {
                int i = 7;
                if (MyApplication.getDeviceProfile().getMapVersion() >= 5) {
                    // For example, a joystick count of 2 gives index 7, the same as the
                    // default, and 3 gives index 9.
                    i = 3 + MyApplication.getDeviceProfile().getMaxJoystickCount() * 2;
                }
                int value = blueData[i] & 0xff;
            }
        } else if (blueData[2] == 0x09 || blueData[2] == 0x36) {
            DebugLog.logInfo("data[0]---->" + lastData[0] + "----?=" + blueData[5] + "----data[1]---->"
                    + lastData[1] + "----?=" + blueData[6]);
            // The branch goes on unless byte 4 is zero and bytes 5 and 6 equal lastData[0] and
            // lastData[1]. With lastData {1, 2}, bytes 4 to 6 of 0, 1, 2 stop here, while 0, 1, 3
            // go on.
            if (blueData[4] != 0 || lastData[0] != blueData[5] || lastData[1] != blueData[6]) {
                if (MyApplication.getDeviceProfile().isLargeMapSaveSupported()) {
                    ConfigUtils.combineBytes(blueData[3], blueData[4]);
                } else {
                    if (MyApplication.getDeviceProfile().getMapVersion() < 5) {
                        if (MyApplication.getDeviceProfile().getMapVersion() >= 3) {
                            MyApplication.getDeviceProfile().getDeviceType();
                        }
                    }
                }
            }
        } else if (blueData[2] == 0x02) {
            // Byte 1 is masked to 0–255 in the checks below and the thresholds stack up. With byte
            // 1 of 0x0D, the map version, map count, joystick, key and macro limits are set, but
            // the large-map flag keeps its previous value.
            MyApplication.getDeviceProfile().setMapVersion(ConfigUtils.combineBytes(blueData[4], blueData[5]));
            DebugLog.logInfo("------1 = " + blueData[1]);
            DebugLog.logInfo("------mapVersion = " + MyApplication.getDeviceProfile().getMapVersion());
            MyApplication.getDeviceProfile().setMaxMapCount(blueData[6]);
            DebugLog.logInfo("--- 最大存储映射的个数 =  " + MyApplication.getDeviceProfile().getMaxMapCount());
            if ((blueData[1] & 0xff) >= 0x0B) {
                MyApplication.getDeviceProfile().setMaxJoystickCount(blueData[9]);
                DebugLog.logInfo("------maxJoystick = " + MyApplication.getDeviceProfile().getMaxJoystickCount());
                MyApplication.getDeviceProfile().setMaxKeyCount(blueData[10]);
                DebugLog.logInfo("------maxKey = " + MyApplication.getDeviceProfile().getMaxKeyCount());
            }
            if ((blueData[1] & 0xff) >= 0x0D) {
                MyApplication.getDeviceProfile().setMaxMacroCount(blueData[11]);
                DebugLog.logInfo("------maxMacro = " + MyApplication.getDeviceProfile().getMaxMacroCount());
                MyApplication.getDeviceProfile().setMaxMacroPoints(blueData[12]);
                DebugLog.logInfo("------maxMacroPoint = " + MyApplication.getDeviceProfile().getMaxMacroPoints());
            }
            if ((blueData[1] & 0xff) >= 0x0E) {
                MyApplication.getDeviceProfile().setLargeMapSaveSupported(blueData[13] != 0);
                DebugLog.logInfo("------isSupportLargeSaveMap = " + MyApplication.getDeviceProfile().isLargeMapSaveSupported());
            }

        } else if (blueData[2] == 0x03) {
            // A 0x03 reply needs at least 14 bytes, because the firmware string reads bytes 11 to
            // 13 and the project name reads bytes 7 to 9 (copyOfRange excludes index 10).
            MyApplication.getDeviceProfile().setVid(ConfigUtils.combineBytes(blueData[3], blueData[4]));
            DebugLog.logInfo("------ deviceVID = " + MyApplication.getDeviceProfile().getVid());
            // Byte 6 is the high byte and byte 5 the low byte, as for the VID.
            MyApplication.getDeviceProfile().setPid(ConfigUtils.combineBytes(blueData[5], blueData[6]));
            DebugLog.logInfo("------ getDevicePid = " + MyApplication.getDeviceProfile().getPid());
            // Each %c takes one byte as a character code, so bytes 0x31, 0x32 and 0x33 give
            // "1.23".
            MyApplication.getDeviceProfile().setFirmwareVersion(String.format("%c.%c%c", blueData[11], blueData[12], blueData[13]));
            DebugLog.logInfo("------ getFwVerCode = " + MyApplication.getDeviceProfile().getFirmwareVersion());
            MyApplication.getDeviceProfile().setProjectName(CommonUtils.getInstance().bytesToString(Arrays.copyOfRange(blueData, 7, 10)));
            DebugLog.logInfo("------ getProjectName = " + MyApplication.getDeviceProfile().getProjectName());
            DebugLog.logInfo("------ blueData[1] = " + blueData[1]);

            // Unlike in the 0x02 branch, byte 1 is compared signed here, so a value of 0x80 or
            // more counts as negative and bytes 14 and 15 are skipped.
            if (blueData[1] >= 0x0F) {
                MyApplication.getDeviceProfile().setWorkMode(blueData[14]);
                DebugLog.logInfo("------ getGpWorkModeCode = " + MyApplication.getDeviceProfile().getWorkMode());
            }
            // Byte 15, like byte 14, is there only when byte 1 is 0x0F or more.
            if (blueData[1] >= 0x0F) DebugLog.logInfo("------ blueData[15] = " + blueData[15]);

            // Message 202017 is posted one second later on every 0x03 reply, whether or not the
            // device type changes.
            if (HomeFragment.getInstance() != null && HomeFragment.getInstance().mHandler != null) {
                HomeFragment.getInstance().mHandler.sendEmptyMessageDelayed(202017, 1000);
            }

            if (blueData[1] >= 0x0F) {
                DebugLog.logInfo("------ getDeviceType = " + MyApplication.getDeviceProfile().getDeviceType());
                // The profile is updated and message 202013 posted only when the type differs, so
                // a repeated identical reply posts nothing.
                if (MyApplication.getDeviceProfile().getDeviceType() != blueData[15]) {
                    MyApplication.getDeviceProfile().setDeviceType(blueData[15]);
                    if (HomeFragment.getInstance() != null && HomeFragment.getInstance().mHandler != null) {
                        HomeFragment.getInstance().mHandler.obtainMessage(202013).sendToTarget();
                    }
                }
                // Types other than 0, 1 and 2 are stored but not logged.
                if (MyApplication.getDeviceProfile().getDeviceType() == 0) {
                    // 王座
                    DebugLog.logInfo("------王座------");
                } else if (MyApplication.getDeviceProfile().getDeviceType() == 1) {
                    // 双边
                    DebugLog.logInfo("------双边手柄------");
                } else if (MyApplication.getDeviceProfile().getDeviceType() == 2) {
                    // 仅单边
                    DebugLog.logInfo("------单边手柄------");
                }
            }
        } else if (blueData[2] == 0x2D) { // 开启关闭映射
            retryCount = 0;
            DebugLog.logError("blueData:" + blueData[3]);
        } else if (blueData[2] == 0x32) {  // 电池
            // Byte 4 becomes the battery state and byte 3 is passed to updateBatteryIcon.
            MyApplication.getDeviceProfile().setBatteryState(blueData[4]);
            MyApplication.getDeviceProfile().updateBatteryIcon(blueData[3]);
            DebugLog.logError("电池:" + blueData[3]);
            DebugLog.logError("电池:" + blueData[4]);
        } else if (blueData[2] == 0x34) {
            // Little-endian, each byte masked so that a byte of 0x80 or more does not sign-extend.
            pressure = (blueData[3] & 0xff) | ((blueData[4] & 0xff) << 8) | ((blueData[5] & 0xff) << 16) | (blueData[6] << 24);
        }
    }

}
