/*
 * Lets the user send a link to WeChat chat or timeline, QQ, Qzone or Weibo, or copy it to the
 * clipboard. The link comes from the url intent extra. Title and description use fixed defaults
 * unless non-empty extras override them, and the image is a fixed logo address. A tap on a target
 * stores it in type and starts a background thread that loads the logo into thumb, then posts to
 * handler, which dispatches on type on the main thread. Results from the QQ and Weibo apps come
 * back through onActivityResult and onNewIntent.
 */
package com.ralsazo.chebymall.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

//我的推荐码第三方分享类
public class RecommendThirdShareActivity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Response {
    private LinearLayout wxFriends, wxCircleOfFriends, qq, qZone, sina, copy;
    private TextView share_cancel;
    /**
     * Target chosen by the last tap: 1 WeChat chat, 2 WeChat timeline, 3 QQ, 4 Qzone, 5 Weibo, 6
     * copy link; handler reads it after the thumbnail thread finishes.
     */
    private int type;
    private String title;
    private String url;
    private String imagePath;
    private String description;
    /**
     * Written by the background thread and null if the image could not be loaded; the WeChat and
     * Weibo paths check for null before scaling it.
     */
    private Bitmap thumb = null;
    private IWeiboShareAPI weiboShareAPI;//微博分享
    private Tencent txTencent;//腾讯QQ分享
    private IWXAPI wxApi;//注册到微信 微信分享
    /**
     * Side in pixels of the square thumbnail sent to WeChat and Weibo.
     */
    private static final int THUMB_SIZE = 150;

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
        // Used directly as the image URL for QQ and Qzone, and as the source of the thumbnail for
        // WeChat and Weibo.
        imagePath = "http://img.shop.example/BANNER/logo.png";
        title = "好友邀请你加入示例商城";
        description = "示例商城是北京示例科技有限公司旗下的汽车（改装）用品类垂直电商平台，平台在依托年产值达百亿级别的自建轮毂、轮胎生产线的基础上，互补性整合其他相关车品生产线、加盟维保服务提供商、专业的技师队伍，为国内3亿汽车用户提供一站式养车服务。";

        // Checking hasExtra together with isEmpty keeps the default when the extra is absent, null
        // or "".
        if (getIntent().hasExtra("title") && !TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            title = getIntent().getStringExtra("title");
        }

        if (getIntent().hasExtra("description") && !TextUtils.isEmpty(getIntent().getStringExtra("description"))) {
            description = getIntent().getStringExtra("description");
        }


        // There is no default here; RecommendActivity only starts this screen after checking that
        // the url is non-empty.
        url = getIntent().getStringExtra("url");

        LogUtils.i("分享的URL", url);

