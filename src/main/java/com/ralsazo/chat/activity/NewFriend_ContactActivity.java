/*
 * Matches the phone's contacts against server accounts and lists the accounts it finds. Each time
 * the screen resumes, contactMatch reads every contact number, normalises it, passes it through
 * SHAUtils.encrypt and posts the comma-joined result, with the user's own phone and id, to an
 * endpoint chosen by XmppUtils.userType. Each returned record becomes a Friend tagged self, both
 * or none, and gets the local contact name through a PhoneLookup query before NotFriendAdapter
 * shows it. The inherited progress dialog is shown before the contacts query and dismissed on the
 * success, failure, no-data and error paths.
 */
package com.ralsazo.chat.activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chat.R;
import com.ralsazo.chat.adapter.NotFriendAdapter;
import com.ralsazo.chat.model.Friend;
import com.ralsazo.chat.service.ChatService;
import com.ralsazo.chat.utils.Chat_LogUtils;
import com.ralsazo.chat.utils.ContansUtils;
import com.ralsazo.chat.utils.SHAUtils;
import com.ralsazo.chat.utils.SystemUtils;
import com.ralsazo.chat.utils.XmppUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 进行手机联系人比对匹配：新朋友--手机联系人
 */
public class NewFriend_ContactActivity extends BaseActivity {

