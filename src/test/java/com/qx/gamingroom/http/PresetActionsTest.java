/*
 * Drives the home tab's preset list in MainActivity under Robolectric and checks each row action
 * by its effects: files written, moved or deleted under the app's map folders, commands and map
 * bytes captured by ShadowNativeBridge, toasts, dialogs, popups and started intents. setUp builds
 * the state every test shares: three installed packages, two local presets (one for a package
 * never installed), a started MainActivity and a home fragment told the input server is running.
 * ShadowNativeBridge is cleared twice there, so each test sees only its own commands. The helpers
 * item, row and click find an entry in home.getPresetList(), build its list row through the
 * adapter and tap a button on it, then let queued work run. waitApplied blocks until exactly the
 * two apply commands have been sent.
 */
package com.qx.gamingroom.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MainActivity;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.activity.PreviewActivity;
import com.qx.gamingroom.fragment.HomeFragment;
import com.qx.gamingroom.keymap.SocketClient;
import com.qx.gamingroom.model.AppInfo;
import com.qx.gamingroom.model.GameItem;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Home presets: download and apply, launch, rename, related game, delete, add/remove game, preview. */
@RunWith(RobolectricTestRunner.class)
public class PresetActionsTest {

    /**
     * Fixed bytes written as local presets, so later reads can be compared byte for byte with what
     * was applied or moved.
     */
    private static final byte[] P1 = {1, 2, 3, 4};
    private static final byte[] P2 = {5, 6, 7};

    private MainActivity main;
    private HomeFragment home;
    /**
     * Path of the global map config, read after the first resume; applying a preset writes it here
     * and names it in the "5:" command that waitApplied expects.
     */
    private String global;

    /**
     * Later calls to StubHttpServer.start in the tests use its return value as the base URL, e.g.
     * base + "files/pic.png".
     */
    @BeforeClass
    public static void server() {
        StubHttpServer.start();
    }

    /** Started with storage access, list loaded, controller connected, the input server "running". */
    @Before
    public void setUp() throws Exception {
        Jobs.reset();
        Jobs.grantStorage();
        Jobs.install("com.example.racer", "Road Racer");
        Jobs.install("com.example.mygame", "My Game");
        Jobs.install("com.example.other", "Other Game");
        Files.write(Jobs.localPreset("com.example.mygame", "p1").toPath(), P1);
        // p1 belongs to an installed package, while p2 belongs to com.example.gone, which is never
        // installed; that gives the entry with an empty title that relatedGameDeleteAddAndRemove
        // finds with item("", "p2").
        Files.write(Jobs.localPreset("com.example.gone", "p2").toPath(), P2);
        main = Jobs.startMain().get();
        // The first resume puts the server files in place (which makes qx/ for the global map).
        Jobs.waitFor("server files step", () -> ShadowToast.getTextOfLatestToast() != null);
        home = Jobs.home();
        global = MyApplication.getInstance().getGlobalMapConfigPath();
        // Cleared before the connection state and the "running" message, so the commands awaited
        // below come only from what those two steps trigger.
        ShadowNativeBridge.reset();
        MyApplication.getDeviceProfile().setConnectionState(1);
        // Posting 202009 with the text "running" to the fragment's handler and letting it run
        // leaves the activation guide hidden, as the next assertion checks.
        home.mHandler.obtainMessage(202009, "running").sendToTarget();
        Jobs.idle();
        assertEquals(View.GONE, main.findViewById(R.id.home_guide_active_ll).getVisibility());
        // The start commands ("5:", "2:", "3:", four channel requests) out of the way.
        Jobs.waitFor("start commands", () -> ShadowNativeBridge.getCommands().size() >= 7);
        ShadowNativeBridge.reset();
    }

    @Test
    public void downloadBothFormsAppliesThem() throws Exception {
        String ok = main.getString(R.string.home_download_preset_success);
        // Each title must end with identical bytes in three places: the global map file, what
        // ShadowNativeBridge.getMapData received, and the item's own local file.
        for (String title : Arrays.asList("Road Racer", "Sky Shooter")) { // ini, MapConfig.txt
            GameItem item = item(title, null);
            // Cleared on every pass, so the toast wait and waitApplied see only this title's
            // download.
            ShadowNativeBridge.reset();
            ShadowToast.reset();
            click(item, R.id.item_app_download_preset);
            Jobs.waitFor(title, () -> ok.equals(ShadowToast.getTextOfLatestToast()));
            waitApplied();
            byte[] applied = Files.readAllBytes(new File(global).toPath());
            assertTrue(applied.length > 0);
            assertArrayEquals(applied, ShadowNativeBridge.getMapData());
            assertArrayEquals(applied, Files.readAllBytes(item.getLocalFile().toPath()));
        }
        // A downloaded server preset: delete drops only the file, download is offered again.
        GameItem racer = item("Road Racer", null);
        // The File is kept before deleting, because the item may no longer report it once the
        // preset is gone.
        File file = racer.getLocalFile();
        click(racer, R.id.item_app_delete_preset);
        assertFalse(file.exists());
        // row builds a fresh view from the adapter, so the download button's visibility reflects
        // the item after the delete.
        assertEquals(View.VISIBLE, row(racer).findViewById(R.id.item_app_download_preset).getVisibility());
    }

