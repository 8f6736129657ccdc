/*
 * Keeps one detector per application context and asks ConnectivityManager for the active network
 * on each call, so the answer is never cached.
 */
package com.lordedex.pharmacy.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class InternetConnDetector {

    private static InternetConnDetector instance;
    private final Context mContext;

    // 获取实例，应用上下文变化时重新创建
    public static synchronized InternetConnDetector getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context rebuilds the instance, so the context it holds is the
        // last one passed in.
        if (instance == null || instance.mContext != appContext) {
            instance = new InternetConnDetector(appContext);
        }
        return instance;
    }

    private InternetConnDetector(Context context) {
        mContext = context;
    }

    /**
     * 0 when there is no active connected network, 1 otherwise.
     */
    public int isConnectingToInternet() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Returns an int, not a boolean: 1 only for an active network that reports itself
        // connected.
        return info != null && info.isConnected() ? 1 : 0;
    }
}
