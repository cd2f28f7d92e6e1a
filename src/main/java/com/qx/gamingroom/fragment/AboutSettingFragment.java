/*
 * Builds the settings page: a list whose rows open system settings screens, stop the app, clear
 * Glide's image caches or toggle hiding the floating window. Rows are KeyBindings identified by
 * id, and both the click handler and the adapter branch on those ids. onResume rewrites the value
 * of the floating window row so it reflects the permission after returning from the system
 * settings screen. The content view, dialog and listeners are created once and reused across view
 * creations.
 */
package com.qx.gamingroom.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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

import com.bumptech.glide.Glide;
import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MainActivity;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.config.AppSettings;
import com.qx.gamingroom.keymap.CommonUtils;
import com.qx.gamingroom.keymap.DeveloperUtils;
import com.qx.gamingroom.keymap.EventTracker;
import com.qx.gamingroom.keymap.FileManager;
import com.qx.gamingroom.keymap.SocketClient;
import com.qx.gamingroom.model.KeyBinding;
import com.qx.gamingroom.views.ConfirmDialog;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Lint's check is silenced because the fragment is built with an Activity argument.
 */
@SuppressLint("ValidFragment")
public class AboutSettingFragment extends AboutBaseFragment {

    /**
     * Built on the first exit click and kept, so later clicks show the same dialog.
     */
    private ConfirmDialog confirmDialog;
    private View contentView;
    /**
     * Filled by buildItems and read by the adapter, the click handler and onResume.
     */
    private ArrayList<KeyBinding> items = new ArrayList<>();
    private SettingAdapter adapter = new SettingAdapter();

