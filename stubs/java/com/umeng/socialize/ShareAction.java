// Stand-in for Umeng share's ShareAction (com.umeng.socialize); the Umeng share SDK is not served here and
// sharing reaches no WeChat. open() shows a plain board listing the display platforms; picking one
// shares to it. share() reports onStart and then onResult for the platform to the callback.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener callback;
    private Object media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.media = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.callback = listener;
        return this;
    }

    /** Shares the media to the platform set; without a platform or media it reports onError. */
    public void share() {
        if (platform == null || media == null) {
            if (callback != null) {
                callback.onError(platform, new IllegalStateException(
                        platform == null ? "no platform to share to" : "nothing to share"));
            }
            return;
        }
        if (callback != null) {
            callback.onStart(platform);
            callback.onResult(platform);
        }
    }

    /** Shows the share board on the UI thread; picking a platform shares to it. */
    public void open(final ShareBoardConfig config) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String[] names = new String[displayList.length];
                for (int i = 0; i < displayList.length; i++) {
                    names[i] = displayList[i].getName();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setPlatform(displayList[which]).share();
                            }
                        });
                if (config.isTitleVisible()) {
                    builder.setTitle("分享到");
                }
                if (config.isCancelButtonVisible()) {
                    builder.setNegativeButton("取消", null);
                }
                AlertDialog dialog = builder.show();
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(config.getShareboardBackgroundColor()));
                }
            }
        });
    }
}
