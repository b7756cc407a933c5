/*
 * Fetches a product's detailed specification as server-rendered HTML and shows it in a WebView,
 * with a tip text as the fallback. The product id and area id come from intent extras and go
 * straight into a GET request. The callback then either renders the markup or shows the tip. Both
 * fields are assigned in onCreate before getContent runs, because the callbacks use both.
 */
package com.ralsazo.chebymall.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

/**
 * 商品详细参数页：按 childitemId 与 currentAreaCode 取详细参数的 HTML 并显示。
 */
public class DetailPageParamActivity extends BaseActivity {

    private WebView wv_param;
    private TextView tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_detail_page_param);
        TextView titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("商品参数");
        Button backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wv_param = (WebView) findViewById(R.id.wv_product_param);
        // Stops the WebView from loading file URLs. The page content arrives as a string from the
        // request, not from local files.
        wv_param.getSettings().setAllowFileAccess(false);
        tip = (TextView) findViewById(R.id.product_param_tip);
        getContent();
    }

    /**
     * 详细参数
     */
    private void getContent() {
        RequestParams params = new RequestParams();
        params.addParameter("childid", getIntent().getStringExtra("childitemId"));
        params.addParameter("areaid", getIntent().getStringExtra("currentAreaCode"));
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        // Either extra may be absent. Whatever getStringExtra returns is passed unchanged to
        // addParameter.
        httpUtils.sendGETRequest(this,
                "http://mobile.mall.example/appDetail/AppDetailPage!showChildItemDetailByIdNew", params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        LogUtils.i("商品详细参数", jsonObject.toString());
                        String html = jsonObject.optString("response");
                        // The markup is rendered only when status is 0 and the response text
                        // contains "html". A missing response gives "" and falls through to the
                        // tip.
                        if (jsonObject.optInt("status") == 0 && html.contains("html")) {
                            // With a null base URL the page has no origin of its own for relative
                            // links. "about:blank" is the history entry recorded for this load.
                            wv_param.loadDataWithBaseURL(null, html, "text/html", "UTF-8", "about:blank");
                        } else {
                            tip.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure() {
                        // A network failure is treated the same as an unusable answer: only the
                        // tip appears.
                        tip.setVisibility(View.VISIBLE);
                    }
                });
    }
}
