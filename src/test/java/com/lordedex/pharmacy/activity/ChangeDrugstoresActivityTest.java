/*
 * Robolectric tests for the change-store screen reached from personal info. Each test opens
 * personal info for its own phone number, follows the store row to ChangeDrugstoresActivity, and
 * drives its chain picker, store picker and commit button. The first test saves a new chain and
 * store. It checks the toast, the cache entries that commit writes and clears, and that personal
 * info shows the new store once it resumes. The second test walks the commit checks in order and
 * the rule that a store needs a chain.
 */
package com.lordedex.pharmacy.activity;

import static com.lordedex.pharmacy.activity.PersonInfoActivityTest.openPersonInfo;
import static com.lordedex.pharmacy.activity.PersonInfoActivityTest.text;
import static com.lordedex.pharmacy.fragment.MineFragmentTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.blankj.utilcode.util.CacheDoubleUtils;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChangeDrugstoresActivityTest {

    @After
    public void leave() {
        TestSupport.leave();
    }

    /** Personal info's store row followed to the change-store screen; info is left paused behind it. */
    private static ChangeDrugstoresActivity openChangeStore(ActivityController<PersonInfoActivity> info) {
        info.get().findViewById(R.id.personal_info_binding_drugstore_layout).performClick();
        // The click only records the intent; Robolectric does not launch the activity, so the test
        // checks the target class and builds the activity from that same intent.
        Intent intent = shadowOf(info.get()).getNextStartedActivity();
        assertEquals(ChangeDrugstoresActivity.class.getName(), intent.getComponent().getClassName());
        // Info is paused as it would be behind the new screen, so the later info.resume() runs its
        // resume path as on returning.
        info.pause();
        return Robolectric.buildActivity(ChangeDrugstoresActivity.class, intent).setup().get();
    }

    /** Taps the row showing text in the open picker's list, once the list shows it. */
    private static void pick(ChangeDrugstoresActivity change, String text) {
        // Both the list view and the wanted row may still be missing when the picker has just been
        // tapped, so the wait covers both before the row is looked up.
        TestSupport.waitFor(() -> change.findViewById(R.id.stores_list_lv) != null
                && find(change.findViewById(R.id.stores_list_lv), text) != null);
        ListView list = change.findViewById(R.id.stores_list_lv);
        View row = find(list, text);
        // The position is taken from the row view itself, so header rows in the list are allowed
        // for.
        list.performItemClick(row, list.getPositionForView(row), 0);
        // A pick closes the picker and takes its list out of the view tree; waiting for that means
        // the next assertions read the editors after the pick is applied.
        TestSupport.waitFor(() -> change.findViewById(R.id.stores_list_lv) == null);
    }

    @Test
    public void newChainAndStoreAreSavedAndShownBackInPersonalInfo() {
        ActivityController<PersonInfoActivity> info = openPersonInfo("13900120031");
        ChangeDrugstoresActivity change = openChangeStore(info);
        // The screen opens already filled with the user's current chain and store.
        assertEquals("康源大药房连锁", text(change, R.id.change_info_drugstore_editor));
        assertEquals("康源大药房·人民路店", text(change, R.id.change_info_store_editor));
        TestSupport.assertAtRest(change.findViewById(R.id.home_xlist_lv), false);

        change.findViewById(R.id.change_info_drugstore_editor).performClick();
        pick(change, "仁和堂医药连锁");
        assertEquals("仁和堂医药连锁", text(change, R.id.change_info_drugstore_editor));
        // Choosing another chain empties the store field, so a store has to be picked again from
        // the new chain's list.
        assertEquals("", text(change, R.id.change_info_store_editor));
        change.findViewById(R.id.change_info_store_editor).performClick();
        pick(change, "仁和堂·南门店");
        assertEquals("仁和堂·南门店", text(change, R.id.change_info_store_editor));

        // the home tab's factory tabs (otc among them) and a factory picked on the otc tab
        TestSupport.waitFor(() -> CacheDoubleUtils.getInstance().getString("project_factories_data_array") != null
                && CacheDoubleUtils.getInstance().getString("otc") != null);
        // A picked product id is stored by hand so the test can show that commit clears it
        // together with the otc entry.
        CacheDoubleUtils.getInstance().put("otc_home_product_id", "3");
        change.findViewById(R.id.commit_btn).performClick();
        TestSupport.waitFor(change::isFinishing);
        assertEquals("门店修改成功", TestSupport.latestToast());
        // A successful commit finishes the screen, writes the change_flag marker and drops the otc
        // tab data and its product id from the cache.
        assertEquals("change_flag", CacheDoubleUtils.getInstance().getString("change_flag"));
        assertNull(CacheDoubleUtils.getInstance().getString("otc"));
        assertNull(CacheDoubleUtils.getInstance().getString("otc_home_product_id"));

        info.resume();
        // Personal info picks up the new store only after resuming, so the binding row is polled
        // until it shows it.
        TestSupport.waitFor(() -> "仁和堂·南门店".equals(text(info.get(), R.id.personal_info_binding_tv)));
    }

    @Test
    public void checksNetworkChainAndStore() {
        ChangeDrugstoresActivity change = openChangeStore(openPersonInfo("13900120032"));
        ConnectivityManager cm = (ConnectivityManager) change.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, commit fails the connectivity check before any field is
        // examined.
        shadowOf(cm).setActiveNetworkInfo(null);
        change.findViewById(R.id.commit_btn).performClick();
        assertEquals("当前没有网络连接", TestSupport.latestToast());
        shadowOf(cm).setActiveNetworkInfo(online);

        ((EditText) change.findViewById(R.id.change_info_store_editor)).setText("");
        change.findViewById(R.id.commit_btn).performClick();
        // Only the store is empty here, so its message shows; with both fields empty below, the
        // chain message shows instead, which puts the chain check ahead of the store check.
        assertEquals("请选择所在门店", TestSupport.latestToast());
        ((EditText) change.findViewById(R.id.change_info_drugstore_editor)).setText("");
        change.findViewById(R.id.commit_btn).performClick();
        assertEquals("请选择所在连锁", TestSupport.latestToast());
        change.findViewById(R.id.change_info_store_editor).performClick();
        // Tapping the store field with no chain chosen asks for a chain first instead of opening
        // the picker.
        assertEquals("请先选择所在连锁", TestSupport.latestToast());
        // None of the failed checks closes the screen.
        assertFalse(change.isFinishing());
    }
}
