/*
 * Shows the signed-in user's profile screen. onCreate binds views and click handlers once, and
 * every onResume shows a progress dialog and calls requestData. requestData sends two independent
 * requests: a POST for the profile details and a GET for the unread notification count. The
 * profile callback stores the user, counts and sign-in flag in fields and fills the views, and the
 * avatar click later reads that stored user. The sign-in row calls qianDao, which POSTs the
 * current id and updates the score and badge in place without refetching, while the other rows
 * only start further activities.
 */
package com.ralsazo.jfinalbbs.demo.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.dataprocess.view.CircleImageView;
import com.ralsazo.jfinalbbs.api.entity.User;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;

import org.json.JSONObject;

/**
 * 我的 详细
 */
public class MySelfInfoActivity extends BaseActivity {
    /**
     * Clickable rows found in setViews and given listeners in setListeners, so setViews has to run
     * first or the listener setup meets null references.
     */
    RelativeLayout rlMytopic;
    RelativeLayout rlMycollect;
    RelativeLayout rlMymessage;
    RelativeLayout rlQiandao_myselfinfo;
    RelativeLayout rlJifenPaihang_myselfinfo;
    RelativeLayout rlBangzhu_myselfinfo;

    ImageView ivReturn;
    TextView tvNickname;
    TextView tvScroe;
    TextView tvZhuceTime;
    TextView tvCollect;
    TextView tvTopic;
    TextView tvMessage;
    TextView tvQiandao;
    CircleImageView ivAvatar;//头像
    ImageView ivIsQiandao;
    ImageView ivGender;
    LinearLayout llJinbi_myselfinfo;

    /**
     * Reassigned by each successful profile response with a detail object; stays null until then,
     * and the avatar click checks for that.
     */
    User user;

    /**
     * Kept as strings from the response and replaced with "0" when missing or empty, so the
     * counter views never show a blank.
     */
    private String collectCount;
    private String topicCount;
    /**
     * 是否  今日已签到,false :未签到    true:已签到
     */
    private boolean qiandaoMisson;
    /**
     * 签到总天数
     */
    private String sign_total;
    /**
     * 签到获得的金币总数
     */
    private int qiandaoGoldTotal;
    private int qiandaoSignTotal;

    /**
     * Inflates the layout, then looks up views before wiring listeners; no data is loaded here,
     * because onResume also runs right after the first creation and does the loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_my_self_info);
        setViews();
        setListeners();
    }


    /**
     * Reloads on every return to this screen, so counts changed in the activities opened from here
     * appear when the user comes back; only the profile request's callbacks close this dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Tools.showProgressDialog(this, "卖命加载中", true);
        requestData();
    }

    /**
     * Looks up every view by id and gives the avatar the same placeholder resource as both its
     * default and its error image.
     */
    private void setViews() {
        rlMytopic = (RelativeLayout) findViewById(R.id.rlMyTopic_myselfinfo);
        rlMycollect = (RelativeLayout) findViewById(R.id.rlMyCollect_myselfinfo);
        rlMymessage = (RelativeLayout) findViewById(R.id.rlMyMessage_myselfinfo);
        rlJifenPaihang_myselfinfo = (RelativeLayout) findViewById(R.id.rlJifenPaihang_myselfinfo);
        rlBangzhu_myselfinfo = (RelativeLayout) findViewById(R.id.rlBangzhu_myselfinfo);
        llJinbi_myselfinfo = (LinearLayout) findViewById(R.id.llJinbi_myselfinfo);
        rlQiandao_myselfinfo = (RelativeLayout) findViewById(R.id.rlQiandao_myselfinfo);
        ivReturn = (ImageView) findViewById(R.id.ivReturn_mynotification);

        ivAvatar = (CircleImageView) findViewById(R.id.ivAvatar_myselfinfo);
        ivAvatar.setDefaultImageResId(R.mipmap.f_header_default);
        ivAvatar.setErrorImageResId(R.mipmap.f_header_default);
        ivIsQiandao = (ImageView) findViewById(R.id.ivIsQiandao);
        tvQiandao = (TextView) findViewById(R.id.tvQiandao);
        ivGender = (ImageView) findViewById(R.id.ivGender);
        tvNickname = (TextView) findViewById(R.id.tvNickName_myselfinfo);
        tvScroe = (TextView) findViewById(R.id.tvScore_myselfinfo);
        tvTopic = (TextView) findViewById(R.id.tvMyTopic_myselfinfo);
        tvCollect = (TextView) findViewById(R.id.tvMyCollect_myselfinfo);
        tvMessage = (TextView) findViewById(R.id.tvMyMessage_myselfinfo);
        tvZhuceTime = (TextView) findViewById(R.id.tvZhuceTime);
    }

