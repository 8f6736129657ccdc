// Stand-in for OkGo's converter interface (com.lzy.okgo.convert.Converter): turns an OkHttp reply into T.
package com.lzy.okgo.convert;

public interface Converter<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;
}
