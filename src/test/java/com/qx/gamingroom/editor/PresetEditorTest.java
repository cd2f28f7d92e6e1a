/*
 * Drives the floating preset editor end to end under Robolectric. setUp installs a game package
 * and starts MainActivity with a connected controller. applyPreset writes an encoded map into that
 * game's local preset file and applies it through HomeFragment, and openEditor posts a message to
 * MainActivity's handler to show the dialog. Tests then add keys through the grid, edit them in
 * the popup the editor opens and press save, and finally decode the global map file to check the
 * slots. The helpers share the activity, the screen size and the preset, so applyPreset must run
 * before openEditor and before anything that reads preset's path.
 */
package com.qx.gamingroom.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.PopupWindow;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MainActivity;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.fragment.HomeFragment;
import com.qx.gamingroom.keymap.ConfigUtils;
import com.qx.gamingroom.keymap.HotspotCodec;
import com.qx.gamingroom.keymap.KeyMapCodec;
import com.qx.gamingroom.model.ButtonBinding;
import com.qx.gamingroom.model.ButtonProfile;
import com.qx.gamingroom.model.GameItem;
import com.qx.gamingroom.model.KeyItem;
import com.qx.gamingroom.screen.ScreenCapturer;
import com.qx.gamingroom.views.FloatKeyButton;
import com.qx.gamingroom.views.FloatSetupPresetDialog;
import com.qx.gamingroom.views.MacroSetupView;
import com.qx.standin.ShadowNativeBridge;
import com.qx.standin.StubHttpServer;

import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.util.Arrays;

