/*
 * Drives a home screen built as a pull-to-refresh list. The list's header holds a banner, a news
 * marquee and a tab strip over a pager, and its footer is a second layout. Three authorized GET
 * requests feed it: home rows, staff settings and app config. Each request is tagged with the
 * fragment so onDestroy can cancel them all. Responses are written to CacheDoubleUtils under keys
 * such as homeData, settingsData and project_factories_data_array, so the next onCreateView can
 * draw from the cache before the network answers. The config response sets the message-box link
 * and chooses between an update popup and a delayed image popup.
 */
package com.lordedex.pharmacy.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.activity.TestScanActivity;
import com.lordedex.pharmacy.activity.webview.WebViewThirdActivity;
import com.lordedex.pharmacy.adapter.DefaultListInsuranceAdapter;
import com.lordedex.pharmacy.adapter.HomeFooterPagerAdapter;
import com.lordedex.pharmacy.adapter.HomeFragmentAdapter;
import com.lordedex.pharmacy.adapter.MarqueeViewAdapter;
import com.lordedex.pharmacy.application.MainApplication;
import com.lordedex.pharmacy.bean.BannerBean;
import com.lordedex.pharmacy.bean.CustomViewHolder;
import com.lordedex.pharmacy.bean.HomeProductBean;
import com.lordedex.pharmacy.bean.NewsBean;
import com.lordedex.pharmacy.bean.TabMagicBean;
import com.lordedex.pharmacy.callback.JsonCallback;
import com.lordedex.pharmacy.manager.ProfileManager;
import com.lordedex.pharmacy.model.LzyResponse;
import com.lordedex.pharmacy.netapi.Urls;
import com.lordedex.pharmacy.pop.CustomCenterPopup;
import com.lordedex.pharmacy.pop.ServiceBottomPopup;
import com.lordedex.pharmacy.util.InternetConnDetector;
import com.lordedex.pharmacy.util.UriTools;
import com.lordedex.pharmacy.util.VersionTools;
import com.lordedex.pharmacy.view.tabMagicindicatorView.BoldPagerTitleView;
import com.lordedex.pharmacy.view.tabMagicindicatorView.HalfWidthLinePagerIndicator;
import com.lordedex.pharmacy.view.xlistview.XListView;
import com.lordedex.pharmacy.view.xmarqueeview.XMarqueeView;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.ms.banner.Banner;
import com.sunfusheng.marqueeview.MarqueeView;

import ezy.ui.view.BadgeButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Handles taps on the toolbar icons and on the retry button as a click listener, and list pulls as
 * an XListView listener. The lifecycle hooks onLazyBeforeView, onLazyAfterView, onVisible and
 * onInvisible override methods of ImmersionFragment, which also provides the mActivity field used
 * here.
 */
