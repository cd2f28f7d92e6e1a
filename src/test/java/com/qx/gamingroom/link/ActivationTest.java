/*
 * Runs activation for a controller linked through LinkRig, with a StubAdbDevice listening on port
 * 5555 and the advertised ADB port set per test through ShadowSystemProperties. Both tests begin
 * with linkedWithServerStopped; each tap on tv_active_guide then acts on the first requirement
 * still unmet. Requirements are met step by step in the first test: permission, then server files,
 * then the developer settings turned on with setting(), then the cable step. The second test meets
 * them up front and shows that a port other than 5555 stops activation before any shell command.
 * tearDown stops LinkRig and the ADB device after each test.
 */
package com.qx.gamingroom.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.views.ActiveGuideDialog;
import com.qx.standin.ShadowDeviceClock;
import com.qx.standin.ShadowNativeBridge;
import com.qx.standin.StubAdbDevice;
import com.qx.standin.StubController;
import com.qx.standin.StubHttpServer;

import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Activation. Storage permission, server files check, developer dialog, the guide's
 * steps, then AdbServerLauncher over the ADB port starts the input server and the status is "running".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceClock.class)
public class ActivationTest {

    @BeforeClass
    public static void startServer() {
        StubHttpServer.start();
    }

    /**
     * Both storage permissions are requested and granted together.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private StubAdbDevice adbd;
    private LinkRig rig;

    @Before
    public void setUp() throws Exception {
        // A new ADB device starts on port 5555 for each test, whatever port the test advertises.
        adbd = StubAdbDevice.start(5555);
    }

    @After
    public void tearDown() throws Exception {
        LinkRig.stop();
        StubAdbDevice.stop();
    }

    @Test
    public void guideStepsThenAdbStartTheServer() {
        // The advertised ADB TCP port matches the device's port, so activation can reach it.
        ShadowSystemProperties.override("service.adb.tcp.port", "5555");
        linkedWithServerStopped();

        // storage permission, then the server files check
        assertFalse(MyApplication.getInstance().serverDir.exists());
        guide().performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(rig.activity).getLastRequestedPermission();
        // The result is delivered by calling onRequestPermissionsResult directly with the same
        // request code 2.
        assertEquals(2, asked.requestCode);
        shadowOf((Application) MyApplication.getInstance()).grantPermissions(STORAGE);
        rig.activity.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        LinkRig.await("server files check", () -> MyApplication.getInstance().serverDir.isDirectory());

        // developer options off: the developer dialog, then the guide at step one
        guide().performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ActiveGuideDialog && dialog.isShowing());
        dialog.findViewById(R.id.dialog_btn_activator).performClick();
        LinkRig.idle();
        PopupWindow popup = shadowOf((Application) MyApplication.getInstance()).getLatestPopupWindow();
        View steps = popup.getContentView();
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, steps.findViewById(R.id.ll_first_step).getVisibility());

        // While developer options are off this button opens DEVICE_INFO_SETTINGS; once the setting
        // is 1, the same button moves the guide to step two.
        steps.findViewById(R.id.btn_open_developer_options).performClick();
        assertEquals("android.settings.DEVICE_INFO_SETTINGS", shadowOf(rig.activity).getNextStartedActivity().getAction());
        setting(Settings.Global.DEVELOPMENT_SETTINGS_ENABLED);
        steps.findViewById(R.id.btn_open_developer_options).performClick();
        assertEquals(View.VISIBLE, steps.findViewById(R.id.ll_second_step).getVisibility());

        // Likewise for ADB: the development settings open first, and after ADB_ENABLED is 1 the
        // tap moves on to step three.
        steps.findViewById(R.id.btn_enable_developer_related_permissions).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(rig.activity).getNextStartedActivity().getAction());
        setting(Settings.Global.ADB_ENABLED);
        steps.findViewById(R.id.btn_enable_developer_related_permissions).performClick();
        assertEquals(View.VISIBLE, steps.findViewById(R.id.ll_third_step).getVisibility());

        // Confirming the cable shows step four and turns the controller's map state to 1.
        steps.findViewById(R.id.usb_cable_connection_completed).performClick();
        assertEquals(View.VISIBLE, steps.findViewById(R.id.ll_fourth_step).getVisibility());
        LinkRig.await("controller's map on", () -> rig.controller.getMapState() == 1);

        // everything on: ADB starts the input server
        guide().performClick();
        // The status text is the controller name followed by the "active" string.
        String active = StubController.NAME + rig.activity.getString(R.string.active);
        LinkRig.await("status running", () -> active.equals(status()));
        assertTrue(ShadowNativeBridge.isServerRunning());
        // The first shell command sent over ADB starts the server from /data/local/tmp/qx_server.
        assertTrue(adbd.getShellCommands().get(0).contains("/data/local/tmp/qx_server"));
        assertFalse(popup.isShowing());
        assertEquals(View.GONE, rig.activity.findViewById(R.id.home_guide_active_ll).getVisibility());
        // After activation the controller's map state goes back to 0.
        LinkRig.await("controller's map off", () -> rig.controller.getMapState() == 0);
    }

    @Test
    public void activationFailsWhenTheAdbPortIsNot5555() {
        // Port 5037 is advertised while the ADB device listens on 5555.
        ShadowSystemProperties.override("service.adb.tcp.port", "5037");
        linkedWithServerStopped();
        shadowOf((Application) MyApplication.getInstance()).grantPermissions(STORAGE);
        // Permission and both settings are in place up front, so the single tap goes straight to
        // the ADB step.
        setting(Settings.Global.DEVELOPMENT_SETTINGS_ENABLED);
        setting(Settings.Global.ADB_ENABLED);

        guide().performClick();
        LinkRig.idle();

        // The activation dialog is shown again, the status still reads dis_active, no shell
        // command reached the device and the server is not running.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog instanceof ActiveGuideDialog && dialog.isShowing());
        assertEquals(StubController.NAME + rig.activity.getString(R.string.dis_active), status());
        assertTrue(adbd.getShellCommands().isEmpty());
        assertFalse(ShadowNativeBridge.isServerRunning());
    }

    /** Controller linked; the input server not started yet, so its status reads "recv error". */
    private void linkedWithServerStopped() {
        rig = LinkRig.start(StubController.plugIn());
        ShadowNativeBridge.setServerRunning(false);
        rig.awaitLink();
        String inactive = StubController.NAME + rig.activity.getString(R.string.dis_active);
        // The status must read the controller name plus dis_active before the test goes on.
        LinkRig.await("not activated", () -> inactive.equals(status()));
    }

    private View guide() {
        return rig.activity.findViewById(R.id.tv_active_guide);
    }

    private String status() {
        return ((TextView) rig.activity.findViewById(R.id.tv_active_status)).getText().toString();
    }

    private static void setting(String name) {
        ContentResolver resolver = MyApplication.getInstance().getContentResolver();
        // Writing 1 to the global setting turns it on.
        Settings.Global.putInt(resolver, name, 1);
    }
}
