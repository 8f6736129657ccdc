/*
 * Draws one page of the home banner carousel. createView builds a centre-cropped ImageView and
 * keeps it in a field. onBind loads the bean's image into that view with Glide and sets the tap
 * handler on it. The field holds only the view from the latest createView call.
 */
package com.lordedex.pharmacy.bean;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.ActivityUtils;
import com.bumptech.glide.Glide;
import com.lordedex.pharmacy.activity.webview.WebViewThirdActivity;
import com.lordedex.pharmacy.util.UriTools;
import com.ms.banner.holder.BannerViewHolder;

/**
 * A page of the home banner: shows the banner's image; a tap opens its link in
 * WebViewThirdActivity.
 */
public class CustomViewHolder implements BannerViewHolder<BannerBean> {
    private ImageView mImageView;

    @Override
    public View createView(Context context) {
        mImageView = new ImageView(context);
        // Centre-crop fills the banner and trims whatever overflows, instead of leaving empty
        // bands.
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return mImageView;
    }

    @Override
    public void onBind(Context context, int position, final BannerBean data) {
        Glide.with(context).load(data.getImg()).into(mImageView);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 没有链接的图片不响应点击
                if (!TextUtils.isEmpty(data.getPolicy())) {
                    Intent intent = new Intent(v.getContext(), WebViewThirdActivity.class);
                    // The policy link goes through UriTools.getUrl before it is put in the "url"
                    // extra.
                    intent.putExtra("url", UriTools.getUrl(data.getPolicy()));
                    ActivityUtils.startActivity(intent);
                }
            }
        });
    }
}
