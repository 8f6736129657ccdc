/*
 * Binds GridAndPopBean entries to cells of the same layout as the notification grid, adding a
 * company text view and a container whose selected state mirrors the text. getView reuses a
 * recycled cell through its tag holder and styles the short name by the entry's flag. It then
 * decides the icon from the title, the position and the entry's index. Every bind resets text
 * style, selection and icon visibility, so recycled cells don't carry earlier state.
 */
package com.lordedex.pharmacy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.bean.GridAndPopBean;

import java.util.List;

/**
 * 实现Pop
 */
public class GridPopAdapter extends BaseAdapter {
    private List<GridAndPopBean> list;
    private Context context;
    private String type;
    private String title;

    public GridPopAdapter(Context context, List<GridAndPopBean> list) {
        this.list = list;
        this.context = context;
    }

    public GridPopAdapter(Context context, List<GridAndPopBean> list, String type, String title) {
        this.list = list;
        this.context = context;
        this.type = type;
        this.title = title;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no cell is requested and getItem and getView never read
        // it.
        if (list == null) {
            return 0;
        } else {
            return list.size();
        }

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
        GrideHolder holder = null;
        if (convertView == null) {
            // Only a new cell is inflated and has its four views looked up; a recycled one gets
            // its holder back from the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_gridepop, null);
            holder = new GrideHolder();
            holder.grid_view_iv = convertView.findViewById(R.id.grid_view_iv);
            holder.grid_view_text = convertView.findViewById(R.id.grid_view_text);
            holder.grid_view_company_text = convertView.findViewById(R.id.grid_view_company_text);
            holder.grid_view_rl = convertView.findViewById(R.id.grid_view_rl);
            convertView.setTag(holder);
        } else {
            holder = (GrideHolder) convertView.getTag();
        }
        String shortName = list.get(position).getShortName();
        String flag = list.get(position).getFlag();
        // Any exception from getIndex leaves index at 0, below the threshold of 6, so the icon
        // then depends only on the marker text.
        int index = 0;
        try {
             index = list.get(position).getIndex();
        } catch (Exception e) {
            //忽略错误，index 保持 0
        }

        holder.grid_view_text.setText(shortName);
        //        判断字体是否加粗
        if ("1".equals(flag)) {
            holder.grid_view_text.setSelected(true);
            //设置字体加粗
            TextPaint tp = holder.grid_view_text.getPaint();
            tp.setFakeBoldText(true);
            holder.grid_view_text.setTextColor(Color.parseColor("#0059FF"));
            holder.grid_view_rl.setSelected(true);
        } else {
            holder.grid_view_text.setSelected(false);
            //取消字体加粗
            TextPaint tp = holder.grid_view_text.getPaint();
            tp.setFakeBoldText(false);
            //设置字体颜色
            holder.grid_view_text.setTextColor(Color.parseColor("#666666"));
            holder.grid_view_rl.setSelected(false);
        }
        // The icon shows only when the title isn't "pop", from position 6 on, and only for the
        // marker entry or an index of 6 or more. For example, position 3 never shows it, even with
        // index 7. A recycled cell first hides the icon it may have shown.
        holder.grid_view_iv.setVisibility(View.GONE);
        if (!"pop".equals(title)) {
            if (position >= 6) {
                if (("\u66f4\u591a").equals(list.get(position).getShortName()) || index >= 6) {
                    holder.grid_view_iv.setVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;
    }

}
