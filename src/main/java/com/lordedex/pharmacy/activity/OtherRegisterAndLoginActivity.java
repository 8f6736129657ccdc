/*
 * Runs a phone-number sign-in screen. The user types an 11-digit mobile number, which a text
 * watcher regroups as 3-4-4 and uses to decide whether the code button is enabled. The user then
 * requests an SMS code and submits the number and code once the agreement box is ticked. onClick
 * is the single dispatcher for all buttons, and on each click it first refreshes the phoneNumber,
 * verify_code and invite_code fields from the inputs; getPush reads the phoneNumber field, so that
 * refresh has to come first. A Timer shared by the activity drives the resend countdown, and both
 * network requests are tagged with the activity so onDestroy can cancel them together with the
 * timer. A successful sign-in stores the token and profile, then a worker thread fetches settings
 * and chooses the next screen.
 */
package com.lordedex.pharmacy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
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

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.activity.webview.WebViewThirdActivity;
import com.lordedex.pharmacy.application.MainApplication;
import com.lordedex.pharmacy.callback.JsonCallback;
import com.lordedex.pharmacy.manager.ProfileManager;
import com.lordedex.pharmacy.model.LzyResponse;
import com.lordedex.pharmacy.netapi.NetAPI;
import com.lordedex.pharmacy.netapi.Urls;
import com.lordedex.pharmacy.pop.ServiceBottomPopup;
import com.lordedex.pharmacy.util.InitUtils;
import com.lordedex.pharmacy.util.InternetConnDetector;
import com.lordedex.pharmacy.util.TelephonyUtil;
import com.lordedex.pharmacy.util.UriTools;
import com.lordedex.pharmacy.view.xlistview.view.EditTextWithDel;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mpt.android.stv.Slice;
import com.mpt.android.stv.SpannableTextView;
import com.mpt.android.stv.callback.OnTextClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description:登录界面
 */
public class OtherRegisterAndLoginActivity extends BaseActivity implements View.OnClickListener, OnTextClick {

                /**
                 * Back arrow; onClick finishes the activity when it is tapped.
                 */
                private ImageView back_iv;
                /**
                 * Header container bound from R.id.register; onCreate offsets it below the status
                 * bar, and dispatchTouchEvent borrows its window token to hide the keyboard.
                 */
                private LinearLayout linearLayout;
                private TextInputEditText phone_et;
                private TextInputEditText invite_code_et;
                private TextInputEditText verify_code_et;
                private HashMap<String,String> phoneCodeMap = null;
                private HashMap<String,String> loginMap = null;
                /**
                 * Shows the number in 3-4-4 groups with spaces; onClick strips those spaces before
                 * any validation or request uses the number.
                 */
                private EditTextWithDel phone_amount_edit; //手机号输入框
                /**
                 * sms_get_btn is enabled only by the phone watcher at exactly 11 digits or when a
                 * countdown finishes; register_btn starts the validation chain that ends in
                 * sign-in.
                 */
                private Button sms_get_btn,register_btn;
                /**
                 * Sign-in is refused until this is checked; its own click also reaches onClick,
                 * but no case matches its id, so it only refreshes the input fields there.
                 */
                private CheckBox claim_process_license_checkbox; //同意协议勾选框
                /**
                 * Current countdown task; onClick cancels the previous one before replacing it,
                 * and the task cancels itself when the count runs out.
                 */
                private TimerTask timerTask;
                /**
                 * Seconds still to show on the code button; reset to 60 before each schedule and
                 * decremented once per tick on the UI thread.
                 */
                private int secondsLeft = 60;
                /**
                 * One Timer, with its single background thread, serves every countdown for the
                 * activity's lifetime; onDestroy cancels it, after which it cannot schedule again.
                 */
                private Timer timer = new Timer();
                /**
                 * Spaceless phone number captured by onClick; getPush sends it, and the sign-in
                 * success handler stores it in the profile and uses it for the analytics sign-in.
                 */
                private String phoneNumber = "";
                private String verify_code = "";
                private String invite_code  = "";
                /**
                 * Customer-service popup, built anew each time the custom icon is clicked.
                 */
                private BasePopupView serviceBottomPopup;
                private ImageView custom;
                private SpannableTextView text_span;
                /**
                 * Privacy-policy page address; onCreate reassigns it, and onTextClick opens it
                 * after passing it through UriTools.getUrl.
                 */
                private String  protocolFirstUrl = "http://web.policy-host.example/page/app/privacyPolicy.html";
                /**
                 * User-service agreement page address, handled the same way as the privacy-policy
                 * address when its slice is clicked.
                 */
                private String protocolSecondUrl = "https://app-test.policy-host.example/legal-agreement/user-privacy-agreement";
                private String anonymousId = "";
                private long exitTime = 0;

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                                // Inflates the layout, styles the system bars, binds views and
                                // listeners, builds the agreement sentence and installs the input
                                // watchers; every clickable view routes to this activity's onClick
                                // or onTextClick.
                                super.onCreate(savedInstanceState);

