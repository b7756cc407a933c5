/*
 * Lists the people who have added the current user and searches for another user by an 11-digit
 * phone number, both through GET requests whose results fill one shared friends list shown with
 * NotFriendAdapter. onCreate loads the "added me" list at once; typing in the SearchView starts a
 * search whenever the text reaches exactly 11 characters. Both requests choose their endpoint and
 * id parameter (user_id or mc_id) from XmppUtils.userType, show the inherited dialog while pending
 * and dismiss it when a reply or failure arrives. The relation string on each Friend is set here:
 * "self", "both" or "none" for search hits, "from" for people who added the user.
 */
package com.ralsazo.chat.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.ralsazo.chat.utils.SystemUtils;
import com.ralsazo.chat.utils.XmppUtils;
import com.ralsazo.chat.view.SearchView;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewFriendActivity extends BaseActivity {

    private SearchView searchView;
    private ListView listView;
    private NotFriendAdapter adapter;
    private TextView emptyView;
    /**
     * One list serves both requests; each success clears it before filling, so search results
     * replace the initial list and the reverse.
     */
    private List<Friend> friends = new ArrayList<Friend>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_new_friend_activity);
        setTitle(this, R.string.chat_new);
        emptyView = (TextView) findViewById(R.id.emptyMsg);
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setHint("输入11位手机号码");
        searchView.setEditTextSize(18f);
        // listView is assigned only after this watcher is added; the watcher uses it only on
        // typing, which happens after onCreate has finished.
        searchView.edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text hides the list and empty message and shows the clear button.
                // Example: typing the 11th digit calls setData; deleting back to 10 hides the list
                // again.
                if (s.length() != 0) {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    searchView.clear.setVisibility(View.VISIBLE);
                    // A fresh listener is set on each keystroke. Emptying the field fires this
                    // watcher again with length 0, which hides the clear button.
                    searchView.clear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            searchView.edit.setText("");
                        }
                    });
                    if (s.length() == 11) {
                        setData();
                    } else {
                        listView.setVisibility(View.GONE);
                    }
                } else {
                    // On empty text the list stays hidden, so earlier search results are not shown
                    // again until a new 11-digit search.
                    searchView.clear.setVisibility(View.GONE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        listView = (ListView) findViewById(R.id.listView);
        getNewFriends();

    }

    /**
     * The text is read again from the SearchView and its length re-checked before sending. Empty
     * or shorter text sends no request.
     */
    private void setData() {
        try {
            if (SystemUtils.isNetworkAvailable(getApplicationContext())) {
                // Hides the soft keyboard so the results are not covered.
                SystemUtils.hideInput(this);
                dialog.show();
                String friend_phone_num = searchView.getText();
                if (!TextUtils.isEmpty(friend_phone_num)) {
                    if (friend_phone_num.length() == 11) {
                        String url;
                        RequestParams params = new RequestParams();
                        params.addParameter("friend_phone_num", friend_phone_num);
                        // Chat users send user_id to one endpoint; every other user type sends
                        // mc_id to the other endpoint.
                        if (XmppUtils.userType == XmppUtils.USER_CHAT) {
                            params.addParameter("user_id", ContansUtils.getId(getApplicationContext()));
                            url = "http://api.example:8080/yangche3/openfire/private/search_openfireuser";//查询好友url
                        } else {
                            params.addParameter("mc_id", ContansUtils.getId(getApplicationContext()));
                            url = "http://api.example:8080/consulationoauth2/openfire/mech/private/search_openfireuser";
                        }
                        HttpVolleyUtils httpUtils = new HttpVolleyUtils();
                        httpUtils.sendGETRequest(getApplicationContext(), url, params, new ICallBack() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // 解析查询结果
                                try {
                                    dialog.dismiss();
                                    friends.clear();
                                    JSONObject object = jsonObject.optJSONObject("response");
                                    // A result of 1 means success. Any other value shows the
                                    // top-level "describetion" text from the reply.
                                    if (object.optInt("result") == 1) {
                                        JSONArray userInfo_list = object.optJSONArray("userInfo_list");
                                        if (userInfo_list != null && userInfo_list.length() > 0) {
                                            for (int i = 0; i < userInfo_list.length(); i++) {
                                                JSONObject obj = userInfo_list.optJSONObject(i);
                                                // A hit whose userNum plus ContansUtils.suffix
                                                // equals ChatService.MYXMPPJID is the searcher's own
                                                // account and is tagged "self". Other hits get
                                                // "both" when relationship is 1 and "none"
                                                // otherwise; a missing relationship reads as 0
                                                // through optInt.
                                                if ((obj.optString("userNum") + ContansUtils.suffix).equals(ChatService.MYXMPPJID)) {
                                                    friends.add(new Friend(obj.optInt("type"), obj.optString("name"), obj.optString("photo"), obj.optString("userNum"),
                                                            obj.optString("phone_num"), "self"));
                                                } else {
                                                    friends.add(new Friend(obj.optInt("type"), obj.optString("name"), obj.optString("photo"), obj.optString("userNum"),
                                                            obj.optString("phone_num"), obj.optInt("relationship") == 1 ? "both" : "none"));
                                                }
                                            }
                                            if (friends != null && friends.size() > 0) {
                                                listView.setVisibility(View.VISIBLE);
                                                emptyView.setVisibility(View.GONE);
                                                Chat_LogUtils.i(TAG, "查询结果--" + friends.size() + ":" + friends.toString());
                                                // A new adapter is built on each success, wrapping
                                                // the same list instance.
                                                adapter = new NotFriendAdapter(getApplicationContext(), friends);
                                                listView.setAdapter(adapter);
                                            } else {
                                                // A successful reply with no usable entries shows
                                                // the empty message instead of the list.
                                                listView.setVisibility(View.GONE);
                                                emptyView.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            listView.setVisibility(View.GONE);
                                            emptyView.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        ToastCenterUtil.warningShowLong(getApplicationContext(), jsonObject.optString("describetion"));
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure() {
                                // On failure the dialog closes and an error toast appears; the
                                // list and views keep their state.
                                dialog.dismiss();
                                ToastCenterUtil.errorShowLong(getApplicationContext(), "查询失败！");
                            }
                        });
                    }
                }
            } else {
                ToastCenterUtil.warningShowLong(getApplicationContext(), "当前网络不可用！");
            }
        } catch (Exception e) {
            Chat_LogUtils.e(TAG, "Error---" + e.toString());
        }
    }

    /**
     * Loads the people who added the current user, sending the stored user_num and phone number
     * plus the same id rule used by the search.
     */
    private void getNewFriends() {
        try {
            if (SystemUtils.isNetworkAvailable(getApplicationContext())) {
                dialog.show();
                RequestParams params = new RequestParams();
                params.addParameter("user_num", ContansUtils.getOpen_name(getApplicationContext()));
                params.addParameter("phone_num", ContansUtils.getPhone(getApplicationContext()));
                String url;
                if (XmppUtils.userType == XmppUtils.USER_CHAT) {
                    params.addParameter("user_id", ContansUtils.getId(getApplicationContext()));
                    url = "http://api.example:8080/yangche3/openfire/private/add_self_list";//查询我被谁添加url
                } else {
                    params.addParameter("mc_id", ContansUtils.getId(getApplicationContext()));
                    url = "http://api.example:8080/consulationoauth2/openfire/mech/private/add_self_list";//查询我被谁添加url
                }


                HttpVolleyUtils httpUtils = new HttpVolleyUtils();
                httpUtils.sendGETRequest(getApplicationContext(), url, params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // 解析查询结果
                        try {
                            dialog.dismiss();
                            friends.clear();
                            JSONObject object = jsonObject.optJSONObject("response");
                            if (object.optInt("result") == 1) {
                                // Entries come from "friends_list", and each one becomes a Friend
                                // tagged "from".
                                JSONArray userInfo_list = object.optJSONArray("friends_list");
                                if (userInfo_list != null && userInfo_list.length() > 0) {
                                    for (int i = 0; i < userInfo_list.length(); i++) {
                                        JSONObject obj = userInfo_list.optJSONObject(i);
                                        friends.add(new Friend(obj.optInt("type"), obj.optString("name"), obj.optString("photo"), obj.optString("userNum"),
                                                obj.optString("phone_num"), "from"));
                                    }
                                    // When no entries arrive the list view is left untouched, so
                                    // the empty message keeps its layout state.
                                    if (friends != null && friends.size() > 0) {
                                        Chat_LogUtils.i(TAG, "newFriend from---" + friends.size() + ":" + friends.toString());
                                        adapter = new NotFriendAdapter(getApplicationContext(), friends);
                                        listView.setAdapter(adapter);
                                    }
                                }
                            } else {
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

            } else {
                // Without a network no request is made and only a warning toast is shown.
                ToastCenterUtil.warningShowLong(getApplicationContext(), "当前网络不可用！");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The con_match view opens NewFriend_ContactActivity through the startActivity(Class)
        // overload.
        if (v.getId() == R.id.con_match) {
            startActivity(NewFriend_ContactActivity.class);
        }
    }

}
