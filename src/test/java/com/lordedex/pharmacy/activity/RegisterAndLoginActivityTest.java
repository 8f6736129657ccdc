/*
 * Tests the main login screen. On first open a consent popup resists back presses and outside
 * taps, and its two policy links open web pages. Agreeing stores a flag and disagreeing finishes
 * the screen. SMS sign-in routes to MainActivity or ChangeInfoActivity and stores login state, and
 * asking again mid-countdown replaces the timer. The tests also cover the input checks, the
 * service sheet and the double-back exit. open() prepares the gateway and optionally pre-consents,
 * and destroy() tears down the latest controller after each test.
 */
package com.lordedex.pharmacy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.TestSupport;
import com.lordedex.pharmacy.activity.webview.WebViewCustomActivity;
import com.lordedex.pharmacy.activity.webview.WebViewThirdActivity;
import com.lordedex.pharmacy.manager.ProfileManager;
import com.lxj.xpopup.core.BasePopupView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RegisterAndLoginActivityTest {

    /**
     * The application context that the ProfileManager reads and writes use, shared by every test.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The latest controller built by open(); when a test opens twice, only this one is torn down.
     */
    private ActivityController<RegisterAndLoginActivity> controller;

    private RegisterAndLoginActivity open(boolean consented) {
        TestSupport.gateway();
        if (consented) {
            // A flag of "1" records consent, so no popup is shown.
            ProfileManager.getInstance().setKeyPopPermissionFlag(app, "1");
        }
        controller = Robolectric.buildActivity(RegisterAndLoginActivity.class).setup();
        return controller.get();
    }

    /** Destroyed as Android does, so the SMS countdown (a Timer) no longer reaches a window. */
    @After
    public void destroy() {
        controller.pause().stop().destroy();
        TestSupport.leave();
    }

    private static Intent next(Activity activity) {
        // Sign-in starts the next screen from a worker thread, so the test polls before popping
        // the intent.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void clickLink(TextView text, int i) {
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[i].onClick(text);
    }

    /** Asks for a code, types it in, ticks the agreement and taps 登录. */
    private static void signIn(RegisterAndLoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.phone_amount_edit)).setText(phone);
        login.findViewById(R.id.sms_get_btn_1).performClick();
        // Waits until the gateway has recorded a code for this phone, so the typed code is the one
        // issued.
        TestSupport.waitFor(() -> TestSupport.gateway().lastSmsCode(phone) != null);
        ((EditText) login.findViewById(R.id.verify_code_et)).setText(TestSupport.gateway().lastSmsCode(phone));
        // performClick toggles the box, so this helper assumes it starts unticked.
        login.findViewById(R.id.bank_card_select_checkbox).performClick();
        login.findViewById(R.id.register_btn).performClick();
    }

    @Test
    public void consentPopupHoldsUntilAgreedAndLinksPolicies() {
        RegisterAndLoginActivity login = open(false);
        View sure = login.findViewById(R.id.sure_btn);
        assertNotNull(sure);
        // The BasePopupView sits four parents above sure_btn in the popup's view tree.
        BasePopupView popup = (BasePopupView) sure.getParent().getParent().getParent().getParent();
        // Neither back nor a tap on the popup dismisses it, and the activity does not finish.
        TestSupport.back(login);
        popup.performClick();
        assertTrue(popup.isShow());
        assertFalse(login.isFinishing());

        TextView popupText = popup.findViewById(R.id.text_span);
        // The popup's first link opens the privacy policy page in WebViewThirdActivity, and its
        // second opens the user privacy agreement.
        clickLink(popupText, 0);
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewThirdActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://web.health-shop.example/page/app/privacyPolicy.html", page.getStringExtra("url"));
        clickLink(popupText, 1);
        assertEquals("https://app-test.health-shop.example/legal-agreement/user-privacy-agreement",
                shadowOf(login).getNextStartedActivity().getStringExtra("url"));

        // Agreeing removes the popup and stores the consent flag "1".
        sure.performClick();
        assertNull(login.findViewById(R.id.sure_btn));
        assertEquals("1", ProfileManager.getInstance().getKeyPopPermissionFlag(app));
        TextView screenText = login.findViewById(R.id.text_span);
        // The screen's own links point at different base URLs from the popup's links, so each URL
        // is checked exactly.
        clickLink(screenText, 0);
        assertEquals("http://web.health-app.example/page/app/privacyPolicy.html",
                shadowOf(login).getNextStartedActivity().getStringExtra("url"));
        clickLink(screenText, 1);
        page = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewThirdActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://app-test.health-app.example/legal-agreement/user-privacy-agreement", page.getStringExtra("url"));

        // Reopening with consented false still shows no popup, because the stored flag persists.
        assertNull(open(false).findViewById(R.id.sure_btn));
    }

    @Test
    public void disagreeLeavesTheApp() {
        RegisterAndLoginActivity login = open(false);
        login.findViewById(R.id.cancel_btn).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void smsCodeSignInOpensMain() {
        String phone = "13900090101";
        TestSupport.gateway().signedInUser(phone, true);
        RegisterAndLoginActivity login = open(true);
        EditText phoneEdit = login.findViewById(R.id.phone_amount_edit);
        Button sms = login.findViewById(R.id.sms_get_btn_1);
        // Each appended digit is checked first: the button stays disabled until the eleventh
        // digit, and the text is grouped 3-4-4.
        for (char digit : phone.toCharArray()) {
            assertFalse(sms.isEnabled());
            phoneEdit.append(String.valueOf(digit));
        }
        assertEquals("139 0009 0101", phoneEdit.getText().toString());
        assertTrue(sms.isEnabled());

        sms.performClick();
        TestSupport.waitFor(() -> "验证码已发送".equals(TestSupport.latestToast()));
        assertFalse(sms.isEnabled());
        // The countdown starts at 60 seconds.
        assertEquals("60s 后重新获取", sms.getText().toString());

        ((EditText) login.findViewById(R.id.verify_code_et)).setText(TestSupport.gateway().lastSmsCode(phone));
        login.findViewById(R.id.bank_card_select_checkbox).performClick();
        login.findViewById(R.id.register_btn).performClick();
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        TestSupport.waitFor(login::isFinishing);
        assertEquals("1", ProfileManager.getInstance().getLoginFlag(app));
        // A successful sign-in leaves a non-empty token and store JSON containing "101" from
        // signedInUser.
        assertFalse(ProfileManager.getInstance().getKeyToken(app).isEmpty());
        assertTrue(ProfileManager.getInstance().getKeyPharmacySelected(app).contains("101"));
    }

    @Test
    public void codeAskedAgainDuringCountdownReplacesIt() throws Exception {
        RegisterAndLoginActivity login = open(true);
        EditText phone = login.findViewById(R.id.phone_amount_edit);
        Button sms = login.findViewById(R.id.sms_get_btn_1);
        phone.setText("13900090104");
        sms.performClick();
        TestSupport.waitFor(() -> sms.getText().toString().endsWith("s 后重新获取"));
        // Captures the first countdown's TimerTask so the test can see whether the second click
        // cancelled it.
        TimerTask first = TestSupport.countdown(login);
        phone.setText("1390009010");
        phone.setText("13900090104");
        assertTrue(sms.isEnabled());
        sms.performClick();
        // cancel() returns false when the task is already cancelled, which is what the assert
        // expects.
        assertFalse("the first countdown still runs", first.cancel());
    }

    @Test
    public void newUserSignInOpensChangeInfo() {
        RegisterAndLoginActivity login = open(true);
        // This phone was never registered, so the gateway treats it as a new user.
        signIn(login, "13900090102");
        Intent intent = next(login);
        assertEquals(ChangeInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("changeInfo", intent.getStringExtra("changeInfo"));

        // A new launcher also routes to ChangeInfoActivity, so the new-user state outlives the
        // login screen.
        LogoActivity restart = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // The same 600 ms advance that LogoActivityTest needs before the launcher routes.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(ChangeInfoActivity.class.getName(), next(restart).getComponent().getClassName());
    }

    @Test
    public void loginChecksShowTheirMessages() {
        RegisterAndLoginActivity login = open(true);
        EditText phone = login.findViewById(R.id.phone_amount_edit);
        EditText code = login.findViewById(R.id.verify_code_et);
        View register = login.findViewById(R.id.register_btn);
        register.performClick();
        assertEquals("手机号码不能为空", TestSupport.latestToast());
        // A phone starting with 12 fails the format check before the code is even looked at.
        phone.setText("12900091234");
        register.performClick();
        assertEquals("请输入正确的手机号码", TestSupport.latestToast());
        phone.setText("13900090103");
        register.performClick();
        assertEquals("验证码不能为空", TestSupport.latestToast());
        code.setText("123456");
        register.performClick();
        assertEquals("请确认同意协议", TestSupport.latestToast());
        login.findViewById(R.id.bank_card_select_checkbox).performClick();
        register.performClick();
        // "123456" is not the issued code, so the server rejects it, and no screen is started.
        TestSupport.waitFor(() -> "验证码错误".equals(TestSupport.latestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // With the network gone, the same tap stops at the no-network toast.
        register.performClick();
        assertEquals("当前没有网络连接", TestSupport.latestToast());
    }

    @Test
    public void serviceSheetOpensOnlineServiceAndDials() {
        RegisterAndLoginActivity login = open(true);
        login.findViewById(R.id.custom).performClick();
        // online_btn opens WebViewCustomActivity with the configured service URL and closes the
        // sheet.
        login.findViewById(R.id.online_btn).performClick();
        Intent online = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewCustomActivity.class.getName(), online.getComponent().getClassName());
        assertEquals("https://YOUR_TENANT_ID.s2.udesk.cn/im_client/?web_plugin_id=YOUR_PLUGIN_ID", online.getStringExtra("url"));
        assertNull(login.findViewById(R.id.online_btn));

        login.findViewById(R.id.custom).performClick();
        // The sheet is opened again because the online button closed it, and call_btn starts an
        // ACTION_DIAL intent with a tel: Uri.
        login.findViewById(R.id.call_btn).performClick();
        Intent dial = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000-123-456", dial.getDataString());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        RegisterAndLoginActivity login = open(true);
        // There is no wait between the presses, so the second falls inside the two-second window
        // and finishes the screen.
        TestSupport.back(login);
        assertEquals("再按一次退出程序", TestSupport.latestToast());
        assertFalse(login.isFinishing());
        TestSupport.back(login);
        assertTrue(login.isFinishing());
    }
}
