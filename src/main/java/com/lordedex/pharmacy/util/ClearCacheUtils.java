/*
 * Logs the user out locally. Every session, link, flag and selection value kept by ProfileManager
 * is overwritten with an empty string, except the login flag, which becomes "0". Named cache
 * entries are then removed, and finally the whole memory-plus-disk cache and the disk cache are
 * wiped.
 */
package com.lordedex.pharmacy.util;

import android.content.Context;

import com.blankj.utilcode.util.CacheDiskStaticUtils;
import com.blankj.utilcode.util.CacheDoubleStaticUtils;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.LogUtils;
import com.lordedex.pharmacy.manager.ProfileManager;

public class ClearCacheUtils {

    public static void clearCache(Context context ){

        //清除登录信息
        ProfileManager.getInstance().setPhoneCode(context, "");
        ProfileManager.getInstance().setKeyCodeType(context, "");
        ProfileManager.getInstance().setKeyToken(context, "");
        ProfileManager.getInstance().setKeyUserId(context, "");
        // "0" is the logged-out value; the sign-in flow writes "1".
        ProfileManager.getInstance().setLoginFlag(context, "0");
        ProfileManager.getInstance().setLoginKey(context, "");

        //清除药店选中信息
        ProfileManager.getInstance().setKeyPharmaryFlag(context, "");
        //链接更新
        ProfileManager.getInstance().setKeyLipeiUrl(context, "");
        ProfileManager.getInstance().setKeyJiankangUrl(context, "");
        ProfileManager.getInstance().setKeyToubaoUrl(context, "");
        ProfileManager.getInstance().setKeyTiaokuanUrl(context, "");
        ProfileManager.getInstance().setKeyTongyiUrl(context, "");
        //重置筛选标志
        ProfileManager.getInstance().setKeySearchFlag(context, "");
        //试用版本
        ProfileManager.getInstance().setVersionFlag(context, "");
        //VIP信息
        ProfileManager.getInstance().setKeyVipCheckFlag(context, "");
        //快捷覆盖三方
        ProfileManager.getInstance().setKeyQuickCoverThirdFlag(context, "");
        //首页数字标记
        ProfileManager.getInstance().setKeyCountFlag(context, "");
        //激活时间戳
        ProfileManager.getInstance().setKeyActMark(context, "");
        ProfileManager.getInstance().setKeyPushClerkId(context, "");

        // These keys are removed one by one from the CacheDoubleUtils instance before the static
        // caches are cleared below.
        CacheDoubleUtils.getInstance().remove("realName");
        CacheDoubleUtils.getInstance().remove("idCard");
        CacheDoubleUtils.getInstance().remove("isRealName");
        CacheDoubleUtils.getInstance().remove("settingsData");

        ProfileManager.getInstance().setKeyPharmacySelected(context,"");
        ProfileManager.getInstance().setKeyStaffUserId(context, "");
        ProfileManager.getInstance().setKeyPermissionFlag(context, "");

        // 清除所有DoubleCache缓存
        CacheDoubleStaticUtils.clear();
        // 清除所有DiskCache缓存
        CacheDiskStaticUtils.clear();

        LogUtils.e("========清空缓存相关信息========");
    }
}
