/*
 * Exercises AboutKeyTestActivity and the connect IndicatorDialog. The key-test screen takes input
 * from two places: Android input events dispatched straight to the activity, and key records
 * pushed through ShadowNativeBridge.pushServerData. The records reach it on background threads, so
 * only they need await. The indicator test writes a key map with KeyMapCodec, applies it through
 * HomeFragment, opens the indicator with a server record, and checks that each drawn key is
 * centred on its bound point. A key's pressed state is read back from the drawable resource its
 * background was created from.
 */
package com.qx.gamingroom.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.AboutKeyTestActivity;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.fragment.HomeFragment;
import com.qx.gamingroom.keymap.ConfigUtils;
import com.qx.gamingroom.keymap.KeyMapCodec;
import com.qx.gamingroom.model.ButtonBinding;
import com.qx.gamingroom.model.GameItem;
import com.qx.gamingroom.screen.ScreenCapturer;
import com.qx.gamingroom.views.FloatKeyButton;
import com.qx.gamingroom.views.IndicatorDialog;
import com.qx.standin.ShadowDeviceClock;
import com.qx.standin.ShadowNativeBridge;
import com.qx.standin.StubHttpServer;

import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;


/** The key test screen fed by the controller and the input server; the connect indicator. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceClock.class)
public class KeyTestAndIndicatorTest {

    @BeforeClass
    public static void startServer() {
        StubHttpServer.start();
    }

    @After
    public void tearDown() {
        LinkRig.stop();
    }

    /** A gamepad: its buttons and stick light up the screen, and so do the server's key records. */
    @Test
    public void keyTestLightsKeysFromTheControllerAndTheServer() {
        LinkRig rig = LinkRig.startApp();
        AboutKeyTestActivity.start(rig.activity);
        // AboutKeyTestActivity.start only queues an intent on the shadow; the screen is then built
        // from that same intent, so it gets whatever extras start put there.
        Intent open = shadowOf(rig.activity).getNextStartedActivity();
        AboutKeyTestActivity screen = Robolectric.buildActivity(AboutKeyTestActivity.class, open).setup().get();
        View a = screen.findViewById(R.id.test_key_ll2).findViewWithTag("A");
        View b = screen.findViewById(R.id.test_key_ll2).findViewWithTag("B");

        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        LinkRig.idle();
        // Pressing A swaps its background to the pressed drawable, and ACTION_UP swaps it back.
        assertEquals(R.drawable.float_null_key_pressed_bg, background(a));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        LinkRig.idle();
        assertEquals(R.drawable.float_null_key_bg, background(a));

        screen.dispatchGenericMotionEvent(stick(1f));
        LinkRig.idle();
        ViewGroup leftPad = screen.findViewById(R.id.test_key_left_joy_rl);
        assertEquals(View.VISIBLE, leftPad.getChildAt(0).getVisibility());
        // Full deflection to the right (1f) reads as X:128, and the pad's first child becomes
        // visible while the stick is off centre.
        assertEquals("X:128 Y:0", ((TextView) screen.findViewById(R.id.test_key_left_joy_tv)).getText().toString());
        screen.dispatchGenericMotionEvent(stick(0f)); // back to the centre
        LinkRig.idle();
        assertEquals(View.GONE, leftPad.getChildAt(0).getVisibility());
        // A pad reporting R2 on both RTRIGGER and GAS: only R2 lights.
        screen.dispatchGenericMotionEvent(joystick(1f, MotionEvent.AXIS_RTRIGGER, MotionEvent.AXIS_GAS));
        LinkRig.idle();
        // R2 sits in test_key_ll2 and L2 in test_key_ll1; the same value on AXIS_GAS must not
        // light L2.
        assertEquals(R.drawable.float_null_key_pressed_bg, background(screen.findViewById(R.id.test_key_ll2).findViewWithTag("R2")));
        assertEquals(R.drawable.float_null_key_bg, background(screen.findViewById(R.id.test_key_ll1).findViewWithTag("L2")));

        ShadowNativeBridge.pushServerData(50, 0, 164, 1, 0, 0); // server record: B down
        // The record arrives on a background thread, so this polls until B shows the pressed
        // drawable.
        LinkRig.await("server key record", () -> background(b) == R.drawable.float_null_key_pressed_bg);
    }

    /** The connect indicator (server hotkey) draws the keys of the map applied from Home. */
    @Test
    public void indicatorDrawsTheAppliedMap() {
        // Overlay permission is granted before the app starts, so the IndicatorDialog is allowed
        // to show.
        ShadowSettings.setCanDrawOverlays(true);
        LinkRig rig = LinkRig.startApp();
        new File(MyApplication.getInstance().getGlobalMapConfigPath()).getParentFile().mkdirs(); // qx/ on shared storage
        // screen[0] is used as the x extent and screen[1] as the y extent throughout, as the
        // centre checks below show.
        int[] screen = ScreenCapturer.getScreenSize(false);
        ButtonBinding[] slots = new ButtonBinding[966];
        // Every slot starts unbound, with keyCode -1, name "-1" and position -1, so only the two
        // slots bound below can be drawn.
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new ButtonBinding();
            slots[i].keyCode = -1;
            slots[i].name = "-1";
            slots[i].x = -1;
            slots[i].y = -1;
        }
        // On a 1080 by 1920 screen, A would sit at (270, 480) and JOYSTICK1 at (540, 960).
        bind(slots[0], 0, "A", screen[0] / 4, screen[1] / 4);
        bind(slots[22], 12, "JOYSTICK1", screen[0] / 2, screen[1] / 2);
        slots[22].radius = 200;
        String path = MyApplication.getInstance().getMapConfigFilePath("com.example.game", "1", true);
        ConfigUtils.writeBytesToFile(path, KeyMapCodec.encodeKeyMapX(slots, screen[1], screen[0], 7, 40, 3, 15));
        HomeFragment.getInstance().applyPreset(new GameItem(rig.activity, "com.example.game", "1", path));
        // The apply step is done once the "5:" command naming the global map path is seen.
        LinkRig.await("map applied", () -> ShadowNativeBridge.getCommands().contains("5:" + MyApplication.getInstance().getGlobalMapConfigPath()));

        ShadowNativeBridge.pushServerData(49, 0, 135, 1, 0, 0); // connect-indicator hotkey
        LinkRig.await("indicator", () -> ShadowDialog.getLatestDialog() instanceof IndicatorDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog indicator = ShadowDialog.getLatestDialog();
        ViewGroup keys = indicator.findViewById(R.id.main_Layout_indicator);
        // Exactly two children show that the unbound slots are skipped.
        assertEquals(2, keys.getChildCount());
        for (int i = 0; i < keys.getChildCount(); i++) {
            FloatKeyButton key = (FloatKeyButton) keys.getChildAt(i);
            // Maps each drawn key's name to the point it was bound to; any other name gives null,
            // and the next line fails.
            int[] at = key.getName().equals("A") ? new int[]{screen[0] / 4, screen[1] / 4}
                    : key.getName().equals("JOYSTICK1") ? new int[]{screen[0] / 2, screen[1] / 2} : null;
            assertNotNull("drawn: " + key.getName(), at);
            // A key's centre is its left edge plus half its width, compared with a 2-pixel
            // tolerance; the same holds for the y axis.
            assertEquals(key.getName(), at[0], key.getX() + key.getWidthValue() / 2f, 2f);
            assertEquals(key.getName(), at[1], key.getY() + key.getHeightValue() / 2f, 2f);
        }
    }

    private static void bind(ButtonBinding b, int keyCode, String name, int x, int y) {
        b.keyCode = keyCode;
        b.name = name;
        b.x = x;
        b.y = y;
    }

    private static int background(View key) {
        // Reports which drawable resource the background was inflated from, so pressed and
        // released states can be compared by id.
        return shadowOf(key.getBackground()).getCreatedFromResId();
    }

    /** A joystick event with the left stick at x (1: pushed right). */
    private static MotionEvent stick(float x) {
        return joystick(x, MotionEvent.AXIS_X);
    }

    /** A joystick event with the given axes at the value, the others at rest. */
    private static MotionEvent joystick(float value, int... axes) {
        // A single pointer whose source is SOURCE_JOYSTICK, so the screen takes it as joystick
        // motion; any axis not named stays at 0.
        MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
        props.id = 0;
        props.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        for (int axis : axes) {
            coords.setAxisValue(axis, value);
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{props},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_JOYSTICK, 0);
    }
}
