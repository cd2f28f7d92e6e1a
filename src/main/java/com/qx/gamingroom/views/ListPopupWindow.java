/*
 * Shows label/value rows in a popup that wraps its content and closes when touched outside.
 * addItem appends a row and refreshes the inner adapter at once. The click listener is passed
 * straight to the ListView, and the caller turns the clicked position into the row's value with
 * getItemValue.
 */
package com.qx.gamingroom.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qx.gamingroom.R;

import java.util.ArrayList;

/**
 * Drop-down menu of text rows. Each row carries a value that getItemValue returns for the tapped
 * position.
 */
public class ListPopupWindow extends PopupWindow {

    /**
     * One row: label is the text shown, and value is what getItemValue returns for it.
     */
    public static class PopupItem {
        public String label;
        public String value;

        public PopupItem(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }

    private final Context mContext;
    private final ListView listView;
    private final ItemAdapter adapter;
    /**
     * The only list of rows, read by both the adapter and getItemValue, so a click position is an
     * index into it.
     */
    private final ArrayList<PopupItem> items = new ArrayList<>();

    @SuppressLint("InflateParams")
    public ListPopupWindow(Context context) {
        super(context);
        this.mContext = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.common_popup_arrow_listview, null);
        listView = contentView.findViewById(R.id.tip_lv);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background lets an outside touch dismiss the popup.
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(true);
        // Focusable, so the popup takes key input and the back key closes it.
        setFocusable(true);
    }

    public void addItem(PopupItem item) {
        items.add(item);
        adapter.notifyDataSetChanged();
    }

    public String getItemValue(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return items.get(position).value;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and rebinds only its label.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.common_popup_arrow_listview_item, parent, false);
            }
            TextView labelView = convertView.findViewById(R.id.tv_popuw_list_view_item);
            labelView.setText(items.get(position).label);
            return convertView;
        }
    }
}
