/*
 * Converts between an array of on-screen button bindings, indexed by slot in 32-slot bands, and a
 * byte image holding a checksum, a header, 10-byte simple records and 62-byte extended records.
 * Tables map button names to one-byte codes, and map codes back to an order, a name and a bank.
 * Each encoder walks the slots once, collects GamepadState and ExtendedKeyRecord objects, copies
 * them into a zero-filled array and writes the checksum last. Each decoder reads the extended tail
 * and then the simple records, applying only codes from the requested bank. The X pair stores y
 * mirrored against the width; the Y pair stores coordinates as given.
 */
package com.qx.gamingroom.keymap;

import com.qx.gamingroom.model.ButtonBinding;
import com.qx.gamingroom.model.Choice;
import com.qx.gamingroom.model.ExtendedKeyRecord;
import com.qx.gamingroom.model.GamepadState;
import com.qx.gamingroom.model.Option;

import java.util.ArrayList;
import java.util.List;

/**
 * Key map encoding and decoding utilities.
 */
public class KeyMapCodec {

    /**
     * Get key code from button name
     */
    public static int codeFromButtonName(String name) {
        // Compares the name against each entry in turn, ignoring case, and returns the first
        // match. Press codes are even and step down by 2, from 0xAE for UP to 0x8C for M4. The
        // joystick names take 0xF0 down to 0xEC. START and SELECT have no entry, although
        // buttonFromCode knows their codes, so the encoders skip bindings with those names.
        // Unknown names, including "-1", give -1. A null name throws NullPointerException from the
        // first equalsIgnoreCase call.
        if (name.equalsIgnoreCase("up")) return 0xAE;
        if (name.equalsIgnoreCase("down")) return 0xAC;
        if (name.equalsIgnoreCase("left")) return 0xAA;
        if (name.equalsIgnoreCase("right")) return 0xA8;
        // Worked value: A is 0xA6, which is 166. The encoders cast it to a byte, giving -90, and
        // the decoders mask it with 255 to recover 166 before calling buttonFromCode.
        if (name.equalsIgnoreCase("a")) return 0xA6;
        if (name.equalsIgnoreCase("b")) return 0xA4;
        if (name.equalsIgnoreCase("x")) return 0xA2;
        if (name.equalsIgnoreCase("y")) return 0xA0;
        if (name.equalsIgnoreCase("l1")) return 0x9E;
        if (name.equalsIgnoreCase("l2")) return 0x9C;
        if (name.equalsIgnoreCase("r1")) return 0x9A;
        if (name.equalsIgnoreCase("r2")) return 0x98;
        if (name.equalsIgnoreCase("l3")) return 0x96;
        if (name.equalsIgnoreCase("r3")) return 0x94;
        if (name.equalsIgnoreCase("m1")) return 0x92;
        if (name.equalsIgnoreCase("m2")) return 0x90;
        if (name.equalsIgnoreCase("m3")) return 0x8E;
        if (name.equalsIgnoreCase("m4")) return 0x8C;
        // Joystick codes are consecutive rather than spaced by 2. codeFromReleaseName has no entry
        // for them, so a joystick binding in the keyCode 8 band is never encoded.
        if (name.equalsIgnoreCase("JOYSTICK1")) return 0xF0;
        if (name.equalsIgnoreCase("JOYSTICK2")) return 0xEF;
        if (name.equalsIgnoreCase("JOYSTICK3")) return 0xEE;
        if (name.equalsIgnoreCase("JOYSTICK4")) return 0xED;
        if (name.equalsIgnoreCase("JOYSTICK5")) return 0xEC;
        // -1 lies outside the codes above, and the encoders test for it before casting. Cast to a
        // byte, -1 would be stored as 0xFF, which buttonFromCode does not know.
        return -1;
    }

    /**
     * Get the alternate key code (one below the key code) from button name
     */
    public static int codeFromReleaseName(String name) {
        // Returns the press code minus one for each of the 18 non-joystick names; for example, UP
        // gives 0xAD against 0xAE. Only the keyCode 8 branches of the two encoders call it, and
        // buttonFromCode maps each odd code back to the same button as the even one.
        if (name.equalsIgnoreCase("up")) return 0xAD;
        if (name.equalsIgnoreCase("down")) return 0xAB;
        if (name.equalsIgnoreCase("left")) return 0xA9;
        if (name.equalsIgnoreCase("right")) return 0xA7;
        if (name.equalsIgnoreCase("a")) return 0xA5;
        if (name.equalsIgnoreCase("b")) return 0xA3;
        if (name.equalsIgnoreCase("x")) return 0xA1;
        if (name.equalsIgnoreCase("y")) return 0x9F;
        if (name.equalsIgnoreCase("l1")) return 0x9D;
        if (name.equalsIgnoreCase("l2")) return 0x9B;
        if (name.equalsIgnoreCase("r1")) return 0x99;
        if (name.equalsIgnoreCase("r2")) return 0x97;
        if (name.equalsIgnoreCase("l3")) return 0x95;
        if (name.equalsIgnoreCase("r3")) return 0x93;
        if (name.equalsIgnoreCase("m1")) return 0x91;
        if (name.equalsIgnoreCase("m2")) return 0x8F;
        if (name.equalsIgnoreCase("m3")) return 0x8D;
        if (name.equalsIgnoreCase("m4")) return 0x8B;
        // Joystick names end here along with unknown names, so the encoders then skip the binding.
        return -1;
    }

    /**
     * Get button from key code
     */
    public static Choice buttonFromCode(int code) {
        // Returns a new Choice holding the order, the upper-case name and the bank (extra), or
        // null for an unlisted code. order is the offset the decoders add to a band base: code
        // 0xA6 (A, order 0) lands in slot 0 for a type 1 record and in slot 326 for a type 7
        // record. Orders run 0-9, 12-15 and 18-26. No code gives 10, 11, 16 or 17, which matches
        // the band offsets 16 and 17 that the encoders skip, such as slots 54 and 55.
        switch (code) {
            // START and SELECT reuse orders 6 and 7, the same as UP and DOWN, so a record carrying
            // a START code fills UP's slot. No name table yields these codes, so they can only
            // come from decoded data.
            case 0x89: case 0x8A: return new Choice(6, "START", 0);
            case 0x87: case 0x88: return new Choice(7, "SELECT", 0);
            // Each button accepts both its even press code and the odd code one below it, so press
            // records and keyCode 8 release records resolve to the same order and name.
            case 0xAE: case 0xAD: return new Choice(6, "UP", 0);
            case 0xAC: case 0xAB: return new Choice(7, "DOWN", 0);
            case 0xAA: case 0xA9: return new Choice(8, "LEFT", 0);
            case 0xA8: case 0xA7: return new Choice(9, "RIGHT", 0);
            case 0xA6: case 0xA5: return new Choice(0, "A", 0);
            case 0xA4: case 0xA3: return new Choice(1, "B", 0);
            case 0xA2: case 0xA1: return new Choice(2, "X", 0);
            case 0xA0: case 0x9F: return new Choice(3, "Y", 0);
            case 0x9E: case 0x9D: return new Choice(4, "L1", 0);
            case 0x9C: case 0x9B: return new Choice(14, "L2", 0);
            case 0x9A: case 0x99: return new Choice(5, "R1", 0);
            case 0x98: case 0x97: return new Choice(15, "R2", 0);
            case 0x96: case 0x95: return new Choice(12, "L3", 0);
            case 0x94: case 0x93: return new Choice(13, "R3", 0);
            case 0x92: case 0x91: return new Choice(18, "M1", 0);
            case 0x90: case 0x8F: return new Choice(19, "M2", 0);
            case 0x8E: case 0x8D: return new Choice(20, "M3", 0);
            case 0x8C: case 0x8B: return new Choice(21, "M4", 0);
            // Each joystick has a single code, with orders 22 to 26. These match slots 22-26 of
            // band 0, the only slots the keyCode 11 and 12 encoder branches read from.
            case 0xF0: return new Choice(22, "JOYSTICK1", 0);
            case 0xEF: return new Choice(23, "JOYSTICK2", 0);
            case 0xEE: return new Choice(24, "JOYSTICK3", 0);
            case 0xED: return new Choice(25, "JOYSTICK4", 0);
            case 0xEC: return new Choice(26, "JOYSTICK5", 0);
            // Lower bank: each code is its upper-bank counterpart minus 0x3A (58), so UP 0xAE
            // becomes 0x74. Joysticks are offset by 8, so 0xF0 becomes 0xE8. These return extra 1
            // and are applied only when a decoder's codeBank argument is 1.
            case 0x74: case 0x73: return new Choice(6, "UP", 1);
            case 0x72: case 0x71: return new Choice(7, "DOWN", 1);
            case 0x70: case 0x6F: return new Choice(8, "LEFT", 1);
            case 0x6E: case 0x6D: return new Choice(9, "RIGHT", 1);
            case 0x6C: case 0x6B: return new Choice(0, "A", 1);
            case 0x6A: case 0x69: return new Choice(1, "B", 1);
            case 0x68: case 0x67: return new Choice(2, "X", 1);
            case 0x66: case 0x65: return new Choice(3, "Y", 1);
            case 0x64: case 0x63: return new Choice(4, "L1", 1);
            case 0x62: case 0x61: return new Choice(14, "L2", 1);
            case 0x60: case 0x5F: return new Choice(5, "R1", 1);
            case 0x5E: case 0x5D: return new Choice(15, "R2", 1);
            case 0x5C: case 0x5B: return new Choice(12, "L3", 1);
            case 0x5A: case 0x59: return new Choice(13, "R3", 1);
            case 0x58: case 0x57: return new Choice(18, "M1", 1);
            case 0x56: case 0x55: return new Choice(19, "M2", 1);
            case 0x54: case 0x53: return new Choice(20, "M3", 1);
            case 0x52: case 0x51: return new Choice(21, "M4", 1);
            case 0xE8: return new Choice(22, "JOYSTICK1", 1);
            case 0xE7: return new Choice(23, "JOYSTICK2", 1);
            case 0xE6: return new Choice(24, "JOYSTICK3", 1);
            case 0xE5: return new Choice(25, "JOYSTICK4", 1);
            case 0xE4: return new Choice(26, "JOYSTICK5", 1);
            // Codes outside both banks return null, including 0 and 0xFF. Each decoder tests the
            // result for null before reading the Choice.
            default: return null;
        }
    }

    /**
     * Get key event from key code
     */
    public static Option keyEventFromCode(int code) {
        // Maps only the even press codes of both banks to an Option with the order and name that
        // buttonFromCode gives them. Odd release codes, START, SELECT and the joystick codes fall
        // to the default. The default returns order -1 and name "-1" instead of null, so a miss
        // shows in the order rather than as a null reference.
        switch (code) {
            case 0xAE: return new Option(6, "UP");
            case 0xAC: return new Option(7, "DOWN");
            case 0xAA: return new Option(8, "LEFT");
            case 0xA8: return new Option(9, "RIGHT");
            case 0xA6: return new Option(0, "A");
            case 0xA4: return new Option(1, "B");
            case 0xA2: return new Option(2, "X");
            case 0xA0: return new Option(3, "Y");
            case 0x9E: return new Option(4, "L1");
            case 0x9C: return new Option(14, "L2");
            case 0x9A: return new Option(5, "R1");
            case 0x98: return new Option(15, "R2");
            case 0x96: return new Option(12, "L3");
            case 0x94: return new Option(13, "R3");
            case 0x92: return new Option(18, "M1");
            case 0x90: return new Option(19, "M2");
            case 0x8E: return new Option(20, "M3");
            case 0x8C: return new Option(21, "M4");
            // The lower-bank codes 0x74 to 0x52 map to the same order and name as their upper-bank
            // partners, so 0x74 and 0xAE both give order 6, UP. The result does not carry the
            // bank.
            case 0x74: return new Option(6, "UP");
            case 0x72: return new Option(7, "DOWN");
            case 0x70: return new Option(8, "LEFT");
            case 0x6E: return new Option(9, "RIGHT");
            case 0x6C: return new Option(0, "A");
            case 0x6A: return new Option(1, "B");
            case 0x68: return new Option(2, "X");
            case 0x66: return new Option(3, "Y");
            case 0x64: return new Option(4, "L1");
            case 0x62: return new Option(14, "L2");
            case 0x60: return new Option(5, "R1");
            case 0x5E: return new Option(15, "R2");
            case 0x5C: return new Option(12, "L3");
            case 0x5A: return new Option(13, "R3");
            case 0x58: return new Option(18, "M1");
            case 0x56: return new Option(19, "M2");
            case 0x54: return new Option(20, "M3");
            case 0x52: return new Option(21, "M4");
            default: return new Option(-1, "-1");
        }
    }

