/*
 * Binds each entry of a JSON array of home-page sections to one list row. getView turns the entry
 * into a JSONObject and reads its type, title and data. For known types it fills the row's inner
 * grid with a DefaultListHomeAdapter built from the data parsed as UserInfo items, and it picks
 * the column count and whether the title shows. The insurance_list and article_list sections also
 * get an item click that, when online, opens the item's policy address in WebViewThirdActivity.
 * Unknown types hide the grid. Every row's icon area is then sized to an eighth of the screen
 * height.
 */
package com.lordedex.pharmacy.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridViewAdapter;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.activity.webview.WebViewThirdActivity;
import com.lordedex.pharmacy.adapter.widget.DemoAdapter;
import com.lordedex.pharmacy.bean.HomeProductBean;
import com.lordedex.pharmacy.bean.UserInfo;
import com.lordedex.pharmacy.customview.MyGridView;
import com.lordedex.pharmacy.util.InternetConnDetector;
import com.lordedex.pharmacy.util.UriTools;
import com.lxj.xpopup.core.BasePopupView;
import com.ms.banner.Banner;
import com.sunfusheng.marqueeview.MarqueeView;

import ezy.ui.view.BadgeButton;

import java.util.List;

public class HomeFragmentAdapter extends BaseAdapter {



    /**
     * Read only in getView's default case, where "productList" makes the row build a
     * DefaultListInsuranceAdapter. The first two constructors leave it null.
     */
    private String flag;
    private Context context;
    /**
     * Each element is one section with type, title and data keys; getCount and getItem index it
     * directly.
     */
    private JSONArray list;
    private FragmentManager fragmentManager;
    private BasePopupView basePopupView;

    public  HomeFragmentAdapter(Context context, JSONArray list) {
        this.context = context;
        this.list = list;
    }

    public  HomeFragmentAdapter(FragmentManager fragmentManager,Context context, JSONArray list) {
        this.context = context;
        this.list = list;
        this.fragmentManager=fragmentManager;
    }

