/*
 * Holds the backend base address and every endpoint address built from it. A static initializer
 * picks the base from MainApplication's model: "Debug", "PreRelease" or anything else for the
 * default. A non-null gateway from MainApplication overrides that choice. The endpoint constants
 * are concatenated once when the class loads, so later changes to SERVER never reach them.
 */
package com.lordedex.pharmacy.netapi;

import com.blankj.utilcode.util.LogUtils;
import com.lordedex.pharmacy.application.MainApplication;

public class Urls {
    public static String SERVER = "https://gateway.pharmacy.example";
    static {
        if ("Debug".equals(MainApplication.getInstance().getModel())) {
            SERVER = "https://gateway-test.pharmacy.example";
            LogUtils.e("Debug Urls SERVER == " + SERVER);
        } else if ("PreRelease".equals(MainApplication.getInstance().getModel())) {
            SERVER = "https://gateway-pre.pharmacy.example";
            LogUtils.e("PreRelease Urls SERVER == " + SERVER);
        } else {
            SERVER = "https://gateway.pharmacy.example";
            LogUtils.e("release Urls SERVER == " + SERVER);
        }
        if (MainApplication.getGateway() != null) SERVER = MainApplication.getGateway();
    }
    public static final String URL_TOKEN = SERVER + "/mysession/get_sessionid";//获取token

    public static final String URL_AUTOLOGIN = SERVER + "/user/auto_login";//自动登录

    public static final String URL_FLASH_SIGN_IN = SERVER + "/passport/flash-sign-in";//手机验证码登录注册

    public static final String URL_REGISTER = SERVER + "/passport/sign-in";//立即注册

    public static final String URL_OSS_TICKET = SERVER + "/passport/oss-ticket";//上传图片获取票据信息

    public static final String URL_JYB_ME = SERVER + "/jyb-app/me";//获取用户默认企业ID

    public static final String URL_JYB_COMPANIES = SERVER + "/jyb-app/companies";// 获取用户关联的所有企业

    public static final String URL_JYB_STORES = SERVER + "/jyb-app/stores";//获取企业关联的所有门店

    public static final String URL_JYB_SETTINGS = SERVER + "/jyb-app/settings";//获取用户详情信息

    public static final String URL_JYB_CONFIG = SERVER + "/jyb-app/config";//首页基础信息

    public static final String URL_JYB_SMS = SERVER + "/sms/sms";//通用的验证码请求

    public static final String URL_JYB_REFRESH = SERVER + "/passport/refresh";// 刷新token接口

    public static final String URL_JYB_HOME = SERVER + "/jyb-app/home/new";// 请求首页接口

    /**
     * Ends with an empty factory_id parameter for callers to append the id to, with page fixed at
     * 1 and count at 200.
     */
    public static final String URL_JYB_HOME_PRODUCTS = SERVER + "/jyb-app/home/products?page=1&count=200&factory_id=";// 请求首页产品接口

    public static final String URL_JYB_IMAGE_COPY =  SERVER + "/jyb-app/oss/image/copy";//图片转存
}
