/*
 * Shows a three-page image introduction in a ViewPager, and tapping the last page records that the
 * intro was seen and opens the login screen. The activity also holds a flash sign-in request: it
 * posts the parameters as JSON, stores the returned token, expiry, user id and login flag through
 * ProfileManager, and registers a push alias. A background thread then fetches the store settings
 * to choose between MainActivity and ChangeInfoActivity. The images are decoded at reduced colour
 * depth to save memory.
 */
package com.lordedex.pharmacy.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.adapter.ViewPagerAdapter;
import com.lordedex.pharmacy.application.MainApplication;
import com.lordedex.pharmacy.callback.JsonCallback;
import com.lordedex.pharmacy.manager.GlobalValueManager;
import com.lordedex.pharmacy.manager.ProfileManager;
import com.lordedex.pharmacy.model.LzyResponse;
import com.lordedex.pharmacy.netapi.NetAPI;
import com.lordedex.pharmacy.netapi.Urls;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IntroductoryPageActivity extends BaseActivity {

    private ViewPager viewPager;
    private List<View> views;
    private ImageView oneIv, twoIv, threeIv;
    private long exitTime = 0;
    /**
     * Set back to false once a sign-in result has led to a screen change, both in the settings
     * thread and in startResultActivity.
     */
    private boolean isOpenAuth = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_introductory_page;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        views = new ArrayList<>();
        oneIv = getImageView(R.mipmap.introduce_one, R.color.white);
        twoIv = getImageView(R.mipmap.introduce_two, R.color.white);
        threeIv = getImageView(R.mipmap.introduce_three, R.color.white);
        // The order of these adds is the page order, so threeIv at index 2 is the last page and
        // the only one with a click action.
        views.add(oneIv);
        views.add(twoIv);
        views.add(threeIv);
        threeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the last page stores the first-use flag and goes on to the login screen,
                // where LogoActivity sends a first-time user. The value must stay exactly "1.0"
                // because LogoActivity compares it with equals.
                GlobalValueManager.getInstance(IntroductoryPageActivity.this).setString(IntroductoryPageActivity.this, "key_is_not_first_use_app_string", "1.0");
                startActivity(new Intent(IntroductoryPageActivity.this, RegisterAndLoginActivity.class));
                finish();
            }
        });
        // The adapter serves the three image views as pages, and the pager starts on the first of
        // them.
        viewPager.setAdapter(new ViewPagerAdapter(views));
        viewPager.setCurrentItem(0);
        // Every callback is empty, so page changes trigger nothing; only the tap on the last page
        // moves on.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Serializes the parameter map to a JSON body and posts it to the flash sign-in URL, tagged
     * with this activity.
     */
    private void getAppFlashSignIn(HashMap<String, String> params) {
        String paramjson = com.alibaba.fastjson.JSON.toJSONString(params);
        PostRequest request = OkGo.<LzyResponse>post(Urls.URL_FLASH_SIGN_IN).tag(this).upJson(paramjson);
        request.execute(new JsonCallback<LzyResponse>() {
            @Override
            public void onSuccess(Response<LzyResponse> response) {
                // Nothing happens when the response, its body or its meta block is missing.
                if (response != null && response.body() != null && response.body().meta != null) {
                    JSONObject meta = response.body().meta;
                    String msg = meta.getString("msg");
                    String code = meta.getString("code");

                    // Only the code "SUCCESS" continues; any other code just shows the server's
                    // msg in a long toast.
                    switch (code) {
                        case "SUCCESS":
                            if (response.body().data == null) {
                                return;
                            }
                            try {
                                // The data is turned back into a JSON string so its fields can be
                                // read by name, whatever type it was parsed into; that same raw
                                // string is stored as the logout info.
                                String jsonString = com.alibaba.fastjson.JSON.toJSONString(response.body().data);
                                JSONObject jsonObject = JSON.parseObject(jsonString);
                                ProfileManager.getInstance().setLoginOutInfo(mContext, jsonString);
                                String token = jsonObject.getString("token");
                                int expireTime = jsonObject.getIntValue("token_expire_in");
                                String oauthFlag = jsonObject.getString("oauth_flag");
                                // getInteger returns a boxed value, so a missing user_id fails on
                                // unboxing and ends in the catch below, which sends the user to
                                // login.
                                int user_id = jsonObject.getInteger("user_id");
                                Boolean isNew = jsonObject.getBoolean("is_new");
                                String date = TimeUtils.getNowString();
                                //当前时间秒 + 过期的时间秒
                                long upTime = expireTime + TimeUtils.getNowMills() / 1000;
                                ProfileManager.getInstance().setKeyTokenUpTime(mContext, upTime);
                                // The alias is "user_" plus the id, e.g. "user_42"; the sequence
                                // number is the current milliseconds cut down to an int.
                                JPushInterface.setAlias(mContext, (int) System.currentTimeMillis(), "user_" + user_id);
                                LogUtils.e("user_" + user_id);
                                ProfileManager.getInstance().setKeyToken(mContext, token);
                                ProfileManager.getInstance().setLoginFlag(mContext, "1");
                                ProfileManager.getInstance().setKeyUserId(mContext, user_id + "");
                                ProfileManager.getInstance().setLoginFlag(getApplicationContext(), "1");
                                // getSettingInfo returns its result directly, so it is run on a
                                // separate thread to keep the blocking call off the main thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //登录成功我们需要进行店铺数据验证
                                        String info = NetAPI.getSettingInfo(mContext, token);
                                        JSONObject storeObject = null;
                                        try {
                                            // A parse failure, a null info or a missing "store"
                                            // object all leave storeObject null, which routes to
                                            // ChangeInfoActivity.
                                            JSONObject object = com.alibaba.fastjson.JSON.parseObject(info);
                                            storeObject = object.getJSONObject("store");

                                        } catch (Exception e) {

                                        }
                                        if (info != null && storeObject != null) {
                                            Intent intent = new Intent(mContext, MainActivity.class);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            Intent intent = new Intent(mContext, ChangeInfoActivity.class);
                                            // The "changeInfo" extra tells ChangeInfoActivity why
                                            // it was opened.
                                            intent.putExtra("changeInfo", "changeInfo");
                                            startActivity(intent);
                                            finish();
                                        }
                                        isOpenAuth = false;
                                    }
                                }).start();
                            } catch (Exception e) {
                                // Any exception while reading the sign-in data drops the user back
                                // to the login screen.
                                Intent intent = new Intent(MainApplication.getContext(), RegisterAndLoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                            break;
                        default:
                            ToastUtils.showLong(msg);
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

    /**
     * Opens MainActivity with the login outcome as extras (type "0", start time, result text and
     * code); unlike the other paths, it does not finish this activity.
     */
    private void startResultActivity(int resultcode, String result, long startDate) {
        Intent intent = new Intent(IntroductoryPageActivity.this, MainActivity.class);
        intent.putExtra("type", "0");
        intent.putExtra("startTime", startDate);
        intent.putExtra("loginResult", result);
        intent.putExtra("loginCode", resultcode);
        startActivity(intent);
        isOpenAuth = false;
    }


    /**
     * Each page is a full-bleed image, cropped from the centre to fill the pager.
     */
    private ImageView getImageView(int resId, int color) {
        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setImageBitmap(readBitMap(this, resId));

        return iv;
    }

    private Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, so a 1080×1920
        // image needs about 4 MB rather than 8 MB.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // These two options let older Android versions discard and re-decode the pixel data when
        // memory runs low; newer versions ignore them.
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        // The stream is closed once decoding is done; a failure to close is ignored, so the bitmap
        // is still returned.
        try {
            is.close();
        } catch (IOException e) {
        }
        return bitmap;
    }
}
