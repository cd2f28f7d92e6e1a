/*
 * Checks how MainActivity routes key records from the input server, pushed through OverlayBase's
 * push, into dialogs and bridge commands. key() builds a record of kind 49 with a code, a press
 * value and an argument; only a value of 1 has any effect. Tests open and then close each dialog
 * by sending the same hotkey twice, and read the commands ShadowNativeBridge recorded through
 * awaitCommand and commands(). Calling reset before a step keeps earlier commands out of that
 * step's check.
 */
package com.qx.gamingroom.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.service.BluetoothService;
import com.qx.gamingroom.views.FloatBall;
import com.qx.gamingroom.views.IndicatorDialog;
import com.qx.gamingroom.views.ToastDialog;
import com.qx.standin.ShadowNativeBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;

/**
 * MainActivity's routing of input-server key records (hotkeys -> dialogs, gun slots) and
 * the server lifecycle commands.
 */
@RunWith(RobolectricTestRunner.class)
public class EventRoutingTest extends OverlayBase {

    /** A key record: byte 3 is 1 for a press, byte 4 the argument. */
    private static void key(int code, int value, int arg) {
        push(49, 0, code, value, arg, 0);
    }

    private static String message(Dialog d) {
        // Any other dialog type yields "", so a comparison just fails instead of throwing on a
        // missing view.
        return d instanceof ToastDialog ? ((TextView) d.findViewById(R.id.toast_dialog_tv)).getText().toString() : "";
    }

    @Test
    public void presetEditorHotkeysToggleTheEditor() {
        startMain();
        // Connection state 1 is needed here; with state 0 the same key only shows a message, as
        // the next test shows.
        MyApplication.getDeviceProfile().setConnectionState(1);
        FloatBall ball = FloatBall.getInstance(MyApplication.getInstance());
        // Three codes share the same toggle. The reset at the start of each round makes sure the
        // "a:1" and "a:0" checked belong to that round.
        for (int code : new int[]{137, 138, 58}) {
            ShadowNativeBridge.reset();
            key(code, 1, 0);
            await("key " + code + " opens the editor", () -> activity.deviceDialog != null && activity.deviceDialog.isShowing());
            // The float ball is hidden while the editor is open and shown again once it closes.
            assertEquals(View.GONE, ball.getVisibility());
            awaitCommand("a:1");
            key(code, 1, 0);
            await("key " + code + " closes the editor", () -> activity.deviceDialog == null);
            assertEquals(View.VISIBLE, ball.getVisibility());
            awaitCommand("a:0");
        }
        push(56, 58, 3, 1, 0, 0);   // an area record with byte 3 == 1 opens it too
        await("record 56 opens the editor", () -> activity.deviceDialog != null && activity.deviceDialog.isShowing());
    }

    @Test
    public void presetEditorHotkeyWithoutControllerOnlySaysSo() {
        startMain();
        MyApplication.getDeviceProfile().setConnectionState(0);
        key(137, 1, 0);
        String text = activity.getString(R.string.dev_disconnected);
        await("disconnected message", () -> text.equals(message(ShadowDialog.getLatestDialog())));
        assertNull(activity.deviceDialog);
    }

