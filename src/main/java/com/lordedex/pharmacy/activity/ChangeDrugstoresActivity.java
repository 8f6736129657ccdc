/*
 * Lets a signed-in staff member change the chain and store they belong to, then saves the choice
 * to the server. The two editors start with names from the cached "settingsData" JSON. Tapping the
 * chain editor fetches companies and opens a bottom popup, and the chosen chain arrives through
 * EventBus as a JSONObject. Tapping the store editor opens a full-screen store popup, and the
 * store is reported back by the "stores_flag_full_popup" string event. Both selections are kept in
 * CacheDoubleUtils under "storesInfoFullScreenPopup" and "storesSearchPopup", and the commit
 * button reads the IDs from there and sends a PATCH to the settings URL. On success the per-tab
 * caches are cleared, a change flag is set and the screen closes.
 */
package com.lordedex.pharmacy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Dimension;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.adapter.MineLvAdapter;
import com.lordedex.pharmacy.bean.TabFragmentListBean;
import com.lordedex.pharmacy.bean.UserInfo;
import com.lordedex.pharmacy.callback.JsonCallback;
import com.lordedex.pharmacy.manager.GlobalValueManager;
import com.lordedex.pharmacy.manager.ProfileManager;
import com.lordedex.pharmacy.model.LzyResponse;
import com.lordedex.pharmacy.netapi.Urls;
import com.lordedex.pharmacy.pop.ChangeInfoDrugstoreBottomPopup;
import com.lordedex.pharmacy.pop.ServiceBottomPopup;
import com.lordedex.pharmacy.pop.StoresFullScreenPopup;
import com.lordedex.pharmacy.util.InternetConnDetector;
import com.lordedex.pharmacy.view.xlistview.XListView;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PatchRequest;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as the list's listener, but pull refresh and load more are both switched off in
 * onCreate.
 */
