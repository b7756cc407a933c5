/*
 * Shows a web page whose address comes from the ShareModel passed in the "shareModel" extra, and
 * closes at once if that extra is missing. The title-bar button opens RecommendThirdShareActivity,
 * passing the model's share title, content and URL as extras. findView wires the WebView
 * callbacks: a loading overlay appears when a page starts and is hidden when it finishes or fails,
 * and the title bar shows the page's title. Every link the page follows goes to
 * StringUtil.skipPage instead of loading in place. initWebView applies the settings before the
 * first loadUrl, so they are in force for the first page.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.model.ShareModel;
import com.ralsazo.chebymall.util.StringUtil;

public class BannerSecondActivity extends BaseActivity {
    WebView wv_banner;
    ImageView image_back;
    Button thirdShare;
    TextView title;
    RelativeLayout loading_layout;
    /**
     * Set from the intent in onCreate and non-null past the check there; the share button and the
     * initial loadUrl both read it.
     */
    private ShareModel shareModel;
    ImageView share_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.banner_second_activity);
        shareModel = (ShareModel) getIntent().getSerializableExtra("shareModel");
        // Returning right after finish keeps the rest of setup from dereferencing a null model,
        // since finish does not stop onCreate from running on.
        if (shareModel == null) {
            finish();
            return;
        }
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        thirdShare = (Button) findViewById(R.id.title_right_button);
        thirdShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receiving screen reads the extras keys "title", "description" and "url",
                // taken from the model each time the button is tapped.
                Intent shareIntent = new Intent(BannerSecondActivity.this, RecommendThirdShareActivity.class);
                shareIntent.putExtra("title", shareModel.getShareTitle());
                shareIntent.putExtra("description", shareModel.getShareContent());
                shareIntent.putExtra("url", shareModel.getShareUrl());
                startActivity(shareIntent);
            }
        });
        share_img=(ImageView)findViewById(R.id.share_img);
        share_img.setVisibility(View.VISIBLE);
        findView();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.share_img) {
            Intent shareIntent = new Intent(this, RecommendThirdShareActivity.class);
            shareIntent.putExtra("title", shareModel.getShareTitle());
            shareIntent.putExtra("description", shareModel.getShareContent());
            shareIntent.putExtra("url", shareModel.getShareUrl());
            startActivity(shareIntent);
        } else {
            finish();
        }
    }

    private void findView() {
        title = (TextView) findViewById(R.id.title_muddle_text);
        loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
        wv_banner = (WebView) findViewById(R.id.wv_banner);
        // Must come before the clients are set and before loadUrl at the end of this method, so
        // JavaScript, storage and cache settings apply to the first page.
        initWebView();
        wv_banner.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                Log.i("SKIP", "" + url);
                StringUtil.skipPage(BannerSecondActivity.this, webview, url);
                // Returning true tells the WebView not to navigate by itself; whether and how the
                // URL opens is decided entirely by skipPage.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loading_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Taken when loading finishes, so the header reflects the page that actually
                // loaded, including after redirects handled inside the WebView.
                String titleText = view.getTitle();
                title.setText(titleText);
                title.setVisibility(View.VISIBLE);
                loading_layout.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Hides the overlay so a failed load does not leave it covering the view; the
                // title is left as it was.
                loading_layout.setVisibility(View.GONE);
            }
        });

        wv_banner.setWebChromeClient(new WebChromeClient() {

            // 直接确认网页的 alert，不弹出对话框
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // A JsResult must be confirmed or cancelled or the page's script stays blocked;
                // returning true marks the alert as handled so no default dialog appears.
                result.confirm();
                return true;
            }

            // Confirm and prompt dialogs keep the default WebChromeClient behaviour.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
        wv_banner.loadUrl(shareModel.getOpenUrl());
    }

    /**
     * Appended to the app's private files directory; the same folder serves as both the database
     * path and the application cache path.
     */
    private static final String APP_CACAHE_DIRNAME = "/webcache";

    private void initWebView() {
        wv_banner.getSettings().setJavaScriptEnabled(true);
        wv_banner.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wv_banner.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // 开启 DOM storage API 功能
        wv_banner.getSettings().setDomStorageEnabled(true);
        // 开启 database storage API 功能
        wv_banner.getSettings().setDatabaseEnabled(true);
        // The path is the absolute files directory with "/webcache" added, for example a files
        // path ending in "/files" becomes one ending in "/files/webcache".
        String cacheDirPath = getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
        Log.i("webcache", "cacheDirPath=" + cacheDirPath);
        // 设置数据库缓存路径
        wv_banner.getSettings().setDatabasePath(cacheDirPath);
        // 设置 Application Caches 缓存目录
        wv_banner.getSettings().setAppCachePath(cacheDirPath);
        // 开启 Application Caches 功能
        wv_banner.getSettings().setAppCacheEnabled(true);
    }
}
