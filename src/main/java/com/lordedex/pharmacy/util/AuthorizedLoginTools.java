/*
 * Performs the one-step authorized sign-in. The map is posted as JSON to the flash sign-in
 * endpoint, and a successful reply is unpacked into the stored session (raw payload, token expiry,
 * token, user id, login flag) before a push alias is registered. A new thread then fetches
 * settings with the fresh token and saves the returned store. It opens the main screen when a
 * store is present and the profile-completion screen otherwise, finishing the activity behind the
 * context in both cases. Other reply codes show the server message, and a failure while unpacking
 * the payload sends the user back to the login screen.
 */
package com.lordedex.pharmacy.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lordedex.pharmacy.activity.ChangeInfoActivity;
import com.lordedex.pharmacy.activity.MainActivity;
import com.lordedex.pharmacy.activity.RegisterAndLoginActivity;
import com.lordedex.pharmacy.callback.JsonCallback;
import com.lordedex.pharmacy.manager.ProfileManager;
import com.lordedex.pharmacy.model.LzyResponse;
import com.lordedex.pharmacy.netapi.NetAPI;
import com.lordedex.pharmacy.netapi.Urls;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;

public class AuthorizedLoginTools {

    public static   int acount;
    /**
     * Shared static flag; this file sets it to false only after the settings thread has routed to
     * the next screen.
     */
    public static boolean isOpenAuth;

    public static void getAppFlashSignIn(HashMap<String, String> map, Context mContext){

        //快速登录
        String json = JSON.toJSONString(map);
        // Tagging the request with the context lets OkGo cancel it by that tag.
        PostRequest flashRequest=OkGo.<LzyResponse<JSONObject>>post(Urls.URL_FLASH_SIGN_IN).tag(mContext);

        flashRequest.upJson(json).execute(new JsonCallback<LzyResponse<JSONObject>>(){
            @Override
            public void onSuccess(Response<LzyResponse<JSONObject>> response) {

                // Replies that lack a body or meta are dropped without any message to the user.
                if (response!=null&&response.body()!=null&&response.body().meta!=null){

                    JSONObject meta = response.body().meta;

                    String msg = meta.getString("msg");
                    String code= meta.getString("code");

                    // Only "SUCCESS" continues the sign-in; a SUCCESS reply whose data is null
                    // does nothing further.
                    switch (code) {
                        case "SUCCESS":

                            if (response.body().data != null) {

                                try {
                                    // The data is serialized once so the same text can be saved
                                    // whole and also reparsed into a JSONObject for field reads.
                                    String data = JSON.toJSONString(response.body().data);
                                    JSONObject jData = JSON.parseObject(data);

                                    ProfileManager.getInstance().setLoginOutInfo(mContext, data);

                                    String token = jData.getString("token");
                                    // getIntValue yields 0 when the field is absent, which makes
                                    // upTime equal to the current second.
                                    int expireIn = jData.getIntValue("token_expire_in");
                                    String oauthFlag = jData.getString("oauth_flag");
                                    // getInteger returns a boxed value, so a missing user_id makes
                                    // the unboxing throw and the catch below takes the
                                    // login-failure path.
                                    int userId = jData.getInteger("user_id");
                                    String phone = jData.getString("phone");

                                    // upTime is in seconds, not millis. For example, now
                                    // 1,700,000,000 plus expireIn 7,200 gives 1,700,007,200.
                                    long nowSeconds = TimeUtils.getNowMills() / 1000;
                                    long upTime = nowSeconds + expireIn;

                                    ProfileManager.getInstance().setKeyTokenUpTime(mContext, upTime);
                                    LogUtils.e("upTime == " + upTime);

                                    //设置别名
                                    int sequence = (int) System.currentTimeMillis();
                                    // The alias ties push delivery to the account; for example,
                                    // user id 42 gives "user_42".
                                    String alias = "user_" + userId;
                                    JPushInterface.setAlias(mContext, sequence, alias);

                                    LogUtils.e(alias);

                                    ProfileManager.getInstance().setKeyToken(mContext, token);
                                    ProfileManager.getInstance().setLoginFlag(mContext, "1");
                                    ProfileManager.getInstance().setKeyUserId(mContext, userId + "");

                                    ProfileManager.getInstance().setLoginFlag(mContext, "1");

                                    // getSettingInfo hands back its response as a return value, so
                                    // it runs on its own thread rather than inside the response
                                    // callback.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String settingInfo = NetAPI.getSettingInfo(mContext, token);

                                            JSONObject settingsJson = null;

                                            JSONObject store = null;

                                            // Any failure here, such as a null or malformed reply,
                                            // is ignored and leaves store null, which routes to
                                            // the profile screen below. If the reply parses but
                                            // has no "store" object, the text "null" is saved.
                                            try {

                                                settingsJson = JSON.parseObject(settingInfo);

                                                store = settingsJson.getJSONObject("store");

                                                ProfileManager.getInstance().setKeyPharmacySelected(mContext, store + "");
                                            } catch (Exception e) {
                                            }

                                            LogUtils.e("storeJson ==" + store);

                                            LogUtils.e("staff_info_JonSon ==" + settingsJson);

                                            // A store in the settings means setup is complete and
                                            // the main screen opens; otherwise ChangeInfoActivity
                                            // opens with the "changeInfo" extra.
                                            if (settingInfo != null && store != null) {

                                                Intent intent = new Intent(mContext, MainActivity.class);
                                                ActivityUtils.startActivity(intent);
                                                try {
                                                    // Finishing the activity behind the context keeps it
                                                    // off the back stack; errors from looking it up or
                                                    // finishing it are ignored.
                                                    ActivityUtils.finishActivity(ActivityUtils.getActivityByContext(mContext));
                                                } catch (Exception e) {
                                                }

                                            } else {

                                                Intent intent = new Intent(mContext, ChangeInfoActivity.class);
                                                intent.putExtra("changeInfo", "changeInfo");
                                                ActivityUtils.startActivity(intent);
                                                try {
                                                    ActivityUtils.finishActivity(ActivityUtils.getActivityByContext(mContext));
                                                } catch (Exception e) {
                                                }
                                            }

                                            isOpenAuth = false;

                                        }
                                    }).start();

                                } catch (Exception e) {

                                    // Reached when reading or storing the payload throws, for
                                    // example on a missing user_id; the user is sent back to the
                                    // register/login screen.
                                    ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
                                    ToastUtils.showShort("授权登录失败");
                                    Intent intent = new Intent(mContext, RegisterAndLoginActivity.class);
                                    ActivityUtils.startActivity(intent);
                                    try {
                                        ActivityUtils.finishActivity(ActivityUtils.getActivityByContext(mContext));
                                    } catch (Exception exception) {
                                    }
                                }
                            }
                            break;

                        default:
                            // Any other code shows the server's msg centered on screen and also
                            // logs it.
                            ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).show(msg);
                            Log.e("==msg==", msg);
                            break;

                    }

                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

}
