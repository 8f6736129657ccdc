/*
 * Scans codes with a ZXingView camera preview, and on a non-empty result opens
 * WebViewThirdActivity with a scan-list URL that carries the result, choosing the host from the
 * application's model string. The camera and recognition are started in onStart and onResume and
 * stopped in onStop, while onDestroy releases the view and ends the EventBus registration made in
 * onCreate. Decoding from an image takes a second path: the album button runs wrCheckPermissions,
 * a granted storage permission leads to a TakePhoto gallery pick with crop and compression, and
 * takeSuccess hands the compressed file to decodeQRCode, whose text returns through
 * onScanQRCodeSuccess. The two permission checks share basePopupView, storing the popup they show
 * and dismissing it once a later check succeeds.
 */
package com.lordedex.pharmacy.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.gyf.immersionbar.ImmersionBar;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.activity.webview.WebViewThirdActivity;
import com.lordedex.pharmacy.application.MainApplication;
import com.lordedex.pharmacy.pop.PersionSmallCenterPopup;
import com.lordedex.pharmacy.pop.PersionWRSmallCenterPopup;
import com.lordedex.pharmacy.util.InternetConnDetector;
import com.lordedex.pharmacy.util.UriTools;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements QRCodeView.Delegate so ZXingView reports decoded text, camera-open errors and
 * brightness changes here; one click listener serves the toolbar and the scanner-control buttons.
 */
