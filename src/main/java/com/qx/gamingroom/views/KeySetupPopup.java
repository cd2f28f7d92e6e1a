/*
 * Shows a floating popup in which the user picks how one on-screen key behaves and tunes the
 * values that some of those behaviours need. The options are normal touch, ud, bind eye, double
 * used, flash, driver, turbo, move and action attack. showKey loads a ButtonProfile array and an
 * index, rebuilds the option list for that key and preselects the option that matches its keyCode.
 * Tapping a list row only changes which option is selected and which tuning rows are visible. On
 * confirm, btnYes writes the key into one slot of the shared array, found as the key's keyboard
 * index plus a fixed base for the chosen type, clears paired and source entries that no longer
 * apply, and hands the same array to OnKeyActionListener. The radius, speed, scale and turbo
 * fields are shared by the seek bars, the step buttons and that write-back.
 */
package com.qx.gamingroom.views;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.adapter.KeyListAdapter;
import com.qx.gamingroom.config.AppSettings;
import com.qx.gamingroom.keymap.ConfigUtils;
import com.qx.gamingroom.model.ButtonProfile;
import com.qx.gamingroom.model.KeyItem;
import com.qx.gamingroom.screen.ScreenCapturer;

import java.util.ArrayList;

/**
 * The constructor sizes the window and sets its type once, so one instance can be reused. Each
 * showKey call rebuilds the option list and the visible tuning rows from the array and index it is
 * given.
 */
public class KeySetupPopup extends PopupWindow {

    private ImageView introImage;
    private TextView introText;
    private ListView propertyList;
    private TextView keyNameText;
    private Button btnYes;
    private Button btnNo;
    private Button btnDelete;
    private LinearLayout turboFrequencyLayout;
    private TextView turboFrequencyText;
    private SeekBar turboFrequencySeek;
    private LinearLayout radiusLayout;
    private TextView radiusText;
    private SeekBar radiusSeek;
    private LinearLayout moveSpeedLayout;
    private TextView moveSpeedText;
    private SeekBar moveSpeedSeek;
    private LinearLayout moveScaleLayout;
    private TextView moveScaleText;
    private SeekBar moveScaleSeek;
    private Context mContext;


    private View mView;
    /**
     * Step buttons that change radius by one within 100..250. They go through radiusSeek, whose
     * listener refreshes the label.
     */
    private View radiusDownButton;
    private View radiusUpButton;
    /**
     * Index into keys of the entry being edited. btnYes copies x, y and name from this entry into
     * whichever type slot it fills, and btnDelete reports this index.
     */
    private int position;
    /**
     * Held by reference, so every write in btnYes changes the caller's array in place before that
     * same array is passed back through onKeysChanged.
     */
    private ButtonProfile[] keys;
    private KeyListAdapter adapter;
    /**
     * Turbo frequency as shown to the user. It is stored in ButtonProfile.maxValue as 10 minus
     * this value, so a frequency of 7 is saved as 3. The seek listener raises 0 to 1.
     */
    private int turboFrequency;
    /**
     * Always 100 plus the radius seek progress. The step buttons keep it within 100..250, and
     * showSpecialParams reads it back from ButtonProfile.radius through & 0xff.
     */
    private int radius; //半径
    /**
     * Copied to and from ButtonProfile.offsetX for move and action attack slots. After any seek
     * change it is at least 1.
     */
    private int moveSpeed; //移动速度
    /**
     * Copied to and from ButtonProfile.offsetY for action attack slots. It is shown as "0."
     * followed by the number.
     */
    private int moveScale; //缩放系数
    /**
     * Replaced in init by ScreenCapturer.getScreenSize. Index 0 sets the popup width and index 1
     * its height.
     */
    private int[] screenSize = new int[2];

    /**
     * Option rows shown in propertyList. The list is handed to the adapter once in initView, then
     * cleared and refilled by every showKey call.
     */
    private ArrayList<KeyItem> items = new ArrayList<>();
    /**
     * Set only by the keyCode branches of showKey, to whatever findItemByTag returns. A keyCode
     * with no branch leaves the field as it was.
     */
    private KeyItem selectedItem;
    /**
     * Receives every outcome of the popup. None of the button handlers dismiss the window, so
     * closing it falls to the listener.
     */
    private OnKeyActionListener callback;