    private void setListeners() {
        ivReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Collections and topics open the same activity, and the isMyNewTopic extra picks the list
        // it loads: false here for collections, true below for the user's own topics.
        rlMycollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MySelfInfoActivity.this, MySelfTopicActivity.class);
                intent.putExtra("isMyNewTopic", false);
                startActivity(intent);
            }
        });
        rlMytopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MySelfInfoActivity.this, MySelfTopicActivity.class);
                intent.putExtra("isMyNewTopic", true);
                startActivity(intent);
            }
        });
        rlMymessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MySelfInfoActivity.this, MyMessagesActivity.class);
                startActivity(intent);
            }
        });
        rlJifenPaihang_myselfinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MySelfInfoActivity.this,RankingJifenActivity.class));
            }
        });
        rlBangzhu_myselfinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MySelfInfoActivity.this, WebviewShowActivity.class);
                intent.putExtra("Title", "帮助文档");
                // strip the trailing "api/" from the base url
                String link = "http://bbs.forum.example/api/".substring(0, "http://bbs.forum.example/api/".length() - 4);
                // Subtracting 4 drops exactly the four characters of "api/", so the base keeps its
                // trailing slash and the help path is appended right after it.
                link += "mobile/help?client=androidApp";
                LogUtils.i("link", link);
                intent.putExtra("ShowLink",link);
                startActivity(intent);
            }
        });
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the viewer only once a profile load has produced a user with a non-empty
                // avatar URL; before the first response, the tap does nothing.
                if (user != null && !TextUtils.isEmpty(user.getAvatar())) {
                    try {
                        // The viewer class is loaded by name at run time; if it can't be found or
                        // started, the exception is printed and the tap has no visible effect.
                        Class showBigImageActivity = Class.forName("com.ralsazo.chebymall.activity.ViewPagerActivity");
                        Intent intent = new Intent(MySelfInfoActivity.this, showBigImageActivity);
                        // Passes a one-element URL array with position 0, so the viewer starts on
                        // the avatar itself.
                        intent.putExtra("urls", new String[]{user.getAvatar()});
                        intent.putExtra("position", 0);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        });
        llJinbi_myselfinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MySelfInfoActivity.this,MyJinbiActivity.class));
            }
        });
        rlQiandao_myselfinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qianDao();

            }
        });
    }

    /**
     * Both requests go out together and their callbacks may finish in either order; they touch
     * different views, so neither depends on the other. Token and id are added only when
     * non-empty, so without them the POST carries no parameters.
     */
    private void requestData() {
        HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(Tools.getToken(this))) {
            params.addParameter("token", Tools.getToken(this));
        }
        if (!TextUtils.isEmpty(Tools.getId(this))) {
            params.addParameter("id", Tools.getId(this));
        }
        httpVolleyUtils.sendPostRequest(this, "http://bbs.forum.example/api/user", params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Tools.closeProgressDialog();
                // Any code other than 200, or a missing detail object, leaves every view as it
                // was; the dialog has already been closed by then.
                if (jsonObject.optInt("code") == 200) {
                    JSONObject jsonDetail = jsonObject.optJSONObject("detail");
                    if (jsonDetail != null) {
                        qiandaoMisson = jsonDetail.optBoolean("mission");
                        sign_total = jsonDetail.optString("sign_total");
                        collectCount = jsonDetail.optString("collectCount");
                        if (TextUtils.isEmpty(collectCount)) {
                            collectCount = "0";
                        }
                        topicCount = jsonDetail.optString("topicCount");
                        if (TextUtils.isEmpty(topicCount)) {
                            topicCount = "0";
                        }
                        JSONObject jsonUser = jsonDetail.optJSONObject("user");
                        // A response without a user object sets user back to null, which disables
                        // the avatar click, while the text views keep whatever the last good
                        // response put there.
                        user = jsonUser != null ? userParse(jsonUser) : null;
                        if (user != null) {
                            ivAvatar.setImageUrl(user.getAvatar(), RequestManager.getImageLoader());
                            tvNickname.setText(user.getNickname());
                            tvScroe.setText(user.getScore() + "");
                            tvZhuceTime.setText(user.getIn_time());
                        }
                        tvTopic.setText(topicCount + "");
                        tvCollect.setText(collectCount + "");
                        // The badge follows the server's mission flag: the yiqian image with 已签
                        // when true, otherwise the qiandao image with 签到.
                        if (qiandaoMisson) {
                            ivIsQiandao.setImageResource(R.mipmap.yiqian);
                            tvQiandao.setText("已签");
                        } else {
                            ivIsQiandao.setImageResource(R.mipmap.qiandao);
                            tvQiandao.setText("签到");
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                Tools.closeProgressDialog();
            }
        });
        httpVolleyUtils.sendGETRequest(this, "http://bbs.forum.example/api/notification/countNotReadReplyAndSystemNotify?token=" + Tools.getToken(this), null, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // optInt yields 0 when detail is absent or not numeric, which clears the label;
                // for example, detail 3 shows "3条未读  ".
                int detial = jsonObject.optInt("detail");
                if (detial > 0) {
                    tvMessage.setText(detial + "条未读  ");
                } else {
                    tvMessage.setText("");
                }
            }

            @Override
            public void onFailure() {
                // A failure clears the label rather than keeping an old count.
                tvMessage.setText("");
            }
        });
    }

    /**
     * Copies each field from the user JSON by key; a missing key becomes an empty string, or 0 for
     * the score.
     */
    private User userParse(JSONObject jsonUser) {
        User user = new User();
        user.setIn_time(jsonUser.optString("in_time"));
        user.setNickname(jsonUser.optString("nickname"));
        user.setOpen_id(jsonUser.optString("open_id"));
        user.setThirdlogin_type(jsonUser.optString("thirdlogin_type"));
        user.setScore(jsonUser.optInt("score"));
        user.setExpire_time(jsonUser.optString("expire_time"));
        user.setAvatar(jsonUser.optString("avatar"));
        user.setPassword(jsonUser.optString("password"));
        user.setUrl(jsonUser.optString("url"));
        user.setId(jsonUser.optString("id"));
        user.setUsername(jsonUser.optString("username"));
        user.setEmail(jsonUser.optString("email"));
        user.setMission(jsonUser.optString("mission"));
        user.setToken(jsonUser.optString("token"));
        user.setAddress(jsonUser.optString("address"));
        user.setGender(jsonUser.optString("gender"));
        user.setSignature(jsonUser.optString("signature"));
        return user;
    }

    /**
     * Sends the current id to the daily endpoint behind its own dialog. On code 200 it marks the
     * badge as signed whichever message branch ran; it doesn't set qiandaoMisson, so that field
     * only catches up on the next requestData.
     */
    private void qianDao() {
        HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addParameter("id", Tools.getId(this));
        Tools.showProgressDialog(this,"签到中...",true);
        httpVolleyUtils.sendPostRequest(this, "http://bbs.forum.example/api/mission/daily", requestParams, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Tools.closeProgressDialog();
                if (jsonObject.optInt("code")==200){
                    if (jsonObject.optJSONObject("detail")!=null){
                        // Message priority: a non-empty description_gold opens the gold screen
                        // with that text, otherwise a non-empty description is toasted, otherwise
                        // a fixed success toast is shown.
                        if (!TextUtils.isEmpty(jsonObject.optJSONObject("detail").optString("description_gold"))){
                            Intent intent = new Intent(MySelfInfoActivity.this, GoldCollectActivity.class);
                            intent.putExtra("golddetail", jsonObject.optJSONObject("detail").optString("description_gold"));
                            startActivity(intent);
                        }else if (!TextUtils.isEmpty(jsonObject.optJSONObject("detail").optString("description"))){
                            ToastCenterUtil.sucessShowShort(MySelfInfoActivity.this,jsonObject.optJSONObject("detail").optString("description"));
                        }else{
                            ToastCenterUtil.sucessShowShort(MySelfInfoActivity.this,"签到成功");
                        }
                        // gold_total, when present, overwrites the score view that requestData
                        // filled from the user's score.
                        if (!TextUtils.isEmpty(jsonObject.optJSONObject("detail").optString("gold_total"))){
                            tvScroe.setText(jsonObject.optJSONObject("detail").optString("gold_total"));
                        }
                    }else{
                        ToastCenterUtil.sucessShowShort(MySelfInfoActivity.this,"签到成功");
                    }
                    ivIsQiandao.setImageResource(R.mipmap.yiqian);
                    tvQiandao.setText("已签");
                }else{
                    // A non-200 reply shows its top-level description if there is one, else a
                    // fixed failure text; the badge is left unchanged.
                    if (!TextUtils.isEmpty(jsonObject.optString("description"))){
                        ToastCenterUtil.errorShowShort(MySelfInfoActivity.this,jsonObject.optString("description"));
                    }else{
                        ToastCenterUtil.errorShowShort(MySelfInfoActivity.this,"签到失败");
                    }

                }
            }

            @Override
            public void onFailure() {
                // Failures reported by the request helper close the dialog and show the same fixed
                // failure text.
                Tools.closeProgressDialog();
                ToastCenterUtil.errorShowShort(MySelfInfoActivity.this,"签到失败");
            }
        });
    }
}