    private ListView listView;
    private NotFriendAdapter adapter;
    private TextView emptyView;
    /**
     * Request code passed to requestPermissions when asking for READ_CONTACTS.
     */
    private static int PERMISSON_REQUESTCODE = 0;
    /**
     * Set once the READ_CONTACTS request has been made, so this activity instance asks only once
     * even though contactMatch runs again on every resume, including the resume after the
     * permission prompt closes.
     */
    private boolean permissionRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_new_friend_contact_activity);
        setTitle(this,R.string.chat_new_contact);
        listView = (ListView) findViewById(R.id.listView);
        emptyView=(TextView) findViewById(R.id.emptyMsg);
    }

    /**
     * Binds six fixed sample Friend entries straight to the list, without querying contacts or the
     * server.
     */
    private void TestData() {
        List<Friend> friends=new ArrayList<>();
        friends.add(new Friend(1,"aaa","","aaa","1851284584","from"));
        friends.add(new Friend(1,"bbb","","bbb","1542541154","to"));
        friends.add(new Friend(1,"ccc","","bbb","1542541154","both"));
        friends.add(new Friend(1,"aaa111","","aaa111","1851284584","from"));
        friends.add(new Friend(1,"bbb222","","bbb222","1542541154","to"));
        friends.add(new Friend(1,"ccc333","","bbb333","1542541154","both"));
        adapter=new NotFriendAdapter(getApplicationContext(),friends);
        listView.setAdapter(adapter);
    }

    /**
     * Re-running the match here refreshes the list each time the screen returns to the foreground,
     * for example after the user grants the contacts permission.
     */
    @Override
    protected void onResume() {
        super.onResume();
        contactMatch();
    }

    /**
     * Ends a contact match that produced nothing. The empty view's text tells the user why; true
     * means the contacts could not be read, false means the phone has no contact numbers.
     */
    private void notPermission(boolean isPermission){
        dialog.dismiss();
        emptyView.setVisibility(View.VISIBLE);
        if(isPermission) {
            emptyView.setText("未获取到数据！\n可能读取权限失败，请检查！");
            String[] PERMISSIONS_CONTACT = {android.Manifest.permission.READ_CONTACTS};
            if (!permissionRequested) {
                permissionRequested = true;
                ActivityCompat.requestPermissions(this,PERMISSIONS_CONTACT,PERMISSON_REQUESTCODE);
            }
        }else{
            emptyView.setText("未获取到数据！\n可能手机sim卡无联系人！");
        }
    }

    /**
     * 手机通讯录联系人进行匹配查询
     */
    private void contactMatch(){
        if(SystemUtils.isNetworkAvailable(getApplicationContext())) {
            try {
                dialog.show();
                String phone_nums = "";
                // Only the display name and the number are projected, so column index 1 below is
                // the number.
                Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                // A null cursor is treated as a failed read and reported as a permission problem.
                if(cursor==null){
                    notPermission(true);
                }else {
                    // On an empty cursor moveToFirst leaves it after the last row, so the loop is
                    // skipped and phone_nums stays empty.
                    cursor.moveToFirst();
                    while(!cursor.isAfterLast()) {
                        // Spaces and hyphens are stripped before encryption, so "185 1234-5678"
                        // and "18512345678" give the same value.
                        String phoneNum = cursor.getString(1).replace(" ", "").replace("-", "");
                        Chat_LogUtils.i(TAG, "phoneNum---" + phoneNum);
                        String encrypt = SHAUtils.encrypt(phoneNum);
                        // Values are joined as "a,b,c,"; the trailing comma is removed just below.
                        phone_nums += encrypt + ",";
                        cursor.moveToNext();
                    }
                    if (phone_nums.endsWith(",")) {
                        phone_nums = phone_nums.substring(0, phone_nums.length() - 1);
                    }
                    // An empty joined string means the phone had no contact numbers, which leads
                    // to notPermission(false) instead of a request.
                    if(phone_nums.length()>0) {
                        RequestParams params = new RequestParams();
                        params.addParameter("phone_nums", phone_nums);
                        params.addParameter("phone_num", ContansUtils.getPhone(getApplicationContext()));
                        String url = "";
                        // Chat users send user_id and use one endpoint; any other user type sends
                        // mc_id and uses the other.
                        if(XmppUtils.userType==XmppUtils.USER_CHAT){
                            params.addParameter("user_id", ContansUtils.getId(getApplicationContext()));
                            url="http://chat.example:8080/yangche3/openfire/private/recommend_friend";
                        }else{
                            params.addParameter("mc_id", ContansUtils.getId(getApplicationContext()));
                            url="http://chat.example:8080/consulationoauth2/openfire/mech/private/recommend_friend";
                        }
                        HttpVolleyUtils httpUtils = new HttpVolleyUtils();
                        httpUtils.sendPostRequest(getApplicationContext(), url, params, new ICallBack() {

                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                try {
                                    dialog.dismiss();
                                    List<Friend> friends = new ArrayList<>();
                                    // Success needs response.result == 1; the list comes from
                                    // response.userInfo_list.
                                    JSONObject object = jsonObject.optJSONObject("response");
                                    int result = object.optInt("result");
                                    if (result == 1) {
                                        JSONArray userInfo_list = object.optJSONArray("userInfo_list");
                                        if (userInfo_list != null && userInfo_list.length() > 0) {
                                            for (int i = 0; i < userInfo_list.length(); i++) {
                                                JSONObject obj = userInfo_list.optJSONObject(i);
                                                // A record whose userNum plus ContansUtils.suffix
                                                // equals the logged-in JID is the user themself and
                                                // is tagged "self"; other records are "both" when
                                                // relationship is 1 and "none" otherwise.
                                                if((obj.optString("userNum")+ContansUtils.suffix).equals(ChatService.MYXMPPJID)){//本人自己加入到列表中去
                                                    friends.add(new Friend(obj.optInt("type"), obj.optString("name"), obj.optString("photo"), obj.optString("userNum"),
                                                            obj.optString("phone_num"), "self"));
                                                }else {
                                                    friends.add(new Friend(obj.optInt("type"), obj.optString("name"), obj.optString("photo"), obj.optString("userNum"),
                                                            obj.optString("phone_num"), obj.optInt("relationship") == 1 ? "both" : "none"));
                                                }
                                            }
                                            // Each server record then takes the name stored for
                                            // its number in the local contacts, with one lookup
                                            // per friend.
                                            friends = getContactFriends(friends);//获取联系人，将联系人的name加入到Friend中去
                                            if (friends != null && friends.size() > 0) {
                                                Chat_LogUtils.i(TAG, "friends from contact---" + friends.size() + ":" + friends.toString());
                                                emptyView.setVisibility(View.GONE);
                                                adapter = new NotFriendAdapter(getApplicationContext(), friends);
                                                listView.setAdapter(adapter);
                                            }
                                            // The empty text is set in either case; setEmptyView
                                            // shows it only when the bound adapter has no items.
                                            emptyView.setText("无相符联系人");
                                            listView.setEmptyView(emptyView);
                                        }else{
                                            emptyView.setText("无相符联系人");
                                            listView.setEmptyView(emptyView);
                                        }
                                    } else {
                                        // On a non-1 result the message comes from the top-level
                                        // "describetion" field, not from "response".
                                        ToastCenterUtil.warningShowLong(getApplicationContext(), jsonObject.optString("describetion"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure() {
                                dialog.dismiss();
                                ToastCenterUtil.errorShowLong(getApplicationContext(), "查询失败！");
                            }
                        });
                    }else{
                        notPermission(false);
                    }
                    // The cursor is closed after the request is sent; the asynchronous callback
                    // does not read it.
                    cursor.close();
                }
            } catch (Exception e) {
                dialog.dismiss();
                Chat_LogUtils.e("contactMatch",e.toString());
                // A query without the contacts permission throws an exception whose text contains
                // "requires android.permission"; only that case is turned into the permission
                // message and request, and other errors are just logged.
                if(e.toString().contains("requires android.permission")) {
                    Chat_LogUtils.e(TAG, "Error---" + e.toString());
                    notPermission(true);
                }
            }
        }else{
            ToastCenterUtil.warningShowLong(getApplicationContext(),"当前网络不可用！");
        }
    }

    /**
     * 为每个好友填入通讯录中对应号码的联系人姓名
     *
     * @param friends 查询到的好友列表
     * @return 填好姓名的列表，列表为空时返回null
     */
    private List<Friend> getContactFriends(List<Friend> friends) {
        if (friends != null && friends.size()>0) {
            for (int i = 0; i <friends.size(); i++) {
                // The list is changed in place; a friend whose number has no contact match gets a
                // null nickname.
                friends.get(i).setNickname(getContactNameByPhoneNumber(friends.get(i).getPhone_num()));
            }
        } else {
            friends = null;
        }
        return friends;
    }

    /**
     * 获取指定号码对应的名字
     *
     * @param phoneNumber 电话号码
     * @return name 名称
     */
    private String getContactNameByPhoneNumber(String phoneNumber) {
        String name = null;
        // PhoneLookup matches the given number against stored numbers even when their formatting
        // differs.
        Cursor cursor = getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                phoneNumber), new String[]{
                ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup.TYPE,
                ContactsContract.PhoneLookup.LABEL}, null, null, null);
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst();
            // Index 2 is DISPLAY_NAME in the projection above; if several contacts match, only the
            // first row's name is used.
            name = cursor.getString(2);
        }
        cursor.close();
        return name;
    }
}
