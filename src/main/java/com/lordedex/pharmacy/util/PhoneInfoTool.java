/*
 * Static getters for device facts read straight from Locale and Build; the language is the default
 * locale's language code, such as "zh" or "en".
 */
package com.lordedex.pharmacy.util;

import android.os.Build;

import java.util.Locale;

public class PhoneInfoTool {

    // 系统语言
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    // 手机型号
    public static String getSystemModel() {
        return Build.MODEL;
    }

    // 手机品牌
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    // 系统版本
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
