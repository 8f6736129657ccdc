/*
 * Bolds a pager title while its page is selected and restores the regular face when it is
 * deselected; each override lets the superclass handle the selection first, then changes only the
 * typeface.
 */
package com.lordedex.pharmacy.view.tabMagicindicatorView;

import android.content.Context;
import android.graphics.Typeface;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 选中加粗的标题: bold in the selected colour while its page is selected, plain otherwise.
 */
public class BoldPagerTitleView extends SimplePagerTitleView {

    public BoldPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        // Only the typeface changes here; size and colour stay as they were set.
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setTypeface(Typeface.DEFAULT);
    }
}
