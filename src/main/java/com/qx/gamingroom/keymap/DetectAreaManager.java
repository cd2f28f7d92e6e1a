/*
 * Builds, stores and encodes the detection rectangles for key indices 0, 2, 4 and 6. A singleton
 * fixes an edge inset (notchHeight) when it is built, from notch and density data. setScreenSize
 * then supplies the dimensions that both the default geometry and the storage keys depend on.
 * buildPacket checks a stored config version, createDetectArea loads a saved area from MMKV or
 * computes defaults as fractions of the screen size, and encodeDetectArea saves the area again and
 * writes its grown corners as 16-bit big-endian values into the caller's packet. Call
 * setScreenSize before any of these, since both fields start at 0.
 */
package com.qx.gamingroom.keymap;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.qx.gamingroom.AppConstants;
import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.notch.DeviceChecker;
import com.qx.gamingroom.notch.NotchManager;
import com.tencent.mmkv.MMKV;

import org.json.JSONException;
import org.json.JSONObject;

public class DetectAreaManager {

    /**
     * Computes the edge inset held in notchHeight once, when the singleton is first created, so
     * later notch changes are not picked up. The branches are tried in order: the status-bar
     * check wins over the small-height fallback and the device rules below.
     */
    public DetectAreaManager() {
        // Only a notch rect with non-zero width supplies the inset. Otherwise notchHeight stays 0.
        if (NotchManager.getInstance().getInfo().hasRects && NotchManager.getInstance().getInfo().rect != null) {
            if (NotchManager.getInstance().getInfo().rect.width() != 0) {
                // The inset is the rect's height.
                notchHeight = NotchManager.getInstance().getInfo().rect.height();
            }
        }
        // Only one of the four branches runs. When isStatusBarOffsetIgnored is false, the
        // small-inset case (20 or less, with density above 2) is checked before the model rules,
        // so those rules only see insets above 20 or displays with density of 2 or below.
        if (DeviceChecker.isStatusBarOffsetIgnored()) {
            // A 5 dp inset (25f / 5f) is used only when no notch rect supplied one; a measured
            // inset is kept as it is.
            if (notchHeight == 0 && Resources.getSystem().getDisplayMetrics().density > 2f) {
                notchHeight = CommonUtils.dpToPx(MyApplication.getInstance(), 25f / 5f);
            }
        } else if (notchHeight <= 20 && Resources.getSystem().getDisplayMetrics().density > 2f) {
            // Replaces any inset of 20 or less, including 0 and a measured one, with 25 dp.
            notchHeight = CommonUtils.dpToPx(MyApplication.getInstance(), 25);
        } else if (DeviceChecker.isModelAdjustedDevice()) {
            // Only this one model gets the 5 dp inset; other devices passing isModelAdjustedDevice
            // keep the measured value.
            if (Build.MODEL.equals("JSN-AL00a")) {
                notchHeight = CommonUtils.dpToPx(MyApplication.getInstance(), 25f / 5f);
            }
        } else {
            // When isNotchHeightKept is true, the measured inset is left untouched.
            if (!DeviceChecker.isNotchHeightKept()) {
                if (DeviceChecker.isNotchPaddingDevice()) {
                    if (notchHeight > 0) {
                        // The 5 dp of padding is added only on top of a real notch; an inset of 0
                        // stays 0.
                        notchHeight += CommonUtils.dpToPx(MyApplication.getInstance(), 5);
                    }
                } else if (DeviceChecker.isMinNotchHeightDevice()) {
                    if (NotchManager.getInstance().getInfo().hasRects) {
                        // A notch inset under 80 is raised to a fixed 89; these are raw pixel
                        // values, not dp, so they do not scale with density.
                        if (notchHeight < 80) {
                            notchHeight = 89;
                        }
                    }
                }
            }

        }
    }

    /**
     * Set once by getInstance; volatile so the double-checked lookup sees a fully built object.
     */
    private static volatile DetectAreaManager instance = null;

    /**
     * The first call runs the constructor, so notch and display data must be ready by then.
     */
    public static synchronized DetectAreaManager getInstance() {
        if (instance == null) {
            synchronized (DetectAreaManager.class) {
                if (instance == null) {
                    instance = new DetectAreaManager();
                }
            }
        }
        return instance;
    }

    /**
     * Both start at 0 and change only through setScreenSize; they feed the default geometry, the
     * MMKV keys and the gap getters of DetectArea.
     */
    private int screenWidth;
    private int screenHeight;
    private int notchHeight = 0;

