/*
 * Drives the app's Bluetooth controller link end to end under Robolectric, with a scripted
 * StubController answering the app's GATT requests and StubHttpServer started once for the class.
 * Each test builds the app through LinkRig and waits for the link, or for its absence. It then
 * checks three things: the ControllerProfile that MyApplication holds, the static
 * BluetoothService.gatt, and the commands ShadowNativeBridge recorded. The After hook calls
 * LinkRig.stop, so the background threads a test started do not run on into the next test.
 */
package com.qx.gamingroom.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.TextView;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MainActivity;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.fragment.HomeFragment;
import com.qx.gamingroom.model.ControllerProfile;
import com.qx.gamingroom.service.BluetoothDataHandler;
import com.qx.gamingroom.service.BluetoothService;
import com.qx.standin.ShadowDeviceClock;
import com.qx.standin.ShadowNativeBridge;
import com.qx.standin.StubController;
import com.qx.standin.StubHttpServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** The Bluetooth controller link (BluetoothService, BluetoothDataHandler). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceClock.class)
public class ControllerLinkTest {

    /**
     * Runs once, before the first test of the class, so the server is already up for every test
     * below.
     */
    @BeforeClass
    public static void startServer() {
        StubHttpServer.start();
    }

    @After
    public void tearDown() {
        // Ends the background threads that ShadowDeviceClock tracks; without this, a scan loop
        // from one test could keep running while the next test plugs in its controller.
        LinkRig.stop();
    }

    /** Discovery, GATT, the four requests and their replies in the profile. */
    @Test
    public void connectedControllerIsFoundAndItsRepliesFillTheProfile() throws Exception {
        // The controller's limits are set before LinkRig.start, so the very first replies already
        // carry them; the info-reply checks further down read them back.
        StubController c = StubController.plugIn();
        c.deviceType = 2;
        c.maxKey = 36;
        c.maxMacro = 4;
        c.maxMacroPoint = 12;
        LinkRig rig = LinkRig.start(c);
        // Returns only after connection state 1 and command 52 are both seen, plus 400 ms of
        // main-looper time.
        rig.awaitLink();

        ControllerProfile p = MyApplication.getDeviceProfile();
        JSONObject info = p.getDeviceInfoJson();
        assertEquals(StubController.NAME, p.getDeviceName());
        assertEquals(StubController.ADDRESS, p.getAddress());
        // The JSON key is spelled "bluetoochType" and holds the deviceType of 2 set above; the
        // profile's own device type is checked separately further down.
        assertEquals("Bluetooth type, not the device type", 2, info.getInt("bluetoochType"));
        assertEquals("ShanWan BM-764", info.getString("factoryName"));
        assertEquals(2, p.getConnectMode());
        assertEquals(UUID.fromString("94990001-1111-6666-8888-0123456789AB"), p.getServiceUuid());
        assertEquals(UUID.fromString("94990002-1111-6666-8888-0123456789AB"), p.getWriteUuid());
        assertEquals(UUID.fromString("94990003-1111-6666-8888-0123456789AB"), p.getNotifyUuid());

        // Byte 2 of each command written to the controller is its request id. A set ignores
        // repeats and order, so each of 3, 50, 2 and 52 only has to appear at least once.
        Set<Integer> asked = new HashSet<>();
        for (byte[] cmd : c.getCommands()) {
            asked.add((int) cmd[2]);
        }
        assertTrue("asked: " + asked, asked.containsAll(Arrays.asList(3, 50, 2, 52)));

        // status reply
        assertEquals(0x2345, p.getVid());
        assertEquals(0x0180, p.getPid());
        assertEquals("1.02", p.getFirmwareVersion());
        assertEquals("073", p.getProjectName());
        assertEquals(1, p.getWorkMode());
        // The stub reports deviceType 2, yet the profile stores 3.
        assertEquals("one-sided pad is stored as type 3", 3, p.getDeviceType());
        // battery reply
        assertEquals(R.drawable.home_main_device_battery3, p.getBatteryIcon());
        // info reply
        assertEquals(5, p.getMapVersion());
        assertEquals(8, p.getMaxMapCount());
        assertEquals(2, p.getMaxJoystickCount());
        assertEquals(36, p.getMaxKeyCount());
        assertEquals(4, p.getMaxMacroCount());
        assertEquals(12, p.getMaxMacroPoints());
        assertTrue(p.isLargeMapSaveSupported());
        // pressure reply
        assertEquals(0x00C08001, BluetoothDataHandler.getInstance().pressure);
        assertEquals("the proxy that found it is closed", 1, c.getClosedProxies());

        // the profile, service UUIDs included, can be saved or passed as a Serializable
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A round trip through Java serialization; comparing the "uuids" entry's string form shows
        // the service UUIDs survive it.
        new ObjectOutputStream(bytes).writeObject(p);
        ControllerProfile copy = (ControllerProfile) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(info.get("uuids").toString(), copy.getDeviceInfoJson().get("uuids").toString());
    }