    /**
     * The Context must be able to inflate layouts and load strings and drawables. All views and
     * listeners are ready once the constructor returns, but the list stays empty until showKey
     * fills it.
     */
    public KeySetupPopup(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    /**
     * Order matters here. The layout must be inflated before initView looks up its children, and
     * initListeners needs those children to be non-null.
     */
    private void init() {
        // Inflated with a null parent because a PopupWindow has no parent view. Any size given on
        // the layout's root is therefore ignored, and setWidth and setHeight below decide the
        // size.
        mView = LayoutInflater.from(mContext).inflate(R.layout.float_sp_common_key_setup_popup, null);
        // Above Android 7.1 (API 25) a window drawn over other apps must use the application
        // overlay type. API 23 to 25 use the older system alert type, and earlier versions keep
        // the PopupWindow default. Both overlay types need the draw-over-other-apps permission.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setWindowLayoutType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // A transparent background drawable means only the inflated layout's own background is
        // seen.
        setBackgroundDrawable(mContext.getDrawable(android.R.color.transparent));
        // Read before the size is set, since both dimensions are fractions of this result.
        screenSize = ScreenCapturer.getScreenSize(false);
        // Half the screen width by five sixths of its height. For example, 2400 x 1080 gives a
        // 1200 x 900 popup. The height multiplies before dividing, so less is lost to integer
        // truncation.
        setWidth(screenSize[0] / 2);
        setHeight(screenSize[1] * 5 / 6);
        setContentView(mView);
        // Outside touches are not sent to the popup, and it never takes focus. Touches beside it
        // reach the windows underneath, and hardware keys are not captured by it.
        setOutsideTouchable(false);
        setFocusable(false);
        initView();
        initListeners();

    }

    /**
     * Looks up every child once, and all later code uses these fields. An id missing from the
     * layout surfaces as a NullPointerException in initListeners or showKey.
     */
    private void initView() {
        keyNameText = mView.findViewById(R.id.tv_key_name);
        propertyList = mView.findViewById(R.id.lv_property);
        introText = mView.findViewById(R.id.tv_introduction);
        introImage = mView.findViewById(R.id.iv_introduction);

        turboFrequencyLayout = mView.findViewById(R.id.ll_turbo_frequency);
        turboFrequencyText = mView.findViewById(R.id.turbo_frequency);
        turboFrequencySeek = mView.findViewById(R.id.turbo_frequency_progress);
        radiusLayout = mView.findViewById(R.id.ll_key_radius);
        radiusText = mView.findViewById(R.id.tv_key_radius);
        radiusSeek = mView.findViewById(R.id.sb_key_radius_progress);
        radiusDownButton = mView.findViewById(R.id.sb_key_radius_down);
        radiusUpButton = mView.findViewById(R.id.sb_key_radius_up);
        moveSpeedLayout = mView.findViewById(R.id.ll_key_move_speed);
        moveSpeedText = mView.findViewById(R.id.tv_key_move_speed);
        moveSpeedSeek = mView.findViewById(R.id.sb_key_move_speed_progress);
        moveScaleLayout = mView.findViewById(R.id.ll_key_move_scale);
        moveScaleText = mView.findViewById(R.id.tv_key_move_scale);
        moveScaleSeek = mView.findViewById(R.id.sb_key_move_scale_progress);

        btnYes = mView.findViewById(R.id.btn_yes);
        btnNo = mView.findViewById(R.id.btn_no);
        btnDelete = mView.findViewById(R.id.btn_delete);

        // The adapter gets the items list once. showKey then edits that list and calls
        // notifyDataSetChanged rather than supplying a new list.
        adapter = new KeyListAdapter(mContext);
        adapter.setItems(items);
        propertyList.setAdapter(adapter);
    }

    /**
     * Called for each key to edit. position must be a valid index into keys. It hides all tuning
     * rows, rebuilds the options allowed for this key's keyboard index, sets the title, and then
     * preselects and describes the option that matches the stored keyCode.
     */
    public void showKey(ButtonProfile[] keys, int position) {
        // Hide every tuning row first. Only the branch for the current keyCode turns one back on.
        turboFrequencyLayout.setVisibility(View.GONE);
        radiusLayout.setVisibility(View.GONE);
        moveSpeedLayout.setVisibility(View.GONE);
        moveScaleLayout.setVisibility(View.GONE);
        this.keys = keys;
        this.position = position;
        // Normal touch is offered for every key, whatever its index.
        items.clear();
        items.add(new KeyItem(mContext.getString(R.string.normal_touch_key), "normal_touch_key"));
        // The 30-slot type groups hold keyboard keys 0..29 and, at fixed offsets, the six names
        // btnYes handles by name; any other key is offered normal touch (and bind eye) only.
        String keyName = this.keys[this.position].name;
        // Position of the key in the keyboard block 0..106. btnYes uses it as the base for every
        // slot offset, and treats -1, or anything from 107 up, as not a keyboard key.
        int srcIndex = ConfigUtils.findKeyboardKeyIndex(keyName);
        boolean grouped = srcIndex < 30 || keyName.equals("left_ctrl") || keyName.equals("left_shift") || keyName.equals("space")
                || keyName.equals("tab") || keyName.equals("mouseleft") || keyName.equals("mouseright");
        if (grouped) {
        items.add(new KeyItem(mContext.getString(R.string.double_used_key), "double_used_key"));
        items.add(new KeyItem(mContext.getString(R.string.ud_key), "ud_key"));
        items.add(new KeyItem(mContext.getString(R.string.flash_key), "flash_button"));
        items.add(new KeyItem(mContext.getString(R.string.driver_key), "driver_button"));
        items.add(new KeyItem(mContext.getString(R.string.turbo_key), "turbo_key"));
        }
        // Bind eye has slots for keys 0..27 (group 167..194) and, in place, 96..98 only. For other
        // keys the bind_eye_key lookup below finds nothing.
        if (srcIndex < 28 || (srcIndex >= 96 && srcIndex <= 98)) {
            items.add(new KeyItem(mContext.getString(R.string.bind_eye_key), "bind_eye_key"));
        }
        // Move and action attack appear only for grouped keys, and only while
        // AppSettings.defaultPresetCount is 4. With another preset count, a key already stored as
        // 10 or 11 finds no matching row in the branches below.
        if (grouped && AppSettings.defaultPresetCount == 4) {
            items.add(new KeyItem(mContext.getString(R.string.sp_move_key), "move_key"));
            items.add(new KeyItem(mContext.getString(R.string.sp_action_key), "action_attack_key"));
        }
        // Hidden here and shown again only by the ud, double used and turbo branches, each of
        // which loads its own picture.
        introImage.setVisibility(View.GONE);
        // Makes the list redraw from the rebuilt items before a row is looked up and marked
        // selected.
        adapter.notifyDataSetChanged();
        // An empty name leaves the title text showing whatever the previous key set.
        if (!TextUtils.isEmpty(this.keys[this.position].name)) {
            keyNameText.setText(mContext.getString(R.string.key_setting) + ":" + this.keys[this.position].name.toUpperCase());
        }

        // Maps the stored keyCode to its option tag and description. 0 and -1 both mean normal
        // touch; 1 is ud, 2 bind eye, 4 double used, 5 flash, 6 driver, 8 turbo, 11 move and 10
        // action attack. Any other code leaves selectedItem and the description as they were.
        if (this.keys[this.position].keyCode ==0 || this.keys[this.position].keyCode == -1) {
            selectedItem = adapter.findItemByTag("normal_touch_key");
            introText.setText(mContext.getString(R.string.normal_touch_key_desc));
        } else if (this.keys[this.position].keyCode == 1) {
            selectedItem = adapter.findItemByTag("ud_key");
            introText.setText(mContext.getString(R.string.ud_key_desc));
            introImage.setVisibility(View.VISIBLE);
            // Glide loads the picture into the view asynchronously. It is tied to the application
            // instance rather than mContext, so the request is not bound to one screen's
            // lifecycle.
            Glide.with(MyApplication.getInstance()).load(R.drawable.float_setting_attribute_pop_key).into(introImage);
        } else if (this.keys[this.position].keyCode == 2) {
            selectedItem = adapter.findItemByTag("bind_eye_key");
            introText.setText(mContext.getString(R.string.bind_eye_key_desc));
        } else if (this.keys[this.position].keyCode == 4) {
            selectedItem = adapter.findItemByTag("double_used_key");
            introText.setText(mContext.getString(R.string.double_used_key_desc));
            introImage.setVisibility(View.VISIBLE);
            Glide.with(MyApplication.getInstance()).load(R.drawable.float_setting_attribute_double_key).into(introImage);
        } else if (this.keys[this.position].keyCode == 5) {
            selectedItem = adapter.findItemByTag("flash_button");
            introText.setText(mContext.getString(R.string.flash_key_desc));
        } else if (this.keys[this.position].keyCode == 6) {
            selectedItem = adapter.findItemByTag("driver_button");
            introText.setText(mContext.getString(R.string.driver_key_desc));
        } else if (this.keys[this.position].keyCode == 8) {
            selectedItem = adapter.findItemByTag("turbo_key");
            introText.setText(mContext.getString(R.string.turbo_key_desc));
            turboFrequencyLayout.setVisibility(View.VISIBLE);
            // The stored maxValue is the inverse of the displayed frequency: maxValue 3 shows as
            // 7. btnYes writes back 10 - turboFrequency, so an unchanged value survives the round
            // trip.
            turboFrequency = 10 - this.keys[this.position].maxValue;
            turboFrequencyText.setText(mContext.getString(R.string.turbo_frequency) + turboFrequency);
            // Listeners are already attached by init, so when the progress changes here the turbo
            // seek listener also runs. It rewrites the label and turns a 0 into 1.
            turboFrequencySeek.setProgress(turboFrequency);
            introImage.setVisibility(View.VISIBLE);
            Glide.with(MyApplication.getInstance()).load(R.drawable.float_setting_attribute_turbo_key).into(introImage);

        } else if (this.keys[this.position].keyCode == 11) {
            // Move and action attack load their saved radius, speed or scale through
            // showSpecialParams. The description id passed in selects which extra row appears.
            selectedItem = adapter.findItemByTag("move_key");
            showSpecialParams(R.string.sp_move_key_desc);
        } else if (this.keys[this.position].keyCode == 10) {
            selectedItem = adapter.findItemByTag("action_attack_key");
            showSpecialParams(R.string.sp_action_key_desc);
        }
        // Null when the key's option is not in the rebuilt list, for example a bind eye code on a
        // key outside the bind eye range. The list then shows no row as selected.
        if (selectedItem != null) {
            selectedItem.setSelected(true);
        }
    }

    /**
     * Shows the radius row plus either the speed row (move) or the scale row (action attack),
     * loading each from keys[position]. The description id doubles as the switch between the two
     * cases.
     */
    private void showSpecialParams(int descResId) {
        radiusLayout.setVisibility(View.VISIBLE);
        introText.setText(mContext.getString(descResId));
        // & 0xff reads the stored radius as an unsigned byte, so a value held as -106 comes back
        // as 150. The seek bar then receives 150 - 100 = 50.
        radius = this.keys[this.position].radius & 0xff;
        radiusText.setText(mContext.getString(R.string.bin_joy_radius) + radius);
        // The seek bar counts from 100, so its progress is radius minus 100. The radius listener
        // adds 100 back.
        radiusSeek.setProgress(radius - 100);
        if (descResId == R.string.sp_move_key_desc) {
            moveSpeedLayout.setVisibility(View.VISIBLE);
            // Move keys keep their speed in offsetX, and btnYes writes moveSpeed back to the same
            // field.
            moveSpeed = this.keys[this.position].offsetX;
            moveSpeedText.setText(mContext.getString(R.string.eye_key_speed) + moveSpeed);
            moveSpeedSeek.setProgress(moveSpeed);
        } else {
            moveScaleLayout.setVisibility(View.VISIBLE);
            moveScale = this.keys[this.position].offsetY;
            // Built by string joining, not division: 5 reads as 0.5, 25 as 0.25 and 10 as 0.10.
            moveScaleText.setText(mContext.getString(R.string.sp_action_key_scale) + "0." + moveScale);
            moveScaleSeek.setProgress(moveScale);
        }
    }

    /**
     * Wires every control. List taps only change what is shown and which row is selected, and
     * nothing reaches keys until btnYes runs. btnNo and btnDelete leave keys untouched and only
     * report to the callback.
     */
    private void initListeners() {
        radiusDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lower bound 100 matches seek progress 0. Setting the progress runs the
                // radius seek listener, which recomputes radius from the progress and refreshes
                // the label.
                if (radius > 100) {
                    radius--;
                    radiusSeek.setProgress(radius - 100);
                }
            }
        });

        radiusUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upper bound 250 means progress 150. If the seek bar's maximum were lower,
                // setProgress would clamp it and the listener would pull radius back to match.
                if (radius < 250) {
                    radius++;
                    radiusSeek.setProgress(radius - 100);
                }
            }
        });

        propertyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hide every optional row and picture first, so only the tapped option's controls
                // remain.
                turboFrequencyLayout.setVisibility(View.GONE);
                radiusLayout.setVisibility(View.GONE);
                moveSpeedLayout.setVisibility(View.GONE);
                moveScaleLayout.setVisibility(View.GONE);
                introImage.setVisibility(View.GONE);
                // Records the tapped row in the adapter. btnYes later reads the chosen tag back
                // from the adapter, not from selectedItem.
                adapter.setSelectedPosition(position);
                String tag = adapter.getKeyItem(position).getCode();
                if (TextUtils.equals("normal_touch_key", tag)) {
                    introText.setText(mContext.getString(R.string.normal_touch_key_desc));
                } else if (TextUtils.equals("bind_eye_key", tag)) {
                    introText.setText(mContext.getString(R.string.bind_eye_key_desc));
                } else if (TextUtils.equals("double_used_key", tag)) {
                    introText.setText(mContext.getString(R.string.double_used_key_desc));
                    introImage.setVisibility(View.VISIBLE);
                    Glide.with(MyApplication.getInstance()).load(R.drawable.float_setting_attribute_double_key)
                            .into(introImage);
                } else if (TextUtils.equals("ud_key", tag)) {
                    introText.setText(mContext.getString(R.string.ud_key_desc));
                    introImage.setVisibility(View.VISIBLE);
                    Glide.with(MyApplication.getInstance()).load(R.drawable.float_setting_attribute_pop_key)
                            .into(introImage);
                } else if (TextUtils.equals("flash_button", tag)) {
                    introText.setText(mContext.getString(R.string.flash_key_desc));
                } else if (TextUtils.equals("driver_button", tag)) {
                    introText.setText(mContext.getString(R.string.driver_key_desc));
                } else if (TextUtils.equals("turbo_key", tag)) {
                    introText.setText(mContext.getString(R.string.turbo_key_desc));
                    turboFrequencyLayout.setVisibility(View.VISIBLE);
                    // A frequency of 0, as when no turbo value has been loaded yet, defaults to 7.
                    // A value left by an earlier key or seek change is kept, because showKey does
                    // not reset this field.
                    if (turboFrequency == 0) {
                        turboFrequency = 7;
                    }
                    turboFrequencyText.setText(mContext.getString(R.string.turbo_frequency) + turboFrequency);
                    turboFrequencySeek.setProgress(turboFrequency);
                    introImage.setVisibility(View.VISIBLE);
                    Glide.with(MyApplication.getInstance()).load(R.drawable.float_setting_attribute_turbo_key)
                            .into(introImage);
                } else if (TextUtils.equals("move_key", tag)) {
                    // Passes the option's name string rather than its description.
                    // showSpecialParamsDefault compares this id to choose between the speed and
                    // scale rows.
                    showSpecialParamsDefault(R.string.sp_move_key);
                } else if (TextUtils.equals("action_attack_key", tag)) {
                    showSpecialParamsDefault(R.string.sp_action_key);
                }
            }
        });

        // The chosen option decides which block of keys receives the entry. Each block is 30 slots
        // wide and indexed by srcIndex: ud at 107 with its paired copy at 137, bind eye at 167,
        // double used at 231 with its copy at 261, flash at 291, driver at 321, turbo at 351, move
        // at 381 and action attack at 411.
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = adapter.getSelectedTag();
                // The keyboard key is found by name, not by position, so an entry already moved
                // into a type block still finds its base index.
                int srcIndex = ConfigUtils.findKeyboardKeyIndex(keys[position].name);
                if (srcIndex == -1 || srcIndex >= 107) {//不是软件盘按键不提交修改
                    // No slot is written, and the listener receives the array unchanged.
                    callback.onKeysChanged(keys);
                    return;
                }
                // Resets the keyboard slot itself to touch and drops any ud or double used
                // partner. For example, if the name maps to 3 and position is ud slot 110, keys[3]
                // becomes touch, partner 140 is cleared, and 110 is cleared because it lies past
                // 106.
                if (tag.equals("normal_touch_key")) {
                    keys[srcIndex].keyCode = 0;
                    keys[srcIndex].x = keys[position].x;
                    keys[srcIndex].y = keys[position].y;
                    keys[srcIndex].name = keys[position].name;
                    keys[srcIndex].minValue = 0;
                    // Both helpers read keys[position].keyCode, so they act only when the edited
                    // entry is a ud (1) or double used (4) slot. When position equals srcIndex,
                    // that code was just set to 0 above and they do nothing.
                    clearUdMirror(position);
                    clearDoubleUsedMirror(position);
                    // The helpers are called before this clear(), so they read the entry as it
                    // stood beforehand. An entry inside the keyboard block is never cleared, since
                    // it was just rewritten as touch.
                    if (position > 106) {
                        keys[position].clear();
                    }
                } else if (tag.equals("bind_eye_key")) {
                    // Slots 96..98 (left_ctrl, left_shift, left_alt) are a special case. Bind eye
                    // is written straight into keys[srcIndex], as HotspotCodec reads it, and
                    // keys[position] and both mirrors are left as they are.
                    if (srcIndex >= 96 && srcIndex <= 98) {
                        keys[srcIndex].keyCode = 2;
                        keys[srcIndex].name = keys[position].name;
                        keys[srcIndex].x = keys[position].x;
                        keys[srcIndex].y = keys[position].y;
                        keys[srcIndex].labelTop = "-1";
                        keys[srcIndex].labelBottom = "-1";
                        keys[srcIndex].labelLeft = "-1";
                        keys[srcIndex].labelRight = "-1";
                    } else {
                        // Bind eye has one slot per key and no partner; srcIndex 5 lands in 172.
                        // Afterwards, only positions outside 167..196 are cleared, so editing a
                        // slot already in that range keeps it.
                        keys[srcIndex + 167].keyCode = 2;
                        keys[srcIndex + 167].x = keys[position].x;
                        keys[srcIndex + 167].y = keys[position].y;
                        keys[srcIndex + 167].name = keys[position].name;
                        keys[srcIndex + 167].labelTop = "-1";
                        keys[srcIndex + 167].labelBottom = "-1";
                        keys[srcIndex + 167].labelLeft = "-1";
                        keys[srcIndex + 167].labelRight = "-1";
                        clearDoubleUsedMirror(position);
                        clearUdMirror(position);
                        if (position < 167 || position > 196) {
                            keys[position].clear();
                        }
                    }
                } else if (tag.equals("double_used_key")) {
                    // The six named keys sit at fixed offsets 12, 13, 14, 23, 28 and 29 within a
                    // block. For double used they map to 243/273, 244/274, 245/275, 254/284,
                    // 259/289 and 260/290, and both halves of each pair get the same x, y and
                    // name.
                    if (keys[position].name.equals("left_ctrl") || keys[position].name.equals("left_shift")
                            || keys[position].name.equals("space") || keys[position].name.equals("tab")
                            || keys[position].name.equals("mouseleft")
                            || keys[position].name.equals("mouseright")) {
                        if (keys[position].name.equals("left_ctrl")) {
                            keys[243].keyCode = 4;
                            keys[243].x = keys[position].x;
                            keys[243].y = keys[position].y;
                            keys[243].labelTop = "-1";
                            keys[243].name = keys[position].name;
                            keys[273].keyCode = 4;
                            keys[273].x = keys[position].x;
                            keys[273].y = keys[position].y;
                            keys[273].labelTop = "-1";
                            keys[273].name = keys[position].name;
                        } else if (keys[position].name.equals("left_shift")) {
                            keys[244].keyCode = 4;
                            keys[244].x = keys[position].x;
                            keys[244].y = keys[position].y;
                            keys[244].labelTop = "-1";
                            keys[244].name = keys[position].name;
                            keys[274].keyCode = 4;
                            keys[274].x = keys[position].x;
                            keys[274].y = keys[position].y;
                            keys[274].labelTop = "-1";
                            keys[274].name = keys[position].name;
                        } else if (keys[position].name.equals("space")) {
                            keys[245].keyCode = 4;
                            keys[245].x = keys[position].x;
                            keys[245].y = keys[position].y;
                            keys[245].labelTop = "-1";
                            keys[245].name = keys[position].name;
                            keys[275].keyCode = 4;
                            keys[275].x = keys[position].x;
                            keys[275].y = keys[position].y;
                            keys[275].labelTop = "-1";
                            keys[275].name = keys[position].name;
                        } else if (keys[position].name.equals("tab")) {
                            keys[254].keyCode = 4;
                            keys[254].x = keys[position].x;
                            keys[254].y = keys[position].y;
                            keys[254].labelTop = "-1";
                            keys[254].name = keys[position].name;
                            keys[284].keyCode = 4;
                            keys[284].x = keys[position].x;
                            keys[284].y = keys[position].y;
                            keys[284].labelTop = "-1";
                            keys[284].name = keys[position].name;
                        } else if (keys[position].name.equals("mouseleft")) {
                            keys[259].keyCode = 4;
                            keys[259].x = keys[position].x;
                            keys[259].y = keys[position].y;
                            keys[259].labelTop = "-1";
                            keys[259].name = keys[position].name;
                            keys[289].keyCode = 4;
                            keys[289].x = keys[position].x;
                            keys[289].y = keys[position].y;
                            keys[289].labelTop = "-1";
                            keys[289].name = keys[position].name;
                        } else if (keys[position].name.equals("mouseright")) {
                            keys[260].keyCode = 4;
                            keys[260].x = keys[position].x;
                            keys[260].y = keys[position].y;
                            keys[260].labelTop = "-1";
                            keys[260].name = keys[position].name;
                            keys[290].keyCode = 4;
                            keys[290].x = keys[position].x;
                            keys[290].y = keys[position].y;
                            keys[290].labelTop = "-1";
                            keys[290].name = keys[position].name;
                        }
                        // Switching to double used drops any ud partner of the edited entry. The
                        // entry itself is cleared unless it already lies in the double used pair
                        // range 231..290.
                        clearUdMirror(position);
                        if (position < 231 || position > 290) {
                            keys[position].clear();
                        }
                    } else {
                        // Other keys use srcIndex directly: srcIndex 4 fills 235 and its partner
                        // 265.
                        keys[srcIndex + 231].keyCode = 4;
                        keys[srcIndex + 231].x = keys[position].x;
                        keys[srcIndex + 231].y = keys[position].y;
                        keys[srcIndex + 231].labelTop = "-1";
                        keys[srcIndex + 231].name = keys[position].name;
                        keys[srcIndex + 261].keyCode = 4;
                        keys[srcIndex + 261].x = keys[position].x;
                        keys[srcIndex + 261].y = keys[position].y;
                        keys[srcIndex + 261].labelTop = "-1";
                        keys[srcIndex + 261].name = keys[position].name;
                        clearUdMirror(position);
                        if (position < 231 || position > 290) {
                            keys[position].clear();
                        }
                    }
                } else if (tag.equals("ud_key")) {
                    // Same six fixed offsets in the ud pair: 119/149, 120/150, 121/151, 130/160,
                    // 135/165 and 136/166.
                    if (keys[position].name.equals("left_ctrl") || keys[position].name.equals("left_shift")
                            || keys[position].name.equals("space") || keys[position].name.equals("tab")
                            || keys[position].name.equals("mouseleft")
                            || keys[position].name.equals("mouseright")) {
                        if (keys[position].name.equals("left_ctrl")) {
                            keys[119].keyCode = 1;
                            keys[119].x = keys[position].x;
                            keys[119].y = keys[position].y;
                            keys[119].labelTop = "-1";
                            keys[119].name = keys[position].name;
                            keys[149].keyCode = 1;
                            keys[149].x = keys[position].x;
                            keys[149].y = keys[position].y;
                            keys[149].labelTop = "-1";
                            keys[149].name = keys[position].name;
                        } else if (keys[position].name.equals("left_shift")) {
                            keys[120].keyCode = 1;
                            keys[120].x = keys[position].x;
                            keys[120].y = keys[position].y;
                            keys[120].labelTop = "-1";
                            keys[120].name = keys[position].name;
                            keys[150].keyCode = 1;
                            keys[150].x = keys[position].x;
                            keys[150].y = keys[position].y;
                            keys[150].labelTop = "-1";
                            keys[150].name = keys[position].name;
                        } else if (keys[position].name.equals("space")) {
                            keys[121].keyCode = 1;
                            keys[121].x = keys[position].x;
                            keys[121].y = keys[position].y;
                            keys[121].labelTop = "-1";
                            keys[121].name = keys[position].name;
                            keys[151].keyCode = 1;
                            keys[151].x = keys[position].x;
                            keys[151].y = keys[position].y;
                            keys[151].labelTop = "-1";
                            keys[151].name = keys[position].name;
                        } else if (keys[position].name.equals("tab")) {
                            keys[130].keyCode = 1;
                            keys[130].x = keys[position].x;
                            keys[130].y = keys[position].y;
                            keys[130].labelTop = "-1";
                            keys[130].name = keys[position].name;
                            keys[160].keyCode = 1;
                            keys[160].x = keys[position].x;
                            keys[160].y = keys[position].y;
                            keys[160].labelTop = "-1";
                            keys[160].name = keys[position].name;
                        } else if (keys[position].name.equals("mouseleft")) {
                            keys[135].keyCode = 1;
                            keys[135].x = keys[position].x;
                            keys[135].y = keys[position].y;
                            keys[135].labelTop = "-1";
                            keys[135].name = keys[position].name;
                            keys[165].keyCode = 1;
                            keys[165].x = keys[position].x;
                            keys[165].y = keys[position].y;
                            keys[165].labelTop = "-1";
                            keys[165].name = keys[position].name;
                        } else if (keys[position].name.equals("mouseright")) {
                            keys[136].keyCode = 1;
                            keys[136].x = keys[position].x;
                            keys[136].y = keys[position].y;
                            keys[136].labelTop = "-1";
                            keys[136].name = keys[position].name;
                            keys[166].keyCode = 1;
                            keys[166].x = keys[position].x;
                            keys[166].y = keys[position].y;
                            keys[166].labelTop = "-1";
                            keys[166].name = keys[position].name;
                        }
                        // A double used pair the entry belonged to loses its other half. The entry
                        // is cleared unless it already sits in the ud range 107..166.
                        clearDoubleUsedMirror(position);
                        if (position < 107 || position > 166) {
                            keys[position].clear();
                        }
                    } else {
                        // For example, srcIndex 2 fills 109 and its partner 139.
                        keys[srcIndex + 107].keyCode = 1;
                        keys[srcIndex + 107].x = keys[position].x;
                        keys[srcIndex + 107].y = keys[position].y;
                        keys[srcIndex + 107].labelTop = "-1";
                        keys[srcIndex + 107].name = keys[position].name;
                        keys[srcIndex + 137].keyCode = 1;
                        keys[srcIndex + 137].x = keys[position].x;
                        keys[srcIndex + 137].y = keys[position].y;
                        keys[srcIndex + 137].labelTop = "-1";
                        keys[srcIndex + 137].name = keys[position].name;
                        clearDoubleUsedMirror(position);
                        if (position < 107 || position > 166) {
                            keys[position].clear();
                        }
                    }
                } else if (tag.equals("flash_button")) {
                    // Flash has one slot per key and no partner. The named keys go to 303, 304,
                    // 305, 314, 319 and 320, which is 291 plus their fixed offsets.
                    if (keys[position].name.equals("left_ctrl") || keys[position].name.equals("left_shift")
                            || keys[position].name.equals("space") || keys[position].name.equals("tab")
                            || keys[position].name.equals("mouseleft")
                            || keys[position].name.equals("mouseright")) {
                        if (keys[position].name.equals("left_ctrl")) {
                            keys[303].keyCode = 5;
                            keys[303].x = keys[position].x;
                            keys[303].y = keys[position].y;
                            keys[303].labelTop = "-1";
                            keys[303].name = keys[position].name;
                        } else if (keys[position].name.equals("left_shift")) {
                            keys[304].keyCode = 5;
                            keys[304].x = keys[position].x;
                            keys[304].y = keys[position].y;
                            keys[304].labelTop = "-1";
                            keys[304].name = keys[position].name;
                        } else if (keys[position].name.equals("space")) {
                            keys[305].keyCode = 5;
                            keys[305].x = keys[position].x;
                            keys[305].y = keys[position].y;
                            keys[305].labelTop = "-1";
                            keys[305].name = keys[position].name;
                        } else if (keys[position].name.equals("tab")) {
                            keys[314].keyCode = 5;
                            keys[314].x = keys[position].x;
                            keys[314].y = keys[position].y;
                            keys[314].labelTop = "-1";
                            keys[314].name = keys[position].name;
                        } else if (keys[position].name.equals("mouseleft")) {
                            keys[319].keyCode = 5;
                            keys[319].x = keys[position].x;
                            keys[319].y = keys[position].y;
                            keys[319].labelTop = "-1";
                            keys[319].name = keys[position].name;
                        } else if (keys[position].name.equals("mouseright")) {
                            keys[320].keyCode = 5;
                            keys[320].x = keys[position].x;
                            keys[320].y = keys[position].y;
                            keys[320].labelTop = "-1";
                            keys[320].name = keys[position].name;
                        }
                        // Unlike the ud and double used branches, both partner helpers run here,
                        // because the entry may come from either paired type.
                        clearUdMirror(position);
                        clearDoubleUsedMirror(position);
                        if (position < 291 || position > 320) {
                            keys[position].clear();
                        }
                    } else {
                        // For example, srcIndex 6 fills 297. Only positions outside 291..320 are
                        // cleared afterwards.
                        keys[srcIndex + 291].keyCode = 5;
                        keys[srcIndex + 291].x = keys[position].x;
                        keys[srcIndex + 291].y = keys[position].y;
                        keys[srcIndex + 291].labelTop = "-1";
                        keys[srcIndex + 291].name = keys[position].name;
                        clearUdMirror(position);
                        clearDoubleUsedMirror(position);
                        if (position < 291 || position > 320) {
                            keys[position].clear();
                        }
                    }
                } else if (tag.equals("driver_button")) {
                    // Driver follows the flash layout from base 321, so the named keys use 333,
                    // 334, 335, 344, 349 and 350.
                    if (keys[position].name.equals("left_ctrl") || keys[position].name.equals("left_shift")
                            || keys[position].name.equals("space") || keys[position].name.equals("tab")
                            || keys[position].name.equals("mouseleft")
                            || keys[position].name.equals("mouseright")) {
                        if (keys[position].name.equals("left_ctrl")) {
                            keys[333].keyCode = 6;
                            keys[333].x = keys[position].x;
                            keys[333].y = keys[position].y;
                            keys[333].labelTop = "-1";
                            keys[333].name = keys[position].name;
                        } else if (keys[position].name.equals("left_shift")) {
                            keys[334].keyCode = 6;
                            keys[334].x = keys[position].x;
                            keys[334].y = keys[position].y;
                            keys[334].labelTop = "-1";
                            keys[334].name = keys[position].name;
                        } else if (keys[position].name.equals("space")) {
                            keys[335].keyCode = 6;
                            keys[335].x = keys[position].x;
                            keys[335].y = keys[position].y;
                            keys[335].labelTop = "-1";
                            keys[335].name = keys[position].name;
                        } else if (keys[position].name.equals("tab")) {
                            keys[344].keyCode = 6;
                            keys[344].x = keys[position].x;
                            keys[344].y = keys[position].y;
                            keys[344].labelTop = "-1";
                            keys[344].name = keys[position].name;
                        } else if (keys[position].name.equals("mouseleft")) {
                            keys[349].keyCode = 6;
                            keys[349].x = keys[position].x;
                            keys[349].y = keys[position].y;
                            keys[349].labelTop = "-1";
                            keys[349].name = keys[position].name;
                        } else if (keys[position].name.equals("mouseright")) {
                            keys[350].keyCode = 6;
                            keys[350].x = keys[position].x;
                            keys[350].y = keys[position].y;
                            keys[350].labelTop = "-1";
                            keys[350].name = keys[position].name;
                        }
                        clearUdMirror(position);
                        clearDoubleUsedMirror(position);
                        if (position < 321 || position > 350) {
                            keys[position].clear();
                        }
                    } else {
                        keys[srcIndex + 321].keyCode = 6;
                        keys[srcIndex + 321].x = keys[position].x;
                        keys[srcIndex + 321].y = keys[position].y;
                        keys[srcIndex + 321].labelTop = "-1";
                        keys[srcIndex + 321].name = keys[position].name;
                        clearUdMirror(position);
                        clearDoubleUsedMirror(position);
                        if (position < 321 || position > 350) {
                            keys[position].clear();
                        }
                    }
                } else if (tag.equals("turbo_key")) {
                    // Turbo uses base 351, with the named keys at 363, 364, 365, 374, 379 and 380.
                    // It also stores the frequency as maxValue = 10 - turboFrequency, so frequency
                    // 7 saves 3 and the lowest frequency, 1, saves 9.
                    if (keys[position].name.equals("left_ctrl") || keys[position].name.equals("left_shift")
                            || keys[position].name.equals("space") || keys[position].name.equals("tab")
                            || keys[position].name.equals("mouseleft")
                            || keys[position].name.equals("mouseright")) {
                        if (keys[position].name.equals("left_ctrl")) {
                            keys[363].keyCode = 8;
                            keys[363].x = keys[position].x;
                            keys[363].y = keys[position].y;
                            keys[363].labelTop = "-1";
                            keys[363].maxValue = 10 - turboFrequency;
                            keys[363].name = keys[position].name;
                        } else if (keys[position].name.equals("left_shift")) {
                            keys[364].keyCode = 8;
                            keys[364].x = keys[position].x;
                            keys[364].y = keys[position].y;
                            keys[364].labelTop = "-1";
                            keys[364].maxValue = 10 - turboFrequency;
                            keys[364].name = keys[position].name;
                        } else if (keys[position].name.equals("space")) {
                            keys[365].keyCode = 8;
                            keys[365].x = keys[position].x;
                            keys[365].y = keys[position].y;
                            keys[365].labelTop = "-1";
                            keys[365].maxValue = 10 - turboFrequency;
                            keys[365].name = keys[position].name;
                        } else if (keys[position].name.equals("tab")) {
                            keys[374].keyCode = 8;
                            keys[374].x = keys[position].x;
                            keys[374].y = keys[position].y;
                            keys[374].labelTop = "-1";
                            keys[374].maxValue = 10 - turboFrequency;
                            keys[374].name = keys[position].name;
                        } else if (keys[position].name.equals("mouseleft")) {
                            keys[379].keyCode = 8;
                            keys[379].x = keys[position].x;
                            keys[379].y = keys[position].y;
                            keys[379].labelTop = "-1";
                            keys[379].maxValue = 10 - turboFrequency;
                            keys[379].name = keys[position].name;
                        } else if (keys[position].name.equals("mouseright")) {
                            keys[380].keyCode = 8;
                            keys[380].x = keys[position].x;
                            keys[380].y = keys[position].y;
                            keys[380].labelTop = "-1";
                            keys[380].maxValue = 10 - turboFrequency;
                            keys[380].name = keys[position].name;
                        }
                        clearUdMirror(position);
                        clearDoubleUsedMirror(position);
                        if (position < 351 || position > 380) {
                            keys[position].clear();
                        }
                    } else {
                        keys[srcIndex + 351].keyCode = 8;
                        keys[srcIndex + 351].x = keys[position].x;
                        keys[srcIndex + 351].y = keys[position].y;
                        keys[srcIndex + 351].labelTop = "-1";
                        keys[srcIndex + 351].maxValue = 10 - turboFrequency;
                        keys[srcIndex + 351].name = keys[position].name;
                        clearUdMirror(position);
                        clearDoubleUsedMirror(position);
                        if (position < 351 || position > 380) {
                            keys[position].clear();
                        }
                    }
                } else if (tag.equals("move_key")) {
                    // Move uses base 381, with the named keys at 393, 394, 395, 404, 409 and 410.
                    // It stores moveSpeed in offsetX and the current radius field in radius.
                    if (keys[position].name.equals("left_ctrl") || keys[position].name.equals("left_shift")
                            || keys[position].name.equals("space") || keys[position].name.equals("tab")
                            || keys[position].name.equals("mouseleft")
                            || keys[position].name.equals("mouseright")) {
                        if (keys[position].name.equals("left_ctrl")) {
                            keys[393].keyCode = 11;
                            keys[393].x = keys[position].x;
                            keys[393].y = keys[position].y;
                            keys[393].labelTop = "-1";
                            keys[393].offsetX = moveSpeed;
                            // radius is written unmasked, and showSpecialParams reads it back
                            // through & 0xff.
                            keys[393].radius = radius;
                            keys[393].name = keys[position].name;
                        } else if (keys[position].name.equals("left_shift")) {
                            keys[394].keyCode = 11;
                            keys[394].x = keys[position].x;
                            keys[394].y = keys[position].y;
                            keys[394].labelTop = "-1";
                            keys[394].offsetX = moveSpeed;
                            keys[394].radius = radius;
                            keys[394].name = keys[position].name;
                        } else if (keys[position].name.equals("space")) {
                            keys[395].keyCode = 11;
                            keys[395].x = keys[position].x;
                            keys[395].y = keys[position].y;
                            keys[395].labelTop = "-1";
                            keys[395].offsetX = moveSpeed;
                            keys[395].radius = radius;
                            keys[395].name = keys[position].name;
                        } else if (keys[position].name.equals("tab")) {
                            keys[404].keyCode = 11;
                            keys[404].x = keys[position].x;
                            keys[404].y = keys[position].y;
                            keys[404].labelTop = "-1";
                            keys[404].offsetX = moveSpeed;
                            keys[404].radius = radius;
                            keys[404].name = keys[position].name;
                        } else if (keys[position].name.equals("mouseleft")) {
                            keys[409].keyCode = 11;
                            keys[409].x = keys[position].x;
                            keys[409].y = keys[position].y;
                            keys[409].labelTop = "-1";
                            keys[409].offsetX = moveSpeed;
                            keys[409].radius = radius;
                            keys[409].name = keys[position].name;
                        } else if (keys[position].name.equals("mouseright")) {
                            keys[410].keyCode = 11;
                            keys[410].x = keys[position].x;
                            keys[410].y = keys[position].y;
                            keys[410].labelTop = "-1";
                            keys[410].offsetX = moveSpeed;
                            keys[410].radius = radius;
                            keys[410].name = keys[position].name;
                        }
                        clearUdMirror(position);
                        clearDoubleUsedMirror(position);
                        if (position < 381 || position > 410) {
                            keys[position].clear();
                        }
                    } else {
                        keys[srcIndex + 381].keyCode = 11;
                        keys[srcIndex + 381].x = keys[position].x;
                        keys[srcIndex + 381].y = keys[position].y;
                        keys[srcIndex + 381].labelTop = "-1";
                        keys[srcIndex + 381].offsetX = moveSpeed;
                        keys[srcIndex + 381].radius = radius;
                        keys[srcIndex + 381].name = keys[position].name;
                        clearUdMirror(position);
                        clearDoubleUsedMirror(position);
                        if (position < 381 || position > 410) {
                            keys[position].clear();
                        }
                    }
                } else if (tag.equals("action_attack_key")) {
                    // Action attack uses base 411, with the named keys at 423, 424, 425, 434, 439
                    // and 440. It stores moveSpeed, radius and moveScale. This option shows no
                    // speed row, so moveSpeed is whatever the field last held.
                    if (keys[position].name.equals("left_ctrl") || keys[position].name.equals("left_shift")
                            || keys[position].name.equals("space") || keys[position].name.equals("tab")
                            || keys[position].name.equals("mouseleft")
                            || keys[position].name.equals("mouseright")) {
                        if (keys[position].name.equals("left_ctrl")) {
                            keys[423].keyCode = 10;
                            keys[423].x = keys[position].x;
                            keys[423].y = keys[position].y;
                            keys[423].labelTop = "-1";
                            keys[423].offsetX = moveSpeed;
                            keys[423].radius = radius;
                            keys[423].offsetY = moveScale;
                            keys[423].name = keys[position].name;
                        } else if (keys[position].name.equals("left_shift")) {
                            keys[424].keyCode = 10;
                            keys[424].x = keys[position].x;
                            keys[424].y = keys[position].y;
                            keys[424].labelTop = "-1";
                            keys[424].offsetX = moveSpeed;
                            keys[424].radius = radius;
                            keys[424].offsetY = moveScale;
                            keys[424].name = keys[position].name;
                        } else if (keys[position].name.equals("space")) {
                            keys[425].keyCode = 10;
                            keys[425].x = keys[position].x;
                            keys[425].y = keys[position].y;
                            keys[425].labelTop = "-1";
                            keys[425].offsetX = moveSpeed;
                            keys[425].radius = radius;
                            keys[425].offsetY = moveScale;
                            keys[425].name = keys[position].name;
                        } else if (keys[position].name.equals("tab")) {
                            keys[434].keyCode = 10;
                            keys[434].x = keys[position].x;
                            keys[434].y = keys[position].y;
                            keys[434].labelTop = "-1";
                            keys[434].offsetX = moveSpeed;
                            keys[434].radius = radius;
                            keys[434].offsetY = moveScale;
                            keys[434].name = keys[position].name;
                        } else if (keys[position].name.equals("mouseleft")) {
                            keys[439].keyCode = 10;
                            keys[439].x = keys[position].x;
                            keys[439].y = keys[position].y;
                            keys[439].labelTop = "-1";
                            keys[439].offsetX = moveSpeed;
                            keys[439].radius = radius;
                            keys[439].offsetY = moveScale;
                            keys[439].name = keys[position].name;
                        } else if (keys[position].name.equals("mouseright")) {
                            keys[440].keyCode = 10;
                            keys[440].x = keys[position].x;
                            keys[440].y = keys[position].y;
                            keys[440].labelTop = "-1";
                            keys[440].offsetX = moveSpeed;
                            keys[440].radius = radius;
                            keys[440].offsetY = moveScale;
                            keys[440].name = keys[position].name;
                        }
                        clearUdMirror(position);
                        clearDoubleUsedMirror(position);
                        if (position < 411 || position > 440) {
                            keys[position].clear();
                        }
                    } else {
                        keys[srcIndex + 411].keyCode = 10;
                        keys[srcIndex + 411].x = keys[position].x;
                        keys[srcIndex + 411].y = keys[position].y;
                        keys[srcIndex + 411].labelTop = "-1";
                        keys[srcIndex + 411].offsetX = moveSpeed;
                        keys[srcIndex + 411].radius = radius;
                        keys[srcIndex + 411].offsetY = moveScale;
                        keys[srcIndex + 411].name = keys[position].name;
                        clearUdMirror(position);
                        clearDoubleUsedMirror(position);
                        if (position < 411 || position > 440) {
                            keys[position].clear();
                        }
                    }
                }
                // The array goes back to the listener for every tag, including one that matched no
                // branch, in which case keys is unchanged.
                callback.onKeysChanged(keys);
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports only: keys is not modified and the window is not dismissed here.
                callback.cancel();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the position field, which is the index of the edited entry in keys, not a
                // list row.
                callback.onDelete(position);
            }
        });

        turboFrequencySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A progress of 0 is raised to 1, so turboFrequency is never 0 after a seek change
                // and the saved maxValue is at most 9.
                if (progress == 0) {
                    progress = 1;
                }
                turboFrequency = progress;
                turboFrequencyText.setText(mContext.getString(R.string.turbo_frequency) + turboFrequency);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        radiusSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The inverse of the setProgress(radius - 100) calls: progress 50 gives radius
                // 150. This listener also keeps radius and its label in step when the step buttons
                // move the seek bar.
                radius = 100 + progress;
                radiusText.setText(mContext.getString(R.string.bin_joy_radius) + radius);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        moveSpeedSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Speed 0 is raised to 1, the same default showSpecialParamsDefault uses.
                if (progress == 0) {
                    progress = 1;
                }
                moveSpeed = progress;
                moveSpeedText.setText(mContext.getString(R.string.eye_key_speed) + moveSpeed);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        moveScaleSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Scale may be 0, and is then shown as 0.0.
                moveScale = progress;
                moveScaleText.setText(mContext.getString(R.string.sp_action_key_scale) + "0." + moveScale);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Used when move or action attack is picked from the list rather than loaded. It reuses the
     * current radius, speed and scale fields, supplying defaults only for zeros: radius 150 and
     * speed 1. It compares against the name id sp_move_key, not the description id that
     * showSpecialParams uses.
     */
    private void showSpecialParamsDefault(int descResId) {
        introText.setText(mContext.getString(descResId));
        radiusLayout.setVisibility(View.VISIBLE);
        // Radius 150 sits in the middle of the 100..250 step range and gives seek progress 50.
        if (radius == 0) {
            radius = 150;
        }
        radiusText.setText(mContext.getString(R.string.bin_joy_radius) + radius);
        radiusSeek.setProgress(radius - 100);
        if (descResId == R.string.sp_move_key) {
            moveSpeedLayout.setVisibility(View.VISIBLE);
            if (moveSpeed == 0) {
                moveSpeed = 1;
            }
            moveSpeedText.setText(mContext.getString(R.string.eye_key_speed) + moveSpeed);
            moveSpeedSeek.setProgress(moveSpeed);
        } else {
            // Scale has no default, so a 0 is shown as 0.0 and saved as 0.
            moveScaleLayout.setVisibility(View.VISIBLE);
            moveScaleText.setText(mContext.getString(R.string.sp_action_key_scale) + "0." + moveScale);
            moveScaleSeek.setProgress(moveScale);
        }
    }

    /**
     * Acts only when keys[pos] is a double used entry (keyCode 4). Slots 231..260 hold the first
     * half and 261..290 the second, so the other half is pos + 30 or pos - 30: 243 clears 273, and
     * 273 clears 243. keys[pos] itself is left for the caller.
     */
    private void clearDoubleUsedMirror(int pos) {
        if (keys[pos].keyCode == 4) {
            if (pos > 230 && pos < 261) {
                // Every listed field of the partner is set to -1 or the string "-1", the same
                // marker btnYes writes into label fields.
                keys[pos + 30].keyCode = -1;
                keys[pos + 30].x = -1;
                keys[pos + 30].y = -1;
                keys[pos + 30].name = "-1";
                keys[pos + 30].labelTop = "-1";
                keys[pos + 30].labelBottom = "-1";
                keys[pos + 30].labelLeft = "-1";
                keys[pos + 30].labelRight = "-1";
                keys[pos + 30].labelCenter = "-1";
                keys[pos + 30].maxValue = -1;
            } else {
                keys[pos - 30].keyCode = -1;
                keys[pos - 30].x = -1;
                keys[pos - 30].y = -1;
                keys[pos - 30].name = "-1";
                keys[pos - 30].labelTop = "-1";
                keys[pos - 30].labelBottom = "-1";
                keys[pos - 30].labelLeft = "-1";
                keys[pos - 30].labelRight = "-1";
                keys[pos - 30].labelCenter = "-1";
                keys[pos - 30].maxValue = -1;
            }
        }
    }

    /**
     * Same scheme for ud pairs (keyCode 1). The first half is 107..136 and the second 137..166, so
     * 110 clears 140 and 140 clears 110. keys[pos] itself is left for the caller.
     */
    private void clearUdMirror(int pos) {
        if (keys[pos].keyCode == 1) {
            if (pos > 106 && pos < 137) {
                keys[pos + 30].keyCode = -1;
                keys[pos + 30].x = -1;
                keys[pos + 30].y = -1;
                keys[pos + 30].name = "-1";
                keys[pos + 30].labelTop = "-1";
                keys[pos + 30].labelBottom = "-1";
                keys[pos + 30].labelLeft = "-1";
                keys[pos + 30].labelRight = "-1";
                keys[pos + 30].labelCenter = "-1";
                keys[pos + 30].maxValue = -1;
            } else {
                keys[pos - 30].keyCode = -1;
                keys[pos - 30].x = -1;
                keys[pos - 30].y = -1;
                keys[pos - 30].name = "-1";
                keys[pos - 30].labelTop = "-1";
                keys[pos - 30].labelBottom = "-1";
                keys[pos - 30].labelLeft = "-1";
                keys[pos - 30].labelRight = "-1";
                keys[pos - 30].labelCenter = "-1";
                keys[pos - 30].maxValue = -1;
            }
        }
    }

    /**
     * Must be called before any button is tapped, because the handlers use callback without a null
     * check.
     */
    public void setCallback(OnKeyActionListener callback) {
        this.callback = callback;
    }

    /**
     * Implemented by the owner of the popup, which is also left to close the window after any of
     * these calls.
     */
    public interface OnKeyActionListener {
        /**
         * Receives the same array that was passed to showKey, edited in place.
         */
        void onKeysChanged(ButtonProfile[] keys);

        void cancel();

        /**
         * position is the index in keys of the entry that was being edited.
         */
        void onDelete(int position);
    }

}
