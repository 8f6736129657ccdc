/*
 * Exercises the tabbed main screen. The bottom tabs switch between three fragments and set the
 * title. Launch extras, or a later new intent, select a tab or open WebViewThirdActivity. An
 * EventBus string opens the service sheet, and a second back press within two seconds finishes the
 * screen. open() resets the gateway, signs in, drains earlier started intents, builds the activity
 * and records its controller. closeScreens() destroys every recorded controller after each test,
 * and the helpers tabs, tab, shown and assertWeb read the result.
 */
package com.lordedex.pharmacy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.flyco.tablayout.CommonTabLayout;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.TestSupport;
import com.lordedex.pharmacy.activity.webview.WebViewThirdActivity;
import com.lordedex.pharmacy.bean.Constants;
import com.lordedex.pharmacy.fragment.HomeFragment;
import com.lordedex.pharmacy.fragment.MineFragment;
import com.lordedex.pharmacy.fragment.WebViewIncomeFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every controller built by open(), so closeScreens can take each one through pause, stop and
     * destroy before TestSupport.leave.
     */
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<MainActivity> c : opened) {
            c.pause().stop().destroy();
        }
        TestSupport.leave();
    }

    @Test
    public void bottomTabsSwitchFragmentsAndTitle() {
        // Cleared first, so the next assert proves that opening MainActivity sets
        // Constants.wx_api.
        Constants.wx_api = null;
        MainActivity main = open(new Intent(), "13900110001").get();
        assertNotNull(Constants.wx_api);
        assertTrue(shown(main) instanceof HomeFragment);
        // Tab index 2 shows MineFragment, 1 shows WebViewIncomeFragment and 0 shows HomeFragment,
        // and each switch also sets the title.
        tab(main, 2);
        assertTrue(shown(main) instanceof MineFragment);
        assertEquals("我的", main.getTitle().toString());
        tab(main, 1);
        assertTrue(shown(main) instanceof WebViewIncomeFragment);
        assertEquals("学分", main.getTitle().toString());
        tab(main, 0);
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals("首页", main.getTitle().toString());
    }

    @Test
    public void extrasOpenWhatTheySay() {
        // The URL is padded with spaces, yet assertWeb expects it without them, so MainActivity
        // trims loadingUrl before opening it.
        open(new Intent().putExtra("loadingUrl", " https://h5.pharmacy.example/ad "), "13900110002");
        assertWeb("https://h5.pharmacy.example/ad");

        ActivityController<MainActivity> c = open(new Intent().putExtra("action", "jyb-app://go/app/me"), "13900110002");
        // The "me" action selects tab 2 and starts no other screen.
        assertEquals(2, tabs(c.get()).getCurrentTab());
        assertNull(nextStarted());
        c = open(new Intent().putExtra("action", "jyb-app://go/app/income"), "13900110002");
        assertEquals(1, tabs(c.get()).getCurrentTab());
        // The "web" action with the income extra selects tab 1 and also opens pushUrl in
        // WebViewThirdActivity.
        c = open(new Intent().putExtra("action", "jyb-app://go/app/web").putExtra("income", "income")
                .putExtra("pushUrl", "https://h5.pharmacy.example/push/1"), "13900110002");
        assertEquals(1, tabs(c.get()).getCurrentTab());
        assertWeb("https://h5.pharmacy.example/push/1");

        // newIntent delivers to the existing activity, and the same action rules apply there as at
        // launch.
        c.newIntent(new Intent().putExtra("action", "jyb-app://go/app/me"));
        assertEquals(2, tabs(c.get()).getCurrentTab());
        // Without the income extra, the "web" action opens pushUrl but leaves the current tab (2)
        // unchanged.
        c.newIntent(new Intent().putExtra("action", "jyb-app://go/app/web").putExtra("pushUrl", "https://h5.pharmacy.example/push/2"));
        assertEquals(2, tabs(c.get()).getCurrentTab());
        assertWeb("https://h5.pharmacy.example/push/2");
        // An unknown action is ignored, even when pushUrl holds an app link, so nothing is
        // started.
        c.newIntent(new Intent().putExtra("action", "other").putExtra("pushUrl", "jyb-app://go/app/me"));
        assertNull(nextStarted());
        // A pushUrl with no action at all is opened directly.
        c.newIntent(new Intent().putExtra("pushUrl", "https://h5.pharmacy.example/push/3"));
        assertWeb("https://h5.pharmacy.example/push/3");
    }

    @Test
    public void serviceEventOpensTheServiceSheet() {
        MainActivity main = open(new Intent(), "13900110003").get();
        // The service sheet is added to the activity's own view tree, so online_btn becomes
        // findable from the activity.
        EventBus.getDefault().post("serviceBottomPopup_webview");
        assertNotNull(main.findViewById(R.id.online_btn));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity main = open(new Intent(), "13900110004").get();
        // The first press only shows the "press again" toast and starts the two-second window.
        TestSupport.back(main);
        assertEquals("再按一次退出程序", TestSupport.latestToast());
        // Waits 2.1 s in real time, so the next press falls outside the window and counts as a new
        // first press.
        sleep(2100);
        TestSupport.back(main);
        assertFalse(main.isFinishing());
        TestSupport.back(main);
        assertTrue(main.isFinishing());
    }

    /**
     * Prepares the gateway and a signed-in user with a store before building MainActivity with the
     * caller's extras.
     */
    private ActivityController<MainActivity> open(Intent intent, String phone) {
        TestSupport.gateway();
        TestSupport.settle();
        TestSupport.signIn(RuntimeEnvironment.getApplication(), phone, true);
        // Drains the application-wide queue, so nextStarted() afterwards sees only what this
        // screen starts.
        while (nextStarted() != null) {
            // drop what earlier screens started
        }
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        opened.add(c);
        // Runs work posted during creation, such as tab selection and started activities, before
        // the test checks.
        ShadowLooper.idleMainLooper();
        return c;
    }

    private static CommonTabLayout tabs(MainActivity main) {
        return main.findViewById(R.id.tl_1);
    }

    private static void tab(MainActivity main, int i) {
        ((ViewGroup) tabs(main).getChildAt(0)).getChildAt(i).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the single visible tab fragment, or null if none is visible; assertNull fails if a
     * second one is visible at the same time.
     */
    private static Fragment shown(MainActivity main) {
        Fragment visible = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            boolean tab = f instanceof HomeFragment || f instanceof WebViewIncomeFragment || f instanceof MineFragment;
            if (tab && !f.isHidden()) {
                assertNull(visible);
                visible = f;
            }
        }
        return visible;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupted sleep is turned into a test failure, because the timing assertion
            // would otherwise be meaningless.
            throw new AssertionError(e);
        }
    }

    private static Intent nextStarted() {
        // Reads the application-level queue, so starts from any activity are seen, and each read
        // consumes the intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Pops the next started intent and checks that it opens WebViewThirdActivity with exactly this
     * url extra.
     */
    private static void assertWeb(String url) {
        Intent intent = nextStarted();
        assertEquals(WebViewThirdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
    }
}
