/*
 * Runs a full-screen overlay editor for one key-map preset, holding the whole map in a single slot
 * array, gameSlots for gamepads and touchSlots otherwise. loadPreset fills that array from the
 * global file, and buildKeys turns every placed slot into a draggable FloatKeyButton. Drags, the
 * key picker, raw key presses and the edit popups all change the array in place and then rebuild
 * the views. save encodes the active array and is the only step that writes files. It relies on
 * codecY and mapLength staying as loadPreset left them, and at most one edit popup is open at a
 * time, tracked in editPopup.
 */
package com.qx.gamingroom.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MainActivity;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.fragment.HomeFragment;
import com.qx.gamingroom.keymap.ConfigUtils;
import com.qx.gamingroom.keymap.HotspotCodec;
import com.qx.gamingroom.keymap.KeyMapCodec;
import com.qx.gamingroom.keymap.KeyMapper;
import com.qx.gamingroom.keymap.SystemUiHelper;
import com.qx.gamingroom.keymap.ViewFactory;
import com.qx.gamingroom.model.ButtonBinding;
import com.qx.gamingroom.model.ButtonProfile;
import com.qx.gamingroom.model.Choice;
import com.qx.gamingroom.model.GameItem;
import com.qx.gamingroom.model.KeyEntry;
import com.qx.gamingroom.model.Option;
import com.qx.gamingroom.notch.NotchManager;
import com.qx.gamingroom.screen.ScreenCapturer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * In-game preset editor shown over the game (MainActivity message 202003). It draws the key map of
 * the global MapConfig.txt, decoded as IndicatorDialog does (KeyMapper/KeyMapCodec for gamepads,
 * HotspotCodec for keyboard, device type 0). Keys are added from FloatKeyView, dragged to place
 * them and tapped to edit them in the popup of their kind. Save encodes the slots with the same
 * codecs, writes the preset's MapConfig.txt and the global one, and hands the preset to
 * HomeFragment as message 202014, which adds and applies it.
 * <p>
 * mHandler takes 202006 (a raw controller key while open: arg1 code, arg2 value; a press selects
 * the key with that name, placing it first when it is not on screen) and 202005 (obj = the
 * GameItem just downloaded with type 3, loaded into the editor).
 */
public class FloatSetupPresetDialog extends Dialog {

    /**
     * Bound to the main looper, so presses and downloads reported from elsewhere select keys and
     * reload the editor on the UI thread, where views may be touched.
     */
    public Handler mHandler;

    private final Activity activity;
    /**
     * Fixed at construction from the device type; it picks the slot array, codec and popups that
     * every method uses.
     */
    private final boolean gamepad;
    /**
     * Width at index 0, height at index 1; used to scale decoded coordinates and as the place
     * where new keys appear.
     */
    private final int[] screenSize;
    /**
     * The preset being edited; loadPreset replaces it, and save may replace it with a new local
     * GameItem.
     */
    private GameItem preset;
    /**
     * Replaced whole by the decoder's result when a gamepad map is read; a slot whose x is -1 is
     * unmapped and gets no view.
     */
    private ButtonBinding[] gameSlots;
    /**
     * Keyboard slots, used only when gamepad is false; as with gameSlots, x == -1 marks an
     * unmapped slot.
     */
    private ButtonProfile[] touchSlots;
    /** Codec variant and length of the loaded map, reused to encode it back. */
    private boolean codecY;
    /**
     * Byte length of the global file at load, 0 when it could not be read; save reuses it for
     * keyboard encoding when it is at least 24.
     */
    private int mapLength;
    /**
     * Name of the key decoded from the combination byte, or empty; it is passed to every key view
     * and to the picker.
     */
    private String comboKey = "";

    /**
     * Holds only key views: findKeyView and selectRawKey cast every child to FloatKeyButton, so
     * nothing else may be added here.
     */
    private FrameLayout keyContainer;
    /**
     * Shared host of the key picker and the preset list; hidePanel empties it, so only one of them
     * shows at a time.
     */
    private FrameLayout panel;
    private FloatKeyView keyPicker;
    private PresetSelectView presetSelectView;
    /**
     * The highlighted key; buildKeys resets it because it removes every view.
     */
    private FloatKeyButton selectedKey;
    /**
     * The one open edit popup, dismissed and cleared by closePopup.
     */
    private PopupWindow editPopup;
    /**
     * Step counter shown beside a macro popup and hidden with it.
     */
    private MacroSetupView macroSetupView;