    /**
     * Changing the size switches which stored areas are found, because the key embeds both values;
     * e.g. 1080 by 2400 reads detect_area_2_1080_2400 for key 2.
     */
    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    // 以大端序写入两个字节，负值按0处理
    private byte[] writeShort(byte[] packet, int offset, int value) {
        if (value < 0) {
            value = 0;
        }
        // Values above 65535 keep only their low 16 bits. Example: 300 is 0x012C, so
        // packet[offset] becomes 0x01 and packet[offset + 1] becomes 0x2C.
        packet[offset] = (byte) ((value & 0xFF00) >> 8);
        packet[offset + 1] = (byte) (value & 0xFF);
        return packet;
    }

    /**
     * Stores the ungrown rectangles as JSON under a key made of keyIndex and the current screen
     * size, replacing any earlier value; the size percentages are stored with them, so the growth
     * can be applied again after a load.
     */
    public void saveDetectArea(int keyIndex, DetectArea detectArea) {
        MyApplication.getKvStore().encode("detect_area_" + keyIndex + "_" + screenWidth + "_" + screenHeight, detectArea.toJson());
    }

    /**
     * Saves the area first, then writes into packet in place and returns the same array. The
     * packet must hold at least 14 bytes, or 24 when the second rectangle is written; only bytes
     * 5, 6 to 13 and 15 to 23 can change.
     */
    public byte[] encodeDetectArea(int keyIndex, byte[] packet, DetectArea detectArea) {
        DebugLog.logError("initDetectArea:" + keyIndex + ":" + screenWidth + ":" + screenHeight);
        saveDetectArea(keyIndex, detectArea);

        int x0 = detectArea.left1;
        int x1 = detectArea.right1;
        int y0 = detectArea.top1;
        int y1 = detectArea.bottom1;
        int x2 = detectArea.left2;
        int x3 = detectArea.right2;
        int y2 = detectArea.top2;
        int y3 = detectArea.bottom2;
        // Byte 5 holds size when it is positive and 1 otherwise; a size above 255 keeps only its
        // low byte.
        packet[5] = 1;
        if (detectArea.size > 0) {
            packet[5] = (byte) (detectArea.size & 0xff);
            // Each side moves out by half of size percent of the dimension, so the box grows by
            // size percent in total. Example: width 200 and size 20 give 200 * 20 / 200 = 20, so
            // left moves 20 left and right moves 20 right, for a width of 240. The cast truncates,
            // so a very small box may not grow.
            x0 -= (int) ((float) detectArea.getWidth1() * detectArea.size / 200f);
            x1 += (int) ((float) detectArea.getWidth1() * detectArea.size / 200f);
            y0 -= (int) ((float) detectArea.getHeight1() * detectArea.size / 200f);
            y1 += (int) ((float) detectArea.getHeight1() * detectArea.size / 200f);
        }
        // The second rectangle grows by secondSize, but unlike size that value is not written into
        // the packet.
        if (detectArea.hasSecondArea()) {
            packet[15] = 1;
            if (detectArea.secondSize > 0) {
                x2 -= (int) ((float) detectArea.getWidth2() * detectArea.secondSize / 200f);
                x3 += (int) ((float) detectArea.getWidth2() * detectArea.secondSize / 200f);
                y2 -= (int) ((float) detectArea.getHeight2() * detectArea.secondSize / 200f);
                y3 += (int) ((float) detectArea.getHeight2() * detectArea.secondSize / 200f);
            }
        }
        // The layout is x0 at 6, y0 at 8, x1 at 10 and y1 at 12, so the writes go in field order,
        // not offset order; a grown edge below 0 is written as 0.
        packet = writeShort(packet, 6, x0);
        packet = writeShort(packet, 10, x1);
        packet = writeShort(packet, 8, y0);
        packet = writeShort(packet, 12, y1);
        // The check reads packet[15] as it stands, so a 1 already in the caller's packet also
        // makes the second rectangle's coordinates be written, even when hasSecondArea is false.
        if (packet[15] == 1) {
            packet = writeShort(packet, 16, x2);
            packet = writeShort(packet, 20, x3);
            packet = writeShort(packet, 18, y2);
            packet = writeShort(packet, 22, y3);
        }
        return packet;
    }

