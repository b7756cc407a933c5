/*
 * Runs the launch splash: it shows a start image, may switch to an advertisement with a skip
 * countdown, and then routes the launch into the app. getAD shows an ad that is already cached
 * when both the stored model and the saved image file exist. downLoadAD asynchronously stores the
 * latest ad and refreshes that image. Two CountDownTimers, built in setTimer, run in sequence.
 * startTimer decides during its last seconds whether an ad image is ready; adTimer then counts the
 * ad down. Every exit goes through toMainActivity, which reads the launch URI to pick the target
 * page.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chat.utils.ContansUtils;
import com.ralsazo.chat.utils.NotificationUtils;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.model.ADModel;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.FileUtils;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.jfinalbbs.demo.view.activity.MyMessagesActivity;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.request.HttpVolleyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONObject;

public class OnStartActivity extends BaseActivity {

    /**
     * 获取广告
     */
    private ADModel adModel = null;
    /**
     * True once an ad image has been put into ad_img, either from the cache in getAD or from a
     * file read later in startTimer.
     */
    private boolean isgetAD = false;

    private ImageView ad_img;
    private Bitmap bitmap;
    /**
     * Set only by the ImageLoader completion callback, which is used when storage write permission
     * is not granted.
     */
    private boolean isImageLoader = false;

    private CountDownTimer startTimer;
    private CountDownTimer adTimer;

    private RelativeLayout adImg;
    private ImageView startImg;
    private String imgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.layout_guide_page);
        // setTimer must run first, because it creates both timers that startTimer.start() and the
        // ad click listener use; the network request finishes later, on its callback.
        setTimer();
        getAD();
        downLoadAD();


        startTimer.start();
        // Tapping the ad cancels the splash timer and routes through toMainActivity, which
        // finishes this screen, and only then opens the ad target on top.
        findViewById(R.id.start_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTimer.cancel();
                toMainActivity();
                // An ad type of "1" opens a product detail page; any other type opens its web URL,
                // if one is set.
                if (1 == Integer.parseInt(adModel.getAd_type())) {
                    StringUtil.skipDetailPage(OnStartActivity.this, adModel.getProduct_id());
                } else{
                    String url = adModel.getWeb_url();
                    if (!TextUtils.isEmpty(url)){
                        Intent intent = new Intent(OnStartActivity.this,WebViewADActivity.class);
                        // Any URL containing "http" is used as is; anything else is treated as a
                        // path and prefixed with the mall host.
                        if (url.contains("http")){
                            intent.putExtra("url",url);
                        }else{
                            intent.putExtra("url","http://mall.example/"+url);
                        }
                        startActivity(intent);
                    }
                }
            }
        });
    }

    //获取广告
    public void getAD() {

        // An ad counts as cached only when both the stored model and the saved image exist;
        // otherwise isgetAD stays false and the timers keep trying.
        adModel = SystemUtil.getAD(this);
        ad_img = (ImageView) findViewById(R.id.start_ad_img);

        bitmap = FileUtils.readImage("ad.jpg");
        if (adModel != null && bitmap != null) {
            ad_img.setImageBitmap(bitmap);
            isgetAD = true;
        }
    }

    //请求网络下载广告图片
    public void downLoadAD() {
        String url = "http://ads.example:8080/yangche3/advertist/getadvertistinfo_new.do";

        HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addParameter("app_flag", "0");


        httpVolleyUtils.sendGETRequest(this, url, requestParams, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Only a result of 1 is handled, and the response is stored with SystemUtil.setAD
                // before the comparisons below.
                if (1 == jsonObject.optInt("result")) {
                    JSONObject response = jsonObject.optJSONObject("response");
                    SystemUtil.setAD(OnStartActivity.this, response);
                    imgUrl = response.optString("pic_url");

                    // With no cached ad, the model is reloaded and the image downloaded. With a
                    // cached ad, adModel still holds the old model here, so the image is
                    // downloaded again only when the picture URL has changed.
                    if (!isgetAD) {
                        adModel = SystemUtil.getAD(OnStartActivity.this);
                        FileUtils.downLoadImage(response.optString("pic_url"), "ad.jpg");
                    } else {
                        if (!adModel.getPic_url().equals(imgUrl)) {
                            FileUtils.downLoadImage(response.optString("pic_url"), "ad.jpg");
                        }
                    }



                    // Without storage write permission, the image is also loaded straight from the
                    // network into ad_img, and isImageLoader becomes true only when that load
                    // completes.
                    if( ContextCompat.checkSelfPermission(OnStartActivity.this,"android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        ImageLoader.getInstance().displayImage(imgUrl, ad_img, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                isImageLoader = true;
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });


                    }

                }
            }

            @Override
            public void onFailure() {

            }
        });
    }


    //显示图片和计时
    public void setTimer() {
        startImg = (ImageView) findViewById(R.id.start_page);
        adImg = (RelativeLayout) findViewById(R.id.start_ad);

        // The timer runs 5000 ms and ticks every 1000 ms. The ad check starts once the whole
        // seconds left drop to 3: 3999 / 1000 = 3 passes, while 4000 / 1000 = 4 does not.
        startTimer = new CountDownTimer(5000, 1000) {

            public void onTick(long millisUntilFinished) {

                if (millisUntilFinished / 1000 <= 3) {
                    // Sources are tried in order: a network image already displayed, then a cached
                    // ad, then the saved file read again. The cancel stops the remaining ticks and
                    // onFinish.
                    if (isImageLoader) {
                        startImg.setVisibility(View.GONE);
                        adImg.setVisibility(View.VISIBLE);
                        adTimer.start();
                        startTimer.cancel();
                    }else {
                        if (isgetAD) {
                            startImg.setVisibility(View.GONE);
                            adImg.setVisibility(View.VISIBLE);
                            adTimer.start();
                            startTimer.cancel();
                        } else {
                            // imgUrl is set only by a successful response, so the file is read
                            // again only when a download may have finished after getAD.
                            if (!TextUtils.isEmpty(imgUrl) && adModel != null) {
                                bitmap = FileUtils.readImage("ad.jpg");
                                if (bitmap != null) {
                                    ad_img.setImageBitmap(bitmap);
                                    startImg.setVisibility(View.GONE);
                                    adImg.setVisibility(View.VISIBLE);
                                    adTimer.start();
                                    startTimer.cancel();
                                    isgetAD = true;
                                }

                            }
                        }
                    }
                }
            }

            // At the end of the five seconds the same sources get a last check; if no ad image can
            // be shown, the main screen opens directly.
            public void onFinish() {
                if (isImageLoader){
                    startImg.setVisibility(View.GONE);
                    adImg.setVisibility(View.VISIBLE);
                    adTimer.start();
                }else {
                    if (!TextUtils.isEmpty(imgUrl) && adModel != null) {
                        bitmap = FileUtils.readImage("ad.jpg");
                        if (bitmap != null) {
                            ad_img.setImageBitmap(bitmap);

                            startImg.setVisibility(View.GONE);
                            adImg.setVisibility(View.VISIBLE);
                            adTimer.start();
                            isgetAD = true;
                        } else {
                            toMainActivity();
                        }

                    } else {
                        toMainActivity();
                    }
                }
            }
        };

        //倒计时
        adTimer = new CountDownTimer(3500, 1000) {

            public void onTick(long millisUntilFinished) {
                TextView time = (TextView) findViewById(R.id.start_ad_time);
                // The skip listener is set again on every tick; a tap opens the main screen, and
                // the finish override then cancels both timers.
                time.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startTimer.cancel();
                        toMainActivity();
                    }
                });

                time.setText("跳过" + millisUntilFinished / 1000 + "秒");
            }

            public void onFinish() {
                toMainActivity();
            }
        };
    }

    @Override
    public void finish() {
        // Cancelling both timers stops any later tick or onFinish from calling toMainActivity
        // again after this screen is gone.
        startTimer.cancel();
        adTimer.cancel();

        if (bitmap != null && !bitmap.isRecycled()) {
            // The view lets go of the bitmap before it is recycled, so the view is not left
            // holding a recycled bitmap.
            ad_img.setImageDrawable(null);
            bitmap.recycle();
            bitmap = null;
        }
        System.gc();

        super.finish();
    }

    public void toMainActivity() {
        Intent main = new Intent(getApplication(), MainActivity.class);
        try {
            MainActivity.isDetail = false;
            // With no launch data, getData returns null and toString throws; the catch then falls
            // through to the plain main screen.
            Uri uri = getIntent().getData();
            LogUtils.i("OnStartActivity", "Uri:" + uri.toString());
            String refeCode = "";
            String childItemId = "";
            String requestmethod = "";
            String code = "";
            String tid = "";
            if (uri.toString().contains("?")) {

                // The page markers are checked in order, and the first one found in the URI hands
                // the whole URI to StringUtil.skipPage, which ends routing.
                if (uri.toString().contains("FlashSales?")) {
                    StringUtil.skipPage(this,uri.toString());
                    finish();
                    return;
                }

                if (uri.toString().contains("item?")) {
                    StringUtil.skipPage(this, uri.toString());
                    finish();
                    return;
                    
                }
                if (uri.toString().contains("coupon?")) {
                    StringUtil.skipPage(this, uri.toString());
                    finish();
                    return;
                }
                if (uri.toString().contains("store?")) {
                    StringUtil.skipPage(this, uri.toString());
                    finish();
                    return;
                }
                if (uri.toString().contains("maintenance?")) {
                    StringUtil.skipPage(this, uri.toString());
                    finish();
                    return;
                }
                if (uri.toString().contains("Tab?")) {
                    StringUtil.skipPage(this,uri.toString());
                    finish();
                    return;
                }

                if (uri.toString().contains("BBS?")){
                    StringUtil.skipPage(this,uri.toString());
                    finish();
                    return;

                }
                if (uri.toString().contains("BBSPublish?")){
                    StringUtil.skipPage(this,uri.toString());
                    finish();
                    return;
                }

                // The query is the text after the first '?', split on '&'. Each value is the text
                // between the first and second '='.
                String query = uri.toString().split("[?]")[1];
                String[] pairs = query.split("&");

                for (int i = 0; i < pairs.length; i++) {
                    // Matching uses contains and is case-sensitive. "tid=" is tested before "id="
                    // because "tid=" also contains "id=", and "refeCode=" does not match "code=".
                    // Example: "?id=12&refeCode=ab" gives childItemId "12" and refeCode "ab". When
                    // the URI contains "forum", an "id=" value goes to tid instead.
                    if (pairs[i].contains("refeCode=")) {
                        refeCode = pairs[i].split("=")[1];
                    }
                    if (pairs[i].contains("tid=")) {
                        tid = pairs[i].split("=")[1];
                        LogUtils.i("OnStartActivity-split-tid", tid + "");
                    } else if (pairs[i].contains("id=")) {
                        if (uri.toString().contains("forum")) {
                            tid = pairs[i].split("=")[1];
                        } else {
                            childItemId = pairs[i].split("=")[1];
                        }
                    }
                    if (pairs[i].contains("code=")) {
                        code = pairs[i].split("=")[1];
                    } else if (pairs[i].contains("requestmethod=")) {
                        requestmethod = pairs[i].split("=")[1];
                    }
                }

                // Targets are chosen by priority: an item id opens main with childItemId and
                // stores its refeCode for that item; next a tid opens main; next a code opens
                // ScanLoginActivity.
                if (!TextUtils.isEmpty(childItemId)) {
                    LogUtils.i("OnStartActivity", childItemId + "&&" + refeCode);


                    if (!TextUtils.isEmpty(refeCode)) {
                        SystemUtil.setProductRefeCode(getApplicationContext(),
                                childItemId, refeCode);

                        LogUtils.i("OnStartActivity-getProductRefeCode", "" + SystemUtil.getProductRefeCode(getApplicationContext(), childItemId));
                    }

                    main.putExtra("childItemId", childItemId);
                    startActivity(main);
                    finish();
                    return;
                }

                if (!TextUtils.isEmpty(tid)) {
                    LogUtils.i("OnStartActivity", tid);

                    main.putExtra("tid", tid);
                    startActivity(main);
                    finish();
                    return;
                }

                if (!TextUtils.isEmpty(code)) {
                    Intent intent = new Intent(this, ScanLoginActivity.class);
                    intent.putExtra("code", code);
                    intent.putExtra("requestmethod", requestmethod);
                    startActivity(intent);
                    finish();

                    return;
                }
                // When no target matched, refeCode is saved as the general code, even if it is
                // empty, and main opens without extras.
                SystemUtil.setRefeCode(getApplicationContext(), refeCode);
            }
        } catch (Exception e) {
            // 无跳转数据或解析失败时直接进入主页
        }

        startActivity(main);
        finish();
    }

    private void getForumActivity() {
        String phone = ContansUtils.getPhone(getApplicationContext());
        if (!TextUtils.isEmpty(phone)) {
            RequestParams params = new RequestParams();
            params.addParameter("phone", phone);
            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            httpUtils.sendGETRequest(getApplicationContext(),
                    "http://mall.example/apns/Apns!apnsNotifyByOpenApp",
                    params, new ICallBack() {

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            LogUtils.i("getForumActivity",jsonObject.toString());
                            String desc = jsonObject.optString("response");
                            if (jsonObject.optInt("status") == 0
                                    && desc.length() > 0) {
                                NotificationUtils.notifyForm(getApplicationContext(), MyMessagesActivity.class, desc);
                            }
                        }

                        @Override
                        public void onFailure() {

                        }

                    });
        }
    }
}