/**
 * The in-game preset editor (FloatSetupPresetDialog), opened as MainActivity opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetEditorTest {

    /**
     * Runs once for the class, before setUp builds any MainActivity, so the activity's startup
     * requests have a server to reach.
     */
    @BeforeClass
    public static void startServer() {
        StubHttpServer.start();
    }

    /**
     * setUp installs this package and applyPreset builds the preset path from it, so the preset
     * belongs to an installed game.
     */
    private static final String GAME = "com.example.shooter";

    private MainActivity activity;
    /**
     * Index 0 is the horizontal extent and index 1 the vertical one, as the drag test's clamping
     * checks show; key positions and the decode calls below depend on this order.
     */
    private int[] screen;
    /**
     * Stays null until applyPreset runs; the save checks read its map path and compare it by
     * identity with HomeFragment's current preset.
     */
    private GameItem preset;

    /** MainActivity up, a connected controller and an installed game. */
    @Before
    public void setUp() {
        // Clears the bridge's recorded state, so getMapData and the command list reflect only this
        // test.
        ShadowNativeBridge.reset();
        // Without overlay permission the editor and the macro window could not be shown as
        // floating windows.
        ShadowSettings.setCanDrawOverlays(true);
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = GAME;
        game.applicationInfo.nonLocalizedLabel = "Shooter";
        shadowOf(MyApplication.getInstance().getPackageManager()).installPackage(game);

        // setup() takes the activity through create, start and resume, and idle() then runs the
        // work those steps queued.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        MyApplication.getDeviceProfile().setConnectionState(1);
        // Read only after the activity exists, and reused by every key position and decode in the
        // test.
        screen = ScreenCapturer.getScreenSize(false);
        // Creates the folder of the global map file, so the editor's save has a directory to write
        // into.
        new File(MyApplication.getInstance().getGlobalMapConfigPath()).getParentFile().mkdirs();
    }

    /** The game's local preset with this MapConfig.txt, applied from Home. */
    private void applyPreset(byte[] map) {
        // The folder name "1" is passed again to GameItem, so the item points at exactly the file
        // written here.
        String path = MyApplication.getInstance().getMapConfigFilePath(GAME, "1", true);
        ConfigUtils.writeBytesToFile(path, map);
        preset = new GameItem(activity, GAME, "1", path);
        HomeFragment.getInstance().applyPreset(preset);
        idle();
    }

    /** A gamepad preset mapping A. */
    private void applyGamepadPreset() {
        // Every slot is first set to the empty values (code -1, name "-1", position -1), so slot 0
        // is the only binding in the map.
        ButtonBinding[] slots = new ButtonBinding[966];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new ButtonBinding();
            slots[i].keyCode = -1;
            slots[i].name = "-1";
            slots[i].x = -1;
            slots[i].y = -1;
        }
        slots[0].keyCode = 0;
        slots[0].name = "A";
        // Places A at a quarter of each dimension; on a 1920 by 1080 screen that is (480, 270).
        slots[0].x = screen[0] / 4;
        slots[0].y = screen[1] / 4;
        // The encoder takes height before width, while decodeKeyMapX in the tests takes width
        // first; the other arguments are fixed values that are passed through unchanged.
        applyPreset(KeyMapCodec.encodeKeyMapX(slots, screen[1], screen[0], 7, 40, 3, 15));
    }

    @Test
    public void addEditSaveWritesTheMapAndHandsThePresetToHome() {
        applyGamepadPreset();
        FloatSetupPresetDialog dialog = openEditor();
        FrameLayout keys = dialog.findViewById(R.id.preset_setup_keys);
        // The one child is the A from the applied preset.
        assertEquals(1, keys.getChildCount());

        // Add: the key grid, then JOYSTICK1 (slot 22) from it.
        addKey(dialog, "JOYSTICK1");
        // Adding grows the key layer to two children and leaves the new key selected.
        assertEquals(2, keys.getChildCount());
        assertEquals("JOYSTICK1", selectedKey(keys).getName());

        // Edit: the joystick popup opened for it; radius 100 -> 120, confirm.
        PopupWindow popup = latestPopup();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        // Each click raises the radius by one: 100 plus 20 clicks gives the 120 checked after
        // saving.
        for (int i = 0; i < 20; i++) {
            popup.getContentView().findViewById(R.id.normal_joystick_radius_up).performClick();
        }
        popup.getContentView().findViewById(R.id.btn_yes).performClick();
        idle();
        assertFalse(popup.isShowing());

        // Save writes both the global map file and the preset's own file, and hands the preset to
        // HomeFragment.
        dialog.findViewById(R.id.preset_setup_save).performClick();
        idle();

        byte[] global = ConfigUtils.getBytes(MyApplication.getInstance().getGlobalMapConfigPath());
        byte[] local = ConfigUtils.getBytes(preset.getMapConfigPath());
        // Byte equality shows that the preset's own file was overwritten with the same data as the
        // global file.
        assertTrue("preset written in place", Arrays.equals(global, local));
        // The fourth byte of the saved data is read back from the file and passed to the decoder
        // as one of its parameters.
        ButtonBinding[] saved = KeyMapCodec.decodeKeyMapX(global, screen[0], screen[1], 3, 15, global[3], 40, 0);
        assertEquals("A", saved[0].name);
        assertEquals("JOYSTICK1", saved[22].name);
        assertEquals(12, saved[22].keyCode);
        assertEquals(120, saved[22].radius);

        // HomeFragment (202014) listed and applied the preset: the server was handed the new map.
        HomeFragment home = HomeFragment.getInstance();
        // assertSame requires HomeFragment to hold this very GameItem instance, not an equal copy.
        assertSame(preset, home.getCurrentPreset());
        assertTrue(home.getPresetList().contains(preset));
        // The bytes handed to the bridge must match the saved file byte for byte.
        assertTrue(Arrays.equals(global, ShadowNativeBridge.getMapData()));
    }

    @Test
    public void viewJoystickSwitchedToNormalGetsTheRadiusShown() {
        applyGamepadPreset();
        FloatSetupPresetDialog dialog = openEditor();
        addKey(dialog, "JOYSTICK1");
        // The view-joystick choice is confirmed first, so the key is saved once in that mode
        // before it is switched back.
        latestPopup().getContentView().findViewById(R.id.rb_view_joystick).performClick();
        latestPopup().getContentView().findViewById(R.id.btn_yes).performClick();
        idle();
        FrameLayout keys = dialog.findViewById(R.id.preset_setup_keys);
        keys.getChildAt(keys.getChildCount() - 1).performClick();   // JOYSTICK1 again: normal, confirm
        idle();
        // Switching back to normal and confirming without touching the radius must save the radius
        // the popup shows, 100.
        latestPopup().getContentView().findViewById(R.id.rb_normal_joystick).performClick();
        latestPopup().getContentView().findViewById(R.id.btn_yes).performClick();
        dialog.findViewById(R.id.preset_setup_save).performClick();
        idle();
        byte[] global = ConfigUtils.getBytes(MyApplication.getInstance().getGlobalMapConfigPath());
        ButtonBinding[] saved = KeyMapCodec.decodeKeyMapX(global, screen[0], screen[1], 3, 15, global[3], 40, 0);
        assertEquals(12, saved[22].keyCode);
        assertEquals(100, saved[22].radius);
    }

    /** The macro step count view, as the editor shows it, dragged past the corner in landscape. */
    @Test
    @Config(qualifiers = "land")
    public void macroCountViewDragsOnlyToTheScreenEdge() {
        // The view is built on the application context rather than the activity, and it is shown
        // as its own window.
        MacroSetupView view = MacroSetupView.getInstance(MyApplication.getInstance());
        view.show(2, null);
        idle();
        long now = SystemClock.uptimeMillis();
        // The touch goes down at (0, 0) and moves to (5000, 5000), far past any screen corner, so
        // the window position must be clamped rather than follow the finger.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5000, 5000, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5000, 5000, 0));
        // On a 1920 by 1080 landscape screen with a 300 by 100 view, the clamped position is
        // (1620, 980).
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
        assertEquals(screen[0] - view.getWidth(), lp.x);
        assertEquals(screen[1] - view.getHeight(), lp.y);
        // Hidden at the end, so the shared instance is not left showing.
        view.hide();
    }

    @Test
    public void rawKeyPressSelectsOrPlacesThatKey() {
        applyGamepadPreset();
        FloatSetupPresetDialog dialog = openEditor();
        FrameLayout keys = dialog.findViewById(R.id.preset_setup_keys);

        // A release does nothing; the press of A selects the A already on screen.
        dialog.mHandler.obtainMessage(202006, 0xA6, 0).sendToTarget();
        idle();
        assertNull(selectedKey(keys));
        dialog.mHandler.obtainMessage(202006, 0xA6, 1).sendToTarget();
        idle();
        // The press selects the existing child 0, and no new key is added for it.
        assertSame(keys.getChildAt(0), selectedKey(keys));
        assertEquals("A", selectedKey(keys).getName());

        // X is not mapped yet: it is placed on its slot and selected.
        dialog.mHandler.obtainMessage(202006, 0xA2, 1).sendToTarget();
        idle();
        assertEquals(2, keys.getChildCount());
        assertEquals("X", selectedKey(keys).getName());
        // getCaseId reports the slot the key was placed in; the keyboard test checks it against
        // slot 357 in the same way.
        assertEquals(2, selectedKey(keys).getCaseId());
    }

    @Test
    public void keyboardAddEditSaveUsesTheHotspotCodec() {
        // Set before applyPreset, so the whole flow from loading through saving uses the keyboard
        // path that HotspotCodec reads and writes.
        MyApplication.getDeviceProfile().setDeviceType(0);
        ButtonProfile[] slots = new ButtonProfile[441];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new ButtonProfile();
            slots[i].clear();
        }
        // Slot 8 holds "e" and every other slot stays cleared, so the check on slot 6 can expect
        // an empty position.
        slots[8].keyCode = 0;
        slots[8].name = "e";
        slots[8].x = screen[0] / 4;
        slots[8].y = screen[1] / 4;
        // Like encodeKeyMapX, the encoder takes height before width; 424 is passed through as
        // given.
        applyPreset(HotspotCodec.encodeHotspots(slots, screen[1], screen[0], 424));
        FloatSetupPresetDialog dialog = openEditor();
        FrameLayout keys = dialog.findViewById(R.id.preset_setup_keys);

        // Add q, make it a turbo key at frequency 4 in its popup.
        addKey(dialog, "q");
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        ListView types = popup.getContentView().findViewById(R.id.lv_property);
        ListAdapter adapter = types.getAdapter();
        int pos = -1;
        // Finds the property row by its code, not by position; if several rows match, the last one
        // wins.
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("turbo_key".equals(((KeyItem) adapter.getItem(i)).getCode())) {
                pos = i;
            }
        }
        // The adapter's own row view is passed, so the list's item click listener receives a real
        // row.
        types.performItemClick(adapter.getView(pos, null, types), pos, adapter.getItemId(pos));
        ((SeekBar) popup.getContentView().findViewById(R.id.turbo_frequency_progress)).setProgress(4);
        popup.getContentView().findViewById(R.id.btn_yes).performClick();
        idle();
        dialog.findViewById(R.id.preset_setup_save).performClick();
        idle();

        byte[] global = ConfigUtils.getBytes(MyApplication.getInstance().getGlobalMapConfigPath());
        assertTrue(Arrays.equals(global, ConfigUtils.getBytes(preset.getMapConfigPath())));
        ButtonProfile[] saved = HotspotCodec.decodeHotspots(global, screen[0], screen[1]);
        assertEquals("e", saved[8].name);
        assertEquals(-1, saved[6].x);
        assertEquals("q", saved[357].name);
        // The q added through the grid ends up in slot 357, with key code 8.
        assertEquals(8, saved[357].keyCode);
        assertEquals(6, saved[357].maxValue);
        assertSame(preset, HomeFragment.getInstance().getCurrentPreset());

        // The keyboard's q (0x14) selects the turbo q.
        dialog.mHandler.obtainMessage(202006, 0x14, 1).sendToTarget();
        idle();
        // The keyboard press selects the turbo q already placed, rather than placing another q.
        assertEquals(357, selectedKey(keys).getCaseId());
    }

    /** preset_setup_add, then the named key in the FloatKeyView grid. */
    private static void addKey(FloatSetupPresetDialog dialog, String name) {
        // The add button opens the key grid, and idle() lets it fill before the grid is read.
        dialog.findViewById(R.id.preset_setup_add).performClick();
        idle();
        GridView grid = dialog.findViewById(R.id.gv_key);
        ListAdapter adapter = grid.getAdapter();
        int pos = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((FloatKeyButton) adapter.getItem(i)).getName())) {
                pos = i;
            }
        }
        // Fails with the key name when the grid does not offer it; if the name appears more than
        // once, the last match is clicked.
        assertTrue(name + " offered", pos >= 0);
        grid.performItemClick(adapter.getView(pos, null, grid), pos, adapter.getItemId(pos));
        idle();
    }

    private FloatSetupPresetDialog openEditor() {
        // The editor is opened through the activity's handler message and then read back from
        // activity.deviceDialog.
        MainActivity.mainHandler.sendEmptyMessage(202003);
        idle();
        FloatSetupPresetDialog dialog = activity.deviceDialog;
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The key shown selected: the one whose background is the pressed one; null when none. */
    private static FloatKeyButton selectedKey(FrameLayout keys) {
        FloatKeyButton selected = null;
        for (int i = 0; i < keys.getChildCount(); i++) {
            FloatKeyButton key = (FloatKeyButton) keys.getChildAt(i);
            // A key counts as selected when its background drawable was created from the pressed
            // resource; the inner assert fails if two keys look selected.
            if (shadowOf(key.getBackgroundView().getDrawable()).getCreatedFromResId() == R.drawable.float_null_key_pressed_bg) {
                assertNull("one key selected", selected);
                selected = key;
            }
        }
        return selected;
    }

    /** The edit popup the editor opened last. */
    private static PopupWindow latestPopup() {
        // Reads the application's latest popup, so it returns the most recently opened popup even
        // after that popup has closed.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void idle() {
        // Runs only the tasks already due on the main looper; unlike Jobs.waitFor it does not move
        // the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
