/*
 * Shows a centered consent popup whose text links open two agreement pages in WebViewThirdActivity
 * and whose buttons decide whether the app goes on. onCreate binds the two buttons and builds the
 * linked text, onTextClick maps a tapped link slice to its page, and onClick either stores the
 * consent value through ProfileManager or finishes all activities. The two private helpers check
 * or request every permission in the permissions array, then test connectivity or show a follow-up
 * popup kept in basePopupView. The sizing overrides derive height from width, so the popup keeps a
 * 4:5 shape.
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
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.activity.webview.WebViewThirdActivity;
import com.lordedex.pharmacy.application.MainApplication;
import com.lordedex.pharmacy.manager.ProfileManager;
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
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class PersionRegisterAndLoginActivityCenterPopup extends CenterPopupView implements View.OnClickListener, OnTextClick {

    private static PersionRegisterAndLoginActivityCenterPopup instance;

    private Button qualification_pop_sure_button;

    private String imageUrl = "";
    private String jumpUrl = "";
    private String protocolFirstUrl = "http://web.health-shop.example/page/app/privacyPolicy.html";
    private String protocolSecondUrl = "https://app-test.health-shop.example/legal-agreement/user-privacy-agreement";
    private Map<String, String> hashMap;
    /**
     * Holds the last follow-up popup shown by the helpers below, so the granted path in
     * checkPermissions can dismiss it; it stays null until one of them shows a popup.
     */
    private BasePopupView basePopupView;
    private ImageView no_button;
    /**
     * requestAllPermissions() counts a grant as full only when every entry here is granted, so any entry
     * added here also becomes required for that branch.
     */
    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};
    /**
     * Kept apart from the view so the network check, ProfileManager and popups built inside
     * delayed or permission callbacks all use the context given at construction.
     */
    private Context context;
    private ImageView imageView;
    /**
     * Set only by the four-argument constructor; the popups this class creates pass "forceUpdate",
     * while the other constructors leave it null.
     */
    private String flag;

    public PersionRegisterAndLoginActivityCenterPopup(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public PersionRegisterAndLoginActivityCenterPopup(@NonNull Context context, String imageUrl, String jumpUrl) {
        super(context);
        this.imageUrl = imageUrl;
        this.jumpUrl = jumpUrl;
        this.context = context;
    }

    public PersionRegisterAndLoginActivityCenterPopup(@NonNull Context context, String imageUrl, String jumpUrl, String flag) {
        super(context);
        this.imageUrl = imageUrl;
        this.jumpUrl = jumpUrl;
        this.context = context;
        this.flag = flag;
    }


    @Override
    protected void onCreate() {
        super.onCreate();
        // Each id looked up here must exist in the layout returned by getImplLayoutId; if
        // cancel_btn or sure_btn is missing, findViewById returns null and the setOnClickListener
        // call below throws.
        imageView = findViewById(R.id.bg_iv);
        cancel_btn = findViewById(R.id.cancel_btn);
        sure_btn = findViewById(R.id.sure_btn);
        cancel_btn.setOnClickListener(this);
        sure_btn.setOnClickListener(this);

        // Picks the two addresses that onTextClick opens from the model the application reports;
        // both branches assign the same pair, so the result is the same whether or not the model
        // is "Debug".
        if ("Debug".equals(MainApplication.getInstance().getModel())) {//调试
            protocolFirstUrl = "http://web.health-shop.example/page/app/privacyPolicy.html";
            protocolSecondUrl = "https://app-test.health-shop.example/legal-agreement/user-privacy-agreement";
        } else {
            protocolFirstUrl = "http://web.health-shop.example/page/app/privacyPolicy.html";
            protocolSecondUrl = "https://app-test.health-shop.example/legal-agreement/user-privacy-agreement";
        }


        // Slices are appended in reading order and rendered by display() below; only the two
        // bracketed titles get this class as their click handler.
        text_span = findViewById(R.id.text_span);

        text_span.addSlice(new Slice.Builder("请阅读并同意")
                .textColor(Color.parseColor("#999999"))
                .build());
        // This title text must stay identical to the literal compared in onTextClick, because a
        // tap is routed by comparing slice text, not by slice identity.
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
        text_span.addSlice(new Slice.Builder("，依据相关法律法规，我们将在充分保障您的知情权并获得您的明确授权后收集、使用您的个人信息。")
                .textColor(Color.parseColor("#999999"))
                .build());
        text_span.display();
        //可选。取消SpannableTextView的长按事件。
        text_span.setLongClickable(false);
    }


    private Button cancel_btn;
    private Button sure_btn;
    private SpannableTextView text_span;

    @Override
    public void onTextClick(View view, Slice slice) {
        // Resets the tapped view's background to fully transparent each time a link is tapped.
        view.setBackgroundColor(Color.parseColor("#00000000"));
        // Both checks are independent ifs on the exact slice text, so a slice whose text matches
        // neither title starts nothing.
        if ("《安心药隐私政策》".equals(slice.getText())) {
            Intent intent = new Intent();
            intent.setClass(MainApplication.getContext(), WebViewThirdActivity.class);
            // The stored address goes through UriTools.getUrl before being put in the "url" extra;
            // the "name" extra is the title without its brackets.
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
            case R.id.cancel_btn:
                // Tells the analytics agent the process is ending before finishAllActivities
                // closes the app's activities; dismiss() then removes this popup.
                MobclickAgent.onKillProcess(context);
                ActivityUtils.finishAllActivities(true);
                dismiss();
                break;
            case R.id.sure_btn:
                // Accepting only stores "1" under the pop-permission key through ProfileManager
                // and closes the popup; no permission request is started from this button.
                ProfileManager.getInstance().setKeyPopPermissionFlag(context, "1");

                dismiss();
                break;
        }
    }

    //检查网络，检查权限等等

    private void checkPermissions() {
        // Takes one of two paths: when every entry in permissions is already granted it checks
        // connectivity, otherwise it shows a fresh instance of this popup.
        if (PermissionUtils.isGranted(permissions)) {
            // A zero delay still defers the check to a later message on the calling thread's
            // looper, after the current work finishes; new Handler() needs that thread to have a
            // looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // A result of 0 from isConnectingToInternet is treated as offline: a short
                    // toast is shown and any earlier follow-up popup stays open; any other value
                    // dismisses basePopupView when one exists.
                    if (InternetConnDetector.getInstance(context).isConnectingToInternet() == 0) {
                        ToastUtils.showShort("当前没有网络连接");
                        return;
                    } else if(basePopupView!=null){
                        basePopupView.dismiss();
                    }
                }
            }, 0);

        } else {
            HttpUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The new instance uses the application context and cannot be closed with Back
                    // but can be closed by touching outside; any exception while building or
                    // showing it is caught and dropped, leaving no popup and no message.
                    try {
                        basePopupView = new XPopup.Builder(MainApplication.getContext())
                                .dismissOnBackPressed(false)
                                .dismissOnTouchOutside(true)
                                .asCustom(new PersionRegisterAndLoginActivityCenterPopup(context, "", "", "forceUpdate"));
                        basePopupView.show();
                    } catch (Exception e) {

                    }
                }
            });
        }
    }


    /**
     * Requests every entry in permissions through PermissionUtils and routes the outcome: all
     * granted leads to a connectivity check, a forever-denied permission to
     * PersionFinalCenterPopup, and any other denial to a fresh instance of this popup.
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
                        // Compares counts instead of names: with the four entries above, the
                        // connectivity check runs only when four permissions come back granted.
                        // Unlike checkPermissions, the online case does not dismiss basePopupView.
                        if (permissions.length == permissionsGranted.size()) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if (InternetConnDetector.getInstance(context).isConnectingToInternet() == 0) {
                                        ToastUtils.showShort("当前没有网络连接");
                                        return;
                                    }
                                }
                            }, 0);

                        }

                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        // A non-empty forever-denied list takes priority over ordinary denials,
                        // even if both lists have entries, and shows PersionFinalCenterPopup built
                        // with the stored context.
                        if (!permissionsDeniedForever.isEmpty()) {
                            HttpUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        basePopupView = new XPopup.Builder(context)
                                                .dismissOnBackPressed(false)
                                                .dismissOnTouchOutside(true)
                                                .asCustom(new PersionFinalCenterPopup(context, "", "", "forceUpdate"));
                                        basePopupView.show();
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        } else {
                            // Only ordinary denials re-show this popup with flag "forceUpdate",
                            // using the stored context rather than the application context that
                            // checkPermissions uses.
                            HttpUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        basePopupView = new XPopup.Builder(context)
                                                .dismissOnBackPressed(false)
                                                .dismissOnTouchOutside(true)
                                                .asCustom(new PersionRegisterAndLoginActivityCenterPopup(context, "", "", "forceUpdate"));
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
        // The cap is 300 dp in pixels, for example 900 px at density 3.
        return ConvertUtils.dp2px(300);
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    @Override
    protected int getPopupWidth() {
        // The cast truncates: a 1080 px wide screen gives 972 px, and 1081 px gives 972 as well
        // (972.9 truncated).
        return (int) (ScreenUtils.getScreenWidth() * 0.9);
    }

    @Override
    protected int getPopupHeight() {
        // Derived from getPopupWidth, so the 972 px width above gives 1215 px; height follows
        // screen width, not screen height.
        return (int) (getPopupWidth() * 1.25);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.persion_register_login_center_popup;
    }

}
