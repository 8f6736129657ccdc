/*
 * Supplies bucket and server settings and credential providers to the upload managers in this
 * package. A static block replaces the field defaults when the class loads. It picks test values
 * when the application's model is "Debug" and production values otherwise. Both provider factories
 * read the key id, secret and token from the CacheDoubleUtils cache under fixed keys, so those
 * entries must be stored before an upload asks for credentials. The signer variant signs request
 * content with the cached id and secret, while the STS variant wraps id, secret and token and
 * falls back to empty strings on any exception.
 */
package com.lordedex.pharmacy.ossupimage;

import android.content.Context;

import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.LogUtils;
import com.lordedex.pharmacy.application.MainApplication;

import java.io.IOException;

import org.json.JSONException;

public class Config {


    // STS服务器地址
    public static String STS_SERVER_URL = "http://*.*.*.*:*/sts/getsts";

    // bucket name
    public static String BUCKET_NAME = "storage-demo";

    static {
        // Calling equals on the literal means a null model takes the production branch instead of
        // throwing.
        if("Debug".equals(MainApplication.getInstance().getModel())){
            //测试
            STS_SERVER_URL = "https://gateway-test.pharmacy.example";
            BUCKET_NAME = "storage-demo-test";
        }else {
            //生产
            STS_SERVER_URL = "https://gateway.pharmacy.example";
            BUCKET_NAME = "storage-demo";
        }
    }

    // oss endpoint
    public static final String OSS_ENDPOINT = "https://oss-cn-hangzhou.aliyuncs.com";


    /**
     * 用缓存的AccessKey对内容加签
     */
    public static OSSCredentialProvider newCustomSignerCredentialProvider() {
        // The cache is read inside signContent, once per signing, so newly stored keys apply to
        // the next request without building a new provider.
        return new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String content) {
                String mAccessKeySecret = CacheDoubleUtils.getInstance().getString("AccessKeySecret");
                String mAccessKeyId = CacheDoubleUtils.getInstance().getString("AccessKeyId");

                String mSecurityToken = CacheDoubleUtils.getInstance().getString("SecurityToken");
                return OSSUtils.sign(mAccessKeyId, mAccessKeySecret, content);
            }
        };
    }

    /**
     * 用缓存的STS凭证创建凭证提供者，出错时返回空凭证
     */
    public static OSSCredentialProvider newCustomSignerCredentialProvider(Context context) {
        OSSStsTokenCredentialProvider credentialProvider = null;
        try {
            String mExpiration = CacheDoubleUtils.getInstance().getString("Expiration");
            String mAccessKeySecret = CacheDoubleUtils.getInstance().getString("AccessKeySecret");
            String mAccessKeyId = CacheDoubleUtils.getInstance().getString("AccessKeyId");

            String mSecurityToken = CacheDoubleUtils.getInstance().getString("SecurityToken");
            LogUtils.e("AccessKeyId==" + mAccessKeyId);

            // The cached values are passed on unchecked, so a missing entry is not detected at
            // this point.
            credentialProvider =  new OSSStsTokenCredentialProvider(mAccessKeyId,
                    mAccessKeySecret, mSecurityToken);
            LogUtils.e("---------AccessKeyId-------" + credentialProvider.getAccessKeyId());
            // Any exception from this call lands in the catch below and replaces the provider with
            // empty credentials; the token it returns is not kept.
            getOssFederationToken();

        } catch (Exception e) {
            OSSLog.logError(e.toString());
            LogUtils.e("e.toString() == " + e.toString());
            e.printStackTrace();

            // Returning a provider built from empty strings rather than null means getOSS always
            // has a non-null provider to hand to the client.
            credentialProvider =  new OSSStsTokenCredentialProvider("","","");
        }
        return credentialProvider;
    }

    /**
     * Builds a token from the same cached entries plus the expiration string, logging expiration
     * and key id first.
     */
    private static OSSFederationToken getOssFederationToken() throws IOException, JSONException {
        String mExpiration = CacheDoubleUtils.getInstance().getString("Expiration");
        String mAccessKeySecret = CacheDoubleUtils.getInstance().getString("AccessKeySecret");
        String mAccessKeyId = CacheDoubleUtils.getInstance().getString("AccessKeyId");

        String mSecurityToken = CacheDoubleUtils.getInstance().getString("SecurityToken");
        LogUtils.e("Expiration == " + mExpiration);
        LogUtils.e("AccessKeyId == " + mAccessKeyId);


        return new OSSFederationToken(mAccessKeyId,mAccessKeySecret,mSecurityToken,mExpiration);
    }
}
