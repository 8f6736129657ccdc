package com.lordedex.pharmacy.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * 懒加载 Fragment base for the main tabs. The first time the fragment is both resumed and shown,
 * onLazyBeforeView and onLazyAfterView run once; after that every time it is shown (tab selected,
 * or the page comes back while its tab is selected) the bars are set with initImmersionBar and
 * onVisible runs, and every time it is hidden or paused while shown onInvisible runs.
 */
public abstract class ImmersionFragment extends Fragment {

    protected Activity mActivity;
    private boolean isLazyLoaded = false;
    private boolean isVisibleNow = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        changeVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        changeVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        changeVisible(!hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        changeVisible(isVisibleToUser);
    }

    private void changeVisible(boolean show) {
        // Shown only while resumed, not hidden by the tab layout and visible in a pager.
        boolean visible = show && isResumed() && !isHidden() && getUserVisibleHint();
        if (visible == isVisibleNow) {
            return;
        }
        isVisibleNow = visible;
        if (visible) {
            if (!isLazyLoaded) {
                isLazyLoaded = true;
                onLazyBeforeView();
                onLazyAfterView();
            }
            initImmersionBar();
            onVisible();
        } else {
            onInvisible();
        }
    }

    /**
     * 第一次可见时, before the first onVisible.
     */
    public void onLazyBeforeView() {
    }

    /**
     * 第一次可见时, after onLazyBeforeView.
     */
    public void onLazyAfterView() {
    }

    /**
     * 每次可见时
     */
    public void onVisible() {
    }

    /**
     * 每次不可见时
     */
    public void onInvisible() {
    }

    /**
     * 设置状态栏, called each time the fragment is shown.
     */
    public abstract void initImmersionBar();
}
