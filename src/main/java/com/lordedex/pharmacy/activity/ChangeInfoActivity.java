/*
 * Lets a pharmacy staff member complete their profile: a name, a chain chosen from a server list,
 * a store within that chain and an optional portrait, which are then posted to the settings
 * endpoint. Fields are prefilled from the cached "settingsData" JSON. Chain and store choices come
 * back through EventBus and are kept in two CacheDoubleUtils entries, "storesInfoFullScreenPopup"
 * and "storesSearchPopup", and the commit reads its ids from there rather than from the editors. A
 * portrait is picked through TakePhoto, compressed, uploaded with OssManager, and its object key
 * is stored in avatarKey for the commit. When the intent extra "changeInfo" equals "changeInfo",
 * the screen cannot be left by key or back button until a successful submit opens MainActivity.
 */
package com.lordedex.pharmacy.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Dimension;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.adapter.MineLvAdapter;
import com.lordedex.pharmacy.application.MainApplication;
import com.lordedex.pharmacy.bean.UserInfo;
import com.lordedex.pharmacy.callback.JsonCallback;
import com.lordedex.pharmacy.manager.GlobalValueManager;
import com.lordedex.pharmacy.manager.ProfileManager;
import com.lordedex.pharmacy.model.LzyResponse;
import com.lordedex.pharmacy.netapi.Urls;
import com.lordedex.pharmacy.ossupimage.OssManager;
import com.lordedex.pharmacy.pop.ChangeInfoDrugstoreBottomPopup;
import com.lordedex.pharmacy.pop.SelectHeadPicturePopup;
import com.lordedex.pharmacy.pop.ServiceBottomPopup;
import com.lordedex.pharmacy.pop.StoresFullScreenPopup;
import com.lordedex.pharmacy.util.InternetConnDetector;
import com.lordedex.pharmacy.view.xlistview.XListView;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extending TakePhotoActivity supplies getTakePhoto and the takeSuccess/takeFail callbacks that
 * drive the portrait flow. The XListView listener is implemented because setXListViewListener
 * requires one, but pull refresh and load are switched off.
 */