    /**
     * data is MainActivity's msg.obj: null, or the input server record that asked for the editor.
     */
    public FloatSetupPresetDialog(Activity activity, Object data) {
        // Device type, screen size and current preset are read here, before onCreate, so the first
        // loadPreset in onCreate edits the preset that was current when the dialog was made.
        super(activity, R.style.MyDialog);
        this.activity = activity;
        this.gamepad = MyApplication.getDeviceProfile().getDeviceType() >= 1;
        this.screenSize = ScreenCapturer.getScreenSize(false);
        this.preset = HomeFragment.getInstance().getCurrentPreset();
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 202006:
                        // Only presses act (1, or 255 as KeyTestView reads it).
                        if (msg.arg2 == 1 || msg.arg2 == 255) {
                            selectRawKey(msg.arg1);
                        }
                        break;
                    case 202005:
                        // loadPreset rebuilds the slots from the global file, so any unsaved edits
                        // are dropped when a download finishes mid-edit; obj is cast without a
                        // check and must be a GameItem.
                        loadPreset((GameItem) msg.obj);
                        break;
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.float_setup_preset_dialog);
        // Full screen, so drags can reach every point and view positions match the screen
        // coordinates the map is scaled to.
        Objects.requireNonNull(getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The window takes no input focus, so key input stays with the game; controller keys reach
        // the editor only as 202006 messages.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        if (NotchManager.getInstance().getInfo().hasRects) {
            NotchManager.getInstance().adjustWindow(getWindow());
        }
        // Overlay types let the editor draw over the game; from Android O on only
        // TYPE_APPLICATION_OVERLAY is allowed for this, and older releases use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // Short-edge cutout mode lets the layout extend under a display cutout, so keys can sit
        // anywhere on the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // The back key does not close the editor; it closes only through the close button and
        // MainActivity.
        setCancelable(false);

