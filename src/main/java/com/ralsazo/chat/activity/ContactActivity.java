/*
 * Runs the chat contact screen, swapping a BaseFragment into the frame layout by a "page" argument
 * (1 messages, 2 friends, 3 groups) and keeping tab labels and a loading overlay in step with the
 * XMPP connection. loadedTab records which page the frame currently holds, so selectTab only
 * replaces the fragment when the page changes. Setting loadedTab to 0 before calling selectTab
 * forces a fresh fragment of the same page. onResume checks the connection and unread count, then
 * initXmpp registers connection, message-count and friend-count callbacks and reloads the tab. A
 * static container hosts a menu for toggling the notification sound and clearing messages.
 */
package com.ralsazo.chat.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralsazo.chat.R;
import com.ralsazo.chat.callback.ICallBackConnect;
import com.ralsazo.chat.callback.ICallBackFriendCount;
import com.ralsazo.chat.callback.ICallBackMsg;
import com.ralsazo.chat.fragment.BaseFragment;
import com.ralsazo.chat.utils.Chat_LogUtils;
import com.ralsazo.chat.utils.ContansUtils;
import com.ralsazo.chat.utils.NotificationUtils;
import com.ralsazo.chat.utils.SystemUtils;
import com.ralsazo.chat.utils.XmppUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;

/**
 * 聊天消息列表显示界面
 */
public class ContactActivity extends BaseActivity implements OnClickListener {