public class TestScanActivity extends TakePhotoActivity implements QRCodeView.Delegate, View.OnClickListener {
    private static final String TAG = "TestScanActivity";
    private ZXingView mZXingView;
    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;
    /**
     * Camera permission checked by checkPermissions when the activity is created.
     */
    private String[] permissions = {Manifest.permission.CAMERA};
    /**
     * Storage read/write permissions that must both be granted before a gallery image is picked.
     */
    private String[] wrPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Popup last shown by a failed permission check; each failed check replaces it, and a later
     * granted check with a network connection dismisses it.
     */
    private BasePopupView basePopupView;
    private TextView toolbar_photo_album;
    private TextView toolbar_title;
    private ImageButton back_ib;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_scan);

        RelativeLayout title_rl = findViewById(R.id.title_rl);
        back_ib = findViewById(R.id.back_ib);
        back_ib.setOnClickListener(this);

        toolbar_photo_album = findViewById(R.id.toolbar_photo_album);
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_photo_album.setOnClickListener(this);
        toolbar_title.setOnClickListener(this);

        mZXingView = findViewById(R.id.zxingview);
        // Decode results, camera-open errors and brightness changes are delivered to this
        // activity's Delegate methods.
        mZXingView.setDelegate(this);

        // titleBar(title_rl) lets ImmersionBar offset the title layout so it sits clear of the
        // transparent status bar.
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏
                .flymeOSStatusBarFontColor(R.color.white)
                .navigationBarColor(R.color.white)
                .titleBar(title_rl)
                .init();

        // Only shows a popup when CAMERA is missing; the camera is still started in onStart either
        // way.
        checkPermissions();

        //注册Eventbus
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        // Order matters: the preview starts first, then the style and the QR-only decode type are
        // set, so startSpotAndShowRect begins recognition with them.
        super.onStart();
        mZXingView.startCamera(); // 打开摄像头开始预览，但是并未开始识别
        mZXingView.changeToScanQRCodeStyle();
        mZXingView.setType(BarcodeType.ONLY_QR_CODE, null);
        mZXingView.startSpotAndShowRect(); // 显示扫描框并开始识别
    }

    /**
     * 打开图库
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        // Only the "get_sd_permission" string starts a gallery pick; any other String posted on
        // the bus is ignored. ThreadMode.MAIN runs this on the main thread.
        if ("get_sd_permission".equals(event)) {
            try {
                TakePhoto takePhoto = getTakePhoto();
                // Each pick targets a new file named by the current millisecond under
                // Pictures/temp, e.g. temp/<millis>.jpg, so earlier crops are not overwritten.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp/" + System.currentTimeMillis() + ".jpg");
                // Creates Pictures/temp on first use so the crop output has a directory to be
                // written into.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                Uri imageUri = Uri.fromFile(file);
                // Compression is enabled before the pick so takeSuccess receives a compressed
                // path.
                configCompress(takePhoto);
                // Opens the gallery and crops the chosen image into imageUri; the outcome returns
                // through takeSuccess or takeFail.
                takePhoto.onPickFromGalleryWithCrop(imageUri, getCropOptions());
            } catch (Exception e) {

            }
        }
    }

    /**
     * 检查权限
     */
    private void checkPermissions() {
        // Granted: on the next main-loop pass, toasts when offline, otherwise dismisses any
        // earlier popup. Not granted: shows the camera-permission popup.
        boolean isGranted = PermissionUtils.isGranted(permissions);
        if (isGranted) {
            // A zero delay still defers the runnable until the current main-thread message, here
            // onCreate, has finished.
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            int isConnect = InternetConnDetector.getInstance(mContext)
                                    .isConnectingToInternet();
                            // A result of 0 is treated as no connection; returning early leaves
                            // any earlier popup showing.
                            if (isConnect == 0) {
                                ToastUtils.showShort("当前没有网络连接");
                                return;
                            }
                            if (basePopupView != null)
                                basePopupView.dismiss();
                        }
                    }
                    , 0);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The new popup is stored in basePopupView so a later granted check can
                        // dismiss it.
                        basePopupView = new XPopup.Builder(mContext)
                                .dismissOnBackPressed(true) //按返回键关闭弹窗
                                .dismissOnTouchOutside(false) //点击外部不关闭弹窗
                                .asCustom(new PersionSmallCenterPopup(mContext, "", "", "forceUpdate"));
                        basePopupView.show();


                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * 检查读写权限
     */
    private void wrCheckPermissions() {
        // Same shape as checkPermissions but for storage; when granted and online it starts the
        // gallery pick itself, with the same steps onEvent runs for "get_sd_permission".
        boolean isGranted = PermissionUtils.isGranted(wrPermissions);
        if (isGranted) {
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            int isConnect = InternetConnDetector.getInstance(mContext)
                                    .isConnectingToInternet();
                            if (isConnect == 0) {
                                ToastUtils.showShort("当前没有网络连接");
                                return;
                            }

                            try {
                                TakePhoto takePhoto = getTakePhoto();
                                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp/" + System.currentTimeMillis() + ".jpg");
                                if (!file.getParentFile().exists()) {
                                    file.getParentFile().mkdirs();
                                }
                                Uri imageUri = Uri.fromFile(file);
                                configCompress(takePhoto);
                                takePhoto.onPickFromGalleryWithCrop(imageUri, getCropOptions());
                            } catch (Exception e) {

                            }

                            // Reached after the pick attempt whether or not it threw, so any
                            // earlier storage popup is closed.
                            if (basePopupView != null)
                                basePopupView.dismiss();
                        }
                    }
                    , 0);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Uses the storage-permission popup variant rather than the camera one.
                        basePopupView = new XPopup.Builder(mContext)
                                .dismissOnBackPressed(true) //按返回键关闭弹窗
                                .dismissOnTouchOutside(false) //点击外部不关闭弹窗
                                .asCustom(new PersionWRSmallCenterPopup(mContext, "", "", "forceUpdate"));
                        basePopupView.show();

                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // Runs after onStart on every resume; startSpotAndShowRect is called both before and after
        // the type is set, so the last call decodes with the QR-only type.
        super.onResume();
        mZXingView.startCamera(); // 打开摄像头开始预览，但是并未开始识别
        mZXingView.startSpotAndShowRect();
        mZXingView.changeToScanQRCodeStyle();
        mZXingView.setType(BarcodeType.ONLY_QR_CODE, null);
        mZXingView.startSpotAndShowRect(); // 显示扫描框并开始识别
        LogUtils.e("重新开始扫描 ");
    }

    @Override
    protected void onStop() {
        // Releases the camera before the superclass stops; onStart or onResume start it again.
        mZXingView.stopCamera(); // 关闭摄像头预览
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The scanner view is destroyed before the superclass, and the unregister below pairs with
        // onCreate so the bus keeps no reference to the finished activity.
        mZXingView.onDestroy(); // 销毁二维码扫描控件
        super.onDestroy();

        //注销Eventbus
        EventBus.getDefault().unregister(this);
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // 200 ms vibration as feedback once a scan result is accepted.
        vibrator.vibrate(200);
    }


    @Override
    public void onScanQRCodeSuccess(String result) {
        LogUtils.e("result == " + result);

        // Null or empty means nothing was decoded: the toast is centered and startSpot resumes
        // recognition so the user can scan again.
        if (result == null || result.length() == 0) {
            ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
            ToastUtils.showShort("识别失败，请重新扫描");
            mZXingView.startSpot();
            return;
        }

        // The model string picks the host: "Debug" the test host, "PreRelease" the pre host,
        // anything else, including null, the production host. Each appends the raw result, e.g.
        // result "A1" gives ...list?scanResult=A1 before UriTools.getUrl processes it.
        if ("Debug".equals(MainApplication.getInstance().getModel())) {
            String resultUrl = "https://test.scanapp.example/qrcode-scan/list?scanResult=" + result;
            Intent intent = new Intent();
            intent.putExtra("url", UriTools.getUrl(resultUrl));
            intent.setClass(mContext, WebViewThirdActivity.class);
            startActivity(intent);
            vibrate();
            mZXingView.stopSpot();
            // Recognition stops and the activity finishes after the web view is launched, so going
            // back from it does not return to this scanner.
            this.finish();
        } else if ("PreRelease".equals(MainApplication.getInstance().getModel())) {
            String resultUrl = "https://pre.scanapp.example/qrcode-scan/list?scanResult=" + result;
            Intent intent = new Intent();
            intent.putExtra("url", UriTools.getUrl(resultUrl));
            intent.setClass(mContext, WebViewThirdActivity.class);
            startActivity(intent);
            vibrate();
            mZXingView.stopSpot();
            this.finish();
        } else {
            String resultUrl = "https://www.scanapp.example/qrcode-scan/list?scanResult=" + result;
            Intent intent = new Intent();
            intent.putExtra("url", UriTools.getUrl(resultUrl));
            intent.setClass(mContext, WebViewThirdActivity.class);
            startActivity(intent);
            vibrate();
            mZXingView.stopSpot();
            this.finish();
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        String tipText = mZXingView.getScanBoxView().getTipText();
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // A camera-open failure is only logged; the user gets no message.
        LogUtils.e(TAG, "打开相机出错");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ib:
                this.finish();
                break;
            case R.id.start_spot:
                mZXingView.startSpot();
                break;
            case R.id.stop_spot:
                mZXingView.stopSpot();
                break;
            case R.id.start_spot_showrect:
                mZXingView.startSpotAndShowRect();
                break;
            case R.id.stop_spot_hiddenrect:
                mZXingView.stopSpotAndHiddenRect();
                break;
            case R.id.show_scan_rect:
                mZXingView.showScanRect();
                break;
            case R.id.hidden_scan_rect:
                mZXingView.hiddenScanRect();
                break;

            // Opens the scan page with no result; only "Debug" picks the test host here, so
            // "PreRelease" gets the production host, unlike onScanQRCodeSuccess. Spotting stops
            // but the activity stays open.
            case R.id.toolbar_title:
                Intent intent = new Intent();
                if ("Debug".equals(MainApplication.getInstance().getModel())) {
                    String resultUrl = "https://test.scanapp.example/qrcode-scan";
                    intent.putExtra("url", UriTools.getUrl(resultUrl));
                    intent.setClass(mContext, WebViewThirdActivity.class);
                    startActivity(intent);
                    mZXingView.stopSpot();

                } else {
                    String resultUrl = "https://www.scanapp.example/qrcode-scan";
                    intent.putExtra("url", UriTools.getUrl(resultUrl));
                    intent.setClass(mContext, WebViewThirdActivity.class);
                    startActivity(intent);
                    mZXingView.stopSpot();
                }
                break;
            // 启动预览，但尚未开始识别。与 stopCamera() 成对使用
            case R.id.start_preview:
                mZXingView.startCamera();
                break;
            case R.id.stop_preview:
                mZXingView.stopCamera();
                break;
            case R.id.open_flashlight:
                mZXingView.openFlashlight();
                break;
            case R.id.close_flashlight:
                mZXingView.closeFlashlight();
                break;


            case R.id.toolbar_photo_album:// 从相册识别二维码
                // Leads to the gallery pick or the storage popup, depending on the permission.
                wrCheckPermissions();
                break;


            case R.id.scan_qr_code:
                mZXingView.changeToScanQRCodeStyle(); // 切换成扫描二维码样式
                mZXingView.setType(BarcodeType.ONLY_QR_CODE, null); // 只识别二维码
                mZXingView.startSpotAndShowRect();
                break;
            case R.id.scan_code128:
                mZXingView.changeToScanBarcodeStyle(); // 切换成扫描条码样式
                mZXingView.setType(BarcodeType.ONLY_CODE_128, null); // 只识别 CODE_128
                mZXingView.startSpotAndShowRect();
                break;
            case R.id.scan_ean13:
                // 切换成扫描条码样式
                mZXingView.changeToScanBarcodeStyle();

                // 只识别 EAN_13
                mZXingView.setType(BarcodeType.ONLY_EAN_13, null);
                mZXingView.startSpotAndShowRect();
                break;
            case R.id.scan_all:
                mZXingView.changeToScanQRCodeStyle(); // 切换成扫描二维码样式
                mZXingView.setType(BarcodeType.ALL, null); // 识别所有类型的码
                mZXingView.startSpotAndShowRect();
                break;
            case R.id.scan_high_frequency:
                mZXingView.changeToScanQRCodeStyle(); // 切换成扫描二维码样式
                mZXingView.setType(BarcodeType.HIGH_FREQUENCY, null); // 只识别高频率格式
                mZXingView.startSpotAndShowRect();
                break;
            case R.id.scan_one_dimension:
                mZXingView.changeToScanBarcodeStyle(); // 切换成扫描条码样式
                mZXingView.setType(BarcodeType.ONE_DIMENSION, null); // 只识别一维条码
                mZXingView.startSpotAndShowRect();
                break;
            case R.id.scan_two_dimension:
                mZXingView.changeToScanQRCodeStyle(); // 切换成扫描二维码样式
                mZXingView.setType(BarcodeType.TWO_DIMENSION, null); // 只识别二维条码
                mZXingView.startSpotAndShowRect();
                break;
            case R.id.scan_custom:
                mZXingView.changeToScanQRCodeStyle(); // 切换成扫描二维码样式
                // ZXing reads the accepted formats, TRY_HARDER and the character set from this
                // hint map, so only QR, UPC-A, EAN-13 and CODE_128 decode.
                Map<DecodeHintType, Object> hintMap = new EnumMap<>(DecodeHintType.class);
                List<BarcodeFormat> formatList = new ArrayList<>();
                formatList.add(BarcodeFormat.QR_CODE);
                formatList.add(BarcodeFormat.UPC_A);
                formatList.add(BarcodeFormat.EAN_13);
                formatList.add(BarcodeFormat.CODE_128);
                hintMap.put(DecodeHintType.POSSIBLE_FORMATS, formatList);   // 可能的编码格式
                hintMap.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);   // 花更多的时间用于寻找图上的编码，优化准确性，但不优化速度
                hintMap.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 编码字符集
                mZXingView.setType(BarcodeType.CUSTOM, hintMap); // 自定义识别的类型
                mZXingView.startSpotAndShowRect();
                break;
            case R.id.decode_scan_box_area:
                // Limits decoding to pixels inside the scan box; the case below decodes the whole
                // preview frame.
                mZXingView.getScanBoxView().setOnlyDecodeScanBoxArea(true);
                break;
            case R.id.decode_full_screen_area:
                mZXingView.getScanBoxView().setOnlyDecodeScanBoxArea(false);
                break;
            default:
                break;
        }
    }

    /**
     * 配置压缩参数
     */
    private void configCompress(TakePhoto takePhoto) {

        // Limits: at most 102400 bytes and 1000 px on the longer side; with both sides 1000 the
        // ternary below gives 1000.
        int maxSize = Integer.parseInt("102400");
        int width = Integer.parseInt("1000");
        int height = Integer.parseInt("1000");


        CompressConfig config;
        config = new CompressConfig.Builder()
                .setMaxSize(maxSize)
                .setMaxPixel(width >= height ? width : height)
                .enableReserveRaw(false)
                .create();

        // The true argument asks TakePhoto to show its progress dialog while compressing.
        takePhoto.onEnableCompress(config, true);
    }

    /**
     * 定义裁剪参数
     */
    private CropOptions getCropOptions() {

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        int width = Integer.parseInt("400");
        int height = Integer.parseInt("400");

        // The crop output is a fixed 400 x 400 px, whatever the screen size.
        int outputX = width;
        int outputY = height;
        CropOptions options;
        {
            CropOptions.Builder builder = new CropOptions.Builder();
            builder.setOutputX(outputX).setOutputY(outputY);
            // Uses TakePhoto's own crop screen instead of the system crop app.
            builder.setWithOwnCrop(true);
            options = builder.create();
        }
        return options;
    }


    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);//获取图片
        File newFile = new File(result.getImages().get(0).getCompressPath());
        String path = result.getImages().get(0).getCompressPath();

        mZXingView.decodeQRCode(path);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning activity, including the gallery and crop screens, restarts recognition
        // with the scan box shown.
        super.onActivityResult(requestCode, resultCode, data);
        mZXingView.startSpotAndShowRect();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_pharmacy;
    }
}
