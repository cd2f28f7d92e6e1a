/*
 * Checks how HomeFragment's device panel reacts to the controller link and to status replies from
 * the native input server. reply() injects a status reply straight into HomeFragment's handler as
 * message 202009. After "running" it waits for the "5:" command that follows. ShadowNativeBridge
 * records every command sent and supplies the "5:" answer set with setHidModeReply, so a test sets
 * that answer before the status that leads to it.
 */
package com.qx.gamingroom.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.fragment.HomeFragment;
import com.qx.gamingroom.model.ControllerProfile;
import com.qx.standin.ShadowDeviceClock;
import com.qx.standin.ShadowNativeBridge;
import com.qx.standin.StubController;
import com.qx.standin.StubHttpServer;

import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The home device panel, the input server's status polling and the connect mode. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceClock.class)
public class DevicePanelTest {

    @BeforeClass
    public static void startServer() {
        StubHttpServer.start();
    }

    /**
     * The panel puts this name in front of most status strings.
     */
    private static final String NAME = StubController.NAME;

    @After
    public void tearDown() {
        LinkRig.stop();
    }

    /** Controller linked, server running: name + state, battery, version; the start commands. */
    @Test
    public void panelShowsTheControllerAndTheServerStatus() {
        LinkRig rig = LinkRig.start(StubController.plugIn());
        rig.awaitLink();
        // The expected text is the name followed directly by the active string, with no separator.
        String active = NAME + rig.activity.getString(R.string.active);
        LinkRig.await("status from the server", () -> active.equals(text(rig, R.id.tv_active_status)));
        LinkRig.await("battery and version", () -> rig.activity.findViewById(R.id.tv_home_main_device_version).getVisibility() == View.VISIBLE);

        TextView battery = rig.activity.findViewById(R.id.tv_home_main_device_battery);
        assertEquals(View.VISIBLE, battery.getVisibility());
        // Index 2 of getCompoundDrawables is the end-side drawable, where the battery icon is
        // expected.
        assertNotNull(battery.getCompoundDrawables()[2]);
        // The label, one space, then the firmware "1.02" that the controller's status reply
        // carried.
        assertEquals(rig.activity.getString(R.string.home_main_device_version) + " 1.02", text(rig, R.id.tv_home_main_device_version));
        assertEquals(View.GONE, rig.activity.findViewById(R.id.home_guide_active_ll).getVisibility());

        LinkRig.await("status poll and start commands", () -> {
            List<String> sent = ShadowNativeBridge.getCommands();
            // All four commands must appear: "0:" with the name, "5:" with the global map path,
            // and "2:" and "3:" with empty arguments. Their order is not checked.
            return sent.contains("0:" + NAME) && sent.contains("5:" + MyApplication.getInstance().getGlobalMapConfigPath())
                    && sent.contains("2:") && sent.contains("3:");
        });
        LinkRig.await("controller's own map off", () -> rig.controller.getMapState() == 0);
    }

    /** Each "0:" reply gives its state. */
    @Test
    public void eachStatusReplySetsItsState() {
        LinkRig rig = LinkRig.startApp();
        // startApp makes no controller link, so the name the panel prefixes is set by hand.
        MyApplication.getDeviceProfile().setDeviceName(NAME);
        TextView status = rig.activity.findViewById(R.id.tv_active_status);
        View guide = rig.activity.findViewById(R.id.home_guide_active_ll);

        reply("running");
        assertEquals(NAME + rig.activity.getString(R.string.active), status.getText().toString());
        assertEquals(View.GONE, guide.getVisibility());
        reply("no match");
        assertEquals(NAME + rig.activity.getString(R.string.not_match), status.getText().toString());
        assertEquals(View.VISIBLE, guide.getVisibility());
        // "no devices" shows the plain disconnected string, without the name.
        reply("no devices");
        assertEquals(rig.activity.getString(R.string.disconnected), status.getText().toString());
        reply("recv error");
        assertEquals(NAME + rig.activity.getString(R.string.dis_active), status.getText().toString());
        reply("running");
        // An empty reply after "running" still gives dis_active, so "" is not ignored as a
        // no-change.
        reply("");
        assertEquals(NAME + rig.activity.getString(R.string.dis_active), status.getText().toString());
    }

    /** The "5:" reply picks the device mode: "0" wrong mode, "1" two-sided, "2" throne, "3" one-sided. */
    @Test
    public void eachModeReplyPicksTheDeviceMode() {
        LinkRig rig = LinkRig.startApp();
        ControllerProfile p = MyApplication.getDeviceProfile();
        p.setDeviceName(NAME);
        TextView status = rig.activity.findViewById(R.id.tv_active_status);
        String[] replies = {"0", "1", "2", "3"};
        // Worked through: reply "0" keeps type 1 and shows mode_no_match, "1" gives type 1, "2"
        // gives type 0, and "3" gives type 3, the last three all shown as active.
        int[] types = {1, 1, 0, 3};
        int[] states = {R.string.mode_no_match, R.string.active, R.string.active, R.string.active};
        for (int i = 0; i < replies.length; i++) {
            ShadowNativeBridge.setHidModeReply(replies[i]);
            // Each round goes through "no match" first, so every round starts from a status other
            // than running.
            reply("no match");
            reply("running");
            assertEquals("reply " + replies[i], types[i], p.getDeviceType());
            assertEquals("reply " + replies[i], NAME + rig.activity.getString(states[i]), status.getText().toString());
        }
    }

    /** Wrong connection mode: confirming the switch sends the mode command to the controller. */
    @Test
    public void connectModeSwitchSendsTheModeCommand() {
        StubController c = StubController.plugIn();
        c.vid = 0; // a controller that leaves the mode to the server
        LinkRig rig = LinkRig.start(c);
        // Set before awaitLink, so the first "5:" query after the link already gets "0" and the
        // wrong-mode text appears.
        ShadowNativeBridge.setHidModeReply("0");
        rig.awaitLink();
        String wrongMode = NAME + rig.activity.getString(R.string.mode_no_match);
        LinkRig.await("wrong mode shown", () -> wrongMode.equals(text(rig, R.id.tv_active_status)));
        LinkRig.idleFor(1500); // the check 1 s after the status packet has run; a person taps later

        // The click opens a confirm dialog. Pressing its sure button must put the controller in
        // mode 3, and the panel then shows disconnected.
        rig.activity.findViewById(R.id.ll_device_connection_status).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.dialog_btn_sure).performClick();
        LinkRig.await("mode command at the controller", () -> c.getMode() == 3);
        assertEquals(rig.activity.getString(R.string.disconnected), text(rig, R.id.tv_active_status));
    }

    /** A status reply as SocketClient hands it to the panel; after "running", its "5:" reply too. */
    private static void reply(String status) {
        // Counted before the message is sent, so only "5:" commands sent after it match below.
        int before = ShadowNativeBridge.getCommands().size();
        // sendToTarget only queues the message; the idle() that follows runs it on the main
        // looper.
        HomeFragment.getInstance().mHandler.obtainMessage(202009, status).sendToTarget();
        LinkRig.idle();
        if (status.equals("running")) {
            LinkRig.await("\"5:\" sent", () -> {
                List<String> sent = ShadowNativeBridge.getCommands();
                return sent.subList(before, sent.size()).stream().anyMatch(c -> c.startsWith("5:"));
            });
            // A short real pause lets the background handling of the "5:" answer finish; sleep
            // then idles the main looper so the panel shows its result.
            LinkRig.sleep(100);
        }
    }

    private static String text(LinkRig rig, int id) {
        return ((TextView) rig.activity.findViewById(id)).getText().toString();
    }
}
