/*
 * Hosts a web page for the income tab inside a WebView and bridges that page to native features.
 * onCreateView builds the page address from the passed-in json string, adding a login token, the
 * status bar height and a staff user id, and then initView sets up the WebView and loads it. The
 * page reaches native code in two ways: methods exposed to JavaScript under the name nativeMethod,
 * and jyb-app: and tel: links caught by SampleWebViewClient. That client routes links to sharing,
 * image saving, status bar styling, login, OAuth and activity navigation. SampleWebViewClient is
 * attached only in onVisible, which also pings the page and asks it to refresh its income data.
 */
package com.lordedex.pharmacy.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.gyf.immersionbar.ImmersionBar;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.activity.MainActivity;
import com.lordedex.pharmacy.activity.RegisterAndLoginActivity;
import com.lordedex.pharmacy.bean.Constants;
import com.lordedex.pharmacy.manager.ProfileManager;
import com.lordedex.pharmacy.pop.ServiceBottomPopup;
import com.lordedex.pharmacy.util.FormateUtil;
import com.lordedex.pharmacy.util.ImageLoader;
import com.lordedex.pharmacy.util.ImageUtils;
import com.lordedex.pharmacy.util.TelephonyUtil;
import com.lordedex.pharmacy.util.UriTools;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地收益的fragment 对应收益的tab
 */
public class WebViewIncomeFragment extends ImmersionFragment implements View.OnClickListener {

    /**
     * Set from mActivity in onCreateView; the share and routing code casts it back to Activity.
     */
    private Context mContext;
    private View view;
    private ImageButton back_ib;
    private ProgressBar progressBar;
    /**
     * onCreateView builds this from json and appends query parameters; onVisible reloads it when
     * the page does not answer true.
     */
    private String url = "";
    /**
     * Never reassigned, so the title view starts with an empty string until the page restyles the
     * bar.
     */
    private String name = "";
    /**
     * Static and public, so it outlives this instance; SwipWebChromeClient writes the current page
     * title into it.
     */
    public static String exitFlag;
    /**
     * Static, so one WebView reference is shared by every instance of this fragment; initView
     * assigns it and onDestroy destroys it and sets it back to null.
     */
    public static WebView webView;
    private WebSettings webSettings;
    private TextView textView, share_right_title;
    private String shareTitle = "";
    private String shareContent = "";
    private String shareImageUrl = "";
    private String share_insurance = "";
    private String share_referer_source = "";
    private View line_view;
    private Toolbar toolbar;

    /**
     * 获取当前的Activity
     *
     * @return
     */
    public Activity getMyActivity() {
        // mActivity is assigned in onAttach, so this returns null before the fragment is attached.
        return mActivity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts the attaching context, so the host must be an Activity or a ClassCastException is
        // thrown here.
        mActivity = (Activity) context;
    }

    private String mTitle;
    private String clerkUrl;
    /**
     * Address of the page to show; onCreateView copies it into url before adding parameters.
     */
    private String json="";

    /**
     * 获取当前 WebViewIncomeFragment 的实例
     *
     * @param title
     * @param json
     * @return
     */
    public static WebViewIncomeFragment getInstance(String title, String json) {
        // Sets the fields directly on the new instance instead of passing them through an
        // arguments Bundle.
        WebViewIncomeFragment fragment=new WebViewIncomeFragment();
        fragment.mTitle=title;
        fragment.json=json;
        return fragment;
    }
    
