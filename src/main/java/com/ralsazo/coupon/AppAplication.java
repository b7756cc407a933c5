/*
 * Application subclass that, at start-up, sets up a picture directory, the request queue and the
 * device id. After that it serves as a process-wide store of user, order and token values backed
 * by the default SharedPreferences. The static instance and applicationContext are assigned in
 * onCreate and are used by every preference accessor, so none of those accessors may be called
 * before onCreate runs. Some getters cache their value in a field on first read, and their setters
 * update that field only after a successful commit. Other getters read preferences on every call.
 */
package com.ralsazo.coupon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.ralsazo.dataprocess.AppManager;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.SpUtils;
import com.ralsazo.dataprocess.TokenResult;
import com.ralsazo.dataprocess.volley.RequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class AppAplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null until then.
     */
    private  static AppAplication instance;
    /**
     * Public static context used by every preference accessor below. It is the application itself,
     * so holding it does not keep any activity alive.
     */
    public static Context applicationContext;
    private File directory;
  
    private File ralsazo;

    @Override
    public void onCreate() {
        super.onCreate();
        
        directory = Environment.getExternalStorageDirectory();
        ralsazo = new File(directory, "ralsazo/pic");
        // The picPath preference is written only when the directory had to be created, so a
        // directory that already exists never writes picPath here.
        if(!ralsazo.exists()){
            ralsazo.mkdirs();
            SpUtils.put(getApplicationContext(), "picPath", ralsazo.getAbsolutePath());
            LogUtils.i("fy_directory", ralsazo.getAbsolutePath());
        }
        // Application.onCreate runs before any activity is created, so the request manager is
        // ready before any screen uses it.
        RequestManager.init(this);
        // applicationContext must be assigned before setUdid below, because setUdid reads
        // preferences through it. Moving this line after setUdid would throw a
        // NullPointerException at start-up.
        applicationContext = this;
        instance = this;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the phone-state permission. The id is written to preferences on every
        // start, replacing any earlier value.
        String DEVICE_ID = tm.getDeviceId();
        setUdid(DEVICE_ID);

    }
    public static AppAplication getInstance() {
        return instance;
    }




    private final String PREF_TASKID = "task_id";
    private final String PREF_BIDID = "bid_id";
    /**
     * Starts empty, so getBid_id reads preferences on first use.
     */
    private String bid_id="";
    private final String PREF_STATUS = "status";
    /**
     * "-1" marks the status as not yet loaded for getUserStatus, and it is also the preference
     * default there.
     */
    private String userStatus ="-1";
    public final String PREF_USERNAME = "username";
    private final String PREF_PASSWORD = "password";
    public final String PREF_USERID = "userId";
    private String user_id = null;
    
    private String p_id = null;
    
    
    public final String PREF_TRADENO = "trade_no";
    private String trade_no = null;
    
    
    private String order_status = null;
    public final String PREF_ORDER_STATUS = "order_status";
    /**
     * Public mutable list shared by anyone holding the application instance. Nothing in this class
     * clears it.
     */
    public List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    public final String PREF_UDID = "udid";
    /**
     * Returns the stored id, or null when none is stored. In that null case, null is written back
     * under the same key.
     */
    public String getUdid(){
    	String udid = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString(PREF_UDID, null);
    	if(udid==null){
    		setUdid(udid);
    	}
    	return udid;
    } 
    public void setUdid(String udid){
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(applicationContext);
    	sp.edit().putString(PREF_UDID, udid).commit();
    }
    
    /**
     * The cached field is updated only when commit() succeeds, so the cache never holds a value
     * that failed to save. The getters below read preferences only while their cached field is
     * null (getBid_id: null or empty).
     */
    public void setUser_id(String user_id){
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(applicationContext);
    	if(sp.edit().putString(PREF_USERID, user_id).commit()){
    		this.user_id = user_id;
    	}
    }
    
    public String getUser_id() {
    	if(user_id ==null){
        	user_id = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString(PREF_USERID, null);
        }
    	return user_id;
    }
    
    
    /**
     * Uses the same cache-on-first-read pattern as getUser_id, stored under the literal key
     * "p_id".
     */
    public String getP_id() {
    	if(p_id ==null){
    		p_id = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("p_id", null);
        }
    	return p_id;
    }
    
    public void setP_id(String p_id){
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(applicationContext);
    	if(sp.edit().putString("p_id", p_id).commit()){
    		this.p_id = p_id;
    	}
    }
    
    /**
     * Read without caching on every call. The key matches PREF_TASKID.
     */
    public String getTask_id() {
        return PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("task_id", null);
      }
    
    public void setTask_id(String task_id) {
    	SharedPreferences sa = PreferenceManager.getDefaultSharedPreferences(applicationContext);
    	SharedPreferences.Editor editor = sa.edit();
          }
    
    public String getTrade_no() {
    	if(trade_no==null){
    		trade_no = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString(PREF_TRADENO, null);
    	}
    	return trade_no;
    }
    
    public void setTrade_no(String trade_no) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(applicationContext);
    	if(sp.edit().putString(PREF_TRADENO, trade_no).commit()){
    		this.trade_no = trade_no;
    	}
          }

    /**
     * The current field is passed as the default. With no stored value, an empty cache stays ""
     * and the next call reads preferences again. A stored non-empty value is cached.
     */
    public String getBid_id() {
    	if(bid_id==null || bid_id.length()==0){
    		bid_id = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString(PREF_BIDID, bid_id);
    	}
        return bid_id;
      }
    
    public void setBid_id(String bid_id) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(applicationContext);
    	if(sp.edit().putString(PREF_BIDID, bid_id).commit()){
    		this.bid_id = bid_id;
    	}
          }
    
    public String getMc_name() {
        return PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("mc_name", null);
      }
    
    /**
     * The commit result is ignored and nothing is cached, so getMc_name reads the stored value
     * each time.
     */
    public void setMc_name(String mc_name){
    	SharedPreferences sa = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		SharedPreferences.Editor editor = sa.edit();
		editor.putString("mc_name",mc_name);
		editor.commit();
    }
    
    /**
     * Reloads from preferences while the cached value is "-1". Once a status other than "-1" is
     * loaded or set, it is served from the field. For example, with nothing stored the call
     * returns "-1" and the next call reads preferences again.
     */
    public String getUserStatus() {
    	if(userStatus.equals("-1"))
        	userStatus = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString(PREF_STATUS, "-1");
        return userStatus;
      }
    
    public void  setUserStatus( String status) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(applicationContext);
    	SharedPreferences.Editor editor = sp.edit();
    	if (editor.putString(PREF_STATUS, status).commit()) {
    		userStatus = status;
		}
    }
    
    public String getOrder_status() {
        if(order_status==null){
            order_status = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString(PREF_ORDER_STATUS, null);
        }
        return order_status;
      }
    
    public void setOrder_status(String order_status) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(applicationContext);
    	if(sp.edit().putString(PREF_ORDER_STATUS, order_status).commit()){
    		this.order_status = order_status;
    	}

          }
    
    public String getUserName() {
        return PreferenceManager.getDefaultSharedPreferences(applicationContext).getString(PREF_USERNAME, null);
      }
    
    public void setUserName(String user_name) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        sp.edit();
      }
    /**
     * 设置用户昵称
     */
    public void  setNickName(String nickName) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        sp.edit().putString("nickname", nickName).commit();
    }
    /**
     * 设置用户头像链接
     */
    public void  setPhoto(String photo) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        sp.edit().putString("photo", photo).commit();
    }
    
  //获取用户头像链接 
    public String getPhoto() {
    	return PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("photo", null);
    }
    
  //获取用户昵称 
    public String getNickName() {
    	return PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("nickname", null);
    }
    
    /**
     * Returns false when the key is absent. No setter in this class writes "is_polling".
     */
    public boolean getIsNeedPolling() {
        return PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean("is_polling", false);
      }
    
 
    public String getPassword() {
    	return PreferenceManager.getDefaultSharedPreferences(applicationContext).getString(PREF_PASSWORD, null);
    }
    
    public void setPassword(String password){
       SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(applicationContext);
       sp.edit().putString(PREF_PASSWORD, password).commit();
    }

    /**
     * Only finishes the activities tracked by AppManager. The user id, password and token stay in
     * preferences and in the cached fields.
     */
    public void logout(Activity activity) {
        AppManager.getAppManager().finishAllActivity();
    }
	
	public TokenResult getToken(){
        // Builds a TokenResult from four keys, each null when absent, so a cleared store yields a
        // result with all four fields null.
        SharedPreferences sa = PreferenceManager
                .getDefaultSharedPreferences(applicationContext);
        String accessToken = sa.getString("access_token", null);
        String refreshToken = sa.getString("refresh_token",
                null);
        String error = sa.getString("error", null);
        String error_description = sa.getString(
                "error_description", null);
        TokenResult tr = new TokenResult(accessToken, refreshToken, error, error_description);
		return tr;
	}
	
	public void setToken(TokenResult tr){
        SharedPreferences sa = PreferenceManager
                .getDefaultSharedPreferences(applicationContext);
        SharedPreferences.Editor editor = sa.edit();
		// The same editor is committed after each put. The four values are therefore saved by four
		// successive commits, each carrying all puts made so far.
		editor.putString("access_token", tr.getAccess_token()).commit();
		editor.putString("refresh_token", tr.getRefresh_token()).commit();
		
		editor.putString("error", tr.getError()).commit();
		editor.putString("error_description", tr.getError_description()).commit();
	}
	
    public void deletePreferencesXml() {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(applicationContext);
        SharedPreferences.Editor editor = sp.edit();
        // Removes every key in the default preferences, including the device id and the token.
        // Cached fields such as user_id, trade_no and userStatus keep their values until a setter
        // replaces them.
        editor.clear();
        editor.commit();
    }

    @SuppressLint("SdCardPath")
    public void deleteXML(){
        // Deletes filename.xml from the app's shared_prefs directory under /data/data/<package>
        // when it exists. The result of delete is not checked.
        String s = "/data/data/"+ getPackageName().toString()+"/shared_prefs";
        final File file= new File(s, "filename.xml");
        if (file.exists()){
            file.delete();
        }
    }
	
	public  void setOpenFire(String openfire) {
        // Stored without caching under "open_fire" and read back by getOpenFire.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        sp.edit().putString("open_fire", openfire).commit();
    }
    public String getOpenFire() {
        return PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("open_fire", null);
      }
}