    @Override
    public void onResume() {
        // Refresh the floating window permission state
        for (KeyBinding binding : items) {
            // Only the first row with id 50 is updated; the loop stops there.
            if (binding.id == 50) {
                // Shows "activated" or "unopened" depending on whether the app may currently draw
                // overlays.
                binding.value = getString(CommonUtils.canDrawOverlays(activity) ? R.string.activated : R.string.unopened);
                break;
            }
        }
        // Redraws the list even when items is still empty, before the view has been built.
        adapter.notifyDataSetChanged();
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
        // The base view is returned; this page's list is added into it only once.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_about_info, null);
            ListView listView = contentView.findViewById(R.id.about_info_lv);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The row position maps directly to the items list, so the clicked KeyBinding
                    // comes from the adapter.
                    KeyBinding aboutItem = (KeyBinding) adapter.getItem(position);
                    if (aboutItem.getId() == 50) {
                        // 判断是否开启 悬浮窗权限
                        if (!CommonUtils.canDrawOverlays(activity)) {
                            // The overlay permission screen exists only from Android M; below that
                            // a click while permission is missing does nothing.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                //跳转悬浮窗权限界面
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + MyApplication.getInstance().getPackageName()));
                                // The package URI opens the permission screen for this app
                                // specifically.
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                activity.startActivity(intent);
                            }
                        } else {
                            // 悬浮窗权限已开启
                            MyApplication.showToast(getString(R.string.open_floating_window_permissions_success));
                        }

                    } else if (aboutItem.getId() == 51) {
                        // With developer mode on, the developer options screen is tried; otherwise
                        // the device information screen is opened instead.
                        if (DeveloperUtils.isDeveloperModeEnabled(MyApplication.getInstance())) {
                            openDeveloperSettings();
                        } else {
                            Intent intent = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            activity.startActivity(intent);
                        }
                    } else if (aboutItem.getId() == 52) {
                        // Listener and dialog are attached once here; later clicks skip this block
                        // and only show the dialog.
                        if (confirmDialog == null) {
                            confirmDialog = new ConfirmDialog(activity,
                                    activity.getResources().getString(R.string.common_tips),
                                    activity.getResources().getString(R.string.about_setting_exit_app), true);
                            // The dialog closes only through its buttons.
                            confirmDialog.setCanceledOnTouchOutside(false);
                            confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // Runs in this order: send command "9" over the socket, empty
                                    // the server directory, close the dialog, finish the main
                                    // activity, then end the process with exit code 0, so nothing
                                    // after System.exit runs.
                                    SocketClient.getInstance().sendCommand("9");
                                    FileManager.getInstance().clearDirectory(MyApplication.getInstance().serverDir);
                                    confirmDialog.dismiss();
                                    MainActivity.getInstance().finish();
                                    System.exit(0);
                                }

                                @Override
                                public void onCancel() {
                                    confirmDialog.dismiss();
                                }
                            });
                        }
                        // A null activity would leave the dialog constructed with a null context,
                        // so showing is skipped in that case.
                        if (activity != null) {
                            confirmDialog.show();
                        }
                    } else if (aboutItem.getId() == 54) {
                        // Glide's memory cache is cleared on the calling thread, while clearing
                        // the disk cache is handed to the app executor because Glide does not
                        // allow it on the main thread.
                        Glide.get(MyApplication.getInstance()).clearMemory();
                        MyApplication.getInstance().getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                Glide.get(MyApplication.getInstance()).clearDiskCache();
                            }
                        });
                        // The toast appears right away, before the background disk clearing has
                        // finished.
                        MyApplication.showToast(Objects.requireNonNull(activity).getString(R.string.about_setting_image_cache_cleared));
                    }
                    // Every clicked row is reported, including rows with no matching branch such
                    // as id 56.
                    EventTracker.getInstance().trackButtonClick(activity, aboutItem.name);
                }
            });
            setTitle(R.string.about_setting);
            addContent(contentView);
            buildItems();
        }
        return view;
    }

    /**
     * Tries three ways to open developer options in turn, each used only if the one before throws,
     * for example when no activity handles the intent. If all three fail the error is only logged.
     */
    private void openDeveloperSettings() {
        Intent intent;
        try {
            //启动开发者设置界面--方案1
            intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            // Request code 1002 is passed with each attempt; a result returned for it goes to
            // onActivityResult.
            startActivityForResult(intent, 1002);
        } catch (Exception e) {
            try {
                // Second attempt names the settings package and class directly.
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.DevelopmentSettings");
                intent = new Intent();
                intent.setComponent(cn);
                intent.setAction("android.intent.action.View");
                startActivityForResult(intent, 1002);
            } catch (Exception ee) {
                try {
                    //启动开发者设置界面--方案2
                    intent = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                    // Last attempt uses the settings app's own action string.
                    startActivityForResult(intent, 1002);
                } catch (Exception eee) {
                    eee.printStackTrace();
                }
            }
        }
    }

    /**
     * Holds the row views; switchButton is shown only on the row with id 56.
     */
    class SettingItemHolder {
        TextView titleView;
        TextView valueView;
        ImageView arrowView;
        SwitchButton switchButton;
    }

    /**
     * Binds KeyBinding name, value and enabled flag to a reused row layout, adding a switch on one
     * row.
     */
    class SettingAdapter extends BaseAdapter {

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
            SettingItemHolder holder;
            View view = null;
            try {
                if (convertView == null) {
                    view = View.inflate(activity, R.layout.fragment_about_item, null);
                    holder = new SettingItemHolder();
                    holder.titleView = view.findViewById(R.id.about_item_tv);
                    holder.valueView = view.findViewById(R.id.about_item_tv_value);
                    holder.arrowView = view.findViewById(R.id.about_item_iv);
                    holder.switchButton = view.findViewById(R.id.about_item_sb);
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (SettingItemHolder) view.getTag();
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
                    // Rows are recycled, so the switch must be hidden explicitly on every other
                    // row, not just shown on id 56.
                    if (binding.getId() == 56) {
                        holder.switchButton.setVisibility(View.VISIBLE);
                        // The switch state is read from AppSettings on each bind, so it follows
                        // the stored value rather than what the row showed before.
                        holder.switchButton.setChecked(AppSettings.getInstance().hideFloatWindow);
                        // The listener is set on every bind and replaces any earlier one on this
                        // switch.
                        holder.switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                                AppSettings.getInstance().setHideFloatWindow(isChecked);
                            }
                        });
                    } else {
                        holder.switchButton.setVisibility(View.GONE);
                    }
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
    public AboutSettingFragment() {
        this(null);
    }

    public AboutSettingFragment(Activity activity) {
        super(activity);
    }

    /**
     * Clears and refills the rows, then redraws; getString requires the fragment to be attached.
     * The ids it sets, 50, 51, 52, 54 and 56, are the ones the click handler, onResume and the
     * adapter test for.
     */
    public void buildItems() {

        items.clear();
        // The overlay row's value is computed now and refreshed again in each onResume.
        items.add(new KeyBinding(getString(R.string.floating_window), getString(CommonUtils.canDrawOverlays(activity) ? R.string.activated : R.string.unopened), 50, true));
        items.add(new KeyBinding(getString(R.string.about_setting_usb), 51, true));
        items.add(new KeyBinding(getString(R.string.about_setting_exit_server), 52, true));
        // The cache and hide-float rows are disabled, so they show no arrow; the cache row still
        // responds to clicks.
        items.add(new KeyBinding(getString(R.string.about_setting_image_cache_clear), 54, false));
        items.add(new KeyBinding(getString(R.string.about_setting_hide_float), 56, false));
        adapter.notifyDataSetChanged();
    }
}
