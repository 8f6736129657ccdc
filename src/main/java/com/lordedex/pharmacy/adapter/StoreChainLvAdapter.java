/*
 * Lists store records from a fastjson array and shows each record's "name". A name is coloured
 * theme blue when, after trimming, it equals the branch name cached in settingsData under
 * staff_info.branch.name; otherwise it is black. Rows are recycled through a ViewHolder kept in
 * the view's tag.
 */
package com.lordedex.pharmacy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.StringUtils;
import com.lordedex.pharmacy.R;

public class StoreChainLvAdapter extends BaseAdapter {
    private Context context;
    private JSONArray list;

    public StoreChainLvAdapter(Context context, JSONArray list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so they are not stable when the array changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder mViewHolder;
        if (view == null) {
            // Inflated without a parent, so the row's root layout params are not applied.
            view = LayoutInflater.from(context).inflate(R.layout.stores_list_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.stores_tv = view.findViewById(R.id.stores_tv);
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) view.getTag();
        }
        JSONObject bean = list.getJSONObject(i);
        bean.getIntValue("id");
        String name = bean.getString("name");

        mViewHolder.stores_tv.setText(name);
        // Any failure in the lookup throws inside the try and is swallowed, leaving the row black.
        // Causes include a missing cache entry, unparsable JSON, an absent key or a null name. A
        // record named " Main " matches a cached "Main".
        Boolean ischecked=false;
        try {
            String store_name= JSON.parseObject(CacheDoubleUtils.getInstance().getString("settingsData")).getJSONObject("staff_info").getJSONObject("branch").getString("name");
            ischecked=StringUtils.equals(name.trim(),store_name.trim());
        }catch (Exception e){}
        // Both colours are set because a recycled row may still carry the previous one.
        if (ischecked){
            mViewHolder.stores_tv.setTextColor(context.getResources().getColor(R.color.theme_blue_color));
        }else {
            mViewHolder.stores_tv.setTextColor(context.getResources().getColor(R.color.text_black));
        }
        return view;
    }

    class ViewHolder {
        private TextView stores_tv;
    }
}
