/*
 * Sends messages and byte packets to a server through NativeBridge and fans server data out to
 * registered listeners. Outgoing sends are serialized on one background HandlerThread. what 0 is
 * fire-and-forget, while any other what sends a String and posts the reply to the most recently
 * supplied caller Handler under the same what. A separate polling thread sends a "0:"-prefixed
 * device-name command every 3 seconds while the device profile reports connection state 1. It
 * stores the reply in lastReply and forwards it under what 202009. Incoming bytes are turned into
 * unsigned ints and delivered to listeners on the application executor.
 */
package com.qx.gamingroom.keymap;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.inative.INativeBridge;
import com.qx.gamingroom.inative.NativeBridge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public class SocketClient {

    /**
     * Created lazily by addListener. The copy-on-write set lets the executor iterate while
     * listeners are added or removed, and it ignores duplicate registrations.
     */
    private CopyOnWriteArraySet<DataListener> listeners;

    public interface DataListener {
        public void onDataReceived(int[] data);
    }
    /**
     * Runs on the ClientSocketLooper thread; every NativeBridge send from this class except the
     * polling loop runs here, one at a time.
     */
    private final Handler mHandler;
    private static volatile SocketClient sharedInstance = null;
    /**
     * Holds the reply to the latest "0:" command. The value "recv error" makes sendCommand and
     * sendBytes drop most traffic.
     */
    private String lastReply = "";

    /**
     * Overwritten by startPolling, postMessage and postMessageDelayed. Only the last Handler set
     * receives replies, including replies to messages queued before it was set.
     */
    private Handler handler = null;

    public String getLastReply() {
        return lastReply;
    }

    private Activity activity;

    public void addListener(DataListener listener) {
        if(listeners == null) {
            listeners = new CopyOnWriteArraySet<>();
        }

        listeners.add(listener);
    }

    public void removeListener(DataListener listener) {
        if(listeners != null) {
            listeners.remove(listener);
        }
    }

    public void init() {

    }

    public SocketClient() {

        HandlerThread handlerThread = new HandlerThread("ClientSocketLooper");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.obj != null) {
                    // For what 0, obj is a String, sent as its default-charset bytes, or a byte[];
                    // the server reply is discarded.
                    if (msg.what==0){
                        if(msg.obj instanceof String) {
                            NativeBridge.SendMessageToServer(((String) msg.obj).getBytes());
                        }else {
                            NativeBridge.SendMessageToServer((byte[]) msg.obj);
                        }
                    }
                    else {
                        // Any other what must carry a String; its reply goes back to handler under
                        // the same what.
                        String msgContent = (String) msg.obj;
                        String reply = NativeBridge.SendMessageToServer(msgContent.getBytes());
                        if (msgContent.startsWith("0:")) {
                            SocketClient.this.lastReply = reply;
                        }
                        if (SocketClient.this.handler != null) {
                            SocketClient.this.handler.obtainMessage(msg.what, reply).sendToTarget();
                        }
                        // Drops still-pending messages with this what, including delayed ones. If
                        // two what-5 requests are queued, handling the first discards the second.
                        removeMessages(msg.what);
                    }
                 }
            }
        };


        NativeBridge.register(new INativeBridge() {
            @Override
            public void receiveServerData(byte[] data) {
                // Masking with 0xff makes the byte -1 arrive as 255. Null or empty data is
                // ignored.
                if(data != null && data.length > 0) {
                    final int[] values = new int[data.length];
                    for(int i = 0 ; i < data.length; ++i) {
                        byte b = data[i];
                        values[i] = b & 0xff;
                    }

                    // Listeners run on the application executor rather than the native callback
                    // thread, and all of them receive the same int array instance.
                    if(SocketClient.this.listeners != null) {
                        MyApplication.getInstance().getExecutor()
                                .execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        Iterator<DataListener> reader = SocketClient.this.listeners.iterator();
                                        while(reader.hasNext()) {
                                            DataListener next = reader.next();
                                            next.onDataReceived(values);
                                        }
                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * The first call creates the instance, which starts the looper thread and registers with
     * NativeBridge.
     */
    public static synchronized SocketClient getInstance() {
        if(sharedInstance == null) {
            synchronized(SocketClient.class) {
                if(sharedInstance == null)
                    sharedInstance = new SocketClient();
            }
        }
        return sharedInstance;
    }

    /**
     * Stores handler and activity, then starts the polling thread only if none is running. A later
     * call while it runs just swaps the reply Handler. The loop has no exit condition, and an
     * interrupt during sleep is logged while polling goes on.
     */
    public void startPolling( Activity activity, final Handler handler) {
        this.handler = handler;
        this.activity = activity;
        if(pollingThread == null || pollingThread.isInterrupted() || !pollingThread.isAlive()) {
            pollingThread = new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            while(true) {
                                // Sends only while connection state is 1; otherwise it just sleeps
                                // and checks again 3000 ms later.
                                if(MyApplication.getDeviceProfile().getConnectionState() == 1) {
                                    String cmd = "0:" + MyApplication.getDeviceProfile().getDeviceName();
                                    DebugLog.logInfo("cmd:" + cmd);
                                    String reply = NativeBridge.SendMessageToServer(cmd.getBytes());
                                    if (cmd.startsWith("0:")) {
                                        SocketClient.this.lastReply = reply;
                                    }
                                    DebugLog.logInfo("cmd ret:" + reply);
                                    // Copies the field into a local once, so the null check and
                                    // the send use the same Handler even if another thread
                                    // replaces it meanwhile.
                                    Handler target = SocketClient.this.handler;
                                    if (target != null) {
                                        target.obtainMessage(202009, reply).sendToTarget();
                                    }
                                }
                                    try {
                                        Thread.sleep(3000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                            }
                        }
                    }
            );
            pollingThread.start();
        }

    }

    /**
     * Returns the port only when the property is all digits and in 1..65535. For example, "5555"
     * gives 5555, while "", "0", "-1" or "70000" give -1.
     */
    public int getAdbTcpPort()
    {
        String prop = SystemPropertyReader.get("service.adb.tcp.port", "");
        if(!TextUtils.isEmpty(prop) && TextUtils.isDigitsOnly(prop)) {
            int value = Integer.parseInt(prop);
            if(value>0 && value<=65535) {
                return value;
            }
        }
        return -1;
    }

    /**
     * Static, so one polling thread serves the shared instance; startPolling replaces it only when
     * it is null, interrupted or no longer alive.
     */
    private static Thread pollingThread = null;

    /**
     * Queues cmd as a what-0 send. While lastReply is "recv error", only commands starting with
     * "0:" are queued.
     */
    public void sendCommand(String cmd) {
        if(!cmd.startsWith("0:") && "recv error".equals(lastReply)) {
           return;
        }
        mHandler.obtainMessage(0, cmd).sendToTarget();
    }

    public void sendQuery(int channel, DetectAreaManager.DetectArea area)
    {
        // channel is offset by 0x32, so channel 1 gives 0x33; the byte cast keeps only the low 8
        // bits.
        byte value = (byte)(channel + 0x32);
        {
            // Two 24-byte packets are queued in order. The first carries value at index 3 and is
            // encoded with the area under its own index. The second swaps indexes 3 and 4 and goes out raw
            // with bytes 5..23 zero.
            byte[] buffer = new byte[24];
            buffer[0] = 0x38;
            buffer[1] = 0x3a;
            buffer[2] = 0x03;
            buffer[3] = value;
            buffer[4] = 0x31;
            mHandler.obtainMessage(0, DetectAreaManager.getInstance().encodeDetectArea(area.index, buffer, area)).sendToTarget();
        }
        {
            byte[] buffer = new byte[24];
            buffer[0] = 0x38;
            buffer[1] = 0x3a;
            buffer[2] = 0x03;
            buffer[3] = 0x31;
            buffer[4] = value;
            mHandler.obtainMessage(0, buffer).sendToTarget();
        }

    }

    /**
     * For mode '0', sends four bare 5-byte packets with sub-codes 0x32, 0x34, 0x36 and 0x38, then
     * returns. Any other mode sends four 24-byte packets with the same sub-codes, built by
     * DetectAreaManager at indexes 0, 2, 4 and 6. The buildPacket path is used when areas is null.
     * Otherwise areas needs at least four entries, and entry i goes with index 2*i.
     */
    public void sendChannelRequests(int channel,char mode, ArrayList<DetectAreaManager.DetectArea> areas) {
        if (mode=='0'){
            mHandler.obtainMessage(0, new byte[]{0x38, 0x3a, (byte) channel, 0x32, (byte) mode}).sendToTarget();
            mHandler.obtainMessage(0, new byte[]{0x38, 0x3a, (byte) channel, 0x34, (byte) mode}).sendToTarget();
            mHandler.obtainMessage(0, new byte[]{0x38, 0x3a, (byte) channel, 0x36, (byte) mode}).sendToTarget();
            mHandler.obtainMessage(0, new byte[]{0x38, 0x3a, (byte) channel, 0x38, (byte) mode}).sendToTarget();
            return;
        }
        {
            byte[] buffer = new byte[24];
            buffer[0] = 0x38;
            buffer[1] = 0x3a;
            buffer[2] = (byte)channel;
            buffer[3] = 0x32;
            buffer[4] = (byte)mode;
            if(areas == null) {
                mHandler.obtainMessage(0, DetectAreaManager.getInstance().buildPacket(0,buffer)).sendToTarget();
            }
            else {
                mHandler.obtainMessage(0, DetectAreaManager.getInstance().encodeDetectArea(0, buffer, areas.get(0))).sendToTarget();
            }

        }

        {
            byte[] buffer = new byte[24];
            buffer[0] = 0x38;
            buffer[1] = 0x3a;
            buffer[2] = (byte)channel;
            buffer[3] = 0x34;
            buffer[4] = (byte)mode;
            if(areas == null) {
                mHandler.obtainMessage(0, DetectAreaManager.getInstance().buildPacket(2,buffer)).sendToTarget();
            }
            else {
                mHandler.obtainMessage(0, DetectAreaManager.getInstance().encodeDetectArea(2, buffer, areas.get(1))).sendToTarget();
            }

        }

        {
            byte[] buffer = new byte[24];
            buffer[0] = 0x38;
            buffer[1] = 0x3a;
            buffer[2] = (byte)channel;
            buffer[3] = 0x36;
            buffer[4] = (byte)mode;
            if(areas == null) {
                mHandler.obtainMessage(0, DetectAreaManager.getInstance().buildPacket(4,buffer)).sendToTarget();
            }
            else {
                mHandler.obtainMessage(0, DetectAreaManager.getInstance().encodeDetectArea(4, buffer, areas.get(2))).sendToTarget();
            }

        }

        {
            byte[] buffer = new byte[24];
            buffer[0] = 0x38;
            buffer[1] = 0x3a;
            buffer[2] = (byte)channel;
            buffer[3] = 0x38;
            buffer[4] = (byte)mode;
            if(areas == null) {
                mHandler.obtainMessage(0, DetectAreaManager.getInstance().buildPacket(6,buffer)).sendToTarget();
            }
            else {
                mHandler.obtainMessage(0, DetectAreaManager.getInstance().encodeDetectArea(6, buffer, areas.get(3))).sendToTarget();
            }

        }

    }

    /**
     * While lastReply is "recv error", only packets whose first byte is 0x30 are queued. bytes
     * must be non-empty, since bytes[0] is read.
     */
    public void sendBytes(byte[] bytes) {
        if(bytes[0] != 0x30 && "recv error".equals(lastReply)) {
            return;
        }
        mHandler.obtainMessage(0, bytes).sendToTarget();
    }

    /**
     * Replaces the reply Handler at once, not when the message runs. what must be non-zero to get
     * a reply, since what 0 is fire-and-forget.
     */
    public void postMessageDelayed(String msg, final Handler handler,int what, int delayMillis) {
        this.handler = handler;
        mHandler.sendMessageDelayed(mHandler.obtainMessage(what, msg), delayMillis);
    }

    /**
     * Same as postMessageDelayed with no delay. A queued message with the same what is dropped
     * when an earlier one is handled.
     */
    public void postMessage(String msg, final Handler handler,int what) {
        this.handler = handler;
            mHandler.obtainMessage(what, msg).sendToTarget();
    }
}
