// Stand-in for the Umeng WeChat share SDK's response class com.umeng.weixin.umengwx.b (its short name is
// the SDK's own; the SDK is not served here). A response handed back from WeChat; a is its error code.
package com.umeng.weixin.umengwx;

public class b {

    public int a;
}
