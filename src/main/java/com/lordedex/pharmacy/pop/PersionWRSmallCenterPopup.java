/*
 * Shows a centered consent popup about storage read and write access, with clickable text linking
 * two agreement pages, and starts the storage permission request on confirm. Confirm closes this
 * popup, stores a permission flag through ProfileManager and runs InitUtils.init at once. The
 * request's callback then decides what follows: a full grant posts the "get_sd_permission"
 * EventBus event if a network connection is present, and a permanent denial shows a dialog leading
 * to the app's settings. Any other denial shows a fresh copy of this popup. Each instance
 * registers with EventBus in onCreate and unregisters when either of its buttons closes it.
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *
 * 自定义中间弹出的SD卡读写权限提示窗
 */
public class PersionWRSmallCenterPopup extends CenterPopupView implements View.OnClickListener, OnTextClick {

    private ImageView imageView;
    private String imageUrl = "";
    private String jumpUrl = "";
    private Context context;
    private String isClose = "";
    private String type = "";
    private String isExternal = "";
    private String isPopoverShare = "";
    private String content = "";
    private String shareTitle = "";
    private String shareContent = "";
    private String shareImageUrl = "";
    private Map<String, String> hashMap;
    private Button qualification_pop_sure_button;
    private static PersionWRSmallCenterPopup instance;
    private ImageView no_button;
    private ImageView no_button_iv;
    private String flag;
    private String popup_name = "";
    /**
     * Holds a copy of this popup that this instance showed again after a plain denial. The grant
     * callback dismisses and unregisters it, and skips that step while it is still null.
     */
    private BasePopupView basePopupView;
    /**
     * Start values for the two agreement links. onCreate reassigns both before any link can be
     * tapped, and onTextClick reads them.
     */
    private String protocolFirstUrl = "http://web.pharmacy.example/page/app/privacyPolicy.html";
    private String protocolSecondUrl = "https://app-test.pharmacy.example/legal-agreement/user-privacy-agreement";
    private SpannableTextView text_span;
    private Button cancel_btn;
    private Button sure_btn;
    /**
     * Both storage permissions are requested together. onGranted compares the granted list's size
     * against this array's length, so adding a permission here changes when a grant counts as
     * complete.
     */
    private String[] wrPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public PersionWRSmallCenterPopup(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public PersionWRSmallCenterPopup(@NonNull Context context, String imageUrl, String jumpUrl) {
        super(context);
        this.imageUrl = imageUrl;
        this.jumpUrl = jumpUrl;
        this.context = context;

    }

    /**
     * The re-show paths in this class use this constructor, passing empty image and jump URLs with
     * the flag "forceUpdate".
     */
    public PersionWRSmallCenterPopup(@NonNull Context context, String imageUrl, String jumpUrl, String flag) {

        super(context);
        this.imageUrl = imageUrl;
        this.jumpUrl = jumpUrl;
        this.context = context;
        this.flag = flag;

    }

    /**
     * Binds both buttons, builds the consent text and registers with EventBus. Both branches of
     * onClick unregister.
     */
    @Override
    protected void onCreate() {
        super.onCreate();
        // The layout from getImplLayoutId must contain bg_iv, cancel_btn, sure_btn and text_span.
        // A missing id leaves the field null, and the listener calls below then throw.
        imageView = findViewById(R.id.bg_iv);
        cancel_btn = findViewById(R.id.cancel_btn);
        sure_btn = findViewById(R.id.sure_btn);
        sure_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        if (("Debug").equals(MainApplication.getInstance().getModel())){
            protocolFirstUrl = "http://web.pharmacy.example/page/app/privacyPolicy.html";
            protocolSecondUrl = "https://app-test.pharmacy.example/legal-agreement/user-privacy-agreement";
        }else {
            protocolFirstUrl = "http://web.pharmacy.example/page/app/privacyPolicy.html";
            protocolSecondUrl = "https://app-test.pharmacy.example/legal-agreement/user-privacy-agreement";
        }
        text_span = findViewById(R.id.text_span);
        // Slices display in the order added: grey lead-in, blue privacy-policy link, grey joiner,
        // blue service-agreement link, grey closing text. Only the two link slices get this class
        // as their click callback. onTextClick tells them apart by exact text, so these strings
        // and the ones compared there must stay identical.
        text_span.addSlice(new Slice.Builder("请阅读并同意")
                .textColor(Color.parseColor("#999999"))
                .build());
        text_span.addSlice(new Slice.Builder("《健易保隐私政策》")
                .setOnTextClick(this)
                .backgroundColor(Color.parseColor("#00000000"))
                .textColor(Color.parseColor("#4E73FF"))
                .build());
        text_span.addSlice(new Slice.Builder("及")
                .textColor(Color.parseColor("#999999"))
                .build());
        text_span.addSlice(new Slice.Builder("《健易保用户服务协议》")
                .setOnTextClick(this)
                .textColor(Color.parseColor("#4E73FF"))
                .build());
        text_span.addSlice(new Slice.Builder("，我们将获取SD卡的读写权限，否则将无法使用相册")
                .textColor(Color.parseColor("#999999"))
                .build());
        text_span.display();
        // Long press is turned off, so only single taps act on the text.
        text_span.setLongClickable(false);

        EventBus.getDefault().register(this);
    }

    @Override
    public void onTextClick(View view, Slice slice) {
        // The tapped view is reset to a transparent background so the link keeps no coloured
        // highlight. The slice text then picks the page: a match starts WebViewThirdActivity with
        // the link run through UriTools.getUrl as "url" and a page title as "name". Text matching
        // neither label opens nothing.
        view.setBackgroundColor(Color.parseColor("#00000000"));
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
        switch (v.getId()) {
            case R.id.cancel_btn:
                dismiss();
                EventBus.getDefault().unregister(this);
                break;

            // requestAllPermissions() only starts an asynchronous request. The popup is dismissed and the
            // flag is stored right away, whatever the user answers later.
            case R.id.sure_btn:
                requestAllPermissions();
                dismiss();
                EventBus.getDefault().unregister(this);
                ProfileManager.getInstance().setKeyPermissionFlag(context,"permission");
                InitUtils.init(context);
                break;
        }
    }

    private void checkPermissions() {
        if (PermissionUtils.isGranted(wrPermissions)) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (InternetConnDetector.getInstance(context).isConnectingToInternet() == 0) {
                        ToastUtils.showShort("当前没有网络连接");
                    } else {
                        if (basePopupView != null) {
                            basePopupView.dismiss();
                            EventBus.getDefault().unregister(basePopupView);
                        }
                    }
                }
            }, 0);
        } else {
            HttpUtils.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        basePopupView = new XPopup.Builder(MainApplication.getContext())
                                .dismissOnBackPressed(true)
                                .dismissOnTouchOutside(false)
                                .asCustom(new PersionWRSmallCenterPopup(context, "", "", "forceUpdate"))
                                .show();
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    private void requestAllPermissions() {
        // Builds one request for both storage permissions and starts it with request(). Results
        // come back asynchronously through the FullCallback below.
        PermissionUtils.permission(wrPermissions)
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(final UtilsTransActivity activity, final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                        // No rationale screen is shown: whenever the library asks for a rationale,
                        // the request is repeated at once.
                        shouldRequest.again(true);
                    }
                })
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        // Acts only when every requested permission is granted. With two
                        // requested, a granted list of two passes and a list of one does nothing
                        // here.
                        if (wrPermissions.length == permissionsGranted.size()) {
                            // A zero delay still defers the check to a later turn of the current
                            // thread's message queue. If isConnectingToInternet returns 0, the
                            // code shows the no-network toast and posts no event. Any other value
                            // posts "get_sd_permission" and closes a re-shown popup if there is
                            // one.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (InternetConnDetector.getInstance(context).isConnectingToInternet() == 0) {
                                        ToastUtils.showShort("当前没有网络连接");
                                    } else {
                                        EventBus.getDefault().post("get_sd_permission");
                                        if (basePopupView != null) {
                                            basePopupView.dismiss();
                                            EventBus.getDefault().unregister(basePopupView);
                                        }
                                    }
                                }
                            }, 0);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        // permissionsDeniedForever 永久拒绝的权限列表
                        // permissionsDenied 拒绝的权限列表
                        if (!permissionsDeniedForever.isEmpty()) {
                            HttpUtils.runOnUiThread(new Runnable() {
                                public void run() {
                                    // The dialog is built on the context given to this popup, so
                                    // that context must be able to host a dialog, such as an
                                    // Activity.
                                    new android.support.v7.app.AlertDialog.Builder(context)
                                            .setTitle("需要下列权限才可以正常使用相册功能")
                                            .setMessage("存储\r\n路径:设置>应用>健易保>权限")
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
                            HttpUtils.runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        // A new popup of this class is shown on the main thread
                                        // and kept in basePopupView. Back closes it but touching
                                        // outside does not. Any exception while building or
                                        // showing it is dropped, and then no popup appears.
                                        basePopupView = new XPopup.Builder(MainApplication.getContext())
                                                .dismissOnBackPressed(true)
                                                .dismissOnTouchOutside(false)
                                                .asCustom(new PersionWRSmallCenterPopup(context, "", "", "forceUpdate"))
                                                .show();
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
        // Caps the popup at 350dp. On a density-3 screen that is 1050 px wide and (int)(1050*1.25)
        // = 1312 px tall.
        return ConvertUtils.dp2px(350);
    }

    @Override
    protected int getMaxHeight() {
        return (int) (ConvertUtils.dp2px(350) * 1.25);
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    @Override
    protected int getPopupWidth() {
        // Asks for 90% of the screen width, with a height 1.25 times that. For example, a 1080 px
        // wide screen gives 972 by 1215 px.
        return (int) (ScreenUtils.getScreenWidth() * 0.9);
    }

    @Override
    protected int getPopupHeight() {
        return (int) (getPopupWidth() * 1.25);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.persion_center_popup;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onpopEvent(String events) {
    }
}
