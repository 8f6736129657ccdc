/*
 * Bottom sheet offering to dial a phone number that the caller first stores in CacheDoubleUtils
 * under "popup_phoneNumber". onCreate reads the number to label the call button. The call button
 * hands it to the dialer and closes the sheet, while cancel only closes it.
 */
package com.lordedex.pharmacy.pop;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.lordedex.pharmacy.R;
import com.lxj.xpopup.core.BottomPopupView;

/**
 *
 * 自定义底部弹出框
 */
public class PhoneBottomPopup extends BottomPopupView implements View.OnClickListener {

    private Context context;
    private Button cancel_btn;
    private Button call_btn;
    private String phoneNumber= "";

    public PhoneBottomPopup(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                dismiss();
                break;

            case R.id.call_btn:
                PhoneUtils.dial(phoneNumber);
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        call_btn = findViewById(R.id.call_btn);
        cancel_btn = findViewById(R.id.cancel_btn);
        call_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);

        // The number is read once when the view is built, so it must be cached before the popup is
        // first shown. Changing it later does not relabel a sheet that already exists.
        phoneNumber = CacheDoubleUtils.getInstance().getString("popup_phoneNumber");
        call_btn.setText("呼叫 "+phoneNumber);

    }
    @Override
    protected int getImplLayoutId() {
        return R.layout.phone_select_picture_popup;
    }
}
