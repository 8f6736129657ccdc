/*
 * Robolectric tests for the change-name screen opened from personal info's name row. A new name
 * with surrounding spaces is saved without them and shown back once personal info resumes. A blank
 * name, a missing network and a server refusal each leave the screen open.
 */
package com.lordedex.pharmacy.activity;

import static com.lordedex.pharmacy.activity.PersonInfoActivityTest.openPersonInfo;
import static com.lordedex.pharmacy.activity.PersonInfoActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.TestSupport;
import com.lordedex.pharmacy.manager.ProfileManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeNameActivityTest {

    @After
    public void leave() {
        TestSupport.leave();
    }

    /** Personal info's name row followed to the change-name screen; info is left paused behind it. */
    private static ChangeNameActivity openChangeName(ActivityController<PersonInfoActivity> info) {
        info.get().findViewById(R.id.ll_personal_info_name).performClick();
        Intent intent = shadowOf(info.get()).getNextStartedActivity();
        // Info is paused as it would be behind the new screen, so info.resume() later runs its
        // resume path.
        info.pause();
        return Robolectric.buildActivity(ChangeNameActivity.class, intent).setup().get();
    }

    private static void submit(ChangeNameActivity change, String name) {
        ((EditText) change.findViewById(R.id.chang_name_et)).setText(name);
        change.findViewById(R.id.change_sure_btn).performClick();
    }

    @Test
    public void newNameIsSavedAndShownBackInPersonalInfo() {
        ActivityController<PersonInfoActivity> info = openPersonInfo("13900120021");
        ChangeNameActivity change = openChangeName(info);
        // The field opens with the user's current name.
        assertEquals("店员0021", text(change, R.id.chang_name_et));
        // The spaces around the name are trimmed: personal info later shows it without them.
        submit(change, " 王小明 ");
        TestSupport.waitFor(change::isFinishing);
        assertEquals("昵称修改成功", TestSupport.latestToast());

        info.resume();
        // Personal info picks up the new name only after resuming, so the name row is polled.
        TestSupport.waitFor(() -> "王小明".equals(text(info.get(), R.id.personal_name_tv)));
    }

    @Test
    public void blankOfflineAndRefusedNames() {
        ActivityController<PersonInfoActivity> info = openPersonInfo("13900120022");
        ChangeNameActivity change = openChangeName(info);
        int toasts = ShadowToast.shownToastCount();
        submit(change, "   ");
        // A blank name is ignored silently: no toast is added and the screen stays open.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(change.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) change.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        submit(change, "王小明");
        assertEquals("当前没有网络连接", TestSupport.latestToast());
        shadowOf(cm).setActiveNetworkInfo(online);

        // An invalid token makes the server refuse the change; the failure toast arrives later, so
        // it is polled.
        ProfileManager.getInstance().setKeyToken(change, "expired");
        submit(change, "王小明");
        TestSupport.waitFor(() -> "昵称修改失败".equals(TestSupport.latestToast()));
        assertFalse(change.isFinishing());
    }
}
