/*
 * Builds a home screen: a pull-to-refresh XListView whose header holds a banner carousel, three
 * product cards and two article cards, all filled from a home-data JSON string that ProfileManager
 * keeps. onCreateView inflates the layout, binds the header views through initViews, registers
 * with EventBus, narrows the article titles by screen width, and then branches on connectivity.
 * When offline, cached data fills the cards with Glide RequestOptions, and without cached data the
 * list is swapped for a no-network view. When online, the same cached data fills the cards without
 * those options. Pull gestures and the retry button react only when offline, by toasting and
 * stopping the list indicators. The EventBus registration lives from onCreateView to
 * onDestroyView.
 */
package com.lordedex.pharmacy.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.activity.RegisterAndLoginActivity;
import com.lordedex.pharmacy.bean.BannerBean;
import com.lordedex.pharmacy.bean.ExposureBean;
import com.lordedex.pharmacy.bean.HomeBean;
import com.lordedex.pharmacy.manager.ProfileManager;
import com.lordedex.pharmacy.util.FormateUtil;
import com.lordedex.pharmacy.util.InternetConnDetector;
import com.lordedex.pharmacy.view.xlistview.XListView;
import com.lordedex.pharmacy.view.xlistview.waterdrap.WaterDrop;
import com.lxj.xpopup.core.BasePopupView;
import com.lzy.okgo.OkGo;
import com.mpt.android.stv.Slice;
import com.mpt.android.stv.SpannableTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as both the click listener for the header controls and the XListView pull listener.
 * mActivity comes from ImmersionFragment and is assigned in onAttach, before onCreateView reads
 * it.
 */
public class InComeWebViewFragment extends ImmersionFragment implements View.OnClickListener, XListView.IXListViewListener{

    private FrameLayout news_fl;
    private String mTitle;
    private Toolbar toolbar;

    private ImageView mid_left_image;
    private TextView pushdown_left_top_tv, mid_top_left_tv, mid_left_title;
    private SpannableTextView push_left_stv, price_left_stv;
    private TextView top_left_title, bannersummary_top_left_tv, brokerage_left_top_tv, big_right_title, bannersummary_top_right_tv, brokerage_right_top_tv;
    private ImageView mid_top_left_image, top_right_image, bottom_left_image, bottom_right_image;
    private SpannableTextView price_right_stv;
    private FrameLayout bottom_left_fl, bottom_right_fl;
    private RelativeLayout insurance_more_title, experience_more_title;
    private WaterDrop waterDrop;
    private ImageView hot_iv, hot_2_iv;
    private BGABanner mContentBanner;
    private List<BannerBean> banList;
    private List<HomeBean> mProductList;
    private RelativeLayout small_rl;
    private Context mContext;
    private RelativeLayout relativeLayout;
    private Button button_empty_net;
    private TextView span_name_tv;
    private ImageView next_iv;

    private XListView productLv;
    private View includeView, headerview;

    private View view_home;
    private LinearLayoutManager mLayoutManager;
    private List<String> networkImages;

    private int page = 1;
    private int clickPosition = 10;
    private List<HomeBean> mBeanList = new ArrayList<>();
    private Map<String, String> hashMap = new HashMap<>();

    public static String waterCount;
    public List<String> hotDatas = new ArrayList<String>();
    private String LeftInsuranceId;
    private String RightInsuranceId;
    private RelativeLayout marquee_rl;

    /**
     * coverUrl1 to coverUrl3 receive the cover image of insurance entries 0, 1 and 2 while the
     * cards are filled. Being fields, they outlive a destroyed view, so initViews can read values
     * left by an earlier fill when the view is rebuilt.
     */
    private String coverUrl1;
    private String coverUrl2;
    private String coverUrl3;
    private String coverUrl4;
    private String coverUrl5;

    /**
     * Not assigned or read anywhere in this class.
     */
    private String selectUrl1;
    private String selectUrl2;
    private String selectUrl3;
    private String selectUrl4;
    private BasePopupView basePopupView;
    private TextView bottom_right_big_tv, bottom_right_small_tv, bottom_left_big_tv, bottom_left_small_tv;
    /**
     * channelList wraps this array through Arrays.asList, so it is a fixed-size list: add or
     * remove on it throws UnsupportedOperationException, while set writes through to CHANNELS.
     */
    private final static String[] CHANNELS = new String[]{"推荐", "基础知识", "产品专区", "展业"};

    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private List<String> channelList = Arrays.asList(CHANNELS);
    private List<HomeBean> mDataList = new ArrayList<>();
    private String versionCode;
    private String versionName;

