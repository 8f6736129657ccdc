/*
 * Runs the phone-number sign-in screen: the user enters an 11-digit mobile number, asks for an SMS
 * code, types the code, ticks the agreement box and signs in. The phone field's watcher regroups
 * the input as 3-4-4 and enables the code button only at 11 digits, and onClick strips those
 * spaces again before it validates and sends anything. Asking for a code starts a one-second
 * countdown on the shared Timer and posts the number to the SMS endpoint. Signing in posts the
 * number and code, stores the returned token and profile through ProfileManager, then a background
 * thread fetches settings to choose between the main screen and the info screen. Both requests are
 * tagged with the activity so onDestroy can cancel them along with the Timer.
 */
package com.lordedex.pharmacy.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.activity.webview.WebViewThirdActivity;
import com.lordedex.pharmacy.application.MainApplication;
import com.lordedex.pharmacy.callback.JsonCallback;
import com.lordedex.pharmacy.manager.ProfileManager;
import com.lordedex.pharmacy.model.LzyResponse;
import com.lordedex.pharmacy.netapi.NetAPI;
import com.lordedex.pharmacy.netapi.Urls;
import com.lordedex.pharmacy.pop.PersionFinalCenterPopup;
import com.lordedex.pharmacy.pop.PersionRegisterAndLoginActivityCenterPopup;
import com.lordedex.pharmacy.pop.ServiceBottomPopup;
import com.lordedex.pharmacy.util.ClearCacheUtils;
import com.lordedex.pharmacy.util.InitUtils;
import com.lordedex.pharmacy.util.InternetConnDetector;
import com.lordedex.pharmacy.util.TelephonyUtil;
import com.lordedex.pharmacy.util.UriTools;
import com.lordedex.pharmacy.view.xlistview.view.EditTextWithDel;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.mpt.android.stv.Slice;
import com.mpt.android.stv.SpannableTextView;
import com.mpt.android.stv.callback.OnTextClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener for the back icon, service icon, login button, code button and
 * agreement checkbox, and as the text-click listener for the two link slices in the agreement
 * sentence.
 */