    @SuppressLint("JavascriptInterface")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragemnt_income_webview, container, false);
        mContext = mActivity;
        // Each append below uses ? when url has no query yet and & otherwise, so for json "page",
        // token T, a 24 dp bar and staff id S the result is page?sid=T&statusbarH=24&sensors_id=S.
        url=json;
        //设置登录状态，登录后自动带入。
        final String key_token = ProfileManager.getInstance().getKeyToken(getMyActivity());
        // The token is appended only when it is non-empty, so a logged-out user gets no sid
        // parameter.
        if (key_token != null && !TextUtils.isEmpty(key_token)) {
            if (url != null && url.contains("?")) {
                url += "&sid=" + key_token;
            } else {
                url += "?sid=" + key_token;
            }
        }
        // BarUtils reports pixels but the page receives dp; for example, a 72 px bar on a
        // density-3 screen becomes 24.
        int statusBarHeightDp = ConvertUtils.px2dp(BarUtils.getStatusBarHeight());
        LogUtils.e("statusbarH == "+statusBarHeightDp);
        //统配安全区域
        if (url != null && url.contains("?")) {
            url += "&statusbarH=" + statusBarHeightDp;
        } else {
            url += "?statusbarH=" + statusBarHeightDp;
        }
        //增加sensors_id
        String keyStaffUserId = ProfileManager.getInstance().getKeyStaffUserId(mContext);
        if (keyStaffUserId != null && !TextUtils.isEmpty(keyStaffUserId)) {
            if (url != null && url.contains("?")) {
                url += "&sensors_id=" + keyStaffUserId;
            } else {
                url += "?sensors_id=" + keyStaffUserId;
            }
        }
        // initView must run first because it assigns the static webView that the next line uses.
        initView(view);
        // Exposes this fragment's @JavascriptInterface methods to page scripts as
        // window.nativeMethod.
        webView.addJavascriptInterface(this,  "nativeMethod");
        return view;
    }
  
    /**
     * 回调分享网页的方法
     * @param json
     */
    @JavascriptInterface
    public void toShareUrl(String json){
        // Called by page scripts through the bridge on a non-UI thread, and also by the /share-url
        // route; it expects an object with title, desc, url and img keys.
        try {
            //{"title":"分享标题","desc":"分享描述","url":"分享链接地址","img":"图片链接地址"}
            JSONObject jsonObject = JSONObject.parseObject(json);
            //分享标题
            String title = jsonObject.getString("title");
            //分享描述
            String desc = jsonObject.getString("desc");
            //分享图片
            String img = jsonObject.getString("img");
            //分享连接地址
            String link = jsonObject.getString("url");
            
            // img becomes the thumbnail and url becomes the link target of the shared web card.
            UMImage thumb = new UMImage(mContext, img);
            UMWeb web = new UMWeb(link);
            web.setTitle(title);
            web.setThumb(thumb);  //缩略图
            web.setDescription(desc);//描述
            
            //  分享面板样式
            ShareBoardConfig config = new ShareBoardConfig();
            // Circular item icons, visible title, hidden cancel button and indicator, and a white
            // background; every share method in this class builds the same style.
            config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
            config.setTitleVisibility(true);
            config.setCancelButtonVisibility(false);
            config.setIndicatorVisibility(false);
            config.setShareboardBackgroundColor(Color.parseColor("#ffffff"));
            config.setCancelButtonVisibility(false);
            //  分享样式结束
            //分享面板，页面脚本经桥接线程调用时切回主线程
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The panel offers only WEIXIN and WEIXIN_CIRCLE, and shareListenerDemo
                    // reports errors.
                    new ShareAction((Activity) mContext)
                            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withMedia(web)
                            .setCallback(shareListenerDemo).open(config);
                }
            });
            //分享面板结束
        }catch (Exception e){
            // Only exceptions from parsing and building the media land here; anything thrown later
            // inside the Runnable runs on the UI thread, outside this try.
            ToastUtils.showShort("分享失败");
        }

    }

    /**
     * 回调分享图片的方法
     * @param img_path
     */
    @JavascriptInterface
    public void toShareImg(String img_path){

        // Shares a single image path or address from the page as an image, using the image as its
        // own thumbnail; any exception is dropped without a message, unlike in toShareUrl.
        try {
            //分享面板
            ShareAction action = new ShareAction((Activity) mContext);
            UMImage image = new UMImage(mContext, img_path);
            image.setThumb(image);
            action.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withMedia(image)
                    .setCallback(shareListenerDemo);
            //  分享面板样式
            ShareBoardConfig config = new ShareBoardConfig();
            config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
            config.setTitleVisibility(true);
            config.setCancelButtonVisibility(false);
            config.setIndicatorVisibility(false);
            config.setShareboardBackgroundColor(Color.parseColor("#ffffff"));
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only open runs on the UI thread; the action and config are built on the
                    // calling thread.
                    action.open(config);
                }
            });
        }catch (Exception e){
        
        }


    }




    /**
     * Shared by toShareUrl, toShareImg and toShareWebView; only onError reacts, with a short
     * failure toast.
     */
    private UMShareListener shareListenerDemo = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
    
        }
        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.showShort("分享失败");
        }
    
        @Override
        public void onCancel(SHARE_MEDIA platform) {
        
        }
    };

    /**
     * Holds the last reply of the page's linkAndroid() in onVisible; evaluateJavascript delivers
     * results JSON-encoded, so a JavaScript true arrives as the string "true".
     */
    private String flag = "";

    /**
     * Called once from onCreateView; it binds the toolbar views, starts loading url, then
     * configures the WebView, the user agent and the host window.
     */
    public void initView(View v) {
        line_view = v.findViewById(R.id.line_view);
        toolbar = v.findViewById(R.id.toolbar);
        back_ib = v.findViewById(R.id.back_ib);
        progressBar = v.findViewById(R.id.webview_progressbar);
        back_ib.setOnClickListener(this);
  
        share_right_title = v.findViewById(R.id.share_right_title);
        share_right_title.setOnClickListener(this);

        textView = v.findViewById(R.id.insure_top_title);
        textView.setText(name);
        webView = v.findViewById(R.id.webview);
        webView.loadUrl(url);
        webSettings = webView.getSettings();
        //设置缓存：不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, a page served over HTTPS cannot load HTTP subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Only the chrome client is attached here; the WebViewClient that handles jyb-app links is
        // set later, in onVisible.
        webView.setWebChromeClient(new SwipWebChromeClient());
        // JavaScript and DOM storage must be on for the page's scripts and the nativeMethod bridge
        // to work.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);
        //设置JavaScript优先执行window.open
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //单列布局，用于在 WebView 中自适应内容
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //默认编码格式
        webSettings.setDefaultTextEncodingName("UTF-8");//设置默认为utf-8
        //支持viewport
        webSettings.setUseWideViewPort(true);
        //缩放至屏幕大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setTextZoom(100);//字体不受手机设置影响
        //给webview设置头信息
        String uagent = TelephonyUtil.getNewUserAgent(getMyActivity());
        //设置User-Agent
        String userAgentString = webSettings.getUserAgentString();
        // The app string follows the stock agent after a | separator; for example, "Mozilla/5.0
        // ..." becomes "Mozilla/5.0 ...|X" when getNewUserAgent returns X.
        webSettings.setUserAgentString(userAgentString +"|"+uagent );
        //设置window的flag
        getMyActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // The hardware acceleration flag set just above applies to the whole host window, not just
        // this fragment. Media autoplay without a tap is allowed from API 17, where this setter
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

    }

    //处理内嵌页面的跳转
    private class SampleWebViewClient extends WebViewClient {
    
        /**
         * Returns true for every address, so no link is handed to another app. Empty addresses are
         * swallowed, tel: opens the dialer, jyb-app: is routed by path, and anything else loads in
         * this WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) { // (api < 24)
            //当点击WebView跳转到新页面，不跳手机浏览器
            if (TextUtils.isEmpty(url)) {
                return true;
            }
    
            // Trimming keeps stray whitespace from hiding the scheme.
            Uri uri = Uri.parse(url.trim());
            LogUtils.e("shouldOverrideUrlLoading uri == " + uri);
            if ("tel".equals(uri.getScheme())) {
                // ACTION_VIEW on a tel: Uri opens the dialer with the number filled in; it does
                // not place the call.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            } else if ("jyb-app".equals(uri.getScheme())) {
                switch (uri.getPath()) {
                    case "/kill-webview":  //退出webview界面
                        // No work is done for this path in this client.
                        break;
                    case "/sign-out":
                    case "/login":
                        // Both /sign-out and /login open RegisterAndLoginActivity.
                        Intent intent_login = new Intent(mContext, RegisterAndLoginActivity.class);
                        startActivity(intent_login);
                        break;
                    case "/tel": //跳转拨号
                        String number = uri.getQueryParameter("number");
                        PhoneUtils.dial(number);
                        break;
                    case "/clean-cache": //清除缓存
                        // The gravity is set before showing, so the message appears centered; this
                        // branch does nothing else.
                        ToastUtils.make().setGravity(Gravity.CENTER,0,0);
                        ToastUtils.showShort("缓存已清除");
                        break;
                          case "/change-bar": //更换状态栏的背景颜色
                              // A raw # in the query would be read as the start of the fragment
                              // and cut data short, so it is escaped to %23 first; a color such as
                              // #FF2D7BF6 then survives getQueryParameter.
                              String barUrl = uri.toString();
                              if(barUrl.contains("#")){
                                  barUrl = barUrl.replace("#","%23");
                              }
                              Uri barUri = Uri.parse(barUrl.trim());
                              String data = barUri.getQueryParameter("data");
                            try{
                                // data must be an object with boolean hide and border, a color
                                // object with textC, bg and statusTextC, and a rightArea object
                                // with icon and text arrays; if any of these is missing, unboxing
                                // or the next lookup throws and the catch below hides the toolbar.
                                JSONObject jsonObject = JSONObject.parseObject(data);
                                //相当于一个总开关，通过该属性可以控制是否显示标题栏和状态栏（即控制显示还是隐藏）
                                Boolean hide = jsonObject.getBoolean("hide");
                                //显示底部分割线
                                Boolean border = jsonObject.getBoolean("border");
                                //标题栏文字颜色、标题栏背景颜色、状态栏文字颜色等配置项，具体如下：
                                JSONObject color = jsonObject.getJSONObject("color");
                                //标题栏文字颜色
                                String textC = color.getString("textC");
                                //标题栏与状态栏背景色
                                String bg = color.getString("bg");
                                //状态栏文字颜色，模式与Android一致
                                String statusTextC = color.getString("statusTextC");
                
                                LogUtils.e("data == " + jsonObject);
                                LogUtils.e("标题栏与状态栏背景色 bg == " + bg);
                                LogUtils.e(" 标题栏文字颜色 textC == " + textC);
                                LogUtils.e("状态栏文字颜色 statusTextC == "+statusTextC);
                
                                // rightArea 字段代表右边区域，数据格式为icon、text数组
                                JSONObject rightArea = jsonObject.getJSONObject("rightArea");
                                //明确右边的图标，以 app 内置的原生 icon 为准。不需要显示 icon 时，该字段值可设置为""
                                JSONArray icon = rightArea.getJSONArray("icon");
                                //更改或设置右侧按钮的文字内容，该字段值可设置为""
                                JSONArray text = rightArea.getJSONArray("text");
                
                
                                //全屏
                                if (hide) {
                                    // With hide true, the page draws under a transparent status
                                    // bar and the toolbar is removed from layout; statusTextC
                                    // "black" gives dark status icons, and any other value gives
                                    // light ones.
                                    if ("black".equals(statusTextC)) {
                                        LogUtils.e("black hide====" + hide);
                                        ImmersionBar.with((Activity) mContext).reset().transparentStatusBar().statusBarDarkFont(true).init();
                                    } else {
                                        LogUtils.e("!black hide====" + hide);
                                        ImmersionBar.with((Activity) mContext).reset().transparentStatusBar().statusBarDarkFont(false).init();
                                    }
                                    toolbar.setVisibility(View.GONE);
                                } else {
                                    toolbar.setVisibility(View.VISIBLE);
                                    if ("black".equals(statusTextC)) {
                                        // Only a 9-character #AARRGGBB value is applied, such as
                                        // #FF2D7BF6; a 7-character #RRGGBB value is skipped and
                                        // the bar keeps its current color.
                                        if (bg != null && bg.contains("#") && 9 == bg.length()) {
                                            toolbar.setBackgroundColor(Color.parseColor(bg));
                                            // fitsSystemWindows(true) keeps content below the
                                            // status bar while the toolbar is shown.
                                            ImmersionBar.with((Activity) mContext).statusBarColor(bg).statusBarDarkFont(true).fitsSystemWindows(true).init();
                                        } else {
                                            ImmersionBar.with((Activity) mContext).statusBarDarkFont(true).fitsSystemWindows(true).init();
                                        }
                                    } else {
                                        if (bg != null && bg.contains("#") && 9 == bg.length()) {
                                            toolbar.setBackgroundColor(Color.parseColor(bg));
                                            ImmersionBar.with((Activity) mContext).statusBarColor(bg).statusBarDarkFont(false).fitsSystemWindows(true).init();
                                        } else {
                                            ImmersionBar.with((Activity) mContext).statusBarDarkFont(false).fitsSystemWindows(true).init();
                                        }
                                    }
                                    LogUtils.e("length() == " + 9);
                                    // The title text color follows the same 9-character rule as
                                    // bg.
                                    if (textC != null && textC.contains("#") && 9 == textC.length()) {
                                        textView.setTextColor(Color.parseColor(textC));
                                    }
    
                                }
                  
                                // border shows or hides the divider and the progress bar together.
                                if(border){
                                    line_view.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.VISIBLE);
                                } else{
                                    line_view.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                }

                                LogUtils.e("icon == " + icon.size());
                                LogUtils.e("text == " + text.size());
                                LogUtils.e("hide == " + hide);
                                LogUtils.e("border == " + border);
                                LogUtils.e("color == " + color);
                            }catch (Exception e){
                                // Any parse or lookup failure in the block leaves the toolbar
                                // hidden.
                                toolbar.setVisibility(View.GONE);
                            }

                              break;
                    case "/save-img": //保存图片到手机
                        // img is an address Glide can load; the download runs on an io thread and
                        // the save on a new thread, so neither blocks the UI thread.
                        String img = uri.getQueryParameter("img");
                        
                        Observable.create(new ObservableOnSubscribe<File>() {
                            @Override
                            public void subscribe(ObservableEmitter<File> e) throws Exception {
                                // get() blocks until the original-size file is downloaded and
                                // returns it; a failure here goes to the error consumer below.
                                File file = Glide.with(mContext)
                                        .load(img)//下载原图
                                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                        .get();
                                e.onNext(file);
                                e.onComplete();
                            }
                        }).subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.newThread())
                                .subscribe(new Consumer<File>() {
                                    @Override
                                    public void accept(File file) throws Exception {
                                        //创建目录，并放入内存卡保存，内存卡的公共目录，所有人都可以访问。
                                        File dirs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                                        // The file goes under Pictures/picture_path in shared
                                        // storage, named by the current time in milliseconds plus
                                        // .jpg.
                                        File filePath = new File(dirs, "picture_path");
                                        //如果改目录不存在，就创建出来
                                        if (!filePath.exists()) {
                                            filePath.mkdirs();
                                        }
                                        //给文件起个名字
                                        String filename = System.currentTimeMillis() + ".jpg";
                                        //创建要保存的文件
                                        File savedFile = new File(filePath, filename);
                                        // The copy runs before the success toast and the media
                                        // scan broadcast, which lets the gallery list the new
                                        // file.
                                        ImageUtils.copy(file, savedFile);
                                        ToastUtils.showLong("图片保存成功");
                                        //通知
                                        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(savedFile.getPath()))));
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        //下载或写入失败
                                        ToastUtils.showLong("图片保存失败");
                                    }
                                });
                        
                        break;
                    case "/share-img": //直接触发微信分享 图片格式
                        try{
                            // Both share branches first check that the WEIXIN client is installed,
                            // and show a centered install prompt otherwise.
                            if (TelephonyUtil.isWeixinAvilible(mContext)) {
                                String img_path = uri.getQueryParameter("img");
                                // Uses the same method that page scripts reach through the bridge.
                                toShareImg(img_path);
                            } else {
                                ToastUtils.make().setGravity(Gravity.CENTER,0,0);
                                ToastUtils.showLong("请安装微信");
                            }
                        }catch (Exception e){
                        
                        }

                        break;
                    case "/share-url": //直接触发微信分享 网页格式
                        try{
                            if (TelephonyUtil.isWeixinAvilible(mContext)) {
                                // As in /change-bar, # is escaped so a JSON data value holding
                                // colors or anchors is not cut off at the fragment.
                                String shareUrl = uri.toString();
                                if(shareUrl.contains("#")){
                                    shareUrl = shareUrl.replace("#","%23");
                                }
                                Uri shareUri = Uri.parse(shareUrl.trim());
                                String shareData = shareUri.getQueryParameter("data");
                                // data is passed on as the JSON string that toShareUrl parses.
                                toShareUrl(shareData);
                            } else {
                                ToastUtils.make().setGravity(Gravity.CENTER,0,0);
                                ToastUtils.showLong("请安装微信");
                            }
                        }catch (Exception e){
                        
                        }
                        
                        break;
                    case "/check-auth": //检测授权开关
            
                        // No work is done for this path in this client.
                        break;
                    
                    case "/enlarge-image": //点击放大图片
                        try{
                            String imgUrl = uri.getQueryParameter("url");
                            // A fresh ImageView that sits in no layout serves as the viewer's
                            // source view.
                            ImageView imageView=new ImageView(mContext);
                            new XPopup.Builder(mContext)
                                    .asImageViewer(imageView, imgUrl, new ImageLoader())
                                    .show();
                        }catch (Exception e){
                
                        }

                        break;
                    case "/open-notice": //未开启通知时打开应用设置
                        // Settings open only when notifications are turned off for the app;
                        // otherwise this branch does nothing.
                        boolean notSetNotify = !NotificationManagerCompat.from(mContext).areNotificationsEnabled();
                        if (notSetNotify) {
                            PermissionUtils.launchAppDetailsSettings();
                        }
                        break;
                    case "/oauth": //跳转到微信
                        // Sends an OAuth request through Constants.wx_api with scope
                        // snsapi_userinfo and a timestamp transaction id, and caches the page's
                        // callback url under weiXinUrl.
                        String callbackType = uri.getQueryParameter("callback_type");//微信登录
                        String lgURL = uri.getQueryParameter("url");//微信登录回调链接
                        final SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "none";
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        Constants.wx_api.sendReq(req);
                        CacheDoubleUtils.getInstance().put("weiXinUrl", lgURL);

                        break;
                    case "/web": //跳转到web页面
                        // Opens MainActivity with the target in pushUrl, passed through
                        // UriTools.getUrl, plus action and income extras.
                        String urlW = uri.getQueryParameter("url");
                        Intent intentw = new Intent();
                        intentw.putExtra("pushUrl", UriTools.getUrl(urlW));
                        intentw.setClass(mContext, MainActivity.class);
                        intentw.putExtra("action", "jyb-app://go/app/web");
                        intentw.putExtra("income", "income");
                        startActivity(intentw);
                        break;
                    case "/app/home": //首页
                        // startActivity only queues the launch, so the following finishActivity
                        // call acts on MainActivity instances already running; the three /app
                        // branches differ only in the action extra, which home omits.
                        Intent intent_home = new Intent();
                        intent_home.setClass(mContext, MainActivity.class);
                        startActivity(intent_home);
                        ActivityUtils.finishActivity(MainActivity.class);
                        break;
                    case "/app/income": //收益
                        Intent intent_income = new Intent();
                        intent_income.setClass(mContext, MainActivity.class);
                        intent_income.putExtra("action", "jyb-app://go/app/income");
                        startActivity(intent_income);
                        ActivityUtils.finishActivity(MainActivity.class);
                        break;
                    case "/app/me":
                        Intent intentMe = new Intent();
                        intentMe.setClass(mContext, MainActivity.class);
                        intentMe.putExtra("action", "jyb-app://go/app/me");
                        startActivity(intentMe);
                        ActivityUtils.finishActivity(MainActivity.class);
                        break;
                    case "/contact_customer"://联系在线客服
                        try{
                            // Stores phoneNumber and onlineUrl as JSON under the key contact
                            // before showing ServiceBottomPopup, which closes on an outside touch
                            // or the back key.
                            Map<String, String> map = new HashMap<>();
                            map.clear();
                            //客服电话
                            String phoneNumber = uri.getQueryParameter("phoneNumber");
                            //webURL  在线链接地址
                            String onlineUrl = uri.getQueryParameter("onlineUrl");
                            map.put("phoneNumber",phoneNumber);
                            map.put("onlineUrl",onlineUrl);
                            String jsonString = JSON.toJSONString(map);
                            CacheDoubleUtils.getInstance().put("contact", jsonString);

                            serviceBottomPopup =new XPopup.Builder(mContext)
                                    .dismissOnTouchOutside(true)
                                    .dismissOnBackPressed(true)
                                    .asCustom(new ServiceBottomPopup(mContext));
                            serviceBottomPopup.show();
                        }catch (Exception e){

                        }

                        break;
                }
            } else {
                // Ordinary links load in this same WebView instead of an outside browser.
                view.loadUrl(url);
            }
            //所有链接都由本WebView处理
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
     * Copies the page title into exitFlag and drives the progress bar.
     */
    private class SwipWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Only titles that FormateUtil.isTitle accepts are stored.
            if (FormateUtil.isTitle(title)) {
                exitFlag = title;
            }
        }


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides; below that it shows the current percentage, and exitFlag takes
            // the title as it stands mid-load.
            if (newProgress == 100) {
                //隐藏ProgressBar
                progressBar.setVisibility(View.GONE);
            } else {
                //显示ProgressBar
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                exitFlag = view.getTitle();
            }
        }
    }



    @Override
    public void onClick(View v) {
    }

    /**
     * Holds the popup built in the /contact_customer route after it is shown.
     */
    private BasePopupView serviceBottomPopup;
    /**
     * 接收分享参数，并触发分享
     *
     * @param title
     * @param description
     * @param link
     * @param imageURL
     * @param share_insurance
     * @param share_referer_source
     */
    private void toShareWebView(String title, String description, String link, String imageURL, String share_insurance, String share_referer_source) {
        // Stores share_insurance and share_referer_source in fields before sharing; unlike
        // toShareUrl, it opens the panel on the calling thread, so it must run on the UI thread.
        this.share_insurance=share_insurance;
        this.share_referer_source=share_referer_source;
        UMImage thumb = new UMImage(getMyActivity(), imageURL);
        UMWeb web = new UMWeb(link);
        web.setTitle(title);
        web.setThumb(thumb);  //缩略图
        web.setDescription(description);//描述
    
        //  分享面板样式
        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
        config.setTitleVisibility(true);
        config.setCancelButtonVisibility(false);
        config.setIndicatorVisibility(false);
        config.setShareboardBackgroundColor(Color.parseColor("#ffffff"));
        config.setCancelButtonVisibility(false);
        //  分享样式结束
        //分享面板
        new ShareAction(getMyActivity())
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(web)
                .setCallback(shareListenerDemo).open(config);
        //分享面板结束
    }

    /**
     * 直接触发分享
     *
     * @param title
     * @param description
     * @param link
     * @param imageURL
     */
    private void toShareMethod(String title, String description, String link, String imageURL) {
        // Builds the same card and panel as toShareWebView, but uses shareListener and stores no
        // fields; it also opens on the calling thread.
        UMImage thumb = new UMImage(getMyActivity(), imageURL);
        UMWeb web = new UMWeb(link);
        web.setTitle(title);
        web.setThumb(thumb);  //缩略图
        web.setDescription(description);//描述
    
        //  分享面板样式
        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
        config.setTitleVisibility(true);
        config.setCancelButtonVisibility(false);
        config.setIndicatorVisibility(false);
        config.setShareboardBackgroundColor(Color.parseColor("#ffffff"));
        config.setCancelButtonVisibility(false);
        //  分享样式结束
        //分享面板
        new ShareAction(getMyActivity())
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(web)
                .setCallback(shareListener).open(config);
        //分享面板结束
    }
    /**
     * Used by toShareMethod; like shareListenerDemo, it reacts only to errors.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
    
        }
    
        @Override
        public void onResult(SHARE_MEDIA platform) {
        
        }
    
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.showShort("分享失败");
        }
    
        @Override
        public void onCancel(SHARE_MEDIA platform) {
        
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // WebView.onPause and onResume exist from API 11, hence the check; the null test covers
        // the static field after onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (webView != null)
                webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (webView != null)
                webView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // resumeTimers affects every WebView in the process, not just this one.
        super.onDestroy();
        if (webView != null) {
            webView.resumeTimers();
            ((ViewGroup) webView.getParent()).removeView(webView);
            // The view is detached from its parent before destroy, and the static reference is
            // cleared so a later instance does not touch the destroyed WebView.
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onLazyBeforeView() {

    }

    @Override
    public void onLazyAfterView() {

    }

    @Override
    public void onInvisible() {

    }

    @Override
    public void initImmersionBar() {

        // Transparent bars with a white navigation bar and dark status bar text; this runs from
        // the ImmersionFragment hook.
        ImmersionBar.with(getActivity())
                .barColor(R.color.transparent)
                .navigationBarColor(R.color.white)
                .statusBarDarkFont(true).autoNavigationBarDarkModeEnable(true, 0.2f)
                .init();
    }

    /**
     * evaluateJavascript exists from API 19, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onVisible() {
        super.onVisible();
        if(webView != null){
            //当切换到本页面的时候触发   把登录和未登录状态告诉和H5
            webView.evaluateJavascript("javascript:linkAndroid()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // This callback arrives later on the UI thread, so flag keeps the page's reply
                    // for the next visit; it then attaches SampleWebViewClient and asks the page
                    // to refresh.
                    flag = value;
                    webView.setWebViewClient(new SampleWebViewClient());
                    //通知H5刷新收益数据
                    Map<String, String> map = new HashMap<>();
                    map.clear();
                    map.put("type","refresh");
                    map.put("data","amount-income");
                    String jsonString = JSON.toJSONString(map);
                    // A javascript: address runs recieveMessage in the current page without
                    // navigating; the payload has type refresh and data amount-income, in whatever
                    // key order the HashMap gives.
                    webView.loadUrl("javascript:recieveMessage(" + jsonString + ")");
                }
            });

            // This check runs before the callback above fires, so it sees the reply from the
            // previous visit; on the first visit flag is empty, so the client is attached and url
            // is reloaded.
            if (!("true".equals(flag))) {
                webView.setWebViewClient(new SampleWebViewClient());
                webView.loadUrl(url);
            }

            //授权页面返回到APP时候触发
            String authCodeV = CacheDoubleUtils.getInstance().getString("authCode");
            // A non-empty cached authCode is passed once to the page's BindWX and then blanked, so
            // a later visit does not send it again.
            if(!TextUtils.isEmpty(authCodeV)){
                webView.loadUrl("javascript:BindWX('" + authCodeV + "')");
                CacheDoubleUtils.getInstance().put("authCode", "");
            }
            
        }
    
    
    }
}
