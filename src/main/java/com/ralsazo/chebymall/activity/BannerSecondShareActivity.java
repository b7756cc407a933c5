/*
 * Third-party share sheet: the link comes from the "url" intent extra, while the title,
 * description and image path are fixed. A tap stores a platform code in type and starts a worker
 * thread that loads the thumbnail into thumb. That thread then posts to the main-thread handler,
 * which switches on type to share to a WeChat chat or the Moments timeline, QQ, Qzone or Weibo, or
 * to copy the link. Weibo replies arrive through onNewIntent and onResponse, and QQ and Qzone
 * results through onActivityResult and qqShareListener. A WeChat or Weibo send, and a completed QQ
 * share, close the screen.
 */
package com.ralsazo.chebymall.activity;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * 三方分享
 */
public class BannerSecondShareActivity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Response {
    private TextView share_cancel;// 取消
    private String imagePath;// 分享的图片路径
    private String title;// 分享标题
    private String url;// 分享的url
    private String description;// 分享的内容

    private LinearLayout wxFriends, wxCircleOfFriends, qq, qZone, sina, copy;
    /**
     * Codes: 1 WeChat chat, 2 Moments, 3 QQ, 4 Qzone, 5 Weibo, 6 copy link; 0 until the first tap.
     * onClick writes it, and the handler reads whatever value it holds when the message is
     * handled, not when the thread was started.
     */
    private int type = 0;
    /**
     * Assigned on the worker thread before the handler message is sent, so the main thread sees it
     * once the message arrives; readers check it for null before use.
     */
    private Bitmap thumb = null;