public class ChangeDrugstoresActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private LinearLayout ll_person_info_all;
    private String personName;
    private RelativeLayout personal_info_binding_layout, personal_info_store_layout;
    private RelativeLayout rl_personal_info_portrait;
    private LinearLayout change_info_drugstore_ll;
    private EditText change_info_store_editor, change_info_drugstore_editor;

    private XListView changeInfoLv;
    private Button button_empty_net;
    private RelativeLayout layout_empty;
    private View includeView_no_net;
    private View headerview,footerView;

    private UserInfo userInfo;
    private View line_toolbar;
    private TextView title_tv;
    private GlobalValueManager globalValueManager;
    private ImageView iv_portrait;
    private BasePopupView serviceBottomPopup;
    private ImageButton back_ib, next_ib_phone;
    private int requestCode = 101;
    private String headPortrait;
    private Button commit_btn;
    private TextView personal_pharmacy_et, info_link_tv;
    private ByteBuffer buff;

    private boolean isChanged = false;
    private boolean isPortraitChanged = false;
    private List<Map<String,String>> dataList = new ArrayList<>();
    private MineLvAdapter adapter;
    private RequestOptions options=RequestOptions.circleCropTransform();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_info_list;
    }

    /**
     * Holds the "changeInfo" intent extra, or null when the extra is absent; the literal is
     * compared first in onResume, so null is tolerated there. When it equals "changeInfo",
     * onResume skips re-reading the cached settings.
     */
    private String changeInfo="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeInfo = getIntent().getStringExtra("changeInfo");
        //注册EventBus
        EventBus.getDefault().register(this);

        changeInfoLv = (XListView) findViewById(R.id.home_xlist_lv);
        changeInfoLv.setXListViewListener(this);
        changeInfoLv.setPullLoadEnable(false);
        changeInfoLv.setPullRefreshEnable(false);
        includeView_no_net = findViewById(R.id.no_net_view);
        button_empty_net = (Button) findViewById(R.id.button_empty_net);
        button_empty_net.setOnClickListener(this);
        layout_empty = (RelativeLayout) findViewById(R.id.layout_empty);
        // 把头部和底部布局加到listview中
        headerview = LayoutInflater.from(this).inflate(R.layout.activity_change_drug_stores_header, null);
        footerView = LayoutInflater.from(this).inflate(R.layout.activity_change_drug_stores_footer, null);
        changeInfoLv.addFooterView(footerView);
        changeInfoLv.addHeaderView(headerview);
        // The adapter is given a new empty list that nothing in this class fills; the inputs live
        // in the header view.
        ArrayList<UserInfo> data = new ArrayList<>();
        adapter = new MineLvAdapter(mContext,data);
        //显示数据
        changeInfoLv.setAdapter(adapter);

       //头部布局中需要获取其对象的控件
        //门店： 设置门店与连锁药店
        personal_info_store_layout = (RelativeLayout)findViewById(R.id.personal_info_store_layout);
        personal_info_store_layout.setOnClickListener(this);
        personal_info_binding_layout = (RelativeLayout)findViewById(R.id.personal_info_binding_drugstore_layout);
        personal_info_binding_layout.setOnClickListener(this);

        //头部部分
        //设置门店与连锁药店
        change_info_drugstore_ll = (LinearLayout) findViewById(R.id.change_info_drugstore_ll);
        change_info_drugstore_ll.setOnClickListener(this);
        ll_person_info_all = (LinearLayout)findViewById(R.id.ll_person_info_all);
        //返回按钮
        back_ib = (ImageButton)findViewById(R.id.back_ib);
        back_ib.setOnClickListener(this);
        //设置门店
        personal_info_store_layout = (RelativeLayout) findViewById(R.id.personal_info_store_layout);
        personal_info_store_layout.setOnClickListener(this);
        //在线客服
        info_link_tv = (TextView) findViewById(R.id.info_link_tv);
        info_link_tv.setOnClickListener(this);
        line_toolbar = findViewById(R.id.line_toolbar);
        line_toolbar.setVisibility(View.GONE);
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("修改门店");

        next_ib_phone = (ImageButton) findViewById(R.id.next_ib_info_store);

        change_info_drugstore_editor = (EditText) findViewById(R.id.change_info_drugstore_editor);
        change_info_store_editor = (EditText) findViewById(R.id.change_info_store_editor);
        commit_btn = (Button) findViewById(R.id.commit_btn);
        commit_btn.setOnClickListener(this);

        // Taps on the editors are routed through onClick, which opens the chain or store picker.
        change_info_drugstore_editor.setOnClickListener(this);
        change_info_store_editor.setOnClickListener(this);

        try {
            // Prefills the editors from the settings JSON that getMineSettingInfo caches:
            // staff_info.branch.name goes to the chain editor and staff_info.store.name to the
            // store editor. If the entry or any nested object is missing, the throw happens before
            // either setText call, so both editors stay empty and the hints below show.
            String settingsData = CacheDoubleUtils.getInstance().getString("settingsData");
            JSONObject dataObj = JSON.parseObject(settingsData);
            JSONObject staff_infoObj = dataObj.getJSONObject("staff_info");
            String name = staff_infoObj.getString("name");
            JSONObject branchObj = staff_infoObj.getJSONObject("branch");
            String branchName = branchObj.getString("name");
            JSONObject storeObj = staff_infoObj.getJSONObject("store");
            String storeName = storeObj.getString("name");
            change_info_drugstore_editor.setText(branchName);
            change_info_store_editor.setText(storeName);
        }catch (Exception e){

        }

        // The hints only show while an editor is empty, for example after a newly picked chain
        // clears the store editor.
        setEditTextHintWithSize(change_info_drugstore_editor,"请选择您所在的连锁药店",14);
        setEditTextHintWithSize(change_info_store_editor,"请选择您所在的连锁门店",14);


        KeyboardUtils.hideSoftInput(this);

        //设置状态栏icon为黑色
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true,0.2f)//原理：如果当前设备支持状态栏字体变色，会设置状态栏字体为黑色，如果当前设备不支持状态栏字体变色，会使当前状态栏加上透明度，否则不执行透明度
                .flymeOSStatusBarFontColor(R.color.text_black)
                .navigationBarDarkIcon(true)
                .barColor(R.color.white)
                .init();
    }

    /**
     * Wraps the hint in a span so that only the hint is drawn at textSize, while typed text keeps
     * the editor's own size. The true flag makes AbsoluteSizeSpan read the size in dip, so 14
     * means 14dp rather than 14 pixels. An empty or null hint leaves the current hint untouched.
     */
    private void setEditTextHintWithSize(EditText editText, String hint, @Dimension int textSize) {
        if (!TextUtils.isEmpty(hint)) {
            SpannableString ss = new SpannableString(hint);
            AbsoluteSizeSpan spanSizeHint = new AbsoluteSizeSpan(textSize, true);
            ss.setSpan(spanSizeHint, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            editText.setHint(new SpannedString(ss));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the subscriber methods below stop receiving
        // events once the screen is destroyed.
        EventBus.getDefault().unregister(this);

    }
    /**
     * Receives the chain picked in the chain popup, delivered on the main thread so it may set
     * views. The whole object is cached under "storesInfoFullScreenPopup" because commit takes
     * branch_id and id from it. The store editor is cleared, so commit refuses until a store is
     * picked again for the new chain.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JSONObject param){
        String name="";
        try {
            name = param.getString("name");
            change_info_drugstore_editor.setText(name);
            CacheDoubleUtils.getInstance().put("storesInfoFullScreenPopup",param.toJSONString());
            change_info_store_editor.setText("");
        }catch (Exception e){
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(String event) {
        // The store itself is not in the event; it is read from the "storesSearchPopup" cache
        // entry, which also supplies store_id at commit. Any other string is ignored.
        if ("stores_flag_full_popup".equals(event)){ //显示选中的门店
            String storeName = "";
            try {
                String storesSearchPopup = CacheDoubleUtils.getInstance().getString("storesSearchPopup");
                JSONObject param = JSON.parseObject(storesSearchPopup);
                storeName = param.getString("name");
                change_info_store_editor.setText(storeName);
            }catch (Exception e){

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pans the window instead of resizing it when the keyboard opens, so the header inputs
        // keep their layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        try {
            // With changeInfo equal to "changeInfo" nothing is reloaded. Otherwise the cached
            // settings are parsed again to put the avatar thumb into headPortrait and log the
            // store name. A missing entry or nested object ends in the catch.
            if("changeInfo".equals(changeInfo)){

            }else{
                String settingsData = CacheDoubleUtils.getInstance().getString("settingsData");
                JSONObject dataObj = JSON.parseObject(settingsData);
                String phone = dataObj.getString("phone");
                JSONObject staff_infoObj = dataObj.getJSONObject("staff_info");
                String name = staff_infoObj.getString("name");
                JSONObject storeObj = staff_infoObj.getJSONObject("store");
                String storeName = storeObj.getString("name");

                JSONObject avatar=staff_infoObj.getJSONObject("avatar");
                headPortrait = avatar.getString("thumb");


                LogUtils.e("storeName == "+storeName);

            }
        }catch (Exception e){

        }
    }
    /**
     * Fetches the user's settings with the stored token in the Authorization header. On a SUCCESS
     * code with data, it caches that data as the "settingsData" JSON that onCreate and onResume
     * parse. A network error shows the shared net_error toast, and other codes do nothing.
     */
    private void getMineSettingInfo() {
        String token = ProfileManager.getInstance().getKeyToken(mContext);
        GetRequest getRequest = OkGo.get( Urls.URL_JYB_SETTINGS).tag(this);
        getRequest.headers("Authorization",token);
        getRequest.execute(new JsonCallback<LzyResponse<JSONObject>>() {

            @Override
            public void onSuccess(Response<LzyResponse<JSONObject>> response) {
                super.onSuccess(response);
                if (response!=null && response.body()!=null && response.body().meta!=null){
                    JSONObject meta = response.body().meta;
                    String msg = meta.getString("msg");
                    String code_str = meta.getString("code");
                    int code = -1;
                    // Maps the server's meta.code string to an int: "SUCCESS" becomes 0, and any
                    // other value stays -1, which no case below handles.
                    switch (code_str) {
                        case "SUCCESS":
                            code = 0;
                            break;
                    }
                    switch (code) {
                        case 0:
                            // Null data ends the callback with no message and leaves the old cache
                            // in place.
                            if (response.body().data==null)
                                return;
                            try {
                                String dataStr = JSONObject.toJSONString(response.body().data);
                                LogUtils.e(response.body().data);
                                // The cache is written before the fields are read, so it updates
                                // even if the nested parsing below throws.
                                CacheDoubleUtils.getInstance().put("settingsData",dataStr);

                                JSONObject dataObj = JSON.parseObject(dataStr);
                                String phone = dataObj.getString("phone");
                                JSONObject staff_infoObj = dataObj.getJSONObject("staff_info");
                                String name = staff_infoObj.getString("name");
                                JSONObject storeObj = staff_infoObj.getJSONObject("store");
                                String storeName = storeObj.getString("name");
                            }catch (Exception e){

                            }

                            break;
                    }
                }
            }

            @Override
            public void onError(Response<LzyResponse<JSONObject>> response) {
                super.onError(response);
                ToastUtils.showLong(R.string.net_error);
            }
        });
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            //返回按钮
            case R.id.back_ib:
                finish();
                break;
            //所在连锁药店
            case R.id.change_info_drugstore_editor:
                // The companies request runs first; the chain popup opens only when that request
                // returns a non-empty list.
                KeyboardUtils.hideSoftInput(this);
                getPopCompanies();
                break;
            //所在连锁门店
            case R.id.change_info_store_editor:
                KeyboardUtils.hideSoftInput(this);
                // A result of 0 from the detector is treated as no connection, and the popup is
                // not opened.
                if (InternetConnDetector.getInstance(mContext).isConnectingToInternet() == 0) {
                    ToastUtils.showShort("当前没有网络连接");
                    return;
                }
                // A store is chosen within a chain, so an empty chain editor stops here.
                String selectedChain = change_info_drugstore_editor.getText().toString();
                if (TextUtils.isEmpty(selectedChain)) {
                    ToastUtils.showShort( "请先选择所在连锁");
                    return;
                }

                new XPopup.Builder(this)
                        .hasStatusBarShadow(false)
                        .asCustom(new StoresFullScreenPopup(this))
                        .show();
                break;

            //完成与提交
            case R.id.commit_btn:
                if (InternetConnDetector.getInstance(mContext).isConnectingToInternet() == 0) {
                    ToastUtils.showShort("当前没有网络连接");
                    return;
                }

                // Names are trimmed, so editors holding only spaces count as empty. These names
                // only gate the commit; the request carries IDs from the cache, not these strings.
                String chainName = change_info_drugstore_editor.getText().toString().trim();
                if (TextUtils.isEmpty(chainName)) {
                    ToastUtils.showShort( "请选择所在连锁");
                    return;
                }
                String storeName = change_info_store_editor.getText().toString().trim();
                if (TextUtils.isEmpty(storeName)) {
                    ToastUtils.showShort( "请选择所在门店");
                    return;
                }
                String storesInfoFullScreenPopup="";
                String storesSearchPopup="";
                try {
                    // Both cache entries must hold JSON objects saved when a chain and a store
                    // were picked. If either is absent, parseObject gives null, the next lookup
                    // throws, and the catch ends the click with no request sent.
                    storesInfoFullScreenPopup = CacheDoubleUtils.getInstance().getString("storesInfoFullScreenPopup");
                    storesSearchPopup = CacheDoubleUtils.getInstance().getString("storesSearchPopup");
                    JSONObject chainJson = JSON.parseObject(storesInfoFullScreenPopup);
                    JSONObject storeJson = JSON.parseObject(storesSearchPopup);

                    int company_id=0;
                    int store_id=0;
                    int branch_id=0;
                    // getIntValue yields 0 for a missing key. For a chain {"id":7,"branch_id":3}
                    // and a store {"id":12}, the body becomes store_id 12, company_id 7 and
                    // branch_id 3, with empty name and avatar; the chain's own id is sent as
                    // company_id.
                    branch_id=chainJson.getIntValue("branch_id");
                    company_id=chainJson.getIntValue("id");
                    store_id =storeJson.getIntValue("id");

                    Map<String, Object> params = new HashMap<>();
                    params.clear();
                    params.put("store_id", store_id);
                    params.put("name", "");
                    params.put("company_id", company_id);
                    params.put("branch_id", branch_id);
                    params.put("avatar", "");
                    changeInfoSettingsPatch(params);
                }catch (Exception e){

                }
                break;

            //在线客服
            case R.id.info_link_tv:
                // The contact details are serialised to JSON and cached under "contact" before the
                // service popup is created and shown. An exception while building or showing the
                // popup is caught, and the tap then does nothing.
                Map<String, Object> contactMap = new HashMap<>();
                contactMap.clear();
                String phoneNumber = "4000-000-000";
                String onlineUrl = "https://chat.example/im_client/?web_plugin_id=00000";
                contactMap.put("phoneNumber",phoneNumber);
                contactMap.put("onlineUrl",onlineUrl);
                String contact = JSON.toJSONString(contactMap);
                CacheDoubleUtils.getInstance().put("contact",contact);
                try {
                    //选择使用在线客服还是拨打电话
                    serviceBottomPopup = new XPopup.Builder(mContext)
                            .dismissOnTouchOutside(true)
                            .dismissOnBackPressed(true)
                            .asCustom(new ServiceBottomPopup(mContext));
                    serviceBottomPopup.show();
                }catch (Exception e){

                }
                break;
        }
    }
    /**
     * Loads the company list with the stored token. On SUCCESS with data, it caches the data as
     * "companyData" and opens ChangeInfoDrugstoreBottomPopup. An empty list shows the server msg
     * as a centred toast, any other code shows msg as a long toast, and a network error shows
     * net_error.
     */
    private void getPopCompanies() {
        String token = ProfileManager.getInstance().getKeyToken(mContext);
        GetRequest getRequest = OkGo.get( Urls.URL_JYB_COMPANIES).tag(this);
        getRequest.headers("Authorization",token);
        getRequest.execute(new JsonCallback<LzyResponse<JSONObject>>() {
            @Override
            public void onSuccess(Response<LzyResponse<JSONObject>> response) {
                super.onSuccess(response);
                if (response!=null && response.body()!=null && response.body().meta!=null){
                    JSONObject meta = response.body().meta;
                    String msg = meta.getString("msg");
                    String code_str = meta.getString("code");
                    int code = -1;
                    switch (code_str) {
                        case "SUCCESS":
                            code = 0;
                            break;
                    }
                    switch (code) {
                        case 0:
                            if (response.body().data==null)
                                return;
                            try {
                                // The raw data is cached before parsing, so the entry is written
                                // even when the list turns out empty or fails to parse; a parse
                                // failure is only logged.
                                String dataStr = JSONObject.toJSONString(response.body().data);
                                CacheDoubleUtils.getInstance().put("companyData",dataStr);
                                List<String> companiesList= JSON.parseArray(dataStr,String.class);
                                if (companiesList!=null && companiesList.size()>0){
                                    // Posting through runOnUiThread builds and shows the popup on
                                    // the main thread, whichever thread runs this callback.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new XPopup.Builder(ChangeDrugstoresActivity.this)
                                                    .moveUpToKeyboard(false) //弹窗不随软键盘上移
                                                    .asCustom(new ChangeInfoDrugstoreBottomPopup(ChangeDrugstoresActivity.this))
                                                    .show();
                                        }
                                    });

                                }else{
                                    // Gravity is set on the maker that shows this toast, so it
                                    // appears centered.
                                    ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).show(msg);
                                }
                            }catch (Exception e){
                                LogUtils.e("e.getMessage() == "+e.getMessage());
                            }

                            break;

                        default:
                            ToastUtils.showLong(msg);
                            break;
                    }
                }
            }

            @Override
            public void onError(Response<LzyResponse<JSONObject>> response) {
                super.onError(response);
                ToastUtils.showLong(R.string.net_error);
            }
        });
    }
    /**
     * Sends params as a JSON body in a PATCH to the same settings URL that getMineSettingInfo
     * reads, with the stored token in the Authorization header. "SUCCESS" maps to 0 and "ERROR"
     * maps to 1; for any other code the server msg is shown.
     */
    private void changeInfoSettingsPatch(Map<String, Object> params) {
        String json = JSON.toJSONString(params);
        String tokenKey = ProfileManager.getInstance().getKeyToken(ChangeDrugstoresActivity.this);
        LogUtils.e("json == "+json);
        PatchRequest patchRequest = OkGo.patch(Urls.URL_JYB_SETTINGS).tag(this)
                .upJson(json);
        patchRequest.headers("Authorization",tokenKey);
        patchRequest.execute(new JsonCallback<LzyResponse<JSONObject>>() {
            @Override
            public void onSuccess(Response<LzyResponse<JSONObject>> response) {
                super.onSuccess(response);
                if (response!=null && response.body()!=null && response.body().meta!=null) {
                    JSONObject meta = response.body().meta;
                    String msg = meta.getString("msg");
                    String code_str = meta.getString("code");
                    ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
                    int code = -1;
                    switch (code_str) {
                        case "SUCCESS":
                            code = 0;
                            break;
                        case "ERROR":
                            code = 1;
                            break;
                    }
                    switch (code) {
                        case 0:
                            ToastUtils.showShort("门店修改成功");
                            // Sets "change_flag" in the cache as a marker that the store changed;
                            // nothing in this class reads it.
                            CacheDoubleUtils.getInstance().put("change_flag","change_flag");
                            try {
                                // Drops the cached tab content tied to the old store. For each tab
                                // bean, the keys type + "_home_product_id" and type are removed,
                                // so a tab of type "otc" loses "otc_home_product_id" and "otc".
                                // trim() only strips whitespace from the ends of the joined
                                // prefix. A missing or unparsable tab list is caught and skipped.
                                String project_factories_data_array = CacheDoubleUtils.getInstance().getString("project_factories_data_array");
                                List<TabFragmentListBean> tabFragmentListBeans = JSON.parseArray(project_factories_data_array, TabFragmentListBean.class);
                                for (int i = 0; i < tabFragmentListBeans.size(); i++) {
                                    String type = tabFragmentListBeans.get(i).getType();
                                    String productIdKey = (type + "_").trim()+"home_product_id";
                                    CacheDoubleUtils.getInstance().remove(productIdKey);
                                    CacheDoubleUtils.getInstance().remove(type);
                                }
                            }catch (Exception e){

                            }
                            // The screen closes after the cache cleanup and only in the success
                            // case; failure and other codes keep it open for another try.
                            ChangeDrugstoresActivity.this.finish();
                            break;
                        case 1:
                            ToastUtils.showLong("门店修改失败");
                            break;

                        default:
                            ToastUtils.showShort(msg);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Left empty because pull refresh and load more are disabled in onCreate.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }
}
