/*
 * Supplies the pager under the home page with one HomeFooterViewPagerFragment per TabMagicBean,
 * each titled from its bean. The page count is the list size, or zero for a null list.
 */
package com.lordedex.pharmacy.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lordedex.pharmacy.bean.TabMagicBean;
import com.lordedex.pharmacy.fragment.HomeFooterViewPagerFragment;

import java.util.List;

/**
 * 首页下面tab viewPager
 */
public class HomeFooterPagerAdapter extends FragmentPagerAdapter {

    private List<TabMagicBean> mDataList;

    public HomeFooterPagerAdapter(@NonNull FragmentManager fm, List<TabMagicBean> mDataList) {
        super(fm);
        this.mDataList = mDataList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the manager holds no fragment for the position
        // yet, so each call builds a new fragment from that position's bean.
        return new HomeFooterViewPagerFragment(mDataList.get(position));
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // The tab title is the bean's own title.
        return mDataList.get(position).getTitle();
    }
}
