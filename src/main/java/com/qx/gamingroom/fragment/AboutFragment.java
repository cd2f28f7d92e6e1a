/*
 * Shows the about menu: a list of entries that either start another activity, open the update
 * dialog, or swap a detail page into the fragment_about container. buildMenu must run before the
 * view is created, because it supplies the activity, the adapter and the item list that
 * onCreateView and MenuAdapter read. onCreateView inflates and wires the view once and keeps it in
 * rootView, so later calls return the same tree. Clicks are dispatched on each KeyBinding's id,
 * and every click and page visit is reported to EventTracker.
 */
package com.qx.gamingroom.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.AboutKeyTestActivity;
import com.qx.gamingroom.activity.AboutWebActivity;
import com.qx.gamingroom.activity.MainActivity;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.config.UrlConfig;
import com.qx.gamingroom.keymap.EventTracker;
import com.qx.gamingroom.model.KeyBinding;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The suppression silences lint's check on fragments that need state beyond a default constructor;
 * here the activity arrives through buildMenu rather than arguments.
 */
@SuppressLint("ValidFragment")
public class AboutFragment extends Fragment {

    /**
     * Detail pages are created on first click and then reused, so each keeps its own inflated
     * content across visits.
     */
    private AboutBaseFragment contactFragment;
    private AboutBaseFragment infoFragment;
    private AboutBaseFragment settingFragment;
    private AboutBaseFragment faqFragment;
    /**
     * Set only in buildMenu; onCreateView and the click handlers depend on it being non-null.
     */
    private Activity activity;

    /**
     * Cached view tree; a non-null value means inflation and listener wiring have already been
     * done.
     */
    private ViewGroup rootView;
    private TextView infoTextView;
    /**
     * Base device text without the server version, kept so a long press can append to it without
     * piling up repeats.
     */
    private String infoText;

    private MenuAdapter menuAdapter;
    private ListView listView;
    private FrameLayout fragmentContainer;

    private ArrayList<KeyBinding> items;