    @Test
    public void downloadAnsweredNotFoundFails() throws Exception {
        String fail = main.getString(R.string.home_download_preset_fail);
        GameItem item = item("Sky Shooter", null);
        // The server no longer has the file: it answers 404.
        System.setProperty("qx.stubData", Files.createTempDirectory("gone").toString());
        try {
            click(item, R.id.item_app_download_preset);
            Jobs.waitFor("fail toast", () -> fail.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.clearProperty("qx.stubData");
        }
        // A failed download must send no command and must not create the global map.
        assertTrue(ShadowNativeBridge.getCommands().isEmpty());
        assertFalse(new File(global).exists());
    }

    @Test
    public void launchAppliesTheLocalPresetAndStartsTheGame() throws Exception {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering an activity of com.example.mygame that answers MAIN/LAUNCHER lets the launch
        // intent resolve, so getNextStartedActivity can be compared with its component.
        ComponentName game = handles("com.example.mygame", launcher);

        click(item("My Game", "p1"), R.id.item_app_launcher_preset);
        waitApplied();
        assertArrayEquals(P1, ShadowNativeBridge.getMapData());
        assertEquals(game, shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void renameRefusesEmptyAndTakenNamesThenMoves() throws Exception {
        // "taken" is given a preset path for the same package, so that name already counts as used
        // when the rename dialog checks it.
        Jobs.localPreset("com.example.mygame", "taken");
        GameItem item = item("My Game", "p1");
        click(item, R.id.item_app_rename_preset);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.dialog_item_et);
        // Both names must leave the dialog open; only the latest toast can be checked afterwards,
        // so the occupied message proves the "taken" case and the empty case is proven by the
        // dialog staying open alone.
        for (String refused : Arrays.asList("", "taken")) {
            name.setText(refused);
            dialog.findViewById(R.id.dialog_btn_sure).performClick();
            assertTrue(dialog.isShowing());
        }
        assertEquals(main.getString(R.string.home_preset_name_occupied), ShadowToast.getTextOfLatestToast());
        assertEquals("p1", item.getFolderName());

        name.setText("mine");
        dialog.findViewById(R.id.dialog_btn_sure).performClick();
        assertFalse(dialog.isShowing());
        // The destination is getDeviceMapFile(package, new name)/MapConfig.txt; the item must then
        // report both the new folder name and this absolute path.
        File moved = new File(MyApplication.getInstance().getDeviceMapFile("com.example.mygame", "mine"), "MapConfig.txt");
        assertArrayEquals(P1, Files.readAllBytes(moved.toPath()));
        assertEquals(Arrays.asList("mine", moved.getAbsolutePath()), Arrays.asList(item.getFolderName(), item.getMapConfigPath()));
    }

    @Test
    public void relatedGameDeleteAddAndRemove() throws Exception {
        // Related game: the preset of a missing game moves to an installed one, type 1.
        GameItem orphan = item("", "p2");
        click(orphan, R.id.item_app_relate_game);
        pick("Other Game");
        File moved = new File(MyApplication.getInstance().getDeviceMapFile("com.example.other", "p2"), "MapConfig.txt");
        assertArrayEquals(P2, Files.readAllBytes(moved.toPath()));
        // Relating sets the entry's type to 1 and copies the picked game's package name and title
        // into it.
        assertEquals(Arrays.asList(1, "com.example.other", "Other Game"),
                Arrays.asList(orphan.getType(), orphan.getPackageName(), orphan.getTitle()));
        // Delete: file, folder and entry go.
        click(orphan, R.id.item_app_delete_preset);
        // Unlike deleting a downloaded server preset above, deleting this preset removes its
        // folder as well as the file, and the entry itself leaves the list.
        assertFalse(moved.getParentFile().exists());
        assertFalse(home.getPresetList().contains(orphan));
        // Add game: only installed games not in the list are offered; the pick is type 2.
        main.findViewById(R.id.home_add_game).performClick();
        Jobs.idle();
        // Road Racer and My Game already have entries, and the orphan that had taken Other Game
        // was just deleted, so Other Game is the only game offered and pick returns 1.
        assertEquals(1, pick("Other Game"));
        GameItem added = item("Other Game", null);
        assertEquals(2, added.getType());
        // Remove game: the entry goes.
        click(added, R.id.item_app_remove_game);
        assertFalse(home.getPresetList().contains(added));
    }

    @Test
    public void previewShowsTheServerImageThenAPickedOne() throws Exception {
        GameItem racer = item("Road Racer", null);
        click(racer, R.id.item_app_preview_preset);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Before any pick, the preview request carries the server image URL and no preview_uri
        // extra.
        assertEquals(StubHttpServer.start() + "files/pic.png", started.intent.getStringExtra("effect_preview_url"));
        assertNull(started.intent.getStringExtra("preview_uri"));
        // The preview is built from the very intent MainActivity started, so it loads the same
        // URL.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, started.intent).setup().get();
        ImageView photo = preview.findViewById(R.id.photo_view);
        Jobs.waitFor("server image", () -> photo.getDrawable() != null);

        // A local image from a file picker goes back through MainActivity into the next preview.
        IntentFilter content = new IntentFilter(Intent.ACTION_GET_CONTENT, "*/*");
        content.addCategory(Intent.CATEGORY_OPENABLE);
        content.addCategory(Intent.CATEGORY_DEFAULT);
        handles("com.example.files", content);
        preview.findViewById(R.id.activity_preview_image_tv).performClick();
        Uri picked = Uri.parse("content://com.example.files/mine.png");
        // The picked URI is delivered as the result of the pick request the preview just started.
        shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(picked));
        preview.findViewById(R.id.activity_preview_back).performClick();
        assertTrue(preview.isFinishing());
        // The preview's result code and intent are handed back to MainActivity for its original
        // request; the next preview request must then carry the picked URI as preview_uri.
        shadowOf(main).receiveResult(started.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        click(racer, R.id.item_app_preview_preset);
        assertEquals(picked.toString(), shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("preview_uri"));
    }

    /** Touch markers while the server runs: a cancelled two-finger touch leaves none behind. */
    @Test
    public void previewMarkersAfterACancelledTwoFingerTouch() {
        // The reply to this 202012 request is what getLastReply returns, and the markers are only
        // tested once it reads "running".
        SocketClient.getInstance().postMessage("0:Pad", home.mHandler, 202012); // a status query, as Home sends
        Jobs.waitFor("server running", () -> "running".equals(SocketClient.getInstance().getLastReply()));
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        ViewGroup layer = preview.findViewById(R.id.activity_preview_rl);
        // Sequence: one finger down, a second finger down (pointer index 1 placed in the action's
        // index bits by 1 << 8), cancel, then a fresh one-finger down and a move.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << 8,
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE}) {
            // DOWN and MOVE carry one pointer; POINTER_DOWN and CANCEL carry two.
            int pointers = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE ? 1 : 2;
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
            for (int i = 0; i < pointers; i++) {
                props[i] = new MotionEvent.PointerProperties();
                props[i].id = i;
                coords[i] = new MotionEvent.PointerCoords();
                // Pointer i sits at x = 100 + 100 * i, shifted by 50 on MOVE; e.g. the move puts
                // its single pointer at (150, 100) and the second finger sits at (200, 100).
                coords[i].x = 100 + 100 * i + (action == MotionEvent.ACTION_MOVE ? 50 : 0);
                coords[i].y = 100;
            }
            layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, pointers, props, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        }
        // Visible children of the layer are counted; exactly one means the cancelled two-finger
        // touch left no extra marker.
        int shown = 0;
        for (int i = 0; i < layer.getChildCount(); i++) {
            shown += layer.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    /** Until the input server was told to load the global map and map: "5:<path>", "2:". */
    private void waitApplied() {
        // equals compares the whole list, so any extra or reordered command keeps the wait going.
        Jobs.waitFor("5: and 2:", () -> ShadowNativeBridge.getCommands().equals(Arrays.asList("5:" + global, "2:")));
    }

    /** An activity of that package answering the filter. */
    private ComponentName handles(String pkg, IntentFilter filter) throws Exception {
        // The component is named pkg + ".Main" and only added if not yet present, so calling this
        // twice for one package is harmless.
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(activity, filter);
        return activity;
    }

    /**
     * A null folder matches any folder; the first match in list order wins, and no match fails the
     * test with the title and folder in the message.
     */
    private GameItem item(String title, String folder) {
        for (GameItem item : home.getPresetList()) {
            if (title.equals(item.getTitle()) && (folder == null || folder.equals(item.getFolderName()))) {
                return item;
            }
        }
        throw new AssertionError("no entry " + title + "/" + folder);
    }

    private View row(GameItem item) {
        ListView list = main.findViewById(R.id.lv_official_game);
        // A new row view is built on each call with no convert view, so it always shows the item's
        // current state.
        return list.getAdapter().getView(home.getPresetList().indexOf(item), null, list);
    }

    /** Taps a button of the item's list row. */
    private void click(GameItem item, int button) {
        View view = row(item).findViewById(button);
        // The button must be visible, so a hidden action fails here rather than being clicked
        // anyway.
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        Jobs.idle();
    }

    /** Picks a game in the shown game popup; returns how many it offered. */
    private static int pick(String label) {
        ListView games = Jobs.popup().getContentView().findViewById(R.id.about_info_lv);
        for (int i = 0; i < games.getAdapter().getCount(); i++) {
            if (label.equals(((AppInfo) games.getAdapter().getItem(i)).name)) {
                // The count is read before tapping, since the tap acts on the popup's list.
                int offered = games.getAdapter().getCount();
                Jobs.tap(games, i);
                return offered;
            }
        }
        throw new AssertionError("not offered: " + label);
    }
}
