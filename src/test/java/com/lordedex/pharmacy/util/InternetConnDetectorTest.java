/*
 * isConnectingToInternet returns nonzero with Robolectric's default active network. It returns
 * zero both for a network that reports DISCONNECTED and for no active network at all.
 */
package com.lordedex.pharmacy.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class InternetConnDetectorTest {

    @Test
    public void zeroOnlyWithoutAConnectedNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertNotEquals(0, InternetConnDetector.getInstance(context).isConnectingToInternet());

        // This Wi-Fi network is marked available but has state DISCONNECTED, so being available
        // alone still gives zero.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(0, InternetConnDetector.getInstance(context).isConnectingToInternet());

        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, InternetConnDetector.getInstance(context).isConnectingToInternet());
    }
}
