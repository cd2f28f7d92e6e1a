/*
 * Turns the numbered entries of an IniFile's "setup" section into a byte packet for the device
 * profile held by MyApplication. buildPacket parses each entry into a fixed-size slot array. For
 * device type 0 it sizes the packet from the profile, has encodeKeyMap fill it, then stamps a
 * CRC16 over bytes 2 onward into the first two bytes. For other device types it moves older jl and
 * jr stick slots into the JOYSTICK slots and hands everything to KeyMapCodec.encodeKeyMapX.
 * encodeKeyMap writes a fixed header and then 10-byte records, picked by slot index range and
 * keyCode, with every point rotated into screen space.
 */
package com.qx.gamingroom.keymap;

import android.text.TextUtils;

import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.model.ButtonBinding;
import com.qx.gamingroom.model.ButtonProfile;
import com.qx.gamingroom.model.EventRecord;

import java.util.ArrayList;
import java.util.List;

public class KeyMapPacket {

    /**
     * resolution needs at least two values in either order: {1080, 2340} and {2340, 1080} both
     * give height 1080 and width 2340. A malformed number in any setup value lets
     * Integer.parseInt's NumberFormatException propagate.
     */
    public static byte[] buildPacket(IniFile iniFile, int[] resolution) {

        int height = resolution[0] >= resolution[1] ? resolution[1] : resolution[0];
        int width = resolution[0] >= resolution[1] ? resolution[0] : resolution[1];

        // Device type 0 uses 441 ButtonProfile slots encoded in this class; any other type uses
        // 966 ButtonBinding slots encoded by KeyMapCodec.
        if (MyApplication.getDeviceProfile().getDeviceType() == 0) {
            ButtonProfile[] fillButton = new ButtonProfile[441];
            // Every slot starts unset (-1 for numbers, "-1" for labels), so indexes missing from
            // the file stay unset.
            for (int i = 0; i < fillButton.length; i++) {
                fillButton[i] = new ButtonProfile();
                fillButton[i].keyCode = -1;
                fillButton[i].name = "-1";
                fillButton[i].x = -1;
                fillButton[i].y = -1;
                fillButton[i].labelTop = "-1";
                fillButton[i].labelBottom = "-1";
                fillButton[i].labelLeft = "-1";
                fillButton[i].labelRight = "-1";
            }
            for (int i = 0; i < fillButton.length; i++) {
                // The setup key is the slot index as a decimal string, so key "55" fills slot 55;
                // keys 441 and above are never read on this path.
                String key = (String) iniFile.getValue("setup", Integer.toString(i));
                if (key != null) {
                    // Fields are split on single spaces: keyCode, name, x, y, labelTop, then
                    // optionally labelBottom and labelLeft, and labelRight only when there are
                    // exactly eight. A value needs at least five fields, and once it has more than
                    // five it needs at least seven, or indexing throws
                    // ArrayIndexOutOfBoundsException.
                    String fields[] = key.split(" ");

                    String keyCode = fields[0];
                    String name = fields[1];
                    String x = fields[2];
                    String y = fields[3];
                    String labelTop = fields[4];

                    String labelBottom = "-1";
                    String labelLeft = "-1";
                    String labelRight = "-1";
                    if (fields.length > 5) {
                        labelBottom = fields[5];
                        labelLeft = fields[6];
                        if (fields.length == 8) {
                            labelRight = fields[7];
                        }
                    }

                    fillButton[i].keyCode = Integer.parseInt(keyCode);
                    fillButton[i].name = name;
                    fillButton[i].x = Integer.parseInt(x);
                    fillButton[i].y = Integer.parseInt(y);
                    fillButton[i].labelTop = labelTop;
                    fillButton[i].labelBottom = labelBottom;
                    fillButton[i].labelLeft = labelLeft;
                    fillButton[i].labelRight = labelRight;
                } else {
                    // keyCode is not reset here because the first loop already set it to -1.
                    fillButton[i].name = "-1";
                    fillButton[i].x = -1;
                    fillButton[i].y = -1;
                    fillButton[i].labelTop = "-1";
                    fillButton[i].labelBottom = "-1";
                    fillButton[i].labelLeft = "-1";
                    fillButton[i].labelRight = "-1";
                }
            }

            byte[] buffer;
            // Room for macros: each macro takes four bytes per point plus two, so 4 macros of 10
            // points give 4 * (10 * 4 + 2) = 168 bytes.
            int bytesLength = MyApplication.getDeviceProfile().getMaxMacroCount() * (MyApplication.getDeviceProfile().getMaxMacroPoints() *
                    4 + 2);

            // Versions above 3 add 10 and version 3 adds 24 to ten bytes per key plus the macro
            // area; with 50 keys and 168 macro bytes that is 678 or 692 bytes. Lower versions
            // always use 264.
            if (MyApplication.getDeviceProfile().getMapVersion() > 3) {
                buffer = new byte[10 * MyApplication.getDeviceProfile().getMaxKeyCount() + 10 + bytesLength];
            } else if (MyApplication.getDeviceProfile().getMapVersion() == 3) {
                buffer = new byte[10 * MyApplication.getDeviceProfile().getMaxKeyCount() + 24 + bytesLength];
            } else {
                buffer = new byte[264];
            }

            // Only buffer.length carries over, because encodeKeyMap allocates a new array of that
            // length. It is passed the smaller dimension as width and the larger as height.
            buffer = KeyMapPacket.encodeKeyMap(fillButton, height, width, buffer.length);

            // The checksum covers everything after the first two bytes, so it must be computed
            // after all other bytes are final; any later change to the buffer leaves it stale.
            byte[] tempBuffer = new byte[buffer.length - 2];
            System.arraycopy(buffer, 2, tempBuffer, 0, buffer.length - 2);
            int checkCode = CommonUtils.crc16(tempBuffer, buffer.length - 2);
            DebugLog.logInfoTagged("crc_tag", "------save checkCode = " + checkCode);

            byte[] checkBuffer = ConfigUtils.shortToBytes(checkCode);
            // The checksum is stored index 1 first, the same order encodeKeyMap uses for every
            // 16-bit field.
            buffer[0] = checkBuffer[1];
            buffer[1] = checkBuffer[0];

            return buffer;
        } else {
            // Unset slots on this path have -1 for keyCode, name, x and y but 0 for radius, axis
            // and reverse.
            ButtonBinding[] fillButton = new ButtonBinding[966];
            for (int i = 0; i < fillButton.length; i++) {
                fillButton[i] = new ButtonBinding();
                fillButton[i].keyCode = -1;
                fillButton[i].name = "-1";
                fillButton[i].x = -1;
                fillButton[i].y = -1;
                fillButton[i].radius = 0;
                fillButton[i].axis = 0;
                fillButton[i].reverse = 0;
            }

            for (int i = 0; i < fillButton.length; i++) {
                String key = (String) iniFile.getValue("setup", Integer.toString(i));
                if (key != null) {
                    // Each value needs at least seven fields: keyCode, name, x, y, radius, axis,
                    // reverse. Splitting on single spaces turns a doubled space into an empty
                    // field, so an empty x or y keeps its -1 default. The other numbers must
                    // parse.
                    String fields[] = key.split(" ");

                    String keyCode = fields[0];
                    String name = fields[1];
                    String x = fields[2];
                    String y = fields[3];
                    String radius = fields[4];
                    String axis = fields[5];
                    String reverse = fields[6];

                    fillButton[i].keyCode = Integer.parseInt(keyCode);
                    fillButton[i].name = name;
                    if (!TextUtils.isEmpty(x)) {
                        fillButton[i].x = Integer.parseInt(x);
                    }
                    if (!TextUtils.isEmpty(y)) {
                        fillButton[i].y = Integer.parseInt(y);
                    }
                    fillButton[i].radius = Integer.parseInt(radius);
                    fillButton[i].axis = Integer.parseInt(axis);
                    fillButton[i].reverse = Integer.parseInt(reverse);
                } else {
                    // A slot absent from the file ends with keyCode 1 and -1 in every other
                    // numeric field, replacing the defaults set above.
                    fillButton[i].keyCode = 1;
                    fillButton[i].name = "-1";
                    fillButton[i].x = -1;
                    fillButton[i].y = -1;
                    fillButton[i].radius = -1;
                    fillButton[i].axis = -1;
                    fillButton[i].reverse = -1;
                }
            }

            // This runs when any of slots 22 to 26 lacks a position or its JOYSTICK1 to JOYSTICK5
            // name. Only slots 16 (jl) and 17 (jr) are moved, into slots 22 and 23, so an empty
            // slot 24 alone is enough to overwrite a valid slot 22 or 23.
            if (fillButton[22].x == -1 || !fillButton[22].name.equals("JOYSTICK1") || fillButton[23].x == -1 || !fillButton[23].name.equals("JOYSTICK2")
                    || fillButton[24].x == -1 || !fillButton[24].name.equals("JOYSTICK3") || fillButton[25].x == -1 || !fillButton[25].name.equals("JOYSTICK4")
                    || fillButton[26].x == -1 || !fillButton[26].name.equals("JOYSTICK5")) {
                if (fillButton[16].x != -1 && fillButton[16].name.equals("jl")) {
                    // A nonzero radius gives keyCode 12, the radius copied and reverse 70. A zero
                    // radius gives keyCode 11 with radius taken from the old axis field, so jl at
                    // (200, 800) with axis 150 becomes JOYSTICK1 at (200, 800) with radius 150.
                    if (fillButton[16].radius != 0) {
                        fillButton[22].keyCode = 12;
                        fillButton[22].name = "JOYSTICK1";
                        fillButton[22].x = fillButton[16].x;
                        fillButton[22].y = fillButton[16].y;
                        fillButton[22].radius = fillButton[16].radius;
                        fillButton[22].axis = 0;
                        fillButton[22].reverse = 70;
                    } else {
                        fillButton[22].keyCode = 11;
                        fillButton[22].name = "JOYSTICK1";
                        fillButton[22].x = fillButton[16].x;
                        fillButton[22].y = fillButton[16].y;
                        fillButton[22].radius = fillButton[16].axis;
                        fillButton[22].axis = 0;
                        fillButton[22].reverse = 0;
                    }

                    // Clearing the source slot leaves the left stick only in slot 22 of the array
                    // passed to the encoder.
                    fillButton[16].keyCode = -1;
                    fillButton[16].name = "-1";
                    fillButton[16].x = -1;
                    fillButton[16].y = -1;
                    fillButton[16].radius = 0;
                    fillButton[16].axis = 0;
                    fillButton[16].reverse = 0;
                }
                // The right stick moves the same way, from slot 17 to slot 23 as JOYSTICK2, under
                // the same radius and axis rules.
                if (fillButton[17].x != -1 && fillButton[17].name.equals("jr")) {
                    if (fillButton[17].radius != 0) {
                        fillButton[23].keyCode = 12;
                        fillButton[23].name = "JOYSTICK2";
                        fillButton[23].x = fillButton[17].x;
                        fillButton[23].y = fillButton[17].y;
                        fillButton[23].radius = fillButton[17].radius;
                        fillButton[23].axis = 0;
                        fillButton[23].reverse = 70;
                    } else {
                        fillButton[23].keyCode = 11;
                        fillButton[23].name = "JOYSTICK2";
                        fillButton[23].x = fillButton[17].x;
                        fillButton[23].y = fillButton[17].y;
                        fillButton[23].radius = fillButton[17].axis;
                        fillButton[23].axis = 0;
                        fillButton[23].reverse = 0;
                    }

                    fillButton[17].keyCode = -1;
                    fillButton[17].name = "-1";
                    fillButton[17].x = -1;
                    fillButton[17].y = -1;
                    fillButton[17].radius = 0;
                    fillButton[17].axis = 0;
                    fillButton[17].reverse = 0;
                }

            }
            // No CRC is added by this method on this path. The result is whatever KeyMapCodec
            // builds from the slots, both screen sides, the map version and the key and macro
            // limits.
            byte[] buffer = KeyMapCodec.encodeKeyMapX(fillButton, height, width, MyApplication.getDeviceProfile().getMapVersion(),
                    MyApplication.getDeviceProfile().getMaxKeyCount(), MyApplication.getDeviceProfile().getMaxMacroCount(), MyApplication.getDeviceProfile().getMaxMacroPoints());

            return buffer;
        }
    }

