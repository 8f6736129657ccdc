/*
 * Follows the path from a third-party page's service sheet into the online chat screen, and checks
 * that screen's address, toolbar, title and back handling. It reuses the page helpers from
 * WebViewThirdActivityTest. open builds the page, go makes its WebView client follow a link, told
 * reads the last address loaded, and web finds the WebView.
 */
package com.lordedex.pharmacy.activity.webview;

import static com.lordedex.pharmacy.activity.webview.WebViewThirdActivityTest.PAGE;
import static com.lordedex.pharmacy.activity.webview.WebViewThirdActivityTest.go;
import static com.lordedex.pharmacy.activity.webview.WebViewThirdActivityTest.open;
import static com.lordedex.pharmacy.activity.webview.WebViewThirdActivityTest.told;
import static com.lordedex.pharmacy.activity.webview.WebViewThirdActivityTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewCustomActivityTest {

    @After
    public void leave() {
        TestSupport.leave();
    }

    @Test
    public void onlineServiceFromTheServiceSheet() {
        Application app = RuntimeEnvironment.getApplication();
        // The returned session token must appear as sid in the chat address.
        String token = TestSupport.signIn(app, "13900130008", true);
        WebViewThirdActivity page = open(PAGE);
        // The contact_customer route fills the service sheet with a phone number and the online
        // chat address; its online button then starts the chat screen.
        go(page, "jyb-app://go/contact_customer?phoneNumber=4001300136&onlineUrl=" + PAGE + "/chat?channel=app");
        page.findViewById(R.id.online_btn).performClick();
        // The chat screen is built from the intent the page started, so it receives the url extra
        // the sheet passed.
        WebViewCustomActivity chat = Robolectric.buildActivity(WebViewCustomActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The chat address gets sid and versionName appended to its own query, with no sensors_id,
        // unlike the third-party page.
        assertEquals(PAGE + "/chat?channel=app&sid=" + token + "&versionName=1.0.0", told(chat));

        // white_flag: the white toolbar
        assertEquals(Color.WHITE, ((ColorDrawable) chat.findViewById(R.id.toolbar).getBackground()).getColor());
        TextView title = chat.findViewById(R.id.insure_top_title);
        assertEquals(0xFF333333, title.getCurrentTextColor());
        assertEquals("在线客服", title.getText().toString());
        WebChromeClient chrome = shadowOf(web(chat)).getWebChromeClient();
        chrome.onReceivedTitle(web(chat), "药师客服");
        // A title that looks like a page address is not shown, so the title received just before
        // it stays.
        chrome.onReceivedTitle(web(chat), "www.pharmacy.example/chat.html");
        assertEquals("药师客服", title.getText().toString());

        // links load in place; back goes through the history, then closes
        go(chat, PAGE + "/chat/2");
        assertEquals(PAGE + "/chat/2", told(chat));
        shadowOf(web(chat)).pushEntryToHistory(PAGE + "/chat");
        shadowOf(web(chat)).pushEntryToHistory(PAGE + "/chat/2");
        chat.findViewById(R.id.back_ib).performClick();
        // With two history entries, the back button goes back in the WebView once instead of
        // closing the screen.
        assertEquals(1, shadowOf(web(chat)).getGoBackInvocations());
        assertFalse(chat.isFinishing());
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
    }
}
