/*
 * Shows a web page inside the app with a toolbar, a load progress bar and in-page back navigation.
 * onCreate reads the "url" and "name" extras and appends the session token from ProfileManager as
 * sid. When a version name is available it also appends it as a query parameter, then calls
 * initView, which binds the toolbar and title and configures and loads the WebView. The two nested
 * clients feed the page title and progress back into the toolbar views and keep link navigation
 * inside the same WebView. The back key, the system back action and the toolbar back button each
 * step back through the WebView history first, and leave the activity only when there is none.
 */
package com.lordedex.pharmacy.activity.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.activity.BaseActivity;
import com.lordedex.pharmacy.manager.ProfileManager;
import com.lordedex.pharmacy.util.FormateUtil;
import com.lordedex.pharmacy.util.TelephonyUtil;

public class WebViewCustomActivity extends BaseActivity implements View.OnClickListener{
    public WebView webView;
    private WebSettings webSettings;
    /**
     * Replaced by the "url" intent extra in onCreate, which then adds query parameters before
     * initView loads it.
     */
    private String url = "";
    private ProgressBar progressBar;
    private ImageButton back_ib;
    private Toolbar toolbar;
    private TextView titleView;
    private String name = "";
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_custom);
        url = getIntent().getStringExtra("url");
        LogUtils.e("url = "+url);
        String sid = ProfileManager.getInstance().getKeyToken(WebViewCustomActivity.this);
        // The separator depends on whether a query string already exists: with token T, "page"
        // becomes "page?sid=T", while "page?a=1" becomes "page?a=1&sid=T".
        if(url.contains("?")){
            url = url+"&sid="+sid;
        }else{
            url = url+"?sid="+sid;
        }
        name = getIntent().getStringExtra("name");
        // The version name is appended by the same rule, so with both parameters "page" ends up as
        // "page?sid=T&versionName=V"; with no version name the URL keeps only sid.
        String appVersionName = AppUtils.getAppVersionName();
        if(appVersionName != null && !TextUtils.isEmpty(appVersionName)) {
           if(url != null && url.contains("?")){
               url = url + "&versionName=" + appVersionName;
           }else{
               url = url + "?versionName=" + appVersionName;
           }
        }
        // Must run after url and name are final, because initView sets the title from name and
        // loads url.
        initView();
        ImmersionBar.with(this).statusBarDarkFont(true)
                .statusBarDarkFont(true,0.2f).flymeOSStatusBarFontColor(R.color.text_black)
                .barColor(R.color.white)
                .keyboardEnable(true).keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE).init();
        // Turns on hardware-accelerated rendering for this activity's window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }
    @Override
    @SuppressLint("JavascriptInterface")
    protected void initView() {
        progressBar = (ProgressBar)findViewById(R.id.webview_progressbar);
        back_ib = findViewById(R.id.back_ib);
        back_ib.setOnClickListener(this);
        titleView = findViewById(R.id.insure_top_title);
        toolbar = findViewById(R.id.toolbar);
        ImmersionBar.setTitleBar(this,toolbar);
        // Only an extra whose value is exactly "white_flag" switches to a white toolbar with black
        // title text and the selector back icon; a missing extra keeps the layout's defaults.
        String white_flag = getIntent().getStringExtra("white_flag");
        if("white_flag".equals(white_flag)){
            toolbar.setBackgroundColor(getResources().getColor(R.color.white));
            titleView.setTextColor(getResources().getColor(R.color.text_black));
            back_ib.setImageResource(R.drawable.back_ib_selector);
        }
        // For this one fixed title the toolbar background is made partly transparent (alpha 100 of
        // 255), and for every other name it is fully opaque; mutate() lets the alpha change apply
        // to this toolbar's drawable without altering other users of the same drawable.
        if("我是店长".equals(name)) {
            toolbar.getBackground().mutate().setAlpha(100);
        }else{
            toolbar.getBackground().mutate().setAlpha(255);
        }
        // This is only the starting title; onReceivedTitle may replace it with the page's own
        // title.
        titleView.setText(name);
        LogUtils.e("name = "+name);
        webView = findViewById(R.id.webview);
        webView.setWebViewClient(new SampleWebViewClient());
        webView.setWebChromeClient(new SwipWebChromeClient());
        webSettings = webView.getSettings();
        // Scripts, DOM storage, file access and an app cache in the application's cache directory
        // are all enabled before the first load.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setTextZoom(100);
        webSettings.setDomStorageEnabled(true);
        String cacheDirPath = getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(cacheDirPath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        //自适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.loadUrl(url);
        // Makes this activity reachable from page scripts under the name nativeMethod.
        webView.addJavascriptInterface(this, "nativeMethod");

        // The user agent is extended rather than replaced: the default string, a "|" separator,
        // then the value from TelephonyUtil.
        String telephonyInfo = TelephonyUtil.getNewUserAgent(WebViewCustomActivity.this);
        String oldAgent = webSettings.getUserAgentString();
        String newAgent = oldAgent + "|" + telephonyInfo;
        webSettings.setUserAgentString(newAgent);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
    }
    /**
     * Routes page events from the WebView into the toolbar title and the progress bar.
     */
    private class SwipWebChromeClient extends WebChromeClient{
        /**
         * 获取网页标题
         * @param view webview
         * @param title 网页标题
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A page title replaces the toolbar text only when FormateUtil.isTitle accepts it;
            // otherwise the name extra stays shown.
            if (FormateUtil.isTitle(title)){
                titleView.setText(title);
            }
        }
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // 设置进度
            progressBar.setProgress(newProgress);
            // At 100 the bar hides; any lower value makes it visible again, so each new navigation
            // brings it back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);//加载完网页进度条消失

            } else {
                progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                progressBar.setProgress(newProgress);//设置进度值
            }
        }
    }
    private class SampleWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true claims every navigation: an empty URL is dropped, and any other URL
            // loads in this same view instead of being passed to another app.
            if (TextUtils.isEmpty(url)) {
                return true;
            }
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
    /**
     * 手机物理返回键监听,使用webview进行回退
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here before onBackPressed would run. When there is history, the
        // cache mode switches to LOAD_NO_CACHE so the previous page is fetched again; nothing here
        // resets it, so later loads in this WebView also skip the cache.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                //回退时不使用缓存
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.goBack();//返回上一页面
                return true;
            } else {
                finish();//退出Activity
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Applies the same history-first rule to back events that reach onBackPressed.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack(); //goBack()表示返回WebView的上一页面
        } else {
            super.onBackPressed();//退出Activity
        }
    }
    @Override
    public void onClick(View v) {
        // The toolbar back button follows the same rule: step back in WebView history, or leave
        // the activity when there is none.
        switch (v.getId()) {
            case R.id.back_ib:
                if(webView.canGoBack()){
                    webView.goBack();
                }else{
                    super.onBackPressed();
                    finish();
                }
                break;
        }
    }

    /**
     * Returns the same layout that onCreate sets directly.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview_custom;
    }
}
