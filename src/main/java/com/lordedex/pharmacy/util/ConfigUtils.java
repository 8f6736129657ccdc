/*
 * Wires click handling into a custom layout of alternative sign-in options, where tapping the
 * title text opens OtherRegisterAndLoginActivity with type "0".
 */
package com.lordedex.pharmacy.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.activity.OtherRegisterAndLoginActivity;

public class ConfigUtils {


    /**
     * Expects otherLoginLayout to contain the four ids looked up below; a missing title or weibo
     * view makes setting its listener throw.
     */
    private static void otherLogin(Context context, RelativeLayout otherLoginLayout) {

        ImageView imageViewWeixin= (ImageView) otherLoginLayout.findViewById(R.id.shanyan_dmeo_weixin);
        ImageView imageViewQQ= (ImageView) otherLoginLayout.findViewById(R.id.shanyan_dmeo_qq);
        ImageView imageViewWeibo= (ImageView) otherLoginLayout.findViewById(R.id.shanyan_dmeo_weibo);
        TextView otherLogin= (TextView) otherLoginLayout.findViewById(R.id.shanyan_demo_title);


        LogUtils.e("-----------xxxx-----------");

        otherLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OtherRegisterAndLoginActivity.class);
                intent.putExtra("type","0");
                // NEW_TASK is needed because context may not be an Activity, and starting an
                // activity from a non-Activity context without this flag throws.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        imageViewWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }
}
