/*
 * Logs in on launch with a fixed phone number and a password hashed by SHA1, sent as an OAuth
 * password grant through HttpVolleyUtils. When the reply carries an access token, it is stored in
 * the default SharedPreferences by setToken. If that reply has no "response" object, a second
 * request fetches the user's id, and a positive result opens MainActivity with that id. getUDID,
 * getToken and setToken share the same default preferences file, under the keys "udid",
 * "access_token", "refresh_token", "error" and "error_description".
 */
package com.garderen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.coupon.activity.BaseActivity;
import com.ralsazo.coupon.activity.MainActivity;
import com.ralsazo.dataprocess.TokenResult;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The server receives the hex SHA-1 digest of this password, never the text itself.
        String phone = "13800000000";
        String password = "YOUR_PASSWORD";
        String encryptPassword = SHA1(password);
        loginDecide(phone, encryptPassword);
    }
    
    /**
     * Returns the SHA-1 digest of the string's default-charset bytes as lowercase hex, 40
     * characters for the 20-byte digest, or an empty string if SHA-1 is unavailable.
     */
    public static String SHA1(String decript) {
        String result = "";
        try {
            // 加密，需要实例化哪一种加密实现。
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // digest在这里是抽象类，并不直接使用实例化的方式，这里使用多态。
            digest.update(decript.getBytes());
            // 加密计算
            byte messageDigest[] = digest.digest();

            // 建立字符串来接收加密好的字节数组
            StringBuffer hexString = new StringBuffer();

            // 字节数组转换为 十六进制 数
            for (int i = 0; i < messageDigest.length; i++) {
                // 将目前加密好的字节转换成十六进制字符串
                String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
                // 加入到容器中
                if (shaHex.length() < 2) {
                    // Integer.toHexString drops leading zeros, so a byte of 0x0A gives "a" and
                    // needs this "0" to become "0a", keeping two characters per byte; masking with
                    // 0xFF first turns a negative byte such as -1 into 255, giving "ff" rather
                    // than "ffffffff".
                    hexString.append(0);
                }
                hexString.append(shaHex);
            }
            result = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * The password arrives already hashed by SHA1, and the same hash is reused by getMechID.
     */
    private void loginDecide(final String phoneNumber, final String password){
        RequestParams requestParams = new RequestParams();
        requestParams.addParameter("client_id", "YOUR_CLIENT_ID");
        requestParams.addParameter("client_secret", "YOUR_CLIENT_SECRET");
        requestParams.addParameter("grant_type", "password");
        requestParams.addParameter("scope", "read,write");
        requestParams.addParameter("scope", "read,write");
        // Sends the install-wide id from getUDID, so repeated logins from this install report the
        // same udid.
        requestParams.addParameter("udid", getUDID(this));
        requestParams.addParameter("username", phoneNumber);
        requestParams.addParameter("login_type", "1");
        requestParams.addParameter("password", password);

        HttpVolleyUtils httpUtils = new HttpVolleyUtils();
        httpUtils.sendPostRequest(this, "https://203.0.113.10:8443/yangchemechoauth2/oauth/token", requestParams,
                new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        HashMap<String, Object> tokenReply = new HashMap<String, Object>();
                        if (jsonObject != null) {
                            String access_token = jsonObject
                                    .optString("access_token");
                            String token_type = jsonObject
                                    .optString("token_type");
                            String refresh_token = jsonObject
                                    .optString("refresh_token");
                            String expires_in = jsonObject.optString("expires_in");
                            String scope = jsonObject.optString("scope");
                            // isNull is true both when the key is missing and when it holds JSON
                            // null, so "result" is put into the map only when a real response
                            // object came back.
                            if (!jsonObject.isNull("response")) {
                                JSONObject jobj = jsonObject
                                        .optJSONObject("response");
                                // optInt yields 0 when "result" is absent or not numeric, so a
                                // present response always stores a non-null Integer.
                                int result = jobj.optInt("result");
                                tokenReply.put("result", result);
                            }
                            if (!jsonObject.isNull("description")) {
                                String error_description = jsonObject
                                        .optString("description");
                                tokenReply.put("description", error_description);
                            }
                            tokenReply.put("access_token", access_token);
                            tokenReply.put("token_type", token_type);
                            tokenReply.put("refresh_token", refresh_token);
                            tokenReply.put("expires_in", expires_in);
                            tokenReply.put("scope", scope);

                            // Null here means the reply had no "response" object.
                            Integer result = (Integer) tokenReply.get("result");

                            // A missing token makes optString return an empty string, so the
                            // length check is what decides whether the login succeeded.
                            if (access_token != null && access_token.length() > 0) {
                                // The token is saved with null error fields, which clears any
                                // earlier "error" and "error_description" entries.
                                setToken(new TokenResult(access_token,
                                        refresh_token, null, null));
                                
                                // The id lookup runs only for replies without a "response" object;
                                // a reply that has one stores the token but stays on this screen.
                                if(result == null){
                                    getMechID(phoneNumber, password, "0");
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }
    
    /**
     * The empty-string default marks "no id yet": the first call stores a random UUID, and later
     * calls return it unchanged until the app's preferences are cleared.
     */
    public static String getUDID(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        String udid = sp.getString("udid", "");
        if (udid.equals("")) {
            UUID uuid = UUID.randomUUID();
            udid = uuid.toString();
            // commit writes synchronously, so the new id is on disk before it is returned.
            sp.edit().putString("udid", udid).commit();
        }
        return udid;
    }
    
    //通过服务器获得用户的信息
    private void getMechID(final String phone_num, final String password, final String type) {

        RequestParams rp = new RequestParams();
        rp.addParameter("phone_num", phone_num);
        rp.addParameter("password", password);
        rp.addParameter("type", type);
        rp.addParameter("device_type", "0");

        HttpVolleyUtils hvu = new HttpVolleyUtils();
        hvu.sendPostRequest(this, "https://203.0.113.10:8443/yangchemechoauth2/system/uid_mechid_ofpwd", rp, new ICallBack() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Both the "response" object and its "idopenfire" object must be present, or the
                // reply is ignored.
                JSONObject js = jsonObject.optJSONObject("response");
                if (js == null) {
                    return;
                }
                int result = js.optInt("result");
                JSONObject idopenfire = js.optJSONObject("idopenfire");
                if (idopenfire == null) {
                    return;
                }
                // optInt gives 0 when "id" is missing, so a positive result with no id still opens
                // MainActivity with user_id 0.
                int id = idopenfire.optInt("id");

                if (result > 0) {
                    loginToConsultant(id);
                }
            }

            @Override
            public void onFailure() {
            }
        });

    }

    private void loginToConsultant(int user_id) {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.putExtra("user_id", user_id);
        startActivity(mainIntent);
        // Finishing removes the login screen, so Back from MainActivity does not return here.
        finish();
    }
    
    /**
     * Reads the same four keys that setToken writes, and a key never written comes back as null.
     */
    public TokenResult getToken() {
        final SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        String access_token = sharedPrefs.getString("access_token", null);

        String refresh_token = sharedPrefs.getString("refresh_token", null);

        String error = sharedPrefs.getString("error", null);

        String error_description = sharedPrefs.getString("error_description", null);
        TokenResult tr = new TokenResult(access_token, refresh_token, error,
                error_description);
        return tr;
    }

    /**
     * Each field is committed in a separate edit, so the four values are written one after another
     * rather than together.
     */
    public void setToken(TokenResult tr) {
        final SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        sharedPrefs.edit().putString("access_token", tr.getAccess_token())
                .commit();
        sharedPrefs.edit().putString("refresh_token", tr.getRefresh_token())
                .commit();
        sharedPrefs.edit().putString("error", tr.getError()).commit();

        sharedPrefs.edit()
                .putString("error_description", tr.getError_description())
                .commit();
    }
}
