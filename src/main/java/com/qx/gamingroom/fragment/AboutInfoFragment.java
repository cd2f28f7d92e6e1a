/*
 * Shows a read-only list of device and app details inside the page frame provided by
 * AboutBaseFragment. On first view creation it inflates a list, sets the page title, adds the list
 * as content and fills the items; later calls reuse that content. Values come from MyApplication's
 * appConfig and deviceIndex at the moment buildItems runs, so they are not refreshed while the
 * page stays alive.
 */
package com.qx.gamingroom.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.keymap.EventTracker;
import com.qx.gamingroom.model.KeyBinding;

import java.util.ArrayList;

/**
 * Lint's check is silenced because the fragment is built with an Activity argument.
 */
@SuppressLint("ValidFragment")
public class AboutInfoFragment extends AboutBaseFragment {

    private View contentView;
    /**
     * The list and adapter are final and created with the fragment, so the adapter's reference to
     * items never changes.
     */
    private final ArrayList<KeyBinding> items = new ArrayList<>();
    private final InfoAdapter adapter = new InfoAdapter();
    private ListView listView;

    /**
     * Reports page start and end around the superclass lifecycle calls.
     */
    @Override
    public void onResume() {
        EventTracker.getInstance().onPageStart(this.getClass().getSimpleName());
        super.onResume();
    }

    @Override
    public void onPause() {
        EventTracker.getInstance().onPageEnd(this.getClass().getSimpleName());
        super.onPause();
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base view is what gets returned. This page's content is inflated once and added into
        // it, and the contentView check keeps it from being added twice.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            // Inflated without a parent because addContent places it into the base view.
            contentView = inflater.inflate(R.layout.fragment_about_info, null);
            listView = contentView.findViewById(R.id.about_info_lv);
            listView.setAdapter(adapter);
            setTitle(R.string.about_info);
            addContent(contentView);
            // Filled after the adapter is attached, so notifyDataSetChanged in buildItems redraws
            // the list that is on screen.
            buildItems();
        }
        return view;
    }

    class InfoItemHolder {
        TextView titleView;
        TextView valueView;
        ImageView arrowView;
    }

    /**
     * Binds KeyBinding name, value and enabled flag to a reused row layout; rows here have no
     * click handler.
     */
    class InfoAdapter extends BaseAdapter {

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

        @SuppressLint({"ResourceAsColor", "SetTextI18n", "ClickableViewAccessibility"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InfoItemHolder holder;
            View view = null;
            try {
                // A new row is inflated only when the list offers none to recycle; otherwise the
                // stored holder is reused.
                if (convertView == null) {
                    view = View.inflate(activity, R.layout.fragment_about_item, null);
                    holder = new InfoItemHolder();
                    holder.titleView = view.findViewById(R.id.about_item_tv);
                    holder.valueView = view.findViewById(R.id.about_item_tv_value);
                    holder.arrowView = view.findViewById(R.id.about_item_iv);
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (InfoItemHolder) view.getTag();
                }
                Object info = getItem(position);
                if (info != null && info instanceof KeyBinding) {
                    KeyBinding binding = (KeyBinding) info;
                    holder.titleView.setText(binding.name);
                    if (!TextUtils.isEmpty(binding.value)) {
                        holder.valueView.setText(binding.value);
                    } else {
                        holder.valueView.setText("");
                    }
                    holder.arrowView.setVisibility(binding.enabled ? View.VISIBLE : View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * The no-argument form passes a null activity to the base class.
     */
    public AboutInfoFragment() {
        this(null);
    }

    public AboutInfoFragment(Activity activity) {
        super(activity);
    }

    /**
     * Must run while the fragment is attached, since getString reads the fragment's resources.
     * Clears first, so calling it again replaces the rows rather than adding more.
     */
    public void buildItems() {

        items.clear();
        // The server version row shows deviceIndex with a "v" prefix, for example "v3" when
        // deviceIndex is 3.
        items.add(new KeyBinding(getString(R.string.about_info_server_version), "v" + MyApplication.getInstance().deviceIndex, 6));
        items.add(new KeyBinding(getString(R.string.about_info_android_version), "Android:" + MyApplication.getInstance().appConfig.getAndroidVersion(), 7));
        items.add(new KeyBinding(getString(R.string.about_info_cpu), MyApplication.getInstance().appConfig.getCpu(), 8));
        items.add(new KeyBinding(getString(R.string.about_info_resolution), MyApplication.getInstance().appConfig.getResolution(), 9));
        // Brand and model are joined by a colon, for example "Brand:Model".
        items.add(new KeyBinding(getString(R.string.about_info_model), MyApplication.getInstance().appConfig.getBrand() + ":" + MyApplication.getInstance().appConfig.getModel(), 10));

        adapter.notifyDataSetChanged();
    }
}
