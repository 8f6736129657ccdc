// Stand-in for Umeng share's SHARE_MEDIA (com.umeng.socialize.bean); the Umeng share SDK is not served
// here. The platforms the app shares to, with the names the share board shows.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("微信"),
    WEIXIN_CIRCLE("微信朋友圈");

    private final String name;

    SHARE_MEDIA(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
