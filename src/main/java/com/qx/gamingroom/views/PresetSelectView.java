/*
 * Panel with two lists of alternative presets for the game of the currently selected preset.
 * loadPresets fills the local list by scanning preset folders on disk and fills the download list
 * from HomeFragment's preset list. Both lists skip the current preset, and the matching header is
 * coloured yellow. Each row has a status label whose tap goes to OnPresetClickListener. On
 * download rows, a result of 0 also records that item's game id. showIn places this view into, or
 * removes it from, a host FrameLayout. The listener must be set before any row is tapped.
 */
package com.qx.gamingroom.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.fragment.HomeFragment;
import com.qx.gamingroom.keymap.DebugLog;
import com.qx.gamingroom.model.GameItem;

import java.io.File;
import java.util.ArrayList;

public class PresetSelectView extends LinearLayout {
    private Context context;
    private ArrayList<GameItem> localPresets;
    private ArrayList<GameItem> downloadPresets;
    private final ListView downloadListView;
    private final ListView localListView;

    private final TextView downloadPresetNameView;
    private final TextView myPresetNameView;
    private LocalAdapter localAdapter;
    private DownloadAdapter downloadAdapter;

    private GameItem selectedPreset;
    /**
     * Stays -1 until a download row's click returns 0. loadPresets resets it to -1, and only the
     * first such click after a reset is recorded.
     */
    private int selectedPresetId = -1;

    private OnPresetClickListener presetClickListener;

    public interface OnPresetClickListener {
        /**
         * Called when a row's status label is tapped. Download rows treat a return of 0 as
         * success, and local rows ignore the return value.
         */
        int onPresetClick(GameItem preset);
    }