    /**
     * Called with no Context, so the area carries no labels or icons, and isTabletDevice receives
     * null.
     */
    public byte[] buildPacket(int keyIndex, byte[] packet) {
        MMKV mmkv = MyApplication.getKvStore();
        boolean hasInit = false;
        // When the stored version is below AppConstants.CONFIG_VERSION, it is updated at once and
        // this call ignores the saved JSON, so encodeDetectArea overwrites it with fresh defaults.
        // Because the version is stored during that first call, later calls for other key indices
        // load their saved areas as before.
        if (mmkv.decodeInt("detect_area_version", 0) < AppConstants.CONFIG_VERSION) {
            hasInit = true;
            MyApplication.getKvStore().encode("detect_area_version", AppConstants.CONFIG_VERSION);
        }
        DetectArea detectArea = createDetectArea(null, keyIndex, hasInit);
        return encodeDetectArea(keyIndex, packet, detectArea);
    }

    /**
     * Returns the saved geometry for keyIndex at the current screen size, unless isInit is true or
     * nothing valid is stored; in that case the defaults below are computed. Horizontal positions
     * come from screenHeight and vertical ones from screenWidth. Any index other than 0, 2, 4 and
     * 6 gets an area with only index set and all coordinates 0.
     */
    public DetectArea createDetectArea(Context context, int keyIndex, boolean isInit) {
        DebugLog.logError("initPressureGunDetectArea:" + keyIndex + ":" + screenWidth + ":" + screenHeight);
        DetectArea detectArea = new DetectArea();
        detectArea.index = keyIndex;
        if (keyIndex == 0) {
            // Labels and icons are set before the stored JSON is loaded, so a loaded area keeps
            // them.
            if (context != null) {
                detectArea.label1 = context.getString(R.string.float_pressure_gun_weapon1);
                detectArea.label2 = context.getString(R.string.float_pressure_gun_weapon2);
                detectArea.iconId = R.drawable.float_pressure_gun_common_bg;
                detectArea.pressedIconId = R.drawable.float_pressure_gun_common_bg;
            }
            int offsetTop;
            // The key 0 rectangles do not use the notch inset.
            int height;
            int Kuangjv;
            // loadFromJson returns false for a missing, empty or unparsable value, which falls
            // through to the defaults; any JSON object counts as valid, with absent fields read as
            // 0.
            if (!isInit) {
                String value = MyApplication.getKvStore().decodeString("detect_area_" + keyIndex + "_" + screenWidth + "_" + screenHeight);
                if (detectArea.loadFromJson(value)) {
                    return detectArea;
                }
            }
            // The tablet and phone layouts differ only in their fractions. The two boxes sit on
            // either side of the midpoint screenHeight / 2 with a 4 pixel gap; e.g. screenHeight
            // 2400 gives right1 = 1198 and left2 = 1202, and each box is close to Kuangjv wide.
            if (CommonUtils.getInstance().isTabletDevice(context)) {
                offsetTop = (int) (screenWidth * 0.06666666666666667);
                height = (int) (screenWidth * 0.07083333333333333);
                Kuangjv = (int) (screenWidth * 0.21666666666666667);
                detectArea.left1 = screenHeight / 2 - Kuangjv;
                detectArea.right1 = screenHeight / 2 - 2;
                detectArea.top1 = offsetTop;
                detectArea.bottom1 = detectArea.top1 + height;
                detectArea.left2 = screenHeight / 2 + 2;
                detectArea.right2 = screenHeight / 2 + Kuangjv;
                detectArea.top2 = offsetTop;
                // top1 equals top2 here, so both boxes share the same vertical span.
                detectArea.bottom2 = detectArea.top1 + height;
            } else {
                offsetTop = (int) (screenWidth * 0.07407407407407407);
                height = (int) (screenWidth * 0.0787037037037037);
                Kuangjv = (int) (screenWidth * 0.24074074074074073);
                detectArea.left1 = screenHeight / 2 - Kuangjv;
                detectArea.right1 = screenHeight / 2 - 2;
                detectArea.top1 = offsetTop;
                detectArea.bottom1 = detectArea.top1 + height;
                detectArea.left2 = screenHeight / 2 + 2;
                detectArea.right2 = screenHeight / 2 + Kuangjv;
                detectArea.top2 = offsetTop;
                detectArea.bottom2 = detectArea.top1 + height;
            }
        } else if (keyIndex == 2) {
            // Key 2 gets two squares of side Kuangjv near the screenHeight end, both shifted back
            // by notchHeight. offsetLeft is the smaller fraction, so the second square starts
            // further along than the first, and jiangeTop exceeds offsetTop, so the second square
            // also starts lower.
            if (context != null) {
                detectArea.label1 = context.getString(R.string.float_pressure_gun_dunpazhan0);
                detectArea.label2 = context.getString(R.string.float_pressure_gun_dunpazhan1);
                detectArea.iconId = R.drawable.float_pressure_gun_common_bg;
                detectArea.pressedIconId = R.drawable.float_pressure_gun_common_bg;
            }
            int offsetTop;
            int offsetLeft;
            int jiangeTop;
            int jiangeLeft;
            int Kuangjv;
            if (!isInit) {
                String value = MyApplication.getKvStore().decodeString("detect_area_" + keyIndex + "_" + screenWidth + "_" + screenHeight);
                if (detectArea.loadFromJson(value)) {
                    return detectArea;
                }
            }
            if (CommonUtils.getInstance().isTabletDevice(context)) {
                jiangeLeft = (int) (screenHeight * 0.1875);
                offsetLeft = (int) (screenHeight * 0.08854166666666667);
                offsetTop = (int) (screenWidth * 0.0125);
                jiangeTop = (int) (screenWidth * 0.041666666666666664);
                Kuangjv = (int) (screenWidth * 0.10833333333333334);
                DebugLog.logError("isTabletDevice " + jiangeLeft + " " + offsetLeft);
                detectArea.left1 = screenHeight - jiangeLeft - notchHeight;
                detectArea.right1 = detectArea.left1 + Kuangjv;
                detectArea.top1 = offsetTop;
                detectArea.bottom1 = detectArea.top1 + Kuangjv;
                detectArea.left2 = screenHeight - offsetLeft - notchHeight;
                detectArea.right2 = detectArea.left2 + Kuangjv;
                detectArea.top2 = jiangeTop;
                detectArea.bottom2 = detectArea.top2 + Kuangjv;
            } else {
                jiangeLeft = (int) (screenHeight * 0.15);
                offsetLeft = (int) (screenHeight * 0.07083333333333333);
                offsetTop = (int) (screenWidth * 0.013888888888888888);
                jiangeTop = (int) (screenWidth * 0.046296296296296294);
                Kuangjv = (int) (screenWidth * 0.12037037037037036);
                DebugLog.logError(" " + jiangeLeft + " " + offsetLeft);
                detectArea.left1 = screenHeight - jiangeLeft - notchHeight;
                detectArea.right1 = detectArea.left1 + Kuangjv;
                detectArea.top1 = offsetTop;
                detectArea.bottom1 = detectArea.top1 + Kuangjv;
                detectArea.left2 = screenHeight - offsetLeft - notchHeight;
                detectArea.right2 = detectArea.left2 + Kuangjv;
                detectArea.top2 = jiangeTop;
                detectArea.bottom2 = detectArea.top2 + Kuangjv;
            }
        } else if (keyIndex == 4) {
            // Key 4 has a single square whose far edge is screenHeight - notchHeight and whose top
            // lies offsetTop before the midpoint screenWidth / 2. The defaults leave the second
            // rectangle at 0, so hasSecondArea is false, and pressedIconId is not set here.
            if (context != null) {
                detectArea.label1 = context.getString(R.string.float_pressure_gun_sight_open);
                detectArea.label2 = context.getString(R.string.float_pressure_gun_sight_open);
                detectArea.iconId = R.drawable.float_pressure_gun_common_bg;
            }
            int offsetTop;
            int Kuangjv;
            if (!isInit) {
                String value = MyApplication.getKvStore().decodeString("detect_area_" + keyIndex + "_" + screenWidth + "_" + screenHeight);
                if (detectArea.loadFromJson(value)) {
                    return detectArea;
                }
            }
            if (CommonUtils.getInstance().isTabletDevice(context)) {
                offsetTop = (int) (screenWidth * 0.12083333333333333);
                Kuangjv = (int) (screenWidth * 0.10833333333333334);
                detectArea.left1 = screenHeight - notchHeight - Kuangjv;
                detectArea.right1 = screenHeight - notchHeight;
                detectArea.top1 = screenWidth / 2 - offsetTop;
                detectArea.bottom1 = detectArea.top1 + Kuangjv;
            } else {
                offsetTop = (int) (screenWidth * 0.07407407407407407);
                Kuangjv = (int) (screenWidth * 0.11574074074074074);
                detectArea.left1 = screenHeight - notchHeight - Kuangjv;
                detectArea.right1 = screenHeight - notchHeight;
                detectArea.top1 = screenWidth / 2 - offsetTop;
                detectArea.bottom1 = detectArea.top1 + Kuangjv;
            }
        } else if (keyIndex == 6) {
            // Key 6 places the same kind of single square as key 4, but its top starts offsetTop
            // after the midpoint; e.g. screenWidth 1080 puts the top at 540 + offsetTop.
            if (context != null) {
                detectArea.label1 = context.getString(R.string.float_pressure_gun_sight_switch);
                detectArea.label2 = context.getString(R.string.float_pressure_gun_sight_switch);
                detectArea.iconId = R.drawable.float_pressure_gun_common_bg;
            }
            int offsetTop;
            int Kuangjv;
            if (!isInit) {
                String value = MyApplication.getKvStore().decodeString("detect_area_" + keyIndex + "_" + screenWidth + "_" + screenHeight);
                if (detectArea.loadFromJson(value)) {
                    return detectArea;
                }
            }
            if (CommonUtils.getInstance().isTabletDevice(context)) {
                offsetTop = (int) (screenWidth * 0.0875);
                Kuangjv = (int) (screenWidth * 0.0875);
                detectArea.left1 = screenHeight - notchHeight - Kuangjv;
                detectArea.right1 = screenHeight - notchHeight;
                detectArea.top1 = screenWidth / 2 + offsetTop;
                detectArea.bottom1 = detectArea.top1 + Kuangjv;
            } else {
                offsetTop = (int) (screenWidth * 0.041666666666666664);
                Kuangjv = (int) (screenWidth * 0.09259259259259259);
                detectArea.left1 = screenHeight - notchHeight - Kuangjv;
                detectArea.right1 = screenHeight - notchHeight;
                detectArea.top1 = screenWidth / 2 + offsetTop;
                detectArea.bottom1 = detectArea.top1 + Kuangjv;
            }
        }
        return detectArea;
    }

