/*
 * Shows a share panel for one web page whose URL, title, description and image path come from the
 * launching intent, and sends that page to QQ, Qzone, WeChat chat or timeline, Weibo, or the
 * clipboard depending on the tapped tile. Most tiles call their share method directly from
 * onClick. The Weibo tile first starts networkTask on a background thread to load the thumbnail
 * into the shared thumb field, then the main-thread handler picks the share method from the type
 * field. QQ and Qzone results come back through onActivityResult into qqShareListener, and Weibo
 * results come back through onNewIntent into onResponse.
 */
package com.ralsazo.chebymall.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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

public class ThirdShare2Activity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Response {

    /**
     * Created once in onCreate with the app id; shareToQQ, shareToQzone and onActivityResult all
     * go through this instance.
     */
    private Tencent txTencent;
    /**
     * Shared by the QQ share, the Qzone share and onActivityResult; every outcome shows a toast
     * and finishes, so the panel closes whether the share succeeded, was cancelled or failed.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            Toast.makeText(getApplicationContext(), "取消分享", Toast.LENGTH_LONG)
                    .show();
            finish();
        }

        @Override
        public void onComplete(Object response) {
            Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_LONG)
                    .show();
            finish();
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_LONG)
                    .show();
            finish();
        }
    };

    private IWXAPI wxApi;

    private TextView share_cancel;

    private LinearLayout wxFriends;
    private LinearLayout wxCircleOfFriends;
    private LinearLayout qq;
    private LinearLayout qZone;
    private LinearLayout sina;
    private LinearLayout copy;

    private IWeiboShareAPI weiboShareAPI;

    /**
     * Null until networkTask loads it on a background thread; shareToWX scales and recycles it,
     * and getWebpageObj replaces a null value with the default logo resource.
     */
    private Bitmap thumb = null;

    /**
     * Code of the last tapped tile: 1 WeChat chat, 2 WeChat timeline, 3 QQ, 4 Qzone, 5 Weibo, 6
     * copy link; the handler reads it to choose what to run.
     */
    private int type;

