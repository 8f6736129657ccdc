/*
 * Robolectric tests for ChangeInfoActivity opened in its changeInfo mode, each on a cleared cache
 * and a fresh phone number. In this mode back only toasts. A new user fills in name, chain and
 * store through the bottom and full-screen pickers and their search screens, sets an avatar from
 * the camera or the album, and commits to land on MainActivity. Other tests cover the permission
 * explainers, the order of the commit checks ending in a server refusal, and the service contact
 * sheet. The helpers find popups as children of the window's decor view and count list rows
 * without the header and footer.
 */
package com.lordedex.pharmacy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.TestSupport;
import com.lordedex.pharmacy.activity.webview.WebViewCustomActivity;
import com.lordedex.pharmacy.manager.ProfileManager;
import com.lordedex.pharmacy.netapi.NetAPI;
import com.lordedex.pharmacy.pop.ChangeInfoDrugstoreBottomPopup;
import com.lordedex.pharmacy.pop.PersionSmallCenterPopup;
import com.lordedex.pharmacy.pop.PersionWRSmallCenterPopup;
import com.lordedex.pharmacy.pop.ServiceBottomPopup;
import com.lordedex.pharmacy.pop.StoresFullScreenPopup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ChangeInfoActivityTest {

    @After
    public void leave() {
        TestSupport.leave();
    }

    /**
     * The Robolectric application, used here to grant permissions, read popups and started
     * activities, and call NetAPI directly.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void lockedModeOnlyToasts() {
        ChangeInfoActivity a = open("13900100001");
        TestSupport.back(a);
        assertEquals("您还未成为店员，请补全信息", TestSupport.latestToast());
        // Counting toasts shows the back button raises a toast of its own rather than leaving the
        // key's toast as the latest.
        int shown = ShadowToast.shownToastCount();
        a.findViewById(R.id.back_ib).performClick();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals("您还未成为店员，请补全信息", TestSupport.latestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void newUserCompletesProfileThroughPickersAndLandsOnMain() throws Exception {
        ChangeInfoActivity a = open("13900100002");
        TestSupport.assertAtRest(a.findViewById(R.id.home_xlist_lv), false);
        // Saved so the profile can be read back from the server after commit.
        String token = ProfileManager.getInstance().getKeyToken(a);
        ((EditText) a.findViewById(R.id.change_name_editor)).setText("王药师");

        // chain: the popup's search screen filters the companies; the pick closes both
        a.findViewById(R.id.change_info_drugstore_editor).performClick();
        TestSupport.waitFor(() -> popup(a, ChangeInfoDrugstoreBottomPopup.class) != null);
        ChangeInfoDrugstoreBottomPopup chains = popup(a, ChangeInfoDrugstoreBottomPopup.class);
        // The chain popup lists three chains before any search.
        assertEquals(3, rows(chains.findViewById(R.id.stores_list_lv)));
        TestSupport.assertAtRest(chains.findViewById(R.id.stores_list_lv), false);
        chains.findViewById(R.id.search_stores_et).performClick();
        // The popup's search field starts SearchPharmacyChainActivity as a recorded intent, so the
        // test builds it from that intent.
        SearchPharmacyChainActivity chainSearch = Robolectric.buildActivity(SearchPharmacyChainActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditText) chainSearch.findViewById(R.id.search_et)).setText("康源");
        ListView found = chainSearch.findViewById(R.id.search_lv);
        assertEquals(2, rows(found));
        TestSupport.assertAtRest(found, false);
        // Position 0 holds a header, so 1 is the first result; the view passed may be null because
        // only the position is used here.
        found.performItemClick(null, 1, 0);
        // One pick finishes the search screen, closes the chain popup and fills the chain field.
        assertTrue(chainSearch.isFinishing());
        assertFalse(chains.isShow());
        assertEquals("康源大药房连锁", text(a, R.id.change_info_drugstore_editor));

        // store: page 1, load more appends page 2, a pull refreshes from page 1, then the search screen
        a.findViewById(R.id.change_info_store_editor).performClick();
        StoresFullScreenPopup stores = popup(a, StoresFullScreenPopup.class);
        ListView list = stores.findViewById(R.id.stores_list_lv);
        // The first page holds 10 stores; rows leaves out the header and footer views.
        TestSupport.waitFor(() -> rows(list) == 10);
        TestSupport.assertAtRest(list, true);
        HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
        // The header is the view a pull expands and the footer the view whose click loads more, as
        // the steps below use them.
        View header = all.getView(0, null, list);
        View footer = all.getView(all.getCount() - 1, null, list);
        footer.performClick();
        // Page 2 adds 2 stores, so 10 + 2 = 12 rows.
        TestSupport.waitFor(() -> rows(list) == 12);
        TestSupport.pull(list);
        // While the refresh runs the header has height; it drops back to 0 when the refresh ends,
        // leaving only page 1's 10 rows.
        assertTrue(TestSupport.measured(header).getMeasuredHeight() > 0);
        TestSupport.waitFor(() -> TestSupport.measured(header).getMeasuredHeight() == 0);
        assertEquals(10, rows(list));
        footer.performClick();
        TestSupport.waitFor(() -> rows(list) == 12);
        // With the header at position 0, position 1 is the first store and 12 the last of the 12
        // rows.
        assertEquals("康源大药房·人民路店", ((JSONObject) list.getItemAtPosition(1)).getString("name"));
        assertEquals("康源大药房·光明路店", ((JSONObject) list.getItemAtPosition(12)).getString("name"));
        stores.findViewById(R.id.search_stores_et).performClick();
        SearchPharmacyActivity storeSearch = Robolectric.buildActivity(SearchPharmacyActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditText) storeSearch.findViewById(R.id.search_et)).setText("光明");
        ListView storeFound = storeSearch.findViewById(R.id.search_lv);
        // The store search narrows the list to a single match.
        assertEquals(1, rows(storeFound));
        TestSupport.assertAtRest(storeFound, false);
        storeFound.performItemClick(null, 1, 0);
        assertTrue(storeSearch.isFinishing());
        assertFalse(stores.isShow());
        assertEquals("康源大药房·光明路店", text(a, R.id.change_info_store_editor));

        // avatar from the camera: compressed, uploaded, shown
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageView portrait = a.findViewById(R.id.change_info_portrait_iv);
        Drawable before = portrait.getDrawable();
        a.findViewById(R.id.change_info_portrait_fl).performClick();
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.camera_btn).performClick();
        // Idling the main looper lets the sheet's dismissal run before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isShowing());
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No camera runs, so the test writes an 800x600 JPEG where the activity asked for the
        // shot; the Uri path begins with /root, which is cut off to get the file path used here.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(shot.getPath().substring("/root".length())));
        // Delivering RESULT_OK starts the upload, whose loading dialog waitUploaded follows.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        waitUploaded();
        assertNotSame(before, portrait.getDrawable());

        a.findViewById(R.id.commit_btn).performClick();
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("提交成功", TestSupport.latestToast());
        assertTrue(a.isFinishing());
        // The profile is read straight from NetAPI with the saved token, to confirm the server
        // stored the name, store and avatar.
        JSONObject staff = JSON.parseObject(NetAPI.getSettingInfo(app, token));
        assertEquals("王药师", staff.getString("name"));
        assertEquals("康源大药房·光明路店", staff.getJSONObject("store").getString("name"));
        // The thumbnail is fetched from its URL and must be 500 pixels wide against the 800-pixel
        // source image.
        assertEquals(500, ImageIO.read(new URL(staff.getJSONObject("avatar").getString("thumb"))).getWidth());
    }

    @Test
    public void avatarFromAlbumAfterPermissionExplainers() throws Exception {
        ChangeInfoActivity a = open("13900100003");
        a.findViewById(R.id.change_info_portrait_fl).performClick();
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.camera_btn).performClick();
        // Without camera permission, the camera button shows an explainer popup instead of
        // starting the camera.
        PersionSmallCenterPopup cameraWhy = popup(a, PersionSmallCenterPopup.class);
        assertNotNull(cameraWhy);
        cameraWhy.findViewById(R.id.cancel_btn).performClick();
        assertFalse(cameraWhy.isShow());
        sheet.getContentView().findViewById(R.id.picture_btn).performClick();
        PersionWRSmallCenterPopup storageWhy = popup(a, PersionWRSmallCenterPopup.class);
        assertNotNull(storageWhy);
        // The storage explainer shows and nothing has been started for a result yet.
        assertNull(shadowOf(a).peekNextStartedActivityForResult());

        // granted meanwhile: the album opens and the explainer closes
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permissions are granted, pressing the album button again starts the picker and
        // the explainer closes after the looper runs.
        sheet.getContentView().findViewById(R.id.picture_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(storageWhy.isShow());
        Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File picked = new File(app.getCacheDir(), "album.jpg");
        ImageIO.write(new BufferedImage(640, 640, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        ImageView portrait = a.findViewById(R.id.change_info_portrait_iv);
        Drawable before = portrait.getDrawable();
        // The album result carries a file Uri to a 640x640 JPEG in the cache directory.
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitUploaded();
        assertNotSame(before, portrait.getDrawable());
    }

    @Test
    public void commitChecksInOrderThenServerMessage() {
        ChangeInfoActivity a = open("13900100004");
        // The commit checks run in a fixed order, network, then name, chain and store, and each
        // step below fixes one field to reach the next message.
        View commit = a.findViewById(R.id.commit_btn);
        ConnectivityManager network = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        commit.performClick();
        assertEquals("当前没有网络连接", TestSupport.latestToast());
        shadowOf(network).setActiveNetworkInfo(online);
        commit.performClick();
        assertEquals("请输入姓名", TestSupport.latestToast());
        ((EditText) a.findViewById(R.id.change_name_editor)).setText("李药师");
        commit.performClick();
        assertEquals("请选择所在连锁", TestSupport.latestToast());
        a.findViewById(R.id.change_info_store_editor).performClick();
        assertEquals("请先选择所在连锁", TestSupport.latestToast());
        // The refusal adds no store popup to the decor view.
        assertNull(popup(a, StoresFullScreenPopup.class));

        pickChain(a, 2);
        assertEquals("仁和堂医药连锁", text(a, R.id.change_info_drugstore_editor));
        commit.performClick();
        assertEquals("请选择所在门店", TestSupport.latestToast());
        pickStore(a, 1);
        // Only the first four characters, the chain's prefix of the store name, are compared.
        assertEquals("仁和堂·", text(a, R.id.change_info_store_editor).substring(0, 4));
        // another chain clears the store
        pickChain(a, 0);
        assertEquals("", text(a, R.id.change_info_store_editor));
        pickStore(a, 0);

        // With every field valid, an invalid token makes the server refuse the commit; its message
        // arrives later and the screen stays open.
        ProfileManager.getInstance().setKeyToken(a, "expired-token");
        commit.performClick();
        TestSupport.waitFor(() -> "登录已失效，请重新登录".equals(TestSupport.latestToast()));
        assertFalse(a.isFinishing());
    }

    @Test
    public void serviceLinkOpensSheetWithContact() {
        ChangeInfoActivity a = open("13900100005");
        a.findViewById(R.id.info_link_tv).performClick();
        ServiceBottomPopup sheet = popup(a, ServiceBottomPopup.class);
        sheet.findViewById(R.id.call_btn).performClick();
        assertFalse(sheet.isShow());
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial Uri's scheme-specific part carries the service number.
        assertEquals("4000-123-456", dial.getData().getSchemeSpecificPart());
        a.findViewById(R.id.info_link_tv).performClick();
        // The sheet closed after the call button, so the link is tapped again for a new sheet
        // before using the online button.
        popup(a, ServiceBottomPopup.class).findViewById(R.id.online_btn).performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewCustomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("https://chat.support.example/im_client/?web_plugin_id=10000", chat.getStringExtra("url"));
    }

    private ChangeInfoActivity open(String phone) {
        CacheDoubleUtils.getInstance().clear(); // a new user's device: no settings of an earlier test's user
        // signIn runs on the cleared cache, so the user starts with no saved settings.
        TestSupport.signIn(app, phone, false);
        ChangeInfoActivity a = Robolectric.buildActivity(ChangeInfoActivity.class,
                new Intent(app, ChangeInfoActivity.class).putExtra("changeInfo", "changeInfo")).setup().get();
        // The activity counts as ready only once a SecurityToken is back in the cache, which the
        // clear above had emptied.
        TestSupport.waitFor(() -> CacheDoubleUtils.getInstance().getString("SecurityToken") != null);
        return a;
    }

    private void pickChain(Activity a, int index) {
        a.findViewById(R.id.change_info_drugstore_editor).performClick();
        TestSupport.waitFor(() -> popup(a, ChangeInfoDrugstoreBottomPopup.class) != null);
        ListView list = popup(a, ChangeInfoDrugstoreBottomPopup.class).findViewById(R.id.stores_list_lv);
        // Position 0 is the list header, so data row index sits at position 1 + index; for example
        // index 2 clicks position 3.
        list.performItemClick(null, 1 + index, 0);
        // A pick removes the popup from the decor view.
        assertNull(popup(a, ChangeInfoDrugstoreBottomPopup.class));
    }

    private void pickStore(Activity a, int index) {
        a.findViewById(R.id.change_info_store_editor).performClick();
        ListView list = popup(a, StoresFullScreenPopup.class).findViewById(R.id.stores_list_lv);
        // Store rows load after the popup opens, so the wait holds until the row at index exists.
        TestSupport.waitFor(() -> rows(list) > index);
        list.performItemClick(null, 1 + index, 0);
        assertNull(popup(a, StoresFullScreenPopup.class));
    }

    /** The upload's loading dialog closes once OSS has answered. */
    private static void waitUploaded() {
        // The latest dialog is taken to be the upload's loading dialog, and it must be showing
        // right after the result is delivered.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        TestSupport.waitFor(() -> !loading.isShowing());
    }

    /**
     * Scans the decor view's children from last to first, so the most recently added popup of that
     * type is returned, or null when none is attached.
     */
    private static <T extends View> T popup(Activity a, Class<T> type) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(decor.getChildAt(i))) {
                return type.cast(decor.getChildAt(i));
            }
        }
        return null;
    }

    private static int rows(ListView list) {
        // The wrapped adapter holds only the data rows, without the header and footer; a list with
        // no adapter yet counts 0.
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }
}
