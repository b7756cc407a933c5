/*
 * Runs as a background Android service that logs one account into an XMPP server with Smack, then
 * turns incoming traffic into local storage, notifications and app-wide broadcasts. onStartCommand
 * passes the credentials to login, which connects, logs in and registers listeners on a worker
 * thread. It also records group JIDs from the intent so their rooms can be joined once the
 * connection is authenticated. The connection, its builder, the chat manager, the roster and the
 * login JID live in static fields shared with other classes. One-to-one and group messages are
 * parsed into a comma-separated date, nick, icon and type string, saved through XmppUtils.utils
 * and announced with ACTION_MESSAGE, while connection and roster changes go out as ACTION_CONNECT
 * and ACTION_ROSTER.
 */
package com.ralsazo.chat.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.ralsazo.chat.model.ChatMessage;
import com.ralsazo.chat.utils.Chat_LogUtils;
import com.ralsazo.chat.utils.ContansUtils;
import com.ralsazo.chat.utils.NotificationUtils;
import com.ralsazo.chat.utils.SystemUtils;
import com.ralsazo.chat.utils.XmlParserUtils;
import com.ralsazo.chat.utils.XmppUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

public class ChatService extends Service {
    private static final String TAG = "ChatService";

    /**
     * Built on the first init call and kept for the life of the process; because it is non-null
     * afterwards, init never builds a second connection.
     */
    public static XMPPTCPConnectionConfiguration.Builder configBuilder = null;

    /**
     * The single shared connection: created in init, connected and logged in on the login thread,
     * and checked by receiveGroupMsg for authentication before joining rooms.
     */
    public static XMPPTCPConnection conn = null;

    public static ChatManager chatManager;

    /**
     * Set to the login name plus ContansUtils.suffix before each login attempt, even when that
     * attempt later fails.
     */
    public static String MYXMPPJID = null;

    /**
     * Each action is prefixed with the package name; ConnReceiver, MsgReceiver and RosterReceiver
     * compare incoming actions against the first three.
     */
    public static final String ACTION_CONNECT = ContansUtils.packageName + ".service.connect";
    public static final String ACTION_MESSAGE = ContansUtils.packageName + ".service.message";
    public static final String ACTION_ROSTER = ContansUtils.packageName + ".service.roster";
    public static final String ACTION_RESEND = ContansUtils.packageName + ".service.resend";

    /**
     * Reset to false after every successful login and set to true by the first delayed one-to-one
     * message, so a backlog of offline messages raises one generic notification instead of one per
     * message.
     */
    private boolean isDelay;

