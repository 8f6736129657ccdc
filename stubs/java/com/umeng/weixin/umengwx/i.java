// Stand-in for the Umeng WeChat share SDK's class com.umeng.weixin.umengwx.i (its short name is the SDK's
// own; the SDK is not served here): the response kind that WXEntryActivity logs itself; e is its code.
package com.umeng.weixin.umengwx;

public class i extends b {

    public String e;
}
