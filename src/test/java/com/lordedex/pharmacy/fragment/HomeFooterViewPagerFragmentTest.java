/*
 * Runs MainActivity under Robolectric against the test gateway and checks the product pager inside
 * HomeFragment. The tab strip and ViewPager stay in step. Each page shows factory chips above a
 * product grid, a chip filters the products, and the last chip opens a picker. Each tab keeps its
 * chip selection, even when the app opens again. open signs in a fresh phone number, clears the
 * shared cache and drains earlier started intents, then start builds the activity and waits for
 * page 0. page, chips and products find a page's views through the pager's fragment tag, and close
 * destroys the latest activity after each test.
 */
package com.lordedex.pharmacy.fragment;

import static com.lordedex.pharmacy.fragment.HomeFragmentTest.assertWeb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.TestSupport;
import com.lordedex.pharmacy.activity.MainActivity;
import com.lordedex.pharmacy.bean.GridAndPopBean;
import com.lordedex.pharmacy.bean.HomeProductBean;
import com.lordedex.pharmacy.view.tabMagicindicatorView.BoldPagerTitleView;
import com.lordedex.pharmacy.view.tabMagicindicatorView.HalfWidthLinePagerIndicator;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeFooterViewPagerFragmentTest {

    /**
     * Replaced by start, so after a restart inside a test, close destroys the newest activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Found by scanning the activity's fragments in start; null until the HomeFragment is
     * attached.
     */
    private HomeFragment home;

    @After
    public void close() {
        controller.pause().stop().destroy();
        TestSupport.leave();
    }

    @Test
    public void stripAndPagerMoveTogether() {
        // Each test signs in with its own phone number.
        open("13900110201");
        CommonNavigator navigator = ((MagicIndicator) main.findViewById(R.id.magic_indicator1)).getNavigator();
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals("处方药", ((TextView) navigator.getPagerTitleView(1)).getText().toString());
        assertTrue(bold(navigator, 0));
        ((View) navigator.getPagerTitleView(1)).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(bold(navigator, 1) && !bold(navigator, 0));
        pager.setCurrentItem(2);
        assertTrue(bold(navigator, 2) && !bold(navigator, 1));
        // count walks the navigator's whole view tree, so this proves exactly one indicator line,
        // not one per tab.
        assertEquals(1, count(navigator, HalfWidthLinePagerIndicator.class));
    }

    @Test
    public void pageShowsChipsAndProductsAndOpensAProduct() {
        open("13900110202");
        GridView chips = chips(0);
        // Eight chips: 全部 at index 0, six factories, and 更多 at index 7.
        assertEquals("全部 华康 济民 同泰 安平 瑞丰 恒宁 更多", names(chips));
        // A flag of "1" marks the selected chip; a fresh sign-in selects 全部.
        assertEquals("1", ((GridAndPopBean) chips.getItemAtPosition(0)).getFlag());
        // the 更多 cell shows its arrow; recycled for a plain chip it hides it
        View more = chips.getAdapter().getView(7, null, chips);
        assertEquals(View.VISIBLE, more.findViewById(R.id.grid_view_iv).getVisibility());
        assertEquals(View.GONE, chips.getAdapter().getView(1, more, chips).findViewById(R.id.grid_view_iv).getVisibility());
        GridView products = products(0);
        // The unfiltered 全部 list holds ten products.
        assertEquals(10, products.getAdapter().getCount());
        View first = products.getAdapter().getView(0, null, products);
        View fourth = products.getAdapter().getView(3, null, products);
        assertEquals("感冒灵颗粒", ((TextView) first.findViewById(R.id.name_insurance)).getText().toString());
        assertEquals("厂家：华康制药有限公司", ((TextView) first.findViewById(R.id.footer_text)).getText().toString());
        assertEquals("热销", ((TextView) first.findViewById(R.id.text_style)).getText().toString());
        assertEquals(2, ((android.view.ViewGroup) first.findViewById(R.id.item_ll)).getChildCount());
        // The label background colour differs by product: the first row's label is orange, the
        // fourth's blue.
        assertEquals(Color.parseColor("#FF6A00"), chipColor(first));
        assertEquals(Color.parseColor("#4E73FF"), chipColor(fourth));
        // A product click opens the web page screen with that product's address, read from the
        // next started intent.
        first.findViewById(R.id.insurance_linearlayout).performClick();
        assertWeb("https://h5.pharmacy.example/products/1");
    }

    @Test
    public void chipsFilterAndMoreOpensThePicker() {
        open("13900110203");
        // Chip 2 (济民) narrows the grid to a single product and moves the "1" flag onto that chip.
        tap(chips(0), 2);
        waitForProducts(0, "复方甘草片");
        assertEquals("1", ((GridAndPopBean) chips(0).getItemAtPosition(2)).getFlag());
        tap(chips(0), 0);
        // Tapping 全部 again restores the full list of ten.
        TestSupport.waitFor(() -> products(0).getAdapter().getCount() == 10);

        // Tapping 更多 at index 7 opens a picker grid of eight factories instead of filtering.
        tap(chips(0), 7);
        GridView picker = main.findViewById(R.id.gridView1);
        assertEquals(8, picker.getAdapter().getCount());
        tap(picker, 6);
        // The pick is only marked in the picker; the chips and products don't change until sure is
        // pressed.
        assertEquals("1", ((GridAndPopBean) ((GridView) main.findViewById(R.id.gridView1)).getItemAtPosition(6)).getFlag());
        main.findViewById(R.id.sure_btn).performClick();
        assertNull(main.findViewById(R.id.gridView1));
        // sure closes the picker and puts the picked factory in slot 7 in place of 更多, then
        // filters to its product.
        assertEquals("百川", ((GridAndPopBean) chips(0).getItemAtPosition(7)).getShortName());
        waitForProducts(0, "藿香正气水");

        tap(chips(0), 7);
        tap(main.findViewById(R.id.gridView1), 7);
        // cancel closes the picker and leaves slot 7 and the products as they were.
        main.findViewById(R.id.cancel_btn).performClick();
        assertNull(main.findViewById(R.id.gridView1));
        assertEquals("百川", ((GridAndPopBean) chips(0).getItemAtPosition(7)).getShortName());
        // sure without a pick applies nothing, not the pick left by the cancelled picker
        tap(chips(0), 7);
        main.findViewById(R.id.sure_btn).performClick();
        assertEquals("百川", ((GridAndPopBean) chips(0).getItemAtPosition(7)).getShortName());
    }

    @Test
    public void selectionIsKeptPerTab() {
        open("13900110204");
        ViewPager pager = main.findViewById(R.id.view_pager);
        tap(chips(0), 3);
        waitForProducts(0, "蒙脱石散");
        pager.setCurrentItem(2);
        // The pager creates page 2 only when it is shown, so wait for its fragment, its view and
        // its three chips.
        TestSupport.waitFor(() -> page(2) != null && page(2).getView() != null && chips(2).getCount() == 3);
        TestSupport.settle();
        assertEquals("全部 益寿 谷元", names(chips(2)));
        tap(chips(2), 2);
        waitForProducts(2, "益生菌固体饮料");
        pager.setCurrentItem(0);
        // Page 0's view may be rebuilt on return, so wait until it exists and chip 3 still carries
        // the flag.
        TestSupport.waitFor(() -> page(0).getView() != null && "1".equals(((GridAndPopBean) chips(0).getItemAtPosition(3)).getFlag()));
        waitForProducts(0, "蒙脱石散");
        pager.setCurrentItem(2);
        TestSupport.waitFor(() -> page(2).getView() != null && chips(2).getCount() == 3
                && "1".equals(((GridAndPopBean) chips(2).getItemAtPosition(2)).getFlag()));
        waitForProducts(2, "益生菌固体饮料");
    }

    @Test
    public void allIsSelectedWhenTheSavedFactoryIsGoneFromTheServer() {
        open("13900110206");
        tap(chips(0), 3);
        waitForProducts(0, "蒙脱石散");
        // the factory kept for 非处方药 is gone from the server's list when the app opens again
        JSONArray otc = HomeFragmentTest.row("project_factories").getJSONArray("data").getJSONObject(0).getJSONArray("data");
        // Factory index 2 is chip 3 (同泰), because chip 0 is 全部; it is the selection saved just
        // above.
        Object gone = otc.remove(2);
        try {
            controller.pause().stop().destroy();
            // The cache is not cleared, so the saved selection for this tab is still there but
            // names a factory the server no longer lists.
            start();
            TestSupport.waitFor(() -> products(0).getAdapter().getCount() == 10);
            // 同泰 is gone and the next factories move up, so 百川 and 康泽 now fill the eight slots.
            assertEquals("全部 华康 济民 安平 瑞丰 恒宁 百川 康泽", names(chips(0)));
            assertEquals("1", ((GridAndPopBean) chips(0).getItemAtPosition(0)).getFlag());
        } finally {
            // Put the factory back at the same index so later tests get the original list.
            otc.add(2, gone);
        }
    }

    // ---- helpers ----

    private void open(String phone) {
        // Gets the test gateway before anything else touches the network.
        TestSupport.gateway();
        TestSupport.settle();
        // nextStarted pops one intent per call and returns null when none are left, so this loop
        // empties the queue.
        while (HomeFragmentTest.nextStarted() != null) {
            // drop what earlier screens started
        }
        // The cache is shared across tests; clearing it drops selections and flags saved by
        // earlier ones.
        CacheDoubleUtils.getInstance().clear();
        TestSupport.signIn(RuntimeEnvironment.getApplication(), phone, true);
        start();
        // Eight chips and ten products mean page 0 has loaded its unfiltered state.
        TestSupport.waitFor(() -> chips(0).getCount() == 8 && products(0).getAdapter().getCount() == 10);
        TestSupport.settle();
    }

    /** The tabs screen, started as the app starts it, once its first product page shows chips. */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Cleared so the wait below can't pick up the HomeFragment of an activity destroyed
        // earlier.
        home = null;
        // The fragments are rescanned on every poll until HomeFragment is present and page 0 has a
        // view with chips.
        TestSupport.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof HomeFragment) {
                    home = (HomeFragment) f;
                }
            }
            return home != null && page(0) != null && page(0).getView() != null && chips(0).getCount() > 0;
        });
    }

    private Fragment page(int i) {
        // Builds the tag a FragmentPagerAdapter gives its page fragments, "android:switcher:<pager
        // id>:<position>"; it is null until the pager has created that page.
        return home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i);
    }

    private GridView chips(int i) {
        // page(i) and its view must both exist; the waits that call this check them first where a
        // page may not be created yet.
        return page(i).getView().findViewById(R.id.magic_gridPop);
    }

    private GridView products(int i) {
        return page(i).getView().findViewById(R.id.magic_gridView222);
    }

    /**
     * Joins the grid's product names with single spaces and waits until they equal names, e.g.
     * "复方甘草片" for a one-product filter.
     */
    private void waitForProducts(int i, String names) {
        TestSupport.waitFor(() -> {
            GridView grid = products(i);
            StringBuilder all = new StringBuilder();
            for (int k = 0; k < grid.getAdapter().getCount(); k++) {
                all.append(k == 0 ? "" : " ").append(((HomeProductBean) grid.getItemAtPosition(k)).getName());
            }
            return all.toString().equals(names);
        });
    }

    private static String names(GridView grid) {
        StringBuilder all = new StringBuilder();
        for (int k = 0; k < grid.getCount(); k++) {
            all.append(k == 0 ? "" : " ").append(((GridAndPopBean) grid.getItemAtPosition(k)).getShortName());
        }
        return all.toString();
    }

    private static void tap(GridView grid, int position) {
        // A freshly inflated cell is passed as the clicked view, and the position doubles as the
        // item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static boolean bold(CommonNavigator navigator, int i) {
        Typeface typeface = ((BoldPagerTitleView) navigator.getPagerTitleView(i)).getTypeface();
        // A null typeface counts as not bold.
        return typeface != null && typeface.getStyle() == Typeface.BOLD;
    }

    private static int chipColor(View row) {
        // Reads the solid fill colour of the label's GradientDrawable background.
        return ((GradientDrawable) row.findViewById(R.id.text_style).getBackground()).getColor().getDefaultColor();
    }

    /**
     * Counts the view itself and, depth first, every descendant that is an instance of type.
     */
    private static int count(View view, Class<?> type) {
        int n = type.isInstance(view) ? 1 : 0;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                n += count(((android.view.ViewGroup) view).getChildAt(i), type);
            }
        }
        return n;
    }
}
