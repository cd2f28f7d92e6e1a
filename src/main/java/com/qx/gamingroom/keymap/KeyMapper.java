/*
 * Rewrites a device key map. It decodes the byte array into ButtonBinding slots with KeyMapCodec,
 * places the binding for a key code read from the header, moves the left and right stick bindings
 * from slots 16 and 17 into joystick slots 22 and 23, then encodes the result with the same codec
 * variant. The variant and the dimension order depend on byte 4 and on the format value built from
 * byte 3, and the limits come from the device profile.
 */
package com.qx.gamingroom.keymap;

import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.model.ButtonBinding;
import com.qx.gamingroom.model.Option;

public class KeyMapper {
    public static byte[] mapKeys(byte[] keymap, int width, int height) {
        int format = ConfigUtils.combineBytes(keymap[3], (byte) 0);
        ButtonBinding[] buttons;
        // The Y codec is used only when byte 4 is 1 or 3 and format is at least 7; when decoding
        // it receives height before width, while the X codec receives width before height.
        if (keymap[4] == 1 || keymap[4] == 3) {
            if (format >= 7) {
                buttons = KeyMapCodec.decodeKeyMapY(keymap, height, width, MyApplication.getDeviceProfile().getMaxMacroCount(), MyApplication.getDeviceProfile().getMaxMacroPoints(), format, MyApplication.getDeviceProfile().getMaxKeyCount(), 0);
            } else {
                buttons = KeyMapCodec.decodeKeyMapX(keymap, width, height, MyApplication.getDeviceProfile().getMaxMacroCount(), MyApplication.getDeviceProfile().getMaxMacroPoints(), format, MyApplication.getDeviceProfile().getMaxKeyCount(), 0);
            }
        } else {
            buttons = KeyMapCodec.decodeKeyMapX(keymap, width, height, MyApplication.getDeviceProfile().getMaxMacroCount(), MyApplication.getDeviceProfile().getMaxMacroPoints(), format, MyApplication.getDeviceProfile().getMaxKeyCount(), 0);
        }

        Option scan;
        if (format < 5 && keymap.length >= 24) {
            // Formats below 5 take this code from byte 23 when the array is long enough; all
            // others use byte 9. The & 0xFF reads the byte as a value from 0 to 255.
            scan = KeyMapCodec.keyEventFromCode(keymap[23] & 0xFF);
        } else {
            scan = KeyMapCodec.keyEventFromCode(keymap[9] & 0xFF);
        }

        // An order of -1 means no binding is placed. Otherwise slot 294 + order gets keyCode 7 at
        // two thirds of each dimension with radius 0, e.g. width 2400 and height 1080 give x 1600
        // and y 720, and its axis comes from byte 21.
        if (scan.order != -1) {
            buttons[294 + scan.order].keyCode = 7;
            buttons[294 + scan.order].name = scan.name;
            buttons[294 + scan.order].x = width * 2 / 3;
            buttons[294 + scan.order].y = height * 2 / 3;
            buttons[294 + scan.order].radius = 0;
            buttons[294 + scan.order].axis = keymap[21];
        }

        // A left stick is present when x is not -1 and the name is jl, so name must not be null
        // there. A non-zero radius yields keyCode 12 with reverse 70, while radius 0 yields
        // keyCode 11 with the radius taken from the old axis value.
        if (buttons[16].x != -1 && buttons[16].name.equals("jl")) {//左摇杆
            if(buttons[16].radius != 0) {
                buttons[22].keyCode = 12;
                buttons[22].name = "JOYSTICK1";
                buttons[22].x = buttons[16].x;
                buttons[22].y = buttons[16].y;
                buttons[22].radius = buttons[16].radius;
                buttons[22].axis = 0;
                buttons[22].reverse = 70;
            } else {
                buttons[22].keyCode = 11;
                buttons[22].name = "JOYSTICK1";
                buttons[22].x = buttons[16].x;
                buttons[22].y = buttons[16].y;
                buttons[22].radius = buttons[16].axis;
                buttons[22].axis = 0;
                buttons[22].reverse = 0;
            }

            // Slot 16 is then reset to the empty values (x and y -1, name "-1"), so after this
            // only slot 22 holds the stick.
            buttons[16].keyCode = -1;
            buttons[16].name = "-1";
            buttons[16].x = -1;
            buttons[16].y = -1;
            buttons[16].radius = 0;
            buttons[16].axis = 0;
            buttons[16].reverse = 0;
        }
        // The right stick moves from slot 17 to slot 23 by the same rules.
        if (buttons[17].x != -1 && buttons[17].name.equals("jr")) {//右摇杆
            if (buttons[17].radius != 0) {
                buttons[23].keyCode = 12;
                buttons[23].name = "JOYSTICK2";
                buttons[23].x = buttons[17].x;
                buttons[23].y = buttons[17].y;
                buttons[23].radius = buttons[17].radius;
                buttons[23].axis = 0;
                buttons[23].reverse = 70;
            } else {
                buttons[23].keyCode = 11;
                buttons[23].name = "JOYSTICK2";
                buttons[23].x = buttons[17].x;
                buttons[23].y = buttons[17].y;
                buttons[23].radius = buttons[17].axis;
                buttons[23].axis = 0;
                buttons[23].reverse = 0;
            }

            buttons[17].keyCode = -1;
            buttons[17].name = "-1";
            buttons[17].x = -1;
            buttons[17].y = -1;
            buttons[17].radius = 0;
            buttons[17].axis = 0;
            buttons[17].reverse = 0;
        }

        // Encoding passes the dimensions in the opposite order from the matching decode call:
        // width then height for the Y codec, and height then width for the X codec.
        if (keymap[4] == 1 || keymap[4] == 3) {
            if (format >= 7) {
                return KeyMapCodec.encodeKeyMapY(buttons, width, height, MyApplication.getDeviceProfile().getMapVersion(), MyApplication.getDeviceProfile().getMaxKeyCount(), MyApplication.getDeviceProfile().getMaxMacroCount(), MyApplication.getDeviceProfile().getMaxMacroPoints());
            } else {
                return KeyMapCodec.encodeKeyMapX(buttons, height, width, MyApplication.getDeviceProfile().getMapVersion(), MyApplication.getDeviceProfile().getMaxKeyCount(), MyApplication.getDeviceProfile().getMaxMacroCount(), MyApplication.getDeviceProfile().getMaxMacroPoints());
            }
        } else {
            return KeyMapCodec.encodeKeyMapX(buttons, height, width, MyApplication.getDeviceProfile().getMapVersion(), MyApplication.getDeviceProfile().getMaxKeyCount(), MyApplication.getDeviceProfile().getMaxMacroCount(), MyApplication.getDeviceProfile().getMaxMacroPoints());
        }
    }
}