        // The three SDK clients are created once here and reused for every tap; the WeChat client
        // is registered with its app id before any request is sent.
        txTencent = Tencent.createInstance(StringUtil.TX_APP_ID, this);
        // 创建微博分享接口实例
        weiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        wxApi = WXAPIFactory.createWXAPI(this, StringUtil.WX_APP_ID);
        wxApi.registerApp(StringUtil.WX_APP_ID);
    }

    // 点击弹出第三方分享页面 过滤快速点击
    @Override
    public void onClick(View v) {
        // Taps that SystemUtil.isFastDoubleClick reports as too quick are ignored entirely, the
        // back button included.
        if (!SystemUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.layout_share_weixin://微信
                    type = 1;
                    toShare();
                    break;
                case R.id.layout_share_qzone://qq空间
                    type = 4;
                    toShare();
                    break;
                case R.id.layout_share_friends://微信朋友圈
                    type = 2;
                    toShare();
                    break;
                case R.id.layout_share_sina://新浪微博
                    type = 5;
                    toShare();
                    break;
                case R.id.layout_share_qq://QQ好友
                    type = 3;
                    toShare();
                    break;
                case R.id.layout_share_link://复制链接
                    type = 6;
                    toShare();
                    break;
                case R.id.id_share_back:
                    finish();
                    break;
                default:
                    break;

            }

        }
    }

    //微博分享完成调用接口
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Codes other than ERR_OK, ERR_CANCEL and ERR_FAIL show nothing.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK://成功
                ToastCenterUtil.sucessShowLong(this, getString(R.string.weibosdk_demo_toast_share_success));
                break;
            case WBConstants.ErrorCode.ERR_CANCEL://取消
                ToastCenterUtil.warningShowLong(this, getString(R.string.weibosdk_demo_toast_share_canceled));
                break;
            case WBConstants.ErrorCode.ERR_FAIL://失败
                ToastCenterUtil.errorShowLong(this, getString(R.string.weibosdk_demo_toast_share_failed));
                break;
        }

    }

    /**
     * Every target, copy link included, goes through this thread, so the logo is loaded before
     * handler dispatches; each tap starts a new thread.
     */
    private void toShare() {
        new Thread(networkTask).start();
    }

    /**
     * 微信分享
     *
     * @param isTimelineCb 是否分享到朋友圈
     */
    private void shareToWX(boolean isTimelineCb) {
        //判断用户有无安装微信
        if (!wxApi.isWXAppInstalled()) {
            ToastCenterUtil.warningShowLong(this, "您还未安装微信客户端");
        } else {
            WXWebpageObject webpage = new WXWebpageObject();

            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            // Only a live bitmap is used: the loaded logo becomes a 150x150 copy, the source is
            // recycled right away, and the copy is turned into bytes by SystemUtil.bmpToByteArray.
            if (thumb != null && !thumb.isRecycled()) {
                Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
                thumb.recycle();
                msg.thumbData = SystemUtil.bmpToByteArray(thumbBmp, true);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The prefix is already a millisecond time string, so the transaction is that time
            // followed by the current millis again, e.g. "t" then "t" or a few ms later.
            req.transaction = buildTransaction(System.currentTimeMillis() + "");
            req.message = msg;
            // Chat and timeline share the same code path; only the scene value differs.
            req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
            //发送了分享 关闭分享页面
            finish();
        }
    }

    /**
     * 腾讯QQ分享
     */
    private void shareToQQ() {
        try {
            // 分享图文给好友。title:标题；imageUrl：网络图片的url
            // summary：摘要；targetUrl：点击后打开的链接
            final Bundle params = new Bundle();
            // This is a default image-and-text share with the image given by URL, so thumb is not
            // used here.
            params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString("title", title);
            params.putString("summary", description);
            params.putString("targetUrl", url);
            params.putString("imageUrl", imagePath);
            // The result arrives through qqShareListener, either directly or forwarded from
            // onActivityResult.
            txTencent.shareToQQ(this, params, qqShareListener);
        } catch (Exception e) {
            LogUtils.i("Exception", e.toString());
        }
    }

    /**
     * Shared by the QQ and Qzone shares and by onActivityResult; only a completed share closes the
     * page, while cancel and error leave it open for another try.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            Toast.makeText(getApplicationContext(), "取消分享", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onComplete(Object response) {
            Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * 腾讯qq空间分享
     */
    private void shareToQzone() {
        try {
            // 分享到空间,title：标题;imageUrl:网络图片的url列表
            // summary：摘要；targetUrl：点击后打开的链接;cflag:分享动作标志
            final Bundle params = new Bundle();
            params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString("title", title);
            params.putString("summary", description);
            params.putString("targetUrl", url);
            // 支持传多个imageUrl
            ArrayList<String> imageUrls = new ArrayList<String>();
            imageUrls.add(imagePath);
            // Qzone takes its images as a string list, whereas QQ takes a single image string.
            params.putStringArrayList("imageUrl", imageUrls);
            params.putInt("cflag", QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
            // Unlike shareToQQ, a fresh Tencent instance is created here instead of reusing
            // txTencent.
            Tencent mTencent = Tencent.createInstance(StringUtil.TX_APP_ID, this);
            mTencent.shareToQzone(this, params, qqShareListener);
        } catch (Exception e) {
            LogUtils.i("Exception", e.toString());
        }
    }

    /**
     * 新浪微博
     */
    private void shareToSina() {
        // registerApp runs on every Weibo share, before the install check.
        weiboShareAPI.registerApp();
        // When Weibo is not installed nothing is sent and the page stays open; only a listener for
        // a cancelled download is registered.
        if (weiboShareAPI.isWeiboAppInstalled()) {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            weiboMessage.textObject = getTextObj();
            weiboMessage.mediaObject = getWebpageObj();
            // 初始化微博请求
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // The transaction is a plain millisecond timestamp, without the doubled time used for
            // WeChat.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;
            // 发送请求消息到微博，唤起微博分享界面
            weiboShareAPI.sendRequest(request);
            //发送了分享 关闭分享页面
            finish();
        } else {
            weiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
                @Override
                public void onCancel() {
                    ToastCenterUtil.warningShowLong(RecommendThirdShareActivity.this, "取消下载");
                }
            });
        }

    }

    private TextObject getTextObj() {
        LogUtils.i("weiboShareAPI", "getTextObj");
        TextObject textObject = new TextObject();
        textObject.text = description;
        return textObject;
    }

    @SuppressWarnings("deprecation")
    private WebpageObject getWebpageObj() {
        LogUtils.i("weiboShareAPI", "getWebpageObj");
        WebpageObject mediaObject = new WebpageObject();
        // Each web page object gets a freshly generated GUID as its identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = description;
        // 图片加载失败时不设置缩略图
        if (thumb != null) {
            // Scaled to the same 150x150 square as the WeChat thumbnail.
            Bitmap bitmap = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
            mediaObject.setThumbImage(bitmap);
        }
        mediaObject.actionUrl = url;
        return mediaObject;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据；执行成功，返回 true，并调用
        // {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
        weiboShareAPI.handleWeiboResponse(intent, this);
    }

    // 在子线程中加载分享缩略图，完成后通知handler执行分享
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            // Runs off the main thread so the image fetch does not block the UI; thumb is written
            // before the message is posted, so handler sees the new value.
            thumb = SystemUtil.GetLocalOrNetBitmap(imagePath);
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("value", "0");
            msg.setData(data);
            handler.sendMessage(msg);
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * main thread and may touch views and start the SDKs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 更新UI
            switch (type) {
                case 1:
                    //微信好友
                    shareToWX(false);
                    break;
                case 2:
                    //微信朋友圈
                    shareToWX(true);
                    break;
                case 3:
                    //QQ好友
                    shareToQQ();
                    break;
                case 4:
                    shareToQzone();
                    break;
                case 5:
                    //新浪微博
                    shareToSina();
                    break;
                case 6:
                    //复制链接
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(url);
                    ToastCenterUtil.sucessShowLong(RecommendThirdShareActivity.this, "复制成功");
                    break;

            }
        }
    };

    /**
     * 构造一个用于请求的唯一标示
     *
     * @param type 标示前缀
     * @return 前缀加当前时间戳
     */
    private String buildTransaction(final String type) {
        // A null prefix gives just the timestamp; otherwise the prefix and timestamp are joined,
        // e.g. "abc" gives "abc" followed by the current millis.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to Tencent.onActivityResultData with qqShareListener when the request
        // code is 10104 or the result is RESULT_OK; the superclass call runs in every case.
        if (requestCode == 10104 || resultCode == RESULT_OK) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 停止图片加载
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the process-wide ImageLoader singleton when this page closes.
        ImageLoader.getInstance().stop();
    }

}
