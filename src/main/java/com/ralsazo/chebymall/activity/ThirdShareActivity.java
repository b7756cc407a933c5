/*
 * Lets the user share a server-described page to WeChat chat, WeChat Moments, QQ, QQ Zone or
 * Weibo, or copy its link. A click in onClick stores the chosen target in type and posts a
 * UserShare request. Its listener fills webpageUrl, title, description and imagePath from the
 * reply, then starts networkTask on a new thread to load thumb. networkTask then messages handler,
 * which runs the share method matching type. Those fields and type are shared across these steps,
 * so each must be set before the next stage reads it. QQ results come back through
 * onActivityResult and Weibo results through onNewIntent and onResponse.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.volley.CustomOrderListJsonArrRequest;
import com.ralsazo.dataprocess.volley.RequestManager;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdShareActivity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Response {
    private static final int THUMB_SIZE = 150;
    private IWXAPI wxApi;
    private IWeiboShareAPI weiboShareAPI;
    private Tencent txTencent;

    private LinearLayout wxFriends, wxCircleOfFriends, qq, qZone, sina, copy;
    private TextView share_cancel;
    /**
     * shareType and orderNum come from the launching intent and feed the share request, while the
     * other four are filled only by the share response and stay null until the first successful
     * reply.
     */
    private String custId, webpageUrl, title, description, imagePath, orderNum, shareType;
    /**
     * Loaded on the background thread by networkTask and read by the share methods once handler
     * runs; it stays null if the image could not be loaded.
     */
    private Bitmap thumb = null;
    /**
     * Written on each click and read later by handler, so a second click made before the first
     * reply arrives changes which target the earlier reply is sent to.
     */
    private int type;// 1：朋友，2：朋友圈，3：QQ，4：QQ空间，5：新浪微博 6 复制

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_thirdshare);
        shareType = getIntent().getStringExtra("shareType");
        orderNum = getIntent().getStringExtra("orderNum");
        custId = SystemUtil.getCustomerID(this);

        // --tencent
        txTencent = Tencent.createInstance(StringUtil.TX_APP_ID, this);
        // --sina
        weiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // --wx
        wxApi = WXAPIFactory.createWXAPI(this, StringUtil.WX_APP_ID);
        // Registering the app id here comes before any sendReq call made later in shareToWX.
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
        // Returns early when SystemUtil reports a repeat click, so one tap does not post several
        // share requests.
        if (SystemUtil.isFastDoubleClick()) {// 忽略快速重复点击
            return;
        }
        switch (v.getId()) {
            case R.id.layout_share_weixin:// 微信微信
                type = 1;
                // Each share button only records its target and fetches fresh share data; the
                // actual share happens later in handler once the reply and thumbnail are ready.
                new UserShare(shareType, orderNum, custId).getShareInfoByCustid();
                break;
            case R.id.layout_share_friends:// 微信朋友圈
                type = 2;
                new UserShare(shareType, orderNum, custId).getShareInfoByCustid();
                break;
            case R.id.layout_share_qq:// QQ
                type = 3;
                new UserShare(shareType, orderNum, custId).getShareInfoByCustid();
                break;
            case R.id.layout_share_qzone:// QQ空间
                type = 4;
                new UserShare(shareType, orderNum, custId).getShareInfoByCustid();
                break;
            case R.id.layout_share_sina:// 新浪微博
                type = 5;
                new UserShare(shareType, orderNum, custId).getShareInfoByCustid();
                break;
            case R.id.layout_share_link:// 复制链接
                type = 6;
                new UserShare(shareType, orderNum, custId).getShareInfoByCustid();
                break;
            case R.id.id_share_back:
                finish();
                break;
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Any Weibo result code other than ERR_OK, ERR_CANCEL and ERR_FAIL shows nothing.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                ToastCenterUtil.sucessShowShort(this,
                        getString(R.string.weibosdk_demo_toast_share_success));
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                ToastCenterUtil.warningShowShort(this,
                        getString(R.string.weibosdk_demo_toast_share_canceled));
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                ToastCenterUtil.errorShowShort(this,
                        getString(R.string.weibosdk_demo_toast_share_failed)
                );
                break;
        }
    }

    // -----------------WX分享-------------------------------
    private void shareToWX(boolean isTimelineCb) {
        // Without the WeChat client only a warning is shown, and the activity stays open.
        if (!wxApi.isWXAppInstalled()) {
            ToastCenterUtil.warningShowShort(this, "您还未安装微信客户端");
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webpageUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            if (thumb != null) {
                // The thumbnail is scaled to 100 by 100 before being encoded into thumbData, and
                // the full-size bitmap is recycled right after scaling, so thumb cannot be drawn
                // again after a WeChat share.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 100, 100, true);
                thumb.recycle();
                msg.thumbData = SystemUtil.bmpToByteArray(thumbBmp, true);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction(String.valueOf(System.currentTimeMillis()));
            req.message = msg;
            // The isTimelineCb flag picks Moments (true, type 2) or a chat session (false, type
            // 1).
            req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
            // The activity closes as soon as the request is handed to WeChat, without waiting for
            // a result.
            finish();
        }
    }

    /**
     * Appends the current time in milliseconds to the given prefix, or returns the time alone for
     * null; with prefix "123" and time 1000 the result is "1231000".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    // -----------------QQ分享-------------------------------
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
     * Sends the page to QQ with the image given as a URL or path string, so thumb is not used
     * here.
     */
    private void shareToQQ() {
        final Bundle params = new Bundle();
        params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("targetUrl", webpageUrl);
        params.putString("imageUrl",
                imagePath);
        txTencent.shareToQQ(this, params, qqShareListener);
    }

    // -----------------QQ空间分享-------------------------------
    private void shareToQzone() {
        final Bundle params = new Bundle();
        params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("targetUrl", webpageUrl);
        // QQ Zone takes its image as a list, so the single imagePath is wrapped in a one-element
        // list.
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(imagePath);
        params.putStringArrayList("imageUrl", imageUrls);
        // The auto-open flag is added on top of the same default request type that the QQ share
        // uses.
        params.putInt("cflag", QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
        txTencent.shareToQzone(this, params, qqShareListener);
    }

    // -----------------新浪微博分享-------------------------------
    private void shareToSina() {
        // The app is registered on every Weibo share, right before the install check and any send.
        weiboShareAPI.registerApp();
        boolean isInstalledWeibo = weiboShareAPI.isWeiboAppInstalled();
        if (isInstalledWeibo) {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            weiboMessage.textObject = getTextObj();
            weiboMessage.mediaObject = getWebpageObj();
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;
            weiboShareAPI.sendRequest(request);
            // Closes right after sending; the Weibo result is still delivered through onNewIntent.
            finish();
        } else {
            // When Weibo is not installed, nothing is sent and only a listener is registered,
            // whose single action is a toast when the download is cancelled.
            weiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
                @Override
                public void onCancel() {
                    ToastCenterUtil.warningShowShort(ThirdShareActivity.this, "取消下载");
                }
            });
        }
    }

    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = description;
        return textObject;
    }

    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // Every call produces a new identifier, so each share builds a distinct media object.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = description;

        // 设置缩略图
        // thumb is the bitmap networkTask loaded for this share.
        mediaObject.setThumbImage(thumb);
        mediaObject.actionUrl = webpageUrl;
        return mediaObject;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the returned intent to the Weibo SDK, which reports the result by calling
        // onResponse on this activity.
        weiboShareAPI.handleWeiboResponse(intent, this);
    }

    /**
     * Runs on a background thread started by the share response, so loading the image does not
     * block the UI thread.
     */
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            thumb = SystemUtil.GetLocalOrNetBitmap(imagePath);
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("value", "0");
            msg.setData(data);
            // The "value" entry in the message data is never read; handler decides what to do from
            // type.
            handler.sendMessage(msg);
        }
    };

    /**
     * Created with the no-argument constructor while the activity is built, so handleMessage runs
     * on that thread's looper, where the share SDKs and Toasts are called.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A type outside 1 to 6 matches no case, and the loaded share data is then dropped.
            switch (type) {
                case 1:// 微信微信
                    shareToWX(false);
                    break;
                case 2:// 微信朋友圈
                    shareToWX(true);
                    break;
                case 3:// QQ
                    shareToQQ();
                    break;
                case 4:// QQ空间
                    shareToQzone();
                    break;
                case 5:// 新浪微博
                    shareToSina();
                    break;
                case 6:// 复制链接
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cmb.setText(webpageUrl);
                    ToastCenterUtil.sucessShowShort(ThirdShareActivity.this, "复制成功");
                    break;
            }
        }
    };

    /**
     * Holds one share request's query values and owns both the POST and its success and error
     * callbacks.
     */
    private class UserShare {
        private String shareType;
        private String shareId;
        private String custId;

        public UserShare(String shareType, String shareId, String custId) {
            this.shareType = shareType;//"order"
            this.shareId = shareId;//orderId
            this.custId = custId;
        }

        /**
         * 创建用户分享Url
         */
        private String getUrl() {
            // The values are joined without encoding; for shareType "order", shareId "A1" and
            // custId "42" the query becomes ?shareType=order&shareId=A1&cld=42.
            String url = "https://mobile.shop.example/user-share" + "?shareType=" + shareType + "&shareId=" + shareId + "&cld=" + custId;
            LogUtils.i("分享数据url:", url);
            return url;
        }

        private void getShareInfoByCustid() {
            CustomOrderListJsonArrRequest usershareInfoReq = new CustomOrderListJsonArrRequest(Request.Method.POST, getUrl(), userShareInfoResonse(),
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // On a network or server error only a toast is shown, and type, the
                            // share fields and thumb keep their previous values.
                            ToastCenterUtil.warningShowShort(ThirdShareActivity.this, getResources().getString(R.string.server_error));
                        }
                    }, null);

            // The request goes onto the shared Volley queue, so the listener below runs later on
            // the main thread.
            RequestManager.getRequestQueue().add(usershareInfoReq);
        }

        /**
         * 用户分享响应数据数据回调函数
         */
        private Response.Listener<JSONObject> userShareInfoResonse() {
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        LogUtils.i("我的分享数据：", response.toString());
                        String status = response.optString("status");
                        // Only status "0" counts as success, and in any other case the server's
                        // description is shown as an error.
                        if (StringUtil.isShow(status) && "0".equals(status)) {
                            // The reply is parsed again from its string form before reading the
                            // nested "response" object.
                            JSONObject resp = new JSONObject(response.toString()).optJSONObject("response");
                            webpageUrl = resp.optString("link");
                            // For shares other than orders with a non-empty validate code, the
                            // code is appended; link ...?id=5 with code AB becomes
                            // ...?id=5&refeCode=AB.
                            if (!"order".equals(shareType) && SystemUtil.getValidateCode(ThirdShareActivity.this) != null && !"".equals(SystemUtil.getValidateCode(ThirdShareActivity.this)))
                                webpageUrl += "&refeCode=" + SystemUtil.getValidateCode(ThirdShareActivity.this);
                            LogUtils.i("要分享的URL", webpageUrl);
                            title = resp.optString("title");
                            description = resp.optString("description");
                            imagePath = resp.optString("imagePath");
                            // All four share fields are assigned before the thread starts, so
                            // networkTask and handler see them already set.
                            new Thread(networkTask).start();
                        } else {
                            ToastCenterUtil.errorShowShort(ThirdShareActivity.this, response.optString("description"));
                        }
                    } catch (JSONException e) {
                        LogUtils.i("我的分享info：", e.getMessage());
                    }
                }
            };
            return listener;
        }
    }

    //回调 设置QQ的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result to the Tencent SDK when the request code is 10104 or the result is
        // RESULT_OK, so qqShareListener receives it.
        if (requestCode == 10104 || resultCode == RESULT_OK) {
            // qqShareListener, the same listener the QQ and QQ Zone shares use, receives the
            // result.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared ImageLoader when this activity is destroyed.
        ImageLoader.getInstance().stop();
    }
}
