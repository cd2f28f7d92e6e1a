package com.qx.gamingroom.views;

import android.annotation.SuppressLint;
import android.app.Activity;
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
    public ArrayList<AppInfo> games = new ArrayList<>();

    @SuppressLint("InflateParams")
    public GameAddPopup(Activity activity) {
        super(activity);
        this.mActivity = activity;
        try {
            this.contentView = LayoutInflater.from(activity).inflate(R.layout.fragment_popup_add_game, (ViewGroup) null);
            setContentView(this.contentView);
            this.screenSize = ScreenCapturer.getScreenSize(false);
            setWidth((this.screenSize[1] * 98) / 100);
            setHeight((this.screenSize[0] * 60) / 100);
            setBackgroundDrawable(this.mActivity.getDrawable(R.color.transparent));
            setAnimationStyle(R.style.popwin_anim_style);
            setFocusable(true);
            setTouchable(true);
            setOutsideTouchable(true);
            this.adapter = new GameListAdapter();
            this.listView = (ListView) this.contentView.findViewById(R.id.about_info_lv);
            this.listView.setAdapter(this.adapter);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logError("e:" + e.getMessage());
        }
    }

    public AppInfo getGame(int i) {
        return (AppInfo) this.adapter.getItem(i);
    }

    public void removeGame(AppInfo appInfo) {
        this.games.remove(appInfo);
        this.adapter.notifyDataSetChanged();
    }

    public void setOnClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.listView.setOnItemClickListener(onItemClickListener);
    }

    public void excludeInstalled(ArrayList<GameItem> arrayList) {
        this.games.clear();
        this.games.addAll(MyApplication.getInstance().deviceList);
        Iterator<GameItem> it = arrayList.iterator();
        while (it.hasNext()) {
            GameItem next = it.next();
            if (!TextUtils.isEmpty(next.getPackageName())) {
                Iterator<AppInfo> it2 = MyApplication.getInstance().deviceList.iterator();
                while (it2.hasNext()) {
                    AppInfo next2 = it2.next();
                    if (TextUtils.equals(next2.packageName, next.getPackageName())) {
                        this.games.remove(next2);
                        break;
                    }
                }
            }
        }
        if (this.games.size() < 10) {
            setHeight(-2);
        }
        this.title = this.mActivity.getString(R.string.common_add_game);
        this.adapter.notifyDataSetChanged();
    }

    public void excludeRelated(GameItem gameItem) {
        this.games.clear();
        this.games.addAll(MyApplication.getInstance().deviceList);
        Iterator<AppInfo> it = this.games.iterator();
        while (it.hasNext()) {
            AppInfo next = it.next();
            if (TextUtils.equals(next.packageName, gameItem.getPackageName())) {
                this.games.remove(next);
                break;
            }
        }
        this.title = this.mActivity.getString(R.string.common_related_game);
        if (this.games.size() < 10) {
            setHeight(-2);
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override // android.widget.PopupWindow
    public void showAtLocation(View view, int i, int i2, int i3) {
        EventTracker.getInstance().onPageStart(getClass().getSimpleName());
        super.showAtLocation(view, i, i2, i3);
        SystemUiHelper.getInstance().setWindowAlpha(this.mActivity, 0.5f);
    }

    @Override // android.widget.PopupWindow
    public void dismiss() {
        EventTracker.getInstance().onPageEnd(getClass().getSimpleName());
        super.dismiss();
        SystemUiHelper.getInstance().setWindowAlpha(this.mActivity, 1.0f);
    }

    public class GameListAdapter extends BaseAdapter {
        @Override // android.widget.Adapter
        public long getItemId(int i) {
            return i;
        }

        public GameListAdapter() {
        }

        @Override // android.widget.Adapter
        public int getCount() {
            return GameAddPopup.this.games.size();
        }

        @Override // android.widget.Adapter
        public Object getItem(int i) {
            return GameAddPopup.this.games.get(i);
        }

        @SuppressLint({"ResourceAsColor", "SetTextI18n", "ClickableViewAccessibility"})
        @Override // android.widget.Adapter
        public View getView(int i, View view, ViewGroup viewGroup) {
            GameViewHolder holder;
            View itemView = view;
            try {
                if (view != null) {
                    holder = (GameViewHolder) view.getTag();
                } else {
                    itemView = View.inflate(GameAddPopup.this.mActivity, R.layout.fragment_about_item, null);
                    holder = new GameViewHolder();
                    holder.iconView = (ImageView) itemView.findViewById(R.id.about_item_name_iv);
                    holder.nameView = (TextView) itemView.findViewById(R.id.about_item_tv);
                    holder.valueView = (TextView) itemView.findViewById(R.id.about_item_tv_value);
                    holder.arrowView = (ImageView) itemView.findViewById(R.id.about_item_iv);
                    itemView.setTag(holder);
                }
                Object item = getItem(i);
                if (item != null && (item instanceof AppInfo)) {
                    AppInfo appInfo = (AppInfo) item;
                    holder.iconView.setVisibility(0);
                    holder.nameView.setText(appInfo.name);
                    holder.valueView.setText(GameAddPopup.this.title);
                    holder.valueView.setTextColor(-16777216);
                    holder.arrowView.setVisibility(8);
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
