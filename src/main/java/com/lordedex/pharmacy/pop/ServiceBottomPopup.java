/*
 * Bottom sheet offering online chat, a phone call and cancel. onCreate binds the buttons and loads
 * phoneNumber and onlineUrl from the cached JSON "contact" entry, falling back to built-in
 * defaults. The click handler uses those fields to dial or to open the chat page in
 * WebViewCustomActivity. Every button then dismisses the sheet.
 */
package com.lordedex.pharmacy.pop;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.activity.webview.WebViewCustomActivity;
import com.lxj.xpopup.core.BottomPopupView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ServiceBottomPopup extends BottomPopupView implements View.OnClickListener{

    private Context context;

    private Button call_btn;

    private Button cancel_btn;

    private Button online_btn;

    /**
     * Stays empty when the contact JSON lacks phoneNumber or cannot be parsed.
     */
    private String phoneNumber = "";

    private String onlineUrl = "";


    @Override
    public void onClick(View view) {
        switch(view.getId()){

            case R.id.online_btn:
                //在线客服
                toWebUrl();
                dismiss();
                break;

            case R.id.call_btn:
                PhoneUtils.dial(phoneNumber);
                dismiss();
                break;

            case R.id.cancel_btn:
                dismiss();
                break;
        }
    }

    public ServiceBottomPopup(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.service_select_picture_popup;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        online_btn = (Button)findViewById(R.id.online_btn);
        call_btn = (Button)findViewById(R.id.call_btn);
        cancel_btn = (Button)findViewById(R.id.cancel_btn);
        call_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        online_btn.setOnClickListener(this);
        //客服电话
        String contact = CacheDoubleUtils.getInstance().getString("contact");
        // An empty or missing cache entry is replaced by defaults serialized with fastjson, so the
        // org.json parse below always gets an object string in that case.
        if (TextUtils.isEmpty(contact)){
            Map<String, String> defaultContact = new HashMap<>();
            defaultContact.put("phoneNumber", "4000-123-456");
            defaultContact.put("onlineUrl", "https://YOUR_TENANT_ID.s2.udesk.cn/im_client/?web_plugin_id=YOUR_PLUGIN_ID");
            contact = JSON.toJSONString(defaultContact);
        }

        LogUtils.e("contact = " + contact);
        try {
            // Both fields are reset before parsing. getString throws on a missing key, so
            // {"phoneNumber":"1"} sets phoneNumber to "1" and leaves onlineUrl empty.
            this.phoneNumber = "";
            this.onlineUrl = "";
            JSONObject contactJson = new JSONObject(contact);
            this.phoneNumber = contactJson.getString("phoneNumber");
            this.onlineUrl = contactJson.getString("onlineUrl");
        }catch (Exception e){
            LogUtils.e(e.getMessage());
        }
    }

    private void toWebUrl(){

        // Uses the onlineUrl loaded in onCreate, so it is empty if parsing failed. Also adds name
        // and white_flag extras.
        Intent intent = new Intent(context, WebViewCustomActivity.class);
        intent.putExtra("url", this.onlineUrl);
        intent.putExtra("name", "在线客服");
        intent.putExtra("white_flag","white_flag");
        ActivityUtils.startActivity(intent);

    }
}
