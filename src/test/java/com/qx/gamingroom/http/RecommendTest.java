/*
 * Each test starts a fresh MainActivity, opens the recommend tab with openTab and waits on the
 * tab's views while the getPro request completes. Replies are changed with StubHttpServer.setDown
 * or setReply before the tab opens. Clicks are checked through the next started intent:
 * assertWebPage expects an AboutWebActivity with url and title extras, assertBrowser an
 * ACTION_VIEW with the link as its data.
 */
package com.qx.gamingroom.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.AboutWebActivity;
import com.qx.gamingroom.activity.MainActivity;
import com.qx.standin.StubHttpServer;
import com.stx.xhb.xbanner.XBanner;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Recommend tab: getPro split into banners (turning by themselves) and products; links open in
 * AboutWebActivity (static.example) or a browser; the refresh panel when the server is down or answers nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    private MainActivity main;

    @BeforeClass
    public static void server() {
        StubHttpServer.start();
    }

    @Before
    public void setUp() {
        Jobs.reset();
        main = Jobs.startMain().get();
    }

    @Test
    public void bannersAndProductsOpenTheirLinks() {
        openTab();
        XBanner banner = main.findViewById(R.id.xbanner);
        GridView products = main.findViewById(R.id.recommend_product_gv);
        // The default getPro answer yields two banners and two products.
        Jobs.waitFor("banners and products", () -> banner.getChildCount() == 2 && products.getAdapter().getCount() == 2);
        View first = products.getAdapter().getView(0, null, products);
        assertEquals("Gamepad X", ((TextView) first.findViewById(R.id.item_product_name)).getText().toString());
        // The banners turn by themselves.
        Jobs.waitFor("second banner", () -> banner.getChildAt(1).isShown());

        // Banner 0 and product 0 link to static.example pages and open AboutWebActivity with the
        // item's title; banner 1 and product 1 link elsewhere and go to a browser.
        banner.getChildAt(0).performClick();
        assertWebPage("https://static.example/news.html", "News");
        banner.getChildAt(1).performClick();
        assertBrowser("https://shop.example/pad");
        products.performItemClick(first, 0, 0);
        assertWebPage("https://static.example/pad.html", "Gamepad X");
        products.performItemClick(products.getAdapter().getView(1, null, products), 1, 1);
        assertBrowser("https://shop.example/grip");
    }

    @Test
    public void serverDownShowsRefreshPanelThenRefreshLoads() {
        // The server is down before the tab opens, so the first getPro fails; it is up again
        // before the tap, so the same panel's refresh button reloads successfully.
        StubHttpServer.setDown(true);
        View panel = openTab().findViewById(R.id.home_network_refresh_ll);
        Jobs.waitFor("refresh panel", () -> panel.isShown());

        StubHttpServer.setDown(false);
        panel.findViewById(R.id.home_network_refresh_btn).performClick();
        GridView products = main.findViewById(R.id.recommend_product_gv);
        Jobs.waitFor("products", () -> products.getAdapter().getCount() == 2);
        // A successful reload hides the panel.
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void emptyAnswerShowsRefreshPanel() {
        // A success code with an empty data list is still treated as nothing to show.
        StubHttpServer.setReply("getPro", "{\"code\":1000,\"message\":\"\",\"data\":[]}");
        View panel = openTab().findViewById(R.id.home_network_refresh_ll);
        Jobs.waitFor("refresh panel", () -> panel.isShown());
        assertEquals(0, ((GridView) main.findViewById(R.id.recommend_product_gv)).getAdapter().getCount());
    }

    /** The tab's view (its refresh panel shares its id with the home tab's). */
    private View openTab() {
        main.findViewById(R.id.tag_recommend).performClick();
        Jobs.idle();
        // The fragment tagged "recommend" is searched instead of the activity, because
        // main.findViewById would find the home tab's panel with the same id.
        return main.getSupportFragmentManager().findFragmentByTag("recommend").getView();
    }

    private void assertWebPage(String url, String title) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList(url, title), Arrays.asList(intent.getStringExtra("url"), intent.getStringExtra("title")));
    }

    private void assertBrowser(String url) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Arrays.asList(Intent.ACTION_VIEW, url), Arrays.asList(intent.getAction(), intent.getDataString()));
    }
}
