/*
 * Shows the page from the "ShowLink" extra in a WebView under a title bar, with a share button
 * that appears only when a "shareUrl" extra is given. JavaScript is enabled and the activity
 * registers itself as "local_obj". After each page finishes, a script reads the innerHTML of two
 * element ids and passes them to showSource, which stores them for the share click to read later.
 * Link taps are handed to a method found by reflection, and links containing "forum" are accepted
 * only once until onResume clears isItemClicked. The back key walks the WebView history before
 * leaving.
 */
package com.ralsazo.jfinalbbs.demo.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsazo.jfinalbbs.demo.R;

import java.lang.reflect.Method;

@SuppressLint("SetJavaScriptEnabled")
public class WebviewShowActivity extends BaseActivity {

    TextView tvTitle;
    TextView tvShare;
    ImageView ivBack;
    WebView webView;
    ProgressBar pbLoading;

    String title;
    String showLink;
    String shareImg;
    String shareUrl;
    String xmlTitle;
    /**
     * volatile because showSource is called on the WebView's JavaScript bridge thread, while the
     * share click reads these fields on the UI thread.
     */
    volatile String xmlShareFlag;
    volatile String xmlDescription;

    /**
     * Set by the first "forum" link tap and cleared in onResume; while it is set, later forum taps
     * are ignored.
     */
    boolean isItemClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_show);
        setViews();
        setListeners();
        // getData must follow setViews because it toggles tvShare, and showData must follow
        // getData because it needs title and showLink.
        getData();
        showData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen re-arms forum link handling.
        isItemClicked=false;
    }

    private void getData() {
        title = getIntent().getStringExtra("Title");
        showLink = getIntent().getStringExtra("ShowLink");
        shareImg = getIntent().getStringExtra("ShareImg");
        shareUrl = getIntent().getStringExtra("shareUrl");

        // INVISIBLE rather than GONE keeps the button's space in the title bar.
        if (TextUtils.isEmpty(shareUrl)) {
            tvShare.setVisibility(View.INVISIBLE);
        } else {
            tvShare.setVisibility(View.VISIBLE);
        }
    }

    private void setViews() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvShare = (TextView) findViewById(R.id.tvShare);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        webView = (WebView) findViewById(R.id.wvShow);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        webView.getSettings().setJavaScriptEnabled(true);
        // The name "local_obj" must match the object used in the script run by onPageFinished.
        webView.addJavascriptInterface(this, "local_obj");
        webView.setWebViewClient(new WebViewClient() {
            // 覆盖 shouldOverrideUrlLoading 方法
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // 论坛链接只响应一次点击，直到页面重新可见
                    if (url.contains("forum")) {
                        // A repeated forum tap is consumed without being forwarded.
                        if(isItemClicked){
                            return true;
                        }else {
                            isItemClicked=true;
                        }
                    }
                    // Any reflection failure is swallowed, and the method still returns true, so
                    // the WebView never loads the tapped URL itself.
                    Class<?> stringUtil = Class.forName("com.ralsazo.chebymall.util.StringUtil");
                    Method skipMethod = stringUtil.getMethod("skipPage", Activity.class, WebView.class, String.class);
                    skipMethod.invoke(stringUtil.newInstance(),WebviewShowActivity.this, view, url);
                } catch (Exception e) {
                }
                //如果不需要其他对点击链接事件的处理返回 true，否则返回 false
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loaded page's title is kept and takes priority over the extra's title when
                // sharing.
                xmlTitle=view.getTitle();
                // 通过js接口获取数据
                view.loadUrl("javascript:window.local_obj.showSource(document.getElementById('activityShareFlag').innerHTML,document.getElementById('activityDescription').innerHTML);");
            }
        });
    }

    private void setListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Class activityShare = Class.forName("com.ralsazo.chebymall.activity.ThirdShare2Activity");

                    Intent shareIntent = new Intent(WebviewShowActivity.this, activityShare);

                    // shareUrl is preferred; showLink is the fallback.
                    if(!TextUtils.isEmpty(shareUrl)){
                        shareIntent.putExtra("webpageUrl", shareUrl);
                    }else {
                        shareIntent.putExtra("webpageUrl", showLink);
                    }

                    // Title priority is the page title, then the "Title" extra, then a fixed text.
                    if (TextUtils.isEmpty(xmlTitle)) {
                        if (TextUtils.isEmpty(title)) {
                            shareIntent.putExtra("title", "悦途论坛活动");
                        } else {
                            shareIntent.putExtra("title", title);
                        }
                    } else {
                        shareIntent.putExtra("title", xmlTitle);
                    }

                    if (TextUtils.isEmpty(xmlDescription)) {
                        shareIntent.putExtra("description", "悦途论坛活动");
                    } else {
                        shareIntent.putExtra("description", xmlDescription);
                    }

                    shareIntent.putExtra("imagePath", shareImg);

                    startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void showData() {
        if (TextUtils.isEmpty(title)) {
            title = "悦途";
        }

        // Titles longer than 13 characters get 16sp text. Longer than 16 characters, they are also
        // cut to 13 plus "...", e.g. a 20-character title becomes 16 characters, while 14 to 16
        // characters are shown in full.
        if (title.length() > 13) {
            tvTitle.setTextSize(16);
        }
        if (title.length() > 16) {

            title = title.substring(0, 13) + "...";
        }

        tvTitle.setText(title);

        webView.loadUrl(showLink);
    }

    @JavascriptInterface
    public void showSource(String flag, String des) {
        xmlShareFlag = flag;
        xmlDescription = des;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps through the page history first; with no history left, the default
            // handling closes the activity.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
