/*
 * Connects the app to the Easemob chat SDK and reads and writes the chat contact data around it.
 * initEasemob runs first in the main process: it initialises the SDK, sets chat options, and
 * registers the message listener plus a connection listener that logs the user out on a conflict
 * disconnect. The login methods then sign in with stored or given credentials and record the
 * outcome in the HUANXIN_LOGIN_SUCCESS preference, which ensureLogin reads. Contact lists come
 * from a per-account JSON snapshot in SharedPrefs, from ChatUserStore and from the SDK's
 * conversations, and all state is static and shared process-wide.
 */
package com.ralvodor.helper;

import android.content.Context;
import android.text.TextUtils;

import app.data.prefs.SharedPrefs;

import com.ralvodor.bean.ChatItemBean;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.ChatUsersBean;
import com.ralvodor.chat.ChatManager;
import com.ralvodor.chat.ChatMessageListener;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.igexin.PushHelper;
import com.ralvodor.ovkeepalive.KeepAliveManager;
import com.ralvodor.parseBean.ClientRestartParseBean;
import com.ralvodor.parseBean.ContactBean;
import com.ralvodor.parseBean.ImUserListParseBean;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.RecommendUtil;
import com.ralvodor.util.ThreadUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import easemob.ext.settings.NotificationOptions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ChatHelper {

    /**
     * Set to true once initEasemob has called EMChat init; nothing in this class resets it.
     */
    public static boolean initialized;
    /**
     * Holds the value given to setCurrentImid last. It is a plain static field with no
     * synchronisation.
     */
    private static String currentImid;

    /**
     * Returns the connection state seen on entry, not the outcome of any login started here,
     * because login completes later through its callback. A login with the stored username and
     * password starts only when the SDK reports no connection and the HUANXIN_LOGIN_SUCCESS flag
     * is false. After a successful login the flag stays true until onProgress or onError clears
     * it, so later calls start no login even while disconnected.
     */
    public static boolean ensureLogin(Context context) {
        boolean isSuccess = EMChatManager.getInstance().isConnected();
        if (!isSuccess && !SharedPrefs.getBoolean("HUANXIN_LOGIN_SUCCESS", false)) {
            String username = SharedPrefs.getString("CHAT_HUANLIAO_USERNAME", "");
            String password = SharedPrefs.getString("CHAT_HUANLIAO_PASSWORD", "");
            loginHuanxin(context, username, password);
        }
        return isSuccess;
    }

    public static boolean isSupported() {
        return true;
    }

    /**
     * Passing reInit false means a call from a non-main process returns false without touching the
     * SDK.
     */
    public static boolean init2(Context context) {
        return initEasemob(context, false);
    }

    /**
     * Initializes easemob; outside the main process only when reInit is set.
     */
    public static boolean initEasemob(final Context context, boolean reInit) {
        // The main process carries the package name as its process name. A null name is treated
        // like a secondary process.
        String processName = AppUtils2.getProcessName(context);
        if (processName == null || !processName.equals(context.getPackageName())) {
            LogUtil.e("easemob enter the service process!");
            if (!reInit) {
                return false;
            }
        }
        long startTime = System.currentTimeMillis();
        // The keep-alive and push helpers are set up before the SDK itself is initialised.
        KeepAliveManager.init(context.getApplicationContext());
        PushHelper.init(context);

        EMChat.getInstance().init(context);
        initialized = true;

        if (LogUtil.DEBUG) {
            EMChat.getInstance().setDebugMode(true);
        } else {
            EMChat.getInstance().setDebugMode(false);
        }
        EMChatOptions emChatOptions = EMChatManager.getInstance().getChatOptions();
        emChatOptions.setRequireAck(true);
        emChatOptions.setAcceptInvitationAlways(true);

        // Notification, sound, vibration and speaker options are copied from NotificationOptions
        // only at this point. Later changes there do not reach the SDK through this method.
        emChatOptions.setNotificationEnable(NotificationOptions.getInstance(context.getApplicationContext()).isNotificationEnabled());
        emChatOptions.setNoticeBySound(NotificationOptions.getInstance(context.getApplicationContext()).isNoticeBySound());
        emChatOptions.setNoticedByVibrate(NotificationOptions.getInstance(context.getApplicationContext()).isNoticedByVibrate());
        emChatOptions.setUseSpeaker(NotificationOptions.getInstance(context.getApplicationContext()).isUseSpeaker());
        emChatOptions.setRequireAck(true);
        emChatOptions.setRequireDeliveryAck(true);

        // ChatManager is initialised before its listener is added. The SDK connection listener is
        // registered after that.
        ChatManager.getInstance().init(context);
        ChatManager.getInstance().addListener(new ChatMessageListener(context));
        EMChatManager.getInstance().addConnectionListener(new ConnectionListener() {
            @Override
            public void onConnecting(String progress) {
            }

            @Override
            public void onReConnecting() {
                LogUtil.i("ChatHelper,EMChatManager,ConnectionListener", "onReConnecting()");
            }

            @Override
            public void onReConnected() {
                LogUtil.d("ChatHelper,EMChatManager,ConnectionListener", "onReConnected()");
            }

            // Only a disconnect whose error text contains "conflict" has an effect, and that
            // logout is posted to the UI thread. Other disconnects, and a null error text, are
            // only logged.
            @Override
            public void onDisConnected(final String errorString) {
                LogUtil.w("EMChatManagerDisConnected", "onDisConnected(),errorString=" + errorString);

                ThreadUtil.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (errorString != null && errorString.contains("conflict")) {
                            AppUtils.logoutWithReason(context, "Relogin due to huanxin disconnected");
                        }
                    }
                });
            }

            @Override
            public void onConnected() {
            }
        });

        // Reaching here returns true, and this includes a reInit call made from a non-main
        // process.
        LogUtil.d(String.format("easemob init coast time %sms", (System.currentTimeMillis() - startTime)));
        return true;
    }

    /**
     * Signs in without a caller callback, so the result is visible only through the
     * HUANXIN_LOGIN_SUCCESS flag.
     */
    public static void loginHuanxin(Context context, String imid, String password) {
        loginHuanxinWithCallback(context, imid, password, null);
    }

    public static void loginHuanxinWithCallback(final Context context, final String imid, final String password, final EMCallBack callback) {
        LogUtil.w("imid=" + imid + ",password=" + (TextUtils.isEmpty(password) ? "" : "******") + ",EMChatManager.getInstance()=" + EMChatManager.getInstance()
                .toString());
        // With an empty id or password nothing is attempted, and the caller's callback is not
        // invoked on this path, so a caller waiting on it gets no answer.
        if (TextUtils.isEmpty(imid) || TextUtils.isEmpty(password)) {
            return;
        }

        // The wrapper forwards each event to the caller's callback first and then records the
        // outcome. Success sets the flag true and loads stored conversations and groups; progress
        // and error both set it false.
        EMCallBack cb = new EMCallBack() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
                SharedPrefs.putBoolean("HUANXIN_LOGIN_SUCCESS", true);
                LogUtil.w("LoginHuanxin()" + "___" + "onSuccess");
                EMChatManager.getInstance().loadAllConversations();
                EMGroupManager.getInstance().loadAllGroups();
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callback != null) {
                    callback.onProgress(progress, status);
                }
                SharedPrefs.putBoolean("HUANXIN_LOGIN_SUCCESS", false);
                LogUtil.w("LoginHuanxin()" + "___" + "onProgress");
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
                SharedPrefs.putBoolean("HUANXIN_LOGIN_SUCCESS", false);
                LogUtil.w("LoginHuanxin()" + "___" + "onError" + "_______" + message);
            }
        };
        // If login throws because the SDK is not initialised, initEasemob runs with reInit true,
        // which initialises even outside the main process, and the login is tried once more. Any
        // other exception is only logged.
        try {
            EMChatManager.getInstance().login(imid, password, cb);
        } catch (Exception e) {
            LogUtil.e("LoginHuanxin()" + "___" + e);
            if (String.valueOf(e).contains("SDK is not initialized")) {
                initEasemob(context, true);
                try {
                    EMChatManager.getInstance().login(imid, password, cb);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    public static String getCurrentImid() {
        return currentImid;
    }

    public static void setCurrentImid(String imid) {
        currentImid = imid;
    }

    /**
     * The save helpers below skip silently when this store is null.
     */
    public static ChatUserStore getUserDb(Context context) {
        return ChatUserStore.getStore(context);
    }

    public static void saveUser(Context context, ChatUser user) {
        ChatUserStore userStore = getUserDb(context);
        if (userStore != null) {
            userStore.save(user);
        }
    }

    public static void saveUsers(Context context, List<ChatUser> users) {
        ChatUserStore userStore = getUserDb(context);
        if (userStore != null) {
            userStore.save(users);
        }
    }

    /**
     * Unlike getUserDb, this builds a new store for the openid held in SharedPrefs and saves each
     * entry in list order. A bean with null data does nothing, while a null bean throws on the
     * field access.
     */
    public static void saveUsersFromBean(Context context, ChatUsersBean bean) {
        if (bean.data == null) {
            return;
        }
        ChatUserStore userDb = new ChatUserStore(context, SharedPrefs.getString("openid", ""));
        for (int i = 0; i < bean.data.size(); i++) {
            userDb.saveUser(bean.data.get(i));
        }
    }

    /**
     * Serialises the whole bean with Gson and stores it under "client_restart_contact" followed by
     * the current openid, so each account has its own snapshot. getRestartContact reads the same
     * key.
     */
    public static void saveRestartContact(ClientRestartParseBean bean) {
        Type type = new TypeToken<ClientRestartParseBean>() {
        }.getType();
        String gsonStr = new Gson().toJson(bean, type);
        SharedPrefs.putString("client_restart_contact" + SharedPrefs.getString("openid", ""), gsonStr);
    }

    /**
     * Returns null when no snapshot is stored for the current openid; otherwise it parses the
     * snapshot back with Gson. The list helpers below all start from this snapshot, so they return
     * empty lists until saveRestartContact has run.
     */
    public static ClientRestartParseBean getRestartContact() {
        String jsonString = SharedPrefs.getString("client_restart_contact" + SharedPrefs
                .getString("openid", ""), "");
        ClientRestartParseBean restartParseBean = null;
        if (!"".equals(jsonString)) {
            Type type = new TypeToken<ClientRestartParseBean>() {
            }.getType();
            restartParseBean = new Gson().fromJson(jsonString, type);
        }
        return restartParseBean;
    }

    /**
     * 获取常用联系人列表
     */
    public static List<ChatUser> getContactUsers() {
        // Builds one entry per class in snapshot order, carrying only the class id and name;
        // members are not read here.
        List<ChatUser> users = new ArrayList<ChatUser>();
        ClientRestartParseBean parseBean = ChatHelper.getRestartContact();
        if (parseBean != null) {
            if (parseBean.contact != null) {
                ArrayList<ContactBean.ContactItem> list = parseBean.contact.contact;
                ChatUser contactsUser = null;
                for (ContactBean.ContactItem item : list) {
                    contactsUser = new ChatUser();
                    contactsUser.setClassid(item.classId);
                    contactsUser.setClassname(item.className);
                    users.add(contactsUser);
                }
            }
        }
        return users;
    }

    /**
     * Returns the members of one class, sorted by ChatUser's natural order. Each member is a list
     * of strings read by position: 0 user id, 1 phone, 2 nick, 3 chat id, 4 head icon. A classId
     * of 0 or a missing snapshot gives an empty list.
     */
    public static List<ChatUser> getUsersByClass(int classId) {
        List<ChatUser> users = new ArrayList<ChatUser>();
        ClientRestartParseBean parseBean = ChatHelper.getRestartContact();
        if (classId != 0 && parseBean != null) {

            if (parseBean.contact != null) {
                ArrayList<ContactBean.ContactItem> list = parseBean.contact.contact;
                ChatUser chatUser = null;
                for (ContactBean.ContactItem item : list) {
                    ArrayList<ArrayList<String>> membersList = item.members;
                    for (ArrayList<String> member : membersList) {
                        // The class check sits inside the member loop, so the members of every
                        // class are walked but only matching ones are kept.
                        if (classId == item.classId) {
                            chatUser = new ChatUser();
                            chatUser.setClassid(item.classId);
                            chatUser.setClassname(item.className);
                            // A member list shorter than five entries throws partway through. The
                            // fields set before the failure remain, and the user is still added: a
                            // member ["u1", "p1"] is added with only its id and phone.
                            try {
                                chatUser.setUserId(member.get(0));
                                chatUser.setPhoneNum(member.get(1));
                                chatUser.setNick(member.get(2));
                                chatUser.setHuanxinId(member.get(3));
                                chatUser.setHeadIcon(member.get(4));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            users.add(chatUser);
                        }
                    }
                }
                Collections.sort(users);
            }

        }
        return users;
    }

    /**
     * 搜索常用联系人
     */
    public static List<ChatUser> searchUsers(String keyword) {
        // Matches the keyword as a case-sensitive substring of each member's nick, across all
        // classes. A null or empty keyword returns an empty list, and a member listed under two
        // classes yields two entries.
        List<ChatUser> users = new ArrayList<ChatUser>();
        ClientRestartParseBean parseBean = ChatHelper.getRestartContact();

        if (keyword != null && keyword.length() > 0) {
            if (parseBean != null) {
                if (parseBean.contact != null) {
                    ArrayList<ContactBean.ContactItem> list = parseBean.contact.contact;
                    for (ContactBean.ContactItem item : list) {
                        ArrayList<ArrayList<String>> membersList = item.members;
                        for (ArrayList<String> member : membersList) {
                            // All five positions are read before the add. A member list shorter
                            // than five entries therefore throws, and that member is skipped
                            // rather than added half-filled. For example, the nick "Anna" matches
                            // the keyword "nn".
                            try {
                                String phone = member.get(1);
                                String nick = member.get(2);
                                if (nick != null && nick.contains(keyword)) {
                                    ChatUser chatUser = new ChatUser();
                                    chatUser.setClassid(item.classId);
                                    chatUser.setClassname(item.className);
                                    chatUser.setUserId(member.get(0));
                                    chatUser.setNick(nick);
                                    chatUser.setPhoneNum(phone);
                                    chatUser.setHuanxinId(member.get(3));
                                    chatUser.setHeadIcon(member.get(4));
                                    users.add(chatUser);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }
        }
        return users;
    }

    /**
     * Concatenates the HEAD_URL preference value with the icon name; for example, prefix "P/" and
     * icon "a.png" give "P/a.png".
     */
    public static String getHeadUrl(Context context, String phone, String icon) {
        String prefix = AppUtils2.getPrefValue(context, "HEAD_URL");
        return (prefix + icon);
    }

    /**
     * 获取最近联系人列表
     */
    public static synchronized List<ChatUser> getRecentChatUsers(Context context) {
        // Calls run one at a time because the method is synchronized on ChatHelper.class. The
        // store comes from ChatHelper2, not getUserDb, and without a store an empty list is
        // returned.
        List<ChatUser> recentContactUsers = new ArrayList<ChatUser>();

        ChatUserStore userDB = ChatHelper2.getInstance().getUserStore(context);
        if (userDB == null) {
            LogUtil.e("userDB=" + userDB + ", context=" + context);
            return recentContactUsers;
        }
        try {
            // Any exception while walking the conversations ends the walk and returns the users
            // collected so far.
            Hashtable<String, EMConversation> conversationMap = EMChatManager.getInstance().getAllConversations();
            if (conversationMap == null || conversationMap.size() == 0) {
                LogUtil.e("conversationMap is empty");
                return recentContactUsers;
            }

            for (Enumeration<EMConversation> iterator = conversationMap.elements(); iterator.hasMoreElements();) {
                EMConversation emConversation = iterator.nextElement();

                String imid = null;
                // Conversations with no messages are skipped. Only one-to-one chats
                // (ChatType.Chat) whose last message exists are listed, and group chats are
                // dropped.
                if (emConversation != null && emConversation.getMsgCount() > 0) {

                    String userName = emConversation.getUserName();
                    if (!TextUtils.isEmpty(userName)) {
                        EMMessage last = emConversation.getLastMessage();
                        if (last != null && last.getChatType() == EMMessage.ChatType.Chat) {
                            // A user already in the store is reused, with the last message and
                            // unread count attached.
                            ChatUser user = userDB.getByHuanxinId(userName);
                            if (user != null) {
                                user.setLastMessage(last);
                                user.setUnReadMsgCount(emConversation.getUnreadMsgCount());
                                recentContactUsers.add(user);
                                continue;
                            }
                            // An unknown user is built from attributes carried on the last
                            // message: "hx_openid" becomes the user id and, only for received
                            // messages, "hx_nick" becomes the nick. For a sent message the nick
                            // stays null.
                            ChatUser contentUser = new ChatUser();

                            contentUser.setUserId(last.getStringAttribute("hx_openid", ""));

                            String nick = null;
                            if (last.direct == EMMessage.Direct.RECEIVE) {
                                nick = last.getStringAttribute("hx_nick", "");
                            }
                            contentUser.setNick(nick);
                            contentUser.setHuanxinId(userName);
                            contentUser.setLastMessage(last);
                            contentUser.setUnReadMsgCount(emConversation.getUnreadMsgCount());

                            recentContactUsers.add(contentUser);
                        }
                        continue;
                    }
                    imid = userName;
                }
                // Reached only for conversations not handled above. imid holds the empty user name
                // when messages exist but the name is empty, and null otherwise.
                LogUtil.d("getMsgCount=" + emConversation.getMsgCount() + ", getAllMessages().size()=" + emConversation.getAllMessages().size()
                        + ", imid=" + imid);
            }
        } catch (Exception e) {
            LogUtil.d("", e);
        }

        return recentContactUsers;
    }

    /**
     * Sorts in place, newest first, and returns the same list. ChatItemBean entries use itemTime;
     * others use the last message of their conversation. A user whose time cannot be read, such
     * as one with no conversation, counts as oldest.
     */
    public static List<ChatUser> sortByLastMessageTime(List<ChatUser> users) {
        Collections.sort(users, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareUsers((ChatUser) lhs, (ChatUser) rhs);
            }

            // Positive when userb is newer, so newer users sort first. timea 100 and timeb 200
            // give 1, placing usera after userb, and equal times give 0.
            public int compareUsers(ChatUser usera, ChatUser userb) {
                try {
                    long timea;
                    long timeb;
                    if (usera instanceof ChatItemBean) {
                        timea = ((ChatItemBean) usera).itemTime;
                    } else {
                        timea = lastMsgTime(usera);
                    }

                    if (userb instanceof ChatItemBean) {
                        timeb = ((ChatItemBean) userb).itemTime;
                    } else {
                        timeb = lastMsgTime(userb);
                    }

                    if (timeb == timea) {
                        return 0;
                    }

                    if (timeb > timea) {
                        return 1;
                    }
                } catch (Exception e) {
                    LogUtil.d("", e);
                    return 1;
                }

                return -1;
            }
        });
        return users;
    }

    /**
     * Reads the time of the last message in the user's conversation. Any exception along this
     * chain of lookups is logged and turned into 0.
     */
    private static long lastMsgTime(ChatUser user) {
        try {
            return EMChatManager.getInstance().getConversation(user.getHuanxinId()).getLastMessage().getMsgTime();
        } catch (Exception e) {
            LogUtil.d("", e);
            return 0;
        }
    }

    /**
     * Counts from 1 to 99 are shown as digits, 100 or more as the "···" marker, and 0 or negative
     * gives null. For example, 42 gives "42" and 250 gives "···".
     */
    public static String formatUnreadCount(int c) {
        if (c > 0 && c < 100) {
            return String.valueOf(c);
        } else if (c >= 100) {
            return "···";
        }
        return null;
    }

    /**
     * True only for a non-null key starting with the lowercase prefix "bl"; "BLx" and null give
     * false.
     */
    public static boolean isBlacklistKey(String key) {
        return key != null && key.startsWith("bl");
    }

    /**
     * Upserts users from the server list into the store. Each member is looked up by member id,
     * created when absent, then given the chat id, nick and photo and marked with isConttacts 1
     * for the white list or 2 for the black list. The black list is written after the white list,
     * so a member in both ends up marked 2. Finally, a null recommend list is replaced with an
     * empty one before saving.
     */
    public static void syncImUserList(Context context, ImUserListParseBean listParseBean) {
        if (listParseBean != null && listParseBean.list != null && listParseBean.list.white != null) {
            ArrayList<ImUserListParseBean.Member> blacklist = listParseBean.list.black;
        }

        try {

            ChatUserStore db = getUserDb(context);
            if (listParseBean != null && listParseBean.list != null && listParseBean.list.white != null && !listParseBean.list.white
                    .isEmpty()) {
                for (ImUserListParseBean.Member member : listParseBean.list.white) {
                    // With a null store no users are written, but the recommend list below is
                    // still saved.
                    if (db != null) {
                        ChatUser user = db.getByUserId(member.memberid);
                        if (user == null) {
                            user = new ChatUser();
                            user.setUserId(member.memberid);
                        }
                        user.setHuanxinId(member.imid);
                        user.setNick(member.nick);
                        user.setHeadIcon(member.photo);
                        user.setIsConttacts(1);
                        db.save(user);
                    }

                }
            }
            if (listParseBean != null && listParseBean.list != null && listParseBean.list.black != null && !listParseBean.list.black
                    .isEmpty()) {
                for (ImUserListParseBean.Member member : listParseBean.list.black) {
                    if (db != null) {
                        ChatUser user = db.getByUserId(member.memberid);
                        if (user == null) {
                            user = new ChatUser();
                            user.setUserId(member.memberid);
                        }
                        user.setHuanxinId(member.imid);
                        user.setNick(member.nick);
                        user.setHeadIcon(member.photo);
                        user.setIsConttacts(2);
                        db.save(user);
                    }

                }
            }
            // Any exception in the steps above is caught below and logged. A failure therefore
            // stops the remaining steps without reaching the caller.
            if (listParseBean.recom == null) {
                listParseBean.recom = new ArrayList<>();
            }
            RecommendUtil.saveRecommendList(listParseBean.recom);
        } catch (Exception e1) {
            LogUtil.d("", e1);
        }
    }

    /** Makes sure the chat connection is signed in (signs in with the stored chat account when it is not). */
    public static void checkLogin(Context context) {
        ensureLogin(context);
    }
}