    public static Roster roster;
    /**
     * Copy-on-write because the login thread iterates it while onStartCommand may append to it
     * from the main thread.
     */
    private List<String> groupIDList = new CopyOnWriteArrayList<>();
    /**
     * Rooms that already have a message listener; receiveGroupMsg is synchronized around its
     * check-and-add so a room joined again never gets a second listener and delivers each message
     * twice.
     */
    private final List<String> listenedGroupList = new ArrayList<>();


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can restart the service with a null intent, and then nothing is done.
        if (intent != null) {
            final String open_name = intent.getStringExtra("open_name");
            final String open_pwd = intent.getStringExtra("open_pwd");
            // Runs on every start command; if the connection is already up, the worker thread's
            // "already connected" or "already logged in" error is absorbed by its catch block.
            login(open_name, open_pwd);

            final String getGroupJid = intent.getStringExtra("groupJid");
            if (!TextUtils.isEmpty(getGroupJid)) {
                Chat_LogUtils.i(TAG, "接收到groupJid---" + getGroupJid);
                // Append first, then remove later duplicates: for [a, b] plus a the list is [a, b,
                // a]; i=0 finds index 2 equal to a and removes it, leaving [a, b]. Scanning j
                // downward keeps the lower indexes valid after each removal.
                groupIDList.add(getGroupJid);
                for (int i = 0; i < groupIDList.size() - 1; i++) {
                    for (int j = groupIDList.size() - 1; j > i; j--) {
                        if (groupIDList.get(j).equals(groupIDList.get(i))) {
                            groupIDList.remove(j);
                        }
                    }
                }
                Chat_LogUtils.i(TAG, "可监听消息的所有群组JID---" + groupIDList.size() + ":" + groupIDList.toString());
                // A thread starts for every known room, not just the new one; before login each
                // returns early, after login the room is joined again while listenedGroupList
                // keeps its listener single.
                for (final String id : groupIDList) {
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            receiveGroupMsg(id);
                        }
                    };
                    t.start();
                }
            }
        }
        // Returns the base Service result, which asks the system to restart the service after it
        // is killed.
        return super.onStartCommand(intent, flags, startId);
    }


    // 登录
    private void login(final String open_name, final String open_pwd) {
        // With no network or an empty name or password nothing happens and no ACTION_CONNECT
        // broadcast is sent.
        if (SystemUtils.isNetworkAvailable(getApplicationContext()) && !TextUtils.isEmpty(open_name) && !TextUtils.isEmpty(open_pwd)) {

            ChatService.MYXMPPJID = open_name + ContansUtils.suffix;

            Chat_LogUtils.i(TAG, "登录聊天---" + "账号：" + open_name);
            // init only creates the connection on its first call, so later logins reuse the same
            // conn object.
            init();
            new Thread() {

                @Override
                public void run() {

                    try {
                        if (ChatService.conn != null) {
                            ChatService.conn.connect();

                            // Waits up to 15 s (1000 * 15 ms) for replies to requests sent over
                            // this connection.
                            ChatService.conn.setPacketReplyTimeout(1000 * 15);
                            // manual before the login: the friend requests waiting on the server come with it
                            Roster.getInstanceFor(ChatService.conn).setSubscriptionMode(Roster.SubscriptionMode.manual);
                            ChatService.conn.login(open_name, open_pwd);
                            // A fresh login starts a new offline-message batch, so the next
                            // delayed message notifies again.
                            isDelay = false;

                            // Automatic reconnection and the connection listeners are set up only
                            // after login has succeeded.
                            ReconnectionManager reconnectionManager = ReconnectionManager
                                    .getInstanceFor(ChatService.conn);
                            reconnectionManager.enableAutomaticReconnection();
                            addConnectionListener();

                            Chat_LogUtils.i(TAG, "Connected to " + conn.getHost() + ",聊天登录成功！");
                            XmppUtils.connStatus = "聊天登录成功！";

                            // Tells ConnReceiver the login finished; the receiver asks
                            // XmppUtils.isConnected for the actual state.
                            Intent intent1 = new Intent(ACTION_CONNECT);
                            sendBroadcast(intent1);

                            Chat_LogUtils.i(TAG, "MyOpenFireUser---" + ContansUtils.getUser(getApplicationContext()).toString());
                            Chat_LogUtils.i(TAG, "MY JID--- " + MYXMPPJID);

                            // The chat manager and roster are fetched only now because
                            // receiveMessage and addRosterListener dereference these static
                            // fields.
                            chatManager = ChatManager.getInstanceFor(conn);
                            receiveMessage();
                            roster = Roster.getInstanceFor(conn);
                            addRosterListener();
                            // Joins every room collected so far; threads started by onStartCommand
                            // before authentication returned without joining.
                            for (String id : groupIDList) {
                                receiveGroupMsg(id);
                            }

                        }
                    } catch (Exception e) {
                        // Any failure in connect, login or listener setup lands here, and the
                        // exception text decides the status string.
                        Chat_LogUtils.i(TAG, "Exception---" + e.toString());
                        Chat_LogUtils.e(TAG, "Failed to connect to ---" + "账号：" + open_name);

                        XmppUtils.connStatus = "登录失败-->" + "Failed to connect to ---" + "账号：" + open_name + ",密码：" + open_pwd;

                        // "already logged in" means an earlier start already completed the login,
                        // so the status is reported as connected rather than failed.
                        if (e.toString().contains("already logged in")) {
                            Chat_LogUtils.e(TAG, "连接成功，已登录！");
                            XmppUtils.connStatus = "连接成功，已登录！---" + e.toString();
                        } else if (e.toString().contains("already connected")) {

                        } else {
                            Chat_LogUtils.e(TAG, "Error---" + e.toString());
                            XmppUtils.connStatus = "登录失败-->" + e.toString();
                        }

                        // ACTION_CONNECT is sent on failure too, so the UI can re-check the
                        // connection state.
                        Intent intent = new Intent(ACTION_CONNECT);
                        sendBroadcast(intent);
                    }
                }
            }.start();

        }
    }


    /**
     * Static because it only touches static fields; configures port 5222, required TLS, resource
     * "phone", presence sent on login, and Smack debugging off.
     */
    private static void init() {
        if (configBuilder == null) {
            configBuilder = XMPPTCPConnectionConfiguration.builder();
            configBuilder.setPort(5222);
            configBuilder.setServiceName(ContansUtils.serverName);
            configBuilder.setResource("phone");
            configBuilder.setDebuggerEnabled(false);
            configBuilder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
            configBuilder.setSendPresence(true);
            SmackConfiguration.DEBUG = false;

            // Reached only on the very first call, so the connection object is never replaced
            // while the process lives.
            if (conn == null) {
                conn = new XMPPTCPConnection(configBuilder.build());
            }
        }

    }


    /**
     * 所有PacketListener添加
     */
    private void addConnectionListener() {

        // The listener body is empty and the filter always returns false, so the filter serves as
        // a hook that sees every stanza: it logs it and, when the XML contains "subscribe" (also
        // matching subscribed and unsubscribe), broadcasts ACTION_ROSTER with Roster=true.
        conn.addPacketListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
            }
        }, new StanzaFilter() {
            @Override
            public boolean accept(Stanza packet) {
                Chat_LogUtils.i(TAG + "---监听所有消息包", packet.toString());
                if (packet.toXML().toString().contains("subscribe")) {
                    Chat_LogUtils.i(TAG + "---监听所有消息包getFrom", packet.getFrom());

                    Intent intent = new Intent(ACTION_ROSTER);
                    intent.putExtra("Roster", true);
                    sendBroadcast(intent);
                }
                return false;
            }
        });


        // Every state change writes a label into XmppUtils.connStatus; only reconnection success,
        // a scheduled reconnect and a close on error also broadcast ACTION_CONNECT.
        conn.addConnectionListener(new ConnectionListener() {
            @Override
            public void reconnectionSuccessful() {
                XmppUtils.connStatus = "ConnectionListener-->reconnectionSuccessful";
                Chat_LogUtils.i(TAG, "reconnectionSuccessful");
                Chat_LogUtils.i(TAG, "连接成功！开始接收消息！");
                Intent intent = new Intent(ACTION_CONNECT);
                sendBroadcast(intent);
            }

            @Override
            public void reconnectionFailed(Exception e) {
                XmppUtils.connStatus = "ConnectionListener-->reconnectionFailed";
                Chat_LogUtils.i(TAG, "reconnectionFailed");
            }

            @Override
            public void reconnectingIn(int seconds) {
                XmppUtils.connStatus = "ConnectionListener-->reconnectingIn";
                Chat_LogUtils.i(TAG, "reconnectingIn");
                Chat_LogUtils.i(TAG, "正在连接聊天服务器");
                Intent intent = new Intent(ACTION_CONNECT);
                sendBroadcast(intent);
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                Chat_LogUtils.e(TAG, "connectionClosedOnError");
                Intent intent = new Intent(ACTION_CONNECT);
                // getMessage may be null, and "" keeps the contains checks below from throwing.
                String errorMessage = e.getMessage() == null ? "" : e.getMessage();
                // A "conflict" error is treated as the same account logging in elsewhere: chat
                // users get isMultiport set, and the connection is torn down through
                // XmppUtils.disConnChat.
                if (errorMessage.contains("conflict")) {
                    XmppUtils.connStatus = "ConnectionListener-->连接异常---异地登录";
                    Chat_LogUtils.e(TAG, "连接异常---异地登录");
                    if (XmppUtils.userType == XmppUtils.USER_CHAT) {
                        XmppUtils.isMultiport = true;
                    }

                    XmppUtils.disConnChat(getApplicationContext());
                } else if (errorMessage.contains("Connection timed out")) {
                    XmppUtils.connStatus = "ConnectionListener-->连接异常---连接超时";
                    Chat_LogUtils.e(TAG, "连接异常---连接超时");
                }
                // Broadcast after every error, whatever its cause.
                sendBroadcast(intent);
            }

            @Override
            public void connectionClosed() {
                XmppUtils.connStatus = "ConnectionListener-->connectionClosed";
                Chat_LogUtils.i(TAG, "connectionClosed");
            }

            @Override
            public void authenticated(XMPPConnection arg0, boolean arg1) {
                XmppUtils.connStatus = "ConnectionListener-->authenticated";
                Chat_LogUtils.i(TAG, "authenticated");
            }

            @Override
            public void connected(XMPPConnection arg0) {
                XmppUtils.connStatus = "ConnectionListener-->connected";
                Chat_LogUtils.i(TAG, "connected");
            }
        });


    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    private void addRosterListener() {
        // One Intent instance is shared by all roster callbacks; each sets Roster=true and
        // rebroadcasts it, which RosterReceiver turns into a new-friend count refresh.
        final Intent intent = new Intent(ACTION_ROSTER);
        roster.addRosterListener(new RosterListener() {
            @Override
            public void presenceChanged(Presence presence) {
            }

            @Override
            public void entriesUpdated(Collection<String> addresses) {
                intent.putExtra("Roster", true);
                sendBroadcast(intent);
            }

            @Override
            public void entriesDeleted(Collection<String> addresses) {
                Chat_LogUtils.d(TAG + "--entriesDeleted", "好友删除: " + addresses.toString());

                intent.putExtra("Roster", true);
                sendBroadcast(intent);
            }

            @Override
            public void entriesAdded(Collection<String> addresses) {
                Chat_LogUtils.d(TAG + "--entriesAdded", "好友添加: " + addresses.toString());

                intent.putExtra("Roster", true);
                sendBroadcast(intent);
            }
        });
    }


    private void receiveMessage() {

        // A message listener goes on every chat, whether opened locally or by an incoming message,
        // so all one-to-one messages pass through processMessage.
        chatManager.addChatListener(new ChatManagerListener() {

            @Override
            public void chatCreated(Chat chat, boolean createdLocally) {

                chat.addMessageListener(new ChatMessageListener() {

                    @Override
                    @SuppressLint("SimpleDateFormat")
                    public void processMessage(Chat chat, Message message) {
                        // Messages without a body are ignored.
                        if (message.getBody() != null) {
                            Chat_LogUtils.i(TAG, "MsgToXml---" + message.toXML().toString());

                            String messageBody = message.getBody();

                            // Drops the resource to get the bare JID, e.g. "bob@host/phone"
                            // becomes "bob@host"; the part before "@" is used below as the contact
                            // id.
                            String getFrom = message.getFrom().split("/")[0];

                            String getRosterName = null;
                            // Any failure, including a sender absent from the roster, leaves the
                            // roster name null so the nick from the message is used.
                            try {
                                getRosterName = roster.getEntry(getFrom).getName();
                            } catch (Exception e) {
                            }

                            Chat_LogUtils.i(TAG, "接收到" + getFrom + ",昵称：" + getRosterName + "的信息：" + messageBody);

                            // The result is a comma-separated string of date, nick, icon and type,
                            // with the fields after the date optional; a null or empty result
                            // drops the message with no storage, notification or broadcast.
                            String xmlParserResult = XmlParserUtils.xmlParser(message);

                            if (xmlParserResult != null && xmlParserResult.length() > 0) {
                                Chat_LogUtils.i(TAG, "xmlParserResult---" + xmlParserResult);
                                // For "d,n,i,image" the fields are date d, nick n, icon i and type
                                // image; for "d,n" icon and type stay null and the message counts
                                // as text. The type is read only when there are exactly four
                                // fields.
                                String getDate = xmlParserResult.split(",")[0];
                                String getNick;
                                if (xmlParserResult.split(",").length > 1) {
                                    getNick = xmlParserResult.split(",")[1];
                                } else {
                                    getNick = "default";
                                }

                                //本地优先
                                if (!TextUtils.isEmpty(getRosterName)) {
                                    getNick = getRosterName;
                                }

                                String getIcon = null;
                                if (xmlParserResult.split(",").length > 2) {
                                    getIcon = xmlParserResult.split(",")[2];
                                }

                                String msgType = null;
                                if (xmlParserResult.split(",").length == 4) {
                                    msgType = xmlParserResult.split(",")[3];
                                }

                                // A missing type counts as text. Text and image are stored in the
                                // history and the conversation list; any other type is not stored
                                // but is still notified and broadcast below.
                                if (TextUtils.isEmpty(msgType) || (!TextUtils.isEmpty(msgType) && msgType.equals(ChatMessage.TEXT))) {
                                    XmppUtils.utils.
                                            t_chat_collect(
                                                    getFrom.split("@")[0],
                                                    message.getTo().split("/")[0],
                                                    getIcon,
                                                    getDate,
                                                    messageBody,
                                                    ChatMessage.TEXT,
                                                    "1",
                                                    "0"

                                            );

                                    XmppUtils.utils.t_chatID(
                                            getFrom.split("@")[0],
                                            getNick,
                                            getIcon,
                                            getDate,
                                            messageBody,
                                            1
                                    );

                                } else if (msgType.equals(ChatMessage.IMAGE)) {
                                    XmppUtils.utils.
                                            t_chat_collect(
                                                    getFrom.split("@")[0],
                                                    message.getTo().split("/")[0],
                                                    getIcon,
                                                    getDate,
                                                    messageBody,
                                                    ChatMessage.IMAGE,
                                                    "1",
                                                    "0"
                                            );

                                    // The conversation list gets the "[图片]" placeholder instead of
                                    // the image body.
                                    XmppUtils.utils.t_chatID(
                                            getFrom.split("@")[0],
                                            getNick,
                                            getIcon,
                                            getDate,
                                            "[图片]",
                                            1
                                    );
                                }


                                // Any stanza whose XML contains "delay" (offline or delayed
                                // delivery) raises at most one generic notification per login;
                                // live messages get a per-sender notification.
                                if (message.toXML().toString().contains("delay")) {
                                    if (!isDelay) {
                                        NotificationUtils.notify(getApplicationContext(), "聊天消息", "接收到新的消息");
                                        isDelay = true;
                                    }
                                } else {
                                    NotificationUtils.notifyMsg(getApplicationContext(), getFrom.split("@")[0], getNick, getIcon, messageBody, 1, "接收到" + getNick + "的信息");
                                }

                                Intent intent = new Intent(ACTION_MESSAGE);
                                intent.putExtra("messageFrom", getFrom.split("@")[0]);
                                intent.putExtra("messageFromNick", getNick);
                                intent.putExtra("messageIcon", getIcon);
                                intent.putExtra("messageBody", messageBody);
                                // Type 1 marks a one-to-one message; group messages use 2.
                                intent.putExtra("type", 1);
                                // The unread count is read after the message was saved and
                                // attached only when positive; MsgReceiver reads the count again
                                // on its own.
                                int count = XmppUtils.utils.getNotReadMsgCount();
                                if (count > 0) {
                                    intent.putExtra("count", count);
                                }
                                sendBroadcast(intent);

                                Chat_LogUtils.i(TAG, "发送新消息广播---" + count);
                            }
                        }
                    }
                });
            }
        });

    }


    /**
     * Synchronized so the threads from onStartCommand and the login thread never check and add to
     * listenedGroupList at the same moment.
     */
    private synchronized void receiveGroupMsg(String groupJid) {

        // Used as the group's display name in notifications.
        final String groupNick = ContansUtils.getGroupNick(groupJid);

        Chat_LogUtils.i(TAG, "监听来自 " + groupJid + " 的群消息,群昵称：" + groupNick);

        try {
            // not logged in yet: the login thread joins the groups after login
            if (conn == null || !conn.isAuthenticated()) {
                return;
            }

            MultiUserChatManager mucm = MultiUserChatManager.getInstanceFor(conn);
            MultiUserChat muc = mucm.getMultiUserChat(groupJid);
            // Joins with the user's bare JID as room nickname. The join runs on every call, even
            // for rooms already listened to, so later calls rejoin the room.
            muc.join(conn.getUser().split("/")[0]);
            if (listenedGroupList.contains(groupJid)) {
                return;
            }
            // Added only after a successful join, so a room whose join threw stays out of the list
            // and is retried on the next call.
            listenedGroupList.add(groupJid);

            muc.addMessageListener(new MessageListener() {
                @Override
                public void processMessage(Message message) {
                    if (message.getBody() != null) {
                        // Unlike one-to-one chat, delayed group messages, such as room history
                        // replayed on join, are dropped entirely, so a rejoin does not store old
                        // messages again.
                        if (!message.toXML().toString().contains("delay")) {
                            Chat_LogUtils.i(TAG, "msgToXml---" + message.toXML().toString());
                            String xmlParserResult = XmlParserUtils.xmlParser(message);

                            if (xmlParserResult != null && xmlParserResult.length() > 0) {

                                String getDate = xmlParserResult.split(",")[0];
                                Chat_LogUtils.i(TAG, "xmlParserResult---" + xmlParserResult);
                                String getNick;
                                if (xmlParserResult.split(",").length > 1) {
                                    getNick = xmlParserResult.split(",")[1];
                                } else {
                                    getNick = "default";
                                }

                                String getIcon = null;
                                if (xmlParserResult.split(",").length > 2) {
                                    getIcon = xmlParserResult.split(",")[2];
                                }

                                // "room@conference/alice" gives msgFrom "room@conference" and
                                // msgFromNick "alice"; an address without a resource gives an
                                // empty occupant nick.
                                String[] fromParts = message.getFrom().split("/");
                                Chat_LogUtils.i(TAG, message.getFrom() + "-->" + "聊天群信息：" + message.getBody() + "--nick:" + getNick + "--date:" + getDate);

                                String msgFrom = fromParts[0];
                                String msgFromNick = fromParts.length > 1 ? fromParts[1] : "";
                                String messageBody = message.getBody();

                                // Stores both the occupant nick from the address and the nick
                                // carried in the message.
                                XmppUtils.utils.
                                        t_groupChat_collect(
                                                msgFrom,
                                                msgFromNick,
                                                getNick,
                                                getIcon,
                                                getDate,
                                                message.getBody(),
                                                "1"
                                        );


                                // The title uses the group nick, and the text names both the group
                                // and the sender.
                                NotificationUtils.notifyMsg(getApplicationContext(), msgFrom, groupNick, getIcon, messageBody, 2, "接收到群" + groupNick + "-" + getNick + "的信息");

                                Intent intent = new Intent(ACTION_MESSAGE);
                                intent.putExtra("messageFrom", msgFrom);
                                intent.putExtra("messageFromNick", getNick);
                                intent.putExtra("messageIcon", getIcon);
                                intent.putExtra("messageBody", messageBody);
                                intent.putExtra("type", 2);
                                int count = XmppUtils.utils.getNotReadMsgCount();
                                Chat_LogUtils.i(TAG, "发送新消息广播---" + count);
                                if (count > 0) {
                                    intent.putExtra("count", count);
                                }
                                sendBroadcast(intent);
                            }
                        }
                    }
                }
            });

        } catch (Exception e) {
            // Any error, including a failed join, is only printed.
            e.printStackTrace();
        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Chat_LogUtils.i(TAG, "onDestroy");
        // Clears notifications; the connection itself is not closed here.
        NotificationUtils.cancelNotify(getApplicationContext());
    }

}
