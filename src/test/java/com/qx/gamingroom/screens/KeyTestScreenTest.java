/*
 * Drives the app from MainActivity's About tab into AboutKeyTestActivity. It checks that the
 * on-screen keys light up from two inputs: key events dispatched to the activity, and key records
 * pushed through ShadowNativeBridge. Keys are found by their tag, and their state is read from the
 * resource id their background was created from.
 */
package com.qx.gamingroom.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.AboutKeyTestActivity;
import com.qx.gamingroom.activity.MainActivity;
import com.qx.standin.ShadowNativeBridge;
import com.qx.standin.StubHttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The key test screen, opened from the About tab, lights keys from device keys and server records. */
@RunWith(RobolectricTestRunner.class)
public class KeyTestScreenTest {

    @BeforeClass
    public static void server() {
        StubHttpServer.start();
    }

    @Before
    public void reset() {
        // Clears the bridge before every test so that records pushed by an earlier test are not
        // delivered to this one.
        ShadowNativeBridge.reset();
    }

    @Test
    public void keysLightFromKeyEventsAndServerRecords() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tag_about).performClick();
        // Runs the fragment work posted by the tab click, so the About list exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = main.findViewById(R.id.about_lv);
        menu.performItemClick(menu.getChildAt(0), 0, 0); // "Key test"
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutKeyTestActivity.class.getName(), next.getComponent().getClassName());
        // The key test screen is built from the intent started by the list click, as the system
        // would launch it.
        AboutKeyTestActivity screen = Robolectric.buildActivity(AboutKeyTestActivity.class, next).setup().get();
        View keyA = screen.findViewById(R.id.about_key_test_view).findViewWithTag("A");
        View keyB = screen.findViewById(R.id.about_key_test_view).findViewWithTag("B");

        // A controller key press lights its key, the release turns it off again.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.float_null_key_pressed_bg, drawableOf(keyA));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.float_null_key_bg, drawableOf(keyA));

        // A key record from the input server: type 50, 0, code of B (0xA4), pressed, 0, 0.
        ShadowNativeBridge.pushServerData(50, 0, 0xA4, 1, 0, 0);
        // The server record is not applied at once. Each round waits 100 ms of real time and runs
        // the main looper for 100 ms, stopping as soon as B shows pressed or after 50 rounds,
        // about five seconds.
        for (int i = 0; i < 50 && drawableOf(keyB) != R.drawable.float_null_key_pressed_bg; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(R.drawable.float_null_key_pressed_bg, drawableOf(keyB));
    }

    private static int drawableOf(View key) {
        // Returns the drawable resource id the key's background was created from, so the
        // assertions compare resource ids.
        return shadowOf(key.getBackground()).getCreatedFromResId();
    }
}
