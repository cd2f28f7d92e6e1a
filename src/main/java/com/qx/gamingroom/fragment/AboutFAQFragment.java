/*
 * Builds the FAQ page of the about section. Each entry in the list, when tapped, opens a web page
 * in AboutWebActivity titled with the entry's label: either the FAQ address or the feedback
 * survey. onCreateView inflates the list once, attaches FaqAdapter and the click handler, then
 * loadItems fills the items list that the adapter reads. Each handled tap is reported to the event
 * tracker by entry name.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.AboutWebActivity;
import com.qx.gamingroom.config.UrlConfig;
import com.qx.gamingroom.keymap.EventTracker;
import com.qx.gamingroom.model.KeyBinding;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class AboutFAQFragment extends AboutBaseFragment {

    private View contentView;
    private ListView listView;

    /**
     * Backing data for adapter, filled only by loadItems.
     */
    private ArrayList<KeyBinding> items = new ArrayList<>();
    private FaqAdapter adapter = new FaqAdapter();

    public AboutFAQFragment() {
        // Passes a null activity upward; web launches and row inflation both use activity.
        this(null);
    }

    public AboutFAQFragment(Activity activity) {
        super(activity);
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // One-time build, so later calls reuse the existing list and entries.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_about_info, null);
            listView = contentView.findViewById(R.id.about_info_lv);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    KeyBinding item = (KeyBinding) adapter.getItem(position);
                    if (item != null) {
                        // Id 31 opens the FAQ page and id 35 the feedback survey. Any other id
                        // opens nothing but is still tracked below.
                        switch (item.getId()) {
                            case 31:
                                AboutWebActivity.startWithUrl(activity, UrlConfig.faqUrl, getString(R.string.about_faq_common_problem));
                                break;
                            case 35:
                                AboutWebActivity.startWithUrl(activity, UrlConfig.feedbackSurveyUrl, getString(R.string.about_contact_us_feedback));
                                break;
                        }
                        EventTracker.getInstance().trackButtonClick(activity, item.name);
                    }
                }
            });
            setTitle(R.string.about_faq);
            addContent(contentView);
            // Runs after the adapter is attached, so the notify call inside refreshes the visible
            // list.
            loadItems();
        }
        return rootView;
    }

    /**
     * Appends rather than replaces, so repeated calls duplicate both entries.
     */
    public void loadItems() {
        items.add(new KeyBinding(getString(R.string.about_faq_common_problem), 31, true));
        items.add(new KeyBinding(getString(R.string.about_contact_us_feedback), 35, true));
        adapter.notifyDataSetChanged();
    }


    class FaqViewHolder {
        TextView titleView;
        TextView valueView;
        ImageView icon;
    }

    class FaqAdapter extends BaseAdapter {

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
            // Row ids are list positions, not entry ids.
            return position;
        }

        @SuppressLint({"ResourceAsColor", "SetTextI18n", "ClickableViewAccessibility"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FaqViewHolder holder;
            View view = convertView;
            // Binding errors are printed and swallowed, and the row is returned as far as it got.
            try {
                if (view == null) {
                    view = View.inflate(activity, R.layout.fragment_about_item, null);
                    holder = new FaqViewHolder();
                    holder.titleView = view.findViewById(R.id.about_item_tv);
                    holder.valueView = view.findViewById(R.id.about_item_tv_value);
                    holder.icon = view.findViewById(R.id.about_item_iv);
                    view.setTag(holder);
                } else {
                    holder = (FaqViewHolder) view.getTag();
                }
                Object object = getItem(position);
                if (object != null && object instanceof KeyBinding) {
                    KeyBinding binding = (KeyBinding) object;
                    holder.titleView.setText(binding.name);
                    // Clears any value left on a recycled row when this entry has none.
                    if (!TextUtils.isEmpty(binding.value)) {
                        holder.valueView.setText(binding.value);
                    } else {
                        holder.valueView.setText("");
                    }
                    // The icon is shown only for enabled entries.
                    holder.icon.setVisibility(binding.enabled ? View.VISIBLE : View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

}
