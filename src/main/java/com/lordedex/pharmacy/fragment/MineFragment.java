/*
 * Shows the signed-in user's profile tab: wallet amount, a four-column shortcut grid, a list of
 * cells, and name, store and avatar. onCreateView binds the views through initViews and first
 * refills them from the cached "personData" JSON, so the page has content before any request
 * returns. onVisible and pull-to-refresh then call getMineInfoList and getMineSettingInfo, which
 * both send the stored token. The first rebuilds the grid and list and rewrites the cache, and the
 * second fills the name, store, avatar and saved phone. The callbacks write to fields set by
 * initViews, and every request is tagged with this fragment so that onDestroy can cancel any still
 * pending.
 */
package com.lordedex.pharmacy.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.bumptech.glide.request.RequestOptions;
import com.felipecsl.asymmetricgridview.library.Utils;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridViewAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.activity.PersonInfoActivity;
import com.lordedex.pharmacy.activity.RegisterAndLoginActivity;
import com.lordedex.pharmacy.activity.webview.WebViewThirdActivity;
import com.lordedex.pharmacy.adapter.MineLvAdapter;
import com.lordedex.pharmacy.adapter.widget.DefaultListAdapter;
import com.lordedex.pharmacy.adapter.widget.DemoAdapter;
import com.lordedex.pharmacy.application.MainApplication;
import com.lordedex.pharmacy.bean.UserInfo;
import com.lordedex.pharmacy.callback.JsonCallback;
import com.lordedex.pharmacy.manager.ProfileManager;
import com.lordedex.pharmacy.model.LzyResponse;
import com.lordedex.pharmacy.netapi.Urls;
import com.lordedex.pharmacy.pop.CustomCenterPopup;
import com.lordedex.pharmacy.pop.ExitAppCenterPop;
import com.lordedex.pharmacy.util.InternetConnDetector;
import com.lordedex.pharmacy.util.UriTools;
import com.lordedex.pharmacy.util.VersionTools;
import com.lordedex.pharmacy.view.xlistview.XListView;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as click listener for the header rows, as pull-to-refresh listener for the XListView, and
 * as item listener. The grid's listener set from onCreateView is replaced by an anonymous one, so
 * this class's own onItemClick does nothing for the grid.
 */
