package com.qx.gamingroom.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.model.KeyBinding;
import com.qx.gamingroom.views.ToastDialog;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * App messages (an overlay ToastDialog when overlays are allowed, else a system Toast)
 * and the analytics events EventTracker sends.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends OverlayBase {

    /**
     * Reads the text a ToastDialog shows in its single message view.
     */
    private static String text(Dialog d) {
        return ((TextView) d.findViewById(R.id.toast_dialog_tv)).getText().toString();
    }

    @Test
    public void messagesUseTheOverlayDialogOrAToast() {
        // No activity is started: the message path runs from the application alone.
        MyApplication.showMessage("one", false);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof ToastDialog);
        assertEquals("one", text(first));
        MyApplication.showMessage("two", true);
        Dialog second = ShadowDialog.getLatestDialog();
        // A second message closes the first dialog rather than stacking another on top.
        assertFalse("one message at a time", first.isShowing());
        assertEquals("two", text(second));
        // Shown with the long flag, the second message is still up after 3000 ms and gone after
        // 3600 ms, so its timeout lies between the two, at 3.5 s per the assertion text.
        idle(Duration.ofMillis(3000));
        assertTrue("a long message stays 3.5 s", second.isShowing());
        idle(Duration.ofMillis(600));
        assertFalse(second.isShowing());

        ShadowSettings.setCanDrawOverlays(false);
        MyApplication.showMessage("three", false);
        assertEquals("three", ShadowToast.getTextOfLatestToast());
        // With overlays disallowed no new dialog is made, so the latest dialog is still the second
        // one.
        assertSame(second, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aboutMenuTapSendsAButtonEvent() {
        startMain();
        activity.findViewById(R.id.tag_about).performClick();
        // The about page is shown after a short looper step, so the menu list exists only after
        // this idle.
        idle(Duration.ofMillis(100));
        ListView menu = activity.findViewById(R.id.about_lv);
        ListAdapter adapter = menu.getAdapter();
        int row = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((KeyBinding) adapter.getItem(i)).getId() == 6) {   // "update": shows nothing without an update
                row = i;
            }
        }
        // Cleared right before the click, so only events caused by that click count.
        MobclickAgent.sentEvents.clear();
        menu.performItemClick(adapter.getView(row, null, menu), row, row);
        assertTrue(MobclickAgent.sentEvents.toString(), MobclickAgent.sentEvents.contains("OnBtnClick"));
    }
}