    /**
     * Encode key map with byte 4 set to 0; y coordinates are mirrored against resolution X
     */
    public static byte[] encodeKeyMapX(ButtonBinding[] keys, int widthX, int heightY, int mapVersion, int keyCount, int extendedCount, int pointCount) {
        // Builds the whole key map image. Bytes 0-1 hold the checksum and bytes 2-9 the header.
        // Simple bindings follow from offset 10 as one 10-byte record each, and extended records
        // follow from keyCount * 10 + 10. keys is indexed by slot: each binding kind owns a fixed
        // 32-slot band, and the order from buttonFromCode is the offset inside that band. An
        // extended binding in slots 454-485 reads a point at i + 448, so keys needs at least 934
        // entries whenever one is present. A null keys returns null. A null element, or an element
        // with a null name, throws when its slot is tested. In this layout y is stored mirrored as
        // widthX - y, and x is stored as is.
        if (keys == null) return null;

        DebugLog.logInfo("resolutionX = " + widthX + ";  resolutionY = " + heightY);
        // shortToBytes splits each dimension into two bytes. Element 1 is written first and
        // element 0 second, the order used for every short in this method, and the decoders read
        // each pair back with combineBytes(first, second).
        byte[] widthBytes = ConfigUtils.shortToBytes(widthX);
        byte[] heightBytes = ConfigUtils.shortToBytes(heightY);

        DebugLog.logInfo("mapVersion = " + mapVersion);
        // Worked size: keyCount 40, pointCount 15 and extendedCount 3 give
        // 40*10 + 10 + (15*4 + 2)*3 = 410 + 186 = 596 bytes, one of the two lengths the decoders
        // recognise; extendedCount 6 gives 782. pointCount 15 makes each extended slot 62 bytes,
        // the slice size the decoders read. The number of bindings is not checked against these
        // counts here; the 10-byte copy loop below drops records that would pass the end.
        int totalSize = (keyCount * 10) + 10 + ((pointCount * 4) + 2) * extendedCount;
        // Java zero-fills the array. Unused simple records therefore read back as type 0 with code
        // 0, which buttonFromCode maps to null. Unused extended records start with 0, which the
        // decoders' type 14 or 30 test rejects. With non-negative counts the array has at least 10
        // bytes, so the header writes fit.
        byte[] data = new byte[totalSize];

        // Byte 2 is the constant 2 in both encoders. The decoders do not read it, but it lies
        // inside the checksummed range.
        data[2] = 2;
        // Only the low 8 bits of mapVersion are kept. mapVersion also gates which binding kinds are
        // written: keyCode 9 needs mapVersion >= 3, keyCode 10 needs 4, and keyCodes 11 and 12
        // need 5.
        data[3] = (byte) mapVersion;  // Map version
        // Byte 4 is 0 here and 1 in encodeKeyMapY, marking which layout was used. No decoder
        // checks it, so the caller has to pair decodeKeyMapX with data from this method.
        data[4] = 0;
        // Width fills bytes 5-6 and height fills bytes 7-8. decodeKeyMapX reads them back into
        // widthX and heightY from the same positions; encodeKeyMapY swaps the two.
        data[5] = widthBytes[1];  // Resolution X
        data[6] = widthBytes[0];
        data[7] = heightBytes[1];  // Resolution Y
        data[8] = heightBytes[0];

        // The copy loop below reuses index as each simple record's offset relative to byte 10.
        int index = 0;
        // The extended area starts after the 10 header bytes plus keyCount 10-byte slots. For
        // example, keyCount 40 puts it at offset 410.
        int extendedOffset = (keyCount * 10) + 10;

        // Records are collected before any byte is written, so their order in data follows slot
        // order across all kinds. For example, a plain binding at slot 37 always comes before a
        // keyCode 1 binding at slot 40.
        List<GamepadState> gamepadStates = new ArrayList<>();
        List<ExtendedKeyRecord> extendedRecords = new ArrayList<>();

        // Each slot can add at most one record: the bands tested below do not overlap, and slots
        // 22-26 are kept out of the plain branch. Slots 166-197, 230-261, 390-421 and 486-933
        // never start a record; they are read only as later points of a binding 32 or more slots
        // lower. The keyCode 7 branch adds no record and only sets header byte 9, which neither
        // decoder reads back.
        for (int i = 0; i < keys.length; i++) {
            // Slots 294-325: key stored in byte 9
            if (!keys[i].name.equals("-1") && keys[i].x != -1 && i > 293 && i < 326 &&
                i != 310 && i != 311 && keys[i].keyCode == 7 && codeFromButtonName(keys[i].name) != -1) {
                // Only one byte is kept, so when several slots in 294-325 qualify, the highest
                // index wins. Slots 310 and 311 are never considered.
                data[9] = (byte) codeFromButtonName(keys[i].name);
            }

            // Slots 0-37
            if (!keys[i].name.equals("-1") && keys[i].x != -1 && i < 38 &&
                codeFromButtonName(keys[i].name) != -1 && i != 16 && i != 17 &&
                i != 22 && i != 23 && i != 24 && i != 25 && i != 26) {
                // Plain branch: keyCode is not tested. Any binding in slots 0-37 becomes a type 1
                // record if it has x other than -1 and a known name and is not in slot 16, 17 or
                // 22-26. The code comes from the name, not the slot, so a binding in slot 5 named
                // A decodes into slot 0. shortX carries widthX - y; with widthX 1080 and y 200 it
                // holds 880.
                byte[] shortX = ConfigUtils.shortToBytes(widthX - keys[i].y);
                byte[] shortY = ConfigUtils.shortToBytes(keys[i].x);

                GamepadState state = new GamepadState();
                // AxisLeftX holds the record type and AxisLeftY the button code. Both decoders
                // switch on these two bytes, so the type values written here must match the
                // decoder branches.
                state.setAxisLeftX((byte) 1);
                state.setAxisLeftY((byte) codeFromButtonName(keys[i].name));
                state.setAxisRightX(shortX[1]);
                state.setAxisRightY(shortX[0]);
                state.setTriggerLeft(shortY[1]);
                state.setTriggerRight(shortY[0]);
                state.setDpadX((byte) 0);
                state.setDpadY((byte) 0);
                state.setButtonFlags((byte) 0);
                state.setExtraFlags((byte) 0);
                gamepadStates.add(state);
            }

            // Slots 38-69
            if (keys[i].keyCode == 1 && keys[i].x != -1 && i > 37 && i < 70 &&
                codeFromButtonName(keys[i].name) != -1 && i != 54 && i != 55) {
                // Slots 54 and 55 are band offsets 16 and 17, which no button code has.
                byte[] shortX = ConfigUtils.shortToBytes(widthX - keys[i].y);
                byte[] shortY = ConfigUtils.shortToBytes(keys[i].x);

                GamepadState state = new GamepadState();
                // Type 6 is shared by several bands. DpadX holds a sub-kind, and the decoders
                // choose the target band and fields from that sub-kind, not from the slot the
                // binding came from.
                state.setAxisLeftX((byte) 6);
                state.setAxisLeftY((byte) codeFromButtonName(keys[i].name));
                state.setAxisRightX(shortX[1]);
                state.setAxisRightY(shortX[0]);
                state.setTriggerLeft(shortY[1]);
                state.setTriggerRight(shortY[0]);

                // A non-zero radius selects sub-kind 1 and stores radius as a short in DpadY and
                // ButtonFlags. A zero radius selects sub-kind 4 and stores one axis byte instead.
                // Both decode into slot order + 38 with keyCode 1, so a binding keeps either its
                // radius or its axis, not both.
                if (keys[i].radius != 0) {
                    byte[] shortRadius = ConfigUtils.shortToBytes(keys[i].radius);
                    state.setDpadX((byte) 1);
                    state.setDpadY(shortRadius[1]);
                    state.setButtonFlags(shortRadius[0]);
                    state.setExtraFlags((byte) keys[i].reverse);
                } else {
                    state.setDpadX((byte) 4);
                    state.setDpadY((byte) keys[i].axis);
                    state.setButtonFlags((byte) 0);
                    state.setExtraFlags((byte) keys[i].reverse);
                }
                gamepadStates.add(state);
            }

            // Slots 70-101
            if (keys[i].keyCode == 2 && keys[i].x != -1 && i > 69 && i < 102 &&
                codeFromButtonName(keys[i].name) != -1 && i != 86 && i != 87) {
                // Band 70-101 (keyCode 2) skips slots 86 and 87, its offsets 16 and 17. Its
                // records use type 6 with sub-kinds 2 and 5.
                byte[] shortX = ConfigUtils.shortToBytes(widthX - keys[i].y);
                byte[] shortY = ConfigUtils.shortToBytes(keys[i].x);

                GamepadState state = new GamepadState();
                state.setAxisLeftX((byte) 6);
                state.setAxisLeftY((byte) codeFromButtonName(keys[i].name));
                state.setAxisRightX(shortX[1]);
                state.setAxisRightY(shortX[0]);
                state.setTriggerLeft(shortY[1]);
                state.setTriggerRight(shortY[0]);

                // Sub-kind 2 returns to slot order + 70 with keyCode 2. Sub-kind 5 decodes to slot
                // order + 262 with keyCode 6 in both decoders, so a keyCode 2 binding with radius
                // 0 comes back in the keyCode 6 band, with its axis and reverse.
                if (keys[i].radius != 0) {
                    byte[] shortRadius = ConfigUtils.shortToBytes(keys[i].radius);
                    state.setDpadX((byte) 2);
                    state.setDpadY(shortRadius[1]);
                    state.setButtonFlags(shortRadius[0]);
                    state.setExtraFlags((byte) keys[i].reverse);
                } else {
                    state.setDpadX((byte) 5);
                    state.setDpadY((byte) keys[i].axis);
                    state.setButtonFlags((byte) 0);
                    state.setExtraFlags((byte) keys[i].reverse);
                }
                gamepadStates.add(state);
            }

            // Slots 102-133
            if (keys[i].keyCode == 3 && keys[i].x != -1 && i > 101 && i < 134 &&
                codeFromButtonName(keys[i].name) != -1 && i != 118 && i != 119) {
                // Band 102-133 (keyCode 3) skips slots 118 and 119. In this encoder its type 6
                // records always use sub-kind 3.
                byte[] shortX = ConfigUtils.shortToBytes(widthX - keys[i].y);
                byte[] shortY = ConfigUtils.shortToBytes(keys[i].x);

                GamepadState state = new GamepadState();
                state.setAxisLeftX((byte) 6);
                state.setAxisLeftY((byte) codeFromButtonName(keys[i].name));
                state.setAxisRightX(shortX[1]);
                state.setAxisRightY(shortX[0]);
                state.setTriggerLeft(shortY[1]);
                state.setTriggerRight(shortY[0]);

                if (keys[i].radius != 0) {
                    byte[] shortRadius = ConfigUtils.shortToBytes(keys[i].radius);
                    state.setDpadX((byte) 3);
                    state.setDpadY(shortRadius[1]);
                    state.setButtonFlags(shortRadius[0]);
                    state.setExtraFlags((byte) keys[i].reverse);
                } else {
                    // With radius 0 this branch still writes sub-kind 3 and stores a radius short
                    // of 100 in its place. The decoded slot therefore gets that stored radius and
                    // axis 0, and the binding's axis is not kept. encodeKeyMapY writes sub-kind 6
                    // with the axis for the same case.
                    byte[] shortRadius = ConfigUtils.shortToBytes(100);
                    state.setDpadX((byte) 3);
                    state.setDpadY(shortRadius[1]);
                    state.setButtonFlags(shortRadius[0]);
                    state.setExtraFlags((byte) keys[i].reverse);
                }
                gamepadStates.add(state);
            }

            // Slots 134-165, second point at i + 32
            if (keys[i].keyCode == 4 && keys[i].x != -1 && i > 133 && i < 166 &&
                codeFromButtonName(keys[i].name) != -1 && i != 150 && i != 151) {
                // Type 2 carries two short points. This slot's mirrored y and x go in the
                // AxisRight and trigger bytes, and slot i + 32's go in the Dpad and flag bytes.
                // The partner is read with no -1 test, so a partner left at x = -1 and y = -1 is
                // stored as widthX + 1 and -1. The decoders restore the pair at order + 134 and
                // order + 166.
                byte[] shortX1 = ConfigUtils.shortToBytes(widthX - keys[i].y);
                byte[] shortY1 = ConfigUtils.shortToBytes(keys[i].x);
                byte[] shortX2 = ConfigUtils.shortToBytes(widthX - keys[i + 32].y);
                byte[] shortY2 = ConfigUtils.shortToBytes(keys[i + 32].x);

                GamepadState state = new GamepadState();
                state.setAxisLeftX((byte) 2);
                state.setAxisLeftY((byte) codeFromButtonName(keys[i].name));
                state.setAxisRightX(shortX1[1]);
                state.setAxisRightY(shortX1[0]);
                state.setTriggerLeft(shortY1[1]);
                state.setTriggerRight(shortY1[0]);
                state.setDpadX(shortX2[1]);
                state.setDpadY(shortX2[0]);
                state.setButtonFlags(shortY2[1]);
                state.setExtraFlags(shortY2[0]);
                gamepadStates.add(state);
            }

            // Slots 198-229, second point at i + 32
            if (keys[i].keyCode == 5 && keys[i].x != -1 && i > 197 && i < 230 &&
                codeFromButtonName(keys[i].name) != -1 && i != 214 && i != 215) {
                // Type 3 uses the same two-point layout with the partner in slots 230-261, and the
                // decoders restore it at order + 198 and order + 230. Slots 166-197, between the
                // two bands, serve only as partners for keyCode 4.
                byte[] shortX1 = ConfigUtils.shortToBytes(widthX - keys[i].y);
                byte[] shortY1 = ConfigUtils.shortToBytes(keys[i].x);
                byte[] shortX2 = ConfigUtils.shortToBytes(widthX - keys[i + 32].y);
                byte[] shortY2 = ConfigUtils.shortToBytes(keys[i + 32].x);

                GamepadState state = new GamepadState();
                state.setAxisLeftX((byte) 3);
                state.setAxisLeftY((byte) codeFromButtonName(keys[i].name));
                state.setAxisRightX(shortX1[1]);
                state.setAxisRightY(shortX1[0]);
                state.setTriggerLeft(shortY1[1]);
                state.setTriggerRight(shortY1[0]);
                state.setDpadX(shortX2[1]);
                state.setDpadY(shortX2[0]);
                state.setButtonFlags(shortY2[1]);
                state.setExtraFlags(shortY2[0]);
                gamepadStates.add(state);
            }

            // Slots 262-293
            if (keys[i].keyCode == 6 && keys[i].x != -1 && i > 261 && i < 294 &&
                codeFromButtonName(keys[i].name) != -1 && i != 278 && i != 279) {
                // keyCode 6 always writes sub-kind 5 with the axis byte, so radius is not stored
                // for this band. The decoders return it as keyCode 6 at order + 262 with radius 0.
                byte[] shortX = ConfigUtils.shortToBytes(widthX - keys[i].y);
                byte[] shortY = ConfigUtils.shortToBytes(keys[i].x);

                GamepadState state = new GamepadState();
                state.setAxisLeftX((byte) 6);
                state.setAxisLeftY((byte) codeFromButtonName(keys[i].name));
                state.setAxisRightX(shortX[1]);
                state.setAxisRightY(shortX[0]);
                state.setTriggerLeft(shortY[1]);
                state.setTriggerRight(shortY[0]);
                state.setDpadX((byte) 5);
                state.setDpadY((byte) keys[i].axis);
                state.setButtonFlags((byte) 0);
                state.setExtraFlags((byte) keys[i].reverse);
                gamepadStates.add(state);
            }

            // Slots 326-357
            if (keys[i].keyCode == 8 && keys[i].x != -1 && i > 325 && i < 358 &&
                codeFromReleaseName(keys[i].name) != -1 && i != 342 && i != 343) {
                // This is the only band keyed by codeFromReleaseName, so the record carries the
                // odd code one below the press code. buttonFromCode maps both codes to the same
                // button.
                byte[] shortX = ConfigUtils.shortToBytes(widthX - keys[i].y);
                byte[] shortY = ConfigUtils.shortToBytes(keys[i].x);

                GamepadState state = new GamepadState();
                // Type 7 has no extra fields, so all four Dpad and flag bytes are zero. The
                // decoders fill only keyCode 8, name, x and y at order + 326.
                state.setAxisLeftX((byte) 7);
                state.setAxisLeftY((byte) codeFromReleaseName(keys[i].name));
                state.setAxisRightX(shortX[1]);
                state.setAxisRightY(shortX[0]);
                state.setTriggerLeft(shortY[1]);
                state.setTriggerRight(shortY[0]);
                state.setDpadX((byte) 0);
                state.setDpadY((byte) 0);
                state.setButtonFlags((byte) 0);
                state.setExtraFlags((byte) 0);
                gamepadStates.add(state);
            }

            // Slots 358-389, second point at i + 32
            if (keys[i].keyCode == 9 && keys[i].x != -1 && i > 357 && i < 390 &&
                codeFromButtonName(keys[i].name) != -1 && mapVersion >= 3) {
                // Type 8 needs mapVersion >= 3. Unlike the short-coordinate types, each axis of
                // both points is packed into one byte by unscaleForIndex: the mirrored y against
                // widthX, and x against heightY. The decoders reverse this with scaleForIndex
                // against the same dimension. The second point comes from slot i + 32 (390-421).
                // radius and axis keep only their low 8 bits.
                GamepadState state = new GamepadState();
                state.setAxisLeftX((byte) 8);
                state.setAxisLeftY((byte) codeFromButtonName(keys[i].name));
                // unscaleForIndex packs the mirrored y against widthX into AxisRightX and x
                // against heightY into AxisRightY, then packs the partner the same way into
                // TriggerLeft and TriggerRight. decodeKeyMapX reads AxisRightY and TriggerRight
                // back as x and AxisRightX and TriggerLeft as y, so this byte assignment must be
                // kept.
                int axisRightX = ConfigUtils.unscaleForIndex(widthX, widthX - keys[i].y);
                state.setAxisRightX((byte) axisRightX);
                int axisRightY = ConfigUtils.unscaleForIndex(heightY, keys[i].x);
                state.setAxisRightY((byte) axisRightY);
                int triggerLeft = ConfigUtils.unscaleForIndex(widthX, widthX - keys[i + 32].y);
                state.setTriggerLeft((byte) triggerLeft);
                int triggerRight = ConfigUtils.unscaleForIndex(heightY, keys[i + 32].x);
                state.setTriggerRight((byte) triggerRight);
                state.setDpadX((byte) keys[i].radius);
                state.setDpadY((byte) keys[i].axis);
                state.setButtonFlags((byte) 0);
                state.setExtraFlags((byte) 0);

                // When both points pack to the same bytes, the partner is moved by one on each
                // axis so the two stored points differ. The addition is done on the signed byte
                // and then cast, so a packed 255 wraps to 0 and 127 becomes 128.
                if (state.getAxisRightX() == state.getTriggerLeft() &&
                    state.getAxisRightY() == state.getTriggerRight()) {
                    state.setTriggerLeft((byte) (state.getAxisRightX() + 1));
                    state.setTriggerRight((byte) (state.getAxisRightY() + 1));
                }
                gamepadStates.add(state);
            }

            // Slots 422-453
            if (keys[i].keyCode == 10 && keys[i].x != -1 && i > 421 && i < 454 &&
                codeFromButtonName(keys[i].name) != -1 && mapVersion >= 4) {
                // Type 9 needs mapVersion >= 4. Its coordinates are 2-byte shorts as in type 1,
                // plus one radius byte in DpadX. It decodes into order + 422 as keyCode 10.
                byte[] shortX = ConfigUtils.shortToBytes(widthX - keys[i].y);
                byte[] shortY = ConfigUtils.shortToBytes(keys[i].x);

                GamepadState state = new GamepadState();
                state.setAxisLeftX((byte) 9);
                state.setAxisLeftY((byte) codeFromButtonName(keys[i].name));
                state.setAxisRightX(shortX[1]);
                state.setAxisRightY(shortX[0]);
                state.setTriggerLeft(shortY[1]);
                state.setTriggerRight(shortY[0]);
                // Only the low 8 bits of radius survive, and the decoders read DpadX without
                // masking. A radius of 200 is therefore stored as byte -56 and comes back as -56,
                // while values 0 to 127 come back unchanged.
                state.setDpadX((byte) keys[i].radius);
                state.setDpadY((byte) 0);
                state.setButtonFlags((byte) 0);
                state.setExtraFlags((byte) 0);
                gamepadStates.add(state);
            }

            // Slots 22-26, type 11
            if (keys[i].keyCode == 11 && keys[i].x != -1 && i >= 22 && i <= 26 &&
                codeFromButtonName(keys[i].name) != -1 && mapVersion >= 5) {
                // This branch is limited to slots 22-26, which the 0-37 band skipped, and to
                // mapVersion >= 5. Coordinates are single bytes as in type 8, and radius is one
                // byte in TriggerLeft, so a radius of 300 is stored as 44.
                GamepadState state = new GamepadState();
                state.setAxisLeftX((byte) 10);
                state.setAxisLeftY((byte) codeFromButtonName(keys[i].name));
                int axisRightX = ConfigUtils.unscaleForIndex(widthX, widthX - keys[i].y);
                state.setAxisRightX((byte) axisRightX);
                int axisRightY = ConfigUtils.unscaleForIndex(heightY, keys[i].x);
                state.setAxisRightY((byte) axisRightY);
                // For this type the decoders mask TriggerLeft with 255, so a stored radius always
                // comes back in 0-255 and is unchanged if it was already in that range. axis and
                // reverse are not written, and they decode as 0.
                state.setTriggerLeft((byte) keys[i].radius);
                state.setTriggerRight((byte) 0);
                state.setDpadX((byte) 0);
                state.setDpadY((byte) 0);
                state.setButtonFlags((byte) 0);
                state.setExtraFlags((byte) 0);
                gamepadStates.add(state);
            }

            // Slots 22-26, type 12
            if (keys[i].keyCode == 12 && keys[i].x != -1 && i >= 22 && i <= 26 &&
                codeFromButtonName(keys[i].name) != -1 && mapVersion >= 5) {
                GamepadState state = new GamepadState();
                // Same slots and mapVersion rule as keyCode 11, but radius is kept as a full short
                // in the trigger bytes, and axis and reverse take one byte each in DpadX and DpadY.
                byte[] shortRadius = ConfigUtils.shortToBytes(keys[i].radius);
                // Type 11 stores radius as a full short, so values above 255 survive.
                // decodeKeyMapX multiplies it by fWinScaleY / widthX, the same factor it uses for
                // y, instead of returning it as stored.
                state.setAxisLeftX((byte) 11);
                state.setAxisLeftY((byte) codeFromButtonName(keys[i].name));
                int axisRightX = ConfigUtils.unscaleForIndex(widthX, widthX - keys[i].y);
                state.setAxisRightX((byte) axisRightX);
                int axisRightY = ConfigUtils.unscaleForIndex(heightY, keys[i].x);
                state.setAxisRightY((byte) axisRightY);
                state.setTriggerLeft(shortRadius[1]);
                state.setTriggerRight(shortRadius[0]);
                state.setDpadX((byte) keys[i].axis);
                state.setDpadY((byte) keys[i].reverse);
                state.setButtonFlags((byte) 0);
                state.setExtraFlags((byte) 0);
                gamepadStates.add(state);
            }

            // Slots above 933
            if (keys[i].keyCode == 14 && keys[i].x != -1 && i > 933 &&
                codeFromButtonName(keys[i].name) != -1) {
                // There is no mapVersion gate here. Slots above 933 form the last band, 934-965
                // when keys has the decoders' length of 966. The trigger bytes hold radius and
                // axis, DpadX holds the code of a second button named by label, and DpadY holds
                // group.
                GamepadState state = new GamepadState();
                state.setAxisLeftX((byte) 15);
                state.setAxisLeftY((byte) codeFromButtonName(keys[i].name));
                // Position uses the one-byte packing of type 8, with the mirrored y in AxisRightX
                // and x in AxisRightY. radius and axis keep their low 8 bits, and the decoders
                // mask both with 255.
                int axisRightX = ConfigUtils.unscaleForIndex(widthX, widthX - keys[i].y);
                state.setAxisRightX((byte) axisRightX);
                int axisRightY = ConfigUtils.unscaleForIndex(heightY, keys[i].x);
                state.setAxisRightY((byte) axisRightY);
                state.setTriggerLeft((byte) keys[i].radius);
                state.setTriggerRight((byte) keys[i].axis);

                // A label that CommonUtils.isNotEmpty rejects, or one equal to "-1", stores 0,
                // which the decoders turn into label "-1". A label unknown to codeFromButtonName
                // stores (byte) -1. The decoders mask that to 255, buttonFromCode(255) returns
                // null, and the label also comes back as "-1".
                if (CommonUtils.isNotEmpty(keys[i].label) && !keys[i].label.equalsIgnoreCase("-1")) {
                    state.setDpadX((byte) codeFromButtonName(keys[i].label));
                } else {
                    state.setDpadX((byte) 0);
                }

                // group keeps its low 8 bits, and the decoders mask it with 255, so values 0-255
                // round-trip.
                state.setDpadY((byte) keys[i].group);
                state.setButtonFlags((byte) 0);
                state.setExtraFlags((byte) 0);
                gamepadStates.add(state);
            }

            // Slots 454-485: extended records with up to 15 points spaced 32 slots apart
            if ((keys[i].keyCode == 13 || keys[i].keyCode == 29) && keys[i].x != -1 &&
                i > 453 && i < 486 && codeFromButtonName(keys[i].name) != -1) {
                // keyCode 29 is written as type 30 and keyCode 13 as type 14. The decoders accept
                // only these two first bytes, mapping 30 back to 29 and 14 back to 13.
                ExtendedKeyRecord record = new ExtendedKeyRecord();
                if (keys[i].keyCode == 29) {
                    record.setType((byte) 30);
                } else {
                    record.setType((byte) 14);
                }

                // The record carries the code from the name, not the slot offset i - 454, so the
                // decoders place it by the button's order.
                record.setKeyCode((byte) codeFromButtonName(keys[i].name));

                // Point 0
                record.setPoint0U((byte) ConfigUtils.unscaleForIndex(widthX, widthX - keys[i].y));
                // Point 0 pairs U with the mirrored y packed against widthX and V with x packed
                // against heightY, the same pairing as type 8. decodeKeyMapX unpacks V as x and U
                // as y.
                record.setPoint0V((byte) ConfigUtils.unscaleForIndex(heightY, keys[i].x));
                // The casts keep only the low 8 bits of radius and axis. The decoders mask both
                // with 255, and an axis of 255 there ends the point chain.
                record.setPoint0Radius((byte) keys[i].radius);
                record.setPoint0Axis((byte) keys[i].axis);

                // i + 32
                int idx32 = i + 32;
                // Point 1 is written without the -1 test that points 2-14 get. If slot i + 32
                // holds axis -1, the stored byte is 255, so the decoders fill slot order + 486 and
                // stop there.
                record.setPoint1U((byte) ConfigUtils.unscaleForIndex(widthX, widthX - keys[idx32].y));
                record.setPoint1V((byte) ConfigUtils.unscaleForIndex(heightY, keys[idx32].x));
                record.setPoint1Radius((byte) keys[idx32].radius);
                record.setPoint1Axis((byte) keys[idx32].axis);

                // i + 64
                int idx64 = i + 64;
                // Points 2-14 are written only when x, y, radius and axis are all other than -1;
                // otherwise all four bytes are 0. The decoders end a chain only at axis 255, so a
                // zero point does not end it, and that point and the ones after it are still
                // applied.
                if (keys[idx64].x != -1 && keys[idx64].y != -1 &&
                    keys[idx64].radius != -1 && keys[idx64].axis != -1) {
                    record.setPoint2U((byte) ConfigUtils.unscaleForIndex(widthX, widthX - keys[idx64].y));
                    record.setPoint2V((byte) ConfigUtils.unscaleForIndex(heightY, keys[idx64].x));
                    record.setPoint2Radius((byte) keys[idx64].radius);
                    record.setPoint2Axis((byte) keys[idx64].axis);
                } else {
                    record.setPoint2U((byte) 0);
                    record.setPoint2V((byte) 0);
                    record.setPoint2Radius((byte) 0);
                    record.setPoint2Axis((byte) 0);
                }

                // i + 96
                int idx96 = i + 96;
                // Point 3 comes from slot i + 96, in the range 550-581, and the decoders refill it
                // at order + 550. In general, point k comes from slot i + 32 * k.
                if (keys[idx96].x != -1 && keys[idx96].y != -1 &&
                    keys[idx96].radius != -1 && keys[idx96].axis != -1) {
                    record.setPoint3U((byte) ConfigUtils.unscaleForIndex(widthX, widthX - keys[idx96].y));
                    record.setPoint3V((byte) ConfigUtils.unscaleForIndex(heightY, keys[idx96].x));
                    record.setPoint3Radius((byte) keys[idx96].radius);
                    record.setPoint3Axis((byte) keys[idx96].axis);
                } else {
                    record.setPoint3U((byte) 0);
                    record.setPoint3V((byte) 0);
                    record.setPoint3Radius((byte) 0);
                    record.setPoint3Axis((byte) 0);
                }

                // i + 128
                int idx128 = i + 128;
                if (keys[idx128].x != -1 && keys[idx128].y != -1 &&
                    keys[idx128].radius != -1 && keys[idx128].axis != -1) {
                    record.setPoint4U((byte) ConfigUtils.unscaleForIndex(widthX, widthX - keys[idx128].y));
                    record.setPoint4V((byte) ConfigUtils.unscaleForIndex(heightY, keys[idx128].x));
                    record.setPoint4Radius((byte) keys[idx128].radius);
                    record.setPoint4Axis((byte) keys[idx128].axis);
                } else {
                    record.setPoint4U((byte) 0);
                    record.setPoint4V((byte) 0);
                    record.setPoint4Radius((byte) 0);
                    record.setPoint4Axis((byte) 0);
                }

                // i + 160
                int idx160 = i + 160;
                // Each point is tested on its own, so a gap at point 4 does not stop point 5 from
                // being stored.
                if (keys[idx160].x != -1 && keys[idx160].y != -1 &&
                    keys[idx160].radius != -1 && keys[idx160].axis != -1) {
                    record.setPoint5U((byte) ConfigUtils.unscaleForIndex(widthX, widthX - keys[idx160].y));
                    record.setPoint5V((byte) ConfigUtils.unscaleForIndex(heightY, keys[idx160].x));
                    record.setPoint5Radius((byte) keys[idx160].radius);
                    record.setPoint5Axis((byte) keys[idx160].axis);
                } else {
                    record.setPoint5U((byte) 0);
                    record.setPoint5V((byte) 0);
                    record.setPoint5Radius((byte) 0);
                    record.setPoint5Axis((byte) 0);
                }

                // i + 192
                int idx192 = i + 192;
                if (keys[idx192].x != -1 && keys[idx192].y != -1 &&
                    keys[idx192].radius != -1 && keys[idx192].axis != -1) {
                    record.setPoint6U((byte) ConfigUtils.unscaleForIndex(widthX, widthX - keys[idx192].y));
                    record.setPoint6V((byte) ConfigUtils.unscaleForIndex(heightY, keys[idx192].x));
                    record.setPoint6Radius((byte) keys[idx192].radius);
                    record.setPoint6Axis((byte) keys[idx192].axis);
                } else {
                    record.setPoint6U((byte) 0);
                    record.setPoint6V((byte) 0);
                    record.setPoint6Radius((byte) 0);
                    record.setPoint6Axis((byte) 0);
                }

                // i + 224
                int idx224 = i + 224;
                if (keys[idx224].x != -1 && keys[idx224].y != -1 &&
                    keys[idx224].radius != -1 && keys[idx224].axis != -1) {
                    record.setPoint7U((byte) ConfigUtils.unscaleForIndex(widthX, widthX - keys[idx224].y));
                    record.setPoint7V((byte) ConfigUtils.unscaleForIndex(heightY, keys[idx224].x));
                    record.setPoint7Radius((byte) keys[idx224].radius);
                    record.setPoint7Axis((byte) keys[idx224].axis);
                } else {
                    record.setPoint7U((byte) 0);
                    record.setPoint7V((byte) 0);
                    record.setPoint7Radius((byte) 0);
                    record.setPoint7Axis((byte) 0);
                }

                // i + 256
                int idx256 = i + 256;
                // Point 8 covers slots 710-741. A binding that uses all 15 points spans slots i to
                // i + 448 in steps of 32.
                if (keys[idx256].x != -1 && keys[idx256].y != -1 &&
                    keys[idx256].radius != -1 && keys[idx256].axis != -1) {
                    record.setPoint8U((byte) ConfigUtils.unscaleForIndex(widthX, widthX - keys[idx256].y));
                    record.setPoint8V((byte) ConfigUtils.unscaleForIndex(heightY, keys[idx256].x));
                    record.setPoint8Radius((byte) keys[idx256].radius);
                    record.setPoint8Axis((byte) keys[idx256].axis);
                } else {
                    record.setPoint8U((byte) 0);
                    record.setPoint8V((byte) 0);
                    record.setPoint8Radius((byte) 0);
                    record.setPoint8Axis((byte) 0);
                }

                // i + 288
                int idx288 = i + 288;
                if (keys[idx288].x != -1 && keys[idx288].y != -1 &&
                    keys[idx288].radius != -1 && keys[idx288].axis != -1) {
                    record.setPoint9U((byte) ConfigUtils.unscaleForIndex(widthX, widthX - keys[idx288].y));
                    record.setPoint9V((byte) ConfigUtils.unscaleForIndex(heightY, keys[idx288].x));
                    record.setPoint9Radius((byte) keys[idx288].radius);
                    record.setPoint9Axis((byte) keys[idx288].axis);
                } else {
                    record.setPoint9U((byte) 0);
                    record.setPoint9V((byte) 0);
                    record.setPoint9Radius((byte) 0);
                    record.setPoint9Axis((byte) 0);
                }

                // i + 320
                int idx320 = i + 320;
                if (keys[idx320].x != -1 && keys[idx320].y != -1 &&
                    keys[idx320].radius != -1 && keys[idx320].axis != -1) {
                    record.setPoint10U((byte) ConfigUtils.unscaleForIndex(widthX, widthX - keys[idx320].y));
                    record.setPoint10V((byte) ConfigUtils.unscaleForIndex(heightY, keys[idx320].x));
                    record.setPoint10Radius((byte) keys[idx320].radius);
                    record.setPoint10Axis((byte) keys[idx320].axis);
                } else {
                    record.setPoint10U((byte) 0);
                    record.setPoint10V((byte) 0);
                    record.setPoint10Radius((byte) 0);
                    record.setPoint10Axis((byte) 0);
                }

                // i + 352
                int idx352 = i + 352;
                // The -1 test checks each of x, y, radius and axis, so a point with radius -1 but
                // valid coordinates is dropped whole rather than stored with radius 255.
                if (keys[idx352].x != -1 && keys[idx352].y != -1 &&
                    keys[idx352].radius != -1 && keys[idx352].axis != -1) {
                    record.setPoint11U((byte) ConfigUtils.unscaleForIndex(widthX, widthX - keys[idx352].y));
                    record.setPoint11V((byte) ConfigUtils.unscaleForIndex(heightY, keys[idx352].x));
                    record.setPoint11Radius((byte) keys[idx352].radius);
                    record.setPoint11Axis((byte) keys[idx352].axis);
                } else {
                    record.setPoint11U((byte) 0);
                    record.setPoint11V((byte) 0);
                    record.setPoint11Radius((byte) 0);
                    record.setPoint11Axis((byte) 0);
                }

                // i + 384
                int idx384 = i + 384;
                if (keys[idx384].x != -1 && keys[idx384].y != -1 &&
                    keys[idx384].radius != -1 && keys[idx384].axis != -1) {
                    record.setPoint12U((byte) ConfigUtils.unscaleForIndex(widthX, widthX - keys[idx384].y));
                    record.setPoint12V((byte) ConfigUtils.unscaleForIndex(heightY, keys[idx384].x));
                    record.setPoint12Radius((byte) keys[idx384].radius);
                    record.setPoint12Axis((byte) keys[idx384].axis);
                } else {
                    record.setPoint12U((byte) 0);
                    record.setPoint12V((byte) 0);
                    record.setPoint12Radius((byte) 0);
                    record.setPoint12Axis((byte) 0);
                }

                // i + 416
                int idx416 = i + 416;
                if (keys[idx416].x != -1 && keys[idx416].y != -1 &&
                    keys[idx416].radius != -1 && keys[idx416].axis != -1) {
                    record.setPoint13U((byte) ConfigUtils.unscaleForIndex(widthX, widthX - keys[idx416].y));
                    record.setPoint13V((byte) ConfigUtils.unscaleForIndex(heightY, keys[idx416].x));
                    record.setPoint13Radius((byte) keys[idx416].radius);
                    record.setPoint13Axis((byte) keys[idx416].axis);
                } else {
                    record.setPoint13U((byte) 0);
                    record.setPoint13V((byte) 0);
                    record.setPoint13Radius((byte) 0);
                    record.setPoint13Axis((byte) 0);
                }

                // i + 448
                int idx448 = i + 448;
                // Point 14 covers slots 902-933, just below the keyCode 14 band that starts at
                // 934.
                if (keys[idx448].x != -1 && keys[idx448].y != -1 &&
                    keys[idx448].radius != -1 && keys[idx448].axis != -1) {
                    record.setPoint14U((byte) ConfigUtils.unscaleForIndex(widthX, widthX - keys[idx448].y));
                    record.setPoint14V((byte) ConfigUtils.unscaleForIndex(heightY, keys[idx448].x));
                    record.setPoint14Radius((byte) keys[idx448].radius);
                    record.setPoint14Axis((byte) keys[idx448].axis);
                } else {
                    record.setPoint14U((byte) 0);
                    record.setPoint14V((byte) 0);
                    record.setPoint14Radius((byte) 0);
                    record.setPoint14Axis((byte) 0);
                }

                // Records keep slot order, so the lowest qualifying slot in 454-485 becomes the
                // first extended record in data.
                extendedRecords.add(record);
            }
        }

        // Copy GamepadState records to data array
        for (int i = 0; i < gamepadStates.size(); i++) {
            // Record i goes to offset 10 + 10 * i. The limit is the array length, not keyCount, so
            // extra records are copied while they fit. With keyCount 40 and 596 bytes, record 57
            // at bytes 580-589 is the last one kept, and record 58 is dropped.
            index = i * 10;
            if (index + 19 < data.length) {
                data[index + 10] = gamepadStates.get(i).getAxisLeftX();
                data[index + 11] = gamepadStates.get(i).getAxisLeftY();
                data[index + 12] = gamepadStates.get(i).getAxisRightX();
                data[index + 13] = gamepadStates.get(i).getAxisRightY();
                data[index + 14] = gamepadStates.get(i).getTriggerLeft();
                data[index + 15] = gamepadStates.get(i).getTriggerRight();
                data[index + 16] = gamepadStates.get(i).getDpadX();
                data[index + 17] = gamepadStates.get(i).getDpadY();
                data[index + 18] = gamepadStates.get(i).getButtonFlags();
                data[index + 19] = gamepadStates.get(i).getExtraFlags();
            }
        }

        // Copy ExtendedKeyRecord records to data array
        for (int i = 0; i < extendedRecords.size(); i++) {
            // Record i is placed at extendedOffset + i * its length. With 62-byte records and
            // keyCount 40, records start at 410, 472 and 534. This loop runs after the 10-byte
            // copy, so where more than keyCount simple records were collected, the overlapping
            // bytes end up holding the extended records.
            byte[] recordData = ExtendedKeyRecordCodec.serializeKeyMap(extendedRecords.get(i));
            // keyCount * 10 + 9 equals extendedOffset - 1, so the test keeps record i while its
            // last byte, extendedOffset + length * (i + 1) - 1, lies inside data. For 62-byte
            // records with keyCount 40 and 596 bytes, record 2 ends at byte 595 and is kept;
            // record 3 would end at 657 and is skipped.
            if (keyCount * 10 + 9 + recordData.length * (i + 1) < data.length) {
                System.arraycopy(recordData, 0, data, extendedOffset + (recordData.length * i), recordData.length);
            }
        }

        // Calculate checksum
        byte[] tempData = new byte[data.length - 2];
        // The checksum spans byte 2 to the end, covering the header and records but not itself. It
        // has to be computed after every other byte is final, because any later write would leave
        // it stale.
        System.arraycopy(data, 2, tempData, 0, data.length - 2);
        int crc = CommonUtils.crc16(tempData, data.length - 2);
        // The checksum is stored the same way as the header shorts, with element 1 in byte 0 and
        // element 0 in byte 1.
        byte[] crcBytes = ConfigUtils.shortToBytes(crc);
        data[0] = crcBytes[1];
        data[1] = crcBytes[0];

        return data;
    }

