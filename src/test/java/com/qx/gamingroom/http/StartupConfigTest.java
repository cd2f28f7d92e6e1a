/*
 * Calls MyApplication.onCreate twice against different getAppAndroidInit replies and checks two
 * effects: the splash URL stored under UrlConfig.splashUrlKey, and whether the image cache file
 * made by Jobs.glideCacheFile survives. The first run uses StubHttpServer's default reply, the
 * second a reply set with setReply whose is_images_cache_clear is 0.
 */
package com.qx.gamingroom.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.config.UrlConfig;
import com.qx.standin.StubHttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Startup config: MyApplication.onCreate asks getAppAndroidInit and applies its first entry. */
@RunWith(RobolectricTestRunner.class)
public class StartupConfigTest {

    @BeforeClass
    public static void server() {
        StubHttpServer.start();
    }

    @Before
    public void setUp() {
        Jobs.reset();
    }

    @Test
    public void startStoresSplashUrlAndClearsImageCacheWhenAsked() throws Exception {
        MyApplication app = MyApplication.getInstance();
        String splash = StubHttpServer.start() + "files/pic.png";

        // The stand-in's answer: its splash image URL, and clear the image cache.
        File stale = Jobs.glideCacheFile();
        // Removing the key first keeps the wait below from passing on a value stored earlier.
        MyApplication.getKvStore().remove(UrlConfig.splashUrlKey);
        app.onCreate();
        Jobs.waitFor("image cache cleared", () -> !stale.exists());
        Jobs.waitFor("splash URL stored", () -> splash.equals(MyApplication.getKvStore().getString(UrlConfig.splashUrlKey)));

        // An answer that does not ask for a clear keeps the cache.
        StubHttpServer.setReply("getAppAndroidInit", "{\"code\":1000,\"message\":\"\",\"data\":"
                + "[{\"eng_splash_url\":\"http://img.example/s.png\",\"is_images_cache_clear\":0}]}");
        // The cache file is made again after the first run deleted it; stale still names that same
        // path.
        Jobs.glideCacheFile();
        app.onCreate();
        Jobs.waitFor("new splash URL stored", () -> "http://img.example/s.png".equals(MyApplication.getKvStore().getString(UrlConfig.splashUrlKey)));
        // A deletion that must not happen cannot be awaited, so the pause gives a late clear time
        // to happen before the file is checked.
        Thread.sleep(300);
        assertTrue("cache kept", stale.exists());
    }
}
