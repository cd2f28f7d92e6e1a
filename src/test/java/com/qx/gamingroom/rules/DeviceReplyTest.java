/*
 * Feeds raw controller replies through the BluetoothDataHandler singleton and reads back the
 * application-wide ControllerProfile it updates. Each test checks that one reply kind fills its
 * fields, and that a shorter reply leaves the fields past its end untouched. The handle helper
 * builds the byte array, passes it in and reads the profile in the same call, so these tests
 * expect handling to be finished when handleData returns.
 */
package com.qx.gamingroom.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.model.ControllerProfile;
import com.qx.gamingroom.service.BluetoothDataHandler;
import com.qx.standin.StubHttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The controller's info (0x02), status (0x03) and battery (0x32) replies, as
 * BluetoothService hands them to BluetoothDataHandler.handleData, fill the device profile.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceReplyTest {
    /**
     * Runs once before any test of the class, so the server is already running when each test
     * starts.
     */
    @BeforeClass
    public static void startStubServer() {
        StubHttpServer.start();
    }

    /**
     * Takes ints so that literals above 127, such as 0x9A, can be written directly; the narrowing
     * cast keeps the low eight bits, so 0x9A is stored as the byte -102.
     */
    private static ControllerProfile handle(int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        BluetoothDataHandler.getInstance().handleData(data);
        return MyApplication.getDeviceProfile();
    }

    @Test
    public void infoReplySetsTheMapLimits() {
        // Byte 1 = 0x0E: every field up to the large-map flag (byte 13) is present.
        ControllerProfile dp = handle(0x10, 0x0E, 0x02, 0, 8, 0, 5, 0, 0, 2, 30, 4, 15, 1);
        // Byte 2 selects the info reply. The pairs 0,8 and 0,5 after it give map version 8 and map
        // count 5, and bytes 9 to 13 give the single-byte limits 2, 30, 4 and 15 and the flag 1.
        assertEquals(8, dp.getMapVersion());
        assertEquals(5, dp.getMaxMapCount());
        assertEquals(2, dp.getMaxJoystickCount());
        assertEquals(30, dp.getMaxKeyCount());
        assertEquals(4, dp.getMaxMacroCount());
        assertEquals(15, dp.getMaxMacroPoints());
        assertTrue(dp.isLargeMapSaveSupported());
    }

    @Test
    public void shortInfoReplyKeepsTheMacroDefaults() {
        // Byte 1 = 0x0B: only the joystick and key counts follow the version.
        ControllerProfile dp = handle(0x10, 0x0B, 0x02, 0, 6, 0, 5, 0, 0, 2, 30);
        assertEquals(6, dp.getMapVersion());
        assertEquals(30, dp.getMaxKeyCount());
        // Macro count 3 and 15 points are the values the profile keeps until an info reply long
        // enough to carry them arrives; this reply stops at byte 10.
        assertEquals(3, dp.getMaxMacroCount());
        assertEquals(15, dp.getMaxMacroPoints());
    }

    @Test
    public void statusReplySetsIdentityAndType() {
        ControllerProfile dp = handle(0x10, 0x0F, 0x03, 0x34, 0x12, 0x9A, 0x56,
                'S', 'W', '1', 0, '1', '0', '2', 3, 0);
        // Vid and pid are read low byte first, so 0x34,0x12 gives 0x1234 and 0x9A,0x56 gives
        // 0x569A. The three firmware characters '1','0','2' come back as "1.02", and the zero
        // after "SW1" is not part of the project name.
        assertEquals(0x1234, dp.getVid());
        assertEquals(0x569A, dp.getPid());
        assertEquals("1.02", dp.getFirmwareVersion());
        assertEquals("SW1", dp.getProjectName());
        assertEquals(3, dp.getWorkMode());
        assertEquals(0, dp.getDeviceType());
    }

    @Test
    public void shortStatusReplyKeepsTheIdentity() {
        // Byte 1 = 0x0E: the reply ends with the work mode, before the device type (byte 15).
        ControllerProfile dp = handle(0x10, 0x0E, 0x03, 0x34, 0x12, 0x9A, 0x56, 'S', 'W', '1', 0, '1', '0', '2', 3);
        assertEquals(0x569A, dp.getPid());
        assertEquals("1.02", dp.getFirmwareVersion());
    }

    @Test
    public void batteryReplyPicksTheIcon() {
        // Levels 20 and 75 pick the first and third icons. State byte 1 switches level 75 to the
        // charging icon, and state 2 at level 40 gives the fourth icon.
        assertEquals(R.drawable.home_main_device_battery1, handle(0x10, 4, 0x32, 20, 0).getBatteryIcon());
        assertEquals(R.drawable.home_main_device_battery3, handle(0x10, 4, 0x32, 75, 0).getBatteryIcon());
        assertEquals(R.drawable.home_main_device_battery_charging, handle(0x10, 4, 0x32, 75, 1).getBatteryIcon());
        assertEquals(R.drawable.home_main_device_battery4, handle(0x10, 4, 0x32, 40, 2).getBatteryIcon());
    }
}
