/*
 * Dialog that asks which game an uploaded preset belongs to. It shows the phone resolution and
 * pre-checks radio buttons for the device type and platform taken from the device profile. Tapping
 * the game name opens a drop-down list of GameEntry items, and picking one updates the name and
 * selectedGameId. Confirm passes selectedGameId to UploadListener and cancel calls its cancel
 * method; neither button dismisses the dialog. Views are bound only in onCreate, so the listener
 * must be set before either button is tapped.
 */
package com.qx.gamingroom.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.model.GameEntry;
import com.qx.gamingroom.model.GameItem;

import java.util.ArrayList;
import java.util.Objects;

public class UploadPresetDialog extends Dialog {
    private Context mContext;
    private TextView gameNameView;
    private ArrayList<GameEntry> gameNames;
    /**
     * Starts as the preset's game id, or -1 if there is no preset and the user never picks a game.
     * Confirm sends -1 in that case.
     */
    private int selectedGameId = -1;
    private final GameItem preset;
    private UploadListener listener;
    private TextView resolutionView;
    /**
     * Initial resolution text, applied in init. Later changes go through setResolutionText.
     */
    private String resolutionText;

    public interface UploadListener {
        void onGameSelected(int gameId);
        void cancel();
    }

    public UploadPresetDialog(Context context, ArrayList<GameEntry> games, GameItem preset, String resolutionText) {
        super(context);
        mContext = context;
        this.gameNames = games;
        this.preset = preset;
        this.resolutionText = resolutionText;
    }

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        setContentView(R.layout.float_upload_preset_dialog);
        // API 26 and above use TYPE_APPLICATION_OVERLAY, older versions use TYPE_SYSTEM_ALERT.
        // Both are overlay window types, which need the overlay permission.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            Objects.requireNonNull(getWindow()).setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            Objects.requireNonNull(getWindow()).setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Prevent close dialog
        setCancelable(false);
        // Back presses and outside taps cannot close the dialog. Only the listener's callbacks can
        // end it.
        setCanceledOnTouchOutside(false);
        init();
    }

    /**
     * resolutionView is bound in init during onCreate, so calls before the dialog is first shown
     * do nothing.
     */
    public void setResolutionText(String resolution) {
        if(resolutionView != null) {
            resolutionView.setText(resolution);
        }
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    @SuppressLint("SetTextI18n")
    private void init() {
        gameNameView = findViewById(R.id.tv_game_name);
        if(preset != null) {
            gameNameView.setText(preset.getTitle());
            selectedGameId = preset.getGameId();
        }
        Button cancelButton = findViewById(R.id.btn_no);
        Button confirmButton = findViewById(R.id.btn_yes);
        resolutionView = findViewById(R.id.tv_phone_resolution);
        resolutionView.setText(resolutionText);
        gameNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGameListPopup(gameNameView,
                        mContext,
                        gameNames,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The position indexes gameNames, the same list the popup adapter
                                // displays, so the label and id come from the same entry.
                                gameNameView.setText("" + gameNames.get(position).getName());
                                selectedGameId = gameNames.get(position).getGameId();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGameSelected(selectedGameId);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cancel();
            }
        });

        // Device types 0, 1 and 3 each check one radio button. Any other value, such as 2, leaves
        // these buttons as the layout defines them.
        int deviceType = MyApplication.getDeviceProfile().getDeviceType();
        switch (deviceType) {
            case 0:
                RadioButton buttonAll = findViewById(R.id.save_preset_type_0);
                buttonAll.setChecked(true);
                break;
            case 1:
                RadioButton buttonMobile = findViewById(R.id.save_preset_type_1);
                buttonMobile.setChecked(true);
                break;
            case 3:
                RadioButton buttonCaptureWindow = findViewById(R.id.save_preset_type_3);
                buttonCaptureWindow.setChecked(true);
                break;
        }

        // Platform 0 checks the Android button and 1 checks the iOS button. Other values check
        // neither.
        int platform = MyApplication.getDeviceProfile().getPlatform();
        switch (platform) {
            case 0:
                RadioButton buttonAndroid = findViewById(R.id.save_preset_platform_0);
                buttonAndroid.setChecked(true);
                break;
            case 1:
                RadioButton buttoniOS = findViewById(R.id.save_preset_platform_1);
                buttoniOS.setChecked(true);
                break;
        }
    }

    /**
     * Builds a non-focusable popup list of games anchored below the given view. Picking an item
     * closes the popup first, then forwards the click to itemClickListener.
     */
    private void showGameListPopup(View view, Context context,
                               ArrayList<GameEntry> games,
                               final AdapterView.OnItemClickListener itemClickListener,
                               final View.OnClickListener clickListener) {
        View contentView = LayoutInflater.from(view.getContext()).inflate(R.layout.common_popup_arrow_listview, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Both arguments equal an UNSPECIFIED MeasureSpec of size 0, so the content reports its
        // preferred size. That size then becomes the popup's width and height.
        contentView.measure(0, 0);
        ListView listView = contentView.findViewById(R.id.tip_lv);
        GameListAdapter adapter = new GameListAdapter(context, games);
        listView.setAdapter(adapter);
        final PopupWindow popDownMenu = new PopupWindow(contentView,
                contentView.getMeasuredWidth(),
                contentView.getMeasuredHeight(), false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                popDownMenu.dismiss();
                itemClickListener.onItemClick(adapterView, view, position, id);
            }
        });

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(v);
            }
        });

        // This listener removes itself on the first layout pass and does nothing else.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // A non-null background is given along with outside touchability, so taps outside the
        // popup can dismiss it.
        popDownMenu.setBackgroundDrawable(new ColorDrawable());
        popDownMenu.setOutsideTouchable(true);//点击外面可以dismiss
        popDownMenu.setTouchable(true);//PopupWindow中列表的子item可以点击
        popDownMenu.setFocusable(false);
        // Returning false lets every touch go on to the popup's normal handling.
        popDownMenu.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popDownMenu.showAsDropDown(view);
    }

    /**
     * Displays GameEntry names for the drop-down. It holds the same list the dialog indexes in its
     * item click handler.
     */
    class GameListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<GameEntry> games;

        @Override
        public Object getItem(int position) {
            return getGameAt(position);
        }

        GameListAdapter(Context context, ArrayList<GameEntry> games) {
            inflater = LayoutInflater.from(context);
            this.games = games;
        }

        @Override
        public int getCount() {
            return games.size();
        }

        public GameEntry getGameAt(int position) {
            return games.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Caches the name view in the recycled row's tag so rebinding skips findViewById.
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.common_popup_arrow_listview_item, parent, false);
                holder = new ViewHolder();
                holder.nameView = convertView.findViewById(R.id.tv_popuw_list_view_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String name = games.get(position).getName();

            holder.nameView.setText(name);
            return convertView;
        }

        class ViewHolder {
            private TextView nameView;
        }
    }


}