    /**
     * An inner (non-static) class, so each instance reads the manager's current screenWidth, not
     * the value at creation. The JSON names x0, x1, y0, y1 and x2, x3, y2, y3 map to left1,
     * right1, top1, bottom1 and left2, right2, top2, bottom2 in that order.
     */
    public class DetectArea {
        public int index;
        public String label1;
        public String label2;
        public int iconId;
        public int pressedIconId;
        //矩形
        public int left1;
        public int right1;
        public int top1;
        public int bottom1;
        public int left2;
        public int right2;
        public int top2;
        public int bottom2;
        /**
         * Growth percentages used by encodeDetectArea; 0 means no growth, and a value of 0 is left
         * out of the JSON.
         */
        public int size = 0;
        public int secondSize = 0;

        DetectArea() {
        }

        /**
         * A second rectangle counts only when both its left and right edges are non-zero, so one
         * whose left edge is exactly 0 is treated as absent.
         */
        public boolean hasSecondArea() {
            return left2 != 0 && right2 != 0;
        }

        public int getWidth1() {
            return right1 - left1;
        }

        public int getWidth2() {
            return right2 - left2;
        }

        public int getHeight1() {
            return bottom1 - top1;
        }

        public int getHeight2() {
            return bottom2 - top2;
        }

        /**
         * Distance from a box's bottom edge to screenWidth, the extent that vertical coordinates
         * are measured against.
         */
        public int getGapFromScreen1() {
            return screenWidth - bottom1;
        }

