// Stand-in for BGAQRCode's BarcodeType (cn.bingoogolapple.qrcode.core); the served 1.1.9 lacks it. Which
// kinds of codes the scanner looks for.
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    /** Every format the decoder knows. */
    ALL,
    /** One-dimensional bar codes. */
    ONE_DIMENSION,
    /** Two-dimensional codes. */
    TWO_DIMENSION,
    ONLY_QR_CODE,
    ONLY_CODE_128,
    ONLY_EAN_13,
    /** The formats met most often: QR code, UPC-A, EAN-13 and Code 128. */
    HIGH_FREQUENCY,
    /** The formats and options given as decode hints. */
    CUSTOM
}
