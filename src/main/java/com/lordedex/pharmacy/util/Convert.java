/*
 * Wraps one shared Gson instance to convert between JSON and Java objects, and pretty-prints JSON
 * text through JsonConvertor.
 */
package com.lordedex.pharmacy.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.readystatesoftware.chuck.internal.support.JsonConvertor;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 使用Gson进行数据转换
 */
public class Convert {

    /**
     * The holder class is initialized on the first create() call, so the Gson is built lazily and
     * exactly once, with JVM class loading guaranteeing a single instance across threads.
     */
    private static class GsonHolder {
        private static Gson gson = new Gson();
    }

    private static Gson create() {
        return GsonHolder.gson;
    }

    /**
     * 将json转成javabean
     */
    public static <T> T fromJson(String json, Class<T> type) throws JsonIOException, JsonSyntaxException {
        return create().fromJson(json, type);
    }

    /**
     * The Type form is for generic targets such as a list of beans, which a plain Class cannot
     * describe.
     */
    public static <T> T fromJson(String json, Type type) {
        return create().fromJson(json, type);
    }

    public static <T> T fromJson(JsonReader reader, Type typeOfT) throws JsonIOException, JsonSyntaxException {
        return create().fromJson(reader, typeOfT);
    }

    public static <T> T fromJson(Reader json, Class<T> classOfT) throws JsonSyntaxException, JsonIOException {
        return create().fromJson(json, classOfT);
    }

    public static <T> T fromJson(Reader json, Type typeOfT) throws JsonIOException, JsonSyntaxException {
        return create().fromJson(json, typeOfT);
    }

    /**
     * 将对象转成json
     */
    public static String toJson(Object src) {
        return create().toJson(src);
    }

    public static String toJson(Object src, Type typeOfSrc) {
        return create().toJson(src, typeOfSrc);
    }

    /**
     * Parses the text and then re-renders it through JsonConvertor; if either step throws, the
     * input is returned unchanged.
     */
    public static String formatJson(String jsonStr) {
        String jsonFormatted = null;
        try {
            JsonElement el = new JsonParser().parse(jsonStr);
            jsonFormatted = JsonConvertor.getInstance().toJson(el);
        } catch (Exception e) {
            return jsonStr;
        }
        return jsonFormatted;
    }

    /**
     * Serializes the object with the shared Gson first; on failure the exception message is
     * returned in place of JSON.
     */
    public static String formatJson(Object jsonStr) {
        String jsonFormatted;
        try {
            JsonElement el = new JsonParser().parse(toJson(jsonStr));
            jsonFormatted = JsonConvertor.getInstance().toJson(el);
        } catch (Exception e) {
            return e.getMessage();
        }
        return jsonFormatted;
    }
}