    /**
     * Edge length in pixels of the square thumbnail sent to WeChat and Weibo, so a 600x400 image
     * becomes 150x150.
     */
    private static final int THUMB_SIZE = 150;
    // 微信的API接口
    private IWXAPI wxApi;
    // 新浪微博的API接口
    private IWeiboShareAPI weiboShareAPI;
    // 腾讯的API接口
    private Tencent txTencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_thirdshare);
        initview();
    }

    private void initview() {
        share_cancel = (TextView) findViewById(R.id.id_share_back);
        share_cancel.setOnClickListener(this);

        wxFriends = (LinearLayout) findViewById(R.id.layout_share_weixin);
        wxFriends.setOnClickListener(this);

        wxCircleOfFriends = (LinearLayout) findViewById(R.id.layout_share_friends);
        wxCircleOfFriends.setOnClickListener(this);

        qq = (LinearLayout) findViewById(R.id.layout_share_qq);
        qq.setOnClickListener(this);

        qZone = (LinearLayout) findViewById(R.id.layout_share_qzone);
        qZone.setOnClickListener(this);

        sina = (LinearLayout) findViewById(R.id.layout_share_sina);
        sina.setOnClickListener(this);

        copy = (LinearLayout) findViewById(R.id.layout_share_link);
        copy.setOnClickListener(this);

        // Only url varies with the caller; the image path, title and description are the same for
        // every share.
        imagePath = "http://img.shop.example/BANNER/logo.png";
        title = "好友邀请你加入车必应";
        description = "车必应是示例公司旗下的汽车（改装）用品类垂直电商平台，平台在依托年产值达百亿级别的自建轮毂、轮胎生产线的基础上，互补性整合其他相关车品生产线、加盟维保服务提供商、专业的技师队伍，为国内3亿汽车用户提供一站式养车服务。";
        // getStringExtra yields null when the caller sets no "url" extra, and that null is then
        // what gets shared or copied.
        url = getIntent().getStringExtra("url");
        LogUtils.i("分享的URL", url);
        txTencent = Tencent.createInstance(StringUtil.TX_APP_ID, this);
        // 新浪微博
        weiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");

        wxApi = WXAPIFactory.createWXAPI(this, StringUtil.WX_APP_ID);
        // The app id is registered with WeChat before any sendReq in shareToWX.
        wxApi.registerApp(StringUtil.WX_APP_ID);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored whenever SystemUtil.isFastDoubleClick returns true, so a quick repeat
        // does not start a second load and share.
        if (!SystemUtil.isFastDoubleClick()) {
            switch (v.getId()) {// 1为微信，2为朋友圈，3为QQ，4为QQ空间，5为新浪,6为复制链接
                case R.id.layout_share_weixin:
                    type = 1;
                    toShare();
                    break;
                case R.id.layout_share_qzone:
                    type = 4;
                    toShare();
                    break;
                case R.id.layout_share_friends:
                    type = 2;
                    toShare();
                    break;
                case R.id.layout_share_sina:
                    type = 5;
                    toShare();
                    break;
                case R.id.layout_share_qq:
                    type = 3;
                    toShare();
                    break;
                case R.id.layout_share_link:
                    type = 6;
                    toShare();
                    break;
                case R.id.id_share_back:
                    finish();
                    break;
            }
        }
    }

    /**
     * Reached through handleWeiboResponse in onNewIntent; error codes other than the three listed
     * show nothing.
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                ToastCenterUtil.sucessShowShort(this,
                        getString(R.string.weibosdk_demo_toast_share_success));
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                ToastCenterUtil.sucessShowShort(this,
                        getString(R.string.weibosdk_demo_toast_share_canceled));
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                ToastCenterUtil.errorShowShort(this,
                        getString(R.string.weibosdk_demo_toast_share_failed));
                break;
        }
    }

    private void toShare() {
        // Each tap starts a new thread so fetching the thumbnail, possibly over the network, stays
        // off the main thread.
        new Thread(networkTask).start();
    }

    // 网络操作相关的子线程：加载分享缩略图后通知主线程分享
    Runnable networkTask = new Runnable() {

        @Override
        public void run() {
            thumb = SystemUtil.GetLocalOrNetBitmap(imagePath);
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("value", "0");
            msg.setData(data);
            // Posting to the handler moves the SDK calls, clipboard access and toasts back to the
            // main thread, and only after thumb has been assigned.
            handler.sendMessage(msg);
        }
    };
    /**
     * Created as a field initializer while the activity is constructed on the main thread, so it
     * is bound to the main looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (type) {// 1为微信，2为朋友圈，3为QQ，4为QQ空间，5为新浪,6为复制链接
                case 1:
                    shareToWX(false);
                    break;
                case 2:
                    shareToWX(true);
                    break;
                case 3:
                    shareToQQ();
                    break;
                case 4:
                    shareToQzone();
                    break;
                case 5:
                    shareToSina();
                    break;
                case 6:
                    // Type 6 ignores the thumbnail that was loaded and just puts url on the
                    // clipboard, then shows a confirmation toast.
                    ClipboardManager cmb = (ClipboardManager) BannerSecondShareActivity.this
                            .getSystemService(CLIPBOARD_SERVICE);
                    cmb.setText(url);
                    StringUtil.showToast(BannerSecondShareActivity.this, "复制成功");
                    break;
            }

        }
    };

    /**
     * 微信分享
     *
     * @param isTimelineCb 是否分享到朋友圈
     */
    private void shareToWX(boolean isTimelineCb) {
        // When WeChat is not installed only a warning is shown and the screen stays open.
        if (!wxApi.isWXAppInstalled()) {
            ToastCenterUtil.warningShowShort(this, "您还未安装微信客户端");
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;

            // The scaled copy is made before the source is recycled; the isRecycled check skips
            // the thumbnail rather than scaling a bitmap that can no longer be drawn.
            if (thumb != null && !thumb.isRecycled()) {
                Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE,
                        THUMB_SIZE, true);
                thumb.recycle();
                msg.thumbData = SystemUtil.bmpToByteArray(thumbBmp, true);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The prefix is itself a time in milliseconds, so buildTransaction joins two
            // millisecond values, for example "123" plus 456 gives "123456".
            req.transaction = buildTransaction(System.currentTimeMillis() + "");
            req.message = msg;
            // true posts to the Moments timeline, false sends to a single chat session.
            req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline
                    : SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
            // Closes right after handing the request to WeChat; this screen does not wait for a
            // reply.
            finish();
        }
    }

    /**
     * QQ分享
     */
    private void shareToQQ() {
        // Any exception is only logged, so a failure here leaves the sheet open with no message to
        // the user.
        try {
            Bundle params = new Bundle();
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
                    QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
            // QQ gets the remote image address, not the bitmap loaded into thumb.
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imagePath);
            txTencent.shareToQQ(this, params, qqShareListener);
        } catch (Exception e) {
            LogUtils.i("Exception", e.toString());
        }
    }

    /**
     * QQ分享后的监听
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            ToastCenterUtil.sucessShowShort(getApplicationContext(), "取消分享");
        }

        @Override
        public void onComplete(Object response) {
            Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_LONG)
                    .show();
            finish();
        }

        @Override
        public void onError(UiError e) {
            ToastCenterUtil.errorShowShort(getApplicationContext(), "分享失败");
        }
    };

    /**
     * QQ空间分享
     */
    private void shareToQzone() {
        try {
            Bundle params = new Bundle();
            // 分享类型
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
                    QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            // 分享的标题
            params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
            // 分享的摘要
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);
            // 这条分享消息被好友点击后的跳转URL
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
            // 分享的图片, 以ArrayList<String>的类型传入
            ArrayList<String> imageUrls = new ArrayList<String>();
            // For Qzone the image goes in as a one-item list, not as the single string used for
            // QQ.
            imageUrls.add(imagePath);
            params.putStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
            // 分享额外选项
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 1);

            // Qzone uses a new Tencent instance with the same app id, not txTencent.
            Tencent mTencent = Tencent.createInstance(StringUtil.TX_APP_ID,
                    this);
            mTencent.shareToQzone(this, params, qqShareListener);
        } catch (Exception e) {
            LogUtils.i("Exception", e.toString());
        }
    }

    /**
     * registerApp runs on every Weibo share before the install check; when Weibo is missing no
     * message is sent, and the screen stays open with only a download listener registered.
     */
    private void shareToSina() {
        weiboShareAPI.registerApp();
        if (weiboShareAPI.isWeiboAppInstalled()) {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            weiboMessage.textObject = getTextObj();
            weiboMessage.mediaObject = getWebpageObj();

            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // The transaction id is just the current time in milliseconds.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;
            weiboShareAPI.sendRequest(request);
            finish();
        } else {
            weiboShareAPI
                    .registerWeiboDownloadListener(new IWeiboDownloadListener() {

                        @Override
                        public void onCancel() {
                            ToastCenterUtil.sucessShowShort(
                                    BannerSecondShareActivity.this, "取消下载");
                        }
                    });
        }
    }

    /**
     * 新浪文字
     */
    private TextObject getTextObj() {
        LogUtils.i("weiboShareAPI", "getTextObj");
        TextObject textObject = new TextObject();
        textObject.text = description;
        return textObject;
    }

    /**
     * 新浪 网页消息
     */
    private WebpageObject getWebpageObj() {
        LogUtils.i("weiboShareAPI", "getWebpageObj");
        WebpageObject mediaObject = new WebpageObject();
        // A new GUID is generated on every call, so each share carries its own identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = description;

        // 设置缩略图
        if (thumb != null) {
            // Unlike shareToWX, this path does not recycle thumb after scaling it.
            Bitmap bitmap = Bitmap.createScaledBitmap(thumb, THUMB_SIZE,
                    THUMB_SIZE, true);
            mediaObject.setThumbImage(bitmap);
        }
        mediaObject.actionUrl = url;
        return mediaObject;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo returns its result as a new intent to this activity; handleWeiboResponse turns it
        // into a call to onResponse.
        weiboShareAPI.handleWeiboResponse(intent, this);
    }

    /**
     * Returns only the current milliseconds when type is null; otherwise type followed by the
     * milliseconds, for example "abc" at 456 gives "abc456".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Tencent result goes to qqShareListener when the request code is 10104 or the result
        // is RESULT_OK; super is called in every case afterwards.
        if (requestCode == 10104
                || resultCode == RESULT_OK) {// 分享回调
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    qqShareListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the app-wide ImageLoader instance, not just work started from this screen.
        ImageLoader.getInstance().stop();
    }
}
