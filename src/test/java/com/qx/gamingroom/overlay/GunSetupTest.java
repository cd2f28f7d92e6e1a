package com.qx.gamingroom.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.keymap.DebugLog;
import com.qx.gamingroom.screen.ScreenActivity;
import com.qx.gamingroom.screen.ScreenCaptureController;
import com.qx.gamingroom.screen.ScreenCapturer;
import com.qx.gamingroom.views.FloatBall;
import com.qx.gamingroom.views.FloatPressureGunGuideView;
import com.qx.gamingroom.views.GunSetupDialog;
import com.qx.standin.ShadowNativeBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The pressure-gun setup: choices in the dialog, detection records, the guided area
 * check, the area editor's channel requests, screen capture. A phone-shaped screen (780 x 360 px
 * in landscape), so the default detect areas lie on it. Guns' base range is 10 (detect table).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class GunSetupTest extends OverlayBase {

    private GunSetupDialog openDialog() {
        // The dialog opens after the hotkey delay, hence the await rather than a direct check.
        push(49, 0, 60, 1, 49, 0);   // the gun hotkey
        await("gun dialog opened", () -> activity.pressureGunDialog != null && activity.pressureGunDialog.isShowing());
        return activity.pressureGunDialog;
    }

    private void openAndCloseDialog() {
        openDialog();
        // The same hotkey record again toggles the dialog closed; the tests using this helper only
        // need the dialog to have been opened once.
        push(49, 0, 60, 1, 49, 0);
        await("gun dialog closed", () -> !activity.pressureGunDialog.isShowing());
    }

    /**
     * Builds the row view straight from the adapter with no convertView and clicks it, so the
     * row's own click listener runs without the ListView laying out or scrolling.
     */
    private static void click(GunSetupDialog dialog, int listId, int position) {
        ListView list = dialog.findViewById(listId);
        list.getAdapter().getView(position, null, list).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** How many 24-byte area packets the server got that start with these bytes. */
    private static long packets(int... head) {
        // Only 24-byte commands count, so shorter packets that happen to share the prefix are
        // ignored.
        return commands().stream().filter(c -> c.length() == 24 && c.startsWith(bytes(head))).count();
    }

    @Test
    public void choosingSlotGunSightAndStanceSetsTheRange() {
        startMain();
        MyApplication.getDeviceProfile().setDeviceType(0);   // the throne, with slots F4..F7
        GunSetupDialog dialog = openDialog();
        View root = dialog.getWindow().getDecorView();
        // Choices follow the table in the inline notes: M416 base 10, 2x sight x1.706, crouch
        // x0.8, giving 13.648, shown as 14.0.
        click(dialog, R.id.detect_gun_f_lv, 1);      // F5
        click(dialog, R.id.detect_gun_lv, 0);        // M416
        click(dialog, R.id.detect_gun_sight_lv, 1);  // 2x: x1.706
        click(dialog, R.id.detect_gun_fire_lv, 0);   // crouch: x0.8
        assertTrue(text(root, R.id.red_range), text(root, R.id.red_range).endsWith("14.0"));
        // One extra step on the F5 gun lifts the shown range from 14.0 to 15.0.
        dialog.findViewById(R.id.detect_gun_range_extra_btn_add).performClick();
        assertTrue(text(root, R.id.red_range).endsWith("15.0"));
        click(dialog, R.id.detect_gun_f_lv, 2);      // F6, no gun: no extra controls
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.detect_gun_auto_extra_ll).getVisibility());
        // This subtract happens while F6, which has no gun, is chosen; switching back to F5 and
        // saving still sends 15, so it did not change F5's extra.
        dialog.findViewById(R.id.detect_gun_range_extra_btn_sub).performClick();
        click(dialog, R.id.detect_gun_f_lv, 1);

        // Cleared right before saving, so the awaited packet can only come from the save.
        ShadowNativeBridge.reset();
        dialog.findViewById(R.id.btn_save).performClick();
        assertFalse(dialog.isShowing());
        awaitCommand(bytes('b', ':', 1, 15, 1));
        // The stored extra is 1, the single add made on F5.
        assertEquals(1, MyApplication.getKvStore().getInt("gun_19_extra_2", 0));
    }

    @Test
    public void detectionRecordsSetRangeAndIndicator() {
        startMain();
        // Opening and closing the dialog once comes before any detection record is pushed.
        openAndCloseDialog();
        FloatBall ball = FloatBall.getInstance(MyApplication.getInstance());
        ShadowNativeBridge.reset();
        push(56, 58, 3, 3, 19, 0);   // gun recognised: M416
        // M416 at base 10 with no sight or stance factor yet sends 10, and the ball shows the gun,
        // the AI view and the value 10.
        awaitCommand(bytes('b', ':', 1, 10, 1));
        await("gun shown", () -> "M416".equals(text(ball, R.id.float_ball_gun)));
        assertEquals(View.VISIBLE, ball.findViewById(R.id.float_ball_ai).getVisibility());
        assertEquals("  10", text(ball, R.id.float_ball_value));

        push(56, 58, 3, 5, 2, 0);    // stance: crouch, x0.8
        // Crouch x0.8 on base 10 gives 8.
        awaitCommand(bytes('b', ':', 1, 8, 1));
        String crouch = activity.getString(R.string.detect_gun_setup_fire_10);
        await("stance shown", () -> crouch.equals(text(ball, R.id.float_ball_zhandunpa)));

        push(56, 58, 3, 7, 4, 0);    // sight: 4x, x3.5
        // The 4x sight x3.5 applies on top of crouch: 8 x 3.5 = 28, which is also what the ball
        // shows.
        awaitCommand(bytes('b', ':', 1, 28, 1));
        await("sight shown", () -> "  4".equals(text(ball, R.id.float_ball_sight)));
        assertEquals("  28", text(ball, R.id.float_ball_value));
        push(56, 58, 3, 7, 2, 0);    // another sight: 2x, x1.706
        // Replacing the sight keeps crouch: 8 x 1.706 = 13.648, sent as 14, so a new sight
        // replaces the old factor instead of stacking on it.
        awaitCommand(bytes('b', ':', 1, 14, 1));

        ShadowNativeBridge.reset();
        push(56, 58, 3, 3, 99, 0);   // an unknown gun: neutral packet and "?"
        awaitCommand(bytes('b', ':', 1, 1, 1));
        await("unknown gun", () -> "?".equals(text(ball, R.id.float_ball_gun)));
    }

    @Test
    public void guidedAreaCheckFollowsTheServerReplies() {
        startMain();
        GunSetupDialog dialog = openDialog();
        View start = dialog.findViewById(R.id.pressure_gun_auto_detect_check);
        // The entry view is GONE, but performClick still runs its listener, which is how the test
        // reaches the guide.
        assertEquals("the code keeps its entry hidden", View.GONE, start.getVisibility());
        start.performClick();
        assertFalse(dialog.isShowing());
        FloatPressureGunGuideView guide = FloatPressureGunGuideView.getInstance(MyApplication.getInstance());
        assertNotNull(guide.getParent());
        assertEquals(activity.getString(R.string.pressure_gun_auto_detect_check), text(guide, R.id.float_pressure_gun_guide_title));
        View next = guide.findViewById(R.id.float_pressure_gun_guide_next);

        next.performClick();   // weapon 1: instruction, then the area to check
        assertEquals(activity.getString(R.string.detect_gun_setup_auto_guide01), text(guide, R.id.float_pressure_gun_guide_message));
        next.performClick();
        assertEquals(activity.getString(R.string.detect_gun_setup_auto_guide02), text(guide, R.id.float_pressure_gun_guide_message));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.float_pressure_gun_guide_area).getVisibility());
        ShadowNativeBridge.reset();
        // While a check is pending the next button stays disabled, so the guide waits for the
        // server's reply.
        next.performClick();   // check: query on channel 0
        assertFalse(next.isEnabled());
        // Channel 0's check is seen as one packet with each of the two prefixes.
        await("query sent", () -> packets('8', ':', 3, 0x32, 0x31) == 1 && packets('8', ':', 3, 0x31, 0x32) == 1);
        push(56, 58, 3, 2, 1, 1);    // found
        // The found reply is handled synchronously inside push, so the button is enabled again
        // without waiting.
        assertTrue(next.isEnabled());
        assertEquals(activity.getString(R.string.detect_gun_setup_auto_guide_success), text(guide, R.id.float_pressure_gun_guide_result));

        next.performClick();   // weapon 2
        String weapon2 = activity.getString(R.string.float_pressure_gun_weapon2);
        assertEquals(weapon2, text(guide, R.id.float_pressure_gun_guide_title));
        next.performClick();
        ShadowNativeBridge.reset();
        next.performClick();   // check: query on channel 1
        await("query sent", () -> packets('8', ':', 3, 0x33, 0x31) == 1);
        // A not-found reply shows the failure message formatted with the weapon's title and goes
        // back to the instruction step, so the user can retry.
        push(56, 58, 3, 2, 0, 1);    // not found: the failure, back to the instruction
        assertEquals(String.format(activity.getString(R.string.detect_gun_setup_auto_guide_fail), weapon2),
                text(guide, R.id.float_pressure_gun_guide_result));
        assertEquals(activity.getString(R.string.detect_gun_setup_auto_guide11), text(guide, R.id.float_pressure_gun_guide_message));

        // Two steps bring the guide back to a pending check, which cancel then interrupts.
        next.performClick();   // cancelled while the check is pending
        next.performClick();
        View cancel = guide.findViewById(R.id.float_pressure_gun_guide_cancel);
        cancel.performClick();
        // Reopening the guide from the dialog starts with next enabled, so a pending state left by
        // the cancel does not carry over.
        openDialog().findViewById(R.id.pressure_gun_auto_detect_check).performClick();
        assertTrue(next.isEnabled());
        cancel.performClick();
        // A reply arriving after the second cancel must not put the guide back on screen.
        push(56, 58, 3, 2, 0, 1);    // the late reply finds the guide closed
        assertNull(guide.getParent());
    }

    @Test
    public void guideOpensOnAStepAndKeepsTheDraggedAreaOnScreen() {
        startMain();
        FloatPressureGunGuideView guide = FloatPressureGunGuideView.getInstance(MyApplication.getInstance());
        // Opens the guide directly on step 0 without the dialog; one next click then shows the
        // draggable area.
        guide.show(0, false);
        assertNotNull(guide.getParent());
        guide.findViewById(R.id.float_pressure_gun_guide_next).performClick();
        // A short idle lets the area lay out, so its width and height are known before the drag.
        idle(Duration.ofMillis(50));
        View area = ((ViewGroup) guide.findViewById(R.id.float_pressure_gun_guide_area)).getChildAt(0);
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // A move far past the bottom-right corner is clamped, so the area's margins stop at screen
        // size minus its own size.
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5000, 5000, 0));   // past the corner
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) area.getLayoutParams();
        assertEquals(ScreenCapturer.screenWidth - area.getWidth(), lp.leftMargin);
        assertEquals(ScreenCapturer.screenHeight - area.getHeight(), lp.topMargin);
    }

    @Test
    public void areaEditorTurnsDetectionOnAndOffWithChannelRequests() {
        startMain();
        MyApplication.getDeviceProfile().setDeviceType(0);
        GunSetupDialog dialog = openDialog();
        // Device type 0 gives the editor four areas, one per slot F4 to F7.
        View editor = dialog.findViewById(R.id.detect_gun_display_guide);
        assertEquals("the code keeps its entry hidden", View.GONE, editor.getVisibility());
        editor.performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.float_pressure_gun_guide_ll).getVisibility());
        assertEquals(4, dialog.items.size());

        ShadowNativeBridge.reset();
        dialog.findViewById(R.id.float_pressure_gun_guide_save).performClick();
        assertTrue(FloatBall.visible);
        assertFalse(dialog.isShowing());
        // Saving turns detection on: each of the four areas is sent once with '1',
        // FloatBall.visible becomes true and the dialog closes.
        await("detection on, with the four areas", () -> packets('8', ':', 3, 0x32, '1') == 1 && packets('8', ':', 3, 0x34, '1') == 1
                && packets('8', ':', 3, 0x36, '1') == 1 && packets('8', ':', 3, 0x38, '1') == 1);

        ShadowNativeBridge.reset();
        // Opening the dialog by itself pauses detection, seen as a packet ending in '0'.
        openDialog();   // detection paused while the dialog shows
        await("detection paused", () -> commands().contains(bytes('8', ':', 3, 0x38, '0')));
        ShadowNativeBridge.reset();
        editor.performClick();
        // Closing the editor turns detection off: the ball's flag clears, an off packet is sent
        // and no area is turned on again.
        dialog.findViewById(R.id.float_pressure_gun_guide_close).performClick();
        assertFalse(FloatBall.visible);
        await("detection off", () -> commands().contains(bytes('8', ':', 3, 0x38, '0')));
        assertEquals(0, packets('8', ':', 3, 0x32, '1'));
    }

    @Test
    public void screenCaptureFramesReachTheGunDialog() throws Exception {
        startMain();
        openAndCloseDialog();
        ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        ShadowActivity.IntentForResult consent = shadowOf(screen).getNextStartedActivityForResult();
        // ScreenActivity asks for screen-capture consent with request code 18 as soon as it is set
        // up.
        assertEquals(18, consent.requestCode);
        DebugLog.isDebug = true;
        // Debug logging is on only around the granted result, so any log line under "my_tag" in
        // that window comes from this path.
        shadowOf(screen).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        assertTrue(screen.isFinishing());
        // Without a real projection the display fails and polling stops within the 500 ms idle;
        // the log check then requires that no line with the "v0_1" prefix was written.
        idle(Duration.ofMillis(500));   // no projection here: the display fails, the poll ends
        DebugLog.isDebug = false;
        assertTrue(ShadowLog.getLogsForTag("my_tag").stream().noneMatch(l -> l.msg.startsWith("v0_1")));

        // A frame as ScreenCapturer hands it over on its worker thread; weapon area 1 reads M416.
        ShadowNativeBridge.reset();
        ShadowNativeBridge.setParseResult(3, 19);
        Bitmap frame = Bitmap.createBitmap(ScreenCapturer.screenWidth, ScreenCapturer.screenHeight, Bitmap.Config.ARGB_8888);
        // onCaptured is called from a separate thread, as the capturer delivers frames; join waits
        // at most 5 s, and the awaits that follow wait for the results on the main looper.
        Thread worker = new Thread(() -> ScreenCaptureController.getInstance().onCaptured(frame));
        worker.start();
        worker.join(5000);
        // The same packet as a pushed M416 record, 10, shows a captured frame takes the same path
        // to the server and the ball.
        awaitCommand(bytes('b', ':', 1, 10, 1));
        FloatBall ball = FloatBall.getInstance(MyApplication.getInstance());
        await("gun shown", () -> "M416".equals(text(ball, R.id.float_ball_gun)));
    }
}
