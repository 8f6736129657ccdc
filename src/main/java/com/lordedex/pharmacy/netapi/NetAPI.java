/*
 * Identifies the device and runs the session flow against the backend. Phone details are gathered
 * into a JSON body, which is posted to obtain a session token that is cached through
 * ProfileManager. The synchronous helpers block the calling thread. getSyncTokenCheckAutoLogin
 * stores the token first and only then calls getSyncAutoLogin, which reads that stored token back
 * for its header. getSettingInfo and refreshToken use an Authorization header instead, and their
 * replies carry status in meta.code. Failures are mostly reported by toasts and signalled to
 * callers through empty or null return values rather than exceptions.
 */
package com.lordedex.pharmacy.netapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lordedex.pharmacy.activity.RegisterAndLoginActivity;
import com.lordedex.pharmacy.application.MainApplication;
import com.lordedex.pharmacy.callback.JsonToakenCallback;
import com.lordedex.pharmacy.manager.PreferenceManager;
import com.lordedex.pharmacy.manager.ProfileManager;
import com.lordedex.pharmacy.model.LzyResponse;
import com.lordedex.pharmacy.util.LocationUtils;
import com.lordedex.pharmacy.util.PhoneInfoTool;
import com.lordedex.pharmacy.util.TelephonyUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class NetAPI {
    /**
     * Preference key under which the device id is cached, whether it is the real IMEI or a
     * generated one.
     */
    private static final String KEY_FAKE_IMEI = "key_fake_imei";

    /**
     * Returns the IMEI when TelephonyUtil yields one. Otherwise it reuses the cached value, and
     * only when that is also empty does it generate and store a new id, so a device without a
     * readable IMEI keeps the same id across calls.
     */
    public static String getMyIMEI(Context context) {
        String myIMEI = TelephonyUtil.getIMEI(context);
        if (TextUtils.isEmpty(myIMEI)) {
            myIMEI = PreferenceManager.getInstance(context).getString(KEY_FAKE_IMEI, "");
            if (TextUtils.isEmpty(myIMEI)) {
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                final String currentTime = sdf.format(new Date());
                // Each random part is 0 to 99998 and is zero-padded to five digits by %05d. For
                // example, 42 and 7 become 0004200007, giving a 25-character id: "~", the 14-digit
                // timestamp, then the ten random digits.
                int randomNumA = (int) (Math.random() * 99999);
                int randomNumB = (int) (Math.random() * 99999);
                myIMEI = String.format("~%s%05d%05d", currentTime, randomNumA, randomNumB);
                PreferenceManager.getInstance(context).putString(KEY_FAKE_IMEI, myIMEI);
            }
        } else {
            // Caching the real IMEI as well means a later failure to read it falls back to this
            // same value.
            PreferenceManager.getInstance(context).putString(KEY_FAKE_IMEI, myIMEI);
        }
        return myIMEI;
    }


    /**
     * Builds {"phoneInfo": {...}} from app, device and locale details. If any lookup throws, the
     * exception is swallowed and the empty JSONObject created on entry is returned, because
     * jsonObject is only replaced after every field has been put.
     */
    public static JSONObject getPhoneInfoJson(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            Map<String, Object> jsdata = new HashMap<>();
            Map<String, Object> data = new HashMap<>();
            jsdata.clear();
            data.clear();
            data.put("appName", AppUtils.getAppName());
            // distanceId and imei both receive this single millisecond value, so within one body
            // they always match.
            long timeMillis = System.currentTimeMillis();
            data.put("distanceId", String.valueOf(timeMillis)); //  用当前时间的毫秒数作为distanceId
            data.put("imei", String.valueOf(timeMillis));// 用当前时间的毫秒数作为imei

            data.put("systemLanguage", PhoneInfoTool.getSystemLanguage()); // 操作系统语言
            data.put("imsi", PhoneUtils.getIMSI());
            data.put("systemModel", PhoneInfoTool.getSystemModel()); // 手机型号
            data.put("deviceBrand", PhoneInfoTool.getDeviceBrand()); // 设备品牌
            data.put("channel", "app");
            LocationUtils.isGpsEnabled();

            // 固定的经纬度
            data.put("longitude", "116.3972282409668"); // 经度
            data.put("latitude", "39.90960456049752"); // 纬度
            data.put("Platform", "ANDROID"); //终端平台类型
            data.put("version", AppUtils.getAppVersionName());//  app版本号
            data.put("systemVersion", PhoneInfoTool.getSystemVersion()); // 操作系统版本号
            data.put("mac_address", DeviceUtils.getMacAddress());//Mac地址

            // deviceToken is always sent as an empty string.
            data.put("deviceToken", "");
            jsdata.put("phoneInfo", data);

            jsonObject = new JSONObject(jsdata);
            LogUtils.e("");
        } catch (Exception e) {
        }
        return jsonObject;
    }


    /*获取token
     */
    public static void getToken(final Context context) {
        // Asynchronous: the context doubles as the OkGo request tag, and the result arrives later
        // in the callback below.
        JSONObject jsonObject = getPhoneInfoJson(context);

        OkGo.<LzyResponse>post(Urls.URL_TOKEN)
                .tag(context)//
                .upJson(jsonObject)//
                .execute(new JsonToakenCallback<LzyResponse>() {


                    // This override and the later convertResponse, onError, onCacheSuccess and
                    // onFinish overrides only call the superclass, so those stages behave as
                    // JsonToakenCallback defines them.
                    @Override
                    public void onStart(Request<LzyResponse, ? extends Request> request) {
                        super.onStart(request);
                    }

                    @Override
                    public void onSuccess(Response<LzyResponse> response) {
                        // A reply without a body ends the callback without touching the stored
                        // token.
                        if(response == null || response.body() == null) {
                            return;
                        }
                        LzyResponse bodyResponse = response.body();
                        String code = bodyResponse.code;
                        String message = bodyResponse.message;
                        // Codes are compared as strings; any value other than "200" shows the
                        // server message in a centered long toast.
                        switch (code) {
                            case "200":
                                try {
                                    if (response.body().data != null) {
                                        // data is serialized back to JSON and reparsed so its
                                        // token field can be read whatever type the callback
                                        // produced. A failure here is swallowed and the previously
                                        // stored token stays in place.
                                        com.alibaba.fastjson.JSONObject dataJsonObject = com.alibaba.fastjson.JSONObject.parseObject(com.alibaba.fastjson.JSONObject.toJSONString(response.body().data));
                                        String token = dataJsonObject.getString("token");
                                        ProfileManager.getInstance().setKeyToken(context, token);
                                    }
                                } catch (Exception e) {
                                }
                                break;
                            default:
                                ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
                                ToastUtils.showLong(message);
                                break;
                        }
                    }

                    @Override
                    public LzyResponse convertResponse(okhttp3.Response response) throws Throwable {
                        return super.convertResponse(response);
                    }

                    @Override
                    public void onError(Response<LzyResponse> response) {
                        super.onError(response);
                    }

                    @Override
                    public void onCacheSuccess(Response<LzyResponse> response) {
                        super.onCacheSuccess(response);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                    }
                });

    }


    /**
     * Posts the same phone-info body synchronously and returns the raw okhttp response, leaving
     * reading its body to the caller. On an exception it shows the message in a toast and returns
     * null.
     */
    public static okhttp3.Response getSyncToken(Context context) {
        okhttp3.Response response = null;
        try {
            response = OkGo.<String>post(Urls.URL_TOKEN).upJson(getPhoneInfoJson(context)).tag(context)
                    .execute();
        } catch (Exception e) {
            ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
            ToastUtils.showShort(e.getMessage());
        }
        return response;
    }

    /**
     * Public entry that allows exactly one retry when the token request is refused.
     */
    public static String getSyncTokenCheckAutoLogin(Context context) {
        return getSyncTokenCheckAutoLogin(context, true);
    }

    /**
     * Returns the auto-login code once a token is obtained. It returns "" when the body is missing
     * or anything throws, including a reply without code (unboxing null into int) or without data
     * (getString on null).
     */
    private static String getSyncTokenCheckAutoLogin(Context context, boolean retry) {
        String code = "";

        try {
            okhttp3.Response response = OkGo.<String>post(Urls.URL_TOKEN).upJson(getPhoneInfoJson(context)).tag(context)
                    .execute();
            if (response != null && response.body() != null) {
                String json = response.body().string();
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(json);
                // The token is read before the code is checked, so even a refused reply must
                // contain a data object or the call ends in the catch.
                int codeToken = jsonObject.getInteger("code");
                com.alibaba.fastjson.JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                String token = dataJsonObject.getString("token");
                String message = jsonObject.getString("message");
                if (codeToken != 200) {
                    ToastUtils.showLong(message);

                    // One retry; its code is returned, and a second refusal returns "".
                    if (retry) {
                        code = getSyncTokenCheckAutoLogin(context, false);//再次获取
                    }

                } else {
                    // The token has to be stored before getSyncAutoLogin runs, because that method
                    // reads it back from ProfileManager for its token header.
                    ProfileManager.getInstance().setKeyToken(context, token);

                    //请求后台是否免登录
                    code = getSyncAutoLogin(context);
                    LogUtils.e("=======autoCode :::" + code);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(e.getMessage());
        }
        return code;
    }

    // 请求后台是否免登录
    public static String getSyncAutoLogin(Context context) {
        // Returns the server's code string, or "" when the body is missing or an exception occurs;
        // only a "200" reply changes stored state.
        String code = "";
        try {
            String loginKey = ProfileManager.getInstance().getLoginKey(context);
            String phoneNumber = ProfileManager.getInstance().getPhoneCode(context);
            LogUtils.e("phoneNumber  == "+phoneNumber);
            Map<String, Object> data = new HashMap<>();
            data.clear();
            data.put("phoneNumber", phoneNumber);
            data.put("loginKey", loginKey);
            String json = com.alibaba.fastjson.JSONObject.toJSONString(data);
            String keyToken = ProfileManager.getInstance().getKeyToken(context);
            // The token header carries the session token cached by the preceding token request.
            okhttp3.Response response = OkGo.<String>post(Urls.URL_AUTOLOGIN).upJson(json)
                    .headers("token", keyToken)
                    .tag(context)
                    .execute();
            if(response != null && response.body() != null) {
                String bodyString = response.body().string();
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(bodyString);
                code = jsonObject.getString("code");
                com.alibaba.fastjson.JSONObject dataJsonObject = jsonObject.getJSONObject("data");

                if ("200".equals(code)) {
                    //成功登陆
                    String agentId = dataJsonObject.getString("user_id");
                    String authFlag = dataJsonObject.getString("authFlag");
                    String loginKeyResponse = dataJsonObject.getString("loginKey");
                    LogUtils.e("agentId == " + agentId);
                    // The push alias is "user_" plus the user id. The sequence argument is the
                    // current time in milliseconds cast to int, which keeps only the low 32 bits
                    // and can be negative.
                    JPushInterface.setAlias(context, (int) System.currentTimeMillis(), "user_" + agentId);
                    ProfileManager.getInstance().setLoginKey(context, loginKeyResponse);//缓存loginKey
                    ProfileManager.getInstance().setKeyPushClerkId(context, agentId);//缓存agentId
                    ProfileManager.getInstance().setKeyAuthFlag(context, authFlag);//缓存authFlag
                    ProfileManager.getInstance().setPhoneCode(context, phoneNumber);
                    ProfileManager.getInstance().setLoginFlag(context, "1");

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
            ToastUtils.showShort(e.getMessage());
        }
        LogUtils.e("code == "+code);
        return code;
    }


    /**
     * Fetches user settings with the given token as the Authorization header. On meta.code
     * "SUCCESS" it caches the phone and returns staff_info as a JSON string, or null if absent.
     * Any other code, a missing body or an exception returns null, and the exception case also
     * shows a toast.
     */
    public static String getSettingInfo(Context context, String token) {
        try {
            okhttp3.Response response = OkGo.<String>get(Urls.URL_JYB_SETTINGS)
                    .headers("Authorization", token)
                    .tag(context)
                    .execute();

            if (response != null && response.body()!=null) {
                String json = response.body().string();
                com.alibaba.fastjson.JSONObject bodyObj = com.alibaba.fastjson.JSONObject.parseObject(json);

                // A reply without a meta object throws here and ends in the catch.
                String code = bodyObj.getJSONObject("meta").getString("code");

                com.alibaba.fastjson.JSONObject dataObj = bodyObj.getJSONObject("data");

                if ("SUCCESS".equals(code)) {
                    String phone = dataObj.getString("phone");
                    ProfileManager.getInstance().setPhoneCode(context, phone);//缓存phone
                    String staffInfo = dataObj.getString("staff_info");

                    // Nested try, so a missing staff_info or staff_user_id only skips caching the
                    // id while staffInfo is still returned.
                    try {
                        String staffUserId = dataObj.getJSONObject("staff_info").getString("staff_user_id");
                        ProfileManager.getInstance().setKeyStaffUserId(context, staffUserId);//缓存staff_user_id

                    } catch (Exception e) {
                    }

                    return staffInfo;

                } else {
                    return null;

                }
            }

        } catch (Exception e) {
            ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
            ToastUtils.showShort(e.getMessage());
        }
        return null;
    }



    /**
     * Refreshes the session with the given token. On "SUCCESS" it caches the whole data object,
     * the user id, the new token and its expiry, and returns "SUCCESS". Any other code opens the
     * login screen and returns that code. A missing body returns "" without opening it.
     */
    public static String refreshToken(Context context, String token) {
        String code = "";
        try {

            okhttp3.Response response = OkGo.<String>get(Urls.URL_JYB_REFRESH)
                    .headers("Authorization", token)
                    .tag(context)
                    .execute();

            if (response != null && response.body()!=null) {
                String json = response.body().string();
                com.alibaba.fastjson.JSONObject bodyObj = com.alibaba.fastjson.JSONObject.parseObject(json);
                code = bodyObj.getJSONObject("meta").getString("code");
                String msg = bodyObj.getJSONObject("meta").getString("msg");
                com.alibaba.fastjson.JSONObject dataObj = bodyObj.getJSONObject("data");
                LogUtils.e("refreshToken  code == "+code);
                LogUtils.e("refreshToken  msg == "+msg);
                if ("SUCCESS".equals(code)) {
                    // token_expire_in is a lifetime in seconds that is turned into an absolute
                    // time below.
                    int tokenExpireIn = dataObj.getIntValue("token_expire_in");//登录失效

                    ProfileManager.getInstance().setLoginOutInfo(context, dataObj.toJSONString());

                    String newToken = dataObj.getString("token");
                    // getInteger yields a boxed value, so a missing user_id throws on unboxing.
                    // That happens after the data was stored as login-out info but before the new
                    // token is stored.
                    int userId = dataObj.getInteger("user_id");
                    ProfileManager.getInstance().setKeyUserId(context, userId + "");//缓存userId
                    ProfileManager.getInstance().setKeyToken(context, newToken);//缓存token
                    // Absolute expiry in epoch seconds: with token_expire_in 7200 and a current
                    // time of 1,000,000 s, the stored value is 1,007,200.
                    long expireTime = tokenExpireIn + TimeUtils.getNowMills()/1000;//失效时间 /秒

                    ProfileManager.getInstance().setKeyTokenUpTime(context, expireTime);//缓存失效时间 /秒
                } else {
                    Intent intent = new Intent(MainApplication.getContext(), RegisterAndLoginActivity.class);

                    ActivityUtils.startActivity(intent);
                    return code;
                }
            }

        } catch (Exception e) {
            // Any network or parse failure also opens the login screen and returns "", even when
            // "SUCCESS" was read before the failure.
            Intent intent = new Intent(context, RegisterAndLoginActivity.class);

            ActivityUtils.startActivity(intent);
            return "";
        }
        return code;
    }


}
