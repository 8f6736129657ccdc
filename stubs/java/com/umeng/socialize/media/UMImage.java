// Stand-in for Umeng share's UMImage (com.umeng.socialize.media); the Umeng share SDK is not served here.
// An image to share, given by its URL or path, with an optional thumbnail.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String imageUrl;
    private UMImage thumb;

    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
