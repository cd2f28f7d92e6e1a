/*
 * Shared harness for the link tests. It builds MainActivity under Robolectric and, if asked,
 * starts BluetoothService from the intent MainActivity queued. Its waits mix main-looper idling
 * with real sleeps, because link and server work runs on background threads while UI updates wait
 * on the paused main looper. startApp first resets static state a previous test may have left: the
 * recorded bridge commands, SocketClient's last reply, BluetoothService.gatt and mappingState.
 * Each test class calls stop in its After hook.
 */
package com.qx.gamingroom.link;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.qx.gamingroom.activity.MainActivity;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.keymap.SocketClient;
import com.qx.gamingroom.service.BluetoothService;
import com.qx.standin.ShadowDeviceClock;
import com.qx.standin.ShadowNativeBridge;
import com.qx.standin.StubController;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The app started as a person starts it, with the controller and input-server stand-ins. */
class LinkRig {

    MainActivity activity;
    StubController controller;

    /**
     * With the controller (plugged in by the caller) connected to the phone: MainActivity up and
     * its BluetoothService started from the intent MainActivity sent.
     */
    static LinkRig start(StubController controller) {
        LinkRig rig = startApp();
        rig.controller = controller;
        // The activity must be built first, since the service is started from the intent it
        // queued.
        Intent service = shadowOf(rig.activity).getNextStartedService();
        // Flags 0 and start id 1, the values of a first start.
        Robolectric.buildService(BluetoothService.class, service).create().startCommand(0, 1);
        idle();
        return rig;
    }

    /** MainActivity up, without its BluetoothService (no controller link). */
    static LinkRig startApp() {
        ShadowNativeBridge.reset();
        freshProcessReply();
        // Static fields outlive a test in the same JVM, so a link left by an earlier test is
        // cleared here.
        BluetoothService.gatt = null;
        BluetoothService.mappingState = 0;
        LinkRig rig = new LinkRig();
        rig.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return rig;
    }

    /** SocketClient is a process-wide singleton: its last status reply goes back to a new process's "". */
    private static void freshProcessReply() {
        try {
            Field lastReply = SocketClient.class.getDeclaredField("lastReply");
            lastReply.setAccessible(true);
            lastReply.set(SocketClient.getInstance(), "");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the controller link: accepted, services found, the four replies parsed. */
    void awaitLink() {
        // Both conditions must hold at once: connection state 1, and a command with id 52 received
        // by the controller.
        await("controller link", () -> MyApplication.getDeviceProfile().getConnectionState() == 1 && asked(52));
        // Moves the main looper's clock on by 400 ms, so tasks posted with a delay after the link
        // are run too.
        idleFor(400);
    }

    /** Whether the controller has answered a command with this id (byte 2). */
    boolean asked(int id) {
        for (byte[] cmd : controller.getCommands()) {
            if (cmd[2] == id) {
                return true;
            }
        }
        return false;
    }

    static void stop() {
        // Without this, threads from an earlier test can keep running and answer the next test's
        // controller.
        ShadowDeviceClock.endThreads();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A real pause for background threads, then the main looper's due work. */
    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** Bounded wait (10 s) for background threads, running the main looper in between. */
    static void await(String what, BooleanSupplier done) {
        // The 10 s deadline is measured in wall-clock time, since the background threads run in
        // real time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Each round also moves the main looper's clock on by 20 ms, so delayed main-thread
            // tasks advance with real time; a full 10 s wait is about 500 rounds.
            idleFor(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs anything posted by the work that made the condition true.
        idle();
    }
}
