/*
 * Static device checks: reading the IMEI, validating phone numbers through FormateUtil, testing
 * whether two apps are installed, and building the app's user-agent part.
 */
package com.lordedex.pharmacy.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.blankj.utilcode.util.AppUtils;

public class TelephonyUtil {

    // 读不到时返回""
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw without the phone permission; the catch turns that, or a
            // missing service, into "".
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    // 11位大陆手机号
    public static boolean isValidPhone(String phone) {
        return FormateUtil.isPhone(phone);
    }

    // 是否安装了微信
    public static boolean isWeixinAvilible(Context context) {
        return AppUtils.isAppInstalled("com.tencent.mm");
    }

    // 是否安装了支付宝
    public static boolean isAliPayInstalled(Context context) {
        return AppUtils.isAppInstalled("com.eg.android.AlipayGphone");
    }

    /**
     * The app's part of the web view user agent, appended by the callers after "|".
     */
    public static String getNewUserAgent(Context context) {
        // The version name comes from AppUtils, so version 1.2.0 gives "jyb-app/1.2.0".
        return "jyb-app/" + AppUtils.getAppVersionName();
    }
}
