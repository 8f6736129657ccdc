/*
 * Covers the personal info screen reached from the 我的 tab. It shows the phone, name and store from
 * the settings the gateway answers, and falls back to cached settings when the token has expired.
 * The avatar is changed by camera or album. A tap on the portrait row adds a bottom sheet as its
 * own window, and its button starts an activity for result. The test writes a JPEG where that
 * intent points and delivers the result, then waits for the toast. openPersonInfo and text are
 * public so that other tests can reuse them.
 */
package com.lordedex.pharmacy.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.TestSupport;
import com.lordedex.pharmacy.fragment.MineFragmentTest;
import com.lordedex.pharmacy.manager.ProfileManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;


@RunWith(RobolectricTestRunner.class)
public class PersonInfoActivityTest {

    @After
    public void leave() {
        TestSupport.leave();
    }

    /** The 我的 tab's edit row followed to personal info, once its settings answered. */
    public static ActivityController<PersonInfoActivity> openPersonInfo(String phone) {
        MainActivity main = MineFragmentTest.openMine(phone);
        MineFragmentTest.mine(main, R.id.edit_person_info_rl).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonInfoActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PersonInfoActivity> info = Robolectric.buildActivity(PersonInfoActivity.class, intent).setup();
        // The store text is filled only once the settings answer arrives, so a non-empty value
        // marks the screen as loaded.
        TestSupport.waitFor(() -> text(info.get(), R.id.personal_info_binding_tv).length() > 0);
        return info;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPhoneNameAndStoreFromSettings() {
        PersonInfoActivity info = openPersonInfo("13900120011").get();
        // The gateway builds the name from "店员" and the last four digits of the phone, so
        // 13900120011 gives 店员0011.
        assertEquals("13900120011", text(info, R.id.info_link_tv));
        assertEquals("店员0011", text(info, R.id.personal_name_tv));
        assertEquals("康源大药房·人民路店", text(info, R.id.personal_info_binding_tv));
    }

    @Test
    public void showsCachedSettingsFirstAndAsksForLoginWithoutPhone() {
        MainActivity main = MineFragmentTest.openMine("13900120012");
        // With the token set to "expired" the settings request is rejected with the re-login
        // toast, but the name and store still come from the earlier cached settings.
        ProfileManager.getInstance().setKeyToken(main, "expired");
        // Built without an intent, so nothing beyond the stored profile is passed in.
        PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        TestSupport.waitFor(() -> "登录已失效，请重新登录".equals(TestSupport.latestToast()));
        assertEquals("店员0012", text(info, R.id.personal_name_tv));
        assertEquals("康源大药房·人民路店", text(info, R.id.personal_info_binding_tv));

        // Once the phone is empty, the edit row sends the user to the login screen instead of
        // personal info.
        ProfileManager.getInstance().setPhoneCode(main, "");
        MineFragmentTest.mine(main, R.id.edit_person_info_rl).performClick();
        assertEquals(RegisterAndLoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changesAvatarByCameraThroughOss() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted up front, so the camera button starts the capture straight
        // away instead of showing an explanation.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<PersonInfoActivity> controller = openPersonInfo("13900120013");
        PersonInfoActivity info = controller.get();
        // The current for-result entry is kept, so a new start can be detected by identity rather
        // than by content.
        Object started = shadowOf(info).peekNextStartedActivityForResult();
        ImageView portrait = info.findViewById(R.id.change_info_portrait_iv);
        Drawable before = portrait.getDrawable();
        info.findViewById(R.id.rl_personal_info_portrait).performClick();
        // The bottom sheet is added as a separate window, so it is found in
        // ShadowWindowManagerImpl's views, and the last one is the newest.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(info.getSystemService(WindowManager.class))).getViews();
        windows.get(windows.size() - 1).findViewById(R.id.camera_btn).performClick();
        TestSupport.waitFor(() -> shadowOf(info).peekNextStartedActivityForResult() != started);

        Intent camera = shadowOf(info).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // There is no real camera, so the test writes an 800x600 JPEG at the EXTRA_OUTPUT path
        // after stripping its "/root" prefix to reach the local file.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(out.getPath().substring("/root".length())));
        // A null data intent is passed, so the photo is taken from the output file.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> "头像修改成功".equals(TestSupport.latestToast()));

        // Pausing and resuming reloads the settings, and the portrait then switches to a new
        // BitmapDrawable.
        controller.pause().resume();
        TestSupport.waitFor(() -> portrait.getDrawable() instanceof BitmapDrawable && portrait.getDrawable() != before);
        // The new thumbnail URL is read from the settingsData JSON that the screen stores in
        // CacheDoubleUtils.
        String avatar = JSON.parseObject(CacheDoubleUtils.getInstance().getString("settingsData"))
                .getJSONObject("staff_info").getJSONObject("avatar").getString("thumb");
        // The first file in the cache's takephoto directory is compared byte for byte with what
        // the thumbnail URL serves, proving that this exact file was uploaded.
        File uploaded = new File(info.getCacheDir(), "takephoto").listFiles()[0];
        try (InputStream in = new URL(avatar).openStream()) {
            assertArrayEquals(Files.readAllBytes(uploaded.toPath()), in.readAllBytes());
        }
        // The thumbnail is served by the local gateway on the loopback address.
        assertTrue(avatar.startsWith("http://127.0.0.1:"));
    }

    @Test
    public void failedAvatarUploadClosesItsLoading() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PersonInfoActivity info = openPersonInfo("13900120015").get();
        Object started = shadowOf(info).peekNextStartedActivityForResult();
        info.findViewById(R.id.rl_personal_info_portrait).performClick();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(info.getSystemService(WindowManager.class))).getViews();
        windows.get(windows.size() - 1).findViewById(R.id.camera_btn).performClick();
        TestSupport.waitFor(() -> shadowOf(info).peekNextStartedActivityForResult() != started);
        Intent camera = shadowOf(info).peekNextStartedActivityForResult().intent;
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath().substring("/root".length())));
        // Delivers the camera result inside TestSupport.unreachable; the loading dialog is showing
        // until the upload ends with the failure toast.
        TestSupport.unreachable(() -> {
            shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            TestSupport.waitFor(() -> "头像上传失败，请重新上传".equals(TestSupport.latestToast()));
        });
        // After the failure the loading dialog must be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cameraWithoutPermissionExplainsAndAlbumPickUploads() throws Exception {
        // No permissions are granted here, so the camera path cannot proceed.
        PersonInfoActivity info = openPersonInfo("13900120014").get();
        Object started = shadowOf(info).peekNextStartedActivityForResult();
        info.findViewById(R.id.rl_personal_info_portrait).performClick();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(info.getSystemService(WindowManager.class))).getViews();
        View sheet = windows.get(windows.size() - 1);
        sheet.findViewById(R.id.camera_btn).performClick();
        // A popup with text_span explains the missing permission, and assertSame confirms that no
        // camera intent was started.
        TestSupport.waitFor(() -> info.findViewById(R.id.text_span) != null);
        assertSame(started, shadowOf(info).peekNextStartedActivityForResult());

        // Only the storage permissions are granted, which is enough for the album path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sheet.findViewById(R.id.picture_btn).performClick();
        TestSupport.waitFor(() -> shadowOf(info).peekNextStartedActivityForResult() != started);
        // The explanation popup is gone once the album intent has started.
        assertNull(info.findViewById(R.id.text_span));
        Intent album = shadowOf(info).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File picked = new File(info.getCacheDir(), "picked.jpg");
        ImageIO.write(new BufferedImage(640, 640, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        // The picked file's Uri is returned as the result data, as an album picker would return
        // it.
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        TestSupport.waitFor(() -> "头像修改成功".equals(TestSupport.latestToast()));
    }
}
