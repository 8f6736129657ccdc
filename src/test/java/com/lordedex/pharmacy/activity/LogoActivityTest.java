/*
 * Drives the launcher screen under Robolectric and checks where it sends the user. On a fresh
 * start it goes to the login screen with its consent popup. A signed-in user goes to
 * ChangeInfoActivity or MainActivity, depending on the flag given to signIn. The splash screen is
 * chosen when the gateway config carries a launch image, and when offline the user goes straight
 * to MainActivity with a toast. Each test sets state through TestSupport before calling start(),
 * and leave() resets it afterwards.
 */
package com.lordedex.pharmacy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

    /**
     * Runs TestSupport.leave after every test, pass or fail, as the shared teardown for what
     * gateway() and signIn() set up.
     */
    @After
    public void leave() {
        TestSupport.leave();
    }

    /**
     * Holds the activity built by the latest start(), so a test can read its views or finishing
     * state after routing.
     */
    private LogoActivity logo;

    /** Launches the logo screen and returns the screen it goes to. */
    private Intent start() {
        // Built with the MAIN/LAUNCHER intent the system would use; setup() takes it through
        // create, start and resume.
        logo = Robolectric.buildActivity(LogoActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Nothing may be started during setup itself; routing only happens after the looper is
        // advanced below.
        assertNull(shadowOf(logo).peekNextStartedActivity());
        // Advances the paused main looper by 600 ms so delayed posts run; without this the next
        // screen is never started.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Polls rather than asserting at once, because the started intent can appear only after
        // further asynchronous work.
        TestSupport.waitFor(() -> shadowOf(logo).peekNextStartedActivity() != null);
        // getNextStartedActivity pops the intent, so each start() in the same test reads only the
        // screen its own launcher started.
        return shadowOf(logo).getNextStartedActivity();
    }

    @Test
    public void freshStartRoutesToLoginWithConsentPopup() {
        // Only the gateway is prepared and nobody signs in, so the launcher sees a fresh start.
        TestSupport.gateway();
        Intent next = start();
        ImageView image = logo.findViewById(R.id.ad_iv);
        // The ad image is filled in asynchronously, so the test waits for a drawable instead of
        // checking it straight away.
        TestSupport.waitFor(() -> image.getDrawable() != null);
        assertEquals(RegisterAndLoginActivity.class.getName(), next.getComponent().getClassName());
        // The consent popup's sure_btn shows up in the login screen built from the routed intent.
        Activity login = Robolectric.buildActivity(RegisterAndLoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.sure_btn));
    }

    @Test
    public void signedInStartRoutesByStoreAndLaunchAd() {
        Context app = RuntimeEnvironment.getApplication();
        // With the flag false the launcher routes to ChangeInfoActivity and passes the
        // "changeInfo" extra.
        TestSupport.signIn(app, "13900090001", false);
        Intent next = start();
        assertEquals(ChangeInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("changeInfo", next.getStringExtra("changeInfo"));

        TestSupport.signIn(app, "13900090002", true);
        assertEquals(MainActivity.class.getName(), start().getComponent().getClassName());
        // After routing, the launcher finishes itself.
        assertTrue(logo.isFinishing());

        // config() returns the gateway's live config object, so these puts change what the next
        // start() reads.
        JSONObject config = TestSupport.gateway().config();
        config.put("launch_image", "http://127.0.0.1/ad.png");
        config.put("launch_policy", "https://h5.pharmacy.example/ad");
        config.put("duration", 5);
        try {
            next = start();
        } finally {
            config.put("launch_image", "");
            config.put("launch_policy", "");
            config.put("duration", 3);
        }
        assertEquals(LoadingSplashScreenActivity.class.getName(), next.getComponent().getClassName());
        // The image URL, open URL and duration are passed unchanged from the config to the splash
        // screen as extras.
        assertEquals("http://127.0.0.1/ad.png", next.getStringExtra("imageUrl"));
        assertEquals("https://h5.pharmacy.example/ad", next.getStringExtra("openUrl"));
        assertEquals(5, next.getIntExtra("duration", 0));
    }

    @Test
    public void offlineStartToastsAndRoutesWithoutServer() {
        Context app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app, "13900090003", true);
        JSONObject config = TestSupport.gateway().config();
        // A launch policy is set, yet offline routing still goes to MainActivity.
        config.put("launch_policy", "https://h5.pharmacy.example/ad");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent next;
        try {
            next = start();
        } finally {
            config.put("launch_policy", "");
        }
        assertEquals("当前没有网络连接", TestSupport.latestToast());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
