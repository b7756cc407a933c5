/*
 * Shows the current customer's referral link. On creation it reads the customer id and, if the
 * device is online, posts one request whose callback fills the read-only text field and the url
 * field and may load an ad image. The share button passes that url to RecommendThirdShareActivity,
 * so sharing only works after the request has succeeded; before that, or after a failure, a
 * warning toast is shown instead. The inner UserRecommend class holds the customer id and OAuth
 * token for that single request.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

//推荐页面
public class RecommendActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleMuddleText;
    private Button backButton;
    private EditText recommendUrl;
    private String custId;
    private Button share;
    private ImageView recommend_imageView;
    /**
     * Set only by a successful referral response and stays null otherwise, which onClick checks
     * before opening the share screen.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recommend);
        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("推荐");
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        recommend_imageView = (ImageView) findViewById(R.id.recommend_imageView);
        //点击触发第三方分享按钮
        share=(Button)findViewById(R.id.recommend_share);
        share.setOnClickListener(this);
        recommendUrl = (EditText) findViewById(R.id.recommend_url);
        // A null key listener makes the field non-editable while it still shows the link text.
        recommendUrl.setKeyListener(null);
        // Read before init because the referral request sends this id.
        custId = SystemUtil.getCustomerID(RecommendActivity.this);
        init();
    }

    private void init() {
        // Offline, no request is made, so url stays null and the share button only shows the
        // no-url warning.
        if (SystemUtil.isNetworkConnected(this)) {
            UserRecommend recommend = new UserRecommend(custId);
            recommend.getRecommendUrlById();
        } else {
            ToastCenterUtil.warningShowLong(RecommendActivity.this, getResources().getString(R.string.network_connected_error));

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.recommend_share:
                // TextUtils.isEmpty covers both a null url (request not done or failed) and an
                // empty url string from the response.
                if(!TextUtils.isEmpty(url)){
                    //点击弹出第三方分享页面
                    Intent intent = new Intent(getApplicationContext(), RecommendThirdShareActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }else {
                    ToastCenterUtil.warningShowLong(this, "暂无可用分享的url");
                }
                break;
        }

    }

    private class UserRecommend {
        private String custid;
        /**
         * Field initializer, so the token is read from the activity when the instance is created,
         * before the constructor body runs.
         */
        String    oauthToken = SystemUtil.getOauthToken(RecommendActivity.this);
        public UserRecommend(String custid) {
            super();
            this.custid = custid;
        }

        private String getUrl() {
            String url = "https://ios.mobile.shop.example/user-getReferralCode";
            LogUtils.i("推荐码的url",url);
            return url;
        }
        /**
         * 获取推荐码
         */
        private void getRecommendUrlById() {
            RequestParams params = new RequestParams();
            // The customer id is sent twice, as id and as oauthId, along with the OAuth token and
            // a fixed phoneType.
            params.addParameter("id", custid);
            params.addParameter("oauth_token", oauthToken);
            params.addParameter("oauthId", custid);
            params.addParameter("phoneType", "android");
            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            httpUtils.sendPostRequest(getApplicationContext(), getUrl(), params, new ICallBack() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                LogUtils.i("推荐码：", response.toString());
                                String status = response.optString("status");
                                // Success needs status "0" and no retcode key; e.g.
                                // {"status":"0","response":{...}} passes, while a body that has
                                // status "0" and also a retcode goes to the description toast.
                                if (StringUtil.isShow(status) && "0".equals(status) && !response.has("retcode")) {
                                    // If the response object is missing, optJSONObject gives null
                                    // and the next line throws; the catch below only logs it, so
                                    // url stays unset.
                                    JSONObject responJson = response.optJSONObject("response");
                                    url = responJson.optString("url");
                                    //更新UI
                                    recommendUrl.setText(url);
                                    //加载广告图片
                                    if (!TextUtils.isEmpty(responJson.optString("adImg"))) {
                                        ImageLoader.getInstance().displayImage(responJson.optString("adImg"), recommend_imageView, VolleyUtil.iconOptions);
                                    }
                                } else {
                                    String description = response.optString("description");
                                    ToastCenterUtil.warningShowLong(RecommendActivity.this, description);
                                }
                            } catch (Exception e) {
                                // Parse failures are only logged, so the user sees no message.
                                LogUtils.i("首页推荐码：", e.getMessage());
                            }

                        }

                        @Override
                        public void onFailure() {
                            // Any failure reported by the HTTP helper ends here with a generic
                            // server-error toast.
                            ToastCenterUtil.warningShowLong(RecommendActivity.this, getResources().getString(R.string.server_error));
                        }
                    }

            );

        }
    }

}
