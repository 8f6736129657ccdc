// Stand-in for TakePhoto's PermissionManager (com.jph.takephoto.permission.PermissionManager): the
// camera and storage permissions a pick needs, asked of the user when missing.
package com.jph.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.InvokeParam;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    public static final int REQUEST_CODE = 2000;

    public enum TPermissionType {
        /** All permissions there. */
        GRANTED,
        /** The user refused one. */
        DENIED,
        /** Asked for; the answer comes to onRequestPermissionsResult. */
        WAIT,
        /** The call needs no permission. */
        NOT_NEED
    }

    /**
     * Checks the permissions the TakePhoto method needs (camera and storage for a capture, storage
     * for a pick) and asks for the missing ones; WAIT then means the call waits for the answer.
     */
    public static TPermissionType checkPermission(Activity activity, Method method) {
        if (!method.getName().startsWith("onPick")) return TPermissionType.NOT_NEED;
        List<String> needed = new ArrayList<>();
        if (method.getName().startsWith("onPickFromCapture")) needed.add(Manifest.permission.CAMERA);
        needed.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        needed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> missing = new ArrayList<>();
        for (String permission : needed) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) return TPermissionType.GRANTED;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        return TPermissionType.WAIT;
    }

    /** The answer to checkPermission's request; null for another request code. */
    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) return null;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return TPermissionType.DENIED;
        }
        return TPermissionType.GRANTED;
    }

    /** Runs the held-back pick once granted; a refusal goes to the listener's takeFail. */
    public static void handlePermissionsResult(TPermissionType type, InvokeParam invokeParam,
                                               TakePhoto.TakeResultListener listener) {
        if (type == TPermissionType.GRANTED && invokeParam != null) {
            try {
                TakePhoto takePhoto = (TakePhoto) invokeParam.getProxy();
                takePhoto.permissionNotify(TPermissionType.GRANTED);
                invokeParam.getMethod().invoke(takePhoto, invokeParam.getArgs());
            } catch (Exception e) {
                Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                listener.takeFail(null, "pick failed: " + cause);
            }
        } else if (type == TPermissionType.DENIED) {
            listener.takeFail(null, "permission denied");
        }
    }
}
