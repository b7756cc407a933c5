/*
 * Completes a login from the server's JSON reply. AfterLogin reads the response object and calls
 * saveCustomerInfo, which copies the customer fields into the AppAplication singleton and
 * preferences. It then either opens a phone-authentication screen or calls chatLogin, which
 * fetches chat credentials and then calls addCart to upload items saved in the local cart before
 * closing the login Activity. The static customer field carries the parsed customer from
 * saveCustomerInfo to the later steps, and logOff clears the stored session and preference files
 * again.
 */
package com.ralsazo.chebymall.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chat.utils.ContansUtils;
import com.ralsazo.chat.utils.XmppUtils;
import com.ralsazo.chebymall.activity.LoginActivity;
import com.ralsazo.chebymall.activity.PhoneAuthModifyActivity;
import com.ralsazo.chebymall.activity.PhoneAuthenticationActivity;
import com.ralsazo.chebymall.fragment.CustomerCenterFragment;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.FileUtils;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.http.model.TokenInfo;
import com.ralsazo.yangche.receiver.OrderStatusListenerService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {
    /**
     * Set by saveCustomerInfo and read by AfterLogin and chatLogin; it stays null until a login
     * reply has been saved.
     */
    private static JSONObject customer = null;
    /**
     * Only overwritten when the reply has a custStatus key, so otherwise it keeps the value from
     * an earlier login.
     */
    public static String custStatus;
    /**
     * Set true when the reply's isGivingSuccess is "1"; nothing in this class sets it back to
     * false.
     */
    public static boolean isgivingSuccess=false;

    /**
     * The password is only stored when non-null. An empty oauth_token ends the flow at a toast,
     * with nothing saved and no navigation.
     */
    public static void AfterLogin(Activity context,JSONObject response,String password){
        final JSONObject jsonResponse = response.optJSONObject("response");
        if(TextUtils.isEmpty(jsonResponse.optString("oauth_token"))){
            ToastCenterUtil.sucessShowLong(context,"获取token失败，请重新登陆");
        }else {
            if("1".equals(jsonResponse.optString("isGivingSuccess"))){
                isgivingSuccess=true;
            }
            if (jsonResponse.has("custStatus")) {
                custStatus = jsonResponse.optString("custStatus");
            }

            // Must run before the check below, which reads the customer object this call stores.
            saveCustomerInfo(context,jsonResponse,password);

            //需要手机认证但尚未认证时跳转认证页面，否则登录聊天
            if (jsonResponse.has("authOrNot") && "Y".equalsIgnoreCase(jsonResponse.optString("authOrNot"))
                    && TextUtils.isEmpty(customer.optString("phoneAuthentication"))) {
                // The user is marked logged in before the redirect, and the dialog is dismissed
                // here because addCart is not reached on this path.
                AppAplication.getInstance().setIsLogin(true);
                LoginActivity.progressDialog.dismiss();
                // The ralsazo login type opens PhoneAuthModifyActivity with resource "手机认证"; every
                // other type opens PhoneAuthenticationActivity.
                if("ralsazo".equals(AppAplication.getInstance().getLoginType())){
                    context.startActivity(new Intent(context, PhoneAuthModifyActivity.class).putExtra("resource","手机认证"));
                }else{
                    context.startActivity(new Intent(context, PhoneAuthenticationActivity.class));
                }
                context.finish();
            }else{
                // On this path the dialog is dismissed and the Activity finished later, inside
                // addCart.
                chatLogin(context);
                CustomerCenterFragment.resourceActivity = "login";
            }
        }
    }

    /**
     * Stores the reply's customer object in the shared field; the token is built from oauth_token
     * and refresh_token, with the last two TokenInfo values empty.
     */
    public static void saveCustomerInfo(Activity context,JSONObject jsonResponse,String password){
        customer = jsonResponse.optJSONObject("customer");
        AppAplication.getInstance().setUserId(customer.optString("id"));
        AppAplication.getInstance().setUserName(customer.optString("nickName"));
        AppAplication.getInstance().setHomeAddress(customer.optString("homeAddress"));
        AppAplication.getInstance().setPhoneNum(customer.optString("phone"));
        AppAplication.getInstance().setPhoto(customer.optString("photo"));
        AppAplication.getInstance().setToken(new TokenInfo(jsonResponse.optString("oauth_token"),
                jsonResponse.optString("refresh_token"),
                "",""));
        AppAplication.getInstance().setUdid(AppAplication.getInstance().getUdid());
        if (password != null) {
            AppAplication.getInstance().setPassword(password);
        }
        AppAplication.getInstance().setAuthPhoneNum(customer.optString("phoneAuthentication"));
        AppAplication.getInstance().setEmail(customer.optString("mail"));
        AppAplication.getInstance().setStoreId(customer.optString("storeid"));
        AppAplication.getInstance().setRealName(customer.optString("realName"));
        AppAplication.getInstance().setSex(customer.optString("sex"));
        AppAplication.getInstance().setBirthday(customer.optString("birthday"));

        String loginType = AppAplication.getInstance().getLoginType();
        // An empty login type counts as ralsazo. Any type containing neither "qq" nor "wx", that
        // default included, reads the qq_ fields; a type containing "wx" reads, for example,
        // wechat_avatar and wechat_open_id.
        if(TextUtils.isEmpty(loginType)){
            loginType = "ralsazo";
        }
        String head = "qq_";
        if(loginType.contains("qq")){
            head = "qq_";
        }else if(loginType.contains("wx")){
            head = "wechat_";
        }
        AppAplication.getInstance().setThirdAvatar(customer.optString(head+"avatar"));
        AppAplication.getInstance().setThirdNickname(customer.optString(head+"nickname"));
        AppAplication.getInstance().setThirdOpenid(customer.optString(head+"open_id"));
        AppAplication.getInstance().setThirdUnionid(customer.optString(head+"unionid"));

        ContansUtils.saveInfo(context,customer.optString("id"),"","",customer.optString("phone"),customer.optString("nickName"),customer.optString("photo"));
        //保存论坛信息
        AppAplication.getInstance().setForumId(customer.optString("bbsid"));
        AppAplication.getInstance().setForumExpiretime(customer.optString("expire_time"));
        AppAplication.getInstance().setForumMission(customer.optString("mission"));
        AppAplication.getInstance().setForumScore(customer.optString("score"));
        AppAplication.getInstance().setForumSignature(customer.optString("signature"));
        AppAplication.getInstance().setForumToken(customer.optString("token"));
        AppAplication.getInstance().setForumUrl(customer.optString("url"));
        AppAplication.getInstance().setForumLoginType(customer.optString("thirdlogin_type"));
        AppAplication.getInstance().setRecommenCode(customer.optString("validateCode"));

        // The phone is written to chat_uer only when non-empty, so an account without a phone
        // leaves any earlier value there until logOff clears the file.
        if (!TextUtils.isEmpty(customer.optString("phone"))) {

            SharedPreferences preferences = context.getSharedPreferences("chat_uer",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("phone",customer.optString("phone"));
            edit.commit();
        }
    }
    /**
     * Does nothing when no customer has been saved, so neither addCart nor setIsLogin is reached.
     */
    private static void chatLogin(final Activity context){
        if (customer != null) {
            //请求聊天账号信息，存储
            RequestParams params = new RequestParams();
            params.addParameter("user_id",customer.optString("id"));
            final HttpVolleyUtils httpUtils = new HttpVolleyUtils();
            httpUtils.sendGETRequest(context, "https://chat-api.example:8443/yangche3/user/user_udid.do", params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // Chat credentials are stored only when result is "1", and the XMPP login
                    // starts only if no connection exists yet; userType is set before loginChat.
                    if ("1".equals(jsonObject.optJSONObject("response").optString("result"))) {
                        ContansUtils.setOpenNameAndOpenPwd(context,jsonObject.optJSONObject("response").optString("open_name"),
                                jsonObject.optJSONObject("response").optString("open_pwd"));
                        //开始登录
                        if(!XmppUtils.isConnected()){
                            XmppUtils.userType = 1;
                            XmppUtils.loginChat(context);
                        }
                    }
                    // Both callbacks run addCart and then setIsLogin, so a failed chat lookup
                    // still completes the login.
                    addCart(context);
                    AppAplication.getInstance().setIsLogin(true);
                }
                @Override
                public void onFailure() {
                    addCart(context);
                    AppAplication.getInstance().setIsLogin(true);
                }
            });
        }
    }
    /**
     * Reads the cart saved before login under cartChildItemArr; a missing entry parses as an empty
     * array.
     */
    private static void addCart(final Activity context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("localCartData", Context.MODE_PRIVATE);
            String localCartData = preferences.getString("cartChildItemArr", "[]");
            JSONArray cartData = new JSONArray(localCartData);
            LogUtils.i("本地数据", cartData.toString());
            // With no local items nothing is uploaded and the login screen closes at once.
            if(cartData.length()==0){
                LoginActivity.progressDialog.dismiss();
                context.finish();
            }else {
                String productid ="";
                String productamount="";
                String servicemsg="";
                // Builds three separator-joined strings. For items {childId 11, amount 2, no
                // services} and {childId 12, amount 1, services [{serviceId 5, serviceAmount 3}]},
                // productid becomes "11,12,", productamount "2,1," and servicemsg "null;5:3;". An
                // item adds one servicemsg segment per service, or a single "null" when it has
                // none.
                for (int i = 0; i < cartData.length(); i++) {
                    JSONObject jsonObject = cartData.optJSONObject(i);
                    productid += jsonObject.optString("childId") + ",";
                    productamount += jsonObject.optInt("childItemAmount") + ",";
                    JSONArray servicelist = jsonObject.optJSONArray("services");
                    if(servicelist!=null && servicelist.length()>0){
                        for (int j=0;j < servicelist.length(); j++) {
                            JSONObject service = servicelist.optJSONObject(j);
                            String serviceid = service.optString("serviceId") ;
                            int serviceamount = service.optInt("serviceAmount");
                            // A service with amount 0, or with no serviceAmount key, is sent as
                            // "null" instead of id:amount.
                            if(serviceamount==0){
                                servicemsg+="null"+";";
                            }else{
                                servicemsg +=serviceid+":"+serviceamount+";";
                            }
                        }
                    }else{
                        servicemsg+="null"+";";
                    }
                }
                RequestParams params = new RequestParams();
                // The customer ID is sent both as oauthId and as custid.
                params.addParameter("oauthId", SystemUtil.getCustomerID(context));
                params.addParameter("custid", SystemUtil.getCustomerID(context));
                // Each string ends with a separator, which the substring drops; the cart is
                // non-empty here, so every string has at least one segment.
                params.addParameter("productid",productid.substring(0,productid.length()-1));
                params.addParameter("productamount",productamount.substring(0,productamount.length()-1));
                params.addParameter("servicemsg",servicemsg.substring(0,servicemsg.length()-1));
                HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();
                String url = "http://mall-api.example/appNewCart/AppNewCart!addCartAfterLogin";
                httpVolleyChebyUtils.sendPostRequest(context, url, params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        int status = jsonObject.optInt("status");
                        // Local cart data is cleared only on status 0; on any other status or on
                        // failure it stays for the next login, while the dialog is dismissed and
                        // the Activity finished either way.
                        if(status==0) {
                            SharedPreferences preferences = context.getSharedPreferences("localCartData", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = preferences.edit();
                            edit.clear();
                            edit.apply();
                        }
                        LoginActivity.progressDialog.dismiss();
                        context.finish();
                    }
                    @Override
                    public void onFailure() {
                        LoginActivity.progressDialog.dismiss();
                        context.finish();
                    }
                });
            }
        } catch (JSONException e) {
            // A saved cart that fails to parse ends the login the same way, without uploading
            // anything.
            LoginActivity.progressDialog.dismiss();
            context.finish();
            e.printStackTrace();
        }
    }

    /**
     * Stops the order-status service, clears the cart and visit-history preferences and local
     * files, calls the app's logout, then clears customer_info and chat_uer; commit writes each
     * clear before the next step.
     */
    public static void logOff(Context context){
        context.stopService(new Intent(context, OrderStatusListenerService.class));
        SharedPreferences sharedPreferences = context.getSharedPreferences("localCartData", Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();
        SharedPreferences sharedPreferencesVisit = context.getSharedPreferences("customerVisitHistory", Context.MODE_PRIVATE);
        sharedPreferencesVisit.edit().clear().commit();
        FileUtils.cleardata(context);

        AppAplication.getInstance().logout(context, true);

        SharedPreferences loginPreferences = context.getSharedPreferences("customer_info", Context.MODE_PRIVATE);
        loginPreferences.edit().clear().commit();
        SharedPreferences preferences = context.getSharedPreferences("chat_uer", Context.MODE_PRIVATE);
        preferences.edit().clear().commit();

    }

}
