/*
 * Stand-in for the Bluetooth LE controller (a device), built on Robolectric's Bluetooth shadows.
 * plugIn() turns the default adapter on and lists this controller as connected in its HID-host
 * profile (4). connectGatt to it gives a GATT with the gamepad service 94990001 (write 94990002,
 * notify 94990003 with its CCCD) and the Device Information service (0x2A26, 0x2A29); the link
 * comes up just after connectGatt returns (a device's callbacks come later, on another thread).
 * As on a phone, the link takes one operation at a time: a read is answered a little later, and a
 * descriptor write made before that answer is refused (notifications stay off). Each command
 * written to 94990002 is answered, once notifications are on, with its reply packet through
 * onCharacteristicChanged of 94990003 (layout read by BluetoothDataHandler). unplug() drops the
 * link. Tests using it also register ShadowDeviceClock.
 */
package com.qx.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.IBinder;

import com.qx.gamingroom.service.BluetoothService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class StubController {

    public static final String NAME = "Wireless Controller";
    /** First octet 02: BluetoothService derives connect mode 2 from it. */
    public static final String ADDRESS = "02:1A:2B:3C:4D:5E";
    private static final UUID SERVICE = UUID.fromString("94990001-1111-6666-8888-0123456789AB");
    private static final UUID WRITE = UUID.fromString("94990002-1111-6666-8888-0123456789AB");
    private static final UUID NOTIFY = UUID.fromString("94990003-1111-6666-8888-0123456789AB");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // What the controller reports; a test may change these before the commands arrive.
    public int deviceType = 1;          // 0x03 byte 15: 0 throne, 1 two-sided, 2 one-sided
    public int vid = 0x2345, pid = 0x0180;
    public String project = "073", firmware = "102";
    public int workMode = 1;
    public int batteryLevel = 80, batteryState = 0;
    public int mapVersion = 5, maxMaps = 8, maxJoystick = 2, maxKey = 40, maxMacro = 3, maxMacroPoint = 15;
    public int pressure = 0x00C08001;
    public String manufacturer = "ShanWan BM-764";

    private final BluetoothDevice device;
    private final List<BluetoothDevice> connected = Collections.synchronizedList(new ArrayList<BluetoothDevice>());
    private final List<byte[]> commands = Collections.synchronizedList(new ArrayList<byte[]>());
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCharacteristic notify;
    private volatile int mapState = -1, mode = -1;
    private volatile boolean reading, notifying;
    private final AtomicInteger closedProxies = new AtomicInteger();

    private StubController() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setBluetoothClass(new BluetoothClass(0x0508) /* peripheral, gamepad */);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
        shadowOf(adapter).setProfileProxy(4, new HidHostProfile());
    }

    /** A controller paired and connected as an input device, as the phone sees it. */
    public static StubController plugIn() {
        StubController controller = new StubController();
        controller.connected.add(controller.device);
        return controller;
    }

    /** The link drops (controller off or out of range). */
    public void unplug() {
        connected.clear();
        BluetoothGatt g = gatt;
        if (g != null) {
            shadowOf(g).notifyDisconnection(ADDRESS);
        }
    }

    /** Every command written to the controller (listed once answered), oldest first. */
    public List<byte[]> getCommands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    /** 1 after cmdMapOn, 0 after cmdMapOff, -1 before either. */
    public int getMapState() {
        return mapState;
    }

    /** The work mode set by cmdSetMode, -1 before. */
    public int getMode() {
        return mode;
    }

    /** How many HID-host profile proxies the app has closed. */
    public int getClosedProxies() {
        return closedProxies.get();
    }

    private void attach(BluetoothGatt g) {
        ShadowBluetoothGatt shadow = shadowOf(g);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic note = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        note.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(note);
        BluetoothGattService info = new BluetoothGattService(BluetoothService.deviceInfoServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        info.addCharacteristic(readable(BluetoothService.firmwareUuid, "V1.0.2"));
        info.addCharacteristic(readable(BluetoothService.manufacturerUuid, manufacturer));
        shadow.addDiscoverableService(info);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(note);
        notify = note;
        gatt = g;
        shadow.setGattCallback(new Link(shadow.getGattCallback(), g));
        // The connection completes after connectGatt has returned to the app.
        new Thread(() -> {
            // Unlike a real controller, the link waits for the app's BluetoothService.gatt field
            // to hold this GATT, polling every 10 ms for at most 200 tries (about 2 s), and then
            // connects whether or not it was set.
            for (int i = 0; i < 200 && BluetoothService.gatt != g; i++) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
            shadow.notifyConnection(ADDRESS);
        }, "controller-link").start();
    }

    private static BluetoothGattCharacteristic readable(UUID uuid, String value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(value);
        return c;
    }

    /** The reply packet to a command [0x10, len, cmd, ...], or null. */
    private byte[] answer(byte[] cmd) {
        if (cmd == null || cmd.length < 3 || cmd[0] != 0x10) {
            return null;
        }
        switch (cmd[2]) {
            case 0x03: // status
                return packet(0x03, vid & 0xff, vid >> 8, pid & 0xff, pid >> 8, project.charAt(0), project.charAt(1),
                        project.charAt(2), 0, firmware.charAt(0), firmware.charAt(1), firmware.charAt(2), workMode, deviceType);
            case 0x02: // info
                return packet(0x02, 0, mapVersion & 0xff, mapVersion >> 8, maxMaps, 0, 0, maxJoystick, maxKey, maxMacro,
                        maxMacroPoint, 1);
            case 0x32: // battery
                return packet(0x32, batteryLevel, batteryState);
            case 0x34: // pressure
                return packet(0x34, pressure & 0xff, (pressure >> 8) & 0xff, (pressure >> 16) & 0xff, pressure >>> 24);
            case 0x2D: // map on/off
                mapState = cmd[3];
                return packet(0x2D, cmd[3]);
            case 0x28: // work mode
                mode = cmd[3];
                return packet(0x28, cmd[3]);
            default:
                return null;
        }
    }

    /** [0x10, length, cmd, payload...] */
    private static byte[] packet(int cmd, int... payload) {
        byte[] p = new byte[3 + payload.length];
        p[0] = 0x10;
        p[1] = (byte) p.length;
        p[2] = (byte) cmd;
        for (int i = 0; i < payload.length; i++) {
            p[3 + i] = (byte) payload[i];
        }
        return p;
    }

    /** Sits between the GATT and the app's callback, as the controller's side of the link. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final BluetoothGatt g;

        Link(BluetoothGattCallback app, BluetoothGatt g) {
            this.app = app;
            this.g = g;
        }

        /**
         * Only the callbacks overridden in Link reach the app. Any other, such as onMtuChanged or
         * onDescriptorRead, falls to BluetoothGattCallback's empty default and never arrives,
         * although a real link would deliver it.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            reading = true;
            new Thread(() -> {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
                reading = false;
                app.onCharacteristicRead(gatt, c, status);
            }, "controller-read").start();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
            if (reading) {
                return; // refused: a read is still pending
            }
            notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(gatt, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            byte[] cmd = c.getValue() == null ? null : c.getValue().clone();
            app.onCharacteristicWrite(gatt, c, status);
            if (!WRITE.equals(c.getUuid()) || cmd == null) {
                return;
            }
            byte[] reply = answer(cmd);
            if (reply != null && notifying) {
                notify.setValue(reply);
                app.onCharacteristicChanged(g, notify, reply);
            }
            commands.add(cmd);
        }
    }

    /** The phone's HID-host profile: lists the controller while it is connected. */
    private class HidHostProfile implements BluetoothProfile {
        @Override
        public List<BluetoothDevice> getConnectedDevices() {
            return new ArrayList<>(connected);
        }

        @Override
        public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
            for (int s : states) {
                if (s == STATE_CONNECTED) {
                    return getConnectedDevices();
                }
            }
            return new ArrayList<>();
        }

        @Override
        public int getConnectionState(BluetoothDevice d) {
            return connected.contains(d) ? STATE_CONNECTED : STATE_DISCONNECTED;
        }

        @Override
        public void onServiceConnected(IBinder service) {
        }

        @Override
        public void onServiceDisconnected() {
        }

        @Override
        public BluetoothAdapter getAdapter() {
            return BluetoothAdapter.getDefaultAdapter();
        }

        /**
         * Robolectric's closeProfileProxy asks the closed proxy equals(profile) and, if so, drops
         * the profile for every app and tells every listener it is gone; on a phone it closes only
         * the caller's proxy. Answering false keeps the profile, as a phone does; the close is counted.
         */
        @Override
        public boolean equals(Object o) {
            closedProxies.incrementAndGet();
            return false;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(this);
        }
    }
}
