/*
 * Stand-in for the phone's ADB daemon listening on TCP (activation, keymap.AdbServerLauncher): a small
 * server on 127.0.0.1:<port> speaking the ADB wire protocol. CNXN is answered with an AUTH token;
 * the first time, a signature is answered with another token, the public key then "allowed" and
 * remembered (the signature and key are accepted as they come, not checked); then CNXN. An OPEN
 * "shell:<command>" runs nothing: the input-server start command (it runs
 * /data/local/tmp/qx_server) makes ShadowNativeBridge's server run and answers "started"; any other
 * command answers nothing. Each stream ends with CLSE. Set the port the app reads with
 * ShadowSystemProperties.override("service.adb.tcp.port", "5555"); start(5555) ... stop().
 */
package com.qx.standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StubAdbDevice {

    private static final int CNXN = 0x4e584e43, AUTH = 0x48545541, OPEN = 0x4e45504f, OKAY = 0x59414b4f,
            CLSE = 0x45534c43, WRTE = 0x45545257;
    private static StubAdbDevice running;

    private final ServerSocket server;
    private final List<String> shellCommands = new ArrayList<>();
    private volatile boolean keyAllowed;

    private StubAdbDevice(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread t = new Thread(this::serve, "adbd-standin");
        t.setDaemon(true);
        t.start();
    }

    /** Starts the daemon on the port (once, until stop()) and returns it. */
    public static synchronized StubAdbDevice start(int port) throws IOException {
        if (running == null) {
            running = new StubAdbDevice(port);
        }
        return running;
    }

    /** Stops the daemon (the port is free again). */
    public static synchronized void stop() throws IOException {
        if (running != null) {
            running.server.close();
            running = null;
        }
    }

    /** The shell commands received, oldest first. */
    public synchronized List<String> getShellCommands() {
        return new ArrayList<>(shellCommands);
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                s.setSoTimeout(10000);
                session(new DataInputStream(s.getInputStream()), s.getOutputStream());
            } catch (IOException e) {
                // the client went away; wait for the next one
            }
        }
    }

    private void session(DataInputStream in, OutputStream out) throws IOException {
        int[] head = new int[3];
        byte[] data = read(in, head);
        if (head[0] != CNXN) {
            return;
        }
        byte[] token = new byte[20];
        new java.util.Random().nextBytes(token);
        send(out, AUTH, 1, 0, token);
        while (true) {
            data = read(in, head);
            if (head[0] != AUTH) {
                return;
            }
            if (head[1] == 2 && !keyAllowed) {
                send(out, AUTH, 1, 0, token); // signature of an unknown key: ask for the key
                continue;
            }
            if (head[1] == 3) {
                keyAllowed = true; // the person taps "Allow" on the phone
            }
            break;
        }
        send(out, CNXN, 0x01000000, 4096, "device::ro.product.name=standin;\0".getBytes(StandardCharsets.US_ASCII));
        data = read(in, head);
        if (head[0] != OPEN) {
            return;
        }
        int local = head[1];
        String cmd = new String(data, StandardCharsets.UTF_8).replace("\0", "");
        synchronized (this) {
            shellCommands.add(cmd);
        }
        // The stream id is always 7, where adbd hands out its own ids. Only one OPEN is served per
        // connection before the socket closes, while adbd keeps taking streams until the client
        // leaves.
        int remote = 7;
        send(out, OKAY, remote, local, new byte[0]);
        if (cmd.startsWith("shell:") && cmd.contains("/data/local/tmp/qx_server")) {
            ShadowNativeBridge.setServerRunning(true);
            send(out, WRTE, remote, local, "started\n".getBytes(StandardCharsets.US_ASCII));
            read(in, head); // OKAY
        }
        send(out, CLSE, remote, local, new byte[0]);
        read(in, head); // CLSE
    }

    private static byte[] read(DataInputStream in, int[] head) throws IOException {
        byte[] h = new byte[24];
        in.readFully(h);
        ByteBuffer b = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
        head[0] = b.getInt();
        head[1] = b.getInt();
        head[2] = b.getInt();
        // The checksum and magic words at the end of the header are read past and never checked,
        // whereas adbd drops a packet whose magic is not the complement of its command.
        byte[] data = new byte[b.getInt()];
        in.readFully(data);
        return data;
    }

    private static void send(OutputStream out, int command, int arg0, int arg1, byte[] data) throws IOException {
        int sum = 0;
        for (byte x : data) {
            sum += x & 0xff;
        }
        ByteBuffer b = ByteBuffer.allocate(24 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(command).putInt(arg0).putInt(arg1).putInt(data.length).putInt(sum).putInt(~command).put(data);
        out.write(b.array());
        out.flush();
    }
}
