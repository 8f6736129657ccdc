// Stand-in for the OkGo 3 HTTP library (com.lzy.okgo), which no registry here serves.
// Written from the app's callers; the HTTP work is handed to OkHttp 3 with one shared client.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PatchRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private Application context;
    private OkHttpClient okHttpClient;
    /** Calls not yet finished or not yet delivered, with their tags, so cancelTag can reach them. */
    private final List<Object[]> liveCalls = new ArrayList<>();

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public static <T> PatchRequest<T> patch(String url) {
        return new PatchRequest<>(url);
    }

    public OkGo init(Application app) {
        this.context = app;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

    /** The main thread's handler: every callback is delivered through it. */
    public Handler getDelivery() {
        return new Handler(Looper.getMainLooper());
    }

    /** Cancels every call made with this tag; their callbacks are dropped. */
    public void cancelTag(Object tag) {
        if (tag == null) return;
        List<Call> toCancel = new ArrayList<>();
        synchronized (liveCalls) {
            for (Object[] entry : liveCalls) {
                if (tag.equals(entry[0])) toCancel.add((Call) entry[1]);
            }
        }
        for (Call call : toCancel) call.cancel();
    }

    /** Registers a call under its tag until {@link #removeCall} (internal). */
    public void addCall(Object tag, Call call) {
        synchronized (liveCalls) {
            liveCalls.add(new Object[]{tag, call});
        }
    }

    public void removeCall(Call call) {
        synchronized (liveCalls) {
            for (int i = liveCalls.size() - 1; i >= 0; i--) {
                if (liveCalls.get(i)[1] == call) liveCalls.remove(i);
            }
        }
    }
}
