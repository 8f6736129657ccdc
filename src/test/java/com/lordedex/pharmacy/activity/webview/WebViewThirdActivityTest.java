/*
 * Drives the third-party web page screen under Robolectric through the links its page can follow,
 * and checks the address it loads, the screens it starts, and its toasts, popups and javascript:
 * replies. The static helpers at the top are shared with WebViewCustomActivityTest. page builds
 * the start intent with a url extra, open runs it through setup, go hands a link to the WebView
 * client the screen set as if the page had followed it, and told reads what the WebView last
 * loaded. Several tests follow routes one after another on the same screen, so later steps see
 * state left by earlier ones. Uploads and saves finish off the main thread, so those checks poll
 * with TestSupport.waitFor.
 */
package com.lordedex.pharmacy.activity.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.TestSupport;
import com.lordedex.pharmacy.activity.MainActivity;
import com.lordedex.pharmacy.activity.RegisterAndLoginActivity;
import com.lordedex.pharmacy.manager.ProfileManager;
import com.lordedex.pharmacy.netapi.NetAPI;
import com.lordedex.pharmacy.ossupimage.OssAudioManager;
import com.lordedex.pharmacy.pop.WebViewFinalCenterPopup;
import com.lordedex.pharmacy.pop.WebviewAudioCenterPopup;
import com.lxj.xpopup.core.ImageViewerPopupView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Instant;
import java.util.Objects;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class WebViewThirdActivityTest {

    @After
    public void leave() {
        TestSupport.leave();
    }

    /**
     * Base address for pages under test; tests add paths and queries to it.
     */
    public static final String PAGE = "https://h5.pharmacy.example/page";

    public static Intent page(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), WebViewThirdActivity.class).putExtra("url", url);
    }

    public static WebViewThirdActivity open(String url) {
        return Robolectric.buildActivity(WebViewThirdActivity.class, page(url)).setup().get();
    }

    public static WebView web(Activity activity) {
        // Both web screens tested here lay out their WebView under this id, so the helper also
        // serves the chat screen.
        return activity.findViewById(R.id.webview);
    }

    /** The page follows a link: the WebView hands it to the client the screen set. */
    public static void go(Activity activity, String link) {
        shadowOf(web(activity)).getWebViewClient().shouldOverrideUrlLoading(web(activity), link);
    }

    /** What the WebView was last told to load: the page itself or a javascript: call into it. */
    public static String told(Activity activity) {
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    @Test
    public void loadsTheUrlWithSessionSensorsAndVersions() {
        Application app = RuntimeEnvironment.getApplication();
        // The returned token is what the page appends as sid.
        String token = TestSupport.signIn(app, "13900130001", true);
        // Fetched before the page opens, so the staff id read next is in place for the sensors_id
        // parameter.
        NetAPI.getSettingInfo(app, token);
        String staff = ProfileManager.getInstance().getKeyStaffUserId(app);
        WebViewThirdActivity activity = Robolectric.buildActivity(WebViewThirdActivity.class,
                page(PAGE + "?from=home").putExtra("version_number", "7")).setup().get();
        // Parameters follow the page's own query in a fixed order: sid, sensors_id, version_number
        // copied from the extra, then versionName.
        assertEquals(PAGE + "?from=home&sid=" + token + "&sensors_id=" + staff + "&version_number=7&versionName=1.0.0",
                told(activity));
        // Mixed content is never allowed, so the https page cannot load plain http resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web(activity).getSettings().getMixedContentMode());

        // An empty url leaves nothing to load, so the screen is already finishing after create
        // alone.
        assertTrue(Robolectric.buildActivity(WebViewThirdActivity.class, page("")).create().get().isFinishing());
    }

    @Test
    public void backGoesThroughThePageHistoryThenCloses() {
        WebViewThirdActivity activity = open(PAGE);
        // An ordinary https link is loaded in place rather than started as a new screen.
        go(activity, PAGE + "/next");
        assertEquals(PAGE + "/next", told(activity));
        shadowOf(web(activity)).pushEntryToHistory(PAGE);
        shadowOf(web(activity)).pushEntryToHistory(PAGE + "/next");

        // The back button steps back through the WebView history while there is any, and leaves
        // the screen open.
        activity.findViewById(R.id.back_ib).performClick();
        assertEquals(1, shadowOf(web(activity)).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appRoutesOpenTheirScreens() {
        // Each row holds the link, the class of the started screen, the expected action extra and
        // the expected pushUrl extra. A null means the extra is absent.
        String[][] routes = {
                {"jyb-app://go/app/home", MainActivity.class.getName(), null, null},
                {"jyb-app://go/app/me", MainActivity.class.getName(), "jyb-app://go/app/me", null},
                {"jyb-app://go/app/income", MainActivity.class.getName(), "jyb-app://go/app/income", null},
                {"jyb-app://go/web?url=" + PAGE + "/web", MainActivity.class.getName(), "jyb-app://go/app/web", PAGE + "/web"},
                {"jyb-app://go/login", RegisterAndLoginActivity.class.getName(), null, null},
                {"jyb-app://go/sign-out", RegisterAndLoginActivity.class.getName(), null, null}};
        Application app = RuntimeEnvironment.getApplication();
        for (String[] route : routes) {
            // A fresh page for every route, so one route's finishing does not affect the next.
            WebViewThirdActivity activity = open(PAGE);
            go(activity, route[0]);
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(route[0], route[1], next.getComponent().getClassName());
            assertEquals(route[0], route[2], next.getStringExtra("action"));
            assertEquals(route[0], route[3], next.getStringExtra("pushUrl"));
            // The page finishes after routes that start the main screen, and stays open for the
            // login and sign-out routes.
            assertEquals(route[0], route[1].equals(MainActivity.class.getName()), activity.isFinishing());
        }
        // the start URL's route
        WebViewThirdActivity start = open("jyb-app://go/app/me");
        assertEquals("jyb-app://go/app/me", shadowOf(app).getNextStartedActivity().getStringExtra("action"));
        assertTrue(start.isFinishing());

        WebViewThirdActivity kill = open(PAGE);
        go(kill, "jyb-app://go/kill-webview");
        assertTrue(kill.isFinishing());
        WebViewThirdActivity clean = open(PAGE);
        go(clean, "jyb-app://go/clean-cache");
        // Clearing the cache toasts and closes the page; neither this route nor kill-webview
        // starts another screen.
        assertEquals("缓存已清除", TestSupport.latestToast());
        assertTrue(clean.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void phoneAndServiceRoutes() {
        Application app = RuntimeEnvironment.getApplication();
        WebViewThirdActivity activity = open(PAGE);
        // The tel route does not dial straight away; it fills the call button with the number.
        go(activity, "jyb-app://go/tel?number=4001300131");
        Button call = activity.findViewById(R.id.call_btn);
        assertEquals("呼叫 4001300131", call.getText().toString());
        call.performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001300131", dial.getDataString());
        // A bare tel: link is handed to the system as a view intent, unlike the tel route's dial
        // intent.
        go(activity, "tel:4001300132");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("tel:4001300132", view.getDataString());

        go(activity, "jyb-app://go/contact_customer?phoneNumber=4001300133&onlineUrl=" + PAGE + "/chat");
        // The service sheet's online button opens the chat screen with the onlineUrl value, and
        // the page stays open.
        activity.findViewById(R.id.online_btn).performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewCustomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(PAGE + "/chat", chat.getStringExtra("url"));
        assertFalse(activity.isFinishing());

        // As a start address, the tel route dials at once and closes the page.
        WebViewThirdActivity start = open("jyb-app://go/tel?number=4001300134");
        assertEquals("tel:4001300134", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(start.isFinishing());
    }

    @Test
    public void startUrlContactClosesThePageAndMainShowsTheServiceSheet() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.gateway();
        TestSupport.signIn(app, "13900130002", true);
        // The main screen exists before the contact route closes the page, and the service sheet
        // with the route's online address is found on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebViewThirdActivity start = open("jyb-app://go/contact-customer?phoneNumber=4001300135&onlineUrl=" + PAGE + "/chat2");
        assertTrue(start.isFinishing());
        main.findViewById(R.id.online_btn).performClick();
        assertEquals(PAGE + "/chat2", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void barAndImageRoutes() throws Exception {
        WebViewThirdActivity activity = open(PAGE);
        // The change-bar data is JSON. hide true hides the toolbar and its bottom line; the empty
        // colour strings here set no colour.
        go(activity, "jyb-app://go/change-bar?data={\"hide\":true,\"border\":false,\"color\":{\"textC\":\"\",\"bg\":\"\","
                + "\"statusTextC\":\"black\"},\"rightArea\":{\"icon\":[],\"text\":[]}}");
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.line_view).getVisibility());
        // With hide false, border true and ARGB colours, the toolbar shows with bg as its
        // background, textC as the title colour, and the bottom line visible.
        go(activity, "jyb-app://go/change-bar?data={\"hide\":false,\"border\":true,\"color\":{\"textC\":\"#FF445566\","
                + "\"bg\":\"#FF112233\",\"statusTextC\":\"white\"},\"rightArea\":{\"icon\":[],\"text\":[]}}");
        View toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(0xFF112233, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(0xFF445566, ((TextView) activity.findViewById(R.id.insure_top_title)).getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.line_view).getVisibility());

        // The enlarge and save routes take this local 8 by 8 JPEG's path as their image address.
        File picture = jpeg(new File(activity.getCacheDir(), "page-picture.jpg"));
        go(activity, "jyb-app://go/enlarge-image?url=" + picture.getPath());
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The image viewer is added as the topmost child of the decor view.
        assertTrue(decor.getChildAt(decor.getChildCount() - 1) instanceof ImageViewerPopupView);

        // Saved pictures land in the picture_path folder under the public Pictures directory.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "picture_path");
        go(activity, "jyb-app://go/save-img?img=" + picture.getPath());
        TestSupport.waitFor(() -> "图片保存成功".equals(TestSupport.latestToast()));
        // The first saved file has the same byte length as the source, which shows the picture was
        // written out whole.
        assertEquals(picture.length(), Objects.requireNonNull(saved.listFiles())[0].length());
        // A missing file makes the save fail with its own toast.
        go(activity, "jyb-app://go/save-img?img=" + new File(activity.getCacheDir(), "gone.jpg").getPath());
        TestSupport.waitFor(() -> "图片保存失败".equals(TestSupport.latestToast()));
    }

    @Test
    public void outsideAppsOpenWhenInstalledElseToast() {
        Application app = RuntimeEnvironment.getApplication();
        WebViewThirdActivity activity = open(PAGE);
        // With neither app installed, each scheme toasts an install request and starts nothing.
        go(activity, "weixin://wap/pay?prepayid=13");
        assertEquals("请安装微信", TestSupport.latestToast());
        go(activity, "alipays://platformapi/startapp?appId=13");
        assertEquals("请安装支付宝", TestSupport.latestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once these package names are installed, the same links start intents carrying the link
        // as their data.
        TestSupport.installApp(app, "com.tencent.mm");
        TestSupport.installApp(app, "com.eg.android.AlipayGphone");
        go(activity, "weixin://wap/pay?prepayid=13");
        assertEquals("weixin://wap/pay?prepayid=13", shadowOf(app).getNextStartedActivity().getDataString());
        go(activity, "alipays://platformapi/startapp?appId=13");
        Intent alipay = shadowOf(app).getNextStartedActivity();
        assertEquals("alipays://platformapi/startapp?appId=13", alipay.getDataString());
        // The alipays link is also marked browsable.
        assertTrue(alipay.hasCategory(Intent.CATEGORY_BROWSABLE));

        // Registers a settings activity so the app details intent can resolve.
        settingsApp();
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        go(activity, "jyb-app://go/open-notice");
        // With notifications turned off, open-notice sends the user to the app details settings
        // page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void uploadsAPictureForThePageRecord() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app, "13900130003", true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName cropper = new ComponentName("com.android.camera", "com.android.camera.CropActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cropper);
        IntentFilter crops = new IntentFilter("com.android.camera.action.CROP");
        crops.addCategory(Intent.CATEGORY_DEFAULT);
        crops.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cropper, crops);

        WebViewThirdActivity activity = open(PAGE);
        // The cached AccessKeyId before the route; a different value afterwards shows a new
        // storage ticket was fetched.
        String ticket = CacheDoubleUtils.getInstance().getString("AccessKeyId");
        go(activity, "jyb-app://go/uposs?cut_image=1&record_id=13");
        TestSupport.waitFor(() -> !Objects.equals(ticket, CacheDoubleUtils.getInstance().getString("AccessKeyId")));
        // The uposs route shows a popup sheet for choosing camera or album.
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        sheet.getContentView().findViewById(R.id.camera_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture intent names where the camera should write the photo.
        Uri shot = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // That URI's path starts with a /root segment; dropping its five characters gives the file
        // path, where a JPEG is written before the result comes back.
        jpeg(new File(shot.getPath().substring("/root".length())));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop output path is used as it stands; the cropped picture must exist there before
        // the crop result is delivered.
        jpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        // The upload is reported to the page by loading a javascript: call with the stored
        // picture's address, a .png under temp/.
        TestSupport.waitFor(() -> told(activity).startsWith("javascript:app_uposs_notice("));
        assertTrue(told(activity), told(activity).matches(
                "javascript:app_uposs_notice\\('https://storage-demo\\.oss-cn-hangzhou\\.aliyuncs\\.com/temp/.+\\.png'\\)"));
        assertEquals("图片上传成功", TestSupport.latestToast());

        // without a record the copy fails: the gateway's msg, and the page is told nothing
        go(activity, "jyb-app://go/uposs?cut_image=0");
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.picture_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File picked = jpeg(new File(activity.getCacheDir(), "album.jpg"));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        TestSupport.waitFor(() -> "缺少记录编号".equals(TestSupport.latestToast()));
        // The last thing loaded is still the earlier success notice, so the failed copy reported
        // nothing new.
        assertTrue(told(activity).startsWith("javascript:app_uposs_notice("));

        // storage unreachable: the loading closes with the failure
        go(activity, "jyb-app://go/uposs?cut_image=0&record_id=13");
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.picture_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Inside unreachable, the loading dialog shows while the upload runs, and the failure
        // toast follows.
        TestSupport.unreachable(() -> {
            shadowOf(activity).receiveResult(again, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            TestSupport.waitFor(() -> "头像上传失败，请重新上传".equals(TestSupport.latestToast()));
        });
        // Outside the block the loading dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void recordsAudioAndUploadsItWhenPermitted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app, "13900130004", true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // the app as it starts, before any upload; OSS tickets that expire within seconds
        Field uploader = OssAudioManager.class.getDeclaredField("mInstance");
        uploader.setAccessible(true);
        uploader.set(null, null);
        // The gateway's OSS settings are a mutable JSON object. The old validity is restored in
        // finally so other tests keep the usual ticket lifetime.
        JSONObject oss = TestSupport.gateway().oss();
        long valid = oss.getLongValue("ticket_valid_seconds");
        oss.put("ticket_valid_seconds", 3);
        try {
            WebViewThirdActivity activity = open(PAGE);
            File records = new File(activity.getExternalFilesDir("Caches"), "temp/");
            // Counts the files already in the recordings folder, or zero if the folder does not
            // exist yet.
            int before = records.exists() ? records.list().length : 0;
            go(activity, "jyb-app://go/audio/record?record_id=13");
            // The recording start is reported only after the posted work has run.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("javascript:app_record_notice('success')", told(activity));
            // Starting a recording creates exactly one new file.
            assertEquals(before + 1, records.list().length);
            // Pause and stop use the same record id; the stop leads to the upload.
            go(activity, "jyb-app://go/audio/pause?record_id=13");
            go(activity, "jyb-app://go/audio/stop?record_id=13");
            TestSupport.waitFor(() -> told(activity).startsWith("javascript:app_uposs_notice("));
            assertTrue(told(activity), told(activity).matches(
                    "javascript:app_uposs_notice\\('https://storage-demo\\.oss-cn-hangzhou\\.aliyuncs\\.com/.+'\\)"));

            // once that ticket has expired, the next recording is uploaded with the new one
            Instant expired = Instant.parse(CacheDoubleUtils.getInstance().getString("Expiration"));
            // Polls until wall-clock time passes the cached Expiration, parsed as an ISO-8601
            // instant.
            TestSupport.waitFor(() -> Instant.now().isAfter(expired));
            go(activity, "jyb-app://go/audio/record?record_id=13");
            shadowOf(Looper.getMainLooper()).idle();
            go(activity, "jyb-app://go/audio/stop?record_id=13");
            // Waits until something other than the record notice was loaded, which the next line
            // requires to be the upload notice.
            TestSupport.waitFor(() -> !told(activity).startsWith("javascript:app_record_notice("));
            assertTrue(told(activity), told(activity).startsWith("javascript:app_uposs_notice("));
        } finally {
            oss.put("ticket_valid_seconds", valid);
        }
    }

    @Test
    public void recordingWithoutPermissionsAsksForThem() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app, "13900130005", true);
        // Registers settings so the final popup's button can open the app details page.
        settingsApp();
        WebViewThirdActivity activity = open(PAGE);
        go(activity, "jyb-app://go/audio/record?record_id=13");
        // Without the record permission, the page is told the recording failed and an explanation
        // popup tops the decor view.
        assertEquals("javascript:app_record_notice('fail')", told(activity));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        assertTrue(decor.getChildAt(decor.getChildCount() - 1) instanceof WebviewAudioCenterPopup);

        // 同意, then denied for good: the way to the settings
        activity.findViewById(R.id.sure_btn).performClick();
        TestSupport.answerPermissions(app, PackageManager.PERMISSION_DENIED);
        // Denial swaps in the final popup, whose button opens the settings page.
        assertTrue(decor.getChildAt(decor.getChildCount() - 1) instanceof WebViewFinalCenterPopup);
        activity.findViewById(R.id.sure_btn).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // 同意, granted: the next recording starts and its stop is uploaded
        go(activity, "jyb-app://go/audio/record?record_id=13");
        // The next record request shows the explanation again; after the grant, a further request
        // starts recording.
        activity.findViewById(R.id.sure_btn).performClick();
        TestSupport.answerPermissions(app, PackageManager.PERMISSION_GRANTED);
        go(activity, "jyb-app://go/audio/record?record_id=13");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:app_record_notice('success')", told(activity));
        go(activity, "jyb-app://go/audio/stop?record_id=13");
        TestSupport.waitFor(() -> told(activity).startsWith("javascript:app_uposs_notice("));
    }

    @Test
    public void sharesToWeChatOnlyWhenInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        WebViewThirdActivity activity = open(PAGE);
        // Share data is JSON with title, desc, img and url.
        String data = "{\"title\":\"药师课堂\",\"desc\":\"第13课\",\"img\":\"" + PAGE + "/13.png\",\"url\":\"" + PAGE + "/13\"}";
        go(activity, "jyb-app://go/share-url?data=" + data);
        assertEquals("请安装微信", TestSupport.latestToast());
        go(activity, "jyb-app://go/share-img?img=" + PAGE + "/13.png");
        // Both share routes toasted the install request, and no share board appeared.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        TestSupport.installApp(app, "com.tencent.mm");
        // The screen registers itself as the page's javascript interface under nativeMethod, so
        // its share methods can be called directly.
        WebViewThirdActivity bridge = (WebViewThirdActivity) shadowOf(web(activity)).getJavascriptInterface("nativeMethod");
        Runnable[] shares = {
                () -> go(activity, "jyb-app://go/share-url?data=" + data),
                () -> go(activity, "jyb-app://go/share-img?img=" + PAGE + "/13.png"),
                () -> bridge.toShareUrl(data),
                () -> bridge.toShareImg(PAGE + "/13.png")};
        // The four calls share a URL by route, an image by route, then the same pair through the
        // bridge; each opens a two-item board.
        for (int i = 0; i < shares.length; i++) {
            shares[i].run();
            AlertDialog board = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("微信", board.getListView().getAdapter().getItem(0));
            assertEquals("微信朋友圈", board.getListView().getAdapter().getItem(1));
            // i % 2 picks item 0 for the URL shares and item 1 for the image shares; for example,
            // i = 3 picks item 1.
            shadowOf(board).clickOnItem(i % 2);
            assertEquals("分享成功", TestSupport.latestToast());
            // Two toasts came before the loop and each share adds one success toast, so after
            // share i the count is 3 + i.
            assertEquals(3 + i, ShadowToast.shownToastCount());
        }
    }

    /** The system settings app, which shows an app's details page. */
    private static void settingsApp() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName details = new ComponentName("com.android.settings", "com.android.settings.AppDetails");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(details);
        IntentFilter filter = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(details, filter);
    }

    static File jpeg(File file) throws java.io.IOException {
        // Creates missing parent folders, since the camera and crop paths may point into folders
        // that do not exist yet.
        file.getParentFile().mkdirs();
        // A new BufferedImage starts all black, so this writes a plain 8 by 8 JPEG.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }
}
