// Stand-in for TakePhoto's TakePhotoInvocationHandler (com.jph.takephoto.permission): wraps a
// TakePhoto so that every pick first asks the InvokeListener for its permissions.
// Use: TakePhoto t = TakePhotoInvocationHandler.of(listener).bind(new TakePhotoImpl(activity, listener));
package com.jph.takephoto.permission;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.InvokeParam;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class TakePhotoInvocationHandler implements InvocationHandler {
    private final InvokeListener listener;
    private TakePhoto delegate;

    private TakePhotoInvocationHandler(InvokeListener listener) {
        this.listener = listener;
    }

    public static TakePhotoInvocationHandler of(InvokeListener listener) {
        return new TakePhotoInvocationHandler(listener);
    }

    public TakePhoto bind(TakePhoto delegate) {
        this.delegate = delegate;
        return (TakePhoto) Proxy.newProxyInstance(TakePhoto.class.getClassLoader(),
                new Class<?>[]{TakePhoto.class}, this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // The library asks the listener on every call, notifying only when permission is needed;
        // this stub asks just for onPick methods and always notifies.
        if (method.getName().startsWith("onPick") && listener != null) {
            delegate.permissionNotify(listener.invoke(new InvokeParam(delegate, method, args)));
        }
        try {
            return method.invoke(delegate, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
