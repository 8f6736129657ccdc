/*
 * Shows a centred consent dialog that explains why camera, storage and phone-state permissions are
 * wanted, and links to two web-hosted agreement pages. onCreate wires the two buttons and builds
 * the clickable agreement sentence, and onTextClick opens the tapped agreement in a web view.
 * Confirming runs requestAllPermissions, then closes the dialog, stores a permission flag and
 * starts app initialisation. The permission callbacks either show a fresh copy of this dialog,
 * send the user to login, or go through getLoadingSplash, getappscreen and toActivity. Those three
 * pick the next screen from the network state, the stored login and first-use values, the selected
 * pharmacy and a remote launch configuration. The context given to the constructor is the one used
 * for every later intent and preference read.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.activity.ChangeInfoActivity;
import com.lordedex.pharmacy.activity.IntroductoryPageActivity;
import com.lordedex.pharmacy.activity.LoadingSplashScreenActivity;
import com.lordedex.pharmacy.activity.MainActivity;
import com.lordedex.pharmacy.activity.RegisterAndLoginActivity;
import com.lordedex.pharmacy.activity.webview.WebViewThirdActivity;
import com.lordedex.pharmacy.application.MainApplication;
import com.lordedex.pharmacy.callback.JsonCallback;
import com.lordedex.pharmacy.manager.GlobalValueManager;
import com.lordedex.pharmacy.manager.ProfileManager;
import com.lordedex.pharmacy.model.LzyResponse;
import com.lordedex.pharmacy.netapi.Urls;
import com.lordedex.pharmacy.util.InitUtils;
import com.lordedex.pharmacy.util.InternetConnDetector;
import com.lordedex.pharmacy.util.UriTools;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.HttpUtils;
import com.mpt.android.stv.Slice;
import com.mpt.android.stv.SpannableTextView;
import com.mpt.android.stv.callback.OnTextClick;

import java.util.List;
import java.util.Map;

/**
 * Implements both click interfaces itself, so the two buttons and the two linked agreement slices
 * all report back to this instance.
 */
public class PersionFirstCenterPopup extends CenterPopupView implements View.OnClickListener, OnTextClick {

    private ImageView imageView, no_button;
    private Button cancel_btn, sure_btn, qualification_pop_sure_button;
    private String imageUrl = "";
    private String jumpUrl = "";
    private SpannableTextView text_span;
    private static PersionFirstCenterPopup instance;
    /**
     * Agreement page addresses. onCreate reassigns both by the application's model string, and
     * onTextClick reads them when a link slice is tapped.
     */
    private String protocolFirstUrl = "http://web.pharmacy.example/page/app/privacyPolicy.html";
    private String protocolSecondUrl = "https://app-test.pharmacy.example/legal-agreement/user-privacy-agreement";
    /**
     * Requested together by requestAllPermissions and checked together by checkPermissions.
     * onGranted goes on only when all four of these are in the granted list.
     */
    private String [] permissions = {Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE};
    /**
     * Holds the most recent copy of this dialog that was shown after a temporary denial, so
     * checkPermissions can dismiss it once permissions and a network are available.
     */
    private BasePopupView basePopupView;
    private Context context;
    private   Map<String,String> hashMap;
    private String flag ;