public class RegisterAndLoginActivity extends BaseActivity implements View.OnClickListener, OnTextClick {
    private ImageView back_iv;
    private TextInputEditText phone_et;
    private TextInputEditText verify_code_et;
    private TextInputEditText invite_code_et;
    private Button register_btn;
    private Button sms_get_btn;
    private CheckBox claim_process_license_checkbox;
    private HashMap<String, String> phoneCodeMap = null;
    private HashMap<String, String> loginMap = null;
    /**
     * Seconds shown on the code button during a countdown; set to 60 before each task is scheduled
     * and lowered by one on each UI-thread tick.
     */
    private int secondsLeft = 60;
    /**
     * One Timer serves the whole activity lifetime: each code request schedules a fresh task on
     * it, and onDestroy cancels it.
     */
    private Timer timer = new Timer();
    private LinearLayout linearLayout;
    /**
     * Digits-only phone number, read again from the field at the start of every click; getPush and
     * the sign-in success path read it from here rather than from the field.
     */
    private String phoneNumber = "";
    private String verify_code = "";
    private String invite_code = "";
    private SpannableTextView text_span;
    /**
     * Targets of the two agreement links; onCreate assigns both again from the application's build
     * model before any link can be tapped.
     */
    private String protocolFirstUrl = "http://web.health-app.example/page/app/privacyPolicy.html";
    private String protocolSecondUrl = "https://app-test.health-app.example/legal-agreement/user-privacy-agreement";
    private Toolbar toolbar;
    private EditTextWithDel phone_amount_edit;
    private String anonymousId = "";
    /**
     * The countdown task now scheduled, if any; kept so a new code request can cancel the old one
     * and so the task can cancel itself at zero.
     */
    private TimerTask timerTask;
    /**
     * Holds whichever permission popup was shown most recently.
     */
    private BasePopupView basePopupView;
    /**
     * Asked for together by requestAllPermissions; onGranted compares this array's length with the
     * size of the granted list.
     */
    private String[] permissions =
            {Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CAMERA
            };
    /**
     * Service icon; its tap opens ServiceBottomPopup through onClick.
     */
    private ImageView custom;
    private BasePopupView serviceBottomPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The model is compared against the literal Debug, so a null model takes the second branch
        // without failing.
        if ("Debug".equals(MainApplication.getInstance().getModel())) {
            protocolFirstUrl = "http://web.health-app.example/page/app/privacyPolicy.html";
            protocolSecondUrl = "https://app-test.health-app.example/legal-agreement/user-privacy-agreement";
        } else {
            protocolFirstUrl = "http://web.health-app.example/page/app/privacyPolicy.html";
            protocolSecondUrl = "https://app-test.health-app.example/legal-agreement/user-privacy-agreement";
        }
        // Dark status-bar text and dark navigation icons on white bars, so the system bars stay
        // readable over the white login layout.
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .flymeOSStatusBarFontColor(R.color.text_black)
                .navigationBarDarkIcon(true)
                .barColor(R.color.white)
                .init();
        // The phone field is an EditTextWithDel; phone_et is never looked up, and all phone reads
        // go through phone_amount_edit.
        phone_amount_edit = findViewById(R.id.phone_amount_edit);
        verify_code_et = findViewById(R.id.verify_code_et);
        invite_code_et = findViewById(R.id.invite_code_et);
        register_btn = findViewById(R.id.register_btn);
        sms_get_btn = findViewById(R.id.sms_get_btn_1);
        // The checkbox must be checked before register_btn will send a sign-in; its own click
        // reaches onClick but matches no case there, so it only toggles.
        claim_process_license_checkbox = findViewById(R.id.bank_card_select_checkbox);
        claim_process_license_checkbox.setOnClickListener(this);
        back_iv = findViewById(R.id.back_ib);
        custom = findViewById(R.id.custom);
        custom.setOnClickListener(this);
        linearLayout = findViewById(R.id.register);
        text_span = findViewById(R.id.text_span);
        // The agreement sentence is built from five slices in reading order; only the second and
        // fourth get this activity as click listener, and onTextClick finds them by their exact
        // text, so any wording change here must be made there too.
        Slice slice = new Slice.Builder("我已阅读并同意")
                .textColor(Color.parseColor("#999999"))
                .build();
        Slice slice2 = new Slice.Builder("《康悦隐私政策》")
                .setOnTextClick(this)
                .backgroundColor(Color.parseColor("#00000000"))
                .textColor(Color.parseColor("#4E73FF"))
                .build();
        Slice slice3 = new Slice.Builder("及")
                .textColor(Color.parseColor("#999999"))
                .build();
        Slice slice4 = new Slice.Builder("《康悦用户服务协议》")
                .setOnTextClick(this)
                .textColor(Color.parseColor("#4E73FF"))
                .build();
        Slice slice5 = new Slice.Builder("并授权康悦使用本手机号码登录")
                .textColor(Color.parseColor("#999999"))
                .build();
        text_span.addSlice(slice);
        text_span.addSlice(slice2);
        text_span.addSlice(slice3);
        text_span.addSlice(slice4);
        text_span.addSlice(slice5);
        text_span.display();
        // Long clicks on the sentence are turned off, leaving plain taps for the link slices.
        text_span.setLongClickable(false);
        register_btn.setOnClickListener(this);
        sms_get_btn.setOnClickListener(this);
        // All click listeners are set before the watcher below is attached.
        back_iv.setOnClickListener(this);
        //键盘隐藏
        KeyboardUtils.hideSoftInput(this);
        //顶部view相对于其他View不被压缩
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Pads the top layout by the status-bar height, so its content is not drawn under the bar.
        ImmersionBar.setTitleBar(this, linearLayout);
        ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
        // Clears the cache each time this screen is created.
        ClearCacheUtils.clearCache(mContext);
        toolbar = findViewById(R.id.toolbar);
        // INVISIBLE rather than GONE, so the toolbar still keeps its space in the layout.
        toolbar.setVisibility(View.INVISIBLE);
        //手机号码输入框对 手机号码间自动出现空格
        phone_amount_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Spaces are stripped before counting, so the button state follows the digits
                // typed, not the separators inserted below.
                String phone = s + "";
                phone = phone.replace(" ", "");
                // Fewer than 11 digits disables the code button and greys its text; exactly 11
                // enables it in black; more than 11 matches no branch and leaves the button as it
                // was.
                if (phone.length() == 0) {
                    sms_get_btn.setEnabled(false);
                    sms_get_btn.setTextColor(getResources().getColor(R.color.text_grey));
                }
                if (phone.length() > 0 && phone.length() < 11) {
                    sms_get_btn.setEnabled(false);
                    sms_get_btn.setTextColor(getResources().getColor(R.color.text_grey));
                }
                if (phone.length() == 11) {
                    sms_get_btn.setEnabled(true);
                    sms_get_btn.setTextColor(getResources().getColor(R.color.text_black));
                }
                // Empty text needs no grouping, so the rebuild below is skipped.
                if (s == null || s.length() == 0) return;
                // Rebuilds the text as 3-4-4 groups: a space is dropped unless it sits at index 3
                // or 8, and when the rebuilt text reaches length 4 or 9 ending in a non-space, a
                // space is put before that last character. Typing 1381 gives 138 1, and eleven
                // digits give 138 1234 5678.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < s.length(); i++) {
                    if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                        continue;
                    } else {
                        sb.append(s.charAt(i));
                        if ((sb.length() == 4 || sb.length() == 9)) {
                            char c = sb.charAt(sb.length() - 1);
                            if (c != ' ') {
                                sb.insert(sb.length() - 1, ' ');
                            }
                        }
                    }
                }
                // Text is rewritten only when it differs, because setText fires this watcher
                // again; on that pass the text is already grouped, sb equals s, and the recursion
                // ends.
                if (!sb.toString().equals(s.toString())) {
                    // The cursor goes after the edited character, moved past a space that was just
                    // inserted or back over one that was removed. Typing the fourth digit gives s
                    // of 1381, start 3, before 0; sb is 138 1 with a space at index 3, so index
                    // becomes 3 + 1 + 1 = 5, after the 1.
                    int index = start + 1;
                    if (sb.charAt(start) == ' ') {
                        if (before == 0) {
                            index++;
                        } else {
                            index--;
                        }
                    } else {
                        // A one-character deletion whose position holds no space moves the cursor
                        // back by one.
                        if (before == 1) {
                            index--;
                        }
                    }
                    phone_amount_edit.setText(sb.toString());
                    phone_amount_edit.setSelection(index);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The code field's watcher reacts to nothing; its text is only read in onClick.
        verify_code_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The permission popup is shown on each creation until the stored pop-permission flag is
        // the string 1.
        if (!"1".equals(ProfileManager.getInstance().getKeyPopPermissionFlag(this))) {
            checkPermissions();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Time of the last back press that showed the exit toast; shared by the back icon and the
     * hardware back key, so a press on either can complete the double press.
     */
    private long exitTime = 0;

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Built inside runOnUiThread so the popup is created on the main thread; it ignores back and
     * outside taps, and any exception while building or showing it is swallowed so the screen
     * stays usable without it.
     */
    private void checkPermissions() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    basePopupView = new XPopup.Builder(mContext)
                            .dismissOnBackPressed(false)
                            .dismissOnTouchOutside(false)
                            .asCustom(new PersionRegisterAndLoginActivityCenterPopup(mContext, "", "", "forceUpdate"));
                    basePopupView.show();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Asks for every entry of permissions through PermissionUtils; the outcome decides which popup
     * is shown next.
     */
    private void requestAllPermissions() {
        PermissionUtils.permission(permissions)
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(UtilsTransActivity activity, ShouldRequest shouldRequest) {
                        // Goes on with the request after the rationale step instead of stopping
                        // there.
                        shouldRequest.again(true);
                    }
                })
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        if (permissions.length == permissionsGranted.size()) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                }

                            }, 600);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        // A permission denied with do-not-ask-again leads to the final popup,
                        // since the system dialog can no longer be shown for it; plain denials
                        // reopen the register popup. Both close on an outside tap but not on back.
                        if (!permissionsDeniedForever.isEmpty()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        basePopupView = new XPopup.Builder(mContext)
                                                .dismissOnBackPressed(false)
                                                .dismissOnTouchOutside(true)
                                                .asCustom(new PersionFinalCenterPopup(mContext, "", "", "forceUpdate"));
                                        basePopupView.show();
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        basePopupView = new XPopup.Builder(mContext)
                                                .dismissOnBackPressed(false)
                                                .dismissOnTouchOutside(true)
                                                .asCustom(new PersionRegisterAndLoginActivityCenterPopup(mContext, "", "", "forceUpdate"));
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
    public void onTextClick(View view, Slice slice) {
        // Clears the background the tapped slice view may show on press.
        view.setBackgroundColor(Color.parseColor("#00000000"));
        // Matched by the exact slice text set in onCreate; a slice matching neither string opens
        // nothing.
        if ("《康悦隐私政策》".equals(slice.getText())) {
            Intent intent = new Intent();
            intent.setClass(mContext, WebViewThirdActivity.class);
            // The stored URL passes through UriTools.getUrl, and the page opens in
            // WebViewThirdActivity with url and name extras.
            String url = UriTools.getUrl(protocolFirstUrl);
            intent.putExtra("url", url);
            intent.putExtra("name", "康悦隐私政策");
            startActivity(intent);
        }
        if ("《康悦用户服务协议》".equals(slice.getText())) {
            Intent intent = new Intent();
            intent.setClass(mContext, WebViewThirdActivity.class);
            String url = UriTools.getUrl(protocolSecondUrl);
            intent.putExtra("url", url);
            intent.putExtra("name", "康悦用户服务协议");
            startActivity(intent);
        }
    }

    /**
     * @Description 注册获取验证码
     */
    private void getPush() {
        // Zero from isConnectingToInternet means no connection here; then only a centred toast is
        // shown and no request is sent.
        if (InternetConnDetector.getInstance(this).isConnectingToInternet() == 0) {
            ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
            ToastUtils.showLong("当前没有网络连接");
        } else {
            // The body is JSON with a single phone key holding the digits-only number that onClick
            // stored just before calling this method.
            HashMap<String, String> phoneCodeMap = new HashMap<String, String>();
            phoneCodeMap.clear();
            phoneCodeMap.put("phone", phoneNumber);
            String json = JSONObject.toJSONString(phoneCodeMap);
            // Tagging with the activity lets onDestroy cancel the request through cancelTag.
            OkGo.<LzyResponse>post(Urls.URL_JYB_SMS)//
                    .tag(this)//
                    .upJson(json)
                    .execute(new JsonCallback<LzyResponse>() {
                                 @Override
                                 public void onSuccess(Response<LzyResponse> response) {
                                     // A response lacking body or meta shows no toast at all.
                                     if (response != null && response.body() != null && response.body().meta != null) {
                                         JSONObject meta = response.body().meta;
                                         String msg = meta.getString("msg");
                                         String code = meta.getString("code");
                                         // The server reports its outcome in meta.code: SUCCESS
                                         // toasts that the code was sent, and any other code
                                         // toasts the server's own msg.
                                         switch (code) {
                                             case "SUCCESS":
                                                 if (response.body() != null) {
                                                     ToastUtils.showLong("验证码已发送");
                                                 }
                                                 break;
                                             default:
                                                 ToastUtils.showShort(msg);
                                                 break;
                                         }
                                     }
                                 }

                                 @Override
                                 public void onError(Response<LzyResponse> response) {
                                     // Transport or parse failures end here with a network-error
                                     // toast; the countdown started in onClick keeps running
                                     // either way.
                                     super.onError(response);
                                     ToastUtils.showLong("网络异常");
                                 }

                                 @Override
                                 public void onFinish() {
                                     super.onFinish();
                                     dismissGreyLoading();
                                 }
                             }
                    );
        }
    }

    /**
     * @Description 闪验登录
     */
    private void getAppFlashSignIn(String verifyCode, String phone) {
        // Sends phone, safe_code holding the SMS code, and the fixed platform value Android as a
        // JSON body.
        HashMap<String, String> registerParams = new HashMap<String, String>();
        registerParams.clear();
        registerParams.put("phone", phone);
        registerParams.put("safe_code", verifyCode);
        registerParams.put("platform", "Android");
        String json = JSONObject.toJSONString(registerParams);
        // The grey loading dialog shown here is closed in onFinish, which runs after success and
        // after error.
        showGreyLoading("正在登录");
        OkGo.<LzyResponse>post(Urls.URL_REGISTER)//
                .tag(this)//
                .upJson(json)
                .execute(new JsonCallback<LzyResponse>() {
                             @Override
                             public void onSuccess(Response<LzyResponse> response) {
                                 // Same meta.code scheme as getPush; a response without body or
                                 // meta does nothing.
                                 if (response != null && response.body() != null && response.body().meta != null) {
                                     JSONObject meta = response.body().meta;
                                     String msg = meta.getString("msg");
                                     String code = meta.getString("code");
                                     switch (code) {
                                         case "SUCCESS":
                                             // Even for SUCCESS, a response without data stores
                                             // nothing and opens no screen.
                                             if (response.body() != null && response.body().data != null) {
                                                 ProfileManager.getInstance().setKeyPermissionFlag(mContext, "permission");
                                                 InitUtils.init(mContext);
                                                 // Logs the flag just written, read back through
                                                 // ProfileManager.
                                                 LogUtils.e(" ProfileManager.getInstance().getKeyPermissionFlag == " + ProfileManager.getInstance().getKeyPermissionFlag(mContext));
                                                 //登录跳入信息的json字符串
                                                 String jsonString = JSON.toJSONString(response.body().data);
                                                 //登录信息
                                                 com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(jsonString);
                                                 //保存登录信息
                                                 ProfileManager.getInstance().setLoginOutInfo(mContext, jsonString);
                                                 String token = jsonObject.getString("token");
                                                 // The expiry saved below is in seconds: the
                                                 // milliseconds from TimeUtils are divided by 1000
                                                 // before the lifetime is added, so 5,000,000 ms now
                                                 // with a lifetime of 7200 stores 5000 + 7200 =
                                                 // 12200. A missing token_expire_in reads as 0
                                                 // through getIntValue, making the expiry the current
                                                 // second.
                                                 int token_expire_in = jsonObject.getIntValue("token_expire_in");
                                                 String oauth_flag = jsonObject.getString("oauth_flag");//用户登录标识
                                                 int user_id = jsonObject.getInteger("user_id");
                                                 Boolean is_new = jsonObject.getBoolean("is_new");//是否新用户
                                                 String phone = jsonObject.getString("phone");//手机号
                                                 //当前时间+有效时间
                                                 long tokenUptime = (TimeUtils.getNowMills() / 1000L) + token_expire_in;
                                                 //保存token的到期时间
                                                 ProfileManager.getInstance().setKeyTokenUpTime(mContext, tokenUptime);
                                                 // 激活后，设置应用别名
                                                 long nowMillis = System.currentTimeMillis();
                                                 // JPush takes an int sequence number for this alias
                                                 // request; casting the current milliseconds to int
                                                 // keeps their low 32 bits. The alias user_ followed
                                                 // by the id lets pushes be sent to this user.
                                                 JPushInterface.setAlias(mContext, (int) nowMillis, "user_" + user_id);
                                                 LogUtils.e("************极光推送别名 user_" + user_id);
                                                 // The phone saved is the digits-only number from the
                                                 // input field, not the phone read from the response;
                                                 // the Umeng sign-in below uses the same field.
                                                 ProfileManager.getInstance().setPhoneCode(mContext, phoneNumber);
                                                 ProfileManager.getInstance().setKeyToken(mContext, token);
                                                 ProfileManager.getInstance().setKeyUserId(mContext, user_id + "");
                                                 ProfileManager.getInstance().setLoginFlag(mContext, "1");
                                                 MobclickAgent.onProfileSignIn(phoneNumber);
                                                 //获取并保存当前药店
                                                 new Thread(new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         // getSettingInfo returns the settings text directly,
                                                         // so it is called on this separate thread rather
                                                         // than on the main thread.
                                                         String settingInfo = NetAPI.getSettingInfo(mContext, token);
                                                         JSONObject store = null;
                                                         // No settings text, no store object or a parse error
                                                         // all leave store null; only a parsed store is saved
                                                         // as the selected pharmacy.
                                                         try {
                                                             store = JSON.parseObject(settingInfo).getJSONObject("store");
                                                             ProfileManager.getInstance().setKeyPharmacySelected(mContext, store.toJSONString());
                                                         } catch (Exception e) {

                                                         }
                                                         // With a store the user goes to MainActivity,
                                                         // otherwise ChangeInfoActivity opens with the
                                                         // changeInfo extra; either way this screen finishes,
                                                         // so back does not return to login.
                                                         if (settingInfo != null && store != null) {
                                                             startActivity(new Intent(mContext, MainActivity.class));
                                                             finish();
                                                         } else {
                                                             Intent intent = new Intent(mContext, ChangeInfoActivity.class);
                                                             intent.putExtra("changeInfo", "changeInfo");
                                                             startActivity(intent);
                                                             finish();
                                                         }
                                                     }
                                                 }).start();
                                             }
                                             break;
                                         default:
                                             // Non-SUCCESS codes show the server message and leave
                                             // the fields filled, so the user can try again.
                                             ToastUtils.showLong(msg);
                                             break;
                                     }
                                 }
                             }

                             @Override
                             public void onError(Response<LzyResponse> response) {
                                 super.onError(response);
                                 // A network or parse failure shows a login-failed toast and
                                 // stores nothing.
                                 ToastUtils.showLong("登录失败");
                             }

                             @Override
                             public void onFinish() {
                                 super.onFinish();
                                 dismissGreyLoading();
                             }
                         }
                );
    }

    @Override
    public void onClick(View v) {
        // All three inputs are read on every click, whichever view was tapped; the grouping spaces
        // are stripped so checks and requests see digits only.
        phoneNumber = phone_amount_edit.getText().toString().trim().replace(" ", "");
        verify_code = verify_code_et.getText().toString().trim();
        invite_code = invite_code_et.getText().toString().trim();
        switch (v.getId()) {
            case R.id.back_ib:
                // Two presses within 2000 ms exit: a press at t shows the toast and stores t, a
                // second press at t+1500 finishes all activities, while one at t+2500 only shows
                // the toast again and restarts the window.
                if (System.currentTimeMillis() - exitTime > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    exitApp();
                }
                break;
            case R.id.custom:
                try {
                    // The service popup closes on back but not on an outside tap; errors while
                    // showing it are ignored.
                    serviceBottomPopup = new XPopup.Builder(mContext)
                            .dismissOnTouchOutside(false).dismissOnBackPressed(true)
                            .asCustom(new ServiceBottomPopup(mContext));
                    serviceBottomPopup.show();
                } catch (Exception e) {

                }
                break;
            case R.id.register_btn:
                //登录
                if (InternetConnDetector.getInstance(this).isConnectingToInternet() == 0) {
                    ToastUtils.showLong( "当前没有网络连接");
                    return;
                }
                if (phoneNumber == null || phoneNumber.length() <= 0) {
                    ToastUtils.showLong(R.string.phone_number_not_null);

                    return;
                } else if (!TelephonyUtil.isValidPhone(phoneNumber)) {
                    ToastUtils.showLong( R.string.phone_number_not_right);
                    return;
                }
                if (verify_code == null || verify_code.length() <= 0) {
                    ToastUtils.showLong( R.string.verify_code_not_null);
                    return;
                }
                //协议是否同意隐私政策
                if (!claim_process_license_checkbox.isChecked()) {
                    ToastUtils.showLong( "请确认同意协议");
                    return;
                }
                //闪验登录
                getAppFlashSignIn(verify_code, phoneNumber);
                break;
            case R.id.sms_get_btn_1:
                //获取验证码
                if (InternetConnDetector.getInstance(this).isConnectingToInternet() == 0) {
                    ToastUtils.showLong( R.string.no_int_net);
                    return;
                }
                // Same number checks as sign-in, but without the code or agreement checks, since
                // no code exists yet.
                if (phoneNumber == null || phoneNumber.length() <= 0) {
                    ToastUtils.showLong( R.string.phone_number_not_null);
                    return;
                } else if (!TelephonyUtil.isValidPhone(phoneNumber)) {
                    ToastUtils.showLong( R.string.phone_number_not_right);
                    return;
                }
                // The button is disabled before the countdown and the SMS request start. Should
                // the phone watcher enable it again, a second tap cancels the running countdown
                // before starting its own.
                sms_get_btn.setEnabled(false);
                //获取验证码倒计时
                if (timerTask != null) timerTask.cancel();
                // Each tick moves to the UI thread before touching the button. Scheduled with no
                // delay, the first tick shows 60s and each later tick one second less, down to 1s;
                // the 61st tick, about 60 seconds in, sees 0, restores text and colour, enables
                // the button and cancels the task.
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (secondsLeft <= 0) {
                                    sms_get_btn.setEnabled(true);
                                    sms_get_btn.setText("获取验证码");
                                    sms_get_btn.setTextColor(Color.parseColor("#111111"));
                                    timerTask.cancel();
                                } else {
                                    sms_get_btn.setTextColor(Color.parseColor("#B2BACD"));
                                    sms_get_btn.setText(secondsLeft + "s 后重新获取");
                                }
                                // Lowered after display, so each tick checks and shows the same
                                // value.
                                secondsLeft--;
                            }
                        });
                    }
                };
                // Reset before scheduling, so a repeat request counts from 60 again instead of
                // going on from the old count.
                secondsLeft = 60;
                timer.schedule(timerTask, 0, 1000);
                // The countdown starts before the SMS request and keeps running if that request
                // fails.
                getPush();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests still pending under this tag, and the Timer, so no countdown tick
        // touches the button after the activity is gone.
        OkGo.getInstance().cancelTag(this);
        timer.cancel();
    }

    private void exitApp() {
        // Finishes every activity tracked by ActivityUtils, not only this one.
        ActivityUtils.finishAllActivities();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish of this screen never runs;
        // leaving happens only through the double press, which shares exitTime with the back icon.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                exitApp();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each finger lift anywhere on the screen hides the keyboard, and the event is then
        // dispatched as usual, so taps on fields and buttons still reach them.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            hideKeyBoard(linearLayout);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Uses the given view only for its window token; HIDE_NOT_ALWAYS keeps a keyboard that was
     * shown with SHOW_FORCED.
     */
    public void hideKeyBoard(View currentView) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(currentView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
