/*
 * Binds HomeProductBean entries to product rows, each with a rounded image, title, description,
 * footer, an optional coloured status chip and a strip of tag labels built at bind time. getView
 * reuses a recycled row through its tag holder. It clears the tag strip and refills it from the
 * entry, then sets the texts and status and loads the image with Glide. A tap on the row opens
 * WebViewThirdActivity with the product address when the entry has one.
 */
package com.lordedex.pharmacy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.activity.webview.WebViewThirdActivity;
import com.lordedex.pharmacy.application.MainApplication;
import com.lordedex.pharmacy.bean.HomeProductBean;
import com.lordedex.pharmacy.util.UriTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签展示
 */
public class DefaultListInsuranceAdapter extends BaseAdapter {
    /**
     * Must be non-null, because getCount and getItem read the list directly.
     */
    private List<HomeProductBean> list;
    private Context context;
    private String flag;

    public DefaultListInsuranceAdapter(Context context, List<HomeProductBean> list) {
        this.list = list;
        this.context = context;
    }

    //  保险产品列表
    public DefaultListInsuranceAdapter(Context context, String flag, List<HomeProductBean> list) {
        this.list = list;
        this.context = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewListHolder holder = null;
        if (convertView == null) {
            // A new row is inflated with a null parent, so the root's layout params from the XML
            // are not applied; recycled rows skip this and reuse their holder.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_insurance_list_home, null);
            holder = new ViewListHolder();

            holder.imageView = convertView.findViewById(R.id.icon_image);//左边图片
            holder.name_insurance = convertView.findViewById(R.id.name_insurance);//标题
            holder.insurance_conscrip = convertView.findViewById(R.id.insurance_conscrip);//描述内容
            holder.insurance_tags = convertView.findViewById(R.id.insurance_tags);//标签内容
            holder.text_style = convertView.findViewById(R.id.text_style);//状态展示
            holder.footer_text = convertView.findViewById(R.id.footer_text);//状态展示底部
            holder.insurance_linearlayout = convertView.findViewById(R.id.insurance_linearlayout);//点击商品列表
            holder.item_ll = convertView.findViewById(R.id.item_ll);//标签展示

            convertView.setTag(holder);
        } else {
            holder = (ViewListHolder) convertView.getTag();
        }
        // All fields are read from the entry up front. product_url is captured by the click
        // listener below, so it must stay effectively final.
        String name = list.get(position).getName();//标题
        String img_url = list.get(position).getImg_url();//左边图片
        String desc = list.get(position).getDesc();//描述内容
        String footer = list.get(position).getFooter();//描述内容 底部的
        String product_url = list.get(position).getProduct_url();//商品点击列表 url
        String status_color = list.get(position).getStatus_color();//状态 color
        String status = list.get(position).getStatus();//状态
        ArrayList<String> tags = list.get(position).getTags();//标签展示

        // Forces the row and its clickable area visible, whatever state a recycled row carries.
        convertView.setVisibility(View.VISIBLE);
        holder.insurance_linearlayout.setVisibility(View.VISIBLE);
        // The tag strip is emptied on every bind. Without this, a recycled row would keep the
        // labels of the entry it showed before and append the new ones after them.
        if (position == 0) {
            holder.item_ll.removeAllViews();
        } else {
            holder.item_ll.removeAllViews();
        }
        // One params object is shared by every label. The right margin is 10 raw pixels, not
        // density-independent units.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = 10;
////        添加标签
        if (tags != null && tags.size() > 0) {
            for (String text : tags) {
                TextView textView = new TextView(context);
                textView.setText(text);
                textView.setBackgroundResource(R.drawable.shape_stroke_blue_style);//设置背景
                textView.setTextColor(Color.parseColor("#4E73FF"));//设置文字颜色
                textView.setSingleLine();
                // Label text is 10 scaled pixels, so it follows the user's font size setting.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);//设置文字大小
                textView.setSingleLine();
                textView.setLayoutParams(layoutParams);//设置间距
                //把创建出来的标签放进容器中
                holder.item_ll.addView(textView);
            }
            holder.item_ll.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the empty strip in the layout, unlike GONE.
            holder.item_ll.setVisibility(View.INVISIBLE);
        }

        holder.name_insurance.setText(name);
        holder.insurance_conscrip.setText(desc);
        holder.footer_text.setText(footer);
        // 点击保险产品列表
        holder.insurance_linearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty URL does nothing, so the row then acts as no link.
                if (product_url != null && product_url.length() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("url", UriTools.getUrl(product_url));
                    intent.setClass(context, WebViewThirdActivity.class);
                    ActivityUtils.startActivity(intent);
                }
            }
        });
        //设置状态
        if (status_color != null && status_color.trim().length() > 0) {
            // The cast throws if the background isn't a GradientDrawable, and Color.parseColor
            // throws on a malformed string. The exception is caught so the rest of the row still
            // renders, without a status chip.
            try {
                // mutate gives this view its own drawable state, so recolouring it does not change
                // other views that share the same background drawable.
                GradientDrawable bgGdDrawable = (GradientDrawable) holder.text_style.getBackground().mutate();
                bgGdDrawable.setShape(GradientDrawable.RECTANGLE);
                bgGdDrawable.setColor(Color.parseColor(status_color.trim()));
                holder.text_style.setBackgroundDrawable(bgGdDrawable);
                holder.text_style.setText(status);
                holder.text_style.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                holder.text_style.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.text_style.setVisibility(View.INVISIBLE);
        }
//        左侧的图片
        //设置圆角
        MultiTransformation multi = new MultiTransformation<>(new RoundedCorners(20));
        RequestOptions options = RequestOptions.bitmapTransform(multi).diskCacheStrategy(DiskCacheStrategy.ALL);
        // Loading through the application context ties the request to the application's lifecycle
        // rather than to the screen's.
        Glide.with(MainApplication.getContext()).load(img_url).apply(options).into(holder.imageView);
        return convertView;
    }
}
