/*
 * Translates key names into one-byte key codes and back, and converts a key-mapping byte layout to
 * and from a 441-slot ButtonProfile array. decodeHotspots reads a header and a run of 10-byte
 * records. It looks up each record's code with keyEntryFor to get a slot offset, picks a slot
 * block from the record type, and rescales the stored coordinates to the requested resolution.
 * encodeHotspots walks the slots in index order and rebuilds records from each filled slot's name
 * through toKeyCode. It lays them after the header and puts a CRC16 of bytes 2 onward into bytes 0
 * and 1. Both methods share AppSettings.defaultPresetCount, which decoding sets and encoding reads
 * to choose between the long and the short header, and inside a slot the keyCode field marks which
 * record type the slot belongs to rather than holding a key code.
 */
package com.qx.gamingroom.keymap;

import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.config.AppSettings;
import com.qx.gamingroom.model.ButtonProfile;
import com.qx.gamingroom.model.EventRecord;
import com.qx.gamingroom.model.KeyEntry;

import java.util.ArrayList;

/**
 * Description: 定义所有的映射数据
 **/
public class HotspotCodec {

    /**
     * @Description: json name 对应逻辑 keycode
     * @param key Json 配置的按键 Key name
     * @return 逻辑 keycode，无对应按键时为 -1
     */

    public static int toKeyCode(String key) {
        // Each test ignores case, so "Q" gives the same 0x14 as "q" and "ENTER" matches "enter".
        // key must not be null, because the first equalsIgnoreCase call on it would throw
        // NullPointerException. No name appears in two branches, so the order of the branches does
        // not change any result. Every code returned here is also a code that keyEntryFor maps
        // back to the same name. That keeps a slot's name unchanged through an encode followed by
        // a decode.
        if (key.equalsIgnoreCase("1")) {
            return 0x1e;
        } else if (key.equalsIgnoreCase("2")) {
            return 0x1f;
        } else if (key.equalsIgnoreCase("3")) {
            return 0x20;
        } else if (key.equalsIgnoreCase("4")) {
            return 0x21;
        } else if (key.equalsIgnoreCase("5")) {
            return 0x22;
        } else if (key.equalsIgnoreCase("6")) {
            return 0x23;
        } else if (key.equalsIgnoreCase("q")) {
            return 0x14;
        } else if (key.equalsIgnoreCase("w")) {
            return 0x1a;
        } else if (key.equalsIgnoreCase("e")) {
            return 0x08;
        } else if (key.equalsIgnoreCase("r")) {
            return 0x15;
        } else if (key.equalsIgnoreCase("t")) {
            return 0x17;
        } else if (key.equalsIgnoreCase("y")) {
            return 0x1c;
        } else if (key.equalsIgnoreCase("a")) {
            return 0x04;
        } else if (key.equalsIgnoreCase("s")) {
            return 0x16;
        } else if (key.equalsIgnoreCase("d")) {
            return 0x07;
        } else if (key.equalsIgnoreCase("f")) {
            return 0x09;
        } else if (key.equalsIgnoreCase("g")) {
            return 0x0a;
        } else if (key.equalsIgnoreCase("h")) {
            return 0x0b;
        } else if (key.equalsIgnoreCase("z")) {
            return 0x1d;
        } else if (key.equalsIgnoreCase("x")) {
            return 0x1b;
        } else if (key.equalsIgnoreCase("c")) {
            return 0x06;
        } else if (key.equalsIgnoreCase("v")) {
            return 0x19;
        } else if (key.equalsIgnoreCase("b")) {
            return 0x05;
        } else if (key.equalsIgnoreCase("n")) {
            return 0x11;
        } else if (key.equalsIgnoreCase("k")) {
            return 0x0e;
        } else if (key.equalsIgnoreCase("m")) {
            return 0x10;
        } else if (key.equalsIgnoreCase("o")) {
            return 0x12;
        } else if (key.equalsIgnoreCase("p")) {
            return 0x13;
        } else if (key.equalsIgnoreCase(",")) {
            return 0x36;
        } else if (key.equalsIgnoreCase(".")) {
            return 0x37;
        } else if (key.equalsIgnoreCase("i")) {
            return 0x0C;
        } else if (key.equalsIgnoreCase("j")) {
            return 0x0D;
        } else if (key.equalsIgnoreCase("l")) {
            return 0x0f;
        } else if (key.equalsIgnoreCase("u")) {
            return 0x18;
        } else if (key.equalsIgnoreCase("7")) {
            return 0x24;
        } else if (key.equalsIgnoreCase("8")) {
            return 0x25;
        } else if (key.equalsIgnoreCase("9")) {
            return 0x26;
        } else if (key.equalsIgnoreCase("0")) {
            return 0x27;
        } else if (key.equalsIgnoreCase("enter")) {
            return 0x28;
        } else if (key.equalsIgnoreCase("esc")) {
            return 0x29;
        } else if (key.equalsIgnoreCase("back")) {
            return 0x2a;
        } else if (key.equalsIgnoreCase("tab")) {
            return 0x2b;
        } else if (key.equalsIgnoreCase("space")) {
            return 0x2c;
        } else if (key.equalsIgnoreCase("-")) {
            return 0x2d;
        } else if (key.equalsIgnoreCase("=")) {
            return 0x2e;
        } else if (key.equalsIgnoreCase("[")) {
            return 0x2f;
        } else if (key.equalsIgnoreCase("]")) {
            return 0x30;
        } else if (key.equalsIgnoreCase("/")) {
            return 0x31;
        } else if (key.equalsIgnoreCase(";")) {
            return 0x33;
        } else if (key.equalsIgnoreCase("\"")) {
            // In Java source "\"" is a single double-quote character, and "\\" further down is a
            // single backslash. The configuration must therefore supply those one-character
            // strings, not their escaped forms.
            return 0x34;
        } else if (key.equalsIgnoreCase("~")) {
            return 0x35;
        } else if (key.equalsIgnoreCase("\\")) {
            return 0x38;
        } else if (key.equalsIgnoreCase("caps")) {
            return 0x39;
        } else if (key.equalsIgnoreCase("f1")) {
            return 0x3a;
        } else if (key.equalsIgnoreCase("f2")) {
            return 0x3b;
        } else if (key.equalsIgnoreCase("center")) {
            // "center" and "mouse" sit between "f2" and "f5" with 0x3c and 0x3d. encodeHotspots
            // searches for these two names to write the mouse-area and center fields, and
            // decodeHotspots gives them to slots 55 and 56. Renaming either string here or in
            // those methods breaks that pairing.
            return 0x3c;
        } else if (key.equalsIgnoreCase("mouse")) {
            return 0x3d;
        } else if (key.equalsIgnoreCase("f5")) {
            return 0x3e;
        } else if (key.equalsIgnoreCase("f6")) {
            return 0x3f;
        } else if (key.equalsIgnoreCase("f7")) {
            return 0x40;
        } else if (key.equalsIgnoreCase("f8")) {
            return 0x41;
        } else if (key.equalsIgnoreCase("f9")) {
            return 0x42;
        } else if (key.equalsIgnoreCase("f10")) {
            return 0x43;
        } else if (key.equalsIgnoreCase("f11")) {
            return 0x44;
        } else if (key.equalsIgnoreCase("f12")) {
            return 0x45;
        } else if (key.equalsIgnoreCase("printscreen")) {
            return 0x46;
        } else if (key.equalsIgnoreCase("scrollock")) {
            return 0x47;
        } else if (key.equalsIgnoreCase("pause")) {
            return 0x48;
        } else if (key.equalsIgnoreCase("ins")) {
            return 0x49;
        } else if (key.equalsIgnoreCase("home")) {
            return 0x4a;
        } else if (key.equalsIgnoreCase("pgup")) {
            return 0x4b;
        } else if (key.equalsIgnoreCase("del")) {
            return 0x4c;
        } else if (key.equalsIgnoreCase("end")) {
            return 0x4d;
        } else if (key.equalsIgnoreCase("pgdn")) {
            return 0x4e;
        } else if (key.equalsIgnoreCase("▶")) {
            // The arrow names are single non-ASCII symbols with no upper- or lower-case form, so
            // only those exact characters match. Any look-alike text falls through to the final
            // branch and returns -1.
            return 0x4f;
        } else if (key.equalsIgnoreCase("◀")) {
            return 0x50;
        } else if (key.equalsIgnoreCase("▼")) {
            return 0x51;
        } else if (key.equalsIgnoreCase("▲")) {
            return 0x52;
        } else if (key.equalsIgnoreCase("numlock")) {
            return 0x53;
        } else if (key.equalsIgnoreCase("numslash")) {
            return 0x54;
        } else if (key.equalsIgnoreCase("numstar")) {
            return 0x55;
        } else if (key.equalsIgnoreCase("numneg")) {
            return 0x56;
        } else if (key.equalsIgnoreCase("numadd")) {
            return 0x57;
        } else if (key.equalsIgnoreCase("numenter")) {
            return 0x58;
        } else if (key.equalsIgnoreCase("num1")) {
            return 0x59;
        } else if (key.equalsIgnoreCase("num2")) {
            return 0x5a;
        } else if (key.equalsIgnoreCase("num3")) {
            return 0x5b;
        } else if (key.equalsIgnoreCase("num4")) {
            return 0x5c;
        } else if (key.equalsIgnoreCase("num5")) {
            return 0x5d;
        } else if (key.equalsIgnoreCase("num6")) {
            return 0x5e;
        } else if (key.equalsIgnoreCase("num7")) {
            return 0x5f;
        } else if (key.equalsIgnoreCase("num8")) {
            return 0x60;
        } else if (key.equalsIgnoreCase("num9")) {
            return 0x61;
        } else if (key.equalsIgnoreCase("num0")) {
            return 0x62;
        } else if (key.equalsIgnoreCase("numdot")) {
            return 0x63;
        } else if (key.equalsIgnoreCase("app")) {
            return 0x65;
        } else if (key.equalsIgnoreCase("left_ctrl")) {
            // Codes from 0xe0 up, like the three mouse codes below, are larger than 127. The
            // (byte) casts in encodeHotspots keep only their low eight bits, so the byte in the
            // data reads as negative until it is masked.
            return 0xe0;
        } else if (key.equalsIgnoreCase("left_shift")) {
            return 0xe1;
        } else if (key.equalsIgnoreCase("left_alt")) {
            return 0xe2;
        } else if (key.equalsIgnoreCase("left_win")) {
            return 0xe3;
        } else if (key.equalsIgnoreCase("right_ctrl")) {
            return 0xe4;
        } else if (key.equalsIgnoreCase("right_shift")) {
            return 0xe5;
        } else if (key.equalsIgnoreCase("right_alt")) {
            return 0xe6;
        } else if (key.equalsIgnoreCase("right_win")) {
            return 0xe7;
        } else if (key.equalsIgnoreCase("mouseleft")) {
            // The mouse buttons use 0xfb to 0xfd, the highest codes here. keyEntryFor gives them
            // slot offsets 104, 106 and 105. decodeHotspots has fixed slots for 104 and 106 in the
            // blocks for types 2, 3, 6, 7, 8, 10 and 11, while 105 is placed only by type 1
            // records.
            return 0xfd;
        } else if (key.equalsIgnoreCase("mouseright")) {
            return 0xfc;
        } else if (key.equalsIgnoreCase("mousemiddle")) {
            return 0xfb;
        } else {
            //无对应按键key 时
            return -1;
        }
    }

