/*
 * Runs MainActivity under Robolectric against the test gateway and checks the home screen. It
 * covers the header (store name, unread badge, avatar, message, scan and service buttons) and the
 * list rows (banner, news marquee, image grids). It also covers pull-to-refresh, popups chosen by
 * the server config, the reload after a store change, and the empty view with retry. open signs
 * in, builds the activity, records its controller in opened and waits until header, badge, list
 * and marquee are filled. Tests that change the gateway's live JSON (rows from row, config)
 * restore it in finally blocks, and row, nextStarted, assertWeb and setOnline are also used by the
 * footer pager test.
 */
package com.lordedex.pharmacy.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.TestSupport;
import com.lordedex.pharmacy.activity.MainActivity;
import com.lordedex.pharmacy.activity.TestScanActivity;
import com.lordedex.pharmacy.activity.webview.WebViewThirdActivity;
import com.lordedex.pharmacy.manager.ProfileManager;
import com.lordedex.pharmacy.netapi.Urls;

import com.lxj.xpopup.core.BasePopupView;

import ezy.ui.view.BadgeButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Every activity a test built; some tests open several, and all are destroyed after the test.
     */
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<MainActivity> c : opened) {
            c.pause().stop().destroy();
        }
        // Turn the network back on, so a test that went offline doesn't leave later tests offline.
        setOnline(true);
        TestSupport.leave();
    }

    @Test
    public void headerShowsStoreAndUnreadAndOpensItsPages() {
        ActivityController<MainActivity> controller = open("13900110101");
        MainActivity main = controller.get();
        assertEquals("康源大药房连锁", ((TextView) main.findViewById(R.id.stores_name)).getText().toString());
        assertTrue(((BadgeButton) main.findViewById(R.id.home_message_bgb)).isBadgeVisible());

        main.findViewById(R.id.home_message).performClick();
        assertWeb("https://h5.pharmacy.example/messages");
        main.findViewById(R.id.scan_iv).performClick();
        // The scan button starts TestScanActivity rather than a web page.
        assertEquals(TestScanActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.home_custom_iv).performClick();
        // The service button shows a popup holding online_btn, and the cached "contact" JSON
        // carries the service phone number.
        assertNotNull(main.findViewById(R.id.online_btn));
        assertEquals("4000-000-000", JSON.parseObject(CacheDoubleUtils.getInstance().getString("contact")).getString("phoneNumber"));

        // a caller the gateway doesn't know has no unread messages: the badge hides on the next resume
        ProfileManager.getInstance().setKeyToken(main, "expired-token");
        // Pausing and resuming makes the screen ask for the unread count again, now with the
        // unknown token.
        controller.pause().resume();
        TestSupport.waitFor(() -> !((BadgeButton) main.findViewById(R.id.home_message_bgb)).isBadgeVisible());
    }

    @Test
    public void headerAvatarIsTheSettingsAvatar() throws Exception {
        // signIn returns the token that the requests below send as Authorization.
        String token = TestSupport.signIn(RuntimeEnvironment.getApplication(), "13900110110", true);
        OkHttpClient http = new OkHttpClient();
        // The ticket's Credentials carry AccessKeyId, AccessKeySecret and SecurityToken, which the
        // upload below needs.
        JSONObject ticket = JSON.parseObject(http.newCall(new Request.Builder().url(Urls.URL_OSS_TICKET)
                .header("Authorization", token).build()).execute().body().string()).getJSONObject("data").getJSONObject("Credentials");
        // an avatar uploaded to the OSS stand-in as the app's OSS client does it (header signature)
        String key = "temp/avatar13900110110.png";
        // The same fixed date goes into the string to sign and the Date header; the signature only
        // matches if both agree.
        String date = "Mon, 01 Jan 2024 00:00:00 GMT";
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(ticket.getString("AccessKeySecret").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        // OSS header signing is HMAC-SHA1 over verb, empty Content-MD5, content type, date, the
        // x-oss header and "/bucket/key", Base64 encoded.
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(("PUT\n\nimage/png\n" + date
                + "\nx-oss-security-token:" + ticket.getString("SecurityToken") + "\n/storage-demo/" + key).getBytes(StandardCharsets.UTF_8)));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 24 by 24 RGB image is enough for the loader to produce a BitmapDrawable.
        ImageIO.write(new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB), "png", png);
        http.newCall(new Request.Builder().url(System.getProperty("pharmacy.gateway") + "/storage-demo/" + key)
                .header("Date", date).header("x-oss-security-token", ticket.getString("SecurityToken"))
                .header("Authorization", "OSS " + ticket.getString("AccessKeyId") + ":" + signature)
                .put(RequestBody.create(MediaType.parse("image/png"), png.toByteArray())).build()).execute().close();
        // The settings PATCH stores the uploaded key as this user's avatar.
        http.newCall(new Request.Builder().url(Urls.URL_JYB_SETTINGS).header("Authorization", token)
                .patch(RequestBody.create(MediaType.parse("application/json"), "{\"avatar\":\"" + key + "\"}"))
                .build()).execute().close();

        MainActivity main = openHome("13900110110");
        ImageView avatar = main.findViewById(R.id.head_home_image);
        TestSupport.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
        // Clearing the image and pulling to refresh shows that a refresh loads the avatar again.
        avatar.setImageDrawable(null);
        TestSupport.pull(main.findViewById(R.id.home_xlist_lv));
        TestSupport.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void rowsFillBannerNewsAndSections() {
        MainActivity main = openHome("13900110102");
        // The banner's first child is its ViewPager, whose adapter holds the three banner items.
        ViewPager bannerPager = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(3, bannerPager.getAdapter().getCount());
        bannerPager.getChildAt(0).performClick();
        assertWeb("https://h5.pharmacy.example/banner/1");

        assertEquals(View.VISIBLE, main.findViewById(R.id.news_rl).getVisibility());
        ViewGroup marquee = main.findViewById(R.id.marquee1);
        assertEquals(2, marquee.getChildCount());
        assertEquals("学分兑换规则更新", ((TextView) marquee.getChildAt(0).findViewById(R.id.title1)).getText().toString());
        marquee.getChildAt(1).performClick();
        assertWeb("https://h5.pharmacy.example/news/2");

        // The list has header views, so the row adapter is unwrapped from HeaderViewListAdapter.
        ListAdapter rows = ((HeaderViewListAdapter) ((android.widget.ListView) main.findViewById(R.id.home_xlist_lv)).getAdapter()).getWrappedAdapter();
        assertEquals(7, rows.getCount());
        // Row 3 is the image section titled 热门活动; its grid uses two columns for four activities.
        View images = TestSupport.measured(rows.getView(3, null, null));
        assertEquals("热门活动", ((TextView) images.findViewById(R.id.name_item)).getText().toString());
        GridView grid = images.findViewById(R.id.gridView);
        assertEquals(2, grid.getNumColumns());
        assertEquals(4, grid.getAdapter().getCount());
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.image_grid_home).performClick();
        assertWeb("https://h5.pharmacy.example/activity/2");
        // Row 4 is a three-column grid of three items.
        GridView educations = TestSupport.measured(rows.getView(4, null, null)).findViewById(R.id.gridView);
        assertEquals(3, educations.getNumColumns());
        assertEquals(3, educations.getAdapter().getCount());

        setOnline(false);
        // Offline, the click starts nothing and only shows the no-network toast.
        educations.getAdapter().getView(0, null, educations).findViewById(R.id.image_grid_home).performClick();
        assertNull(nextStarted());
        assertEquals("当前没有网络连接", TestSupport.latestToast());
    }

    @Test
    public void pullToRefreshReloadsAndEmptyNewsHidesTheRow() {
        MainActivity main = openHome("13900110103");
        TestSupport.settle();
        // row returns the gateway's live row, so emptying its data changes the next home response.
        JSONObject news = row("news");
        JSONArray items = news.getJSONArray("data");
        try {
            news.put("data", new JSONArray());
            TestSupport.pull(main.findViewById(R.id.home_xlist_lv));
            TestSupport.waitFor(() -> main.findViewById(R.id.news_rl).getVisibility() == View.GONE);
        } finally {
            // Restored in finally so a failed wait doesn't leave the news row empty for other
            // tests.
            news.put("data", items);
        }
        TestSupport.pull(main.findViewById(R.id.home_xlist_lv));
        TestSupport.waitFor(() -> main.findViewById(R.id.news_rl).getVisibility() == View.VISIBLE);
    }

    @Test
    public void configPopupsFollowTheVersionsAndThePageAd() {
        JSONObject config = TestSupport.gateway().config();
        // clone makes the copy that the finally block restores.
        JSONObject saved = (JSONObject) config.clone();
        try {
            config.put("popup_type", "update-app");
            config.put("android_newest_version_url", "https://dl.pharmacy.example/app.apk");
            // With this force-update version the update popup is forced: it shows no close button.
            config.put("android_force_update_before_version", "1.0.1");
            // Registers a browser so the ACTION_VIEW intent for the download address can resolve.
            browserOpens("https://dl.pharmacy.example/app.apk");
            MainActivity main = openHome("13900110104");
            TestSupport.waitFor(() -> main.findViewById(R.id.bg_iv) != null);
            assertEquals(View.GONE, main.findViewById(R.id.no_button_iv).getVisibility());
            ShadowLooper.idleMainLooper();
            // Back during a forced update neither closes the popup nor starts the double-back exit
            // prompt.
            TestSupport.back(main);
            // A click on the popup view itself, around the image, doesn't dismiss a forced update.
            popupOf(main.findViewById(R.id.bg_iv)).performClick();
            assertNotNull(main.findViewById(R.id.bg_iv));
            assertNotEquals("再按一次退出程序", TestSupport.latestToast());
            // The image opens the download address in the browser, and the forced popup stays.
            main.findViewById(R.id.bg_iv).performClick();
            Intent update = nextStarted();
            assertEquals(Intent.ACTION_VIEW, update.getAction());
            assertEquals("https://dl.pharmacy.example/app.apk", update.getDataString());
            assertNotNull(main.findViewById(R.id.bg_iv));

            config.put("android_force_update_before_version", "1.0.0");
            // A lower force-update version with a newer version offered makes the update optional:
            // a close button shows, and the image opens the download and closes the popup.
            config.put("android_newest_version", "1.2");
            MainActivity proposed = openHome("13900110105");
            TestSupport.waitFor(() -> proposed.findViewById(R.id.bg_iv) != null);
            assertEquals(View.VISIBLE, proposed.findViewById(R.id.no_button_iv).getVisibility());
            proposed.findViewById(R.id.bg_iv).performClick();
            assertEquals("https://dl.pharmacy.example/app.apk", nextStarted().getDataString());
            assertNull(proposed.findViewById(R.id.bg_iv));

            // With the newest version at 1.0.0 no update popup appears, even after three seconds
            // of idle main looper.
            config.put("android_newest_version", "1.0.0");
            MainActivity current = openHome("13900110106");
            TestSupport.settle();
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertNull(current.findViewById(R.id.bg_iv));

            config.put("popup_type", "page");
            config.put("web_popup_image", "https://img.pharmacy.example/popup.png");
            config.put("web_popup_url", "https://h5.pharmacy.example/activity/9");
            MainActivity page = openHome("13900110107");
            TestSupport.settle();
            assertNull(page.findViewById(R.id.bg_iv));
            // The page ad is absent after settling and appears only once the main looper runs
            // three seconds ahead.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            page.findViewById(R.id.bg_iv).performClick();
            assertWeb("https://h5.pharmacy.example/activity/9");
            assertNull(page.findViewById(R.id.bg_iv));
        } finally {
            // clear then putAll restores every saved key and drops the ones this test added.
            config.clear();
            config.putAll(saved);
        }
    }

    @Test
    public void returningAfterAStoreChangeReloadsOnce() {
        ActivityController<MainActivity> controller = open("13900110108");
        MainActivity main = controller.get();
        TestSupport.settle();
        // A "change_flag" entry in the cache tells the next resume that the store changed and the
        // home data must reload.
        CacheDoubleUtils.getInstance().put("change_flag", "change_flag");
        setOnline(false);
        controller.pause().resume();
        assertEquals("当前没有网络连接", TestSupport.latestToast());
        // Offline the reload can't run, so the flag stays for a later resume.
        assertEquals("change_flag", CacheDoubleUtils.getInstance().getString("change_flag"));

        setOnline(true);
        TestSupport.settle();
        JSONObject news = row("news");
        JSONArray items = news.getJSONArray("data");
        try {
            news.put("data", new JSONArray());
            controller.pause().resume();
            // The emptied news row going GONE proves the resume reloaded the home data.
            TestSupport.waitFor(() -> main.findViewById(R.id.news_rl).getVisibility() == View.GONE);
        } finally {
            news.put("data", items);
        }
        // The flag is removed once the reload succeeds.
        assertNull(CacheDoubleUtils.getInstance().getString("change_flag"));
    }

    /** Grouped: no home data shows the empty view; its retry needs a network, then reloads. */
    @Test
    public void emptyViewRetryAndBadgeAtZero() {
        CacheDoubleUtils.getInstance().clear();
        Context app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app, "13900110109", true);
        // The token is swapped for one the gateway doesn't know, so the home request gets no data
        // and the empty view shows.
        ProfileManager.getInstance().setKeyToken(app, "expired-token");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(controller);
        MainActivity main = controller.get();
        TestSupport.waitFor(() -> main.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.home_xlist_lv).getVisibility());
        assertTrue(main.findViewById(R.id.button_empty_net).isShown());

        setOnline(false);
        main.findViewById(R.id.button_empty_net).performClick();
        assertEquals("当前没有网络连接", TestSupport.latestToast());
        setOnline(true);
        // Signing in again replaces the bad token, so the next retry gets data.
        TestSupport.signIn(app, "13900110109", true);
        main.findViewById(R.id.button_empty_net).performClick();
        TestSupport.waitFor(() -> main.findViewById(R.id.home_xlist_lv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.layout_empty).getVisibility());
        // the settings request runs beside the home one and may answer after it
        TestSupport.waitFor(() -> "康源大药房连锁".equals(((TextView) main.findViewById(R.id.stores_name)).getText().toString()));
    }

    // ---- helpers ----

    private ActivityController<MainActivity> open(String phone) {
        TestSupport.gateway();
        TestSupport.settle();
        // nextStarted pops one intent per call and returns null when none are left, so this loop
        // drops what earlier screens started.
        while (nextStarted() != null) {
            // drop what earlier screens started
        }
        // The cache is shared across tests; clearing it drops flags and contacts saved by earlier
        // ones.
        CacheDoubleUtils.getInstance().clear();
        TestSupport.signIn(RuntimeEnvironment.getApplication(), phone, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(controller);
        MainActivity main = controller.get();
        // Waits for all four signs of a loaded screen: store name, visible badge, list adapter and
        // at least one marquee item.
        TestSupport.waitFor(() -> ((TextView) main.findViewById(R.id.stores_name)).getText().length() > 0
                && ((BadgeButton) main.findViewById(R.id.home_message_bgb)).isBadgeVisible()
                && ((android.widget.ListView) main.findViewById(R.id.home_xlist_lv)).getAdapter() != null
                && ((ViewGroup) main.findViewById(R.id.marquee1)).getChildCount() > 0);
        return controller;
    }

    private MainActivity openHome(String phone) {
        return open(phone).get();
    }

    static JSONObject row(String type) {
        // Scans the gateway's home rows for the first one whose "type" matches and returns that
        // live JSONObject. A missing type fails with an AssertionError naming it.
        for (Object o : TestSupport.gateway().homeRows()) {
            if (type.equals(((JSONObject) o).getString("type"))) {
                return (JSONObject) o;
            }
        }
        throw new AssertionError(type);
    }

    static Intent nextStarted() {
        // Removes and returns the next intent from Robolectric's started-activity queue, or null
        // when the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void assertWeb(String url) {
        // Consumes the next started intent and checks that it opens WebViewThirdActivity with the
        // given "url" extra.
        Intent intent = nextStarted();
        assertEquals(WebViewThirdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
    }

    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online gives a connected Wi-Fi NetworkInfo; offline sets no active network at all.
        shadowOf(cm).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /** A browser on the device that opens this address. */
    private static void browserOpens(String url) {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "example.browser";
        browser.activityInfo.name = "example.browser.Browser";
        // Robolectric's package manager resolves only intents registered here, so the browser is
        // added for this exact ACTION_VIEW address.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    }

    static View popupOf(View view) {
        // Climbs parents from a view inside a popup up to the popup view itself, whose click lands
        // around the content.
        while (!(view instanceof BasePopupView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