        public int getGapFromScreen2() {
            return screenWidth - bottom2;
        }

        public int getLeft1() {
            return left1;
        }

        public int getLeft2() {
            return left2;
        }

        /**
         * Overwrites the ten geometry fields and keeps index, labels and icons. On a parse failure
         * nothing changes, since only the JSONObject constructor can throw here.
         */
        boolean loadFromJson(String json) {
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    size = jsonObject.optInt("size", 0);
                    left1 = jsonObject.optInt("x0", 0);
                    right1 = jsonObject.optInt("x1", 0);
                    top1 = jsonObject.optInt("y0", 0);
                    bottom1 = jsonObject.optInt("y1", 0);
                    secondSize = jsonObject.optInt("size2", 0);
                    left2 = jsonObject.optInt("x2", 0);
                    right2 = jsonObject.optInt("x3", 0);
                    top2 = jsonObject.optInt("y2", 0);
                    bottom2 = jsonObject.optInt("y3", 0);
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return false;
        }

        /**
         * The size keys are written only when positive, and loadFromJson reads a missing key as 0,
         * so a round trip gives back the same values. An exception leaves the object with only the
         * fields written so far.
         */
        String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                if (size > 0) {
                    jsonObject.put("size", size);
                }
                jsonObject.put("x0", left1);
                jsonObject.put("x1", right1);
                jsonObject.put("y0", top1);
                jsonObject.put("y1", bottom1);
                if (secondSize > 0) {
                    jsonObject.put("size2", secondSize);
                }
                jsonObject.put("x2", left2);
                jsonObject.put("x3", right2);
                jsonObject.put("y2", top2);
                jsonObject.put("y3", bottom2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
    }
}
