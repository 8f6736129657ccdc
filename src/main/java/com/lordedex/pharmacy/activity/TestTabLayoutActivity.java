/*
 * Shows a ViewPager with one TextView page per channel name and a MagicIndicator tab strip bound
 * to it. CHANNELS seeds mDataList, which both the page loop and the navigator adapter read, so tab
 * i and page i match by index. Tapping a title calls setCurrentItem, and ViewPagerHelper.bind
 * sends pager scrolling and selection back to the indicator so the highlighted title and line
 * follow swipes.
 */
package com.lordedex.pharmacy.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.adapter.ViewPagerAdapter;
import com.lordedex.pharmacy.view.ScaleTransitionPagerTitleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class TestTabLayoutActivity extends BaseActivity {
    private ViewPager mViewPager;
    private MagicIndicator mMagicIndicator;
    private Context mContext = this;
    private CommonNavigator mCommonNavigator;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<Fragment> mFragments2 = new ArrayList<>();

    /**
     * Tab titles in display order; the pages and the adapter read the copy below.
     */
    private static final String[] CHANNELS = new String[]{"长疗程", "案例分享", "短疗程", "正大天晴", "HONEYCOMB", "ICE_CREAM_SANDWICH", "JELLY_BEAN"};

    /**
     * Copied into an ArrayList so the list can be resized, unlike the fixed-size Arrays.asList
     * view.
     */
    private List<String> mDataList = new ArrayList<String>(Arrays.asList(CHANNELS));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_tab_example_layout);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // One page per channel, so that a title's setCurrentItem has a page to select.
        List<View> pages = new ArrayList<>();
        for (String channel : mDataList) {
            TextView page = new TextView(this);
            page.setText(channel);
            pages.add(page);
        }
        mViewPager.setAdapter(new ViewPagerAdapter(pages));
        mMagicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator1);

        mCommonNavigator = new CommonNavigator(this);
        // When the strip scrolls to the selected title, it places it at 80% of the strip width
        // rather than centered.
        mCommonNavigator.setScrollPivotX(0.8f);
        mCommonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setTextColor(Color.parseColor("#666666"));
                simplePagerTitleView.setClickable(true);
                // Normal and selected colors let the title shift between grey and black as its
                // page is scrolled in or out.
                simplePagerTitleView.setNormalColor(Color.parseColor("#666666"));
                simplePagerTitleView.setSelectedColor(Color.BLACK);
                simplePagerTitleView.setTextSize(18);
                simplePagerTitleView.setScrollBarSize(18);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                    }
                });

                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // The accelerate and decelerate interpolators move the line's two ends at
                // different rates during a swipe, so it stretches and then shrinks; it is offset
                // 39 dp up from the strip's bottom edge.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                indicator.setYOffset(UIUtil.dip2px(context, 39));
                indicator.setLineHeight(UIUtil.dip2px(context, 0));
                indicator.setColors(Color.parseColor("#f57c00"));
                return indicator;
            }
        });

        // The navigator builds titles and the indicator from its adapter once it is attached here.
        mMagicIndicator.setNavigator(mCommonNavigator);

        // Without this binding the tab highlight would not follow pages changed by swiping.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dynamic_tab_example_layout;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

}