public class HomeFragment extends ImmersionFragment implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Holds the home rows through HomeFragmentAdapter, with headerview above them and footerView
     * below.
     */
    private XListView productLv;
    /**
     * Built once, on the first non-empty rows from either the cache or the network; every later
     * load only calls notifyDataSetChanged on it.
     */
    private HomeFragmentAdapter adapter;
    private DefaultListInsuranceAdapter homeProductAdapter;
    /**
     * Holds every home row of every type, not only banners. The adapter keeps a reference to this
     * array, so it is cleared and refilled in place rather than replaced.
     */
    private JSONArray bannerJsonArray = new JSONArray();
    private View headerview;
    private View footerView;
    private GridView gridView;
    private Banner banner;
    /**
     * Flips from onStart to onStop, and is also started when news rows arrive.
     */
    private MarqueeView marqueeView;

    private MarqueeViewAdapter mAdapter;
    /**
     * Receives a new MarqueeViewAdapter on each home response that has a news row.
     */
    private XMarqueeView newsMarqueeView;

    private ImageView iv_speaker1;
    private View includeView;
    /**
     * The retry button inside the empty-state layout; it reloads home and settings when a
     * connection exists.
     */
    private Button button_empty_net;
    /**
     * The empty-state layout. getAppHome's onFinish shows it, and hides the list, whenever the
     * cache has no homeData.
     */
    private RelativeLayout relativeLayout;
    private String mTitle;
    /**
     * Null until onCreateView copies the activity into it. Every request and popup builder reads
     * it after that point.
     */
    private Context mContext;
    /**
     * From onCreateView onward this holds only the circle-crop transform, and both avatar loads
     * use it.
     */
    private RequestOptions options;
    private List<HomeProductBean> productList = new ArrayList<>();
    /**
     * The avatar's "large" URL, read from the settings JSON in either the cache or a fresh
     * response.
     */
    private String headPortrait = "";
    private LinearLayout small_rl;
    private Toolbar toolbar;
    private ImageView head_home_image;
    /**
     * Set from the config response's customer_service_tel field.
     */
    private String customer_service_tel = "";
    private TextView stores_name;
    private ImageView home_custom_iv;
    private ImageView home_message;
    private BadgeButton home_message_bgb;
    /**
     * A link path from the config response. Until that response arrives it stays empty, and taps
     * on the message icons do nothing.
     */
    private String message_box_policy = "";
    private ImageView scan_iv;
    private RelativeLayout foot_relativeLayout;
    /**
     * The customer-service bottom sheet, rebuilt on every tap of home_custom_iv.
     */
    private BasePopupView serviceBottomPopup;
    /**
     * Holds whichever config popup was shown last: forced update, proposed update or the delayed
     * image popup.
     */
    private BasePopupView basePopupView;

    private TextView name_title;
    private RelativeLayout news_rl;
    private RelativeLayout magic_indicator_ll;

    private ViewPager mViewPager;
    private MagicIndicator mMagicIndicator;
    private CommonNavigator mCommonNavigator;
    private HomeFooterPagerAdapter homeFooterPagerAdapter;
    /**
     * Shared by the pager adapter and both navigator adapters. Because it is cleared and refilled
     * in place, getCount and getTitleView always read its current contents.
     */
    private List<TabMagicBean> viewpager_DataList = new ArrayList<>();

    /**
     * Bound to the main looper, so posted runnables run on the UI thread. It only carries the
     * delayed image popup, and onDestroy clears it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Stores the title in a field of a new instance and returns it; no arguments bundle is set.
     */
    public static HomeFragment getInstance(String title) {
        HomeFragment fragment = new HomeFragment();
        fragment.mTitle = title;
        return fragment;
    }

    /**
     * Returns the activity captured in onAttach, or null before the fragment is attached.
     */
    public Activity getMyActivity() {
        return mActivity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException here.
        mActivity = (Activity) context;
    }

    @Override
    public void onLazyBeforeView() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Each time the fragment resumes, the config endpoint is queried to refresh the
        // unread-message badge.
        super.onResume();
        /**
         * 读取未读消息个数
         */
        String token = ProfileManager.getInstance().getKeyToken(mContext);
        GetRequest<LzyResponse> request = OkGo.<LzyResponse>get(Urls.URL_JYB_CONFIG)
                .tag(this);
        request.headers("Authorization", token).execute(new JsonCallback<LzyResponse>() {
            @Override
            public void onSuccess(Response<LzyResponse> response) {
                // A missing response, body or meta block ends the callback quietly and leaves the
                // badge as it was.
                if (response == null || response.body() == null || response.body().meta == null) {
                    return;
                }
                JSONObject meta = response.body().meta;
                String msg = meta.getString("msg");
                String code = meta.getString("code");
                // Only the SUCCESS code updates the badge; every other code is ignored without a
                // message.
                switch (code) {
                    case "SUCCESS":
                        if (response.body().data != null) {
                            try {
                                String data = JSON.toJSONString(response.body().data);
                                JSONObject jsonObject = JSON.parseObject(data);
                                // getInteger returns an Integer. If unread_message_count is
                                // absent, unboxing it throws, and the empty catch leaves the badge
                                // unchanged.
                                int unread_message_count = jsonObject.getInteger("unread_message_count");
                                // The count goes through the cache as a string and is compared
                                // with "0". For example, 3 becomes "3" and shows the badge, while
                                // 0 becomes "0" and hides it.
                                CacheDoubleUtils.getInstance().put("unread_message_count", unread_message_count + "");
                                if ("0".equals(CacheDoubleUtils.getInstance().getString("unread_message_count") + "")) {
                                    home_message_bgb.setBadgeVisible(false);
                                    home_message_bgb.setCursorVisible(false);
                                } else {
                                    home_message_bgb.setBadgeVisible(true);
                                    home_message_bgb.setCursorVisible(true);
                                }
                            } catch (Exception e) {

                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        /**
         * 检测当前网络
         */
        if (InternetConnDetector.getInstance(mActivity)
                .isConnectingToInternet() == 0) {
            // With no connection the resume only shows a toast, and the home data is not reloaded.
            ToastUtils.showShort("当前没有网络连接");
        } else {
            // A cached "change_flag" marker forces one home reload. The marker is removed straight
            // after the request starts, so later resumes do not reload again.
            String changeFlag = CacheDoubleUtils.getInstance().getString("change_flag");
            if ("change_flag".equals(changeFlag)) {
                getAppHome();
                CacheDoubleUtils.getInstance().remove("change_flag");
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the root view returned at the end becomes the fragment's
        // view.
        View view = inflater.inflate(R.layout.fragment_card_first, null);
        // mContext must be set here, before the header inflation, Glide options and requests below
        // use it.
        mContext = getMyActivity();
        productLv = (XListView) view.findViewById(R.id.home_xlist_lv);
        // This fragment receives onRefresh and onLoadMore from the list's pull gestures.
        productLv.setXListViewListener(this);
        productLv.setPullLoadEnable(true); // 设置 显示上拉加载更多 提示view是否显示
        productLv.setPullRefreshEnable(true); // 设置下拉 头部 刷新是否可用
        //初始化头部
        headerview = LayoutInflater.from(mContext).inflate(R.layout.home_fragment_header_layout, null);

        // The header and footer are added before any setAdapter call on the list, which older
        // ListView versions require.
        productLv.addHeaderView(headerview);//添加头部
        footerView = LayoutInflater.from(mContext).inflate(R.layout.home_product_footer_view, null);
        productLv.addFooterView(footerView);//添加新的布局

        newsMarqueeView = (XMarqueeView) view.findViewById(R.id.marquee1);
        iv_speaker1 = (ImageView) view.findViewById(R.id.iv_speaker1);
        includeView = view.findViewById(R.id.no_net_view);
        button_empty_net = (Button) view.findViewById(R.id.button_empty_net);
        button_empty_net.setOnClickListener(this);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.layout_empty);
        banner = (Banner) view.findViewById(R.id.banner);
        marqueeView = (MarqueeView) view.findViewById(R.id.marqueeView);
        options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // This replaces the options built just above, so only circle cropping is applied to the
        // avatar.
        options = RequestOptions.circleCropTransform();

        /**
         * 初始化控件
         */
        home_custom_iv = (ImageView) view.findViewById(R.id.home_custom_iv);
        home_custom_iv.setOnClickListener(this);
        small_rl = (LinearLayout) view.findViewById(R.id.small_rl);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        head_home_image = (ImageView) view.findViewById(R.id.head_home_image);
        stores_name = (TextView) view.findViewById(R.id.stores_name);
        home_message = (ImageView) view.findViewById(R.id.home_message);
        home_message.setOnClickListener(this);
        home_message_bgb = (BadgeButton) view.findViewById(R.id.home_message_bgb);
        home_message_bgb.setOnClickListener(this);
        scan_iv = (ImageView) view.findViewById(R.id.scan_iv);
        scan_iv.setOnClickListener(this);
        foot_relativeLayout = (RelativeLayout) view.findViewById(R.id.foot_layout_empty);
        foot_relativeLayout.setOnClickListener(this);
        name_title = (TextView) view.findViewById(R.id.name_title);
        news_rl = (RelativeLayout) view.findViewById(R.id.news_rl);
        /**
         * 默认未读数隐藏
         */
        home_message_bgb.setBadgeVisible(false);
        home_message_bgb.setCursorVisible(false);


        /**
         * 初始化页面适配器
         */
        viewpager_DataList.clear();
        String data_array_string = CacheDoubleUtils.getInstance().getString("project_factories_data_array");
        JSONArray data_array = JSON.parseArray(data_array_string);
        mMagicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator1);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        magic_indicator_ll = (RelativeLayout) view.findViewById(R.id.magic_indicator_ll);
        if (data_array != null && data_array.size() > 0) {
            magic_indicator_ll.setVisibility(View.VISIBLE);
            viewpager_DataList.clear();
            // Each cached entry gives one tab with a title and a type. For example, two entries
            // give two tabs and two pager pages.
            for (int i = 0; i < data_array.size(); i++) {
                JSONObject object = data_array.getJSONObject(i);
                TabMagicBean tabMagicBean = new TabMagicBean();
                tabMagicBean.setTitle(object.getString("title"));
                tabMagicBean.setType(object.getString("type"));
                viewpager_DataList.add(tabMagicBean);
            }
            // Uses the child fragment manager, so the pager's page fragments belong to this
            // fragment.
            homeFooterPagerAdapter = new HomeFooterPagerAdapter(getChildFragmentManager(),viewpager_DataList);
            mViewPager.setAdapter(homeFooterPagerAdapter);
            mCommonNavigator = new CommonNavigator(mContext);
            // A pivot of 0.9 makes the navigator scroll the selected title toward the right side
            // of the strip as it moves.
            mCommonNavigator.setScrollPivotX(0.9F);
            mCommonNavigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    return viewpager_DataList.size();
                }

                @Override
                public IPagerTitleView getTitleView(Context context, final int index) {
                    BoldPagerTitleView simplePagerTitleView = new BoldPagerTitleView(context);
                    simplePagerTitleView.setText(viewpager_DataList.get(index).getTitle());
                    simplePagerTitleView.setTextColor(Color.BLACK);
                    simplePagerTitleView.setClickable(true);
                    simplePagerTitleView.setNormalColor(Color.BLACK);
                    simplePagerTitleView.setSelectedColor(Color.parseColor("#4E73FF"));
                    simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    simplePagerTitleView.setScrollBarSize(18);
                    simplePagerTitleView.onSelected(index, viewpager_DataList.size());
                    simplePagerTitleView.setPadding(UIUtil.dip2px(context, 8), UIUtil.dip2px(context, 0)
                            , UIUtil.dip2px(context, 8), UIUtil.dip2px(context, 0));
                    // Tapping a title moves the pager to that index; the bind below makes the
                    // indicator follow the pager.
                    simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mViewPager.setCurrentItem(index);
                        }
                    });
                    return simplePagerTitleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    // The cached build draws a 4 dp line with accelerate and decelerate
                    // interpolators. The build in getAppHome uses a 2 dp line with the default
                    // interpolators.
                    HalfWidthLinePagerIndicator indicator = new HalfWidthLinePagerIndicator(context);
                    indicator.setStartInterpolator(new AccelerateInterpolator());
                    indicator.setEndInterpolator(new DecelerateInterpolator(0.4F));
                    indicator.setLineHeight(UIUtil.dip2px(context, 4));
                    indicator.setIndicatorColor(Color.parseColor("#4E73FF"));
                    return indicator;
                }
            });
            mMagicIndicator.setNavigator(mCommonNavigator);
            // Links the indicator to the pager's scroll and selection, so the line and the
            // selected title track swipes.
            ViewPagerHelper.bind(mMagicIndicator, mViewPager);
        } else {
            magic_indicator_ll.setVisibility(View.GONE);
        }
        // The array is read only once. If a later onCreateView runs before getAppHome caches it
        // again, no tabs are shown.
        CacheDoubleUtils.getInstance().remove("project_factories_data_array");

        // One try covers both the settings and home caches. If any lookup fails, for example a
        // missing staff_info or no cached settings at all, the rest is skipped, including the
        // cached home rows.
        try {
            String data = CacheDoubleUtils.getInstance().getString("settingsData");
            JSONObject settingsObj = JSON.parseObject(data);
            String phone = settingsObj.getString("phone");
            // Stores the cached phone in ProfileManager before the branch and avatar are read.
            ProfileManager.getInstance().setPhoneCode(mContext, phone);

            JSONObject staff_info = settingsObj.getJSONObject("staff_info");
            JSONObject branch = staff_info.getJSONObject("branch");
            String name = branch.getString("name");
            JSONObject avatar = staff_info.getJSONObject("avatar");
            headPortrait = avatar.getString("large");
            stores_name.setText(name);
            // Glide is given the application context, so this image load is not tied to the
            // fragment's lifecycle.
            Glide.with(MainApplication.getContext()).load(headPortrait).apply(options).into(head_home_image);

            /**
             * 获取缓存首页数据
             */
            String homedata = CacheDoubleUtils.getInstance().getString("homeData");
            // Drawing the cached rows first lets the list appear before getAppHome's response
            // replaces them.
            if (!TextUtils.isEmpty(homedata)) {
                JSONObject homeDataObj = JSON.parseObject(homedata);
                JSONArray jsonArray = homeDataObj.getJSONArray("rows");
                if (jsonArray != null && jsonArray.size() > 0) {
                    bannerJsonArray.clear();
                    bannerJsonArray.addAll(jsonArray);
                    if (adapter == null) {
                        adapter = new HomeFragmentAdapter(getChildFragmentManager(), mActivity, bannerJsonArray);
                        productLv.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {

        }

        // Fresh home and config data are always requested here, after the cache has been drawn.
        getAppHome();
        getAppConfig();
        // Adjust-pan makes the window pan instead of resizing when the soft keyboard opens.
        getMyActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        return view;
    }

    @Override
    public void onRefresh() {
        /**
         * 检测当前网络
         */
        if (InternetConnDetector.getInstance(mActivity)
                .isConnectingToInternet() == 0) {
            ToastUtils.showShort("当前没有网络连接");
            productLv.stopLoadMore();
            productLv.stopRefresh();
        } else {
            getSettingInfo();
            getAppHome();
        }
    }

    @Override
    public void onLoadMore() {
        /**
         * 检测当前网络
         */
        if (InternetConnDetector.getInstance(mActivity)
                .isConnectingToInternet() == 0) {
            ToastUtils.showShort("当前没有网络连接");
            productLv.stopLoadMore();
            productLv.stopRefresh();
        } else {
            getSettingInfo();
            productLv.stopLoadMore();
        }

    }


    @Override
    public void onLazyAfterView() {
        initImmersionBar();
    }

    @Override
    public void onVisible() {
        getSettingInfo();
        getAppHome();
        initImmersionBar();
    }

    @Override
    public void onInvisible() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Flipping starts in onStart and stops in onStop, so it runs only while the fragment is
        // started.
        marqueeView.startFlipping();
    }


    @Override
    public void onStop() {
        super.onStop();
        marqueeView.stopFlipping();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending image popup, so it cannot be shown on a destroyed screen.
        handler.removeCallbacksAndMessages(null);

        // Cancels every request tagged with this fragment, including the home, settings and config
        // calls.
        OkGo.getInstance().cancelTag(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Reloads like onRefresh. The list indicators are stopped here only when offline;
            // otherwise getAppHome's onFinish stops them.
            case R.id.button_empty_net://重新加载
                /**
                 * 检测当前网络
                 */
                if (InternetConnDetector.getInstance(mActivity)
                        .isConnectingToInternet() == 0) {
                    ToastUtils.showShort("当前没有网络连接");
                    productLv.stopLoadMore();
                    productLv.stopRefresh();
                } else {
                    getAppHome();
                    getSettingInfo();
                }
                break;
            case R.id.home_custom_iv:
                try {
                    // The contact details are written to the cache as JSON under the contact key
                    // every time, just before the bottom sheet is built.
                    Map<String, Object> contactMap = new HashMap<>();
                    contactMap.clear();
                    contactMap.put("phoneNumber", "4000-000-000");
                    contactMap.put("onlineUrl", "https://chat.example/im_client/?web_plugin_id=YOUR_WEB_PLUGIN_ID%2526channel=app");
                    String json = JSON.toJSONString(contactMap);
                    CacheDoubleUtils.getInstance().put("contact", json);
                    // The sheet closes on an outside tap or on back. Any exception while building
                    // it is swallowed, and the tap then does nothing.
                    serviceBottomPopup = new XPopup.Builder(mContext)
                            .dismissOnTouchOutside(true)
                            .dismissOnBackPressed(true)
                            .asCustom(new ServiceBottomPopup(mContext));
                    serviceBottomPopup.show();
                } catch (Exception e) {

                }
                break;
            // Both the icon and its badge open the same page. It is a web screen for the config's
            // message_box_policy, and only opens once that value is non-empty.
            case R.id.home_message:
            case R.id.home_message_bgb:
                if (message_box_policy != null && message_box_policy.length() > 0) {
                    Intent intent = new Intent();
                    // UriTools.getUrl turns the policy value into the page address passed under
                    // the url extra.
                    intent.putExtra("url", UriTools.getUrl(message_box_policy));
                    intent.setClass(mContext, WebViewThirdActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.scan_iv:
                // Opens the scan screen, started from the application context.
                startActivity(new Intent(MainApplication.getContext(), TestScanActivity.class));
                break;
            default:
                break;
        }

    }

    /**
     * 获取首页信息
     */
    private void getAppHome() {
        // The home request sends the stored token as the Authorization header, as the other two
        // requests do.
        String token = ProfileManager.getInstance().getKeyToken(mContext);
        GetRequest<LzyResponse> request = OkGo.<LzyResponse>get(Urls.URL_JYB_HOME)
                .tag(this);
        request.headers("Authorization", token).execute(new JsonCallback<LzyResponse>() {
            @Override
            public void onSuccess(Response<LzyResponse> response) {
                if (response == null || response.body() == null || response.body().meta == null) {
                    return;
                }
                JSONObject meta = response.body().meta;
                String msg = meta.getString("msg");
                String code = meta.getString("code");
                // SUCCESS updates the page. ERROR and any other code show the server's msg as a
                // long, centered toast.
                switch (code) {
                    case "SUCCESS":
                        if (response.body().data != null) {
                            try {
                                /**
                                 * 缓存一份数据
                                 */
                                String data_string = JSONObject.toJSONString(response.body().data);
                                JSONObject data = JSON.parseObject(data_string);
                                String rows = data.getString("rows");
                                JSONArray rows_array = JSON.parseArray(rows);
                                // Each row is checked by type. Banner, news and project_factories
                                // rows also drive the header widgets, and every row, whatever its
                                // type, goes to the list adapter afterward.
                                for (int i = 0; i < rows_array.size(); i++) {
                                    String type = rows_array.getJSONObject(i).getString("type");
                                    String title = rows_array.getJSONObject(i).getString("title");
                                    if ("banner".equals(type)) {
                                        String bannerData = rows_array.getJSONObject(i).getString("data");
                                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
                                        // The banner height is set to 16% of the screen height;
                                        // for example, a 2000 px tall screen gives 320 px.
                                        layoutParams.height = (int) (ScreenUtils.getScreenHeight() * 0.16);
                                        banner.setLayoutParams(layoutParams);
                                        List<BannerBean> bannerBeans = JSON.parseArray(bannerData, BannerBean.class);
                                        // Banner pages are parsed from the row's data, shown with
                                        // CustomViewHolder and advanced automatically every 3000
                                        // ms.
                                        banner.setAutoPlay(true).setPages(bannerBeans, new CustomViewHolder())
                                                .setDelayTime(3000).setBannerStyle(6).setIndicatorGravity(6).setIndicatorRes(R.mipmap.home_select_icon, R.mipmap.home_unselect_icon).start();
                                    }
                                    if ("news".equals(type)) {
                                        String data_array = rows_array.getJSONObject(i).getString("data");
                                        List<NewsBean> data_array_list = JSON.parseArray(data_array, NewsBean.class);
                                        // The news bar is hidden when the list is null or empty
                                        // and shown otherwise.
                                        if (data_array_list != null && data_array_list.size() == 0) {
                                            news_rl.setVisibility(View.GONE);
                                        } else if (data_array_list == null) {
                                            news_rl.setVisibility(View.GONE);
                                        } else {
                                            news_rl.setVisibility(View.VISIBLE);
                                        }
                                        /**
                                         * 数据填充
                                         */
                                        try {
                                            // A new adapter is built on every load. If building it
                                            // fails, the empty catch leaves the previous adapter
                                            // in place.
                                            mAdapter = new MarqueeViewAdapter(data_array_list, mContext);
                                            newsMarqueeView.setAdapter(mAdapter);
                                            // The flipping view started here is marqueeView, not
                                            // the newsMarqueeView that just received the adapter.
                                            marqueeView.startFlipping();
                                        } catch (Exception e) {

                                        }
                                        /**
                                         * 默认图标
                                         */
                                        String icon = rows_array.getJSONObject(i).getString("icon");
                                        // This local options object hides the avatar field: the
                                        // news icon gets a placeholder and full disk caching
                                        // instead of a circle crop.
                                        RequestOptions options = new RequestOptions()
                                                .placeholder(R.mipmap.toutiao)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL);
                                        Glide.with(MainApplication.getContext()).load(icon).apply(options).into(iv_speaker1);

                                    }
                                    if ("project_factories".equals(type)) {
                                        try {
                                            // Rebuilds the tab strip from fresh data, replacing
                                            // the one built from the cache in onCreateView.
                                            JSONArray data_array = rows_array.getJSONObject(i).getJSONArray("data");
                                            LogUtils.e("type ==" + type);
                                            LogUtils.e("data_array ==" + data_array);
                                            if (data_array != null && data_array.size() > 0) {
                                                magic_indicator_ll.setVisibility(View.VISIBLE);
                                                viewpager_DataList.clear();
                                                for (int k = 0; k < data_array.size(); k++) {
                                                    JSONObject object = data_array.getJSONObject(k);
                                                    TabMagicBean tabMagicBean = new TabMagicBean();
                                                    tabMagicBean.setTitle(object.getString("title"));
                                                    tabMagicBean.setType(object.getString("type"));
                                                    viewpager_DataList.add(tabMagicBean);
                                                }
                                                homeFooterPagerAdapter = new HomeFooterPagerAdapter(getChildFragmentManager(),viewpager_DataList);
                                                mViewPager.setAdapter(homeFooterPagerAdapter);
                                                // Listeners of an earlier load go; this one and the bind below take their place.
                                                mViewPager.clearOnPageChangeListeners();
                                                mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                                    @Override
                                                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                                        // Both callbacks store the position as a string.
                                                        // While dragging, onPageScrolled reports the
                                                        // leftmost visible page, so moving from page 1 to
                                                        // page 2 stores 1 until onPageSelected stores 2.
                                                        CacheDoubleUtils.getInstance().put("fragment_tab_index", position + "");
                                                    }

                                                    @Override
                                                    public void onPageSelected(int position) {
                                                        CacheDoubleUtils.getInstance().put("fragment_tab_index", position + "");
                                                    }

                                                    @Override
                                                    public void onPageScrollStateChanged(int state) {

                                                    }
                                                });
                                                // A new navigator is built so that it reads the
                                                // refilled list. The older navigator set on the
                                                // indicator is replaced just below.
                                                mCommonNavigator = new CommonNavigator(mContext);

                                                mCommonNavigator.setScrollPivotX(0.9F);

                                                mCommonNavigator.setAdapter(new CommonNavigatorAdapter() {
                                                    @Override
                                                    public int getCount() {
                                                        return viewpager_DataList.size();
                                                    }

                                                    @Override
                                                    public IPagerTitleView getTitleView(Context context, final int index) {
                                                        BoldPagerTitleView simplePagerTitleView = new BoldPagerTitleView(context);
                                                        simplePagerTitleView.setText(viewpager_DataList.get(index).getTitle());
                                                        simplePagerTitleView.setTextColor(Color.BLACK);
                                                        simplePagerTitleView.setClickable(true);
                                                        simplePagerTitleView.setNormalColor(Color.BLACK);
                                                        simplePagerTitleView.setSelectedColor(Color.parseColor("#4E73FF"));
                                                        simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                                        simplePagerTitleView.setScrollBarSize(18);
                                                        // Each title is passed its own index and the current
                                                        // tab count when it is created.
                                                        simplePagerTitleView.onSelected(index, viewpager_DataList.size());
                                                        simplePagerTitleView.setPadding(UIUtil.dip2px(context, 8),
                                                                UIUtil.dip2px(context, 0)
                                                                , UIUtil.dip2px(context, 8),
                                                                UIUtil.dip2px(context, 0));
                                                        simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                mViewPager.setCurrentItem(index);
                                                            }
                                                        });
                                                        return simplePagerTitleView;
                                                    }

                                                    @Override
                                                    public IPagerIndicator getIndicator(Context context) {
                                                        HalfWidthLinePagerIndicator indicator = new HalfWidthLinePagerIndicator(context);
                                                        // This indicator is 2 dp tall, half the height of
                                                        // the one built from the cache.
                                                        indicator.setLineHeight(UIUtil.dip2px(context, 2));
                                                        indicator.setIndicatorColor(Color.parseColor("#4E73FF"));
                                                        return indicator;
                                                    }
                                                });
                                                mMagicIndicator.setNavigator(mCommonNavigator);
                                                ViewPagerHelper.bind(mMagicIndicator, mViewPager);
                                            }
                                            // The array is cached even when it is empty, so the
                                            // next onCreateView hides the tab strip.
                                            CacheDoubleUtils.getInstance().put("project_factories_data_array",JSON.toJSONString(data_array));
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                                // The list shows all rows through the shared array. The adapter is
                                // created on the first load and only notified after that.
                                if (rows_array != null && rows_array.size() > 0) {
                                    bannerJsonArray.clear();
                                    bannerJsonArray.addAll(rows_array);
                                    if (adapter == null) {
                                        adapter = new HomeFragmentAdapter(getChildFragmentManager(), mActivity, bannerJsonArray);
                                        productLv.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                // Home data is cached only after every step above succeeds; an
                                // exception in the try skips this write.
                                CacheDoubleUtils.getInstance().put("homeData", data_string);
                            } catch (Exception e) {
                            }
                        }
                        break;
                    case "ERROR":
                        ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).setDurationIsLong(true).show(msg);
                        break;
                    default:
                        ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).setDurationIsLong(true).show(msg);
                        break;


                }
            }

            @Override
            public void onError(Response<LzyResponse> response) {
                super.onError(response);
                // Only a short toast is shown; the empty-state choice happens in onFinish.
                ToastUtils.showShort("网络异常");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                productLv.stopLoadMore();
                productLv.stopRefresh();
                /**
                 * 判断页面加载失败无效页面显示
                 */
                if (TextUtils.isEmpty(CacheDoubleUtils.getInstance().getString("homeData"))) {
                    relativeLayout.setVisibility(View.VISIBLE);
                    productLv.setVisibility(View.GONE);
                } else {
                    relativeLayout.setVisibility(View.GONE);
                    productLv.setVisibility(View.VISIBLE);
                }
            }
        });

    }


    /**
     * 获取设置信息
     */
    private void getSettingInfo() {
        // Refreshes the store name, avatar and phone, using the same steps as the cached path in
        // onCreateView.
        String token = ProfileManager.getInstance().getKeyToken(mContext);
        GetRequest<LzyResponse> request = OkGo.<LzyResponse>get(Urls.URL_JYB_SETTINGS)
                .tag(this);
        request.headers("Authorization", token).execute(new JsonCallback<LzyResponse>() {
            @Override
            public void onSuccess(Response<LzyResponse> response) {
                super.onSuccess(response);
                if (response == null || response.body() == null || response.body().meta == null) {
                    return;
                }
                JSONObject meta = response.body().meta;
                String msg = meta.getString("msg");
                String code = meta.getString("code");
                // Only SUCCESS is handled; any other code changes nothing and shows no message.
                switch (code) {
                    case "SUCCESS":
                        if (response.body().data != null) {
                            try {
                                /**
                                 * 缓存信息
                                 */
                                String data = JSONObject.toJSONString(response.body().data);
                                // The raw settings are cached before parsing, so a later parse
                                // failure still leaves them for the next onCreateView.
                                CacheDoubleUtils.getInstance().put("settingsData", data);
                                JSONObject settingsObj = JSON.parseObject(data);
                                String phone = settingsObj.getString("phone");
                                ProfileManager.getInstance().setPhoneCode(mContext, phone);

                                JSONObject staff_info = settingsObj.getJSONObject("staff_info");
                                JSONObject branch = staff_info.getJSONObject("branch");
                                String name = branch.getString("name");
                                JSONObject avatar = staff_info.getJSONObject("avatar");
                                headPortrait = avatar.getString("large");
                                stores_name.setText(name);
                                Glide.with(MainApplication.getContext()).load(headPortrait).apply(options).into(head_home_image);
                            } catch (Exception e) {
                            }
                        }
                        break;

                    default:
                        break;

                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public void initImmersionBar() {
        // Resets any earlier bar settings, then sets white bars with dark status-bar text and fits
        // the content to the system windows.
        ImmersionBar.with(getActivity())
                .reset()
                .fitsSystemWindows(true)
                .barColor(R.color.white)
                .statusBarDarkFont(true)
                .autoNavigationBarDarkModeEnable(true, 0.2f)
                .init();
    }


    /**
     * 获取应用配置信息
     */
    private void getAppConfig() {

        // Reads the config fields that drive the message-box link and the popups.
        String token = ProfileManager.getInstance().getKeyToken(mContext);
        GetRequest<LzyResponse> request = OkGo.<LzyResponse>get(Urls.URL_JYB_CONFIG)
                .tag(this);
        request.headers("Authorization", token).execute(new JsonCallback<LzyResponse>() {
            @Override
            public void onSuccess(Response<LzyResponse> response) {
                if (response == null || response.body() == null || response.body().meta == null) {
                    return;
                }
                JSONObject meta = response.body().meta;
                String msg = meta.getString("msg");
                String code = meta.getString("code");
                switch (code) {
                    case "SUCCESS":
                        if (response.body().data != null) {
                            try {
                                String data = JSON.toJSONString(response.body().data);
                                JSONObject jsonObject = JSON.parseObject(data);
                                String android_newest_version_url = jsonObject.getString("android_newest_version_url");
                                // These two fields are stored on the fragment: the message-box
                                // link for the message icons, and the service phone.
                                message_box_policy = jsonObject.getString("message_box_policy");
                                customer_service_tel = jsonObject.getString("customer_service_tel");
                                String android_force_update_before_version = jsonObject.getString("android_force_update_before_version");
                                String android_newest_version = jsonObject.getString("android_newest_version");

                                String popupType = jsonObject.getString("popup_type");
                                final String web_popup_url = jsonObject.getString("web_popup_url");
                                final String web_popup_image = jsonObject.getString("web_popup_image");

                                // Both update checks compare a server version against the
                                // installed version name. Only a result of exactly 1 triggers a
                                // popup.
                                String nativeVersionName = AppUtils.getAppVersionName();
                                int forceUpdateResult = VersionTools.compareVersion(android_force_update_before_version, nativeVersionName);


                                // A forced update takes precedence. When forceUpdateResult equals 1 the popup
                                // cannot be dismissed by back or an outside tap. Only otherwise is
                                // the newest version checked, and that popup can be dismissed.
                                if ("update-app".equals(popupType)) {
                                    // For example, when compareVersion(force-before version,
                                    // installed version) returns 1, the forced popup opens and the
                                    // newest-version check is skipped.
                                    if ("1".equals(forceUpdateResult + "")) {
                                        basePopupView = new XPopup.Builder(mContext)
                                                .dismissOnBackPressed(false)
                                                .dismissOnTouchOutside(false)
                                                .asCustom(new CustomCenterPopup(mContext, "", android_newest_version_url, "forceUpdate"));
                                        basePopupView.show();
                                    } else {
                                        int newestVersionResult = VersionTools.compareVersion(android_newest_version, nativeVersionName);
                                        if ("1".equals(newestVersionResult + "")) {
                                            basePopupView = new XPopup.Builder(mContext)
                                                    .asCustom(new CustomCenterPopup(mContext, "", android_newest_version_url, "proposedUpdate"));
                                            basePopupView.show();
                                        }
                                    }
                                } else if ("page".equals(popupType)) {
                                    // The page popup needs a non-empty image. Any popup_type other
                                    // than update-app or page shows nothing.
                                    if (web_popup_image != null && web_popup_image.length() > 0) {
                                        // The popup is delayed 3000 ms on the main looper. The
                                        // inner runOnUiThread therefore already runs on the UI
                                        // thread. onDestroy drops it if the page goes first.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                getMyActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The image and its link are captured from the
                                                        // config response as final locals when the runnable
                                                        // is posted.
                                                        basePopupView = new XPopup.Builder(mContext)
                                                                .asCustom(new CustomCenterPopup(mContext, web_popup_image, web_popup_url, "activity_pop"));
                                                        basePopupView.show();
                                                    }
                                                });
                                            }
                                        }, 3000);
                                    }
                                }


                            } catch (Exception e) {
                            }
                        }
                        break;
                    default:
                        break;
                }

            }
        });


    }


}
