/*
 * Checks what HomeFragment lists and how it shows it. setUp installs two games and creates two
 * local preset folders: one for an installed game and one for a package that is not installed.
 * Each test starts MainActivity and waits for the first fetch from StubHttpServer. With the
 * server's default replies the list holds two server presets followed by the two local ones, four
 * in all, and several tests rely on that count. Other tests switch to the grid, take the server
 * down or send an empty game list, and check the rows, popups, toasts and refresh panel that
 * follow.
 */
package com.qx.gamingroom.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MainActivity;
import com.qx.gamingroom.activity.PreviewActivity;
import com.qx.gamingroom.fragment.HomeFragment;
import com.qx.gamingroom.model.GameItem;
import com.qx.standin.StubHttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** Home list: server presets joined to games, local presets, list/grid switch, server down, empty list. */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {

    @BeforeClass
    public static void server() {
        StubHttpServer.start();
    }

    @Before
    public void setUp() throws Exception {
        Jobs.reset();
        // Road Racer is installed and matches a server preset; My Game gets the local folder p1,
        // and com.example.gone gets p2 without ever being installed.
        Jobs.install("com.example.racer", "Road Racer");
        Jobs.install("com.example.mygame", "My Game");
        Jobs.localPreset("com.example.mygame", "p1");
        Jobs.localPreset("com.example.gone", "p2");
    }

    @Test
    public void serverPresetsOfThisDeviceTypeThenLocalPresets() {
        MainActivity main = Jobs.startMain().get();
        ArrayList<GameItem> list = Jobs.home().getPresetList();
        String base = StubHttpServer.start();
        // Type-1 presets of the games without Chinese names (locale en_US), in server order.
        assertEquals(4, list.size());
        GameItem racer = list.get(0);
        GameItem shooter = list.get(1);
        // Fields are compared as one list, so a failure shows them all; Road Racer is installed in
        // setUp and Sky Shooter is not.
        assertEquals(Arrays.asList("Road Racer", 101, 0, true, base + "files/map.ini"),
                Arrays.asList(racer.getTitle(), racer.getGameId(), racer.getType(), racer.isLinked(), racer.getIniUrl()));
        assertEquals(Arrays.asList("Sky Shooter", 102, 0, false, base + "files/MapConfig.txt"),
                Arrays.asList(shooter.getTitle(), shooter.getGameId(), shooter.getType(), shooter.isLinked(), shooter.getMapConfigUrl()));
        // Then the local folders: installed game -> type 1, missing game -> type 3.
        TreeSet<String> local = new TreeSet<>();
        // The order of the local entries is not asserted, so they are collected into a sorted set;
        // the package that is not installed has an empty title, hence "/p2/3".
        for (GameItem item : list.subList(2, 4)) {
            local.add(item.getTitle() + "/" + item.getFolderName() + "/" + item.getType());
        }
        assertEquals("[/p2/3, My Game/p1/1]", local.toString());
        // Shown in the list; a server preset's row: preview, download, launch (installed), no rename.
        ListView lv = main.findViewById(R.id.lv_official_game);
        assertEquals(4, lv.getAdapter().getCount());
        // getView with a null row builds a fresh row for the first, server, preset.
        View row = lv.getAdapter().getView(0, null, lv);
        List<Integer> shown = new ArrayList<>();
        for (int id : new int[]{R.id.item_app_preview_preset, R.id.item_app_download_preset,
                R.id.item_app_launcher_preset, R.id.item_app_rename_preset}) {
            shown.add(row.findViewById(id).getVisibility());
        }
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE), shown);
    }

    @Test
    public void gridSwitchWithItsMenuIsKeptAcrossStarts() {
        MainActivity main = Jobs.startMain().get();
        Jobs.home();
        // The switch button flips the list view to the grid view; the grid shows the same four
        // items.
        main.findViewById(R.id.home_switch_preset_list).performClick();
        Jobs.idle();
        GridView grid = main.findViewById(R.id.gv_official_game);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lv_official_game).getVisibility());
        assertEquals(4, grid.getAdapter().getCount());
        // A grid tap opens the item's menu: preview, download, launch.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Jobs.idle();
        PopupWindow menu = Jobs.popup();
        ListView entries = menu.getContentView().findViewById(R.id.tip_lv);
        assertEquals(3, entries.getAdapter().getCount());
        // Entry 0 closes the menu and starts PreviewActivity.
        Jobs.tap(entries, 0);
        assertFalse(menu.isShowing());
        assertEquals(PreviewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A second start shows the grid straight away, so the choice outlives the first activity.
        MainActivity again = Jobs.startMain().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.gv_official_game).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.lv_official_game).getVisibility());
    }

    /** A shown row that started a server icon load, rebound to a game with its own icon, keeps that icon. */
    @Test
    public void reboundRowsKeepTheirItemsIcon() throws Exception {
        MainActivity main = Jobs.startMain().get();
        ArrayList<GameItem> list = Jobs.home().getPresetList();
        // Picks whichever local entry has its own icon.
        GameItem mine = list.get(2).getIcon() != null ? list.get(2) : list.get(3);
        for (int id : new int[]{R.id.lv_official_game, R.id.gv_official_game}) {
            AbsListView view = main.findViewById(id);
            Jobs.waitFor("rows shown", () -> view.getChildCount() > 0);
            View row = view.getChildAt(0);
            // The row is bound first to the server preset, which starts an icon load, and then
            // rebound to the local game.
            view.getAdapter().getView(0, row, view);
            view.getAdapter().getView(list.indexOf(mine), row, view);
            // About a second of real time and looper runs lets a late server icon load finish; the
            // row must still show the local icon.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                Jobs.idle();
            }
            assertSame(mine.getIcon(), ((ImageView) row.findViewById(R.id.item_app_icon)).getDrawable());
            // Flips to the grid, so the second loop pass checks the grid's rows.
            main.findViewById(R.id.home_switch_preset_list).performClick();
        }
    }

    @Test
    public void serverDownShowsRefreshPanelThenRefreshLoads() {
        StubHttpServer.setDown(true);
        MainActivity main = Jobs.startMain().get();
        View panel = main.findViewById(R.id.home_network_refresh_ll);
        Jobs.waitFor("refresh panel", () -> panel.getVisibility() == View.VISIBLE);
        // The failure toast ends with the error code -1001, and nothing is listed.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("-1001"));
        assertTrue(HomeFragment.getInstance().getPresetList().isEmpty());

        StubHttpServer.setDown(false);
        // The refresh button fetches again; once the list reaches four entries the panel is
        // hidden.
        main.findViewById(R.id.home_network_refresh_btn).performClick();
        Jobs.waitFor("list after refresh", () -> HomeFragment.getInstance().getPresetList().size() == 4);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void emptyGameListSaysNoData() {
        // A success reply with an empty data array must end in the no-data toast with -3003
        // appended.
        StubHttpServer.setReply("getGameList", "{\"code\":1000,\"message\":\"\",\"data\":[]}");
        MainActivity main = Jobs.startMain().get();
        String noData = main.getString(R.string.no_data_for_network_request) + "-3003";
        Jobs.waitFor("no-data toast", () -> noData.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(HomeFragment.getInstance().getPresetList().isEmpty());
    }
}
