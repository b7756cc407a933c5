/*
 * Static helpers for an Android shopping app. They fetch and encode bitmaps, size nested list
 * views and set pull-to-refresh labels and footers. They also read and write session fields on the
 * AppAplication singleton, keep small values in SharedPreferences, check network state, debounce
 * clicks, hash strings and compare an APK's signature with the installed app. The session getters
 * return whatever setCustomer last stored on the singleton. The referral-code methods compare
 * against getValidateCode, so they depend on setCustomer having stored the user's own code. Both
 * getFooterView overloads keep footer state between calls, so a repeated call with the same isAll
 * value leaves the footer as it is.
 */
package com.ralsazo.chebymall.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralsazo.chat.utils.ContansUtils;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.LoginActivity;
import com.ralsazo.chebymall.activity.PhoneAuthenticationActivity;
import com.ralsazo.chebymall.model.ADModel;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.http.model.TokenInfo;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemUtil {

    public static String testVersion = "";

    /**
     * 获取网络图片,转为bitmap
     */
    public static Bitmap GetLocalOrNetBitmap(String url) {
        // Stays null if opening or reading the URL throws an IOException, or if BitmapFactory
        // cannot decode the bytes, so callers must handle a null result.
        Bitmap bitmap = null;
        InputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new URL(url).openStream(), 1024);
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, 1024);
            // The whole stream is buffered in memory first because decodeByteArray needs the
            // complete encoded image in one array.
            copy(in, out);
            // Without this flush, up to 1024 bytes still held by the BufferedOutputStream would
            // never reach dataStream, and the decoded image would be truncated.
            out.flush();
            byte[] data = dataStream.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Loops until read returns -1 at end of stream, writing only the count actually read on each
     * pass. A final short read of 300 bytes writes 300 bytes, not 1024.
     */
    private static void copy(InputStream in, OutputStream out)
            throws IOException {
        byte[] b = new byte[1024];

        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

    /**
     * 将bitmap转byte数组
     */
    public static byte[] bmpToByteArray(final Bitmap bmp,
                                        final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality value 100.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling here is possible because the encoded bytes are already in output; when
        // needRecycle is true the caller must not touch bmp afterwards.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 手动主动计算ListVew嵌套ListView高度
     * @param listView
     */
    public static void fixListViewHeight(ListView listView) {

        // With no adapter there is nothing to measure, so the current height is kept.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Each row is built fresh (no convertView) and measured with unspecified specs, so it
            // reports its natural height regardless of the parent's size.
            View listViewItem = listAdapter.getView(i, null, listView);
            listViewItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listViewItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count minus one. Three rows of 100px with a 2px
        // divider give 300 + 2 * 2 = 304px.
        params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * isAll must not be null, because it is unboxed at the if below. Passing true replaces the
     * pull-up texts with the all-loaded message and hides the pull-up spinner drawable.
     */
    public static void initIndicator(PullToRefreshBase<?> pullRefresh , Boolean isAll) {
        // Pins the timestamp to GMT+8 whatever the device zone is; the same HH:mm:ss value goes
        // into both the header and footer last-updated labels.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));//获得北京时间
        String time = sdf.format(new Date());
        // The (true, false) proxy affects only the pull-down header; the (false, true) proxy below
        // affects only the pull-up footer.
        ILoadingLayout startLabels = pullRefresh.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("刷新数据");// 刷新时
        startLabels.setReleaseLabel("释放开始刷新");// 下来达到一定距离时，显示的提示
        startLabels.setLastUpdatedLabel("最后更新时间:" + time);
        if(isAll){
            ILoadingLayout endLabels = pullRefresh.getLoadingLayoutProxy(false, true);
            endLabels.setPullLabel("已加载全部数据");// 刚下来时，显示的提示
            endLabels.setReleaseLabel("已加载全部数据");// 下来达到一定距离时，显示的提示
            endLabels.setRefreshingLabel("已加载全部数据");
            endLabels.setLastUpdatedLabel("最后加载时间:" + time);
            endLabels.setLoadingDrawable(null);
        }else{
            ILoadingLayout endLabels = pullRefresh.getLoadingLayoutProxy(false, true);
            endLabels.setPullLabel("上拉加载.");// 刚下来时，显示的提示
            endLabels.setRefreshingLabel("加载数据");
            endLabels.setReleaseLabel("释放开始加载");// 下来达到一定距离时，显示的提示
            endLabels.setLastUpdatedLabel("最后加载时间:" + time);
        }
    }
    /**
     * Shared by the list getFooterView overload across every list passed in. The list overload uses
     * null to mean it has added no footer.
     */
    private static View footerView;
    /**
     * Sets the header labels on each call, then switches between two states. With isAll true, an
     * all-loaded footer row is shown and pull-up is disabled through PULL_FROM_START. With isAll
     * false, the footer is removed and both directions are re-enabled. Any exception is printed
     * and swallowed, so a failure leaves the view partly configured.
     */
    public static void getFooterView(Activity activity ,final PullToRefreshListView refreshListView , boolean isAll){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));//获得北京时间
            String time = sdf.format(new Date());
            ILoadingLayout startLabels = refreshListView.getLoadingLayoutProxy(true, false);
            startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
            startLabels.setRefreshingLabel("刷新数据");// 刷新时
            startLabels.setReleaseLabel("释放开始刷新");// 下来达到一定距离时，显示的提示
            startLabels.setLastUpdatedLabel("最后更新时间:" + time);
            ListView listView = refreshListView.getRefreshableView();

            if(isAll){
                ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy(false, true);
                endLabels.setLoadingDrawable(null);
                // The null check keeps repeated isAll calls from stacking more than one footer.
                if(footerView == null){
                    footerView = activity.getLayoutInflater().inflate(R.layout.pull_all_layout, null);
                    listView.addFooterView(footerView);
                }
                // PULL_FROM_START leaves only pull-down refresh active, so the user cannot trigger
                // another page load.
                refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            else{
                ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy(false, true);
                endLabels.setPullLabel("上拉加载.");// 刚下来时，显示的提示
                endLabels.setRefreshingLabel("加载数据");
                endLabels.setReleaseLabel("释放开始加载");// 下来达到一定距离时，显示的提示
                if(footerView != null){
                    LogUtils.i("pull-on" , "getFooterView--removeFooterView");
                    listView.removeFooterView(footerView);
                    // Cleared so that the next isAll call inflates and adds a new footer.
                    footerView = null;
                }
                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Works on the LinearLayout with id pull_refresh_layout in the activity and uses its tag to
     * record whether the all-loaded row is appended. The mode changes only on a state change, and
     * a repeated call with the same isAll value does nothing.
     */
    public static void getFooterView(Activity activity ,final PullToRefreshScrollView refreshListView , boolean isAll){
        try {
            LinearLayout linearLayout = (LinearLayout) activity.findViewById(R.id.pull_refresh_layout);
            if(isAll){
                // An untagged layout gives "null" from String.valueOf, so the first isAll call
                // always appends the footer.
                if(!"all".equals(String.valueOf(linearLayout.getTag())) ){
                    View footerView = activity.getLayoutInflater().inflate(R.layout.pull_all_layout, null);
                    linearLayout.addView(footerView);
                    linearLayout.setTag("all");
                    refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
            else{
                if("all".equals(String.valueOf(linearLayout.getTag()))){
                    LogUtils.i("pull-on" , "getFooterView--removeFooterView");
                    // Assumes the footer is still the last child; anything added to the layout
                    // after it would be removed instead.
                    linearLayout.removeViewAt(linearLayout.getChildCount() - 1);
                    linearLayout.setTag("notall");
                    refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                }

            }


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The context parameter is not read; this getter and the two after it return values that
     * setCustomer stored on the application singleton.
     */
    public static String getOauthToken(final Context context) {
        return AppAplication.getInstance().getToken().getAccess_token();
    }

    public static String getCustomerID(final Context context) {
        return AppAplication.getInstance().getUserId_2();
    }

    public static String getStoreID(final Context context) {
        return AppAplication.getInstance().getStoreId();
    }

    /**
     * Expects a response holding a "customer" object plus top-level oauth_token and refresh_token.
     * If "customer" is absent, optJSONObject yields null and the first optString call throws.
     * Missing fields inside it are stored as empty strings, because optString returns "" for
     * absent keys.
     */
    public static void setCustomer(final Context context, final JSONObject jsonResponse) {
        JSONObject customer = jsonResponse.optJSONObject("customer");
        AppAplication.getInstance().setUserId(customer.optString("id"));
        AppAplication.getInstance().setUserName(customer.optString("nickName"));
        AppAplication.getInstance().setHomeAddress(customer.optString("homeAddress"));
        AppAplication.getInstance().setPhoneNum(customer.optString("phone"));
        AppAplication.getInstance().setPhoto(customer.optString("photo"));
        // The token pair comes from the top level of the response, not from the customer object;
        // the last two TokenInfo arguments are left empty.
        AppAplication.getInstance().setToken(new TokenInfo(jsonResponse.optString("oauth_token"), jsonResponse.optString("refresh_token"), "", ""));
        AppAplication.getInstance().setUdid(AppAplication.getInstance().getUdid());
        AppAplication.getInstance().setEmail(customer.optString("mail"));
        AppAplication.getInstance().setStoreId(customer.optString("storeid"));
        AppAplication.getInstance().setRealName(customer.optString("realName"));
        AppAplication.getInstance().setSex(customer.optString("sex"));
        AppAplication.getInstance().setBirthday(customer.optString("birthday"));

        AppAplication.getInstance().setForumId(customer.optString("bbsid"));
        AppAplication.getInstance().setForumExpiretime(customer.optString("expire_time"));
        AppAplication.getInstance().setForumMission(customer.optString("mission"));
        AppAplication.getInstance().setForumScore(customer.optString("score"));
        AppAplication.getInstance().setForumSignature(customer.optString("signature"));
        AppAplication.getInstance().setForumToken(customer.optString("token"));
        AppAplication.getInstance().setForumUrl(customer.optString("url"));
        // Also passes id, phone, nickname and photo, with two empty strings, to
        // ContansUtils.saveInfo, so that store gets the same user fields.
        ContansUtils.saveInfo(context , customer.optString("id") , "" , "" , customer.optString("phone") , customer.optString("nickName"),customer.optString("photo"));
        // This is the code that getValidateCode returns and that the referral methods below
        // compare against.
        AppAplication.getInstance().setRecommenCode(customer.optString("validateCode"));
    }

    public static String getValidateCode(final Context context) {
        return AppAplication.getInstance().getRecommenCode();
    }

    /**
     * Falls back to the fixed default id when none is saved. A stored value that is not a plain
     * integer makes parseInt throw NumberFormatException.
     */
    public static int getAreaID(final Context context) {
        SharedPreferences pref = context.getSharedPreferences("defaultArea", Context.MODE_PRIVATE);
        String defaultAreaId = pref.getString("defaultAreaId", "110101");
        int areaid = Integer.parseInt(defaultAreaId);
        return areaid;
    }
    public static void setRefeCode(final Context context, String refeCode) {
        // 不保存用户自己的推荐码
        if(TextUtils.isEmpty(getValidateCode(context)) || ( !getValidateCode(context).equals(refeCode))){
            SharedPreferences pre = context.getSharedPreferences("refeCode", Context.MODE_PRIVATE);
            Editor toedit = pre.edit();
            toedit.putString("refeCode" , refeCode);
            toedit.commit();
        }

    }
    /**
     * Returns "" when nothing is stored. A code saved before login that turns out to be the
     * logged-in user's own code is also hidden. For example, "AB12" saved while logged out reads
     * back as "" once a user whose validateCode is "AB12" signs in.
     */
    public static String getRefeCode(final Context context){
        SharedPreferences pre = context.getSharedPreferences("refeCode", Context.MODE_PRIVATE);
        String refeCode = pre.getString("refeCode", "");
        if(refeCode.equals(getValidateCode(context))){
            return "";
        }
        return refeCode;
    }
    /**
     * Uses the same rule as setRefeCode, keyed by productID in the same "refeCode" file. A
     * productID of "refeCode" would therefore share the global entry.
     */
    public static void setProductRefeCode(final Context context,String productID, String refeCode) {
        if(TextUtils.isEmpty(getValidateCode(context)) || (!getValidateCode(context).equals(refeCode))){
            SharedPreferences pre = context.getSharedPreferences("refeCode", Context.MODE_PRIVATE);
            Editor toedit = pre.edit();
            toedit.putString(productID , refeCode);
            toedit.commit();
        }
    }
    /**
     * Returns "" for a product with no saved code, or when the saved code matches the user's own
     * code.
     */
    public static String getProductRefeCode(final Context context,String productID){
        SharedPreferences pre = context.getSharedPreferences("refeCode", Context.MODE_PRIVATE);
        String refeCode = pre.getString(productID, "");
        if(refeCode.equals(getValidateCode(context))){
            return "";
        }
        return refeCode;
    }
    public static String getVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            // Flags 0 asks for no extra package details; only versionName is read.
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info.versionName;
    }
    /**
     * 判断网络，在3G和wifi网络下return true
     *
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context, or no active network, gives false. Any active network type that reports
        // available counts, not only mobile data or WiFi.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
    /**
     * 判断网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        // Unlike isNetworkConnected, this scans every network interface and returns true as soon
        // as any of them is CONNECTED, even if it is not the active one.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * 判断当前网络是否是WIFI网络
     */
    public static boolean getIsWIFI(Context context) {
        boolean isWIFI = false;
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // Only a connected active network is checked; its type name is compared case-insensitively
        // with "WIFI".
        if (networkInfo != null && networkInfo.isConnected()) {
            String type = networkInfo.getTypeName();
            if (type.equalsIgnoreCase("WIFI")) {
                isWIFI = true;
            }
        }
        return isWIFI;
    }
    /**
     * encode编码字符串
     * @param string
     * @return
     */
    public static String encode(String string){
        try {
            // Applies form encoding, so a space becomes "+" rather than "%20". If the encoding
            // call throws, the original string is returned unchanged.
            string = URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return string;
    }
    /**
     * 给url地址加上oauth验证
     * @param at
     * @param URL
     * @return
     */
    public static String addOauthOnURL(Activity at , String URL){
        // Adds no separator and does not encode the values, so URL must already end in "?" or "&".
        // For example, "list?" becomes "list?oauthId=42&oauth_token=abc".
        return URL+"oauthId="+getCustomerID(at)+"&oauth_token="+getOauthToken(at);
    }
    /**
     * One timestamp shared by every caller, so a tap on one button can block a tap on another
     * within the window.
     */
    static private long lastClickTime;

    /**
     * 0.8秒判断防止重复点击
     * @return
     */
    public static boolean isFastDoubleClick() {
        // Only accepted clicks update lastClickTime. With a click accepted at 1000 ms, a click at
        // 1500 returns true and keeps 1000. A click at 1850 gives 850, returns false and stores
        // 1850. A zero or negative difference also counts as not fast.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if ( 0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 取得自提门店的信息
     * @param context
     * @return
     */
    public static JSONObject getStoreAddress(Context context){
        SharedPreferences myData =context.getSharedPreferences(
                "saveinfo", Context.MODE_PRIVATE);
        JSONObject storeJson = null;
        try {
            // An absent or empty entry returns null without parsing; stored text that is not valid
            // JSON also ends as null after the printed exception.
            if(!"".equals(myData.getString(
                    "store_address", ""))){
                storeJson = new JSONObject(myData.getString(
                        "store_address", ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return storeJson;
    }
    /**
     * 保存自提门店的信息
     * @param context
     * @param data
     */
    public static void setStoreAddress(Context context, JSONObject data){
        SharedPreferences myData = context.getSharedPreferences(
                "saveinfo", Context.MODE_PRIVATE);
        Editor edit = myData.edit();
        // commit writes synchronously, so getStoreAddress sees the value as soon as this returns.
        edit.putString("store_address", data.toString());
        edit.commit();
    }
    /**
     * 删除自提门店的信息
     * @param context
     */
    public static void deleteStoreAddress(Context context){
        SharedPreferences myData = context.getSharedPreferences(
                "saveinfo", Context.MODE_PRIVATE);
        Editor edit = myData.edit();
        edit.remove("store_address");
        edit.commit();
    }
    /**
     * 根据上次付款提醒日期判断是否需要付款提醒
     * 如果需要返回true，更新本地的付款提醒标志日期
     * @return
     */
    public static boolean getIsNeedPayReminder(Context context){
        boolean needReminder = false;
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        SharedPreferences pre = context.getSharedPreferences("customer_info", Context.MODE_PRIVATE);
        String lastTime = pre.getString("payReminder", "");
        String nowTime = sdf.format(new Date());
        Editor toedit = pre.edit();
        toedit.putString("payReminder", nowTime);
        toedit.commit();
        if(!TextUtils.isEmpty(lastTime)){
            if(!nowTime.equals(lastTime)){
                needReminder = true;
            }
        }
        else{
            needReminder = true;
        }
        return needReminder;
    }

    /**
     * 保存广告信息
     */
    public static void setAD(Context context,JSONObject jsonObject ){
        SharedPreferences myData = context.getSharedPreferences(
                "advertising", Context.MODE_PRIVATE);

        Editor edit = myData.edit();
        // Each response field goes under its own preference key; absent fields are saved as empty
        // strings by optString.
        edit.putString("ad_img", jsonObject.optString("pic_url"));
        edit.putString("ad_productid", jsonObject.optString("product_id"));
        edit.putString("ad_type", jsonObject.optString("ad_type"));
        edit.putString("ad_web", jsonObject.optString("web_url"));
        edit.putString("ad_theme", jsonObject.optString("theme"));
        edit.putString("ad_appflag", jsonObject.optString("app_flag"));
        edit.putString("ad_defflad", jsonObject.optString("del_flag"));
        edit.putString("ad_sharecontent", jsonObject.optString("shareContent"));
        edit.putString("ad_shareurl", jsonObject.optString("shareUrl"));
        edit.putString("ad_useragent", jsonObject.optString("userAgent"));
        edit.putString("ad_id", jsonObject.optString("id"));
        edit.putString("ad_outside", jsonObject.optString("isOpenOutside"));
        edit.commit();
    }
    /**
     * 取得广告信息
     * @param context
     */
    public static ADModel getAD(Context context){
        ADModel adModel = new ADModel();

        SharedPreferences myData = context.getSharedPreferences(
                "advertising", Context.MODE_PRIVATE);
        // The presence of ad_img decides whether any advertisement is saved; without it the method
        // returns null rather than an empty model.
        if(myData != null && myData.contains("ad_img")){
            try{
                adModel.pic_url = myData.getString("ad_img", null);
                adModel.product_id  = myData.getString("ad_productid", null);
                adModel.ad_type  = myData.getString("ad_type", null);
                adModel.web_url  = myData.getString("ad_web", null);
                adModel.theme  = myData.getString("ad_theme", null);
                adModel.ad_type  = myData.getString("ad_type", null);
                adModel.app_flag  = myData.getString("ad_appflag", null);
                adModel.del_flag  = myData.getString("ad_defflad", null);
                adModel.shareContent  = myData.getString("ad_sharecontent", null);
                adModel.shareUrl  = myData.getString("ad_shareurl", null);
                adModel.userAgent  = myData.getString("ad_useragent", null);
                // This is the only field with a non-null fallback, "false".
                adModel.isOpenOutside  = myData.getString("ad_outside", "false");
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        else{
            adModel = null;
        }
        return adModel;
    }
    /**
     * Returns true when the caller should stop, because a redirect was started. No user id opens
     * the login screen; a user without a phone number gets a warning toast and the phone
     * authentication screen. Returns false only when both are present.
     */
    public static boolean goAuthPhone(Activity context) {
        boolean needAuth = true;
        if(TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())){
            context.startActivity(new Intent(context,LoginActivity.class));
        }
        else if(TextUtils.isEmpty(AppAplication.getInstance().getUserPhoneNum())){
            ToastCenterUtil.warningShowShort(context, "请认证手机号");
            context.startActivity(new Intent(context,PhoneAuthenticationActivity.class));
        }
        else{
            needAuth = false;
        }
        return needAuth;
    }
    /**
     * 保存附近门店的信息
     * @param context
     * @param array
     */
    public static void setStoreJson(Context context, JSONArray array){
        // Unlike the store address, this uses the app's default preference file rather than a
        // named one.
        SharedPreferences pres = PreferenceManager
                .getDefaultSharedPreferences(context);
        Editor edit = pres.edit();
        edit.putString("storeJson", array.toString());
        edit.commit();
    }
    /**
     * 取得附近门店的信息
     * @param context
     * @return
     */
    public static JSONArray getStoreJson(Context context){
        SharedPreferences pres = PreferenceManager
                .getDefaultSharedPreferences(context);
        JSONArray storeJson = null;
        try {
            // An absent or empty value returns null; invalid JSON also ends as null after the
            // printed exception.
            if(!TextUtils.isEmpty(pres.getString("storeJson", ""))){
                storeJson = new JSONArray(pres.getString("storeJson", ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return storeJson;
    }
    public static String sha1(String strSrc) {
        // Null or empty input returns null, as does any failure while digesting. The string is
        // hashed with the platform default charset. The result is 40 lowercase hex characters.
        if(strSrc!=null&&strSrc.length()!=0){
        char[] HEX_DIGITS = {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        MessageDigest md = null;
        String strDes = null;
            try {
                 md = MessageDigest.getInstance("SHA1");
                 md.update(strSrc.getBytes());
                 byte[] bt = md.digest();
                 int i;
                 char c[] = new char[bt.length * 2];
                 int k = 0;
                 for (int j = 0; j < bt.length; j++) {
                    byte byte0 = bt[j];
                    // The byte is sign-extended to an int before the shift, so the 0xf mask is
                    // needed. Byte 0xAB becomes 0xFFFFFFAB, then >>> 4 gives 0x0FFFFFFA, and & 0xf
                    // gives 10, which maps to 'a'. The next step gives 'b'.
                    i =byte0 >>> 4 & 0xf;
                    c[k++] = HEX_DIGITS[i];
                    i = byte0 & 0xf;
                    c[k++] = HEX_DIGITS[i];
                 }
                 strDes = new String(c);
            }
            catch (Exception e) {
                 return null;
            }
        return strDes;
        }
        return null;
         }

    /**
     * 校验安装包与当前应用的包名及签名一致
     */
    public static boolean isSignedLikeThisApp(Context context, File apk) {
        // Returns false if the archive cannot be parsed, carries no signatures, or names a
        // different package. Otherwise it compares the archive's signature array with the
        // installed app's element by element, in order. An installed package that cannot be found
        // also gives false.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
