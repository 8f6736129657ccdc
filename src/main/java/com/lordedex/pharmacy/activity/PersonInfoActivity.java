/*
 * Shows the signed-in staff member's profile (phone, name, bound store and round avatar) and lets
 * the user replace the avatar. onCreate wires the click handlers and fetches temporary OSS
 * credentials into the cache. Each onResume first paints the screen from the cached "settingsData"
 * JSON, then refetches it from the server, which rewrites both the cache and the views. Changing
 * the avatar runs a chain: the popup picks camera or gallery, TakePhoto compresses the image,
 * takeSuccess uploads it through OssManager, and mySettingsPatch sends the object key to the
 * settings endpoint. The fields headPortrait, options and avatarKey are shared across these steps.
 */
package com.lordedex.pharmacy.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.application.MainApplication;
import com.lordedex.pharmacy.callback.JsonCallback;
import com.lordedex.pharmacy.manager.ProfileManager;
import com.lordedex.pharmacy.model.LzyResponse;
import com.lordedex.pharmacy.netapi.Urls;
import com.lordedex.pharmacy.ossupimage.OssManager;
import com.lordedex.pharmacy.pop.SelectHeadPicturePopup;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PatchRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every clickable row, plus the back button, routes to the single onClick below, which dispatches
 * on the view id; photo results arrive through the TakePhotoActivity callbacks takeSuccess and
 * takeFail.
 */
public class PersonInfoActivity extends TakePhotoActivity implements View.OnClickListener {
    private ImageButton back_ib;
    private TextView title_tv;
    private ImageView iv_portrait;
    private View line_toolbar;
    private TextView info_phone_tv, personal_pharmacy_et;


