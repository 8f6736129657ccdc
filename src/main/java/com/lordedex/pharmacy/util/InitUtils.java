package com.lordedex.pharmacy.util;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.umeng.commonsdk.UMConfigure;

/**
 * Starts the SDKs that wait for the user's consent to the privacy policy (JPush, Umeng). Only the
 * first call does the work.
 */
public class InitUtils {

    private static boolean isInit;

    public static synchronized void init(Context context) {
        if (isInit) {
            return;
        }
        isInit = true;
        Context appContext = context.getApplicationContext();
        JPushInterface.init(appContext);
        // appkey与渠道取自清单的UMENG_APPKEY、UMENG_CHANNEL
        UMConfigure.init(appContext, UMConfigure.DEVICE_TYPE_PHONE, null);
    }
}
