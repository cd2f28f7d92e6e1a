package com.qx.gamingroom.keymap;

import com.qx.gamingroom.model.ButtonBinding;
import com.qx.gamingroom.model.ExtendedKeyRecord;

/**
 * Helpers for the ButtonBinding table and for the fixed 62-byte ExtendedKeyRecord layout.
 */
public class KeyMapCodec2 {

    /**
     * The chain is anchored at startIndex even when that slot is unset, and it stops advancing at
     * the first unset step. With set slots 10, 42 and 106 and startIndex 10, the result is 2,
     * because 74 is unset and 106 lies 64 past the last match. Set slots between steps are
     * skipped. The result is 0 when startIndex is at or past the array end.
     */
    public static int countBlocks(int startIndex, ButtonBinding[] fillButton) {
        int count = 0;
        int lastIndex = startIndex;

        // counts set entries lying 32 slots apart, starting at startIndex
        for (int index = startIndex; index < fillButton.length; index++) {
            if (fillButton[index].x == -1) {
                continue;
            }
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
        ExtendedKeyRecord record;
        record = new ExtendedKeyRecord();
        record.setByte0(buff[0]);
        record.setByte1(buff[1]);
        record.setByte2(buff[2]);
        record.setByte3(buff[3]);
        record.setByte4(buff[4]);
        record.setByte5(buff[5]);
        record.setByte6(buff[6]);
        record.setByte7(buff[7]);
        record.setByte8(buff[8]);
        record.setByte9(buff[9]);
        record.setByte10(buff[10]);
        record.setByte11(buff[11]);
        record.setByte12(buff[12]);
        record.setByte13(buff[13]);
        record.setByte14(buff[14]);
        record.setByte15(buff[15]);
        record.setByte16(buff[16]);
        record.setByte17(buff[17]);
        record.setByte18(buff[18]);
        record.setByte19(buff[19]);
        record.setByte20(buff[20]);
        record.setByte21(buff[21]);
        record.setByte22(buff[22]);
        record.setByte23(buff[23]);
        record.setByte24(buff[24]);
        record.setByte25(buff[25]);
        record.setByte26(buff[26]);
        record.setByte27(buff[27]);
        record.setByte28(buff[28]);
        record.setByte29(buff[29]);
        record.setByte30(buff[30]);
        record.setByte31(buff[31]);
        record.setByte32(buff[32]);
        record.setByte33(buff[33]);
        record.setByte34(buff[34]);
        record.setByte35(buff[35]);
        record.setByte36(buff[36]);
        record.setByte37(buff[37]);
        record.setByte38(buff[38]);
        record.setByte39(buff[39]);
        record.setByte40(buff[40]);
        record.setByte41(buff[41]);
        record.setByte42(buff[42]);
        record.setByte43(buff[43]);
        record.setByte44(buff[44]);
        record.setByte45(buff[45]);
        record.setByte46(buff[46]);
        record.setByte47(buff[47]);
        record.setByte48(buff[48]);
        record.setByte49(buff[49]);
        record.setByte50(buff[50]);
        record.setByte51(buff[51]);
        record.setByte52(buff[52]);
        record.setByte53(buff[53]);
        record.setByte54(buff[54]);
        record.setByte55(buff[55]);
        record.setByte56(buff[56]);
        record.setByte57(buff[57]);
        record.setByte58(buff[58]);
        record.setByte59(buff[59]);
        record.setByte60(buff[60]);
        record.setByte61(buff[61]);

        return record;
    }

    /**
     * Inverse of parseKeyMap, always returning exactly 62 bytes. Serializing a parsed record
     * therefore reproduces the first 62 input bytes.
     */
    public static byte[] serializeKeyMap(ExtendedKeyRecord record) {
        byte[] buff = new byte[62];
        buff[0] = record.getByte0();
        buff[1] = record.getByte1();
        buff[2] = record.getByte2();
        buff[3] = record.getByte3();
        buff[4] = record.getByte4();
        buff[5] = record.getByte5();
        buff[6] = record.getByte6();
        buff[7] = record.getByte7();
        buff[8] = record.getByte8();
        buff[9] = record.getByte9();
        buff[10] = record.getByte10();
        buff[11] = record.getByte11();
        buff[12] = record.getByte12();
        buff[13] = record.getByte13();
        buff[14] = record.getByte14();
        buff[15] = record.getByte15();
        buff[16] = record.getByte16();
        buff[17] = record.getByte17();
        buff[18] = record.getByte18();
        buff[19] = record.getByte19();
        buff[20] = record.getByte20();
        buff[21] = record.getByte21();
        buff[22] = record.getByte22();
        buff[23] = record.getByte23();
        buff[24] = record.getByte24();
        buff[25] = record.getByte25();
        buff[26] = record.getByte26();
        buff[27] = record.getByte27();
        buff[28] = record.getByte28();
        buff[29] = record.getByte29();
        buff[30] = record.getByte30();
        buff[31] = record.getByte31();
        buff[32] = record.getByte32();
        buff[33] = record.getByte33();
        buff[34] = record.getByte34();
        buff[35] = record.getByte35();
        buff[36] = record.getByte36();
        buff[37] = record.getByte37();
        buff[38] = record.getByte38();
        buff[39] = record.getByte39();
        buff[40] = record.getByte40();
        buff[41] = record.getByte41();
        buff[42] = record.getByte42();
        buff[43] = record.getByte43();
        buff[44] = record.getByte44();
        buff[45] = record.getByte45();
        buff[46] = record.getByte46();
        buff[47] = record.getByte47();
        buff[48] = record.getByte48();
        buff[49] = record.getByte49();
        buff[50] = record.getByte50();
        buff[51] = record.getByte51();
        buff[52] = record.getByte52();
        buff[53] = record.getByte53();
        buff[54] = record.getByte54();
        buff[55] = record.getByte55();
        buff[56] = record.getByte56();
        buff[57] = record.getByte57();
        buff[58] = record.getByte58();
        buff[59] = record.getByte59();
        buff[60] = record.getByte60();
        buff[61] = record.getByte61();

        return buff;
    }
}
