/*
 * Shows the logo screen, then after a short delay chooses where the app goes next. With no network
 * it goes straight to the normal destination. Otherwise, a logged-in user on Android 6.0 or later
 * with a pharmacy selected triggers a launch-config request, and a non-empty launch policy in its
 * reply opens the splash-ad screen. toActivity picks the normal destination from stored flags: the
 * intro page, the login page, the pharmacy-selection page or the main page. Request errors, a
 * non-SUCCESS code, missing data, an empty policy or a parse exception all fall back to
 * toActivity.
 */
package com.lordedex.pharmacy.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gyf.immersionbar.ImmersionBar;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.callback.JsonCallback;
import com.lordedex.pharmacy.manager.GlobalValueManager;
import com.lordedex.pharmacy.manager.ProfileManager;
import com.lordedex.pharmacy.model.LzyResponse;
import com.lordedex.pharmacy.netapi.Urls;
import com.lordedex.pharmacy.util.InternetConnDetector;
import com.lxj.xpopup.core.BasePopupView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LogoActivity extends BaseActivity {
    private  Context mContext = this;
    private ImageView imageView;
    private BasePopupView basePopupView;
    private String[] permissions = {Manifest.permission.CAMERA};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // toActivity compares this same key with "1.0" to choose between the intro page and the
        // login/main flow, and the key is written here on every launch before that check runs.
        GlobalValueManager.getInstance(this).setString(this, "key_is_not_first_use_app_string", "1.0");
        ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
        // Must be paired with the unregister call in onDestroy, or the bus keeps a reference to
        // this finished activity.
        EventBus.getDefault().register(this);
        imageView = findViewById(R.id.ad_iv);
        // The logo is a bundled resource, so disk caching is turned off and Glide loads it
        // straight from the APK each time.
        Glide.with(this)
                .load(R.mipmap.logo_page)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);

        CacheDoubleUtils.getInstance().put("pop_logo", "pop_logo");
        ImmersionBar.with(this)
                .navigationBarColor(R.color.white)
                .autoNavigationBarDarkModeEnable(true, 0.2f)
                .statusBarDarkFont(true, 0.2f)
                .init();

        checkNetworkAfterDelay();

    }



    //延迟后检查网络，再决定是否请求启动图
    private void checkNetworkAfterDelay(){
        // A Handler built with no Looper argument uses the current thread's Looper, here the main
        // thread, so run executes on the UI thread about 600 ms after onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A result of 0 means no connection; the user gets a toast and skips the splash-ad
                // request entirely.
                if(InternetConnDetector.getInstance(getApplicationContext()).isConnectingToInternet() == 0){
                    ToastUtils.showShort("当前没有网络连接");
                    toActivity();
                }else{
                    getLoadingSplash();
                }
            }
        },600);
    }

    // 进入主页面
    private void toActivity(){
        // Unlike the main-page and intro branches, the pharmacy-selection and login branches do
        // not call finish, so this activity stays below them in the back stack.
        if ("1.0".equals(GlobalValueManager.getInstance(this).getString(mContext,"key_is_not_first_use_app_string"))) {
            // 进入 进入主页面 或 登录页面
            if ("1".equals(ProfileManager.getInstance().getLoginFlag(getApplicationContext()))) {
                String mPharmacyCode = ProfileManager.getInstance().getKeyPharmacySelected(mContext);
                // A null or empty pharmacy code means none has been chosen yet, so the user is
                // sent to ChangeInfoActivity with the "changeInfo" extra instead of the main page.
                if(mPharmacyCode!=null && mPharmacyCode.length()>0){
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    Intent intent = new Intent(mContext, ChangeInfoActivity.class);
                    intent.putExtra("changeInfo","changeInfo");
                    startActivity(intent);
                }

            } else {
                LogUtils.e("====登录页面====");
                Intent intent = new Intent(mContext, RegisterAndLoginActivity.class);
                startActivity(intent);
            }
        } else {
            //进入app  介绍页
            Intent intent = new Intent(this, IntroductoryPageActivity.class);
            startActivity(intent);
            finish();

        }
    }


    //启动图广告
    private void getLoadingSplash(){
        // Connectivity is checked again because this method does its own test and does not depend
        // on the delayed check that called it.
        if(InternetConnDetector.getInstance(getApplicationContext()).isConnectingToInternet() == 0){
            toActivity();
        }else{
            String loginFlag = ProfileManager.getInstance().getLoginFlag(mContext);
            if("1".equals(loginFlag)){
                // Devices below API 23 (Android 6.0) never request the splash ad and go directly
                // to the normal destination.
                if (DeviceUtils.getSDKVersionCode()<Build.VERSION_CODES.M) {
                    toActivity();
                }else {
                    String mPharmacyCode = ProfileManager.getInstance().getKeyPharmacySelected(mContext);
                    if(mPharmacyCode!=null && mPharmacyCode.length()>0){
                        getappscreen();
                    }else{
                        Intent intent = new Intent(mContext, ChangeInfoActivity.class);
                        intent.putExtra("changeInfo","changeInfo");
                        startActivity(intent);
                    }
                }
            }else{
                toActivity();
            }

        }
    }

    private void getappscreen(){
        // The stored token is sent unchanged as the Authorization header value.
        String mAuthorization = ProfileManager.getInstance().getKeyToken(mContext);
        // Tagging the request with this activity lets onDestroy cancel it through cancelTag.
        OkGo.<LzyResponse>get(Urls.URL_JYB_CONFIG)
                .tag(this)
                .headers("Authorization",mAuthorization)
                .execute(new JsonCallback<LzyResponse>() {

                    @Override
                    public void onSuccess(Response<LzyResponse> response) {
                        if (response!=null && response.body()!=null) {
                            if (response.body().meta!=null) {
                                JSONObject meta = response.body().meta;
                                String msg = meta.getString("msg");
                                String code = meta.getString("code");
                                // Only "SUCCESS" continues to the launch config; any other code
                                // shows the server's msg as a toast and then proceeds normally.
                                switch (code) {
                                    case "SUCCESS":
                                        if (response.body().data!=null) {
                                            try {
                                                // Serialising data and parsing it back yields a
                                                // JSONObject whatever type the data field was
                                                // deserialised into.
                                                JSONObject launchConfig = JSON.parseObject(JSON.toJSONString(response.body().data));
                                                String imageUrl = launchConfig.getString("launch_image");
                                                String openUrl = launchConfig.getString("launch_policy");
                                                // fastjson's getIntValue gives 0 when "duration" is
                                                // absent; the extra is then left out, so the splash
                                                // screen's default applies.
                                                int duration = launchConfig.getIntValue("duration");
                                                // The ad screen opens only when launch_policy is
                                                // non-empty; for example
                                                // {"launch_image":"a.png","launch_policy":"","duration":3}
                                                // goes to toActivity. imageUrl is passed on even if
                                                // it is null.
                                                if(openUrl!=null && openUrl.length()>0){
                                                    Intent intent = new Intent(LogoActivity.this, LoadingSplashScreenActivity.class);
                                                    intent.putExtra("imageUrl",imageUrl);
                                                    intent.putExtra("openUrl",openUrl);
                                                    // An explicit "duration":0 is still forwarded,
                                                    // because this checks that the key is present rather
                                                    // than checking the parsed value.
                                                    if (launchConfig.get("duration") != null) intent.putExtra("duration",duration);
                                                    startActivity(intent);
                                                    finish();
                                                }else{
                                                    toActivity();
                                                }


                                            } catch (Exception e) {
                                                // Any exception while reading the config, including
                                                // from JSON parsing, falls back to the normal
                                                // destination so the user is not left on the logo
                                                // screen.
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
                            } else {
                                toActivity();
                            }
                        } else {
                            toActivity();
                        }


                    }

                    @Override
                    public void onError(Response<LzyResponse> response) {
                        super.onError(response);
                        // The default error handling runs first, and then the user is routed
                        // onward exactly as when there is no config.
                        toActivity();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_logo;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the launch-config request tagged with this activity, so a reply that arrives
        // later is not acted on by a destroyed screen.
        OkGo.getInstance().cancelTag(this);
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(String s) {

    }


}
