// Stand-in for the JPush push service client (cn.jpush.android.api.JPushInterface), which is not served
// here and whose service this host can't reach. setAlias keeps the alias in the app's
// SharedPreferences file "JPushInterface" (key "alias", with "sequence") and sends nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /** Starts the push client; there is no push service to reach, so nothing starts. */
    public static void init(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        context.getSharedPreferences("JPushInterface", Context.MODE_PRIVATE).edit()
                .putString("alias", alias)
                .putInt("sequence", sequence)
                .apply();
    }
}