    /**
     * @Description: 逻辑 keycode 对应按键名称、上报码与按钮索引
     * @param key 逻辑 keycode
     * @return 无对应按键时返回默认的 KeyEntry
     */

    public static KeyEntry keyEntryFor(int key) {
        // Each branch returns a name, a report code and a slot index. decodeHotspots uses the
        // index directly as a position in its 441-slot array, so the type 1 slot for a key is
        // ps[index]. Indices 0 to 103 run without gaps across the keyboard keys. Changing an index
        // moves that key's slot for every record type.
        // Codes are compared as ints, so callers must pass the unsigned value. decodeHotspots
        // masks the record byte with 255 first; without that, a code such as 0xe0 would arrive as
        // -32 and match nothing.
        if (key == 0x1e) {
            // The third value is a slot offset. decodeHotspots uses it as the slot itself for type
            // 1 records. For types 2, 3, 6, 7, 8, 10 and 11 it adds a block base only when the
            // offset is below 30, so by that rule only the first 30 keys here, "1" through ".",
            // reach those blocks. Type 4 stops at offset 27.
            return new KeyEntry("1", 0x1e, 0);
        } else if (key == 0x1f) {
            return new KeyEntry("2", 0x1f, 1);
        } else if (key == 0x20) {
            return new KeyEntry("3", 0x20, 2);
        } else if (key == 0x21) {
            return new KeyEntry("4", 0x21, 3);
        } else if (key == 0x22) {
            return new KeyEntry("5", 0x22, 4);
        } else if (key == 0x23) {
            return new KeyEntry("6", 0x23, 5);
        } else if (key == 0x14) {
            return new KeyEntry("q", 0x14, 6);
        } else if (key == 0x1a) {
            return new KeyEntry("w", 0x1a, 7);
        } else if (key == 0x08) {
            return new KeyEntry("e", 0x08, 8);
        } else if (key == 0x15) {
            return new KeyEntry("r", 0x15, 9);
        } else if (key == 0x17) {
            return new KeyEntry("t", 0x17, 10);
        } else if (key == 0x1c) {
            return new KeyEntry("y", 0x1c, 11);
        } else if (key == 0x04) {
            return new KeyEntry("a", 0x04, 12);
        } else if (key == 0x16) {
            return new KeyEntry("s", 0x16, 13);
        } else if (key == 0x07) {
            return new KeyEntry("d", 0x07, 14);
        } else if (key == 0x09) {
            return new KeyEntry("f", 0x09, 15);
        } else if (key == 0x0a) {
            return new KeyEntry("g", 0x0a, 16);
        } else if (key == 0x0b) {
            return new KeyEntry("h", 0x0b, 17);
        } else if (key == 0x1d) {
            return new KeyEntry("z", 0x1d, 18);
        } else if (key == 0x1b) {
            return new KeyEntry("x", 0x1b, 19);
        } else if (key == 0x06) {
            return new KeyEntry("c", 0x06, 20);
        } else if (key == 0x19) {
            return new KeyEntry("v", 0x19, 21);
        } else if (key == 0x05) {
            return new KeyEntry("b", 0x05, 22);
        } else if (key == 0x11) {
            return new KeyEntry("n", 0x11, 23);
        } else if (key == 0x0e) {
            return new KeyEntry("k", 0x0e, 24);
        } else if (key == 0x10) {
            return new KeyEntry("m", 0x10, 25);
        } else if (key == 0x12) {
            return new KeyEntry("o", 0x12, 26);
        } else if (key == 0x13) {
            return new KeyEntry("p", 0x13, 27);
        } else if (key == 0x36) {
            // 28 and 29 are the last offsets below 30, so "," and "." are the last keys that reach
            // the 30-slot blocks through their own offset. decodeHotspots hands these same two
            // offsets to mouseleft and mouseright inside those blocks.
            return new KeyEntry(",", 0x36, 28);
        } else if (key == 0x37) {
            return new KeyEntry(".", 0x37, 29);
        } else if (key == 0x0C) {
            return new KeyEntry("i", 0x0c, 30);
        } else if (key == 0x0D) {
            return new KeyEntry("j", 0x0d, 31);
        } else if (key == 0x0f) {
            return new KeyEntry("l", 0x0f, 32);
        } else if (key == 0x18) {
            return new KeyEntry("u", 0x18, 33);
        } else if (key == 0x24) {
            return new KeyEntry("7", 0x24, 34);
        } else if (key == 0x25) {
            return new KeyEntry("8", 0x25, 35);
        } else if (key == 0x26) {
            return new KeyEntry("9", 0x26, 36);
        } else if (key == 0x27) {
            return new KeyEntry("0", 0x27, 37);
        } else if (key == 0x28) {
            return new KeyEntry("enter", 0x28, 38);
        } else if (key == 0x29) {
            return new KeyEntry("esc", 0x29, 39);
        } else if (key == 0x2a) {
            return new KeyEntry("back", 0x2a, 40);
        } else if (key == 0x2b) {
            return new KeyEntry("tab", 0x2b, 41);
        } else if (key == 0x2c) {
            return new KeyEntry("space", 0x2c, 42);
        } else if (key == 0x2d) {
            return new KeyEntry("-", 0x2d, 43);
        } else if (key == 0x2e) {
            return new KeyEntry("=", 0x2e, 44);
        } else if (key == 0x2f) {
            return new KeyEntry("[", 0x2f, 45);
        } else if (key == 0x30) {
            return new KeyEntry("]", 0x30, 46);
        } else if (key == 0x31) {
            return new KeyEntry("/", 0x31, 47);
        } else if (key == 0x33) {
            return new KeyEntry(";", 0x33, 48);
        } else if (key == 0x34) {
            return new KeyEntry("\"", 0x34, 49);
        } else if (key == 0x35) {
            return new KeyEntry("~", 0x35, 50);
        } else if (key == 0x38) {
            return new KeyEntry("\\", 0x38, 51);
        } else if (key == 0x39) {
            return new KeyEntry("caps", 0x39, 52);
        } else if (key == 0x3a) {
            return new KeyEntry("f1", 0x3a, 53);
        } else if (key == 0x3b) {
            return new KeyEntry("f2", 0x3b, 54);
        } else if (key == 0x3c) {
            // Offset 55 is the slot decodeHotspots fills from the center header fields, so a type
            // 1 record with code 0x3c also lands in ps[55]. Records are applied after the header,
            // so that record replaces the header values. encodeHotspots never makes a type 1
            // record from slot 55.
            return new KeyEntry("center", 0x3c, 55);
        } else if (key == 0x3d) {
            // Offset 56 is the mouse slot that the long header and type 9 records fill.
            // encodeHotspots reads offsetX for the long header from ps[56], whichever slot carries
            // the name "mouse".
            return new KeyEntry("mouse", 0x3d, 56);
        } else if (key == 0x3e) {
            return new KeyEntry("f5", 0x3e, 57);
        } else if (key == 0x3f) {
            return new KeyEntry("f6", 0x3f, 58);
        } else if (key == 0x40) {
            return new KeyEntry("f7", 0x40, 59);
        } else if (key == 0x41) {
            return new KeyEntry("f8", 0x41, 60);
        } else if (key == 0x42) {
            return new KeyEntry("f9", 0x42, 61);
        } else if (key == 0x43) {
            return new KeyEntry("f10", 0x43, 62);
        } else if (key == 0x44) {
            return new KeyEntry("f11", 0x44, 63);
        } else if (key == 0x45) {
            return new KeyEntry("f12", 0x45, 64);
        } else if (key == 0x46) {
            return new KeyEntry("printscreen", 0x46, 65);
        } else if (key == 0x47) {
            return new KeyEntry("scrollock", 0x47, 66);
        } else if (key == 0x48) {
            return new KeyEntry("pause", 0x48, 67);
        } else if (key == 0x49) {
            return new KeyEntry("ins", 0x49, 68);
        } else if (key == 0x4a) {
            return new KeyEntry("home", 0x4a, 69);
        } else if (key == 0x4b) {
            return new KeyEntry("pgup", 0x4b, 70);
        } else if (key == 0x4c) {
            return new KeyEntry("del", 0x4c, 71);
        } else if (key == 0x4d) {
            return new KeyEntry("end", 0x4d, 72);
        } else if (key == 0x4e) {
            return new KeyEntry("pgdn", 0x4e, 73);
        } else if (key == 0x4f) {
            return new KeyEntry("▶", 0x4f, 74);
        } else if (key == 0x50) {
            return new KeyEntry("◀", 0x50, 75);
        } else if (key == 0x51) {
            return new KeyEntry("▼", 0x51, 76);
        } else if (key == 0x52) {
            return new KeyEntry("▲", 0x52, 77);
        } else if (key == 0x53) {
            return new KeyEntry("numlock", 0x53, 78);
        } else if (key == 0x54) {
            return new KeyEntry("numslash", 0x54, 79);
        } else if (key == 0x55) {
            return new KeyEntry("numstar", 0x55, 80);
        } else if (key == 0x56) {
            return new KeyEntry("numneg", 0x56, 81);
        } else if (key == 0x57) {
            return new KeyEntry("numadd", 0x57, 82);
        } else if (key == 0x58) {
            return new KeyEntry("numenter", 0x58, 83);
        } else if (key == 0x59) {
            return new KeyEntry("num1", 0x59, 84);
        } else if (key == 0x5a) {
            return new KeyEntry("num2", 0x5a, 85);
        } else if (key == 0x5b) {
            return new KeyEntry("num3", 0x5b, 86);
        } else if (key == 0x5c) {
            return new KeyEntry("num4", 0x5c, 87);
        } else if (key == 0x5d) {
            return new KeyEntry("num5", 0x5d, 88);
        } else if (key == 0x5e) {
            return new KeyEntry("num6", 0x5e, 89);
        } else if (key == 0x5f) {
            return new KeyEntry("num7", 0x5f, 90);
        } else if (key == 0x60) {
            return new KeyEntry("num8", 0x60, 91);
        } else if (key == 0x61) {
            return new KeyEntry("num9", 0x61, 92);
        } else if (key == 0x62) {
            return new KeyEntry("num0", 0x62, 93);
        } else if (key == 0x63) {
            return new KeyEntry("numdot", 0x63, 94);
        } else if (key == 0x65) {
            return new KeyEntry("app", 0x65, 95);
        } else if (key == 0xe0) {
            return new KeyEntry("left_ctrl", 0xe0, 96);
        } else if (key == 0xe1) {
            return new KeyEntry("left_shift", 0xe1, 97);
        } else if (key == 0xe2) {
            // Offset 98 for left_alt is used by type 1 and type 4 records only. encodeHotspots
            // never writes slot 98 as type 1, so left_alt comes back out of a decoded array only
            // when slot 98 carries keyCode 2 from a type 4 record.
            return new KeyEntry("left_alt", 0xe2, 98);
        } else if (key == 0xe3) {
            return new KeyEntry("left_win", 0xe3, 99);
        } else if (key == 0xe4) {
            return new KeyEntry("right_ctrl", 0xe4, 100);
        } else if (key == 0xe5) {
            return new KeyEntry("right_shift", 0xe5, 101);
        } else if (key == 0xe6) {
            return new KeyEntry("right_alt", 0xe6, 102);
        } else if (key == 0xe7) {
            return new KeyEntry("right_win", 0xe7, 103);
        } else if (key == 0xfd) {
            // For the three mouse buttons the second value differs from the input code: 0xfd
            // yields 0x01 here, 0xfc yields 0x02 and 0xfb yields 0x03. For every other key the two
            // are equal. decodeHotspots reads only name and index from the result, so this
            // difference does not reach the slots.
            return new KeyEntry("mouseleft", 0x01, 104);
        } else if (key == 0xfc) {
            return new KeyEntry("mouseright", 0x02, 106);
        } else if (key == 0xfb) {
            // mousemiddle has offset 105, between the other two buttons. No branch in
            // decodeHotspots maps offset 105 into any block, so only type 1 records place it.
            return new KeyEntry("mousemiddle", 0x03, 105);
        } else {
            // Codes with no branch, such as 0x32 or 0x64, end up here and get KeyEntry's defaults.
            return new KeyEntry();
        }
    }