                                setContentView(R.layout.activity_login);

                                // Picks the agreement page addresses by whether the application
                                // reports the "Debug" model; both fields are set here, before any
                                // slice can be clicked.
                                if("Debug".equals(MainApplication.getInstance().getModel())){
                                                protocolFirstUrl = "http://web.policy-host.example/page/app/privacyPolicy.html";
                                                protocolSecondUrl = "https://app-test.policy-host.example/legal-agreement/user-privacy-agreement";
                                }else{
                                                protocolFirstUrl = "http://web.policy-host.example/page/app/privacyPolicy.html";
                                                protocolSecondUrl = "https://app-test.policy-host.example/legal-agreement/user-privacy-agreement";
                                }

                                // Dark status-bar text and dark navigation icons on white bars,
                                // plus a Flyme-specific font colour, so the system icons stay
                                // readable over the white screen.
                                ImmersionBar.with(this)
                                                .statusBarDarkFont(true,0.2f)
                                                .flymeOSStatusBarFontColor(R.color.text_black)
                                                .navigationBarDarkIcon(true)
                                                .barColor(R.color.white)
                                                .init();

                                // The checkbox and the code button are bound from ids that differ
                                // from their field names, so layout edits must keep these ids in
                                // step with the switch cases in onClick.
                                phone_amount_edit = findViewById(R.id.phone_amount_edit);
                                verify_code_et = findViewById(R.id.verify_code_et);
                                invite_code_et = findViewById(R.id.invite_code_et);
                                register_btn = findViewById(R.id.register_btn);
                                sms_get_btn = findViewById(R.id.sms_get_btn_1);
                                claim_process_license_checkbox = findViewById(R.id.bank_card_select_checkbox);
                                // The checkbox is wired to onClick even though onClick has no case
                                // for it; the click still refreshes the three input fields there.
                                claim_process_license_checkbox.setOnClickListener(this);
                                back_iv = findViewById(R.id.back_ib);
                                custom = findViewById(R.id.custom);
                                custom.setOnClickListener(this);
                                linearLayout = findViewById(R.id.register);

                                text_span = findViewById(R.id.text_span);
                                // The agreement sentence is built from five slices in order. Only
                                // the two bracketed titles get this activity as their click
                                // handler, and onTextClick recognises them by exact text, so those
                                // strings must stay in step.
                                text_span.addSlice(new Slice.Builder("我已阅读并同意")
                                                                .textColor(Color.parseColor("#999999"))
                                                                .build());

                                text_span.addSlice(new Slice.Builder("《示例保隐私政策》")
                                                                .setOnTextClick(this)
                                                                .backgroundColor(Color.parseColor("#00000000"))
                                                                .textColor(Color.parseColor("#4E73FF"))
                                                                .build());

                                text_span.addSlice(new Slice.Builder("及")
                                                                .textColor(Color.parseColor("#999999"))
                                                                .build());

                                text_span.addSlice(new Slice.Builder("《示例保用户服务协议》")
                                                                .setOnTextClick(this)
                                                                .textColor(Color.parseColor("#4E73FF"))
                                                                .build());
                                text_span.addSlice(new Slice.Builder("并授权示例保使用本手机号码登录")
                                                                .textColor(Color.parseColor("#999999"))
                                                                .build());
                                // display renders the slices added above; long-click is turned off
                                // so a long press on a link is not handled as a long click.
                                text_span.display();
                                text_span.setLongClickable(false);

                                register_btn.setOnClickListener(this);
                                sms_get_btn.setOnClickListener(this);
                                back_iv.setOnClickListener(this);

