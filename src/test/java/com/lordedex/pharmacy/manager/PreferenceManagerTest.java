/*
 * Checks PreferenceManager's period records. putPeriod stores a lifetime for a key, and
 * checkPeriod tells whether that key's period is still valid; a key that was never put, or whose
 * lifetime has run out, reports false, while Constants.TIME_FOREVER never runs out.
 */
package com.lordedex.pharmacy.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerTest {

    @Test
    public void periodsExpireUnlessForever() throws InterruptedException {
        PreferenceManager prefs = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(prefs.checkPeriod("key_product_list"));

        prefs.putPeriod("key_product_list", Constants.TIME_FOREVER);
        prefs.putPeriod("key_search_vip_list", Constants.TIME_MINUTE);
        // Giving the clerk key a lifetime of 5 means the 20 ms sleep below outlasts it, while the
        // minute and forever periods still hold.
        prefs.putPeriod("key_clerk_info_list", 5);
        assertTrue(prefs.checkPeriod("key_search_vip_list"));

        Thread.sleep(20);
        assertFalse(prefs.checkPeriod("key_clerk_info_list"));
        assertTrue(prefs.checkPeriod("key_search_vip_list"));
        assertTrue(prefs.checkPeriod("key_product_list"));
    }

    @Test
    public void periodRecordsLeaveTheSameNamedStringsAlone() {
        Context context = RuntimeEnvironment.getApplication();
        ProfileManager.getInstance().setKeyUserPhoneNumber(context, "13800000000");
        // A period stored under the same key as the saved phone number must not overwrite it, so
        // the phone number still reads back unchanged.
        PreferenceManager.getInstance(context).putPeriod(GlobalValueManager.KEY_PHONE_NUMBER, Constants.TIME_FOREVER);
        assertEquals("13800000000", ProfileManager.getInstance().getKeyUserPhoneNumber(context));
    }
}
