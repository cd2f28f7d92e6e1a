/*
 * Builds a popup list of apps the user can add, drawn from the application's device app list.
 * Callers fill the list with excludeInstalled or excludeRelated, which also choose the caption
 * shown on every row and shrink the popup for short lists. The adapter reads games directly, so
 * every change to that list must be followed by notifyDataSetChanged, as removeGame does.
 * showAtLocation and dismiss pair page tracking with dimming and then restoring the activity
 * window.
 */
package com.qx.gamingroom.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.model.AppInfo;
import com.qx.gamingroom.model.GameItem;
import com.qx.gamingroom.screen.ScreenCapturer;
import com.qx.gamingroom.keymap.AppManager;
import com.qx.gamingroom.keymap.DebugLog;
import com.qx.gamingroom.keymap.EventTracker;
import com.qx.gamingroom.keymap.SystemUiHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class GameAddPopup extends PopupWindow {
    private View contentView;
    private GameListAdapter adapter;
    private ListView listView;
    private Activity mActivity;
    private int[] screenSize;
    private String title;
    /**
     * This list backs the adapter, and rows reflect it only after notifyDataSetChanged.
     */
    public ArrayList<AppInfo> games = new ArrayList<>();

    @SuppressLint("InflateParams")
    public GameAddPopup(Activity activity) {
        super(activity);
        this.mActivity = activity;
        try {
            this.contentView = LayoutInflater.from(activity).inflate(R.layout.fragment_popup_add_game, null);
            setContentView(this.contentView);
            this.screenSize = ScreenCapturer.getScreenSize(false);
            // Width is 98% of index 1 and height is 60% of index 0 of the returned size; for
            // example, {1080, 2340} gives 2293 by 648.
            setWidth((this.screenSize[1] * 98) / 100);
            setHeight((this.screenSize[0] * 60) / 100);
            setBackgroundDrawable(this.mActivity.getDrawable(R.color.transparent));
            setAnimationStyle(R.style.popwin_anim_style);
            setFocusable(true);
            setTouchable(true);
            setOutsideTouchable(true);
            this.adapter = new GameListAdapter();
            this.listView = this.contentView.findViewById(R.id.about_info_lv);
            this.listView.setAdapter(this.adapter);
        } catch (Exception e) {
            // Any failure here is printed and logged, and the popup object is still constructed.
            e.printStackTrace();
            DebugLog.logError("e:" + e.getMessage());
        }
    }

    public AppInfo getGame(int position) {
        // The position maps straight into games, so it must lie between 0 and size-1. getItemId
        // returns the same number.
        return (AppInfo) this.adapter.getItem(position);
    }

    public void removeGame(AppInfo appInfo) {
        this.games.remove(appInfo);
        this.adapter.notifyDataSetChanged();
    }

    public void setOnClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        // Registers an item listener on the list; the position it receives can be passed to
        // getGame.
        this.listView.setOnItemClickListener(onItemClickListener);
    }

    public void excludeInstalled(ArrayList<GameItem> gameItems) {
        // Starts from every device app and removes each one whose package matches a game item's
        // non-empty package name, so games already listed are not offered again. For example,
        // device apps A, B and C with game items B and one with an empty name leave A and C.
        this.games.clear();
        this.games.addAll(MyApplication.getInstance().deviceList);
        Iterator<GameItem> it = gameItems.iterator();
        while (it.hasNext()) {
            GameItem gameItem = it.next();
            if (!TextUtils.isEmpty(gameItem.getPackageName())) {
                // The inner loop walks deviceList rather than games, so removing from games cannot
                // disturb it. Removal relies on AppInfo equality.
                Iterator<AppInfo> appIt = MyApplication.getInstance().deviceList.iterator();
                while (appIt.hasNext()) {
                    AppInfo appInfo = appIt.next();
                    if (TextUtils.equals(appInfo.packageName, gameItem.getPackageName())) {
                        this.games.remove(appInfo);
                        break;
                    }
                }
            }
        }
        // With fewer than 10 entries the popup wraps its content instead of using the fixed 60%
        // height. Nothing here sets the height back, so it stays wrapped for later calls.
        if (this.games.size() < 10) {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        this.title = this.mActivity.getString(R.string.common_add_game);
        this.adapter.notifyDataSetChanged();
    }

    public void excludeRelated(GameItem gameItem) {
        // Offers every device app except the one whose package matches the given game.
        this.games.clear();
        this.games.addAll(MyApplication.getInstance().deviceList);
        Iterator<AppInfo> it = this.games.iterator();
        while (it.hasNext()) {
            AppInfo appInfo = it.next();
            if (TextUtils.equals(appInfo.packageName, gameItem.getPackageName())) {
                this.games.remove(appInfo);
                // Stopping right after the removal avoids the ArrayList iterator's
                // ConcurrentModificationException on the next step.
                break;
            }
        }
        this.title = this.mActivity.getString(R.string.common_related_game);
        if (this.games.size() < 10) {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Page start is recorded and the activity window is dimmed to half alpha behind the popup;
        // dismiss reverses both.
        EventTracker.getInstance().onPageStart(getClass().getSimpleName());
        super.showAtLocation(parent, gravity, x, y);
        SystemUiHelper.getInstance().setWindowAlpha(this.mActivity, 0.5f);
    }

    @Override
    public void dismiss() {
        EventTracker.getInstance().onPageEnd(getClass().getSimpleName());
        super.dismiss();
        SystemUiHelper.getInstance().setWindowAlpha(this.mActivity, 1.0f);
    }

    public class GameListAdapter extends BaseAdapter {
        @Override
        public long getItemId(int position) {
            return position;
        }

        public GameListAdapter() {
        }

        @Override
        public int getCount() {
            return GameAddPopup.this.games.size();
        }

        @Override
        public Object getItem(int position) {
            return GameAddPopup.this.games.get(position);
        }

        @SuppressLint({"ResourceAsColor", "SetTextI18n", "ClickableViewAccessibility"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GameViewHolder holder;
            View itemView = convertView;
            try {
                // A recycled row brings its holder in its tag; otherwise the row is inflated and a
                // new holder is stored. This way findViewById runs only once per row view.
                if (convertView != null) {
                    holder = (GameViewHolder) convertView.getTag();
                } else {
                    itemView = View.inflate(GameAddPopup.this.mActivity, R.layout.fragment_about_item, null);
                    holder = new GameViewHolder();
                    holder.iconView = itemView.findViewById(R.id.about_item_name_iv);
                    holder.nameView = itemView.findViewById(R.id.about_item_tv);
                    holder.valueView = itemView.findViewById(R.id.about_item_tv_value);
                    holder.arrowView = itemView.findViewById(R.id.about_item_iv);
                    itemView.setTag(holder);
                }
                Object item = getItem(position);
                if (item != null && (item instanceof AppInfo)) {
                    AppInfo appInfo = (AppInfo) item;
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.nameView.setText(appInfo.name);
                    // Every row shows the same caption, chosen by the last exclude call, and the
                    // arrow is hidden.
                    holder.valueView.setText(GameAddPopup.this.title);
                    holder.valueView.setTextColor(Color.BLACK);
                    holder.arrowView.setVisibility(View.GONE);
                    // The icon is looked up by package name and loaded through Glide into the row,
                    // replacing any icon left in a recycled row.
                    Glide.with(GameAddPopup.this.mActivity).load(AppManager.getInstance().getAppIcon(GameAddPopup.this.mActivity, appInfo.packageName)).into(holder.iconView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return itemView;
        }
    }

    class GameViewHolder {
        ImageView arrowView;
        ImageView iconView;
        TextView nameView;
        TextView valueView;

        GameViewHolder() {
        }
    }
}
