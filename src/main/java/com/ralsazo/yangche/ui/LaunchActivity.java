/*
 * Splash screen that waits one second, then either shows a saved advertisement image for three
 * more seconds with a skip button, or goes straight to LoginActivity. Every path ends in
 * startLoginActivity, whose guard lets only the first caller start LoginActivity and finish this
 * screen.
 */
package com.ralsazo.yangche.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.dataprocess.SpUtils;
import com.ralsazo.yangche.R;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;

public class LaunchActivity extends Activity{
    ImageView iv_launch;
    TextView tv_skiptoactivity;
    /**
     * Set once LoginActivity has been started, so the timer and the skip button cannot start it
     * twice.
     */
    boolean isStart = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        // Lets the layout draw under a translucent status bar.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow()
                .addFlags(
                        WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        iv_launch = (ImageView)findViewById(R.id.iv_launch);
        tv_skiptoactivity = (TextView)findViewById(R.id.tv_skiptologinactivity);
        // Hidden, and so not tappable, until an advertisement image is actually shown.
        tv_skiptoactivity.setVisibility(View.INVISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String advertisement = (String) SpUtils.get(LaunchActivity.this, "advertisement", "");
                // An empty or absent "advertisement" preference skips the ad.
                if(!TextUtils.isEmpty(advertisement)){
                    String sdPicPath = "/storage/emulated/0/ralsazo/guanggao/advertise.png";//获取SD卡上的图片路径
                    File file = new File(sdPicPath);
                    // The ad is only shown when the image file exists at this fixed external
                    // storage path.
                    if (file.exists()) {//如果图片已存在，直接显示
                        tv_skiptoactivity.setVisibility(View.VISIBLE);//显示跳过的TextView
                        String imagePath = file.getAbsolutePath();
                        BitmapUtils bitmapUtils = new BitmapUtils(LaunchActivity.this);
                        bitmapUtils.display(iv_launch, imagePath);
                        // If the user taps skip first, this later call finds isStart already set
                        // and does nothing.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startLoginActivity();
                            }
                        },3000);

                    }else {//没有图片，直接跳过
                        startLoginActivity();
                    }
                }else {//如果广告标识为空字符串，直接跳过
                    startLoginActivity();
                }
            }
        },1000);
        tv_skiptoactivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoginActivity();
            }
        });
    }

    /**
     * Empty override, so the back button does nothing on the splash screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Synchronized together with the isStart check, so whichever caller comes first starts
     * LoginActivity and finishes this screen, and later calls are ignored.
     */
    private synchronized void startLoginActivity(){
        if(!isStart){
            Intent intent = new Intent(LaunchActivity.this,LoginActivity.class);
            startActivity(intent);
            LaunchActivity.this.finish();
            isStart = true;
        }

    }

}
