package com.lordedex.pharmacy.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.gyf.immersionbar.ImmersionBar;

import butterknife.ButterKnife;

/**
 * 所有页面的基类: sets the layout from getLayoutId, binds the @BindView fields, keeps the page as
 * mContext and applies the bars. Subclasses may call setContentView again with another layout.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The page itself. It is an Activity so that ImmersionBar.with(mContext) can take it.
     */
    protected Activity mContext;
    private ProgressDialog greyLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        mContext = this;
        initImmersionBar();
    }

    protected abstract int getLayoutId();

    /**
     * 默认状态栏设置, overridden or extended by the pages.
     */
    protected void initImmersionBar() {
        ImmersionBar.with(this).init();
    }

    protected void initView() {
    }

    /**
     * The array written in text: null stays null, and malformed text gives an empty array, so a
     * bad cache value lists nothing.
     */
    protected static JSONArray parseArrayOrEmpty(String text) {
        try {
            return JSON.parseArray(text);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * 显示等待框: a modal loading view with the given text, which back and outside touches don't
     * close.
     */
    protected void showGreyLoading(String msg) {
        if (greyLoading == null) {
            greyLoading = new ProgressDialog(this);
            greyLoading.setCancelable(false);
            greyLoading.setCanceledOnTouchOutside(false);
        }
        greyLoading.setMessage(msg);
        if (!isFinishing()) {
            greyLoading.show();
        }
    }

    /**
     * 关闭等待框; does nothing when none is showing.
     */
    protected void dismissGreyLoading() {
        if (greyLoading != null && greyLoading.isShowing()) {
            greyLoading.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissGreyLoading();
        super.onDestroy();
    }
}
