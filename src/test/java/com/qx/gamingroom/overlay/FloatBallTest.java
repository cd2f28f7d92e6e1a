/*
 * Exercises the FloatBall overlay singleton with MainActivity started by OverlayBase. It checks
 * whether the ball attaches to a window depending on the overlay permission, how dragging moves
 * its WindowManager position, and when a tap or the AI panel opens dialogs held by the activity.
 * Which app the ball sees in front is steered by replacing the shadow ActivityManager's process
 * list. Every touch goes through dispatchTouchEvent, so the ball's own touch handling decides
 * between a drag and a tap.
 */
package com.qx.gamingroom.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.views.FloatBall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;

/**
 * The floating ball: attached when overlays are allowed, dragged, tapped while a game is
 * in front (preset editor), its AI panel (gun dialog).
 */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest extends OverlayBase {

    /**
     * Replaces the shadow ActivityManager's process list with a single entry for this app's
     * package, so the importance the ball reads for the app is exactly the one given here; any
     * earlier entry is dropped.
     */
    private static void appImportance(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = MyApplication.getInstance().getPackageName();
        info.importance = importance;
        shadowOf((ActivityManager) MyApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    /**
     * Each call builds one event whose down time equals its event time at the given point,
     * dispatches it, then returns it to the pool, so a gesture is built one step per call.
     */
    private static void touch(FloatBall ball, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        ball.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void attachedOnlyWhenOverlaysAllowed() {
        ShadowSettings.setCanDrawOverlays(false);
        startMain();
        assertNull(FloatBall.getInstance(MyApplication.getInstance()).getParent());
        // The permission is read again on resume, so the test pauses and resumes the same activity
        // after allowing overlays instead of starting a second one.
        controller.pause();
        ShadowSettings.setCanDrawOverlays(true);
        controller.resume();
        assertNotNull(FloatBall.getInstance(MyApplication.getInstance()).getParent());
    }

    @Test
    public void dragMovesTheBallAndTapOpensTheEditorOnlyOverAGame() {
        startMain();
        MyApplication.getDeviceProfile().setConnectionState(1);
        FloatBall ball = FloatBall.getInstance(MyApplication.getInstance());
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) ball.getLayoutParams();
        int x = lp.x;
        int y = lp.y;
        // Down at (100,100), then up at (150,200): the window offset must move by the total finger
        // travel, x + 50 and y + 100, whatever the intermediate move reports.
        touch(ball, MotionEvent.ACTION_DOWN, 100, 100);
        touch(ball, MotionEvent.ACTION_MOVE, 130, 150);
        touch(ball, MotionEvent.ACTION_MOVE, 150, 200);
        touch(ball, MotionEvent.ACTION_UP, 150, 200);
        lp = (WindowManager.LayoutParams) ball.getLayoutParams();
        assertEquals(x + 50, lp.x);
        assertEquals(y + 100, lp.y);
        // Settling gives any posted tap handling time to run, so a still-null dialog shows the
        // drag was not also taken as a tap.
        settle();
        assertNull("a drag is no tap", activity.deviceDialog);

        // A tap while the app itself is in front does nothing.
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        touch(ball, MotionEvent.ACTION_DOWN, 150, 200);
        touch(ball, MotionEvent.ACTION_UP, 150, 200);
        settle();
        assertNull(activity.deviceDialog);

        // Over a game the tap opens the preset editor, and the ball steps aside.
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE);
        touch(ball, MotionEvent.ACTION_DOWN, 150, 200);
        touch(ball, MotionEvent.ACTION_UP, 150, 200);
        // The editor appears asynchronously, so this polls until the dialog both exists and is
        // showing.
        await("editor opened", () -> activity.deviceDialog != null && activity.deviceDialog.isShowing());
        assertEquals(android.view.View.GONE, ball.getVisibility());
    }

    @Test
    public void aiPanelTogglesTheGunDialog() {
        startMain();
        FloatBall ball = FloatBall.getInstance(MyApplication.getInstance());
        // The same AI view is clicked twice: the first click opens pressureGunDialog, the second
        // closes that same instance, which is why the close check needs no null test.
        ball.findViewById(R.id.float_ball_ai).performClick();
        await("gun dialog opened", () -> activity.pressureGunDialog != null && activity.pressureGunDialog.isShowing());
        ball.findViewById(R.id.float_ball_ai).performClick();
        await("gun dialog closed", () -> !activity.pressureGunDialog.isShowing());
    }
}