public class MineFragment extends ImmersionFragment
        implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private ImageView headView;
    private XListView fragment_liteview_xl;
    private View headerview, footerView;
    private Context mContext;
    private String mTitle;
    /**
     * Large avatar URL from the settings response; it stays empty when staff_info has no avatar.
     */
    private String headPortrait = "";
    private String phoneNumber = "";
    private String personName = "";
    private ArrayList<UserInfo> adapterArrayList = new ArrayList<>();
    private MineLvAdapter adapter;
    private Activity mActivity;
    private RelativeLayout person_set_rl, edit_person_info_rl, exit_mine_rl;
    private TextView person_drugstore_tv, person_username_tv, account_money_tv;
    /**
     * Holds the most recently built popup, either the upgrade prompt or the exit dialog.
     */
    private BasePopupView basePopupView;
    /**
     * Empty-state layout; getMineInfoList's onFinish toggles it against the list.
     */
    private RelativeLayout layout_empty;
    private LinearLayout person_head_ll;

    /**
     * Stores the title straight into the field rather than in an arguments bundle.
     */
    public static MineFragment getInstance(String title) {
        MineFragment fragment = new MineFragment();
        fragment.mTitle = title;
        return fragment;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    public Activity getMyActivity() {
        return mActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.person_xlist_layout, container,
                false);
        // Relies on onAttach having run first; otherwise mContext would be null for the inflaters
        // in initViews.
        mContext = getMyActivity();
        //注册订阅者
        EventBus.getDefault().register(this);
        ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
        // Must run before the cache restore below, because the restore writes to exit_mine_rl,
        // gridView and the XListView, which initViews looks up.
        initViews(view);
        account_money_tv = view.findViewById(R.id.account_money_tv);
        gridView.setOnItemClickListener(this);
        // Last successful "me" payload, saved by getMineInfoList. With
        // {"wallet_amount":"12.50","nav":[...],"cell":[...]} the wallet text reads 12.50 before
        // the network answers.
        String data = CacheDoubleUtils.getInstance().getString("personData");
        // A null or empty cache skips the restore, leaving the views as inflated until a request
        // succeeds.
        if (data != null && data.length() > 0) {
            try {
                JSONObject personObj = JSON.parseObject(data);
                wallet_amount = personObj.getString("wallet_amount");
                wallet_policy = personObj.getString("wallet_policy");
                cellList = personObj.getJSONArray("cell");
                navList = personObj.getJSONArray("nav");
                account_money_tv.setText(wallet_amount);
                // The exit row appears only after cached data parses this far.
                exit_mine_rl.setVisibility(View.VISIBLE);
                // The grid and list steps have separate try blocks, so a missing "nav" array still
                // lets the "cell" list be shown.
                try {
                    //设置适配器
                    List<UserInfo> mItems = JSON.parseArray(navList.toJSONString(), UserInfo.class);
                    grideAdapter = new DefaultListAdapter(mContext, mItems);
                    // Same four columns and 3dp spacing as initViews, reapplied before the adapter
                    // is set.
                    gridView.setRequestedColumnCount(4);
                    gridView.setRequestedHorizontalSpacing(Utils.dpToPx(getMyActivity(), 3));
                    gridView.setDebugging(false);
                    // getNewAdapter wraps grideAdapter, so grideAdapter has to be assigned on the
                    // line above first.
                    gridView.setAdapter(getNewAdapter());
                } catch (Exception ignored) {
                }

                try {
                    List<UserInfo> messageList = JSON.parseArray(cellList.toJSONString(), UserInfo.class);
                    // An empty or missing cell array leaves whatever adapter the list already had.
                    if (messageList != null && messageList.size() > 0) {
                        adapter = new MineLvAdapter(mActivity, messageList);
                        fragment_liteview_xl.setAdapter(adapter);
                    }
                } catch (Exception ignored) {
                }
            } catch (Exception ignored) {
            }
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The detector returns an int, and zero is treated as offline. The tap then shows
                // a long no-network toast and returns before the item is read.
                boolean checkNet = InternetConnDetector.getInstance(mContext).isConnectingToInternet() != 0;
                if (!checkNet) {
                    ToastUtils.showLong("当前没有网络连接");
                    return;
                }
                // Reads the item through the AdapterView, so the position is resolved by the
                // asymmetric wrapper adapter rather than by grideAdapter directly.
                UserInfo userInfo = (UserInfo) adapterView.getItemAtPosition(position);
                if (userInfo != null) {
                    // Items without a policy do nothing. Otherwise the policy passes through
                    // UriTools.getUrl and goes to the web view as the "url" extra.
                    if (userInfo.getPolicy() != null) {
                        String policy = userInfo.getPolicy();
                        Intent intent = new Intent(mContext, WebViewThirdActivity.class);
                        intent.putExtra("url", UriTools.getUrl(policy));
                        startActivity(intent);
                    }
                }
            }
        });
        return view;
    }

    /**
     * Plain list adapter over the "nav" items; gridView only sees it through the wrapper returned
     * by getNewAdapter.
     */
    private DemoAdapter grideAdapter;
    private AsymmetricGridView gridView;
    private Toolbar toolbar;

    /**
     * Builds a new wrapper around the current grideAdapter every call, so it must be called after
     * grideAdapter is replaced.
     */
    private AsymmetricGridViewAdapter getNewAdapter() {
        return new AsymmetricGridViewAdapter<>(getMyActivity(), gridView, grideAdapter);
    }

    private UserInfo userInfo;
    private List<UserInfo> mClerkInfoList;
    /**
     * Written by both requests: the "me" payload's wallet_amount and the settings' staff_info
     * wallet. Only the former is put into account_money_tv.
     */
    private String wallet_amount;
    /**
     * Page opened by tapping the header; it stays null until the cache restore or getMineInfoList
     * sets it.
     */
    private String wallet_policy;
    private JSONArray cellList;
    private JSONArray navList;

    /**
     * Fetches the "me" data with the stored token in the Authorization header. On SUCCESS it
     * repeats the cache-restore steps from onCreateView on fresh data and then saves that data as
     * the new "personData" cache.
     */
    private void getMineInfoList() {
        String headToken = ProfileManager.getInstance().getKeyToken(mContext);
        GetRequest<LzyResponse> request = OkGo.<LzyResponse>get(Urls.URL_JYB_ME).tag(this).headers("Authorization", headToken);
        request.execute(new JsonCallback<LzyResponse>() {
            @Override
            public void onSuccess(Response<LzyResponse> response) {
                super.onSuccess(response);
                // A missing response, body or meta ends the callback quietly; onFinish still runs.
                if (response == null || response.body() == null || response.body().meta == null) {
                    return;
                }
                JSONObject meta = response.body().meta;
                final String msg = meta.getString("msg");
                final String code = meta.getString("code");
                // Only SUCCESS changes anything; every other code leaves the views and cache as
                // they were.
                switch (code) {
                    case "SUCCESS":
                        if (response.body().data != null) {
                            try {
                                // The data is turned into a string once, so the same text is both
                                // parsed here and stored in the cache below.
                                String data = JSONObject.toJSONString(response.body().data);
                                JSONObject personObj = JSON.parseObject(data);
                                wallet_amount = personObj.getString("wallet_amount");
                                wallet_policy = personObj.getString("wallet_policy");
                                cellList = personObj.getJSONArray("cell");
                                navList = personObj.getJSONArray("nav");
                                account_money_tv.setText(wallet_amount);
                                exit_mine_rl.setVisibility(View.VISIBLE);
                                LogUtils.e("wallet_policy ::" + wallet_policy);

                                try {
                                    //设置适配器
                                    List<UserInfo> mItems = JSON.parseArray(navList.toJSONString(), UserInfo.class);
                                    grideAdapter = new DefaultListAdapter(mContext, mItems);
                                    gridView.setRequestedColumnCount(4);
                                    gridView.setRequestedHorizontalSpacing(Utils.dpToPx(getMyActivity(), 3));
                                    gridView.setDebugging(false);
                                    gridView.setAdapter(getNewAdapter());
                                } catch (Exception ignored) {
                                }

                                try {
                                    List<UserInfo> messageList = JSON.parseArray(cellList.toJSONString(), UserInfo.class);
                                    if (messageList != null && messageList.size() > 0) {
                                        adapter = new MineLvAdapter(mActivity, messageList);
                                        fragment_liteview_xl.setAdapter(adapter);
                                    }
                                } catch (Exception ignored) {
                                }

                                // Still reached when an inner step fails. For example, with "nav"
                                // missing, navList is null, the grid step throws inside its own
                                // try, and the payload is cached anyway.
                                CacheDoubleUtils.getInstance().put("personData", data);
                            } catch (Exception ignored) {

                            }

                        }
                        break;
                    case "EXCEPTION":
                    case "ERROR":
                        break;
                    case "INTERNAL_SERVER_ERROR":
                    case "PARAMETER_ERROR":
                    case "UNAUTHORIZED":
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success or failure, so the refresh and load-more indicators
                // are always stopped.
                fragment_liteview_xl.stopLoadMore();
                fragment_liteview_xl.stopRefresh();
                // The empty state follows the cache, not this response, so a failed refresh still
                // shows the list if earlier data was saved.
                String data = CacheDoubleUtils.getInstance().getString("personData");
                if (TextUtils.isEmpty(data)) {
                    layout_empty.setVisibility(View.VISIBLE);
                    fragment_liteview_xl.setVisibility(View.GONE);
                } else {
                    layout_empty.setVisibility(View.GONE);
                    fragment_liteview_xl.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Fetches account settings with the same token header. It caches them as "settingsData", saves
     * the phone number that onClick later checks, and fills the name, store and avatar.
     */
    private void getMineSettingInfo() {
        String headToken = ProfileManager.getInstance().getKeyToken(mContext);
        GetRequest<LzyResponse> request = OkGo.<LzyResponse>get(Urls.URL_JYB_SETTINGS).tag(this).headers("Authorization", headToken);
        request.execute(new JsonCallback<LzyResponse>() {
            @Override
            public void onSuccess(Response<LzyResponse> response) {
                super.onSuccess(response);
                if (response == null || response.body() == null || response.body().meta == null) {
                    return;
                }
                JSONObject meta = response.body().meta;
                final String msg = meta.getString("msg");
                final String code = meta.getString("code");
                switch (code) {
                    case "SUCCESS":
                        if (response.body().data != null) {
                            try {
                                String data = JSONObject.toJSONString(response.body().data);
                                // Cached before any field is read, so the raw settings are stored
                                // even when staff_info turns out to be missing.
                                CacheDoubleUtils.getInstance().put("settingsData", data);
                                JSONObject settingsObj = JSON.parseObject(data);
                                String phone = settingsObj.getString("phone");
                                // The saved phone decides whether tapping edit-profile opens the
                                // login screen or the profile screen.
                                ProfileManager.getInstance().setPhoneCode(mContext, phone);
                                // A missing staff_info throws and skips every later statement.
                                // A missing store or avatar leaves its label or image empty.
                                JSONObject staff_info = settingsObj.getJSONObject("staff_info");
                                wallet_amount = staff_info.getString("wallet");
                                String name = staff_info.getString("name");
                                JSONObject store = staff_info.getJSONObject("store");
                                String storename = store == null ? "" : store.getString("name");
                                JSONObject avatar = staff_info.getJSONObject("avatar");
                                headPortrait = avatar == null ? "" : avatar.getString("large");
                                person_username_tv.setText(name);
                                person_drugstore_tv.setText(storename);
                                // An empty avatar URL skips loading and keeps whatever image the
                                // view already shows.
                                if (!TextUtils.isEmpty(headPortrait)) {
                                    // Loads through the application context with the circle-crop
                                    // options declared below.
                                    Glide.with(MainApplication.getContext())
                                            .load(headPortrait)
                                            .apply(options)
                                            .into(headView);
                                }

                            } catch (Exception ignored) {

                            }

                        }
                        break;
                    case "EXCEPTION":
                    case "ERROR":
                        break;
                    case "INTERNAL_SERVER_ERROR":
                    case "PARAMETER_ERROR":
                    case "UNAUTHORIZED":
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the same indicators as the info request, but leaves the empty-state
                // decision to that request.
                fragment_liteview_xl.stopLoadMore();
                fragment_liteview_xl.stopRefresh();

            }
        });
    }

    /**
     * Fetches the app config without an Authorization header and compares the newest Android
     * version it reports with the installed version name.
     */
    private void getAppConfig() {
        GetRequest<LzyResponse> request = OkGo.<LzyResponse>get(Urls.URL_JYB_CONFIG).tag(this);
        request.execute(new JsonCallback<LzyResponse>() {
            @Override
            public void onSuccess(Response<LzyResponse> response) {
                if (response == null || response.body() == null || response.body().meta == null) {
                    return;
                }
                JSONObject meta = response.body().meta;
                final String msg = meta.getString("msg");
                final String code = meta.getString("code");
                switch (code) {
                    case "SUCCESS":
                        if (response.body().data != null) {
                            JSONObject config = null;
                            try {
                                config = JSON.parseObject(JSON.toJSONString(response.body().data));
                                String policy = config.getString("android_newest_version_url");
                                // The comparison result is turned into a string. Only a result of
                                // 1 opens the upgrade prompt; 0, -1 or any other value falls to
                                // the toast.
                                String enableUpgrade = "" + VersionTools.compareVersion(config.getString("android_newest_version"), AppUtils.getAppVersionName());
                                // The prompt is a CustomCenterPopup in "proposedUpdate" mode,
                                // carrying the download URL from android_newest_version_url.
                                if ("1".equals(enableUpgrade)) {
                                    //判断是否需要升级
                                    basePopupView = new XPopup.Builder(mContext)
                                            .asCustom(new CustomCenterPopup(mContext, "", policy, "proposedUpdate"));
                                    basePopupView.show();
                                } else {
                                    ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
                                    // Tells the user the app is already the newest version. A
                                    // parse failure above shows neither the prompt nor this toast.
                                    ToastUtils.showShort("已是最新版本");
                                }
                            } catch (Exception e) {

                            }
                        }
                        break;
                    case "EXCEPTION":
                    case "ERROR":

                        break;
                    case "INTERNAL_SERVER_ERROR":
                    case "PARAMETER_ERROR":
                    case "UNAUTHORIZED":

                        break;
                    default:

                        break;
                }
            }

        });
    }

    /**
     * Looks up the views, enables pull-to-refresh, disables pull-up loading, adds the header and
     * footer views, and sets the grid to one row's height. It has to run before any request
     * callback or cache restore touches these fields.
     */
    public void initViews(View view) {
        fragment_liteview_xl = view.findViewById(R.id.person_xliteview_xl);
        fragment_liteview_xl.setXListViewListener(this);
        // 关闭上啦加载
        fragment_liteview_xl.setPullLoadEnable(false);
        // 开启下拉刷新
        fragment_liteview_xl.setPullRefreshEnable(true);
        // 将该xml转换为view对象
        headerview = LayoutInflater.from(mContext).inflate(
                R.layout.person_fragment_header_layout, null);
        // Inflated with a null parent, so the root layout_ attributes of these layouts are not
        // applied.
        footerView = LayoutInflater.from(mContext).inflate(
                R.layout.person_footer_view, null);
        fragment_liteview_xl.addFooterView(footerView);
        fragment_liteview_xl.addHeaderView(headerview);
        person_username_tv = view.findViewById(R.id.person_username_tv);
        person_drugstore_tv = view.findViewById(R.id.person_drugstore_tv);
        headView = view.findViewById(R.id.mine_icon_iv);
        person_set_rl = view.findViewById(R.id.person_set_rl);
        person_set_rl.setOnClickListener(this);
        person_head_ll = view.findViewById(R.id.person_head_ll);
        person_head_ll.setOnClickListener(this);
        edit_person_info_rl = view.findViewById(R.id.edit_person_info_rl);
        edit_person_info_rl.setOnClickListener(this);
        exit_mine_rl = view.findViewById(R.id.exit_mine_rl);
        exit_mine_rl.setOnClickListener(this);
        int width = ScreenUtils.getScreenWidth();
        gridView = (AsymmetricGridView) view.findViewById(R.id.gridView);
        gridView.setAllowReordering(false);
        gridView.setRequestedColumnCount(4);
        gridView.setRequestedHorizontalSpacing(Utils.dpToPx(getMyActivity(), 3));
        // The cast requires the grid's parent in person_xlist_layout to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
        // One row of cells minus three gaps. For example, on a 1080px screen where 3dp is 9px, the
        // height is 1080/4 - 9*3 = 243px.
        params.height = width / 4 - Utils.dpToPx(getMyActivity(), 3) * 3;
        gridView.setLayoutParams(params);
        layout_empty = view.findViewById(R.id.layout_empty);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_set_rl:
                // The settings row runs the version check instead of opening a settings screen.
                getAppConfig();
                break;
            case R.id.exit_mine_rl:
                try {
                    // Builds the exit dialog fresh on each tap. A tap outside does not close it,
                    // but the back key does, and it is shown only while isDismiss reports it as
                    // not showing.
                    basePopupView = new XPopup.Builder(mContext)
                            .dismissOnTouchOutside(false)
                            .dismissOnBackPressed(true)
                            .asCustom(new ExitAppCenterPop(mContext));
                    if (basePopupView.isDismiss()) {
                        basePopupView.show();
                    }
                } catch (Exception ignored) {
                }
                break;
            case R.id.edit_person_info_rl:
                //修改个人信息
                phoneNumber = ProfileManager.getInstance().getPhoneCode(mContext);
                if (TextUtils.isEmpty(phoneNumber)) {
                    Intent intent = new Intent(mContext, RegisterAndLoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, PersonInfoActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.person_head_ll:
                // Tapping the header opens the wallet page only once wallet_policy has a non-empty
                // value.
                if (wallet_policy != null && wallet_policy.length() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("url", UriTools.getUrl(wallet_policy));
                    intent.setClass(mContext, WebViewThirdActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Unregisters in the teardown that matches onCreateView's registration, so a recreated
        // view registers again without duplicating.
        super.onDestroyView();
        // NOTE 取消订阅, paired with the register in onCreateView
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this fragment, so their callbacks cannot write to
        // views after destruction.
        OkGo.getInstance().cancelTag(this);
    }

    //下拉刷新调用的数据
    @Override
    public void onRefresh() {
        // Stops the spinner at once; the requests' onFinish calls stop it again when they
        // complete.
        fragment_liteview_xl.stopRefresh();
        getMineInfoList();
        getMineSettingInfo();
    }

    //上拉加载调用的数据
    @Override
    public void onLoadMore() {
        // Pull-up loading is disabled in initViews, so this runs only if it is switched on. It
        // reloads the same two requests as a refresh.
        fragment_liteview_xl.stopLoadMore();
        getMineInfoList();
        getMineSettingInfo();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    @Override
    public void initImmersionBar() {
        // White bars with dark status-bar text, fitted to the system windows, with automatic dark
        // navigation-bar mode.
        ImmersionBar.with(getActivity()).fitsSystemWindows(true).barColor(R.color.white).statusBarDarkFont(true)
                .autoNavigationBarDarkModeEnable(true, 0.2f).init();
    }

    @Override
    public void onVisible() {
        // Reloads both requests every time the tab becomes visible, so the data is refetched on
        // each return to this page.
        getMineInfoList();
        getMineSettingInfo();
    }

    @Override
    public void onInvisible() {
    }

    /**
     * Circle-crop options for the avatar. As a field initialiser it is ready before any settings
     * callback uses it.
     */
    private RequestOptions options = RequestOptions.circleCropTransform();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String msg) {
    }

    @Override
    public void onLazyBeforeView() {
    }

    @Override
    public void onLazyAfterView() {
    }
}
