package com.lordedex.pharmacy.pop;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.blankj.utilcode.util.ActivityUtils;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.activity.RegisterAndLoginActivity;
import com.lordedex.pharmacy.util.ClearCacheUtils;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * 退出登录弹窗 of the 我的 tab. Confirming clears the login and every cache, closes the open
 * screens and opens the login screen; cancelling only closes the popup.
 */
public class ExitAppCenterPop extends CenterPopupView implements View.OnClickListener {
    private Context context;
    private Button cancel_btn;
    private Button sure_btn;

    public ExitAppCenterPop(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        cancel_btn = findViewById(R.id.cancel_btn);
        sure_btn = findViewById(R.id.sure_btn);
        cancel_btn.setOnClickListener(this);
        sure_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                dismiss();
                break;
            case R.id.sure_btn:
                dismiss();
                //清除登录信息
                ClearCacheUtils.clearCache(context);
                Intent intent = new Intent(context, RegisterAndLoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                // The screens still open are closed; the login screen starts after them.
                ActivityUtils.finishAllActivities();
                break;
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.exit_app_center_pop;
    }
}
