/*
 * Shows a centered popup asking for camera access, with two agreement links and a camera notice as
 * its closing text. onCreate binds the buttons and builds the linked text, and onTextClick opens
 * the tapped agreement in WebViewThirdActivity. Accepting starts requestAllPermissions, closes the
 * popup, stores a permission value through ProfileManager and runs InitUtils.init; cancelling only
 * closes it. The request callbacks then check connectivity, re-show this popup, or send the user
 * to the app's settings page through an AlertDialog. Height follows width at 1.25 times.
 */
package com.lordedex.pharmacy.pop;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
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
import com.lordedex.pharmacy.manager.ProfileManager;
import com.lordedex.pharmacy.util.InitUtils;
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

public class PersionSmallCenterPopup extends CenterPopupView implements View.OnClickListener, OnTextClick {

    private static PersionSmallCenterPopup instance;

    private Button qualification_pop_sure_button;

    private String imageUrl = "";
    private String jumpUrl = "";
    private String protocolFirstUrl = "http://web.health-shop.example/page/app/privacyPolicy.html";
    private String protocolSecondUrl = "https://app-test.health-shop.example/legal-agreement/user-privacy-agreement";
    private Map<String, String> hashMap;
    /**
     * Holds the last popup shown by checkPermissions or by the ordinary-denial path, so the
     * granted paths can dismiss it; it stays null until one is shown.
     */
    private BasePopupView basePopupView;
    private ImageView no_button;
    /**
     * Only the camera permission is requested here, so the full-grant check in onGranted needs
     * exactly one granted entry.
     */
    private String[] permissions = {Manifest.permission.CAMERA};
    /**
     * The AlertDialog built in onDenied uses this context, so the context passed in must be one
     * that can host a dialog, such as an Activity.
     */
    private Context context;
    private ImageView imageView;
    private String flag;

