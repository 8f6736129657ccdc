/*
 * Shows a full-screen popup listing entries read from a cached JSON array and lets the user pick
 * one. Tapping a row turns it back into a JSONObject, posts it on the default EventBus and closes
 * the popup. The back button, the dismiss label, or a "companyData_flag_full_popup" String event
 * also close it, while tapping the search field opens SearchPharmacyChainActivity. EventBus
 * registration in onCreate and unregistration in onDismiss must stay paired.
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
import android.widget.TextView;
import android.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.activity.SearchPharmacyChainActivity;
import com.lordedex.pharmacy.adapter.StoreChainLvAdapter;
import com.lordedex.pharmacy.view.xlistview.XListView;
import com.lxj.easyadapter.EasyAdapter;
import com.lxj.xpopup.impl.FullScreenPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.lxj.xpopup.widget.VerticalRecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChangeInfoDrugstoreBottomPopup extends FullScreenPopupView implements View.OnClickListener, XListView.IXListViewListener {

    private Context mContext;
    private ArrayList<String> list;
    private VerticalRecyclerView recyclerView;
    private EasyAdapter<String> commonAdapter;
    private TextView tv_dimiss;
    private Toolbar toolbar;
    private View line;
    private ImageButton back_ib;
    private EditText search_stores_et;

    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
     * keeps pointing at the same object.
     */
    private JSONArray allJsonArray = new JSONArray();
    private StoreChainLvAdapter adapter;
    private XListView stores_list_lv;
    private TextView title_tv;


    public ChangeInfoDrugstoreBottomPopup(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        stores_list_lv = (XListView) findViewById(R.id.stores_list_lv);
        stores_list_lv.setXListViewListener(this);
        // Pull-to-load and pull-to-refresh are both off, which is why the listener callbacks at
        // the end of the class are empty.
        stores_list_lv.setPullLoadEnable(false);
        stores_list_lv.setPullRefreshEnable(false);
        recyclerView = (VerticalRecyclerView) findViewById(R.id.recyclerView);
        tv_dimiss = (TextView) findViewById(R.id.tv_dimiss);

        // Paired with the unregister in onDismiss; EventBus throws if the same subscriber is
        // registered twice without unregistering.
        EventBus.getDefault().register(this);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        line = findViewById(R.id.line);
        // The popup is full-screen, so the divider is pushed down by the status bar height to stay
        // clear of it.
        BarUtils.addMarginTopEqualStatusBarHeight(line);

        back_ib = (ImageButton) findViewById(R.id.back_ib);
        back_ib.setOnClickListener(this);
        search_stores_et = (EditText) findViewById(R.id.search_stores_et);
        search_stores_et.setOnClickListener(this);
        title_tv = (TextView) findViewById(R.id.title_tv);

        title_tv.setText("选择连锁");

        try {
            // When nothing is cached, parseArray yields null; malformed text throws into the catch
            // below, which also skips setting the item click listener.
            String companyData = CacheDoubleUtils.getInstance().getString("companyData");
            JSONArray companyDataArray = JSON.parseArray(companyData);
            LogUtils.e("companyData:::==" + companyData);

            // A null or empty array leaves the list empty and no adapter is created.
            if (companyDataArray != null && companyDataArray.size() > 0) {
                allJsonArray.clear();
                allJsonArray.addAll(companyDataArray);
                if (adapter == null) {
                    adapter = new StoreChainLvAdapter(mContext, allJsonArray);//绑定适配器
                    stores_list_lv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            stores_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The row item is turned into text and reparsed, so subscribers receive a
                    // JSONObject event, distinct from the String events this class listens for.
                    JSONObject jsonObject = JSON.parseObject(adapterView.getItemAtPosition(position) + "");
                    LogUtils.e("dismissWith jsonObject == " + jsonObject);
                    EventBus.getDefault().post(jsonObject);
                    dismiss();
                }
            });
        } catch (Exception e) {
            LogUtils.e("e.getMessage()==" + e.getMessage());
        }

        tv_dimiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        // Requires the popup to be built with an Activity context; any other Context fails this
        // cast.
        ImmersionBar.with((Activity) mContext).
                fitsSystemWindows(true)
                .navigationBarColorTransform(R.color.white)
                .statusBarColor(R.color.white)
                .fullScreen(false)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init();


    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected int getMaxHeight() {
        // Caps the popup at the full window height so it covers the screen.
        return XPopupUtils.getWindowHeight(getContext());
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.custom_bottom_popup;
    }

    @Override
    protected void onDismiss() {
        // Stops delivery of the close event to a popup that is already gone.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onpopEvent(String event) {

        // Only this exact string closes the popup; any other String event is ignored.
        if ("companyData_flag_full_popup".equals(event)) {

            dismiss();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.back_ib:
                // Hides the keyboard first so it is not left open over the screen underneath.
                KeyboardUtils.hideSoftInput(search_stores_et);
                dismiss();
                break;
            case R.id.search_stores_et:

                KeyboardUtils.hideSoftInput(search_stores_et);
                // The popup stays open behind the launched activity and can later be closed by the
                // flag event.
                mContext.startActivity(new Intent(mContext, SearchPharmacyChainActivity.class));

                break;

        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }
}
