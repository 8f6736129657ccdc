// Stand-in for the Umeng WeChat share SDK's WXCallbackActivity (com.umeng.socialize.weixin.view); the SDK is
// not served here and no WeChat is reached. The activity WeChat returns to: a(b) takes a response and,
// with nothing of Umeng's to hand it to, closes the activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

import com.umeng.weixin.umengwx.b;

public class WXCallbackActivity extends Activity {

    public void a(b resp) {
        finish();
    }
}
