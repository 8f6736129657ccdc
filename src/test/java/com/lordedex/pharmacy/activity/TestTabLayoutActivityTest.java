/*
 * Checks that the tab screen's navigator titles drive its view pager. Tapping the third title
 * selects page 2, and the selected and unselected titles swap their colour and scale. Titles are
 * taken by index from the CommonNavigator held by the MagicIndicator.
 */
package com.lordedex.pharmacy.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.lordedex.pharmacy.TestSupport;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.view.ScaleTransitionPagerTitleView;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestTabLayoutActivityTest {

    @After
    public void leave() {
        TestSupport.leave();
    }

    @Test
    public void tappingTitleSelectsItsPage() {
        TestTabLayoutActivity tabs = Robolectric.buildActivity(TestTabLayoutActivity.class).setup().get();
        CommonNavigator navigator = ((MagicIndicator) tabs.findViewById(R.id.magic_indicator1)).getNavigator();
        ViewPager pager = tabs.findViewById(R.id.view_pager);
        ScaleTransitionPagerTitleView first = (ScaleTransitionPagerTitleView) navigator.getPagerTitleView(0);
        ScaleTransitionPagerTitleView third = (ScaleTransitionPagerTitleView) navigator.getPagerTitleView(2);
        assertEquals("短疗程", third.getText().toString());
        // Before any tap the first title is the selected one and is drawn black, while an
        // unselected title is grey #666666.
        assertEquals(Color.BLACK, first.getCurrentTextColor());
        assertEquals(Color.parseColor("#666666"), third.getCurrentTextColor());

        third.performClick();
        // Lets the pager's page change and the title callbacks run before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Color.BLACK, third.getCurrentTextColor());
        assertEquals(Color.parseColor("#666666"), first.getCurrentTextColor());
        // A selected title is drawn at full scale and an unselected one shrinks to 0.75.
        assertEquals(1f, third.getScaleX(), 0.001f);
        assertEquals(0.75f, first.getScaleX(), 0.001f);
    }
}
