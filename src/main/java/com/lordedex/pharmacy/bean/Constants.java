/*
 * Shares one static WeChat API object; it is null until assigned.
 */
package com.lordedex.pharmacy.bean;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public class Constants {
    // 微信接口，MainActivity中创建并注册
    public static IWXAPI wx_api;
}
