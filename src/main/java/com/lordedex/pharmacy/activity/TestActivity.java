/*
 * Test screen whose only behavior is showing its own layout.
 */
package com.lordedex.pharmacy.activity;

import android.os.Bundle;
import android.view.View;

import com.lordedex.pharmacy.R;

/**
 * 测试activity
 */
public class TestActivity extends BaseActivity implements View.OnClickListener{




    String url = "https://api.mch.weixin.qq.com/v3/merchant/fund/balance/BASIC";
    String yourMerchantId = "https://api.mch.weixin.qq.com/v3/merchant/fund/balance/BASIC";
    String yourCertificateSerialNo = "https://api.mch.weixin.qq.com/v3/merchant/fund/balance/BASIC";
    @Override
    protected int getLayoutId() {
        return R.layout.search_pharmacy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView replaces any content already set, so this screen shows activity_test_scan
        // even though getLayoutId returns search_pharmacy.
        setContentView(R.layout.activity_test_scan);
    }
    @Override
    public void onClick(View v) {
    }

}
