/*
 * WeChat callback activity that handles share results and runs the WeChat authorization login. A
 * granted login starts a chain of four requests, each started from the previous one's success
 * callback: the code is exchanged for tokens, the refresh token is renewed, the user profile is
 * fetched, and the profile is sent to the mall backend, whose reply ends in LoginUtil.AfterLogin.
 * Any failed request shows a login-failed toast and stops the chain. LoginActivity.isClick is set
 * true when the token exchange starts and false on every outcome that closes the activity.
 */
package com.ralsazo.chebymall.wxapi;

import android.os.Bundle;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.activity.BaseActivity;
import com.ralsazo.chebymall.activity.LoginActivity;
import com.ralsazo.chebymall.login.LoginUtil;
import com.ralsazo.chebymall.util.InterfaceUtil;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.dataprocess.AppManager;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.dataprocess.publicmodel.ThirdLoginModel;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.util.Utils;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Created in onCreate with the app ID; handleIntent passes the launching intent to onReq or
     * onResp.
     */
    private IWXAPI api;
    /**
     * Replaced with a fresh model in wxloginListener3, so it holds only the latest profile.
     */
    ThirdLoginModel thirdLoginModel = new ThirdLoginModel();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, StringUtil.WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }


    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // 类型 COMMAND_SENDMESSAGE_TO_WX：微信分享结果
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                ToastCenterUtil.sucessShowShort(this, "微信分享成功！");
                AppManager.getAppManager().finishActivity(com.ralsazo.yangche.wxapi.WXEntryActivity.class);
                finish();
                return;
            }
            // A cancelled share that carries a non-empty openId closes here. Any other share
            // result that did not return falls through to the login switch below.
            if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL && resp.openId != null && !"".equals(resp.openId)) {
                AppManager.getAppManager().finishActivity(com.ralsazo.yangche.wxapi.WXEntryActivity.class);
                finish();
                return;
            }
        }
//      微信授权登录
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Successful shares have already returned, so this case serves login responses,
                // and the cast assumes the response is a SendAuth.Resp.
                String code = ((SendAuth.Resp) resp).code;
                RequestParams param = new RequestParams();
                param.addParameter("appid", StringUtil.WX_APP_ID);
                param.addParameter("secret", StringUtil.WX_AppSecret);
                param.addParameter("code", code);
                param.addParameter("grant_type", "authorization_code");
                HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();
                String url = "https://api.weixin.qq.com/sns/oauth2/access_token";
                httpVolleyChebyUtils.sendGETRequest(WXEntryActivity.this, url, param, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        wxloginListener1(response);
                    }
                    @Override
                    public void onFailure() {
                        ToastCenterUtil.errorShowShort(WXEntryActivity.this.getApplication(), "登录失败");
                    }
                });
                // Set as soon as the exchange request is queued, before its result is known.
                LoginActivity.isClick = true;
                break;
            // Cancel, denial and every other code do the same thing: close the activity and clear
            // the click flag.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                AppManager.getAppManager().finishActivity(com.ralsazo.yangche.wxapi.WXEntryActivity.class);
                LoginActivity.isClick = false;
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                AppManager.getAppManager().finishActivity(com.ralsazo.yangche.wxapi.WXEntryActivity.class);
                LoginActivity.isClick = false;
                finish();
                break;
            default:
                AppManager.getAppManager().finishActivity(com.ralsazo.yangche.wxapi.WXEntryActivity.class);
                LoginActivity.isClick = false;
                finish();
                break;
        }

    }

    /**
     * Second step: only the refresh_token from the token-exchange reply is used here; optString
     * gives an empty string when that key is absent.
     */
    public void wxloginListener1(JSONObject jsonObject) {
        RequestParams param = new RequestParams();
        param.addParameter("appid", StringUtil.WX_APP_ID);
        param.addParameter("grant_type", "refresh_token");
        param.addParameter("refresh_token", jsonObject.optString("refresh_token"));
        HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();
        String url = "https://api.weixin.qq.com/sns/oauth2/refresh_token";
        httpVolleyChebyUtils.sendGETRequest(WXEntryActivity.this, url, param, new ICallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                wxloginListener2(response);
            }

            @Override
            public void onFailure() {
                ToastCenterUtil.errorShowShort(WXEntryActivity.this.getApplication(), "登录失败");
            }
        });
    }

    /**
     * Third step: uses the access_token and openid from the refresh reply to request the WeChat
     * user profile.
     */
    public void wxloginListener2(JSONObject jsonObject) {
        RequestParams param = new RequestParams();
        param.addParameter("access_token", jsonObject.optString("access_token"));
        param.addParameter("openid", jsonObject.optString("openid"));
        HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();
        String url = "https://api.weixin.qq.com/sns/userinfo";
        httpVolleyChebyUtils.sendGETRequest(WXEntryActivity.this, url, param, new ICallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                wxloginListener3(response);
            }

            @Override
            public void onFailure() {
                ToastCenterUtil.errorShowShort(WXEntryActivity.this.getApplication(), "登录失败");
            }
        });
    }

    /**
     * Fourth step: copies the profile into a new model (unionid is stored as the third-party
     * parameter) and sends it to the mall's third-party login endpoint over the SSL GET helper.
     */
    public void wxloginListener3(JSONObject jsonObject) {
        thirdLoginModel = new ThirdLoginModel();
        thirdLoginModel.setLoginType("wechat");
        thirdLoginModel.setOpenId(jsonObject.optString("openid"));
        thirdLoginModel.setNickName(jsonObject.optString("nickname"));
        thirdLoginModel.setAvatar(jsonObject.optString("headimgurl"));
        thirdLoginModel.setGender(jsonObject.optString("sex"));
        thirdLoginModel.setThirdParam(jsonObject.optString("unionid"));
        RequestParams param = new RequestParams();
        param.addParameter("loginType", thirdLoginModel.getLoginType());
        param.addParameter("openId", thirdLoginModel.getOpenId());
        param.addParameter("nickName", thirdLoginModel.getNickName());
        param.addParameter("avatar", thirdLoginModel.getAvatar());
        param.addParameter("gender", thirdLoginModel.getGender());
        // Nothing in this method sets a birthday, so the value sent is whatever the new model
        // holds.
        param.addParameter("birthday", thirdLoginModel.getBirthday());
        param.addParameter("unionid", thirdLoginModel.getThirdParam());
        param.addParameter("format", "json");
        HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();
        String url = "https://api.shop.example:8443/" + InterfaceUtil.USERTHIRDLOGINNEW;
        httpVolleyChebyUtils.sendMallGetSSLRequest(WXEntryActivity.this, url, param, new ICallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                wxloginListener4(response);
            }

            @Override
            public void onFailure() {
                ToastCenterUtil.errorShowShort(WXEntryActivity.this.getApplication(), "登录失败");
            }
        });
    }

    /**
     * optInt returns 0 when status is absent or not a number, so such a reply also takes the
     * success branch. On success the login type is set to third_wx and AfterLogin receives the
     * reply together with the SHA1 of a fixed string.
     */
    public void wxloginListener4(JSONObject response) {
        if (response.optInt("status") == 0) {
            ToastCenterUtil.sucessShowShort(getApplicationContext(), response.optString("description"));
            AppAplication.getInstance().setLoginType("third_wx");
            LoginUtil.AfterLogin(this, response, Utils.SHA1("123456"));
        } else {
            ToastCenterUtil.errorShowShort(getApplicationContext(), response.optString("description"));
        }
    }

}