    /**
     * Page start is reported before the superclass call, and page end likewise in onPause, so each
     * visit is bracketed by the pair.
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
        // Skipping this block on later calls keeps listeners from being attached twice to the same
        // views.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_about, container, false);
            ImageView titleImageView = rootView.findViewById(R.id.about_title_iv);
            listView = rootView.findViewById(R.id.about_lv);
            fragmentContainer = rootView.findViewById(R.id.fragment_about);
            infoTextView = rootView.findViewById(R.id.about_info_tv);
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    KeyBinding aboutItem = (KeyBinding) menuAdapter.getItem(position);
                    // Only the item with id 6 reacts to a long press; returning false reports the
                    // press as not handled.
                    if (aboutItem.getId() == 6) {
                        MyApplication.showToast("aospGoogle");
                    }
                    return false;
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    KeyBinding aboutItem = (KeyBinding) menuAdapter.getItem(position);
                    AboutBaseFragment fragment = null;
                    // Ids 1, 6, 7 and 8 start an activity or dialog and leave fragment null, so no
                    // transaction follows; ids 2 to 5 pick a detail page.
                    if (aboutItem.getId() == 1) {
                        AboutKeyTestActivity.start(activity);
                    } else if (aboutItem.getId() == 2) {
                        // The page receives the same activity that buildMenu stored.
                        if (faqFragment == null) {
                            faqFragment = new AboutFAQFragment(activity);
                        }
                        fragment = faqFragment;
                    } else if (aboutItem.getId() == 3) {
                        if (contactFragment == null) {
                            contactFragment = new AboutContactUSFragment(activity);
                        }
                        fragment = contactFragment;
                    } else if (aboutItem.getId() == 4) {
                        if (infoFragment == null) {
                            infoFragment = new AboutInfoFragment(activity);
                        }
                        fragment = infoFragment;
                    } else if (aboutItem.getId() == 5) {
                        if (settingFragment == null) {
                            settingFragment = new AboutSettingFragment(activity);
                        }
                        fragment = settingFragment;
                    } else if (aboutItem.getId() == 6) {
                        MainActivity.getInstance().showUpdateDialog();
                    } else if (aboutItem.getId() == 7) {
                        AboutWebActivity.startWithUrl(activity, UrlConfig.privacyPolicyUrl, "");
                    } else if (aboutItem.getId() == 8) {
                        AboutWebActivity.startWithUrl(activity, UrlConfig.userAgreementUrl, "");
                    }

                    // getFragmentManager returns null once the fragment is detached, so the swap
                    // is skipped then. The item name labels the back stack entry, so Back pops the
                    // detail page and shows the menu again.
                    if (fragment != null && getFragmentManager() != null) {
                        getFragmentManager().beginTransaction().addToBackStack(aboutItem.name).replace(R.id.fragment_about, fragment).commit();
                    }

                    // Runs for every clicked item, including ids that match no branch.
                    EventTracker.getInstance().trackButtonClick(activity, aboutItem.name);
                }
            });
            // menuAdapter comes from buildMenu; without an earlier buildMenu call this sets a null
            // adapter and the list shows nothing.
            listView.setAdapter(menuAdapter);

            // requireNonNull throws at once if buildMenu has not stored an activity, rather than
            // failing later inside Glide. The image URL is read from the key-value store under
            // splashUrlKey.
            Glide.with(Objects.requireNonNull(activity)).load(MyApplication.getKvStore().getString(UrlConfig.splashUrlKey)).into(titleImageView);

            // Joins three label:value pairs with single spaces, for example "Model:X Android:Y
            // Resolution:Z" with each label taken from a string resource.
            infoText = activity.getString(R.string.about_info_model) + ":" + MyApplication.getInstance().appConfig.getModel() + " " +
                    activity.getString(R.string.about_info_android_version) + ":" + MyApplication.getInstance().appConfig.getAndroidVersion() + " " +
                    activity.getString(R.string.about_info_resolution) + ":" + MyApplication.getInstance().appConfig.getResolution();
            infoTextView.setText(infoText);
            infoTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public boolean onLongClick(View v) {
                    String serverVersionText = " " + activity.getString(R.string.about_info_server_version) + ":" +
                            MyApplication.getInstance().deviceIndex;
                    // The suffix is always added to the saved base text, so repeated long presses
                    // show the version once.
                    infoTextView.setText(infoText + serverVersionText);
                    return true;
                }
            });
        }
        return rootView;
    }

    /**
     * Reads the shared items list directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    class MenuAdapter extends BaseAdapter {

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
            // The row position doubles as the id; the KeyBinding id is read through getItem
            // instead.
            return position;
        }

        @SuppressLint({"ResourceAsColor", "SetTextI18n", "ClickableViewAccessibility"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItemHolder holder = null;
            View view = convertView;
            try {
                // A recycled row already carries its holder as a tag, so findViewById runs only
                // for newly inflated rows.
                if (view == null) {
                    view = View.inflate(activity, R.layout.fragment_about_item, null);
                    holder = new MenuItemHolder();
                    holder.titleView = view.findViewById(R.id.about_item_tv);
                    holder.nameIconView = view.findViewById(R.id.about_item_name_iv);
                    holder.valueView = view.findViewById(R.id.about_item_tv_value);
                    holder.arrowView = view.findViewById(R.id.about_item_iv);
                    view.setTag(holder);
                } else {
                    holder = (MenuItemHolder) view.getTag();
                }
                Object info = getItem(position);
                if (info != null && info instanceof KeyBinding) {
                    KeyBinding binding = (KeyBinding) info;
                    holder.titleView.setText(binding.name);
                    holder.nameIconView.setVisibility(View.GONE);
                    // Empty or null values are written as "" so a recycled row never keeps the
                    // previous row's value.
                    if (!TextUtils.isEmpty(binding.value)) {
                        holder.valueView.setText(binding.value);
                    } else {
                        holder.valueView.setText("");
                    }
                    // The enabled flag only controls the arrow; clicks on disabled rows still
                    // reach the click listener.
                    holder.arrowView.setVisibility(binding.enabled ? View.VISIBLE : View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    class MenuItemHolder {
        TextView titleView;
        ImageView nameIconView;
        TextView valueView;
        ImageView arrowView;
    }

    /**
     * Rebuilds the menu from string resources of the given activity. It can be called more than
     * once: the adapter and list are created only the first time, and the list is cleared before
     * being refilled.
     */
    public void buildMenu(Activity activity) {

        if (menuAdapter == null) {
            menuAdapter = new MenuAdapter();
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        // Stored before the items are built because the string lookups and the later click
        // handlers use this activity.
        this.activity = activity;
        items.clear();

        // Items appear in insertion order, not id order, so the update row with id 6 ends up last.
        items.add(new KeyBinding(activity.getString(R.string.about_test), 1, true));
        items.add(new KeyBinding(activity.getString(R.string.about_faq), 2, true));
        items.add(new KeyBinding(activity.getString(R.string.about_contact_us), 3, true));
        items.add(new KeyBinding(activity.getString(R.string.about_setting), 5, true));
        items.add(new KeyBinding(activity.getString(R.string.about_privacy_policy), 7, true));
        items.add(new KeyBinding(activity.getString(R.string.about_user_agreement), 8, true));
        // The update row uses the four-argument constructor to show the current version as its
        // value, and is disabled so its arrow is hidden.
        items.add(new KeyBinding(activity.getString(R.string.about_setting_update), activity.getString(R.string.about_current_version) + "V3.1.90", 6, false));

        menuAdapter.notifyDataSetChanged();
    }
}
