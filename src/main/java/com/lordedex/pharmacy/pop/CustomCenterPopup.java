/*
 * Shows a centred image popup whose behaviour depends on flag. onCreate wires the close button,
 * the close area and the image to one click handler, and by flag it shows or hides the close
 * controls and loads the image with Glide. onClick then opens jumpUrl, either through a system
 * ACTION_VIEW intent for forceUpdate and proposedUpdate or in WebViewThirdActivity for
 * activity_pop. In forceUpdate the close controls are hidden and tapping the image does not
 * dismiss, so the popup stays up; the other two flags dismiss after the tap. The size comes from
 * the screen width, with getMaxWidth and getMaxHeight giving the upper bounds handed to the
 * library.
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
import com.lordedex.pharmacy.activity.webview.WebViewThirdActivity;
import com.lordedex.pharmacy.application.MainApplication;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;

import java.util.Map;

public class CustomCenterPopup extends CenterPopupView implements View.OnClickListener {
    private Context context;
    private String imageUrl = "";
    private String jumpUrl = "";
    private String isClose = "";
    private String type = "";
    private String isExternal = "";
    private String isPopoverShare = "";
    private String content = "";
    private String shareTitle = "";
    private String shareContent = "";
    private String shareImageUrl = "";
    private String popup_name = "";
    private RelativeLayout delete_rl;
    private ImageView bg_iv;
    private ImageView no_button;
    /**
     * Selects the mode. The first two constructors leave it null; then no onCreate branch loads an
     * image, and tapping the image does nothing.
     */
    private String flag;
    private Button qualification_pop_sure_button;
    private ImageView imageView;
    private Map<String, String> hashMap;

    private ImageView no_button_iv;
    private static CustomCenterPopup instance;
    public CustomCenterPopup(@NonNull Context context) {
        super(context);
        this.context = context;
    }
    public CustomCenterPopup(@NonNull Context context,String imageUrl,String jumpUrl) {
        super(context);
        this.imageUrl = imageUrl;
        this.jumpUrl =jumpUrl;
        this.context = context;
    }
    public CustomCenterPopup(@NonNull Context context,String imageUrl,String jumpUrl,String flag) {
        super(context);
        this.imageUrl = imageUrl;
        this.jumpUrl =jumpUrl;
        this.context = context;
        this.flag =flag;
    }
    @Override
    protected void onCreate() {
        super.onCreate();
        imageView  = findViewById(R.id.bg_iv);
        bg_iv  = findViewById(R.id.bg_iv);
        delete_rl  = findViewById(R.id.delete_rl);
        no_button_iv  = findViewById(R.id.no_button_iv);
        no_button_iv.setOnClickListener(this);
        delete_rl.setOnClickListener(this);
        bg_iv.setOnClickListener(this);
        if("forceUpdate".equals(flag)){
            no_button_iv.setVisibility(View.GONE);
            delete_rl.setVisibility(View.GONE);
            // Both update modes use the bundled up_image as the placeholder and cache the result
            // on disk.
            RequestOptions options = new RequestOptions().placeholder(R.mipmap.up_image).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(MainApplication.getContext()).load("").apply(options).into(bg_iv);
        }else if("proposedUpdate".equals(flag)){
            no_button_iv.setVisibility(View.VISIBLE);
            delete_rl.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions().placeholder(R.mipmap.up_image).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(MainApplication.getContext()).load("").apply(options).into(bg_iv);
        }else if("activity_pop".equals(flag)){
            no_button_iv.setVisibility(View.VISIBLE);
            delete_rl.setVisibility(View.VISIBLE);
            // Activity popups load imageUrl with no placeholder.
            RequestOptions options = new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(MainApplication.getContext()).load(imageUrl).apply(options).into(bg_iv);
        }

    }
    @Override
    public void onClick(View view) {
        // delete_rl and no_button_iv both just dismiss; a tap on bg_iv is handled per flag.
        switch (view.getId()) {
            case R.id.delete_rl:
            case R.id.no_button_iv:
                dismiss();
                break;
            case R.id.bg_iv:
                if("forceUpdate".equals(flag)){
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // Any app registered for ACTION_VIEW on this URI can take the address.
                    intent.setData(Uri.parse(jumpUrl));
                    ActivityUtils.startActivity (intent);
                }else if("proposedUpdate".equals(flag)){
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(jumpUrl));
                    ActivityUtils.startActivity (intent);
                    dismiss();
                }else if("activity_pop".equals(flag)){
                    // A null or empty jumpUrl skips navigation, but the popup is dismissed either
                    // way.
                    if(jumpUrl!=null&&jumpUrl.length()>0){
                        Intent intent = new Intent();
                        intent.setClass(MainApplication.getContext(), WebViewThirdActivity.class);
                        intent.putExtra("url", jumpUrl);
                        ActivityUtils.startActivity (intent);
                        dismiss();
                    }else {
                        dismiss();
                    }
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
        // 350 dp times 1.25, truncated. At a density of 3 that is 1050 × 1.25 = 1312.5, giving
        // 1312 pixels.
        return (int)(ConvertUtils.dp2px(350) *1.25);
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }


    @Override
    protected int getPopupWidth() {
        // 90 percent of the screen width, truncated: a 1080-pixel screen gives 972.
        return (int) (ScreenUtils.getScreenWidth() * 0.9);
    }
    @Override
    protected int getPopupHeight() {
        // Keeps a 4:5 shape, so 972 wide gives 1215 tall.
        return (int) (getPopupWidth() * 1.25);
    }
    @Override
    protected int getImplLayoutId() {
        return R.layout.custom_center_popup;
    }




}