    public PersionFirstCenterPopup(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public PersionFirstCenterPopup(@NonNull Context context, String imageUrl, String jumpUrl) {
        super(context);
        this.imageUrl = imageUrl;
        this.jumpUrl = jumpUrl;
        this.context = context;
    }

    /**
     * This is the variant used when the dialog shows a copy of itself after a denial. That copy
     * gets empty image and jump values and the marker forceUpdate.
     */
    public PersionFirstCenterPopup(@NonNull Context context, String imageUrl, String jumpUrl,String flag) {
        super(context);
        this.imageUrl = imageUrl;
        this.jumpUrl = jumpUrl;
        this.context = context;
        this.flag = flag;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // The views are looked up here rather than in a constructor because findViewById only
        // finds them once the layout from getImplLayoutId has been inflated.
        imageView = findViewById(R.id.bg_iv);
        cancel_btn = findViewById(R.id.cancel_btn);
        sure_btn = findViewById(R.id.sure_btn);

        cancel_btn.setOnClickListener(this);
        sure_btn.setOnClickListener(this);

        // The comparison is null-safe because the literal is on the left, so a null model takes
        // the else branch.
        if ("Debug".equals(MainApplication.getInstance().getModel())) {
            protocolFirstUrl = "http://web.pharmacy.example/page/app/privacyPolicy.html";
            protocolSecondUrl = "https://app-test.pharmacy.example/legal-agreement/user-privacy-agreement";
        } else {
            protocolFirstUrl = "http://web.pharmacy.example/page/app/privacyPolicy.html";
            protocolSecondUrl = "https://app-test.pharmacy.example/legal-agreement/user-privacy-agreement";
        }


        // The sentence is built from five slices, and only the two bracketed titles get this class
        // as their click handler. onTextClick tells them apart by their exact text, so a change to
        // a title here needs the same change there.
        text_span = findViewById(R.id.text_span);
        text_span.addSlice(
                new Slice.Builder("请阅读并同意")
                        .textColor(Color.parseColor("#999999")).build()
        );
        text_span.addSlice(
                new Slice.Builder("《健易保隐私政策》")
                        .setOnTextClick(this)
                        .backgroundColor(Color.parseColor("#00000000"))
                        .textColor(Color.parseColor("#4E73FF")).build()
        );
        text_span.addSlice(
                new Slice.Builder("及")
                        .textColor(Color.parseColor("#999999")).build()
        );
        text_span.addSlice(
                new Slice.Builder("《健易保用户服务协议》")
                        .setOnTextClick(this)
                        .textColor(Color.parseColor("#4E73FF")).build()
        );
        text_span.addSlice(
                new Slice.Builder("，我们将获取手机存储权限用来存储图片信息等，" +
                        "打电话权限来拨打客服电话，否则将无法使用相关功能")
                        .textColor(Color.parseColor("#999999")).build()
        );
        text_span.display();

        text_span.setLongClickable(false);
    }

    @Override
    public void onTextClick(View view, Slice slice) {
        // Resets the tapped view to a fully transparent background, which matches the transparent
        // background given to the first link slice.
        view.setBackgroundColor(Color.parseColor("#00000000"));
        // Matching is by the exact slice text. A tap on either title opens WebViewThirdActivity
        // with that title's address passed through UriTools.getUrl and a display name without the
        // brackets.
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

    @Override
    public void onClick(View v) {
        // Cancel leads to login without requesting anything. Sure starts the permission request
        // before dismiss, the flag write and InitUtils.init. Its callbacks arrive after this
        // dialog has already been dismissed, so they work only through context and never through
        // this instance's views.
        switch (v.getId()) {
            case R.id.cancel_btn:
                Intent intent = new Intent();
                intent.setClass(context, RegisterAndLoginActivity.class);
                ActivityUtils.startActivity(intent);
                dismiss();
                break;
            case R.id.sure_btn:
                requestAllPermissions();
                dismiss();
                // The acceptance is recorded whatever permissions end up being granted.
                ProfileManager.getInstance().setKeyPermissionFlag(context, "permission");
                InitUtils.init(context);
                break;


        }
    }

    /**
     * When all four permissions are granted, posts a task that shows a toast if there is no
     * network or dismisses the stored copy of the dialog if there is one. Otherwise it shows a new
     * forceUpdate copy of this dialog on the UI thread.
     */
    private void checkPermissions() {
        if (PermissionUtils.isGranted(permissions)) {
            // 创建一个任务
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // A result of 0 from isConnectingToInternet is treated as no connection.
                    if (InternetConnDetector.getInstance(context).isConnectingToInternet() == 0) {
                        ToastUtils.showShort("当前没有网络连接");
                    } else {
                        if (basePopupView != null) {
                            basePopupView.dismiss();
                        }
                    }

                }

            }, 0l);
        } else {
            // Posting to the main thread lets the dialog be built even when the caller is on
            // another thread.
            HttpUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        // The copy is built with the application context. Back press may close it
                        // but an outside touch may not, so the user has to use a button. Any
                        // exception from building or showing it is swallowed.
                        basePopupView =  new XPopup.Builder(MainApplication.getContext())
                                .dismissOnBackPressed(true)
                                .dismissOnTouchOutside(false)
                                .asCustom(new PersionFirstCenterPopup(
                                        context
                                        , ""
                                        , ""
                                        ,"forceUpdate"
                                ))
                                ;

                        basePopupView.show();
                    }catch(Exception e){

                    }
                }
            });
        }

    }


    private void requestAllPermissions() {
        // The rationale listener always continues with the request, and the result arrives in
        // onGranted or onDenied of the full callback.
        PermissionUtils.permission(permissions)
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(final UtilsTransActivity activity, final ShouldRequest shouldRequest) {
                        // again(true) proceeds straight to the system request each time the
                        // library offers a rationale step, so no explanation screen of its own is
                        // shown.
                        shouldRequest.again(true);
                    }
                })
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        // Goes on only when every requested permission was granted. For example,
                        // with four requested and three granted, this branch does nothing.
                        if(permissions.length == permissionsGranted.size()){
                            // The Handler binds to the looper of the thread that delivers
                            // onGranted. The zero delay only defers the routing to a later message
                            // on that looper.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (InternetConnDetector.getInstance(context).isConnectingToInternet() == 0) {
                                        ToastUtils.showShort("当前没有网络连接");
                                        // Without a network the launch configuration cannot be
                                        // fetched, so routing goes straight to toActivity after
                                        // the toast.
                                        toActivity();
                                    } else {
                                        getLoadingSplash();
                                    }

                                }

                            }, 0l);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        // Any permanently denied permission sends the user to login, because
                        // Android will not show the system prompt for it again.
                        if (!permissionsDeniedForever.isEmpty()) {
                            HttpUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.setClass(context, RegisterAndLoginActivity.class);
                                    ActivityUtils.startActivity(intent);
                                }
                            });
                            return;
                        }else{
                            HttpUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        basePopupView =  new XPopup.Builder(MainApplication.getContext())
                                                .dismissOnBackPressed(true)
                                                .dismissOnTouchOutside(false)
                                                .asCustom(new PersionFirstCenterPopup(
                                                        context
                                                        , ""
                                                        , ""
                                                        ,"forceUpdate"
                                                ))
                                        ;

                                        basePopupView.show();
                                    }catch(Exception e){

                                    }
                                }
                            });
                        }
                    }
                })
                .theme(new PermissionUtils.ThemeCallback() {
                    @Override
                    public void onActivityCreate(final Activity activity) {
                    }
                }).request();
    }

    /**
     * Unless the first-use value equals 1.0, the introduction page opens. With 1.0 and a login
     * flag of 1, MainActivity opens when a pharmacy is selected and ChangeInfoActivity with the
     * changeInfo extra opens otherwise. Any other login flag, including null, opens login.
     */
    private void toActivity() {
        String isNotFirstUseApp = GlobalValueManager.getInstance(context).getString(context, "key_is_not_first_use_app_string");
        if ("1.0".equals(isNotFirstUseApp)) {
            String loginFlag = ProfileManager.getInstance().getLoginFlag(context);
            if ("1".equals(loginFlag)) {
                String pharmacySelect = ProfileManager.getInstance().getKeyPharmacySelected(context);
                LogUtils.e("pharmacySelect ==" + pharmacySelect);
                // Null and empty both count as no pharmacy chosen.
                if (pharmacySelect != null && pharmacySelect.length() > 0) {
                    ActivityUtils.startActivity(new Intent(context, MainActivity.class));
                } else {
                    Intent intent = new Intent(context, ChangeInfoActivity.class);
                    intent.putExtra("changeInfo", "changeInfo");
                    ActivityUtils.startActivity(intent);
                }
            } else {
                LogUtils.e("====登录授权页面====22222");
                ActivityUtils.startActivity(new Intent(context, RegisterAndLoginActivity.class));
            }
        } else {
            ActivityUtils.startActivity(new Intent(context, IntroductoryPageActivity.class));
        }
    }

    /**
     * Offline, not logged in, or below API 23 all defer to toActivity. Only a logged-in user on
     * API 23 or above with a selected pharmacy reaches getappscreen. Unlike toActivity, the
     * ChangeInfoActivity branch here does not read the first-use value first.
     */
    private void getLoadingSplash() {
        if (InternetConnDetector.getInstance(context).isConnectingToInternet() == 0) {
            toActivity();
        } else {
            String loginFlag = ProfileManager.getInstance().getLoginFlag(context);
            if ("1".equals(loginFlag)) {
                //判断Android版本
                if (DeviceUtils.getSDKVersionCode() < 23) {
                    //直接执行相应操作
                    toActivity();
                } else {
                    String pharmacySelect = ProfileManager.getInstance().getKeyPharmacySelected(context);
                    if (pharmacySelect != null && pharmacySelect.length() > 0) {
                        getappscreen();
                    } else {
                        Intent intent = new Intent(context, ChangeInfoActivity.class);
                        intent.putExtra("changeInfo", "changeInfo");
                        ActivityUtils.startActivity(intent);
                    }
                }
            } else {
                toActivity();
            }


        }

    }

    private void getappscreen() {
        // The request is tagged with this popup, so it can be cancelled by that tag. A response
        // whose body or meta is null takes no branch and routes nowhere.
        OkGo.<LzyResponse>get(Urls.URL_JYB_CONFIG)
                .tag(this)
                .execute(new JsonCallback<LzyResponse>() {
                    @Override
                    public void onSuccess(Response<LzyResponse> response) {
                        if (response != null && response.body() != null && response.body().meta != null) {
                            JSONObject meta = response.body().meta;
                            String msg = meta.getString("msg");
                            String code = meta.getString("code");
                            switch (code) {
                                case "SUCCESS":
                                    // A SUCCESS reply without data routes normally. Any other
                                    // code shows the server message and then routes normally.
                                    if (response.body().data != null) {
                                        try {
                                            // data is serialised and parsed again, so any value
                                            // that serialises to a JSON object works. Anything
                                            // else throws, and the catch falls back to toActivity.
                                            JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(response.body().data));
                                            String launch_image = jsonObject.getString("launch_image");
                                            String launch_policy = jsonObject.getString("launch_policy");
                                            // A non-empty launch_policy opens
                                            // LoadingSplashScreenActivity with the image and link
                                            // extras, even when launch_image is null.
                                            if (launch_policy != null && launch_policy.length() > 0) {
                                                Intent intent = new Intent(context, LoadingSplashScreenActivity.class);
                                                intent.putExtra("imageUrl", launch_image);
                                                intent.putExtra("openUrl", launch_policy);
                                                ActivityUtils.startActivity(intent);
                                            } else {
                                                toActivity();
                                            }
                                        } catch (Exception e) {
                                            toActivity();
                                        }
                                    } else {
                                        toActivity();
                                    }
                                    break;
                                default:
                                    ToastUtils.showShort(msg);
                                    toActivity();
                                    break;
                            }
                        }
                    }


                    @Override
                    public void onError(Response<LzyResponse> response) {
                        super.onError(response);
                        // Request failures still move the user on through the normal routing.
                        toActivity();

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                });
    }

    // 设置最大宽度，单位px，不设置则为内容的宽
    @Override
    protected int getMaxWidth() {
        // 350 dp in pixels, for example 1050 px at a density of 3.
        return ConvertUtils.dp2px(350);
    }

    // 设置最大高度，单位px，不设置则为内容的高
    @Override
    protected int getMaxHeight() {
        // Keeps the same 1:1.25 width-to-height shape as getPopupHeight. For example, 1050 px ×
        // 1.25 = 1312.5, which the cast truncates to 1312 px at density 3.
        return (int) (ConvertUtils.dp2px(350) * 1.25);
    }


    @Override
    protected PopupAnimator getPopupAnimator() {
        // Returning the superclass animator keeps the library's default animation.
        return super.getPopupAnimator();
    }

    @Override
    protected int getPopupWidth() {
        // 90 percent of the screen width, for example 972 px on a 1080 px wide screen.
        return (int) (ScreenUtils.getScreenWidth() * 0.9);
    }

    @Override
    protected int getPopupHeight() {
        // Derived from getPopupWidth so the dialog keeps a 1:1.25 shape. For example, 972 px wide
        // gives 1215 px high.
        return (int) (getPopupWidth() * 1.25);
    }


    @Override
    protected int getImplLayoutId() {
        // This layout has to provide bg_iv, cancel_btn, sure_btn and text_span, because onCreate
        // looks all four up without null checks.
        return R.layout.persion_first_center_popup;
    }
}