    @Test
    public void indicatorHotkeysToggleTheConnectIndicator() {
        startMain();
        for (int code : new int[]{135, 136, 59}) {
            ShadowNativeBridge.reset();
            key(code, 1, 0);
            await("key " + code + " opens the indicator", () -> ShadowDialog.getLatestDialog() instanceof IndicatorDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            Dialog shown = ShadowDialog.getLatestDialog();
            // Both "a:1" and "a:0" are sent while the indicator opens.
            awaitCommand("a:1");
            awaitCommand("a:0");
            key(code, 1, 0);
            await("key " + code + " closes the indicator", () -> !shown.isShowing());
        }
    }

    @Test
    public void gunKeyTogglesTheGunDialogAndSlotKeysPickSlots() {
        startMain();
        // 48 is the character '0' and 49 is '1'; only an argument of '1' opens the gun dialog.
        key(60, 1, 48);
        assertNull("only byte 4 == '1' opens it", activity.pressureGunDialog);
        key(60, 1, 49);
        await("key 60 opens the gun dialog", () -> activity.pressureGunDialog != null && activity.pressureGunDialog.isShowing());
        key(60, 1, 49);
        await("key 60 closes it", () -> !activity.pressureGunDialog.isShowing());

        // F4..F7 (codes 61..64) send the slot's 'b' packet and name the slot in a message.
        int[] ranges = {4, 8, 12, 18};
        for (int i = 0; i < 4; i++) {
            key(61 + i, 1, 49);
            awaitCommand(bytes('b', ':', 1, ranges[i], 1));
            String text = "F" + (4 + i) + ":" + activity.getString(R.string.float_pressure_gun_active);
            await(text, () -> text.equals(message(ShadowDialog.getLatestDialog())));
        }
        // Key 41 cancels: the neutral packet and its message.
        ShadowNativeBridge.reset();
        key(41, 1, 0);
        // The cancel packet carries 1 where a slot key carries its range value.
        awaitCommand(bytes('b', ':', 1, 1, 1));
        String cancel = activity.getString(R.string.float_pressure_gun_cancel);
        await(cancel, () -> cancel.equals(message(ShadowDialog.getLatestDialog())));
    }

    @Test
    public void releasedKeysDoNothing() {
        startMain();
        MyApplication.getDeviceProfile().setConnectionState(1);
        key(60, 1, 49);
        await("gun dialog", () -> activity.pressureGunDialog != null && activity.pressureGunDialog.isShowing());
        key(60, 1, 49);
        await("gun dialog closed", () -> !activity.pressureGunDialog.isShowing());
        ShadowNativeBridge.reset();
        int shownBefore = ShadowDialog.getShownDialogs().size();
        // Every routed code is sent with value 0, 251 included, and none of them may open, show or
        // send anything.
        for (int code : new int[]{137, 138, 58, 135, 136, 59, 60, 61, 41, 251}) {
            key(code, 0, 49);
        }
        assertNull(activity.deviceDialog);
        assertFalse(activity.pressureGunDialog.isShowing());
        // Other screens may show their own messages meanwhile (e.g. network failures).
        for (Dialog d : ShadowDialog.getShownDialogs().subList(shownBefore, ShadowDialog.getShownDialogs().size())) {
            assertFalse(d instanceof IndicatorDialog);
            assertFalse(message(d), message(d).contains(activity.getString(R.string.float_pressure_gun_active))
                    || message(d).equals(activity.getString(R.string.float_pressure_gun_cancel)));
        }
        // Not even "a:" commands may appear after the reset.
        assertTrue(commands().toString(), commands().isEmpty());
    }

    @Test
    public void recordsAreIgnoredWithoutOverlayPermission() {
        // Permission is withdrawn before startMain, so the activity starts without it.
        ShadowSettings.setCanDrawOverlays(false);
        startMain();
        MyApplication.getDeviceProfile().setConnectionState(1);
        ShadowNativeBridge.reset();
        key(137, 1, 0);
        key(60, 1, 49);
        key(59, 1, 0);
        // Checked right after the pushes.
        assertNull(activity.deviceDialog);
        assertNull(activity.pressureGunDialog);
        assertTrue(commands().toString(), commands().isEmpty());
    }

    @Test
    public void aNewActivityRoutesEachRecordOnce() {
        startMain();
        // The first activity is destroyed and a second is built. The cancel packet must then
        // appear exactly once, so the destroyed activity no longer routes records.
        controller.destroy();
        startMain();
        ShadowNativeBridge.reset();
        key(41, 1, 0);
        awaitCommand(bytes('b', ':', 1, 1, 1));
        assertEquals(1, Collections.frequency(commands(), bytes('b', ':', 1, 1, 1)));
    }

    @Test
    public void lifecycleCommands() {
        startMain();
        // On start the activity sends "4:" with the parent of its external files directory and
        // then "a:1"; pausing sends "a:0".
        awaitCommand("4:" + MyApplication.getInstance().getExternalFilesDir(null).getParent());
        awaitCommand("a:1");
        controller.pause();
        awaitCommand("a:0");

        // The service MainActivity starts reports screen lock and unlock.
        Intent started = shadowOf(MyApplication.getInstance()).getNextStartedService();
        assertEquals(BluetoothService.class.getName(), started.getComponent().getClassName());
        ServiceController<BluetoothService> service = Robolectric.buildService(BluetoothService.class, started).create();
        ShadowNativeBridge.reset();
        MyApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        awaitCommand("1:0");
        MyApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        awaitCommand("1:1");
        // The exact list proves nothing else was sent between the two broadcasts.
        assertEquals("[1:0, 1:1]", commands().toString());
        // The service created in this test is destroyed before it ends.
        service.destroy();
    }
}
