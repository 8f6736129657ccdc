/*
 * Supplies and fills the rows of a scrolling marquee from a list of NewsBean items. onCreateView
 * inflates a new row view. onBindView fills that row's title, description and icon from the item
 * at the given position. It also makes a tap on the row open the item's URL in
 * WebViewThirdActivity.
 */
package com.lordedex.pharmacy.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.activity.webview.WebViewThirdActivity;
import com.lordedex.pharmacy.bean.NewsBean;
import com.lordedex.pharmacy.util.UriTools;
import com.lordedex.pharmacy.view.xmarqueeview.XMarqueeView;
import com.lordedex.pharmacy.view.xmarqueeview.XMarqueeViewAdapter;

import java.util.List;

public class MarqueeViewAdapter extends XMarqueeViewAdapter<NewsBean> {
    private Context mContext;

    public MarqueeViewAdapter(List<NewsBean> datas,Context mContext) {
        super(datas);
        this.mContext = mContext;
    }

    @Override
    public View onCreateView(final XMarqueeView parent) {
        // Inflated with a null root, so no parent's layout params are applied from the XML root
        // here.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.marqueeview_item, null);
    }

    @Override
    public void onBindView(View parent, View view, final int position) {

        TextView titleTv = (TextView)view.findViewById(R.id.title1);
        TextView descTv = (TextView)view.findViewById(R.id.title2);
        ImageView iconImage = (ImageView) view.findViewById(R.id.icon_image);
        titleTv.setText(mDatas.get(position).getTitle());
        descTv.setText(mDatas.get(position).getDesc());
        // A false status hides the icon with INVISIBLE rather than GONE, so the icon keeps its
        // space in the row.
        if(mDatas.get(position).getStatus()){
            iconImage.setVisibility(View.VISIBLE);
        }else{
            iconImage.setVisibility(View.INVISIBLE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is read when the tap happens, from mDatas at the captured position. A
                // null or empty URL makes the tap do nothing.
                String url = mDatas.get(position).getUrl();
                if(url!=null && url.length()>0) {
                    Intent infoIntent = new Intent(mContext, WebViewThirdActivity.class);
                    infoIntent.putExtra("url", UriTools.getUrl(url));
                    ActivityUtils.startActivity(infoIntent);
                }
            }
        });
    }
}
