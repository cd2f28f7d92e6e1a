/*
 * Keeps one BLE GATT link to a game controller and relays its traffic. A background thread polls
 * the HID input-device profile each second while searching, passes connected devices through
 * acceptDevice and opens GATT. The GATT callback then discovers services, picks one of three
 * custom UUID families into the application's device profile, and runs a timed sequence of reads,
 * notification setup and status requests. Notifications go to BluetoothDataHandler, and commands
 * go out through the static sendCommand. GATT, ACL and proxy disconnects all lead into
 * disconnectAndReset, which clears the profile and restarts searching; orientation and screen
 * events are forwarded to SocketClient.
 */
package com.qx.gamingroom.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.OrientationEventListener;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MainActivity;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.fragment.HomeFragment;
import com.qx.gamingroom.keymap.BluetoothGattHelper;
import com.qx.gamingroom.keymap.CommonUtils;
import com.qx.gamingroom.keymap.ConfigUtils;
import com.qx.gamingroom.keymap.DebugLog;
import com.qx.gamingroom.keymap.SocketClient;
import com.qx.gamingroom.views.FloatBall;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * A started, sticky foreground service. gatt, adapter and mappingState are static so sendCommand
 * and other classes can reach the link without a service instance.
 */
public class BluetoothService extends Service {

    /**
     * These are the standard Bluetooth Device Information service (0x180A) and its Firmware
     * Revision (0x2A26) and Manufacturer Name (0x2A29) characteristics, read once after service
     * discovery.
     */
    public static final UUID firmwareUuid = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID manufacturerUuid = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    public static final UUID deviceInfoServiceUuid = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    /**
     * In each custom family, 0001 is the service, 0002 is write and 0003 notifies. Only the
     * leading prefix tells the families apart.
     */
    public static final UUID hidWriteUuid = UUID.fromString("95990002-1111-6666-8888-0123456789AB");
    public static final UUID hidServiceUuid = UUID.fromString("95990001-1111-6666-8888-0123456789AB");
    public static final UUID hidNotifyUuid = UUID.fromString("95990003-1111-6666-8888-0123456789AB");

    public static final UUID gamepadWriteUuid = UUID.fromString("94990002-1111-6666-8888-0123456789AB");
    public static final UUID gamepadServiceUuid = UUID.fromString("94990001-1111-6666-8888-0123456789AB");
    public static final UUID gamepadNotifyUuid = UUID.fromString("94990003-1111-6666-8888-0123456789AB");

    public static final UUID throneWriteUuid = UUID.fromString("93990002-1111-6666-8888-0123456789AB");
    public static final UUID throneServiceUuid = UUID.fromString("93990001-1111-6666-8888-0123456789AB");
    public static final UUID throneNotifyUuid = UUID.fromString("93990003-1111-6666-8888-0123456789AB");

    public static final byte[] zeroBuffer = new byte[20];
    /**
     * The one open GATT connection, or null. It is set by the scan thread's proxy callback,
     * cleared in disconnectAndReset, and read from sendCommand worker threads and the executor
     * sequence, so it can turn null between a check and a use.
     */
    public static BluetoothGatt gatt = null;
    /**
     * Refreshed from BluetoothAdapter.getDefaultAdapter on each scan tick while searching, and
     * passed to BluetoothGattHelper with every read, write and notification call.
     */
    private static BluetoothAdapter adapter;
    private OrientationListener orientationListener;
    /**
     * The controller's own mapping as last switched by cmdMapOn or cmdMapOff (1 on, 0 off).
     * Written from sendCommand worker threads.
     */
    public static int mappingState = 0;

    private class OrientationListener extends OrientationEventListener {

        protected OrientationListener() {
            super(null);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // ORIENTATION_UNKNOWN is reported when the device lies flat; without this return, -1
            // would round to 0.
            if (orientation == ORIENTATION_UNKNOWN) return;
            // Rounds to the nearest multiple of 90: 50 gives 95 / 90 * 90 = 90, and 350 gives 395
            // / 90 * 90 = 360, which the modulo folds back to 0.
            int rotation = (orientation + 45) / 90 * 90;
            rotation %= 360;
        }
    }