                                // Keeps the keyboard closed on entry. The window pans rather than
                                // resizes, so the focused field is moved into view without
                                // relaying out the screen.
                                KeyboardUtils.hideSoftInput(this);
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                                // Pads the header by the status bar height, because the immersive
                                // bar styling lets content draw under the status bar.
                                ImmersionBar.setTitleBar(this, linearLayout);
                                // Asks for centred toasts for the messages this screen shows;
                                // getPush repeats the same call before its offline toast.
                                ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
                                phone_amount_edit.addTextChangedListener(new TextWatcher() {
                                                @Override
                                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                }

                                                @Override
                                                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                                                                // The digit count ignores the grouping spaces. Zero
                                                                // digits, or 1 to 10, grey out and disable the code
                                                                // button, and exactly 11 enable it in black. More
                                                                // than 11 matches no branch, so the button keeps
                                                                // whatever state it had.
                                                                String requestPhone = charSequence + "";
                                                                int length = requestPhone.replace(" ","").length();
                                                                if (length == 0){
                                                                                sms_get_btn.setEnabled(false);
                                                                                sms_get_btn.setTextColor(getResources().getColor(R.color.text_grey));
                                                                }
                                                                if(requestPhone.replace(" ","").length() > 0 && requestPhone.replace(" ","").length() < 11)
                                                                {
                                                                                sms_get_btn.setEnabled(false);
                                                                                sms_get_btn.setTextColor(getResources().getColor(R.color.text_grey));
                                                                }
                                                                if(requestPhone.replace(" ","").length() == 11){
                                                                                sms_get_btn.setEnabled(true);
                                                                                sms_get_btn.setTextColor(getResources().getColor(R.color.text_black));
                                                                }

                                                                // The enable logic above runs before this early
                                                                // exit, so clearing the field still greys out the
                                                                // code button.
                                                                if (charSequence == null || charSequence.length() == 0) {
                                                                                return;
                                                                }
                                                                // 按 3-4-4 的格式在手机号中插入空格
                                                                StringBuilder stringBuilder = new StringBuilder();
                                                                // Rebuilds the text, keeping a space only when it
                                                                // sits at index 3 or 8 of the input. Whenever the
                                                                // builder reaches length 4 or 9 with a digit last, a
                                                                // space is inserted before that digit. For example,
                                                                // typing 1381 gives 138 1, and 13812345678 gives 138
                                                                // 1234 5678.
                                                                for (int i = 0; i < charSequence.length(); i++) {
                                                                                if (i != 3 && i != 8 && charSequence.charAt(i) == ' ') {
                                                                                                continue;
                                                                                } else {
                                                                                                stringBuilder.append(charSequence.charAt(i));
                                                                                                if ((stringBuilder.length() == 4 || stringBuilder.length() == 9)
                                                                                                                && stringBuilder.charAt(stringBuilder.length() - 1) != ' ') {
                                                                                                                stringBuilder.insert(stringBuilder.length() - 1, ' ');
                                                                                                }
                                                                                }
                                                                }
                                                                // Rewrites only when formatting changed something.
                                                                // setText re-enters this watcher, and on text that
                                                                // is already grouped the rebuild comes out equal,
                                                                // which ends the recursion.
                                                                if (!stringBuilder.toString().equals(charSequence.toString())) {
                                                                                // The cursor goes after the edited character (start
                                                                                // + 1). On an insertion it moves one further when a
                                                                                // space now sits at start; on a one-character
                                                                                // deletion it moves one back. Example: typing the
                                                                                // fourth digit of 1381 at start 3 makes charAt(3) a
                                                                                // space with before 0, so index becomes 5, just
                                                                                // after the new digit in 138 1.
                                                                                int index = start + 1;
                                                                                if (stringBuilder.charAt(start) == ' ') {
                                                                                                if (before == 0) {
                                                                                                                index++;
                                                                                                } else {
                                                                                                                index--;
                                                                                                }
                                                                                } else {
                                                                                                // With no space at start, a deletion (before 1) puts
                                                                                                // the cursor back at start, the point where the
                                                                                                // character was removed.
                                                                                                if (before == 1) {
                                                                                                                index--;
                                                                                                }
                                                                                }
                                                                                phone_amount_edit.setText(stringBuilder.toString());
                                                                                phone_amount_edit.setSelection(index);
                                                                }


                                                }

