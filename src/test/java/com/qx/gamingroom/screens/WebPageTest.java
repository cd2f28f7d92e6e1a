/*
 * Checks that clicking the FAQ entry on MainActivity's home tab starts AboutWebActivity, and that
 * the page built from that intent shows "Common questions" as its title and loads
 * UrlConfig.faqUrl. The stub HTTP server starts once for the class, and the native bridge shadow
 * is reset before each test.
 */
package com.qx.gamingroom.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.AboutWebActivity;
import com.qx.gamingroom.activity.MainActivity;
import com.qx.gamingroom.config.UrlConfig;
import com.qx.standin.ShadowNativeBridge;
import com.qx.standin.StubHttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A web page: the home tab's "Common questions" link opens it with its title and url. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @BeforeClass
    public static void server() {
        StubHttpServer.start();
    }

    @Before
    public void reset() {
        // The bridge shadow keeps its state in static fields, so it is reset here to stop one
        // test's commands or settings reaching the next.
        ShadowNativeBridge.reset();
    }

    @Test
    public void pageOpensWithTitleAndLoadsUrl() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks MainActivity posted during setup, so its views are ready before the
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.home_guide_faq).performClick();
        // Robolectric records the started intent but launches nothing, so the page below is built
        // by hand from this same intent and its extras.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutWebActivity.class.getName(), next.getComponent().getClassName());

        AboutWebActivity page = Robolectric.buildActivity(AboutWebActivity.class, next).setup().get();
        assertEquals("Common questions", ((TextView) page.findViewById(R.id.about_web_tv)).getText().toString());
        WebView web = page.findViewById(R.id.about_web_wv);
        assertEquals(UrlConfig.faqUrl, shadowOf(web).getLastLoadedUrl());
    }
}
