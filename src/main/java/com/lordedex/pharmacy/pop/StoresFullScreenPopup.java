/*
 * Full-screen popup listing stores for the company and branch cached under
 * "storesInfoFullScreenPopup". onCreate binds views, registers with EventBus and loads page 1.
 * Pull-to-refresh reloads page 1 and load-more asks for the next page, both through getPopStores.
 * Results accumulate in allJsonArray behind a single adapter. Tapping a store caches it,
 * broadcasts "stores_flag_full_popup" and closes. onDismiss unregisters from EventBus and cancels
 * this popup's pending requests.
 */
package com.lordedex.pharmacy.pop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.activity.SearchPharmacyActivity;
import com.lordedex.pharmacy.adapter.StoreLvAdapter;
import com.lordedex.pharmacy.callback.JsonCallback;
import com.lordedex.pharmacy.manager.ProfileManager;
import com.lordedex.pharmacy.model.LzyResponse;
import com.lordedex.pharmacy.netapi.Urls;
import com.lordedex.pharmacy.view.xlistview.XListView;
import com.lxj.xpopup.impl.FullScreenPopupView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoresFullScreenPopup extends FullScreenPopupView implements View.OnClickListener, XListView.IXListViewListener {
    private Context mContext;
    private Activity activity;
    private ImageButton back_ib;
    private RelativeLayout layout_empty;
    private XListView stores_list_lv;
    private StoreLvAdapter adapter;
    /**
     * Last page requested by load-more, starting at 1. onRefresh resets it to 1.
     */
    private int page = 1;

    private String storesInfo = "";

    /**
     * Holds every item received since the last non-empty first page. The adapter keeps this same
     * array, so it is only changed in place and never reassigned.
     */
    private JSONArray allJsonArray = new JSONArray();
    private Toolbar toolbar;
    private View line;
    private EditText search_stores_et;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_ib:
                KeyboardUtils.hideSoftInput(search_stores_et);
                dismiss();
                break;

                // The search field acts as a button: a tap hides the keyboard and opens
                // SearchPharmacyActivity instead of taking input here.
                case R.id.search_stores_et:
                    KeyboardUtils.hideSoftInput(search_stores_et);
                    mContext.startActivity(new Intent(mContext, SearchPharmacyActivity.class));

                    break;
        }
    }

    public StoresFullScreenPopup(@NonNull Context context) {
        super(context);
        this.mContext = context;
        // The context must be an Activity, or this cast throws.
        activity = (Activity)mContext;
    }
    public StoresFullScreenPopup(@NonNull Context context,String storesInfo) {
        super(context);
        this.mContext = context;
        activity = (Activity)mContext;
        this.storesInfo = storesInfo;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.custom_fullscreen_popup;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        toolbar = findViewById(R.id.toolbar);
        line = findViewById(R.id.line);
        search_stores_et = findViewById(R.id.search_stores_et);
        back_ib = findViewById(R.id.back_ib);
        back_ib.setOnClickListener(this);
        search_stores_et.setOnClickListener(this);
        KeyboardUtils.hideSoftInput(search_stores_et);
        stores_list_lv = findViewById(R.id.stores_list_lv);
        stores_list_lv.setXListViewListener(this);
        // 设置显示Footer
        stores_list_lv.setPullLoadEnable(true);
        // 设置显示Header
        stores_list_lv.setPullRefreshEnable(true);
        layout_empty = findViewById(R.id.layout_empty);
        BarUtils.addMarginTopEqualStatusBarHeight(line);
        // Paired with the unregister in onDismiss; onpopEvent depends on it.
        EventBus.getDefault().register(this);
        KeyboardUtils.hideSoftInput(search_stores_et);
        KeyboardUtils.clickBlankArea2HideSoftInput();
        try {
            // getIntValue yields 0 for a missing key, so {"id":12} gives companyId "12" and
            // branchId "0". A missing or unparsable entry throws inside the try and is only
            // logged, leaving the list empty.
            String storesInfoJson = CacheDoubleUtils.getInstance().getString("storesInfoFullScreenPopup");
            LogUtils.e("storesInfoFullScreenPopup == " + storesInfoJson);
            JSONObject jb = JSONObject.parseObject(storesInfoJson);
            String branchId = jb.getIntValue("branch_id") + "";
            String companyId = jb.getIntValue("id") + "";
            //调接口显示店铺
            getPopStores(companyId,branchId,1);
        }catch (Exception e){
            LogUtils.e("e.getMessage() == " + e.getMessage());
        }
    }


    @Override
    public void onRefresh() {
        try {
            JSONObject jb = JSONObject.parseObject(CacheDoubleUtils.getInstance().getString("storesInfoFullScreenPopup"));
            String branchId = jb.getIntValue("branch_id") + "";
            String companyId = jb.getIntValue("id") + "";
            // Resets page to 1 in the same expression, so the next load-more asks for page 2. If
            // the cache can't be read, the catch stops the refresh header because no request will
            // reach onFinish.
            getPopStores(companyId,branchId,page = 1);
        }catch (Exception e){
            stores_list_lv.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        // The page number advances before the request; it is rolled back if the parse throws, not
        // if the request fails.
        page ++;
        try {
            JSONObject jb = JSONObject.parseObject(CacheDoubleUtils.getInstance().getString("storesInfoFullScreenPopup"));
            String branchId = jb.getIntValue("branch_id") + "";
            String companyId = jb.getIntValue("id") + "";
            getPopStores(companyId,branchId,page);
        }catch (Exception e){
            page --;
            stores_list_lv.stopLoadMore();
        }
    }

    /**
     * Sends a GET with the token in the Authorization header and company_id, branch_id and page
     * parameters. It is tagged with this popup so onDismiss can cancel it. requestPage decides
     * whether results replace or extend allJsonArray.
     */
    private void getPopStores(String companyId,String branchId,int requestPage){
        String authToken = ProfileManager.getInstance().getKeyToken(mContext);//取token
        OkGo.<LzyResponse>get(Urls.URL_JYB_STORES)
                .tag(this).headers("Authorization", authToken)
                .params("company_id", companyId,true)
                .params("branch_id", branchId,true)
                .params("page", requestPage,true)
                .execute(new JsonCallback<LzyResponse>() {
                    @Override
                    public void onSuccess(Response<LzyResponse> response) {
                        super.onSuccess(response);

                        if (response != null && response.body() != null && response.body().meta != null) {
                            JSONObject meta = response.body().meta; //响应状态码等
                            String msg = meta.getString("msg");    //响应信息
                            String status = meta.getString("code");
                            // Only the code "SUCCESS" touches the list; any other code shows the
                            // server's msg as a long toast.
                            switch (status) {
                                case "SUCCESS": {
                                    if (response.body().data != null){
                                        // Round-trips data through a JSON string so that whatever
                                        // type the body holds becomes a JSONArray.
                                        JSONArray ja = JSON.parseArray(JSON.toJSONString(response.body().data));
                                        if (ja != null && ja.size() > 0){
                                            // Page 1 replaces the accumulated items and later
                                            // pages append: 10 stores on page 1 then 5 on page 2
                                            // leaves 15. A null or empty page changes nothing, so
                                            // earlier items stay.
                                            if (requestPage == 1){
                                                allJsonArray.clear();
                                                allJsonArray.addAll(ja);
                                            }
                                            else {
                                                allJsonArray.addAll(ja);
                                            }

                                            // Created once around allJsonArray. Later responses
                                            // only notify it, because the array it holds was
                                            // changed in place.
                                            if (adapter == null){
                                                adapter  = new StoreLvAdapter(mContext,allJsonArray);
                                                stores_list_lv.setAdapter(adapter);
                                            }else {
                                                adapter.notifyDataSetChanged();
                                            }
                                        }

                                        // Visibility follows the accumulated list rather than this
                                        // page, so an empty later page keeps the list shown.
                                        if (allJsonArray != null && allJsonArray.size() > 0){
                                            layout_empty.setVisibility(View.GONE);
                                            stores_list_lv.setVisibility(View.VISIBLE);
                                        }else {
                                            layout_empty.setVisibility(View.VISIBLE);
                                            stores_list_lv.setVisibility(View.GONE);
                                        }
                                        // Set again on every successful response; each call
                                        // replaces the previous listener.
                                        stores_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                // The item's string form is cached under
                                                // "storesSearchPopup" for event handlers to read.
                                                // This popup's own onpopEvent also receives the
                                                // event and dismisses, in addition to the direct
                                                // dismiss below.
                                                String obj = ""+parent.getItemAtPosition(position);

                                                    //搜索选中的公司
                                                    CacheDoubleUtils.getInstance().put("storesSearchPopup",obj);
                                                    EventBus.getDefault().post("stores_flag_full_popup");

                                                dismiss();
                                            }
                                        });

                                        // Caches the whole accumulated list under "storeList", not
                                        // just the latest page.
                                        String jsonStr = JSON.toJSONString(allJsonArray);
                                        CacheDoubleUtils.getInstance().put("storeList",jsonStr);
                                    }

                                    break;
                                }

                                default:
                                    ToastUtils.showLong(msg);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        stores_list_lv.stopLoadMore();
                        stores_list_lv.stopRefresh();
                    }

                });
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onDismiss() {
        // Mirrors the register in onCreate. cancelTag stops any requests still in flight for this
        // popup.
        EventBus.getDefault().unregister(this);
        OkGo.getInstance().cancelTag(this);
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onpopEvent(String status) {
        if ("stores_flag_full_popup".equals(status)) {
            dismiss();
        }
    }

}
