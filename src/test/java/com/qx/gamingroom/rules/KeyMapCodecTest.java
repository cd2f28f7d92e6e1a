/*
 * Round-trips gamepad key tables through KeyMapCodec's two layouts and through KeyMapper.mapKeys,
 * which rescales a stored map to another screen size. A table has 966 ButtonBinding slots, and
 * keyCode -1, name "-1" and x, y -1 mark an empty slot. Tests fill slots with put, encode with
 * encodeX or encodeY, optionally pass the bytes through mapKeys, then decode and compare slot by
 * slot. Every encoder and decoder takes its limits from the shared device profile. The helpers are
 * package-visible and are reused by HelperRulesTest and KeyMapPacketTest.
 */
package com.qx.gamingroom.rules;

import static org.junit.Assert.assertEquals;

import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.keymap.ConfigUtils;
import com.qx.gamingroom.keymap.KeyMapCodec;
import com.qx.gamingroom.keymap.KeyMapper;
import com.qx.gamingroom.model.ControllerProfile;
import com.qx.gamingroom.model.ButtonBinding;
import com.qx.standin.StubHttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A gamepad key map as HomeFragment (202005) re-targets it with KeyMapper.mapKeys
 * and as the connect indicator decodes it (views/IndicatorDialog:94,96), for both codec layouts.
 * The device profile keeps its defaults (map version 7, 40 keys, 3 macros of 15 points).
 */
@RunWith(RobolectricTestRunner.class)
public class KeyMapCodecTest {
    @BeforeClass
    public static void startStubServer() {
        StubHttpServer.start();
    }

    /** An empty 966-slot table, as IndicatorDialog and KeyMapPacket start one. */
    static ButtonBinding[] table() {
        ButtonBinding[] t = new ButtonBinding[966];
        for (int i = 0; i < t.length; i++) {
            t[i] = new ButtonBinding();
            t[i].keyCode = -1;
            t[i].name = "-1";
            t[i].x = -1;
            t[i].y = -1;
        }
        return t;
    }

    /**
     * Overwrites the fields of an existing slot in place and returns that same object, so callers
     * can then set extra fields such as label and group on it.
     */
    static ButtonBinding put(ButtonBinding[] t, int slot, int keyCode, String name, int x, int y, int radius, int axis, int reverse) {
        ButtonBinding b = t[slot];
        b.keyCode = keyCode;
        b.name = name;
        b.x = x;
        b.y = y;
        b.radius = radius;
        b.axis = axis;
        b.reverse = reverse;
        return b;
    }

    /**
     * Read on every call instead of cached, so the codec limits always follow the profile's
     * current values.
     */
    static ControllerProfile dp() {
        return MyApplication.getDeviceProfile();
    }

    /** Encoders called as the app calls them (KeyMapPacket:237, FloatSetupPresetDialog.save). */
    static byte[] encodeX(ButtonBinding[] t, int w, int h) {
        // The X encoder takes height before width, the Y encoder takes width before height, and
        // each decoder below takes the opposite order of its encoder. The helpers keep these
        // orders so that callers always pass width, then height.
        return KeyMapCodec.encodeKeyMapX(t, h, w, dp().getMapVersion(), dp().getMaxKeyCount(), dp().getMaxMacroCount(), dp().getMaxMacroPoints());
    }

    static byte[] encodeY(ButtonBinding[] t, int w, int h) {
        return KeyMapCodec.encodeKeyMapY(t, w, h, dp().getMapVersion(), dp().getMaxKeyCount(), dp().getMaxMacroCount(), dp().getMaxMacroPoints());
    }

    /** The indicator's two decodes of the applied map, with its arguments. */
    static ButtonBinding[] decodeX(byte[] map, int w, int h) {
        return KeyMapCodec.decodeKeyMapX(map, w, h, dp().getMaxMacroCount(), dp().getMaxMacroPoints(), dp().getMapVersion(), dp().getMaxKeyCount(), 0);
    }

    static ButtonBinding[] decodeY(byte[] map, int w, int h) {
        return KeyMapCodec.decodeKeyMapY(map, h, w, dp().getMaxMacroCount(), dp().getMaxMacroPoints(), dp().getMapVersion(), dp().getMaxKeyCount(), 0);
    }

