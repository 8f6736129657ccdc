/*
 * Renders UserInfo items into adapter_item_mine rows, each showing the item's name and its icon.
 * The icon is loaded by Glide with full disk caching and one placeholder and error image.
 * appendItems and setItems add to, or clear and refill, the ArrayAdapter's backing list and then
 * notify the view.
 */
package com.lordedex.pharmacy.adapter.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.application.MainApplication;
import com.lordedex.pharmacy.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class DefaultListAdapter extends ArrayAdapter<UserInfo> implements DemoAdapter {
    /**
     * The same list object backs the ArrayAdapter, so add and clear change what getView reads, and
     * the list must be mutable.
     */
    private List<UserInfo> list;

    public DefaultListAdapter(Context context,List<UserInfo> list) {
        // A resource id of 0 is enough because getView inflates its own layout.
        super(context, 0, list);
        this.list = list;
        this.context = context;
    }

    private Context context;

    public DefaultListAdapter(Context context) {
        this(context, new ArrayList<UserInfo>());
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Reused rows skip inflation, but both views are looked up again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_mine, parent, false);
        }

        TextView title = (TextView) convertView.findViewById(R.id.title_grid_home);
        ImageView image =  (ImageView) convertView.findViewById(R.id.image_grid_home);
        title.setText(list.get(position).getName());
        String icon=list.get(position).getIcon();
        /*网络图片加载*/
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.mipmap.acount)
                .placeholder(R.mipmap.acount);
        // Uses the application context, so the load is not tied to an activity's lifecycle.
        Glide.with(MainApplication.getContext()).load(icon).apply(options)
                .into(image);
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions report type 1 and odd ones type 0, so position 4 gives 1 and position 5
        // gives 0. ListView therefore hands each row a convertView of the same parity, though both
        // types use one layout.
        return position % 2 == 0 ? 1 : 0;
    }

    @Override
    public void appendItems(List<UserInfo> list) {
        addAll(list);
        notifyDataSetChanged();
        LogUtils.e("appendItems == ");
    }

    @Override
    public void setItems(List<UserInfo> list) {
        // Clearing runs first, so passing the adapter's own backing list would add nothing, as it
        // is already empty.
        clear();
        appendItems(list);
        LogUtils.e("setItems == ");
    }

}
