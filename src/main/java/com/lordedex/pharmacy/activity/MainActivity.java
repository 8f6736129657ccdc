/*
 * Hosts three tabs (home, credits web page, mine) in a CommonTabLayout that swaps the matching
 * fragment into R.id.fl_change. onCreate builds the tabs and then acts on launch extras: a
 * loadingUrl opens a web page, and an action/pushUrl pair selects a tab or opens a web page.
 * onNewIntent repeats the push handling when the existing instance is reused. The activity also
 * shows a service bottom popup when a matching string event arrives on EventBus, sets up the
 * WeChat API, reports the stored phone code to analytics and needs two back presses within two
 * seconds to exit.
 */
package com.lordedex.pharmacy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.gyf.immersionbar.ImmersionBar;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.activity.webview.WebViewThirdActivity;
import com.lordedex.pharmacy.application.MainApplication;
import com.lordedex.pharmacy.bean.Constants;
import com.lordedex.pharmacy.bean.TabEntity;
import com.lordedex.pharmacy.fragment.HomeFragment;
import com.lordedex.pharmacy.fragment.MineFragment;
import com.lordedex.pharmacy.fragment.WebViewIncomeFragment;
import com.lordedex.pharmacy.manager.ProfileManager;
import com.lordedex.pharmacy.pop.ServiceBottomPopup;
import com.lordedex.pharmacy.util.UriTools;
import com.lxj.xpopup.XPopup;
import com.lzy.okgo.OkGo;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener, OnTabSelectListener {

    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.tl_1)
    CommonTabLayout mTabLayout;

    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Tab order is fixed by this array: index 0 home, 1 credits, 2 mine. The icon arrays and the
     * setCurrentTab indices used for push actions rely on that order.
     */
    private String[] mTitles = {"首页", "学分", "我的"};
    /**
     * Must have the same length and order as mTitles, because initMainView reads both icon arrays
     * at each title's index.
     */
    private int[] mIconUnselectIds = {
            R.mipmap.home_normal, R.mipmap.income_normal,
            R.mipmap.mine_normal};
    private int[] mIconSelectIds = {
            R.mipmap.home_pressed, R.mipmap.income_pressed,
            R.mipmap.mine_pressed};



    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private String incomeDebugUrl = "https://test.health-app.example/amount/income";
    private String incomeReleaseUrl = "https://www.health-app.example/amount/income";
    private String incomePreReleaseUrl = "https://pre.health-app.example/amount/income";
    /**
     * initMainView overwrites this with the debug, pre-release or release variant before the
     * credits fragment is created.
     */
    private String url = "https://www.health-app.example/amount/income";

    /**
     * Starting at 0 ensures the first back press always shows the exit toast, because the current
     * time minus 0 is far above 2000 ms.
     */
    private long exitTime = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the action handling below, because setCurrentTab selects tabs by index
        // and needs the tab data to be set first.
        initMainView();

        LogUtils.e("CacheDoubleUtils.getInstance().getString(push_url)==" + CacheDoubleUtils.getInstance().getString("push_url"));
        EventBus.getDefault().register(this);

        ImmersionBar.with(this)
                .init();

        // A non-empty loadingUrl opens the web page on top of the main screen as soon as it is
        // created.
        String loadingUrl = getIntent().getStringExtra("loadingUrl");
        if (!TextUtils.isEmpty(loadingUrl)) {
            Intent intent = new Intent();
            intent.putExtra("url",UriTools.getUrl(loadingUrl));
            intent.setClass(this, WebViewThirdActivity.class);
            startActivity(intent);
        }

        // Analytics sign-in is recorded only when a phone code is stored.
        if(!StringUtils.isEmpty(ProfileManager.getInstance().getPhoneCode(mContext))){
            MobclickAgent.onProfileSignIn(ProfileManager.getInstance().getPhoneCode(mContext));
        }


        String action = getIntent().getStringExtra("action");
        String pushUrl = getIntent().getStringExtra("pushUrl");
        LogUtils.e("action==" + action);
        LogUtils.e("pushUrl==" + pushUrl);


        // Action mapping: "me" selects tab 2, "income" selects tab 1, and "web" may select tab 1
        // when income=="income" and also opens pushUrl.
        if ("jyb-app://go/app/me".equals(action)) {
            mTabLayout.setCurrentTab(2);
        } else if ("jyb-app://go/app/income".equals(action)) {
            mTabLayout.setCurrentTab(1);
        } else if ("jyb-app://go/app/web".equals(action)) {
            String income = getIntent().getStringExtra("income");
            if ("income".equals(income)) {
                mTabLayout.setCurrentTab(1);
            }
            // For the web action any non-null pushUrl is opened, while other actions require an
            // http prefix. That prefix also matches https, but not a scheme such as jyb-app.
            if (pushUrl != null) {
                Intent intent = new Intent();
                intent.putExtra("url",UriTools.getUrl(pushUrl));
                intent.setClass(this, WebViewThirdActivity.class);
                startActivity(intent);
            }
        } else {
            if(pushUrl!=null && pushUrl.startsWith("http")){
                Intent intent = new Intent();
                intent.putExtra("url",UriTools.getUrl(pushUrl));
                intent.setClass(this, WebViewThirdActivity.class);
                startActivity(intent);
            }
        }


        // The title follows the selected tab; reselecting the current tab does nothing.
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                if (position == 0) {
                    setTitle("首页");
                } else if (1 == position) {
                    setTitle("学分");
                } else if (2 == position) {
                    setTitle("我的");
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }



    //页面已存在时处理新的推送跳转
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Replaces the stored intent so that the getIntent calls below read the new push extras
        // rather than the launch intent.
        setIntent(intent);

        String action = getIntent().getStringExtra("action");
        String pushUrl = getIntent().getStringExtra("pushUrl");

        LogUtils.e("action==" + action);
        LogUtils.e("pushUrl==" + pushUrl);

        if ("jyb-app://go/app/me".equals(action)) {
            mTabLayout.setCurrentTab(2);
        } else if ("jyb-app://go/app/income".equals(action)) {
            mTabLayout.setCurrentTab(1);
        } else if ("jyb-app://go/app/web".equals(action)) {
            String income = getIntent().getStringExtra("income");
            if ("income".equals(income)) {
                mTabLayout.setCurrentTab(1);
            }
            if (pushUrl != null) {
                Intent webIntent = new Intent();
                webIntent.putExtra("url",UriTools.getUrl(pushUrl));
                webIntent.setClass(this, WebViewThirdActivity.class);
                startActivity(webIntent);
            }
        } else {
            if(pushUrl!=null && pushUrl.startsWith("http")){
                Intent webIntent = new Intent();
                webIntent.putExtra("url",UriTools.getUrl(pushUrl));
                webIntent.setClass(this, WebViewThirdActivity.class);
                startActivity(webIntent);
            }
        }

    }

    protected void initMainView() {
        for (String title : mTitles) {
            if ("首页".equals(title)) {
                mFragments.add(HomeFragment.getInstance(title));
            } else if ("学分".equals(title)) {
                // The build model picks which credits page address the web fragment loads, and any
                // value other than Debug or PreRelease uses the release address.
                if ("Debug".equals(MainApplication.getInstance().getModel())) {
                    url = incomeDebugUrl;
                    mFragments.add(WebViewIncomeFragment.getInstance(title, url));
                } else if ("PreRelease".equals(MainApplication.getInstance().getModel())) {
                    url = incomePreReleaseUrl;
                    mFragments.add(WebViewIncomeFragment.getInstance(title, url));
                } else {
                    url = incomeReleaseUrl;
                    mFragments.add(WebViewIncomeFragment.getInstance(title, url));
                }

            } else if ("我的".equals(title)) {
                mFragments.add(MineFragment.getInstance(title));
            }
        }
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        mTabLayout.setTabData(mTabEntities);
        // The four-argument form also binds each tab to the fragment at the same index in
        // mFragments, shown inside R.id.fl_change.
        mTabLayout.setTabData(mTabEntities, this, R.id.fl_change, mFragments);

        //微信
        Constants.wx_api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // The API object is kept in a static field on Constants, so other screens can reach it
        // through that class.
        Constants.wx_api.registerApp("YOUR_WECHAT_APP_ID");
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServicePopupEvent(String s) {
        // Logs whether this event is the popup trigger; only the exact string
        // "serviceBottomPopup_webview" opens the popup.
        LogUtils.e("serviceBottomPopup_webview".equals(s));
        if ("serviceBottomPopup_webview".equals(s)) {
            new XPopup.Builder(this)
                    .dismissOnTouchOutside(true)
                    .dismissOnBackPressed(true)
                    .asCustom(new ServiceBottomPopup(this))
                    .show();

        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Glide's clearMemory must be called on the main thread, so the call is guarded by this
        // check.
        if (Util.isOnMainThread()) {
            Glide.get(this).clearMemory();
        }
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    public void onTabSelect(int position) {
        if (position == 0) {
            setTitle("首页");
        } else if (1 == position) {
            setTitle("学分");
        } else if (2 == position) {
            setTitle("我的");
        }
    }

    @Override
    public void onTabReselect(int position) {

    }

    @Override
    public void onClick(View v) {
    }


    //点击两次才能退出app
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a press at 10,000 ms is 10,000 ms after exitTime 0, so it shows the toast and
        // sets exitTime to 10,000. A press at 11,500 ms is only 1,500 ms later, so the app exits.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).show("再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                // Lets the analytics SDK save its session data before every activity is finished.
                MobclickAgent.onKillProcess(this);
                ActivityUtils.finishAllActivities(true);
            }
            // Returning true consumes the back key, so the default back handling never finishes
            // this activity on its own.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * The empty override skips the super call, so nothing is written to outState, including any
     * fragment state.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
    }
}
