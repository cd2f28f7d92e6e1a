/*
 * Holds two independent helpers for extended key bindings. countBlocks walks a ButtonBinding table
 * and counts the set slots, spaced 32 apart, that form one binding's chain. parseKeyMap and
 * serializeKeyMap convert between a 62-byte buffer and an ExtendedKeyRecord, field for field. The
 * layout is type at 0, key code at 1, then 15 points of four bytes each (U, V, radius, axis)
 * starting at 2, which gives 2 + 15 * 4 = 62. No state is kept; each method works only on its
 * arguments.
 */
package com.qx.gamingroom.keymap;

import com.qx.gamingroom.model.ButtonBinding;
import com.qx.gamingroom.model.ExtendedKeyRecord;

/**
 * Helpers for extended key records: the point chain of an extended binding in the ButtonBinding
 * table, and the fixed 62-byte ExtendedKeyRecord layout.
 */
public class ExtendedKeyRecordCodec {

    /**
     * The chain is anchored at startIndex even when that slot is unset, and it stops advancing at
     * the first unset step. With set slots 10, 42 and 106 and startIndex 10, the result is 2,
     * because 74 is unset and 106 lies 64 past the last match. Set slots between steps are
     * skipped. The result is 0 when startIndex is at or past the array end.
     */
    public static int countBlocks(int startIndex, ButtonBinding[] fillButton) {
        // count is the number of chain links found. lastIndex is the slot of the latest link and
        // is seeded with startIndex, so the first link can be the start slot itself.
        int count = 0;
        int lastIndex = startIndex;

        // counts set entries lying 32 slots apart, starting at startIndex
        for (int index = startIndex; index < fillButton.length; index++) {
            // Every entry from startIndex on is dereferenced, so a null entry throws
            // NullPointerException. An x of -1 marks an unset slot, which never counts and never
            // moves lastIndex.
            if (fillButton[index].x == -1) {
                continue;
            }
            // index equals lastIndex only on the first pass, while lastIndex is still startIndex.
            // Otherwise a set slot must lie exactly 32 past the last link. With startIndex 10 and
            // set slots 10, 20 and 42, slot 20 is passed over and the count is 2.
            if (index - lastIndex != 32 && index != lastIndex) {
                continue;
            }
            lastIndex = index;
            count++;
        }
        return count;
    }

    /**
     * Copies buff[0..61] one-to-one into the record fields. buff must hold at least 62 bytes or
     * ArrayIndexOutOfBoundsException is thrown, and bytes past 61 are ignored.
     */
    public static ExtendedKeyRecord parseKeyMap(byte[] buff) {
        // Bytes are stored with their sign, so a wire value of 200 reaches the record as -56.
        // serializeKeyMap writes the same bit pattern back.
        ExtendedKeyRecord record = new ExtendedKeyRecord();
        record.setType(buff[0]);
        record.setKeyCode(buff[1]);
        // Point n occupies bytes 2 + 4n to 5 + 4n in the order U, V, radius, axis. Point 0 starts
        // here at 2, and point 14 ends at 61.
        record.setPoint0U(buff[2]);
        record.setPoint0V(buff[3]);
        record.setPoint0Radius(buff[4]);
        record.setPoint0Axis(buff[5]);
        record.setPoint1U(buff[6]);
        record.setPoint1V(buff[7]);
        record.setPoint1Radius(buff[8]);
        record.setPoint1Axis(buff[9]);
        record.setPoint2U(buff[10]);
        record.setPoint2V(buff[11]);
        record.setPoint2Radius(buff[12]);
        record.setPoint2Axis(buff[13]);
        record.setPoint3U(buff[14]);
        record.setPoint3V(buff[15]);
        record.setPoint3Radius(buff[16]);
        record.setPoint3Axis(buff[17]);
        record.setPoint4U(buff[18]);
        record.setPoint4V(buff[19]);
        record.setPoint4Radius(buff[20]);
        record.setPoint4Axis(buff[21]);
        record.setPoint5U(buff[22]);
        record.setPoint5V(buff[23]);
        record.setPoint5Radius(buff[24]);
        record.setPoint5Axis(buff[25]);
        record.setPoint6U(buff[26]);
        record.setPoint6V(buff[27]);
        record.setPoint6Radius(buff[28]);
        record.setPoint6Axis(buff[29]);
        record.setPoint7U(buff[30]);
        record.setPoint7V(buff[31]);
        record.setPoint7Radius(buff[32]);
        record.setPoint7Axis(buff[33]);
        record.setPoint8U(buff[34]);
        record.setPoint8V(buff[35]);
        record.setPoint8Radius(buff[36]);
        record.setPoint8Axis(buff[37]);
        record.setPoint9U(buff[38]);
        record.setPoint9V(buff[39]);
        record.setPoint9Radius(buff[40]);
        record.setPoint9Axis(buff[41]);
        record.setPoint10U(buff[42]);
        record.setPoint10V(buff[43]);
        record.setPoint10Radius(buff[44]);
        record.setPoint10Axis(buff[45]);
        record.setPoint11U(buff[46]);
        record.setPoint11V(buff[47]);
        record.setPoint11Radius(buff[48]);
        record.setPoint11Axis(buff[49]);
        record.setPoint12U(buff[50]);
        record.setPoint12V(buff[51]);
        record.setPoint12Radius(buff[52]);
        record.setPoint12Axis(buff[53]);
        record.setPoint13U(buff[54]);
        record.setPoint13V(buff[55]);
        record.setPoint13Radius(buff[56]);
        record.setPoint13Axis(buff[57]);
        record.setPoint14U(buff[58]);
        record.setPoint14V(buff[59]);
        record.setPoint14Radius(buff[60]);
        record.setPoint14Axis(buff[61]);

        return record;
    }

