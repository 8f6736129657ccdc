// Stand-in for TakePhoto's TakePhotoImpl (com.jph.takephoto.app.TakePhotoImpl): starts the system
// camera (ACTION_IMAGE_CAPTURE into the given Uri) or gallery (ACTION_PICK / ACTION_GET_CONTENT)
// for a result, and turns the answer into a TResult. Cropping goes to a system cropper when one is
// installed and not the library's own crop screen was asked for; otherwise the picked image is
// handed on unchanged (copied to the crop output Uri). The camera writes through the app's
// FileProvider when the manifest declares one ("<package>.fileprovider"), else to the file Uri.
// Compression scales the image down to the config's longest side and writes a JPEG under the
// app's cache dir (a copy of the file when it can't be decoded). Results are delivered at once from onActivityResult; RESULT_CANCELED calls
// takeCancel.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.PermissionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoImpl implements TakePhoto {
    public static final int REQUEST_CAPTURE = 1001;
    public static final int REQUEST_PICK = 1002;
    public static final int REQUEST_CROP = 1003;
    private static final String KEY_OUT_URI = "takephoto_out_uri";
    private static final String KEY_CROP = "takephoto_crop";
    private static final String KEY_COMPRESS = "takephoto_compress";

    private final Activity activity;
    private final TakeResultListener listener;
    private Uri outPutUri;
    private CropOptions cropOptions;
    private CompressConfig compressConfig;
    private PermissionManager.TPermissionType permissionType;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        capture(outPutUri, null);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        capture(outPutUri, options);
    }

    @Override
    public void onPickFromGallery() {
        pick(Intent.ACTION_PICK, null, null);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        pick(Intent.ACTION_PICK, outPutUri, options);
    }

    @Override
    public void onPickFromDocumentsWithCrop(Uri outPutUri, CropOptions options) {
        pick(Intent.ACTION_GET_CONTENT, outPutUri, options);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // showCompressDialog is ignored here, while the library shows a progress dialog during
        // compression when it is true.
        this.compressConfig = config;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        outPutUri = savedInstanceState.getParcelable(KEY_OUT_URI);
        cropOptions = (CropOptions) savedInstanceState.getSerializable(KEY_CROP);
        compressConfig = (CompressConfig) savedInstanceState.getSerializable(KEY_COMPRESS);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_OUT_URI, outPutUri);
        outState.putSerializable(KEY_CROP, cropOptions);
        outState.putSerializable(KEY_COMPRESS, compressConfig);
    }

    @Override
    public void permissionNotify(PermissionManager.TPermissionType type) {
        this.permissionType = type;
    }

    private void capture(Uri outPutUri, CropOptions options) {
        if (permissionType == PermissionManager.TPermissionType.WAIT) return;
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shareable(outPutUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, REQUEST_CAPTURE);
    }

    private void pick(String action, Uri outPutUri, CropOptions options) {
        if (permissionType == PermissionManager.TPermissionType.WAIT) return;
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        Intent intent = new Intent(action);
        if (Intent.ACTION_PICK.equals(action)) {
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        } else {
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        start(intent, REQUEST_PICK);
    }

    /**
     * The camera gets a file Uri as a content Uri of the app's FileProvider (authority
     * "<package>.fileprovider") when the manifest declares one, else the file Uri itself.
     */
    private Uri shareable(Uri uri) {
        String authority = activity.getPackageName() + ".fileprovider";
        if (uri != null && "file".equals(uri.getScheme())
                && activity.getPackageManager().resolveContentProvider(authority, 0) != null) {
            try {
                return FileProvider.getUriForFile(activity, authority, new File(uri.getPath()));
            } catch (IllegalArgumentException e) {
                // the provider's paths don't cover this file
            }
        }
        return uri;
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            listener.takeFail(null, "can't start the picker: " + e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_PICK && requestCode != REQUEST_CROP) return;
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        Uri source;
        if (requestCode == REQUEST_PICK) {
            source = data == null ? null : data.getData();
            if (source == null) {
                listener.takeFail(null, "no image was picked");
                return;
            }
        } else {
            source = outPutUri;
        }
        if (requestCode != REQUEST_CROP && cropOptions != null) {
            crop(source);
        } else {
            deliver(source);
        }
    }

    private void crop(Uri source) {
        // When the library's own crop screen is asked for, this stub opens none, and the image
        // goes on uncropped. The library opens its own crop activity instead.
        if (!cropOptions.isWithOwnCrop()) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(source, "image/*");
            intent.putExtra("crop", "true");
            if (cropOptions.getAspectX() > 0) intent.putExtra("aspectX", cropOptions.getAspectX());
            if (cropOptions.getAspectY() > 0) intent.putExtra("aspectY", cropOptions.getAspectY());
            if (cropOptions.getOutputX() > 0) intent.putExtra("outputX", cropOptions.getOutputX());
            if (cropOptions.getOutputY() > 0) intent.putExtra("outputY", cropOptions.getOutputY());
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                start(intent, REQUEST_CROP);
                return;
            }
        }
        // No cropper: the picked image goes on unchanged, at the crop output when one is given.
        if (outPutUri != null && !outPutUri.equals(source)) {
            try {
                copy(source, new File(outPutUri.getPath()));
                source = outPutUri;
            } catch (IOException ignored) {
                // keeps the picked image where it is
            }
        }
        deliver(source);
    }

    private void deliver(Uri uri) {
        String path;
        try {
            path = toFile(uri).getPath();
        } catch (IOException e) {
            listener.takeFail(null, "the image can't be read: " + e.getMessage());
            return;
        }
        TImage image = new TImage(path);
        if (!new File(path).isFile()) {
            listener.takeFail(TResult.of(image), "the image file is missing: " + path);
            return;
        }
        if (compressConfig != null) {
            try {
                image.setCompressPath(compress(path));
            } catch (IOException e) {
                listener.takeFail(TResult.of(image), "compression failed: " + e.getMessage());
                return;
            }
        }
        listener.takeSuccess(TResult.of(image));
    }

    private File toFile(Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) return new File(uri.getPath());
        File file = File.createTempFile("pick_", ".jpg", cacheDir());
        copy(uri, file);
        return file;
    }

    private File cacheDir() {
        File dir = new File(activity.getCacheDir(), "takephoto");
        dir.mkdirs();
        return dir;
    }

    private String compress(String path) throws IOException {
        File out = File.createTempFile("compress_", ".jpg", cacheDir());
        int maxPixel = compressConfig.getMaxPixel();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (maxPixel > 0 && longest / (options.inSampleSize * 2) >= maxPixel) options.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            copy(Uri.fromFile(new File(path)), out);
            return out.getPath();
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (maxPixel > 0 && Math.max(w, h) > maxPixel) {
            float scale = maxPixel / (float) Math.max(w, h);
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
                    Math.max(1, Math.round(h * scale)), true);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (compressConfig.getMaxSize() > 0 && bytes.size() > compressConfig.getMaxSize() && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        try (OutputStream os = new FileOutputStream(out)) {
            bytes.writeTo(os);
        }
        return out.getPath();
    }

    private void copy(Uri from, File to) throws IOException {
        File parent = to.getParentFile();
        if (parent != null) parent.mkdirs();
        try (InputStream in = open(from); OutputStream out = new FileOutputStream(to)) {
            if (in == null) throw new IOException("can't open " + from);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
    }

    private InputStream open(Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) return new FileInputStream(uri.getPath());
        return activity.getContentResolver().openInputStream(uri);
    }
}
