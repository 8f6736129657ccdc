// Stand-in for XPopup's XPopupUtils (com.lxj.xpopup.util.XPopupUtils): only getWindowHeight is used.
package com.lxj.xpopup.util;

import android.content.Context;

public class XPopupUtils {
    /** Height of the window area in pixels. */
    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
