// Stand-in for BGAQRCode's ScanBoxView (cn.bingoogolapple.qrcode.core); the served 1.1.9 doesn't fit the
// app. Draws the scan frame (square for QR codes, wide for bar codes) and its tip text.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ScanBoxView extends View {

    private static final String QR_CODE_TIP = "将二维码放入框内，即可自动扫描";
    private static final String BARCODE_TIP = "将条码放入框内，即可自动扫描";

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mIsBarcode;
    private boolean mOnlyDecodeScanBoxArea;
    private String mTipText = QR_CODE_TIP;

    public ScanBoxView(Context context) {
        super(context);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int boxWidth = width * 2 / 3;
        int boxHeight = mIsBarcode ? boxWidth / 2 : boxWidth;
        int left = (width - boxWidth) / 2;
        int top = (height - boxHeight) / 2;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        canvas.drawRect(left, top, left + boxWidth, top + boxHeight, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(mTipText, width / 2f, top + boxHeight + mPaint.getTextSize() * 2, mPaint);
    }

    public void setIsBarcode(boolean isBarcode) {
        mIsBarcode = isBarcode;
        mTipText = isBarcode ? BARCODE_TIP : QR_CODE_TIP;
        invalidate();
    }

    public String getTipText() {
        return mTipText;
    }

    /**
     * The flag is only stored in this stub, while in the library ZXingView reads it to decode just
     * the area inside the scan box.
     */
    public void setOnlyDecodeScanBoxArea(boolean onlyDecodeScanBoxArea) {
        mOnlyDecodeScanBoxArea = onlyDecodeScanBoxArea;
    }
}
