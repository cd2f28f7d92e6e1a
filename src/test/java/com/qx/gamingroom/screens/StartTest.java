/*
 * Walks through the app's start under Robolectric. SplashActivity shows the privacy consent, then
 * the overlay-permission prompt, then starts MainActivity, whose three tabs each show their own
 * fragment. State carries over between launches within a test: a second launch after consent, with
 * overlays allowed, skips both dialogs, while a declined consent brings the same consent dialog
 * back. The main looper is idled or advanced by hand after every step, because dialogs, the
 * delayed start of MainActivity and fragment changes run as posted work.
 */
package com.qx.gamingroom.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MainActivity;
import com.qx.gamingroom.activity.SplashActivity;
import com.qx.gamingroom.fragment.AboutFragment;
import com.qx.gamingroom.fragment.HomeFragment;
import com.qx.gamingroom.fragment.RecommendFragment;
import com.qx.gamingroom.views.ConfirmDialog;
import com.qx.gamingroom.views.PrivacyPolicyDialog;
import com.qx.standin.ShadowNativeBridge;
import com.qx.standin.StubHttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/** The start: launcher, privacy consent, overlay prompt, MainActivity and its three tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() {
        StubHttpServer.start();
    }

    @Before
    public void reset() {
        ShadowNativeBridge.reset();
    }

    /**
     * Starts the splash as the launcher would and runs its posted work, so the first dialog is
     * already showing when the helper returns.
     */
    private static SplashActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    @Test
    public void launcherPassesConsentAndOverlayPromptIntoMain() {
        SplashActivity splash = launch();
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy instanceof PrivacyPolicyDialog && policy.isShowing());

        policy.findViewById(R.id.dialog_btn_yes).performClick();
        assertFalse(policy.isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof ConfirmDialog && prompt.isShowing());

        prompt.findViewById(R.id.dialog_btn_sure).performClick();
        // Confirming the prompt opens the system overlay-permission screen for this package with
        // request code 1234, and the splash then waits for its result.
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals("package:com.qx.gamingroom", settings.intent.getDataString());
        assertEquals(1234, settings.requestCode);

        // Overlays are allowed before the result is delivered, so the splash sees the permission
        // granted; the 1500 ms idle then lets the delayed start of MainActivity run.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(main, HomeFragment.class, "home");

        // A later launch remembers the consent and, with the overlay allowed, goes straight on.
        ShadowDialog.reset();
        // Dialogs were reset just before this launch, so any dialog found now would belong to it;
        // none appears, yet the start of MainActivity still waits 1500 ms.
        SplashActivity again = launch();
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void declineClosesSplashAndAsksAgainNextTime() {
        SplashActivity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_no).performClick();
        assertTrue(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The declined consent was not stored, so a fresh launch shows the privacy dialog again.
        ShadowDialog.reset();
        launch();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyPolicyDialog);
    }

    @Test
    public void eachTabShowsItsFragment() {
        // MainActivity opens on the home tab, and each click is followed by an idle so the
        // fragment transaction has run before the check.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tag_recommend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(main, RecommendFragment.class, "recommend");
        main.findViewById(R.id.tag_about).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(main, AboutFragment.class, "about");
        main.findViewById(R.id.tag_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(main, HomeFragment.class, "home");
    }

    /** The tab's fragment is added under its tag and its view is the top one of the container. */
    private static void assertShown(MainActivity main, Class<? extends Fragment> type, String tag) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        assertTrue(type.isInstance(fragment) && fragment.isVisible());
        ViewGroup container = main.findViewById(R.id.main_screenshot_fl);
        // The last child of main_screenshot_fl is drawn on top, so this checks that the tab's view
        // is the one in front, not merely added somewhere in the container.
        assertSame(fragment.getView(), container.getChildAt(container.getChildCount() - 1));
    }
}