    public PresetSelectView(Context context) {
        super(context);
        this.context = context;

        localPresets = new ArrayList<>();
        downloadPresets = new ArrayList<>();
        localAdapter = new LocalAdapter();
        downloadAdapter = new DownloadAdapter();

        // Inflate view
        LayoutInflater.from(context).inflate(R.layout.common_popup_select_listview, this);
        myPresetNameView = findViewById(R.id.common_popup_preset_name);
        downloadPresetNameView = findViewById(R.id.common_popup_downloadpreset_name);

        // Setup Download list
        downloadListView = findViewById(R.id.common_popup_listview_office);
        downloadListView.setAdapter(downloadAdapter);

        // Setup Local list
        localListView = findViewById(R.id.common_popup_listview_location);
        localListView.setAdapter(localAdapter);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consume touches so they do not reach views underneath
                return true;
            }
        });

    }

    /**
     * When showing, the host is made visible and emptied. This view is then removed from any
     * previous parent, which is cast to FrameLayout, because a view with a parent cannot be added
     * again. When hiding, the host is hidden and emptied.
     */
    public void showIn(boolean show, FrameLayout frameLayout) {
        if(show) {
            frameLayout.setVisibility(VISIBLE);
            frameLayout.removeAllViews();
            if(getParent() != null) {
                ((FrameLayout)getParent()).removeAllViews();
            }
            frameLayout.addView(this);
        } else {
            frameLayout.setVisibility(GONE);
            frameLayout.removeAllViews();
        }
    }

    public void loadPresets(GameItem preset) {
        // 1. Local Presets
        selectedPreset = preset;
        // Both lists are cleared on every call so repeated loads do not pile up. With a null
        // preset both lists stay empty and the headers keep their old text.
        localPresets.clear();
        if(preset != null) {
            DebugLog.logError("loadPresets :" + preset.getPackageName());
            // The subdirectory is named by the device type as a decimal string, for example "1"
            // for type 1.
            File mapRoot = MyApplication.getInstance().getMapConfigSubdir("" + MyApplication.getDeviceProfile().getDeviceType());
            // The expected layout on disk is root/packageName/presetFolder/MapConfig.txt. Only the
            // folder whose name equals the preset's package name is searched.
            if(mapRoot.exists() && mapRoot.listFiles().length > 0) {
                // Tất cả preset theo packagename
                for(File packageNameSub: mapRoot.listFiles()) {
                    if(TextUtils.equals(preset.getPackageName(), packageNameSub.getName())) {
                        if(packageNameSub.listFiles().length > 0) {
                            for(File presetNameFile : packageNameSub.listFiles()) {
                                File mapConfigFile = new File(presetNameFile, File.separator + "MapConfig.txt");
                                // A folder counts only if it holds MapConfig.txt and is not the
                                // folder of the preset already selected, so the current preset is
                                // not offered again.
                                if(mapConfigFile.exists() && !TextUtils.equals(preset.getFolderName(), presetNameFile.getName())) {
                                    GameItem game = new GameItem(context, packageNameSub.getName(), presetNameFile.getName(), mapConfigFile.getAbsolutePath());
                                    localPresets.add(game);
                                }
                            }
                        }
                    }
                }
            }
        }
        localAdapter.notifyDataSetChanged();

        // 2. Download Presets
        selectedPresetId = -1;
        downloadPresets.clear();
        if(preset != null) {
            for (GameItem gameItem: HomeFragment.getInstance().getPresetList()) {
                // Type 0 entries are the ones treated as downloaded presets, which matches the
                // header logic below. Only those for the same package with a different game id are
                // listed.
                if(gameItem.getType() == 0) {
                    if (TextUtils.equals(preset.getPackageName(), gameItem.getPackageName())) {
                        if (preset.getGameId() != gameItem.getGameId()) {
                            downloadPresets.add(gameItem);
                        }
                    }
                }
            }
        }
        downloadAdapter.notifyDataSetChanged();

        // Selected Preset String
        myPresetNameView.setTextColor(Color.WHITE);
        downloadPresetNameView.setTextColor(Color.WHITE);
        if(preset != null) {
            if(preset.getType() == 0) {
                downloadPresetNameView.setTextColor(Color.YELLOW);
                downloadPresetNameView.setText(String.format("%s : %s",
                        context.getString(R.string.float_selected_downloadpreset),
                        preset.getTitle()));
                myPresetNameView.setText(context.getString(R.string.float_selected_mypreset));
            } else {
                myPresetNameView.setTextColor(Color.YELLOW);
                myPresetNameView.setText(String.format("%s : %s",
                        context.getString(R.string.float_selected_mypreset),
                        preset.getFolderName()));
                downloadPresetNameView.setText(context.getString(R.string.float_selected_downloadpreset));
            }
        }
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView nameView;
        private TextView statusView;
        private ImageView iconView;
    }

    public class DownloadAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return downloadPresets.size();
        }

        @Override
        public Object getItem(int position) {
            return downloadPresets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"ResourceAsColor", "SetTextI18n", "ClickableViewAccessibility"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.common_popup_select_listview_item, null);
                holder = new ViewHolder();
                holder.iconView = convertView.findViewById(R.id.iv_popuw_list_view_item);
                holder.nameView = convertView.findViewById(R.id.tv_popuw_list_view_item);
                holder.statusView = convertView.findViewById(R.id.tv_popuw_list_view_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Object obj = getItem(position);
            // The row shows the preset title with no icon. The label reads download when there is
            // no local file or it does not exist yet, and apply otherwise.
            if (obj != null && obj instanceof GameItem) {
                final GameItem item = (GameItem) obj;
                holder.iconView.setVisibility(GONE);
                holder.nameView.setText(item.getTitle());
                if(item.getLocalFile() == null || !item.getLocalFile().exists()) {
                    holder.statusView.setText(context.getString(R.string.home_download_preset));
                } else {
                    holder.statusView.setText(context.getString(R.string.home_apply_preset));
                }
                // The click listener is set again on every bind, so a recycled row always acts on
                // the item it currently shows.
                holder.statusView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int result = presetClickListener.onPresetClick(item);
                        // Only a result of 0 records the game id, and only if none has been
                        // recorded since the last loadPresets. The list is then refreshed.
                        if(result == 0) {
                            if(selectedPresetId == -1) {
                                selectedPresetId = item.getGameId();
                                downloadAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
            return convertView;
        }
    }

    public class LocalAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return localPresets.size();
        }

        @Override
        public Object getItem(int position) {
            return localPresets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"ResourceAsColor", "SetTextI18n", "ClickableViewAccessibility"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.common_popup_select_listview_item, null);
                holder = new ViewHolder();
                holder.iconView = convertView.findViewById(R.id.iv_popuw_list_view_item);
                holder.nameView = convertView.findViewById(R.id.tv_popuw_list_view_item);
                holder.statusView = convertView.findViewById(R.id.tv_popuw_list_view_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Object obj = getItem(position);
            if (obj != null && obj instanceof GameItem) {
                final GameItem item = (GameItem) obj;
                // Local rows are named by preset folder, show the item's icon, and always offer
                // apply.
                holder.nameView.setText(item.getFolderName());
                holder.iconView.setImageDrawable(item.getIcon());
                holder.statusView.setText(context.getString(R.string.home_apply_preset));
                holder.statusView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener's return value is ignored for local presets.
                        presetClickListener.onPresetClick(item);
                    }
                });
            }
            return convertView;
        }
    }

    public void setOnPresetClickListener(OnPresetClickListener listener) {
        this.presetClickListener = listener;
    }
}
