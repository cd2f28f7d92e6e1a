/*
 * Builds the contact page of the about section. It shows a list of contact entries, and tapping
 * one either shows a QR code popup or copies the entry's value to the clipboard. onCreateView
 * inflates the list once, wires up the adapter and the click handler, then calls loadItems to fill
 * the items list that ContactAdapter reads. Each entry's numeric id decides both its click action
 * and whether its row gets the QR background. onResume and onPause report page start and end to
 * the event tracker, and each handled tap is reported as a button click.
 */
package com.qx.gamingroom.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.config.UrlConfig;
import com.qx.gamingroom.keymap.EventTracker;
import com.qx.gamingroom.model.KeyBinding;
import com.qx.gamingroom.views.QrCodePopup;

import java.util.ArrayList;
import java.util.Objects;

@SuppressLint("ValidFragment")
public class AboutContactUSFragment extends AboutBaseFragment {

    /**
     * Built on the first onCreateView and kept afterwards, so later calls do not rebuild the list,
     * its listener or the loaded entries.
     */
    private View contentView;
    private ListView listView;

    /**
     * Created on the first QR tap and reused for every later one.
     */
    private QrCodePopup qrCodePopup = null;

    /**
     * Backing data for adapter, filled only by loadItems.
     */
    private final ArrayList<KeyBinding> items = new ArrayList<>();
    private final ContactAdapter adapter = new ContactAdapter();

    /**
     * The form the fragment manager uses when it rebuilds this page; the activity is then taken
     * at attach.
     */
    public AboutContactUSFragment() {
        this(null);
    }

    public AboutContactUSFragment(Activity activity) {
        super(activity);
    }

    @Override
    public void onPause() {
        EventTracker.getInstance().onPageEnd(getClass().getSimpleName());
        super.onPause();
    }

    @Override
    public void onResume() {
        EventTracker.getInstance().onPageStart(getClass().getSimpleName());
        super.onResume();
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base fragment supplies the returned root, and contentView is placed inside it
        // through addContent rather than returned directly.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_about_info, null);
            listView = contentView.findViewById(R.id.about_info_lv);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItem indexes items directly, so a position outside the list throws
                    // instead of giving null.
                    KeyBinding item = (KeyBinding) adapter.getItem(position);
                    if (item != null) {
                        // The id picks the action. For example, id 31 shows the public account QR
                        // image under the name qr_code_official_accounts, and id 34 copies the
                        // entry's value.
                        switch (item.getId()) {
                            case 30:
                                showQrCode(UrlConfig.publicAccountQrUrl, "qr_code_wx");
                                break;
                            case 31:
                                showQrCode(UrlConfig.publicAccountQrUrl, "qr_code_official_accounts");
                                break;
                            case 32:
                                showQrCode(UrlConfig.qqGroupQrUrl, "qr_code_qq");
                                break;
                            case 33:
                                copyToClipboard(item.getValue());
                                break;
                            case 34:
                                copyToClipboard(item.getValue());
                                break;
                        }
                        // Runs for every non-null item, including ids that match no case above.
                        EventTracker.getInstance().trackButtonClick(activity, item.name);
                    }
                }
            });
            setTitle(R.string.about_contact_us);
            addContent(contentView);
            // Runs after the adapter is attached, so notifyDataSetChanged inside loadItems
            // refreshes the list on screen.
            loadItems();
        }
        return rootView;
    }

    /**
     * Appends rather than replaces, so each extra call adds the three entries again. The ids given
     * here also decide each entry's click action and row background.
     */
    public void loadItems() {
        items.add(new KeyBinding(getString(R.string.about_contact_us_weixin_public), "", 31, true));
        items.add(new KeyBinding(getString(R.string.about_contact_us_qq), "", 32, true));
        items.add(new KeyBinding(getString(R.string.about_contact_us_email), "support@mail.example", 34, true));
        adapter.notifyDataSetChanged();
    }

    public void copyToClipboard(String text) {
        // Throws NullPointerException when activity is null. A missing clipboard service only
        // skips the copy, and the toast below is shown either way.
        ClipboardManager clipboard = (ClipboardManager) Objects.requireNonNull(activity).getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", text);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
        MyApplication.showToast(getString(R.string.about_contact_us_copy));
    }

    /**
     * Centres the popup over contentView, so contentView must already be inflated.
     */
    private void showQrCode(String  qrUrl, String loggerName) {
        if (qrCodePopup == null) {
            qrCodePopup = new QrCodePopup(activity);
        }
        qrCodePopup.showQrCode(qrUrl, loggerName);
        qrCodePopup.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }


    /**
     * Keeps a row's child views so that recycled rows skip findViewById.
     */
    class ContactViewHolder {
        TextView titleView;
        TextView valueView;
        ImageView icon;
    }

    class ContactAdapter extends BaseAdapter {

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
            ContactViewHolder holder;
            View view = convertView;
            // Any exception while binding is printed and swallowed, and the row is returned as far
            // as it got. It is null if inflation itself failed.
            try {
                if (view == null) {
                    view = View.inflate(activity, R.layout.fragment_about_item, null);
                    holder = new ContactViewHolder();
                    holder.titleView = view.findViewById(R.id.about_item_tv);
                    holder.valueView = view.findViewById(R.id.about_item_tv_value);
                    holder.icon = view.findViewById(R.id.about_item_iv);
                    view.setTag(holder);
                } else {
                    holder = (ContactViewHolder) view.getTag();
                }
                Object object = getItem(position);
                if (object != null && object instanceof KeyBinding) {
                    KeyBinding binding = (KeyBinding) object;
                    holder.titleView.setText(binding.name);
                    // A recycled row may still show an old value, so the empty case clears it
                    // explicitly.
                    if (!TextUtils.isEmpty(binding.value)) {
                        holder.valueView.setText(binding.value);
                    } else {
                        holder.valueView.setText("");
                    }
                    // QR code entries show a QR icon as the value background
                    if (binding.getId() == 30
                    || binding.getId() == 31
                    || binding.getId() == 32) {
                        holder.valueView.setBackgroundResource(R.drawable.about_contact_us_qr_code);
                    } else {
                        // Resets the background so a recycled QR row does not keep its icon.
                        holder.valueView.setBackgroundColor(Color.TRANSPARENT);
                    }
                    // The icon is shown only for enabled entries and removed from layout
                    // otherwise.
                    holder.icon.setVisibility(binding.enabled ? View.VISIBLE : View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

}
