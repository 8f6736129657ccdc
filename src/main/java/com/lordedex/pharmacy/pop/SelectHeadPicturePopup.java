/*
 * Shows a full-screen popup with camera, gallery and cancel buttons for choosing a head picture.
 * The constructor builds the PopupWindow, gets the buttons from initViews and styles the host
 * activity's bars, so the context must be an Activity. A camera or gallery click first checks that
 * button's runtime permissions. If they are granted, a connectivity check runs and, when online,
 * the registered OnClickFlagDialogListener receives 0 for camera or 1 for gallery. If they are not
 * granted, a permission prompt popup is shown and kept in basePopupView.
 */
package com.lordedex.pharmacy.pop;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.bean.UserInfo;
import com.lordedex.pharmacy.util.InternetConnDetector;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;

import java.util.List;

public class SelectHeadPicturePopup implements View.OnClickListener{
	public PopupWindow mPopupWindow;
     public interface OnCancelClickListener{
        void onCancel(View who);
     }
	private Context mContext;
	public Button cancel_btn;
	public Button bt_camera;
	public Button bt_picture;
	private ImageButton cancle_btn;
	private ImageView headImage;
	private Toolbar toolbar;
	private List<UserInfo> mClerkInfoList;
	private LinearLayout ll_chang_head_button;
    /**
     * Called with 0 or 1 without a null check, so it must be set before the camera or gallery
     * button is clicked.
     */
    private OnClickFlagDialogListener onClickFlagDialogListener;

    public PopupWindow getmPopupWindow() {
        return mPopupWindow;
    }

    public interface OnClickFlagDialogListener {
        void getFlag(int flags);
    }

    public SelectHeadPicturePopup(Context context) {
		this.mContext = context;
		mPopupWindow = new PopupWindow(context);
		// PopupWindow only honours outside touches and back-key dismissal when it has a background
		// drawable on older platform versions, so an empty one is set.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// With match-parent width and height the window covers the screen, so touches outside the
		// buttons reach the content view's own touch listener.
		mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.setContentView(initViews());
		ImmersionBar.setTitleBar((Activity)mContext,toolbar);
		// Casts the context to Activity, which throws ClassCastException for any other context. It
		// then applies fitsSystemWindows and a white navigation bar to that activity.
		ImmersionBar.with((Activity)mContext)
				.fitsSystemWindows(true)
				.navigationBarColor(R.color.white)
				.init();
		// A touch that reaches the root content view, not one consumed by a button, clears focus
		// and dismisses the popup. Returning true consumes the event.
		mPopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mPopupWindow.setFocusable(false);
				mPopupWindow.dismiss();
				return true;
			}
		});
	}

	/**
	 * Inflated without a parent, so the root layout's own layout_* attributes are not applied. The
	 * three buttons all route to this object's onClick.
	 */
	public View initViews() {
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.select_picture_head_popup, null);
		bt_camera = (Button) rootView.findViewById(R.id.camera_btn);
        bt_camera.setOnClickListener(this);
		bt_picture = (Button) rootView.findViewById(R.id.picture_btn);
        bt_picture.setOnClickListener(this);
		cancel_btn = (Button) rootView.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(this);
        bt_camera.setOnLongClickListener(null);
        ll_chang_head_button = rootView.findViewById(R.id.ll_chang_head_button);

		return rootView;
	}

    @Override
    public void onClick(View view) {
        // Camera and gallery go through permission checks and leave this window open. Only cancel
        // dismisses it here.
        switch (view.getId()){
            case R.id.camera_btn:
                checkPermissions();
                break;
            case R.id.picture_btn:
                wrCheckPermissions();
                break;
            case R.id.cancel_btn:
                mPopupWindow.dismiss();
                break;
        }

    }

    public void setOnClickFlagDialogListener(OnClickFlagDialogListener listener) {
        this.onClickFlagDialogListener = listener;
    }

    //判断窗体是否显示，如果显示，就隐藏
    public void dismiss() {
        if(mPopupWindow != null){
            if(mPopupWindow.isShowing()){
                mPopupWindow.dismiss();
            }
        }
    }

    /**
     * Shows at the bottom of the parent's window with zero offsets. The parent view only supplies
     * the window token.
     */
    public void showPopup(View parent){
        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
    private String[] permissions = new String[]{Manifest.permission.CAMERA};
    private String[] wrPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Shared by both permission paths. It holds the latest permission prompt so that a later
     * successful check can close it.
     */
    private BasePopupView basePopupView;
    /**
     * When CAMERA is granted, the check is posted with zero delay to a Handler on the calling
     * thread's looper, so it runs after the click returns. A connection status of 0 shows a toast
     * and sends no flag.
     */
    private void checkPermissions() {
        if (PermissionUtils.isGranted(permissions)) {
            Handler uiHandler = new Handler();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InternetConnDetector internetConnDetector = InternetConnDetector.getInstance(mContext);
                    // Detect internet connection
                    int connectionStatus = internetConnDetector.isConnectingToInternet();

                    // Get Internet Status
                    if (connectionStatus == 0) {
                        ToastUtils.showShort("当前没有网络连接");
                    }
                    else {
                        /*打开摄像头*/
                        onClickFlagDialogListener.getFlag(0);
                        if (basePopupView != null) {
                            basePopupView.dismiss();
                        }
                    }

                }
            }, 0);
        } else {
            // Without permission, builds a prompt that closes on back but not on outside touches.
            // Any exception while building or showing it is swallowed, and basePopupView keeps its
            // previous value.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        basePopupView = new XPopup.Builder(mContext)
                                .dismissOnBackPressed(true)
                                .dismissOnTouchOutside(false)
                                .asCustom(new PersionSmallCenterPopup(mContext, "","","forceUpdate"));
                        basePopupView.show();
                    }catch (Exception e){
                    }
                }
            });
        }
    }
    //读写权限
    private void wrCheckPermissions() {
        // Same flow as checkPermissions, except both storage permissions must be granted, the
        // listener receives 1, and the prompt uses the storage popup class.
        if (PermissionUtils.isGranted(wrPermissions)) {
            Handler uiHandler = new Handler();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InternetConnDetector internetConnDetector = InternetConnDetector.getInstance(mContext);
                    // Detect internet connection
                    int connectionStatus = internetConnDetector.isConnectingToInternet();

                    // Get Internet Status
                    if (connectionStatus == 0) {
                        ToastUtils.showShort("当前没有网络连接");
                    }
                    else {
                        /*打开相册*/
                        onClickFlagDialogListener.getFlag(1);
                        if (basePopupView != null) {
                            basePopupView.dismiss();
                        }
                    }

                }
            }, 0);
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        basePopupView = new XPopup.Builder(mContext)
                                .dismissOnBackPressed(true)
                                .dismissOnTouchOutside(false)
                                .asCustom(new PersionWRSmallCenterPopup(mContext, "","","forceUpdate"));
                        basePopupView.show();
                    }catch (Exception e){
                    }
                }
            });
        }
    }
}
