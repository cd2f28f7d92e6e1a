/*
 * Shows a pick list of buttons that are not yet placed, in two grids that come from one inflated
 * layout: a main key grid, and a combination grid with a label above it. The caller builds the
 * view with either a gamepad binding array or a keyboard profile array, plus the current combo
 * key. It then registers a KeySelectListener, calls refreshKeys to fill the grids, and uses
 * attachTo to show or hide the view inside a host FrameLayout. refreshKeys picks populate methods
 * by device type; these clear and refill the keyItems and comboItems lists that both KeyAdapters
 * were built on, and the refilled lists are then handed back to the adapters. A tap in either grid
 * passes the matching FloatKeyButton to the listener.
 */
package com.qx.gamingroom.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.qx.gamingroom.R;
import com.qx.gamingroom.adapter.KeyAdapter;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.config.AppSettings;
import com.qx.gamingroom.keymap.ViewFactory;
import com.qx.gamingroom.model.ButtonBinding;
import com.qx.gamingroom.model.ButtonProfile;

import java.util.ArrayList;

/**
 * The view is only created in code, with binding arrays, so it lacks the usual XML-inflation
 * constructors; this silences the lint warning about that.
 */
@SuppressLint("ViewConstructor")
public class FloatKeyView extends FrameLayout {

    /**
     * Used to inflate the layout and passed to both KeyAdapters and to every ViewFactory call that
     * builds a button.
     */
    private Context mContext;

    /**
     * Adapter for the main grid, wrapping keyItems; it is created once in init and never replaced.
     */
    private KeyAdapter keyAdapter;
    private GridView keyGrid;

    /**
     * Adapter for the combination grid, wrapping comboItems in the same way.
     */
    private KeyAdapter comboAdapter;
    private GridView comboGrid;

    /**
     * Name of the button a combination is built around. When it is null or empty, neither gamepad
     * branch of refreshKeys fills the combo list. When set, the combo lists leave out the
     * shoulder, trigger or stick entry with the same name.
     */
    private String comboKey;
    /**
     * Label for the combination grid; only the keyboard branch of refreshKeys changes its
     * visibility, hiding it.
     */
    private TextView comboText;

    /**
     * These are the same list objects the adapters hold; the populate methods clear and refill
     * them in place, so the adapters and click handlers always index into current contents.
     */
    private ArrayList<FloatKeyButton> keyItems,comboItems;

    /**
     * Gamepad bindings, set only by the ButtonBinding constructor. An entry whose x is -1 counts
     * as unplaced, and the gamepad populate methods read it by fixed indices.
     */
    private ButtonBinding[] keyStates;
    /**
     * Keyboard profiles, set only by the ButtonProfile constructor. It stays null with the other
     * constructor, which populateKeyboardKeys answers by returning at once.
     */
    private ButtonProfile[] houseKeys;


    // 自定义Item点击事件的接口
    public interface KeySelectListener {
        /**
         * Receives the tapped button from either grid; nothing else in the call tells which grid
         * it came from.
         */
        void onKeySelected(FloatKeyButton key);
    }

    /**
     * Called directly from both grid click handlers, so it has to be set before the user can tap a
     * grid item.
     */
    private KeySelectListener itemListener;

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setItemClickListener(KeySelectListener itemClickListener) {
        this.itemListener = itemClickListener;
    }


