/*
 * Shows an ad or activity page in a WebView with a share button. onCreate reads the ad model from
 * SystemUtil.getAD. If the intent carries a non-empty "url" extra, it loads that address and takes
 * the share title, text and link from the model. Otherwise it marks the screen as hot and
 * getHotData fetches the page address and share fields over HTTP. After each page finishes, a
 * javascript: URL calls showSource through the "local_obj" bridge to fill xmlDescription. The
 * share button then starts RecommendThirdShareActivity with the hot fields or the model/page
 * fields, and link taps are passed to StringUtil.skipADPage.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.model.ADModel;
import com.ralsazo.chebymall.util.ClickUtils;
import com.ralsazo.chebymall.util.DialogListener;
import com.ralsazo.chebymall.util.DialogUtil;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

/**
 * <p>热门<>
 */
public class WebViewADActivity extends BaseActivity {
    private TextView titleMuddleText;
    private WebView webView;
    private RelativeLayout loading_layout;
    private ImageView share_img;
    /**
     * Share title and text, filled only by a successful getHotData response and read only when
     * isHot is true.
     */
    private String title, desc;
    /**
     * True when no usable url extra arrived; it keeps the header fixed and selects the hot share
     * fields.
     */
    private boolean isHot = false;
    private String xmlTitle;//xml定义的分享内容
    /**
     * Volatile because showSource is called by the WebView on a background thread while the share
     * click reads this on the UI thread.
     */
    private volatile String xmlDescription;
    private boolean isOpenOutside = false;
    /**
     * Comes from the ad model, or from the hot response; in hot mode it stays null until that
     * response arrives.
     */
    private String shareUrl;
    private ADModel adModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview_ad);
        adModel = SystemUtil.getAD(this);
        // parseBoolean is true only for "true" in any letter case, so null or "yes" leaves
        // isOpenOutside false.
        if (Boolean.parseBoolean(adModel.getIsOpenOutside())) {
            isOpenOutside = true;
        }
        Button backButton = (Button) this.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleMuddleText = (TextView) this.findViewById(R.id.title_muddle_text);
        loading_layout = (RelativeLayout) this.findViewById(R.id.loading_layout);
        share_img = (ImageView) this.findViewById(R.id.share_img);
        webView = (WebView) this.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes this activity under the name "local_obj", which must match the name used in the
        // javascript: call in onPageFinished.
        webView.addJavascriptInterface(this, "local_obj");
        if (getIntent().hasExtra("url") && !TextUtils.isEmpty(getIntent().getStringExtra("url"))) {
            webView.loadUrl(getIntent().getStringExtra("url"));
            // Presetting xmlTitle from the ad theme stops onPageFinished from replacing it with
            // the page title.
            xmlTitle = adModel.getTheme();
            xmlDescription = adModel.getShareContent();
            shareUrl = adModel.getShareUrl();
            titleMuddleText.setText(adModel.getTheme());

        } else {
            titleMuddleText.setText("热门活动");
            isHot = true;
            // The request is asynchronous, so the WebView stays empty until onSuccess loads the
            // returned address.
            getHotData();
        }


        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                LogUtils.i("message", message);
                // The alert text goes to the app's own dialog, and returning true keeps the
                // WebView from showing its default alert.
                DialogUtil.showCustomMsgDialog(WebViewADActivity.this, message, new DialogListener() {
                    @Override
                    public void onClick() {

                    }
                });
                result.confirm();// 这里必须调用，否则页面会阻塞造成假死
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                // When isFastClick reports a repeat tap, the link is dropped, because the true
                // return below still cancels the WebView's own load.
                if (!ClickUtils.isFastClick()) {
                    StringUtil.skipADPage(WebViewADActivity.this, webview, url, isOpenOutside);
                }
                // Returning true means the WebView never follows a link itself; every navigation
                // goes through skipADPage.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loading_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view,
                                       final String url) {
                super.onPageFinished(view, url);
                // Once filled, xmlTitle is no longer empty, so with an empty theme the first
                // page's title is kept for all later pages, e.g. page "A" then page "B" still
                // shares "A".
                if (TextUtils.isEmpty(xmlTitle)) {
                    xmlTitle = view.getTitle();
                }
                // If either element is missing, getElementById returns null and reading innerHTML
                // throws in the page, so showSource is not called and xmlDescription keeps its
                // earlier value.
                view.loadUrl("javascript:window.local_obj.showSource(document.getElementById('activityShareFlag').innerHTML,document.getElementById('activityDescription').innerHTML);");
                loading_layout.setVisibility(View.GONE);
                // In hot mode the header keeps the fixed text set in onCreate.
                if (!isHot) {
                    titleMuddleText.setText(view.getTitle());
                }
                share_img.setVisibility(View.VISIBLE);
                // A new listener is set after every finished page, replacing the previous one.
                share_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent shareIntent = new Intent(getApplicationContext(), RecommendThirdShareActivity.class);
                        if (isHot) {

                            // These three are null if getHotData has not succeeded yet.
                            shareIntent.putExtra("url", shareUrl);
                            shareIntent.putExtra("title", title);
                            shareIntent.putExtra("description", desc);
                        } else {
                            // Uses the ad model's share link rather than the address of the page
                            // now shown.
                            shareIntent.putExtra("url", shareUrl);
                            if (!TextUtils.isEmpty(xmlTitle)) {
                                shareIntent.putExtra("title", xmlTitle);

                            } else {
                                shareIntent.putExtra("title", view.getTitle());
                            }
                            if (!TextUtils.isEmpty(xmlDescription)) {
                                shareIntent.putExtra("description", xmlDescription);

                            } else {
                                // With no description from the page, the page title serves as the
                                // share text.
                                shareIntent.putExtra("description", view.getTitle());
                            }
                        }
                        startActivity(shareIntent);
                    }
                });
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Only the overlay is hidden, so if no page ever finished, the share button stays
                // hidden.
                loading_layout.setVisibility(View.GONE);
            }

        });

    }

    private void getHotData() {
        String URL = "https://mobile.shop.example/solicitActivity/solicitActivity!getCurrentSolicitActivityDetail";
        RequestParams params = new RequestParams();
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(this, URL, params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtils.i("HotData", jsonObject.toString());
                // optString returns "" for a missing key, so an absent openUrl yields an empty
                // load and empty share fields.
                webView.loadUrl(jsonObject.optString("openUrl"));
                title = jsonObject.optString("shareTitle");
                desc = jsonObject.optString("sharecontent");
                shareUrl = jsonObject.optString("shareUrl");
            }

            @Override
            public void onFailure() {
                // Failure is only logged; the page stays blank and the share fields stay null.
                Log.i("getAllBanners", "onFailure");
            }
        });
    }

    @JavascriptInterface
    public void showSource(String sourceTitle, String sourceDes) {
        xmlDescription = sourceDes;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clearCache(true) also deletes disk files, and the bridge is removed before the view is
        // destroyed.
        webView.clearCache(true);
        webView.removeJavascriptInterface("local_obj");
        webView.destroy();
    }
}