    /**
     * Only this constructor sets flag, so only rows built through it can take the productList
     * path.
     */
    public HomeFragmentAdapter(Context context, JSONArray list, String flag) {
        this.context = context;
        this.list = list;
        this.flag = flag;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids match items only while the array keeps its order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row inflates home_downlist_item and caches its child views in a ViewHolder
        // stored as the view's tag. A recycled row reuses that holder and keeps whatever
        // visibility, adapter and listener its previous binding left until the code below sets
        // them again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.home_downlist_item, null);
            viewHolder = new ViewHolder();
            viewHolder.line = convertView.findViewById(R.id.line);
            viewHolder.insuranceTitle2 = convertView.findViewById(R.id.insurance_title_2);
            viewHolder.iconImageRl = convertView.findViewById(R.id.icon_image_rl);
            viewHolder.iconImage =convertView.findViewById(R.id.icon_image);
            viewHolder.gridView = convertView.findViewById(R.id.gridView);
            viewHolder.name_item = convertView.findViewById(R.id.name_item);
            viewHolder.marqueeView = convertView.findViewById(R.id.marqueeView);
            viewHolder.iv_speaker1 = convertView.findViewById(R.id.iv_speaker1);
            viewHolder.home_message_bgb = convertView.findViewById(R.id.home_message_bgb);
            viewHolder.gridPop = convertView.findViewById(R.id.gridPop);
            viewHolder.name_title = convertView.findViewById(R.id.name_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Any parse or binding exception stops binding for this row only and hides its title and
        // grid; the icon-height step after the catch still runs.
        try{
            // Round-tripping through a JSON string turns the element into a JSONObject whatever
            // form it is stored in. A null type makes the switch below throw a
            // NullPointerException, which the catch turns into a hidden row body.
            JSONObject section = JSON.parseObject(JSON.toJSONString(list.get(position)));
            String type = section.getString("type");
            String title = section.getString("title");
            String data = section.getString("data");

            viewHolder.gridView.setTag(type);

            if(viewHolder.gridView != null){
                switch (type) {
                    case "image_col_2":
                    case "educations":
                        LogUtils.e("image_col_2   data == "+data);
                        // fastjson maps each object in data to a UserInfo. A null data value makes
                        // size() below throw, and malformed data throws while parsing; both end in
                        // the catch.
                        List<UserInfo> userInfoList_image_col_2 = JSON.parseArray(data, UserInfo.class);
                        DefaultListHomeAdapter defaultListHomeAdapter_image_col_2 = new DefaultListHomeAdapter(context, userInfoList_image_col_2,"educations",title);
                        // Column count follows the item count: 0, 1, 2 or 4 items give two
                        // columns, and 3 or 5 and more give three. For example, 4 items lay out 2
                        // by 2, 6 items lay out 3 by 2, and 7 items fill rows of 3, 3 and 1.
                        if (userInfoList_image_col_2.size() == 0 || userInfoList_image_col_2.size() == 1 || userInfoList_image_col_2.size() == 2 || userInfoList_image_col_2.size() == 4) {
                            viewHolder.gridView.setNumColumns(2);
                        } else if (userInfoList_image_col_2.size() == 3 || userInfoList_image_col_2.size() >= 5) {
                            viewHolder.gridView.setNumColumns(3);
                        }
                        viewHolder.gridView.setAdapter(defaultListHomeAdapter_image_col_2);
                        // An empty or null title hides the heading so the grid starts at the top
                        // of the row.
                        if(TextUtils.isEmpty(title)){
                            viewHolder.name_item.setVisibility(View.GONE);
                            viewHolder.gridView.setVisibility(View.VISIBLE);
                        }else{
                            viewHolder.name_item.setVisibility(View.VISIBLE);
                            viewHolder.name_item.setText(title);
                            viewHolder.gridView.setVisibility(View.VISIBLE);
                        }
                        if (viewHolder.banner != null) {
                            viewHolder.banner.setVisibility(View.GONE);
                        }
                        break;
                    case "insurance_list"://保险页面
                        LogUtils.e("insurance_list   data == "+data);
                        List<UserInfo> userInfoList_insurance_list = JSON.parseArray(data, UserInfo.class);
                        LogUtils.e("userInfoList.size() == "+userInfoList_insurance_list.size());
                        DefaultListHomeAdapter insuranceHomeAdapter = new DefaultListHomeAdapter(context, userInfoList_insurance_list,"insurance_list",title);
                        // Insurance items stack one per row.
                        viewHolder.gridView.setNumColumns(1);
                        viewHolder.gridView.setAdapter(insuranceHomeAdapter);
                        if(TextUtils.isEmpty(title)){
                            viewHolder.name_item.setVisibility(View.GONE);
                        }else{
                            viewHolder.name_item.setVisibility(View.VISIBLE);
                            viewHolder.name_item.setText(title);
                        }
                        viewHolder.gridView.setVisibility(View.VISIBLE);
                        if (viewHolder.banner != null) {
                            viewHolder.banner.setVisibility(View.GONE);
                        }

                            viewHolder.name_item.setText(title);
                            // The click reads the tapped UserInfo from the inner grid's adapter,
                            // and its position parameter is that grid's position, not the outer
                            // row's. An item with a null policy is ignored.
                            viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // A zero from the connectivity check means offline: the user
                                    // gets a toast and no page opens.
                                    if (InternetConnDetector.getInstance(context).isConnectingToInternet() == 0) {
                                        ToastUtils.showLong("当前没有网络连接");
                                        return;
                                    }
                                    UserInfo userInfo = (UserInfo) parent.getItemAtPosition(position);
                                    if (userInfo != null && userInfo.getPolicy()!=null) {
                                       String   url = userInfo.getPolicy();
                                            Intent intent = new Intent(context, WebViewThirdActivity.class);
                                            intent.putExtra("url", UriTools.getUrl(url));
                                            ActivityUtils.startActivity(intent);
                                    }
                                }
                            });
                        break;
                    // Articles use the same one-column layout and click handling as
                    // insurance_list; only the mode string passed to DefaultListHomeAdapter
                    // differs.
                    case "article_list":
                        List<UserInfo> userInfoList_article_list = JSON.parseArray(data, UserInfo.class);
                    DefaultListHomeAdapter adapter = new DefaultListHomeAdapter(context, userInfoList_article_list,"article_list",title);
                    viewHolder.gridView.setNumColumns(1);
                    viewHolder.gridView.setAdapter(adapter);
                    if(TextUtils.isEmpty(title)){
                        viewHolder.name_item.setVisibility(View.GONE);
                    }else{
                        viewHolder.name_item.setVisibility(View.VISIBLE);
                        viewHolder.name_item.setText(title);
                    }
                    viewHolder.gridView.setVisibility(View.VISIBLE);
                    if (viewHolder.banner != null) {
                        viewHolder.banner.setVisibility(View.GONE);
                    }

                    viewHolder.name_item.setText(title);
                    viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (InternetConnDetector.getInstance(context).isConnectingToInternet() == 0) {
                                ToastUtils.showLong("当前没有网络连接");
                                return;
                            }
                            UserInfo userInfo = (UserInfo) parent.getItemAtPosition(position);
                            if (userInfo != null && userInfo.getPolicy()!=null) {
                                String   url = userInfo.getPolicy();
                                Intent intent = new Intent(context, WebViewThirdActivity.class);
                                intent.putExtra("url", UriTools.getUrl(url));
                                ActivityUtils.startActivity(intent);
                            }
                        }
                    });
                        break;
                    // Unknown types hide the grid. With the productList flag the grid still gets a
                    // product adapter built from data parsed as HomeProductBean, but it stays
                    // hidden here.
                    default:
                        viewHolder.gridView.setVisibility(View.GONE);
                        if("productList".equals(this.flag)){
                            List<HomeProductBean> productBeanList = JSON.parseArray (data, HomeProductBean.class);
                            DefaultListInsuranceAdapter mallHomeAdapter = new DefaultListInsuranceAdapter(context, productBeanList);
                            viewHolder.gridView.setAdapter(mallHomeAdapter);
                        }
                }
            }
        }catch (Exception e){
            viewHolder.name_item.setVisibility(View.GONE);
            viewHolder.gridView.setVisibility(View.GONE);
        }
        // The icon container's height is an eighth of the full display height and is set again on
        // every bind. A 1920-pixel-tall display gives 240 pixels, and integer division drops the
        // remainder, so 2340 gives 292.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels; // 屏幕宽度（像素）
        int height = displayMetrics.heightPixels; // 屏幕高度（像素）
        ViewGroup.LayoutParams lp = viewHolder.iconImageRl.getLayoutParams();
        lp.height = height/8;
        viewHolder.iconImageRl.setLayoutParams(lp);

        return convertView;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated and kept as the row
     * view's tag. Fields not looked up in getView stay null.
     */
    static class ViewHolder {
        private View line;
        private RelativeLayout insuranceDetailRl;

        private Banner banner;
        private MarqueeView marqueeView;
        private ImageView iv_speaker1;
        private DemoAdapter grideAdapter;
        private AsymmetricGridViewAdapter asymmetricGridViewAdapter;
        private BadgeButton home_message_bgb;
        private MyGridView gridView;
        private ImageView iconImage;
        private TextView readCountTv;
        private ImageView vipLogoIv;
        private TextView time_tv;
        private TextView name_item;
        private MyGridView gridPop;
        private TextView name_title;
        private RelativeLayout iconImageRl;
        private RelativeLayout insuranceTitle2;
    }
}