                                                @Override
                                                public void afterTextChanged(Editable s) {

                                                }
                                });
                                // The verification code watcher reacts to nothing; onClick reads
                                // the code straight from the field when it is needed.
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
                }
                /**点击协议内容
                 * @param textView
                 * @param slice     */
                @Override
                public void onTextClick(View textView, Slice slice) {
                                // Only the two bracketed slices register this handler. Each branch
                                // compares the slice text, brackets included, with the strings
                                // given to the slices in onCreate, so editing one without the
                                // other silently stops navigation. The matching page opens in
                                // WebViewThirdActivity, with the address as extra url and the
                                // unbracketed title as extra name.
                                textView.setBackgroundColor(Color.parseColor("#00000000"));
                                if ("《示例保隐私政策》".equals(slice.getText())){
                                                Intent intent = new Intent();
                                                intent.setClass(mContext, WebViewThirdActivity.class);
                                                intent.putExtra("url", UriTools.getUrl(protocolFirstUrl));
                                                intent.putExtra("name", "示例保隐私政策");
                                                startActivity(intent);
                                }
                                if ("《示例保用户服务协议》".equals(slice.getText())){
                                                Intent intent = new Intent();
                                                intent.setClass(mContext, WebViewThirdActivity.class);
                                                intent.putExtra("url", UriTools.getUrl(protocolSecondUrl));
                                                intent.putExtra("name", "示例保用户服务协议");
                                                startActivity(intent);
                                }
                }


                /**
                 * Sends the SMS code request for the phoneNumber field as JSON with a single phone
                 * key. onClick has already refreshed that field and started the countdown, which
                 * runs whatever the server answers. The request is tagged with this activity so
                 * onDestroy can cancel it.
                 */
                private void getPush(){
                                // A result of 0 from the connectivity check is treated as offline,
                                // and the request is skipped with a toast.
                                if(InternetConnDetector.getInstance(this).isConnectingToInternet() == 0){
                                                ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
                                                ToastUtils.showLong("当前没有网络连接");
                                                return;
                                }

                                Map<String,Object> phoneMap = new HashMap<>();
                                phoneMap.clear();
                                phoneMap.put("phone", phoneNumber);

                                String jsonString = JSONObject.toJSONString(phoneMap);
                                PostRequest<LzyResponse> request = OkGo.<LzyResponse>post(Urls.URL_JYB_SMS).tag(this);
                                request.upJson(jsonString).execute(new JsonCallback<LzyResponse>() {
                                                @Override
                                                public void onSuccess(Response<LzyResponse> response) {
                                                                // A reply without a meta object produces no message
                                                                // at all. Otherwise the meta code picks the toast:
                                                                // SUCCESS confirms the code was sent, and any other
                                                                // code shows the server's msg text.
                                                                if(response != null && response.body() != null && response.body().meta != null){
                                                                                JSONObject jsonObject = response.body().meta;
                                                                                String msg = jsonObject.getString("msg");
                                                                                String code = jsonObject.getString("code");
                                                                                switch (code) {
                                                                                                case "SUCCESS":
                                                                                                                if(response.body() != null) {
                                                                                                                ToastUtils.showLong("验证码已发送");
                                                                                                                }
                                                                                                                break;
                                                                                                default:
                                                                                                                ToastUtils. showShort(msg);
                                                                                                                break;
                                                                                }
                                                                }
                                                }
                                                @Override
                                                public void onError(Response<LzyResponse> response) {
                                                                super.onError(response);
                                                                // Transport or parse failures show a generic
                                                                // network-error toast after the base callback has
                                                                // handled them.
                                                                ToastUtils.showLong("网络异常");
                                                }

                                                @Override
                                                public void onFinish() {
                                                                super.onFinish();
                                                }
                                });
                }

                /**
                 * Posts phone, safe_code and a fixed Android platform value as JSON to the
                 * register URL. A grey loading overlay stays up from just before the request until
                 * onFinish.
                 */
                private void getAppFlashSignIn(String verifyCode,String phoneNumber){
                                Map<String, Object> params = new HashMap<>();
                                params.clear();
                                params.put("phone", phoneNumber);
                                params.put("safe_code", verifyCode);
                                params.put("platform","Android");

                                String jsonString = JSONObject.toJSONString(params);

                                // The overlay is shown before the request is executed so that
                                // onFinish, which follows both success and error, can always
                                // dismiss it.
                                showGreyLoading("正在登录");
                                PostRequest<LzyResponse> request = OkGo.<LzyResponse>post(Urls.URL_REGISTER).tag(this);
                                request.upJson(jsonString).execute(new JsonCallback<LzyResponse>() {
                                                @Override
                                                public void onSuccess(Response<LzyResponse> response) {
                                                                if(response != null && response.body() != null && response.body().meta != null){
                                                                                JSONObject jsonObject = response.body().meta;
                                                                                String msg = jsonObject.getString("msg");
                                                                                String code = jsonObject.getString("code");
                                                                                switch (code) {
                                                                                                case "SUCCESS":
                                                                                                                // A success code with null data does nothing,
                                                                                                                // leaving the user on this screen with no message.
                                                                                                                if(response.body().data != null) {
                                                                                                                                // The data is serialised and parsed again so it can
                                                                                                                                // be stored verbatim as the login record and also
                                                                                                                                // read field by field below.
                                                                                                                                String dataJson = JSON.toJSONString(response.body().data);
                                                                                                                                JSONObject loginInfoJson = JSON.parseObject(dataJson);
                                                                                                                                ProfileManager.getInstance().setLoginOutInfo(mContext, dataJson);

                                                                                                                                String token = loginInfoJson.getString("token");
                                                                                                                                int token_expire_in = loginInfoJson.getIntValue("token_expire_in");
                                                                                                                                loginInfoJson.getString("oauth_flag");
                                                                                                                                int user_id = loginInfoJson.getInteger("user_id");
                                                                                                                                loginInfoJson.getBoolean("is_new");
                                                                                                                                loginInfoJson.getString("phone");
                                                                                                                                TimeUtils.getNowString();
                                                                                                                                // Expiry is stored as an absolute time in seconds:
                                                                                                                                // the current time in milliseconds divided by 1000,
                                                                                                                                // plus the token lifetime added as seconds. For
                                                                                                                                // example, with now at 1,000,000 ms and
                                                                                                                                // token_expire_in 3600, the stored value is 1000 +
                                                                                                                                // 3600 = 4600.
                                                                                                                                long timeStamp = TimeUtils.getNowMills();
                                                                                                                                long keyTokenUpTime = token_expire_in + timeStamp / 1000;
                                                                                                                                ProfileManager.getInstance().setKeyTokenUpTime(mContext, keyTokenUpTime);

                                                                                                                                // The push alias user_ followed by the id (for
                                                                                                                                // example user_42 for user_id 42) ties pushes to
                                                                                                                                // this account. The sequence is the current time
                                                                                                                                // cast down to int and only labels this alias
                                                                                                                                // request.
                                                                                                                                int sequence = (int) System.currentTimeMillis();
                                                                                                                                JPushInterface.setAlias(mContext, sequence, "user_" + user_id);
                                                                                                                                LogUtils.e("user_" + user_id);

                                                                                                                                // Stores the spaceless number, token, user id and
                                                                                                                                // login flag "1". The number is read from the
                                                                                                                                // activity field, not from the parameter of the same
                                                                                                                                // name; onClick passed that same field's value in,
                                                                                                                                // so the two are equal.
                                                                                                                                ProfileManager.getInstance().setPhoneCode(mContext, OtherRegisterAndLoginActivity.this.phoneNumber);
                                                                                                                                ProfileManager.getInstance().setKeyToken(mContext, token);
                                                                                                                                ProfileManager.getInstance().setKeyUserId(mContext, user_id + "");
                                                                                                                                ProfileManager.getInstance().setLoginFlag(mContext, "1");
                                                                                                                                MobclickAgent.onProfileSignIn(OtherRegisterAndLoginActivity.this.phoneNumber);

                                                                                                                                // The settings fetch returns its reply directly, so
                                                                                                                                // it runs on a new thread to keep the main thread
                                                                                                                                // free. The choice of next screen and the navigation
                                                                                                                                // both happen on that thread once the reply is in.
                                                                                                                                new Thread(new Runnable() {
                                                                                                                                                @Override
                                                                                                                                                public void run() {
                                                                                                                                                                String settingInfo = NetAPI.getSettingInfo(mContext,token);
                                                                                                                                                                JSONObject storeJson = null;
                                                                                                                                                                JSONObject settingsJson = null;
                                                                                                                                                                // Any failure here is swallowed and leaves storeJson
                                                                                                                                                                // null: a null or unparsable reply, or a reply with
                                                                                                                                                                // no store object. The pharmacy selection is saved
                                                                                                                                                                // only when a store object exists.
                                                                                                                                                                try {
                                                                                                                                                                                settingsJson = com.alibaba.fastjson.JSON.parseObject(settingInfo);
                                                                                                                                                                                storeJson = settingsJson.getJSONObject("store");
                                                                                                                                                                                ProfileManager.getInstance().setKeyPharmacySelected(mContext, storeJson.toJSONString());
                                                                                                                                                                } catch (Exception e) {

                                                                                                                                                                }
                                                                                                                                                                LogUtils.e("storeJson ==" + storeJson);
                                                                                                                                                                LogUtils.e("staff_info_JonSon ==" + settingsJson);
                                                                                                                                                                // With no settings reply or no store, the user goes
                                                                                                                                                                // to ChangeInfoActivity with the extra changeInfo;
                                                                                                                                                                // otherwise to MainActivity. Both paths finish this
                                                                                                                                                                // screen, so back does not return to sign-in.
                                                                                                                                                                if(settingInfo == null || storeJson == null){
                                                                                                                                                                                Intent intent = new Intent(mContext, ChangeInfoActivity.class);
                                                                                                                                                                                intent.putExtra("changeInfo","changeInfo");
                                                                                                                                                                                startActivity(intent);
                                                                                                                                                                                finish();
                                                                                                                                                                }else{
                                                                                                                                                                                Intent intent = new Intent(mContext, MainActivity.class);
                                                                                                                                                                                startActivity(intent);
                                                                                                                                                                                finish();
                                                                                                                                                                }
                                                                                                                                                }
                                                                                                                                }).start();
                                                                                                                }
                                                                                                                break;
                                                                                                default:
                                                                                                                // Any code other than SUCCESS shows the server's msg
                                                                                                                // text and keeps the user on this screen.
                                                                                                                ToastUtils. showLong(msg);
                                                                                                                break;
                                                                                }
                                                                }
                                                }
                                                @Override
                                                public void onError(Response<LzyResponse> response) {
                                                                super.onError(response);
                                                                // Network or parse failure shows a sign-in failure
                                                                // toast; onFinish still removes the overlay.
                                                                ToastUtils.showLong("登录失败");
                                                }

                                                @Override
                                                public void onFinish() {
                                                                super.onFinish();
                                                                // Removes the loading overlay in every outcome,
                                                                // including the success path that navigates away.
                                                                dismissGreyLoading();
                                                }
                                });

                }

                @Override
                public void onClick(View view) {

                                // All three inputs are re-read on every click, whichever view was
                                // tapped. The formatter's spaces are removed, so 138 1234 5678
                                // becomes 13812345678 before validation and requests.
                                phoneNumber = phone_amount_edit.getText().toString().trim().replace(" ","");
                                verify_code = verify_code_et.getText().toString().trim();
                                invite_code = invite_code_et.getText().toString().trim();

                                switch (view.getId()){
                                                case R.id.back_ib:
                                                              finish();
                                                                break;
                                                // Opens the customer-service popup, which can be
                                                // closed with back but not by tapping outside; any
                                                // exception while building or showing it is ignored.
                                                case R.id.custom:

                                                      try {
                                                                serviceBottomPopup =   new XPopup.Builder(mContext)
                                                                                                                .dismissOnTouchOutside(false)
                                                                                                                .dismissOnBackPressed(true)
                                                                                                                .asCustom(new ServiceBottomPopup(mContext));
                                                                serviceBottomPopup.show();
                                                      }catch (Exception e){

                                                      }
                                                      break;
                                                case R.id.register_btn: //登录按钮
                                                           // The checks run in order, and each failure stops
                                                           // with its own toast: connectivity, a non-empty
                                                           // number, a number that passes
                                                           // TelephonyUtil.isValidPhone, a non-empty code, and
                                                           // a ticked agreement box.
                                                           if(InternetConnDetector.getInstance(this).isConnectingToInternet() == 0){
                                                                                ToastUtils.showLong("当前没有网络连接");
                                                                                return;
                                                            }


                                                                if(phoneNumber != null && phoneNumber.length() >0)
                                                                {
                                                                                if(!TelephonyUtil.isValidPhone(phoneNumber))
                                                                                {
                                                                                                ToastUtils.showLong(R.string.phone_number_not_right);
                                                                                                return;
                                                                                }
                                                                                if(verify_code != null && verify_code.length() >0)
                                                                                {

                                                                                                if(!claim_process_license_checkbox.isChecked()){
                                                                                                                ToastUtils.showLong("请确认同意协议");
                                                                                                                return;
                                                                                                }

                                                                                              // Reached only after every check passes, so the
                                                                                              // permission flag and InitUtils.init run only once
                                                                                              // the user has accepted the agreement, and always
                                                                                              // before the sign-in request.
                                                                                              ProfileManager.getInstance().setKeyPermissionFlag(OtherRegisterAndLoginActivity.this,"permission");
                                                                                              InitUtils.init(this);

                                                                                              getAppFlashSignIn(verify_code,phoneNumber);

                                                                                }else {
                                                                                                ToastUtils.showLong(R.string.verify_code_not_null);
                                                                                                return;
                                                                                }
                                                                }else {
                                                                                ToastUtils.showLong(R.string.phone_number_not_null);
                                                                                return;
                                                                }

                                                      break;
                                                case R.id.sms_get_btn_1: //点击获取验证码
                                                    // Uses the same connectivity and number checks as
                                                    // sign-in; requesting a code needs neither a
                                                    // verification code nor the agreement box.
                                                    if(InternetConnDetector.getInstance(this).isConnectingToInternet() == 0){
                                                                                ToastUtils.showLong(R.string.no_int_net);
                                                                                return;
                                                    }
                                                    if(phoneNumber != null && phoneNumber.length() >0)
                                                                {
                                                                                if(!TelephonyUtil.isValidPhone(phoneNumber))
                                                                                {
                                                                                                ToastUtils.showLong(R.string.phone_number_not_right);
                                                                                                return;
                                                                                }
                                                                                //启动计时器
                                                                                sms_get_btn.setEnabled(false);
                                                                                // Countdown task. Timer threads may not touch views,
                                                                                // so each tick posts its work to the UI thread. With
                                                                                // secondsLeft reset to 60 and a 1000 ms period starting at
                                                                                // once, the button shows "60s" down to "1s". On the
                                                                                // 61st tick, about 60 seconds later, it is
                                                                                // re-enabled, relabelled and the task is cancelled.
                                                                                // secondsLeft ends at -1 until the next request resets it.
                                                                                // A countdown still running (the phone watcher may
                                                                                // enable the button again) is cancelled first.
                                                                                if (timerTask != null) timerTask.cancel();
                                                                                timerTask = new TimerTask() {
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
                                                                                                                                                secondsLeft--;
                                                                                                                                 }
                                                                                                                 });
                                                                                                }
                                                                };
                                                                // Reset before scheduling, because the first tick
                                                                // runs with no delay and reads secondsLeft straight away.
                                                                secondsLeft = 60;
                                                                timer.schedule(timerTask, 0, 1000);
                                                                // The request is sent after the countdown is
                                                                // scheduled, so the button stays locked for the full
                                                                // countdown even if the request fails.
                                                                getPush();
                                                    }else {
                                                                                ToastUtils.showLong(R.string.phone_number_not_null);
                                                                                return;
                                                    }

                                                      break;
                                }

                }

                @Override
                protected void onDestroy() {
                                super.onDestroy();
                                // Cancels every request tagged with this activity so no callback
                                // touches the finished screen. It then stops the shared Timer's
                                // thread, which ends any running countdown.
                                OkGo.getInstance().cancelTag(this);
                                timer.cancel();
                }
                private void exitApp() {
                                // Finishes every activity tracked by ActivityUtils, not just this
                                // one.
                                ActivityUtils.finishAllActivities();
                }

                @Override
                public boolean onKeyDown(int keyCode, KeyEvent event) {
                                // Passes every key, back included, to the base handling unchanged.
                                return super.onKeyDown(keyCode, event);
                }

                @Override
                public boolean dispatchTouchEvent(MotionEvent ev) {

                                // On each touch release anywhere on the screen the keyboard is
                                // hidden, but the event still goes through super, so taps on
                                // buttons and fields keep working.
                                if (ev.getAction() == MotionEvent.ACTION_UP) {
                                                hideKeyBoard(linearLayout);
                                }
                                return super.dispatchTouchEvent(ev);
                }

                public void hideKeyBoard(View v) {
                                // Any view attached to this window can supply the token.
                                // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with
                                // SHOW_FORCED.
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                @Override
                protected int getLayoutId() {
                                // Returns the same layout that onCreate passes to setContentView.
                                return R.layout.activity_login;
                }
}
