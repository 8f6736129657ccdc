package com.lordedex.pharmacy.callback;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lordedex.pharmacy.model.LzyResponse;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import okhttp3.ResponseBody;

/**
 * Turns the body into an LzyResponse. data stays untyped JSON (object or array) whatever T says,
 * and a meta code other than SUCCESS still reaches onSuccess, where the callers show meta.msg.
 */
public class JsonCallback<T> extends AbsCallback<T> {

    public JsonCallback() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public T convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        String json = body.string();
        // 空的返回体交给调用方判空
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return (T) JSON.parseObject(json, LzyResponse.class);
    }

    @Override
    public void onSuccess(Response<T> response) {
    }
}
