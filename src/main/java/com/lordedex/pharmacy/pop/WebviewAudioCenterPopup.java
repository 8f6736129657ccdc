/*
 * Shows a centered consent dialog with links to the privacy policy and user service agreement
 * pages, and on confirm checks and requests storage and microphone permissions. onCreate builds
 * the text from five slices; two of them are clickable titles that onTextClick turns into
 * WebViewThirdActivity launches. Confirm runs checkPermissions, then requestAllPermissions, then
 * dismisses, and the permission results arrive later through PermissionUtils callbacks that use
 * the saved context. A full grant with a network connection posts "init_flag" on EventBus, a
 * permanent denial shows WebViewFinalCenterPopup, and cancel posts "pop_flush". The popup stays
 * registered with EventBus from onCreate until onDismiss.
 */
package com.lordedex.pharmacy.pop;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.activity.webview.WebViewThirdActivity;
import com.lordedex.pharmacy.application.MainApplication;
import com.lordedex.pharmacy.util.InternetConnDetector;
import com.lordedex.pharmacy.util.UriTools;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.lzy.okgo.utils.HttpUtils;
import com.mpt.android.stv.Slice;
import com.mpt.android.stv.SpannableTextView;
import com.mpt.android.stv.callback.OnTextClick;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebviewAudioCenterPopup extends CenterPopupView implements View.OnClickListener, OnTextClick {
    private String imageUrl = "";
    private String jumpUrl = "";
    private Map<String, String> hashMap;
    private ImageView imageView;
    private ImageView no_button;
    private String protocolFirstUrl ="http://web.pharmacy.example/page/app/privacyPolicy.html";
    private String protocolSecondUrl ="https://app-test.pharmacy.example/legal-agreement/user-privacy-agreement";
    private SpannableTextView text_span;
    /**
     * Holds three permissions. onGranted compares this length with the size of the granted list,
     * so adding or removing an entry changes what counts as a full grant.
     */
    private String[]permissions={ Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO};
    private Context context;
    /**
     * Only the permanent-denial branch of onDenied sets this; checkPermissions dismisses it when
     * it is non-null and the device is online.
     */
    private BasePopupView basePopupView;
    private static WebviewAudioCenterPopup instance;
    private Button cancel_btn,sure_btn;
    private Button qualification_pop_sure_button;
    private String flag;
    public WebviewAudioCenterPopup(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public WebviewAudioCenterPopup(@NonNull Context context, String imageUrl, String jumpUrl) {
        super(context);
        this.imageUrl = imageUrl;
        this.jumpUrl = jumpUrl;
        this.context = context;
    }

    public WebviewAudioCenterPopup(@NonNull Context context, String imageUrl, String jumpUrl,String flag) {
        super(context);
        this.imageUrl = imageUrl;
        this.jumpUrl = jumpUrl;
        this.context = context;
        this.flag=flag;
    }

    /**
     * super.onCreate() must run first so the layout from getImplLayoutId is in place; a missing id
     * makes the following setOnClickListener calls throw NullPointerException.
     */
    @Override
    protected void onCreate() {
        super.onCreate();
        imageView = findViewById(R.id.bg_iv);
        cancel_btn =findViewById(R.id.cancel_btn);
        sure_btn =findViewById(R.id.sure_btn);
        cancel_btn.setOnClickListener(this);
        sure_btn.setOnClickListener(this);
        // Comparing from the literal side keeps a null model string from throwing; null goes to
        // the else branch.
        if ("Debug".equals(MainApplication.getInstance().getModel())) {  //调试站点地址
            protocolFirstUrl = "http://web.pharmacy.example/page/app/privacyPolicy.html";
            protocolSecondUrl = "https://app-test.pharmacy.example/legal-agreement/user-privacy-agreement";
        } else {                                          //正式站点地址
            protocolFirstUrl = "http://web.pharmacy.example/page/app/privacyPolicy.html";
            protocolSecondUrl = "https://app-test.pharmacy.example/legal-agreement/user-privacy-agreement";
        }

        text_span = findViewById(R.id.text_span);

        // Slices render in insertion order: a grey lead-in, the blue clickable policy title, a
        // grey joiner, the blue clickable agreement title, and the grey permission explanation.
        text_span.addSlice(new Slice.Builder("请阅读并同意")
                .textColor(Color.parseColor("#999999"))
                .build());
        // This text must stay exactly equal to the string tested in onTextClick, brackets
        // included, or clicking it does nothing.
        text_span.addSlice(new Slice.Builder("《健易保隐私政策》")
                .setOnTextClick(this)
                .backgroundColor(Color.parseColor("#00000000"))
                .textColor(Color.parseColor("#4E73FF"))
                .build());
        text_span.addSlice(new Slice.Builder("及").textColor(Color.parseColor("#999999")).build());
        text_span.addSlice(new Slice.Builder("《健易保用户服务协议》")
                .setOnTextClick(this)
                .textColor(Color.parseColor("#4E73FF"))
                .build());
        text_span.addSlice(new Slice.Builder("，我们获取麦克风权限、SD卡读写的权限进行录音和存储录音，否则将无法使用相关功能。")
                .textColor(Color.parseColor("#999999"))
                .build());

        text_span.display();
        text_span.setLongClickable(false);

        // Registered here and unregistered in onDismiss. EventBus throws if the same object
        // registers again while it is still registered, and it accepts the registration only
        // because onpopEvent carries @Subscribe.
        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters on each dismiss, balancing the registration made in onCreate.
     */
    @Override
    protected void onDismiss() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onTextClick(View view, Slice slice) {
        view.setBackgroundColor(Color.parseColor("#00000000"));  //此处由系统默认长按颜色更改设置透明
        if ("《健易保隐私政策》".equals(slice.getText())) {
            Intent intent = new Intent();
            intent.setClass(MainApplication.getContext(), WebViewThirdActivity.class);
            intent.putExtra("url", UriTools.getUrl(protocolFirstUrl));
            intent.putExtra("name", "健易保隐私政策");
            ActivityUtils.startActivity(intent);
        }

        if ("《健易保用户服务协议》".equals(slice.getText())) {
            Intent intent = new Intent();
            intent.setClass(MainApplication.getContext(), WebViewThirdActivity.class);
            intent.putExtra("url", UriTools.getUrl(protocolSecondUrl));
            intent.putExtra("name", "健易保用户服务协议");
            ActivityUtils.startActivity(intent);
        }
    }
    /**
     * Confirm calls checkPermissions before requestAllPermissions and then dismisses; the work
     * they queue runs after the dismiss, through the saved context rather than this popup's views.
     * Cancel posts "pop_flush" before dismiss(), while this popup is still registered, so its own
     * onpopEvent also receives it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sure_btn:
                checkPermissions();
                requestAllPermissions();
                dismiss();
                break;
            case R.id.cancel_btn:
                EventBus.getDefault().post("pop_flush");
                dismiss();

                break;
        }
    }

    /**
     * isGranted is true only when every entry in permissions is granted. The zero-delay post
     * queues the network check on the current thread's Looper, so it runs after the click
     * handling, including dismiss(), has finished.
     */
    private void checkPermissions(){
        if (PermissionUtils.isGranted(permissions)){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A result of 0 from isConnectingToInternet is treated as no connection; any
                    // other value counts as online.
                    if(InternetConnDetector.getInstance(context).isConnectingToInternet() == 0){
                        ToastUtils.showShort("当前没有网络连接");
                    }else{
                        if(basePopupView != null)
                            basePopupView.dismiss();
                    }
                }
            },0);
        }else {  //未取得必要权限
            HttpUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }
    /**
     * The rationale handler always answers again(true), so the request goes ahead after a
     * rationale. Results arrive through FullCallback: onGranted receives the granted list, and
     * onDenied receives the permanently denied list and the other denied list.
     */
    private void requestAllPermissions() {
        PermissionUtils.permission(permissions).rationale(new PermissionUtils.OnRationaleListener() {
            @Override
            public void rationale(UtilsTransActivity activity, ShouldRequest shouldRequest) {
                shouldRequest.again(true);
            }
        }).callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> granted) {
                // Only a full grant continues: with three permissions requested, a granted list of
                // size 3 proceeds, while size 2 does nothing here.
                if(permissions.length == granted.size()) {            //正确返回所有获得的权限值
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (InternetConnDetector.getInstance(context).isConnectingToInternet() == 0) {
                                    ToastUtils.showShort("当前没有网络连接");

                            }else {
                                // Posted only when all permissions are granted and the device is
                                // online; any EventBus subscriber to String events receives it.
                                EventBus.getDefault().post("init_flag");
                                LogUtils.e("init_flag ==init_flag");
                            }
                        }
                    }, 0);
                }
            }
            @Override
            public void onDenied(List<String> deniedForever, List<String> denied){
                // deniedForever holds permissions refused with "don't ask again", which a new
                // request cannot bring back, so the user is shown WebViewFinalCenterPopup, whose
                // confirm button opens the app's settings page.
                if(!deniedForever.isEmpty()) { //失败时返回拒绝拒绝权限并且点击不再提示时值
                    HttpUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The back key cannot close this nested popup, but a touch outside
                                // can. The reference is kept in basePopupView so checkPermissions
                                // can dismiss it later.
                                basePopupView=new XPopup.Builder(context)
                                        .dismissOnBackPressed( false ) // 按退出键是否关闭弹窗
                                        .dismissOnTouchOutside( true ) // 点击外部是否关闭弹窗
                                        .asCustom(new WebViewFinalCenterPopup(context,  "", "","forceUpdate"));
                                basePopupView.show();
                            }catch (Exception e){
                            }
                        }
                    });
                }else{                      //失败时返回所有拒绝权限值(不是上面拒绝权限并且点击不再提示时值)
                    HttpUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        }).theme(new PermissionUtils.ThemeCallback() {
            @Override
            public void onActivityCreate(Activity activity) {
            }
        }).request();
    }

    @Override
    protected int getMaxWidth() {
        // Returns 350 dp in pixels, which is 1050 px at density 3.0.
        return  ConvertUtils.dp2px(350);
    }

    @Override
    protected int getMaxHeight() {
        // Returns 300 dp, which is 900 px at density 3.0. The 1.25 ratio in getPopupHeight gives
        // 1215 px on a 1080 px wide screen, above this value.
        return  ConvertUtils.dp2px(300);
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    @Override
    protected int getPopupWidth() {
        // Returns 90% of the screen width, truncated to an int; 1080 px gives 972.
        return (int) (ScreenUtils.getScreenWidth() * 0.9);
    }

    @Override
    protected int getPopupHeight() {
        return (int) (getPopupWidth() * 1.25);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.webview_audio_center_popup;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onpopEvent(String str){
    }
}
