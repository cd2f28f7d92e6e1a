package com.qx.gamingroom.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManager;
import android.widget.ImageView;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MainActivity;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.views.FloatMouseView;
import com.qx.standin.ShadowNativeBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The mouse cursor overlay driven by server records (mode keys 251, mouse buttons 252 and
 * position records 52), on a screen without a display cutout.
 */
@RunWith(RobolectricTestRunner.class)
public class MouseOverlayTest extends OverlayBase {

    @Test
    public void serverRecordsShowSwitchMoveAndHideTheCursor() {
        startMain();
        FloatMouseView mouse = FloatMouseView.getInstance(MyApplication.getInstance());
        ImageView icon = mouse.findViewById(R.id.float_mouse_iv);

        // Mode '1' toggles the cursor window on and reports it.
        ShadowNativeBridge.reset();
        // Mode '1' toggles: the first such record shows the cursor, the next removes it.
        push(49, 0, 251, 1, '1', 0);
        await("cursor shown", () -> mouse.getParent() != null);
        awaitCommand(bytes('c', ':', '1', '1', '1', 0));

        // Position record: x 0x012C (300, high byte in 2) and y 200; moveTo gets (y, x).
        push(52, 0, 1, 0x2C, 0, 200);
        // Decoded as x = 1 x 256 + 0x2C = 300 and y = 0 x 256 + 200 = 200; as moveTo takes (y, x),
        // the window ends at x 200, y 300.
        await("cursor moved", () -> ((WindowManager.LayoutParams) mouse.getLayoutParams()).x == 200
                && ((WindowManager.LayoutParams) mouse.getLayoutParams()).y == 300);

        // Mode '3' switches to the moba icon and back, each reported.
        ShadowNativeBridge.reset();
        push(49, 0, 251, 1, '3', 0);
        awaitCommand(bytes('c', ':', '1', '1', '3', 0));
        // The icon's tag tells which image is shown; a second mode '3' switches back to "default".
        assertEquals("moba", icon.getTag());
        ShadowNativeBridge.reset();
        push(49, 0, 251, 1, '3', 0);
        awaitCommand(bytes('c', ':', '1', '1', '1', 0));
        assertEquals("default", icon.getTag());

        // A mouse-button record (252) plays the click animation on the shown cursor's icon: seen
        // task by task, as the animation ends a few frames later.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Pushed without settle: settling would idle the looper through the whole animation,
        // leaving getAnimation null again before the check.
        ShadowNativeBridge.pushServerData(49, 0, 252, 1, 0, 0);
        long end = System.currentTimeMillis() + 5000;
        // Runs one main-looper task at a time and yields while nothing is queued, so the listener
        // thread can post its work; the loop stops as soon as the animation is attached or 5 s
        // pass.
        while (icon.getAnimation() == null && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.yield();
            } else {
                looper.runOneTask();
            }
        }
        assertNotNull("click animated", icon.getAnimation());

        // Mode '1' again removes it.
        ShadowNativeBridge.reset();
        push(49, 0, 251, 1, '1', 0);
        await("cursor removed", () -> mouse.getParent() == null);
        awaitCommand(bytes('c', ':', '1', '0', '1', 0));

        // Turning to portrait (202005, from the service) hides it and reports "off".
        ShadowNativeBridge.reset();
        push(49, 0, 251, 1, '1', 0);
        await("cursor shown", () -> mouse.getParent() != null);
        // 202005 is sent straight to MainActivity's handler; the cursor is removed and reported
        // with a '0' last byte, unlike the '1' sent when the mode record removes it.
        MainActivity.mainHandler.sendEmptyMessage(202005);
        await("cursor hidden", () -> mouse.getParent() == null);
        awaitCommand(bytes('c', ':', '1', '0', '0', 0));
    }
}
