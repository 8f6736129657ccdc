/*
 * Lets the user change their display name and save it to the server. The field is prefilled from
 * the "name" intent extra. The confirm click first checks for non-empty input and a network
 * connection, then calls mySettingsPatch. That method sends the settings as a JSON PATCH request
 * authorized with the stored key token. Its callback reads meta.code and shows a centered toast,
 * closing the screen only when the code is "SUCCESS".
 */
package com.lordedex.pharmacy.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.callback.JsonCallback;
import com.lordedex.pharmacy.manager.ProfileManager;
import com.lordedex.pharmacy.model.LzyResponse;
import com.lordedex.pharmacy.netapi.Urls;
import com.lordedex.pharmacy.util.InternetConnDetector;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PatchRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 接收修改后的名字字段
 */
public class ChangeNameActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton change_back_ib;
    private Button sure_btn;//确认按钮
    private EditText chang_name_et, change_sms_code_et;//修改名称的输入框
    private EditText chang_phone_et;
    private Button sms_get_btn;
    private TimerTask timerTask;
    private int secondsLeft = 90;
    /**
     * Created with the activity and cancelled in onDestroy, so its background thread does not
     * outlive the screen.
     */
    private Timer timer = new Timer();
    private String number, smsCode;
    private HashMap<String, String> numberMap;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_changename);
        initViews();

    }

    private void initViews() {
        sure_btn = (Button) findViewById(R.id.change_sure_btn);
        sure_btn.setOnClickListener(this);
        chang_name_et = (EditText) findViewById(R.id.chang_name_et);
        change_back_ib = (ImageButton) findViewById(R.id.change_back_ib);
        change_back_ib.setOnClickListener(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setOnClickListener(this);

        // Pads the toolbar by the status bar height so it is not drawn under the status bar set up
        // in initImmersionBar.
        ImmersionBar.setTitleBar(ChangeNameActivity.this, toolbar);

        // A missing or empty extra leaves the field as the layout defines it.
        String name = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(name)) {
            chang_name_et.setText(name);
        }
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2F)
                .flymeOSStatusBarFontColor(R.color.text_black)
                .navigationBarDarkIcon(true)
                .barColor(R.color.white)
                .init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_back_ib:
                finish();
                break;
            case R.id.change_sure_btn:
                // Trimming means whitespace-only input such as "  " becomes empty, and the click
                // returns silently without a toast or request.
                String newName = chang_name_et.getText().toString().trim();
                if (TextUtils.isEmpty(newName)) {
                    return;
                }
                InternetConnDetector cm = InternetConnDetector
                        .getInstance(ChangeNameActivity.this);
                // Zero from the detector means no connection; any non-zero value counts as
                // connected.
                boolean isConnect = cm.isConnectingToInternet() != 0;
                if (!isConnect) {
                    ToastUtils.showShort("当前没有网络连接");
                    return;
                }
                // The other settings keys are sent as empty strings. fastjson skips null values by
                // default, so for "Tom" the body holds avatar, name, real_name and account_type
                // but no company_id (key order may vary).
                Map<String, Object> settingsMap = new HashMap<>();
                settingsMap.put("avatar", "");
                settingsMap.put("name", newName);
                settingsMap.put("company_id", null);
                settingsMap.put("real_name", "");
                settingsMap.put("account_type", "");
                mySettingsPatch(settingsMap);
                break;
            default:
                break;
        }
    }


    private void mySettingsPatch(Map<String, Object> map) {

        String json = JSON.toJSONString(map);

        String keyToken = ProfileManager.getInstance().getKeyToken(ChangeNameActivity.this);
        LogUtils.e("json == " + json);
        // The activity tag groups this request with the screen, and the Authorization header
        // carries the stored key token.
        PatchRequest<LzyResponse> settings = OkGo.<LzyResponse>patch(Urls.URL_JYB_SETTINGS)//
                .tag(this)//
                .upJson(json)//
                .headers("Authorization", keyToken);//
        settings.execute(new JsonCallback<LzyResponse>() {


            @Override
            public void onSuccess(Response<LzyResponse> response) {
                super.onSuccess(response);
                // If the response, its body or meta is missing, nothing is shown and the screen
                // stays open.
                if (response == null || response.body() == null || response.body().meta == null) {
                    return;
                }
                JSONObject jsonObject = response.body().meta;
                String code = jsonObject.getString("code");

                ToastUtils toast = ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
                // Any code other than "SUCCESS" shows the failure toast and keeps the screen open
                // so the user can retry.
                switch (code) {
                    case "SUCCESS":

                        toast.show("昵称修改成功");
                        finish();
                        break;
                    default:
                        toast.show("昵称修改失败");
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread and drops any task still scheduled on it.
        timer.cancel();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_changename;
    }
}
