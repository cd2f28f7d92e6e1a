/*
 * Base class that resets shared static state before each overlay test and gives tests helpers to
 * drive the app. Each test starts with the overlay singletons cleared by reflection, the screen
 * size zeroed, only its own SocketClient listener kept and overlays allowed; the overlays are
 * detached again afterwards. Records are pushed through ShadowNativeBridge, whose listeners run on
 * real threads, so helpers alternate real sleeps with virtual main-looper time until the effect
 * appears. Outgoing commands are compared as ISO-8859-1 strings built with bytes.
 */
package com.qx.gamingroom.overlay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qx.gamingroom.activity.MainActivity;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.keymap.SocketClient;
import com.qx.gamingroom.screen.ScreenCapturer;
import com.qx.gamingroom.views.FloatBall;
import com.qx.gamingroom.views.FloatMouseView;
import com.qx.gamingroom.views.FloatPressureGunGuideView;
import com.qx.standin.ShadowNativeBridge;
import com.qx.standin.StubHttpServer;

import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Set-up shared by the overlay tests (not a test): overlays allowed, fresh overlay singletons, one
 * server-record listener, MainActivity started, and helpers to push input-server records through
 * the native-lib stand-in and wait for their effects (listeners run on real executor threads).
 */
public abstract class OverlayBase {

    @BeforeClass
    public static void startServer() {
        // The stub HTTP server is started once per test class, before any test runs.
        StubHttpServer.start();
    }

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void resetOverlays() throws Exception {
        ShadowNativeBridge.reset();
        ShadowSettings.setCanDrawOverlays(true);
        // Singletons of earlier tests hold windows of an older application.
        for (Class<?> c : new Class<?>[]{FloatBall.class, FloatMouseView.class, FloatPressureGunGuideView.class}) {
            // Each overlay class keeps its singleton in a static field named instance; setting it
            // to null makes the next getInstance build one on the current application.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        FloatBall.visible = false;
        // The screen size is zeroed so no test starts from the size an earlier test left behind.
        ScreenCapturer.screenWidth = 0;
        ScreenCapturer.screenHeight = 0;
        // Each MainActivity keeps its listener until it is destroyed, which tests do not do;
        // keep only this test's.
        Field f = SocketClient.class.getDeclaredField("listeners");
        f.setAccessible(true);
        // The listener collection is cleared in place, so the next MainActivity registers the only
        // listener that reacts to pushed records.
        Collection<?> listeners = (Collection<?>) f.get(SocketClient.getInstance());
        if (listeners != null) {
            listeners.clear();
        }
    }

    @After
    public void detachOverlays() {
        // getInstance here may build a new singleton if the test never touched one; detaching it
        // is then harmless, and a short idle lets the removal run.
        FloatBall.getInstance(MyApplication.getInstance()).detachFloat();
        FloatMouseView.getInstance(MyApplication.getInstance()).hide();
        FloatPressureGunGuideView.getInstance(MyApplication.getInstance()).dismiss();
        idle(Duration.ofMillis(10));
    }

    protected void startMain() {
        // setup() carries the activity through create, start and resume; settle then lets its
        // start-up work on listener threads finish.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    protected static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** Hands a record to the registered callback, as the native side does, and settles. */
    protected static void push(int... record) {
        // The record goes to the registered callback as if it came from the native side, and
        // settle gives its handling time to finish.
        ShadowNativeBridge.pushServerData(record);
        settle();
    }

    /** Lets listener threads run and the main looper pass the 100 ms hotkey delay. */
    protected static void settle() {
        // Twenty rounds of 10 ms real sleep and 10 ms looper time give 200 ms of each, twice the
        // 100 ms hotkey delay.
        for (int i = 0; i < 20; i++) {
            sleep();
            idle(Duration.ofMillis(10));
        }
    }

    /** Waits up to 5 s for a condition, running the main looper meanwhile. */
    protected static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        // The 5 s deadline is wall-clock time; each round sleeps for real and also moves the
        // looper on 10 ms.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            sleep();
            idle(Duration.ofMillis(10));
        }
        // The condition is checked once more after the loop, so a condition that becomes true on
        // the last round still passes.
        assertTrue(what, condition.getAsBoolean());
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Commands the server got (ISO-8859-1 text), less the home tab's "0:" status polls. */
    protected static List<String> commands() {
        List<String> list = ShadowNativeBridge.getCommands();
        list.removeIf(c -> c.startsWith("0:"));
        return list;
    }

    protected static void awaitCommand(String cmd) {
        // Control characters become '.' so a failing message shows the binary packet in readable
        // form.
        await("server never got " + cmd.replaceAll("\\p{Cntrl}", "."), () -> commands().contains(cmd));
    }

    /** A binary packet as the stand-in records it. */
    protected static String bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low 8 bits, e.g. 251 becomes byte -5, which ISO-8859-1 maps back
            // to char 0xFB; each value gives exactly one char of the string.
            b[i] = (byte) values[i];
        }
        return new String(b, StandardCharsets.ISO_8859_1);
    }
}
