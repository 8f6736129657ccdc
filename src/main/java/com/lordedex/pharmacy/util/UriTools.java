package com.lordedex.pharmacy.util;

/**
 * The URL to open for a link or policy value.
 */
public class UriTools {

    // 空值返回""，页面收到空地址会直接关闭
    public static String getUrl(String url) {
        return url == null ? "" : url.trim();
    }
}
