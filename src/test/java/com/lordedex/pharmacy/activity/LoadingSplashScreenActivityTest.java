/*
 * Robolectric tests for the launch splash screen, which is started with an ad image path, the ad's
 * page URL and a countdown in seconds. The countdown steps the skip label down once a second and
 * then opens MainActivity. Back during the countdown leaves nothing to be opened later. A tap on
 * the ad opens MainActivity with the ad page, which MainActivity passes on to
 * WebViewThirdActivity. The skip label leads to MainActivity or the login screen, depending on the
 * stored login flag.
 */
package com.lordedex.pharmacy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.TestSupport;
import com.lordedex.pharmacy.manager.ProfileManager;
import com.lordedex.pharmacy.activity.webview.WebViewThirdActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoadingSplashScreenActivityTest {

    @After
    public void leave() {
        TestSupport.leave();
    }

    private static final String AD_PAGE = "https://h5.pharmacy.example/ad";

    private static ActivityController<LoadingSplashScreenActivity> launch(String imageUrl, int duration) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingSplashScreenActivity.class)
                .putExtra("imageUrl", imageUrl).putExtra("openUrl", AD_PAGE).putExtra("duration", duration);
        // Only create() runs here, so a test can attach listeners before the remaining lifecycle
        // steps.
        return Robolectric.buildActivity(LoadingSplashScreenActivity.class, intent).create();
    }

    private static LoadingSplashScreenActivity splash(String imageUrl, int duration) {
        return launch(imageUrl, duration).start().resume().visible().get();
    }

    private static String nextScreen(LoadingSplashScreenActivity splash) {
        // The next screen is started only after a delay, so the test polls until an intent is
        // recorded.
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launchAdCountsDownThenOpensMain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app, "13900090011", true);
        File image = new File(app.getCacheDir(), "launch.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityController<LoadingSplashScreenActivity> controller = launch(image.getAbsolutePath(), 3);
        LoadingSplashScreenActivity splash = controller.get();
        // The splash is already registered with EventBus after create alone.
        assertTrue(EventBus.getDefault().isRegistered(splash));
        ImageView ad = splash.findViewById(R.id.ad_iv);
        TextView skip = splash.findViewById(R.id.text);
        // The list starts with the label's text before start, and the watcher then adds every
        // change after it.
        List<String> shown = new ArrayList<>(Collections.singletonList(skip.getText().toString()));
        skip.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        // Running the remaining lifecycle steps lets the ad image load and the countdown run while
        // the watcher is attached.
        controller.start().resume().visible();
        TestSupport.waitFor(() -> ad.getDrawable() != null);
        assertEquals(MainActivity.class.getName(), nextScreen(splash));
        // One plain label entry is dropped, leaving the countdown texts: a duration of 3 gives 3,
        // 2 and 1 before MainActivity opens.
        shown.remove("跳过");
        assertEquals(Arrays.asList("跳过 3", "跳过 2", "跳过 1"), shown);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backDuringCountdownOpensNothingLater() {
        TestSupport.signIn(RuntimeEnvironment.getApplication(), "13900090014", true);
        ActivityController<LoadingSplashScreenActivity> controller = launch("", 2);
        LoadingSplashScreenActivity splash = controller.start().resume().visible().get();
        TestSupport.back(splash);
        assertTrue(splash.isFinishing());
        // The activity is torn down fully before waiting.
        controller.pause().stop().destroy();
        // 3.5 seconds is longer than the 2-second countdown, so any transition the countdown had
        // scheduled would have been recorded by then.
        long end = System.currentTimeMillis() + 3500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void tapOnAdOpensItsPageOverMain() {
        TestSupport.signIn(RuntimeEnvironment.getApplication(), "13900090012", true);
        // A 30-second countdown keeps the automatic transition out of the way while the tap is
        // tested.
        LoadingSplashScreenActivity splash = splash("", 30);
        splash.findViewById(R.id.ad_iv).performClick();
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(AD_PAGE, main.getStringExtra("loadingUrl"));
        // MainActivity reads loadingUrl during setup and starts WebViewThirdActivity with the same
        // URL.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewThirdActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AD_PAGE, page.getStringExtra("url"));
    }

    @Test
    public void skipRoutesByLoginFlag() {
        TestSupport.signIn(RuntimeEnvironment.getApplication(), "13900090013", true);
        LoadingSplashScreenActivity splash = splash("", 30);
        splash.findViewById(R.id.text).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(splash));

        // With the login flag set to "0", a new splash's skip label leads to the login screen
        // instead of MainActivity.
        ProfileManager.getInstance().setLoginFlag(RuntimeEnvironment.getApplication(), "0");
        LoadingSplashScreenActivity loggedOut = splash("", 30);
        loggedOut.findViewById(R.id.text).performClick();
        assertEquals(RegisterAndLoginActivity.class.getName(), nextScreen(loggedOut));
    }
}