    private Button msgs, friends, groups;
    private FragmentManager manager;
    private FragmentTransaction transaction;
    private LinearLayout loading_layout;
    /**
     * loadedTab is the page now in the frame: 0 for none, otherwise 1 to 3 as passed to selectTab.
     * index keeps the page requested through the "index" intent extra.
     */
    private int loadedTab = 0, index = 0;
    /**
     * Static, so the reference outlives this instance; onDestroy clears it only while it still
     * points at this activity's own view.
     */
    public static LinearLayout contact_popWindow;
    /**
     * True when the activity was started with an "index" extra; resets then return to that page
     * instead of page 1.
     */
    private boolean isSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_contact_activity);
        // Without a stored user id the activity finishes, but finish() does not return, so the
        // rest of onCreate still runs in this call.
        if (TextUtils.isEmpty(ContansUtils.getId(this))) {
            finish();
            Chat_LogUtils.i("用户未登录", "用户未登录");
        }
        manager = getSupportFragmentManager();
        // 显示说明框的弹出框
        contact_popWindow = (LinearLayout) findViewById(R.id.contact_popWindow);

        msgs = (Button) findViewById(R.id.msgs);
        friends = (Button) findViewById(R.id.friends);
        groups = (Button) findViewById(R.id.groups);
        LinearLayout groupsLayout = (LinearLayout) findViewById(R.id.groupsLayout);
        // The container holding the group tab is hidden at start.
        groupsLayout.setVisibility(View.GONE);
        // myListener fills contact_popWindow with the sound and clear menu when the title-bar
        // button is clicked.
        setImageButtomClickListener(new myListener(), 1);
        if (getIntent().hasExtra("index")) {
            isSelected = true;
            LinearLayout topView = (LinearLayout) findViewById(R.id.topView);
            topView.setVisibility(View.GONE);
            // Example: an intent carrying index 2 hides the top bar and loads the friends fragment
            // straight away.
            index = getIntent().getIntExtra("index", 1);
            selectTab(index);
        }
    }

    /**
     * Called at the end of every onResume, so registerConnect, registerMsgCount and
     * registerFriendCount_CallBack are called again on each resume.
     */
    private void initXmpp() {
        setTitle(this, "好友消息");
        msgs.setTextColor(Color.parseColor("#FF7E00"));
        loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
        // Hides the overlay only when already connected; otherwise it keeps its layout visibility
        // until the connect callback fires.
        if (XmppUtils.isConnected()) {
            if (loading_layout != null) {
                loading_layout.setVisibility(View.GONE);
            }
        }
        /**
         * 监听chatService服务的重连情况
         */
        XmppUtils.registerConnect(new ICallBackConnect() {
            @Override
            public void connect(boolean isConnected) {
                // Connected hides the overlay; disconnected shows it and calls disConn() from
                // BaseActivity. Both branches do nothing while loading_layout is null.
                if (isConnected) {
                    if (loading_layout != null) {
                        loading_layout.setVisibility(View.GONE);
                    }
                } else {
                    if (loading_layout != null) {
                        loading_layout.setVisibility(View.VISIBLE);
                        disConn();
                    }
                }
            }
        });
        XmppUtils.registerMsgCount(new ICallBackMsg() {
            @Override
            public void msgCount(int count) {
                // Example: count 3 sets the label to "消息(3)". When started with an index and the
                // messages page is shown, loadedTab is zeroed so selectTab(1) rebuilds that
                // fragment.
                if (count > 0) {
                    Chat_LogUtils.i(TAG, "getAllNotReadMsgCount---" + count);
                    msgs.setText("消息(" + count + ")");
                    if (isSelected && loadedTab == 1) {
                        loadedTab = 0;
                        selectTab(1);
                    }
                } else {
                    msgs.setText("消息");
                }
            }
        });
        XmppUtils.registerFriendCount_CallBack(getApplicationContext(), new ICallBackFriendCount() {
            @Override
            public void newFriendCount(int count) {
                // The "+" marker appears only while page 1 is in the frame; on any other page,
                // including the friends page, the label is reset to plain text.
                if (loadedTab == 1) {
                    if (count > 0) {
                        friends.setText("好友(+)");
                    } else {
                        friends.setText("好友");
                    }
                } else {
                    friends.setText("好友");
                }
            }
        });

        // Pages 1 and 2 are zeroed first so selectTab replaces them with a new fragment of the
        // same page. Page 0 loads messages. Page 3 is not matched, so the groups fragment is kept
        // as it is.
        if (loadedTab == 0) {
            selectTab(1);
        } else if (loadedTab == 1) {
            loadedTab = 0;
            selectTab(1);
        } else if (loadedTab == 2) {
            loadedTab = 0;
            selectTab(2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        /**
         * 界面恢复后，去判断用户是否已经登录并且和服务建立好连接，如果未建立好连接，显示加载的图片
         */
        if (XmppUtils.isConnected()) {
            // Reads the unread count directly rather than waiting for the message-count callback,
            // so the label is right as soon as the screen returns.
            int count = XmppUtils.utils.getNotReadMsgCount();
            if (count > 0) {
                Chat_LogUtils.i(TAG, "getAllNotReadMsgCount---" + count);
                msgs.setText("消息(" + count + ")");

                if (isSelected && loadedTab == 1) {
                    loadedTab = 0;
                    selectTab(1);
                }
            } else {
                msgs.setText("消息");
            }
        } else {
            // loading_layout is first assigned in initXmpp, so on the first resume it is still
            // null and this branch does nothing before initXmpp runs below.
            if (loading_layout != null) {
                loading_layout.setVisibility(View.VISIBLE);
                loadedTab = 0;
                if (isSelected) {
                    selectTab(index);
                } else {
                    selectTab(1);
                }
                disConn();
            }
        }
        // Runs after the checks above, so a connected session reloads the current tab here as
        // well.
        initXmpp();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tabs switch only while connected; otherwise a long warning toast appears and the shown
        // page stays.
        if (XmppUtils.isConnected()) {
            if (v.getId() == R.id.msgs) {
                selectTab(1);
            }
            if (v.getId() == R.id.friends) {
                selectTab(2);
            }
            if (v.getId() == R.id.groups) {
                selectTab(3);
            }
        } else {
            ToastCenterUtil.warningShowLong(getApplicationContext(), "聊天账号已断开连接，请稍后重试！");
        }

    }

    /**
     * 碎片切换
     *
     * @param index
     */
    private void selectTab(int index) {
        Chat_LogUtils.i(TAG, "现在加载的碎片---" + index);
        // Every label goes black first, and the matched case recolors its own button. An index
        // outside 1 to 3 leaves all three black and changes nothing else.
        msgs.setTextColor(Color.BLACK);
        friends.setTextColor(Color.BLACK);
        groups.setTextColor(Color.BLACK);
        BaseFragment replaceFragment;
        Bundle bundle;
        switch (index) {
            case 1:
                setTitle(this, "好友消息");
                // Only page 1 wires the title bar's add-friend action to SearchFriendActivity and
                // clears pending notifications.
                setAddFriendClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getApplicationContext(), SearchFriendActivity.class));
                    }
                });
                NotificationUtils.cancelNotify(getApplicationContext());
                msgs.setTextColor(Color.parseColor("#FF7E00"));
                // The fragment is replaced only when the page differs from loadedTab.
                // commitAllowingStateLoss lets the commit proceed even after the activity state
                // has been saved, such as from a callback, at the risk of the change not being
                // restored.
                if (loadedTab != 1) {
                    loadedTab = 1;
                    replaceFragment = new BaseFragment();
                    bundle = new Bundle();
                    bundle.putInt("page", 1);
                    replaceFragment.setArguments(bundle);
                    transaction = manager.beginTransaction();
                    transaction.replace(R.id.framelayout, replaceFragment);
                    transaction.commitAllowingStateLoss();
                }
                break;
            case 2:
                setTitle(this, "好友列表");
                // The friends label is rewritten here. The friend-count callback sets it back to
                // "好友" whenever page 1 is not shown.
                friends.setText("好友列表");
                friends.setTextColor(Color.parseColor("#FF7E00"));
                if (loadedTab != 2) {
                    loadedTab = 2;
                    replaceFragment = new BaseFragment();
                    bundle = new Bundle();
                    bundle.putInt("page", 2);
                    replaceFragment.setArguments(bundle);
                    transaction = manager.beginTransaction();
                    transaction.replace(R.id.framelayout, replaceFragment);
                    transaction.commitAllowingStateLoss();
                }
                break;
            case 3:
                setTitle(this, "群组");
                groups.setTextColor(Color.parseColor("#FF7E00"));
                // Same replace-once rule as the other pages, with page argument 3.
                if (loadedTab != 3) {
                    loadedTab = 3;
                    replaceFragment = new BaseFragment();
                    bundle = new Bundle();
                    bundle.putInt("page", 3);
                    replaceFragment.setArguments(bundle);
                    transaction = manager.beginTransaction();
                    transaction.replace(R.id.framelayout, replaceFragment);
                    transaction.commitAllowingStateLoss();
                }
                break;
        }
    }

    /**
     * 网络状态变化时更新加载提示
     */
    @Override
    public void onNetChange() {
        super.onNetChange();
        // 重新监测网络是否连接
        if (!SystemUtils.isNetworkAvailable(getApplicationContext())) {
            // When the network is gone the overlay is shown and the messages page is zeroed so it
            // is rebuilt. Example: on the friends page with isSelected false, selectTab(1) moves
            // to messages; on the messages page it rebuilds it. disConn() is then called.
            if (loading_layout != null) {
                loading_layout.setVisibility(View.VISIBLE);
                if (loadedTab == 1) {
                    loadedTab = 0;
                }
                if (isSelected) {
                    selectTab(index);
                } else {
                    selectTab(1);
                }
                disConn();
            }
        } else {
            // With the network back, the overlay is hidden here only if XMPP is already connected;
            // otherwise the connect callback hides it later.
            if (XmppUtils.isConnected()) {
                if (SystemUtils.isNetworkAvailable(getApplicationContext())) {
                    if (loading_layout != null) {
                        loading_layout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    // 触摸，屏幕上的事件的监听
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch reaching the activity, including one outside the menu, hides the popup.
        if (contact_popWindow != null) {
            contact_popWindow.setVisibility(View.GONE);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        if (contact_popWindow != null) {
            contact_popWindow.setVisibility(View.GONE);
            // Clears the static field only if it still holds this instance's view, so a newer
            // ContactActivity that reassigned it keeps its own reference.
            if (contact_popWindow == findViewById(R.id.contact_popWindow)) {
                contact_popWindow = null;
            }
        }
        super.onDestroy();

    }

    // 重写按返回键事件
    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, so the popup is hidden after the activity has begun to
        // finish.
        super.onBackPressed();
        if (contact_popWindow != null) {
            contact_popWindow.setVisibility(View.GONE);
        }
    }

    /**
     * 更多弹出 框的响应事件
     */
    class myListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            LayoutInflater inflater = null;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popView = inflater.inflate(R.layout.chat_setsoundpop, null);
            // Old content is removed first, so repeated clicks show one menu instead of stacking
            // copies.
            contact_popWindow.removeAllViews();
            contact_popWindow.addView(popView);
            contact_popWindow.setVisibility(View.VISIBLE);
            Button but = (Button) popView.findViewById(R.id.close);
            // The button label shows the action that a click will take, based on the stored
            // setting when the menu opens.
            boolean tag = ContansUtils.getNotifyTag(getApplicationContext());
            if (tag) {
                but.setText("关闭提示音");
            } else {
                but.setText("开启提示音");
            }
            but.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The setting is read again at click time instead of reusing the value above,
                    // so the toggle follows the stored state.
                    boolean tag = ContansUtils.getNotifyTag(getApplicationContext());
                    if (tag) {
                        ContansUtils.setNotifyTag(getApplicationContext(), false);
                        ToastCenterUtil.sucessShowShort(getApplicationContext(), "已关闭提示音");
                    } else {
                        ContansUtils.setNotifyTag(getApplicationContext(), true);
                        ToastCenterUtil.sucessShowShort(getApplicationContext(), "已开启提示音");
                    }
                    contact_popWindow.setVisibility(View.GONE);
                }
            });
            popView.findViewById(R.id.clear).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ContactActivity.this);
                    builder.setMessage("确定清空消息列表吗？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing cancels notifications, calls clear_t_chatID and
                            // setAllIsRead on XmppUtils.utils, and zeroes loadedTab so the start
                            // page is rebuilt.
                            NotificationUtils.cancelNotify(getApplicationContext());
                            XmppUtils.utils.clear_t_chatID();
                            XmppUtils.utils.setAllIsRead();
                            loadedTab = 0;
                            msgs.setText("消息");
                            if (isSelected) {
                                selectTab(index);
                            } else {
                                selectTab(1);
                            }
                            contact_popWindow.setVisibility(View.GONE);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel closes both the menu and the dialog without changing any
                            // data.
                            contact_popWindow.setVisibility(View.GONE);
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });
            popView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    contact_popWindow.setVisibility(View.GONE);
                }
            });

        }

    }

}
