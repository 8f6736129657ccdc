package com.lordedex.pharmacy.fragment;

import static com.lordedex.pharmacy.activity.webview.WebViewThirdActivityTest.PAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.TestSupport;
import com.lordedex.pharmacy.activity.MainActivity;
import com.lordedex.pharmacy.activity.RegisterAndLoginActivity;
import com.lordedex.pharmacy.activity.webview.WebViewCustomActivity;
import com.lordedex.pharmacy.manager.ProfileManager;
import com.lordedex.pharmacy.netapi.NetAPI;
import com.lordedex.pharmacy.wxapi.WXEntryActivity;
import com.lordedex.pharmacy.wxapi.WXEntryActivityTest;
import com.flyco.tablayout.CommonTabLayout;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewIncomeFragmentTest {

    @After
    public void leave() {
        TestSupport.leave();
    }

    /**
     * The base of the page the income tab loads, with query parameters appended as the first test
     * traces.
     */
    private static final String INCOME = "https://www.health-app.example/amount/income";

    private static void tapTab(MainActivity main, int tab) {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tl_1)).getChildAt(0)).getChildAt(tab).performClick();
        // Idling the main looper runs the fragment transaction and the loads it posts before the
        // caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static WebView web(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WebViewIncomeFragment) {
                return fragment.getView().findViewById(R.id.webview);
            }
        }
        throw new AssertionError("no 学分 tab");
    }

    private static void go(MainActivity main, String link) {
        // Only the app's WebViewClient routing runs here. The shadow WebView records the loads
        // that routing performs.
        shadowOf(web(main)).getWebViewClient().shouldOverrideUrlLoading(web(main), link);
    }

    private static String told(MainActivity main) {
        return shadowOf(web(main)).getLastLoadedUrl();
    }

    private static ActivityController<MainActivity> signedInMain(String phone) {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.gateway();
        // Settings are requested with the result of signIn before MainActivity is built, and the
        // 学分 tab is then opened.
        NetAPI.getSettingInfo(app, TestSupport.signIn(app, phone, true));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        tapTab(main.get(), 1);
        return main;
    }

    @Test
    public void loadsTheIncomePageAndRefreshesItWhenShown() {
        MainActivity main = signedInMain("13900130009").get();
        Application app = RuntimeEnvironment.getApplication();
        // The expected URL is built as INCOME + "?sid=" + the session token + "&statusbarH=" + the
        // status bar height converted from px to dp + "&sensors_id=" + the staff user id, in that
        // order.
        assertEquals(INCOME + "?sid=" + ProfileManager.getInstance().getKeyToken(app)
                + "&statusbarH=" + ConvertUtils.px2dp(BarUtils.getStatusBarHeight())
                + "&sensors_id=" + ProfileManager.getInstance().getKeyStaffUserId(app), told(main));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web(main).getSettings().getMixedContentMode());
        // The fragment first evaluates linkAndroid(). Only when that callback answers "true" does
        // it load the recieveMessage refresh call, which is why told returns that call.
        assertEquals("javascript:linkAndroid()", shadowOf(web(main)).getLastEvaluatedJavascript());
        shadowOf(web(main)).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertEquals("javascript:recieveMessage({\"data\":\"amount-income\",\"type\":\"refresh\"})", told(main));

        // shown again: the page, linked, is not reloaded but told to refresh
        go(main, PAGE + "/rank");
        tapTab(main, 0);
        tapTab(main, 1);
        assertEquals(PAGE + "/rank", told(main));
        shadowOf(web(main)).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertEquals("javascript:recieveMessage({\"data\":\"amount-income\",\"type\":\"refresh\"})", told(main));
    }

    @Test
    public void incomePageRoutes() {
        MainActivity main = signedInMain("13900130010").get();
        Application app = RuntimeEnvironment.getApplication();
        // The web route starts MainActivity with a pushUrl extra. Building that activity selects
        // tab 1 and opens the pushed URL in a new page.
        go(main, "jyb-app://go/web?url=" + PAGE + "/lesson");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(PAGE + "/lesson", web.getStringExtra("pushUrl"));
        MainActivity next = Robolectric.buildActivity(MainActivity.class, web).setup().get();
        assertEquals(1, ((CommonTabLayout) next.findViewById(R.id.tl_1)).getCurrentTab());
        assertEquals(PAGE + "/lesson", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        // The tel route becomes an intent whose data is a tel: URI for the given number.
        go(main, "jyb-app://go/tel?number=4001300137");
        assertEquals("tel:4001300137", shadowOf(app).getNextStartedActivity().getDataString());
        // contact_customer shows a dialog, and its online button opens onlineUrl in
        // WebViewCustomActivity.
        go(main, "jyb-app://go/contact_customer?phoneNumber=4001300138&onlineUrl=" + PAGE + "/chat3");
        main.findViewById(R.id.online_btn).performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewCustomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(PAGE + "/chat3", chat.getStringExtra("url"));
        go(main, "jyb-app://go/save-img?img=" + PAGE + "/gone.png");
        // Saving an image that cannot be fetched ends in a failure toast, which is waited for
        // rather than asserted at once.
        TestSupport.waitFor(() -> "图片保存失败".equals(TestSupport.latestToast()));
        go(main, "jyb-app://go/login");
        assertEquals(RegisterAndLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The app/me route restarts with the route in the "action" extra and finishes the current
        // MainActivity.
        go(main, "jyb-app://go/app/me");
        assertEquals("jyb-app://go/app/me", shadowOf(app).getNextStartedActivity().getStringExtra("action"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void weChatShareAndLoginFromTheIncomePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> controller = signedInMain("13900130011");
        MainActivity main = controller.get();
        go(main, "jyb-app://go/share-img?img=" + PAGE + "/13.png");
        // Without WeChat installed, share-img only shows the install toast. Once WeChat is
        // installed, share-url opens a chooser whose second entry is 微信朋友圈.
        assertEquals("请安装微信", TestSupport.latestToast());

        WXEntryActivityTest.installWeChat(app);
        go(main, "jyb-app://go/share-url?data={\"title\":\"学分\",\"desc\":\"13\",\"img\":\"" + PAGE + "/13.png\",\"url\":\"" + PAGE + "\"}");
        AlertDialog board = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("微信朋友圈", board.getListView().getAdapter().getItem(1));

        go(main, "jyb-app://go/oauth?callback_type=bind&url=" + PAGE + "/bound");
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        // Other started activities are skipped until the intent addressed to the WeChat package is
        // found.
        while (!"com.tencent.mm".equals(toWeChat.getComponent().getPackageName())) {
            toWeChat = shadowOf(app).getNextStartedActivity();
        }
        // The main activity is paused while WXEntryActivity takes the success answer. Resuming it
        // then makes the income page receive BindWX with the login code.
        controller.pause();
        Robolectric.buildActivity(WXEntryActivity.class, WXEntryActivityTest.answer(BaseResp.ErrCode.ERR_OK, "code13i")).create();
        controller.resume();
        assertEquals("javascript:BindWX('code13i')", told(main));
    }
}