    /**
     * Gamepad constructor. It stores the bindings and combo key, creates empty lists and wires the
     * grids; nothing is shown until refreshKeys runs.
     */
    public FloatKeyView(Context context, ButtonBinding[] keyStates,String key) {
        super(context);
        mContext = context;

        comboKey = key;

        // The lists have to exist before init, because init passes them to the adapters and the
        // click handlers read them.
        keyItems = new ArrayList<>();
        comboItems = new ArrayList<>();

        this.keyStates = keyStates;
        // init runs after the field setup so the adapters receive the non-null lists.
        init();

        // 设置FrameLayout自身的touch事件
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the panel itself, so taps between or
                // around grid items do not reach views underneath.
                return true;
            }
        });

    }

    /**
     * Keyboard constructor, the same as the gamepad one except that the array goes into houseKeys
     * and keyStates stays null. refreshKeys therefore has to take its keyboard branch for an
     * instance built this way.
     */
    public FloatKeyView(Context context, ButtonProfile[] keyList,String key) {
        super(context);
        mContext = context;

        comboKey = key;

        keyItems = new ArrayList<>();
        comboItems = new ArrayList<>();

        this.houseKeys = keyList;
        init();

        // 设置FrameLayout自身的touch事件
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }

    /**
     * Inflates the layout into this view, finds both grids and the label, and connects each grid
     * to its adapter and a click handler. Both grids start empty.
     */
    private void init() {
        // Passing this with attachToRoot true makes the inflated children direct children of this
        // FrameLayout, which is why findViewById on this view finds them.
        LayoutInflater.from(mContext).inflate(R.layout.float_key_house_view, this, true);

        keyGrid = findViewById(R.id.gv_key);
        comboGrid = findViewById(R.id.gv_key_combine);
        comboText = findViewById(R.id.text_view_combine);

        keyAdapter = new KeyAdapter(mContext,keyItems);
        comboAdapter = new KeyAdapter(mContext, comboItems);
        keyGrid.setAdapter(keyAdapter);
        comboGrid.setAdapter(comboAdapter);

        keyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click with nothing in the list is ignored. Otherwise the position maps
                // directly into keyItems, because the adapter shows that list in order.
                if (keyItems.size() <= 0){
                    return;
                }
                // Hands the button object itself to the listener, not a copy or an index.
                itemListener.onKeySelected(keyItems.get(position));
            }
        });


        comboGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same guard and position mapping for the combination grid and comboItems.
                if (comboItems.size() <= 0){
                    return;
                }
                itemListener.onKeySelected(comboItems.get(position));
            }
        });
    }

    /**
     * Puts this panel into the host when isAttach is true; otherwise it hides the host and empties
     * it. The host is cleared both ways, so when shown the panel is its only child.
     */
    public void attachTo(boolean isAttach,FrameLayout layout){
        if (isAttach){
            layout.setVisibility(VISIBLE);
            layout.removeAllViews();
            // addView throws if this view still has a parent, so any old parent is emptied first.
            // If the old parent was layout itself, the removeAllViews above already detached it
            // and this branch is skipped.
            if (getParent() != null) {
                // 存在父布局
                ((FrameLayout)getParent()).removeAllViews();
            }
            // Adds this view to the host with default layout parameters.
            layout.addView(this);
        }else {
            // Hiding removes this panel and any other children from the host, so showing it again
            // always goes through the add path.
            layout.setVisibility(GONE);
            layout.removeAllViews();
        }
    }

    /**
     * Rebuilds the lists from the arrays given at construction, then passes them to both adapters.
     * The device type is read on each call rather than stored, so it has to match the constructor
     * that was used.
     */
    public void refreshKeys(){
        // Type 1 builds the full gamepad set and type 3 the reduced set; every other value falls
        // to the keyboard path.
        if (MyApplication.getDeviceProfile().getDeviceType()  == 1){
            // 手柄模式
            if (!TextUtils.isEmpty(comboKey)){
                // When comboKey is empty the combo list is not cleared, so it keeps whatever an
                // earlier call put in it.
                populateComboKeys(keyStates,comboKey);
            }
            // The main grid is rebuilt whether or not a combo key is set.
            populateGamepadKeys(keyStates,comboKey);
        }else if (MyApplication.getDeviceProfile().getDeviceType()  == 3){
            // 简版手柄模式
            if (!TextUtils.isEmpty(comboKey)){
                // Reduced combo candidates, under the same empty-key rule as the full set.
                populateReducedComboKeys(keyStates,comboKey);
            }
            populateReducedGamepadKeys(keyStates,comboKey);
        }else {
            // 键鼠
            populateKeyboardKeys(houseKeys);
            // The keyboard path never touches comboItems; only the label is hidden.
            comboText.setVisibility(GONE);
        }

        // 更新界面
        keyAdapter.updateItems(keyItems);
        // Both adapters get the same list objects they were built with, now holding the refilled
        // contents.
        comboAdapter.updateItems(comboItems);

    }

    /**
     * Lists a gamepad button only when none of its binding slots is placed: for each button,
     * fifteen fixed indices are tested and every one must have x == -1. Buttons are added in a
     * fixed order: A, B, X, Y, L1, L2, L3, R1, R2, R3, UP, DOWN, LEFT, RIGHT, JOYSTICK1,
     * JOYSTICK2. Each gets keyItems.size() at that moment as its grid position.
     */
    private void populateGamepadKeys(ButtonBinding[] keys,String comboKey){
        keyItems.clear();
        // A button's indices start at its base (0 for A), then base+38, then steps of 32 up to
        // base+294, a jump to base+358, steps of 32 to base+454, and finally base+934. For L2,
        // with base 14, that gives 14, 52, 84 … 308, 372 … 468, 948.
        if (keys[0].x == -1 && keys[38].x == -1 && keys[70].x == -1 && keys[102].x == -1 && keys[134].x == -1
                && keys[166].x == -1 && keys[198].x == -1 && keys[230].x == -1 && keys[262].x == -1
                && keys[294].x == -1 && keys[358].x == -1 && keys[390].x == -1 && keys[422].x == -1
                && keys[454].x == -1 && keys[934].x == -1){
            // Example: if A has keys[38].x = 120 and every B index is -1, A is skipped and B is
            // created with position 0, because keyItems is still empty when B is added.
            keyItems.add(ViewFactory.createKeyButton(mContext,"A",0, keyItems.size(),comboKey));
        }

        if (keys[1].x == -1 && keys[39].x == -1 && keys[71].x == -1 && keys[103].x == -1 && keys[135].x == -1
                && keys[167].x == -1 && keys[199].x == -1 && keys[231].x == -1 && keys[263].x == -1
                && keys[295].x == -1 && keys[359].x == -1 && keys[391].x == -1 && keys[423].x == -1
                && keys[455].x == -1 && keys[935].x == -1){
            keyItems.add(ViewFactory.createKeyButton(mContext,"B",1,keyItems.size(),comboKey));
        }

        if (keys[2].x == -1 && keys[40].x == -1 && keys[72].x == -1 && keys[104].x == -1 && keys[136].x == -1
                && keys[168].x == -1 && keys[200].x == -1 && keys[232].x == -1 && keys[264].x == -1
                && keys[296].x == -1 && keys[360].x == -1 && keys[392].x == -1 && keys[424].x == -1
                && keys[456].x == -1 && keys[936].x == -1){
            keyItems.add(ViewFactory.createKeyButton(mContext,"X",2,keyItems.size(),comboKey));
        }
        if (keys[3].x == -1 && keys[41].x == -1 && keys[73].x == -1 && keys[105].x == -1 && keys[137].x == -1
                && keys[169].x == -1 && keys[201].x == -1 && keys[233].x == -1 && keys[265].x == -1
                && keys[297].x == -1 && keys[361].x == -1 && keys[393].x == -1 && keys[425].x == -1
                && keys[457].x == -1 && keys[937].x == -1){
            keyItems.add(ViewFactory.createKeyButton(mContext,"Y",3,keyItems.size(),comboKey));
        }

        if (keys[4].x == -1 && keys[42].x == -1 && keys[74].x == -1 && keys[106].x == -1 && keys[138].x == -1
                && keys[170].x == -1 && keys[202].x == -1 && keys[234].x == -1 && keys[266].x == -1
                && keys[298].x == -1 && keys[362].x == -1 && keys[394].x == -1 && keys[426].x == -1
                && keys[458].x == -1 && keys[938].x == -1){
            keyItems.add(ViewFactory.createKeyButton(mContext,"L1",4,keyItems.size(),comboKey));
        }
        if (keys[14].x == -1 && keys[52].x == -1 && keys[84].x == -1 && keys[116].x == -1 && keys[148].x == -1
                && keys[180].x == -1 && keys[212].x == -1 && keys[244].x == -1 && keys[276].x == -1
                && keys[308].x == -1 && keys[372].x == -1 && keys[404].x == -1 && keys[436].x == -1
                && keys[468].x == -1 && keys[948].x == -1){
            keyItems.add(ViewFactory.createKeyButton(mContext,"L2",14,keyItems.size(),comboKey));
        }
        if (keys[12].x == -1 && keys[50].x == -1 && keys[82].x == -1 && keys[114].x == -1 && keys[146].x == -1
                && keys[178].x == -1 && keys[210].x == -1 && keys[242].x == -1 && keys[274].x == -1
                && keys[306].x == -1 && keys[370].x == -1 && keys[402].x == -1 && keys[434].x == -1
                && keys[466].x == -1 && keys[946].x == -1){
            keyItems.add(ViewFactory.createKeyButton(mContext,"L3",12,keyItems.size(),comboKey));
        }

        if (keys[5].x == -1 && keys[43].x == -1 && keys[75].x == -1 && keys[107].x == -1 && keys[139].x == -1
                && keys[171].x == -1 && keys[203].x == -1 && keys[235].x == -1 && keys[267].x == -1
                && keys[299].x == -1 && keys[363].x == -1 && keys[395].x == -1 && keys[427].x == -1
                && keys[459].x == -1 && keys[939].x == -1){
            keyItems.add(ViewFactory.createKeyButton(mContext,"R1",5,keyItems.size(),comboKey));
        }
        if (keys[15].x == -1 && keys[53].x == -1 && keys[85].x == -1 && keys[117].x == -1 && keys[149].x == -1
                && keys[181].x == -1 && keys[213].x == -1 && keys[245].x == -1 && keys[277].x == -1
                && keys[309].x == -1 && keys[373].x == -1 && keys[405].x == -1 && keys[437].x == -1
                && keys[469].x == -1 && keys[949].x == -1){
            keyItems.add(ViewFactory.createKeyButton(mContext,"R2",15,keyItems.size(),comboKey));
        }
        if (keys[13].x == -1 && keys[51].x == -1 && keys[83].x == -1 && keys[115].x == -1 && keys[147].x == -1
                && keys[179].x == -1 && keys[211].x == -1 && keys[243].x == -1 && keys[275].x == -1
                && keys[307].x == -1 && keys[371].x == -1 && keys[403].x == -1 && keys[435].x == -1
                && keys[467].x == -1 && keys[947].x == -1){
            keyItems.add(ViewFactory.createKeyButton(mContext,"R3",13,keyItems.size(),comboKey));
        }
        if (keys[6].x == -1 && keys[44].x == -1 && keys[76].x == -1 && keys[108].x == -1 && keys[140].x == -1
                && keys[172].x == -1 && keys[204].x == -1 && keys[236].x == -1 && keys[268].x == -1
                && keys[300].x == -1 && keys[364].x == -1 && keys[396].x == -1 && keys[428].x == -1
                && keys[460].x == -1 && keys[940].x == -1){
            keyItems.add(ViewFactory.createKeyButton(mContext,"UP",6,keyItems.size(),comboKey));
        }
        if (keys[7].x == -1 && keys[45].x == -1 && keys[77].x == -1 && keys[109].x == -1 && keys[141].x == -1
                && keys[173].x == -1 && keys[205].x == -1 && keys[237].x == -1 && keys[269].x == -1
                && keys[301].x == -1 && keys[365].x == -1 && keys[397].x == -1 && keys[429].x == -1
                && keys[461].x == -1 && keys[941].x == -1){
            keyItems.add(ViewFactory.createKeyButton(mContext,"DOWN",7,keyItems.size(),comboKey));
        }
        if (keys[8].x == -1 && keys[46].x == -1 && keys[78].x == -1 && keys[110].x == -1 && keys[142].x == -1
                && keys[174].x == -1 && keys[206].x == -1 && keys[238].x == -1 && keys[270].x == -1
                && keys[302].x == -1 && keys[366].x == -1 && keys[398].x == -1 && keys[430].x == -1
                && keys[462].x == -1 && keys[942].x == -1){
            keyItems.add(ViewFactory.createKeyButton(mContext,"LEFT",8,keyItems.size(),comboKey));
        }
        if (keys[9].x == -1 && keys[47].x == -1 && keys[79].x == -1 && keys[111].x == -1 && keys[143].x == -1
                && keys[175].x == -1 && keys[207].x == -1 && keys[239].x == -1 && keys[271].x == -1
                && keys[303].x == -1 && keys[367].x == -1 && keys[399].x == -1 && keys[431].x == -1
                && keys[463].x == -1 && keys[943].x == -1){
            keyItems.add(ViewFactory.createKeyButton(mContext,"RIGHT",9,keyItems.size(),comboKey));
        }

        // The two joysticks check only their own base index, 22 or 23, not the fifteen-index
        // pattern used for the buttons.
        if (keys[22].x == -1){
            keyItems.add(ViewFactory.createKeyButton(mContext, "JOYSTICK1",22, keyItems.size(),comboKey));
        }
        if (keys[23].x == -1){
            keyItems.add(ViewFactory.createKeyButton(mContext, "JOYSTICK2",23, keyItems.size(),comboKey));
        }
    }

    /**
     * Fills the combo grid with buttons whose single slot in 326 to 346 has x == -1. The loop
     * walks i upward, so the grid order follows the index: A 326, B 327, X 328, Y 329, L1 330, R1
     * 331, directions 332 to 335, L3 338, R3 339, L2 340, R2 341. The order of the switch cases
     * has no effect.
     */
    private void populateComboKeys(ButtonBinding[] keys,String comboKey){
        comboItems.clear();
        // The upper bound is exclusive, so 346 is the last index read. Indices 336, 337 and 342 to
        // 346 have no case and add nothing even when free.
        for (int i = 326; i < 347; i++) {
            if (keys[i].x == -1){
                switch (i){
                    case 330:
                        // Shoulder, trigger and stick entries are skipped when they equal
                        // comboKey, so the key cannot be paired with itself; face buttons and
                        // directions have no such check. comboKey is non-empty here because
                        // refreshKeys tests it with TextUtils.isEmpty first.
                        if (!comboKey.equals("L1")){
                            // Combo entries are built with createNamedButton and carry i itself,
                            // the 326-range index, rather than the main grid's base index.
                            comboItems.add(ViewFactory.createNamedButton(mContext,"L1",i, comboItems.size(),comboKey));
                        }
                        break;
                    case 331:
                        if (!comboKey.equals("R1")){
                            comboItems.add(ViewFactory.createNamedButton(mContext,"R1",i, comboItems.size(),comboKey));
                        }
                        break;
                    // Example: with comboKey "L1" and slots 326, 328 and 330 all at -1, the loop
                    // adds A at position 0 and X at position 1, and skips L1.
                    case 328:
                        comboItems.add(ViewFactory.createNamedButton(mContext,"X",i, comboItems.size(),comboKey));
                        break;
                    case 326:
                        comboItems.add(ViewFactory.createNamedButton(mContext,"A",i, comboItems.size(),comboKey));
                        break;
                    case 327:
                        comboItems.add(ViewFactory.createNamedButton(mContext,"B",i, comboItems.size(),comboKey));
                        break;
                    case 329:
                        comboItems.add(ViewFactory.createNamedButton(mContext,"Y",i, comboItems.size(),comboKey));
                        break;
                    case 338:
                        if (!comboKey.equals("L3")){
                            comboItems.add(ViewFactory.createNamedButton(mContext,"L3",i, comboItems.size(),comboKey));
                        }
                        break;
                    case 340:
                        if (!comboKey.equals("L2")){
                            comboItems.add(ViewFactory.createNamedButton(mContext,"L2",i, comboItems.size(),comboKey));
                        }
                        break;
                    case 332:
                        comboItems.add(ViewFactory.createNamedButton(mContext,"UP",i, comboItems.size(),comboKey));
                        break;
                    case 333:
                        comboItems.add(ViewFactory.createNamedButton(mContext,"DOWN",i, comboItems.size(),comboKey));
                        break;
                    case 334:
                        comboItems.add(ViewFactory.createNamedButton(mContext,"LEFT",i, comboItems.size(),comboKey));
                        break;
                    case 335:
                        comboItems.add(ViewFactory.createNamedButton(mContext,"RIGHT",i, comboItems.size(),comboKey));
                        break;
                    case 341:
                        if (!comboKey.equals("R2")){
                            comboItems.add(ViewFactory.createNamedButton(mContext,"R2",i, comboItems.size(),comboKey));
                        }
                        break;
                    case 339:
                        if (!comboKey.equals("R3")){
                            comboItems.add(ViewFactory.createNamedButton(mContext,"R3",i, comboItems.size(),comboKey));
                        }
                        break;
                }
            }
        }
    }

    /**
     * Reduced version of populateGamepadKeys. It uses the same fifteen-index test and base
     * indices, but offers only L1, L2, L3, R2, UP, DOWN, LEFT, RIGHT and JOYSTICK1. Face buttons,
     * R1, R3 and JOYSTICK2 never appear in this mode.
     */
    private void populateReducedGamepadKeys(ButtonBinding[] keys,String comboKey){
        keyItems.clear();

        if (keys[4].x == -1 && keys[42].x == -1 && keys[74].x == -1 && keys[106].x == -1 && keys[138].x == -1
                && keys[170].x == -1 && keys[202].x == -1 && keys[234].x == -1 && keys[266].x == -1
                && keys[298].x == -1 && keys[362].x == -1 && keys[394].x == -1 && keys[426].x == -1
                && keys[458].x == -1 && keys[938].x == -1){
            // The positions still come from keyItems.size(), so if L1 is placed, L2 becomes
            // position 0.
            keyItems.add(ViewFactory.createKeyButton(mContext,"L1",4,keyItems.size(),comboKey));
        }

        if (keys[14].x == -1 && keys[52].x == -1 && keys[84].x == -1 && keys[116].x == -1 && keys[148].x == -1
                && keys[180].x == -1 && keys[212].x == -1 && keys[244].x == -1 && keys[276].x == -1
                && keys[308].x == -1 && keys[372].x == -1 && keys[404].x == -1 && keys[436].x == -1
                && keys[468].x == -1 && keys[948].x == -1){
            keyItems.add(ViewFactory.createKeyButton(mContext,"L2",14,keyItems.size(),comboKey));
        }

        if (keys[12].x == -1 && keys[50].x == -1 && keys[82].x == -1 && keys[114].x == -1 && keys[146].x == -1
                && keys[178].x == -1 && keys[210].x == -1 && keys[242].x == -1 && keys[274].x == -1
                && keys[306].x == -1 && keys[370].x == -1 && keys[402].x == -1 && keys[434].x == -1
                && keys[466].x == -1 && keys[946].x == -1){
            keyItems.add(ViewFactory.createKeyButton(mContext,"L3",12,keyItems.size(),comboKey));
        }


        if (keys[15].x == -1 && keys[53].x == -1 && keys[85].x == -1 && keys[117].x == -1 && keys[149].x == -1
                && keys[181].x == -1 && keys[213].x == -1 && keys[245].x == -1 && keys[277].x == -1
                && keys[309].x == -1 && keys[373].x == -1 && keys[405].x == -1 && keys[437].x == -1
                && keys[469].x == -1 && keys[949].x == -1){
            keyItems.add(ViewFactory.createKeyButton(mContext,"R2",15,keyItems.size(),comboKey));
        }
        if (keys[6].x == -1 && keys[44].x == -1 && keys[76].x == -1 && keys[108].x == -1 && keys[140].x == -1
                && keys[172].x == -1 && keys[204].x == -1 && keys[236].x == -1 && keys[268].x == -1
                && keys[300].x == -1 && keys[364].x == -1 && keys[396].x == -1 && keys[428].x == -1
                && keys[460].x == -1 && keys[940].x == -1){
            keyItems.add(ViewFactory.createKeyButton(mContext,"UP",6,keyItems.size(),comboKey));
        }
        if (keys[7].x == -1 && keys[45].x == -1 && keys[77].x == -1 && keys[109].x == -1 && keys[141].x == -1
                && keys[173].x == -1 && keys[205].x == -1 && keys[237].x == -1 && keys[269].x == -1
                && keys[301].x == -1 && keys[365].x == -1 && keys[397].x == -1 && keys[429].x == -1
                && keys[461].x == -1 && keys[941].x == -1){
            keyItems.add(ViewFactory.createKeyButton(mContext,"DOWN",7,keyItems.size(),comboKey));
        }
        if (keys[8].x == -1 && keys[46].x == -1 && keys[78].x == -1 && keys[110].x == -1 && keys[142].x == -1
                && keys[174].x == -1 && keys[206].x == -1 && keys[238].x == -1 && keys[270].x == -1
                && keys[302].x == -1 && keys[366].x == -1 && keys[398].x == -1 && keys[430].x == -1
                && keys[462].x == -1 && keys[942].x == -1){
            keyItems.add(ViewFactory.createKeyButton(mContext,"LEFT",8,keyItems.size(),comboKey));
        }
        if (keys[9].x == -1 && keys[47].x == -1 && keys[79].x == -1 && keys[111].x == -1 && keys[143].x == -1
                && keys[175].x == -1 && keys[207].x == -1 && keys[239].x == -1 && keys[271].x == -1
                && keys[303].x == -1 && keys[367].x == -1 && keys[399].x == -1 && keys[431].x == -1
                && keys[463].x == -1 && keys[943].x == -1){
            keyItems.add(ViewFactory.createKeyButton(mContext,"RIGHT",9,keyItems.size(),comboKey));
        }

        // Only the first joystick is offered, again checked at its single base index.
        if (keys[22].x == -1){
            keyItems.add(ViewFactory.createKeyButton(mContext, "JOYSTICK1",22, keyItems.size(),comboKey));
        }

    }

    /**
     * Reduced combo list over the same 326 to 346 range, with cases only for L1, L3, L2, the
     * directions and R2. Walking upward gives the order L1, UP, DOWN, LEFT, RIGHT, L3, L2, R2.
     */
    private void populateReducedComboKeys(ButtonBinding[] keys,String comboKey){
        comboItems.clear();
        for (int i = 326; i < 347; i++) {
            // Indices with no case here, such as 326 to 329, 331 and 339, add nothing even when
            // free.
            if (keys[i].x == -1){
                switch (i){
                    case 330:
                        // The self-pairing exclusion applies only to L1, L3, L2 and R2 in this
                        // mode.
                        if (!comboKey.equals("L1")){
                            comboItems.add(ViewFactory.createNamedButton(mContext,"L1",i, comboItems.size(),comboKey));
                        }
                        break;
                    case 338:
                        if (!comboKey.equals("L3")){
                            comboItems.add(ViewFactory.createNamedButton(mContext,"L3",i, comboItems.size(),comboKey));
                        }
                        break;
                    case 340:
                        if (!comboKey.equals("L2")){
                            comboItems.add(ViewFactory.createNamedButton(mContext,"L2",i, comboItems.size(),comboKey));
                        }
                        break;
                    case 332:
                        comboItems.add(ViewFactory.createNamedButton(mContext,"UP",i, comboItems.size(),comboKey));
                        break;
                    case 333:
                        comboItems.add(ViewFactory.createNamedButton(mContext,"DOWN",i, comboItems.size(),comboKey));
                        break;
                    case 334:
                        comboItems.add(ViewFactory.createNamedButton(mContext,"LEFT",i, comboItems.size(),comboKey));
                        break;
                    case 335:
                        comboItems.add(ViewFactory.createNamedButton(mContext,"RIGHT",i, comboItems.size(),comboKey));
                        break;
                    case 341:
                        if (!comboKey.equals("R2")){
                            comboItems.add(ViewFactory.createNamedButton(mContext,"R2",i, comboItems.size(),comboKey));
                        }
                        break;
                }
            }
        }
    }

    /**
     * Keyboard list. A key is shown only when x == -1 at its base index and at eleven further
     * indices. Keys are built with createBasicButton, without a grid position or combo key, and
     * are added in the order written.
     */
    private void populateKeyboardKeys(ButtonProfile[] keys){
        // Null happens with the gamepad constructor. Returning before the clear leaves keyItems
        // holding whatever an earlier refresh put there.
        if (keys == null || keys.length <= 0){
            return;
        }

        // Cleared only after the guard, so a valid array always rebuilds the list from scratch.
        keyItems.clear();

        // Each key's second index rises by one in listing order, from 107 for "1" to 136 for
        // "mouseright". Its later indices add fixed offsets: for "1" they are 137, 167, 197, then
        // 231, then steps of 30 up to 411. Every key follows this layout, with 107 replaced by its
        // own second index.
        if (keys[0].x == -1 && keys[107].x == -1 && keys[137].x == -1 && keys[167].x == -1 && keys[197].x == -1
                && keys[231].x == -1 && keys[261].x == -1 && keys[291].x == -1 && keys[321].x == -1
                && keys[351].x == -1 && keys[381].x == -1 && keys[411].x == -1){
            // The number passed after the label is the same base index tested first in the
            // condition.
            keyItems.add(ViewFactory.createBasicButton(mContext,"1",0));
        }

        if (keys[1].x == -1 && keys[108].x == -1 && keys[138].x == -1 && keys[168].x == -1 && keys[198].x == -1
                && keys[232].x == -1 && keys[262].x == -1 && keys[292].x == -1 && keys[322].x == -1
                && keys[352].x == -1 && keys[382].x == -1 && keys[412].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext,"2",1));
        }

        if (keys[2].x == -1 && keys[109].x == -1 && keys[139].x == -1 && keys[169].x == -1 && keys[199].x == -1
                && keys[233].x == -1 && keys[263].x == -1 && keys[293].x == -1 && keys[323].x == -1
                && keys[353].x == -1 && keys[383].x == -1 && keys[413].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext,"3",2));
        }
        if (keys[3].x == -1 && keys[110].x == -1 && keys[140].x == -1 && keys[170].x == -1 && keys[200].x == -1
                && keys[234].x == -1 && keys[264].x == -1 && keys[294].x == -1 && keys[324].x == -1
                && keys[354].x == -1 && keys[384].x == -1 && keys[414].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext,"4",3));
        }
        if (keys[4].x == -1 && keys[111].x == -1 && keys[141].x == -1 && keys[171].x == -1 && keys[201].x == -1
                && keys[235].x == -1 && keys[265].x == -1 && keys[295].x == -1 && keys[325].x == -1
                && keys[355].x == -1 && keys[385].x == -1 && keys[415].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext,"5",4));
        }

        if (keys[5].x == -1 && keys[112].x == -1 && keys[142].x == -1 && keys[172].x == -1 && keys[202].x == -1
                && keys[236].x == -1 && keys[266].x == -1 && keys[296].x == -1 && keys[326].x == -1
                && keys[356].x == -1 && keys[386].x == -1 && keys[416].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext,"6",5));
        }

        if (keys[6].x == -1 && keys[113].x == -1 && keys[143].x == -1 && keys[173].x == -1 && keys[203].x == -1
                && keys[237].x == -1 && keys[267].x == -1 && keys[297].x == -1 && keys[327].x == -1
                && keys[357].x == -1 && keys[387].x == -1 && keys[417].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext,"q",6));
        }
        // "w" is offered only when AppSettings.defaultPresetCount equals 4. Its indices (7, 114 …)
        // keep their place in the sequence either way, so "e" still uses 115.
        if (AppSettings.defaultPresetCount == 4){
            if (keys[7].x == -1 && keys[114].x == -1 && keys[144].x == -1 && keys[174].x == -1 && keys[204].x == -1
                    && keys[238].x == -1 && keys[268].x == -1 && keys[298].x == -1 && keys[328].x == -1
                    && keys[358].x == -1 && keys[388].x == -1 && keys[418].x == -1){
                keyItems.add(ViewFactory.createBasicButton(mContext,"w",7));
            }
        }

        if (keys[8].x == -1 && keys[115].x == -1 && keys[145].x == -1 && keys[175].x == -1 && keys[205].x == -1
                && keys[239].x == -1 && keys[269].x == -1 && keys[299].x == -1 && keys[329].x == -1
                && keys[359].x == -1 && keys[389].x == -1 && keys[419].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext,"e",8));
        }
        if (keys[9].x == -1 && keys[116].x == -1 && keys[146].x == -1 && keys[176].x == -1 && keys[206].x == -1
                && keys[240].x == -1 && keys[270].x == -1 && keys[300].x == -1 && keys[330].x == -1
                && keys[360].x == -1 && keys[390].x == -1 && keys[420].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext,"r",9));
        }
        if (keys[10].x == -1 && keys[117].x == -1 && keys[147].x == -1 && keys[177].x == -1 && keys[207].x == -1
                && keys[241].x == -1 && keys[271].x == -1 && keys[301].x == -1 && keys[331].x == -1
                && keys[361].x == -1 && keys[391].x == -1 && keys[421].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext,"t",10));
        }
        if (keys[11].x == -1 && keys[118].x == -1 && keys[148].x == -1 && keys[178].x == -1 && keys[208].x == -1
                && keys[242].x == -1 && keys[272].x == -1 && keys[302].x == -1 && keys[332].x == -1
                && keys[362].x == -1 && keys[392].x == -1 && keys[422].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext,"y",11));
        }
        // The base indices stop following the listing order here: left_ctrl 96, left_shift 97,
        // space 42, f to b 15 to 22, tab 41, k to p 24 to 27, and the two mouse buttons 104 and
        // 106. Meanwhile the second index keeps rising by one.
        if (keys[96].x == -1 && keys[119].x == -1 && keys[149].x == -1 && keys[179].x == -1 && keys[209].x == -1
                && keys[243].x == -1 && keys[273].x == -1 && keys[303].x == -1 && keys[333].x == -1
                && keys[363].x == -1 && keys[393].x == -1 && keys[423].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext,"left_ctrl",96));
        }

        if (keys[97].x == -1 && keys[120].x == -1 && keys[150].x == -1 && keys[180].x == -1 && keys[210].x == -1
                && keys[244].x == -1 && keys[274].x == -1 && keys[304].x == -1 && keys[334].x == -1
                && keys[364].x == -1 && keys[394].x == -1 && keys[424].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext,"left_shift",97));
        }

        if (keys[42].x == -1 && keys[121].x == -1 && keys[151].x == -1 && keys[181].x == -1 && keys[211].x == -1
                && keys[245].x == -1 && keys[275].x == -1 && keys[305].x == -1 && keys[335].x == -1
                && keys[365].x == -1 && keys[395].x == -1 && keys[425].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext,"space",42));
        }

        if (keys[15].x == -1 && keys[122].x == -1 && keys[152].x == -1 && keys[182].x == -1 && keys[212].x == -1
                && keys[246].x == -1 && keys[276].x == -1 && keys[306].x == -1 && keys[336].x == -1
                && keys[366].x == -1 && keys[396].x == -1 && keys[426].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext,"f",15));
        }

        if (keys[16].x == -1 && keys[123].x == -1 && keys[153].x == -1 && keys[183].x == -1 && keys[213].x == -1
                && keys[247].x == -1 && keys[277].x == -1 && keys[307].x == -1 && keys[337].x == -1
                && keys[367].x == -1 && keys[397].x == -1 && keys[427].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext,"g",16));
        }
        if (keys[17].x == -1 && keys[124].x == -1 && keys[154].x == -1 && keys[184].x == -1 && keys[214].x == -1
                && keys[248].x == -1 && keys[278].x == -1 && keys[308].x == -1 && keys[338].x == -1
                && keys[368].x == -1 && keys[398].x == -1 && keys[428].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext,"h",17));
        }
        if (keys[18].x == -1 && keys[125].x == -1 && keys[155].x == -1 && keys[185].x == -1 && keys[215].x == -1
                && keys[249].x == -1 && keys[279].x == -1 && keys[309].x == -1 && keys[339].x == -1
                && keys[369].x == -1 && keys[399].x == -1 && keys[429].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext,"z",18));
        }

        if (keys[19].x == -1 && keys[126].x == -1 && keys[156].x == -1 && keys[186].x == -1 && keys[216].x == -1
                && keys[250].x == -1 && keys[280].x == -1 && keys[310].x == -1 && keys[340].x == -1
                && keys[370].x == -1 && keys[400].x == -1 && keys[430].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext,"x",19));
        }
        if (keys[20].x == -1 && keys[127].x == -1 && keys[157].x == -1 && keys[187].x == -1 && keys[217].x == -1
                && keys[251].x == -1 && keys[281].x == -1 && keys[311].x == -1 && keys[341].x == -1
                && keys[371].x == -1 && keys[401].x == -1 && keys[431].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext,"c",20));
        }
        if (keys[21].x == -1 && keys[128].x == -1 && keys[158].x == -1 && keys[188].x == -1 && keys[218].x == -1
                && keys[252].x == -1 && keys[282].x == -1 && keys[312].x == -1 && keys[342].x == -1
                && keys[372].x == -1 && keys[402].x == -1 && keys[432].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext,"v",21));
        }

        if (keys[22].x == -1 && keys[129].x == -1 && keys[159].x == -1 && keys[189].x == -1 && keys[219].x == -1
                && keys[253].x == -1 && keys[283].x == -1 && keys[313].x == -1 && keys[343].x == -1
                && keys[373].x == -1 && keys[403].x == -1 && keys[433].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext,"b",22));
        }
        if (keys[41].x == -1 && keys[130].x == -1 && keys[160].x == -1 && keys[190].x == -1 && keys[220].x == -1
                && keys[254].x == -1 && keys[284].x == -1 && keys[314].x == -1 && keys[344].x == -1
                && keys[374].x == -1 && keys[404].x == -1 && keys[434].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext,"tab",41));
        }
        if (keys[24].x == -1 && keys[131].x == -1 && keys[161].x == -1 && keys[191].x == -1 && keys[221].x == -1
                && keys[255].x == -1 && keys[285].x == -1 && keys[315].x == -1 && keys[345].x == -1
                && keys[375].x == -1 && keys[405].x == -1 && keys[435].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext,"k",24));
        }
        if (keys[25].x == -1 && keys[132].x == -1 && keys[162].x == -1 && keys[192].x == -1 && keys[222].x == -1
                && keys[256].x == -1 && keys[286].x == -1 && keys[316].x == -1 && keys[346].x == -1
                && keys[376].x == -1 && keys[406].x == -1 && keys[436].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext,"m",25));
        }
        if (keys[26].x == -1 && keys[133].x == -1 && keys[163].x == -1 && keys[193].x == -1 && keys[223].x == -1
                && keys[257].x == -1 && keys[287].x == -1 && keys[317].x == -1 && keys[347].x == -1
                && keys[377].x == -1 && keys[407].x == -1 && keys[437].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext,"o",26));
        }
        if (keys[27].x == -1 && keys[134].x == -1 && keys[164].x == -1 && keys[194].x == -1 && keys[224].x == -1
                && keys[258].x == -1 && keys[288].x == -1 && keys[318].x == -1 && keys[348].x == -1
                && keys[378].x == -1 && keys[408].x == -1 && keys[438].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext,"p",27));
        }

        if (keys[104].x == -1 && keys[135].x == -1 && keys[165].x == -1 && keys[195].x == -1 && keys[225].x == -1
                && keys[259].x == -1 && keys[289].x == -1 && keys[319].x == -1 && keys[349].x == -1
                && keys[379].x == -1 && keys[409].x == -1 && keys[439].x == -1){
            // mouseleft and mouseright use bases 104 and 106 with second indices 135 and 136, the
            // end of the sequence.
            keyItems.add(ViewFactory.createBasicButton(mContext,"mouseleft",104));
        }
        if (keys[106].x == -1 && keys[136].x == -1 && keys[166].x == -1 && keys[196].x == -1 && keys[226].x == -1
                && keys[260].x == -1 && keys[290].x == -1 && keys[320].x == -1 && keys[350].x == -1
                && keys[380].x == -1 && keys[410].x == -1 && keys[440].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext,"mouseright",106));
        }

        // a, s and d are gated by the same defaultPresetCount test as "w", but each is checked
        // only at its base index 12, 13 or 14.
        if (AppSettings.defaultPresetCount == 4){
            if (keys[12].x == -1){
                keyItems.add(ViewFactory.createBasicButton(mContext, "a",12));
            }
            if (keys[13].x == -1){
                keyItems.add(ViewFactory.createBasicButton(mContext, "s",13));
            }
            if (keys[14].x == -1){
                keyItems.add(ViewFactory.createBasicButton(mContext, "d",14));
            }
        }

        // From here on each key is tested only at its single base index, so placing it in any
        // other profile slot does not hide it.
        if (keys[28].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext, ",",28));
        }
        if (keys[29].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext, ".",29));
        }


        // The remaining bases skip around: 50, 52, 55 and 56; no other key in this method tests
        // 51, 53 or 54.
        if (keys[50].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext, "~",50));
        }
        if (keys[52].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext, "caps",52));
        }
        if (keys[55].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext, "center",55));
        }

        if (keys[56].x == -1){
            keyItems.add(ViewFactory.createBasicButton(mContext, "mouse",56));
        }

        // left_alt is the only key built with createSimpleButton, which takes an extra argument,
        // 2, after the base index 98.
        if (keys[98].x == -1){
            keyItems.add(ViewFactory.createSimpleButton(mContext, "left_alt",98,2));
        }
    }

}
