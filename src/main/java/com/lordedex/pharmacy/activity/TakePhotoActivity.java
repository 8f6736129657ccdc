/*
 * Lets a subclass page pick or shoot photos through one TakePhoto, made on first use. The page
 * passes its creation, saved state and activity results on to that object. getTakePhoto binds it
 * through TakePhotoInvocationHandler, so each call on it first goes through invoke, which checks
 * the called method's permissions. When the answer is WAIT, invoke keeps the call, and
 * onRequestPermissionsResult later hands it to PermissionManager with the user's answer. Results
 * arrive in the three take callbacks, which here only log.
 */
package com.lordedex.pharmacy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.blankj.utilcode.util.LogUtils;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;

/**
 * 拍照、选图页面的基类: holds one TakePhoto, hands it the page's life cycle, activity results and
 * permission answers, and receives its results in takeSuccess / takeFail / takeCancel.
 */
public abstract class TakePhotoActivity extends BaseActivity implements TakePhoto.TakeResultListener, InvokeListener {
    private TakePhoto takePhoto;
    /**
     * The call held back while permissions are asked; invoke sets it and
     * onRequestPermissionsResult reads it.
     */
    private InvokeParam invokeParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after BaseActivity.onCreate, so the layout is already set when TakePhoto receives
        // savedInstanceState.
        getTakePhoto().onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // TakePhoto writes its own state into outState before the super call saves the rest.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto sees each result first, for the camera or gallery it started; the super call
        // still gets every result.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 处理权限结果: a granted answer runs the pick that waited for it.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(type, invokeParam, this);
    }

    /**
     * 获取TakePhoto实例, made on first use; every pick on it first checks its permissions.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // The handler wraps TakePhotoImpl so methods called on the returned object pass
            // through invoke; the page serves as both listeners.
            takePhoto = TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(this, invokeParam.getMethod());
        // Only a WAIT answer keeps the param; other answers are returned without storing it.
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void takeSuccess(TResult result) {
        LogUtils.e("takeSuccess");
    }

    @Override
    public void takeFail(TResult result, String msg) {
        LogUtils.e("takeFail:" + msg);
    }

    @Override
    public void takeCancel() {
        LogUtils.e("takeCancel");
    }
}
