package com.lordedex.pharmacy.activity.webview;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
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
import com.lordedex.pharmacy.activity.TakePhotoActivity;
import com.lordedex.pharmacy.bean.Constants;
import com.lordedex.pharmacy.callback.JsonCallback;
import com.lordedex.pharmacy.manager.ProfileManager;
import com.lordedex.pharmacy.model.LzyResponse;
import com.lordedex.pharmacy.netapi.Urls;
import com.lordedex.pharmacy.ossupimage.OssAudioManager;
import com.lordedex.pharmacy.ossupimage.OssManager;
import com.lordedex.pharmacy.pop.PhoneBottomPopup;
import com.lordedex.pharmacy.pop.SelectHeadPicturePopup;
import com.lordedex.pharmacy.pop.ServiceBottomPopup;
import com.lordedex.pharmacy.pop.WebviewAudioCenterPopup;
import com.lordedex.pharmacy.util.ImageLoader;
import com.lordedex.pharmacy.util.ImageUtils;
import com.lordedex.pharmacy.util.InternetConnDetector;
import com.lordedex.pharmacy.util.TelephonyUtil;
import com.lordedex.pharmacy.util.UriTools;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 嵌套H5页面的WebView容器，处理 jyb-app:// 协议的跳转、分享、拍照上传与录音上传
 */
public class WebViewThirdActivity extends TakePhotoActivity implements View.OnClickListener {

    private static final String APP_CACHE_DIRNAME = "/webcache";

    /**
     * Views bound in initWebView; the toolbar, title text, divider line and progress bar are
     * restyled at runtime by the /change-bar link and by SwipWebChromeClient.
     */
    private Toolbar toolbar;
    private ImageButton back_ib;
    private TextView share_right_title;
    private TextView titleView;
    private WebView webView;
    private ProgressBar progressBar;
    private View line_view;

