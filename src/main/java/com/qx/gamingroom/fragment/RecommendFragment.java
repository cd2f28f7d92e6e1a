/*
 * Fills a product grid and an image banner carousel from one asynchronous request, and opens the
 * link of whichever item is tapped. attachActivity stores the host activity and starts the request
 * through HttpUtil.getAsync with two message codes that the handler handles: 202003 carries an
 * ApiResponse, and 202004 shows the retry layout. On success the handler splits one JSON array
 * into banner entries and product entries, rebinds the banner and refreshes the grid adapter. The
 * retry button sends the same request again, and page-view tracking follows onResume and onPause.
 */
package com.qx.gamingroom.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.AboutWebActivity;
import com.qx.gamingroom.config.UrlConfig;
import com.qx.gamingroom.keymap.CommonUtils;
import com.qx.gamingroom.keymap.EventTracker;
import com.qx.gamingroom.keymap.HttpUtil;
import com.qx.gamingroom.model.ApiResponse;
import com.qx.gamingroom.model.Product;
import com.stx.xhb.xbanner.XBanner;
import com.stx.xhb.xbanner.entity.BaseBannerInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class RecommendFragment extends Fragment {
    private LinearLayout networkRefreshLayout;
    /**
     * Set only by attachActivity; the adapter inflates its rows with it and the click tracking and
     * openLink use it, so it must be attached before the grid renders or an item is tapped.
     */
    private Activity activity;
    private ViewGroup rootView;

    private GridView productGridView;
    /**
     * The adapter reads the outer products list directly, so the handler refills that same list in
     * place and then notifies the adapter.
     */
    private ProductAdapter productAdapter = new ProductAdapter();
    private ArrayList<Product> products = new ArrayList<>();

    private XBanner banner;
    /**
     * The same list object is given to the banner, and banner click positions index into it.
     */
    private List<BannerItem> banners = new ArrayList<>();

    /**
     * Bound to the main looper, so handleMessage always runs on the UI thread and can touch views,
     * whatever thread sends the message.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The retry layout is hidden first; if the response turns out to be bad, the
                // 202004 message sent below shows it again.
                case 202003: {
                    if (networkRefreshLayout != null) {
                        networkRefreshLayout.setVisibility(View.GONE);
                    }
                    try {
                        ApiResponse apiResponse = (ApiResponse)msg.obj;
                        // A null response or any code other than 1000 is routed to the failure
                        // case by a message, so the retry layout is only shown from one place.
                        if (apiResponse == null || apiResponse.getCode() != 1000) {
                            handler.sendEmptyMessage(202004);
                            break;
                        }
                        JSONArray result = apiResponse.getDataArray();
                        // The lists are cleared only when the array has entries, so an empty reply
                        // leaves the earlier content on screen and shows the retry layout.
                        if (result.length() > 0) {
                            products.clear();
                            banners.clear();
                            // For example, an array of three entries where only the first has
                            // "imgpic" gives one banner and two products; each product is kept
                            // only if its pic is non-empty.
                            for (int i = 0; i < result.length(); i++){
                                // entries carrying "imgpic" are banners, the rest are products
                                if (!TextUtils.isEmpty(result.optJSONObject(i).optString("imgpic"))){
                                    BannerItem banner = new BannerItem(result.getJSONObject(i));
                                    // A BannerItem whose parsing failed has an empty imageUrl, so
                                    // it is dropped here.
                                    if (!TextUtils.isEmpty(banner.imageUrl)) {
                                        banners.add(banner);
                                    }
                                } else {
                                    Product item = new Product(result.getJSONObject(i));
                                    if (!TextUtils.isEmpty(item.pic)) {
                                        products.add(item);
                                    }
                                }
                            }
                            if (banner != null){
                                banner.setBannerData(banners);
                            }
                            productAdapter.notifyDataSetChanged();
                        } else {
                            handler.sendEmptyMessage(202004);
                        }
                    } catch (JSONException e) {
                        // A JSONException from getJSONObject stops the loop part way, leaving
                        // whatever entries were already added, and shows the retry layout.
                        handler.sendEmptyMessage(202004);
                    }
                    break;
                }
                case 202004: {
                    if (networkRefreshLayout != null) {
                        networkRefreshLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        // Paired with onPageStart in onResume, using the class's simple name as the page name.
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
        // Inflated again on each call, unlike AboutBaseFragment; the grid and banner are rebound
        // to the retained lists, so data loaded earlier reappears.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_recommend, container, false);

        networkRefreshLayout = rootView.findViewById(R.id.home_network_refresh_ll);
        networkRefreshLayout.setVisibility(View.GONE);

        productGridView = rootView.findViewById(R.id.recommend_product_gv);
        productGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes products, the same list whose size the adapter reports.
                Product item = products.get(position);
                if (item != null){
                    EventTracker.getInstance().trackProductClick(activity, item);
                    openLink(item.shop, item.getName());
                }
            }
        });
        productGridView.setAdapter(productAdapter);

        banner = rootView.findViewById(R.id.xbanner);
        // Until the request completes this binds an empty list; the handler rebinds the banner
        // once data arrives.
        banner.setBannerData(banners);
        banner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                // Glide is tied to this fragment's lifecycle, and the gray placeholder is shown if
                // the image fails to load.
                Glide
                    .with(RecommendFragment.this)
                    .load(((BaseBannerInfo)model).getXBannerUrl())
                    .error(R.drawable.default_gray_bg)
                    .into((ImageView) view);
            }
        });
        banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
                BannerItem item = banners.get(position);
                if (item != null){
                    EventTracker.getInstance().trackBannerClick(activity, item);
                    openLink(item.getLinkUrl(), item.getXBannerTitle());
                }
            }
        });

        rootView.findViewById(R.id.home_network_refresh_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the click does nothing, and the retry layout stays visible.
                if (CommonUtils.isNetworkAvailable()) {
                    HttpUtil.getAsync(handler, UrlConfig.extensionProUrl, 202003, 202004);
                }
            }
        });

        // Autoplay is decided only here, from the banners present when the view is built; banners
        // that arrive later through the handler do not change it.
        if (banners.size() > 1){
            banner.setAutoPlayAble(true);
        }

        return rootView;
    }

    /**
     * Links under the static prefix open in AboutWebActivity; any other link goes out as an
     * ACTION_VIEW intent. An exception from startActivity, such as no app that can handle the
     * link, is caught and printed. The url must be non-null because startsWith is called on it.
     */
    private void openLink(String url, String title) {
        if (url.startsWith("https://static.example/")){
            AboutWebActivity.startWithUrl(activity, url, title);
            return;
        }
        try{
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url=Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The request is sent only while products is empty. Calling this again after a successful load
     * does not fetch again, but a reply that held only banners leaves products empty, so the next
     * call fetches again.
     */
    public void attachActivity(Activity activity){
        this.activity = activity;

        if (products.size() == 0){
            HttpUtil.getAsync(handler, UrlConfig.extensionProUrl, 202003, 202004);
        }
    }

    class ProductAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position; there is no stable product id.
            return position;
        }

        @SuppressLint({"ResourceAsColor", "SetTextI18n", "ClickableViewAccessibility"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductViewHolder holder;
            try {
                // A new row is inflated only when there is no view to recycle; its holder is
                // stored as the tag so recycled rows skip findViewById.
                if (convertView == null) {
                    convertView = View.inflate(activity, R.layout.fragment_recommend_product_item, null);
                    holder = new ProductViewHolder();

                    holder.nameView = convertView.findViewById(R.id.item_product_name);
                    holder.picView = convertView.findViewById(R.id.item_product_pic);
                    convertView.setTag(holder);
                } else {
                    holder = (ProductViewHolder)convertView.getTag();
                }

                Object object = getItem(position);
                // The instanceof test is already false for null; anything that is not a Product
                // leaves the recycled row showing its old content.
                if (object != null && object instanceof Product) {
                    Product item = (Product) object;
                    holder.nameView.setText(item.name);
                    Glide
                        .with(activity)
                        .load(item.pic)
                        .error(R.drawable.default_gray_bg)
                        .into(holder.picView);
                }
                return convertView;
            } catch (Exception e) {
                e.printStackTrace();
                return convertView;
            }
        }
    }

    class ProductViewHolder {
        TextView nameView;
        ImageView picView;
    }


    public class BannerItem implements BaseBannerInfo {
        public String imageUrl;
        public String linkUrl;
        private String title;
        private String bannerId;

        /**
         * getString throws on the first missing key; the catch then empties imageUrl and linkUrl,
         * and title and bannerId keep whatever was read before the failure. For example, with
         * "imgcontent" missing, title stays null and the empty imageUrl makes the handler drop the
         * item.
         */
        public BannerItem(JSONObject json) {
            try {
                this.imageUrl = json.getString("imgpic");
                this.linkUrl = json.getString("imgurl");
                this.title = json.getString("imgcontent");
                this.bannerId = json.getString("imgid");
            } catch (JSONException e) {
                this.imageUrl = "";
                this.linkUrl = "";
            }
        }


        @Override
        public Object getXBannerUrl() {
            return imageUrl;
        }

        @Override
        public String getXBannerTitle() {
            return title;
        }

        public String getLinkUrl() {
            return this.linkUrl;
        }
    }
}