    public PersionSmallCenterPopup(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public PersionSmallCenterPopup(@NonNull Context context, String imageUrl, String jumpUrl) {
        super(context);
        this.imageUrl = imageUrl;
        this.jumpUrl = jumpUrl;
        this.context = context;
    }

    /**
     * The popups this class creates use this form with empty URLs and flag "forceUpdate"; the
     * shorter forms leave flag null.
     */
    public PersionSmallCenterPopup(@NonNull Context context, String imageUrl, String jumpUrl, String flag) {
        super(context);
        this.imageUrl = imageUrl;
        this.jumpUrl = jumpUrl;
        this.context = context;
        this.flag = flag;
    }


    @Override
    protected void onCreate() {
        super.onCreate();
        // Each id looked up here must exist in persion_center_popup; if cancel_btn or sure_btn is
        // missing, findViewById returns null and the setOnClickListener call below throws.
        imageView = findViewById(R.id.bg_iv);
        cancel_btn = findViewById(R.id.cancel_btn);
        sure_btn = findViewById(R.id.sure_btn);
        cancel_btn.setOnClickListener(this);
        sure_btn.setOnClickListener(this);


        // Picks the two addresses onTextClick opens from the model the application reports; both
        // branches assign the same pair, so "Debug" or not gives the same pages.
        if ("Debug".equals(MainApplication.getInstance().getModel())) {//调试
            protocolFirstUrl = "http://web.health-shop.example/page/app/privacyPolicy.html";
            protocolSecondUrl = "https://app-test.health-shop.example/legal-agreement/user-privacy-agreement";
        } else {
            protocolFirstUrl = "http://web.health-shop.example/page/app/privacyPolicy.html";
            protocolSecondUrl = "https://app-test.health-shop.example/legal-agreement/user-privacy-agreement";
        }


        // Slices are appended in reading order and rendered by display(); only the two bracketed
        // titles route taps to onTextClick, and the last slice carries the camera notice.
        text_span = findViewById(R.id.text_span);

        text_span.addSlice(new Slice.Builder("请阅读并同意")
                .textColor(Color.parseColor("#999999"))
                .build());
        // This title must stay identical to the literal compared in onTextClick, since taps are
        // routed by slice text.
        text_span.addSlice(new Slice.Builder("《安心药隐私政策》")
                .setOnTextClick(this)
                .backgroundColor(Color.parseColor("#00000000"))

                .textColor(Color.parseColor("#4E73FF"))
                .build());
        text_span.addSlice(new Slice.Builder("及")
                .textColor(Color.parseColor("#999999"))
                .build());

        text_span.addSlice(new Slice.Builder("《安心药用户服务协议》")
                .setOnTextClick(this)
                .textColor(Color.parseColor("#4E73FF"))
                .build());
        text_span.addSlice(new Slice.Builder("，我们将获取手机相机权限，否则将无法使用相机功能")
                .textColor(Color.parseColor("#999999"))
                .build());
        text_span.display();
        //可选。取消SpannableTextView的长按事件。
        text_span.setLongClickable(false);
    }


    private ImageView no_button_iv;
    private Button cancel_btn;
    private Button sure_btn;
    private SpannableTextView text_span;
    private String isClose = "";
    private String type = "";
    private String isExternal = "";
    private String isPopoverShare = "";
    private String content = "";
    private String shareTitle = "";
    private String shareContent = "";
    private String shareImageUrl = "";
    private String popup_name = "";

    @Override
    public void onTextClick(View view, Slice slice) {
        // Resets the tapped view's background to fully transparent on every link tap.
        view.setBackgroundColor(Color.parseColor("#00000000"));
        // Independent ifs on the exact slice text; text matching neither title starts no activity.
        if ("《安心药隐私政策》".equals(slice.getText())) {
            Intent intent = new Intent();
            intent.setClass(MainApplication.getContext(), WebViewThirdActivity.class);
            // The address passes through UriTools.getUrl before going into the "url" extra; "name"
            // carries the title without brackets.
            intent.putExtra("url", UriTools.getUrl(protocolFirstUrl));
            intent.putExtra("name", "安心药隐私政策");
            ActivityUtils.startActivity(intent);
        }
        if ("《安心药用户服务协议》".equals(slice.getText())) {
            Intent intent = new Intent();
            intent.setClass(MainApplication.getContext(), WebViewThirdActivity.class);
            intent.putExtra("url", UriTools.getUrl(protocolSecondUrl));
            intent.putExtra("name", "安心药用户服务协议");
            ActivityUtils.startActivity(intent);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Cancelling only closes the popup: no flag is stored and no permission is requested.
            case R.id.cancel_btn:
                dismiss();
                break;
            case R.id.sure_btn:
                // The request is started before dismiss(); its callbacks use only the stored
                // context and basePopupView fields, not this popup's views, so they can still act
                // after it closes.
                requestAllPermissions();
                dismiss();
                // The flag and InitUtils.init run right after the request is started, without
                // waiting for the user's answer, which arrives later through the FullCallback in
                // requestAllPermissions.
                ProfileManager.getInstance().setKeyPermissionFlag(context, "permission");
                InitUtils.init(context);

                break;
        }
    }

    //检查网络，检查权限等等

    private void checkPermissions() {
        if (PermissionUtils.isGranted(permissions)) {
            // A zero delay still defers the check to a later message on the calling thread's
            // looper; new Handler() needs that thread to have a looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // A result of 0 is treated as offline and only shows a toast; any other value
                    // dismisses basePopupView when one exists.
                    if (InternetConnDetector.getInstance(context).isConnectingToInternet() == 0) {
                        ToastUtils.showShort("当前没有网络连接");
                        return;
                    } else if (basePopupView != null) {
                        basePopupView.dismiss();
                    }
                }
            }, 0);

        } else {
            HttpUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The re-shown popup uses the application context, can be closed with Back but
                    // not by touching outside; exceptions while building or showing it are caught
                    // and dropped, leaving nothing on screen.
                    try {
                        basePopupView = new XPopup.Builder(MainApplication.getContext())
                                .dismissOnBackPressed(true)
                                .dismissOnTouchOutside(false)
                                .asCustom(new PersionSmallCenterPopup(context, "", "", "forceUpdate"));
                        basePopupView.show();
                    } catch (Exception e) {

                    }
                }
            });
        }
    }


    /**
     * Requests the camera permission and routes the outcome: granted leads to a connectivity
     * check, forever denied to a settings dialog, and an ordinary denial to a fresh instance of
     * this popup.
     */
    private void requestAllPermissions() {
        PermissionUtils.permission(permissions)
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                        // When a rationale is due, the request is repeated at once without showing
                        // any explanation first.
                        shouldRequest.again(true);
                    }
                })
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        // With the single camera entry the check needs one granted permission;
                        // online it dismisses any popup stored in basePopupView, offline it only
                        // shows a toast.
                        if (permissions.length == permissionsGranted.size()) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if (InternetConnDetector.getInstance(context).isConnectingToInternet() == 0) {
                                        ToastUtils.showShort("当前没有网络连接");
                                        return;
                                    } else if (basePopupView != null) {
                                        basePopupView.dismiss();
                                    }
                                }
                            }, 0);

                        }

                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        // A forever-denied list, even alongside ordinary denials, leads to an
                        // AlertDialog instead of this popup; setCancelable(false) keeps Back and
                        // outside taps from closing it, so its positive button, which opens the
                        // app details settings, is the way out.
                        if (!permissionsDeniedForever.isEmpty()) {
                            HttpUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder
                                            .setTitle("需要下列权限才可以正常使用扫码功能")
                                            .setMessage("相机\r\n路径:设置>应用>安心药>权限")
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
                        } else {
                            // Only ordinary denials re-show this popup, built with the application
                            // context and flag "forceUpdate".
                            HttpUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        basePopupView = new XPopup.Builder(MainApplication.getContext())
                                                .dismissOnBackPressed(true)
                                                .dismissOnTouchOutside(false)
                                                .asCustom(new PersionSmallCenterPopup(context, "", "", "forceUpdate"));
                                        basePopupView.show();
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        }
                    }
                })
                .theme(new PermissionUtils.ThemeCallback() {
                    @Override
                    public void onActivityCreate(Activity activity) {
                    }
                })
                .request();
    }

    @Override
    protected int getMaxWidth() {
        // The width cap is 350 dp in pixels, for example 1050 px at density 3.
        return ConvertUtils.dp2px(350);
    }

    @Override
    protected int getMaxHeight() {
        // The cast happens after the multiplication: at density 3, 350 dp is 1050 px and 1050 *
        // 1.25 = 1312.5, kept as 1312.
        return (int) (ConvertUtils.dp2px(350) * 1.25);
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    @Override
    protected int getPopupWidth() {
        // Ninety percent of screen width, truncated: a 1080 px screen gives 972 px.
        return (int) (ScreenUtils.getScreenWidth() * 0.9);
    }

    @Override
    protected int getPopupHeight() {
        // Derived from getPopupWidth, so 972 px wide gives 1215 px tall.
        return (int) (getPopupWidth() * 1.25);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.persion_center_popup;
    }

}