public class ChangeInfoActivity extends TakePhotoActivity
        implements View.OnClickListener, XListView.IXListViewListener {
    /**
     * Circle-crop options, set in the instance initializer, so every portrait Glide loads in this
     * screen is shown as a circle.
     */
    private RequestOptions options;

    {
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        options = RequestOptions.circleCropTransform();
    }
    private GlobalValueManager globalValueManager;

    private XListView changeInfoLv;
    private TextView save_tv;
    private TextView title_tv;
    private ImageButton back_ib;
    private ImageButton next_ib_phone;
    private LinearLayout ll_personal_info_name;
    private EditText change_name_editor;
    private RelativeLayout personal_info_phone_layout;
    private RelativeLayout personal_info_binding_layout;
    private RelativeLayout layout_empty;
    private View line_toolbar;
    private View headerview;
    private MineLvAdapter adapter;
    private List<Map<String, String>> dataList = new ArrayList<>();
    private View includeView_no_net;//网络提示
    private Button button_empty_net;
    /**
     * Holds the intent extra; it becomes null if the extra is absent, and since
     * "changeInfo".equals(null) is false, that counts as the normal, leavable mode.
     */
    private String changeInfo = "";
    private Button commit_btn;
    private BasePopupView serviceBottomPopup;
    private TextView info_link_tv;
    private FrameLayout change_info_portrait_fl;
    private ImageView personal_info_portrait_iv;
    private ImageView iv_portrait;
    private LinearLayout ll_person_info_all;
    /**
     * Target file of the latest camera or gallery pick; each choice in the portrait popup makes a
     * new timestamped file.
     */
    private File photoFile;
    /**
     * URL of the portrait last shown; overwritten by the settings prefill ("large" in onCreate,
     * "thumb" in onResume) and by a successful upload.
     */
    private String headPortrait;
    /**
     * Object key sent as "avatar" on commit; stays "" unless an upload in this session returned a
     * URL on the storage host.
     */
    private String avatarKey = "";
    private RelativeLayout rl_personal_info_portrait;
    private EditText change_info_drugstore_editor;
    private EditText change_info_store_editor;
    private LinearLayout change_info_drugstore_ll;
    private int requestCode = 101;
    private String personName;
    private TextView personal_pharmacy_et;
    private boolean isChanged = false;
    private boolean isPortraitChanged = false;
    private ByteBuffer buff;
	private UserInfo userInfo;
	
	/**
	 * Wraps the hint in an AbsoluteSizeSpan with dip=true, so size is in dp (14 gives a 14dp hint
	 * whatever the text size is). A null or empty hint leaves the existing hint untouched.
	 */
	private void setEditTextHintWithSize(EditText editText, String hint, @Dimension int size) {
        if(!TextUtils.isEmpty(hint)) {
            SpannableString ss = new SpannableString(hint);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(size,true);
            ss.setSpan(sizeSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            editText.setHint(new SpannedString(ss));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before anything else because onKeyDown, onResume and the back button all branch on
        // it.
        changeInfo = getIntent().getStringExtra("changeInfo");
        // Registration is paired with unregister in onDestroy; onEvent and event only receive
        // posts while this activity is alive.
        EventBus.getDefault().register(this);
        changeInfoLv = (XListView) findViewById(R.id.home_xlist_lv);
        changeInfoLv.setXListViewListener(this);
        // Both pull gestures are disabled, so onRefresh and onLoadMore are never triggered by the
        // list.
        changeInfoLv.setPullLoadEnable(false);
        changeInfoLv.setPullRefreshEnable(false);
        includeView_no_net = findViewById(R.id.no_net_view);
        button_empty_net = (Button) findViewById(R.id.button_empty_net);
        button_empty_net.setOnClickListener(this);
        layout_empty = (RelativeLayout) findViewById(R.id.layout_empty);
        //添加headerView
        headerview = LayoutInflater.from(this).inflate(R.layout.activity_change_info_header, null);
        // The form lives in this header; the adapter gets an empty list, so the list shows nothing
        // but the header.
        changeInfoLv.addHeaderView(headerview);
        ArrayList<UserInfo> inlist = new ArrayList<>();
        adapter = new MineLvAdapter(mContext, inlist);
        changeInfoLv.setAdapter(adapter);
        change_info_portrait_fl = (FrameLayout) findViewById(R.id.change_info_portrait_fl);
        change_info_portrait_fl.setOnClickListener(this);
        ll_personal_info_name = (LinearLayout) findViewById(R.id.ll_personal_info_name);
        ll_personal_info_name.setOnClickListener(this);
        personal_info_phone_layout = (RelativeLayout) findViewById(R.id.personal_info_store_layout);
        personal_info_phone_layout.setOnClickListener(this);
        personal_info_binding_layout = (RelativeLayout) findViewById(R.id.personal_info_binding_drugstore_layout);
        personal_info_binding_layout.setOnClickListener(this);
        change_info_drugstore_ll = (LinearLayout) findViewById(R.id.change_info_drugstore_ll);
        change_info_drugstore_ll.setOnClickListener(this);
        ll_person_info_all = (LinearLayout) findViewById(R.id.ll_person_info_all);
        personal_info_portrait_iv = (ImageView) findViewById(R.id.change_info_portrait_iv);
        back_ib = (ImageButton) findViewById(R.id.back_ib);
        back_ib.setOnClickListener(this);
        personal_info_phone_layout = (RelativeLayout) findViewById(R.id.personal_info_store_layout);
        personal_info_phone_layout.setOnClickListener(this);
        info_link_tv = (TextView) findViewById(R.id.info_link_tv);
        info_link_tv.setOnClickListener(this);
        line_toolbar = findViewById(R.id.line_toolbar);
        line_toolbar.setVisibility(View.GONE);
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("完善信息");
        next_ib_phone = (ImageButton) findViewById(R.id.next_ib_info_store);
        change_name_editor = (EditText) findViewById(R.id.change_name_editor);
        change_info_drugstore_editor = (EditText) findViewById(R.id.change_info_drugstore_editor);
        change_info_store_editor = (EditText) findViewById(R.id.change_info_store_editor);
        commit_btn = (Button) findViewById(R.id.commit_btn);
        commit_btn.setOnClickListener(this);
        change_info_drugstore_editor.setOnClickListener(this);
        change_info_store_editor.setOnClickListener(this);
        if (!TextUtils.isEmpty(headPortrait)) {
            Glide.with(MainApplication.getContext())
                    .load(headPortrait)
                    .apply(options)
                    .into(personal_info_portrait_iv);
        }
        // Any missing key in the cached settings throws, and the empty catch leaves the remaining
        // fields and both popup caches unwritten, so a fresh user starts with blank editors.
        try {
            String settingsData = CacheDoubleUtils.getInstance().getString("settingsData");
            JSONObject settingJson = JSON.parseObject(settingsData);
            JSONObject staffJson = settingJson.getJSONObject("staff_info");
            String name = staffJson.getString("name");
            JSONObject branchJson = staffJson.getJSONObject("branch");
            String branchName = branchJson.getString("name");
            JSONObject storeJson = staffJson.getJSONObject("store");
            String storeName = storeJson.getString("name");
            JSONObject avatarJson = staffJson.getJSONObject("avatar");
            // onCreate loads the "large" avatar, while onResume, which runs right after, replaces
            // it with "thumb" outside "changeInfo" mode.
            headPortrait = avatarJson.getString("large");
            change_info_drugstore_editor.setText(branchName);
            change_name_editor.setText(name);
            change_info_store_editor.setText(storeName);
            LogUtils.e("headPortrait  1111== " + headPortrait);
            if (!TextUtils.isEmpty(headPortrait)) {
                //获取到新的头像，则加载并显示
                Glide.with(MainApplication.getContext())
                        .load(headPortrait)
                        .apply(options)
                        .into(personal_info_portrait_iv);
            }
            // The prefilled chain and store are cached as their popups cache a pick, since commit
            // reads the ids from there: the chain as company id, branch_id and name.
            JSONObject chainJson = new JSONObject();
            chainJson.put("id", staffJson.getJSONObject("company").getIntValue("id"));
            chainJson.put("branch_id", branchJson.getIntValue("id"));
            chainJson.put("name", branchName);
            CacheDoubleUtils.getInstance().put("storesInfoFullScreenPopup", chainJson.toJSONString());
            CacheDoubleUtils.getInstance().put("storesSearchPopup", storeJson.toJSONString());
        } catch (Exception e) {
        }
        // Hints are set after the prefill, so they show only on fields the cached settings left
        // empty.
        setEditTextHintWithSize(change_name_editor, "请输入姓名", 14);
        setEditTextHintWithSize(change_info_drugstore_editor, "请选择您所在的连锁药店", 14);
        setEditTextHintWithSize(change_info_store_editor, "请选择您所在的连锁门店", 14);
        KeyboardUtils.hideSoftInput(this);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true, 0.2f)
                .flymeOSStatusBarFontColor(R.color.text_black)
                .navigationBarDarkIcon(true)
                .barColor(R.color.white)
                .init();
        // Requested at the end of onCreate; the credentials it caches are fetched asynchronously,
        // independent of any later portrait upload.
        this.uploadOssTicket();
    }

    /**
     * Builds a 400 by 400 pixel crop using TakePhoto's own cropper; the display metrics read here
     * do not affect the result.
     */
    private CropOptions getCropOptions() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int outputHeight = Integer.parseInt("400");
        int outputWidth = Integer.parseInt("400");
        CropOptions.Builder builder = new CropOptions.Builder();
        builder.setOutputX(outputWidth).setOutputY(outputHeight);
        builder.setWithOwnCrop(true);
        return builder.create();
    }

    /**
     * 配置压缩参数
     */
    private void configCompress(TakePhoto takePhoto) {
        // Compression settings: a size cap of 50000, a pixel limit of 500, the raw file not kept,
        // and a progress bar shown during compression.
        int maxSize = Integer.parseInt("50000");
        int width = Integer.parseInt("500");
        int height = Integer.parseInt("500");
        boolean showProgressBar = true;
        boolean enableRawFile = false;
        CompressConfig config;
        // The pixel limit is the larger of width and height; with both at 500 this gives 500.
        config = new CompressConfig.Builder().setMaxSize(maxSize)
                .setMaxPixel(width >= height ? width : height)
                .enableReserveRaw(enableRawFile)
                .create();
        // Called before every pick in the portrait popup, so each capture or gallery result comes
        // back compressed and getCompressPath is filled.
        takePhoto.onEnableCompress(config, showProgressBar);
    }

    /**
     * Only delegates; no loading view has been shown yet at this point, so there is nothing to
     * dismiss.
     */
    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    /**
     * 获取更换头像成功后的头像地址
     *
     * @param result
     */
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Only the first image of the result is used, and it is read from its compressed path,
        // which configCompress made available.
        ArrayList<TImage> images = result.getImages();
        //得到图片压缩后对象集合
        TImage image = images.get(0);
        //得到压缩后地址
        String path = image.getCompressPath();
        LogUtils.e("path == " + path);
        // The loading view shown here is dismissed in both onSuccess and onFailure, each time on
        // the UI thread.
        showGreyLoading("头像上传中...");
        // A single upload, so index is always 0; the listener is the only way the new URL gets
        // back into headPortrait and avatarKey.
        OssManager.getInstance().upload(mContext, 0, path, new OssManager.OnUploadListener() {
            @Override
            public void onSuccess(int index, String message, String imageUrl) {
                LogUtils.e("imageUrl == " + imageUrl);
                headPortrait = imageUrl;
                LogUtils.e("headPortrait  2222== " + headPortrait);
                // The upload listener may be called off the main thread, so the Glide load and the
                // loading dismissal are posted to the UI thread. headPortrait and avatarKey are
                // written directly from the callback thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.e("imageUrl  2222== " + imageUrl);
                        Glide.with(MainApplication.getContext())
                                .load(imageUrl)
                                .apply(options)
                                .into(personal_info_portrait_iv);
                        dismissGreyLoading();//关闭等待界面

                    }
                });
                // The key is the part of the URL after "aliyuncs.com/". For example, a URL ending
                // in "aliyuncs.com/avatar/a.jpg" gives "avatar/a.jpg". URLs on any other host
                // leave avatarKey as it was.
                if (imageUrl != null && imageUrl.contains("aliyuncs.com")) {
                    String[] ossArray = headPortrait.split("aliyuncs.com/");
                    LogUtils.e("ossArray[1]  ==== " + ossArray[1]);
                    avatarKey = ossArray[1];//上传到oss成功后获取到相关链接提交到后台
                }
            }

            @Override
            public void onProgress(int index, long current, long total) {

            }

            @Override
            public void onFailure(int index) {
                // The loading view is closed on the UI thread. The portrait and avatarKey stay
                // unchanged, so the previous avatar key is what gets submitted.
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

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // In "changeInfo" mode every key, not only back, is consumed by returning true, and a
        // centred toast asks the user to finish the form.
        if ("changeInfo".equals(changeInfo)) {
            ToastUtils.make()
                    .setGravity(Gravity.CENTER, 0, 0);
            ToastUtils.showShort("您还未成为店员，请补全信息");
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected int getLayoutId() {
        // Layout the base activity inflates; it contains the XListView and the empty and
        // no-network views looked up in onCreate.
        return R.layout.activity_change_info_list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.e("--------onDestroy--------");
        // Both selection caches are blanked so a later instance does not submit this session's
        // chain or store ids; the commit's parse then cannot find them until new ones are picked
        // or prefilled.
        CacheDoubleUtils.getInstance().put("storesSearchPopup", "");
        CacheDoubleUtils.getInstance().put("storesInfoFullScreenPopup", "");
        // Unregistering after super.onDestroy still happens before the activity is released, so
        // EventBus drops its reference to this activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives any JSONObject posted on EventBus as a chain choice: it shows the name and caches
     * the whole object, which commit later reads for "id" and "branch_id".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JSONObject jsonObject) {
        try {
            String name = jsonObject.getString("name");
            change_info_drugstore_editor.setText(name);
            CacheDoubleUtils.getInstance().put("storesInfoFullScreenPopup", jsonObject.toJSONString());
            // The store editor is cleared because a store belongs to the previous chain; the
            // commit check on the store text then forces a new store pick.
            change_info_store_editor.setText("");
        } catch (Exception e) {
        }
    }

    /**
     * The store popup caches its pick under "storesSearchPopup" and then posts this flag; only the
     * name is shown here, and the id is read again at commit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(String event) {
        if ("stores_flag_full_popup".equals(event)) {
            try {
                String storesSearchPopup = CacheDoubleUtils.getInstance().getString("storesSearchPopup");
                JSONObject storeJson = JSON.parseObject(storesSearchPopup);
                String name = storeJson.getString("name");
                change_info_store_editor.setText(name);
            } catch (Exception e) {
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Pan mode keeps the editors visible above the keyboard without resizing the list.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        try {
            // Prefill happens only outside "changeInfo" mode, and only the name (while its
            // editor is empty, so a typed name survives the camera or gallery) and avatar are
            // refreshed. The chain and store fields keep whatever onCreate or the popups set.
            if (!"changeInfo".equals(changeInfo)) {
                String settingsData = CacheDoubleUtils.getInstance().getString("settingsData");
                JSONObject settingJson = JSON.parseObject(settingsData);
                String phone = settingJson.getString("phone");
                JSONObject staffJson = settingJson.getJSONObject("staff_info");
                String name = staffJson.getString("name");
                JSONObject storeJson = staffJson.getJSONObject("store");
                String storeName = storeJson.getString("name");
                JSONObject avatarJson = staffJson.getJSONObject("avatar");
                // The "thumb" size replaces the "large" URL loaded in onCreate.
                headPortrait = avatarJson.getString("thumb");
                LogUtils.e("headPortrait  3333== " + headPortrait);
                if (TextUtils.isEmpty(change_name_editor.getText())) change_name_editor.setText(name);
                LogUtils.e("storeName == " + storeName);
                if (!TextUtils.isEmpty(headPortrait)) {
                    //获取到新的头像，则加载并显示
                    Glide.with(this)
                            .load(headPortrait)
                            .apply(options)
                            .into(personal_info_portrait_iv);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        new Intent();
        switch (view.getId()) {
            case R.id.back_ib:
                // In "changeInfo" mode the toolbar back button only shows the toast, matching
                // onKeyDown, so the only way out is a successful submit.
                if ("changeInfo".equals(changeInfo)) {
                    ToastUtils.make()
                            .setGravity(Gravity.CENTER, 0, 0);
                    ToastUtils.showShort("您还未成为店员，请补全信息");
                } else {
                    finish();
                }
                break;
            case R.id.info_link_tv:
                // The contact details are serialized to JSON and cached under "contact" before the
                // service popup is built.
                Map map = new HashMap<String, String>();
                map.clear();
                map.put("phoneNumber", "4000-123-456");
                map.put("onlineUrl", "https://chat.support.example/im_client/?web_plugin_id=10000");
                String jsonString = JSON.toJSONString(map);
                CacheDoubleUtils.getInstance().put("contact", jsonString);
                try {
                    serviceBottomPopup = new XPopup
                            .Builder(mContext)
                            .dismissOnTouchOutside(true)
                            .dismissOnBackPressed(true)
                            .asCustom(new ServiceBottomPopup(mContext));
                    serviceBottomPopup.show();
                } catch (Exception e) {
                }
                break;
            case R.id.commit_btn:
                // Connectivity is checked first; a return of 0 from the detector means there is no
                // connection, and nothing else runs.
                if (InternetConnDetector.getInstance(mContext).isConnectingToInternet() == 0) {
                    ToastUtils.showShort("当前没有网络连接");
                    return;
                }
                KeyboardUtils.hideSoftInput(ChangeInfoActivity.this);
                // The three checks run in order, name, then chain, then store, and only the first
                // empty field is reported. Whitespace-only text counts as empty.
                if (TextUtils.isEmpty(change_name_editor.getText()
                        .toString().trim())) {
                    ToastUtils.showShort("请输入姓名");
                    return;
                }
                if (TextUtils.isEmpty(change_info_drugstore_editor.getText()
                        .toString().trim())) {
                    ToastUtils.showShort("请选择所在连锁");
                    return;
                }
                if (TextUtils.isEmpty(change_info_store_editor.getText()
                        .toString().trim())) {
                    ToastUtils.showShort("请选择所在门店");
                    return;
                }
                try {
                    // The name is submitted untrimmed, even though the check above trims it.
                    String name = change_name_editor.getText().toString();
                    // The ids come from the popup caches (or onCreate's prefill), not from the
                    // editors' text. If either entry is missing, the parse or the lookup throws,
                    // the catch only logs, and nothing is posted. fastjson's getIntValue gives 0
                    // for an absent key.
                    String storesInfoFullScreenPopup = CacheDoubleUtils.getInstance().getString("storesInfoFullScreenPopup");
                    String storesSearchPopup = CacheDoubleUtils.getInstance().getString("storesSearchPopup");
                    JSONObject storesInfoFullScreenPopupJson = JSON.parseObject(storesInfoFullScreenPopup);
                    JSONObject storesSearchPopupJson = JSON.parseObject(storesSearchPopup);
                    int branch_id = storesInfoFullScreenPopupJson.getIntValue("branch_id");
                    int company_id = storesInfoFullScreenPopupJson.getIntValue("id");
                    int store_id = storesSearchPopupJson.getIntValue("id");
                    Map<String, Object> settingsMap = new HashMap<>();
                    settingsMap.clear();
                    settingsMap.put("store_id", store_id);
                    settingsMap.put("name", name);
                    settingsMap.put("company_id", company_id);
                    settingsMap.put("branch_id", branch_id);
                    // When no portrait was uploaded this session, an empty string is sent.
                    settingsMap.put("avatar", avatarKey);
                    changeInfoSettingsPost(settingsMap);
                } catch (Exception e) {
                    LogUtils.e("e.getMessage() == " + e.getMessage());
                }
                break;
            case R.id.change_info_portrait_fl:
                // The popup is anchored to the whole form layout. Its listener gets a flag: 0
                // opens the camera, 1 opens the gallery with cropping, and any other value does
                // nothing and leaves the popup open.
                final SelectHeadPicturePopup spp = new SelectHeadPicturePopup(ChangeInfoActivity.this);
                spp.showPopup(ll_person_info_all);
                spp.setOnClickFlagDialogListener(new SelectHeadPicturePopup.OnClickFlagDialogListener() {
                    @Override
                    public void getFlag(int flag) {
                        TakePhoto takePhoto = getTakePhoto();
                        // A timestamped name in a temp folder under the public Pictures directory
                        // keeps each pick from overwriting the last. The folder is created if
                        // missing.
                        photoFile = new File(Environment.getExternalStoragePublicDirectory(Environment
                                .DIRECTORY_PICTURES), "/temp/" + System.currentTimeMillis() + ".jpg");
                        if (!photoFile.getParentFile().exists())
                            photoFile.getParentFile().mkdirs();
                        Uri imageUri = Uri.fromFile(photoFile);
                        configCompress(takePhoto);
                        if (flag == 0) {
                            takePhoto.onPickFromCapture(imageUri);
                            spp.dismiss();
                        } else if (flag == 1) {
                            takePhoto.onPickFromGalleryWithCrop(imageUri, getCropOptions());
                            spp.dismiss();
                        }
                    }

                });
                break;
            case R.id.change_info_store_editor:
                KeyboardUtils.hideSoftInput(ChangeInfoActivity.this);
                // Store selection needs a network connection and a chain name in the editor; the
                // store popup itself is not opened otherwise.
                if (InternetConnDetector.getInstance(mContext).isConnectingToInternet() == 0) {
                    ToastUtils.showShort("当前没有网络连接");
                    return;
                }
                if( TextUtils.isEmpty(change_info_drugstore_editor.getText().toString())){
                    ToastUtils.showShort("请先选择所在连锁");
                    return;
                }
                XPopup.Builder builder_store = new XPopup.Builder(ChangeInfoActivity.this)
                        .hasStatusBarShadow(false);
                builder_store.asCustom(new StoresFullScreenPopup(ChangeInfoActivity.this))
                        .show();
                break;
            case R.id.change_info_drugstore_editor:
                KeyboardUtils.hideSoftInput(ChangeInfoActivity.this);
                // Chain selection always fetches the company list first; the popup opens only if
                // that list is non-empty.
                getPopCompanies();
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the company list with the stored token as Authorization. On "SUCCESS" with data it
     * caches the raw JSON as "companyData" and shows the chain popup. Other codes show the server
     * message, and network errors show the generic error string.
     */
    private void getPopCompanies() {
        String keyToken = ProfileManager.getInstance().getKeyToken(mContext);
        GetRequest getRequest = OkGo.get(Urls.URL_JYB_COMPANIES)
                .tag(this)
                .headers("Authorization", keyToken);
        getRequest.execute(new JsonCallback<LzyResponse>() {
            @Override
            public void onSuccess(Response<LzyResponse> response) {
                super.onSuccess(response);
                if (response != null && response.body() != null && response.body().meta != null) {
                    JSONObject meta = response.body().meta;
                    String message = meta.getString("msg");
                    String code = meta.getString("code");
                    switch (code) {
                        case "SUCCESS"://成功
                            if (response.body().data != null) {
                                try {
                                    String dataJson = JSONObject.toJSONString(response.body().data);
                                    CacheDoubleUtils.getInstance().put("companyData", dataJson);
									// The data is parsed as a list only to test that it is
									// non-empty; for example, a JSON array of two companies gives
									// size 2 and opens the popup.
									List<String> companiesList = JSON.parseArray(dataJson, String.class);
                                    if(companiesList != null && companiesList.size()>0){
                                        XPopup.Builder builder = new XPopup.Builder(ChangeInfoActivity.this)
                                                .moveUpToKeyboard(false);
                                        // The popup is posted to the UI thread so it shows
                                        // correctly whichever thread delivers the callback.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                builder.asCustom(new ChangeInfoDrugstoreBottomPopup(ChangeInfoActivity.this))
                                                        .show();
                                            }
                                        });

                                    }else {
											// An empty list shows the server's message centred
											// instead of opening the popup.
											ToastUtils.make()
													   .setGravity(Gravity.CENTER, 0, 0)
													   .show(message);
                                    }
                                } catch (Exception e) {
                                    ToastUtils.showShort(R.string.net_error);
                                    LogUtils.e("e.getMessage()=== " + e.getMessage());
                                }
                            }
                            break;
                        default:
                            ToastUtils.showLong(message);
                            break;
                    }
                }
            }

            @Override
            public void onError(Response<LzyResponse> response) {
                super.onError(response);
                ToastUtils.showLong(R.string.net_error);
            }
        });
    }

    /**
     * 提交完善后的店员信息
     */
    private void changeInfoSettingsPost(Map<String, Object> json) {
        // Posts the map as a JSON body to the settings endpoint, with the stored token as
        // Authorization.
        String jsonString = JSON.toJSONString(json);
        String keyToken = ProfileManager.getInstance().getKeyToken(mContext);
        LogUtils.e("json == " + jsonString);
        PostRequest request = OkGo.post(Urls.URL_JYB_SETTINGS)
                .tag(this)
                .upJson(jsonString)
                .headers("Authorization", keyToken);
        request.execute(new JsonCallback<LzyResponse>() {
            @Override
            public void onSuccess(Response<LzyResponse> response) {
                super.onSuccess(response);
                if (response != null && response.body() != null && response.body().meta != null) {
                    JSONObject meta = response.body().meta;
                    String message = meta.getString("msg");
                    String code = meta.getString("code");
                    switch (code) {
                        case "SUCCESS":
							 ToastUtils.make()
											   .setGravity(Gravity.CENTER, 0, 0);
                            ToastUtils.showShort("提交成功");
                            // On success the pharmacy-selected flag is set to "storeFlag" before
                            // MainActivity starts, and finish removes this screen, which also ends
                            // the locked "changeInfo" mode.
                            ProfileManager.getInstance().setKeyPharmacySelected(mContext, "storeFlag");
                            Intent intent = new Intent(mContext, MainActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                        default:
                            ToastUtils.showShort(message);
                    }

                }
            }

            // Network errors only reach the base callback; no toast is shown, and the form stays
            // as it was.
            @Override
            public void onError(Response<LzyResponse> response) {
                super.onError(response);
            }
        });
    }

    /**
     * Empty because pull refresh is disabled in onCreate; it exists only to satisfy the list
     * listener interface.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Fetches the settings, caches them under "settingsData", the same key onCreate and onResume
     * read, and shows the "thumb" avatar when one is present.
     */
    private void getMineSettingInfo() {
        String keyToken = ProfileManager.getInstance().getKeyToken(mContext);
        GetRequest getRequest = OkGo.get(Urls.URL_JYB_SETTINGS)
                .tag(this)
                .headers("Authorization", keyToken);
        getRequest.execute(new JsonCallback<LzyResponse>() {
            @Override
            public void onSuccess(Response<LzyResponse> response) {
                super.onSuccess(response);
                if (response != null && response.body() != null && response.body().meta != null) {
                    JSONObject meta = response.body().meta;
                    String message = meta.getString("msg");
                    String code = meta.getString("code");
                    switch (code) {
                        case "SUCCESS"://成功
                            if (response.body().data != null) {
                                try {
                                    String dataJson = JSONObject.toJSONString(response.body().data);
                                    LogUtils.e(response.body().data);
                                    // Caching happens before parsing, so the raw data is stored
                                    // even when a missing key later throws and is silently caught.
                                    CacheDoubleUtils.getInstance().put("settingsData", dataJson);
                                    JSONObject settingJson = JSON.parseObject(dataJson);
                                    String phone = settingJson.getString("phone");
                                    JSONObject staffJson = settingJson.getJSONObject("staff_info");
                                    String name = staffJson.getString("name");
                                    JSONObject storeJson = staffJson.getJSONObject("store");
                                    String storeName = storeJson.getString("name");
                                    JSONObject avatarJson = staffJson.getJSONObject("avatar");
                                    headPortrait = avatarJson.getString("thumb");
                                    LogUtils.e("headPortrait  4444== " + headPortrait);
                                    if (!TextUtils.isEmpty(headPortrait)) {
                                        //获取到新的头像，则加载并显示
                                        Glide.with(MainApplication.getContext())
                                                .load(headPortrait)
                                                .apply(options)
                                                .into(personal_info_portrait_iv);
                                    }
                                } catch (Exception e) {
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onError(Response<LzyResponse> response) {
                super.onError(response);
                ToastUtils.showLong(R.string.net_error);
            }
        });
    }

    /**
     * 获取OSS访问凭证并缓存
     */
    private void uploadOssTicket() {
        // Fetches temporary storage credentials with the stored token. On "SUCCESS" each
        // Credentials field is cached under its own name. Parse errors are silently ignored.
        String keyToken = ProfileManager.getInstance().getKeyToken(mContext);
        GetRequest ticketRequest = OkGo.get(Urls.URL_OSS_TICKET)
                .tag(this)
                .headers("Authorization", keyToken);
        ticketRequest.execute(new JsonCallback<LzyResponse>() {
            @Override
            public void onSuccess(Response<LzyResponse> response) {
                super.onSuccess(response);
                if (response != null && response.body() != null && response.body().meta != null) {
                    JSONObject meta = response.body().meta;
                    String msg = meta.getString("msg");
                    String code = meta.getString("code");
                    switch (code) {
                        case "SUCCESS"://成功
                            if (response.body().data != null) {
                                try {
                                    JSONObject roleJson = JSONObject.parseObject(JSONObject.toJSONString(response.body().data));
                                    String AccessKeySecret = roleJson.getJSONObject("Credentials").getString("AccessKeySecret");
                                    String AccessKeyId = roleJson.getJSONObject("Credentials").getString("AccessKeyId");
                                    String SecurityToken = roleJson.getJSONObject("Credentials").getString("SecurityToken");
                                    String Expiration = roleJson.getJSONObject("Credentials").getString("Expiration");
                                    // Each field is cached under its own key: AccessKeySecret,
                                    // AccessKeyId, SecurityToken and Expiration.
                                    CacheDoubleUtils.getInstance().put("AccessKeySecret", AccessKeySecret);
                                    CacheDoubleUtils.getInstance().put("AccessKeyId", AccessKeyId);
                                    CacheDoubleUtils.getInstance().put("SecurityToken", SecurityToken);
                                    CacheDoubleUtils.getInstance().put("Expiration", Expiration);
                                } catch (Exception e) {
                                }
                            }
                            break;
                        // Any non-success code is shown as a toast and logged. Network errors fall
                        // through to the base callback only.
                        default:
                            ToastUtils.showShort(msg);
                            Log.e("==msg==", msg);
                            break;
                    }

                }
            }
        });
    }
}