    /**
     * Parameters run width then height, and buildPacket passes the smaller screen side as width.
     * Returns a new array of length bytes, with bytes 0 and 1 left zero for the caller's checksum.
     * length must be at least 24 for the header, and list must reach index 55, plus index 290 when
     * the paired slots are set.
     */
    public static byte[] encodeKeyMap(ButtonProfile list[], int width, int height, int length) {
        byte keyMap[] = new byte[length];

        int xs;
        int ys;
        byte[] btxs;
        byte[] btys;

        DebugLog.logInfo("resolutionX = " + width + ";  resolutionY = " + height);

        byte[] centerRadiusBytes = null;
        // Slot 55's labelRight gives the center radius when it parses as an integer; "-1" or text
        // that does not parse gives 16 * 18 = 288. For example "320" gives 320 and "abc" gives
        // 288.
        if (!list[55].labelRight.equalsIgnoreCase("-1")) {
            try {
                centerRadiusBytes = ConfigUtils.shortToBytes(Integer.valueOf(list[55].labelRight));
            } catch (NumberFormatException e) {
                centerRadiusBytes = ConfigUtils.shortToBytes(16 * 18);
            }
        } else {
            centerRadiusBytes = ConfigUtils.shortToBytes(16 * 18);
        }

        // Header: byte 2 is 1, bytes 3-4 hold 3, bytes 5-6 width and 7-8 height, each 16-bit value
        // written with shortToBytes index 1 first.
        keyMap[2] = (byte) 1;
        byte[] presetCountBytes = ConfigUtils.shortToBytes(3);
        keyMap[3] = presetCountBytes[1];
        keyMap[4] = presetCountBytes[0];
        byte[] widthBytes = ConfigUtils.shortToBytes(width);
        keyMap[5] = widthBytes[1];
        keyMap[6] = widthBytes[0];
        byte[] heightBytes = ConfigUtils.shortToBytes(height);
        keyMap[7] = heightBytes[1];
        keyMap[8] = heightBytes[0];

        List<EventRecord> records = new ArrayList<EventRecord>();

        for (int i = 0; i < list.length; i++) {
            // A slot named mouse or center, in any case, fills fixed header bytes instead of a
            // record. Mouse fills bytes 9-13 and center fills 14-23 with its point, the radius
            // chosen above and four constants. If several slots share a name, the highest index
            // wins because each one overwrites the last.
            if (list[i].name.equalsIgnoreCase("mouse") && list[i].x != -1) {
                // Points are rotated: with width 1080, a slot at x 500, y 300 is stored as x =
                // 1080 - 300 = 780 and y = 500.
                xs = width - list[i].y;
                ys = list[i].x;
                btxs = ConfigUtils.shortToBytes(xs);
                btys = ConfigUtils.shortToBytes(ys);
                keyMap[9] = btxs[1];
                keyMap[10] = btxs[0];
                keyMap[11] = btys[1];
                keyMap[12] = btys[0];
                keyMap[13] = (byte) 0x02;
            }

            if (list[i].name.equalsIgnoreCase("center") && list[i].x != -1) {
                xs = width - list[i].y;
                ys = list[i].x;
                btxs = ConfigUtils.shortToBytes(xs);
                btys = ConfigUtils.shortToBytes(ys);
                keyMap[14] = btxs[1];
                keyMap[15] = btxs[0];
                keyMap[16] = btys[1];
                keyMap[17] = btys[0];

                keyMap[18] = centerRadiusBytes[1];
                keyMap[19] = centerRadiusBytes[0];

                keyMap[20] = (byte) 26;

                keyMap[21] = (byte) 22;

                keyMap[22] = (byte) 0x04;

                keyMap[23] = (byte) 0x07;

            }

            // Slots 0 to 106 that have a name, a position and a name HotspotCodec knows become
            // single-point type 0x01 records, except slots 55, 56 and 98. keyCode is not tested
            // here, so the same slot can also yield a record in the keyCode 2 branch below.
            if (!list[i].name.equals("-1") && list[i].x != -1 && i < 107) {
                if (HotspotCodec.toKeyCode(list[i].name) != -1 && i != 55 && i != 56 && i != 98) {

                    xs = width - list[i].y;
                    ys = list[i].x;
                    btxs = ConfigUtils.shortToBytes(xs);
                    btys = ConfigUtils.shortToBytes(ys);

                    EventRecord record = new EventRecord();
                    record.setType((byte) 0x01);
                    record.setKeyCode((byte) HotspotCodec.toKeyCode(list[i].name));
                    // Despite the setter names, X1 and Y1 take the two bytes of the rotated x and
                    // X2 and Y2 the two bytes of the rotated y. The same mapping holds in every
                    // record type.
                    record.setX1(btxs[1]);
                    record.setY1(btxs[0]);
                    record.setX2(btys[1]);
                    record.setY2(btys[0]);
                    record.setParam1((byte) 0x00);
                    record.setParam2((byte) 0x00);
                    record.setParam3((byte) 0x00);
                    record.setParam4((byte) 0x00);

                    records.add(record);
                }
            }
            // paired with the entry 30 slots further on
            if (list[i].keyCode == 1 && list[i].x != -1 && i > 106 && i < 137) {
                // Slots 107-136 with keyCode 1 make type 0x02 records. The first point comes from
                // this slot and the second, in param1-4, from slots 137-166. The key code comes
                // from the partner slot's name, while the filter tests this slot's name.
                if (HotspotCodec.toKeyCode(list[i].name) != -1) {

                    xs = width - list[i].y;
                    ys = list[i].x;
                    btxs = ConfigUtils.shortToBytes(xs);
                    btys = ConfigUtils.shortToBytes(ys);
                    // The partner's position is not tested, so an unset partner (x and y both -1)
                    // with width 1080 is stored as 1081 and -1.
                    xs = width - list[i + 30].y;
                    ys = list[i + 30].x;
                    byte[] btxs2 = ConfigUtils.shortToBytes(xs);
                    byte[] btys2 = ConfigUtils.shortToBytes(ys);

                    EventRecord record = new EventRecord();
                    record.setType((byte) 0x02);
                    record.setKeyCode((byte) HotspotCodec.toKeyCode(list[i + 30].name));
                    record.setX1(btxs[1]);
                    record.setY1(btxs[0]);
                    record.setX2(btys[1]);
                    record.setY2(btys[0]);
                    record.setParam1(btxs2[1]);
                    record.setParam2(btxs2[0]);
                    record.setParam3(btys2[1]);
                    record.setParam4(btys2[0]);

                    records.add(record);
                }
            }
            // Slots 231-260 with keyCode 4 make type 0x03 records with the same two-point layout,
            // the second point from slots 261-290. Here the key code comes from this slot's own
            // name.
            if (list[i].keyCode == 4 && list[i].x != -1 && i > 230 && i < 261) {
                if (HotspotCodec.toKeyCode(list[i].name) != -1) {

                    xs = width - list[i].y;
                    ys = list[i].x;
                    btxs = ConfigUtils.shortToBytes(xs);
                    btys = ConfigUtils.shortToBytes(ys);
                    xs = width - list[i + 30].y;
                    ys = list[i + 30].x;
                    byte[] btxs2 = ConfigUtils.shortToBytes(xs);
                    byte[] btys2 = ConfigUtils.shortToBytes(ys);

                    EventRecord record = new EventRecord();
                    record.setType((byte) 0x03);
                    record.setKeyCode((byte) HotspotCodec.toKeyCode(list[i].name));
                    record.setX1(btxs[1]);
                    record.setY1(btxs[0]);
                    record.setX2(btys[1]);
                    record.setY2(btys[0]);
                    record.setParam1(btxs2[1]);
                    record.setParam2(btxs2[0]);
                    record.setParam3(btys2[1]);
                    record.setParam4(btys2[0]);

                    records.add(record);
                }
            }
            // Slots 291-320 (keyCode 5), 321-350 (keyCode 6) and 351-380 (keyCode 8) give
            // single-point records of types 0x06, 0x07 and 0x08. Only type 0x08 carries a per-slot
            // value, maxValue cut to one byte.
            if (list[i].keyCode == 5 && list[i].x != -1 && i > 290 && i < 321) {
                if (HotspotCodec.toKeyCode(list[i].name) != -1) {

                    xs = width - list[i].y;
                    ys = list[i].x;
                    btxs = ConfigUtils.shortToBytes(xs);
                    btys = ConfigUtils.shortToBytes(ys);

                    EventRecord record = new EventRecord();
                    record.setType((byte) 0x06);
                    record.setKeyCode((byte) HotspotCodec.toKeyCode(list[i].name));
                    record.setX1(btxs[1]);
                    record.setY1(btxs[0]);
                    record.setX2(btys[1]);
                    record.setY2(btys[0]);
                    record.setParam1((byte) 3);
                    record.setParam2((byte) 0);
                    record.setParam3((byte) 0);
                    record.setParam4((byte) 0);

                    records.add(record);
                }
            }

            if (list[i].keyCode == 6 && list[i].x != -1 && i > 320 && i < 351) {
                if (HotspotCodec.toKeyCode(list[i].name) != -1) {

                    xs = width - list[i].y;
                    ys = list[i].x;
                    btxs = ConfigUtils.shortToBytes(xs);
                    btys = ConfigUtils.shortToBytes(ys);

                    EventRecord record = new EventRecord();
                    record.setType((byte) 0x07);
                    record.setKeyCode((byte) HotspotCodec.toKeyCode(list[i].name));
                    record.setX1(btxs[1]);
                    record.setY1(btxs[0]);
                    record.setX2(btys[1]);
                    record.setY2(btys[0]);
                    record.setParam1((byte) 10);
                    record.setParam2((byte) 0);
                    record.setParam3((byte) 0);
                    record.setParam4((byte) 0);

                    records.add(record);
                }
            }

            if (list[i].keyCode == 8 && list[i].x != -1 && i > 350 && i < 381) {
                if (HotspotCodec.toKeyCode(list[i].name) != -1) {

                    xs = width - list[i].y;
                    ys = list[i].x;
                    btxs = ConfigUtils.shortToBytes(xs);
                    btys = ConfigUtils.shortToBytes(ys);

                    EventRecord record = new EventRecord();
                    record.setType((byte) 0x08);
                    record.setKeyCode((byte) HotspotCodec.toKeyCode(list[i].name));
                    record.setX1(btxs[1]);
                    record.setY1(btxs[0]);
                    record.setX2(btys[1]);
                    record.setY2(btys[0]);
                    // The byte cast keeps only the low eight bits, so a maxValue of 300 is stored
                    // as 44.
                    record.setParam1((byte) list[i].maxValue);
                    record.setParam2((byte) 0);
                    record.setParam3((byte) 0);
                    record.setParam4((byte) 0);

                    records.add(record);
                }
            }
            // keyCode 2 matches in any slot, with no index, name or position test, and gives type
            // 0x04 with the fixed key code 0xe2. An unset position with width 1080 is stored as
            // 1081 and -1.
            if (list[i].keyCode == 2) {

                xs = width - list[i].y;
                ys = list[i].x;
                btxs = ConfigUtils.shortToBytes(xs);
                btys = ConfigUtils.shortToBytes(ys);

                EventRecord record = new EventRecord();
                record.setType((byte) 0x04);
                record.setKeyCode((byte) 0xe2);
                record.setX1(btxs[1]);
                record.setY1(btxs[0]);
                record.setX2(btys[1]);
                record.setY2(btys[0]);
                record.setParam1((byte) 0x00);
                record.setParam2((byte) 0x00);
                record.setParam3((byte) 0x00);
                record.setParam4((byte) 0x00);

                records.add(record);
            }
        }

        // records of 10 bytes each follow the 24-byte header
        for (int i = 0; i < records.size(); i++) {

            // A record is written only if its last byte fits, and the rest are dropped without
            // error. With the 264-byte legacy length, records 0 to 23 fit (record 23 ends at 24 +
            // 230 + 9 = 263) and record 24 onward is lost.
            if ((24 + i * 10 + 9) < keyMap.length) {
                keyMap[24 + i * 10] = records.get(i).getType();
                keyMap[24 + i * 10 + 1] = records.get(i).getKeyCode();
                keyMap[24 + i * 10 + 2] = records.get(i).getX1();
                keyMap[24 + i * 10 + 3] = records.get(i).getY1();
                keyMap[24 + i * 10 + 4] = records.get(i).getX2();
                keyMap[24 + i * 10 + 5] = records.get(i).getY2();
                keyMap[24 + i * 10 + 6] = records.get(i).getParam1();
                keyMap[24 + i * 10 + 7] = records.get(i).getParam2();
                keyMap[24 + i * 10 + 8] = records.get(i).getParam3();
                keyMap[24 + i * 10 + 9] = records.get(i).getParam4();
            }
        }
        return keyMap;
    }

}