    static void assertAt(ButtonBinding b, int keyCode, String name, int x, int y) {
        assertEquals(name + " keyCode", keyCode, b.keyCode);
        // Names are compared ignoring case, since a decoded name can come back upper-case, as "a"
        // becomes "A".
        assertEquals(name.toUpperCase(), b.name.toUpperCase());
        assertEquals(name + " x", x, b.x);
        assertEquals(name + " y", y, b.y);
    }

    @Test
    public void presetMapIsRetargetedToThisScreen() {
        ButtonBinding[] t = table();
        put(t, 0, 0, "a", 400, 300, 0, 0, 0);
        // Scan key A: order 0, the first slot of the band 294-325 (KeyMapper places it there).
        put(t, 294, 7, "a", 1280, 720, 0, 0, 0);
        byte[] preset = encodeX(t, 1920, 1080);

        // mapKeys scales x by 2400 / 1920, so the binding at x 400 comes back at 500, and y by
        // 1080 / 1080, so y 300 stays.
        byte[] mapped = KeyMapper.mapKeys(preset, 2400, 1080);

        // The mapped output has 596 bytes. Byte 4 is 0 for the X layout, bytes 5-6 hold the new
        // height 1080 and bytes 7-8 the width 2400. Byte 9 is masked with 255 so the signed byte
        // becomes a code from 0 to 255 before keyEventFromCode turns it into the name A.
        assertEquals(596, mapped.length);
        assertEquals(0, mapped[4]);
        assertEquals(1080, ConfigUtils.combineBytes(mapped[5], mapped[6]));
        assertEquals(2400, ConfigUtils.combineBytes(mapped[7], mapped[8]));
        assertEquals("A", KeyMapCodec.keyEventFromCode(mapped[9] & 255).name);
        // x follows the wider screen, y keeps the same height.
        assertAt(decodeX(mapped, 2400, 1080)[0], 0, "A", 500, 300);
    }

    @Test
    public void yMapIsRetargetedWithTheYCodec() {
        ButtonBinding[] t = table();
        put(t, 2, 0, "x", 400, 300, 0, 0, 0);
        // A two-point binding (type 2): its second point lives 32 slots above.
        put(t, 134, 4, "a", 160, 200, 0, 0, 0);
        put(t, 166, 4, "a", 320, 400, 0, 0, 0);
        // A type-15 binding with a second button and a group.
        ButtonBinding combo = put(t, 935, 14, "b", 800, 480, 3, 4, 0);
        // label holds the second button and group the group number; both are set on the slot that
        // put returns.
        combo.label = "a";
        combo.group = 2;
        byte[] preset = encodeY(t, 1920, 1080);

        byte[] mapped = KeyMapper.mapKeys(preset, 2400, 1080);

        // Byte 4 is 1 here where the X map gave 0, so the mapped bytes keep the Y layout and must
        // be read with decodeY.
        assertEquals(1, mapped[4]);
        ButtonBinding[] shown = decodeY(mapped, 2400, 1080);
        assertAt(shown[2], 0, "X", 500, 300);
        // Each x is scaled by 1.25, so 160 becomes 200, 320 becomes 400 and 800 becomes 1000,
        // while every y keeps its value because the height is unchanged.
        assertAt(shown[134], 4, "A", 200, 200);
        assertAt(shown[166], 4, "A", 400, 400);
        assertAt(shown[935], 14, "B", 1000, 480);
        assertEquals("A", shown[935].label);
        assertEquals(2, shown[935].group);
        assertEquals(3, shown[935].radius);
        assertEquals(4, shown[935].axis);
    }

