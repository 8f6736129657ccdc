/*
 * Shows a centred popup explaining why the app needs storage, phone-state and camera permissions,
 * with a confirm button that opens the app's system settings page. Its size comes from the screen
 * width, and its text is built in onCreate from a grey SpannableTextView slice. Two private
 * helpers run the permission flow through PermissionUtils against the same four-permission array.
 * When permissions are missing they show a new instance of this popup and keep it in
 * basePopupView, so a later check on the same object can dismiss it. After a full grant they check
 * the network and show a toast when there is none.
 */
package com.lordedex.pharmacy.pop;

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

/**
 * 获取权限提示
 */
public class PersionFinalCenterPopup extends CenterPopupView implements View.OnClickListener, OnTextClick {
    private ImageView imageView;
    private static PersionFinalCenterPopup instance;
    private Button cancel_btn;
    private Button sure_btn;
    private String imageUrl = "";
    private String jumpUrl = "";
    private BasePopupView basePopupView;
    private Context context;
    private String flag;
    private SpannableTextView text_span;
    /**
     * Both protocol URLs are reassigned in onCreate from the application's model, so these initial
     * values only hold until the view is created.
     */
    private String protocolFirstUrl = "http://web.app.example/page/app/privacyPolicy.html";
    private String protocolSecondUrl = "https://test.app.example/legal-agreement/user-privacy-agreement";
    private ImageView no_button;
    private Button qualification_pop_sure_button;
    private Map<String, String> hashMap;
    /**
     * Shared by checkPermissions and requestAllPermissions; onGranted compares its length (4) with
     * the granted list, so adding an entry changes what counts as a full grant.
     */
    private String[] permissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.CAMERA"
    };

    /**
     * Leaves imageUrl and jumpUrl as empty strings and flag null.
     */
    public PersionFinalCenterPopup(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public PersionFinalCenterPopup(@NonNull Context context, String imageUrl, String jumpUrl) {
        super(context);
        this.imageUrl = imageUrl;
        this.jumpUrl = jumpUrl;
        this.context = context;
    }

    /**
     * The permission helpers use this constructor with empty URLs and the flag "forceUpdate" when
     * they show the popup again.
     */
    public PersionFinalCenterPopup(@NonNull Context context, String imageUrl, String jumpUrl, String flag) {
        super(context);
        this.imageUrl = imageUrl;
        this.jumpUrl = jumpUrl;
        this.context = context;
        this.flag = flag;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // These lookups resolve against the layout returned by getImplLayoutId, which the popup
        // base class inflates before onCreate runs.
        imageView = (ImageView) findViewById(R.id.bg_iv);
        cancel_btn = (Button) findViewById(R.id.cancel_btn);
        sure_btn = (Button) findViewById(R.id.sure_btn);
        cancel_btn.setOnClickListener(this);
        sure_btn.setOnClickListener(this);
        //设置协议链接
        if ("Debug".equals(MainApplication.getInstance().getModel())) {
            protocolFirstUrl = "http://web.app.example/page/app/privacyPolicy.html";
            protocolSecondUrl = "https://test.app.example/legal-agreement/user-privacy-agreement";
        } else {
            protocolFirstUrl = "http://web.app.example/page/app/privacyPolicy.html";
            protocolSecondUrl = "https://test.app.example/legal-agreement/user-privacy-agreement";
        }
        text_span = (SpannableTextView) findViewById(R.id.text_span);
        // A single plain slice in a grey text colour holds the whole explanation plus the settings
        // path where the user can grant the permissions.
        text_span.addSlice(new Slice
                .Builder("我们将获取手机存储权限用来存储图片信息,打电话权限来拨打客服电话,用相机权限扫描二维码，否则将无法使用相关功能。\r\n 设置路径:设置>应用>优药通>权限")
                .textColor(Color.parseColor("#999999"))
                .build());
        text_span.display();
        // Turns off long-press on the text so long taps do not start text actions.
        text_span.setLongClickable(false);
    }

    //协议点击事件
    @Override
    public void onTextClick(View view, Slice slice) {
        // Clears the tap highlight by painting the tapped view fully transparent.
        view.setBackgroundColor(Color.parseColor("#00000000"));
        // Slices are matched by exact text, including the book-title brackets; a slice with any
        // other text falls through both checks and nothing opens.
        if ("《优药通隐私政策》".equals(slice.getText())) {
            Intent intent = new Intent();
            intent.setClass(MainApplication.getContext(), WebViewThirdActivity.class);
            intent.putExtra("url", UriTools.getUrl(protocolFirstUrl));
            intent.putExtra("name", "优药通隐私政策");
            ActivityUtils.startActivity(intent);
        }
        if ("《优药通用户服务协议》".equals(slice.getText())) {
            Intent intent = new Intent();
            intent.setClass(MainApplication.getContext(), WebViewThirdActivity.class);
            intent.putExtra("url", UriTools.getUrl(protocolSecondUrl));
            intent.putExtra("name", "优药通用户服务协议");
            ActivityUtils.startActivity(intent);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                break;
            case R.id.sure_btn:
                // Sends the user to this app's system details page to grant permissions by hand,
                // then closes the popup.
                PermissionUtils.launchAppDetailsSettings();
                dismiss();
                break;
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.persion_register_login_center_popup;
    }


    @Override
    protected int getMaxWidth() {

        return ConvertUtils.dp2px(350);
    }

    @Override
    protected int getMaxHeight() {

        return ConvertUtils.dp2px(280);
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    @Override
    protected int getPopupWidth() {
        // On a 1080 px wide screen this gives 972 px.
        return (int) (ScreenUtils.getScreenWidth() * 0.9);
    }

    @Override
    protected int getPopupHeight() {
        // Height follows width at a 5:4 ratio, so the 972 px example width gives 1215 px.
        return (int) (getPopupWidth() * 1.25);
    }


    /**
     * On the granted branch, a popup this object showed earlier is dismissed only when the network
     * check passes; with no network, the toast appears and the popup stays.
     */
    private void checkPermissions() {
        if (PermissionUtils.isGranted(permissions)) {//判断是否已获取权限
            // A zero delay still defers the check to a later message on the calling thread's
            // looper, so this must be called on a thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    int netWorkStatus = InternetConnDetector.getInstance(context).isConnectingToInternet();
                    // A status of 0 is the only case treated as offline; every other value counts
                    // as connected.
                    if (netWorkStatus == 0) {
                        ToastUtils.showShort("当前没有网络连接");
                    } else if (basePopupView != null) {
                        basePopupView.dismiss();
                    }
                }
            }, 0);

        } else {
            HttpUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Back press and outside taps are both disabled, so this popup closes only
                        // through its own confirm button or a later dismiss call on basePopupView.
                        basePopupView = new XPopup.Builder(context)
                                .dismissOnBackPressed(false)
                                .dismissOnTouchOutside(false)
                                .asCustom(new PersionFinalCenterPopup(context, "", "", "forceUpdate"));
                        basePopupView.show();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    private void requestAllPermissions() {
        PermissionUtils.permission(permissions) //传入要申请的权限
                .rationale(new PermissionUtils.OnRationaleListener() {//权限被拒绝后再次申请
                    @Override
                    public void rationale(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest request) {
                        // Passing true asks PermissionUtils to request again after the user has
                        // denied once, instead of stopping at the rationale.
                        request.again(true);
                    }
                })
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        // Only a grant of every requested permission leads to the network check; a
                        // partial grant does nothing here.
                        if (permissions.length == permissionsGranted.size()) {//开启所有权限
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    int netWorkStatus = InternetConnDetector.getInstance(context).isConnectingToInternet();
                                    if (netWorkStatus == 0) {
                                        ToastUtils.showShort("当前没有网络连接");
                                    }
                                }
                            }, 0);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        // Any permission denied forever can no longer be requested in-app, so a
                        // non-cancelable dialog explains each permission and its button opens the
                        // app settings page.
                        if (!permissionsDeniedForever.isEmpty()) {
                            HttpUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(context)
                                            .setTitle("需要下列权限才可以正常使用app相关功能")
                                            .setMessage("打电话、拍照、存储\r\n" +
                                                    "打电话权限：用于拨打客服电话\r\n拍照权限：用于拍照上传图片\r\n存储权限：缓存图片，节省流量消耗")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    PermissionUtils.launchAppDetailsSettings();
                                                }
                                            }).setCancelable(false)
                                            .show();
                                }
                            });
                        } else {
                            HttpUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // For ordinary denials the same popup is shown, but unlike
                                        // in checkPermissions the back key may close it.
                                        basePopupView = new XPopup.Builder(context)
                                                .dismissOnBackPressed(true)
                                                .dismissOnTouchOutside(false)
                                                .asCustom(new PersionFinalCenterPopup(context, "", "", "forceUpdate"));
                                        basePopupView.show();
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    }
                }).theme(new PermissionUtils.ThemeCallback() {
            // Leaves the permission request's transparent activity with the library's default
            // look.
            @Override
            public void onActivityCreate(Activity activity) {

            }
        }).request();
    }


}
