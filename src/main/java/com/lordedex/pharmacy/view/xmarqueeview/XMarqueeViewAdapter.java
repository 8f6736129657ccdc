package com.lordedex.pharmacy.view.xmarqueeview;

import android.view.View;

import java.util.List;

/**
 * 跑马灯适配器: makes and fills the rows that XMarqueeView flips through, one row per item.
 */
public abstract class XMarqueeViewAdapter<T> {
    protected List<T> mDatas;

    public XMarqueeViewAdapter(List<T> datas) {
        this.mDatas = datas;
    }

    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * 创建一行的 view
     */
    public abstract View onCreateView(XMarqueeView parent);

    /**
     * 给一行的 view 绑定第 position 条数据
     */
    public abstract void onBindView(View parent, View view, int position);
}
