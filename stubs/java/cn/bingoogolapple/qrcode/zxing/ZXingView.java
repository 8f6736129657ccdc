// Stand-in for BGAQRCode's ZXingView (cn.bingoogolapple.qrcode.zxing); the served 1.1.9 lacks setType.
// The camera calls come from QRCodeView and open no camera. decodeQRCode reads a picture file and
// decodes it with the served ZXing core, using the formats chosen by setType.
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ZXingView extends QRCodeView {

    private Map<DecodeHintType, Object> mHints = hintsFor(BarcodeType.HIGH_FREQUENCY);

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Chooses the formats to look for; with BarcodeType.CUSTOM, hintMap gives them. */
    public void setType(BarcodeType barcodeType, Map<DecodeHintType, Object> hintMap) {
        if (barcodeType == BarcodeType.CUSTOM && hintMap != null) {
            mHints = new EnumMap<>(hintMap);
        } else {
            mHints = hintsFor(barcodeType == null ? BarcodeType.HIGH_FREQUENCY : barcodeType);
        }
    }

    /**
     * Decodes the picture at picturePath and reports its text to the delegate's onScanQRCodeSuccess,
     * or null when the file can't be read or holds no code of the chosen formats. Runs on the caller's
     * thread.
     */
    public void decodeQRCode(String picturePath) {
        onScanResult(decode(picturePath));
    }

    private String decode(String picturePath) {
        if (picturePath == null || !new File(picturePath).isFile()) {
            return null;
        }
        String result = null;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                result = decode(new RGBLuminanceSource(width, height, pixels));
            }
        } catch (RuntimeException e) {
            // Bitmap can't read files on this host; the JVM reader below is tried.
        }
        if (result == null) {
            // Where Bitmap holds no real pixels (a JVM host such as Robolectric's legacy graphics),
            // the file is read with the JVM's own image reader when it has one.
            result = decodeWithImageIo(picturePath);
        }
        return result;
    }

    private String decode(LuminanceSource source) {
        MultiFormatReader reader = new MultiFormatReader();
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), mHints);
            return result.getText();
        } catch (Exception e) {
            try {
                Result result = reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), mHints);
                return result.getText();
            } catch (Exception e2) {
                return null;
            }
        }
    }

    private String decodeWithImageIo(String picturePath) {
        try {
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new File(picturePath));
            if (image == null) {
                return null;
            }
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            return decode(new RGBLuminanceSource(width, height, pixels));
        } catch (Throwable e) {
            // No javax.imageio on Android, or an unreadable file.
            return null;
        }
    }

    private static Map<DecodeHintType, Object> hintsFor(BarcodeType type) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        List<BarcodeFormat> formats;
        switch (type) {
            case ONE_DIMENSION:
                formats = Arrays.asList(BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                        BarcodeFormat.CODE_128, BarcodeFormat.EAN_8, BarcodeFormat.EAN_13, BarcodeFormat.ITF,
                        BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED, BarcodeFormat.UPC_A,
                        BarcodeFormat.UPC_E, BarcodeFormat.UPC_EAN_EXTENSION);
                break;
            case TWO_DIMENSION:
                formats = Arrays.asList(BarcodeFormat.AZTEC, BarcodeFormat.DATA_MATRIX, BarcodeFormat.MAXICODE,
                        BarcodeFormat.PDF_417, BarcodeFormat.QR_CODE);
                break;
            case ONLY_QR_CODE:
                formats = Arrays.asList(BarcodeFormat.QR_CODE);
                break;
            case ONLY_CODE_128:
                formats = Arrays.asList(BarcodeFormat.CODE_128);
                break;
            case ONLY_EAN_13:
                formats = Arrays.asList(BarcodeFormat.EAN_13);
                break;
            case HIGH_FREQUENCY:
                formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.EAN_13,
                        BarcodeFormat.CODE_128);
                break;
            default:
                formats = Arrays.asList(BarcodeFormat.values());
                break;
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        return hints;
    }
}