    /**
     * Encode key map with byte 4 set to 1; coordinates are stored unmirrored
     */
    public static byte[] encodeKeyMapY(ButtonBinding[] keys, int widthX, int heightY, int mapVersion, int keyCount, int extendedCount, int pointCount) {
        // Builds the same image as encodeKeyMapX, with the same bands, size formula and mapVersion
        // gates, but stores coordinates as given. Short fields put x in the AxisRight bytes and y
        // in the trigger bytes. Packed points put x against heightY and y against widthX. Other
        // input rules match encodeKeyMapX, including the need for keys to reach index 933 when an
        // extended binding is present. No resolution is logged.
        if (keys == null) return null;

        byte[] widthBytes = ConfigUtils.shortToBytes(widthX);
        byte[] heightBytes = ConfigUtils.shortToBytes(heightY);

        int totalSize = (keyCount * 10) + 10 + ((pointCount * 4) + 2) * extendedCount;
        byte[] data = new byte[totalSize];

        data[2] = 2;
        data[3] = (byte) mapVersion;
        data[4] = 1;
        // Height fills bytes 5-6 and width fills bytes 7-8, the reverse of encodeKeyMapX.
        // decodeKeyMapY reads bytes 5-6 into its widthX, so that variable holds the value passed
        // here as heightY, and each packing below is undone with the matching dimension.
        data[5] = heightBytes[1];
        data[6] = heightBytes[0];
        data[7] = widthBytes[1];
        data[8] = widthBytes[0];

        int index = 0;
        // This is where the extended area starts, exactly as in encodeKeyMapX: for example,
        // keyCount 40 gives 410.
        int extendedOffset = (keyCount * 10) + 10;

        List<GamepadState> gamepadStates = new ArrayList<>();
        List<ExtendedKeyRecord> extendedRecords = new ArrayList<>();

        for (int i = 0; i < keys.length; i++) {
            // Slots 310 and 311 are offsets 16 and 17 of the 294-325 band.
            if (!keys[i].name.equals("-1") && keys[i].x != -1 && i > 293 && i < 326 &&
                i != 310 && i != 311 && keys[i].keyCode == 7 && codeFromButtonName(keys[i].name) != -1) {
                // Only one byte is kept, so the highest qualifying slot in 294-325 wins.
                data[9] = (byte) codeFromButtonName(keys[i].name);
            }

            if (!keys[i].name.equals("-1") && keys[i].x != -1 && i < 38 &&
                codeFromButtonName(keys[i].name) != -1 && i != 16 && i != 17 &&
                i != 22 && i != 23 && i != 24 && i != 25 && i != 26) {
                // x goes to the AxisRight bytes and y to the trigger bytes, without mirroring, and
                // decodeKeyMapY reads them back in that pairing. For example, x 300 and y 500 are
                // stored as the shorts 300 and 500.
                byte[] shortX = ConfigUtils.shortToBytes(keys[i].x);
                byte[] shortY = ConfigUtils.shortToBytes(keys[i].y);

                GamepadState state = new GamepadState();
                state.setAxisLeftX((byte) 1);
                state.setAxisLeftY((byte) codeFromButtonName(keys[i].name));
                state.setAxisRightX(shortX[1]);
                state.setAxisRightY(shortX[0]);
                state.setTriggerLeft(shortY[1]);
                state.setTriggerRight(shortY[0]);
                state.setDpadX((byte) 0);
                state.setDpadY((byte) 0);
                state.setButtonFlags((byte) 0);
                state.setExtraFlags((byte) 0);
                gamepadStates.add(state);
            }

            // The type 6 sub-kinds follow encodeKeyMapX here: 1 with radius and 4 with axis, both
            // decoding to slot order + 38.
            if (keys[i].keyCode == 1 && keys[i].x != -1 && i > 37 && i < 70 &&
                codeFromButtonName(keys[i].name) != -1 && i != 54 && i != 55) {
                byte[] shortX = ConfigUtils.shortToBytes(keys[i].x);
                byte[] shortY = ConfigUtils.shortToBytes(keys[i].y);

                GamepadState state = new GamepadState();
                state.setAxisLeftX((byte) 6);
                state.setAxisLeftY((byte) codeFromButtonName(keys[i].name));
                state.setAxisRightX(shortX[1]);
                state.setAxisRightY(shortX[0]);
                state.setTriggerLeft(shortY[1]);
                state.setTriggerRight(shortY[0]);

                if (keys[i].radius != 0) {
                    byte[] shortRadius = ConfigUtils.shortToBytes(keys[i].radius);
                    state.setDpadX((byte) 1);
                    state.setDpadY(shortRadius[1]);
                    state.setButtonFlags(shortRadius[0]);
                    state.setExtraFlags((byte) keys[i].reverse);
                } else {
                    state.setDpadX((byte) 4);
                    state.setDpadY((byte) keys[i].axis);
                    state.setButtonFlags((byte) 0);
                    state.setExtraFlags((byte) keys[i].reverse);
                }
                gamepadStates.add(state);
            }

            // Band 70-101 writes sub-kinds 2 and 5. As in encodeKeyMapX, sub-kind 5 decodes into
            // the keyCode 6 band at order + 262.
            if (keys[i].keyCode == 2 && keys[i].x != -1 && i > 69 && i < 102 &&
                codeFromButtonName(keys[i].name) != -1 && i != 86 && i != 87) {
                byte[] shortX = ConfigUtils.shortToBytes(keys[i].x);
                byte[] shortY = ConfigUtils.shortToBytes(keys[i].y);

                GamepadState state = new GamepadState();
                state.setAxisLeftX((byte) 6);
                state.setAxisLeftY((byte) codeFromButtonName(keys[i].name));
                state.setAxisRightX(shortX[1]);
                state.setAxisRightY(shortX[0]);
                state.setTriggerLeft(shortY[1]);
                state.setTriggerRight(shortY[0]);

                if (keys[i].radius != 0) {
                    byte[] shortRadius = ConfigUtils.shortToBytes(keys[i].radius);
                    state.setDpadX((byte) 2);
                    state.setDpadY(shortRadius[1]);
                    state.setButtonFlags(shortRadius[0]);
                    state.setExtraFlags((byte) keys[i].reverse);
                } else {
                    state.setDpadX((byte) 5);
                    state.setDpadY((byte) keys[i].axis);
                    state.setButtonFlags((byte) 0);
                    state.setExtraFlags((byte) keys[i].reverse);
                }
                gamepadStates.add(state);
            }

            if (keys[i].keyCode == 3 && keys[i].x != -1 && i > 101 && i < 134 &&
                codeFromButtonName(keys[i].name) != -1 && i != 118 && i != 119) {
                byte[] shortX = ConfigUtils.shortToBytes(keys[i].x);
                byte[] shortY = ConfigUtils.shortToBytes(keys[i].y);

                GamepadState state = new GamepadState();
                state.setAxisLeftX((byte) 6);
                state.setAxisLeftY((byte) codeFromButtonName(keys[i].name));
                state.setAxisRightX(shortX[1]);
                state.setAxisRightY(shortX[0]);
                state.setTriggerLeft(shortY[1]);
                state.setTriggerRight(shortY[0]);

                if (keys[i].radius != 0) {
                    byte[] shortRadius = ConfigUtils.shortToBytes(keys[i].radius);
                    state.setDpadX((byte) 3);
                    state.setDpadY(shortRadius[1]);
                    state.setButtonFlags(shortRadius[0]);
                    state.setExtraFlags((byte) keys[i].reverse);
                } else {
                    // For a zero radius this encoder writes sub-kind 6 with the axis byte.
                    // decodeKeyMapY returns it to slot order + 102 as keyCode 3, with radius 0 and
                    // that axis.
                    state.setDpadX((byte) 6);
                    state.setDpadY((byte) keys[i].axis);
                    state.setButtonFlags((byte) 0);
                    state.setExtraFlags((byte) keys[i].reverse);
                }
                gamepadStates.add(state);
            }

            if (keys[i].keyCode == 4 && keys[i].x != -1 && i > 133 && i < 166 &&
                codeFromButtonName(keys[i].name) != -1 && i != 150 && i != 151) {
                // The partner's x and y from slot i + 32 go unmirrored into the Dpad and flag
                // bytes. decodeKeyMapY reads the Dpad bytes as x and the flag bytes as y.
                byte[] shortX1 = ConfigUtils.shortToBytes(keys[i].x);
                byte[] shortY1 = ConfigUtils.shortToBytes(keys[i].y);
                byte[] shortX2 = ConfigUtils.shortToBytes(keys[i + 32].x);
                byte[] shortY2 = ConfigUtils.shortToBytes(keys[i + 32].y);

                GamepadState state = new GamepadState();
                state.setAxisLeftX((byte) 2);
                state.setAxisLeftY((byte) codeFromButtonName(keys[i].name));
                state.setAxisRightX(shortX1[1]);
                state.setAxisRightY(shortX1[0]);
                state.setTriggerLeft(shortY1[1]);
                state.setTriggerRight(shortY1[0]);
                state.setDpadX(shortX2[1]);
                state.setDpadY(shortX2[0]);
                state.setButtonFlags(shortY2[1]);
                state.setExtraFlags(shortY2[0]);
                gamepadStates.add(state);
            }

            // Same as the band above, but with type 3 and partners in slots 230-261.
            if (keys[i].keyCode == 5 && keys[i].x != -1 && i > 197 && i < 230 &&
                codeFromButtonName(keys[i].name) != -1 && i != 214 && i != 215) {
                byte[] shortX1 = ConfigUtils.shortToBytes(keys[i].x);
                byte[] shortY1 = ConfigUtils.shortToBytes(keys[i].y);
                byte[] shortX2 = ConfigUtils.shortToBytes(keys[i + 32].x);
                byte[] shortY2 = ConfigUtils.shortToBytes(keys[i + 32].y);

                GamepadState state = new GamepadState();
                state.setAxisLeftX((byte) 3);
                state.setAxisLeftY((byte) codeFromButtonName(keys[i].name));
                state.setAxisRightX(shortX1[1]);
                state.setAxisRightY(shortX1[0]);
                state.setTriggerLeft(shortY1[1]);
                state.setTriggerRight(shortY1[0]);
                state.setDpadX(shortX2[1]);
                state.setDpadY(shortX2[0]);
                state.setButtonFlags(shortY2[1]);
                state.setExtraFlags(shortY2[0]);
                gamepadStates.add(state);
            }

            // keyCode 6 again always uses sub-kind 5 with the axis, so radius is not stored.
            if (keys[i].keyCode == 6 && keys[i].x != -1 && i > 261 && i < 294 &&
                codeFromButtonName(keys[i].name) != -1 && i != 278 && i != 279) {
                byte[] shortX = ConfigUtils.shortToBytes(keys[i].x);
                byte[] shortY = ConfigUtils.shortToBytes(keys[i].y);

                GamepadState state = new GamepadState();
                state.setAxisLeftX((byte) 6);
                state.setAxisLeftY((byte) codeFromButtonName(keys[i].name));
                state.setAxisRightX(shortX[1]);
                state.setAxisRightY(shortX[0]);
                state.setTriggerLeft(shortY[1]);
                state.setTriggerRight(shortY[0]);
                state.setDpadX((byte) 5);
                state.setDpadY((byte) keys[i].axis);
                state.setButtonFlags((byte) 0);
                state.setExtraFlags((byte) keys[i].reverse);
                gamepadStates.add(state);
            }

            if (keys[i].keyCode == 8 && keys[i].x != -1 && i > 325 && i < 358 &&
                codeFromReleaseName(keys[i].name) != -1 && i != 342 && i != 343) {
                byte[] shortX = ConfigUtils.shortToBytes(keys[i].x);
                byte[] shortY = ConfigUtils.shortToBytes(keys[i].y);

                GamepadState state = new GamepadState();
                state.setAxisLeftX((byte) 7);
                state.setAxisLeftY((byte) codeFromReleaseName(keys[i].name));
                state.setAxisRightX(shortX[1]);
                state.setAxisRightY(shortX[0]);
                state.setTriggerLeft(shortY[1]);
                state.setTriggerRight(shortY[0]);
                state.setDpadX((byte) 0);
                state.setDpadY((byte) 0);
                state.setButtonFlags((byte) 0);
                state.setExtraFlags((byte) 0);
                gamepadStates.add(state);
            }

            if (keys[i].keyCode == 9 && keys[i].x != -1 && i > 357 && i < 390 &&
                codeFromButtonName(keys[i].name) != -1 && mapVersion >= 3) {
                GamepadState state = new GamepadState();
                state.setAxisLeftX((byte) 8);
                state.setAxisLeftY((byte) codeFromButtonName(keys[i].name));
                // x is packed against heightY into AxisRightX and y against widthX into
                // AxisRightY, the reverse byte assignment of encodeKeyMapX. decodeKeyMapY unpacks
                // AxisRightX with its widthX, which holds this heightY, so the dimensions still
                // pair up.
                int axisRightX = ConfigUtils.unscaleForIndex(heightY, keys[i].x);
                state.setAxisRightX((byte) axisRightX);
                int axisRightY = ConfigUtils.unscaleForIndex(widthX, keys[i].y);
                state.setAxisRightY((byte) axisRightY);
                int triggerLeft = ConfigUtils.unscaleForIndex(heightY, keys[i + 32].x);
                state.setTriggerLeft((byte) triggerLeft);
                int triggerRight = ConfigUtils.unscaleForIndex(widthX, keys[i + 32].y);
                state.setTriggerRight((byte) triggerRight);
                state.setDpadX((byte) keys[i].radius);
                state.setDpadY((byte) keys[i].axis);
                state.setButtonFlags((byte) 0);
                state.setExtraFlags((byte) 0);

                // The same nudge as in encodeKeyMapX keeps the partner from packing to the same
                // bytes as the first point.
                if (state.getAxisRightX() == state.getTriggerLeft() &&
                    state.getAxisRightY() == state.getTriggerRight()) {
                    state.setTriggerLeft((byte) (state.getAxisRightX() + 1));
                    state.setTriggerRight((byte) (state.getAxisRightY() + 1));
                }
                gamepadStates.add(state);
            }

            if (keys[i].keyCode == 10 && keys[i].x != -1 && i > 421 && i < 454 &&
                codeFromButtonName(keys[i].name) != -1 && mapVersion >= 4) {
                // Type 9 uses plain shorts, with a one-byte radius in DpadX, and needs
                // mapVersion >= 4.
                byte[] shortX = ConfigUtils.shortToBytes(keys[i].x);
                byte[] shortY = ConfigUtils.shortToBytes(keys[i].y);

                GamepadState state = new GamepadState();
                state.setAxisLeftX((byte) 9);
                state.setAxisLeftY((byte) codeFromButtonName(keys[i].name));
                state.setAxisRightX(shortX[1]);
                state.setAxisRightY(shortX[0]);
                state.setTriggerLeft(shortY[1]);
                state.setTriggerRight(shortY[0]);
                // radius keeps its low 8 bits, and decodeKeyMapY reads DpadX as a signed byte, so
                // values 0-127 round-trip.
                state.setDpadX((byte) keys[i].radius);
                state.setDpadY((byte) 0);
                state.setButtonFlags((byte) 0);
                state.setExtraFlags((byte) 0);
                gamepadStates.add(state);
            }

            if (keys[i].keyCode == 11 && keys[i].x != -1 && i >= 22 && i <= 26 &&
                codeFromButtonName(keys[i].name) != -1 && mapVersion >= 5) {
                GamepadState state = new GamepadState();
                state.setAxisLeftX((byte) 10);
                state.setAxisLeftY((byte) codeFromButtonName(keys[i].name));
                // This is limited to slots 22-26 and mapVersion >= 5. x is packed against heightY
                // and y against widthX, and radius keeps its low 8 bits.
                int axisRightX = ConfigUtils.unscaleForIndex(heightY, keys[i].x);
                state.setAxisRightX((byte) axisRightX);
                int axisRightY = ConfigUtils.unscaleForIndex(widthX, keys[i].y);
                state.setAxisRightY((byte) axisRightY);
                state.setTriggerLeft((byte) keys[i].radius);
                state.setTriggerRight((byte) 0);
                state.setDpadX((byte) 0);
                state.setDpadY((byte) 0);
                state.setButtonFlags((byte) 0);
                state.setExtraFlags((byte) 0);
                gamepadStates.add(state);
            }

            if (keys[i].keyCode == 12 && keys[i].x != -1 && i >= 22 && i <= 26 &&
                codeFromButtonName(keys[i].name) != -1 && mapVersion >= 5) {
                GamepadState state = new GamepadState();
                // The radius short is computed before the fields are filled. decodeKeyMapY
                // multiplies it by fWinScaleY / heightY, the factor it applies to x.
                byte[] shortRadius = ConfigUtils.shortToBytes(keys[i].radius);
                state.setAxisLeftX((byte) 11);
                state.setAxisLeftY((byte) codeFromButtonName(keys[i].name));
                int axisRightX = ConfigUtils.unscaleForIndex(heightY, keys[i].x);
                state.setAxisRightX((byte) axisRightX);
                int axisRightY = ConfigUtils.unscaleForIndex(widthX, keys[i].y);
                state.setAxisRightY((byte) axisRightY);
                state.setTriggerLeft(shortRadius[1]);
                state.setTriggerRight(shortRadius[0]);
                state.setDpadX((byte) keys[i].axis);
                state.setDpadY((byte) keys[i].reverse);
                state.setButtonFlags((byte) 0);
                state.setExtraFlags((byte) 0);
                gamepadStates.add(state);
            }

            if (keys[i].keyCode == 14 && keys[i].x != -1 && i > 933 &&
                codeFromButtonName(keys[i].name) != -1) {
                GamepadState state = new GamepadState();
                state.setAxisLeftX((byte) 15);
                state.setAxisLeftY((byte) codeFromButtonName(keys[i].name));
                // Position uses the same one-byte packing as type 8 in this method; radius, axis,
                // label and group follow encodeKeyMapX.
                int axisRightX = ConfigUtils.unscaleForIndex(heightY, keys[i].x);
                state.setAxisRightX((byte) axisRightX);
                int axisRightY = ConfigUtils.unscaleForIndex(widthX, keys[i].y);
                state.setAxisRightY((byte) axisRightY);
                state.setTriggerLeft((byte) keys[i].radius);
                state.setTriggerRight((byte) keys[i].axis);

                if (CommonUtils.isNotEmpty(keys[i].label) && !keys[i].label.equalsIgnoreCase("-1")) {
                    state.setDpadX((byte) codeFromButtonName(keys[i].label));
                } else {
                    state.setDpadX((byte) 0);
                }

                state.setDpadY((byte) keys[i].group);
                state.setButtonFlags((byte) 0);
                state.setExtraFlags((byte) 0);
                gamepadStates.add(state);
            }

            if ((keys[i].keyCode == 13 || keys[i].keyCode == 29) && keys[i].x != -1 &&
                i > 453 && i < 486 && codeFromButtonName(keys[i].name) != -1) {
                // Extended records use the same type marks, 14 and 30, and the same per-point
                // tests as encodeKeyMapX; only the packing of each point differs.
                ExtendedKeyRecord record = new ExtendedKeyRecord();
                if (keys[i].keyCode == 29) {
                    record.setType((byte) 30);
                } else {
                    record.setType((byte) 14);
                }

                record.setKeyCode((byte) codeFromButtonName(keys[i].name));

                // U holds x packed against heightY and V holds y packed against widthX.
                // decodeKeyMapY unpacks U as x and V as y.
                record.setPoint0U((byte) ConfigUtils.unscaleForIndex(heightY, keys[i].x));
                record.setPoint0V((byte) ConfigUtils.unscaleForIndex(widthX, keys[i].y));
                record.setPoint0Radius((byte) keys[i].radius);
                record.setPoint0Axis((byte) keys[i].axis);

                int idx32 = i + 32;
                // As in encodeKeyMapX, point 1 is written without a -1 test.
                record.setPoint1U((byte) ConfigUtils.unscaleForIndex(heightY, keys[idx32].x));
                record.setPoint1V((byte) ConfigUtils.unscaleForIndex(widthX, keys[idx32].y));
                record.setPoint1Radius((byte) keys[idx32].radius);
                record.setPoint1Axis((byte) keys[idx32].axis);

                int idx64 = i + 64;
                // Points 2-14 fall back to four zero bytes when any of x, y, radius or axis is -1.
                if (keys[idx64].x != -1 && keys[idx64].y != -1 &&
                    keys[idx64].radius != -1 && keys[idx64].axis != -1) {
                    record.setPoint2U((byte) ConfigUtils.unscaleForIndex(heightY, keys[idx64].x));
                    record.setPoint2V((byte) ConfigUtils.unscaleForIndex(widthX, keys[idx64].y));
                    record.setPoint2Radius((byte) keys[idx64].radius);
                    record.setPoint2Axis((byte) keys[idx64].axis);
                } else {
                    record.setPoint2U((byte) 0);
                    record.setPoint2V((byte) 0);
                    record.setPoint2Radius((byte) 0);
                    record.setPoint2Axis((byte) 0);
                }

                int idx96 = i + 96;
                if (keys[idx96].x != -1 && keys[idx96].y != -1 &&
                    keys[idx96].radius != -1 && keys[idx96].axis != -1) {
                    record.setPoint3U((byte) ConfigUtils.unscaleForIndex(heightY, keys[idx96].x));
                    record.setPoint3V((byte) ConfigUtils.unscaleForIndex(widthX, keys[idx96].y));
                    record.setPoint3Radius((byte) keys[idx96].radius);
                    record.setPoint3Axis((byte) keys[idx96].axis);
                } else {
                    record.setPoint3U((byte) 0);
                    record.setPoint3V((byte) 0);
                    record.setPoint3Radius((byte) 0);
                    record.setPoint3Axis((byte) 0);
                }

                int idx128 = i + 128;
                if (keys[idx128].x != -1 && keys[idx128].y != -1 &&
                    keys[idx128].radius != -1 && keys[idx128].axis != -1) {
                    record.setPoint4U((byte) ConfigUtils.unscaleForIndex(heightY, keys[idx128].x));
                    record.setPoint4V((byte) ConfigUtils.unscaleForIndex(widthX, keys[idx128].y));
                    record.setPoint4Radius((byte) keys[idx128].radius);
                    record.setPoint4Axis((byte) keys[idx128].axis);
                } else {
                    record.setPoint4U((byte) 0);
                    record.setPoint4V((byte) 0);
                    record.setPoint4Radius((byte) 0);
                    record.setPoint4Axis((byte) 0);
                }

                int idx160 = i + 160;
                if (keys[idx160].x != -1 && keys[idx160].y != -1 &&
                    keys[idx160].radius != -1 && keys[idx160].axis != -1) {
                    record.setPoint5U((byte) ConfigUtils.unscaleForIndex(heightY, keys[idx160].x));
                    record.setPoint5V((byte) ConfigUtils.unscaleForIndex(widthX, keys[idx160].y));
                    record.setPoint5Radius((byte) keys[idx160].radius);
                    record.setPoint5Axis((byte) keys[idx160].axis);
                } else {
                    record.setPoint5U((byte) 0);
                    record.setPoint5V((byte) 0);
                    record.setPoint5Radius((byte) 0);
                    record.setPoint5Axis((byte) 0);
                }

                int idx192 = i + 192;
                if (keys[idx192].x != -1 && keys[idx192].y != -1 &&
                    keys[idx192].radius != -1 && keys[idx192].axis != -1) {
                    record.setPoint6U((byte) ConfigUtils.unscaleForIndex(heightY, keys[idx192].x));
                    record.setPoint6V((byte) ConfigUtils.unscaleForIndex(widthX, keys[idx192].y));
                    record.setPoint6Radius((byte) keys[idx192].radius);
                    record.setPoint6Axis((byte) keys[idx192].axis);
                } else {
                    record.setPoint6U((byte) 0);
                    record.setPoint6V((byte) 0);
                    record.setPoint6Radius((byte) 0);
                    record.setPoint6Axis((byte) 0);
                }

                int idx224 = i + 224;
                if (keys[idx224].x != -1 && keys[idx224].y != -1 &&
                    keys[idx224].radius != -1 && keys[idx224].axis != -1) {
                    record.setPoint7U((byte) ConfigUtils.unscaleForIndex(heightY, keys[idx224].x));
                    record.setPoint7V((byte) ConfigUtils.unscaleForIndex(widthX, keys[idx224].y));
                    record.setPoint7Radius((byte) keys[idx224].radius);
                    record.setPoint7Axis((byte) keys[idx224].axis);
                } else {
                    record.setPoint7U((byte) 0);
                    record.setPoint7V((byte) 0);
                    record.setPoint7Radius((byte) 0);
                    record.setPoint7Axis((byte) 0);
                }

                int idx256 = i + 256;
                // Each point is tested separately, so a missing point 7 does not stop point 8 from
                // being stored, and the decoder still walks through the zero point 7.
                if (keys[idx256].x != -1 && keys[idx256].y != -1 &&
                    keys[idx256].radius != -1 && keys[idx256].axis != -1) {
                    record.setPoint8U((byte) ConfigUtils.unscaleForIndex(heightY, keys[idx256].x));
                    record.setPoint8V((byte) ConfigUtils.unscaleForIndex(widthX, keys[idx256].y));
                    record.setPoint8Radius((byte) keys[idx256].radius);
                    record.setPoint8Axis((byte) keys[idx256].axis);
                } else {
                    record.setPoint8U((byte) 0);
                    record.setPoint8V((byte) 0);
                    record.setPoint8Radius((byte) 0);
                    record.setPoint8Axis((byte) 0);
                }

                int idx288 = i + 288;
                if (keys[idx288].x != -1 && keys[idx288].y != -1 &&
                    keys[idx288].radius != -1 && keys[idx288].axis != -1) {
                    record.setPoint9U((byte) ConfigUtils.unscaleForIndex(heightY, keys[idx288].x));
                    record.setPoint9V((byte) ConfigUtils.unscaleForIndex(widthX, keys[idx288].y));
                    record.setPoint9Radius((byte) keys[idx288].radius);
                    record.setPoint9Axis((byte) keys[idx288].axis);
                } else {
                    record.setPoint9U((byte) 0);
                    record.setPoint9V((byte) 0);
                    record.setPoint9Radius((byte) 0);
                    record.setPoint9Axis((byte) 0);
                }

                int idx320 = i + 320;
                if (keys[idx320].x != -1 && keys[idx320].y != -1 &&
                    keys[idx320].radius != -1 && keys[idx320].axis != -1) {
                    record.setPoint10U((byte) ConfigUtils.unscaleForIndex(heightY, keys[idx320].x));
                    record.setPoint10V((byte) ConfigUtils.unscaleForIndex(widthX, keys[idx320].y));
                    record.setPoint10Radius((byte) keys[idx320].radius);
                    record.setPoint10Axis((byte) keys[idx320].axis);
                } else {
                    record.setPoint10U((byte) 0);
                    record.setPoint10V((byte) 0);
                    record.setPoint10Radius((byte) 0);
                    record.setPoint10Axis((byte) 0);
                }

                int idx352 = i + 352;
                if (keys[idx352].x != -1 && keys[idx352].y != -1 &&
                    keys[idx352].radius != -1 && keys[idx352].axis != -1) {
                    record.setPoint11U((byte) ConfigUtils.unscaleForIndex(heightY, keys[idx352].x));
                    record.setPoint11V((byte) ConfigUtils.unscaleForIndex(widthX, keys[idx352].y));
                    record.setPoint11Radius((byte) keys[idx352].radius);
                    record.setPoint11Axis((byte) keys[idx352].axis);
                } else {
                    record.setPoint11U((byte) 0);
                    record.setPoint11V((byte) 0);
                    record.setPoint11Radius((byte) 0);
                    record.setPoint11Axis((byte) 0);
                }

                int idx384 = i + 384;
                if (keys[idx384].x != -1 && keys[idx384].y != -1 &&
                    keys[idx384].radius != -1 && keys[idx384].axis != -1) {
                    record.setPoint12U((byte) ConfigUtils.unscaleForIndex(heightY, keys[idx384].x));
                    record.setPoint12V((byte) ConfigUtils.unscaleForIndex(widthX, keys[idx384].y));
                    record.setPoint12Radius((byte) keys[idx384].radius);
                    record.setPoint12Axis((byte) keys[idx384].axis);
                } else {
                    record.setPoint12U((byte) 0);
                    record.setPoint12V((byte) 0);
                    record.setPoint12Radius((byte) 0);
                    record.setPoint12Axis((byte) 0);
                }

                int idx416 = i + 416;
                if (keys[idx416].x != -1 && keys[idx416].y != -1 &&
                    keys[idx416].radius != -1 && keys[idx416].axis != -1) {
                    record.setPoint13U((byte) ConfigUtils.unscaleForIndex(heightY, keys[idx416].x));
                    record.setPoint13V((byte) ConfigUtils.unscaleForIndex(widthX, keys[idx416].y));
                    record.setPoint13Radius((byte) keys[idx416].radius);
                    record.setPoint13Axis((byte) keys[idx416].axis);
                } else {
                    record.setPoint13U((byte) 0);
                    record.setPoint13V((byte) 0);
                    record.setPoint13Radius((byte) 0);
                    record.setPoint13Axis((byte) 0);
                }

                int idx448 = i + 448;
                // Point 14 reads slot i + 448, the last slot below the keyCode 14 band.
                if (keys[idx448].x != -1 && keys[idx448].y != -1 &&
                    keys[idx448].radius != -1 && keys[idx448].axis != -1) {
                    record.setPoint14U((byte) ConfigUtils.unscaleForIndex(heightY, keys[idx448].x));
                    record.setPoint14V((byte) ConfigUtils.unscaleForIndex(widthX, keys[idx448].y));
                    record.setPoint14Radius((byte) keys[idx448].radius);
                    record.setPoint14Axis((byte) keys[idx448].axis);
                } else {
                    record.setPoint14U((byte) 0);
                    record.setPoint14V((byte) 0);
                    record.setPoint14Radius((byte) 0);
                    record.setPoint14Axis((byte) 0);
                }

                // Records are added in slot order and, after all simple records, are copied in
                // that same order.
                extendedRecords.add(record);
            }
        }

        for (int i = 0; i < gamepadStates.size(); i++) {
            index = i * 10;
            // As in encodeKeyMapX, the array length, not keyCount, limits how many simple records
            // are written.
            if (index + 19 < data.length) {
                data[index + 10] = gamepadStates.get(i).getAxisLeftX();
                data[index + 11] = gamepadStates.get(i).getAxisLeftY();
                data[index + 12] = gamepadStates.get(i).getAxisRightX();
                data[index + 13] = gamepadStates.get(i).getAxisRightY();
                data[index + 14] = gamepadStates.get(i).getTriggerLeft();
                data[index + 15] = gamepadStates.get(i).getTriggerRight();
                data[index + 16] = gamepadStates.get(i).getDpadX();
                data[index + 17] = gamepadStates.get(i).getDpadY();
                data[index + 18] = gamepadStates.get(i).getButtonFlags();
                data[index + 19] = gamepadStates.get(i).getExtraFlags();
            }
        }

        for (int i = 0; i < extendedRecords.size(); i++) {
            byte[] recordData = ExtendedKeyRecordCodec.serializeKeyMap(extendedRecords.get(i));
            if (keyCount * 10 + 9 + recordData.length * (i + 1) < data.length) {
                System.arraycopy(recordData, 0, data, extendedOffset + (recordData.length * i), recordData.length);
            }
        }

        byte[] tempData = new byte[data.length - 2];
        // The checksum again covers byte 2 onward, which includes the layout marker in byte 4.
        System.arraycopy(data, 2, tempData, 0, data.length - 2);
        int crc = CommonUtils.crc16(tempData, data.length - 2);
        byte[] crcBytes = ConfigUtils.shortToBytes(crc);
        data[0] = crcBytes[1];
        data[1] = crcBytes[0];

        return data;
    }

