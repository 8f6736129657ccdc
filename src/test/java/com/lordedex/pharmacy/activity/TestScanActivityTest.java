/*
 * Drives the scan screen under Robolectric through its album, permission, title and back paths,
 * and checks which screens it starts, what it toasts and whether it finishes. Most tests build the
 * screen through scanWithPermissions, which grants camera and storage first so no permission popup
 * covers the toolbar. The permission tests build it bare instead. Album tests click the album
 * button, idle the main looper so the pick request is sent, then feed back a file written by png
 * as the picked result.
 */
package com.lordedex.pharmacy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.TestSupport;
import com.lordedex.pharmacy.activity.webview.WebViewThirdActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class TestScanActivityTest {

    @After
    public void leave() {
        TestSupport.leave();
    }

    @Test
    public void albumPictureWithQrCodeOpensItsPage() throws Exception {
        TestScanActivity scan = scanWithPermissions();
        scan.findViewById(R.id.toolbar_photo_album).performClick();
        // Runs the work the click posted to the main looper; without it no pick intent would have
        // been started yet when the next line reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked result points at a 200 by 200 PNG in the cache dir that encodes RX-1390014.
        // Decoding it should open the list page with that text as the scanResult query value,
        // vibrate, and close the scanner.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png(scan.getCacheDir(), "RX-1390014"))));
        Intent page = shadowOf(scan).getNextStartedActivity();
        assertEquals(WebViewThirdActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.scanapp.example/qrcode-scan/list?scanResult=RX-1390014", page.getStringExtra("url"));
        assertTrue(shadowOf(scan.getSystemService(Vibrator.class)).isVibrating());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void pictureWithoutCodeToastsAndScansOn() throws Exception {
        TestScanActivity scan = scanWithPermissions();
        scan.findViewById(R.id.toolbar_photo_album).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(scan).getNextStartedActivity();
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png(scan.getCacheDir(), null))));
        assertEquals("识别失败，请重新扫描", TestSupport.latestToast());
        assertNull(shadowOf(scan).getNextStartedActivity());
        assertFalse(scan.isFinishing());
    }

    @Test
    public void missingPermissionsAreExplainedAndStorageGrantOpensAlbum() {
        // Built without granted permissions, so the camera explanation popup is already showing
        // when setup returns.
        TestScanActivity scan = Robolectric.buildActivity(TestScanActivity.class).setup().get();
        assertTrue(popupText(scan).contains("相机权限"));
        scan.findViewById(R.id.cancel_btn).performClick();
        // Cancelling removes the popup, so its text view can no longer be found.
        assertNull(scan.findViewById(R.id.text_span));

        scan.findViewById(R.id.toolbar_photo_album).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The album button asks for storage next, with its own explanation in the same popup view.
        assertTrue(popupText(scan).contains("SD卡的读写权限"));
        scan.findViewById(R.id.sure_btn).performClick();
        // Granting storage after confirming lets the album request go out as an activity for
        // result.
        TestSupport.answerPermissions(scan.getApplication(), PackageManager.PERMISSION_GRANTED);
        assertEquals(Intent.ACTION_PICK, shadowOf(scan).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void cameraDeniedForGoodShowsTheWayToSettings() {
        TestScanActivity scan = Robolectric.buildActivity(TestScanActivity.class).setup().get();
        scan.findViewById(R.id.sure_btn).performClick();
        // Confirming, then denying, leaves a settings dialog whose message names the permission
        // and the path to the app's permission page.
        TestSupport.answerPermissions(scan.getApplication(), PackageManager.PERMISSION_DENIED);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        assertEquals("相机\r\n路径:设置>应用>安心药>权限",
                ((TextView) settings.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void titleOpensScanListAndBackCloses() {
        TestScanActivity scan = scanWithPermissions();
        scan.findViewById(R.id.toolbar_title).performClick();
        Intent list = shadowOf(scan).getNextStartedActivity();
        assertEquals(WebViewThirdActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("https://www.scanapp.example/qrcode-scan", list.getStringExtra("url"));
        assertFalse(scan.isFinishing());
        // Setting the pharmacy.model property to Debug switches the list address to the test host.
        // It is cleared in finally so later tests see the default host.
        System.setProperty("pharmacy.model", "Debug");
        try {
            scan.findViewById(R.id.toolbar_title).performClick();
            assertEquals("https://test.scanapp.example/qrcode-scan",
                    shadowOf(scan).getNextStartedActivity().getStringExtra("url"));
        } finally {
            System.clearProperty("pharmacy.model");
        }
        // Back closes the screen, unlike the title tap, which leaves it open.
        scan.findViewById(R.id.back_ib).performClick();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void testScreenShowsScanLayout() {
        // The plain test screen uses the scan layout, so both the scanner view and the album
        // button are present.
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertNotNull(test.findViewById(R.id.zxingview));
        assertNotNull(test.findViewById(R.id.toolbar_photo_album));
    }

    /**
     * Grants the camera and both storage permissions before setup, so neither permission popup
     * appears and the toolbar can be clicked directly.
     */
    private static TestScanActivity scanWithPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(TestScanActivity.class).setup().get();
    }

    /**
     * Reads the text of the permission explanation popup; it throws a NullPointerException when no
     * popup is showing.
     */
    private static String popupText(Activity activity) {
        return ((TextView) activity.findViewById(R.id.text_span)).getText().toString();
    }

    /** A PNG holding a QR code of text, or a blank one for null. */
    private static File png(File dir, String text) throws Exception {
        // A BitMatrix built with a single size is square and all clear, so the null case gives a
        // blank 200 by 200 grid. Otherwise the text is encoded as a 200 by 200 QR code.
        BitMatrix m = text == null ? new BitMatrix(200) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // Set modules become black pixels and clear ones white; for example, every pixel
                // of the blank matrix ends as 0xFFFFFF.
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // Every call writes the same picked.png name, so it overwrites any earlier picture in that
        // directory.
        File f = new File(dir, "picked.png");
        ImageIO.write(img, "png", f);
        return f;
    }
}