    private String orderNum;
    private String custId;
    private String shareType;
    private String webpageUrl;
    private String title;
    private String description;
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_thirdshare);
        // A missing extra leaves the field null, and that null is passed on as is to the share
        // SDKs and the clipboard.
        webpageUrl = getIntent().getStringExtra("webpageUrl");
        title = getIntent().getStringExtra("title");
        description = getIntent().getStringExtra("description");
        imagePath = getIntent().getStringExtra("imagePath");

        // An empty or missing image path is replaced by a fixed default URL, so QQ, Qzone and
        // networkTask always get a path to work with.
        if (TextUtils.isEmpty(imagePath)) {
            imagePath = "http://img.shop.example/BANNER/logo.png";
        }

        txTencent = Tencent.createInstance(StringUtil.TX_APP_ID, this);
        weiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
                "YOUR_SINA_APP_KEY");
        // WeChat must be registered with the same app id before any sendReq in shareToWX.
        wxApi = WXAPIFactory.createWXAPI(this, StringUtil.WX_APP_ID);
        wxApi.registerApp(StringUtil.WX_APP_ID);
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
    }

    @Override
    public void onClick(View v) {
        // Taps that come too soon after the previous one are ignored, so one tap cannot start a
        // share twice.
        if (!SystemUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.layout_share_weixin:
                    shareToWX(false);
                    type = 1;
                    break;
                case R.id.layout_share_qzone:
                    shareToQzone();
                    type = 4;
                    break;
                case R.id.layout_share_friends:
                    shareToWX(true);
                    type = 2;
                    break;
                case R.id.layout_share_sina:
                    // Weibo needs the thumbnail bitmap first, so loading runs off the main thread.
                    // type is set to 5 after the thread starts, but that is still in time: the
                    // handler runs on the main thread, and it only handles the message after
                    // onClick returns.
                    new Thread(networkTask).start();
                    type = 5;
                    break;
                case R.id.layout_share_qq:
                    shareToQQ();
                    type = 3;
                    break;
                case R.id.layout_share_link:
                    // Copies only the page URL and needs no bitmap, so it runs at once.
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(webpageUrl);
                    StringUtil.showToast(this, "复制成功");
                    type = 6;
                    break;
                case R.id.id_share_back:
                    ThirdShare2Activity.this.finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Loads the bitmap from a local path or over the network, then posts an empty-purpose message;
     * the "value" entry is never read by the handler, which switches on type instead.
     */
    Runnable networkTask = new Runnable() {

        @Override
        public void run() {
            // 在这里进行网络请求相关操作
            thumb = SystemUtil.GetLocalOrNetBitmap(imagePath);
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("value", "0");
            msg.setData(data);
            handler.sendMessage(msg);
        }
    };

    // 定义一个Handler，用于处理下载线程与UI间通讯
    Handler handler = new Handler() {
        // The message content is ignored; the share target comes from type alone. In this file,
        // only networkTask posts here, and only after the Weibo tile has set type to 5, so case 5
        // is the one that runs.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (type) {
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
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(webpageUrl);
                    StringUtil.showToast(ThirdShare2Activity.this, "复制成功");
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Appends the current millisecond time to the prefix, or uses the time alone when the prefix
     * is null. shareToWX passes the time as the prefix, so at time 1000 the result is "10001000".
     */
    private String buildTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 接收微博客户端请求时调用
        weiboShareAPI.handleWeiboResponse(intent, this);
    }

    // 微博请求 0成功 1取消 2失败
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Maps the Weibo result code to a toast; any other code shows nothing. The activity is not
        // finished here, since shareToSina already finished it after sending.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                StringUtil.showToast(this,
                        getString(R.string.weibosdk_demo_toast_share_success));
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                StringUtil.showToast(this,
                        getString(R.string.weibosdk_demo_toast_share_canceled));
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                StringUtil.showToast(this,
                        getString(R.string.weibosdk_demo_toast_share_failed));
                break;
        }
    }

    /**
     * 分享到QQ
     */
    private void shareToQQ() {
        Bundle params = new Bundle();
        // The default QQ share type is a link card built from the title, summary, target URL and
        // image URL below.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
                QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);

        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, webpageUrl);

        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imagePath);

        txTencent.shareToQQ(this, params, qqShareListener);
    }

    private void shareToQzone() {
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
                QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, webpageUrl);
        // Qzone takes a list of image URLs under its own key rather than the single image URL used
        // by shareToQQ; the list holds just imagePath.
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(imagePath);
        params.putStringArrayList("imageUrl",
                imageUrls);
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);

        txTencent.shareToQzone(this, params, qqShareListener);

    }

    private void shareToWX(boolean isTimelineCb) {
        // 判断是否安装微信，只有安装才分享
        if (!wxApi.isWXAppInstalled()) {
            StringUtil.showToast(this, "您还未安装微信客户端");
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webpageUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);

            msg.title = title;
            msg.description = description;
            // The thumbnail is scaled to 100×100 before being turned into bytes. The full-size
            // bitmap is recycled right after scaling, so thumb must not be drawn again after this
            // point.
            if (thumb != null) {
                Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 100, 100,
                        true);
                thumb.recycle();
                msg.thumbData = SystemUtil.bmpToByteArray(thumbBmp, true);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("" + System.currentTimeMillis());
            req.message = msg;
            // A true flag posts to the WeChat timeline; false sends to a chat session.
            req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline
                    : SendMessageToWX.Req.WXSceneSession;

            wxApi.sendReq(req);

            // The activity closes as soon as the request is handed to WeChat; the WeChat result is
            // not handled here.
            ThirdShare2Activity.this.finish();
        }

    }

    /**
     * 第三方分享到新浪微博
     */
    private void shareToSina() {
        // Registers with Weibo on every call, before the install check and before any sendRequest.
        weiboShareAPI.registerApp();
        if (weiboShareAPI.isWeiboAppInstalled()) {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
            weiboMessage.textObject = getTextObj();
            weiboMessage.mediaObject = getWebpageObj();
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();

            // 用transaction唯一标识一个请求
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;
            // The request carries both the description text and the web page card built by the
            // helpers below.
            weiboShareAPI.sendRequest(request);

            ThirdShare2Activity.this.finish();
        } else {
            // Without the Weibo app, only a download listener is registered; nothing is sent and
            // the activity stays open.
            weiboShareAPI
                    .registerWeiboDownloadListener(new IWeiboDownloadListener() {
                        @Override
                        public void onCancel() {
                            StringUtil
                                    .showToast(ThirdShare2Activity.this, "取消下载");
                        }
                    });

        }

    }

    /**
     * Builds the Weibo text part from description only; the title is carried by the web page
     * object.
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = description;
        return textObject;
    }

    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID identifies each media object, so repeated shares are not treated as the
        // same item.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = description;
        // 设置缩略图，没有时使用默认图标
        if (thumb == null) {
            // Falls back to the bundled logo when networkTask loaded no bitmap. Storing it in
            // thumb means later calls reuse the same bitmap.
            BitmapDrawable draw = (BitmapDrawable) getResources().getDrawable(
                    R.drawable.share_default_logo1);
            thumb = draw.getBitmap();
        }

        // Weibo gets a 40×40 thumbnail, scaled from thumb and kept as a separate copy.
        Bitmap bitmap = Bitmap.createScaledBitmap(thumb, 40, 40, true);
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = webpageUrl;

        return mediaObject;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared ImageLoader singleton when this activity is destroyed.
        ImageLoader.getInstance().stop();

    }

    /**
     * QQ分享回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the Tencent SDK when either condition holds. The
        // listener then shows a toast and finishes the activity.
        if (requestCode == 10104 || resultCode == RESULT_OK) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);

        }

        // The result is still passed on to BaseActivity whether or not the Tencent SDK took it.
        super.onActivityResult(requestCode, resultCode, data);

    }

}
