/*
 * Feeds a list view with game rows. Each row shows the game's title, with its folder name added
 * when there is one, and an icon. The icon is either a drawable the item already holds or an image
 * loaded from the item's URL through Glide. Rows are inflated once and then recycled, and their
 * child views are kept in a holder stored in the row's tag.
 */
package com.qx.gamingroom.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qx.gamingroom.R;
import com.qx.gamingroom.model.GameItem;

import java.util.ArrayList;

public class GameListAdapter extends BaseAdapter {

    private ArrayList<GameItem> items;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Swaps in the given list object and asks attached views to redraw. If that list is later
     * changed directly, the rows only update after another notifyDataSetChanged call.
     */
    public void setItems(ArrayList<GameItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public GameListAdapter(Context context, ArrayList<GameItem> items) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so the same id points to a different game after the list is
        // replaced or reordered.
        return position;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent, the row is inflated without its container's layout params.
            convertView = mInflater.inflate(R.layout.home_game_list_item, null);
            holder = new ViewHolder();
            holder.iconView = findCachedView(convertView, R.id.item_app_icon);
            holder.nameView = findCachedView(convertView, R.id.item_app_name);
            // The holder replaces the SparseArray that findCachedView stored in this tag, so later
            // passes read the holder.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GameItem gameItem = (GameItem) getItem(position);
        if (gameItem != null) {
            if (!TextUtils.isEmpty(gameItem.getFolderName())) {
                // For example, title Race with folder Saves shows as Race-Saves.
                holder.nameView.setText(gameItem.getTitle() + "-" + gameItem.getFolderName());
            } else {
                holder.nameView.setText(gameItem.getTitle());
            }
            if (gameItem.getIcon() != null) {
                // A recycled row may still have a URL load of its earlier item in flight.
                Glide.with(mContext).clear(holder.iconView);
                holder.iconView.setImageDrawable(gameItem.getIcon());
            } else {
                Glide.with(mContext).load(this.items.get(position).getIconUrl()).placeholder(R.mipmap.ic_launcher).into(holder.iconView);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView iconView;
        TextView nameView;
    }

    /**
     * Looks a child up by id and keeps the result in a SparseArray held in the view's tag,
     * creating the array on first use. A second call for the same id returns the stored view
     * without searching the tree again.
     */
    public <T extends View> T findCachedView(View view, int id) {
        SparseArray viewCache = (SparseArray) view.getTag();
        if (viewCache == null) {
            viewCache = new SparseArray();
            view.setTag(viewCache);
        }
        View childView = (View) viewCache.get(id);
        if (childView != null) {
            return (T) childView;
        }
        childView = view.findViewById(id);
        viewCache.put(id, childView);
        return (T) childView;
    }

}
