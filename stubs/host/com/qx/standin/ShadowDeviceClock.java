/*
 * Host adaptation for runs with BluetoothService (register it with @Config(shadows = ...)): on a
 * device SystemClock.sleep blocks the calling thread, while Robolectric's clock only moves its own
 * time, which would turn the service's 1 s scan loop into a busy loop. Here a background thread
 * sleeps for real (the main thread keeps Robolectric's behaviour). The service's loops never end
 * (on a device they end with the process), so endThreads() ends, at the end of a test, the
 * background threads that slept here during it.
 */
package com.qx.standin;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowDeviceClock extends ShadowPausedSystemClock {

    /** Thread -> the test (generation) in which it first slept here. */
    private static final Map<Thread, Integer> sleepers = new WeakHashMap<>();
    private static volatile int generation;

    @Implementation
    protected static void sleep(long millis) {
        if (Looper.getMainLooper() != null && Looper.getMainLooper().getThread() == Thread.currentThread()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        Thread self = Thread.currentThread();
        int mine;
        synchronized (sleepers) {
            Integer g = sleepers.get(self);
            if (g == null) {
                sleepers.put(self, g = generation);
            }
            mine = g;
        }
        if (mine != generation) {
            throw new ThreadDeath(); // the test that started this thread is over
        }
        try {
            // Unlike Android's SystemClock.sleep, which keeps sleeping through an interrupt until
            // the whole time has passed and then restores the interrupt flag, an interrupt here
            // ends the sleep early.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            if (mine != generation) {
                throw new ThreadDeath();
            }
            self.interrupt();
        }
    }

    /** Ends the background threads that slept here in this test (each at its next sleep). */
    public static void endThreads() {
        List<Thread> old;
        synchronized (sleepers) {
            generation++;
            old = new ArrayList<>(sleepers.keySet());
        }
        for (Thread t : old) {
            t.interrupt();
        }
        for (Thread t : old) {
            try {
                t.join(300);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
