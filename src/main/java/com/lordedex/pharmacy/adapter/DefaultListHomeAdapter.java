/*
 * Binds a list of UserInfo entries to home-page rows inflated from one shared layout, showing only
 * a picture whose height and tap behaviour depend on the type given at construction. getView
 * reuses a recycled row through the holder kept in its tag and hides the insurance and article
 * sections. It then sizes the picture from the screen size, the type, the title and the list
 * length, and loads the image URL with Glide. In the two grid types, a tap on the picture checks
 * connectivity and opens WebViewThirdActivity with an address built from the entry's policy. Any
 * other type hides the picture and both sections.
 */
package com.lordedex.pharmacy.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.activity.webview.WebViewThirdActivity;
import com.lordedex.pharmacy.application.MainApplication;
import com.lordedex.pharmacy.bean.GridAndPopBean;
import com.lordedex.pharmacy.bean.UserInfo;
import com.lordedex.pharmacy.util.InternetConnDetector;
import com.lordedex.pharmacy.util.UriTools;

import java.util.List;

/**
 * 实现默认列表
 */
public class DefaultListHomeAdapter extends BaseAdapter {
    /**
     * Backing entries, which must be non-null because getCount and getItem read the list directly.
     */
    private List<UserInfo> list;
    private Context context;
    private List<GridAndPopBean> list2;
    /**
     * Selects the branch in getView. A switch on a null String throws NullPointerException, so
     * getView needs the four-argument constructor with a non-null type.
     */
    private String type;
    /**
     * Only tested for containing the escaped marker text, which switches between the picture
     * height formulas in getView.
     */
    private String title;

    /**
     * Leaves type and title null; see type for what getView then needs.
     */
    public DefaultListHomeAdapter(Context context, List<UserInfo> list) {
        this.list = list;
        this.context = context;
    }