    private BasePopupView serviceBottomPopup;
    private WebSettings webSettings;
    private BasePopupView phoneBottomPopup;
    private BasePopupView audioPermissionPopup;
    /**
     * Checked as a group in checkPermissions: recording starts only when both storage permissions
     * and RECORD_AUDIO are all granted. This class never requests them; it only reports 'fail' to
     * the page and shows a popup.
     */
    private String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
                                                , Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                , Manifest.permission.RECORD_AUDIO};

    /**
     * Start URL from the intent extra 'url'. onCreate appends session and version query parameters
     * before loading it, and onClick checks its prefix when the toolbar back button is tapped.
     */
    private String url = "";
    /**
     * Shown as the first toolbar title; it starts empty and is replaced once the page reports its
     * own title through onReceivedTitle.
     */
    private String name = "";
    private String insuranceId = "";
    private String type = "";
    private String share_insurance = "";
    private String share_referer_source = "";
    /**
     * Used by toolbar share text in onClick; they start empty.
     */
    private String shareTitle = "";
    private String shareContent = "";
    private String shareImageUrl = "";
    /**
     * Read from the intent extra 'version_number' and appended to the URL only when non-empty.
     */
    private String version_number = "";

    /**
     * Setup order: read extras, leave early on an empty url, build the final URL, load it, handle
     * it as an app link, expose the script interface, then configure recording and its listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so onpopEvent can receive posts for the rest of the page's life;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        version_number = getIntent().getStringExtra("version_number");
        url = getIntent().getStringExtra("url");

        // ADJUST_RESIZE shrinks the window when the keyboard opens so focused page fields stay
        // visible; STATE_HIDDEN keeps the keyboard closed at start.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        LogUtils.e("url==" + url);
        // TextUtils.isEmpty is true for null too, so a missing extra also closes the activity
        // before any view is bound.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        String sid = ProfileManager.getInstance().getKeyToken(WebViewThirdActivity.this);
        if (sid != null && !TextUtils.isEmpty(sid)) {

            if (url != null && url.contains("?")) {
                url = url + "&sid=" + sid;
            } else {
                url = url + "?sid=" + sid;
            }

        }
        // Only logged, converted to dp; the height is not used to lay anything out.
        int statusBarHeight = BarUtils.getStatusBarHeight();
        LogUtils.e("statusbarH 222 == " + ConvertUtils.px2dp(statusBarHeight));

        //增加神策埋点 id参数
        String sensors_id = ProfileManager.getInstance().getKeyStaffUserId(WebViewThirdActivity.this);
        // Skipped when the staff user id is null or empty, so the parameter is left out rather
        // than sent blank.
        if (sensors_id != null && !TextUtils.isEmpty(sensors_id)) {

            if (url != null && url.contains("?")) {
                url = url + "&sensors_id=" + sensors_id;
            } else {
                url = url + "?sensors_id=" + sensors_id;
            }

        }
        //拼接版本号参数
        if (version_number != null && !TextUtils.isEmpty(version_number)) {

            if (url != null && url.contains("?")) {
                url = url + "&version_number=" + version_number;
            } else {
                url = url + "?version_number=" + version_number;
            }

        }
        //拼接当前app版本
        String appVersionName = AppUtils.getAppVersionName();
        // The app's own version name; it is appended last, after sid, sensors_id and
        // version_number when those are present.
        if (appVersionName != null && !TextUtils.isEmpty(appVersionName)) {

            if (url != null && url.contains("?")) {
                url = url + "&versionName=" + appVersionName;
            } else {
                url = url + "?versionName=" + appVersionName;
            }

        }
        // Must come after the URL is fully built, because initWebView loads the url field as it
        // stands; it also binds webView and the other views, which checkPro, the script interface
        // and later callbacks dereference. The object registered next as 'nativeMethod' exposes to
        // page script only the @JavascriptInterface methods toShareImg and toShareUrl, on API 17
        // and above.
        initWebView();
        // 使用统一的跳转业务处理-优先使用
        checkPro(url);

        // 注入js函数监听
        webView.addJavascriptInterface(this, "nativeMethod");

        //录制音频
        RecordManager.getInstance().init(getApplication(), true);
        // RecordManager is a shared instance configured here for MP3 output into the app-specific
        // external 'Caches/temp' folder; the result and state listeners installed below decide
        // what happens to each finished recording.
        RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.MP3);
        File audio_file = new File(mContext.getExternalFilesDir("Caches"), "temp/");
        RecordManager.getInstance().changeRecordDir(audio_file.getAbsolutePath());
        // Logging only; the try/catch keeps a failure in reading back the record config from
        // aborting onCreate.
        try {
            LogUtils.e("audio_file.getAbsolutePath()==" + audio_file.getAbsolutePath());
            LogUtils.e("RecordManager.getInstance().getRecordConfig().getRecordDir()==" + RecordManager.getInstance().getRecordConfig().getRecordDir());
        } catch (Exception e) {

        }

        // Runs when a recording ends. audio_key acts as a one-shot skip flag: '1' (written by
        // onDestroy) means drop this file and reset the flag to '0'; any other value uploads it.
        // The upload chain is connectivity check, OSS ticket request, credential caching, OSS
        // upload, a copy request to the server with record_id and object path, and finally a
        // javascript: call giving the page the file URL.
        RecordManager.getInstance().setRecordResultListener(new RecordResultListener() {
            @Override
            public void onResult(File result) {
                // 录音文件
                String audioPath = result.getPath();
                LogUtils.e("录音音频地址 str ==" + audioPath);
                String audio_key = CacheDoubleUtils.getInstance().getString("audio_key");
                if ("1".equals(audio_key)) {
                    CacheDoubleUtils.getInstance().put("audio_key", "0");
                } else {
                    // A result of 0 means no connection: the user gets a toast, the page is told
                    // through app_catch_error, and the recording is not uploaded or retried.
                    int isNetConnect = InternetConnDetector.getInstance(mContext).isConnectingToInternet();
                    //校验网络是否可用
                    if (isNetConnect == 0) {
                        ToastUtils.showShort("当前没有网络连接");
                        if (webView != null) {
                            webView.loadUrl("javascript:app_catch_error('当前网络异常,音频上传失败')");
                        }
                        return;
                    }
                    String sid = ProfileManager.getInstance().getKeyToken(mContext);
                    // Fetches temporary OSS credentials with the login token as the Authorization
                    // header; the upload starts only once this request returns code 'SUCCESS' with
                    // non-null data.
                    GetRequest<LzyResponse> request = OkGo.<LzyResponse>get(Urls.URL_OSS_TICKET).tag(this);
                    request.headers("Authorization", sid);
                    request.execute(new JsonCallback<LzyResponse>() {
                        @Override
                        public void onSuccess(Response<LzyResponse> response) {
                            super.onSuccess(response);
                            if (response != null
                                && response.body() != null
                                && response.body().meta != null) {
                                LzyResponse body = response.body();
                                JSONObject meta = body.meta;
                                String msg = meta.getString("msg");
                                String code = meta.getString("code");
                                // Any code other than 'SUCCESS' shows the server's msg as a toast
                                // and the page gets no notice.
                                switch (code) {
                                    case "SUCCESS":
                                        if (response.body().data != null) {
                                            try {
                                                Object data = response.body().data;
                                                // data arrives as an untyped object, so it is
                                                // serialised and re-parsed to get a JSONObject; a
                                                // missing 'Credentials' object makes the chained
                                                // getString throw, and the catch below turns that
                                                // into an app_catch_error notice.
                                                JSONObject jsonObject = JSONObject.parseObject(JSONObject.toJSONString(data));
                                                String AccessKeySecret = jsonObject.getJSONObject("Credentials").getString("AccessKeySecret");
                                                String AccessKeyId = jsonObject.getJSONObject("Credentials").getString("AccessKeyId");
                                                String SecurityToken = jsonObject.getJSONObject("Credentials").getString("SecurityToken");
                                                String Expiration = jsonObject.getJSONObject("Credentials").getString("Expiration");
                                                // Stored under the same four cache keys that
                                                // uploadOssTicket writes, so whichever ticket
                                                // request finished last supplies the values.
                                                CacheDoubleUtils.getInstance().put("AccessKeySecret", AccessKeySecret);
                                                CacheDoubleUtils.getInstance().put("AccessKeyId", AccessKeyId);
                                                CacheDoubleUtils.getInstance().put("SecurityToken", SecurityToken);
                                                CacheDoubleUtils.getInstance().put("Expiration", Expiration);
                                                // Request code 0 is only passed back to the
                                                // listener; progress callbacks are ignored.
                                                OssAudioManager.getInstance().upload(mContext, 0, audioPath, new OssAudioManager.OnUploadListener() {
                                                    @Override
                                                    public void onProgress(int requestCode, long currentSize, long totalSize) {
                                                    }

                                                    @Override
                                                    public void onSuccess(int requestCode, String path, String imageUrl) {
                                                        // The object path is the text after the storage host
                                                        // marker the code splits on. Example: a returned URL
                                                        // '…<host>/audio/x.mp3' gives ossPath 'audio/x.mp3'.
                                                        // A URL without that marker is not reported to the
                                                        // server or the page.
                                                        if (imageUrl != null && imageUrl.contains("aliyuncs.com")) {
                                                            String[] splitNet = imageUrl.split("aliyuncs.com/");
                                                            ossPath = splitNet[1];
                                                            Map<String, String> hashMap = new HashMap();
                                                            hashMap.clear();
                                                            hashMap.put("record_id", record_id);
                                                            hashMap.put("oss_path", ossPath);
                                                            String stringJson = JSONObject.toJSONString(hashMap);
                                                            String sid = ProfileManager.getInstance().getKeyToken(mContext);
                                                            OkGo.<LzyResponse>post(Urls.URL_JYB_IMAGE_COPY)
                                                                .tag(this)
                                                                .headers("Authorization", sid)
                                                                .upJson(stringJson)
                                                                .execute(new JsonCallback<LzyResponse>() {
                                                                    @Override
                                                                    public void onSuccess(Response<LzyResponse> response) {
                                                                        if (response != null && response.body() != null && response.body().meta != null) {
                                                                            LzyResponse body = response.body();
                                                                            JSONObject meta = body.meta;
                                                                            String msg = meta.getString("msg");
                                                                            String code = meta.getString("code");
                                                                            switch (code) {
                                                                                case "SUCCESS":
                                                                                    // The page receives the full file URL, not the
                                                                                    // ossPath sent to the server.
                                                                                    if (webView != null) {
                                                                                        webView.loadUrl("javascript:app_uposs_notice('" + imageUrl + "')");
                                                                                    }
                                                                                    break;
                                                                                default:
                                                                                    ToastUtils.showLong(msg);
                                                                            }
                                                                        }
                                                                    }


                                                                    @Override
                                                                    public void onError(Response<LzyResponse> response) {
                                                                        super.onError(response);
                                                                        if (webView != null) {
                                                                            webView.loadUrl("javascript:app_catch_error('音频上传失败')");
                                                                        }
                                                                    }

                                                                    // Runs whether the copy request succeeded or failed.
                                                                    @Override
                                                                    public void onFinish() {
                                                                        super.onFinish();
                                                                        dismissGreyLoading();
                                                                    }
                                                                });
                                                        }
                                                    }

                                                    // Upload failed before the copy request: the page is
                                                    // asked to have the user record and upload again.
                                                    @Override
                                                    public void onFailure(int requestCode) {
                                                        if (webView != null) {
                                                            webView.loadUrl("javascript:app_catch_error('音频上传失败，请重新录制上传')");
                                                        }
                                                    }
                                                });

                                            } catch (Exception e) {
                                                // Reached when the credential JSON is malformed or
                                                // the upload call throws synchronously.
                                                if (webView != null) {
                                                    webView.loadUrl("javascript:app_catch_error('音频上传失败')");
                                                }
                                            }
                                        }
                                        break;
                                    default:
                                        ToastUtils.showShort(msg);
                                }
                            }
                        }
                    });
                }
            }
        });
        // State changes are only logged; any recorder error is forwarded to the page as a
        // recording-failed message through app_catch_error.
        RecordManager.getInstance().setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {
                // 录音状态
                LogUtils.e("录音音频 state ==" + state);
            }

            @Override
            public void onError(String error) {
                // 录音错误信息
                if (webView != null) {
                    webView.loadUrl("javascript:app_catch_error('音频录制失败')");
                }
            }
        });
    }

    /**
     * Capture target chosen in the picker callback: a JPEG named by the current time in
     * milliseconds under the public Pictures/temp folder, e.g. temp/<millis>.jpg, created fresh on
     * each pick so earlier photos are kept.
     */
    private File photoFile;

    /**
     * EventBus delivers String events here on the main thread. Only two values are acted on:
     * 'serviceBottomPopup_activity', posted by the /contact-customer branch of
     * SampleWebViewClient, and 'init_flag'. Every other string is ignored, including
     * 'serviceBottomPopup_webview' posted by checkPro.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onpopEvent(String handleflag) {

        if ("serviceBottomPopup_activity".equals(handleflag)) {
            // A new popup is built on each event; this local shadows the serviceBottomPopup field,
            // which is left unset.
            BasePopupView serviceBottomPopup=new XPopup.Builder(this)
                .dismissOnTouchOutside(true)
                .dismissOnBackPressed(true)
                .asCustom(new ServiceBottomPopup(this));
            serviceBottomPopup.show();
        }
        //拦截录音
        if ("init_flag".equals(handleflag)) {

            // Reinstalls result and state listeners that follow the same flow as those set in
            // onCreate (skip flag, connectivity, ticket, upload, copy request, page notice); the
            // one difference is that an exception during parsing or upload is also logged before
            // the page is told.
            RecordManager.getInstance().setRecordResultListener(new RecordResultListener() {
                @Override
                public void onResult(File result) {
                    // 录音文件
                    String audioPath = result.getPath();
                    LogUtils.e("录音音频地址 str ==" + audioPath);
                    String audio_key = CacheDoubleUtils.getInstance().getString("audio_key");
                    if ("1".equals(audio_key)) {
                        CacheDoubleUtils.getInstance().put("audio_key", "0");
                    } else {
                        int isNetConnect = InternetConnDetector.getInstance(mContext).isConnectingToInternet();
                        //校验网络是否可用
                        if (isNetConnect == 0) {
                            ToastUtils.showShort("当前没有网络连接");
                            if (webView != null) {
                                webView.loadUrl("javascript:app_catch_error('当前网络异常,音频上传失败')");
                            }
                            return;
                        }
                        String sid = ProfileManager.getInstance().getKeyToken(mContext);
                        GetRequest<LzyResponse> request = OkGo.<LzyResponse>get(Urls.URL_OSS_TICKET).tag(this);
                        request.headers("Authorization", sid);
                        request.execute(new JsonCallback<LzyResponse>() {
                            @Override
                            public void onSuccess(Response<LzyResponse> response) {
                                super.onSuccess(response);
                                if (response != null
                                    && response.body() != null
                                    && response.body().meta != null) {
                                    LzyResponse body = response.body();
                                    JSONObject meta = body.meta;
                                    String msg = meta.getString("msg");
                                    String code = meta.getString("code");
                                    switch (code) {
                                        case "SUCCESS":
                                            if (response.body().data != null) {
                                                try {
                                                    Object data = response.body().data;
                                                    JSONObject jsonObject = JSONObject.parseObject(JSONObject.toJSONString(data));
                                                    String AccessKeySecret = jsonObject.getJSONObject("Credentials").getString("AccessKeySecret");
                                                    String AccessKeyId = jsonObject.getJSONObject("Credentials").getString("AccessKeyId");
                                                    String SecurityToken = jsonObject.getJSONObject("Credentials").getString("SecurityToken");
                                                    String Expiration = jsonObject.getJSONObject("Credentials").getString("Expiration");
                                                    CacheDoubleUtils.getInstance().put("AccessKeySecret", AccessKeySecret);
                                                    CacheDoubleUtils.getInstance().put("AccessKeyId", AccessKeyId);
                                                    CacheDoubleUtils.getInstance().put("SecurityToken", SecurityToken);
                                                    CacheDoubleUtils.getInstance().put("Expiration", Expiration);
                                                    OssAudioManager.getInstance().upload(mContext, 0, audioPath, new OssAudioManager.OnUploadListener() {
                                                        @Override
                                                        public void onProgress(int requestCode, long currentSize, long totalSize) {
                                                        }

                                                        @Override
                                                        public void onSuccess(int requestCode, String path, String imageUrl) {
                                                            if (imageUrl != null && imageUrl.contains("aliyuncs.com")) {
                                                                String[] splitNet = imageUrl.split("aliyuncs.com/");
                                                                ossPath = splitNet[1];
                                                                Map<String, String> hashMap = new HashMap();
                                                                hashMap.clear();
                                                                hashMap.put("record_id", record_id);
                                                                hashMap.put("oss_path", ossPath);
                                                                String stringJson = JSONObject.toJSONString(hashMap);
                                                                String sid = ProfileManager.getInstance().getKeyToken(mContext);
                                                                OkGo.<LzyResponse>post(Urls.URL_JYB_IMAGE_COPY)
                                                                    .tag(this)
                                                                    .headers("Authorization", sid)
                                                                    .upJson(stringJson)
                                                                    .execute(new JsonCallback<LzyResponse>() {
                                                                        @Override
                                                                        public void onSuccess(Response<LzyResponse> response) {
                                                                            if (response != null && response.body() != null && response.body().meta != null) {
                                                                                LzyResponse body = response.body();
                                                                                JSONObject meta = body.meta;
                                                                                String msg = meta.getString("msg");
                                                                                String code = meta.getString("code");
                                                                                switch (code) {
                                                                                    case "SUCCESS":
                                                                                        if (webView != null) {
                                                                                            webView.loadUrl("javascript:app_uposs_notice('" + imageUrl + "')");
                                                                                        }
                                                                                        break;
                                                                                    default:
                                                                                        ToastUtils.showLong(msg);
                                                                                }
                                                                            }
                                                                        }


                                                                        @Override
                                                                        public void onError(Response<LzyResponse> response) {
                                                                            super.onError(response);
                                                                            if (webView != null) {
                                                                                webView.loadUrl("javascript:app_catch_error('音频上传失败')");
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onFinish() {
                                                                            super.onFinish();
                                                                            dismissGreyLoading();
                                                                        }
                                                                    });
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(int requestCode) {
                                                            if (webView != null) {
                                                                webView.loadUrl("javascript:app_catch_error('音频上传失败，请重新录制上传')");
                                                            }
                                                        }
                                                    });

                                                } catch (Exception e) {
                                                    LogUtils.e("e==" + e.getMessage());
                                                    if (webView != null) {
                                                        webView.loadUrl("javascript:app_catch_error('音频上传失败')");
                                                    }
                                                }
                                            }
                                            break;
                                        default:
                                            ToastUtils.showShort(msg);
                                    }
                                }
                            }
                        });
                    }
                }
            });
            // Same error forwarding to app_catch_error as the state listener set in onCreate.
            RecordManager.getInstance().setRecordStateListener(new RecordStateListener() {
                @Override
                public void onStateChange(RecordHelper.RecordState state) {
                    // 录音状态
                    LogUtils.e("录音音频 state ==" + state);
                }

                @Override
                public void onError(String error) {
                    // 录音错误信息
                    if (webView != null) {
                        webView.loadUrl("javascript:app_catch_error('音频录制失败')");
                    }
                }
            });
        }
    }

    private void checkPro(final String url) {
        LogUtils.e("url====" + url);
        // 解析跳转
        if (TextUtils.isEmpty(url)) {
            return;
        } else {
            // trim() removes stray whitespace so the scheme and path parse cleanly.
            Uri parse = Uri.parse(url.trim());
            // A contains-check on the whole string, so '/change-bar' anywhere in the URL, even
            // inside a query value, skips the default bar setup.
            if (url.contains("/change-bar")){
                //不做初始化
            }else {
                //初始化沉浸式
                ImmersionBar.with(this)
                    .fitsSystemWindows(true)
                    .navigationBarColor(R.color.white)
                    .statusBarDarkFont(true)
                    .autoNavigationBarDarkModeEnable(true, 0.2f)//自动导航栏颜色反色
                    .keyboardEnable(true)
                    .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                    .init();
            }
            // Scheme for app actions; the host part is not examined and only the path selects the
            // action.
            String appScheme = "jyb-app";          //通用参数
            //判断是否为打电话
            if ("tel".equals(parse.getScheme())) {
                // tel: URLs go to the system dialer through ACTION_VIEW; this activity stays open.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);

            } else if (appScheme.equals(parse.getScheme())) {
                String path = parse.getPath();
                switch (path) {
                    //落地页
                    case "/app/home": //首页
                        // Returns to MainActivity with no action extra and closes this page.
                        Intent intent = new Intent();
                        intent.setClass(mContext, MainActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    case "/app/me":   //我的
                        Intent my_intent = new Intent();
                        my_intent.setClass(mContext, MainActivity.class);
                        // The action extra carries a jyb-app URL handed to MainActivity; the
                        // income case below uses the same pattern with its own path.
                        my_intent.putExtra("action", "jyb-app://go/app/me");
                        startActivity(my_intent);
                        finish();
                        break;
                    case "/app/income": //昨日收益
                        Intent income_intent = new Intent();
                        income_intent.setClass(mContext, MainActivity.class);
                        income_intent.putExtra("action", "jyb-app://go/app/income");
                        startActivity(income_intent);
                        finish();
                        break;

                    case "/tel":
                        // Dials the 'number' query parameter directly and closes the page; the
                        // same path arriving through SampleWebViewClient shows PhoneBottomPopup
                        // instead.
                        String phoneNumber = parse.getQueryParameter("number");
                        PhoneUtils.dial(phoneNumber);
                        finish();
                        break;
                    // Only shows a centred confirmation toast and closes the page.
                    case "/clean-cache":
                        ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
                        ToastUtils.showShort("缓存已清除");
                        finish();
                        break;
                    case "/change-bar":
                        String url_bar = parse.toString();
                        // A raw '#' would make Uri treat the rest as a fragment and cut colour
                        // values out of the data parameter; escaping it as '%23' keeps it in the
                        // query, and getQueryParameter decodes it back. Example:
                        // data={"color":{"bg":"#FFFFFFFF"}} stays whole.
                        String change_url_bar = url_bar.contains("#") ? url_bar.replace("#", "%23") : url_bar;
                        Uri uri_bar = Uri.parse(change_url_bar.trim());
                        String data = uri_bar.getQueryParameter("data");
                        // On any exception while parsing or applying the bar data, the catch falls
                        // back to a transparent bar with dark status text and a white navigation
                        // bar; toolbar visibility already changed before the exception is kept.
                        try {
                            // Expected shape: hide and border booleans, a color object with textC,
                            // bg and statusTextC, and a rightArea object whose icon and text
                            // arrays are read but not used. A missing hide, border, color or
                            // rightArea makes an unboxing or dereference throw, which ends in the
                            // catch.
                            JSONObject bar = JSONObject.parseObject(data);
                            Boolean hide = bar.getBoolean("hide");
                            Boolean border = bar.getBoolean("border");
                            JSONObject color = bar.getJSONObject("color");
                            String textC = color.getString("textC");
                            String bgColor = color.getString("bg");
                            String statusTextC = color.getString("statusTextC");
                            LogUtils.e("data == " + bar);
                            LogUtils.e("标题栏与状态栏背景色 bg == " + bgColor);
                            LogUtils.e(" 标题栏文字颜色 textC == " + textC);
                            LogUtils.e("状态栏文字颜色 statusTextC == " + statusTextC);
                            JSONObject rightArea = bar.getJSONObject("rightArea");
                            rightArea.getJSONArray("icon");
                            rightArea.getJSONArray("text");
                            // hide=true removes the toolbar and makes the status bar transparent;
                            // statusTextC 'black' selects dark status-bar text, any other value
                            // light text.
                            if (hide) {
                                //隐藏toolbar
                                toolbar.setVisibility(View.GONE);

                                //没有标题栏  状态栏文字
                                if ("black".equals(statusTextC)) {
                                    LogUtils.e("black hide====" + hide);
                                    ImmersionBar.with(mContext)
                                        .reset()
                                        .transparentStatusBar()
                                        .statusBarDarkFont(true)
                                        .fitsSystemWindows(true)
                                        .keyboardEnable(true)
                                        .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                                        .init();

                                } else {
                                    LogUtils.e("!black hide====" + hide);
                                    ImmersionBar.with(mContext)
                                        .reset()
                                        .transparentStatusBar()  //透明状态栏
                                        .fitsSystemWindows(true)
                                        .statusBarDarkFont(false)
                                        .keyboardEnable(true)
                                        .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                                        .init();
                                }
                            } else {
                                toolbar.setVisibility(View.VISIBLE);

                                //有标题栏  状态栏文字
                                if ("black".equals(statusTextC)) {
                                    // Colours are applied only in the 9-character '#AARRGGBB'
                                    // form, which Color.parseColor accepts. Example: '#FF1E88E5'
                                    // colours toolbar and status bar; '#1E88E5' (7 characters) is
                                    // skipped and only the status text shade changes. The same
                                    // length check guards textC below.
                                    if ((bgColor != null && bgColor.contains("#") && 9 == bgColor.length())) {
                                        toolbar.setBackgroundColor(Color.parseColor(bgColor));
                                        ImmersionBar.with(mContext)
                                            .statusBarColor(bgColor)
                                            .statusBarDarkFont(true)
                                            .fitsSystemWindows(true)
                                            .keyboardEnable(true)
                                            .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                                            .init();

                                    } else {
                                        ImmersionBar.with(mContext)
                                            .statusBarDarkFont(true)
                                            .fitsSystemWindows(true)
                                            .keyboardEnable(true)
                                            .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                                            .init();
                                    }

                                } else {
                                    if ((bgColor != null && bgColor.contains("#") && 9 == bgColor.length())) {
                                        toolbar.setBackgroundColor(Color.parseColor(bgColor));
                                        ImmersionBar.with(mContext)
                                            .statusBarColor(bgColor)
                                            .statusBarDarkFont(false)
                                            .fitsSystemWindows(true)
                                            .keyboardEnable(true)
                                            .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                                            .init();

                                    } else {
                                        ImmersionBar.with(mContext)
                                            .statusBarDarkFont(false)
                                            .fitsSystemWindows(true)
                                            .keyboardEnable(true)
                                            .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                                            .init();
                                    }
                                }
                                if ((textC != null && textC.contains("#") && 9 == textC.length())) {
                                    titleView.setTextColor(Color.parseColor(textC));
                                }
                            }
                            //嵌套的web页面上导航栏下的线与进度条的同步显示
                            if (border) {
                                // border=true shows the divider under the toolbar together with
                                // the progress bar; SwipWebChromeClient also changes the progress
                                // bar's visibility while pages load.
                                line_view.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.VISIBLE);
                            } else {
                                line_view.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            /**
                             * 初始化状态栏
                             */
                            ImmersionBar.with(this)
                                .fitsSystemWindows(true)
                                .barColor(R.color.transparent)
                                .navigationBarColor(R.color.white)
                                .statusBarDarkFont(true)
                                .autoNavigationBarDarkModeEnable(true, 0.2f)//自动导航栏颜色反色
                                .keyboardEnable(true)
                                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

                                .init();
                        }

                        break;
                    // Does nothing when it is the start URL; the navigation handler opens a new
                    // screen for this path.
                    case "/web":  //新页面
                        break;
                    // Both spellings are accepted. phoneNumber and onlineUrl are cached as JSON
                    // under 'contact', every open WebViewThirdActivity is finished, then
                    // 'serviceBottomPopup_webview' is posted; onpopEvent in this class does not
                    // react to that string.
                    case "/contact_customer":
                    case "/contact-customer":
                        LogUtils.e("=============path========" + path);
                        try {
                            Map hashMap = new HashMap();
                            hashMap.clear();
                            String customerPhone = parse.getQueryParameter("phoneNumber");
                            String onlineUrl = parse.getQueryParameter("onlineUrl");
                            hashMap.put("phoneNumber", customerPhone);
                            hashMap.put("onlineUrl", onlineUrl);
                            String contactJson = JSON.toJSONString(hashMap);
                            LogUtils.e("contact_customer=====" + contactJson);
                            CacheDoubleUtils.getInstance().put("contact", contactJson);
                            ActivityUtils.finishActivity(WebViewThirdActivity.class);
                            EventBus.getDefault().post("serviceBottomPopup_webview");

                            break;
                        } catch (Exception e) {
                        }
                        break;
                    // Needs WeChat installed; the data parameter is a JSON object (title, desc,
                    // img, url) passed to toShareUrl after the same '#' escaping as /change-bar.
                    // Exceptions are swallowed.
                    case "/share-url":   //分享链接
                        try {
                            Boolean weixinAvilible_url = TelephonyUtil.isWeixinAvilible(mContext);
                            if (weixinAvilible_url) {
                                String url_url = parse.toString();
                                String change_url = url_url.contains("#") ? url_url.replace("#", "%23") : url_url;
                                Uri uri_url = Uri.parse(change_url.trim());
                                String data_url = uri_url.getQueryParameter("data");
                                toShareUrl(data_url);
                            } else {
                                ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
                                ToastUtils.showLong("请安装微信");
                            }
                        } catch (Exception e) {
                        }
                        break;
                    // The img parameter is one image URL handed to toShareImg.
                    case "/share-img":  //分享图片
                        try {
                            Boolean weixinAvilible_img = TelephonyUtil.isWeixinAvilible(mContext);
                            if (weixinAvilible_img) {
                                String img = parse.getQueryParameter("img");
                                toShareImg(img);
                            } else {
                                ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
                                ToastUtils.showLong("请安装微信");
                            }
                        } catch (Exception e) {

                        }
                        break;
                    // Starts WeChat sign-in with the snsapi_userinfo scope; transaction is the
                    // current time in ms, so each request gets a distinct id. The page's url
                    // parameter is cached as 'weiXinUrl', callback_type is read and discarded, and
                    // the auth code that comes back later is sent to the page in onResume.
                    case "/oauth":   //微信授权
                        parse.getQueryParameter("callback_type");
                        String oauth_url = parse.getQueryParameter("url");
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "none";
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        Constants.wx_api.sendReq(req);
                        CacheDoubleUtils.getInstance().put("weiXinUrl", oauth_url);
                        break;
                    // Downloads the image at full size with Glide's blocking get() on an IO
                    // thread, then copies it to Pictures/picture_path/<millis>.jpg. Any failure in
                    // download or copy ends in the error consumer's save-failed toast.
                    case "/save-img":   //保存图片
                        String img = parse.getQueryParameter("img");
                        Observable.create(new ObservableOnSubscribe<File>() {
                            @Override
                            public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                                emitter.onNext(Glide
                                    .with(mContext)
                                    .load(img)
                                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                    .get());
                                emitter.onComplete();
                            }
                        }).subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.newThread())
                            .subscribe(new Consumer<File>() {
                                @Override
                                public void accept(File downloaded) throws Exception {
                                    final File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                                    File appDir = new File(picturesDir, "picture_path");
                                    if (!appDir.exists()) {
                                        appDir.mkdirs();
                                    }
                                    String fileName = System.currentTimeMillis() + ".jpg";
                                    File file = new File(appDir, fileName);
                                    ImageUtils.copy(downloaded, file);
                                    ToastUtils.showLong("图片保存成功");
                                    // Asks the media scanner to index the new file so gallery apps
                                    // show it.
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable e) throws Exception {
                                    ToastUtils.showLong("图片保存失败");
                                }
                            });
                        break;
                    // Both paths open the login screen on top of this page without finishing it.
                    case "/login":        //登录
                    case "/sign-out":  //退出登录重新登陆
                        Intent login_intent = new Intent(mContext, RegisterAndLoginActivity.class);
                        startActivity(login_intent);
                        break;
                    // Stores the crop flag and record id for the upload callbacks, requests OSS
                    // credentials in the background and shows a camera/gallery chooser anchored to
                    // the WebView. Nothing waits for the ticket request; the upload starts only
                    // after the user picks an image, in takeSuccess.
                    case "/uposs":
                        cut_image = parse.getQueryParameter("cut_image");
                        record_id = parse.getQueryParameter("record_id");
                        uploadOssTicket();
                        LogUtils.e("path === "+path);
                        LogUtils.e("record_id === "+record_id);
                        SelectHeadPicturePopup headPicturePopup=new SelectHeadPicturePopup(this);

                        headPicturePopup.showPopup(webView);
                        headPicturePopup.setOnClickFlagDialogListener(new SelectHeadPicturePopup.OnClickFlagDialogListener() {
                            @Override
                            public void getFlag(int flag) {
                                // flag 0 means camera and 1 means gallery; cut_image '1' adds
                                // cropping at screen size (getCropOptions). Any other flag leaves
                                // the popup open. Compression is configured before each pick, so
                                // takeSuccess gets a compressed path.
                                TakePhoto takePhoto = getTakePhoto();
                                photoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp/" + System.currentTimeMillis() + ".jpg");
                                if (!photoFile.getParentFile().exists()) photoFile.getParentFile().mkdirs();
                                //拍照时传值的uri
                                Uri imageUri = Uri.fromFile(photoFile);
                                //配置压缩
                                configCompress(takePhoto);
                                if (flag == 0) {
                                    //拍照
                                    if ("1".equals(cut_image)) {
                                        takePhoto.onPickFromCaptureWithCrop(imageUri, getCropOptions());
                                    } else {
                                        takePhoto.onPickFromCapture(imageUri);
                                    }
                                    headPicturePopup.dismiss();
                                } else if (flag == 1) {
                                    //从手机相册选择
                                    if ("1".equals(cut_image)) {
                                        takePhoto.onPickFromDocumentsWithCrop(imageUri, getCropOptions());
                                    } else {
                                        takePhoto.onPickFromGallery();
                                    }
                                    headPicturePopup.dismiss();
                                }
                            }
                        });

                        break;
                    //关闭当前webview层级页面
                    case "/kill-webview":
                        // Closes only this page; its WebView history goes with it.
                        finish();

                        break;
                    // If notifications are off for the app, opens its system settings page;
                    // nothing is reported back to the page.
                    case "/open-notice":       //查看系统通知是否开启
                        boolean opened = NotificationManagerCompat.from(mContext).areNotificationsEnabled();
                        if (!opened) {
                            PermissionUtils.launchAppDetailsSettings();
                        }
                        break;
                    // Shows the image at the 'url' parameter in a full-screen viewer; a fresh,
                    // unattached ImageView is passed as the source view the viewer asks for.
                    // Errors are swallowed.
                    case "/enlarge-image":
                        try {
                            String imageUrl = parse.getQueryParameter("url");
                            ImageView imgView = new ImageView(mContext);   //单个图片放大
                            new XPopup.Builder(mContext)
                                .asImageViewer(imgView, imageUrl, new ImageLoader())
                                .show();
                        } catch (Exception e) {
                        }
                        break;
                    // '/check-auth' and unknown paths do nothing.
                    case "/check-auth":
                    default:
                        break;
                }
            }


        }
    }

    /**
     * Failures from TakePhoto get only the base class handling; the page is not notified.
     */
    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    /**
     * Called by TakePhoto after capture or pick and compression; only the first result image is
     * used. It shows a loading overlay, uploads to OSS, posts record_id and the object path to the
     * server, and on 'SUCCESS' calls app_uposs_notice with the full image URL. The overlay is
     * dismissed when the copy request finishes or the upload fails.
     */
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // getCompressPath relies on configCompress having enabled compression before the pick.
        String path = result.getImages().get(0).getCompressPath();
        LogUtils.e("path == " + path);
        showGreyLoading("图像上传中...");
        OssManager.getInstance().upload(mContext, 0, path, new OssManager.OnUploadListener() {
            @Override
            public void onSuccess(int requestCode, String path, String imageUrl) {
                LogUtils.e("imageUrl == " + imageUrl);
                // Same object-path extraction as the audio flow: the text after the storage host
                // marker becomes ossPath.
                if (imageUrl != null && imageUrl.contains("aliyuncs.com")) {
                    String[] splitNet = imageUrl.split("aliyuncs.com/");
                    ossPath = splitNet[1];
                    Map<String, String> hashMap = new HashMap();
                    hashMap.clear();
                    hashMap.put("record_id", record_id);
                    hashMap.put("oss_path", ossPath);
                    String stringJson = JSONObject.toJSONString(hashMap);
                    String sid = ProfileManager.getInstance().getKeyToken(mContext);
                    OkGo.<LzyResponse>post(Urls.URL_JYB_IMAGE_COPY)
                        .tag(this)
                        .headers("Authorization", sid)
                        .upJson(stringJson)
                        .execute(new JsonCallback<LzyResponse>() {
                            @Override
                            public void onSuccess(Response<LzyResponse> response) {
                                if (response != null && response.body() != null && response.body().meta != null) {
                                    LzyResponse body = response.body();
                                    JSONObject meta = body.meta;
                                    String msg = meta.getString("msg");
                                    String code = meta.getString("code");
                                    switch (code) {
                                        case "SUCCESS":
                                            ToastUtils.showLong("图片上传成功");
                                            if (webView != null) {
                                                LogUtils.e("headerParser==" + imageUrl);
                                                webView.loadUrl("javascript:app_uposs_notice('" + imageUrl + "')");
                                            }
                                            break;
                                        default:
                                            ToastUtils.showLong(msg);
                                    }
                                }
                            }

                            @Override
                            public void onError(Response<LzyResponse> response) {
                                super.onError(response);
                                // A failed copy request only shows a toast; the page is not told.
                                ToastUtils.showLong("上传回调失败");
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                dismissGreyLoading();
                            }
                        });
                }
            }

            @Override
            public void onProgress(int requestCode, long currentSize, long totalSize) {

            }

            @Override
            public void onFailure(int requestCode) {
                // runOnUiThread moves the dismissal onto the main thread whichever thread the
                // upload manager calls back on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissGreyLoading();
                    }
                });
                ToastUtils.showShort("头像上传失败，请重新上传");
            }
        });
    }

    private String ossPath = "";
    private String record_id = "";
    private String cut_image = "";

    //获取oss临时签名

    private void uploadOssTicket() {
        // Fetches temporary OSS credentials and stores the four values under fixed cache keys. It
        // returns at once; exceptions are only logged, and a non-'SUCCESS' code shows the server
        // message as a toast. Both /uposs handlers call it before the picker opens.
        String sid = ProfileManager.getInstance().getKeyToken(mContext);
        LogUtils.e("xxxxxx====uploadOssTicket接口开始");
        GetRequest<LzyResponse> request = OkGo.<LzyResponse>get(Urls.URL_OSS_TICKET)
                .tag(this);
        request.headers("Authorization", sid);
        request.execute(new JsonCallback<LzyResponse>() {
            @Override
            public void onSuccess(Response<LzyResponse> response) {
                super.onSuccess(response);
                if (response != null && response.body() != null && response.body().meta != null) {
                    LzyResponse body = response.body();
                    JSONObject meta = body.meta;
                    String msg = meta.getString("msg");
                    String code = meta.getString("code");
                    LogUtils.e("body==" + body);
                    switch (code) {
                        case "SUCCESS":
                            if (response.body().data != null) {

                                try {
                                    Object data = response.body().data;
                                    JSONObject jsonObject = JSONObject.parseObject(JSONObject.toJSONString(data));
                                    String AccessKeySecret = jsonObject.getJSONObject("Credentials").getString("AccessKeySecret");
                                    String AccessKeyId = jsonObject.getJSONObject("Credentials").getString("AccessKeyId");
                                    String SecurityToken = jsonObject.getJSONObject("Credentials").getString("SecurityToken");
                                    String Expiration = jsonObject.getJSONObject("Credentials").getString("Expiration");
                                    CacheDoubleUtils.getInstance().put("AccessKeySecret", AccessKeySecret);
                                    CacheDoubleUtils.getInstance().put("AccessKeyId", AccessKeyId);
                                    CacheDoubleUtils.getInstance().put("SecurityToken", SecurityToken);
                                    CacheDoubleUtils.getInstance().put("Expiration", Expiration);
                                    LogUtils.e("xxxxxx====AccessKeyId==" + AccessKeyId);
                                } catch (Exception e) {
                                    LogUtils.e("e==" + e.getMessage());
                                }
                            }
                            break;
                        default:
                            ToastUtils.showShort(msg);
                            break;
                    }
                }
            }

        });
    }

    /**
     * Asks for a crop output the size of the screen in pixels, e.g. 1080 × 2340 on such a display;
     * setWithOwnCrop(false) turns off TakePhoto's built-in crop screen.
     */
    private CropOptions getCropOptions() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        CropOptions.Builder builder = new CropOptions.Builder();
        //按屏幕宽高截取
        builder.setOutputX(displayMetrics.widthPixels).setOutputY(displayMetrics.heightPixels);
        builder.setWithOwnCrop(false);
        return builder.create();
    }

    /**
     * 配置压缩图片参数
     */
    private void configCompress(TakePhoto takePhoto) {
        // Limits are 600000 for size and 1400 for pixels; the ternary takes the larger of maxPixel
        // and maxPixel_h, here both 1400. enableReserveRaw(false) tells TakePhoto not to keep the
        // raw file.
        int maxSize = 600000;
        int maxPixel = 1400;
        int maxPixel_h = 1400;

        CompressConfig config;
        config = new CompressConfig.Builder()
                .setMaxSize(maxSize)
                .setMaxPixel(maxPixel >= maxPixel_h ? maxPixel : maxPixel_h)
                .enableReserveRaw(false)
                .create();
        takePhoto.onEnableCompress(config, true);
        Log.e("lordedex 拍照压缩", "-------------------");
    }

    //初始化WebViewClient
    public void initWebView() {
        //自定义 webview 跟状态栏有关的设置
        line_view = findViewById(R.id.line_view);
        // Binds the views, installs both client classes, starts loading url and then applies the
        // settings. It reads the url field as onCreate left it and the name field for the first
        // title.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        back_ib = (ImageButton) findViewById(R.id.back_ib);

        progressBar = (ProgressBar) findViewById(R.id.webview_progressbar);
        back_ib.setOnClickListener(this);
        share_right_title = findViewById(R.id.share_right_title);
        share_right_title.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.insure_top_title);
        titleView.setText(name);
        webView = (WebView) findViewById(R.id.webview);
        // Every navigation after this load goes through
        // SampleWebViewClient.shouldOverrideUrlLoading, which always returns true and loads
        // allowed URLs itself.
        webView.setWebViewClient(new SampleWebViewClient());
        webView.loadUrl(url);
        // LOAD_NO_CACHE, set just below, makes each page come from the network rather than the
        // HTTP cache.
        webSettings = webView.getSettings();
        //缓存模式
        /**
         * WebSettings.LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
         WebSettings.LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
         WebSettings.LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
         WebSettings.LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据
         */
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //https页面不加载http资源，带会话的页面与原生桥接不受注入
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, an HTTPS page may not load HTTP subresources; earlier versions
            // keep the WebView default.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Feeds page titles and load progress to the toolbar views.
        webView.setWebChromeClient(new SwipWebChromeClient());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // JavaScript is needed both by the page and for the javascript: callbacks this activity
        // loads into it.
        webSettings.setJavaScriptEnabled(true);
        /**
         * WebSettings.RenderPriority.High: 高渲染优先级
         * WebSettings.RenderPriority.NORMAL: 正常渲染
         * WebSettings.RenderPriority.LOW: 低渲染优先级
         */
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //启用 数据库 存储 API
        webView.getSettings().setDatabaseEnabled(true);
        //启用或禁用DOM，存储API缓存应用程序。
        webSettings.setDomStorageEnabled(true);
        //该方法用于设置是否支持缩放。
        webSettings.setSupportZoom(true);
        //该方法用于设置是否使用其内置的变焦机制。
        webSettings.setBuiltInZoomControls(true);
        //设置JavaScript是否可以打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        /**
         * 该方法用于设置WebView的页面的布局。SINGLE_COLUMN：在 webview 中，单列布局。
         */
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        /**
         *  设置字符编码
         */
        webSettings.setDefaultTextEncodingName("UTF-8");
        /**
         * 该方法用于设置WebView是否像一个普通Web浏览器一样使用 viewport ,包括支持 html viewport 属性( screen-density、width、initial-scale、 user-scalable ) 。
         */
        webSettings.setUseWideViewPort(true);
        /**
         * 缩放至屏幕的大小
         */
        webSettings.setLoadWithOverviewMode(true);
        /**
         * 该方法用于设置WebView的文字缩放百分比，这个方法接受一个整形值，代表文字需要缩放的程度。
         */
        //不随系统➕大
        webSettings.setTextZoom(100);

        // The app's own identifier string is appended to the WebView's default user agent with a
        // '|' separator, giving '<default UA>|<app UA>', so pages can tell they run inside the
        // app.
        String appUserAgent = TelephonyUtil.getNewUserAgent(WebViewThirdActivity.this);
        String userAgentString = webSettings.getUserAgentString();
        webSettings.setUserAgentString(userAgentString + "|" + appUserAgent);

        // Hardware acceleration is set on the whole window.
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // From API 17 on, page media may start playing without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
    }


    /**
     * Reachable from the /share-img link and from page script through 'nativeMethod'; calls from
     * script arrive on a WebView background thread, not the main thread. Shows a share board for
     * one image, which serves as its own thumbnail. Any exception is swallowed, so the page gets
     * no error.
     */
    @JavascriptInterface
    public void toShareImg(final String img) {
        try {
            ShareAction shareAction = new ShareAction(WebViewThirdActivity.this);
            UMImage image = new UMImage(WebViewThirdActivity.this, img);
            image.setThumb(image);
            // The board offers only WeChat chat and Moments.
            shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
            shareAction.withMedia(image);
            //监听函数可空，非空可接收到分享平台、分享状态回调
            shareAction.setCallback(shareListenerDemo);
            // The same board style is used by every share method here: circular items, title
            // shown, no cancel button, no indicator, white background.
            ShareBoardConfig config = new ShareBoardConfig();
            config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
            config.setTitleVisibility(true);
            config.setCancelButtonVisibility(false);
            config.setIndicatorVisibility(false);
            config.setShareboardBackgroundColor(Color.parseColor("#ffffff"));
            shareAction.open(config);
        } catch (Exception e) {
        }
    }


    /**
     * Expects a JSON string with title, desc, img and url; reachable from the /share-url link and
     * from page script. Malformed JSON or a missing field throws and is swallowed, so no board
     * appears. A completed share shows the success toast through shareListenerDemo.
     */
    @JavascriptInterface
    public void toShareUrl(final String shareJson) {
        try {
            JSONObject shareData = JSONObject.parseObject(shareJson);
            String title = shareData.getString("title");
            String desc = shareData.getString("desc");
            String img = shareData.getString("img");
            String url = shareData.getString("url");
            UMImage image = new UMImage(WebViewThirdActivity.this, img);//网络图片
            UMWeb web = new UMWeb(url);//链接
            web.setTitle(title);//标题
            web.setThumb(image);  //缩略图
            web.setDescription(desc);//描述
            ShareBoardConfig boardConfig=new ShareBoardConfig();
            boardConfig.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
            boardConfig.setTitleVisibility(true);
            boardConfig.setCancelButtonVisibility(false);
            boardConfig.setIndicatorVisibility(false);
            boardConfig.setShareboardBackgroundColor(Color.parseColor("#ffffff"));
            boardConfig.setCancelButtonVisibility(false);
            //分享网址
            ShareAction shareAction = new ShareAction(WebViewThirdActivity.this);
            shareAction.setDisplayList(SHARE_MEDIA.WEIXIN
                ,SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(web)
                //监听函数可空，非空可接收到分享平台、分享状态回调
                .setCallback(shareListenerDemo)
                .open(boardConfig);
        } catch (Exception e) {
        }
    }


    // img为分享出去预览图的网址
    private void toShareWebView(final String title, final String desc, String url, String img, String share_insurance, String share_referer_source) {
        // Stores the two extra values into fields, then shows the same link share board as
        // toShareUrl, built from explicit arguments.
        this.share_insurance = share_insurance;
        this.share_referer_source = share_referer_source;
        UMImage image = new UMImage(WebViewThirdActivity.this, img);//网络图片
        UMWeb web = new UMWeb(url);//链接
        web.setTitle(title);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(desc);//描述
        ShareBoardConfig boardConfig=new ShareBoardConfig();
        boardConfig.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
        boardConfig.setTitleVisibility(true);
        boardConfig.setCancelButtonVisibility(false);
        boardConfig.setIndicatorVisibility(false);
        boardConfig.setShareboardBackgroundColor(Color.parseColor("#ffffff"));
        boardConfig.setCancelButtonVisibility(false);
        //分享网址
        ShareAction shareAction = new ShareAction(WebViewThirdActivity.this);
        shareAction.setDisplayList(SHARE_MEDIA.WEIXIN
            , SHARE_MEDIA.WEIXIN_CIRCLE)
            .withMedia(web)
            //监听函数可空，非空可接收到分享平台、分享状态回调
            .setCallback(shareListenerDemo)
            .open(boardConfig);
    }

    // img为分享出去预览图的网址
    private void toShareMethod(final String title, final String desc, String url, String img) {
        // Used by the toolbar share text; unlike the other share methods it reports through
        // shareListener, which gives feedback only on failure.
        UMImage image = new UMImage(WebViewThirdActivity.this, img);//网络图片
        UMWeb web = new UMWeb(url);//链接
        web.setTitle(title);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(desc);//描述
        ShareBoardConfig boardConfig=new ShareBoardConfig();
        boardConfig.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
        boardConfig.setTitleVisibility(true);
        boardConfig.setCancelButtonVisibility(false);
        boardConfig.setIndicatorVisibility(false);
        boardConfig.setShareboardBackgroundColor(Color.parseColor("#ffffff"));
        boardConfig.setCancelButtonVisibility(false);
        //分享网址
        ShareAction shareAction = new ShareAction(WebViewThirdActivity.this);
        shareAction.setDisplayList(SHARE_MEDIA.WEIXIN
            ,SHARE_MEDIA.WEIXIN_CIRCLE)
            .withMedia(web)
            //监听函数可空，非空可接收到分享平台、分享状态回调
            .setCallback(shareListener)
            .open(boardConfig);

    }

    /**
     * Callback for image and link shares: only success gives feedback, a share-succeeded toast;
     * errors and cancels are silent.
     */
    private UMShareListener shareListenerDemo = new UMShareListener() {
        @Override
        public void onStart(final SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(final SHARE_MEDIA share_media) {
            ToastUtils.showShort("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }


    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so shares can complete and fire their listeners; super
        // keeps the base activity's handling.
        UMShareAPI.get(WebViewThirdActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opposite of shareListenerDemo: only errors give feedback.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(final SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(final SHARE_MEDIA share_media) {
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            ToastUtils.showShort("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };

    /**
     * Auth callback that reads screen_name, profile_image_url and openid from the result, checks
     * connectivity and shows a success toast; the values are only read, not stored or sent.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            LogUtils.e(" platform.getName() ==" + platform.getName());
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            LogUtils.e("dataJson == " + JSON.toJSONString(data));
            String screen_name = data.get("screen_name");
            String profile_image_url = data.get("profile_image_url");
            String openid = data.get("openid");
            int isNetConnect = InternetConnDetector.getInstance(mContext).isConnectingToInternet();
            //校验网络是否可用
            if (isNetConnect == 0) {
                ToastUtils.showShort("当前没有网络连接");
                return;
            }
            ToastUtils.showLong("微信授权成功");
            LogUtils.e("weiXinUrl == " + CacheDoubleUtils.getInstance().getString("weiXinUrl"));
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        }
    };

    /**
     * The WebView is detached from its parent before destroy(), and webView is nulled so later
     * callbacks that check 'webView != null' skip their page notices. Recording is stopped and
     * audio_key set to '1', so a recording result read while the flag is '1' is dropped instead of
     * uploaded. EventBus is unregistered last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // resumeTimers undoes any pauseTimers; WebView JavaScript timers are shared by all
            // WebViews in the process, so they are not left paused.
            webView.resumeTimers();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        // Clears the immersive bar settings that checkPro and the navigation handler applied to
        // this activity.
        ImmersionBar.with(this).reset();
        RecordManager.getInstance().stop();
        CacheDoubleUtils.getInstance().put("audio_key", "1");
        EventBus.getDefault().unregister(this);
    }

    /**
     * Pauses page activity such as media while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
    }

    /**
     * Besides resuming the WebView, delivers a pending WeChat auth code: when the cache holds a
     * non-empty 'authCode' and the device is online, the page's BindWX function receives it and
     * the cache entry is cleared, so it is delivered once. Offline, the code stays for a later
     * resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }

        //微信授权返回的code
        String authCode = CacheDoubleUtils.getInstance().getString("authCode");
        if (TextUtils.isEmpty(authCode)) {
            return;
        }

        int isNetConnect = InternetConnDetector.getInstance(this).isConnectingToInternet();
        //校验网络是否可用
        if (isNetConnect == 0) {
            return;
        }

        webView.loadUrl("javascript:BindWX('" + authCode + "')");
        LogUtils.e("authCode====" + authCode);
        CacheDoubleUtils.getInstance().put("authCode", "");


    }


    /**
     * Layout resource handed to the base class; initWebView looks up the toolbar, webview,
     * progress bar, divider and title ids in it, so they must exist there.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_third_webview;
    }

    /**
     * Toolbar back button: when the start URL itself uses the Alipay app scheme, WebView history
     * is cleared first, so the tap leaves the activity. Otherwise it steps back in WebView
     * history, or closes the page when there is none. The share text shares the start url with the
     * shareTitle, shareContent and shareImageUrl fields.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_ib) {
            if (url.startsWith("alipays://platformapi/startapp")) {
                webView.clearHistory();
            }

            if (webView.canGoBack()) {
                //后退
                webView.goBack();

            } else {
                // Calls the base class's onBackPressed, skipping this class's override, which
                // would repeat the history check.
                super.onBackPressed();
            }
        }

        if (v.getId() == R.id.share_right_title) {
            toShareMethod(shareTitle, shareContent, url, shareImageUrl);

        }
    }

    /**
     * System back goes through WebView history first; only when there is none does the activity
     * close.
     */
    @Override
    public void onBackPressed() {

        if (webView.canGoBack()) {
            //后退
            webView.goBack();

        } else {
            super.onBackPressed();
        }
    }

    /**
     * The back key is consumed only while WebView history exists; otherwise it falls through to
     * the default handling, which ends in onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) { //表示按返回键 && 表示页面可以返回上一步
            if (webView.canGoBack()) {
                //后退
                webView.goBack();

            } else {
                //关闭当前的页面
                finish();
            }
            return true;    //已处理
        }
        return super.onKeyDown(keyCode, event);//未处理 还是 返回给父类进行默认处理
    }

    private class SampleWebViewClient extends WebViewClient {

        /**
         * Any certificate error cancels the load; the user sees no prompt and the error handlers
         * below stay silent.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时不继续加载
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.e("shouldOverrideUrlLoading_url==" + url);
            // An empty URL closes the page.
            if (TextUtils.isEmpty(url)) {
                finish();
                return true;
            }
            Uri parse = Uri.parse(url.trim());
            // Every navigation except one carrying '/change-bar' resets the bar to the default
            // style, undoing earlier /change-bar colours; a bar change lasts until the next other
            // link.
            if (!url.contains("/change-bar")) {
                LogUtils.e("======默认是状态栏的=======");
                ImmersionBar.with(WebViewThirdActivity.this)
                    .reset()
                    .fitsSystemWindows(true)
                    .navigationBarColor(R.color.white)
                    .statusBarDarkFont(true)
                    .keyboardEnable(true)
                    .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                    .autoNavigationBarDarkModeEnable(true, 0.2f)
                    .init();
            }
            //判断是否为打电话
            if ("tel".equals(parse.getScheme())) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else if ("jyb-app".equals(parse.getScheme())) {
                LogUtils.e("SampleWebViewClient uri ==  " + parse);
                // Routing is by path only, as in checkPro; see there for how host and path split.
                String path = parse.getPath();
                LogUtils.e("path ==  " + path);
                switch (path) {
                    case "/app/home": //首页
                        Intent intent = new Intent();
                        intent.setClass(mContext, MainActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    case "/app/me":   //我的
                        Intent my_intent = new Intent();
                        my_intent.setClass(mContext, MainActivity.class);
                        my_intent.putExtra("action", "jyb-app://go/app/me");
                        startActivity(my_intent);
                        finish();
                        break;
                    case "/app/income": //昨日收益
                        Intent income_intent = new Intent();
                        income_intent.setClass(mContext, MainActivity.class);
                        income_intent.putExtra("action", "jyb-app://go/app/income");
                        startActivity(income_intent);
                        finish();
                        break;
                    case "/tel":
                        String phoneNumber = parse.getQueryParameter("number");
                        // Here the number is cached as 'popup_phoneNumber' and a bottom popup is
                        // shown; the page stays open.
                        CacheDoubleUtils.getInstance().put("popup_phoneNumber", phoneNumber);
                        new XPopup.Builder(mContext)
                            .dismissOnTouchOutside(true)
                            .dismissOnBackPressed(true)
                            .asCustom(new PhoneBottomPopup(mContext))
                            .show();
                        break;
                    case "/clean-cache":
                        ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
                        ToastUtils.showShort("缓存已清除");
                        finish();
                        break;
                    // Same parsing and styling rules as in checkPro, with two differences: every
                    // ImmersionBar chain starts with reset(), and a parse or apply failure is
                    // swallowed without restoring the default bar.
                    case "/change-bar":
                        String url_bar = parse.toString();
                        String change_url_bar = url_bar.contains("#") ? url_bar.replace("#", "%23") : url_bar;
                        Uri uri_bar = Uri.parse(change_url_bar.trim());
                        String data = uri_bar.getQueryParameter("data");
                        try {
                            JSONObject bar = JSONObject.parseObject(data);
                            Boolean hide = bar.getBoolean("hide");
                            Boolean border = bar.getBoolean("border");
                            JSONObject color = bar.getJSONObject("color");
                            String textC = color.getString("textC");
                            String bgColor = color.getString("bg");
                            String statusTextC = color.getString("statusTextC");
                            LogUtils.e("data == " + bar);
                            LogUtils.e("标题栏与状态栏背景色 bg == " + bgColor);
                            LogUtils.e(" 标题栏文字颜色 textC == " + textC);
                            LogUtils.e("状态栏文字颜色 statusTextC == " + statusTextC);
                            JSONObject rightArea = bar.getJSONObject("rightArea");
                            rightArea.getJSONArray("icon");
                            rightArea.getJSONArray("text");
                            LogUtils.e("uri ==" + uri_bar);
                            if (hide) {
                                LogUtils.e("hide====" + hide);
                                //隐藏toolbar
                                toolbar.setVisibility(View.GONE);
                                if ("black".equals(statusTextC)) {
                                    LogUtils.e("black hide====" + hide);
                                    ImmersionBar.with(mContext)
                                        .reset()
                                        .transparentStatusBar()
                                        .statusBarDarkFont(true)
                                        .fitsSystemWindows(true)
                                        .keyboardEnable(true)
                                        .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                                        .init();
                                } else {
                                    LogUtils.e("!black hide====" + hide);
                                    ImmersionBar.with(mContext)
                                        .reset()
                                        .transparentStatusBar()  //透明状态栏
                                        .fitsSystemWindows(true)
                                        .statusBarDarkFont(false)
                                        .keyboardEnable(true)
                                        .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                                        .init();
                                }
                            } else {
                                toolbar.setVisibility(View.VISIBLE);
                                if ("black".equals(statusTextC)) {
                                    if ((bgColor != null && bgColor.contains("#") && 9 == bgColor.length())) {
                                        toolbar.setBackgroundColor(Color.parseColor(bgColor));
                                        ImmersionBar.with(mContext)
                                            .reset()
                                            .statusBarColor(bgColor)
                                            .statusBarDarkFont(true)
                                            .fitsSystemWindows(true)
                                            .keyboardEnable(true)
                                            .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                                            .init();
                                    } else {
                                        ImmersionBar.with(mContext)
                                            .reset()
                                            .statusBarDarkFont(true)
                                            .fitsSystemWindows(true)
                                            .keyboardEnable(true)
                                            .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                                            .init();
                                    }
                                } else if ((bgColor != null && bgColor.contains("#") && 9 == bgColor.length())) {
                                    toolbar.setBackgroundColor(Color.parseColor(bgColor));
                                    ImmersionBar.with(mContext)
                                        .reset()
                                        .statusBarColor(bgColor)
                                        .statusBarDarkFont(false)
                                        .fitsSystemWindows(true)
                                        .keyboardEnable(true)
                                        .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                                        .init();
                                } else {
                                    ImmersionBar.with(mContext)
                                        .reset()
                                        .statusBarDarkFont(false)
                                        .fitsSystemWindows(true)
                                        .keyboardEnable(true)
                                        .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                                        .init();
                                }
                                LogUtils.e("length() == " + 9);
                                if ((textC != null && textC.contains("#") && 9 == textC.length())) {
                                    titleView.setTextColor(Color.parseColor(textC));
                                }
                            }
                            //嵌套的web页面上导航栏下的线与进度条的同步显示
                            if (border) {
                                line_view.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.VISIBLE);
                            } else {
                                line_view.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case "/enlarge-image":
                        try {
                            String imageUrl = parse.getQueryParameter("url");
                            ImageView imgView = new ImageView(mContext);   //单个图片放大
                            new XPopup.Builder(mContext)
                                .asImageViewer(imgView, imageUrl, new ImageLoader())
                                .show();
                        } catch (Exception e) {
                        }
                        break;
                    case "/web":  //新页面
                        String web_url = parse.getQueryParameter("url");
                        LogUtils.e("url====" + web_url);
                        Intent web_intent = new Intent();
                        web_intent.putExtra("pushUrl", UriTools.getUrl(web_url));
                        web_intent.setClass(mContext, MainActivity.class);
                        web_intent.putExtra("action", "jyb-app://go/app/web");
                        startActivity(web_intent);
                        ActivityUtils.finishActivity(WebViewThirdActivity.class);
                        ActivityUtils.finishActivity(MainActivity.class);
                        break;
                    case "/login":        //登录
                    case "/sign-out":  //退出登录重新登陆
                        Intent login_intent = new Intent(mContext, RegisterAndLoginActivity.class);
                        startActivity(login_intent);
                        break;
                    case "/kill-webview":
                        finish();
                        break;
                    case "/open-notice":       //查看系统通知是否开启
                        boolean opened = NotificationManagerCompat.from(mContext).areNotificationsEnabled();
                        if (!opened) {
                            PermissionUtils.launchAppDetailsSettings();
                        }
                        break;
                    case "/share-url":   //分享链接
                        try {
                            Boolean weixinAvilible_url = TelephonyUtil.isWeixinAvilible(mContext);
                            if (weixinAvilible_url) {
                                String url_url = parse.toString();
                                String change_url = url_url.contains("#") ? url_url.replace("#", "%23") : url_url;
                                Uri uri_url = Uri.parse(change_url.trim());
                                String data_url = uri_url.getQueryParameter("data");
                                toShareUrl(data_url);
                            } else {
                                ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
                                ToastUtils.showLong("请安装微信");
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case "/share-img":  //分享图片
                        try {
                            Boolean weixinAvilible_img = TelephonyUtil.isWeixinAvilible(mContext);
                            if (weixinAvilible_img) {
                                String img = parse.getQueryParameter("img");
                                toShareImg(img);
                            } else {
                                ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
                                ToastUtils.showLong("请安装微信");
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case "/oauth":   //微信授权
                        parse.getQueryParameter("callback_type");
                        String oauth_url = parse.getQueryParameter("url");
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "none";
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        Constants.wx_api.sendReq(req);
                        CacheDoubleUtils.getInstance().put("weiXinUrl", oauth_url);
                        break;
                    case "/save-img":   //保存图片
                        String img = parse.getQueryParameter("img");
                        Observable.create(new ObservableOnSubscribe<File>() {
                            @Override
                            public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                                emitter.onNext(Glide
                                    .with(mContext)
                                    .load(img)
                                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                    .get());
                                emitter.onComplete();
                            }
                        }).subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.newThread())
                            .subscribe(new Consumer<File>() {
                                @Override
                                public void accept(File downloaded) throws Exception {
                                    final File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                                    File appDir = new File(picturesDir, "picture_path");
                                    if (!appDir.exists()) {
                                        appDir.mkdirs();
                                    }
                                    String fileName = System.currentTimeMillis() + ".jpg";
                                    File file = new File(appDir, fileName);
                                    ImageUtils.copy(downloaded, file);
                                    ToastUtils.showLong("图片保存成功");
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable e) throws Exception {
                                    ToastUtils.showLong("图片保存失败");
                                }
                            });
                        break;
                    case "/contact_customer":
                    case "/contact-customer":
                        LogUtils.e("=============path========" + path);
                        try {
                            Map hashMap = new HashMap();
                            hashMap.clear();
                            String customerPhone = parse.getQueryParameter("phoneNumber");
                            String onlineUrl = parse.getQueryParameter("onlineUrl");
                            hashMap.put("phoneNumber", customerPhone);
                            hashMap.put("onlineUrl", onlineUrl);
                            String contactJson = JSON.toJSONString(hashMap);
                            LogUtils.e("contact_customer=====" + contactJson);
                            CacheDoubleUtils.getInstance().put("contact", contactJson);
                            // Posts the event that onpopEvent in this class turns into
                            // ServiceBottomPopup; the contact JSON is cached first, before the
                            // event is posted.
                            EventBus.getDefault().post("serviceBottomPopup_activity");
                        } catch (Exception e) {
                            LogUtils.e("e.getMessage() == " + e.getMessage());
                        }
                        break;
                    // Same flow as /uposs in checkPro, with the chooser popup built on mContext.
                    case "/uposs":
                        cut_image = parse.getQueryParameter("cut_image");
                        record_id = parse.getQueryParameter("record_id");
                        uploadOssTicket();
                        SelectHeadPicturePopup headPicturePopup = new SelectHeadPicturePopup(mContext);
                        headPicturePopup.showPopup(webView);
                        headPicturePopup.setOnClickFlagDialogListener(new SelectHeadPicturePopup.OnClickFlagDialogListener() {
                            @Override
                            public void getFlag(int flag) {
                                TakePhoto takePhoto = getTakePhoto();
                                photoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp/" + System.currentTimeMillis() + ".jpg");
                                if (!photoFile.getParentFile().exists()) photoFile.getParentFile().mkdirs();
                                //拍照时传值的uri
                                Uri imageUri = Uri.fromFile(photoFile);
                                //配置压缩
                                configCompress(takePhoto);
                                if (flag == 0) {
                                    //拍照
                                    if ("1".equals(cut_image)) {
                                        takePhoto.onPickFromCaptureWithCrop(imageUri, getCropOptions());
                                    } else {
                                        takePhoto.onPickFromCapture(imageUri);
                                    }
                                    headPicturePopup.dismiss();
                                } else if (flag == 1) {
                                    //从手机相册选择
                                    if ("1".equals(cut_image)) {
                                        takePhoto.onPickFromDocumentsWithCrop(imageUri, getCropOptions());
                                    } else {
                                        takePhoto.onPickFromGallery();
                                    }
                                    headPicturePopup.dismiss();
                                }
                            }
                        });
                        break;
                    // Stores record_id and starts recording only if every permission in the
                    // permissions array is granted; the page learns the outcome through
                    // app_record_notice.
                    case "/audio/record":  //录音功能
                        record_id = parse.getQueryParameter("record_id");
                        checkPermissions(parse);
                        LogUtils.e("record_id==" + record_id);
                        break;
                    case "/audio/pause": //暂停录音功能
                        record_id = parse.getQueryParameter("record_id");
                        // Pauses the recorder; record_id is refreshed, but no result file arrives
                        // until stop.
                        RecordManager.getInstance().pause();
                        break;
                    case "/audio/stop":  //停止录音功能
                        // audio_key is set to '0' before stop() so the result listener uploads the
                        // finished file rather than skipping it.
                        CacheDoubleUtils.getInstance().put("audio_key", "0");
                        record_id = parse.getQueryParameter("record_id");
                        RecordManager.getInstance().stop();
                        LogUtils.e("停止录音 path==" + path);
                        LogUtils.e("record_id==" + record_id);
                        break;
                    case "/check-auth":
                    default:
                        break;
                }
            } else if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://platformapi/startapp")
                       || url.startsWith("alipay://platformapi/startapp")) {

                // 微信支付跳转 weixin://wap/pay?xxxxx
                if (url.startsWith("weixin://wap/pay?")) {
                    // WeChat pay links open the WeChat app through ACTION_VIEW when it is
                    // installed; otherwise a centred toast asks the user to install it.
                    Boolean weixinAvilible = TelephonyUtil.isWeixinAvilible(mContext);
                    if (weixinAvilible) {
                        final Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } else {
                        ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
                        ToastUtils.showLong("请安装微信");
                    }

                }
                if (url.startsWith("alipays://platformapi/startapp")
                    || url.startsWith("alipay://platformapi/startapp")) {

                    LogUtils.e("view.loadUrl_xxxx_url==" + url);
                    Boolean aliPayInstalled = TelephonyUtil.isAliPayInstalled(mContext);
                    if (aliPayInstalled) {
                        try {
                            // Alipay links are parsed as intent URIs; with the BROWSABLE category
                            // added and the component cleared, the system resolves the target from
                            // the intent data rather than from a class named in the link. Parse or
                            // launch exceptions are swallowed.
                            Intent alipays_intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            alipays_intent.addCategory("android.intent.category.BROWSABLE");
                            alipays_intent.setComponent(null);

                            startActivity(alipays_intent);
                        } catch (Exception e) {
                        }
                    } else {
                        ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
                        ToastUtils.showLong("请安装支付宝");
                    }
                }
            } else if ("about:blank".equals(url)) {
                // about:blank is neither loaded nor handled here.
                LogUtils.e("(about:blank.equals(url)==" + url);
            } else {
                // Any other URL, http or otherwise, is loaded in this same WebView.
                view.loadUrl(url);
            }
            // Always true: the WebView does not navigate by itself, since this method has already
            // done whatever the URL needed.
            return true;
        }

        //校验录音权限，已授权则开始录音，否则提示
        private void checkPermissions(Uri parse) {
            // Requires every entry in permissions to be granted. Granted: a zero-delay post on the
            // current thread's looper (the UI thread for WebView callbacks) sends 'success' to the
            // page, refreshes record_id from the link and starts recording. Not granted: the page
            // gets 'fail' and a popup is shown; no permission request is made here.
            if (PermissionUtils.isGranted(permissions)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            String type_msg = "success";
                            webView.loadUrl("javascript:app_record_notice('" + type_msg + "')");
                            LogUtils.e("type == " + type_msg);
                        }
                        record_id = parse.getQueryParameter("record_id");
                        LogUtils.e("开始录音 ==== 开始录音");
                        RecordManager.getInstance().start();
                    }
                }, 0L);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            String type_msg = "fail";
                            webView.loadUrl("javascript:app_record_notice('" + type_msg + "')");
                            LogUtils.e("type == " + type_msg);
                        }
                        try {
                            // The popup cannot be dismissed with back, only by touching outside;
                            // errors while building or showing it are swallowed.
                            audioPermissionPopup = new XPopup.Builder(mContext)
                                .dismissOnBackPressed(false)
                                .dismissOnTouchOutside(true)
                                .asCustom(new WebviewAudioCenterPopup(mContext, "", "", "forceUpdate"));
                            audioPermissionPopup.show();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }

        /**
         * Once the payment result page enters history, earlier entries are cleared, so back from
         * it leaves the activity instead of returning into the payment pages.
         */
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            if (url != null && url.contains("yysx/pay-result")) {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtils.e("onPageStarted url==" + url);
        }

        /**
         * Landing on about:blank steps back to the previous page when possible; for any other URL
         * nothing is done here.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtils.e("onPageFinished url==" + url);
            if ("about:blank".equals(url)) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    super.onPageFinished(view, url);
                }
            }
        }

        /**
         * Both error callbacks are empty, so a failed load shows only what the WebView renders,
         * with no toast or page notice.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        }
    }

    /**
     * Mirrors page state into the toolbar: each received title replaces the title text, and load
     * progress drives the progress bar.
     */
    private class SwipWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            titleView.setText(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // At 100 the bar hides; any lower value shows it again, even after /change-bar hid it
            // with border=false.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }
    }

}