        keyContainer = findViewById(R.id.preset_setup_keys);
        panel = findViewById(R.id.preset_setup_panel);
        findViewById(R.id.preset_setup_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyPicker();
            }
        });
        findViewById(R.id.preset_setup_presets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPresetSelect();
            }
        });
        findViewById(R.id.preset_setup_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.preset_setup_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity closes the editor, sends "a:0" and shows the float ball again.
                MainActivity.mainHandler.sendEmptyMessage(202002);
            }
        });

        // Must run after the views are found, because buildKeys fills keyContainer and hidePanel
        // clears panel.
        loadPreset(preset);
        SystemUiHelper.getInstance().hideSystemUi(getWindow());
    }

    @Override
    public void dismiss() {
        // Popups and the macro counter are separate windows, so they are closed first rather than
        // left on screen after the dialog.
        closePopup();
        super.dismiss();
    }

    /**
     * Reads the global MapConfig.txt into the slot arrays and redraws the keys.
     */
    private void loadPreset(GameItem item) {
        preset = item;
        closePopup();
        hidePanel();
        // Reset first, so a map without a combination key, or a file that fails the header test,
        // does not keep the previous preset's values.
        comboKey = "";
        codecY = false;
        // Always reads the global file, not item's own path; showPresetSelect applies a preset
        // before loading it for this reason.
        byte[] bytes = ConfigUtils.getBytes(MyApplication.getInstance().getGlobalMapConfigPath());
        mapLength = bytes != null ? bytes.length : 0;
        if (gamepad) {
            // Every slot starts empty, so a missing file or a non-gamepad map still leaves a full
            // array of unmapped slots.
            gameSlots = new ButtonBinding[966];
            for (int i = 0; i < gameSlots.length; i++) {
                gameSlots[i] = emptyBinding();
            }
            // Only header value 2 is decoded as a gamepad map; any other value leaves all slots
            // empty.
            if (bytes != null && bytes[2] == 2) {
                byte[] mapped = KeyMapper.mapKeys(bytes, screenSize[0], screenSize[1]);
                // The format comes from byte 3 alone; it is passed to the decoder and picks where
                // the combination key byte is read.
                int format = ConfigUtils.combineBytes(mapped[3], (byte) 0);
                // mapKeys wrote byte 4 as 1 exactly when it used the Y codec.
                codecY = mapped[4] == 1;
                if (codecY) {
                    gameSlots = KeyMapCodec.decodeKeyMapY(mapped, screenSize[1], screenSize[0], MyApplication.getDeviceProfile().getMaxMacroCount(), MyApplication.getDeviceProfile().getMaxMacroPoints(), format, MyApplication.getDeviceProfile().getMaxKeyCount(), 0);
                } else {
                    gameSlots = KeyMapCodec.decodeKeyMapX(mapped, screenSize[0], screenSize[1], MyApplication.getDeviceProfile().getMaxMacroCount(), MyApplication.getDeviceProfile().getMaxMacroPoints(), format, MyApplication.getDeviceProfile().getMaxKeyCount(), 0);
                }
                Option scan;
                // Formats below 5 keep the combination key code at byte 23 when the map is at
                // least 24 bytes long, while other maps use byte 9; the mask reads the byte as
                // unsigned.
                if (format < 5 && mapped.length >= 24) {
                    scan = KeyMapCodec.keyEventFromCode(mapped[23] & 0xFF);
                } else {
                    scan = KeyMapCodec.keyEventFromCode(mapped[9] & 0xFF);
                }
                // Order -1 means the code names no key. Otherwise slot 294 + order gets it at two
                // thirds of the screen, for example (853, 480) on 1280x720, with byte 21 as its
                // axis.
                if (scan.order != -1) {
                    gameSlots[294 + scan.order].keyCode = 7;
                    gameSlots[294 + scan.order].name = scan.name;
                    gameSlots[294 + scan.order].x = screenSize[0] * 2 / 3;
                    gameSlots[294 + scan.order].y = screenSize[1] * 2 / 3;
                    gameSlots[294 + scan.order].radius = 0;
                    gameSlots[294 + scan.order].axis = mapped[21];
                    comboKey = scan.name;
                }
            }
        } else {
            // Each slot is cleared explicitly, so a missing or unreadable file leaves 441 unmapped
            // keyboard slots.
            touchSlots = new ButtonProfile[441];
            for (int i = 0; i < touchSlots.length; i++) {
                touchSlots[i] = new ButtonProfile();
                touchSlots[i].clear();
            }
            // Only header values 1 and 3 are decoded, and the decoder's array replaces the cleared
            // one.
            if (bytes != null && (bytes[2] == 1 || bytes[2] == 3)) {
                touchSlots = HotspotCodec.decodeHotspots(bytes, screenSize[0], screenSize[1]);
            }
        }
        buildKeys();
    }

    /**
     * Builds the unmapped state that loadPreset fills with; buildKeys and editMacro detect it by x
     * == -1.
     */
    private static ButtonBinding emptyBinding() {
        ButtonBinding binding = new ButtonBinding();
        binding.keyCode = -1;
        binding.name = "-1";
        binding.x = -1;
        binding.y = -1;
        binding.radius = 0;
        binding.axis = 0;
        binding.reverse = 0;
        return binding;
    }

    /**
     * One key view per mapped slot. The end slots of keyboard pairs (137..166, 261..290) share
     * their start slot's place and move with it, so they get no view of their own.
     */
    private void buildKeys() {
        // Removing the views also drops the highlight, so the stored selection is cleared with
        // them.
        keyContainer.removeAllViews();
        selectedKey = null;
        if (gamepad) {
            for (int i = 0; i < gameSlots.length; i++) {
                if (gameSlots[i].x != -1) {
                    // The slot index becomes the view's case id, which moveSlot, editKey and
                    // findKeyView use to get back to the slot.
                    addKeyView(ViewFactory.createLabeledButton(getContext(), gameSlots[i], i, i, comboKey));
                }
            }
        } else {
            for (int i = 0; i < touchSlots.length; i++) {
                if (touchSlots[i].x != -1 && !(i >= 137 && i <= 166) && !(i >= 261 && i <= 290)) {
                    addKeyView(ViewFactory.createAxisButton(getContext(), touchSlots[i], i, i));
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addKeyView(final FloatKeyButton keyView) {
        keyView.setOnTouchListener(new View.OnTouchListener() {
            // Kept per view: the raw finger point and the view's position when the finger went
            // down.
            private float downX, downY, startX, startY;
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used because the view itself moves, which
                        // would shift coordinates taken relative to it.
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = v.getX();
                        startY = v.getY();
                        moved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        // A 10 px slop on each axis separates a tap from a drag; once it is passed
                        // the view keeps following, even when the finger comes back within 10 px.
                        if (moved || Math.abs(dx) > 10 || Math.abs(dy) > 10) {
                            moved = true;
                            v.setX(startX + dx);
                            v.setY(startY + dy);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (moved) {
                            // Stores the view's centre rather than its corner; for example a view
                            // at left 400 with width 80 gives x 440.
                            moveSlot(keyView.getCaseId(), (int) (v.getX() + keyView.getWidthValue() / 2), (int) (v.getY() + keyView.getHeightValue() / 2));
                            // A drag only selects the key; no popup opens.
                            selectKey(keyView);
                        } else {
                            // Returning true below consumes the whole gesture, so a tap reaches
                            // the click listener, and therefore editKey, only through this call.
                            v.performClick();
                        }
                        break;
                }
                return true;
            }
        });
        keyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editKey(keyView);
            }
        });
        keyContainer.addView(keyView);
    }

    private void moveSlot(int slot, int x, int y) {
        if (gamepad) {
            gameSlots[slot].x = x;
            gameSlots[slot].y = y;
        } else {
            touchSlots[slot].x = x;
            touchSlots[slot].y = y;
            // The start slots of keyboard pairs carry their end slot 30 places on; for example
            // moving slot 110 also moves slot 140.
            if ((slot >= 107 && slot <= 136) || (slot >= 231 && slot <= 260)) {
                touchSlots[slot + 30].x = x;
                touchSlots[slot + 30].y = y;
            }
        }
    }

    private void selectKey(FloatKeyButton keyView) {
        // Unhighlights the old key before highlighting the new one; passing null leaves no key
        // selected.
        if (selectedKey != null) {
            selectedKey.getBackgroundView().setImageResource(R.drawable.float_null_key_bg);
        }
        selectedKey = keyView;
        if (keyView != null) {
            keyView.getBackgroundView().setImageResource(R.drawable.float_null_key_pressed_bg);
        }
    }

    /**
     * Returns the first view with that case id, or null when the slot has no view, such as an
     * unmapped slot or the end slot of a keyboard pair.
     */
    private FloatKeyButton findKeyView(int slot) {
        for (int i = 0; i < keyContainer.getChildCount(); i++) {
            FloatKeyButton keyView = (FloatKeyButton) keyContainer.getChildAt(i);
            if (keyView.getCaseId() == slot) {
                return keyView;
            }
        }
        return null;
    }

    private void showKeyPicker() {
        // A second tap on the add button while the picker is showing closes it instead.
        if (panel.getVisibility() == View.VISIBLE && keyPicker != null && keyPicker.getParent() == panel) {
            hidePanel();
            return;
        }
        // Built anew each time, so the grids follow the current slots and combination key.
        if (gamepad) {
            keyPicker = new FloatKeyView(getContext(), gameSlots, comboKey);
        } else {
            keyPicker = new FloatKeyView(getContext(), touchSlots, comboKey);
        }
        keyPicker.setItemClickListener(new FloatKeyView.KeySelectListener() {
            @Override
            public void onKeySelected(FloatKeyButton key) {
                hidePanel();
                placeKey(key.getCaseId(), key.getName());
            }
        });
        keyPicker.refreshKeys();
        keyPicker.attachTo(true, panel);
    }

    private void showPresetSelect() {
        // Toggles like the key picker: a second tap closes the preset list.
        if (panel.getVisibility() == View.VISIBLE && presetSelectView != null && presetSelectView.getParent() == panel) {
            hidePanel();
            return;
        }
        // Built once and reused; it is refilled from the current preset each time it opens.
        if (presetSelectView == null) {
            presetSelectView = new PresetSelectView(getContext());
            presetSelectView.setOnPresetClickListener(new PresetSelectView.OnPresetClickListener() {
                @Override
                public int onPresetClick(GameItem item) {
                    // A download preset without its file is downloaded first; HomeFragment hands it
                    // back through message 202005 (type 3).
                    if (item.getType() == 0 && (item.getLocalFile() == null || !item.getLocalFile().exists())) {
                        HomeFragment.getInstance().downloadPreset(3, item);
                        // Returns 0 when only a download was started and 1 when the preset was
                        // applied and loaded; PresetSelectView receives these values.
                        return 0;
                    }
                    // Applying first puts the preset's map into the global file, which is what
                    // loadPreset reads.
                    HomeFragment.getInstance().applyPreset(item);
                    loadPreset(item);
                    return 1;
                }
            });
        }
        presetSelectView.loadPresets(preset);
        presetSelectView.showIn(true, panel);
    }

    private void hidePanel() {
        if (panel != null) {
            panel.setVisibility(View.GONE);
            panel.removeAllViews();
        }
    }

    /**
     * Maps key name to slot at the centre of the screen, then selects and edits it.
     */
    private void placeKey(int slot, String name) {
        // New keys appear at the screen centre, for example (960, 540) on 1920x1080.
        int x = screenSize[0] / 2;
        int y = screenSize[1] / 2;
        if (gamepad) {
            // Overwrites name, place, axis and reverse, and picks keyCode and radius by the slot
            // range.
            ButtonBinding binding = gameSlots[slot];
            binding.name = name;
            binding.x = x;
            binding.y = y;
            binding.axis = 0;
            binding.reverse = 0;
            if (slot >= 22 && slot <= 26) {
                // Normal joystick at the smallest radius JoystickSetupPopup offers.
                binding.keyCode = 12;
                binding.radius = 100;
            } else if (slot >= 326 && slot <= 357) {
                binding.keyCode = 8;
                binding.radius = 0;
            } else {
                binding.keyCode = 0;
                binding.radius = 0;
            }
        } else {
            ButtonProfile profile = touchSlots[slot];
            // Cleared first, so no earlier setting of the slot survives; only slot 55 gets a
            // radius other than the cleared one.
            profile.clear();
            profile.name = name;
            profile.x = x;
            profile.y = y;
            profile.minValue = 0;
            if (slot == 55) {
                profile.radius = 260;
            }
        }
        // Rebuilds and then looks the new view up to open its popup; if the slot gets no view,
        // nothing opens.
        buildKeys();
        FloatKeyButton keyView = findKeyView(slot);
        if (keyView != null) {
            editKey(keyView);
        }
    }

    /**
     * A pressed controller or keyboard key selects the key view bound to it; a key not yet on
     * screen is placed first.
     */
    private void selectRawKey(int code) {
        int slot;
        String name;
        if (gamepad) {
            Choice choice = KeyMapCodec.buttonFromCode(code);
            // START and SELECT share the slots of UP and DOWN but cannot be mapped.
            if (choice == null || choice.order >= 22 || KeyMapCodec.codeFromButtonName(choice.name) == -1) {
                return;
            }
            slot = choice.order;
            name = choice.name;
        } else {
            KeyEntry entry = HotspotCodec.keyEntryFor(code);
            // Only keyboard entries below index 107 are handled, and a null name means the code
            // maps to no key.
            if (entry.name == null || entry.index >= 107) {
                return;
            }
            slot = entry.index;
            name = entry.name;
        }
        // Matches by name rather than slot, so the first view showing that name is selected.
        for (int i = 0; i < keyContainer.getChildCount(); i++) {
            FloatKeyButton keyView = (FloatKeyButton) keyContainer.getChildAt(i);
            if (TextUtils.equals(keyView.getName(), name)) {
                selectKey(keyView);
                return;
            }
        }
        placeKey(slot, name);
    }

    /**
     * Opens the popup for the key's kind: joystick, macro step or keyboard key / mouse key. Plain
     * gamepad keys have no settings and are only selected.
     */
    private void editKey(FloatKeyButton keyView) {
        // Closing first keeps a single popup open, and it also hides a macro counter left from
        // another key.
        closePopup();
        selectKey(keyView);
        int slot = keyView.getCaseId();
        if (gamepad) {
            if (slot >= 22 && slot <= 26) {
                JoystickSetupPopup popup = new JoystickSetupPopup(getContext());
                popup.setCallback(new JoystickSetupPopup.JoystickSetupCallback() {
                    @Override
                    public void onConfirm(ButtonBinding[] keys) {
                        closePopup();
                        buildKeys();
                    }

                    @Override
                    public void onOffsetChanged(boolean enable, int offset) {
                    }

                    @Override
                    public void cancel() {
                        closePopup();
                    }
                });
                // The popup edits gameSlots in place, so onConfirm only has to rebuild the views.
                popup.bind(gameSlots, slot, keyView);
                showPopup(popup);
            } else if (slot >= 454 && slot <= 933) {
                editMacro(slot);
            }
        } else if (slot == 55 || slot == 56) {
            MouseKeySetupPopup popup = new MouseKeySetupPopup(getContext());
            popup.setListener(new MouseKeySetupPopup.MouseKeySetupListener() {
                @Override
                public void onConfirm(ButtonProfile[] keys) {
                    closePopup();
                    buildKeys();
                }

                @Override
                public void cancel() {
                    closePopup();
                }
            });
            popup.setKeyBinding(touchSlots, slot);
            showPopup(popup);
        } else {
            KeySetupPopup popup = new KeySetupPopup(getContext());
            popup.setCallback(new KeySetupPopup.OnKeyActionListener() {
                @Override
                public void onKeysChanged(ButtonProfile[] keys) {
                    closePopup();
                    buildKeys();
                }

                @Override
                public void cancel() {
                    closePopup();
                }

                @Override
                public void onDelete(int position) {
                    // Deleting a pair's start slot also clears its end slot 30 places on, as
                    // moveSlot moves both together.
                    touchSlots[position].clear();
                    if ((position >= 107 && position <= 136) || (position >= 231 && position <= 260)) {
                        touchSlots[position + 30].clear();
                    }
                    closePopup();
                    buildKeys();
                }
            });
            popup.showKey(touchSlots, slot);
            showPopup(popup);
        }
    }

    /**
     * A macro key is the chain of steps order+454, +32, ... (up to 15); the last step's axis (stop
     * time) is 255. MacroSetupPopup edits the tapped step and MacroSetupView the number of steps.
     */
    private void editMacro(int slot) {
        // Finds the chain's first step from any step; for example tapping 520 gives (520 - 454) %
        // 32 = 2, so the first step is 456, followed by 488, 520 and so on.
        final int first = 454 + (slot - 454) % 32;
        int count = 0;
        // Counts placed steps until the first unmapped one, at most 15; with 456, 488 and 520
        // placed and 552 empty, count is 3.
        while (count < 15 && gameSlots[first + count * 32].x != -1) {
            count++;
        }
        MacroSetupPopup popup = new MacroSetupPopup(getContext(), gameSlots, slot, count);
        popup.setCallback(new MacroSetupPopup.MacroSetupCallback() {
            @Override
            public void onConfirm(ButtonBinding[] keys) {
                closePopup();
                buildKeys();
            }

            @Override
            public void cancel() {
                closePopup();
            }
        });
        showPopup(popup);
        macroSetupView = MacroSetupView.getInstance(MyApplication.getInstance());
        // The listener receives the new count. Going from 3 to 2 clears step index 2 (first + 64)
        // and marks step index 1 with axis 255; a count below 1 is ignored, so one step always
        // remains.
        macroSetupView.show(count, new MacroSetupView.MacroSetupListener() {
            @Override
            public void onCountDecreased(int count) {
                if (count < 1) {
                    return;
                }
                ButtonBinding removed = gameSlots[first + count * 32];
                removed.keyCode = -1;
                removed.name = "-1";
                removed.x = -1;
                removed.y = -1;
                removed.radius = 0;
                removed.axis = 0;
                gameSlots[first + (count - 1) * 32].axis = 255;
                buildKeys();
            }

            @Override
            public void onCountIncreased(int count) {
                // The new step copies the previous one, 60 px to its right, and becomes the last
                // with axis 255, while a previous 255 turns into 1. Going from 2 to 3 copies first
                // + 32 into first + 64.
                ButtonBinding last = gameSlots[first + (count - 2) * 32];
                ButtonBinding added = gameSlots[first + (count - 1) * 32];
                added.keyCode = last.keyCode;
                added.name = last.name;
                added.x = last.x + 60;
                added.y = last.y;
                added.radius = last.radius;
                added.axis = 255;
                if (last.axis == 255) {
                    last.axis = 1;
                }
                buildKeys();
            }

            @Override
            public void onConfirm() {
                // Hides only the counter; the step popup stays open.
                macroSetupView.hide();
            }
        });
    }

    private void showPopup(PopupWindow popup) {
        editPopup = popup;
        // Centred over the key area and recorded, so closePopup and the next editKey can dismiss
        // it.
        popup.showAtLocation(keyContainer, Gravity.CENTER, 0, 0);
    }

    private void closePopup() {
        // Both fields are nulled, so a repeated call does nothing.
        if (editPopup != null) {
            editPopup.dismiss();
            editPopup = null;
        }
        if (macroSetupView != null) {
            macroSetupView.hide();
            macroSetupView = null;
        }
    }

    /**
     * Encodes the slots with the codec they were read with, writes the preset's MapConfig.txt and
     * the global one, and sends the preset to HomeFragment (202014), which adds and applies it. A
     * local preset of an installed game is written in place; any other preset (a download, a game
     * without preset, a preset of a game not installed, whose old file 202014 deletes) becomes a
     * new local preset of its package.
     */
    private void save() {
        byte[] data;
        if (gamepad) {
            // Uses the gamepad codec variant recorded at load, so the map is written back in the
            // shape it was read.
            if (codecY) {
                data = KeyMapCodec.encodeKeyMapY(gameSlots, screenSize[0], screenSize[1], MyApplication.getDeviceProfile().getMapVersion(), MyApplication.getDeviceProfile().getMaxKeyCount(), MyApplication.getDeviceProfile().getMaxMacroCount(), MyApplication.getDeviceProfile().getMaxMacroPoints());
            } else {
                data = KeyMapCodec.encodeKeyMapX(gameSlots, screenSize[1], screenSize[0], MyApplication.getDeviceProfile().getMapVersion(), MyApplication.getDeviceProfile().getMaxKeyCount(), MyApplication.getDeviceProfile().getMaxMacroCount(), MyApplication.getDeviceProfile().getMaxMacroPoints());
            }
        } else {
            // The keyboard map keeps its loaded length when that is at least 24; otherwise it gets
            // 10 bytes per key plus 24, for example 1024 bytes for a maximum of 100 keys.
            int len = mapLength >= 24 ? mapLength : 10 * MyApplication.getDeviceProfile().getMaxKeyCount() + 24;
            data = HotspotCodec.encodeHotspots(touchSlots, screenSize[1], screenSize[0], len);
        }

        GameItem item;
        // Written in place only when the preset is of type HAVE_APK and has both a map path and a
        // folder name.
        if (preset.getType() == GameItem.HAVE_APK && !TextUtils.isEmpty(preset.getMapConfigPath()) && !TextUtils.isEmpty(preset.getFolderName())) {
            item = preset;
        } else {
            // The new folder is named after the current time to the second, in US digits.
            String folderName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            String path = MyApplication.getInstance().getMapConfigFilePath(preset.getPackageName(), folderName, true);
            item = new GameItem(activity, preset.getPackageName(), folderName, path);
        }
        // The preset file is written first and then the global one, so the global map matches what
        // the editor shows.
        ConfigUtils.writeBytesToFile(item.getMapConfigPath(), data);
        ConfigUtils.writeBytesToFile(MyApplication.getInstance().getGlobalMapConfigPath(), data);
        // Later saves start from the item just written.
        preset = item;
        HomeFragment.getInstance().mHandler.obtainMessage(202014, item).sendToTarget();
    }
}