    /**
     * @Description: 解析配置文件
     * @param bytes 配置数据
     * @param resX  目标宽度
     * @param resY  目标高度
     * @return 按钮配置数组
     */

    public static ButtonProfile[] decodeHotspots(byte[] bytes, float resX, float resY) {
        // Layout read here: bytes 3-4 hold the preset count, 5-6 srcHeight that mirrors and
        // scales every y, and 7-8 srcWidth that scales every x. For a preset count of 4,
        // records start at byte 10. For any other count, bytes 9-19 hold the mouse and center
        // fields and records start at byte 24. Each record is 10 bytes. Bytes 0-2 are not read.
        // bytes must hold at least 9 bytes, and at least 20 when the count is not 4, or the header
        // reads throw ArrayIndexOutOfBoundsException. The record loop, by contrast, stops at the
        // end of the data. The preset count is also stored in AppSettings.defaultPresetCount,
        // which encodeHotspots reads to choose its layout, so a decode changes how the next encode
        // is laid out.
        int index;
        // The slots hold all record types side by side. Slots 0-106 take type 1 by key offset.
        // Slots 107-136 and 137-166 hold type 2 start and end points, 167-194 hold type 4, and
        // 231-260 and 261-290 hold type 3. Then come 30-slot blocks at 291 (type 6), 321 (type 7),
        // 351 (type 8), 381 (type 11) and 411 (type 10). The last block ends at 440, the highest
        // index written, so any shorter array makes records in that block throw.
        ButtonProfile[] ps = new ButtonProfile[441];
        EventRecord record = null;
        // Every slot starts with keyCode -1, name "-1" and x and y of -1. Most branches of
        // encodeHotspots treat name "-1" or x -1 as an empty slot, so slots that no record touches
        // are not written back out. Fields not set here keep whatever a new ButtonProfile holds.
        for (int i = 0; i < ps.length; i++) {
            ps[i] = new ButtonProfile();
            //对按钮配置数组初始化默认值
            ps[i].keyCode = -1;
            ps[i].name = "-1";
            ps[i].x = -1;
            ps[i].y = -1;
        }
        //赋值分辩率 像素分辩率
        int srcHeight = ConfigUtils.combineBytes(bytes[5], bytes[6]);
        // Every x is divided by srcWidth and every y by srcHeight as floats. If either is 0 the
        // division gives infinity or NaN instead of throwing. The int cast then turns positive
        // infinity into Integer.MAX_VALUE, negative infinity into Integer.MIN_VALUE and NaN into
        // 0.
        int srcWidth = ConfigUtils.combineBytes(bytes[7], bytes[8]);
        // The count is stored before it is tested, and the record loop tests it again, so besides
        // the header layout it also decides whether type 9 records take effect.
        AppSettings.defaultPresetCount = ConfigUtils.combineBytes(bytes[3], bytes[4]);
        // Only the exact value 4 selects the short header. Any other value, including 3, 0 or an
        // unexpected count, takes the long header and reads mouse and center from bytes 9-19.
        // Output from encodeHotspots under a count other than 3 or 4 has zeros there, which decode
        // to a mouse x of 0 and a y of about resY.
        if (AppSettings.defaultPresetCount == 4) {
            index = 10;
        } else {
            // In the long header the mouse position occupies bytes 9-12, y pair first and x pair
            // second, and goes straight into slot 56. A later type 1 record for code 0x3d, applied
            // after the header, replaces these values.
            ps[56].keyCode = -1;
            ps[56].name = "mouse";
            // Every x is converted like this. For example, stored 960 with srcWidth 1920 and resX
            // 1280 gives 960 * 1280 / 1920 = 640. The int cast truncates toward zero.
            ps[56].x = (int) ((((float) ConfigUtils.combineBytes(bytes[11], bytes[12])) * resX) / ((float) srcWidth));
            // y is stored mirrored against srcHeight. For example, srcHeight 1080, stored 780 and
            // resY 720 give (1080 - 780) * 720 / 1080 = 200. This reverses the h - y that
            // encodeHotspots writes.
            ps[56].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(bytes[9], bytes[10]))) * resY) / ((float) srcHeight));
            // Every slot this method fills gets all four labels set to "-1", the same string used
            // for an unset name.
            ps[56].labelTop = "-1";
            ps[56].labelBottom = "-1";
            ps[56].labelLeft = "-1";
            ps[56].labelRight = "-1";
            // bytes[13] is a signed Java byte, so stored values from 0x80 up arrive negative.
            // encodeHotspots writes this byte back from ps[56].offsetX with a (byte) cast.
            ps[56].offsetX = bytes[13];
            ps[55].keyCode = -1;
            ps[55].name = "center";
            // As for the mouse, the center's y pair comes before its x pair: y is in bytes 14-15
            // and x in 16-17, each converted with the same scaling and mirroring.
            ps[55].x = (int) ((((float) ConfigUtils.combineBytes(bytes[16], bytes[17])) * resX) / ((float) srcWidth));
            ps[55].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(bytes[14], bytes[15]))) * resY) / ((float) srcHeight));
            ps[55].labelTop = "-1";
            ps[55].labelBottom = "-1";
            ps[55].labelLeft = "-1";
            ps[55].labelRight = "-1";
            // The center radius is a two-byte value. Unlike x and y it is neither scaled by resX
            // or resY nor mirrored, and encodeHotspots writes it back unchanged into bytes 18-19.
            ps[55].radius = ConfigUtils.combineBytes(bytes[18], bytes[19]);
            index = 24;
        }
        // Records are first collected in data order and only then applied. When two records target
        // the same slot, the later one in the data is the one that stays.
        ArrayList<EventRecord> records = new ArrayList<>();
        //每条按键记录占 10 个字节
        for (int i = 0; i < MyApplication.getDeviceProfile().getMaxKeyCount(); i++) {
            if (bytes.length - 1 < (i * 10) + index + 9) {
                break;
            }

            // Fields are copied as raw bytes, and the coordinate pairs stay split until a slot is
            // filled. Going by the code, X1 and Y1 carry the mirrored y and X2 and Y2 carry x. For
            // two-point types, param1 and param2 carry the end y and param3 and param4 the end x.
            record = new EventRecord();
            record.setType(bytes[(i * 10) + index]);
            record.setKeyCode(bytes[(i * 10) + index + 1]);
            record.setX1(bytes[(i * 10) + index + 2]);
            record.setY1(bytes[(i * 10) + index + 3]);
            record.setX2(bytes[(i * 10) + index + 4]);
            record.setY2(bytes[(i * 10) + index + 5]);
            record.setParam1(bytes[(i * 10) + index + 6]);
            record.setParam2(bytes[(i * 10) + index + 7]);
            record.setParam3(bytes[(i * 10) + index + 8]);
            record.setParam4(bytes[(i * 10) + index + 9]);
            records.add(record);
        }
        for (int i = 0; i < records.size(); i++) {
            // keyEntryFor is called for every record, type 9 included, even though a type 9
            // record's key code has no effect on where it goes.
            int code = records.get(i).getKeyCode() & 255;
            KeyEntry key = keyEntryFor(code);
            // Type 9 records take effect only under preset count 4, where there is no mouse
            // header. Under any other count they match none of the branches below and change
            // nothing. Their position is read from the same bytes as any other point.
            if (AppSettings.defaultPresetCount == 4 && (records.get(i)).getType() == 9) {
                ps[56].keyCode = -1;
                ps[56].name = "mouse";
                ps[56].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                ps[56].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                ps[56].labelTop = "-1";
                ps[56].labelBottom = "-1";
                ps[56].labelLeft = "-1";
                ps[56].labelRight = "-1";
                // param1 to param3 become radius, offsetX and delay, the same three fields
                // encodeHotspots packs into its type 9 record in that order. Each is a single
                // byte, unlike the two-byte center radius of the long header.
                ps[56].radius = records.get(i).getParam1();
                ps[56].offsetX = records.get(i).getParam2();
                ps[56].delay = records.get(i).getParam3();
            }

            // Type 1 places the key at its own offset, ps[key.index], with no range test. Any key
            // keyEntryFor maps, including center, mouse, the modifiers and the mouse buttons,
            // therefore lands somewhere in slots 0-106.
            if (((records.get(i).getType() == 1))) {
                // A type 1 slot keeps keyCode -1. The multi-slot blocks set keyCode to 1 (type 2),
                // 2 (type 4), 4 (type 3), 5 (type 6), 6 (type 7), 8 (type 8), 11 (type 11) or 10
                // (type 10), and encodeHotspots tests these markers to choose which record type to
                // write.
                ps[key.index].keyCode = -1;

                ps[key.index].name = key.name;
                ps[key.index].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                ps[key.index].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                // param1 becomes minValue, the field encodeHotspots writes back into param1 of a
                // type 1 record.
                ps[key.index].minValue = records.get(i).getParam1();
                ps[key.index].labelTop = "-1";
                ps[key.index].labelBottom = "-1";
                ps[key.index].labelLeft = "-1";
                ps[key.index].labelRight = "-1";
            } else if (((records.get(i).getType() == 2))) {
                // Type 2 holds two points. The start goes to block 107 and the end, read from
                // param1 to param4, to block 137, 30 slots further on. Both get keyCode 1 and the
                // same name. Offsets 0-29 place keys directly, and six other keys get fixed
                // offsets in the branches below. A type 2 record for any other key is dropped.
                if (key.index < 30) {
                    ps[key.index + 107].keyCode = 1;
                    ps[key.index + 107].name = key.name;
                    ps[key.index + 107].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[key.index + 107].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[key.index + 107].labelTop = "-1";
                    ps[key.index + 107].labelBottom = "-1";
                    ps[key.index + 107].labelLeft = "-1";
                    ps[key.index + 107].labelRight = "-1";
                    ps[key.index + 137].keyCode = 1;
                    ps[key.index + 137].name = key.name;
                    // The end point uses the same conversion on the param bytes. For example, with
                    // srcWidth 1920 and resX 1280, a stored end x of 1500 becomes 1500 * 1280 /
                    // 1920 = 1000.
                    ps[key.index + 137].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getParam3(), records.get(i).getParam4())) * resX) / ((float) srcWidth));
                    ps[key.index + 137].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getParam1(), records.get(i).getParam2()))) * resY) / ((float) srcHeight));
                    ps[key.index + 137].labelTop = "-1";
                    ps[key.index + 137].labelBottom = "-1";
                    ps[key.index + 137].labelLeft = "-1";
                    ps[key.index + 137].labelRight = "-1";
                }
                // mouseleft takes offset 28 of both blocks, slots 135 and 165. These are the same
                // slots "," reaches through its own offset, so type 2 records for these two keys
                // overwrite each other and the later one stays.
                if (key.index == 104) {
                    ps[135].keyCode = 1;
                    ps[135].name = key.name;
                    ps[135].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[135].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[135].labelTop = "-1";
                    ps[135].labelBottom = "-1";
                    ps[135].labelLeft = "-1";
                    ps[135].labelRight = "-1";
                    ps[165].keyCode = 1;
                    ps[165].name = key.name;
                    ps[165].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getParam3(), records.get(i).getParam4())) * resX) / ((float) srcWidth));
                    ps[165].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getParam1(), records.get(i).getParam2()))) * resY) / ((float) srcHeight));
                    ps[165].labelTop = "-1";
                    ps[165].labelBottom = "-1";
                    ps[165].labelLeft = "-1";
                    ps[165].labelRight = "-1";
                }
                // mouseright takes offset 29, slots 136 and 166, the same pair that "." reaches;
                // the later record for either key stays.
                if (key.index == 106) {
                    ps[136].keyCode = 1;
                    ps[136].name = key.name;
                    ps[136].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[136].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[136].labelTop = "-1";
                    ps[136].labelBottom = "-1";
                    ps[136].labelLeft = "-1";
                    ps[136].labelRight = "-1";
                    ps[166].keyCode = 1;
                    ps[166].name = key.name;
                    ps[166].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getParam3(), records.get(i).getParam4())) * resX) / ((float) srcWidth));
                    ps[166].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getParam1(), records.get(i).getParam2()))) * resY) / ((float) srcHeight));
                    ps[166].labelTop = "-1";
                    ps[166].labelBottom = "-1";
                    ps[166].labelLeft = "-1";
                    ps[166].labelRight = "-1";
                }

                // tab (offset 41) is mapped to offset 23 of the two blocks, slots 130 and 160,
                // which "n" also reaches.
                if (key.index == 41) {
                    ps[130].keyCode = 1;
                    ps[130].name = key.name;
                    ps[130].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[130].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[130].labelTop = "-1";
                    ps[130].labelBottom = "-1";
                    ps[130].labelLeft = "-1";
                    ps[130].labelRight = "-1";
                    ps[160].keyCode = 1;
                    ps[160].name = key.name;
                    ps[160].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getParam3(),records.get(i).getParam4() )) * resX) / ((float) srcWidth));
                    ps[160].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getParam1(), records.get(i).getParam2()))) * resY) / ((float) srcHeight));
                    ps[160].labelTop = "-1";
                    ps[160].labelBottom = "-1";
                    ps[160].labelLeft = "-1";
                    ps[160].labelRight = "-1";
                }
                // space (offset 42) is mapped to offset 14, slots 121 and 151, shared with "d".
                if (key.index == 42) {
                    ps[121].keyCode = 1;
                    ps[121].name = key.name;
                    ps[121].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[121].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[121].labelTop = "-1";
                    ps[121].labelBottom = "-1";
                    ps[121].labelLeft = "-1";
                    ps[121].labelRight = "-1";
                    ps[151].keyCode = 1;
                    ps[151].name = key.name;
                    ps[151].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getParam3(), records.get(i).getParam4())) * resX) / ((float) srcWidth));
                    ps[151].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getParam1(), records.get(i).getParam2()))) * resY) / ((float) srcHeight));
                    ps[151].labelTop = "-1";
                    ps[151].labelBottom = "-1";
                    ps[151].labelLeft = "-1";
                    ps[151].labelRight = "-1";
                }
                // left_ctrl (offset 96) is mapped to offset 12, slots 119 and 149, shared with
                // "a".
                if (key.index == 96) {
                    ps[119].keyCode = 1;
                    ps[119].name = key.name;
                    ps[119].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[119].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[119].labelTop = "-1";
                    ps[119].labelBottom = "-1";
                    ps[119].labelLeft = "-1";
                    ps[119].labelRight = "-1";
                    ps[149].keyCode = 1;
                    ps[149].name = key.name;
                    ps[149].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getParam3(), records.get(i).getParam4())) * resX) / ((float) srcWidth));
                    ps[149].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getParam1(), records.get(i).getParam2()))) * resY) / ((float) srcHeight));
                    ps[149].labelTop = "-1";
                    ps[149].labelBottom = "-1";
                    ps[149].labelLeft = "-1";
                    ps[149].labelRight = "-1";
                }
                // left_shift (offset 97) is mapped to offset 13, slots 120 and 150, shared with
                // "s".
                if (key.index == 97) {
                    ps[120].keyCode = 1;
                    ps[120].name = key.name;
                    ps[120].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[120].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[120].labelTop = "-1";
                    ps[120].labelBottom = "-1";
                    ps[120].labelLeft = "-1";
                    ps[120].labelRight = "-1";
                    ps[150].keyCode = 1;
                    ps[150].name = key.name;
                    ps[150].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getParam3(), records.get(i).getParam4())) * resX) / ((float) srcWidth));
                    ps[150].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getParam1(), records.get(i).getParam2()))) * resY) / ((float) srcHeight));
                    ps[150].labelTop = "-1";
                    ps[150].labelBottom = "-1";
                    ps[150].labelLeft = "-1";
                    ps[150].labelRight = "-1";
                }
            }
            // Type 3 repeats the two-point layout of type 2 with keyCode 4, putting starts in
            // block 231 and ends in block 261, 124 slots above the type 2 blocks. Offsets 0-29
            // place keys directly, and only the six keys handled below are placed otherwise.
            if ((records.get(i).getType() == 3)) {
                if (key.index < 30) {
                    ps[key.index + 231].keyCode = 4;
                    ps[key.index + 231].name = key.name;
                    ps[key.index + 231].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[key.index + 231].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[key.index + 231].labelTop = "-1";
                    ps[key.index + 231].labelBottom = "-1";
                    ps[key.index + 231].labelLeft = "-1";
                    ps[key.index + 231].labelRight = "-1";
                    ps[key.index + 261].keyCode = 4;
                    ps[key.index + 261].name = key.name;
                    ps[key.index + 261].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getParam3(), records.get(i).getParam4())) * resX) / ((float) srcWidth));
                    ps[key.index + 261].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getParam1(), records.get(i).getParam2()))) * resY) / ((float) srcHeight));
                    ps[key.index + 261].labelTop = "-1";
                    ps[key.index + 261].labelBottom = "-1";
                    ps[key.index + 261].labelLeft = "-1";
                    ps[key.index + 261].labelRight = "-1";
                }

                // The six fixed keys keep the type 2 offsets here. mouseleft, mouseright, tab,
                // space, left_ctrl and left_shift go to 259/289, 260/290, 254/284, 245/275,
                // 243/273 and 244/274, again shared with ",", ".", "n", "d", "a" and "s".
                if (key.index == 104) {
                    ps[259].keyCode = 4;
                    ps[259].name = key.name;
                    ps[259].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[259].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[259].labelTop = "-1";
                    ps[259].labelBottom = "-1";
                    ps[259].labelLeft = "-1";
                    ps[259].labelRight = "-1";
                    ps[289].keyCode = 4;
                    ps[289].name = key.name;
                    ps[289].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getParam3(), records.get(i).getParam4())) * resX) / ((float) srcWidth));
                    ps[289].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getParam1(), records.get(i).getParam2()))) * resY) / ((float) srcHeight));
                    ps[289].labelTop = "-1";
                    ps[289].labelBottom = "-1";
                    ps[289].labelLeft = "-1";
                    ps[289].labelRight = "-1";
                }
                if (key.index == 106) {
                    ps[260].keyCode = 4;
                    ps[260].name = key.name;
                    ps[260].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[260].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[260].labelTop = "-1";
                    ps[260].labelBottom = "-1";
                    ps[260].labelLeft = "-1";
                    ps[260].labelRight = "-1";
                    ps[290].keyCode = 4;
                    ps[290].name = key.name;
                    ps[290].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getParam3(), records.get(i).getParam4())) * resX) / ((float) srcWidth));
                    ps[290].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getParam1(), records.get(i).getParam2()))) * resY) / ((float) srcHeight));
                    ps[290].labelTop = "-1";
                    ps[290].labelBottom = "-1";
                    ps[290].labelLeft = "-1";
                    ps[290].labelRight = "-1";
                }

                if (key.index == 41) {
                    ps[254].keyCode = 4;
                    ps[254].name = key.name;
                    ps[254].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[254].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[254].labelTop = "-1";
                    ps[254].labelBottom = "-1";
                    ps[254].labelLeft = "-1";
                    ps[254].labelRight = "-1";
                    ps[284].keyCode = 4;
                    ps[284].name = key.name;
                    ps[284].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getParam3(), records.get(i).getParam4())) * resX) / ((float) srcWidth));
                    ps[284].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getParam1(), records.get(i).getParam2()))) * resY) / ((float) srcHeight));
                    ps[284].labelTop = "-1";
                    ps[284].labelBottom = "-1";
                    ps[284].labelLeft = "-1";
                    ps[284].labelRight = "-1";
                }
                if (key.index == 42) {
                    ps[245].keyCode = 4;
                    ps[245].name = key.name;
                    ps[245].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[245].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[245].labelTop = "-1";
                    ps[245].labelBottom = "-1";
                    ps[245].labelLeft = "-1";
                    ps[245].labelRight = "-1";
                    ps[275].keyCode = 4;
                    ps[275].name = key.name;
                    ps[275].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getParam3(), records.get(i).getParam4())) * resX) / ((float) srcWidth));
                    ps[275].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getParam1(), records.get(i).getParam2()))) * resY) / ((float) srcHeight));
                    ps[275].labelTop = "-1";
                    ps[275].labelBottom = "-1";
                    ps[275].labelLeft = "-1";
                    ps[275].labelRight = "-1";
                }
                if (key.index == 96) {
                    ps[243].keyCode = 4;
                    ps[243].name = key.name;
                    ps[243].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[243].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[243].labelTop = "-1";
                    ps[243].labelBottom = "-1";
                    ps[243].labelLeft = "-1";
                    ps[243].labelRight = "-1";
                    ps[273].keyCode = 4;
                    ps[273].name = key.name;
                    ps[273].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getParam3(), records.get(i).getParam4())) * resX) / ((float) srcWidth));
                    ps[273].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getParam1(), records.get(i).getParam2()))) * resY) / ((float) srcHeight));
                    ps[273].labelTop = "-1";
                    ps[273].labelBottom = "-1";
                    ps[273].labelLeft = "-1";
                    ps[273].labelRight = "-1";
                }
                if (key.index == 97) {
                    ps[244].keyCode = 4;
                    ps[244].name = key.name;
                    ps[244].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[244].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[244].labelTop = "-1";
                    ps[244].labelBottom = "-1";
                    ps[244].labelLeft = "-1";
                    ps[244].labelRight = "-1";
                    ps[274].keyCode = 4;
                    ps[274].name = key.name;
                    ps[274].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getParam3(), records.get(i).getParam4())) * resX) / ((float) srcWidth));
                    ps[274].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getParam1(), records.get(i).getParam2()))) * resY) / ((float) srcHeight));
                    ps[274].labelTop = "-1";
                    ps[274].labelBottom = "-1";
                    ps[274].labelLeft = "-1";
                    ps[274].labelRight = "-1";
                }
            }
            // Type 6 keeps only a start point, in block 291 with keyCode 5. encodeHotspots writes
            // a fixed 0x03 into param1 for this type, and none of param1 to param4 is read back
            // here. The fixed keys use the type 2 offsets: slots 319, 320, 303, 304, 305 and 314.
            if ((records.get(i).getType() == 6)) {
                if (key.index < 30) {
                    ps[key.index + 291].keyCode = 5;
                    ps[key.index + 291].name = key.name;
                    ps[key.index + 291].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[key.index + 291].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[key.index + 291].labelTop = "-1";
                    ps[key.index + 291].labelBottom = "-1";
                    ps[key.index + 291].labelLeft = "-1";
                    ps[key.index + 291].labelRight = "-1";
                }

                if (key.index == 104) {
                    ps[319].keyCode = 5;
                    ps[319].name = key.name;
                    ps[319].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[319].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[319].labelTop = "-1";
                    ps[319].labelBottom = "-1";
                    ps[319].labelLeft = "-1";
                    ps[319].labelRight = "-1";
                }
                if (key.index == 106) {
                    ps[320].keyCode = 5;
                    ps[320].name = key.name;
                    ps[320].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[320].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[320].labelTop = "-1";
                    ps[320].labelBottom = "-1";
                    ps[320].labelLeft = "-1";
                    ps[320].labelRight = "-1";
                }

                if (key.index == 96) {
                    ps[303].keyCode = 5;
                    ps[303].name = key.name;
                    ps[303].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[303].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[303].labelTop = "-1";
                    ps[303].labelBottom = "-1";
                    ps[303].labelLeft = "-1";
                    ps[303].labelRight = "-1";
                }
                if (key.index == 97) {
                    ps[304].keyCode = 5;
                    ps[304].name = key.name;
                    ps[304].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[304].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[304].labelTop = "-1";
                    ps[304].labelBottom = "-1";
                    ps[304].labelLeft = "-1";
                    ps[304].labelRight = "-1";
                }
                if (key.index == 42) {
                    ps[305].keyCode = 5;
                    ps[305].name = key.name;
                    ps[305].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[305].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[305].labelTop = "-1";
                    ps[305].labelBottom = "-1";
                    ps[305].labelLeft = "-1";
                    ps[305].labelRight = "-1";
                }
                if (key.index == 41) {
                    ps[314].keyCode = 5;
                    ps[314].name = key.name;
                    ps[314].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[314].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[314].labelTop = "-1";
                    ps[314].labelBottom = "-1";
                    ps[314].labelLeft = "-1";
                    ps[314].labelRight = "-1";
                }
            }
            // Type 7 has the same single-point shape in block 321 with keyCode 6. encodeHotspots
            // gives it a fixed param1 of 0x0a, which is not read back. The fixed keys land in
            // slots 349, 350, 333, 334, 335 and 344.
            if ((records.get(i).getType() == 7)) {
                if (key.index < 30) {
                    ps[key.index + 321].keyCode = 6;
                    ps[key.index + 321].name = key.name;
                    ps[key.index + 321].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[key.index + 321].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[key.index + 321].labelTop = "-1";
                    ps[key.index + 321].labelBottom = "-1";
                    ps[key.index + 321].labelLeft = "-1";
                    ps[key.index + 321].labelRight = "-1";
                }
                if (key.index == 104) {
                    ps[349].keyCode = 6;
                    ps[349].name = key.name;
                    ps[349].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[349].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[349].labelTop = "-1";
                    ps[349].labelBottom = "-1";
                    ps[349].labelLeft = "-1";
                    ps[349].labelRight = "-1";
                }
                if (key.index == 106) {
                    ps[350].keyCode = 6;
                    ps[350].name = key.name;
                    ps[350].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[350].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[350].labelTop = "-1";
                    ps[350].labelBottom = "-1";
                    ps[350].labelLeft = "-1";
                    ps[350].labelRight = "-1";
                }

                if (key.index == 96) {
                    ps[333].keyCode = 6;
                    ps[333].name = key.name;
                    ps[333].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[333].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[333].labelTop = "-1";
                    ps[333].labelBottom = "-1";
                    ps[333].labelLeft = "-1";
                    ps[333].labelRight = "-1";
                }
                if (key.index == 97) {
                    ps[334].keyCode = 6;
                    ps[334].name = key.name;
                    ps[334].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[334].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[334].labelTop = "-1";
                    ps[334].labelBottom = "-1";
                    ps[334].labelLeft = "-1";
                    ps[334].labelRight = "-1";
                }
                if (key.index == 42) {
                    ps[335].keyCode = 6;
                    ps[335].name = key.name;
                    ps[335].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[335].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[335].labelTop = "-1";
                    ps[335].labelBottom = "-1";
                    ps[335].labelLeft = "-1";
                    ps[335].labelRight = "-1";
                }

                if (key.index == 41) {
                    ps[344].keyCode = 6;
                    ps[344].name = key.name;
                    ps[344].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[344].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[344].labelTop = "-1";
                    ps[344].labelBottom = "-1";
                    ps[344].labelLeft = "-1";
                    ps[344].labelRight = "-1";
                }


            }
            // Type 8 uses block 351 with keyCode 8 and keeps param1 as maxValue, which
            // encodeHotspots writes back as param1. The fixed keys land in slots 379, 380, 363,
            // 364, 365 and 374.
            if ((records.get(i).getType() == 8)) {
                if (key.index < 30) {
                    ps[key.index + 351].keyCode = 8;
                    ps[key.index + 351].name = key.name;
                    ps[key.index + 351].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[key.index + 351].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[key.index + 351].maxValue = records.get(i).getParam1();
                    ps[key.index + 351].labelTop = "-1";
                    ps[key.index + 351].labelBottom = "-1";
                    ps[key.index + 351].labelLeft = "-1";
                    ps[key.index + 351].labelRight = "-1";
                }
                if (key.index == 104) {
                    ps[379].keyCode = 8;
                    ps[379].name = key.name;
                    ps[379].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[379].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[379].maxValue = records.get(i).getParam1();
                    ps[379].labelTop = "-1";
                    ps[379].labelBottom = "-1";
                    ps[379].labelLeft = "-1";
                    ps[379].labelRight = "-1";
                }
                if (key.index == 106) {
                    ps[380].keyCode = 8;
                    ps[380].name = key.name;
                    ps[380].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[380].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[380].maxValue = records.get(i).getParam1();
                    ps[380].labelTop = "-1";
                    ps[380].labelBottom = "-1";
                    ps[380].labelLeft = "-1";
                    ps[380].labelRight = "-1";
                }

                if (key.index == 96) {
                    ps[363].keyCode = 8;
                    ps[363].name = key.name;
                    ps[363].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[363].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[363].maxValue = records.get(i).getParam1();
                    ps[363].labelTop = "-1";
                    ps[363].labelBottom = "-1";
                    ps[363].labelLeft = "-1";
                    ps[363].labelRight = "-1";
                }
                if (key.index == 97) {
                    ps[364].keyCode = 8;
                    ps[364].name = key.name;
                    ps[364].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[364].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[364].maxValue = records.get(i).getParam1();
                    ps[364].labelTop = "-1";
                    ps[364].labelBottom = "-1";
                    ps[364].labelLeft = "-1";
                    ps[364].labelRight = "-1";
                }
                if (key.index == 42) {
                    ps[365].keyCode = 8;
                    ps[365].name = key.name;
                    ps[365].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[365].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[365].maxValue = records.get(i).getParam1();
                    ps[365].labelTop = "-1";
                    ps[365].labelBottom = "-1";
                    ps[365].labelLeft = "-1";
                    ps[365].labelRight = "-1";
                }

                if (key.index == 41) {
                    ps[374].keyCode = 8;
                    ps[374].name = key.name;
                    ps[374].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[374].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[374].maxValue = records.get(i).getParam1();
                    ps[374].labelTop = "-1";
                    ps[374].labelBottom = "-1";
                    ps[374].labelLeft = "-1";
                    ps[374].labelRight = "-1";
                }


            }

            // Type 11 uses block 381 with keyCode 11. param1 becomes radius and param2 becomes
            // offsetX, the same one-byte fields encodeHotspots masks back into those params. The
            // fixed keys land in slots 409, 410, 393, 394, 395 and 404.
            if ((records.get(i).getType() == 11)) {
                if (key.index < 30) {
                    ps[key.index + 381].keyCode = 11;
                    ps[key.index + 381].name = key.name;
                    ps[key.index + 381].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[key.index + 381].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[key.index + 381].radius = records.get(i).getParam1();
                    ps[key.index + 381].offsetX = records.get(i).getParam2();

                    ps[key.index + 381].labelTop = "-1";
                    ps[key.index + 381].labelBottom = "-1";
                    ps[key.index + 381].labelLeft = "-1";
                    ps[key.index + 381].labelRight = "-1";
                }
                if (key.index == 104) {
                    ps[409].keyCode = 11;
                    ps[409].name = key.name;
                    ps[409].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[409].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[409].radius = records.get(i).getParam1();
                    ps[409].offsetX = records.get(i).getParam2();

                    ps[409].labelTop = "-1";
                    ps[409].labelBottom = "-1";
                    ps[409].labelLeft = "-1";
                    ps[409].labelRight = "-1";
                }
                if (key.index == 106) {
                    ps[410].keyCode = 11;
                    ps[410].name = key.name;
                    ps[410].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[410].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[410].radius = records.get(i).getParam1();
                    ps[410].offsetX = records.get(i).getParam2();

                    ps[410].labelTop = "-1";
                    ps[410].labelBottom = "-1";
                    ps[410].labelLeft = "-1";
                    ps[410].labelRight = "-1";
                }

                if (key.index == 96) {
                    ps[393].keyCode = 11;
                    ps[393].name = key.name;
                    ps[393].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[393].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[393].radius = records.get(i).getParam1();
                    ps[393].offsetX = records.get(i).getParam2();

                    ps[393].labelTop = "-1";
                    ps[393].labelBottom = "-1";
                    ps[393].labelLeft = "-1";
                    ps[393].labelRight = "-1";
                }
                if (key.index == 97) {
                    ps[394].keyCode = 11;
                    ps[394].name = key.name;
                    ps[394].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[394].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[394].radius = records.get(i).getParam1();
                    ps[394].offsetX = records.get(i).getParam2();

                    ps[394].labelTop = "-1";
                    ps[394].labelBottom = "-1";
                    ps[394].labelLeft = "-1";
                    ps[394].labelRight = "-1";
                }
                if (key.index == 42) {
                    ps[395].keyCode = 11;
                    ps[395].name = key.name;
                    ps[395].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[395].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[395].radius = records.get(i).getParam1();
                    ps[395].offsetX = records.get(i).getParam2();
                    ps[395].labelTop = "-1";
                    ps[395].labelBottom = "-1";
                    ps[395].labelLeft = "-1";
                    ps[395].labelRight = "-1";
                }

                if (key.index == 41) {
                    ps[404].keyCode = 11;
                    ps[404].name = key.name;
                    ps[404].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[404].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[404].radius = records.get(i).getParam1();
                    ps[404].offsetX = records.get(i).getParam2();

                    ps[404].labelTop = "-1";
                    ps[404].labelBottom = "-1";
                    ps[404].labelLeft = "-1";
                    ps[404].labelRight = "-1";
                }
            }

            // Type 10 uses the last block, 411-440, with keyCode 10. The offsets are chosen so
            // that mouseright's slot, 411 + 29 = 440, is the final element of the 441-slot array.
            if ((records.get(i).getType() == 10)) {
                if (key.index < 30) {
                    ps[key.index + 411].keyCode = 10;
                    ps[key.index + 411].name = key.name;
                    ps[key.index + 411].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[key.index + 411].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    // The params are read in the order offsetY, offsetX, radius, the same order
                    // encodeHotspots writes them.
                    ps[key.index + 411].offsetY = records.get(i).getParam1();
                    ps[key.index + 411].offsetX = records.get(i).getParam2();
                    ps[key.index + 411].radius = records.get(i).getParam3();

                    ps[key.index + 411].labelTop = "-1";
                    ps[key.index + 411].labelBottom = "-1";
                    ps[key.index + 411].labelLeft = "-1";
                    ps[key.index + 411].labelRight = "-1";
                }

                if (key.index == 104) {
                    ps[439].keyCode = 10;
                    ps[439].name = key.name;
                    ps[439].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[439].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[439].offsetY = records.get(i).getParam1();
                    ps[439].offsetX = records.get(i).getParam2();
                    ps[439].radius = records.get(i).getParam3();

                    ps[439].labelTop = "-1";
                    ps[439].labelBottom = "-1";
                    ps[439].labelLeft = "-1";
                    ps[439].labelRight = "-1";
                }
                if (key.index == 106) {
                    ps[440].keyCode = 10;
                    ps[440].name = key.name;
                    ps[440].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[440].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[440].offsetY = records.get(i).getParam1();
                    ps[440].offsetX = records.get(i).getParam2();
                    ps[440].radius = records.get(i).getParam3();

                    ps[440].labelTop = "-1";
                    ps[440].labelBottom = "-1";
                    ps[440].labelLeft = "-1";
                    ps[440].labelRight = "-1";
                }

                if (key.index == 96) {
                    ps[423].keyCode = 10;
                    ps[423].name = key.name;
                    ps[423].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[423].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[423].offsetY = records.get(i).getParam1();
                    ps[423].offsetX = records.get(i).getParam2();
                    ps[423].radius = records.get(i).getParam3();
                    ps[423].labelTop = "-1";
                    ps[423].labelBottom = "-1";
                    ps[423].labelLeft = "-1";
                    ps[423].labelRight = "-1";
                }
                if (key.index == 97) {
                    ps[424].keyCode = 10;
                    ps[424].name = key.name;
                    ps[424].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[424].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[424].offsetY = records.get(i).getParam1();
                    ps[424].offsetX = records.get(i).getParam2();
                    ps[424].radius = records.get(i).getParam3();

                    ps[424].labelTop = "-1";
                    ps[424].labelBottom = "-1";
                    ps[424].labelLeft = "-1";
                    ps[424].labelRight = "-1";
                }
                if (key.index == 42) {
                    ps[425].keyCode = 10;
                    ps[425].name = key.name;
                    ps[425].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[425].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[425].offsetY = records.get(i).getParam1();
                    ps[425].offsetX = records.get(i).getParam2();
                    ps[425].radius = records.get(i).getParam3();


                    ps[425].labelTop = "-1";
                    ps[425].labelBottom = "-1";
                    ps[425].labelLeft = "-1";
                    ps[425].labelRight = "-1";
                }

                if (key.index == 41) {
                    ps[434].keyCode = 10;
                    ps[434].name = key.name;
                    ps[434].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[434].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[434].offsetY = records.get(i).getParam1();
                    ps[434].offsetX = records.get(i).getParam2();
                    ps[434].radius = records.get(i).getParam3();

                    ps[434].labelTop = "-1";
                    ps[434].labelBottom = "-1";
                    ps[434].labelLeft = "-1";
                    ps[434].labelRight = "-1";
                }

            }
            // Type 4 uses a 28-slot block from 167 to 194 with keyCode 2 and param1 kept as
            // maxValue. Only offsets 0-27 reach it, so ",", ".", tab, space and the mouse buttons
            // get no type 4 slot.
            if ((records.get(i).getType() == 4)) {

                if (key.index < 28) {
                    ps[key.index + 167].keyCode = 2;
                    ps[key.index + 167].name = key.name;
                    ps[key.index + 167].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[key.index + 167].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[key.index + 167].maxValue = records.get(i).getParam1();

                    ps[key.index + 167].labelTop = "-1";
                    ps[key.index + 167].labelBottom = "-1";
                    ps[key.index + 167].labelLeft = "-1";
                    ps[key.index + 167].labelRight = "-1";
                } else if (key.index == 96) {
                    ps[96].keyCode = 2;
                    ps[96].name = key.name;
                    ps[96].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[96].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[96].labelTop = "-1";
                    ps[96].labelBottom = "-1";
                    ps[96].labelLeft = "-1";
                    ps[96].labelRight = "-1";
                } else if (key.index == 97) {
                    ps[97].keyCode = 2;
                    ps[97].name = key.name;
                    ps[97].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[97].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[97].labelTop = "-1";
                    ps[97].labelBottom = "-1";
                    ps[97].labelLeft = "-1";
                    ps[97].labelRight = "-1";
                } else if (key.index == 98) {
                    ps[98].keyCode = 2;
                    ps[98].name = key.name;
                    ps[98].x = (int) ((((float) ConfigUtils.combineBytes(records.get(i).getX2(), records.get(i).getY2())) * resX) / ((float) srcWidth));
                    ps[98].y = (int) ((((float) (srcHeight - ConfigUtils.combineBytes(records.get(i).getX1(), records.get(i).getY1()))) * resY) / ((float) srcHeight));
                    ps[98].labelTop = "-1";
                    ps[98].labelBottom = "-1";
                    ps[98].labelLeft = "-1";
                    ps[98].labelRight = "-1";
                }
            }


        }

        // The returned array has the slot layout encodeHotspots reads, so it can be passed
        // straight back to it; slots no record reached keep the -1 defaults.
        return ps;
    }

    /**
     * @Description: 将按钮配置编码为字节数据，前两个字节写入校验码
     * @param ps  按钮配置数组
     * @param h   分辨率 X
     * @param w   分辨率 Y
     * @param len 输出数据长度
     * @return 编码后的字节数据
     */

    public static byte[] encodeHotspots(ButtonProfile[] ps, int h, int w, int len) {
        // h is the value every y is mirrored against, and it goes to bytes 5-6, which
        // decodeHotspots reads as srcHeight. w goes to bytes 7-8 and comes back as srcWidth. Slot
        // coordinates are written as they are, without scaling, so a later decode rescales x by
        // resX / w and y by resY / h.
        DebugLog.logInfo("resolutionX = " + h + ";  resolutionY = " + w + " :" + AppSettings.defaultPresetCount);
        // A new byte array starts all zero, so any byte no step writes stays 0, including unused
        // record space. len must be at least 9, or at least 24 when the count is 3 and a center
        // slot is set. Otherwise a header write throws ArrayIndexOutOfBoundsException.
        byte[] data = new byte[len];
        // Both values pass through ConfigUtils.shortToBytes, and each two-byte field below stores
        // element [1] at the lower offset and element [0] after it, the order decodeHotspots reads
        // back.
        byte[] heightBytes = ConfigUtils.shortToBytes(h);
        byte[] widthBytes = ConfigUtils.shortToBytes(w);
        // Byte 2 is 1 for the long header and 3 for the short one. decodeHotspots picks its layout
        // from bytes 3-4 instead, and byte 2 is the first byte the checksum covers.
        data[2] = 1;
        int index = 24;
        // Only count 4 selects the short header with records from byte 10. Every other count keeps
        // offset 24, matching how decodeHotspots chooses.
        if (AppSettings.defaultPresetCount == 4) {
            data[2] = 3;
            index = 10;
        }
        // The count is stored in bytes 3-4 in the same [1]-then-[0] order. Decoding this output
        // therefore sets AppSettings.defaultPresetCount back to the same value, provided
        // combineBytes reverses shortToBytes.
        byte[] presetCount = ConfigUtils.shortToBytes(AppSettings.defaultPresetCount);
        data[3] = presetCount[1];
        data[4] = presetCount[0];
        data[5] = heightBytes[1];
        data[6] = heightBytes[0];

        data[7] = widthBytes[1];
        data[8] = widthBytes[0];
        ArrayList<EventRecord> records = new ArrayList<>();
        for (int i = 0; i < ps.length; i++) {

            // Under count 3 the mouse and center go into the fixed header at bytes 9-23 and
            // produce no record. The slots are found by name, not index, so any slot named "mouse"
            // or "center" with x set writes these bytes. If several match, the highest index
            // writes last and wins.
            if (AppSettings.defaultPresetCount == 3) {
                //鼠标视角区域
                if (ps[i].name.equalsIgnoreCase("mouse") && ps[i].x != -1) {
                    // y is mirrored against h before it is written. For example, with h 720 and a
                    // slot y of 200 the stored value is 520. decodeHotspots turns that back into
                    // (720 - 520) * resY / 720, which is 200 again when resY is 720.
                    byte[] mouseYBytes = ConfigUtils.shortToBytes(h - ps[i].y);
                    byte[] mouseXBytes = ConfigUtils.shortToBytes(ps[i].x);
                    data[9] = mouseYBytes[1];
                    data[10] = mouseYBytes[0];
                    data[11] = mouseXBytes[1];
                    data[12] = mouseXBytes[0];

                    // offsetX is taken from slot 56, whichever slot matched the name, and the cast
                    // keeps its low eight bits.
                    data[13] = (byte) ps[56].offsetX;
                }
                //鼠标中心点位置
                if (ps[i].name.equalsIgnoreCase("center") && ps[i].x != -1) {
                    // The center fields fill bytes 14-19 in the order decodeHotspots reads them
                    // into slot 55: mirrored y, then x, then the radius without mirroring or
                    // scaling.
                    byte[] centerYBytes = ConfigUtils.shortToBytes(h - ps[i].y);
                    byte[] centerXBytes = ConfigUtils.shortToBytes(ps[i].x);
                    byte[] centerRadiusBytes = ConfigUtils.shortToBytes(ps[i].radius);
                    data[14] = centerYBytes[1];
                    data[15] = centerYBytes[0];
                    data[16] = centerXBytes[1];
                    data[17] = centerXBytes[0];
                    data[18] = centerRadiusBytes[1];
                    data[19] = centerRadiusBytes[0];
                    //固定写入
                    data[20] = 0x1a;
                    // Bytes 20-23 get these fixed values only when a center slot is set, and stay
                    // zero otherwise. decodeHotspots skips them because its records start at byte
                    // 24.
                    data[21] = 0x16;
                    data[22] = 0x04;
                    data[23] = 0x07;
                }

            } else if (AppSettings.defaultPresetCount == 4) {
                // Under count 4 the mouse and center become records instead of header fields, and
                // only slots 56 and 55 qualify. This branch does not test x, so slot 56 named
                // "mouse" yields a type 9 record even when its x is -1.
                if (ps[i].name.equalsIgnoreCase("mouse") && i == 56) {
                    byte[] mouseYBytes = ConfigUtils.shortToBytes(h - ps[i].y);
                    byte[] mouseXBytes = ConfigUtils.shortToBytes(ps[i].x);
                    EventRecord mouseEvent = new EventRecord();
                    mouseEvent.setType((byte) 0x09);
                    // The key code is toKeyCode of the slot's name, 0x3d for "mouse" in any case.
                    // decodeHotspots ignores the key code of type 9 records.
                    mouseEvent.setKeyCode((byte) toKeyCode(ps[i].name));
                    mouseEvent.setX1(mouseYBytes[1]);
                    mouseEvent.setY1(mouseYBytes[0]);
                    mouseEvent.setX2(mouseXBytes[1]);
                    mouseEvent.setY2(mouseXBytes[0]);
                    // radius, offsetX and delay are each cast to one byte, so values outside -128
                    // to 127 keep only their low eight bits. decodeHotspots reads them back as
                    // param1 to param3.
                    mouseEvent.setParam1((byte) ps[i].radius);
                    mouseEvent.setParam2((byte) ps[i].offsetX);
                    mouseEvent.setParam3((byte) ps[i].delay);
                    mouseEvent.setParam4((byte) 0x00);
                    records.add(mouseEvent);
                }
                // The center record is type 0x0c and is built from slot 55 only. Its layout
                // differs from every other record built here.
                if (ps[i].name.equalsIgnoreCase("center") && i == 55) {
                    byte[] centerRadiusBytes = ConfigUtils.shortToBytes(ps[i].radius);
                    EventRecord centerEvent = new EventRecord();

                    centerEvent.setType((byte) 0x0c);
                    centerEvent.setKeyCode((byte) toKeyCode(ps[i].name));
                    // The center position is not written as two-byte pairs. X1 and Y1 each hold
                    // one byte from ConfigUtils.unscaleForIndex, computed from the mirrored y
                    // against h and from x against w, and the casts keep only the low eight bits.
                    // X2 and Y2 carry the two-byte radius instead.
                    centerEvent.setX1((byte) (ConfigUtils.unscaleForIndex(h, h - ps[i].y)& 0xFF));
                    centerEvent.setY1((byte) ConfigUtils.unscaleForIndex(w, ps[i].x));
                    centerEvent.setX2(centerRadiusBytes[1]);
                    centerEvent.setY2(centerRadiusBytes[0]);

                    // These are the same four codes that data[20..23] gets under preset count 3.
                    centerEvent.setParam1((byte)0x1a);
                    centerEvent.setParam2((byte)0x16);
                    centerEvent.setParam3((byte)0x04);
                    centerEvent.setParam4((byte)0x07);


                    records.add(centerEvent);
                }

            }
            //基本普通按钮
            if (!ps[i].name.equals("-1") && ps[i].x != -1 && i < 107 && toKeyCode(ps[i].name) != -1 && i != 55 && i != 56 && i != 98) {

                // Type 1 records come from slots 0-106 that have a name toKeyCode knows and x set.
                // Slots 55, 56 and 98 are excluded: mouse and center are handled above, and slot
                // 98 is written only by the type 4 branch. Slots 96 and 97 are not excluded, so
                // when they carry keyCode 2 they yield this record and a type 4 record as well.
                byte[] yBytes = ConfigUtils.shortToBytes(h - ps[i].y);
                byte[] xBytes = ConfigUtils.shortToBytes(ps[i].x);
                EventRecord record = new EventRecord();
                //type
                record.setType((byte) 1);

                // The key code comes from the slot's name, not from its index or keyCode field, so
                // renaming a slot changes the key written even though the slot stays the same.
                record.setKeyCode((byte) toKeyCode(ps[i].name));
                record.setX1(yBytes[1]);
                record.setY1(yBytes[0]);
                record.setX2(xBytes[1]);
                record.setY2(xBytes[0]);

                // minValue is cast to one byte into param1, where decodeHotspots reads it back as
                // minValue. Params 2-4 are zero.
                record.setParam1((byte) ps[i].minValue);
                record.setParam2((byte) 0x00);

                record.setParam3((byte) 0x00);
                record.setParam4((byte) 0x00);
                records.add(record);

            }
            //类型 2：起点与终点（终点在 +30 的位置）
            if (ps[i].keyCode == 1 && ps[i].x != -1 && i > 106 && i < 137 && toKeyCode(ps[i].name) != -1) {

                // Only start slots 107-136 are visited, and each reads its end slot 30 higher. The
                // end slot is not tested, so an end slot left at its defaults passes x -1 and y h
                // - (-1) = h + 1 to shortToBytes.
                byte[] yBytes = ConfigUtils.shortToBytes(h - ps[i].y);
                byte[] xBytes = ConfigUtils.shortToBytes(ps[i].x);
                byte[] endYBytes = ConfigUtils.shortToBytes(h - ps[i + 30].y);
                byte[] endXBytes = ConfigUtils.shortToBytes(ps[i + 30].x);
                EventRecord record = new EventRecord();
                record.setType((byte) 2);
                // Here the key code comes from the end slot's name, while the other branches use
                // slot i. decodeHotspots gives both slots the same name, so after a decode they
                // agree.
                record.setKeyCode((byte) toKeyCode(ps[i + 30].name));
                record.setX1(yBytes[1]);
                record.setY1(yBytes[0]);
                record.setX2(xBytes[1]);
                record.setY2(xBytes[0]);
                // param1 to param4 carry the end point in the same y-then-x order as X1 to Y2, the
                // bytes decodeHotspots reads for the block 137 point.
                record.setParam1(endYBytes[1]);
                record.setParam2(endYBytes[0]);
                record.setParam3(endXBytes[1]);
                record.setParam4(endXBytes[0]);
                records.add(record);


            }

            //类型 3：起点与终点（终点在 +30 的位置）
            if (ps[i].keyCode == 4 && ps[i].x != -1 && i > 230 && i < 261 && (toKeyCode(ps[i].name) != -1)) {
                // Type 3 follows the same two-slot pattern over start slots 231-260 with ends at
                // 261-290, marked by keyCode 4. Unlike type 2, it takes the key code from the
                // start slot's name.
                byte[] yBytes = ConfigUtils.shortToBytes(h - ps[i].y);
                byte[] xBytes = ConfigUtils.shortToBytes(ps[i].x);
                byte[] endYBytes = ConfigUtils.shortToBytes(h - ps[i + 30].y);
                byte[] endXBytes = ConfigUtils.shortToBytes(ps[i + 30].x);

                EventRecord record = new EventRecord();
                record.setType((byte) 3);
                record.setKeyCode((byte) toKeyCode(ps[i].name));
                record.setX1(yBytes[1]);
                record.setY1(yBytes[0]);
                record.setX2(xBytes[1]);
                record.setY2(xBytes[0]);
                record.setParam1(endYBytes[1]);
                record.setParam2(endYBytes[0]);
                record.setParam3(endXBytes[1]);
                record.setParam4(endXBytes[0]);
                records.add(record);
            }


            //类型 6
            if (ps[i].keyCode == 5 && ps[i].x != -1 && i > 290 && i < 321 && toKeyCode(ps[i].name) != -1) {
                // Slots 291-320 marked with keyCode 5 give type 6 records. Only the name and the
                // position of the slot are written, and param1 is the fixed 0x03.
                byte[] yBytes = ConfigUtils.shortToBytes(h - ps[i].y);
                byte[] xBytes = ConfigUtils.shortToBytes(ps[i].x);
                EventRecord record = new EventRecord();
                record.setType((byte) 6);

                record.setKeyCode((byte) toKeyCode(ps[i].name));
                record.setX1(yBytes[1]);
                record.setY1(yBytes[0]);
                record.setX2(xBytes[1]);
                record.setY2(xBytes[0]);

                record.setParam1((byte) 0x03);
                record.setParam2((byte) 0x00);

                record.setParam3((byte) 0x00);
                record.setParam4((byte) 0x00);
                records.add(record);
            }

            //类型 7
            if (ps[i].keyCode == 6 && ps[i].x != -1 && i > 320 && i < 351 && toKeyCode(ps[i].name) != -1) {
                // Slots 321-350 marked with keyCode 6 give type 7 records, with only the position
                // and the key code taken from the slot and a fixed param1 of 0x0a.
                byte[] yBytes = ConfigUtils.shortToBytes(h - ps[i].y);
                byte[] xBytes = ConfigUtils.shortToBytes(ps[i].x);
                EventRecord record = new EventRecord();
                record.setType((byte) 7);

                record.setKeyCode((byte) toKeyCode(ps[i].name));
                record.setX1(yBytes[1]);
                record.setY1(yBytes[0]);
                record.setX2(xBytes[1]);
                record.setY2(xBytes[0]);

                record.setParam1((byte) 0x0a);
                record.setParam2((byte) 0x00);

                record.setParam3((byte) 0x00);
                record.setParam4((byte) 0x00);
                records.add(record);
            }
            //类型 8
            if (ps[i].keyCode == 8 && ps[i].x != -1 && i > 350 && i < 381 && toKeyCode(ps[i].name) != -1) {
                // Slots 351-380 marked with keyCode 8 give type 8 records, with maxValue cast to
                // one byte into param1, where decodeHotspots reads it back.
                byte[] yBytes = ConfigUtils.shortToBytes(h - ps[i].y);
                byte[] xBytes = ConfigUtils.shortToBytes(ps[i].x);
                EventRecord record = new EventRecord();
                record.setType((byte) 8);

                record.setKeyCode((byte) toKeyCode(ps[i].name));
                record.setX1(yBytes[1]);
                record.setY1(yBytes[0]);
                record.setX2(xBytes[1]);
                record.setY2(xBytes[0]);

                record.setParam1((byte) ps[i].maxValue);
                record.setParam2((byte) 0x00);

                record.setParam3((byte) 0x00);
                record.setParam4((byte) 0x00);
                records.add(record);
            }
            // Slots 381-410 marked with keyCode 11 give type 11 records. radius and offsetX are
            // masked to their low eight bits into param1 and param2, the fields decodeHotspots
            // restores.
            if (ps[i].keyCode == 11 && ps[i].x != -1 && i > 380 && i < 411 && toKeyCode(ps[i].name) != -1) {
                byte[] yBytes = ConfigUtils.shortToBytes(h - ps[i].y);
                byte[] xBytes = ConfigUtils.shortToBytes(ps[i].x);
                EventRecord record = new EventRecord();
                record.setType((byte) 11);
                if (AppSettings.defaultPresetCount == 3) {
                    //模式 3 下按普通按钮（类型 1）写入
                    record.setType((byte) 1);
                }
                // Under count 3 the record is relabelled type 1 but keeps this param layout.
                // decodeHotspots then places it at ps[key.index] and reads the radius back as
                // minValue.
                record.setKeyCode((byte) toKeyCode(ps[i].name));
                record.setX1(yBytes[1]);
                record.setY1(yBytes[0]);
                record.setX2(xBytes[1]);
                record.setY2(xBytes[0]);

                record.setParam1((byte) (ps[i].radius &0xFF));
                record.setParam2((byte) (ps[i].offsetX & 0xFF));

                record.setParam3((byte) 0x00);
                record.setParam4((byte) 0x00);
                records.add(record);
            }

            // Slots 411-440 marked with keyCode 10 give type 10 records, with offsetY, offsetX and
            // radius in param1 to param3.
            if (ps[i].keyCode == 10 && ps[i].x != -1 && i > 410 && i < 441 && toKeyCode(ps[i].name) != -1) {
                byte[] yBytes = ConfigUtils.shortToBytes(h - ps[i].y);
                byte[] xBytes = ConfigUtils.shortToBytes(ps[i].x);
                EventRecord record = new EventRecord();
                record.setType((byte) 10);
                if (AppSettings.defaultPresetCount == 3) {
                    //模式 3 下按普通按钮（类型 1）写入
                    record.setType((byte) 1);
                }

                // As with type 11, under count 3 this becomes a type 1 record, so decodeHotspots
                // puts it in slot key.index and reads offsetY back as minValue.
                record.setKeyCode((byte) toKeyCode(ps[i].name));
                record.setX1(yBytes[1]);
                record.setY1(yBytes[0]);
                record.setX2(xBytes[1]);
                record.setY2(xBytes[0]);

                record.setParam1((byte) (ps[i].offsetY & 0xff));
                record.setParam2((byte) (ps[i].offsetX & 0xff));

                record.setParam3((byte) (ps[i].radius & 0xff));
                record.setParam4((byte) 0x00);
                records.add(record);
            }

            //类型 4
            if (ps[i].keyCode == 2) {
                // Any slot whose keyCode is 2 gives a type 4 record. Unlike the other branches
                // this one tests neither the slot range nor x, and param1 is written as zero
                // rather than from maxValue. decodeHotspots sets keyCode 2 only on slots 167-194
                // and 96-98.
                byte[] yBytes = ConfigUtils.shortToBytes(h - ps[i].y);
                byte[] xBytes = ConfigUtils.shortToBytes(ps[i].x);
                EventRecord record = new EventRecord();
                record.setType((byte) 4);

                record.setKeyCode((byte) toKeyCode(ps[i].name));
                record.setX1(yBytes[1]);
                record.setY1(yBytes[0]);
                record.setX2(xBytes[1]);
                record.setY2(xBytes[0]);

                record.setParam1((byte) 0x00);
                record.setParam2((byte) 0x00);

                record.setParam3((byte) 0x00);
                record.setParam4((byte) 0x00);
                records.add(record);
            }
        }
        // Records go out in the order they were added. That is slot order, and within a slot the
        // mouse or center record comes before the typed records. Under count 4 the center and
        // mouse records therefore sit among the type 1 records at the positions of slots 55 and
        // 56.
        for (int i = 0; i < records.size(); i++) {

            // For example, with len 120 and index 24, record 8 starts at 104 and ends at byte 113,
            // so it is written. Record 9 would end at 123, so it and every later record are left
            // out.
            int offset = (i * 10) + index;
            // A record is written only when its last byte, offset + 9, fits. Otherwise it is
            // dropped without error.
            if (offset + 9 < data.length) {
                data[offset] = records.get(i).getType();
                data[offset + 1] = records.get(i).getKeyCode();
                data[offset + 2] = records.get(i).getX1();
                data[offset + 3] = records.get(i).getY1();
                data[offset + 4] = records.get(i).getX2();
                data[offset + 5] = records.get(i).getY2();
                data[offset + 6] = records.get(i).getParam1();
                data[offset + 7] = records.get(i).getParam2();
                data[offset + 8] = records.get(i).getParam3();
                data[offset + 9] = records.get(i).getParam4();
            }

        }
        // The checksum covers bytes 2 through len - 1, so it is computed only after every header
        // byte and record is in place. Changing any of those bytes afterwards would leave the
        // stored value stale.
        byte[] checkedBytes = new byte[data.length - 2];
        System.arraycopy(data, 2, checkedBytes, 0, data.length - 2);
        int crc = CommonUtils.crc16(checkedBytes, checkedBytes.length);
        DebugLog.logInfoTagged("crc_tag","------save checkCode = " +crc);
        // The result of CommonUtils.crc16 is split like the other two-byte fields, element [1]
        // into byte 0 and element [0] into byte 1.
        byte[] crcBytes = ConfigUtils.shortToBytes(crc);
        data[0] = crcBytes[1];
        data[1] = crcBytes[0];


        // The returned array is exactly len bytes long, zero-filled past the last record that fit.
        return data;
    }
}