    /**
     * Every binding kind of the X layout survives mapKeys onto a screen of the same size. Points
     * packed in one byte sit on the packing grid (x multiple of 8, 1080 - y multiple of 5).
     */
    @Test
    public void everyBindingKindIsKeptByMapKeys() {
        // Mapping onto the same screen size means any difference found below comes from encoding,
        // mapKeys or decoding, not from rescaling.
        ButtonBinding[] t = table();
        put(t, 38, 1, "a", 200, 100, 0, 7, 0);        // type 6, sub 4 (axis)
        put(t, 39, 1, "b", 240, 150, 120, 0, 1);      // type 6, sub 1 (radius)
        put(t, 71, 2, "b", 280, 200, 90, 0, 0);       // type 6, sub 2
        put(t, 103, 3, "b", 320, 250, 80, 0, 0);      // type 6, sub 3
        put(t, 198, 5, "a", 360, 300, 0, 0, 0);       // type 3 with its second point
        put(t, 230, 5, "a", 400, 350, 0, 0, 0);
        put(t, 263, 6, "b", 440, 400, 0, 9, 0);       // type 6, sub 5
        put(t, 327, 8, "b", 480, 450, 0, 0, 0);       // type 7 (release code)
        // One-byte points must sit on the packing grid: 520 = 65 × 8 and 1080 - 500 = 580 = 116 ×
        // 5. The partner has 560 = 70 × 8 and 1080 - 550 = 530 = 106 × 5, so both decode exactly.
        put(t, 359, 9, "b", 520, 500, 5, 6, 0);       // type 8, one-byte points
        put(t, 391, 9, "b", 560, 550, 5, 6, 0);
        put(t, 423, 10, "b", 600, 600, 12, 0, 0);     // type 9 (turbo)
        put(t, 22, 11, "JOYSTICK1", 640, 650, 100, 0, 0);    // type 10
        put(t, 23, 12, "JOYSTICK2", 1600, 700, 150, 0, 70);  // type 11
        ButtonBinding combo = put(t, 934, 14, "a", 720, 750, 3, 4, 0);  // type 15
        combo.label = "b";
        combo.group = 1;
        put(t, 455, 13, "b", 800, 400, 2, 3, 0);      // macro: two points, the last ends it
        put(t, 487, 13, "b", 880, 450, 2, 255, 0);

        ButtonBinding[] shown = decodeX(KeyMapper.mapKeys(encodeX(t, 1920, 1080), 1920, 1080), 1920, 1080);

        // All 966 slots are compared, so a value leaking into an empty slot also fails; radius,
        // axis and reverse are checked only for filled slots.
        for (int slot = 0; slot < t.length; slot++) {
            ButtonBinding in = t[slot];
            ButtonBinding out = shown[slot];
            String at = "slot " + slot;
            assertEquals(at, in.keyCode, out.keyCode);
            assertEquals(at, in.name.toUpperCase(), out.name.toUpperCase());
            assertEquals(at, in.x, out.x);
            assertEquals(at, in.y, out.y);
            if (in.keyCode != -1) {
                assertEquals(at, in.radius, out.radius);
                assertEquals(at, in.axis, out.axis);
                assertEquals(at, in.reverse, out.reverse);
            }
        }
        assertEquals("B", shown[934].label);
        assertEquals(1, shown[934].group);
    }

    /** More macros than the device holds: the extra ones are dropped, the others kept. */
    @Test
    public void macrosBeyondTheDeviceLimitAreDropped() {
        ButtonBinding[] t = table();
        String[] names = {"a", "b", "x", "y"};
        for (int i = 0; i < names.length; i++) {
            // Each macro has its first point at 454 + i and its closing point, with axis 255, at
            // 486 + i, 32 slots further on. The x values run 400, 480, 560 and 640.
            put(t, 454 + i, 13, names[i], 400 + 80 * i, 300, 1, 0, 0);
            put(t, 486 + i, 13, names[i], 440 + 80 * i, 350, 1, 255, 0);
        }

        ButtonBinding[] shown = decodeX(encodeX(t, 1920, 1080), 1920, 1080);

        // The device profile allows three macros, so the first three come back and the fourth, at
        // slot 457, is empty.
        for (int i = 0; i < 3; i++) {
            assertAt(shown[454 + i], 13, names[i], 400 + 80 * i, 300);
        }
        assertEquals(-1, shown[454 + 3].x);
    }

    /** A one-byte stick keeps its kind and radius; a combo's uncoded second button reads as none. */
    @Test
    public void stickAndComboKeepTheirValuesInBothLayouts() {
        ButtonBinding[] t = table();
        put(t, 22, 11, "JOYSTICK1", 640, 650, 150, 0, 0);
        ButtonBinding combo = put(t, 934, 14, "a", 720, 750, 3, 4, 0);
        combo.label = "start";

        // The X and Y tables each go through their own encoder and decoder, and the same four
        // assertions then run on each result.
        ButtonBinding[] x = decodeX(encodeX(t, 1920, 1080), 1920, 1080);
        ButtonBinding[] y = decodeY(encodeY(t, 1920, 1080), 1920, 1080);

        for (ButtonBinding[] shown : new ButtonBinding[][]{x, y}) {
            assertEquals(11, shown[22].keyCode);
            assertEquals(150, shown[22].radius);
            assertEquals(0, shown[22].reverse);
            // The label "start" is not a second button the codec stores, so after decoding the
            // combo's label reads as the empty marker "-1".
            assertEquals("-1", shown[934].label);
        }
    }
}
