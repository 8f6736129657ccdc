/*
 * Uploads a local file to OSS storage in the background and reports progress, success with a
 * public URL, or failure through a listener tagged with the caller's index. A static block sets
 * the bucket and URL prefix from the application's model, choosing test or production values, and
 * uses the gateway as endpoint when one is set. Each upload runs an RxJava chain on the io
 * scheduler. The chain fetches the shared client from getOSS, which refreshes its credentials from
 * Config, then builds a put request under a generated object key and starts it asynchronously. The
 * object key joins the dir folder, the current date, 20 random characters, the user id and an .mp3
 * extension.
 */
package com.lordedex.pharmacy.ossupimage;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.lordedex.pharmacy.application.MainApplication;
import com.lordedex.pharmacy.manager.AndroidScheduler;
import com.lordedex.pharmacy.manager.ProfileManager;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class OssAudioManager {

    /**
     * One client reused by every upload through this manager; it stays null until getOSS first
     * runs.
     */
    private OSS mOSS;

    private static OssAudioManager mInstance;

    public static OssAudioManager getInstance() {
        if(mInstance == null) {
            synchronized (OssAudioManager.class) {
                mInstance = new OssAudioManager();
            }
        }
        return mInstance;
    }

    /**
     * The static block below overwrites this when the class loads; production keeps the same
     * value.
     */
    public static String bucketName = "storage-demo";
    public static String endpoint = "https://oss-cn-hangzhou.aliyuncs.com";

    /**
     * Built on the first upload only; each later upload gives it the credentials now in the cache.
     * Synchronized, so uploads started together share one client. Timeouts are in milliseconds:
     * 15 * 1000 = 15 seconds.
     */
    private synchronized OSS getOSS(Context context) {
        if(mOSS == null) {
            OSSCredentialProvider credentialProvider = Config.newCustomSignerCredentialProvider(context);

            ClientConfiguration conf = new ClientConfiguration();

            conf.setConnectionTimeout(15 * 1000); // 连接超时15秒

            conf.setSocketTimeout(15 * 1000); // socket超时15秒

            conf.setMaxConcurrentRequest(5); // 最大并发请求数5个

            conf.setMaxErrorRetry(2); // 失败后最大重试次数2次

            mOSS = new OSSClient(context, endpoint, credentialProvider, conf);
        } else {
            mOSS.updateCredentialProvider(Config.newCustomSignerCredentialProvider(context));
        }
        return mOSS;
    }

    /**
     * Each callback carries the index passed to upload, so one listener can tell several parallel
     * uploads apart.
     */
    public interface OnUploadListener {
        void onSuccess(int index, String path, String url);
        void onProgress(int index, long current, long total);
        void onFailure(int index);
    }

    /**
     * Folder placed in front of every generated object key.
     */
    public static String dir = "temp/";

    /**
     * Base of the URL handed to onSuccess; the block below rebuilds it from bucketName so the two
     * stay in step.
     */
    public static String prefix = "https://storage-demo.oss-hangzhou.aliyuncs.com/";
    static {
        if("Debug".equals(MainApplication.getInstance().getModel())){
            bucketName = "storage-demo-test";
            prefix = "https://" + bucketName + ".oss-cn-hangzhou.aliyuncs.com/";
        }else {
            //生产
            bucketName = "storage-demo";
            prefix = "https://" + bucketName + ".oss-cn-hangzhou.aliyuncs.com/";
        }
        // endpoint keeps its default only when getGateway returns null; prefix does not depend on
        // it.
        if (MainApplication.getGateway() != null) endpoint = MainApplication.getGateway();
    }

    public void upload(Context context, final int index, final String path, final OnUploadListener onUploadListener) {
        Observable.just(context)
                .map(new Function<Context, OSS>() {
                    @Override
                    public OSS apply(Context context) throws Exception {
                        // Runs on the io scheduler, keeping the synchronized client setup and
                        // credential refresh off the main thread.
                        return getOSS(context);
                    }
                })
                .map(new Function<OSS, String>() {
                    @Override
                    public String apply(OSS oss) throws Exception {
                        final File file = new File(path);
                        // A fresh key is generated for each upload, and the file is given by its
                        // absolute path.
                        PutObjectRequest put = new PutObjectRequest(bucketName, dir + getUUIDByRules32Image(), file.getAbsolutePath());

                        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                            @Override
                            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                                if (onUploadListener == null) {
                                    return;
                                }
                                onUploadListener.onProgress(index, currentSize, totalSize);
                            }
                        });

                        // asyncPutObject starts the transfer and returns at once. The listener is
                        // called from these SDK callbacks rather than through the Observable, so
                        // the observeOn below does not decide their thread.
                        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                            @Override
                            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                if (onUploadListener == null) {
                                    return;
                                }

                                String suffix = request.getObjectKey();
                                // The URL is prefix plus the request's object key, for example
                                // prefix + "temp/yyyy-MM-dd/" + 20 random characters + user id +
                                // ".mp3".
                                onUploadListener.onSuccess(index, path, prefix + suffix);
                            }

                            @Override
                            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                                // Either exception may be null, so each is checked before
                                // printing; the listener gets only the index, not the cause.
                                if (serviceException != null) {
                                    serviceException.printStackTrace();
                                }
                                if (clientException != null) {
                                    clientException.printStackTrace();
                                }

                                if (onUploadListener == null) {
                                    return;
                                }
                                onUploadListener.onFailure(index);
                            }
                        });
                        // The emitted path goes to an empty subscribe, so results reach the caller
                        // only through the listener.
                        return file.getAbsolutePath();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidScheduler.mainThread())
                .subscribe();
    }

    // 生成对象名：日期/20位随机字符+用户ID.mp3
    public static String getUUIDByRules32Image(){
        String val = "";
        Random random = null;
        StringBuffer chars = null;
        String sourse;
        int length;
        int start;
        int end;
        try {
            chars = new StringBuffer();
            sourse = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            length = 20;
            random = new Random();
            for(int i=0;i<length;i++ ){
                // nextInt(62) yields 0 to 61, one index for each character of the 62-character
                // source, and substring(start, start + 1) takes that single character.
                start= random.nextInt(62);
                end= start+1;
                String s = sourse.substring(start, end);
                chars.append(s);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        if(chars==null){
            return "getUUIDByRules32Image.mp3";
        }
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        // Formats in the device's default time zone, so the date folder follows local time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = sdf.format(date);
        String uid = ProfileManager.getInstance().getKeyUserId(MainApplication.getContext());
        // The user id follows the random part directly: with id 42, the key reads yyyy-MM-dd/,
        // then 20 random characters, then 42.mp3.
        val = currentDate + "/" + chars+uid;
        val = val+".mp3";
        return val;
    }
}
