// Stand-in for OkGo's HttpUtils (com.lzy.okgo.utils.HttpUtils): only runOnUiThread is used.
package com.lzy.okgo.utils;

import com.lzy.okgo.OkGo;

public class HttpUtils {
    /** Posts the runnable to the main thread. */
    public static void runOnUiThread(Runnable runnable) {
        OkGo.getInstance().getDelivery().post(runnable);
    }
}