    /** Another paired device (a headset) dropping its link leaves the controller's link alone. */
    @Test
    public void otherDeviceDisconnectKeepsTheLink() {
        LinkRig rig = LinkRig.start(StubController.plugIn());
        rig.awaitLink();
        // This address differs from StubController.ADDRESS, so the ACL broadcast names a device
        // other than the linked one.
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("0A:1B:2C:3D:4E:5F");
        rig.activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        // Runs the broadcast receiver on the paused main looper before the profile and gatt are
        // checked.
        LinkRig.idle();
        assertEquals(StubController.NAME, MyApplication.getDeviceProfile().getDeviceName());
        assertNotNull(BluetoothService.gatt);
    }

    /** A destroyed service stops searching: a controller connected afterwards is not linked. */
    @Test
    public void destroyedServiceStopsSearching() {
        LinkRig.startApp();
        // Created and destroyed at once, so any scan the service started is told to stop before a
        // controller exists.
        Robolectric.buildService(BluetoothService.class).create().destroy();
        LinkRig.sleep(1500); // a pass already past its sleep at destroy ends (nothing to find yet)
        StubController.plugIn();
        // A real 2500 ms gives any scan pass still alive time to find the controller; gatt staying
        // null shows that none did.
        LinkRig.sleep(2500);
        assertNull(BluetoothService.gatt);
    }

    /** Turned to landscape while neither the main screen nor its home tab exists (service restarted alone). */
    @Test
    public void landscapeWithoutTheMainScreen() throws Exception {
        BluetoothService service = Robolectric.buildService(BluetoothService.class).create().get();
        // Clearing both static singletons by reflection leaves the service with no main screen and
        // no home tab; onConfigurationChanged must still record the orientation.
        for (Field f : new Field[]{MainActivity.class.getDeclaredField("activityInstance"), HomeFragment.class.getDeclaredField("instance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        // Copying the current configuration keeps every other field, so only the orientation
        // changes.
        Configuration landscape = new Configuration(service.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        service.onConfigurationChanged(landscape);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, MyApplication.getInstance().orientation);
    }

    /** Disconnect: profile reset, server told, panel shows it, GATT closed; a reconnect is found again. */
    @Test
    public void disconnectResetsTheProfileAndScanningResumes() {
        LinkRig rig = LinkRig.start(StubController.plugIn());
        rig.awaitLink();
        // Kept before unplugging because the service nulls its static gatt on disconnect, and the
        // shadow check below needs this object.
        BluetoothGatt gatt = BluetoothService.gatt;

        rig.controller.unplug();
        LinkRig.idle();

        ControllerProfile p = MyApplication.getDeviceProfile();
        // After a disconnect the profile is back to blank values: state 0, empty name and
        // firmware, device type 1.
        assertEquals(0, p.getConnectionState());
        assertEquals("", p.getDeviceName());
        assertEquals("", p.getFirmwareVersion());
        assertEquals(1, p.getDeviceType());
        assertNull(BluetoothService.gatt);
        assertTrue(shadowOf(gatt).isClosed());
        // The reset packet is sent from a background thread, so this polls instead of asserting at
        // once.
        LinkRig.await("reset packet to the server", () -> ShadowNativeBridge.getCommands().contains("b:\1\1\1"));
        TextView status = rig.activity.findViewById(R.id.tv_active_status);
        assertEquals(rig.activity.getString(R.string.disconnected), status.getText().toString());

        StubController again = StubController.plugIn();
        // awaitLink reads commands from rig.controller; the old controller's list already holds
        // 52, so it must be replaced first.
        rig.controller = again;
        rig.awaitLink();
        // p is the profile fetched before the disconnect, so this passes only if the new link
        // refills that same object.
        assertEquals(StubController.NAME, p.getDeviceName());
        assertFalse(again.getCommands().isEmpty());
    }
}
