/*
 * Holds the steps the http tests share: resetting StubHttpServer and ShadowNativeBridge, starting
 * MainActivity, running the main looper, installing games, creating preset and cache files, and
 * tapping list rows and reading popups. waitFor is the only helper that moves the looper's clock
 * forward and also sleeps for real, so it covers both delayed posts and work finishing on other
 * threads; idle runs only what is already due. Tests call reset before startMain, and install and
 * localPreset before the activity first reads the list.
 */
package com.qx.gamingroom.http;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.qx.gamingroom.activity.MainActivity;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.fragment.HomeFragment;
import com.qx.gamingroom.model.AppInfo;
import com.qx.standin.ShadowNativeBridge;
import com.qx.standin.StubHttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Shared steps of the issue-7 tests. */
final class Jobs {

    /**
     * Only static helpers; no instances.
     */
    private Jobs() {
    }

    /** The HTTP stand-in answering from its data files, the input server running. */
    static void reset() {
        StubHttpServer.reset();
        ShadowNativeBridge.reset();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (its clock too) until the condition holds; fails after about 15 s. */
    static void waitFor(String what, Callable<Boolean> condition) {
        // Each of the 300 rounds moves looper time 50 ms and sleeps 50 ms, so the loop gives up
        // after 15 s of looper time and at least 15 s of real time.
        try {
            for (int i = 0; i < 300; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            // An exception from the condition becomes an AssertionError labelled with what was
            // being waited for.
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for: " + what);
    }

    static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs what the activity's startup queued before the caller inspects it.
        idle();
        return main;
    }

    /** The newest home tab, once its first fetch (2 s after start) has filled the list. */
    static HomeFragment home() {
        // getInstance is read after the wait, so it returns the instance whose list has been
        // filled.
        waitFor("preset list", () -> HomeFragment.getInstance().getPresetList().size() > 0);
        return HomeFragment.getInstance();
    }

    static void grantStorage() {
        // Grants both storage permissions to the application.
        shadowOf(MyApplication.getInstance()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** An installed game, also in deviceList as SplashActivity loads it. */
    static void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(MyApplication.getInstance().getPackageManager()).installPackage(info);
        // Both the package manager and deviceList get the game, so code that reads either one sees
        // it as installed.
        MyApplication.getInstance().deviceList.add(new AppInfo(label, pkg));
    }

    /** A preset saved on the phone: map_config/<device type>/<pkg>/<name>/MapConfig.txt. */
    static File localPreset(String pkg, String name) throws Exception {
        File file = new File(MyApplication.getInstance().getMapConfigFilePath(pkg, name, true));
        // createNewFile returns false for an existing file, and the alternative keeps a repeated
        // call from failing.
        assertTrue(file.createNewFile() || file.exists());
        return file;
    }

    /**
     * A file put into Glide's disk cache folder. Glide is a process-wide singleton: its folder is
     * that of the context it was first built with, maybe an earlier test's.
     */
    static File glideCacheFile() throws Exception {
        // Uses Glide's own context to find the cache folder, because that context can differ from
        // the current application.
        File file = new File(Glide.get(MyApplication.getInstance()).getContext().getCacheDir(), "image_manager_disk_cache/stale.0");
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile() || file.exists());
        return file;
    }

    static void tap(ListView list, int position) {
        // The position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    static PopupWindow popup() {
        PopupWindow popup = shadowOf(MyApplication.getInstance()).getLatestPopupWindow();
        // Fails unless the newest popup is still showing.
        assertTrue(popup.isShowing());
        return popup;
    }
}