    /**
     * Inverse of parseKeyMap, always returning exactly 62 bytes. Serializing a parsed record
     * therefore reproduces the first 62 input bytes.
     */
    public static byte[] serializeKeyMap(ExtendedKeyRecord record) {
        // A new array is made on every call, so the result is never shared with an earlier call.
        byte[] buff = new byte[62];
        buff[0] = record.getType();
        buff[1] = record.getKeyCode();
        // Uses the same offsets as parseKeyMap: point n starts at 2 + 4n, for example point 3 U at
        // 14 and point 3 axis at 17.
        buff[2] = record.getPoint0U();
        buff[3] = record.getPoint0V();
        buff[4] = record.getPoint0Radius();
        buff[5] = record.getPoint0Axis();
        buff[6] = record.getPoint1U();
        buff[7] = record.getPoint1V();
        buff[8] = record.getPoint1Radius();
        buff[9] = record.getPoint1Axis();
        buff[10] = record.getPoint2U();
        buff[11] = record.getPoint2V();
        buff[12] = record.getPoint2Radius();
        buff[13] = record.getPoint2Axis();
        buff[14] = record.getPoint3U();
        buff[15] = record.getPoint3V();
        buff[16] = record.getPoint3Radius();
        buff[17] = record.getPoint3Axis();
        buff[18] = record.getPoint4U();
        buff[19] = record.getPoint4V();
        buff[20] = record.getPoint4Radius();
        buff[21] = record.getPoint4Axis();
        buff[22] = record.getPoint5U();
        buff[23] = record.getPoint5V();
        buff[24] = record.getPoint5Radius();
        buff[25] = record.getPoint5Axis();
        buff[26] = record.getPoint6U();
        buff[27] = record.getPoint6V();
        buff[28] = record.getPoint6Radius();
        buff[29] = record.getPoint6Axis();
        buff[30] = record.getPoint7U();
        buff[31] = record.getPoint7V();
        buff[32] = record.getPoint7Radius();
        buff[33] = record.getPoint7Axis();
        buff[34] = record.getPoint8U();
        buff[35] = record.getPoint8V();
        buff[36] = record.getPoint8Radius();
        buff[37] = record.getPoint8Axis();
        buff[38] = record.getPoint9U();
        buff[39] = record.getPoint9V();
        buff[40] = record.getPoint9Radius();
        buff[41] = record.getPoint9Axis();
        buff[42] = record.getPoint10U();
        buff[43] = record.getPoint10V();
        buff[44] = record.getPoint10Radius();
        buff[45] = record.getPoint10Axis();
        buff[46] = record.getPoint11U();
        buff[47] = record.getPoint11V();
        buff[48] = record.getPoint11Radius();
        buff[49] = record.getPoint11Axis();
        buff[50] = record.getPoint12U();
        buff[51] = record.getPoint12V();
        buff[52] = record.getPoint12Radius();
        buff[53] = record.getPoint12Axis();
        buff[54] = record.getPoint13U();
        buff[55] = record.getPoint13V();
        buff[56] = record.getPoint13Radius();
        buff[57] = record.getPoint13Axis();
        buff[58] = record.getPoint14U();
        buff[59] = record.getPoint14V();
        buff[60] = record.getPoint14Radius();
        buff[61] = record.getPoint14Axis();

        return buff;
    }
}
