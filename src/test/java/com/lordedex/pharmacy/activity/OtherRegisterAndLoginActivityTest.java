/*
 * Tests the alternate SMS-code login screen against the local GatewayServer. The code button is
 * enabled only once the phone field holds 11 digits, shown in 3-4-4 groups. The code issued by the
 * gateway signs a known staff user in and routes to MainActivity, or routes a new user to
 * ChangeInfoActivity. Asking again during the countdown replaces the running timer. The input
 * checks stop sign-in in a fixed order, each with its own toast. open, type, text and nextScreen
 * wrap view access, and leave() resets shared state after each test.
 */
package com.lordedex.pharmacy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.TestSupport;
import com.lordedex.pharmacy.manager.ProfileManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimerTask;

import gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class OtherRegisterAndLoginActivityTest {

    @After
    public void leave() {
        TestSupport.leave();
    }

    @Test
    public void smsCodeSignsInStaffWithStoreToMain() {
        // Registers the phone with the gateway as a user with a store, so sign-in returns that
        // store's settings.
        GatewayServer gateway = TestSupport.gateway();
        gateway.signedInUser("13900140001", true);
        OtherRegisterAndLoginActivity login = open();
        Button sms = login.findViewById(R.id.sms_get_btn_1);
        // Ten digits keep the button disabled; the eleventh enables it and the field is
        // reformatted as "139 0014 0001".
        type(login, R.id.phone_amount_edit, "1390014000");
        assertFalse(sms.isEnabled());
        type(login, R.id.phone_amount_edit, "13900140001");
        assertEquals("139 0014 0001", text(login, R.id.phone_amount_edit));
        assertTrue(sms.isEnabled());

        sms.performClick();
        // Sending goes through the network, so the test waits for the toast and then for the
        // countdown text.
        TestSupport.waitFor(() -> "验证码已发送".equals(TestSupport.latestToast()));
        TestSupport.waitFor(() -> sms.getText().toString().endsWith("s 后重新获取"));
        // The button stays disabled for as long as the countdown runs.
        assertFalse(sms.isEnabled());
        // lastSmsCode reads the code the gateway issued for this phone, which is the only code
        // that passes.
        type(login, R.id.verify_code_et, gateway.lastSmsCode("13900140001"));
        ((CheckBox) login.findViewById(R.id.bank_card_select_checkbox)).setChecked(true);
        login.findViewById(R.id.register_btn).performClick();

        Intent next = nextScreen(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        TestSupport.waitFor(login::isFinishing); // finish() follows startActivity on the worker thread
        ProfileManager profile = ProfileManager.getInstance();
        // Sign-in stores a login flag of "1", the phone, and the store JSON, which holds id 101
        // from signedInUser.
        assertEquals("1", profile.getLoginFlag(login));
        assertEquals("13900140001", profile.getPhoneCode(login));
        assertTrue(profile.getKeyPharmacySelected(login).contains("\"id\":101"));
    }

    @Test
    public void codeAskedAgainDuringCountdownReplacesIt() throws Exception {
        TestSupport.gateway();
        OtherRegisterAndLoginActivity login = open();
        Button sms = login.findViewById(R.id.sms_get_btn_1);
        type(login, R.id.phone_amount_edit, "13900140004");
        sms.performClick();
        TestSupport.waitFor(() -> sms.getText().toString().endsWith("s 后重新获取"));
        // Captures the TimerTask behind the first countdown, so the test can see whether it was
        // cancelled later.
        TimerTask first = TestSupport.countdown(login);
        // Dropping to 10 digits and back to 11 re-enables the button even while the countdown
        // runs.
        type(login, R.id.phone_amount_edit, "1390014000");
        type(login, R.id.phone_amount_edit, "13900140004");
        assertTrue(sms.isEnabled());
        sms.performClick();
        // cancel() returns false for a task that is already cancelled, so the assert passes only
        // if the second click cancelled the first countdown.
        assertFalse("the first countdown still runs", first.cancel());
    }

    @Test
    public void newStaffGoesToChangeInfoAndBackCloses() {
        TestSupport.gateway();
        OtherRegisterAndLoginActivity login = open();
        // This phone was never registered with signedInUser, so the gateway treats it as a new
        // user and sign-in routes to ChangeInfoActivity.
        type(login, R.id.phone_amount_edit, "13900140002");
        login.findViewById(R.id.sms_get_btn_1).performClick();
        TestSupport.waitFor(() -> "验证码已发送".equals(TestSupport.latestToast()));
        type(login, R.id.verify_code_et, TestSupport.gateway().lastSmsCode("13900140002"));
        ((CheckBox) login.findViewById(R.id.bank_card_select_checkbox)).setChecked(true);
        login.findViewById(R.id.register_btn).performClick();
        Intent next = nextScreen(login);
        assertEquals(ChangeInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("changeInfo", next.getStringExtra("changeInfo"));

        // A fresh instance, used to check that back_ib finishes the screen.
        OtherRegisterAndLoginActivity again = open();
        again.findViewById(R.id.back_ib).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void checksStopSignInWithTheirMessages() {
        TestSupport.gateway();
        OtherRegisterAndLoginActivity login = open();
        // Checks run in order: empty phone, malformed phone (12900140003 fails while 13900140003
        // passes), empty code, unticked agreement, then the server's verdict.
        login.findViewById(R.id.register_btn).performClick();
        assertEquals("手机号码不能为空", TestSupport.latestToast());
        login.findViewById(R.id.sms_get_btn_1).performClick();
        assertEquals("手机号码不能为空", TestSupport.latestToast());
        type(login, R.id.phone_amount_edit, "12900140003");
        login.findViewById(R.id.sms_get_btn_1).performClick();
        assertEquals("请输入正确的手机号码", TestSupport.latestToast());
        login.findViewById(R.id.register_btn).performClick();
        assertEquals("请输入正确的手机号码", TestSupport.latestToast());
        type(login, R.id.phone_amount_edit, "13900140003");
        login.findViewById(R.id.register_btn).performClick();
        assertEquals("验证码不能为空", TestSupport.latestToast());
        // "000000" is not the issued code, so only the server's reply rejects it, and no screen is
        // started.
        type(login, R.id.verify_code_et, "000000");
        login.findViewById(R.id.register_btn).performClick();
        assertEquals("请确认同意协议", TestSupport.latestToast());

        ((CheckBox) login.findViewById(R.id.bank_card_select_checkbox)).setChecked(true);
        login.findViewById(R.id.register_btn).performClick();
        TestSupport.waitFor(() -> "验证码错误".equals(TestSupport.latestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        // Offline, the code button shows the no-network toast and stays enabled, because no
        // countdown begins.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login.findViewById(R.id.sms_get_btn_1).performClick();
        assertEquals("当前没有网络连接", TestSupport.latestToast());
        assertTrue(login.findViewById(R.id.sms_get_btn_1).isEnabled());
    }

    private static OtherRegisterAndLoginActivity open() {
        // Built without an intent and taken through create, start and resume.
        return Robolectric.buildActivity(OtherRegisterAndLoginActivity.class).setup().get();
    }

    private static void type(OtherRegisterAndLoginActivity login, int id, String text) {
        ((TextView) login.findViewById(id)).setText(text);
    }

    private static String text(OtherRegisterAndLoginActivity login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    /** The screen the sign-in opens from its worker thread once the settings are read. */
    private static Intent nextScreen(OtherRegisterAndLoginActivity login) {
        // The sign-in starts the next screen from a worker thread, so the test polls before
        // popping the intent.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }
}
