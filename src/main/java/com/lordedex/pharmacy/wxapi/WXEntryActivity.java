/*
 * Handles the replies WeChat sends back to the app. onCreate passes the launching intent to the
 * shared API object in Constants, which calls back onReq or onResp on this activity. For a sign-in
 * reply, onResp logs the outcome, caches a non-empty auth code under the key "authCode" and closes
 * the activity. The override of the inherited single-letter callback only adds logging before
 * deferring to the superclass.
 */
package com.lordedex.pharmacy.wxapi;

import android.os.Bundle;
import android.text.TextUtils;

import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lordedex.pharmacy.bean.Constants;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.socialize.weixin.view.WXCallbackActivity;
import com.umeng.weixin.umengwx.b;
import com.umeng.weixin.umengwx.i;

/**
 * 描述：微信回调
 */
public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // An exception from the superclass setup is logged instead of thrown, so the intent
            // below is still handled.
            super.onCreate(savedInstanceState);
        } catch (Exception e) {

            LogUtils.e("e.getMessage()==" + e.getMessage());
        }
        // Passing this as the handler is what routes the reply to onReq or onResp.
        Constants.wx_api.handleIntent(getIntent(), this);
    }

    @Override
    public void a(b baseResp) {
        // Both branches call the superclass, so the logging is the only added behaviour.
        if (baseResp instanceof i) {

            i weChatBaseResp= (i) baseResp;

            LogUtils.e("i.e code==" + weChatBaseResp.e);
            LogUtils.e("b.a code ==" + baseResp.a);
            super.a(baseResp);
        } else {
            super.a(baseResp);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        //微信发送的请求将回调到onReq方法
    }

    @Override
    public void onResp(BaseResp resp) {
        // Replies of any other type are ignored and the activity stays open.
        if (ConstantsAPI.COMMAND_SENDAUTH == resp.getType()) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    LogUtils.e("WXTest","onResp ERR_AUTH_DENIED");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    LogUtils.e("WXTest","onResp ERR_USER_CANCEL ");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    LogUtils.e("WXTest","onResp OK");
                    // A success reply of another class stores nothing but still closes the
                    // activity.
                    if (resp instanceof SendAuth.Resp) {
                        // 用户换取access_token的code，仅在ErrCode为0时有效
                        SendAuth.Resp response = (SendAuth.Resp)resp;

                        String state = response.state;
                        String transaction = response.transaction;

                        String authCode =  response.code;
                        LogUtils.e("authCode received");

                        // An empty or null code shows a toast and closes the activity without
                        // storing a code.
                        if(TextUtils.isEmpty(authCode)){
                            ToastUtils.showLong("授权失败，请稍后重试");
                            finish();
                            return;
                        }

                        CacheDoubleUtils.getInstance().put("authCode",authCode);
                    }
                    finish();
                    break;
                default:
                    // Any other error code is logged with its value, and the activity closes
                    // without caching anything.
                    LogUtils.e("WXTest","onResp default errCode "+resp.errCode);
                    finish();
                    break;
            }
        }
    }
}
