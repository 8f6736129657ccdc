/*
 * Centered popup showing an image loaded from imageUrl; tapping the image opens jumpUrl with an
 * ACTION_VIEW intent. With the flag "forceUpdate", both close controls are hidden and a tap opens
 * the link but leaves the popup up. With any other flag, including null, the close controls show
 * and a tap opens the link and closes the popup. The popup takes 90% of the screen width with a
 * 1.25 height ratio, capped at 350dp wide.
 */
package com.lordedex.pharmacy.pop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.application.MainApplication;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;

import java.util.Map;

/**
 *
 * 自定义中间弹出的自定义广告框
 */
public class PrivacyPolicyCenterPopup extends CenterPopupView implements View.OnClickListener {
    private ImageView imageView;
    private String imageUrl = "";
    private String jumpUrl = "";
    private Context context;
    private String isClose = "";
    private String type = "";
    private String isExternal = "";
    private String isPopoverShare = "";
    private String content = "";
    private String shareTitle = "";
    private String shareContent = "";
    private String shareImageUrl = "";
    private Map<String, String> hashMap;
    private Button qualification_pop_sure_button;
    private static PrivacyPolicyCenterPopup instance;
    private ImageView no_button;
    private ImageView no_button_iv;
    private String flag;
    private String popup_name = "";
    private ImageView bg_iv;
    private RelativeLayout delete_rl;

    /**
     * Leaves imageUrl and jumpUrl empty and flag null, which onCreate and onClick treat as the
     * closable mode.
     */
    public PrivacyPolicyCenterPopup(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public PrivacyPolicyCenterPopup(@NonNull Context context, String imageUrl, String jumpUrl) {
        super(context);
        this.imageUrl = imageUrl;
        this.jumpUrl = jumpUrl;
        this.context = context;

    }

    public PrivacyPolicyCenterPopup(@NonNull Context context, String imageUrl, String jumpUrl, String flag) {

        super(context);
        this.imageUrl = imageUrl;
        this.jumpUrl = jumpUrl;
        this.context = context;
        this.flag = flag;

    }

    @Override
    protected void onCreate() {
        super.onCreate();
        imageView = findViewById(R.id.bg_iv);
        bg_iv = findViewById(R.id.bg_iv);
        delete_rl = findViewById(R.id.delete_rl);
        no_button_iv = findViewById(R.id.no_button_iv);
        // All three views route to onClick, which tells them apart by id.
        no_button_iv.setOnClickListener(this);
        delete_rl.setOnClickListener(this);
        bg_iv.setOnClickListener(this);
        // Only the exact string "forceUpdate" selects the locked mode. "forceUpdate".equals(null)
        // is false, so a null flag shows the close controls.
        if ("forceUpdate".equals(flag)){
            no_button_iv.setVisibility(GONE);
            delete_rl.setVisibility(GONE);
        }else {
            no_button_iv.setVisibility(VISIBLE);
            delete_rl.setVisibility(VISIBLE);

        }
        // The placeholder shows until the image arrives, and fitCenter scales the image to fit
        // without cropping.
        RequestOptions options = new RequestOptions()
                // 占位符也就是在图片还未加载出来时显示默认的图片
                .placeholder(R.mipmap.up_image)
                .fitCenter()
                // 硬盘缓存,原图和转换后的图都缓存
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // Loading through the application context ties the request to the application's lifecycle
        // rather than to a screen.
        Glide.with(MainApplication.getContext())
                .load(imageUrl)
                .apply(options)
                .into( bg_iv);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both close controls fall through to the same dismiss.
            case R.id.delete_rl:
            case R.id.no_button_iv:
                dismiss();
                break;
            case R.id.bg_iv:
                // Both branches launch the same intent. They differ only in that the locked mode
                // keeps the popup open afterwards, so the image can be tapped again.
                if ("forceUpdate".equals(flag)){
                    Intent mIntent = new Intent();
                    mIntent
                            .setAction(Intent.ACTION_VIEW)
                            .setData(Uri.parse(jumpUrl));
                    ActivityUtils.startActivity(mIntent);

                }else {
                    Intent mIntent = new Intent();
                    mIntent
                            .setAction(Intent.ACTION_VIEW)
                            .setData(Uri.parse(jumpUrl));
                    ActivityUtils.startActivity(mIntent);
                    dismiss();
                }

                break;
        }
    }

    @Override
    protected int getMaxWidth() {
        return ConvertUtils.dp2px(350);
    }

    @Override
    protected int getMaxHeight() {
        return (int) (ConvertUtils.dp2px(350) * 1.25);
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    @Override
    protected int getPopupWidth() {
        // For example, a 1080 px wide screen gives a width of 972 px and a height of
        // (int)(972*1.25) = 1215 px. getMaxWidth caps the width at 350dp.
        return (int) (ScreenUtils.getScreenWidth() * 0.9);
    }

    @Override
    protected int getPopupHeight() {
        return (int) (getPopupWidth() * 1.25);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.custom_center_popup;
    }

}
