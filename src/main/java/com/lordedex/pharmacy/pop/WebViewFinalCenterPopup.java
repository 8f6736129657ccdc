/*
 * Shows a centered dialog that tells the user which permissions the app needs and where to turn
 * them on in system settings. The layout comes from getImplLayoutId. onCreate wires the two
 * buttons and fills in the grey notice text. onClick then either opens the app's page in system
 * settings and closes, or just closes. The size is derived from the screen: the width is 90% of
 * the screen width, the height is 1.25 times that width, and getMaxWidth and getMaxHeight give
 * dp-based limits. WebviewAudioCenterPopup builds this popup with the flag "forceUpdate" once a
 * permission has been denied with "don't ask again".
 */
package com.lordedex.pharmacy.pop;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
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

public class WebViewFinalCenterPopup extends CenterPopupView implements View.OnClickListener, OnTextClick {
    /**
     * The one-argument constructor leaves imageUrl and jumpUrl as empty strings; the other
     * constructors store whatever the caller passes, which may be null.
     */
    private String imageUrl = "";
    private String jumpUrl = "";
    private Map<String, String> hashMap;
    private ImageView imageView;
    private ImageView no_button;
    /**
     * These are the default link targets; onCreate assigns both again before any text click can
     * read them, and onTextClick passes them through UriTools.getUrl.
     */
    private String protocolFirstUrl ="http://web.pharmacy.example/page/app/privacyPolicy.html";
    private String protocolSecondUrl ="https://app-test.pharmacy.example/legal-agreement/user-privacy-agreement";
    private SpannableTextView text_span;
    private String[]permissions={ Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE,Manifest.permission.CAMERA};
    private Context context;
    private BasePopupView basePopupView;
    private static WebViewFinalCenterPopup instance;
    private Button cancel_btn,sure_btn;
    private Button qualification_pop_sure_button;
    private String flag;
    public WebViewFinalCenterPopup(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public WebViewFinalCenterPopup(@NonNull Context context, String imageUrl, String jumpUrl) {
        super(context);
        this.imageUrl = imageUrl;
        this.jumpUrl = jumpUrl;
        this.context = context;
    }

    /**
     * This is the only constructor that sets flag; WebviewAudioCenterPopup calls it with empty
     * image and jump strings and "forceUpdate".
     */
    public WebViewFinalCenterPopup(@NonNull Context context, String imageUrl, String jumpUrl,String flag) {
        super(context);
        this.imageUrl = imageUrl;
        this.jumpUrl = jumpUrl;
        this.context = context;
        this.flag=flag;
    }

    /**
     * super.onCreate() must run first so the layout from getImplLayoutId is in place for
     * findViewById. If an id is missing from that layout, the setOnClickListener calls throw
     * NullPointerException.
     */
    @Override
    protected void onCreate() {
        super.onCreate();
        imageView = findViewById(R.id.bg_iv);
        cancel_btn =findViewById(R.id.cancel_btn);
        sure_btn =findViewById(R.id.sure_btn);
        cancel_btn.setOnClickListener(this);
        sure_btn.setOnClickListener(this);
        // The literal is the receiver of equals, so a null model string falls through to the else
        // branch instead of throwing.
        if ("Debug".equals(MainApplication.getInstance().getModel())) {  //调试站点地址
            protocolFirstUrl = "http://web.pharmacy.example/page/app/privacyPolicy.html";
            protocolSecondUrl = "https://app-test.pharmacy.example/legal-agreement/user-privacy-agreement";
        } else {                                          //正式站点地址
            protocolFirstUrl = "http://web.pharmacy.example/page/app/privacyPolicy.html";
            protocolSecondUrl = "https://app-test.pharmacy.example/legal-agreement/user-privacy-agreement";
        }

        text_span = findViewById(R.id.text_span);

        // The notice is a single grey slice with no setOnTextClick, and its \r\n pairs split it
        // into the request sentence and two settings-path lines.
        text_span.addSlice(new Slice.Builder("我们将获取手机录音以及存储权限," +
                "使用麦克风录制音频，否则将无法使用相关功能。\r\n" +
                " 设置路径:设置>应用管理>健易保>权限>麦克风\r\n" +
                " 设置路径:设置>应用管理>健易保>权限>存储空间")
                .textColor(Color.parseColor("#999999"))
                .build());

    // Slices must be added before display() renders them.
    text_span.display();
        text_span.setLongClickable(false);
    }

    /**
     * The target is chosen by exact text equality with the two bracketed titles, so a slice whose
     * text differs by even one character opens nothing. Each match starts WebViewThirdActivity
     * with the page address under "url" and a page title under "name".
     */
    @Override
    public void onTextClick(View view, Slice slice) {
        view.setBackgroundColor(Color.parseColor("#00000000"));  //此处由系统默认长按颜色更改设置透明
        if ("《健易保隐私政策》".equals(slice.getText())) {
            Intent intent = new Intent();
            // The Intent is built on the application context and launched through
            // ActivityUtils.startActivity, so the popup does not pass an activity reference of its
            // own.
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
     * Dispatches on the clicked view id; only sure_btn and cancel_btn get this listener in
     * onCreate. Confirm opens this app's details page in system settings with
     * launchAppDetailsSettings and then dismisses, so the popup is gone when the user returns.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sure_btn:
                PermissionUtils.launchAppDetailsSettings();
                dismiss();
                break;
            case R.id.cancel_btn:
                dismiss();
                break;
        }
    }

    private void checkPermissions(){
        if (PermissionUtils.isGranted(permissions)){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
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
                    try {
                        basePopupView=new XPopup.Builder(context)
                                .dismissOnBackPressed( false ) // 按退出键是否关闭弹窗
                                .dismissOnTouchOutside( false ) // 点击外部是否关闭弹窗
                                .asCustom(new WebViewFinalCenterPopup(context,  "", "","forceUpdate"));
                        basePopupView.show();
                    }catch (Exception e){
                    }
                }
            });
        }
    }
    private void requestAllPermissions() {
        PermissionUtils.permission(permissions).rationale(new PermissionUtils.OnRationaleListener() {
            @Override
            public void rationale(UtilsTransActivity activity, ShouldRequest shouldRequest) {
                shouldRequest.again(true);
            }
        }).callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> granted) {
                if(permissions.length == granted.size()) {            //正确返回所有获得的权限值
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (InternetConnDetector.getInstance(context).isConnectingToInternet() == 0) {
                                ToastUtils.showShort("当前没有网络连接");
                            }
                        }
                    }, 0);
                }
            }
            @Override
            public void onDenied(List<String> deniedForever, List<String> denied){
                if(!deniedForever.isEmpty()) { //失败时返回拒绝拒绝权限并且点击不再提示时值
                    HttpUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(context)
                                    .setTitle("需要下列权限才可以正常使用app相关功能")
                                    .setMessage("打电话、拍照、存储\r\n打电话权限：用于拨打客服电话\r\n拍照权限：用于拍照上传图片\r\n存储权限：缓存图片，节省流量消耗")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            PermissionUtils.launchAppDetailsSettings();
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        }
                    });
                }else{                      //失败时返回所有拒绝权限值(不是上面拒绝权限并且点击不再提示时值)
                    HttpUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                basePopupView=new XPopup.Builder(context)
                                        .dismissOnBackPressed(true) // 按退出键是否关闭弹窗
                                        .dismissOnTouchOutside( false ) // 点击外部是否关闭弹窗
                                        .asCustom(new WebViewFinalCenterPopup(context,  "", "","forceUpdate"));
                                basePopupView.show();
                            }catch (Exception e){
                            }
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

    /**
     * Returns 350 dp converted to pixels, which is 1050 px at density 3.0.
     */
    @Override
    protected int getMaxWidth() {
        return  ConvertUtils.dp2px(350);
    }

    @Override
    protected int getMaxHeight() {
        // 280 dp, or 840 px at density 3.0.
        return  ConvertUtils.dp2px(280);
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    /**
     * Returns 90% of the screen width in pixels, truncated to an int; a 1080 px wide screen gives
     * 972.
     */
    @Override
    protected int getPopupWidth() {
        return (int) (ScreenUtils.getScreenWidth() * 0.9);
    }

    /**
     * Built on getPopupWidth, so the 1.25 ratio holds: a width of 972 gives a height of 1215,
     * which is above the 840 px that getMaxHeight returns at density 3.0.
     */
    @Override
    protected int getPopupHeight() {
        return (int) (getPopupWidth() * 1.25);
    }

    /**
     * The inflated layout must contain the ids bg_iv, cancel_btn, sure_btn and text_span that
     * onCreate looks up.
     */
    @Override
    protected int getImplLayoutId() {
        return R.layout.webview_center_popup;
    }


}
