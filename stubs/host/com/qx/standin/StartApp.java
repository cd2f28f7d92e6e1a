/*
 * The app's start, run on Robolectric (the host) as a person would start it; not a test of the
 * suite (surefire's default name patterns leave it out). Run it with
 *   mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * It opens the launcher activity, agrees to the privacy policy, passes the overlay-permission
 * prompt (grants the permission in the settings screen), follows into MainActivity and opens each
 * of its three tabs, saving a screenshot of every screen under <build dir>/screens/ (a phone of
 * 411x731 dp at xhdpi).
 */
package com.qx.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MainActivity;
import com.qx.gamingroom.activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {

    @BeforeClass
    public static void server() {
        StubHttpServer.start();
    }

    /** The build directory's screens/ folder (-DbuildDir=... on the mvn command line moves it). */
    private static final File SCREENS = new File(System.getProperty("buildDir",
            System.getProperty("user.dir") + "/target"), "screens");

    @Test
    public void start() throws IOException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        idle(Duration.ofMillis(500));

        // First run: the privacy policy dialog over the splash.
        Dialog policy = ShadowDialog.getLatestDialog();
        save("1_splash_privacy", splash, policy);
        policy.findViewById(R.id.dialog_btn_yes).performClick();
        idle(Duration.ZERO);

        // No overlay permission yet: the prompt, whose confirm opens the system settings screen.
        Dialog prompt = ShadowDialog.getLatestDialog();
        save("2_overlay_prompt", splash, prompt);
        prompt.findViewById(R.id.dialog_btn_sure).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertNotNull("the settings screen was not opened", settings);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals(1234, settings.requestCode);

        // The person allows the overlay there and comes back.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_OK, null);
        idle(Duration.ofMillis(1600));

        Intent mainIntent = shadowOf(splash).getNextStartedActivity();
        assertNotNull("MainActivity was not started", mainIntent);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        idle(Duration.ofSeconds(3));
        save("3_main", main);

        int[] tabs = {R.id.tag_recommend, R.id.tag_home, R.id.tag_about};
        String[] names = {"4_tab_recommend", "5_tab_home", "6_tab_about"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            idle(Duration.ofSeconds(3));
            save(names[i], main);
        }
    }

    /** Runs the main looper for the given time, giving the app's background threads time too. */
    private static void idle(Duration time) {
        long end = System.currentTimeMillis() + Math.max(300, time.toMillis());
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Draws the activity's window and, dimmed beneath it, each dialog's window on top. */
    private static void save(String name, Activity activity, Dialog... dialogs) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.jumpDrawablesToCurrentState();
        decor.draw(canvas);
        for (Dialog dialog : dialogs) {
            View view = dialog.getWindow().getDecorView();
            view.jumpDrawablesToCurrentState();
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((decor.getWidth() - view.getWidth()) / 2f, (decor.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        SCREENS.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