    /**
     * Decode key map written by encodeKeyMapX
     */
    public static ButtonBinding[] decodeKeyMapX(byte[] data, float fWinScaleX, float fWinScaleY, int extendedCount, int pointCount, int mapVersion, int keyCount, int codeBank) {
        // Returns a new 966-slot array laid out in the same bands the encoders read from. data must
        // hold at least 9 bytes, because the resolution is read from bytes 5-8 unconditionally.
        // codeBank selects the code bank: only records whose code buttonFromCode maps to extra ==
        // codeBank are applied, and 0 selects the codes the encoders write. keyCount is the number
        // of 10-byte records to read from offset 10. extendedCount and pointCount size the extended
        // area. Neither the checksum nor byte 4 is examined.
        ButtonBinding[] buttonBindings = new ButtonBinding[966];

        // Initialize button bindings
        for (int i = 0; i < 966; i++) {
            // Every slot starts with keyCode -1, name "-1", x and y -1, and zero radius, axis and
            // reverse, so a slot no record reaches fails the encoders' x != -1 tests. label and
            // group are not set here; only type 15 records fill them.
            buttonBindings[i] = new ButtonBinding();
            buttonBindings[i].keyCode = -1;
            buttonBindings[i].name = "-1";
            buttonBindings[i].x = -1;
            buttonBindings[i].y = -1;
            buttonBindings[i].radius = 0;
            buttonBindings[i].axis = 0;
            buttonBindings[i].reverse = 0;
        }

        List<GamepadState> gamepadStates = new ArrayList<>();
        List<ExtendedKeyRecord> extendedRecords = new ArrayList<>();

        // A zero dimension makes the float divisions below give infinity or NaN, which the int
        // casts turn into Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
        int widthX = ConfigUtils.combineBytes(data[5], data[6]);
        int heightY = ConfigUtils.combineBytes(data[7], data[8]);

        // Extended records fill only slots 454-933, and no simple record type below writes there,
        // so the two passes do not overwrite each other.
        if (extendedCount != 0 && pointCount != 0) {
            // The size is ((pointCount * 4) + 2) bytes per record times extendedCount records. The
            // loop below reads fixed 62-byte slices, so pointCount must be at least 15, which gives
            // exactly 62; a smaller value makes System.arraycopy throw IndexOutOfBoundsException.
            // If extendedCount or pointCount is 0, the extended area is not read at all.
            byte[] extendedData = new byte[((pointCount * 4) + 2) * extendedCount];

            // Handle different data lengths (596 or 782 bytes)
            int len = extendedData.length < 186 ? extendedData.length : 186;
            // Only lengths 596 and 782 are recognised: 596 = 410 + 3*62 and 782 = 410 + 6*62, so
            // the tail holds 3 or 6 records. The last min(extendedData.length, tail) bytes of data
            // are copied to the front of extendedData; for example, extendedCount 2 with 596 bytes
            // copies the last 124. For any other length, extendedData stays all zero and no
            // extended record is parsed.
            if (data.length == 596) {
                // With extendedCount 3 and pointCount 15 the copy starts at 596 - 186 = 410, which
                // matches extendedOffset for keyCount 40. The start is taken from the end of data,
                // not from keyCount.
                System.arraycopy(data, data.length - len, extendedData, 0, len);
            } else if (data.length == 782) {
                // For 782 bytes the cap is 372, six 62-byte records, and with extendedCount 6 the
                // copy again starts at 782 - 372 = 410.
                len = extendedData.length < 372 ? extendedData.length : 372;
                System.arraycopy(data, data.length - len, extendedData, 0, len);
            }

            extendedRecords.clear();
            // Slices are taken every 62 bytes whatever pointCount is. A slice whose first byte is
            // neither 14 nor 30, such as a zero-filled unused record, is skipped.
            for (int k = 0; k < extendedCount; k++) {
                byte[] recordData = new byte[62];
                System.arraycopy(extendedData, k * 62, recordData, 0, 62);
                if (recordData[0] == 14 || recordData[0] == 30) {
                    extendedRecords.add(ExtendedKeyRecordCodec.parseKeyMap(recordData));
                }
            }

            // Parse extended records
            if (extendedRecords.size() > 0) {
                for (int i = 0; i < extendedRecords.size(); i++) {
                    // The key code is masked because Java bytes are signed: a stored -84 becomes
                    // 172, which is 0xAC (DOWN), before the lookup.
                    Choice buttonFromCode = buttonFromCode(extendedRecords.get(i).getKeyCode() & 255);

                    // Records from the other bank, or with a code buttonFromCode does not know,
                    // are skipped silently. extra is only ever 0 or 1, so any other codeBank
                    // applies no record at all.
                    if (buttonFromCode != null && buttonFromCode.extra == codeBank) {
                        // Type 30 restores keyCode 29, and type 14, the only other accepted type,
                        // restores 13.
                        int code = extendedRecords.get(i).getType() == 30 ? 29 : 13;

                        // Slot 454-486
                        buttonBindings[buttonFromCode.order + 454].keyCode = code;
                        buttonBindings[buttonFromCode.order + 454].name = buttonFromCode.name;
                        // x unpacks V against heightY and rescales by fWinScaleX / heightY. y
                        // unpacks U against widthX, undoes the mirror and rescales by fWinScaleY /
                        // widthX. The int cast truncates toward zero.
                        buttonBindings[buttonFromCode.order + 454].x = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint0V() & 255) * fWinScaleX) / ((float) heightY));
                        buttonBindings[buttonFromCode.order + 454].y = (int) (((widthX - ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint0U() & 255)) * fWinScaleY) / ((float) widthX));
                        // Radius and axis are masked to 0-255; the encoder had already cut them to
                        // 8 bits.
                        buttonBindings[buttonFromCode.order + 454].radius = extendedRecords.get(i).getPoint0Radius() & 255;
                        buttonBindings[buttonFromCode.order + 454].axis = extendedRecords.get(i).getPoint0Axis() & 255;

                        // Each further point is applied only while the previous axis is not 255,
                        // so a 255 ends the chain and leaves later slots at their initial values.
                        // Point k lands in slot order + 454 + 32 * k, the slot the encoder read it
                        // from when that slot matched the button's order.
                        if (buttonBindings[buttonFromCode.order + 454].axis != 255) {
                            // Slot 486-518
                            buttonBindings[buttonFromCode.order + 486].keyCode = code;
                            buttonBindings[buttonFromCode.order + 486].name = buttonFromCode.name;
                            buttonBindings[buttonFromCode.order + 486].x = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint1V() & 255) * fWinScaleX) / ((float) heightY));
                            buttonBindings[buttonFromCode.order + 486].y = (int) (((widthX - ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint1U() & 255)) * fWinScaleY) / ((float) widthX));
                            buttonBindings[buttonFromCode.order + 486].radius = extendedRecords.get(i).getPoint1Radius() & 255;
                            buttonBindings[buttonFromCode.order + 486].axis = extendedRecords.get(i).getPoint1Axis() & 255;

                            // A record whose point 1 axis is 255 stops here, with two slots
                            // filled; the encoder produces this when slot i + 32 held axis -1.
                            if (buttonBindings[buttonFromCode.order + 486].axis != 255) {
                                // Slot 518-550
                                buttonBindings[buttonFromCode.order + 518].keyCode = code;
                                buttonBindings[buttonFromCode.order + 518].name = buttonFromCode.name;
                                buttonBindings[buttonFromCode.order + 518].x = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint2V() & 255) * fWinScaleX) / ((float) heightY));
                                buttonBindings[buttonFromCode.order + 518].y = (int) (((widthX - ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint2U() & 255)) * fWinScaleY) / ((float) widthX));
                                buttonBindings[buttonFromCode.order + 518].radius = extendedRecords.get(i).getPoint2Radius() & 255;
                                buttonBindings[buttonFromCode.order + 518].axis = extendedRecords.get(i).getPoint2Axis() & 255;

                                // Zero points that the encoder writes for skipped slots have axis
                                // 0, so they do not stop the chain and are applied as points with
                                // radius 0.
                                if (buttonBindings[buttonFromCode.order + 518].axis != 255) {
                                    // Slot 550-582
                                    buttonBindings[buttonFromCode.order + 550].keyCode = code;
                                    buttonBindings[buttonFromCode.order + 550].name = buttonFromCode.name;
                                    buttonBindings[buttonFromCode.order + 550].x = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint3V() & 255) * fWinScaleX) / ((float) heightY));
                                    buttonBindings[buttonFromCode.order + 550].y = (int) (((widthX - ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint3U() & 255)) * fWinScaleY) / ((float) widthX));
                                    buttonBindings[buttonFromCode.order + 550].radius = extendedRecords.get(i).getPoint3Radius() & 255;
                                    buttonBindings[buttonFromCode.order + 550].axis = extendedRecords.get(i).getPoint3Axis() & 255;

                                    if (buttonBindings[buttonFromCode.order + 550].axis != 255) {
                                        // Slot 582-614
                                        buttonBindings[buttonFromCode.order + 582].keyCode = code;
                                        buttonBindings[buttonFromCode.order + 582].name = buttonFromCode.name;
                                        buttonBindings[buttonFromCode.order + 582].x = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint4V() & 255) * fWinScaleX) / ((float) heightY));
                                        buttonBindings[buttonFromCode.order + 582].y = (int) (((widthX - ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint4U() & 255)) * fWinScaleY) / ((float) widthX));
                                        buttonBindings[buttonFromCode.order + 582].radius = extendedRecords.get(i).getPoint4Radius() & 255;
                                        buttonBindings[buttonFromCode.order + 582].axis = extendedRecords.get(i).getPoint4Axis() & 255;

                                        if (buttonBindings[buttonFromCode.order + 582].axis != 255) {
                                            // Slot 614-646
                                            buttonBindings[buttonFromCode.order + 614].keyCode = code;
                                            buttonBindings[buttonFromCode.order + 614].name = buttonFromCode.name;
                                            buttonBindings[buttonFromCode.order + 614].x = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint5V() & 255) * fWinScaleX) / ((float) heightY));
                                            buttonBindings[buttonFromCode.order + 614].y = (int) (((widthX - ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint5U() & 255)) * fWinScaleY) / ((float) widthX));
                                            buttonBindings[buttonFromCode.order + 614].radius = extendedRecords.get(i).getPoint5Radius() & 255;
                                            buttonBindings[buttonFromCode.order + 614].axis = extendedRecords.get(i).getPoint5Axis() & 255;

                                            if (buttonBindings[buttonFromCode.order + 614].axis != 255) {
                                                // Slot 646-678
                                                buttonBindings[buttonFromCode.order + 646].keyCode = code;
                                                buttonBindings[buttonFromCode.order + 646].name = buttonFromCode.name;
                                                buttonBindings[buttonFromCode.order + 646].x = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint6V() & 255) * fWinScaleX) / ((float) heightY));
                                                buttonBindings[buttonFromCode.order + 646].y = (int) (((widthX - ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint6U() & 255)) * fWinScaleY) / ((float) widthX));
                                                buttonBindings[buttonFromCode.order + 646].radius = extendedRecords.get(i).getPoint6Radius() & 255;
                                                buttonBindings[buttonFromCode.order + 646].axis = extendedRecords.get(i).getPoint6Axis() & 255;

                                                if (buttonBindings[buttonFromCode.order + 646].axis != 255) {
                                                    // Slot 678-710
                                                    buttonBindings[buttonFromCode.order + 678].keyCode = code;
                                                    buttonBindings[buttonFromCode.order + 678].name = buttonFromCode.name;
                                                    buttonBindings[buttonFromCode.order + 678].x = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint7V() & 255) * fWinScaleX) / ((float) heightY));
                                                    buttonBindings[buttonFromCode.order + 678].y = (int) (((widthX - ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint7U() & 255)) * fWinScaleY) / ((float) widthX));
                                                    buttonBindings[buttonFromCode.order + 678].radius = extendedRecords.get(i).getPoint7Radius() & 255;
                                                    buttonBindings[buttonFromCode.order + 678].axis = extendedRecords.get(i).getPoint7Axis() & 255;

                                                    if (buttonBindings[buttonFromCode.order + 678].axis != 255) {
                                                        // Slot 710-742
                                                        buttonBindings[buttonFromCode.order + 710].keyCode = code;
                                                        buttonBindings[buttonFromCode.order + 710].name = buttonFromCode.name;
                                                        buttonBindings[buttonFromCode.order + 710].x = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint8V() & 255) * fWinScaleX) / ((float) heightY));
                                                        buttonBindings[buttonFromCode.order + 710].y = (int) (((widthX - ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint8U() & 255)) * fWinScaleY) / ((float) widthX));
                                                        buttonBindings[buttonFromCode.order + 710].radius = extendedRecords.get(i).getPoint8Radius() & 255;
                                                        buttonBindings[buttonFromCode.order + 710].axis = extendedRecords.get(i).getPoint8Axis() & 255;

                                                        if (buttonBindings[buttonFromCode.order + 710].axis != 255) {
                                                            // Slot 742-774
                                                            buttonBindings[buttonFromCode.order + 742].keyCode = code;
                                                            buttonBindings[buttonFromCode.order + 742].name = buttonFromCode.name;
                                                            buttonBindings[buttonFromCode.order + 742].x = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint9V() & 255) * fWinScaleX) / ((float) heightY));
                                                            buttonBindings[buttonFromCode.order + 742].y = (int) (((widthX - ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint9U() & 255)) * fWinScaleY) / ((float) widthX));
                                                            buttonBindings[buttonFromCode.order + 742].radius = extendedRecords.get(i).getPoint9Radius() & 255;
                                                            buttonBindings[buttonFromCode.order + 742].axis = extendedRecords.get(i).getPoint9Axis() & 255;

                                                            if (buttonBindings[buttonFromCode.order + 742].axis != 255) {
                                                                // Slot 774-806
                                                                buttonBindings[buttonFromCode.order + 774].keyCode = code;
                                                                buttonBindings[buttonFromCode.order + 774].name = buttonFromCode.name;
                                                                buttonBindings[buttonFromCode.order + 774].x = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint10V() & 255) * fWinScaleX) / ((float) heightY));
                                                                buttonBindings[buttonFromCode.order + 774].y = (int) (((widthX - ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint10U() & 255)) * fWinScaleY) / ((float) widthX));
                                                                buttonBindings[buttonFromCode.order + 774].radius = extendedRecords.get(i).getPoint10Radius() & 255;
                                                                buttonBindings[buttonFromCode.order + 774].axis = extendedRecords.get(i).getPoint10Axis() & 255;

                                                                if (buttonBindings[buttonFromCode.order + 774].axis != 255) {
                                                                    // Slot 806-838
                                                                    buttonBindings[buttonFromCode.order + 806].keyCode = code;
                                                                    buttonBindings[buttonFromCode.order + 806].name = buttonFromCode.name;
                                                                    buttonBindings[buttonFromCode.order + 806].x = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint11V() & 255) * fWinScaleX) / ((float) heightY));
                                                                    buttonBindings[buttonFromCode.order + 806].y = (int) (((widthX - ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint11U() & 255)) * fWinScaleY) / ((float) widthX));
                                                                    buttonBindings[buttonFromCode.order + 806].radius = extendedRecords.get(i).getPoint11Radius() & 255;
                                                                    buttonBindings[buttonFromCode.order + 806].axis = extendedRecords.get(i).getPoint11Axis() & 255;

                                                                    if (buttonBindings[buttonFromCode.order + 806].axis != 255) {
                                                                        // Slot 838-870
                                                                        buttonBindings[buttonFromCode.order + 838].keyCode = code;
                                                                        buttonBindings[buttonFromCode.order + 838].name = buttonFromCode.name;
                                                                        buttonBindings[buttonFromCode.order + 838].x = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint12V() & 255) * fWinScaleX) / ((float) heightY));
                                                                        buttonBindings[buttonFromCode.order + 838].y = (int) (((widthX - ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint12U() & 255)) * fWinScaleY) / ((float) widthX));
                                                                        buttonBindings[buttonFromCode.order + 838].radius = extendedRecords.get(i).getPoint12Radius() & 255;
                                                                        buttonBindings[buttonFromCode.order + 838].axis = extendedRecords.get(i).getPoint12Axis() & 255;

                                                                        if (buttonBindings[buttonFromCode.order + 838].axis != 255) {
                                                                            // Slot 870-902
                                                                            buttonBindings[buttonFromCode.order + 870].keyCode = code;
                                                                            buttonBindings[buttonFromCode.order + 870].name = buttonFromCode.name;
                                                                            buttonBindings[buttonFromCode.order + 870].x = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint13V() & 255) * fWinScaleX) / ((float) heightY));
                                                                            buttonBindings[buttonFromCode.order + 870].y = (int) (((widthX - ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint13U() & 255)) * fWinScaleY) / ((float) widthX));
                                                                            buttonBindings[buttonFromCode.order + 870].radius = extendedRecords.get(i).getPoint13Radius() & 255;
                                                                            buttonBindings[buttonFromCode.order + 870].axis = extendedRecords.get(i).getPoint13Axis() & 255;

                                                                            if (buttonBindings[buttonFromCode.order + 870].axis != 255) {
                                                                                // Slot 902-934
                                                                                buttonBindings[buttonFromCode.order + 902].keyCode = code;
                                                                                buttonBindings[buttonFromCode.order + 902].name = buttonFromCode.name;
                                                                                buttonBindings[buttonFromCode.order + 902].x = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint14V() & 255) * fWinScaleX) / ((float) heightY));
                                                                                buttonBindings[buttonFromCode.order + 902].y = (int) (((widthX - ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint14U() & 255)) * fWinScaleY) / ((float) widthX));
                                                                                buttonBindings[buttonFromCode.order + 902].radius = extendedRecords.get(i).getPoint14Radius() & 255;
                                                                                // The last point's axis is stored as read; no point
                                                                                // follows it, so a 255 here ends nothing.
                                                                                buttonBindings[buttonFromCode.order + 902].axis = extendedRecords.get(i).getPoint14Axis() & 255;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Parse GamepadState records
        gamepadStates.clear();
        // Reads up to keyCount records and stops at the first one whose last byte would pass the
        // end of data, so a keyCount larger than the data simply ends the loop early.
        for (int i = 0; i < keyCount; i++) {
            int num = i * 10;
            // Example: 596 bytes with keyCount 60 reads records 0-57, and record 57 spans bytes
            // 580-589. With keyCount above 40, part of the extended tail is therefore also read as
            // simple records.
            if (num + 19 < data.length) {
                GamepadState gamepadState = new GamepadState();
                gamepadState.setAxisLeftX(data[num + 10]);
                gamepadState.setAxisLeftY(data[num + 11]);
                gamepadState.setAxisRightX(data[num + 12]);
                gamepadState.setAxisRightY(data[num + 13]);
                gamepadState.setTriggerLeft(data[num + 14]);
                gamepadState.setTriggerRight(data[num + 15]);
                gamepadState.setDpadX(data[num + 16]);
                gamepadState.setDpadY(data[num + 17]);
                gamepadState.setButtonFlags(data[num + 18]);
                gamepadState.setExtraFlags(data[num + 19]);
                gamepadStates.add(gamepadState);
            } else {
                break;
            }
        }

        for (int i = 0; i < gamepadStates.size(); i++) {
            // Each record's code is masked to 0-255 and looked up. Unknown codes, including the 0
            // of unused records, and codes from the other bank are skipped.
            Choice buttonFromCode = buttonFromCode(gamepadStates.get(i).getAxisLeftY() & 255);

            if (buttonFromCode != null && buttonFromCode.extra == codeBank) {
                // Type 1 fills slot order with keyCode 0, name, x and y; radius, axis and reverse
                // keep their previous values. When two records share an order, such as UP and
                // START, the later record wins.
                if (gamepadStates.get(i).getAxisLeftX() == 1) {
                    // Slots 0-37
                    buttonBindings[buttonFromCode.order].keyCode = 0;
                    buttonBindings[buttonFromCode.order].name = buttonFromCode.name;
                    // Worked example: if the trigger bytes combine to 540, with heightY 1080 and
                    // fWinScaleX 1920, x is 540 * 1920 / 1080 = 960. If the AxisRight bytes
                    // combine to 2000, with widthX 2400 and fWinScaleY 1080, y is (2400 - 2000) *
                    // 1080 / 2400 = 180.
                    buttonBindings[buttonFromCode.order].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getTriggerLeft(), gamepadStates.get(i).getTriggerRight()) * fWinScaleX) / heightY);
                    buttonBindings[buttonFromCode.order].y = (int) (((widthX - ConfigUtils.combineBytes(gamepadStates.get(i).getAxisRightX(), gamepadStates.get(i).getAxisRightY())) * fWinScaleY) / widthX);
                }

                // Type 2 restores both points of a keyCode 4 binding. order < 31 holds for every
                // order buttonFromCode returns, since those orders run up to 26.
                if (gamepadStates.get(i).getAxisLeftX() == 2 && buttonFromCode.order < 31) {
                    // Slots 134-197
                    buttonBindings[buttonFromCode.order + 134].keyCode = 4;
                    buttonBindings[buttonFromCode.order + 134].name = buttonFromCode.name;
                    buttonBindings[buttonFromCode.order + 134].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getTriggerLeft(), gamepadStates.get(i).getTriggerRight()) * fWinScaleX) / heightY);
                    buttonBindings[buttonFromCode.order + 134].y = (int) (((widthX - ConfigUtils.combineBytes(gamepadStates.get(i).getAxisRightX(), gamepadStates.get(i).getAxisRightY())) * fWinScaleY) / widthX);

                    // The partner point takes the flag bytes as x and the Dpad bytes as the
                    // mirrored y, matching what encodeKeyMapX wrote from slot i + 32.
                    buttonBindings[buttonFromCode.order + 166].keyCode = 4;
                    buttonBindings[buttonFromCode.order + 166].name = buttonFromCode.name;
                    buttonBindings[buttonFromCode.order + 166].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getButtonFlags(), gamepadStates.get(i).getExtraFlags()) * fWinScaleX) / heightY);
                    buttonBindings[buttonFromCode.order + 166].y = (int) (((widthX - ConfigUtils.combineBytes(gamepadStates.get(i).getDpadX(), gamepadStates.get(i).getDpadY())) * fWinScaleY) / widthX);
                }

                // Type 3 works like type 2 for keyCode 5, filling order + 198 and order + 230.
                if (gamepadStates.get(i).getAxisLeftX() == 3 && buttonFromCode.order < 31) {
                    buttonBindings[buttonFromCode.order + 198].keyCode = 5;
                    buttonBindings[buttonFromCode.order + 198].name = buttonFromCode.name;
                    buttonBindings[buttonFromCode.order + 198].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getTriggerLeft(), gamepadStates.get(i).getTriggerRight()) * fWinScaleX) / heightY);
                    buttonBindings[buttonFromCode.order + 198].y = (int) (((widthX - ConfigUtils.combineBytes(gamepadStates.get(i).getAxisRightX(), gamepadStates.get(i).getAxisRightY())) * fWinScaleY) / widthX);

                    buttonBindings[buttonFromCode.order + 230].keyCode = 5;
                    buttonBindings[buttonFromCode.order + 230].name = buttonFromCode.name;
                    buttonBindings[buttonFromCode.order + 230].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getButtonFlags(), gamepadStates.get(i).getExtraFlags()) * fWinScaleX) / heightY);
                    buttonBindings[buttonFromCode.order + 230].y = (int) (((widthX - ConfigUtils.combineBytes(gamepadStates.get(i).getDpadX(), gamepadStates.get(i).getDpadY())) * fWinScaleY) / widthX);
                }

                // Type 4 marks slot order + 262 as keyCode 6 with position only; radius, axis and
                // reverse are left as they were.
                if (gamepadStates.get(i).getAxisLeftX() == 4) {
                    // Slots 262-293
                    buttonBindings[buttonFromCode.order + 262].keyCode = 6;
                    buttonBindings[buttonFromCode.order + 262].name = buttonFromCode.name;
                    buttonBindings[buttonFromCode.order + 262].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getTriggerLeft(), gamepadStates.get(i).getTriggerRight()) * fWinScaleX) / heightY);
                    buttonBindings[buttonFromCode.order + 262].y = (int) (((widthX - ConfigUtils.combineBytes(gamepadStates.get(i).getAxisRightX(), gamepadStates.get(i).getAxisRightY())) * fWinScaleY) / widthX);
                }

                // Type 5 marks slot order + 38 as keyCode 2 and clears radius, axis and reverse.
                if (gamepadStates.get(i).getAxisLeftX() == 5) {
                    // Slots 38-69
                    buttonBindings[buttonFromCode.order + 38].keyCode = 2;
                    buttonBindings[buttonFromCode.order + 38].name = buttonFromCode.name;
                    buttonBindings[buttonFromCode.order + 38].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getTriggerLeft(), gamepadStates.get(i).getTriggerRight()) * fWinScaleX) / heightY);
                    buttonBindings[buttonFromCode.order + 38].y = (int) (((widthX - ConfigUtils.combineBytes(gamepadStates.get(i).getAxisRightX(), gamepadStates.get(i).getAxisRightY())) * fWinScaleY) / widthX);
                    buttonBindings[buttonFromCode.order + 38].radius = 0;
                    buttonBindings[buttonFromCode.order + 38].axis = 0;
                    buttonBindings[buttonFromCode.order + 38].reverse = 0;
                }

                if (gamepadStates.get(i).getAxisLeftX() == 6) {
                    // DpadX picks the sub-kind. Sub-kinds 1, 2 and 3 carry a radius short in DpadY
                    // and ButtonFlags, for the bands at 38, 70 and 102. Sub-kinds 4, 5 and 6 carry
                    // an axis byte in DpadY, for the bands at 38, 262 and 102. Any other DpadX
                    // leaves the record unused.
                    if (gamepadStates.get(i).getDpadX() == 1) {
                        // Slots 38-69
                        buttonBindings[buttonFromCode.order + 38].keyCode = 1;
                        buttonBindings[buttonFromCode.order + 38].name = buttonFromCode.name;
                        buttonBindings[buttonFromCode.order + 38].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getTriggerLeft(), gamepadStates.get(i).getTriggerRight()) * fWinScaleX) / heightY);
                        buttonBindings[buttonFromCode.order + 38].y = (int) (((widthX - ConfigUtils.combineBytes(gamepadStates.get(i).getAxisRightX(), gamepadStates.get(i).getAxisRightY())) * fWinScaleY) / widthX);
                        // radius is rebuilt from DpadY and ButtonFlags in the encoder's byte
                        // order. reverse is read from ExtraFlags as a signed byte, so values 0-127
                        // round-trip.
                        buttonBindings[buttonFromCode.order + 38].radius = ConfigUtils.combineBytes(gamepadStates.get(i).getDpadY(), gamepadStates.get(i).getButtonFlags());
                        buttonBindings[buttonFromCode.order + 38].axis = 0;
                        buttonBindings[buttonFromCode.order + 38].reverse = gamepadStates.get(i).getExtraFlags();
                    }

                    if (gamepadStates.get(i).getDpadX() == 2) {
                        // Slots 70-101
                        buttonBindings[buttonFromCode.order + 70].keyCode = 2;
                        buttonBindings[buttonFromCode.order + 70].name = buttonFromCode.name;
                        buttonBindings[buttonFromCode.order + 70].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getTriggerLeft(), gamepadStates.get(i).getTriggerRight()) * fWinScaleX) / heightY);
                        buttonBindings[buttonFromCode.order + 70].y = (int) (((widthX - ConfigUtils.combineBytes(gamepadStates.get(i).getAxisRightX(), gamepadStates.get(i).getAxisRightY())) * fWinScaleY) / widthX);
                        buttonBindings[buttonFromCode.order + 70].radius = ConfigUtils.combineBytes(gamepadStates.get(i).getDpadY(), gamepadStates.get(i).getButtonFlags());
                        buttonBindings[buttonFromCode.order + 70].axis = 0;
                        buttonBindings[buttonFromCode.order + 70].reverse = gamepadStates.get(i).getExtraFlags();
                    }

                    if (gamepadStates.get(i).getDpadX() == 3) {
                        // Slots 102-133
                        buttonBindings[buttonFromCode.order + 102].keyCode = 3;
                        buttonBindings[buttonFromCode.order + 102].name = buttonFromCode.name;
                        buttonBindings[buttonFromCode.order + 102].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getTriggerLeft(), gamepadStates.get(i).getTriggerRight()) * fWinScaleX) / heightY);
                        buttonBindings[buttonFromCode.order + 102].y = (int) (((widthX - ConfigUtils.combineBytes(gamepadStates.get(i).getAxisRightX(), gamepadStates.get(i).getAxisRightY())) * fWinScaleY) / widthX);
                        buttonBindings[buttonFromCode.order + 102].radius = ConfigUtils.combineBytes(gamepadStates.get(i).getDpadY(), gamepadStates.get(i).getButtonFlags());
                        buttonBindings[buttonFromCode.order + 102].axis = 0;
                        buttonBindings[buttonFromCode.order + 102].reverse = gamepadStates.get(i).getExtraFlags();
                    }

                    // Sub-kind 4 is the zero-radius form of a keyCode 1 binding: it fills the same
                    // slot as sub-kind 1, with radius 0 and the axis byte read as signed.
                    if (gamepadStates.get(i).getDpadX() == 4) {
                        buttonBindings[buttonFromCode.order + 38].keyCode = 1;
                        buttonBindings[buttonFromCode.order + 38].name = buttonFromCode.name;
                        buttonBindings[buttonFromCode.order + 38].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getTriggerLeft(), gamepadStates.get(i).getTriggerRight()) * fWinScaleX) / heightY);
                        buttonBindings[buttonFromCode.order + 38].y = (int) (((widthX - ConfigUtils.combineBytes(gamepadStates.get(i).getAxisRightX(), gamepadStates.get(i).getAxisRightY())) * fWinScaleY) / widthX);
                        buttonBindings[buttonFromCode.order + 38].radius = 0;
                        buttonBindings[buttonFromCode.order + 38].axis = gamepadStates.get(i).getDpadY();
                        buttonBindings[buttonFromCode.order + 38].reverse = gamepadStates.get(i).getExtraFlags();
                    }

                    // Sub-kind 5 serves both keyCode 2 bindings with zero radius and keyCode 6
                    // bindings, and it always fills the keyCode 6 band.
                    if (gamepadStates.get(i).getDpadX() == 5) {
                        // Slots 262-293
                        buttonBindings[buttonFromCode.order + 262].keyCode = 6;
                        buttonBindings[buttonFromCode.order + 262].name = buttonFromCode.name;
                        buttonBindings[buttonFromCode.order + 262].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getTriggerLeft(), gamepadStates.get(i).getTriggerRight()) * fWinScaleX) / heightY);
                        buttonBindings[buttonFromCode.order + 262].y = (int) (((widthX - ConfigUtils.combineBytes(gamepadStates.get(i).getAxisRightX(), gamepadStates.get(i).getAxisRightY())) * fWinScaleY) / widthX);
                        buttonBindings[buttonFromCode.order + 262].radius = 0;
                        buttonBindings[buttonFromCode.order + 262].axis = gamepadStates.get(i).getDpadY();
                        buttonBindings[buttonFromCode.order + 262].reverse = gamepadStates.get(i).getExtraFlags();
                    }

                    // Only encodeKeyMapY writes sub-kind 6. It fills the keyCode 3 band with
                    // radius 0 and the axis.
                    if (gamepadStates.get(i).getDpadX() == 6) {
                        // Slots 102-133
                        buttonBindings[buttonFromCode.order + 102].keyCode = 3;
                        buttonBindings[buttonFromCode.order + 102].name = buttonFromCode.name;
                        buttonBindings[buttonFromCode.order + 102].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getTriggerLeft(), gamepadStates.get(i).getTriggerRight()) * fWinScaleX) / heightY);
                        buttonBindings[buttonFromCode.order + 102].y = (int) (((widthX - ConfigUtils.combineBytes(gamepadStates.get(i).getAxisRightX(), gamepadStates.get(i).getAxisRightY())) * fWinScaleY) / widthX);
                        buttonBindings[buttonFromCode.order + 102].radius = 0;
                        buttonBindings[buttonFromCode.order + 102].axis = gamepadStates.get(i).getDpadY();
                        buttonBindings[buttonFromCode.order + 102].reverse = gamepadStates.get(i).getExtraFlags();
                    }
                }

                // Type 7 fills keyCode 8 at order + 326. The record may carry the release code or
                // the press code, and both give the same order.
                if (gamepadStates.get(i).getAxisLeftX() == 7) {
                    // Slots 326-357
                    buttonBindings[buttonFromCode.order + 326].keyCode = 8;
                    buttonBindings[buttonFromCode.order + 326].name = buttonFromCode.name;
                    buttonBindings[buttonFromCode.order + 326].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getTriggerLeft(), gamepadStates.get(i).getTriggerRight()) * fWinScaleX) / heightY);
                    buttonBindings[buttonFromCode.order + 326].y = (int) (((widthX - ConfigUtils.combineBytes(gamepadStates.get(i).getAxisRightX(), gamepadStates.get(i).getAxisRightY())) * fWinScaleY) / widthX);
                }

                if (gamepadStates.get(i).getAxisLeftX() == 8) {
                    // The first point unpacks AxisRightY as x and AxisRightX as y, and the second
                    // unpacks TriggerRight as x and TriggerLeft as y, matching encodeKeyMapX. Both
                    // slots share radius and axis, read as signed bytes.
                    if (buttonFromCode.order < 31) {
                        buttonBindings[buttonFromCode.order + 358].keyCode = 9;
                        buttonBindings[buttonFromCode.order + 358].name = buttonFromCode.name;
                        buttonBindings[buttonFromCode.order + 358].x = (int) ((ConfigUtils.scaleForIndex(heightY, gamepadStates.get(i).getAxisRightY() & 255) * fWinScaleX) / ((float) heightY));
                        buttonBindings[buttonFromCode.order + 358].y = (int) (((widthX - ConfigUtils.scaleForIndex(widthX, gamepadStates.get(i).getAxisRightX() & 255)) * fWinScaleY) / ((float) widthX));
                        buttonBindings[buttonFromCode.order + 358].radius = gamepadStates.get(i).getDpadX();
                        buttonBindings[buttonFromCode.order + 358].axis = gamepadStates.get(i).getDpadY();

                        buttonBindings[buttonFromCode.order + 390].keyCode = 9;
                        buttonBindings[buttonFromCode.order + 390].name = buttonFromCode.name;
                        buttonBindings[buttonFromCode.order + 390].x = (int) ((ConfigUtils.scaleForIndex(heightY, gamepadStates.get(i).getTriggerRight() & 255) * fWinScaleX) / ((float) heightY));
                        buttonBindings[buttonFromCode.order + 390].y = (int) (((widthX - ConfigUtils.scaleForIndex(widthX, gamepadStates.get(i).getTriggerLeft() & 255)) * fWinScaleY) / ((float) widthX));
                        buttonBindings[buttonFromCode.order + 390].radius = gamepadStates.get(i).getDpadX();
                        buttonBindings[buttonFromCode.order + 390].axis = gamepadStates.get(i).getDpadY();
                    }

                    // Logs slots order + 358 and order + 390 after they have been filled.
                    DebugLog.logInfo("name = " + buttonBindings[buttonFromCode.order + 358].name +
                        "----x1 = " + buttonBindings[buttonFromCode.order + 358].x +
                        ";  y1 = " + buttonBindings[buttonFromCode.order + 358].y +
                        ";   x2 = " + buttonBindings[buttonFromCode.order + 390].x +
                        ";   y2 = " + buttonBindings[buttonFromCode.order + 390].y);
                }

                // Type 9 returns a keyCode 10 binding to order + 422, with short coordinates and
                // the one-byte radius from DpadX read as signed.
                if (gamepadStates.get(i).getAxisLeftX() == 9 && buttonFromCode.order < 31) {
                    buttonBindings[buttonFromCode.order + 422].keyCode = 10;
                    buttonBindings[buttonFromCode.order + 422].name = buttonFromCode.name;
                    buttonBindings[buttonFromCode.order + 422].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getTriggerLeft(), gamepadStates.get(i).getTriggerRight()) * fWinScaleX) / heightY);
                    buttonBindings[buttonFromCode.order + 422].y = (int) (((widthX - ConfigUtils.combineBytes(gamepadStates.get(i).getAxisRightX(), gamepadStates.get(i).getAxisRightY())) * fWinScaleY) / widthX);
                    buttonBindings[buttonFromCode.order + 422].radius = gamepadStates.get(i).getDpadX();
                }

                // Type 10 fills slot order in band 0 with keyCode 11. radius is masked to 0-255,
                // and axis and reverse are cleared.
                if (gamepadStates.get(i).getAxisLeftX() == 10 && buttonFromCode.order < 31) {
                    buttonBindings[buttonFromCode.order].keyCode = 11;
                    buttonBindings[buttonFromCode.order].name = buttonFromCode.name;
                    buttonBindings[buttonFromCode.order].x = (int) ((ConfigUtils.scaleForIndex(heightY, gamepadStates.get(i).getAxisRightY() & 255) * fWinScaleX) / ((float) heightY));
                    buttonBindings[buttonFromCode.order].y = (int) (((widthX - ConfigUtils.scaleForIndex(widthX, gamepadStates.get(i).getAxisRightX() & 255)) * fWinScaleY) / ((float) widthX));
                    buttonBindings[buttonFromCode.order].radius = gamepadStates.get(i).getTriggerLeft() & 255;
                    buttonBindings[buttonFromCode.order].axis = 0;
                    buttonBindings[buttonFromCode.order].reverse = 0;
                }

                // Type 11 fills slot order with keyCode 12; axis and reverse are read from DpadX
                // and DpadY as signed bytes.
                if (gamepadStates.get(i).getAxisLeftX() == 11 && buttonFromCode.order < 31) {
                    buttonBindings[buttonFromCode.order].keyCode = 12;
                    buttonBindings[buttonFromCode.order].name = buttonFromCode.name;
                    buttonBindings[buttonFromCode.order].x = (int) ((ConfigUtils.scaleForIndex(heightY, gamepadStates.get(i).getAxisRightY() & 255) * fWinScaleX) / ((float) heightY));
                    buttonBindings[buttonFromCode.order].y = (int) (((widthX - ConfigUtils.scaleForIndex(widthX, gamepadStates.get(i).getAxisRightX() & 255)) * fWinScaleY) / ((float) widthX));
                    // radius is the stored short times fWinScaleY / widthX, computed in float and
                    // truncated. A stored 100 with widthX 2400 and fWinScaleY 1200 gives 50.
                    buttonBindings[buttonFromCode.order].radius = (int) (ConfigUtils.combineBytes(gamepadStates.get(i).getTriggerLeft(), gamepadStates.get(i).getTriggerRight()) * (fWinScaleY / ((float) widthX)));
                    buttonBindings[buttonFromCode.order].axis = gamepadStates.get(i).getDpadX();
                    buttonBindings[buttonFromCode.order].reverse = gamepadStates.get(i).getDpadY();
                }

                // Type 15 restores a keyCode 14 binding at order + 934, so joystick orders 22-26
                // reach slots 956-960, and the 966-slot array has room for every known order.
                if (gamepadStates.get(i).getAxisLeftX() == 15 && buttonFromCode.order < 31) {
                    buttonBindings[buttonFromCode.order + 934].keyCode = 14;
                    buttonBindings[buttonFromCode.order + 934].name = buttonFromCode.name;
                    buttonBindings[buttonFromCode.order + 934].x = (int) ((ConfigUtils.scaleForIndex(heightY, gamepadStates.get(i).getAxisRightY() & 255) * fWinScaleX) / ((float) heightY));
                    buttonBindings[buttonFromCode.order + 934].y = (int) (((widthX - ConfigUtils.scaleForIndex(widthX, gamepadStates.get(i).getAxisRightX() & 255)) * fWinScaleY) / ((float) widthX));
                    // radius and axis come from the trigger bytes, masked to 0-255.
                    buttonBindings[buttonFromCode.order + 934].radius = gamepadStates.get(i).getTriggerLeft() & 255;
                    buttonBindings[buttonFromCode.order + 934].axis = gamepadStates.get(i).getTriggerRight() & 255;

                    // A zero DpadX, or a code buttonFromCode does not know, means no second button
                    // and restores label "-1". Any other value is looked up for its name.
                    if ((gamepadStates.get(i).getDpadX() & 255) == 0 || buttonFromCode(gamepadStates.get(i).getDpadX() & 255) == null) {
                        buttonBindings[buttonFromCode.order + 934].label = "-1";
                    } else {
                        buttonBindings[buttonFromCode.order + 934].label = buttonFromCode(gamepadStates.get(i).getDpadX() & 255).name;
                    }

                    // group is masked to 0-255.
                    buttonBindings[buttonFromCode.order + 934].group = gamepadStates.get(i).getDpadY() & 255;
                }
            }
        }

        // Each call returns a new array whose 966 elements were all created above, so keeping or
        // changing it does not affect later decodes.
        return buttonBindings;
    }

    /**
     * Decode key map written by encodeKeyMapY
     */
    public static ButtonBinding[] decodeKeyMapY(byte[] data, float fWinScaleX, float fWinScaleY, int extendedCount, int pointCount, int mapVersion, int keyCount, int codeBank) {
        // This has the same structure as decodeKeyMapX, for data from encodeKeyMapY: the same
        // bands, types and bank filter, but coordinates are read unmirrored. data must hold at
        // least 9 bytes.
        ButtonBinding[] buttonBindings = new ButtonBinding[966];

        // Initial values match decodeKeyMapX, so an empty slot has x -1 and keyCode -1.
        for (int i = 0; i < 966; i++) {
            buttonBindings[i] = new ButtonBinding();
            buttonBindings[i].keyCode = -1;
            buttonBindings[i].name = "-1";
            buttonBindings[i].x = -1;
            buttonBindings[i].y = -1;
            buttonBindings[i].radius = 0;
            buttonBindings[i].axis = 0;
            buttonBindings[i].reverse = 0;
        }

        List<GamepadState> gamepadStates = new ArrayList<>();
        List<ExtendedKeyRecord> extendedRecords = new ArrayList<>();

        // Bytes 5-6 hold the value encodeKeyMapY was given as heightY, so widthX here is that
        // height and heightY here is the encoder's widthX. Each unpacking below uses the dimension
        // the encoder packed with, under these swapped names.
        int widthX = ConfigUtils.combineBytes(data[5], data[6]);
        int heightY = ConfigUtils.combineBytes(data[7], data[8]);

        if (extendedCount != 0 && pointCount != 0) {
            byte[] extendedData = new byte[((pointCount * 4) + 2) * extendedCount];

            // The tail is located by total length exactly as in decodeKeyMapX, so only 596- and
            // 782-byte images yield extended records.
            int len = extendedData.length < 186 ? extendedData.length : 186;
            if (data.length == 596) {
                System.arraycopy(data, data.length - len, extendedData, 0, len);
            } else if (data.length == 782) {
                len = extendedData.length < 372 ? extendedData.length : 372;
                System.arraycopy(data, data.length - len, extendedData, 0, len);
            }

            extendedRecords.clear();
            for (int k = 0; k < extendedCount; k++) {
                byte[] recordData = new byte[62];
                // pointCount must be at least 15 so that extendedData holds 62 bytes per record.
                System.arraycopy(extendedData, k * 62, recordData, 0, 62);
                if (recordData[0] == 14 || recordData[0] == 30) {
                    extendedRecords.add(ExtendedKeyRecordCodec.parseKeyMap(recordData));
                }
            }

            if (extendedRecords.size() > 0) {
                for (int i = 0; i < extendedRecords.size(); i++) {
                    // The key code is masked to 0-255 and looked up; records from other banks and
                    // with unknown codes are skipped.
                    Choice buttonFromCode = buttonFromCode(extendedRecords.get(i).getKeyCode() & 255);

                    if (buttonFromCode != null && buttonFromCode.extra == codeBank) {
                        int code = extendedRecords.get(i).getType() == 30 ? 29 : 13;

                        buttonBindings[buttonFromCode.order + 454].keyCode = code;
                        buttonBindings[buttonFromCode.order + 454].name = buttonFromCode.name;
                        // V unpacks against heightY into y and U against widthX into x, with no
                        // mirror. y is then rescaled by fWinScaleX / widthX and x by fWinScaleY /
                        // heightY, so fWinScaleX scales the axis stored in V.
                        buttonBindings[buttonFromCode.order + 454].y = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint0V() & 255) * fWinScaleX) / ((float) widthX));
                        buttonBindings[buttonFromCode.order + 454].x = (int) ((ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint0U() & 255) * fWinScaleY) / ((float) heightY));
                        buttonBindings[buttonFromCode.order + 454].radius = extendedRecords.get(i).getPoint0Radius() & 255;
                        buttonBindings[buttonFromCode.order + 454].axis = extendedRecords.get(i).getPoint0Axis() & 255;

                        // The chain rule is the same as in decodeKeyMapX: a point is applied only
                        // while the previous axis is not 255, and point k lands in slot order +
                        // 454 + 32 * k.
                        if (buttonBindings[buttonFromCode.order + 454].axis != 255) {
                            buttonBindings[buttonFromCode.order + 486].keyCode = code;
                            buttonBindings[buttonFromCode.order + 486].name = buttonFromCode.name;
                            buttonBindings[buttonFromCode.order + 486].y = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint1V() & 255) * fWinScaleX) / ((float) widthX));
                            buttonBindings[buttonFromCode.order + 486].x = (int) ((ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint1U() & 255) * fWinScaleY) / ((float) heightY));
                            buttonBindings[buttonFromCode.order + 486].radius = extendedRecords.get(i).getPoint1Radius() & 255;
                            buttonBindings[buttonFromCode.order + 486].axis = extendedRecords.get(i).getPoint1Axis() & 255;

                            if (buttonBindings[buttonFromCode.order + 486].axis != 255) {
                                buttonBindings[buttonFromCode.order + 518].keyCode = code;
                                buttonBindings[buttonFromCode.order + 518].name = buttonFromCode.name;
                                buttonBindings[buttonFromCode.order + 518].y = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint2V() & 255) * fWinScaleX) / ((float) widthX));
                                buttonBindings[buttonFromCode.order + 518].x = (int) ((ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint2U() & 255) * fWinScaleY) / ((float) heightY));
                                buttonBindings[buttonFromCode.order + 518].radius = extendedRecords.get(i).getPoint2Radius() & 255;
                                buttonBindings[buttonFromCode.order + 518].axis = extendedRecords.get(i).getPoint2Axis() & 255;

                                if (buttonBindings[buttonFromCode.order + 518].axis != 255) {
                                    buttonBindings[buttonFromCode.order + 550].keyCode = code;
                                    buttonBindings[buttonFromCode.order + 550].name = buttonFromCode.name;
                                    buttonBindings[buttonFromCode.order + 550].y = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint3V() & 255) * fWinScaleX) / ((float) widthX));
                                    buttonBindings[buttonFromCode.order + 550].x = (int) ((ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint3U() & 255) * fWinScaleY) / ((float) heightY));
                                    buttonBindings[buttonFromCode.order + 550].radius = extendedRecords.get(i).getPoint3Radius() & 255;
                                    buttonBindings[buttonFromCode.order + 550].axis = extendedRecords.get(i).getPoint3Axis() & 255;

                                    if (buttonBindings[buttonFromCode.order + 550].axis != 255) {
                                        buttonBindings[buttonFromCode.order + 582].keyCode = code;
                                        buttonBindings[buttonFromCode.order + 582].name = buttonFromCode.name;
                                        buttonBindings[buttonFromCode.order + 582].y = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint4V() & 255) * fWinScaleX) / ((float) widthX));
                                        buttonBindings[buttonFromCode.order + 582].x = (int) ((ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint4U() & 255) * fWinScaleY) / ((float) heightY));
                                        buttonBindings[buttonFromCode.order + 582].radius = extendedRecords.get(i).getPoint4Radius() & 255;
                                        buttonBindings[buttonFromCode.order + 582].axis = extendedRecords.get(i).getPoint4Axis() & 255;

                                        if (buttonBindings[buttonFromCode.order + 582].axis != 255) {
                                            buttonBindings[buttonFromCode.order + 614].keyCode = code;
                                            buttonBindings[buttonFromCode.order + 614].name = buttonFromCode.name;
                                            buttonBindings[buttonFromCode.order + 614].y = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint5V() & 255) * fWinScaleX) / ((float) widthX));
                                            buttonBindings[buttonFromCode.order + 614].x = (int) ((ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint5U() & 255) * fWinScaleY) / ((float) heightY));
                                            buttonBindings[buttonFromCode.order + 614].radius = extendedRecords.get(i).getPoint5Radius() & 255;
                                            buttonBindings[buttonFromCode.order + 614].axis = extendedRecords.get(i).getPoint5Axis() & 255;

                                            if (buttonBindings[buttonFromCode.order + 614].axis != 255) {
                                                buttonBindings[buttonFromCode.order + 646].keyCode = code;
                                                buttonBindings[buttonFromCode.order + 646].name = buttonFromCode.name;
                                                buttonBindings[buttonFromCode.order + 646].y = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint6V() & 255) * fWinScaleX) / ((float) widthX));
                                                buttonBindings[buttonFromCode.order + 646].x = (int) ((ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint6U() & 255) * fWinScaleY) / ((float) heightY));
                                                buttonBindings[buttonFromCode.order + 646].radius = extendedRecords.get(i).getPoint6Radius() & 255;
                                                buttonBindings[buttonFromCode.order + 646].axis = extendedRecords.get(i).getPoint6Axis() & 255;

                                                if (buttonBindings[buttonFromCode.order + 646].axis != 255) {
                                                    buttonBindings[buttonFromCode.order + 678].keyCode = code;
                                                    buttonBindings[buttonFromCode.order + 678].name = buttonFromCode.name;
                                                    buttonBindings[buttonFromCode.order + 678].y = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint7V() & 255) * fWinScaleX) / ((float) widthX));
                                                    buttonBindings[buttonFromCode.order + 678].x = (int) ((ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint7U() & 255) * fWinScaleY) / ((float) heightY));
                                                    buttonBindings[buttonFromCode.order + 678].radius = extendedRecords.get(i).getPoint7Radius() & 255;
                                                    buttonBindings[buttonFromCode.order + 678].axis = extendedRecords.get(i).getPoint7Axis() & 255;

                                                    if (buttonBindings[buttonFromCode.order + 678].axis != 255) {
                                                        buttonBindings[buttonFromCode.order + 710].keyCode = code;
                                                        buttonBindings[buttonFromCode.order + 710].name = buttonFromCode.name;
                                                        buttonBindings[buttonFromCode.order + 710].y = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint8V() & 255) * fWinScaleX) / ((float) widthX));
                                                        buttonBindings[buttonFromCode.order + 710].x = (int) ((ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint8U() & 255) * fWinScaleY) / ((float) heightY));
                                                        buttonBindings[buttonFromCode.order + 710].radius = extendedRecords.get(i).getPoint8Radius() & 255;
                                                        buttonBindings[buttonFromCode.order + 710].axis = extendedRecords.get(i).getPoint8Axis() & 255;

                                                        if (buttonBindings[buttonFromCode.order + 710].axis != 255) {
                                                            buttonBindings[buttonFromCode.order + 742].keyCode = code;
                                                            buttonBindings[buttonFromCode.order + 742].name = buttonFromCode.name;
                                                            buttonBindings[buttonFromCode.order + 742].y = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint9V() & 255) * fWinScaleX) / ((float) widthX));
                                                            buttonBindings[buttonFromCode.order + 742].x = (int) ((ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint9U() & 255) * fWinScaleY) / ((float) heightY));
                                                            buttonBindings[buttonFromCode.order + 742].radius = extendedRecords.get(i).getPoint9Radius() & 255;
                                                            buttonBindings[buttonFromCode.order + 742].axis = extendedRecords.get(i).getPoint9Axis() & 255;

                                                            if (buttonBindings[buttonFromCode.order + 742].axis != 255) {
                                                                buttonBindings[buttonFromCode.order + 774].keyCode = code;
                                                                buttonBindings[buttonFromCode.order + 774].name = buttonFromCode.name;
                                                                buttonBindings[buttonFromCode.order + 774].y = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint10V() & 255) * fWinScaleX) / ((float) widthX));
                                                                buttonBindings[buttonFromCode.order + 774].x = (int) ((ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint10U() & 255) * fWinScaleY) / ((float) heightY));
                                                                buttonBindings[buttonFromCode.order + 774].radius = extendedRecords.get(i).getPoint10Radius() & 255;
                                                                buttonBindings[buttonFromCode.order + 774].axis = extendedRecords.get(i).getPoint10Axis() & 255;

                                                                if (buttonBindings[buttonFromCode.order + 774].axis != 255) {
                                                                    buttonBindings[buttonFromCode.order + 806].keyCode = code;
                                                                    buttonBindings[buttonFromCode.order + 806].name = buttonFromCode.name;
                                                                    buttonBindings[buttonFromCode.order + 806].y = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint11V() & 255) * fWinScaleX) / ((float) widthX));
                                                                    buttonBindings[buttonFromCode.order + 806].x = (int) ((ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint11U() & 255) * fWinScaleY) / ((float) heightY));
                                                                    buttonBindings[buttonFromCode.order + 806].radius = extendedRecords.get(i).getPoint11Radius() & 255;
                                                                    buttonBindings[buttonFromCode.order + 806].axis = extendedRecords.get(i).getPoint11Axis() & 255;

                                                                    if (buttonBindings[buttonFromCode.order + 806].axis != 255) {
                                                                        buttonBindings[buttonFromCode.order + 838].keyCode = code;
                                                                        buttonBindings[buttonFromCode.order + 838].name = buttonFromCode.name;
                                                                        buttonBindings[buttonFromCode.order + 838].y = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint12V() & 255) * fWinScaleX) / ((float) widthX));
                                                                        buttonBindings[buttonFromCode.order + 838].x = (int) ((ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint12U() & 255) * fWinScaleY) / ((float) heightY));
                                                                        buttonBindings[buttonFromCode.order + 838].radius = extendedRecords.get(i).getPoint12Radius() & 255;
                                                                        buttonBindings[buttonFromCode.order + 838].axis = extendedRecords.get(i).getPoint12Axis() & 255;

                                                                        if (buttonBindings[buttonFromCode.order + 838].axis != 255) {
                                                                            buttonBindings[buttonFromCode.order + 870].keyCode = code;
                                                                            buttonBindings[buttonFromCode.order + 870].name = buttonFromCode.name;
                                                                            buttonBindings[buttonFromCode.order + 870].y = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint13V() & 255) * fWinScaleX) / ((float) widthX));
                                                                            buttonBindings[buttonFromCode.order + 870].x = (int) ((ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint13U() & 255) * fWinScaleY) / ((float) heightY));
                                                                            buttonBindings[buttonFromCode.order + 870].radius = extendedRecords.get(i).getPoint13Radius() & 255;
                                                                            buttonBindings[buttonFromCode.order + 870].axis = extendedRecords.get(i).getPoint13Axis() & 255;

                                                                            // Point 14 is the last; it is applied when point
                                                                            // 13's axis is not 255.
                                                                            if (buttonBindings[buttonFromCode.order + 870].axis != 255) {
                                                                                buttonBindings[buttonFromCode.order + 902].keyCode = code;
                                                                                buttonBindings[buttonFromCode.order + 902].name = buttonFromCode.name;
                                                                                buttonBindings[buttonFromCode.order + 902].y = (int) ((ConfigUtils.scaleForIndex(heightY, extendedRecords.get(i).getPoint14V() & 255) * fWinScaleX) / ((float) widthX));
                                                                                buttonBindings[buttonFromCode.order + 902].x = (int) ((ConfigUtils.scaleForIndex(widthX, extendedRecords.get(i).getPoint14U() & 255) * fWinScaleY) / ((float) heightY));
                                                                                buttonBindings[buttonFromCode.order + 902].radius = extendedRecords.get(i).getPoint14Radius() & 255;
                                                                                buttonBindings[buttonFromCode.order + 902].axis = extendedRecords.get(i).getPoint14Axis() & 255;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Parse GamepadState records
        gamepadStates.clear();
        // Reads up to keyCount records from offset 10 and stops at the first that would pass the
        // end of data.
        for (int i = 0; i < keyCount; i++) {
            int num = i * 10;
            if (num + 19 < data.length) {
                GamepadState gamepadState = new GamepadState();
                gamepadState.setAxisLeftX(data[num + 10]);
                gamepadState.setAxisLeftY(data[num + 11]);
                gamepadState.setAxisRightX(data[num + 12]);
                gamepadState.setAxisRightY(data[num + 13]);
                gamepadState.setTriggerLeft(data[num + 14]);
                gamepadState.setTriggerRight(data[num + 15]);
                gamepadState.setDpadX(data[num + 16]);
                gamepadState.setDpadY(data[num + 17]);
                gamepadState.setButtonFlags(data[num + 18]);
                gamepadState.setExtraFlags(data[num + 19]);
                gamepadStates.add(gamepadState);
            } else {
                break;
            }
        }

        for (int i = 0; i < gamepadStates.size(); i++) {
            // Unused records carry code 0, which buttonFromCode rejects, so the zero-filled
            // remainder of an image is skipped.
            Choice buttonFromCode = buttonFromCode(gamepadStates.get(i).getAxisLeftY() & 255);

            if (buttonFromCode != null && buttonFromCode.extra == codeBank) {
                // Type 1 takes y from the trigger bytes and x from the AxisRight bytes, the
                // reverse pairing of decodeKeyMapX, matching where encodeKeyMapY put y and x.
                if (gamepadStates.get(i).getAxisLeftX() == 1) {
                    buttonBindings[buttonFromCode.order].keyCode = 0;
                    buttonBindings[buttonFromCode.order].name = buttonFromCode.name;
                    // Worked example: if the trigger bytes combine to 500, with widthX (bytes 5-6)
                    // 1080 and fWinScaleX 2160, y is 500 * 2160 / 1080 = 1000.
                    buttonBindings[buttonFromCode.order].y = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getTriggerLeft(), gamepadStates.get(i).getTriggerRight()) * fWinScaleX) / widthX);
                    buttonBindings[buttonFromCode.order].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getAxisRightX(), gamepadStates.get(i).getAxisRightY()) * fWinScaleY) / heightY);
                }

                // Type 2 restores both points. The first comes from the trigger and AxisRight
                // bytes; the partner takes the flag bytes as y and the Dpad bytes as x.
                if (gamepadStates.get(i).getAxisLeftX() == 2 && buttonFromCode.order < 31) {
                    buttonBindings[buttonFromCode.order + 134].keyCode = 4;
                    buttonBindings[buttonFromCode.order + 134].name = buttonFromCode.name;
                    buttonBindings[buttonFromCode.order + 134].y = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getTriggerLeft(), gamepadStates.get(i).getTriggerRight()) * fWinScaleX) / widthX);
                    buttonBindings[buttonFromCode.order + 134].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getAxisRightX(), gamepadStates.get(i).getAxisRightY()) * fWinScaleY) / heightY);

                    buttonBindings[buttonFromCode.order + 166].keyCode = 4;
                    buttonBindings[buttonFromCode.order + 166].name = buttonFromCode.name;
                    buttonBindings[buttonFromCode.order + 166].y = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getButtonFlags(), gamepadStates.get(i).getExtraFlags()) * fWinScaleX) / widthX);
                    buttonBindings[buttonFromCode.order + 166].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getDpadX(), gamepadStates.get(i).getDpadY()) * fWinScaleY) / heightY);
                }

                if (gamepadStates.get(i).getAxisLeftX() == 3 && buttonFromCode.order < 31) {
                    buttonBindings[buttonFromCode.order + 198].keyCode = 5;
                    buttonBindings[buttonFromCode.order + 198].name = buttonFromCode.name;
                    buttonBindings[buttonFromCode.order + 198].y = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getTriggerLeft(), gamepadStates.get(i).getTriggerRight()) * fWinScaleX) / widthX);
                    buttonBindings[buttonFromCode.order + 198].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getAxisRightX(), gamepadStates.get(i).getAxisRightY()) * fWinScaleY) / heightY);

                    buttonBindings[buttonFromCode.order + 230].keyCode = 5;
                    buttonBindings[buttonFromCode.order + 230].name = buttonFromCode.name;
                    buttonBindings[buttonFromCode.order + 230].y = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getButtonFlags(), gamepadStates.get(i).getExtraFlags()) * fWinScaleX) / widthX);
                    buttonBindings[buttonFromCode.order + 230].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getDpadX(), gamepadStates.get(i).getDpadY()) * fWinScaleY) / heightY);
                }

                // Type 4 fills keyCode 6 at order + 262 with position only.
                if (gamepadStates.get(i).getAxisLeftX() == 4) {
                    buttonBindings[buttonFromCode.order + 262].keyCode = 6;
                    buttonBindings[buttonFromCode.order + 262].name = buttonFromCode.name;
                    buttonBindings[buttonFromCode.order + 262].y = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getTriggerLeft(), gamepadStates.get(i).getTriggerRight()) * fWinScaleX) / widthX);
                    buttonBindings[buttonFromCode.order + 262].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getAxisRightX(), gamepadStates.get(i).getAxisRightY()) * fWinScaleY) / heightY);
                }

                // Type 5 fills keyCode 2 at order + 38 and clears radius, axis and reverse.
                if (gamepadStates.get(i).getAxisLeftX() == 5) {
                    buttonBindings[buttonFromCode.order + 38].keyCode = 2;
                    buttonBindings[buttonFromCode.order + 38].name = buttonFromCode.name;
                    buttonBindings[buttonFromCode.order + 38].y = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getTriggerLeft(), gamepadStates.get(i).getTriggerRight()) * fWinScaleX) / widthX);
                    buttonBindings[buttonFromCode.order + 38].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getAxisRightX(), gamepadStates.get(i).getAxisRightY()) * fWinScaleY) / heightY);
                    buttonBindings[buttonFromCode.order + 38].radius = 0;
                    buttonBindings[buttonFromCode.order + 38].axis = 0;
                    buttonBindings[buttonFromCode.order + 38].reverse = 0;
                }

                // The sub-kinds match decodeKeyMapX: 1-3 carry radius and 4-6 carry axis, each
                // into the same band as there.
                if (gamepadStates.get(i).getAxisLeftX() == 6) {
                    if (gamepadStates.get(i).getDpadX() == 1) {
                        buttonBindings[buttonFromCode.order + 38].keyCode = 1;
                        buttonBindings[buttonFromCode.order + 38].name = buttonFromCode.name;
                        buttonBindings[buttonFromCode.order + 38].y = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getTriggerLeft(), gamepadStates.get(i).getTriggerRight()) * fWinScaleX) / widthX);
                        buttonBindings[buttonFromCode.order + 38].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getAxisRightX(), gamepadStates.get(i).getAxisRightY()) * fWinScaleY) / heightY);
                        // radius rebuilds the short from DpadY and ButtonFlags; reverse is the
                        // signed ExtraFlags byte.
                        buttonBindings[buttonFromCode.order + 38].radius = ConfigUtils.combineBytes(gamepadStates.get(i).getDpadY(), gamepadStates.get(i).getButtonFlags());
                        buttonBindings[buttonFromCode.order + 38].axis = 0;
                        buttonBindings[buttonFromCode.order + 38].reverse = gamepadStates.get(i).getExtraFlags();
                    }

                    if (gamepadStates.get(i).getDpadX() == 2) {
                        buttonBindings[buttonFromCode.order + 70].keyCode = 2;
                        buttonBindings[buttonFromCode.order + 70].name = buttonFromCode.name;
                        buttonBindings[buttonFromCode.order + 70].y = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getTriggerLeft(), gamepadStates.get(i).getTriggerRight()) * fWinScaleX) / widthX);
                        buttonBindings[buttonFromCode.order + 70].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getAxisRightX(), gamepadStates.get(i).getAxisRightY()) * fWinScaleY) / heightY);
                        buttonBindings[buttonFromCode.order + 70].radius = ConfigUtils.combineBytes(gamepadStates.get(i).getDpadY(), gamepadStates.get(i).getButtonFlags());
                        buttonBindings[buttonFromCode.order + 70].axis = 0;
                        buttonBindings[buttonFromCode.order + 70].reverse = gamepadStates.get(i).getExtraFlags();
                    }

                    if (gamepadStates.get(i).getDpadX() == 3) {
                        buttonBindings[buttonFromCode.order + 102].keyCode = 3;
                        buttonBindings[buttonFromCode.order + 102].name = buttonFromCode.name;
                        buttonBindings[buttonFromCode.order + 102].y = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getTriggerLeft(), gamepadStates.get(i).getTriggerRight()) * fWinScaleX) / widthX);
                        buttonBindings[buttonFromCode.order + 102].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getAxisRightX(), gamepadStates.get(i).getAxisRightY()) * fWinScaleY) / heightY);
                        buttonBindings[buttonFromCode.order + 102].radius = ConfigUtils.combineBytes(gamepadStates.get(i).getDpadY(), gamepadStates.get(i).getButtonFlags());
                        buttonBindings[buttonFromCode.order + 102].axis = 0;
                        buttonBindings[buttonFromCode.order + 102].reverse = gamepadStates.get(i).getExtraFlags();
                    }

                    if (gamepadStates.get(i).getDpadX() == 4) {
                        buttonBindings[buttonFromCode.order + 38].keyCode = 1;
                        buttonBindings[buttonFromCode.order + 38].name = buttonFromCode.name;
                        buttonBindings[buttonFromCode.order + 38].y = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getTriggerLeft(), gamepadStates.get(i).getTriggerRight()) * fWinScaleX) / widthX);
                        buttonBindings[buttonFromCode.order + 38].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getAxisRightX(), gamepadStates.get(i).getAxisRightY()) * fWinScaleY) / heightY);
                        buttonBindings[buttonFromCode.order + 38].radius = 0;
                        buttonBindings[buttonFromCode.order + 38].axis = gamepadStates.get(i).getDpadY();
                        buttonBindings[buttonFromCode.order + 38].reverse = gamepadStates.get(i).getExtraFlags();
                    }

                    if (gamepadStates.get(i).getDpadX() == 5) {
                        buttonBindings[buttonFromCode.order + 262].keyCode = 6;
                        buttonBindings[buttonFromCode.order + 262].name = buttonFromCode.name;
                        buttonBindings[buttonFromCode.order + 262].y = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getTriggerLeft(), gamepadStates.get(i).getTriggerRight()) * fWinScaleX) / widthX);
                        buttonBindings[buttonFromCode.order + 262].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getAxisRightX(), gamepadStates.get(i).getAxisRightY()) * fWinScaleY) / heightY);
                        buttonBindings[buttonFromCode.order + 262].radius = 0;
                        buttonBindings[buttonFromCode.order + 262].axis = gamepadStates.get(i).getDpadY();
                        buttonBindings[buttonFromCode.order + 262].reverse = gamepadStates.get(i).getExtraFlags();
                    }

                    // Sub-kind 6 is what encodeKeyMapY writes for a keyCode 3 binding with zero
                    // radius.
                    if (gamepadStates.get(i).getDpadX() == 6) {
                        buttonBindings[buttonFromCode.order + 102].keyCode = 3;
                        buttonBindings[buttonFromCode.order + 102].name = buttonFromCode.name;
                        buttonBindings[buttonFromCode.order + 102].y = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getTriggerLeft(), gamepadStates.get(i).getTriggerRight()) * fWinScaleX) / widthX);
                        buttonBindings[buttonFromCode.order + 102].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getAxisRightX(), gamepadStates.get(i).getAxisRightY()) * fWinScaleY) / heightY);
                        buttonBindings[buttonFromCode.order + 102].radius = 0;
                        buttonBindings[buttonFromCode.order + 102].axis = gamepadStates.get(i).getDpadY();
                        buttonBindings[buttonFromCode.order + 102].reverse = gamepadStates.get(i).getExtraFlags();
                    }
                }

                // Type 7 fills keyCode 8 at order + 326 with position only.
                if (gamepadStates.get(i).getAxisLeftX() == 7) {
                    buttonBindings[buttonFromCode.order + 326].keyCode = 8;
                    buttonBindings[buttonFromCode.order + 326].name = buttonFromCode.name;
                    buttonBindings[buttonFromCode.order + 326].y = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getTriggerLeft(), gamepadStates.get(i).getTriggerRight()) * fWinScaleX) / widthX);
                    buttonBindings[buttonFromCode.order + 326].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getAxisRightX(), gamepadStates.get(i).getAxisRightY()) * fWinScaleY) / heightY);
                }

                // Type 8 unpacks AxisRightY against heightY as y and AxisRightX against widthX as
                // x. The partner takes TriggerRight as y and TriggerLeft as x, reversing
                // encodeKeyMapY's packing. radius and axis are shared by both slots.
                if (gamepadStates.get(i).getAxisLeftX() == 8 && buttonFromCode.order < 31) {
                    buttonBindings[buttonFromCode.order + 358].keyCode = 9;
                    buttonBindings[buttonFromCode.order + 358].name = buttonFromCode.name;
                    buttonBindings[buttonFromCode.order + 358].y = (int) ((ConfigUtils.scaleForIndex(heightY, gamepadStates.get(i).getAxisRightY() & 255) * fWinScaleX) / ((float) widthX));
                    buttonBindings[buttonFromCode.order + 358].x = (int) ((ConfigUtils.scaleForIndex(widthX, gamepadStates.get(i).getAxisRightX() & 255) * fWinScaleY) / ((float) heightY));
                    buttonBindings[buttonFromCode.order + 358].radius = gamepadStates.get(i).getDpadX();
                    buttonBindings[buttonFromCode.order + 358].axis = gamepadStates.get(i).getDpadY();

                    buttonBindings[buttonFromCode.order + 390].keyCode = 9;
                    buttonBindings[buttonFromCode.order + 390].name = buttonFromCode.name;
                    buttonBindings[buttonFromCode.order + 390].y = (int) ((ConfigUtils.scaleForIndex(heightY, gamepadStates.get(i).getTriggerRight() & 255) * fWinScaleX) / ((float) widthX));
                    buttonBindings[buttonFromCode.order + 390].x = (int) ((ConfigUtils.scaleForIndex(widthX, gamepadStates.get(i).getTriggerLeft() & 255) * fWinScaleY) / ((float) heightY));
                    buttonBindings[buttonFromCode.order + 390].radius = gamepadStates.get(i).getDpadX();
                    buttonBindings[buttonFromCode.order + 390].axis = gamepadStates.get(i).getDpadY();
                }

                // Type 9 returns a keyCode 10 binding with short coordinates and the signed DpadX
                // radius, then logs the radius and name under the tag crc_tag.
                if (gamepadStates.get(i).getAxisLeftX() == 9 && buttonFromCode.order < 31) {
                    buttonBindings[buttonFromCode.order + 422].keyCode = 10;
                    buttonBindings[buttonFromCode.order + 422].name = buttonFromCode.name;
                    buttonBindings[buttonFromCode.order + 422].y = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getTriggerLeft(), gamepadStates.get(i).getTriggerRight()) * fWinScaleX) / widthX);
                    buttonBindings[buttonFromCode.order + 422].x = (int) ((ConfigUtils.combineBytes(gamepadStates.get(i).getAxisRightX(), gamepadStates.get(i).getAxisRightY()) * fWinScaleY) / heightY);
                    buttonBindings[buttonFromCode.order + 422].radius = gamepadStates.get(i).getDpadX();
                    DebugLog.logInfoTagged("crc_tag", "点击频率 = " + buttonBindings[buttonFromCode.order + 422].radius);
                    DebugLog.logInfoTagged("crc_tag", "------TURO按键 = " + buttonBindings[buttonFromCode.order + 422].name);
                }

                // Type 10 fills band 0 with keyCode 11. radius is masked to 0-255, and axis and
                // reverse are cleared.
                if (gamepadStates.get(i).getAxisLeftX() == 10 && buttonFromCode.order < 31) {
                    buttonBindings[buttonFromCode.order].keyCode = 11;
                    buttonBindings[buttonFromCode.order].name = buttonFromCode.name;
                    buttonBindings[buttonFromCode.order].y = (int) ((ConfigUtils.scaleForIndex(heightY, gamepadStates.get(i).getAxisRightY() & 255) * fWinScaleX) / widthX);
                    buttonBindings[buttonFromCode.order].x = (int) ((ConfigUtils.scaleForIndex(widthX, gamepadStates.get(i).getAxisRightX() & 255) * fWinScaleY) / heightY);
                    buttonBindings[buttonFromCode.order].radius = gamepadStates.get(i).getTriggerLeft() & 255;
                    buttonBindings[buttonFromCode.order].axis = 0;
                    buttonBindings[buttonFromCode.order].reverse = 0;
                }

                // Type 11 fills band 0 with keyCode 12; axis and reverse are the signed DpadX and
                // DpadY bytes.
                if (gamepadStates.get(i).getAxisLeftX() == 11 && buttonFromCode.order < 31) {
                    buttonBindings[buttonFromCode.order].keyCode = 12;
                    buttonBindings[buttonFromCode.order].name = buttonFromCode.name;
                    buttonBindings[buttonFromCode.order].y = (int) ((ConfigUtils.scaleForIndex(heightY, gamepadStates.get(i).getAxisRightY() & 255) * fWinScaleX) / widthX);
                    buttonBindings[buttonFromCode.order].x = (int) ((ConfigUtils.scaleForIndex(widthX, gamepadStates.get(i).getAxisRightX() & 255) * fWinScaleY) / ((float) heightY));
                    // radius is the stored short times fWinScaleY / heightY, the factor applied to
                    // x above. A stored 100 with heightY 2400 and fWinScaleY 1200 gives 50.
                    buttonBindings[buttonFromCode.order].radius = (int) (ConfigUtils.combineBytes(gamepadStates.get(i).getTriggerLeft(), gamepadStates.get(i).getTriggerRight()) * (fWinScaleY / heightY));
                    buttonBindings[buttonFromCode.order].axis = gamepadStates.get(i).getDpadX();
                    buttonBindings[buttonFromCode.order].reverse = gamepadStates.get(i).getDpadY();
                }

                if (gamepadStates.get(i).getAxisLeftX() == 15 && buttonFromCode.order < 31) {
                    // Type 15, as written by encodeKeyMapY: same one-byte packing as type 8 here.
                    buttonBindings[buttonFromCode.order + 934].keyCode = 14;
                    buttonBindings[buttonFromCode.order + 934].name = buttonFromCode.name;
                    buttonBindings[buttonFromCode.order + 934].y = (int) ((ConfigUtils.scaleForIndex(heightY, gamepadStates.get(i).getAxisRightY() & 255) * fWinScaleX) / ((float) widthX));
                    buttonBindings[buttonFromCode.order + 934].x = (int) ((ConfigUtils.scaleForIndex(widthX, gamepadStates.get(i).getAxisRightX() & 255) * fWinScaleY) / ((float) heightY));
                    buttonBindings[buttonFromCode.order + 934].radius = gamepadStates.get(i).getTriggerLeft() & 255;
                    buttonBindings[buttonFromCode.order + 934].axis = gamepadStates.get(i).getTriggerRight() & 255;
                    // As in decodeKeyMapX, a zero or unknown DpadX code restores label "-1".
                    if ((gamepadStates.get(i).getDpadX() & 255) == 0 || buttonFromCode(gamepadStates.get(i).getDpadX() & 255) == null) {
                        buttonBindings[buttonFromCode.order + 934].label = "-1";
                    } else {
                        buttonBindings[buttonFromCode.order + 934].label = buttonFromCode(gamepadStates.get(i).getDpadX() & 255).name;
                    }
                    // group is masked to 0-255.
                    buttonBindings[buttonFromCode.order + 934].group = gamepadStates.get(i).getDpadY() & 255;
                }
            }
        }

        // Returns the new 966-slot array; nothing outside it is changed.
        return buttonBindings;
    }
}
