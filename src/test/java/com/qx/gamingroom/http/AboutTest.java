/*
 * Exercises the About tab against StubHttpServer and Robolectric shadows. Each test resets shared
 * state through Jobs, starts MainActivity, opens the tab by clicking its tag, then taps rows and
 * checks the intents, dialogs, toasts, clipboard and files that follow. openTab returns the top
 * menu and child returns the list of whatever page the last row opened. Started activities are
 * popped one at a time from the shadow's queue, so each launching tap is paired with exactly one
 * read.
 */
package com.qx.gamingroom.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.AboutWebActivity;
import com.qx.gamingroom.activity.MainActivity;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.config.AppSettings;
import com.qx.gamingroom.config.UrlConfig;
import com.qx.gamingroom.fragment.AboutContactUSFragment;
import com.qx.standin.ShadowNativeBridge;
import com.qx.standin.StubHttpServer;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** About tab: header, menu, web pages, contact us (QR save, e-mail copy), settings, update row. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * A new activity is started for every test in setUp.
     */
    private MainActivity main;

    @BeforeClass
    public static void server() {
        StubHttpServer.start();
    }

    @Before
    public void setUp() {
        // Reset comes before the start, so the new activity sees a fresh server and bridge.
        Jobs.reset();
        main = Jobs.startMain().get();
    }

    @Test
    public void headerMenuAndPages() {
        // start() also returns the server's base URL, so the expected splash address is that base
        // followed by files/pic.png.
        String splash = StubHttpServer.start() + "files/pic.png";
        // Startup stores the splash URL in the key-value store, and its appearance shows that the
        // startup config fetch has finished.
        Jobs.waitFor("startup config", () -> splash.equals(MyApplication.getKvStore().getString(UrlConfig.splashUrlKey)));
        ListView menu = openTab();
        ImageView header = main.findViewById(R.id.about_title_iv);
        Jobs.waitFor("header image", () -> header.getDrawable() != null);
        // Seven rows; the tests tap rows 1 through 6.
        assertEquals(7, menu.getAdapter().getCount());

        // Each tap on a web page row is followed by one assertPage, which pops exactly the
        // activity that tap started.
        Jobs.tap(menu, 4);
        assertPage(UrlConfig.privacyPolicyUrl);
        Jobs.tap(menu, 5);
        assertPage(UrlConfig.userAgreementUrl);
        // The update row: the version fetch sits behind a flavor check that never holds, so no dialog.
        Jobs.tap(menu, 6);
        assertNull(ShadowDialog.getLatestDialog());

        Jobs.tap(menu, 1);
        ListView faq = child();
        Jobs.tap(faq, 0);
        assertPage(UrlConfig.faqUrl);
        Jobs.tap(faq, 1);
        assertPage(UrlConfig.feedbackSurveyUrl);
        // Back must return to the top menu, shown again after the FAQ page.
        main.findViewById(R.id.about_base_back).performClick();
        Jobs.idle();
        assertTrue(menu.isShown());
    }

    @Test
    public void contactUsSavesQrCodeAndCopiesEmail() throws Exception {
        // The static URL is restored in the finally block, so later tests in the same process see
        // the original value.
        String qr = UrlConfig.publicAccountQrUrl;
        // The QR image's own host (files.example) is not reachable here: the stand-in serves one.
        UrlConfig.publicAccountQrUrl = StubHttpServer.start() + "files/pic.png";
        try {
            Jobs.tap(openTab(), 2);
            ListView contact = child();
            // Pictures taken by a plain file: the save fails and says so; once it is gone, it saves.
            File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
            assertTrue(pictures.createNewFile());
            // First pass: the plain file blocks the save and the fail toast is expected, then the
            // file is deleted. Second pass: the save succeeds. The second delete targets a folder
            // that now holds the image, so it leaves the folder in place and the check below still
            // finds the image.
            for (int said : new int[] {R.string.common_save_fail, R.string.common_save_success}) {
                Jobs.tap(contact, 0);
                PopupWindow popup = Jobs.popup();
                View save = popup.getContentView().findViewById(R.id.about_contact_us_download_qr_code);
                // The save button gets its click listener only once the QR image has loaded, so
                // the test waits for the listener before clicking.
                Jobs.waitFor("QR image", save::hasOnClickListeners);
                save.performClick();
                assertEquals(main.getString(said), ShadowToast.getTextOfLatestToast());
                assertFalse(popup.isShowing());
                pictures.delete();
            }
            assertTrue(new File(pictures, "qr_code_official_accounts.jpg").length() > 0);
        } finally {
            UrlConfig.publicAccountQrUrl = qr;
        }

        // child() still returns the contact page's list, and its row 2 copies the support address
        // to the clipboard.
        Jobs.tap(child(), 2);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.about_contact_us_copy), ShadowToast.getTextOfLatestToast());
    }

    /** The contact page as the fragment manager rebuilds it (no arguments) still copies the e-mail. */
    @Test
    public void contactUsRebuiltByTheFragmentManager() {
        // Fragment.instantiate passes no arguments, the same way the fragment manager recreates a
        // page.
        Fragment page = Fragment.instantiate(main, AboutContactUSFragment.class.getName());
        // commitNow adds the page synchronously, so its list exists before child() reads it.
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_screenshot_fl, page).commitNow();
        Jobs.tap(child(), 2);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void settings() throws Exception {
        Jobs.tap(openTab(), 3);
        ListView settings = child();

        // Overlay permission not allowed: its system screen.
        Jobs.tap(settings, 0);
        // Overlay permission is not granted here, so the row opens the system permission screen
        // for this package.
        Intent overlay = shadowOf(main).getNextStartedActivity();
        assertEquals(Arrays.asList(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, "package:com.qx.gamingroom"),
                Arrays.asList(overlay.getAction(), overlay.getDataString()));

        // Developer settings: off -> the device info screen; on -> developer options.
        Jobs.tap(settings, 1);
        assertEquals(Settings.ACTION_DEVICE_INFO_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // Turning on the global development setting changes where the same row leads.
        Settings.Global.putInt(main.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        Jobs.tap(settings, 1);
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // Exit server asks first (its confirm ends the process); cancel leaves the server running.
        Jobs.tap(settings, 2);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.dialog_btn_cancel).performClick();
        assertFalse(ask.isShowing());
        // Cancel must send nothing to the bridge; the command list must not contain "9".
        assertFalse(ShadowNativeBridge.getCommands().contains("9"));

        // Clear image cache.
        File stale = Jobs.glideCacheFile();
        Jobs.tap(settings, 3);
        assertEquals(main.getString(R.string.about_setting_image_cache_cleared), ShadowToast.getTextOfLatestToast());
        Jobs.waitFor("disk cache cleared", () -> !stale.exists());

        // Hide-float switch, kept in the store.
        SwitchButton hide = settings.getAdapter().getView(4, null, settings).findViewById(R.id.about_item_sb);
        assertEquals(View.VISIBLE, hide.getVisibility());
        hide.performClick();
        assertTrue(AppSettings.getInstance().hideFloatWindow);
        assertTrue(MyApplication.getKvStore().getBoolean("about_setting_hide_float"));

        // Overlay permission allowed: said so (in the app's overlay message, now that it may draw one).
        ShadowSettings.setCanDrawOverlays(true);
        // With overlays allowed, the same row shows the app's overlay message dialog instead of
        // starting an activity.
        Jobs.tap(settings, 0);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.toast_dialog_tv);
        assertEquals(main.getString(R.string.open_floating_window_permissions_success), message.getText().toString());
    }

    private ListView openTab() {
        main.findViewById(R.id.tag_about).performClick();
        Jobs.idle();
        return main.findViewById(R.id.about_lv);
    }

    /** The list of the page that a menu row opened. */
    private ListView child() {
        Jobs.idle();
        return main.findViewById(R.id.about_info_lv);
    }

    private void assertPage(String url) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Class name and URL are compared as one list, so a failure shows both values.
        assertEquals(Arrays.asList(AboutWebActivity.class.getName(), url),
                Arrays.asList(intent.getComponent().getClassName(), intent.getStringExtra("url")));
    }
}