    public static String newVersion = "";
    /**
     * Creates a new fragment and stores the title straight into mTitle. It is a plain field write,
     * not a fragment argument.
     */
    public static InComeWebViewFragment getInstance(String title) {
        InComeWebViewFragment fragment = new InComeWebViewFragment();
        fragment.mTitle = title;
        return fragment;
    }
    //获取该fragment所在的activity
    public Activity getMyActivity() {
        return mActivity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host context is an Activity; any other Context type throws
        // ClassCastException here.
        this.mActivity = (Activity) context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Empty body, so this fragment sets no immersion bar styling of its own through this hook.
     */
    @Override
    public void initImmersionBar() {
    }

    /**
     * Set to true in onCreateView once the list and header have been created.
     */
    private boolean isPrepared = false;
    private String anonymousId = "";

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's XML layout params are not resolved against
        // container.
        View view = inflater.inflate(R.layout.fragment_income_webview, null);
        mContext = getMyActivity();
        // Cleared on every view creation, so a rebuilt view starts with an empty flag.
        dialogFlag = "";
        productLv = view.findViewById(R.id.home_xlist_lv);
        // Pull-down and pull-up callbacks go to onRefresh and onLoadMore below. Both gestures are
        // enabled, so either can leave an indicator spinning until stopRefresh or stopLoadMore is
        // called.
        productLv.setXListViewListener(this);
        productLv.setPullLoadEnable(true);
        productLv.setPullRefreshEnable(true);
        // includeView is the no-network panel. It becomes visible only when there is no connection
        // and no cached home data; its retry button is handled in onClick.
        includeView = view.findViewById(R.id.no_net_view);
        button_empty_net = view.findViewById(R.id.button_empty_net);
        button_empty_net.setOnClickListener(this);
        relativeLayout = view.findViewById(R.id.layout_empty);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mPercent = dm.heightPixels / 100;
        int width = dm.widthPixels; //屏幕宽度
        // The header layout is inflated with the activity and added to the list as a header row
        // above any list items.
        headerview = LayoutInflater.from(mActivity).inflate(R.layout.fragment_header_first, null);
        productLv.addHeaderView(headerview);

        isPrepared = true;
        // initViews must run before the width checks below, because they call setMaxEms on
        // bottom_left_big_tv and bottom_right_big_tv, which would still be null otherwise.
        initViews(view);
        // Registration here is paired with the unregister in onDestroyView. Because the subscriber
        // is sticky, onEvent can run inside this call, so the views must be bound first.
        EventBus.getDefault().register(this);
        // Screen width in pixels picks a band for the article titles. For example, 1080 px falls
        // under 1200 and gets 6 ems, and 1440 px falls in 1200 to 1499 and gets 9 ems. At 1500 px
        // or more the layout's own settings stay.
        int screenWidth = ScreenUtils.getScreenWidth();
        if (1200 > screenWidth) {

            bottom_left_big_tv.setMaxEms(6);
            bottom_left_big_tv.setEllipsize(TextUtils.TruncateAt.END);
            // setSingleLine(false) allows wrapping, so within the em limit the title can take more
            // than one line and is cut with an ellipsis at the end.
            bottom_left_big_tv.setSingleLine(false);

            bottom_right_big_tv.setMaxEms(6);
            bottom_right_big_tv.setEllipsize(TextUtils.TruncateAt.END);
            bottom_right_big_tv.setSingleLine(false);
        }

        if (1500 > screenWidth && 1200 <= screenWidth) {
            bottom_left_big_tv.setMaxEms(9);
            bottom_left_big_tv.setEllipsize(TextUtils.TruncateAt.END);
            bottom_left_big_tv.setSingleLine(false);
            bottom_right_big_tv.setMaxEms(9);
            bottom_right_big_tv.setEllipsize(TextUtils.TruncateAt.END);
            bottom_right_big_tv.setSingleLine(false);
        }
        // Shared by every Glide load in the offline branch: the launcher icon shows while loading
        // and on error, both source and resized images go to disk cache, and images are
        // centre-cropped. The online branch loads without these options.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.ic_launcher)//图片加载出来前，显示的图片
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .error(R.mipmap.ic_launcher);
        // The detector reports connectivity as an int; 0 is treated as no connection.
        if (InternetConnDetector.getInstance(mActivity).isConnectingToInternet() == 0) {
            // Warns the user that there is no network before falling back to cached data.
            ToastUtils.showShort("当前没有网络连接");
            // The cached home JSON from ProfileManager is the only data source in this method;
            // null or empty sends the offline path to the no-network view at the else branch.
            String keyHomeData = ProfileManager.getInstance().getKeyHomeData(mContext);
            if (null != keyHomeData && 0 < keyHomeData.length()) {
                Map<String, String> homeMaps = new HashMap<>();
                homeMaps.clear();
                // The cached object is parsed into a raw HashMap, and each section is turned back
                // into a string with "" + value so it can be parsed again as an array. A missing
                // key therefore yields the four-character string "null" rather than a Java null.
                HashMap map = JSON.parseObject(keyHomeData, HashMap.class);
                String artBanList = "" + map.get("artBanList");
                String artList = "" + map.get("artList");
                String bannerData = "" + map.get("bannerData");
                String insuranceList = "" + map.get("insuranceList");
                JSONArray artBanData = JSON.parseArray(artBanList);
                JSONArray jsonArray = JSON.parseArray(insuranceList);
                Object exposureList = map.get("exposureList");
                // Exposure entries are bound to ExposureBean and copied into mTempList only when
                // parsing gave a non-null list.
                List<ExposureBean> exposureBean = JSON.parseArray("" + exposureList, ExposureBean.class);

                List<ExposureBean> mTempList = new ArrayList<>();
                if (null != exposureBean) {
                    mTempList.addAll(exposureBean);
                }

                // The three product cards are filled only when the list has at least three
                // entries; with two or fewer, every card keeps its layout defaults. Entry 0 feeds
                // the mid-left card, entry 1 the top-left card and entry 2 the top-right card.
                if (null != jsonArray && 3 <= jsonArray.size()) {
                    // get(i) is null for an explicit JSON null element, which skips just that
                    // card.
                    if (null != jsonArray.get(0)) {
                        JSONObject insurance = jsonArray.getJSONObject(0);
                        String bannerSummary = insurance.getString("bannerSummary");
                        String brokerage = insurance.getString("brokerage");
                        String coverImageUrl = insurance.getString("coverImageUrl");
                        String summary = insurance.getString("summary");
                        coverUrl1 = coverImageUrl;
                        mid_top_left_tv.setText(bannerSummary);
                        mid_left_title.setText(summary);
                        // Calling equals on the literals keeps a null flag safe. For example, a
                        // flag of "2" or null shows the fixed red 13 sp slice, while "1" or "4"
                        // shows the brokerage string through FormateUtil.SizChange with sizes 13
                        // and 16.
                        String keyAuthFlag = ProfileManager.getInstance().getKeyAuthFlag(mContext);
                        if (!"1".equals(keyAuthFlag) && !"4".equals(keyAuthFlag)) {
                            // sp2px scales by the font scale density; at a scaled density of 3.0,
                            // 13 sp becomes 39 px.
                            int textSizePx = ConvertUtils.sp2px(13);
                            // reset clears earlier slices, so filling the same view again replaces
                            // its text rather than appending to it.
                            push_left_stv.reset();
                            push_left_stv.addSlice(new Slice.Builder("认证后享高额推广费")
                                    .textColor(Color.parseColor("#FF3F3F"))
                                    .textSize(textSizePx)
                                    .build());
                            push_left_stv.display();
                        } else {
                            FormateUtil.SizChange(push_left_stv, brokerage, 13, 16);
                        }
                        // TextUtils.isEmpty is true for both null and "", so a card without a
                        // cover URL keeps whatever image the layout gave it.
                        if (!TextUtils.isEmpty(coverUrl1)) {
                            Glide.with(mContext)
                                    .load(coverUrl1)
                                    .apply(options)
                                    .into(mid_left_image);
                        }
                    }
                    // Same steps as entry 0, but the results go to the top-left views and
                    // price_left_stv.
                    if (null != jsonArray.get(1)) {
                        JSONObject insurance = jsonArray.getJSONObject(1);
                        String bannerSummary = insurance.getString("bannerSummary");
                        String brokerage = insurance.getString("brokerage");
                        String coverImageUrl = insurance.getString("coverImageUrl");
                        String summary = insurance.getString("summary");
                        coverUrl2 = coverImageUrl;
                        bannersummary_top_left_tv.setText(bannerSummary);
                        top_left_title.setText(summary);
                        String keyAuthFlag = ProfileManager.getInstance().getKeyAuthFlag(mContext);
                        if (!"1".equals(keyAuthFlag) && !"4".equals(keyAuthFlag)) {
                            int textSizePx = ConvertUtils.sp2px(13);
                            price_left_stv.reset();
                            price_left_stv.addSlice(new Slice.Builder("认证后享高额推广费")
                                    .textColor(Color.parseColor("#FF3F3F"))
                                    .textSize(textSizePx)
                                    .build());
                            price_left_stv.display();
                        } else {
                            FormateUtil.SizChange(price_left_stv, brokerage, 13, 16);
                        }
                        if (!TextUtils.isEmpty(coverUrl2)) {
                            Glide.with(mContext)
                                    .load(coverUrl2)
                                    .apply(options)
                                    .into(mid_top_left_image);
                        }
                    }

                    // Same steps again for entry 2, which feeds big_right_title, the top-right
                    // summary and price_right_stv.
                    if (null != jsonArray.get(2)) {
                        JSONObject insurance = jsonArray.getJSONObject(2);
                        String bannerSummary = insurance.getString("bannerSummary");
                        String brokerage = insurance.getString("brokerage");
                        String coverImageUrl = insurance.getString("coverImageUrl");
                        String summary = insurance.getString("summary");
                        coverUrl3 = coverImageUrl;
                        big_right_title.setText(summary);
                        bannersummary_top_right_tv.setText(bannerSummary);
                        String keyAuthFlag = ProfileManager.getInstance().getKeyAuthFlag(mContext);
                        if (!"1".equals(keyAuthFlag) && !"4".equals(keyAuthFlag)) {
                            int textSizePx = ConvertUtils.sp2px(13);
                            price_right_stv.reset();
                            price_right_stv.addSlice(new Slice.Builder("认证后享高额推广费")
                                    .textColor(Color.parseColor("#FF3F3F"))
                                    .textSize(textSizePx)
                                    .build());
                            price_right_stv.display();
                        } else {
                            FormateUtil.SizChange(price_right_stv, brokerage, 13, 16);
                        }
                        if (!TextUtils.isEmpty(coverUrl3)) {
                            Glide.with(mContext)
                                    .load(coverUrl3)
                                    .apply(options)
                                    .into(top_right_image);
                        }
                    }
                }
                // Banner entries are reduced to their image strings, which become the carousel
                // models. A null parse result leaves an empty list, so setData receives no items.
                banList = JSON.parseArray(bannerData, BannerBean.class);
                List<String> finalBanList = new ArrayList<>();
                finalBanList.clear();
                if (null != banList) {
                    for (BannerBean bean : banList) {
                        finalBanList.add(bean.getImg());
                    }
                }
                // Each page is drawn by loading its model string into the page ImageView with the
                // shared options.
                mContentBanner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
                    @Override
                    public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                        Glide.with(mContext)
                                .load(model)
                                .apply(options)
                                .into(itemView);
                    }
                });
                // The second argument, the per-page tip list, is null, so no captions are set
                // here.
                mContentBanner.setData(finalBanList, null);
                // Auto-play is turned off only for exactly one banner. For zero banners, or a null
                // list, the else branch still turns it on.
                if (null != banList && banList.size() == 1) {
                    mContentBanner.setAutoPlayAble(false);
                } else {
                    mContentBanner.setAutoPlayAble(true);
                }
                // Both article cards need at least two entries: entry 0 fills the bottom-left card
                // and entry 1 the bottom-right card. With one entry, neither card is filled.
                if (null != artBanData && 2 <= artBanData.size()) {
                    if (null != artBanData.getJSONObject(0)) {
                        String homeBannerImageUrl = artBanData.getJSONObject(0).getString("homeBannerImageUrl");
                        if (!TextUtils.isEmpty(homeBannerImageUrl)) {
                            Glide.with(mContext)
                                    .load(homeBannerImageUrl)
                                    .apply(options)
                                    .into(bottom_left_image);
                        }
                        // Title and summary are set even when the image URL was empty; a missing
                        // key gives null, which leaves the TextView blank.
                        String homeBannerSummary = artBanData.getJSONObject(0).getString("homeBannerSummary");
                        String homeBannerTitle = artBanData.getJSONObject(0).getString("homeBannerTitle");
                        bottom_left_big_tv.setText(homeBannerTitle);
                        bottom_left_small_tv.setText(homeBannerSummary);

                    }
                    if (null != artBanData.getJSONObject(1)) {
                        String homeBannerImageUrl = artBanData.getJSONObject(1).getString("homeBannerImageUrl");
                        if (!TextUtils.isEmpty(homeBannerImageUrl)) {
                            Glide.with(mContext)
                                    .load(homeBannerImageUrl)
                                    .apply(options)
                                    .into(bottom_right_image);
                        }

                        String homeBannerSummary = artBanData.getJSONObject(1).getString("homeBannerSummary");
                        String homeBannerTitle = artBanData.getJSONObject(1).getString("homeBannerTitle");
                        bottom_right_big_tv.setText(homeBannerTitle);
                        bottom_right_small_tv.setText(homeBannerSummary);
                    }
                }
                // Nothing is fetched here, so both indicators are stopped at once and the list
                // does not stay in a loading state.
                productLv.stopLoadMore();
                productLv.stopRefresh();
            } else {
                // No cache and no network: the list is hidden and the no-network panel shown in
                // its place.
                productLv.stopRefresh();
                productLv.setVisibility(View.GONE);
                includeView.setVisibility(View.VISIBLE);
            }
        } else {
            // While online, the "pop_logo" cache entry is reset to an empty string whenever it
            // holds its own key as its value; any other value is left unchanged.
            if ("pop_logo".equals(CacheDoubleUtils.getInstance().getString("pop_logo"))) {
                CacheDoubleUtils.getInstance().put("pop_logo", "");
            }
            // The online branch makes no network request. It fills the same views from the same
            // cached JSON as the offline branch, but its Glide loads use no RequestOptions, and an
            // empty cache leaves the list visible with no cards filled.
            String keyHomeData = ProfileManager.getInstance().getKeyHomeData(mContext);
            if (null != keyHomeData && 0 < keyHomeData.length()) {
                Map<String, String> homeMaps = new HashMap<>();
                homeMaps.clear();
                HashMap map = JSON.parseObject(keyHomeData, HashMap.class);
                String artBanList = "" + map.get("artBanList");
                String artList = "" + map.get("artList");
                String bannerData = "" + map.get("bannerData");
                String insuranceList = "" + map.get("insuranceList");
                JSONArray artBanData = JSON.parseArray(artBanList);
                JSONArray jsonArray = JSON.parseArray(insuranceList);
                Object exposureList = map.get("exposureList");
                List<ExposureBean> exposureBean = JSON.parseArray("" + exposureList, ExposureBean.class);

                List<ExposureBean> mTempList = new ArrayList<>();
                if (null != exposureBean) {
                    mTempList.addAll(exposureBean);
                }

                // Same three-entry rule and card mapping as the offline branch: entries 0, 1 and 2
                // go to the mid-left, top-left and top-right cards.
                if (null != jsonArray && 3 <= jsonArray.size()) {
                    if (null != jsonArray.get(0)) {
                        JSONObject insurance = jsonArray.getJSONObject(0);
                        String bannerSummary = insurance.getString("bannerSummary");
                        String brokerage = insurance.getString("brokerage");
                        String coverImageUrl = insurance.getString("coverImageUrl");
                        String summary = insurance.getString("summary");
                        coverUrl1 = coverImageUrl;
                        mid_top_left_tv.setText(bannerSummary);
                        mid_left_title.setText(summary);
                        String keyAuthFlag = ProfileManager.getInstance().getKeyAuthFlag(mContext);
                        if (!"1".equals(keyAuthFlag) && !"4".equals(keyAuthFlag)) {
                            int textSizePx = ConvertUtils.sp2px(13);
                            push_left_stv.reset();
                            push_left_stv.addSlice(new Slice.Builder("认证后享高额推广费")
                                    .textColor(Color.parseColor("#FF3F3F"))
                                    .textSize(textSizePx)
                                    .build());
                            push_left_stv.display();
                        } else {
                            FormateUtil.SizChange(push_left_stv, brokerage, 13, 16);
                        }
                        if (!TextUtils.isEmpty(coverUrl1)) {
                            Glide.with(mContext)
                                    .load(coverUrl1)
                                    .into(mid_left_image);
                        }
                    }
                    if (null != jsonArray.get(1)) {
                        JSONObject insurance = jsonArray.getJSONObject(1);
                        String bannerSummary = insurance.getString("bannerSummary");
                        String brokerage = insurance.getString("brokerage");
                        String coverImageUrl = insurance.getString("coverImageUrl");
                        String summary = insurance.getString("summary");
                        coverUrl2 = coverImageUrl;
                        bannersummary_top_left_tv.setText(bannerSummary);
                        top_left_title.setText(summary);
                        String keyAuthFlag = ProfileManager.getInstance().getKeyAuthFlag(mContext);
                        if (!"1".equals(keyAuthFlag) && !"4".equals(keyAuthFlag)) {
                            int textSizePx = ConvertUtils.sp2px(13);
                            price_left_stv.reset();
                            price_left_stv.addSlice(new Slice.Builder("认证后享高额推广费")
                                    .textColor(Color.parseColor("#FF3F3F"))
                                    .textSize(textSizePx)
                                    .build());
                            price_left_stv.display();
                        } else {
                            FormateUtil.SizChange(price_left_stv, brokerage, 13, 16);
                        }
                        if (!TextUtils.isEmpty(coverUrl2)) {
                            Glide.with(mContext)
                                    .load(coverUrl2)
                                    .into(mid_top_left_image);
                        }
                    }

                    if (null != jsonArray.get(2)) {
                        JSONObject insurance = jsonArray.getJSONObject(2);
                        String bannerSummary = insurance.getString("bannerSummary");
                        String brokerage = insurance.getString("brokerage");
                        String coverImageUrl = insurance.getString("coverImageUrl");
                        String summary = insurance.getString("summary");
                        coverUrl3 = coverImageUrl;
                        big_right_title.setText(summary);
                        bannersummary_top_right_tv.setText(bannerSummary);
                        String keyAuthFlag = ProfileManager.getInstance().getKeyAuthFlag(mContext);
                        if (!"1".equals(keyAuthFlag) && !"4".equals(keyAuthFlag)) {
                            int textSizePx = ConvertUtils.sp2px(13);
                            price_right_stv.reset();
                            price_right_stv.addSlice(new Slice.Builder("认证后享高额推广费")
                                    .textColor(Color.parseColor("#FF3F3F"))
                                    .textSize(textSizePx)
                                    .build());
                            price_right_stv.display();
                        } else {
                            FormateUtil.SizChange(price_right_stv, brokerage, 13, 16);
                        }
                        if (!TextUtils.isEmpty(coverUrl3)) {
                            Glide.with(mContext)
                                    .load(coverUrl3)
                                    .into(top_right_image);
                        }
                    }
                }
                // Banner handling matches the offline branch, including auto-play for any count
                // other than exactly one.
                banList = JSON.parseArray(bannerData, BannerBean.class);
                List<String> finalBanList = new ArrayList<>();
                finalBanList.clear();
                if (null != banList) {
                    for (BannerBean bean : banList) {
                        finalBanList.add(bean.getImg());
                    }
                }
                mContentBanner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
                    @Override
                    public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                        Glide.with(mContext)
                                .load(model)
                                .into(itemView);
                    }
                });
                mContentBanner.setData(finalBanList, null);
                if (null != banList && banList.size() == 1) {
                    mContentBanner.setAutoPlayAble(false);
                } else {
                    mContentBanner.setAutoPlayAble(true);
                }
                // At least two entries are again needed before either article card is filled.
                if (null != artBanData && 2 <= artBanData.size()) {
                    if (null != artBanData.getJSONObject(0)) {
                        String homeBannerImageUrl = artBanData.getJSONObject(0).getString("homeBannerImageUrl");
                        if (!TextUtils.isEmpty(homeBannerImageUrl)) {
                            Glide.with(mContext)
                                    .load(homeBannerImageUrl)
                                    .into(bottom_left_image);
                        }
                        String homeBannerSummary = artBanData.getJSONObject(0).getString("homeBannerSummary");
                        String homeBannerTitle = artBanData.getJSONObject(0).getString("homeBannerTitle");
                        bottom_left_big_tv.setText(homeBannerTitle);
                        bottom_left_small_tv.setText(homeBannerSummary);
                    }
                    if (null != artBanData.getJSONObject(1)) {
                        String homeBannerImageUrl = artBanData.getJSONObject(1).getString("homeBannerImageUrl");
                        if (!TextUtils.isEmpty(homeBannerImageUrl)) {
                            Glide.with(mContext)
                                    .load(homeBannerImageUrl)
                                    .into(bottom_right_image);
                        }

                        String homeBannerSummary = artBanData.getJSONObject(1).getString("homeBannerSummary");
                        String homeBannerTitle = artBanData.getJSONObject(1).getString("homeBannerTitle");
                        bottom_right_big_tv.setText(homeBannerTitle);
                        bottom_right_small_tv.setText(homeBannerSummary);
                    }
                }
                // Stops both indicators, since this path finishes synchronously.
                productLv.stopLoadMore();
                productLv.stopRefresh();
            }
        }
        // ADJUST_PAN is set on the host activity's window, so it stays in effect for that window
        // after this fragment's view is gone.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return view;
    }

    private String dialogFlag = "";

    // 处理 EventBus 发来的字符串消息
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(String msg) {
        if ("home_flush_authFlag".equals(msg)) {
        } else if ("dimiss".equals(msg)) {
            if (null != basePopupView && basePopupView.isShow()) {
                basePopupView.dismiss();
            }
        } else if ("home_flush_point".equals(msg)) {
            waterDrop.setVisibility(View.GONE);
        }
    }


    @Override
    public void onRefresh() {
        if (InternetConnDetector.getInstance(mActivity).isConnectingToInternet() == 0) {
            ToastUtils.showShort("当前没有网络连接");
            productLv.stopLoadMore();
            productLv.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        if (InternetConnDetector.getInstance(mActivity).isConnectingToInternet() == 0) {
            ToastUtils.showShort("当前没有网络连接");
            productLv.stopLoadMore();
            productLv.stopRefresh();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }


    @Override
    public void onDestroyView() {
        // Unregistering here lets the next onCreateView register again. EventBus throws if an
        // object that is already registered registers a second time, which would happen if the
        // fragment rebuilt its view without this call.
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any OkGo requests tagged with this fragment when the fragment itself is
        // destroyed, which is later than the view teardown above.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Binds the header views, attaches click listeners and sizes the card frames from the screen
     * width. Image loads here use only cover URL fields that are already set, which on the first
     * view creation none are.
     */
    private void initViews(View view) {

        small_rl = view.findViewById(R.id.small_rl);
        toolbar = view.findViewById(R.id.toolbar);
        mid_left_image = view.findViewById(R.id.mid_left_image);

        pushdown_left_top_tv = view.findViewById(R.id.pushdown_left_top_tv);
        mid_top_left_tv = view.findViewById(R.id.mid_top_left_tv);
        mid_left_title = view.findViewById(R.id.mid_left_title);
        news_fl = view.findViewById(R.id.news_fl);
        news_fl.setOnClickListener(this);
        waterDrop = view.findViewById(R.id.drop);
        span_name_tv = view.findViewById(R.id.span_name_tv);
        next_iv = view.findViewById(R.id.home_custom_iv);
        span_name_tv.setOnClickListener(this);
        next_iv.setOnClickListener(this);
        small_rl.setOnClickListener(this);
        push_left_stv = view.findViewById(R.id.push_left_stv);
        price_left_stv = view.findViewById(R.id.price_left_stv);

        mContentBanner = view.findViewById(R.id.banner_main_cube);

        // Banner clicks are ignored while banList is null or empty.
        mContentBanner.setDelegate(new BGABanner.Delegate<ImageView, String>() {

            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, String model, int position) {
                if (null != banList && 0 < banList.size()) {
                    InternetConnDetector.getInstance(mContext).isConnectingToInternet();
                }
            }

        });
        // Second lookup of the same id; it assigns the same view again.
        price_left_stv = view.findViewById(R.id.price_left_stv);
        top_left_title = view.findViewById(R.id.top_left_title);
        brokerage_left_top_tv = view.findViewById(R.id.brokerage_left_top_tv);
        bannersummary_top_left_tv = view.findViewById(R.id.bannersummary_top_left_tv);

        price_right_stv = view.findViewById(R.id.price_right_stv);
        big_right_title = view.findViewById(R.id.big_right_title);
        brokerage_right_top_tv = view.findViewById(R.id.brokerage_right_top_tv);
        bannersummary_top_right_tv = view.findViewById(R.id.bannersummary_top_right_tv);
        mid_top_left_image = view.findViewById(R.id.mid_top_left_image);
        top_right_image = view.findViewById(R.id.top_right_image);
        bottom_left_image = view.findViewById(R.id.bottom_left_image);
        bottom_right_image = view.findViewById(R.id.bottom_right_image);

        // These four images and the two "more" headers route taps to onClick. That switch handles
        // only button_empty_net, experience_more_title and home_custom_iv, so taps on the others
        // fall to the default case.
        mid_top_left_image.setOnClickListener(this);
        top_right_image.setOnClickListener(this);
        bottom_left_image.setOnClickListener(this);
        bottom_right_image.setOnClickListener(this);

        bottom_left_fl = view.findViewById(R.id.bottom_left_fl);
        bottom_right_fl = view.findViewById(R.id.bottom_right_fl);


        bottom_right_big_tv = view.findViewById(R.id.bottom_right_big_tv);
        bottom_right_small_tv = view.findViewById(R.id.bottom_right_small_tv);

        bottom_left_big_tv = view.findViewById(R.id.bottom_left_big_tv);
        bottom_left_small_tv = view.findViewById(R.id.bottom_left_small_tv);

        insurance_more_title = view.findViewById(R.id.insurance_more_title);
        experience_more_title = view.findViewById(R.id.experience_more_title);

        insurance_more_title.setOnClickListener(this);
        experience_more_title.setOnClickListener(this);
        int height = ScreenUtils.getAppScreenHeight();

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Each card is half of the screen width less 40 dp. For example, 1080 px at density 3
        // gives (1080 - 120) / 2 = 480 px.
        int itemWidth = (screenWidth - UIUtil.dip2px(mContext, 40)) / 2;
        int screenWidth2 = ScreenUtils.getScreenWidth();

        FrameLayout top_left_fl = view.findViewById(R.id.top_left_fl);

        FrameLayout top_right_fl = view.findViewById(R.id.top_right_fl);

        // The height is 58 percent of the width, so 480 px gives 278 px after the cast truncates
        // 278.4. One params object is shared by both top frames.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, (int) (itemWidth * 0.58));
        top_left_fl.setLayoutParams(params);
        // The left frame gets a 5 dp bottom padding and the right frame a 5 dp top padding, so the
        // two frames are offset from each other.
        top_left_fl.setPadding(UIUtil.dip2px(mContext, 4), 0, 0, UIUtil.dip2px(mContext, 5));
        top_right_fl.setLayoutParams(params);
        top_right_fl.setPadding(UIUtil.dip2px(mContext, 4), UIUtil.dip2px(mContext, 5), 0, 0);
        // On the first creation coverUrl1 and coverUrl3 are still null here, because the fill in
        // onCreateView runs after this method.
        if (!TextUtils.isEmpty(coverUrl1)) {
            Glide.with(mContext)
                    .load(coverUrl1)
                    .into(mid_top_left_image);
        }
        if (!TextUtils.isEmpty(coverUrl3)) {
            Glide.with(mContext)
                    .load(coverUrl3)
                    .into(top_right_image);
        }

        // The article frames use a 157:76 aspect in integer arithmetic: 480 * 76 / 157 = 232 px,
        // with the remainder dropped.
        int pic_height = itemWidth * 76 / 157;
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(itemWidth, pic_height);
        bottom_left_fl.setLayoutParams(params1);
        // 3 dp of inner padding on each side leaves a 6 dp gap between the two article frames.
        bottom_left_fl.setPadding(0, 0, UIUtil.dip2px(mContext, 3), 0);

        bottom_right_fl.setLayoutParams(params1);
        bottom_right_fl.setPadding(UIUtil.dip2px(mContext, 3), 0, 0, 0);
        if (!TextUtils.isEmpty(coverUrl5)) {
            Glide.with(mContext)
                    .load(coverUrl5)
                    .into(bottom_left_image);
        }
        if (!TextUtils.isEmpty(coverUrl4)) {
            Glide.with(mContext)
                    .load(coverUrl4)
                    .into(bottom_right_image);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id.
        switch (v.getId()) {
            case R.id.button_empty_net:
                // The retry button only re-checks connectivity; when offline it toasts and stops
                // both indicators, and otherwise nothing else happens here.
                if (InternetConnDetector.getInstance(mActivity).isConnectingToInternet() == 0) {
                    ToastUtils.showShort("当前没有网络连接");
                    productLv.stopLoadMore();
                    productLv.stopRefresh();
                }
                break;
            case R.id.experience_more_title:
                // The "more" header only warns when offline; with a connection this case does
                // nothing.
                if (InternetConnDetector.getInstance(mActivity).isConnectingToInternet() == 0) {
                    ToastUtils.showShort("当前没有网络连接");
                }
                break;
            case R.id.home_custom_iv:
                // The login screen opens only when the stored phone code is null or empty; once a
                // code is stored, the tap has no effect.
                if (TextUtils.isEmpty(ProfileManager.getInstance().getPhoneCode(mContext))) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, RegisterAndLoginActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
