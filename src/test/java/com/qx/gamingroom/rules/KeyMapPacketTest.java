/*
 * Builds device maps from preset map.ini files with KeyMapPacket.buildPacket and decodes them
 * again. A gamepad profile yields the key table read by KeyMapCodec, and a keyboard profile yields
 * the hotspot table read by HotspotCodec. The device type is set on the shared profile before each
 * build because buildPacket picks the layout from it, and each ini call rewrites the same map.ini
 * in filesDir. Every map, whichever code wrote it, must carry the crc16 value of bytes 2 onward in
 * bytes 0-1.
 */
package com.qx.gamingroom.rules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.keymap.CommonUtils;
import com.qx.gamingroom.keymap.ConfigUtils;
import com.qx.gamingroom.keymap.HotspotCodec;
import com.qx.gamingroom.keymap.IniFile;
import com.qx.gamingroom.keymap.KeyMapPacket;
import com.qx.gamingroom.keymap.KeyMapper;
import com.qx.gamingroom.model.ButtonBinding;
import com.qx.gamingroom.model.ButtonProfile;
import com.qx.standin.StubHttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A downloaded preset map.ini turned into the device map by KeyMapPacket.buildPacket
 * (HomeFragment 202005, ini branch), for a gamepad and for the keyboard type 0; the check
 * value every map writer stores in bytes 0-1.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyMapPacketTest {
    @BeforeClass
    public static void startStubServer() {
        StubHttpServer.start();
    }

    /**
     * Landscape width and height, in that order; one test also passes them swapped.
     */
    private static final int[] SCREEN = {1920, 1080};

    /** Writes <filesDir>/map.ini, where the preset download puts it, and reads it as HomeFragment does. */
    private static IniFile ini(String... lines) throws IOException {
        File file = new File(MyApplication.getInstance().getFilesDir(), "map.ini");
        // Every given line is placed under one [setup] section, each in the form slot=values, and
        // the file is written as UTF-8.
        Files.write(file.toPath(), ("[setup]\n" + String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        return new IniFile(file);
    }

    private static void assertCheckValue(byte[] map) {
        // Bytes 2 to the end are hashed and compared with the value combined from bytes 0 and 1,
        // so the check covers everything after the two check bytes.
        byte[] tail = Arrays.copyOfRange(map, 2, map.length);
        assertEquals(CommonUtils.crc16(tail, tail.length), ConfigUtils.combineBytes(map[0], map[1]));
    }

    private static void assertAt(ButtonProfile p, String name, int x, int y) {
        assertEquals(name, p.name);
        assertEquals(name + " x", x, p.x);
        assertEquals(name + " y", y, p.y);
    }

    @Test
    public void gamepadPresetIniBecomesItsKeyMap() throws IOException {
        MyApplication.getDeviceProfile().setDeviceType(1);
        IniFile iniFile = ini(
                "0=0 a 400 300 0 0 0",
                // A left stick given as "jl" is moved to JOYSTICK1 (slot 22).
                "16=0 jl 640 650 150 0 0");

        byte[] packet = KeyMapPacket.buildPacket(iniFile, SCREEN);

        // Byte 2 is 2 for a gamepad map; the keyboard tests below expect 1.
        assertEquals(2, packet[2]);
        assertCheckValue(packet);
        ButtonBinding[] keys = KeyMapCodecTest.decodeX(packet, 1920, 1080);
        KeyMapCodecTest.assertAt(keys[0], 0, "A", 400, 300);
        // The "jl" line at slot 16 comes back at slot 22 as JOYSTICK1 with key code 12 and reverse
        // 70, keeping its radius 150, and slot 16 is left empty.
        KeyMapCodecTest.assertAt(keys[22], 12, "JOYSTICK1", 640, 650);
        assertEquals(150, keys[22].radius);
        assertEquals(70, keys[22].reverse);
        assertEquals(-1, keys[16].x);
    }

    @Test
    public void keyboardPresetIniBecomesItsHotspotMap() throws IOException {
        MyApplication.getDeviceProfile().setDeviceType(0);
        IniFile iniFile = ini(
                "6=0 q 400 300 -1",
                "55=0 center 960 540 -1 -1 -1 200",
                "56=0 mouse 1200 600 -1",
                // A swipe: start in 107-136, end 30 slots on.
                "113=1 q 100 200 -1",
                "143=1 q 300 400 -1");

        byte[] packet = KeyMapPacket.buildPacket(iniFile, SCREEN);

        assertEquals(1, packet[2]);
        assertCheckValue(packet);
        ButtonProfile[] keys = HotspotCodec.decodeHotspots(packet, 1920, 1080);
        assertAt(keys[6], "q", 400, 300);
        assertAt(keys[55], "center", 960, 540);
        // The eighth value of the center line, 200, becomes its radius.
        assertEquals(200, keys[55].radius);
        assertAt(keys[56], "mouse", 1200, 600);
        assertAt(keys[113], "q", 100, 200);
        assertAt(keys[143], "q", 300, 400);
    }

    /** Each keyboard band read back, written again (the editor's save) and read: all kept. */
    @Test
    public void keyboardBandsSurviveASecondEncode() throws IOException {
        MyApplication.getDeviceProfile().setDeviceType(0);
        IniFile iniFile = ini(
                "6=0 q 400 300 -1",
                "55=0 center 960 540 -1 -1 -1 200",
                "56=0 mouse 1200 600 -1",
                "113=1 q 100 200 -1",
                "143=1 q 300 400 -1",
                "237=4 q 500 250 -1",
                "267=4 q 600 350 -1",
                "297=5 q 800 500 -1",
                "327=6 q 900 550 -1",
                // Key "1" has index 0: the first slot of the type-8 band.
                "351=8 1 1000 600 -1");
        byte[] packet = KeyMapPacket.buildPacket(iniFile, SCREEN);
        ButtonProfile[] first = HotspotCodec.decodeHotspots(packet, 1920, 1080);
        // Setting a non-default maxValue on the type-8 slot makes the round trip show that this
        // value is written and read back, not just left at the same default.
        first[351].maxValue = 5;

        // Reproduces the editor's save: encodeHotspots gets height before width and the length of
        // the original packet.
        ButtonProfile[] second = HotspotCodec.decodeHotspots(HotspotCodec.encodeHotspots(first, 1080, 1920, packet.length), 1920, 1080);

        for (int slot : new int[]{6, 55, 56, 113, 143, 237, 267, 297, 327, 351}) {
            String at = "slot " + slot;
            // Requiring the first decode to have placed the slot stops two empty slots from
            // passing as equal.
            assertNotEquals(at, -1, first[slot].x);
            assertEquals(at, first[slot].keyCode, second[slot].keyCode);
            assertEquals(at, first[slot].name, second[slot].name);
            assertEquals(at, first[slot].x, second[slot].x);
            assertEquals(at, first[slot].y, second[slot].y);
            assertEquals(at, first[slot].radius, second[slot].radius);
            assertEquals(at, first[slot].maxValue, second[slot].maxValue);
        }
    }

    /** Every writer of a map file (codecs, mapKeys, the ini packet, the editor's save) stores it. */
    @Test
    public void everyMapWriterStoresTheCheckValue() throws IOException {
        ButtonBinding[] t = KeyMapCodecTest.table();
        KeyMapCodecTest.put(t, 0, 0, "a", 400, 300, 0, 0, 0);
        byte[] x = KeyMapCodecTest.encodeX(t, 1920, 1080);
        assertCheckValue(x);
        assertCheckValue(KeyMapCodecTest.encodeY(t, 1920, 1080));
        // mapKeys rewrites the screen size in the map, so its output needs a fresh check value
        // too.
        assertCheckValue(KeyMapper.mapKeys(x, 2400, 1080));

        MyApplication.getDeviceProfile().setDeviceType(0);
        byte[] packet = KeyMapPacket.buildPacket(ini("6=0 q 400 300 -1"), SCREEN);
        ButtonProfile[] slots = HotspotCodec.decodeHotspots(packet, 1920, 1080);
        assertCheckValue(HotspotCodec.encodeHotspots(slots, 1080, 1920, packet.length));

        // The value covers the map up to its last byte.
        byte[] tail = Arrays.copyOfRange(x, 2, x.length);
        int before = CommonUtils.crc16(tail, tail.length);
        // Flipping the lowest bit of the last byte changes the crc16 result, so a change at the
        // very end of the map is detected.
        tail[tail.length - 1] ^= 1;
        assertNotEquals(before, CommonUtils.crc16(tail, tail.length));
    }

    /** The keyboard map is the same for either screen size order; a missing section gives the default. */
    @Test
    public void keyboardMapIgnoresTheScreenSizeOrder() throws IOException {
        MyApplication.getDeviceProfile().setDeviceType(0);
        IniFile iniFile = ini("6=0 q 400 300 -1");

        byte[] landscape = KeyMapPacket.buildPacket(iniFile, SCREEN);
        assertArrayEquals(landscape, KeyMapPacket.buildPacket(iniFile, new int[]{1080, 1920}));
        // A section that does not exist returns the given default "d" instead of the slot's value
        // from [setup].
        assertEquals("d", iniFile.getValueOrDefault("none", "6", "d"));
    }
}