    private List<Map<String, String>> dataList = new ArrayList<>();
    private ImageButton id_card_ib, next_ib_phone;
    private RelativeLayout personal_info_phone_layout, personal_info_binding_layout, rl_personal_info_name;
    private TextView personal_name_tv,personal_info_binding_tv;
    private RelativeLayout rl_personal_info_portrait;
    private LinearLayout ll_person_info_all;
    /**
     * Destination for the camera or gallery result; a new timestamped file is created each time
     * the user picks an option in the popup.
     */
    private File photoFile;
    /**
     * One circle-crop transform reused by every Glide load on this screen, so the avatar is always
     * drawn round whichever path loaded it.
     */
    private RequestOptions options = RequestOptions.circleCropTransform();
    private ImageView personal_info_portrait_iv;
    /**
     * Avatar URL: filled from staff_info.avatar.thumb by onResume and by the settings response,
     * and overwritten with the uploaded image URL once an OSS upload succeeds.
     */
    private String headPortrait;
    private TextView save_tv;
    private String personName;
    /**
     * Object key of the uploaded avatar, the part of the URL after "aliyuncs.com/", which is what
     * the settings PATCH sends.
     */
    private String avatarKey;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_person_info;
    }

    /**
     * The view lookups follow super.onCreate; the ticket request is sent last so the credentials
     * land in the cache while the user is still on this screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rl_personal_info_portrait = ((RelativeLayout) findViewById(R.id.rl_personal_info_portrait));
        rl_personal_info_portrait.setOnClickListener(this);
        rl_personal_info_name = ((RelativeLayout) findViewById(R.id.ll_personal_info_name));
        rl_personal_info_name.setOnClickListener(this);
        personal_info_phone_layout = ((RelativeLayout) findViewById(R.id.personal_info_store_layout));
        personal_info_phone_layout.setOnClickListener(this);
        personal_info_binding_layout = findViewById(R.id.personal_info_binding_drugstore_layout);
        personal_info_binding_layout.setOnClickListener(this);
        personal_name_tv = (TextView) findViewById(R.id.personal_name_tv);
        personal_name_tv.setOnClickListener(this);
        personal_info_binding_tv = (TextView) findViewById(R.id.personal_info_binding_tv);
        personal_info_binding_tv.setOnClickListener(this);
        ll_person_info_all = findViewById(R.id.ll_person_info_all);
        personal_info_portrait_iv = (ImageView) findViewById(R.id.change_info_portrait_iv);
        back_ib = findViewById(R.id.back_ib);
        back_ib.setOnClickListener(this);
        personal_info_phone_layout = (RelativeLayout) findViewById(R.id.personal_info_store_layout);
        personal_info_phone_layout.setOnClickListener(this);
        info_phone_tv = (TextView) findViewById(R.id.info_link_tv);
        line_toolbar = findViewById(R.id.line_toolbar);
        title_tv = (TextView) findViewById(R.id.title_tv);

        if (!TextUtils.isEmpty(headPortrait)) {
            Glide.with(MainApplication.getContext())
                    .load(headPortrait)
                    .apply(options)
                    .into(personal_info_portrait_iv);
        }
        KeyboardUtils.hideSoftInput(this);
        title_tv.setText("个人信息");
        next_ib_phone = findViewById(R.id.next_ib_info_store);
        // Styles the system bars to match the white toolbar: dark status-bar font, dark navigation
        // icons and a white bar colour, with the content kept clear of the system windows.
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(true)
                .statusBarDarkFont(true, 0.2f)
                .flymeOSStatusBarFontColor(R.color.text_black)
                .navigationBarDarkIcon(true)
                .barColor(R.color.white)
                .init();
        uploadOssTicket();
    }

    /**
     * Fetches temporary OSS credentials with the stored auth token. On code "SUCCESS" it copies
     * the four fields under data.Credentials into CacheDoubleUtils under their own names and also
     * saves the whole data JSON through ProfileManager. Any other code shows the server's msg as a
     * long toast.
     */
    private void uploadOssTicket() {
        String keyToken = ProfileManager.getInstance().getKeyToken(mContext);
        GetRequest<LzyResponse> lzyResponseGetRequest = OkGo.<LzyResponse>get(Urls.URL_OSS_TICKET)
                .tag(this)
                .headers("Authorization", keyToken);
        lzyResponseGetRequest.execute(new JsonCallback<LzyResponse>() {
            @Override
            public void onSuccess(Response<LzyResponse> response) {
                super.onSuccess(response);
                if (response != null) {
                    if (response.body() != null) {
                        if (response.body().meta != null) {
                            JSONObject meta = response.body().meta;
                            String msg = meta.getString("msg");
                            String code = meta.getString("code");
                            switch (code) {
                                case "SUCCESS":
                                    if (response.body().data != null) {
                                        try {
                                            // Serialising data and parsing it back yields a
                                            // JSONObject whatever type the response model gives
                                            // data.
                                            String string = JSONObject.toJSONString(response.body().data);
                                            JSONObject jsonObject = JSONObject.parseObject(string);
                                            // All four reads run before any cache write, so if
                                            // "Credentials" is absent the NPE lands in the catch
                                            // and the cache keeps its previous values instead of a
                                            // partial set.
                                            String accessKeySecret = jsonObject.getJSONObject("Credentials").getString("AccessKeySecret");
                                            String accessKeyId = jsonObject.getJSONObject("Credentials").getString("AccessKeyId");
                                            String securityToken = jsonObject.getJSONObject("Credentials").getString("SecurityToken");
                                            String expiration = jsonObject.getJSONObject("Credentials").getString("Expiration");

                                            CacheDoubleUtils.getInstance().put("AccessKeySecret", accessKeySecret);
                                            CacheDoubleUtils.getInstance().put("AccessKeyId", accessKeyId);
                                            CacheDoubleUtils.getInstance().put("SecurityToken", securityToken);
                                            CacheDoubleUtils.getInstance().put("Expiration", expiration);
                                            ProfileManager.getInstance().setOssTicketJson(mContext, string);
                                        } catch (Exception e) {

                                        }

                                    }
                                    break;
                                default:
                                    ToastUtils.showLong(msg);
                                    break;
                            }
                        }
                    }
                }
            }
        });


    }

    /**
     * Runs on first show and on every return, for example back from ChangeNameActivity. The cached
     * values are painted straight away, then getMineSettingInfo replaces them when the server
     * answers.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Pan mode shifts the window instead of resizing the layout when a keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        LogUtils.e("data settingsData == " + CacheDoubleUtils.getInstance().getString("settingsData"));
        // If "settingsData" is not cached yet, or any key is missing, the exception goes to the
        // empty catch and the views keep whatever they already show.
        try {
            JSONObject settingsJson = JSON.parseObject(CacheDoubleUtils.getInstance().getString("settingsData"));
            String phone = settingsJson.getString("phone");
            JSONObject staffInfo = settingsJson.getJSONObject("staff_info");
            String name = staffInfo.getString("name");
            JSONObject store = staffInfo.getJSONObject("store");
            final String storeName = store.getString("name");
            JSONObject avatar = staffInfo.getJSONObject("avatar");
            // Stores the thumbnail URL in the shared field, so later loads and the upload flow
            // start from the cached avatar.
            headPortrait = avatar.getString("thumb");
            info_phone_tv.setText(phone);
            personal_name_tv.setText(name);
            personal_info_binding_tv.setText(storeName);
            LogUtils.e("onResume data name == " + name);
            LogUtils.e("onResume data headPortrait == " + headPortrait);

            if (!TextUtils.isEmpty(headPortrait)) {
                Glide.with(this)
                        .load(headPortrait)
                        .apply(options)
                        .into(personal_info_portrait_iv);
            }
        } catch (Exception e) {

        }

        // The request is asynchronous, so the block below still reads the old cached settings, not
        // the response to this call.
        getMineSettingInfo();
        // Rebuilds the company/branch summary cached under "storesInfoFullScreenPopup". Note that
        // "id" holds the company id, not the branch id. Example: company id 7 and branch id 12
        // named "East" give a JSON object with id 7, branch_id 12 and name "East".
        try {
            String settingsData = CacheDoubleUtils.getInstance().getString("settingsData");
            LogUtils.e("settingsData == " + settingsData);
            JSONObject settingsJson = JSON.parseObject(settingsData);
            JSONObject staffInfo = settingsJson.getJSONObject("staff_info");

            JSONObject companyJson = staffInfo.getJSONObject("company");
            // getIntValue yields 0 when "id" is absent, so a missing company id is stored as 0
            // rather than failing.
            int companyId = companyJson.getIntValue("id");

            JSONObject branchJson = staffInfo.getJSONObject("branch");
            int branch_id = branchJson.getIntValue("id");
            String branch_name = branchJson.getString("name");

            Map<String, Object> dataMap = new HashMap<>();
            dataMap.clear();
            dataMap.put("id", companyId);
            dataMap.put("branch_id", branch_id);
            dataMap.put("name", branch_name);
            String jsonDataLoad = JSON.toJSONString(dataMap);

            CacheDoubleUtils.getInstance().put("storesInfoFullScreenPopup", jsonDataLoad);
            LogUtils.e("onResume storesInfoFullScreenPopup == " + CacheDoubleUtils.getInstance().getString("storesInfoFullScreenPopup"));
            LogUtils.e("storesSearchPopup == " + CacheDoubleUtils.getInstance().getString("storesSearchPopup"));
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the current profile with the auth token and, on "SUCCESS", repeats the onResume work
     * with fresh data: it caches the JSON, updates the texts and avatar, and rewrites
     * "storesInfoFullScreenPopup". Unlike the ticket request, other codes are ignored without a
     * toast.
     */
    private void getMineSettingInfo() {
        String keyToken = ProfileManager.getInstance().getKeyToken(mContext);
        GetRequest<LzyResponse> mineInfoLzyResponseGetRequest = OkGo.<LzyResponse>get(Urls.URL_JYB_SETTINGS)
                .tag(this)
                .headers("Authorization", keyToken);
        mineInfoLzyResponseGetRequest.execute(new JsonCallback<LzyResponse>() {
            @Override
            public void onSuccess(Response<LzyResponse> response) {
                super.onSuccess(response);
                if (response != null) {
                    if (response.body() != null) {
                        if (response.body().meta != null) {
                            JSONObject meta = response.body().meta;
                            String msg = meta.getString("msg");
                            String code = meta.getString("code");
                            switch (code) {
                                case "SUCCESS":
                                    if (response.body().data != null) {
                                        try {
                                            String string = JSONObject.toJSONString(response.body().data);
                                            LogUtils.e(response.body().data);
                                            // The cache is written before any field is read, so
                                            // even if later parsing throws, the next onResume
                                            // paints from this fresh copy.
                                            CacheDoubleUtils.getInstance().put("settingsData", string);
                                            JSONObject settingsJson = JSON.parseObject(string);
                                            String phone = settingsJson.getString("phone");
                                            JSONObject staffInfo = settingsJson.getJSONObject("staff_info");
                                            String name = staffInfo.getString("name");
                                            JSONObject store = staffInfo.getJSONObject("store");
                                            final String storeName = store.getString("name");
                                            JSONObject avatar = staffInfo.getJSONObject("avatar");
                                            // Updates the shared avatar field before loading it,
                                            // keeping it in step with what the image view shows.
                                            headPortrait = avatar.getString("thumb");
                                            info_phone_tv.setText(phone);
                                            personal_name_tv.setText(name);
                                            personal_info_binding_tv.setText(storeName);

                                            if (!TextUtils.isEmpty(headPortrait)) {
                                                Glide.with(MainApplication.getContext())
                                                        .load(headPortrait)
                                                        .apply(options)
                                                        .into(personal_info_portrait_iv);
                                            }
                                            // Same company/branch summary as in onResume, built
                                            // here from the server copy so the cached popup data
                                            // matches the latest settings.
                                            JSONObject companyJson = staffInfo.getJSONObject("company");
                                            int companyId = companyJson.getIntValue("id");

                                            JSONObject branchJson = staffInfo.getJSONObject("branch");
                                            int branch_id = branchJson.getIntValue("id");
                                            String branch_name = branchJson.getString("name");

                                            Map<String, Object> dataMap = new HashMap<>();
                                            dataMap.clear();
                                            dataMap.put("id", companyId);
                                            dataMap.put("branch_id", branch_id);
                                            dataMap.put("name", branch_name);
                                            String jsonDataLoad = JSON.toJSONString(dataMap);

                                            CacheDoubleUtils.getInstance().put("storesInfoFullScreenPopup", jsonDataLoad);
                                            LogUtils.e("onResume getMineSettingInfo == " + CacheDoubleUtils.getInstance().getString("storesInfoFullScreenPopup"));

                                            LogUtils.e("onResume getMineSettingInfo == " + CacheDoubleUtils.getInstance().getString("storesInfoFullScreenPopup"));
                                        } catch (Exception e) {

                                        }

                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * A fresh Intent is created on every click, but only the name rows use it; the other branches
     * finish, start an activity directly, or do nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back_ib:
                finish();
                break;
            case R.id.ll_personal_info_name:
            case R.id.personal_name_tv:
                // The name currently displayed, trimmed, is passed as the "name" extra so the edit
                // screen can start from it.
                intent.putExtra("name", personal_name_tv.getText().toString().trim());
                intent.setClass(mContext, ChangeNameActivity.class);
                startActivity(intent);
                break;
            case R.id.personal_info_binding_drugstore_layout:
            case R.id.personal_info_binding_tv:
                // Opens the store-binding screen with no extras; the new store shows once onResume
                // refreshes the settings.
                ActivityUtils.startActivity(ChangeDrugstoresActivity.class);
                break;
            case R.id.rl_personal_info_portrait:
                // The popup reports flag 0 for the camera and 1 for the gallery; any other flag
                // leaves the popup open and starts nothing.
                final SelectHeadPicturePopup spp = new SelectHeadPicturePopup(PersonInfoActivity.this);
                spp.showPopup(ll_person_info_all);
                spp.setOnClickFlagDialogListener(new SelectHeadPicturePopup.OnClickFlagDialogListener() {
                    @Override
                    public void getFlag(int flag) {
                        TakePhoto takePhoto = getTakePhoto();
                        // Builds a file under Pictures/temp named by the current milliseconds,
                        // creating the temp folder on first use; its file: Uri is handed to
                        // TakePhoto as the output target.
                        photoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp/" + System.currentTimeMillis() + ".jpg");
                        if (!photoFile.getParentFile().exists()) photoFile.getParentFile().mkdirs();
                        Uri imageUri = Uri.fromFile(photoFile);
                        //配置压缩
                        configCompress(takePhoto);
                        switch (flag) {
                            case 0://拍照
                                // Camera captures are not cropped; only the gallery path applies
                                // getCropOptions.
                                takePhoto.onPickFromCapture(imageUri);
                                spp.dismiss();
                                break;
                            case 1://相册
                                takePhoto.onPickFromGalleryWithCrop(imageUri, getCropOptions());
                                spp.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;
            // The store row is registered for clicks but currently triggers nothing.
            case R.id.personal_info_store_layout:
                break;
            default:
                break;
        }
    }

    /**
     * Crops gallery images to a 400 by 400 output and asks TakePhoto to use its own cropping
     * screen.
     */
    private CropOptions getCropOptions() {
        int height = Integer.parseInt("400");  //截图后的高度
        int width = Integer.parseInt("400");  //截图后的宽度

        CropOptions.Builder builder = new CropOptions.Builder();
        builder.setOutputX(width).setOutputY(height);
        builder.setWithOwnCrop(true);
        return builder.create();
    }

    /**
     * Passes 50000 as the compressor's maximum size and the larger of width and height (here 400)
     * as the maximum pixel edge; raw reservation is turned off.
     */
    private void configCompress(TakePhoto takePhoto) {
        int maxSize = Integer.parseInt("50000");
        int width = Integer.parseInt("400");
        int height = Integer.parseInt("400");
        CompressConfig config = new CompressConfig.Builder().setMaxSize(maxSize).setMaxPixel(width >= height ? width : height).enableReserveRaw(false).create();
        takePhoto.onEnableCompress(config, true);
    }


    /**
     * Failures are left to the base class; no loading view has been shown yet at this point, so
     * nothing needs dismissing.
     */
    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    /**
     * Uses only the first result image and its compressed path, which is set because
     * configCompress runs before every pick.
     */
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        String path = result.getImages().get(0).getCompressPath();
        LogUtils.e("path == " + path);
        // This loading view is dismissed in mySettingsPatch's onFinish, or here on a failed upload.
        showGreyLoading("头像上传中...");
        // Request code 0 is echoed back in the listener callbacks; the listener continues the
        // chain into mySettingsPatch.
        OssManager.getInstance().upload(mContext, 0, path, new OssManager.OnUploadListener() {
            @Override
            public void onSuccess(int requestCode, String objectKey, String imageUrl) {
                LogUtils.e("imageUrl == " + imageUrl);
                headPortrait = imageUrl;
                if (imageUrl != null && imageUrl.contains("aliyuncs.com")) {
                    String[] ossArray = headPortrait.split("aliyuncs.com/");
                    LogUtils.e("imageUrl  ==== " + imageUrl);
                    LogUtils.e("ossArray[1]  ==== " + ossArray[1]);
                    avatarKey = ossArray[1];

                    LogUtils.e("headerParser == " + avatarKey);
                    // fastjson leaves out null map values by default, so company_id is dropped and
                    // the body sent is avatar plus empty name, real_name and account_type.
                    Map<String, Object> map = new HashMap<>();
                    map.put("avatar", avatarKey);
                    map.put("name", "");
                    map.put("company_id", null);
                    map.put("real_name", "");
                    map.put("account_type", "");
                    mySettingsPatch(map, imageUrl);
                }

            }

            @Override
            public void onProgress(int requestCode, long currentSize, long totalSize) {

            }

            @Override
            public void onFailure(int code) {
                // The loading view is dismissed on the UI thread because the listener gives no
                // guarantee about which thread it calls back on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissGreyLoading();
                    }
                });
                ToastUtils.showShort("头像上传失败，请重新上传");
            }
        });
    }

    /**
     * Sends the settings map as a JSON PATCH to the same settings endpoint used by
     * getMineSettingInfo. On "SUCCESS" it shows a confirmation toast and loads imageUrl into the
     * avatar view; on any other code it toasts the server's msg. The cached "settingsData" is not
     * touched here; it is refreshed only by the next getMineSettingInfo.
     */
    private void mySettingsPatch(Map<String, Object> uploadMap, String imageUrl) {
        String json = JSON.toJSONString(uploadMap);
        String keyToken = ProfileManager.getInstance().getKeyToken(mContext);
        LogUtils.e("json == " + json);
        PatchRequest<LzyResponse> lzyResponsePatchRequest = OkGo.<LzyResponse>patch(Urls.URL_JYB_SETTINGS)
                .tag(this)
                .upJson(json)
                .headers("Authorization", keyToken);
        lzyResponsePatchRequest.execute(new JsonCallback<LzyResponse>() {
            @Override
            public void onSuccess(Response<LzyResponse> response) {
                super.onSuccess(response);
                if (response != null) {
                    if (response.body() != null) {
                        if (response.body().meta != null) {
                            JSONObject meta = response.body().meta;
                            String msg = meta.getString("msg");
                            String code = meta.getString("code");
                            switch (code) {
                                case "SUCCESS":
                                    ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
                                    ToastUtils.showShort("头像修改成功");
                                    Glide.with(MainApplication.getContext()).load(imageUrl).apply(options).into(personal_info_portrait_iv);
                                    LogUtils.e("headerUrl == " + imageUrl);
                                    break;
                                default:
                                    ToastUtils.showShort(msg);
                                    break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissGreyLoading();
            }
        });
    }

}
