/*
 * Helpers for key-mapping configuration data: key name to index lookup, int and byte conversions,
 * whole-file reads and writes, clearing entries in binding arrays, and conversions between levels
 * and delays. The name tables give each key its index by array position, and shortToBytes and
 * combineBytes are inverse two-byte encodings. clearButtonSlot and clearAxisSlot reset one slot in
 * place and, for certain index ranges, the slots tied to it. All members are static, and the only
 * state is the two name tables.
 */
package com.qx.gamingroom.keymap;

import com.qx.gamingroom.model.ButtonBinding;
import com.qx.gamingroom.model.ButtonProfile;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ConfigUtils
{

    /**
     * A key's index is its position here, so inserting or reordering names shifts the index of
     * every later key; L1, for example, is 4.
     */
    private static String[] gamepadKeyNames = new String[]
            {
                    "A", "B", "X", "Y", "L1", "R1", "UP", "DOWN", "LEFT", "RIGHT", "START", "SELECT", "L3", "R3", "L2", "R2", "jl", "jr",
                    "M1", "M2", "M3", "M4",
                    "F1", "F2", "F3", "F4", "F5", "F6", "F7", "F8", "F9", "F10", "A+", "B+", "X+", "Y+", "TOUCH", "SENSOR"
            };

    /**
     * Searched the same way by findKeyboardKeyIndex; matching is exact and case-sensitive, so "q"
     * is 6 and "Q" is not found.
     */
    private static String[] keyboardKeyNames = new String[]{
            "1", "2", "3", "4", "5", "6", "q", "w", "e", "r", "t", "y", "a", "s", "d", "f", "g", "h", "z", "x", "c", "v", "b",
            "n", "k", "m", "o", "p", ",", ".", "i", "j", "l", "u", "7", "8", "9", "0", "enter", "esc", "back", "tab", "space",
            "-", "=", "[", "]", "/", ";", "\"", "~", "\\", "caps", "f1", "f2", "center", "mouse", "f5", "f6", "f7", "f8", "f9", "f10", "f11", "f12",
            "printscreen", "scrollock", "pause", "ins", "home", "pgup", "del", "end", "pgdn", "\u25b6", "\u25c0", "\u25bc", "\u25b2",
            "numlock", "numslash", "numstar", "numneg", "numadd", "numenter",
            "num1", "num2", "num3", "num4", "num5", "num6", "num7", "num8", "num9", "num0", "numdot", "app",
            "left_ctrl", "left_shift", "left_alt", "left_win",
            "right_ctrl", "right_shift", "right_alt", "right_win", "mouseleft", "mousemiddle", "mouseright"
    };

    // keycode转换为index
    public static int findGamepadKeyIndex(String key) {
        // Returns -1 when the key is not found, including for null.
        for (int i = 0; i < gamepadKeyNames.length; i++) {
            if (gamepadKeyNames[i].equals(key))
                return i;
        }
        return -1;
    }

    /**
     * Linear scan returning the first match, or -1 for an unknown or null key.
     */
    public static int findKeyboardKeyIndex(String key) {
        for (int i = 0; i < keyboardKeyNames.length; i++) {
            if (keyboardKeyNames[i].equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The factor is 1 for indexes 0–255, 2 for 256–511 and so on; index 300 with value 10 gives
     * 20.
     */
    public static int scaleForIndex(int index, int value) {
        return value * (index / 256 + 1);
    }

    /**
     * Big-endian, high byte first, with bits above 16 dropped: 300 gives {1, 44}, and
     * combineBytes(44, 1) turns that back into 300.
     */
    public static byte[] shortToBytes(int value) {
        byte[] byteData = new byte[2];
        byteData[0] = (byte) (value >> 8 & 255);
        byteData[1] = (byte) (value & 255);
        return byteData;

    }

    /**
     * Inverse of scaleForIndex using integer division, so remainders are lost: index 300 with
     * value 21 gives 10.
     */
    public static int unscaleForIndex(int index, int value) {
        return value / (index / 256 + 1);
    }

    /**
     * Each byte becomes two lowercase hex digits and a space, negative bytes as their unsigned
     * value, so {1, -1} gives "01 ff " with a trailing space.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            sb.append(String.format("%02x ", b));
        }
        return sb.toString();
    }

    /**
     * Replaces the file with the given bytes; returns false if any step throws or closing the
     * buffered stream fails. A missing parent directory makes createNewFile throw, so the result
     * is then false.
     */
    public static boolean writeBytesToFile(String filePath, byte[] bytes) {
        File file = new File(filePath);
        boolean success = true;
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bos = null;
        try {
            if (file.exists())
                file.delete();
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            bos = new BufferedOutputStream(fileOutputStream);
            bos.write(bytes);
            // The flush is what moves the buffered bytes into the file, because the finally block
            // closes the underlying stream before the buffered one.
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * Reads the whole file in 1000-byte chunks; returns null when the file can't be opened or a
     * read fails, and an empty array for an empty file.
     */
    public static byte[] getBytes(String filePath) {
        File file = new File(filePath);
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1000);
            byte[] buffer = new byte[1000];
            while (true) {
                int n = fileInputStream.read(buffer);
                if (n == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, n);
            }
            fileInputStream.close();
            byteArrayOutputStream.close();
            return byteArrayOutputStream.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        }
    }


    /**
     * Resets slots[endIndex] to the empty state (keyCode, x and y -1, name "-1", radius, axis and
     * reverse 0), plus any slots tied to it. The passed array is changed in place and returned.
     * endIndex and every slot touched must exist and be non-null.
     */
    public static ButtonBinding[] clearButtonSlot(ButtonBinding[] slots, int endIndex) {
        int keyCount;

        // In 134–261 and 358–421, slots are paired 32 apart. Upper halves (166–197, 230–261,
        // 390–421) clear the slot 32 below, and the rest clear the slot 32 above. Example: 140
        // also clears 172, and 170 also clears 138.
        if ((endIndex > 133 && endIndex < 198) || (endIndex > 197 && endIndex < 262) || (endIndex > 357 && endIndex < 422)) {
            if ((endIndex > 165 && endIndex < 198) || (endIndex > 229 && endIndex < 262) || (endIndex > 389 && endIndex < 422)) {
                slots[endIndex - 32].keyCode = -1;
                slots[endIndex - 32].name = "-1";
                slots[endIndex - 32].x = -1;
                slots[endIndex - 32].y = -1;
                slots[endIndex - 32].radius = 0;
                slots[endIndex - 32].axis = 0;
                slots[endIndex - 32].reverse = 0;
            } else {
                slots[endIndex + 32].keyCode = -1;
                slots[endIndex + 32].name = "-1";
                slots[endIndex + 32].x = -1;
                slots[endIndex + 32].y = -1;
                slots[endIndex + 32].radius = 0;
                slots[endIndex + 32].axis = 0;
                slots[endIndex + 32].reverse = 0;
            }
        } else if (endIndex > 453 && endIndex < 486) {
            keyCount = ExtendedKeyRecordCodec.countBlocks(endIndex, slots);
            for (int idx = 0; idx < keyCount - 1; idx++) {
                slots[endIndex + idx * 32].keyCode = -1;
                slots[endIndex + idx * 32].name = "-1";
                slots[endIndex + idx * 32].x = -1;
                slots[endIndex + idx * 32].y = -1;
                slots[endIndex + idx * 32].radius = 0;
                slots[endIndex + idx * 32].axis = 0;
                slots[endIndex + idx * 32].reverse = 0;
            }
        } else if (endIndex > 293 && endIndex < 326) {
            int firstSlot = 326;
            int i = 0;
            while (i < 32) {
                slots[i + firstSlot].keyCode = -1;
                slots[i + firstSlot].x = -1;
                slots[i + firstSlot].y = -1;
                slots[i + firstSlot].name = "-1";
                slots[i + firstSlot].radius = 0;
                slots[i + firstSlot].axis = 0;
                slots[i + firstSlot].reverse = 0;
                i++;
            }
        }
        // The chosen slot itself is cleared in every case, after any related slots.
        slots[endIndex].keyCode = -1;
        slots[endIndex].name = "-1";
        slots[endIndex].x = -1;
        slots[endIndex].y = -1;
        slots[endIndex].radius = 0;
        slots[endIndex].axis = 0;
        slots[endIndex].reverse = 0;

        return slots;
    }

    /**
     * Same scheme for ButtonProfile entries, whose empty state is keyCode, x and y -1 with the
     * name and all four labels "-1". In 107–166 and 231–290 slots pair 30 apart: 110 also clears
     * 140, and 270 also clears 240. Any other index clears only itself.
     */
    public static ButtonProfile[] clearAxisSlot(ButtonProfile[] slots, int endIndex) {


        if ((endIndex > 106 && endIndex < 167) ||
                (endIndex > 230 && endIndex < 291)) {
            if ((endIndex > 136 && endIndex < 167) ||
                    (endIndex > 260 && endIndex < 291)) {
                slots[endIndex - 30].keyCode = -1;
                slots[endIndex - 30].name = "-1";
                slots[endIndex - 30].x = -1;
                slots[endIndex - 30].y = -1;
                slots[endIndex - 30].labelTop = "-1";
                slots[endIndex - 30].labelBottom = "-1";
                slots[endIndex - 30].labelLeft = "-1";
                slots[endIndex - 30].labelRight = "-1";
            } else {
                slots[endIndex + 30].keyCode = -1;
                slots[endIndex + 30].name = "-1";
                slots[endIndex + 30].x = -1;
                slots[endIndex + 30].y = -1;
                slots[endIndex + 30].labelTop = "-1";
                slots[endIndex + 30].labelBottom = "-1";
                slots[endIndex + 30].labelLeft = "-1";
                slots[endIndex + 30].labelRight = "-1";
            }

        }


        slots[endIndex].keyCode = -1;
        slots[endIndex].name = "-1";
        slots[endIndex].x = -1;
        slots[endIndex].y = -1;
        slots[endIndex].labelTop = "-1";
        slots[endIndex].labelBottom = "-1";
        slots[endIndex].labelLeft = "-1";
        slots[endIndex].labelRight = "-1";

        return slots;
    }

    public static int passThrough(int v) { return v; }

    /**
     * Levels 0–6 map to 12, 10, 8, 7, 6, 5 and 3; any other value, negatives included, gives 1.
     */
    public static int levelToDelayLow(int v) {
        if (v == 0) return 12;
            else if (v == 1) return 10;
            else if (v == 2) return 8;
            else if (v == 3) return 7;
            else if (v == 4) return 6;
            else if (v == 5) return 5;
            else if (v == 6) return 3;
            else return 1;
    }

    /**
     * Inverse of levelToDelayHigh for levels 4–10: 12 gives 4, 10 gives 5, 7 gives 7 and 4 gives
     * 10. Delays above 10 become 4 and those of 4 or less become 10, while 8 and 9 both give 6.
     */
    public static int delayToLevel(int v) {
        if (v > 10) return 4;
        else if (v == 10) return 5;
        else if (v == 8 || v == 9) return 6;
        else if (v == 7) return 7;
        else if (v == 6) return 8;
        else if (v == 5) return 9;
        else if (v <= 4) return 10;
        else return 5;
    }

    public static int levelToDelayHigh(int v) {
        // Levels 4–10 map to 12, 10, 8, 7, 6, 5 and 4; any level outside that range gives 10.
        if (v == 4) return 12;
        else if (v == 5) return 10;
        else if (v == 6) return 8;
        else if (v == 7) return 7;
        else if (v == 8) return 6;
        else if (v == 9) return 5;
        else if (v == 10) return 4;
        else return 10;
    }

    /**
     * The low byte comes first in the argument list. Masking with 255 stops sign extension, so the
     * result lies in 0–65535; l = (byte) -1 with h = 0 gives 255.
     */
    static public int combineBytes(byte l, byte h) {
        int lh = l & 255;
        return lh | ((h & 255) << 8);
    }

    /**
     * Both branches swap 1 with 4 and 2 with 3. They differ only for other codes, which give 2
     * when profileType is 0 and 3 otherwise, so (7, 0) gives 2 and (7, 5) gives 3.
     */
    static public int mapAxisCode(int code, int profileType) {
        if (profileType == 0) {
            if (code == 1) return 4;
            if (code == 2) return 3;
            if (code == 3) return 2;
            if (code == 4) return 1;
            return 2;

        } else {
            if (code == 4) return 1;
            else if (code == 3) return 2;
            else if (code == 2) return 3;
            else if (code == 1) return 4;
            else
                return 3;
        }

    }

}
