/*
 * Robolectric test for the three-page intro pager. Each page shows an image. Only a tap on the
 * third page stores the first-use flag, opens the login screen and finishes the intro.
 */
package com.lordedex.pharmacy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.lordedex.pharmacy.TestSupport;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.manager.GlobalValueManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroductoryPageActivityTest {

    @After
    public void leave() {
        TestSupport.leave();
    }

    private static final String FIRST_USE = "key_is_not_first_use_app_string";

    @Test
    public void tappingThirdPageStoresFirstUseFlagAndGoesToLogin() {
        IntroductoryPageActivity intro = Robolectric.buildActivity(IntroductoryPageActivity.class).setup().get();
        GlobalValueManager values = GlobalValueManager.getInstance(intro);
        // The flag is reset to empty first, so the loop can show that taps on pages 0 and 1 leave
        // it empty and only the tap on page 2 sets it.
        values.setString(intro, FIRST_USE, "");
        ViewPager pager = intro.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            // Idling the main looper lets the pager lay out the page it moved to before that page
            // is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            View shown = shownPage(pager);
            assertNotNull(((ImageView) shown).getDrawable());
            shown.performClick();
            assertEquals(page == 2 ? "1.0" : "", values.getString(intro, FIRST_USE));
        }
        assertEquals(RegisterAndLoginActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    /** The page the pager shows: the child laid out at its scroll position. */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page is shown when its left edge equals the pager's scroll offset; on page 0 both
            // are 0.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // Reached only when no child sits at the scroll offset, failing the test.
        throw new AssertionError("no page shown");
    }
}
