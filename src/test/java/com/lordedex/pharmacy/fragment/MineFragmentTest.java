/*
 * Drives the 我的 tab of MainActivity under Robolectric against the TestSupport gateway. openMine
 * signs in, builds MainActivity, clicks the third tab and polls until the store name and the grid
 * items have arrived. The helpers mine, text, grid and find then look up views only inside the
 * MineFragment's own view tree. The tests click the profile, grid and menu entries and check the
 * WebViewThirdActivity intent each one starts, and they also cover pull-to-refresh, the offline
 * and empty states, the update check and logout.
 */
package com.lordedex.pharmacy.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.CacheDoubleUtils;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridViewAdapter;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.TestSupport;
import com.lordedex.pharmacy.activity.MainActivity;
import com.lordedex.pharmacy.activity.RegisterAndLoginActivity;
import com.lordedex.pharmacy.activity.webview.WebViewThirdActivity;
import com.lordedex.pharmacy.manager.ProfileManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A tall screen, so that the menu list below the grid gets room for its rows. */
@Config(qualifiers = "w360dp-h800dp")
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @After
    public void leave() {
        TestSupport.leave();
    }

    /** MainActivity of a signed-in user with a store, switched to the 我的 tab; waits for /settings and /me. */
    public static MainActivity openMine(String phone) {
        TestSupport.signIn(RuntimeEnvironment.getApplication(), phone, true);
        MainActivity main = showMineTab();
        // grid(main) stays null until the grid list has an adapter, so it is checked before
        // getWrappedAdapter is read. The store name is filled from the /settings and /me replies,
        // so waiting for it covers both requests.
        TestSupport.waitFor(() -> text(main, R.id.person_drugstore_tv).length() > 0
                && grid(main) != null && grid(main).getWrappedAdapter() != null);
        return main;
    }

    /** openMine, once the menu rows are laid out (the tall screen of this class leaves them room). */
    private static MainActivity openMineMenu(String phone) {
        MainActivity main = openMine(phone);
        // find only sees rows the menu list has laid out, so the wait holds until the 关于我们 row
        // text exists under the list.
        TestSupport.waitFor(() -> find(mine(main, R.id.person_xliteview_xl), "关于我们") != null);
        return main;
    }

    private static MainActivity showMineTab() {
        // setup takes the activity through create, start and resume. The tab layout's first child
        // holds one view per tab, and clicking the child at index 2 selects the 我的 tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tl_1)).getChildAt(0)).getChildAt(2).performClick();
        return main;
    }

    /** A view of the 我的 tab (the home tab has views of the same ids). */
    public static <T extends View> T mine(MainActivity main, int id) {
        // Both tabs stay attached to the fragment manager, so the search keeps to MineFragment's
        // view to avoid matching the home tab's views with the same ids. If no MineFragment is
        // attached, an AssertionError names the missing tab.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no 我的 tab");
    }

    public static String text(MainActivity main, int id) {
        return ((TextView) mine(main, id)).getText().toString();
    }

    /**
     * The grid is a ListView whose adapter is cast to AsymmetricGridViewAdapter. A null adapter
     * comes back as null, and the grid items themselves sit in getWrappedAdapter.
     */
    private static AsymmetricGridViewAdapter<?> grid(MainActivity main) {
        return (AsymmetricGridViewAdapter<?>) ((ListView) mine(main, R.id.gridView)).getAdapter();
    }

    /** The TextView showing text under root (laid out), or null. */
    public static TextView find(View root, String text) {
        // Depth-first and pre-order: a node is tested before its children, children are searched
        // in index order, and the first exact text match wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Intent nextPage(Activity activity) {
        // Each call takes one intent off the queue of started activities, so the checks that
        // follow each click see only that click's intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewThirdActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void mineTabShowsProfileWalletGridAndMenuAndOpensTheirPages() {
        MainActivity main = openMineMenu("13900120001");
        assertEquals("店员0001", text(main, R.id.person_username_tv));
        assertEquals("康源大药房·人民路店", text(main, R.id.person_drugstore_tv));
        assertEquals("0.00", text(main, R.id.account_money_tv));
        // The signed-in user's data from the gateway gives a wallet of 0.00 and four grid items.
        assertEquals(4, grid(main).getWrappedAdapter().getCount());

        mine(main, R.id.person_head_ll).performClick();
        assertEquals("https://h5.pharmacy.example/wallet", nextPage(main).getStringExtra("url"));
        ((View) find(mine(main, R.id.gridView), "学习记录").getParent()).performClick();
        assertEquals("https://h5.pharmacy.example/mine/study", nextPage(main).getStringExtra("url"));
        ((View) find(mine(main, R.id.person_xliteview_xl), "常见问题").getParent()).performClick();
        // The FAQ page gets no version_number extra, while the About page gets the app version
        // 1.0.0. Both pages open in WebViewThirdActivity.
        Intent faq = nextPage(main);
        assertEquals("https://h5.pharmacy.example/mine/faq", faq.getStringExtra("url"));
        assertNull(faq.getStringExtra("version_number"));
        ((View) find(mine(main, R.id.person_xliteview_xl), "关于我们").getParent()).performClick();
        Intent about = nextPage(main);
        assertEquals("https://h5.pharmacy.example/mine/about", about.getStringExtra("url"));
        assertEquals("1.0.0", about.getStringExtra("version_number"));
    }

    @Test
    public void offlineRefreshAndEmptyView() {
        MainActivity main = openMineMenu("13900120002");
        // pull to refresh loads /me and /settings again
        TextView money = mine(main, R.id.account_money_tv);
        TextView name = mine(main, R.id.person_username_tv);
        // Both fields are blanked first, so the wait can only pass once the pull has reloaded
        // them.
        money.setText("");
        name.setText("");
        View list = mine(main, R.id.person_xliteview_xl);
        TestSupport.pull(list);
        TestSupport.waitFor(() -> "0.00".equals(money.getText().toString()) && "店员0002".equals(name.getText().toString()));

        // offline: menu rows and grid items open nothing
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the 关于我们 row only shows the no-connection toast, and the 我的学分
        // grid item starts no activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((View) find(list, "关于我们").getParent()).performClick();
        assertEquals("当前没有网络连接", TestSupport.latestToast());
        ((View) find(mine(main, R.id.gridView), "我的学分").getParent()).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // no data: no cached /me and the gateway refuses the token (a late /me reply of the
        // refresh above would cache it again)
        TestSupport.settle();
        CacheDoubleUtils.getInstance().remove("personData");
        ProfileManager.getInstance().setKeyToken(main, "expired");
        // With the cache entry removed and the token set to expired, a freshly built MainActivity
        // has no profile to show. Its 我的 tab then shows layout_empty and hides the menu list.
        MainActivity empty = showMineTab();
        TestSupport.waitFor(() -> mine(empty, R.id.layout_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, mine(empty, R.id.person_xliteview_xl).getVisibility());
    }

    @Test
    public void updateCheckTellsLatestOrProposesUpdate() {
        MainActivity main = openMine("13900120003");
        mine(main, R.id.person_set_rl).performClick();
        // With the gateway's default newest version the check answers with the up-to-date toast.
        // Raising the version to 1.0.1 makes it open an update dialog instead.
        TestSupport.waitFor(() -> "已是最新版本".equals(TestSupport.latestToast()));
        String newest = TestSupport.gateway().config().getString("android_newest_version");
        // The finally block puts the original newest version back even when the wait fails, so
        // later requests to the gateway config see the value from before the test.
        try {
            TestSupport.gateway().config().put("android_newest_version", "1.0.1");
            mine(main, R.id.person_set_rl).performClick();
            TestSupport.waitFor(() -> main.findViewById(R.id.no_button_iv) != null);
        } finally {
            TestSupport.gateway().config().put("android_newest_version", newest);
        }
        main.findViewById(R.id.no_button_iv).performClick();
        // Clicking no_button_iv removes the update dialog from the activity's view tree.
        assertNull(main.findViewById(R.id.no_button_iv));
    }

    @Test
    public void logOutAsksThenSignsOut() {
        MainActivity main = openMine("13900120004");
        // The exit row asks for confirmation first. Cancel closes the dialog and leaves the login
        // flag at "1", while sure clears the token, sets the flag to "0", opens
        // RegisterAndLoginActivity and finishes MainActivity.
        mine(main, R.id.exit_mine_rl).performClick();
        main.findViewById(R.id.cancel_btn).performClick();
        assertNull(main.findViewById(R.id.cancel_btn));
        assertEquals("1", ProfileManager.getInstance().getLoginFlag(main));

        mine(main, R.id.exit_mine_rl).performClick();
        main.findViewById(R.id.sure_btn).performClick();
        assertEquals("", ProfileManager.getInstance().getKeyToken(main));
        assertEquals("0", ProfileManager.getInstance().getLoginFlag(main));
        assertEquals(RegisterAndLoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(main);
        assertEquals(true, main.isFinishing());
    }
}