    public DefaultListHomeAdapter(Context context, List<UserInfo> list, String type, String title) {
        this.list = list;
        this.context = context;
        this.type = type;
        this.title = title;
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
        // Ids are the positions themselves, so they follow list order rather than identifying
        // entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a new row is inflated and has its child views looked up; a recycled row gets them
        // back from its tag, which avoids repeated findViewById calls. Inflating with a null
        // parent means the root's layout params from the XML are not applied.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_home, null);
            holder = new ViewHolder();
            holder.name_insurance = convertView.findViewById(R.id.name_insurance);//标题
            holder.insurance_conscrip = convertView.findViewById(R.id.insurance_conscrip);//描述内容
            holder.insurance_tags = convertView.findViewById(R.id.insurance_tags);//金额
            holder.imageView = convertView.findViewById(R.id.image_grid_home);//右边图片
            holder.icon_image = convertView.findViewById(R.id.icon_image);//左边图片
            holder.linearlayout = convertView.findViewById(R.id.insurance_linearlayout);//保险LL
            holder.article_relativeLayout = convertView.findViewById(R.id.article_relativeLayout);//文章RL
            holder.insurance_ll = convertView.findViewById(R.id.insurance_ll);//保险LL
            holder.article_ll = convertView.findViewById(R.id.article_ll);//文章LL
            holder.article_name = convertView.findViewById(R.id.article_name);//文章标题
            holder.article_tags = convertView.findViewById(R.id.article_tags);//文章描述内容
            holder.article_icon_image = convertView.findViewById(R.id.article_icon_image);//左边图片
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // policy is final so the click listener created below can capture it.
        String img = list.get(position).getImg();
        final String policy = list.get(position).getPolicy();
        // options fits the picture inside the view for the single-column case, while gridOptions
        // leaves scaling to the ImageView. Both cache on disk with DiskCacheStrategy.ALL.
        final RequestOptions options = new RequestOptions().placeholder(R.mipmap.zhanwei1)
                .diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter();
        final RequestOptions gridOptions = new RequestOptions().placeholder(R.mipmap.zhanwei1)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        //一行显示一个   image_col_1
        //一行显示两个   image_col_2
        //一行显示三个或四个  educations
        switch (type) {
            case "image_col_1":
                holder.linearlayout.setVisibility(View.GONE);
                holder.article_relativeLayout.setVisibility(View.GONE);
                // Titles with the marker text size the picture from the screen height, others from
                // the width. On a 1080 by 2000 pixel screen that gives 2000 * 0.12 = 240 or 1080 *
                // 0.25 = 270 pixels, truncated by the int cast.
                if (title != null && title.contains("\u798f\u5229")) {
                    // The cast requires the picture's parent in the layout to be a LinearLayout,
                    // otherwise it throws ClassCastException.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
                    layoutParams.height = (int) (ScreenUtils.getScreenHeight() * 0.12);//设置图片高度
                    holder.imageView.setLayoutParams(layoutParams);
                } else {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
                    layoutParams.height = (int) (ScreenUtils.getScreenWidth() * 0.25);//设置图片高度
                    holder.imageView.setLayoutParams(layoutParams);
                }
                Glide.with(MainApplication.getContext()).load(img).apply(options).into(holder.imageView);
                break;
            case "image_col_2":
            case "educations":
                holder.linearlayout.setVisibility(View.GONE);//保险LL
                holder.article_relativeLayout.setVisibility(View.GONE);//文章RL
                // The test uses the size of the whole list, so every cell in one grid gets the
                // same height. Lists of 1, 2 or 4 entries get the taller picture, and 3 or 5 and
                // more the shorter one. On a 1080 by 2000 screen without the marker title, 4
                // entries give 2000 * 0.09 = 180 pixels and 3 entries give 2000 * 0.06 = 120.
                if (list.size() == 0 || list.size() == 1 || list.size() == 2 || list.size() == 4) {
                    if (title != null && title.contains("\u798f\u5229")) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
                        layoutParams.height = (int) (ScreenUtils.getScreenWidth() * 0.3);//设置图片高度
                        holder.imageView.setLayoutParams(layoutParams);
                    } else {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
                        layoutParams.height = (int) (ScreenUtils.getScreenHeight() * 0.09);//设置图片高度
                        holder.imageView.setLayoutParams(layoutParams);
                    }
                } else if (list.size() == 3 || list.size() >= 5) {
                    // With the marker title the width drives the height instead: 1080 * 0.2 = 216
                    // pixels here, against 1080 * 0.3 = 324 in the branch above.
                    if (title != null && title.contains("\u798f\u5229")) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
                        layoutParams.height = (int) (ScreenUtils.getScreenWidth() * 0.2);//设置图片高度
                        holder.imageView.setLayoutParams(layoutParams);
                    } else {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
                        layoutParams.height = (int) (ScreenUtils.getScreenHeight() * 0.06);//设置图片高度
                        holder.imageView.setLayoutParams(layoutParams);
                    }
                }
                Glide.with(MainApplication.getContext()).load(img).apply(gridOptions).into(holder.imageView);
                //点击图片打开对应页面
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A status of 0 means no connection, so only a toast appears and nothing
                        // opens; any other value starts the web page.
                        int connectionStatus = InternetConnDetector.getInstance(context).isConnectingToInternet();
                        if (connectionStatus == 0) {
                            ToastUtils.showLong("\u5f53\u524d\u6ca1\u6709\u7f51\u7edc\u8fde\u63a5");
                        } else {
                            Intent intent = new Intent(context, WebViewThirdActivity.class);
                            // UriTools.getUrl turns the policy captured for this row into the
                            // address, which is passed under the "url" extra.
                            intent.putExtra("url", UriTools.getUrl(policy));
                            ActivityUtils.startActivity(intent);
                        }
                    }
                });
                break;
            default:
                // Unknown types hide the picture and both sections, leaving the row empty.
                holder.imageView.setVisibility(View.GONE);
                holder.linearlayout.setVisibility(View.GONE);
                holder.article_relativeLayout.setVisibility(View.GONE);
                break;

        }
        return convertView;
    }

}
