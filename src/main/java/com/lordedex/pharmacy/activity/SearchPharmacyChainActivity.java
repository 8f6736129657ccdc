/*
 * Lets the user choose a pharmacy chain from a company list cached as a JSON string under
 * "companyData", filtering it by name on each edit. onCreate parses that cache once, toggles
 * between the list and the empty layout, and installs a StoreChainLvAdapter. The text watcher
 * rebuilds the adapter from a fresh cache read whenever the key is non-empty. A row tap posts the
 * string "companyData_flag_full_popup" and then the row parsed as a JSONObject on the default
 * EventBus before closing. The selection itself travels on the bus rather than through the cache.
 * EventBus registration spans onCreate to onDestroy.
 */
package com.lordedex.pharmacy.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.adapter.StoreChainLvAdapter;
import com.lordedex.pharmacy.view.xlistview.XListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchPharmacyChainActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{


    private XListView searchLv;
    private TextView tip_search;
    private RelativeLayout layout_empty;
    private ImageButton back;
    private Button searchBt;
    private EditText searchEditor;
    private Context mContext;
    private RelativeLayout search_phmarcy_rl;
    private TextView tvNofriends;
    private TextView dialog;
    private TextView title_layout_catalog;
    private LinearLayout title_layout;

    private StoreChainLvAdapter adapter;
    private ListView sortListView;
    private String name;
    private String inviteCode;
    private String phoneCode;
    private String id;
    private String pharmacy;
    private Toolbar toolbar;
    private String keyStr = "";
    private String searchFlag = "";
    /**
     * Backing array for the filtered list; it is cleared and refilled in place each time, so the
     * adapters built from it share one object.
     */
    private JSONArray allJsonArray = new JSONArray();
    /**
     * Temporary holder for entries whose name contains the key; its contents are copied into
     * allJsonArray after the loop.
     */
    private JSONArray matchedArray = new JSONArray();

    @Override
    protected int getLayoutId() {
        return R.layout.search_pharmacy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_pharmacy);
        toolbar = findViewById(R.id.toolbar);
        // Keeps the soft keyboard closed on entry so the whole company list can be seen.
        KeyboardUtils.hideSoftInput(toolbar);
        search_phmarcy_rl = findViewById(R.id.search_phmarcy_rl);
        tvNofriends = findViewById(R.id.title_layout_no_friends);
        title_layout = findViewById(R.id.title_layout);
        title_layout_catalog = findViewById(R.id.title_layout_catalog);
        back = findViewById(R.id.search_back_ib);
        back.setOnClickListener(this);
        searchBt = findViewById(R.id.search_bt);
        searchBt.setOnClickListener(this);
        searchEditor = findViewById(R.id.search_et);

        // Registration here is undone in onDestroy; the empty onpopEvent supplies the @Subscribe
        // method the bus looks for.
        EventBus.getDefault().register(this);

        mContext = SearchPharmacyChainActivity.this;
        searchLv=  findViewById(R.id.search_lv);
        tip_search= findViewById(R.id.tip_search);
        layout_empty=  findViewById(R.id.layout_empty);
        searchLv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        searchLv.setPullLoadEnable(false);
        searchLv.setPullRefreshEnable(false);

        // This local string is read once and reused by the watcher's empty-key branch below.
        String storeList = CacheDoubleUtils.getInstance().getString("companyData");
        LogUtils.e("storeList == "+ storeList);
        JSONArray jsonArray = parseArrayOrEmpty(storeList);
        // A null or empty parse result shows layout_empty and hides the list; otherwise the
        // reverse.
        if(jsonArray != null && jsonArray.size()>0){
            searchLv.setVisibility(View.VISIBLE);
            layout_empty.setVisibility(View.GONE);
        }else{
            searchLv.setVisibility(View.GONE);
            layout_empty.setVisibility(View.VISIBLE);
        }

        if(adapter == null){
            adapter = new StoreChainLvAdapter(mContext, jsonArray);
            searchLv.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }

        searchLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row item's string form, built with +"", so a null item becomes the text
                // "null".
                String strJson = parent.getItemAtPosition(position)+"";
                LogUtils.e("strJson == "+strJson);
                //通知已选择连锁
                EventBus.getDefault().post("companyData_flag_full_popup");
                // Parses the row's string form back into a JSONObject so the bus delivers it as an
                // object, not a String.
                JSONObject jsonObject = JSON.parseObject(strJson);
                LogUtils.e("dismissWith jsonObject == "+jsonObject);

                // Subscribers typed on JSONObject receive this; the String-typed onpopEvent here
                // does not.
                EventBus.getDefault().post(jsonObject);
                finish();
            }


        });


        //输入时按名称过滤列表
        searchEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // Read again on each edit so filtering uses the current cached list; the empty-key
                // branch instead reuses the string from onCreate.
                String storeListRe = CacheDoubleUtils.getInstance().getString("companyData");
                //过滤出空格的字符串
                String  key = s.toString().trim();

                JSONArray cachedArray = parseArrayOrEmpty(storeListRe);

                //先清空
                matchedArray.clear();
                // Cleared before the scan so nothing from the previous keystroke remains.
                allJsonArray.clear();
                //输入框不为空时
                if (key != null && key.length() > 0) {
                    //遍历
                    for(int i = 0;cachedArray != null && i < cachedArray.size();i++){
                        JSONObject jsonObject = cachedArray.getJSONObject(i);
                        String name = jsonObject.getString("name");
                        // Case-sensitive substring match on "name": key "Care" keeps "Care Chain"
                        // and "HomeCare", but drops "care group".
                        if(name.contains(key) ){
                            //添加到集合
                            matchedArray.add(jsonObject);
                            LogUtils.e("name ==" + name);
                            LogUtils.e("key ==" + key);
                        }
                    }

                    if (matchedArray != null && matchedArray.size() > 0) {
                        allJsonArray.addAll(matchedArray);
                        searchLv.setVisibility(View.VISIBLE);
                        layout_empty.setVisibility(View.GONE);
                    } else {
                        searchLv.setVisibility(View.GONE);
                        layout_empty.setVisibility(View.VISIBLE);
                    }
                    // A fresh adapter is installed for each edit; when nothing matches it wraps
                    // the empty allJsonArray while the empty layout is shown.
                    adapter = new StoreChainLvAdapter(mContext, allJsonArray);
                    searchLv.setAdapter(adapter);
                } else {
                    //当输入框为空字符串""时，所有数据全部显示
                    JSONArray jsonArray = parseArrayOrEmpty(storeList);
                    if(jsonArray != null && jsonArray.size()>0){
                        searchLv.setVisibility(View.VISIBLE);
                        layout_empty.setVisibility(View.GONE);
                    }else{
                        searchLv.setVisibility(View.GONE);
                        layout_empty.setVisibility(View.VISIBLE);
                    }
                    adapter = new StoreChainLvAdapter(mContext, jsonArray);
                    searchLv.setAdapter(adapter);
                }

            }


            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * 沉浸式布局
     */
    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).fitsSystemWindows(true)
                .barColor(R.color.white)
                .statusBarDarkFont(true)
                .autoNavigationBarDarkModeEnable(true,0.2f).init();

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_back_ib:
                KeyboardUtils.hideSoftInput(back);
                finish();
                break;
            // Emptying the box triggers onTextChanged with an empty key, which reinstalls the full
            // list.
            case R.id.search_bt:
                KeyboardUtils.hideSoftInput(this);
                searchEditor.setText("");
                break;
            default:
                break;
        }
    }


    /**
     * Both pull gestures are disabled in onCreate, so these XListView callbacks are kept empty.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Catches every String on the default bus while registered, including the flag posted by a row
     * tap here, and does nothing with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onpopEvent(String event) {

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate so the bus stops holding this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