    /**
     * Set to 1 once acceptDevice has taken a device and to 0 by disconnectAndReset. It is the
     * guard that lets only the first of several disconnect events reset state.
     */
    private int connectState = 0;
    /**
     * While true the scan thread looks for connected devices each second. It is cleared right
     * after connectGatt and set again by disconnectAndReset.
     */
    private boolean searching = true;
    private String notificationChannelId = "channelId";
    private Thread scanThread = null;

    /**
     * Fire-and-forget: each call starts its own thread and returns at once, so commands sent back
     * to back can reach the controller in any order unless spaced out. cmd needs at least three
     * bytes for the log, and four when byte 2 is 45.
     */
    public static void sendCommand(byte[] cmd) {
        DebugLog.logError("sendNormalCmd:" + cmd[2]);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 100 ms while the handler reports the link busy, for at most
                // BluetoothDataHandler.timeoutMillis. When the time runs out, the write is
                // attempted anyway.
                long startTime = System.currentTimeMillis();
                while (System.currentTimeMillis() - startTime < BluetoothDataHandler.timeoutMillis) {

                    if (BluetoothDataHandler.getInstance().isDeviceBusy(gatt)) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }

                // The target service and write characteristic come from the device profile, which
                // onServicesDiscovered fills for the matched family.
                boolean ret = BluetoothGattHelper.writeCharacteristic(adapter, gatt,
                        MyApplication.getDeviceProfile().getServiceUuid(),
                        MyApplication.getDeviceProfile().getWriteUuid(), cmd);
                // Only a command whose byte 2 is 45 updates mappingState, taking it from byte 3,
                // whether or not the write succeeded.
                if (cmd[2] == 45) {
                    mappingState = cmd[3];
                }
                // A failed write gets one retry after 50 ms. The second result is only logged.
                if (!ret) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    DebugLog.logError("sendNormalCmd ret:" + ret);

                    ret = BluetoothGattHelper.writeCharacteristic(adapter, gatt,
                            MyApplication.getDeviceProfile().getServiceUuid(),
                            MyApplication.getDeviceProfile().getWriteUuid(), cmd);
                }
                DebugLog.logError("sendNormalCmd ret:" + ret);
            }
        }).start();
    }


    /**
     * These callbacks run on threads owned by the Bluetooth stack, so the long discovery sequence
     * is pushed to the application executor.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            DebugLog.logInfoTagged("my_tag", "mtu " + mtu + " " + status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt callbackGatt, int status, int newState) {
            // Callbacks with a non-success status are ignored entirely, including disconnects
            // reported with an error status. Reset then happens only through the ACL receiver or
            // the proxy listener.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    DebugLog.logInfo("-----STATE_CONNECTED---");
                    // This uses the static gatt field rather than callbackGatt. It does
                    // nothing if the field has already been cleared.
                    if (gatt != null) {
                        gatt.discoverServices();
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    DebugLog.logInfo("-----STATE_DISCONNECTED---");
                    // A GATT disconnect resets state only if the controller's services were
                    // found. Otherwise the ACL or proxy disconnect path is left to do it.
                    if (MyApplication.getDeviceProfile().isServicesReady()) {
                        disconnectAndReset();
                    }
                } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                    DebugLog.logInfo("-----STATE_CONNECTING---");
                } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                    DebugLog.logInfo("-----STATE_DISCONNECTING---");
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            DebugLog.logInfo("-----onServicesDiscovered ---" + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Each service UUID is recorded in the profile. The gamepad and throne families
                // each accept two prefixes and stop the loop on a match. An HID match does not
                // stop it, so a gamepad or throne service listed later still overrides HID.
                for (BluetoothGattService gattService : gatt.getServices()) {
                    String uuid = gattService.getUuid().toString();
                    DebugLog.logInfo("-------uuid = " + uuid);
                    MyApplication.getDeviceProfile().recordServiceUuid(uuid);
                    // UUID.toString() is lowercase, so the match is against lowercase text.
                    if (uuid.equals("92990001-1111-6666-8888-0123456789ab".toLowerCase()) || uuid.equals("94990001-1111-6666-8888-0123456789ab".toLowerCase())) {
                        MyApplication.getDeviceProfile().setWriteUuid(gamepadWriteUuid);
                        MyApplication.getDeviceProfile().setServiceUuid(gamepadServiceUuid);
                        MyApplication.getDeviceProfile().setNotifyUuid(gamepadNotifyUuid);
                        MyApplication.getDeviceProfile().setServicesReady(true);
                        DebugLog.logInfo("uuid : 手柄");
                        break;
                    } else if (uuid.equals("91990001-1111-6666-8888-0123456789ab".toLowerCase()) || uuid.equals("93990001-1111-6666-8888-0123456789ab".toLowerCase())) {
                        MyApplication.getDeviceProfile().setWriteUuid(throneWriteUuid);
                        MyApplication.getDeviceProfile().setServiceUuid(throneServiceUuid);
                        MyApplication.getDeviceProfile().setNotifyUuid(throneNotifyUuid);
                        MyApplication.getDeviceProfile().setServicesReady(true);
                        DebugLog.logInfo("uuid : 王座");
                        break;
                    } else if (uuid.equals("95990001-1111-6666-8888-0123456789ab")) {
                        MyApplication.getDeviceProfile().setWriteUuid(hidWriteUuid);
                        MyApplication.getDeviceProfile().setServiceUuid(hidServiceUuid);
                        MyApplication.getDeviceProfile().setNotifyUuid(hidNotifyUuid);
                        MyApplication.getDeviceProfile().setServicesReady(true);
                        DebugLog.logInfo("uuid : HID");
                    }
                }

                if (MyApplication.getDeviceProfile().isServicesReady()) {
                    // Connect mode comes from the address stored by acceptDevice, which is
                    // uppercased and colon-separated. A first octet of 01, 02 or 03 gives mode 1,
                    // 2 or 3; otherwise the second octet is mapped the same way through the codes
                    // 0 to 2. For example, A4:02:... gives code 1 and mode 2, while A4:7F:...
                    // leaves the mode untouched. The address must hold at least five characters.
                    switch (MyApplication.getDeviceProfile().getAddress().substring(0, 2)) {
                        case "01":
                            MyApplication.getDeviceProfile().setConnectMode(1);
                            break;
                        case "02":
                            MyApplication.getDeviceProfile().setConnectMode(2);
                            break;
                        case "03":
                            MyApplication.getDeviceProfile().setConnectMode(3);
                            break;
                        default:
                            String code = MyApplication.getDeviceProfile().getAddress().substring(3, 5);
                            switch (code) {
                                case "01":
                                    code = "0";
                                    break;
                                case "02":
                                    code = "1";
                                    break;
                                case "03":
                                    code = "2";
                                    break;
                                default:
                                    code = "-1";
                                    break;
                            }
                            switch (code) {
                                case "0":
                                    MyApplication.getDeviceProfile().setConnectMode(1);
                                    break;
                                case "1":
                                    MyApplication.getDeviceProfile().setConnectMode(2);
                                    break;
                                case "2":
                                    MyApplication.getDeviceProfile().setConnectMode(3);
                                    break;
                                default:
                                    break;
                            }
                            break;
                    }
                    DebugLog.logInfo("getConnectMode :" + MyApplication.getDeviceProfile().getConnectMode());
                    // Android GATT runs one read or write at a time, so these steps are spaced
                    // with sleeps on the executor rather than on the binder callback thread.
                    // Notification is enabled before the status requests so their replies can
                    // arrive through onCharacteristicChanged: once the manufacturer read has
                    // completed (in onCharacteristicRead), or here if that read did not start.
                    MyApplication.getInstance().getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            SystemClock.sleep(100);
                            // The firmware read's result is not checked; only the manufacturer
                            // read decides where notification gets enabled.
                            BluetoothGattHelper.readCharacteristic(adapter, BluetoothService.gatt, firmwareUuid, deviceInfoServiceUuid);
                            SystemClock.sleep(200);
                            if (!BluetoothGattHelper.readCharacteristic(adapter, BluetoothService.gatt, manufacturerUuid, deviceInfoServiceUuid))
                                BluetoothGattHelper.setNotification(adapter, BluetoothService.gatt,
                                        MyApplication.getDeviceProfile().getServiceUuid(),
                                        MyApplication.getDeviceProfile().getNotifyUuid(), true);
                            SystemClock.sleep(100);
                            // Each sendCommand returns at once and waits on its own thread, so the
                            // 200 ms gaps here are what keep the four requests apart on the link.
                            sendCommand(BluetoothDataHandler.cmdRequestStatus);
                            SystemClock.sleep(200);
                            sendCommand(BluetoothDataHandler.cmdRequestBattery);
                            SystemClock.sleep(200);
                            sendCommand(BluetoothDataHandler.cmdRequestInfo);
                            SystemClock.sleep(200);
                            sendCommand(BluetoothDataHandler.cmdRequestPressure);
                            // The home fragment is told 200 ms after the last request, and only if
                            // both it and its handler exist.
                            if (HomeFragment.getInstance() != null && HomeFragment.getInstance().mHandler != null) {
                                HomeFragment.getInstance().mHandler.sendEmptyMessageDelayed(202018, 200);
                            }
                        }
                    });
                }
            }
            super.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (firmwareUuid.equals(characteristic.getUuid()) || manufacturerUuid.equals(characteristic.getUuid())) {
                    // getStringValue(0) reads the whole value as a string from offset 0. Only one
                    // of three accepted names is kept as the factory name; any other value leaves
                    // the stored name as it was.
                    String factoryName = characteristic.getStringValue(0);
                    DebugLog.logInfo("factoryName = " + factoryName);
                    if (!TextUtils.isEmpty(factoryName) && (factoryName.equals("ShanWanSemiconductor") || factoryName.equals("ShanWan BM-764") || factoryName.equals("ShanWan BM-763"))) {
                        MyApplication.getDeviceProfile().setFactoryName(factoryName);
                    }
                }
            }
            // The manufacturer read was the pending operation; notification is enabled after it.
            if (manufacturerUuid.equals(characteristic.getUuid())) {
                // This runs whatever the read status was, so a failed manufacturer read still lets
                // notifications start.
                BluetoothGattHelper.setNotification(adapter, gatt,
                        MyApplication.getDeviceProfile().getServiceUuid(),
                        MyApplication.getDeviceProfile().getNotifyUuid(), true);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            DebugLog.logInfo("onCharacteristicChanged " + characteristic.getUuid().toString());
            // Only changes from the three notify characteristics reach the data handler. Other
            // notifications are logged and dropped.
            if (characteristic.getUuid().equals(gamepadNotifyUuid) || characteristic.getUuid().equals(hidNotifyUuid) || characteristic.getUuid().equals(throneNotifyUuid)) {
                byte[] data = characteristic.getValue();
                DebugLog.logInfo("onCharacteristicChanged " + ConfigUtils.bytesToHex(data));
                // Raw bytes are handed to the data handler's singleton synchronously on this
                // callback thread.
                BluetoothDataHandler.getInstance().handleData(data);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // On success the first three bytes of the written value are logged, which needs a
            // value of at least three bytes.
            if (status == BluetoothGatt.GATT_SUCCESS)
                DebugLog.logInfo("onCharacteristicWrite " + characteristic.getValue()[0] + ":" + characteristic.getValue()[1] + ":" + characteristic.getValue()[2]);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }
    };

    @Override
    public void onCreate() {
        // Scanning starts before startForeground, but the scan loop sleeps a second before its
        // first check, so the foreground notification is up before any connection attempt.
        startScanning();
        startForegroundNotification();
        registerReceivers();
        super.onCreate();
    }

    private void startForegroundNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // On Android O and later a notification must name an existing channel, so the channel is
        // created before startForeground posts notification 1. IMPORTANCE_MIN gives it the minimum
        // importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, "channelName", NotificationManager.IMPORTANCE_MIN);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        startForeground(1, getNotification());
    }

    private Notification getNotification() {

        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(getString(R.string.notification_tips));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Ties the notification to the channel created in startForegroundNotification; the two
            // ids must match.
            builder.setChannelId(notificationChannelId);
        }

        return builder.build();
    }

    public void startScanning() {
        // A second call while the thread is alive does nothing, so this method never starts a
        // second scan thread beside a live one.
        if (scanThread == null || !scanThread.isAlive()) {
            scanThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // onDestroy interrupts the thread; SystemClock.sleep keeps the interrupt set.
                    while (!Thread.currentThread().isInterrupted()) {
                        SystemClock.sleep(1000);
                        // The one-second sleep comes before the searching check, so the loop keeps
                        // ticking at that pace while connected and only skips the work.
                        if (!searching) continue;
                        adapter = BluetoothAdapter.getDefaultAdapter();
                        if (adapter != null && adapter.isEnabled()) {
                            adapter.getProfileProxy(getBaseContext(), new BluetoothProfile.ServiceListener() {
                                @Override
                                public void onServiceConnected(int profile, BluetoothProfile proxy) {

                                    // Only devices the input-device profile reports as connected
                                    // are considered, so the controller must already be linked as
                                    // HID before GATT is tried.
                                    List<BluetoothDevice> devices = proxy.getDevicesMatchingConnectionStates(new int[]{BluetoothProfile.STATE_CONNECTED});

                                    DebugLog.logError("onServiceConnected profile:" + devices);
                                    if (devices != null) {
                                        for (BluetoothDevice device : devices) {
                                            // acceptDevice runs first for every connected device
                                            // and stores it in the profile when it is a new
                                            // peripheral. A device it rejects is still connected
                                            // while searching is true, but once the first
                                            // connection clears searching, later rejected devices
                                            // in the same list are skipped.
                                            if (acceptDevice(device) || searching) {
                                                // Any earlier GATT handle is closed before being
                                                // replaced, since only the static field tracks it.
                                                if (gatt != null) gatt.close();
                                                // autoConnect false asks for a direct connection;
                                                // results arrive on gattCallback.
                                                gatt = device.connectGatt(MyApplication.getInstance(), false, gattCallback);
                                                searching = false;
                                            }
                                        }
                                    }
                                    // The proxy is closed after one pass, so each tick's request
                                    // holds no lasting binding.
                                    adapter.closeProfileProxy(profile, proxy);
                                }

                                @Override
                                public void onServiceDisconnected(int profile) {
                                    DebugLog.logError("onServiceDisconnected profile:" + profile);
                                    // Losing the proxy service is handled like losing the
                                    // controller.
                                    disconnectAndReset();
                                }
                            }, 4); // input device (HID) profile
                        }
                    }
                }
            });
            scanThread.start();
        }
    }

    public void registerReceivers() {
        //注册蓝牙广播接收者
        IntentFilter filter = new IntentFilter();
        // Only ACL connect and disconnect change anything; found and bond-state events are
        // registered but fall through in bluetoothReceiver.
        filter.addAction(BluetoothDevice.ACTION_FOUND);//Action_found通知找到了新的设备并给出设备的额外信息
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);//当设备配对状态发生改变时
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);//当设备建立了ACL级别连接时
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);//当ACl级别连接断开时
        registerReceiver(bluetoothReceiver, filter);

        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        MyApplication.getInstance().registerReceiver(screenReceiver, screenFilter);

        MyApplication.getInstance().registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Accepts a device only if it has a name, that name differs from the one already stored, and
     * its class is a peripheral. On acceptance it stores the name, uppercased address and type,
     * marks connectState 1 and pokes the home fragment after 300 ms. It does not open GATT itself.
     */
    public boolean acceptDevice(BluetoothDevice device) {
        String name = device.getName();
        if (name != null && !TextUtils.equals(name, MyApplication.getDeviceProfile().getDeviceName())) {
            String address = device.getAddress().toUpperCase();
            int type = device.getType();
            int majorDeviceClass = device.getBluetoothClass().getMajorDeviceClass();
            DebugLog.logInfo("mAddress = " + address);
            DebugLog.logInfo("mBluetoothName = " + name);
            DebugLog.logInfo("majorDeviceClass = " + majorDeviceClass);
            // major class mask, peripheral devices only
            if ((majorDeviceClass & 0x1f00) == BluetoothClass.Device.Major.PERIPHERAL) {
                // Setting connectState here is what arms disconnectAndReset for this device.
                connectState = 1;
                MyApplication.getDeviceProfile().setDeviceName(name);
                MyApplication.getDeviceProfile().setAddress(address);
                MyApplication.getDeviceProfile().setBluetoothType(type);
                MyApplication.getDeviceProfile().setConnectionState(connectState);
                if (HomeFragment.getInstance() != null && HomeFragment.getInstance().mHandler != null) {
                    HomeFragment.getInstance().mHandler.sendEmptyMessageDelayed(202007, 300);
                }
                return true;
            }
        }
        return false;
    }

    public BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The two BluetoothAdapter extras are only logged, and the local connectState shadows
            // the service field.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            int connectState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
            if (device != null) {
                DebugLog.logInfo("device.getName = " + intent.getAction() + " blueState:" + blueState + " connectState:" + connectState);
                // requireNonNull throws if a broadcast arrives without an action.
                switch (Objects.requireNonNull(intent.getAction())) {
                    case BluetoothDevice.ACTION_FOUND:
                        break;
                    case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                        break;
                    case BluetoothDevice.ACTION_ACL_CONNECTED:
                        // An ACL connection is recorded only when no device is stored yet; opening
                        // GATT is still left to the scan thread.
                        if (MyApplication.getDeviceProfile().getConnectionState() == 0) {
                            acceptDevice(device);
                        }
                        break;
                    case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                        // Only the controller's own link; other devices (a headset) do not count.
                        if (device.getAddress().equalsIgnoreCase(MyApplication.getDeviceProfile().getAddress())) {
                            disconnectAndReset();
                        }
                        break;
                }
            }
        }
    };

    /**
     * Called from GATT callback threads, the profile proxy listener and the broadcast receiver,
     * hence synchronized. The connectState check makes the GATT, ACL and proxy disconnects of one
     * link drop reset only once, until acceptDevice sets connectState to 1 again.
     */
    private synchronized void disconnectAndReset() {
        if (connectState != 0) {
            searching = true;
            connectState = 0;
            MyApplication.getDeviceProfile().clearDeviceInfo();
            // This five-byte message goes to the socket on every reset, whichever path reported
            // the disconnect.
            byte[] buffer = new byte[5];
            System.arraycopy("b:".getBytes(), 0, buffer, 0, 2);
            buffer[2] = 01;
            buffer[3] = 1;
            buffer[4] = 1;
            SocketClient.getInstance().sendBytes(buffer);
            if (HomeFragment.getInstance() != null && HomeFragment.getInstance().mHandler != null) {
                HomeFragment.getInstance().mHandler.sendEmptyMessage(202008);
            }
            // Nulling the static field also stops a late STATE_CONNECTED callback from starting
            // discovery.
            if (gatt != null) {
                DebugLog.logError("disconnectClear");
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
            // With the floating ball marked invisible, the landscape path in
            // onConfigurationChanged stops sending channel requests with pressure items.
            FloatBall.visible = false;
            FloatBall.getInstance(MyApplication.getInstance()).updateIndicator(-1, "?", 0, 0);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY has the system recreate the service after it is killed, calling
        // onStartCommand with a null intent, which is ignored here.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the foreground notification.
        stopForeground(true);
        // Each receiver is unregistered on the context it was registered with: bluetoothReceiver
        // on the service, screenReceiver and homeKeyReceiver on the application.
        if (bluetoothReceiver != null) unregisterReceiver(bluetoothReceiver);
        if (screenReceiver != null) MyApplication.getInstance().unregisterReceiver(screenReceiver);
        if (homeKeyReceiver != null) MyApplication.getInstance().unregisterReceiver(homeKeyReceiver);
        // The scan loop sees the interrupt only after its current one-second sleep, so it can run
        // one more pass.
        if (scanThread != null) scanThread.interrupt();
        if (orientationListener != null) orientationListener.disable();
        DebugLog.logError("serive ondestory");
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        MyApplication.getInstance().orientation = newConfig.orientation;
        // Portrait sends 1:0 and landscape 1:1 to SocketClient, the same pair the screen receiver
        // sends on screen off and unlock.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (MainActivity.getInstance() != null && MainActivity.getInstance().mainHandler != null) {
                MainActivity.getInstance().mainHandler.sendEmptyMessage(202005);
            }
            DebugLog.logInfo("竖屏");
            SocketClient.getInstance().sendCommand("1:0");
            // In portrait the channel request carries '0' and no items. In landscape it carries
            // '1' and the pressure dialog's items, and is sent only while the floating ball is
            // visible and the dialog exists.
            SocketClient.getInstance().sendChannelRequests(3, '0', null);
            FloatBall.getInstance(MyApplication.getInstance()).updateIndicator(-1, null, 0, 0);
        } else {
            DebugLog.logInfo("横屏");
            if (CommonUtils.canDrawOverlays(MyApplication.getInstance())) {
                FloatBall.getInstance(MyApplication.getInstance()).attachFloat();
            }
            SocketClient.getInstance().sendCommand("1:1");

            if (FloatBall.visible && MainActivity.getInstance() != null && MainActivity.getInstance().pressureGunDialog != null) {
                SocketClient.getInstance().sendChannelRequests(3, '1', MainActivity.getInstance().pressureGunDialog.items);
                FloatBall.getInstance(MyApplication.getInstance()).updateIndicator(100, null, 0, 0);
            }
            // When the current preset names no package, e:1 is posted with a 300 ms delay, with
            // its reply routed to the home fragment's handler.
            if (HomeFragment.getInstance() != null && TextUtils.isEmpty(HomeFragment.getInstance().getCurrentPreset().getPackageName())) {
                SocketClient.getInstance().postMessageDelayed("e:1", HomeFragment.getInstance().mHandler, 202010, 300);
            }
        }
    }

    /**
     * Only logs when the system closes dialogs because of the home or recent-apps key; the reason
     * extra tells the two apart.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        String reasonKey = "reason";
        String homeKeyValue = "homekey";
        String recentAppsValue = "recentapps";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                if (TextUtils.equals(reason, homeKeyValue)) {
                    DebugLog.logInfo("表示按了home键,程序到了后台");
                } else if (TextUtils.equals(reason, recentAppsValue)) {
                    DebugLog.logInfo("表示按了recentapps键,程序管理");
                }
            }
        }
    };

    /**
     * Screen on is ignored. Screen off sends 1:0 and unlock sends 1:1, whatever the current
     * orientation.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_ON:
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    DebugLog.logInfo("锁屏");
                    SocketClient.getInstance().sendCommand("1:0");
                    break;
                case Intent.ACTION_USER_PRESENT:
                    DebugLog.logInfo("解锁");
                    SocketClient.getInstance().sendCommand("1:1");
                    break;
            }
        }
    };
}
