/*
 * Tests the WeChat login answer path. installWeChat registers a com.tencent.mm package signed with
 * the signature the WeChat SDK compares against. answer builds the intent WeChat would send back
 * to WXEntryActivity: a serialized SendAuth.Resp plus the message extras and a checksum computed
 * by the SDK itself. The tests pause a web page, feed WXEntryActivity an answer, resume the page,
 * and check that a success delivers the code to the page exactly once. They also check that
 * denied, cancelled and empty answers only finish the activity.
 */
package com.lordedex.pharmacy.wxapi;

import static com.lordedex.pharmacy.activity.webview.WebViewThirdActivityTest.PAGE;
import static com.lordedex.pharmacy.activity.webview.WebViewThirdActivityTest.go;
import static com.lordedex.pharmacy.activity.webview.WebViewThirdActivityTest.page;
import static com.lordedex.pharmacy.activity.webview.WebViewThirdActivityTest.told;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;

import com.blankj.utilcode.util.CacheDoubleUtils;
import com.lordedex.pharmacy.TestSupport;
import com.lordedex.pharmacy.activity.MainActivity;
import com.lordedex.pharmacy.activity.webview.WebViewThirdActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @After
    public void leave() {
        TestSupport.leave();
    }

    /** WeChat on the device, signed as the WeChat SDK checks before it hands a request over. */
    public static void installWeChat(Application app) throws Exception {
        // The expected signature string is read by reflection from the SDK's private static field,
        // then used to sign the fake WeChat package.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        TestSupport.installApp(app, "com.tencent.mm", new Signature((String) signature.get(null)));
    }

    /** A signed-in user's main screen, which registers the app with WeChat. */
    private static void signedInMain(Application app, String phone) throws Exception {
        installWeChat(app);
        TestSupport.gateway();
        TestSupport.signIn(app, phone, true);
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** WeChat's answer to a login request, as its SDK reads it. */
    public static Intent answer(int errCode, String code) throws Exception {
        // errCode and code are written into a bundle with the response's own toBundle, so the SDK
        // reads them back in its usual layout.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp";
        // The checksum comes from the SDK's own routine, applied to the same content, SDK version
        // and package name that go into the extras below.
        byte[] checksum = (byte[]) Class.forName("com.tencent.mm.opensdk.channel.a.a")
                .getMethod("a", String.class, int.class, String.class).invoke(null, content, Build.SDK_INT, "com.tencent.mm");
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", checksum);
    }

    @Test
    public void theLoginCodeReachesThePageOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signedInMain(app, "13900130006");
        ActivityController<WebViewThirdActivity> page = Robolectric.buildActivity(WebViewThirdActivity.class, page(PAGE)).setup();
        go(page.get(), "jyb-app://go/oauth?callback_type=bind&url=" + PAGE + "/bound");
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        while (!"com.tencent.mm".equals(toWeChat.getComponent().getPackageName())) {
            toWeChat = shadowOf(app).getNextStartedActivity();
        }
        // The oauth route asks WeChat for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", toWeChat.getStringExtra("_wxapi_sendauth_req_scope"));
        // The page is paused while WXEntryActivity handles the answer, and the code reaches the
        // page as BindWX on resume. After the page moves to /bound, a second pause and resume
        // leaves /bound as the last load, so the code is not delivered twice.
        page.pause();

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer(BaseResp.ErrCode.ERR_OK, "code13")).create().get();
        assertTrue(entry.isFinishing());
        page.resume();
        assertEquals("javascript:BindWX('code13')", told(page.get()));
        go(page.get(), PAGE + "/bound");
        page.pause().resume();
        assertEquals(PAGE + "/bound", told(page.get()));
    }

    @Test
    public void deniedCancelledAndEmptyAnswers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signedInMain(app, "13900130007");
        // authCode is set to empty first. Denied and cancelled answers only finish the activity,
        // and an ERR_OK answer with an empty code shows the failure toast and leaves authCode
        // empty.
        CacheDoubleUtils.getInstance().put("authCode", "");
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer(BaseResp.ErrCode.ERR_AUTH_DENIED, null)).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer(BaseResp.ErrCode.ERR_USER_CANCEL, null)).create().get().isFinishing());
        WXEntryActivity empty = Robolectric.buildActivity(WXEntryActivity.class, answer(BaseResp.ErrCode.ERR_OK, "")).create().get();
        assertEquals("授权失败，请稍后重试", TestSupport.latestToast());
        assertTrue(empty.isFinishing());
        assertEquals("", CacheDoubleUtils.getInstance().getString("authCode"));
    }
}
