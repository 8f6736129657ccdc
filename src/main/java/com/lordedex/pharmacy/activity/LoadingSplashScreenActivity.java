/*
 * Shows a full-screen ad image from the "imageUrl" extra with a skip countdown, then moves on to
 * the main screen or the login screen. A Timer fires every second on its own thread and posts each
 * step to the UI thread, where secondsLeft is shown and then decremented. When it reaches 0, or
 * the skip text is tapped, toActivity picks the next screen from the login flag. Tapping the image
 * instead passes the "openUrl" extra to MainActivity as "loadingUrl" for a signed-in user.
 * onDestroy cancels the timer.
 */
package com.lordedex.pharmacy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.manager.ProfileManager;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoadingSplashScreenActivity extends BaseActivity implements View.OnClickListener{

    private int duration;// 广告持续时间

    private Timer timer = new Timer();
    /**
     * Seconds still to show. It is set from duration before the task starts and is then read and
     * decremented only inside the UI-thread part of each tick.
     */
    private int secondsLeft = 3;
    private TimerTask timerTask;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loading_splash_screen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String imageUrl = getIntent().getStringExtra("imageUrl");
        String openUrl = getIntent().getStringExtra("openUrl");
        String name = getIntent().getStringExtra("name");
        // A missing duration extra falls back to 3 seconds.
        duration = getIntent().getIntExtra("duration", 3);
        secondsLeft = duration;
        EventBus.getDefault().register(this);
        final ImageView adIV = (ImageView) findViewById(R.id.ad_iv);
        TextView textView = (TextView) findViewById(R.id.text);
        // Stretches the image to the full screen height; the cast requires the image's parent to
        // be a LinearLayout.
        int height = (int) (ScreenUtils.getScreenHeight()*1.00);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) adIV.getLayoutParams(); //取控件当前的布局参数
        linearParams.height = height;
        adIV.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
        // Only an exception thrown while starting the load skips straight to the next screen,
        // without starting the countdown.
        try {
            RequestOptions options= new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(this)
                    .load(imageUrl)
                    .apply(options)
                    .into(adIV);
        }catch (Exception e){
            toActivity();
            return;
        }
        // Tapping the ad navigates like toActivity but also forwards openUrl to MainActivity,
        // while a signed-out user goes to login without it. The countdown task is cancelled
        // afterwards so that a later tick cannot navigate a second time.
        adIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String loginFlag = ProfileManager.getInstance().getLoginFlag(getApplicationContext());

                if ("1".equals(loginFlag)){
                    Intent mIntent = new Intent();
                    mIntent.setClass(mContext, MainActivity.class);
                    mIntent.putExtra("loadingUrl", openUrl);
                    startActivity(mIntent);
                    finish();
                }else{
                    Intent mIntent = new Intent();
                    mIntent.setClass(mContext, RegisterAndLoginActivity.class);
                    startActivity(mIntent);
                    finish();
                }
                timerTask.cancel();

            }
        });
        // Skip leaves at once and cancels the countdown task for the same reason.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity();
                timerTask.cancel();
                String name = getIntent().getStringExtra("name");
            }
        });

        // Each tick runs on the UI thread. With duration 3 the text shows 3, 2 and 1 at 0, 1 and 2
        // seconds, and at 3 seconds secondsLeft is 0 so it navigates. A duration of 0 or less navigates
        // on the first tick.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (secondsLeft <= 0) {
                            toActivity();
                            // Cancelling stops further ticks, so toActivity runs only once from
                            // the countdown.
                            timerTask.cancel();
                        } else {
                            textView.setText("跳过 " + secondsLeft);
                        }
                        secondsLeft--;
                    }
                });
            }
        };
        secondsLeft = duration;
        timer.schedule(timerTask, 0, 1000);  //立即开始，每秒执行一次该task
    }
    /**
     * A login flag of "1" means signed in. Each branch finishes this activity, so Back does not
     * return to the splash.
     */
    private void toActivity() {
        String loginFlag = ProfileManager.getInstance().getLoginFlag(getApplicationContext());
        if ("1".equals(loginFlag)){
            Intent mIntent = new Intent(this, MainActivity.class);
            startActivity(mIntent);
            finish();
        }else{
            Intent mIntent = new Intent(this, RegisterAndLoginActivity.class);
            startActivity(mIntent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A countdown still running (back pressed) would open the next screen later.
        timer.cancel();

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {

    }
    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
    }
    @Override
    public void onClick(View v) {

    }
}
