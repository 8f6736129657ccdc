package com.lordedex.pharmacy.view.tabMagicindicatorView;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

/**
 * 半宽指示线: a line as wide as half of the selected title, centred under it.
 */
public class HalfWidthLinePagerIndicator extends LinePagerIndicator {

    public HalfWidthLinePagerIndicator(Context context) {
        super(context);
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        // Each title's bounds are narrowed to their middle half before the line is placed.
        List<PositionData> halfList = new ArrayList<>();
        for (PositionData data : dataList) {
            PositionData half = new PositionData();
            half.mLeft = data.mLeft + data.width() / 4;
            half.mRight = data.mRight - data.width() / 4;
            half.mTop = data.mTop;
            half.mBottom = data.mBottom;
            half.mContentLeft = data.mContentLeft;
            half.mContentTop = data.mContentTop;
            half.mContentRight = data.mContentRight;
            half.mContentBottom = data.mContentBottom;
            halfList.add(half);
        }
        super.onPositionDataProvide(halfList);
    }

    public void setIndicatorColor(int color) {
        setColors(color);
    }
}
