/*
 * Runs one chat screen on the Easemob SDK, for a single user or a group keyed by toHxId.
 * findViewById looks up the views; setListener registers the SDK listener, two ordered receipt
 * broadcasts and the input and list listeners; processBiz reads the intent, opens the
 * EMConversation, builds the ChatMessageAdapter and restores the draft, and the listeners use the
 * views and adapter these steps create. Incoming messages and receipts arrive through the SDK
 * listener, the EventBus onEvent methods and the receivers, which mark the conversation and post
 * list redraws to the UI thread. Outgoing text, camera or album pictures and hold-to-talk voice
 * clips become EMMessage objects that get sender attributes, are added to the conversation and,
 * when a matching contact was found, are also sent through ManagerAppState. Pressing back saves
 * the draft and a result, and onDestroy undoes the registrations.
 */
package easemob.ext.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.Image;
import com.ralvodor.chat.ChatManager;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.ChatSendEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.FinishEvent;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.ChatHelper2;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.mediathum.MediaLoader;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.module.chatting.draft.ChatDraftStore;
import com.ralvodor.module.chatting.liaoliao.view.ChattingInputView;
import com.ralvodor.module.chatting.menu.item.ImMenuItem;
import com.ralvodor.parseBean.HuanxinVipParseBean;
import com.ralvodor.parseBean.MemberImidParseBean;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.sharelibrary.bean.semantic.SemanticAnswer;
import com.ralvodor.sharelibrary.event.ChatCloseEvent;
import com.ralvodor.sharelibrary.tree.menu.ChattingIpMenuItem_parcel;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.activity.ChattingForwardAty;
import com.ralvodor.teacher.activity.ChattingMoreActivity;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.JsonObjectCallback;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengEventTracker;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.GroupReomveListener;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.VoiceRecorder;
import com.manager_app.ImmsgEvent;
import com.manager_app.ManagerAppState;
import com.manager_app.bean.ContactInfoParseBean;
import com.manager_app.bean.ImmsgBean;

import app.data.prefs.SharedPrefs;
import easemob.ext.adapter.ChatMessageAdapter;
import easemob.ext.adapter.ExtChatState;
import easemob.ext.util.LocalImageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the back and More buttons, and as the adapter's callback,
 * through which a satisfaction rating arrives in doEnquiry.
 */
public class ChattingActivity extends ChattingBaseActivity implements View.OnClickListener, ChatMessageAdapter.AdapterCallback {

    /**
     * processBiz reads a group id for any chat type other than CHATTYPE_SINGLE, while the senders
     * mark a message as a group chat only when the type equals CHATTYPE_GROUP.
     */
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    private static final int CHAT_TYPE_GROUP_ALIAS = 2;// 群组别名
    private static final int RECORD_MODE_HOLD = 4;

    /**
     * 拍照的请求码
     */
    public static final int REQUEST_CODE_CAMERA = 18;

    // 拍照返回的请求码
    private static final int REQUEST_CODE_TAKE_PHOTO = 1001;
    // 选择照片的请求吗
    private static final int REQUEST_CODE_SELECT_IMAGES = 1002;

    /**
     * Handed to the album picker as "select_image_max"; every picture picked there is later sent
     * as its own image message.
     */
    private static final int MAX_SELECT_IMAGE_COUNT = 9;

    /**
     * Two pull-to-refresh gestures this close together load only once: a refresh at 5000 ms
     * followed by one at 5800 ms gives a gap of 800, which is within 1000, so the second one just
     * stops the spinner.
     */
    private static final int REFRESH_INTERVAL_MS = 1000;

    /**
     * Static, so any holder of the class can set it; resendMessage reads it as a list position and
     * acts only when 0 <= resendPos < adapter count.
     */
    public static int resendPos;
    /**
     * Stays null when toHxId is empty or the SDK lookup throws; every sender and resendMessage
     * returns early in that case, so nothing is sent.
     */
    private EMConversation emConversation;
    private Context appContext;
    /**
     * A screen-dim wake lock, acquired when recording starts and released on finger up, on a
     * failed start and in onPause, each release guarded by isHeld.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Five microphone frames; voiceAnimHandler picks one from the recorder's level.
     */
    private Drawable[] recordAnimFrames;
    private ProgressBar recordProgress;

    /**
     * Built in findViewById around voiceAnimHandler, which receives its level messages; onPause
     * and the touch listener stop or discard through it.
     */
    private VoiceRecorder voiceRecorder;
    private ImageView micImage;
    private TextView recordingHintText;

    private MemberInfoParseBean memberInfoBean;
    /**
     * Taken from the "intent_mtype" extra and passed on unchanged to the More screen.
     */
    private String toMtype;

    // IM用户头像
    private String myAvatar;
    /**
     * Starts as the "toAvatar" extra; getToAvator fills it lazily from the user store, and in
     * customer-service chats each new message replaces it with the sender's photo.
     */
    private String toAvatar;

    /**
     * Result codes returned for REQUEST_CODE_CONTEXT_MENU; onActivityResult acts on copy, delete,
     * forward and resend.
     */
    public static final int RESULT_CODE_COPY = 1;
    public static final int RESULT_CODE_DELETE = 2;
    public static final int RESULT_CODE_FORWARD = 3;
    public static final int RESULT_CODE_OPEN = 4;
    public static final int RESULT_CODE_DWONLOAD = 5;
    public static final int RESULT_CODE_TO_CLOUD = 6;
    public static final int RESULT_CODE_EXIT_GROUP = 7;

    public static final int RESULT_CODE_RESENT = 8;

    /**
     * Request codes; a RESULT_OK answer for TEXT, VOICE, PICTURE, LOCATION, VIDEO or FILE makes
     * onActivityResult call resendMessage.
     */
    public static final int REQUEST_CODE_CONTEXT_MENU = 3;
    public static final int REQUEST_CODE_TEXT = 5;
    public static final int REQUEST_CODE_VOICE = 6;
    public static final int REQUEST_CODE_PICTURE = 7;
    public static final int REQUEST_CODE_LOCATION = 8;
    public static final int REQUEST_CODE_NET_DISK = 9;
    public static final int REQUEST_CODE_FILE = 10;
    public static final int REQUEST_CODE_COPY_AND_PASTE = 11;
    public static final int REQUEST_CODE_PICK_VIDEO = 12;
    public static final int REQUEST_CODE_DOWNLOAD_VIDEO = 13;
    public static final int REQUEST_CODE_VIDEO = 14;
    public static final int REQUEST_CODE_DOWNLOAD_VOICE = 15;
    public static final int REQUEST_CODE_SELECT_USER_CARD = 16;
    public static final int REQUEST_CODE_SEND_USER_CARD = 17;
    public static final int REQUEST_CODE_CLICK_DESTORY_IMG = 20;
    public static final int REQUEST_CODE_LOCAL = 19;
    public static final int REQUEST_CODE_GROUP_DETAIL = 21;
    public static final int REQUEST_CODE_CAMERA_VIDEO = 22;
    public static final int REQUEST_CODE_SELECT_VIDEO = 23;
    public static final int REQUEST_CODE_SELECT_FILE = 24;

    /**
     * The same name goes into SharedPrefs under "PIC_NAME", and onActivityResult rebuilds the
     * photo path from that saved value rather than from this field.
     */
    private String pictureName;

    public String playMsgId;

    private RefreshListView chatListView;
    private View recordingContainer;
    private Button rightButton;
    private View backButton;
    /**
     * CHATTYPE_SINGLE unless the intent says otherwise; it decides how toHxId is read, how older
     * pages are loaded and how the title is chosen.
     */
    private int chatType;
    private TextView titleText, newChatNumText;
    private ChattingInputView chattingInputView;
    /**
     * 倒序显示的每页的数量
     */
    private final int pageSize = 20;
    /**
     * Created in processBiz, and rebuilt when a screen returns result code 5001; refresh and
     * status calls that arrive before it exists are skipped.
     */
    private ChatMessageAdapter messageAdapter;

    /**
     * The other user's id in a single chat or the group id otherwise; it keys the conversation,
     * the draft, the SDK's current chat id and the receipt checks.
     */
    private String toHxId;
    private String toName;
    private EMGroup emGroup;
    /**
     * Taken from the intent; when empty it is filled from the member lookup's memberid, and while
     * it stays empty the More button does nothing.
     */
    private String targetId;
    /**
     * Decided once in processBiz; it hides More, fixes the title, disables the input menu and adds
     * the "weichat" attribute to outgoing messages.
     */
    private boolean isCustomerService;
    /**
     * Filled by the customer-service request when its reply arrives; until then the visitor
     * description reads "无" and no agentUsername is added.
     */
    private String customerId;
    private String openId;
    /**
     * Set in processBiz and cleared in onDestroy, so it is null whenever no chat screen is set up.
     */
    public static ChattingActivity activityInstance;

    /**
     * The first contact in ManagerAppState.contactMap whose imid equals the conversation's user
     * name; while non-null, each text, picture or voice clip sent is also sent through
     * ManagerAppState.sendImmsg.
     */
    private ContactInfoParseBean.ContactInfoData contactInfo;

    /**
     * Time of the last pull-to-refresh that actually loaded, used for the REFRESH_INTERVAL_MS
     * check.
     */
    private long lastRefreshTime = 0L;

    /**
     * The user's own photo, read once from SharedPrefs "photo" in processBiz.
     */
    public String getMyavator() {
        return myAvatar;
    }

    /**
     * Computed lazily: an empty toAvatar is filled from the stored ChatUser's head icon, and for
     * the service account with no icon the hx id itself becomes the avatar value; the result is
     * cached in toAvatar.
     */
    public String getToAvator() {
        if (TextUtils.isEmpty(toAvatar)) {
            ChatUserStore chatUserStore = ChatHelper2.getInstance().getUserStore(this);
            if (chatUserStore != null && !TextUtils.isEmpty(toHxId)) {
                ChatUser chatUser = chatUserStore.getUser(toHxId);
                if (chatUser != null) {
                    toAvatar = chatUser.getHeadIcon();
                }
                if (ChatHelper2.getInstance().getServiceHxId().equals(toHxId) && TextUtils.isEmpty(toAvatar)) {
                    toAvatar = toHxId;
                }
            }
        }
        return toAvatar;
    }

    public String getToHxId() {
        return toHxId;
    }

    public String getToMtype() {
        return toMtype;
    }

    /**
     * 消息已读回执
     */
    private BroadcastReceiver ackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // These receivers are registered for ordered broadcasts, so aborting stops the read
            // receipt from reaching receivers of lower priority.
            abortBroadcast();
            String msgId = intent.getStringExtra("msgid");
            String from = intent.getStringExtra("from");
            // The conversation is looked up by the sender, not by toHxId, so a receipt for another
            // chat still sets its message's flag; only a receipt from this chat redraws the list.
            EMConversation conversation = EMChatManager.getInstance().getConversation(from);
            if (conversation != null) {
                EMMessage message = conversation.getMessage(msgId);
                if (message != null) {
                    message.isAcked = true;
                }
            }
            if (ClickGuard.isEqual(from, toHxId)) {
                refreshMessages();
            }
        }
    };

    /**
     * 消息送达回执
     */
    private BroadcastReceiver deliveryAckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Works like the read-receipt receiver, but sets isDelivered; it is registered with
            // priority 5 against 3 for read receipts.
            abortBroadcast();
            String msgId = intent.getStringExtra("msgid");
            String from = intent.getStringExtra("from");
            EMConversation conversation = EMChatManager.getInstance().getConversation(from);
            if (conversation != null) {
                EMMessage message = conversation.getMessage(msgId);
                if (message != null) {
                    message.isDelivered = true;
                }
            }
            if (ClickGuard.isEqual(from, toHxId)) {
                refreshMessages();
            }
        }
    };

    /**
     * Set from the "H5_MANAGER_FORWARD_CONTENT" extra; the first text sent clears it and posts one
     * ImmsgEvent with code 200 for this chat.
     */
    public boolean isForwardContent;

    /**
     * 收到新消息或消息回执
     *
     * @param event
     */
    public void onEvent(ChatNewMessageEvent event) {
        // Handles new messages and receipts posted on the EventBus; an event without an SDK
        // notifier event is ignored.
        EMNotifierEvent emNotifierEvent = event.getEMNotifierEvent();
        // * 为空的时候什么都不做
        if (emNotifierEvent == null) {
            return;
        }
        switch (emNotifierEvent.getEvent()) {
            case EventNewMessage:
                EMMessage message = (EMMessage) emNotifierEvent.getData();
                String username;
                // Group and chat-room messages are keyed by their recipient, the group, and single
                // chats by their sender; a message from user A to group G gives G, which is then
                // compared with toHxId.
                if (message.getChatType() == EMMessage.ChatType.GroupChat || message.getChatType() == EMMessage.ChatType.ChatRoom) {
                    username = message.getTo();
                } else {
                    username = message.getFrom();
                }
                LogUtil.info(String.format("from=%s,to=%s,getToHxId()=%s", message.getFrom(),message.getTo(), getToHxId()));
                // A message for this chat redraws the list; one for another chat only resets this
                // conversation's unread count, on the UI thread because that touches the
                // conversation.
                if (username.equals(getToHxId())) {
                    refreshMessages();
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            clearUnreadCount();
                        }
                    });
                }
                break;
            // Receipts and offline messages only redraw message states, which costs less than
            // reloading the list.
            case EventDeliveryAck:
            case EventReadAck:
                // 发送消息被送出或者读取成功
                refreshMessageStatus();
                break;
            case EventOfflineMessage:
                refreshMessageStatus();
                break;
            default:
                break;
        }
    }

    public void onEvent(ChatCloseEvent event) {
        finish();
    }

    /**
     * 刷新消息列表
     */
    private void refreshMessages() {
        // May be called from a broadcast or an SDK thread, so the redraw is posted to the UI
        // thread.
        if (messageAdapter == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                messageAdapter.refreshList();
            }
        });
    }

    private void refreshMessageStatus() {
        if (messageAdapter == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                messageAdapter.notifyMessageStatus();
            }
        });
    }


    /**
     * 推送更新头像和昵称
     *
     * @param event
     */
    public void onEvent(ChatContactEvent event) {
        // Takes the name in the order note, then nick, then name: with an empty note and nick
        // "Amy" the title becomes "Amy"; only an update for toHxId changes the title, but states
        // are redrawn for any update.
        MemberInfoParseBean bean = event.getMemberInfo();
        if (bean != null && bean.data != null) {
            if (toHxId != null && toHxId.equals(bean.data.imid)) {
                toName = TextUtils.isEmpty(bean.data.note) ? TextUtils.isEmpty(bean.data.nick) ? bean.data.name : bean.data.nick : bean.data.note;
                setTitleText(toName);
            }
        }
        messageAdapter.notifyMessageStatus();
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while a voice clip is being recorded, so back or More cannot end the
        // screen in the middle of a recording.
        if (voiceRecorder != null && voiceRecorder.isRecording()) {
            LogUtil.info("正在录音，点击操作无效");
            return;
        }
        Intent intent = new Intent();
        switch (v.getId()) {
            case com.ralvodor.teacher.R.id.img_back:
                saveDraftAndExit();
                break;
            // 更多按钮(区分群组，个人)
            case com.ralvodor.teacher.R.id.right_btn:
                // More opens only once targetId is known, either from the intent or from the
                // member lookup.
                if (!TextUtils.isEmpty(targetId)) {
                    intent.setClass(this, ChattingMoreActivity.class);
                    intent.putExtra("targetid", targetId);
                    intent.putExtra("hxUsername", toHxId);
                    // The bean read in processBiz with getSerializableExtra is passed on here as a
                    // Parcelable, so it must implement both.
                    intent.putExtra("MemberInfoParseBean", (android.os.Parcelable) memberInfoBean);
                    intent.putExtra("intent_mtype", getToMtype());
                    startActivityForResult(intent, 888);
                    // 采集聊天更多按钮点击事件
                    UmengEventTracker.getInstance().trackChatDetail(this, 2);
                }
                break;
        }
    }

    /**
     * Shared by the back button and onBackPressed: saves whatever is in the input box as this
     * chat's draft, posts ChatSendEvent 999 only if something was sent, and returns RESULT_OK with
     * the hasSentChatData flag.
     */
    private void saveDraftAndExit() {
        ChatDraftStore.saveDraft(toHxId, chattingInputView.getInputText());
        Intent intent = new Intent();
        intent.putExtra("hasSentChatData", hasSentChatData);
        if (hasSentChatData) {
            EventBus.post(new ChatSendEvent(999, intent));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void setListener() {
        // Paired with the unregister calls in onDestroy; the SDK listener and both receivers live
        // as long as the screen does.
        EMChatManager.getInstance().registerEventListener(chatListener);

        // 注册一个ack回执消息的BroadcastReceiver
        IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getAckMessageBroadcastAction());
        // Priority ranks these receivers against other receivers of the same action; since both
        // receivers abort, lower-ranked ones never see the broadcast.
        ackMessageIntentFilter.setPriority(3);
        registerReceiver(ackReceiver, ackMessageIntentFilter);

        // 注册一个送达回执的BroadcastReceiver
        IntentFilter deliveryAckMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getDeliveryAckMessageBroadcastAction());
        deliveryAckMessageIntentFilter.setPriority(5);
        registerReceiver(deliveryAckReceiver, deliveryAckMessageIntentFilter);

        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // 按住说话监听
        chattingInputView.setVoiceTouchListener(new VoiceTouchListener(chattingInputView.getVoiceButton()));
        chattingInputView.setInputCallback(new ChatInputListener());

        // Lets the input view work with the message list, whose touches are handled below.
        chattingInputView.bindListView(chatListView);

        chatListView.setRefreshListener(new RefreshListView.RefreshListener() {

            @Override
            public void onRefresh() {
                // Math.abs also treats a clock moved backwards as a recent refresh, and a repeat
                // within the interval only stops the spinner.
                if (Math.abs(System.currentTimeMillis() - lastRefreshTime) <= REFRESH_INTERVAL_MS) {
                    chatListView.stopRefresh();
                    return;
                }
                lastRefreshTime = System.currentTimeMillis();

                final List<EMMessage> messages;
                try {
                    if (chatType == CHATTYPE_SINGLE) // 单聊
                    {
                        // Older messages are loaded from the database starting before the first
                        // message in the list; any exception, such as from an empty list or a null
                        // conversation, just stops the spinner.
                        messages = emConversation.loadMoreMsgFromDB(messageAdapter.getMessage(0).getMsgId(), pageSize);
                    } else {
                        messages = emConversation.loadMoreGroupMsgFromDB(messageAdapter.getMessage(0).getMsgId(), pageSize);
                    }
                } catch (Exception e1) {
                    LogUtil.warn("", e1);

                    chatListView.stopRefresh();
                    return;
                }

                final int count = messages.size();

                // The result is shown after 800 ms: the spinner stops, a non-empty page redraws
                // the list, and a page shorter than pageSize (20) ends pulling, so 13 messages
                // disable further refresh while exactly 20 keep it.
                chatListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        chatListView.stopRefresh();
                        if (count != 0) {
                            messageAdapter.refreshList();

                        }

                        if (count != pageSize) {
                            chatListView.setPullRefreshEnable(false);
                        }

                        LogUtil.info(currentPageName, "onRefresh(),messages.size()=" + count);
                    }
                }, 800);
            }

            @Override
            public void onLoadMore() {
            }
        });

        chatListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list closes the input panel; returning false lets the list
                // still scroll.
                chattingInputView.hideInputPanel();
                return false;
            }
        });
    }

    /**
     * 根据imid获得头像，昵称
     */
    private void requestMemberImid(String imid) {
        // Asks for the chat partner's profile without a loading dialog; the reply goes to
        // memberImidCallback, which only handles the teacher_member_imid request.
        RequestParams rp = new RequestParams();
        rp.setShowLoading(false);
        rp.put("imid", imid);
        HttpManager.getInstance().requestServer3Get(com.ralvodor.teacher.R.string.teacher_member_imid, rp, memberImidCallback);
    }

    @Override
    protected void loadLayout() {
        setContentView(com.ralvodor.teacher.R.layout.chatting_activity);
        // appContext is the activity itself; MyChatListener later passes it to the user lookup.
        appContext = this;
    }

    @Override
    protected void findViewById() {
        backButton = findViewById(com.ralvodor.teacher.R.id.img_back);
        titleText = (TextView) findViewById(com.ralvodor.wallet.R.id.title_bar_center_text);
        rightButton = (Button) findViewById(com.ralvodor.teacher.R.id.right_btn);
        newChatNumText = (TextView) findViewById(com.ralvodor.teacher.R.id.newChatNum);

        chatListView = (RefreshListView) findViewById(com.ralvodor.teacher.R.id.list_chat);
        recordingContainer = findViewById(com.ralvodor.teacher.R.id.recording_container);
        micImage = (ImageView) findViewById(com.ralvodor.teacher.R.id.mic_image);
        recordingHintText = (TextView) findViewById(com.ralvodor.teacher.R.id.recording_hint);
        recordProgress = (ProgressBar) findViewById(com.ralvodor.teacher.R.id.record_progress);

        chattingInputView = (ChattingInputView) findViewById(com.ralvodor.teacher.R.id.rel_bottom);

        // Five frames, so voiceAnimHandler folds levels 0 to 9 onto them, two levels per frame.
        recordAnimFrames = new Drawable[5];
        recordAnimFrames[0] = getResources().getDrawable(com.ralvodor.teacher.R.drawable.record_animate_01);
        recordAnimFrames[1] = getResources().getDrawable(com.ralvodor.teacher.R.drawable.record_animate_02);
        recordAnimFrames[2] = getResources().getDrawable(com.ralvodor.teacher.R.drawable.record_animate_03);
        recordAnimFrames[3] = getResources().getDrawable(com.ralvodor.teacher.R.drawable.record_animate_04);
        recordAnimFrames[4] = getResources().getDrawable(com.ralvodor.teacher.R.drawable.record_animate_05);

        voiceRecorder = new VoiceRecorder(voiceAnimHandler);
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
            PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
    }

    /**
     * Bridges the input view to this screen: text goes to sendTextMessage, the menu offers album
     * and camera, and the image and menu callbacks do nothing here.
     */
    private class ChatInputListener implements ChattingInputView.InputCallback {

        @Override
        public void onSendText(String content) {
            sendTextMessage(content);
        }

        @Override
        public void onImageEdited(String photoPath, HashMap<Object, Object> imgParams) {
        }

        @Override
        public void onScrollToBottom() {
            // Scrolls to the last row, the newest message.
            chatListView.setSelection(chatListView.getCount() - 1);
        }

        @Override
        public void onImageSent() {
        }

        @Override
        public void onMenuHidden() {
        }

        @Override
        public List<ChattingIpMenuItem_parcel> getMenuItems() {
            // A new list is built on each call, with two entries of type 1: the album picker and
            // the camera.
            List<ChattingIpMenuItem_parcel> items = new ArrayList<>();
            items.add(new ImMenuItem("相册").setEnabled(true).setIcon(com.ralvodor.wallet.R.drawable.im_chat_take_album).setType(1).setClickCallback(new ChattingIpMenuItem_parcel.ClickCallback() {
                @Override
                public void onClick() {
                    openAlbumPicker();
                }
            }));
            items.add(new ImMenuItem("拍照片").setEnabled(true).setIcon(com.ralvodor.wallet.R.drawable.im_chat_take_photo).setType(1).setClickCallback(new ChattingIpMenuItem_parcel.ClickCallback() {
                @Override
                public void onClick() {
                    openCamera();
                }
            }));
            return items;
        }

        @Override
        public void onSemanticAnswer(SemanticAnswer answer) {

        }
    }

    @SuppressLint("HandlerLeak")
    private Handler voiceAnimHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            int level = msg.what;
            if (level < 0 || level >= recordAnimFrames.length * 2) {
                level = recordAnimFrames.length - 1;
            } else {
                level = level / 2;
            }
            micImage.setImageDrawable(recordAnimFrames[level]);
        }
    };

    @Override
    protected void processBiz() {
        ChatHelper.checkLogin(this);
        backButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(com.ralvodor.wallet.R.string.more);
        titleText.setVisibility(View.VISIBLE);
        recordingContainer.setVisibility(View.INVISIBLE);

        chatListView.setPullLoadEnable(false);
        chatListView.setPullRefreshEnable(true);

        activityInstance = this;
        // openId and myAvatar are read once here, while the message attributes read nick and photo
        // from SharedPrefs again on each send.
        openId = SharedPrefs.getString("openid", "");
        myAvatar = SharedPrefs.getString("photo", "");

        // 聊天参数
        Intent intent = getIntent();
        targetId = intent.getStringExtra(AppConstants.TARGET_ID_KEY);
        toAvatar = intent.getStringExtra("toAvatar");
        isForwardContent = intent.getBooleanExtra("H5_MANAGER_FORWARD_CONTENT", false);

        toMtype = intent.getStringExtra("intent_mtype");

        // 聊天信息
        chatType = intent.getIntExtra(AppConstants.CHAT_TYPE_KEY, CHATTYPE_SINGLE);
        // A single chat reads the user id and "showName"; a group chat reads the group id and
        // takes the title from the group the SDK holds locally.
        if (chatType == CHATTYPE_SINGLE) {
            toHxId = intent.getStringExtra(AppConstants.USER_ID_KEY);
            toName = intent.getStringExtra("showName");
            setTitleText(toName);
        } else {
            toHxId = intent.getStringExtra(AppConstants.GROUP_ID_KEY);
            emGroup = EMGroupManager.getInstance().getGroup(toHxId);
            setTitleText(emGroup.getGroupName());
        }
        // Tells ChatManager which chat is on screen; onDestroy sets it back to "".
        ChatManager.getInstance().setCurrentChatId(toHxId);

        // Customer-service chats hide More, use a fixed title and fetch the assigned agent; other
        // chats look up the partner's profile by hx id.
        isCustomerService = ChatHelper2.getInstance().isCustomerService(toHxId);
        if (isCustomerService) {
            rightButton.setVisibility(View.GONE);
            setTitleText(getString(com.ralvodor.teacher.R.string.online_kefu));
            requestCustomerService();
        } else {
            requestMemberImid(toHxId);
            rightButton.setVisibility(View.VISIBLE);
        }

        // Turning the menu off in customer-service chats removes the album and camera entries
        // there.
        chattingInputView.setMenuEnabled(!isCustomerService);

        chattingInputView.setInputMode(0);

        memberInfoBean = (MemberInfoParseBean) intent.getSerializableExtra("infoBean");
        // 获取此会话的所有消息
        try {
            // The conversation is opened only for a non-empty id; if the SDK throws, a reconnect
            // toast is shown and the conversation stays null.
            if (!TextUtils.isEmpty(toHxId)) {
                emConversation = EMChatManager.getInstance().getConversation(toHxId);

            }
        } catch (Exception e) {
            ToastUtils.show(com.ralvodor.teacher.R.string.chat_reconnect);
            LogUtil.warn("", e);
        }

        // Opening the chat marks its messages as read.
        clearUnreadCount();

        // The adapter is given the conversation even when it is null, and the first refreshList
        // fills the list before the target id is set.
        messageAdapter = new ChatMessageAdapter(this, toHxId, emConversation, chatType);
        messageAdapter.setCallback(this);
        messageAdapter.setCustomerService(isCustomerService);
        chatListView.setAdapter(messageAdapter);
        messageAdapter.refreshList();
        messageAdapter.setTargetId(targetId);
        if (emConversation != null) {
            // 查找当前会话对应的联系人信息
            if (ManagerAppState.getInstance().loaded) {
                SimpleArrayMap<String, ContactInfoParseBean.ContactInfoData> allAvatars = ManagerAppState
                        .getInstance().contactMap;
                int len = allAvatars.size();
                for (int i = 0; i < len; i++) {
                    ContactInfoParseBean.ContactInfoData chatUser = allAvatars.get(allAvatars.keyAt(i));
                    if (TextUtils.equals(chatUser.imid, emConversation.getUserName())) {
                        contactInfo = chatUser;
                        break;
                    }
                }
            }
        }

        /**
         * 检测聊天草稿
         */
        String editText = ChatDraftStore.getDraft(toHxId);
        // Restores the draft saved by saveDraftAndExit; an empty draft leaves the input box as it
        // is.
        if (!TextUtils.isEmpty(editText)) {
            chattingInputView.setInputText(editText);
        }

        LogUtil.debug("targetid=" + targetId + ",chatType=" + chatType + ",toChatUsername=" + toHxId + ",getMsgCount=" +
                    (emConversation == null ? 0 : emConversation.getMsgCount()));
        // 选择别人的消息，点击消息列表的转发
        String forId = this.getIntent().getStringExtra("forward_msg_id");
        // When opened with "forward_msg_id", that message is sent again into this chat at once.
        if (forId != null) {
            forwardMessage(forId);
        }
        handleShareData();

        backButton.postDelayed(new Runnable() {

            @Override
            public void run() {
                EventBus.post(new FinishEvent());
            }
        }, 200);
    }

    private void requestCustomerService() {
        // Only a logged-in user gets an agent; customerId is set when the reply parses and carries
        // a customer.
        if (!LoginHelper.isLoggedIn()) {
            return;
        }
        RequestParams requestParams = new RequestParams();
        HttpManager.getInstance().requestServer3Get(com.ralvodor.teacher.R.string.teacher_huanxinvip_getCustomer, requestParams,
                                                    new HttpCallback() {

                                                        @Override
                                                        public void onSuccess(int statudCode, String result) {
                                                            HuanxinVipParseBean bean = GsonUtil.fromJson(result, HuanxinVipParseBean.class);
                                                            if (bean != null && bean.customer != null)

                                                            {
                                                                customerId = bean.customer.customer;
                                                            }
                                                        }
                                                    });
    }

    private void handleShareData() {
        // Sends shared text as a message at once: "contentString" is used first, and if empty the
        // CONTENT_KEY value, so {"contentString": "", CONTENT_KEY: "hi"} sends "hi"; without the
        // map nothing happens.
        HashMap<String, String> shareMap = (HashMap<String, String>) getIntent().getSerializableExtra(AppConstants.MAP_PARAMS_KEY);
        LogUtil.verbose("自定义的分享,shareMap=" + shareMap);
        if (shareMap != null) {
            String content = shareMap.get("contentString");
            if (TextUtils.isEmpty(content)) {
                content = shareMap.get(AppConstants.CONTENT_KEY);
            }
            if (!TextUtils.isEmpty(content)) {
                sendTextMessage(content);
            }
        }
    }

    /**
     * 设置标题
     *
     * @param text
     */
    private void setTitleText(String text) {
        titleText.setText(text);
    }

    /**
     * 清空当前会话的未读数
     */
    private void clearUnreadCount() {
        // Resets the unread count of this conversation only, and does nothing while none is open.
        if (emConversation != null) {
            emConversation.resetUnsetMsgCount();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (ExtChatState.isPlaying && ExtChatState.playingItem != null) {
            ExtChatState.playingItem.stop();
        }
        try {
            // 停止录音
            if (voiceRecorder.isRecording()) {
                voiceRecorder.discardRecording();
                recordingContainer.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The same chat, matched on the "userId" extra, stays open with its unread count cleared;
        // any other intent closes this screen and starts a new one with that intent.
        final String newuserId = intent.getStringExtra("userId");
        if (toHxId.equals(newuserId)) {
            clearUnreadCount();
            super.onNewIntent(intent);
        } else {
            finish();
            IntentUtils.startActivity(this, intent);
        }
    }

    /**
     * Set by text and image sends; saveDraftAndExit reports it and posts ChatSendEvent only when
     * it is true.
     */
    private boolean hasSentChatData = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_TAKE_PHOTO) {// 拍照
            // The photo path is rebuilt from the name saved under "PIC_NAME" in openCamera; only
            // an existing file is scanned into the media store and sent.
            final String imgpath = StorageUtils.getPhotoDir() + "/" + SharedPrefs.getString("PIC_NAME", "");
            File file = new File(imgpath);
            if (file.exists()) {
                StorageUtils.scanFile(imgpath, getApplicationContext());
                sendImageMessage(file.getAbsolutePath());
            }
            LogUtil.info(currentPageName, "file.exists()=" + file.exists() + " " + file);
        } else if (requestCode == REQUEST_CODE_SELECT_IMAGES && data != null) {// 选择已有的图片
            ArrayList<Image> exists;
            exists = (ArrayList<Image>) data.getSerializableExtra("selectImages");
            if (exists != null && exists.size() > 0) {
                selectedImages.clear();
                for (Image image : exists) {
                    if (new File(image.path).exists()) {
                        selectedImages.add(image);
                        sendImageMessage(image.path);
                        LogUtil.verbose(currentPageName, image.path + " EXIST");
                    } else {
                        LogUtil.error(currentPageName, image.path + " NOT EXIST");
                    }
                }
            }
        } else if (resultCode == 5001) {
            messageAdapter = new ChatMessageAdapter(this, toHxId, emConversation, chatType);
            messageAdapter.setCallback(this);
            chatListView.setAdapter(messageAdapter);
            messageAdapter.refreshList();
            messageAdapter.setTargetId(targetId);
        }
        if (requestCode == REQUEST_CODE_CONTEXT_MENU) {
            switch (resultCode) {
                case RESULT_CODE_COPY: // 复制消息
                    // Copy reads the message at the returned position as a text body.
                    final EMMessage copyMsg = messageAdapter.getMessage(data.getIntExtra("position", -1));
                    AppUtils.copyText2(((TextMessageBody) copyMsg.getBody()).getMessage(), getApplicationContext());
                    break;
                case RESULT_CODE_DELETE: // 删除消息
                    final EMMessage deleteMsg = messageAdapter.getMessage(data.getIntExtra("position", -1));
                    if (emConversation != null) {
                        emConversation.removeMessage(deleteMsg.getMsgId());
                    }
                    // After deleting by message id, the row before the returned position is
                    // redrawn: position 5 gives refreshSelect(4); without a position the adapter
                    // count is used, giving its last row.
                    messageAdapter.refreshSelect(data.getIntExtra("position", messageAdapter.getCount()) - 1);
                    break;
                case RESULT_CODE_FORWARD: // 转发消息
                    // Forward opens the forward screen with the message id and any "extUrl"
                    // returned by the menu.
                    EMMessage forMsg = messageAdapter.getMessage(data.getIntExtra("position", 0));
                    Intent intent = new Intent(ChattingActivity.this, ChattingForwardAty.class);
                    intent.putExtra("forward_msg_id", forMsg.getMsgId());
                    intent.putExtra("extUrl", data.getStringExtra("extUrl"));
                    IntentUtils.startActivity(ChattingActivity.this, intent);
                    break;
                case RESULT_CODE_RESENT:// 重发
                    resendMessage();
                    break;
                default:
                    break;
            }
        }
        // These request codes all lead to resendMessage, which works on the static resendPos.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_TEXT) {
                resendMessage();
            } else if (requestCode == REQUEST_CODE_VOICE) {
                resendMessage();
            } else if (requestCode == REQUEST_CODE_PICTURE) {
                resendMessage();
            } else if (requestCode == REQUEST_CODE_LOCATION) {
                resendMessage();
            } else if (requestCode == REQUEST_CODE_VIDEO || requestCode == REQUEST_CODE_FILE) {
                resendMessage();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through saveDraftAndExit instead of super, so the draft and result are set
        // before finishing.
        saveDraftAndExit();
    }

    /**
     * 监听新消息
     */
    private EMEventListener chatListener = new MyChatListener();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityInstance = null;
        unregisterReceiver(ackReceiver);
        unregisterReceiver(deliveryAckReceiver);
        EMChatManager.getInstance().unregisterEventListener(chatListener);
        ChatManager.getInstance().setCurrentChatId("");
    }

    /**
     * Receives SDK events, keeps only new messages and posts itself to the UI thread, where it
     * refreshes title, list and unread count; any new message does this, whichever chat it belongs
     * to.
     */
    private class MyChatListener implements EMEventListener, Runnable {

        @Override
        public void onEvent(EMNotifierEvent event) {
            if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage) {
                // In customer-service chats the sender's photo and nick replace toAvatar and
                // toName before the title refresh.
                if (isCustomerService) {
                    EMMessage message = (EMMessage) event.getData();
                    ChatUser user = ChatHelper2.getInstance().getUser(appContext, message);
                    if (user != null) {
                        toAvatar = user.getPhoto();
                        toName = user.getNick();
                    }
                }
                ChattingActivity.this.runOnUiThread(this);
            }
        }

        @Override
        public void run() {
            refreshTitleBar();
            messageAdapter.refreshList();
            clearUnreadCount();
        }
    }

    private void openCamera() {
        // Without camera permission it only asks for it; the user has to tap again once it is
        // granted.
        if (!checkPermission(Manifest.permission.CAMERA)) {
            requestPermissionIfNecessary(Manifest.permission.CAMERA, getString(com.ralvodor.teacher.R.string.camera_premissions), com.ralvodor.teacher.R.string.need_camera_sdk_premissions);
            return;
        }
        // The file name is the current time in milliseconds plus ".jpg", saved to SharedPrefs so
        // the result handler can find the file.
        pictureName = (System.currentTimeMillis() + ".jpg");
        SharedPrefs.putString("PIC_NAME", pictureName);
        Uri uri = AppUtils2.getUriForFile(this, new File(StorageUtils.getPhotoDir(), pictureName));
        Intent takeimg = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takeimg.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera app writes into this app's file through the Uri, so read and write access to
        // it is granted with the intent.
        takeimg.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(takeimg, REQUEST_CODE_TAKE_PHOTO);
    }

    /**
     * 已选中的图片
     */
    private ArrayList<Image> selectedImages = new ArrayList<Image>();

    /**
     * 打开相册选择
     */
    private void openAlbumPicker() {
        // Clears the previous selection and resets the media loader before the picker opens, so
        // old picks are not sent again.
        selectedImages.clear();
        MediaLoader.getInstance().reset();
        Intent intent = new Intent();
        intent.setClass(this, MediaSelectActivity.class);
        intent.putExtra("select_mode", 0);
        intent.putExtra("select_image_max", MAX_SELECT_IMAGE_COUNT);
        startActivityForResult(intent, REQUEST_CODE_SELECT_IMAGES);
    }

    /**
     * 发送文本消息
     *
     * @param content message content
     */
    private void sendTextMessage(String content) {
        // Plain text goes out with no callback, so no rating fields are added.
        sendTextWithCallback(content, null);
    }

    /**
     * When ctrlType is given, it may add fields to the "weichat" attribute before that is
     * attached; with no conversation open nothing is sent and the input box keeps its text.
     */
    private void sendTextWithCallback(String content, final JsonObjectCallback<JSONObject> ctrlType) {
        if (emConversation == null) {
            return;
        }

        hasSentChatData = true;
        ChatHelper.checkLogin(this);
        // create a message
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        if (chatType == CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }

        message.setReceipt(toHxId);
        // add message body
        TextMessageBody txtBody = new TextMessageBody(content);
        message.addBody(txtBody);
        // Attributes are added before addMessage, so the stored message carries them.
        addCustomerServiceAttributes(message, ctrlType);
        emConversation.addMessage(message);

        messageAdapter.refreshList();
        chattingInputView.setInputText("");
        setResult(RESULT_OK);
        LogUtil.debug("发送成功！" + contactInfo);

        // Text is sent through ManagerAppState at once, since its content is known before the SDK
        // sends it.
        if (contactInfo != null) {
            ImmsgBean immsgBean = new ImmsgBean();
            ManagerAppState.getInstance().sendImmsg(contactInfo.kid, contactInfo.imid, GsonUtil.toJson(immsgBean.getTxtContent(txtBody.getMessage())));
        }

        // One-shot: only the first text after opening with the forward flag posts the ImmsgEvent.
        if (isForwardContent) {
            isForwardContent = false;
            ImmsgEvent event = new ImmsgEvent(0);
            event.code = 200;
            event.hxId = toHxId;
            EventBus.post(event);
        }
    }

    /**
     * Adds the sender attributes without any rating callback.
     */
    private void addCommonAttributes(EMMessage message) {
        addCustomerServiceAttributes(message, null);
    }

    private void addCustomerServiceAttributes(EMMessage message, JsonObjectCallback<JSONObject> ctrlType) {
        // hx_openid is set only when present, while nick and avatar are always set, read from
        // SharedPrefs at send time and empty if never stored.
        if (!TextUtils.isEmpty(openId)) {
            message.setAttribute("hx_openid", openId);
        }
        message.setAttribute("hx_nick", SharedPrefs.getString("userName", ""));
        message.setAttribute("hx_avtar", SharedPrefs.getString("photo", ""));

        // Customer-service messages also carry a "weichat" object: visitor name and phone when
        // logged in, a description with the app version, OS release and model, and agentUsername
        // once customerId is known.
        if (isCustomerService) {
            // 针对客服数据，分用户
            JSONObject weichatObject = new JSONObject();
            JSONObject visitorObject = new JSONObject();
            try {
                if (LoginHelper.isLoggedIn()) {
                    visitorObject.put("userNickname", SharedPrefs.getString("userName", ""));
                    visitorObject.put("phone", SharedPrefs.getString("mobile", ""));
                }
                // The "有" or "无" in the description tells whether an agent id has arrived; before
                // the reply it is "无".
                visitorObject.put("description",
                                  String.format("Android 老师版 %s专属客服 示例%s 系统%s %s", TextUtils.isEmpty(customerId) ? "无" : "有", AppUtils2.getVersionName(this),
                                                Build.VERSION.RELEASE, Build.MODEL));

                weichatObject.put("visitor", visitorObject);
                if (!TextUtils.isEmpty(customerId)) {
                    weichatObject.put("agentUsername", customerId);
                }
                // The callback edits the same JSONObject before it is attached, so its fields go
                // out with the message; outside customer-service chats the callback is never
                // called.
                if (ctrlType != null) {
                    ctrlType.onSuccess(weichatObject);
                }
                message.setAttribute("weichat", weichatObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送图片消息
     */
    private void sendImageMessage(final String imagePath) {
        // Builds an image message from the file path; with no conversation open nothing is sent.
        if (emConversation == null) {
            return;
        }

        hasSentChatData = true;
        ChatHelper.checkLogin(this);
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        if (chatType == CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }

        message.setReceipt(toHxId);
        // Image and voice messages carry the same sender attributes as text.
        addCommonAttributes(message);

        final ImageMessageBody body = new ImageMessageBody(new File(imagePath));
        LogUtil.info("picPath", imagePath);

        message.addBody(body);
        emConversation.addMessage(message);
        messageAdapter.refreshList();

        setResult(RESULT_OK);
        LogUtil.debug("发送成功！" + contactInfo);
        if (contactInfo != null) {
            // sent now, not when its row is drawn: its link, secret and size are known only once it is sent
            messageAdapter.send(message, new Runnable() {
                @Override
                public void run() {
                    ImmsgBean immsgBean = new ImmsgBean();
                    ManagerAppState.getInstance().sendImmsg(contactInfo.kid, contactInfo.imid,
                                          GsonUtil.toJson(immsgBean.getImgContent(body.getRemoteUrl(), body.getFileName(), body.getSecret(),
                                                                             new ImmsgBean.ImgSize(String.valueOf(body.getWidth()), String.valueOf(body.getHeight())))));
                }
            });
        }
    }

    /**
     * 发送语音消息
     *  @param filePath
     * @param fileName
     * @param length
     * @param isResend
     */
    private void sendVoiceMessage(final String filePath, String fileName, String length, boolean isResend) {
        // A missing file or no open conversation sends nothing; any other error while building the
        // message is only printed.
        if (emConversation == null) {
            return;
        }

        if (!(new File(filePath).exists())) {
            return;
        }
        try {

            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
            if (chatType == CHATTYPE_GROUP) {
                message.setChatType(EMMessage.ChatType.GroupChat);
            }
            message.setReceipt(toHxId);
            addCommonAttributes(message);
            // The length arrives as a string, here from Integer.toString in stopAndSendRecording,
            // and is turned back into an int for the voice body.
            int len = ColorUtils.toInt(length);
            final VoiceMessageBody body = new VoiceMessageBody(new File(filePath), len);
            message.addBody(body);
            emConversation.addMessage(message);
            messageAdapter.refreshList();

            setResult(RESULT_OK);
            if (contactInfo != null) {
                // sent now, as the picture is
                messageAdapter.send(message, new Runnable() {
                    @Override
                    public void run() {
                        ImmsgBean immsgBean = new ImmsgBean();
                        ManagerAppState.getInstance().sendImmsg(contactInfo.kid, contactInfo.imid,
                                              GsonUtil.toJson(immsgBean.getVoiceContent(body.getRemoteUrl(), body.getFileName(), body.getSecret(),
                                                                                   String.valueOf(body.getLength()))));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 转发消息
     *
     * @param forward_msg_id
     */
    protected void forwardMessage(String forward_msg_id) {
        // Only image and text messages are forwarded; other types and an unknown id do nothing.
        final EMMessage forwardMsg = EMChatManager.getInstance().getMessage(forward_msg_id);
        if (forwardMsg != null) {

            switch (forwardMsg.getType()) {
                case IMAGE: {
                    String imgpath = ((ImageMessageBody) forwardMsg.getBody()).getLocalUrl();
                    if (imgpath != null) {
                        // A local image file that no longer exists is looked up again through
                        // LocalImageHelper before sending.
                        if (!new File(imgpath).exists()) {
                            imgpath = LocalImageHelper.getLocalPath(imgpath);
                        }
                        sendImageMessage(imgpath);
                    }
                    break;
                }
                case TXT: {
                    String text = ((TextMessageBody) forwardMsg.getBody()).getMessage();
                    // An "extUrl" extra replaces the original text when present.
                    final String extUrl = getIntent().getStringExtra("extUrl");
                    sendTextMessage(TextUtils.isEmpty(extUrl) ? text : extUrl);
                    break;
                }
                default:
                    break;
            }

        }
    }

    /**
     * 重发消息
     */
    private void resendMessage() {
        // Resends by setting the message at resendPos back to CREATE and redrawing that row; a
        // position outside the list only logs an error.
        if (emConversation == null) {
            return;
        }
        int mCount = messageAdapter.getCount();

        if (resendPos >= 0 && resendPos < mCount) {
            ChatHelper.checkLogin(this);
            // The position is checked against the adapter's count but used to fetch from the
            // conversation, so both must list messages in the same order.
            EMMessage msg = emConversation.getMessage(resendPos);
            msg.status = EMMessage.Status.CREATE;
            messageAdapter.refreshSelect(resendPos);

        } else {
            LogUtil.error("resendPos=" + resendPos);
        }
    }

    public ListView getListView() {
        return chatListView;
    }

    @Override
    public void refresh(Object... param) {
    }

    private class MemberImidCallback extends HttpCallback {
        @Override
        public void onSuccess(int regId, String result) {
            // This callback is shared, so it handles only the reply to the teacher_member_imid
            // request.
            if (regId == com.ralvodor.teacher.R.string.teacher_member_imid) {
                MemberImidParseBean bean = GsonUtil.fromJson(result, MemberImidParseBean.class);
                handleMemberImid(bean);
            }
        }
    }

    private MemberImidCallback memberImidCallback = new MemberImidCallback();

    private void handleMemberImid(MemberImidParseBean bean) {
        // Only a reply with errcode 0 is used: it fills an empty targetId, stores the profile and
        // sets the title from the stored user's remark; errors are logged.
        if (bean != null && bean.errcode == 0) {
            try {
                if (TextUtils.isEmpty(targetId)) {
                    targetId = bean.memberid;
                }
                ChatUserStore userStore = ChatHelper.getUserDb(this);
                if (userStore != null) {
                    // 更新头像和用户昵称
                    userStore.saveUser(bean.getUserBean());
                    ChatUser user = userStore.getUser(bean.memberid);
                    if (user != null) {
                        setTitleText(user.getRemarkIfExits());
                    }
                }
            } catch (Exception e) {
                LogUtil.warn("处理公众号菜单出错", e);
            }
        }
    }

    /**
     * 按住说话按钮的触摸监听，负责录音和发送语音
     */
    class VoiceTouchListener implements View.OnTouchListener {
        /**
         * Runs hold-to-talk: finger down starts recording and a progress loop, finger up sends or
         * throws the clip away, sliding above the button cancels, and two minutes sends
         * automatically; startTime is set on finger down.
         */
        private long startTime = 0;

        /**
         * 最大的录音时间，单位毫秒
         */
        private final int maxRecordMillis = 2 * 60 * 1000;
        /**
         * 消耗的总时间
         */
        private int elapsedMillis;

        /**
         * 录音的按钮
         */
        private final TextView button;
        /**
         * 录音是否已因超时结束，结束后不再重复处理
         */
        private boolean cancelled = false;

        public VoiceTouchListener(TextView recordButton) {
            button = recordButton;
            // Uses the outer progress bar, so findViewById must have run before setListener builds
            // this listener; its maximum is 2 * 60 * 1000 = 120000 ms.
            recordProgress.setMax(maxRecordMillis);
        }

        void showToast(String msg) {
            ToastUtils.show(msg);
        }

        // 每500毫秒刷新一次录音进度，超时后自动发送
        @SuppressLint("HandlerLeak")
        private Handler progressHandler = new Handler() {
            // Ticks every 500 ms while the overlay is visible; once elapsed time reaches 120000 ms
            // the clip is sent once, guarded by cancelled, and hiding the overlay ends the loop.
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    if (recordingContainer.getVisibility() == View.VISIBLE) {
                        sendEmptyMessageDelayed(1, 500);
                    }
                    // Example: down at startTime 1000 and a tick at 121500 gives 120500 ms, past
                    // the maximum, so the clip is sent.
                    elapsedMillis = (int) (System.currentTimeMillis() - startTime);
                    if (startTime > 0 && elapsedMillis < maxRecordMillis) {
                        recordProgress.setProgress(elapsedMillis);
                    } else {
                        if (!cancelled) {
                            stopAndSendRecording();
                            cancelled = true;
                            recordingContainer.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        };

        /**
         * A positive length sends the clip; -1011 shows the no-recording-permission toast and any
         * other value the too-short toast; exceptions show a permission toast instead of failing.
         */
        private void stopAndSendRecording() {
            try {
                // 停止录音
                int length = voiceRecorder.stopRecoding();
                if (length > 0) {

                    sendVoiceMessage(voiceRecorder.getVoiceFilePath(), voiceRecorder.getVoiceFileName(toHxId),
                                     Integer.toString(length), false);
                } else if (length == -1011) {
                    showToast("无录音权限");
                } else {
                    showToast("录音时间太短");
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                showToast("请检查应用是否开启录音权限");
                LogUtil.info("SendVoice", "" + e);
            } catch (Exception e) {
                showToast("发送失败，请检测是否有录音的权限");
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            event.getAction();
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Recording needs mounted external storage and the audio permission; otherwise
                    // the gesture is refused before any state changes.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        showToast("发送语音需要sdcard支持！");
                        return false;
                    }
                    if (!checkPermission(Manifest.permission.RECORD_AUDIO)) {
                        requestPermissionIfNecessary(Manifest.permission.RECORD_AUDIO, getString(com.ralvodor.teacher.R.string.audio_premissions),
                                                     com.ralvodor.teacher.R.string.need_audio_sdk_premissions);
                        return false;
                    }

                    // Reset before each recording, so a previous timeout does not block this one.
                    startTime = System.currentTimeMillis();
                    elapsedMillis = 0;
                    cancelled = false;
                    // The first tick runs after this handler returns, by which time the overlay is
                    // visible, so the progress loop keeps running.
                    progressHandler.sendEmptyMessage(1);
                    button.setText(com.ralvodor.wallet.R.string.button_releasetosend);
                    try {
                        // 长按按钮，点击状态发生变化
                        button.setPressed(true);
                        wakeLock.acquire();
                        // Voice playback is stopped first so it does not play during recording.
                        if (ExtChatState.isPlaying) {
                            ExtChatState.playingItem.stop();
                        }
                        recordingContainer.setVisibility(View.VISIBLE);
                        recordingHintText.setText(getString(com.ralvodor.wallet.R.string.move_up_to_cancel));
                        recordingHintText.setBackgroundColor(Color.TRANSPARENT);
                        voiceRecorder.startRecording(null, toHxId, getApplicationContext());
                    } catch (Exception e) {
                        // A failed start undoes the pressed state, wake lock, recorder and
                        // overlay, so nothing is left half-started.
                        e.printStackTrace();
                        button.setPressed(false);
                        if (wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                        if (voiceRecorder != null) {
                            voiceRecorder.discardRecording();
                        }
                        recordingContainer.setVisibility(View.INVISIBLE);
                        showToast(getString(com.ralvodor.wallet.R.string.recoding_fail));
                        return false;
                    } finally {
                        // 采集语音按钮点击事件
                        UmengEventTracker.getInstance().trackChatDetail(ChattingActivity.this, 6);
                    }
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    // A negative y means the finger is above the button's top edge, which means
                    // cancel.
                    if (event.getY() < 0) {
                        recordingHintText.setText(getString(com.ralvodor.wallet.R.string.release_to_cancel));
                        recordingHintText.setBackgroundResource(com.ralvodor.teacher.R.drawable.recording_text_hint_bg);
                    } else {
                        recordingHintText.setText(getString(com.ralvodor.wallet.R.string.move_up_to_cancel));
                        recordingHintText.setBackgroundColor(Color.TRANSPARENT);
                    }
                    // After a timeout the move is turned into an up event and dispatched again, so
                    // the button resets; cancelled stops the up branch from sending a second time.
                    if (cancelled) {
                        event.setAction(MotionEvent.ACTION_UP);
                        v.dispatchTouchEvent(event);
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                    button.setText(com.ralvodor.wallet.R.string.button_pushtotalk);
                    button.setPressed(false);
                    recordingContainer.setVisibility(View.INVISIBLE);
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }

                    // A clip already sent on timeout is not handled again; otherwise releasing
                    // above the button discards it and releasing on it sends it.
                    if (!cancelled) {
                        if (event.getY() < 0) {
                            // 放弃录音
                            voiceRecorder.discardRecording();
                        } else {
                            stopAndSendRecording();
                        }
                    }
                    return true;
                default:
                    // Other actions, such as a cancel, reset the button and discard the clip.
                    button.setText(com.ralvodor.wallet.R.string.button_pushtotalk);
                    recordingContainer.setVisibility(View.INVISIBLE);
                    try {
                        if (voiceRecorder != null) {
                            voiceRecorder.discardRecording();
                        }
                    } catch (Exception e) {
                    }
                    return false;
            }
        }
    }

    /**
     * 满意度评价，发送带评价参数的文本消息
     *
     * @param inviteId          邀请满意度id
     * @param serviceSessionId  客服会话id
     * @param detail            评价描述
     * @param summary           评价分数
     */
    @Override
    public void doEnquiry(final String inviteId, final String serviceSessionId, final String detail, final int summary) {
        // Sends the rating text as a message; the callback adds ctrlType "enquiry" and ctrlArgs to
        // the "weichat" object, with summary as a string, so 5 becomes "5".
        sendTextWithCallback(detail, new JsonObjectCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jo) {
                try {
                    JSONObject ctrlArgs = new JSONObject();
                    ctrlArgs.put("inviteId", inviteId);
                    ctrlArgs.put("serviceSessionId", serviceSessionId);
                    ctrlArgs.put("detail", detail);
                    ctrlArgs.put("summary", String.valueOf(summary));
                    jo.putOpt("ctrlType", "enquiry");
                    jo.put("ctrlArgs", ctrlArgs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 群组被移除或解散时的监听
     */
    private class GroupListener extends GroupReomveListener {
        /**
         * Toasts on any removal or break-up, but closes the screen only when the group is the one
         * on screen.
         */
        @Override
        public void onUserRemoved(final String groupId, String groupName) {
            ChattingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show("你被群创建者从此群中移除");
                    if (toHxId.equals(groupId)) {
                        finish();
                    }
                }
            });
        }

        @Override
        public void onGroupDestroy(final String groupId, String groupName) {
            ChattingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show("当前群聊已被群创建者解散");
                    if (toHxId.equals(groupId)) {
                        finish();
                    }
                }
            });
        }
    }

    /** The conversation on screen (null while none is open). */
    public EMConversation getConversation() {
        return emConversation;
    }

    /** Reads the conversation again into the list and shows its newest message. */
    public void refreshList() {
        // processBiz must have created the adapter before this is called.
        messageAdapter.refreshList();
    }

    /** Shows text as the chat's title. */
    public void setChatTitle(String title) {
        setTitleText(title);
    }

    /** Shows the chat's title again: the online service's, the group's or the other side's name. */
    public void refreshTitleBar() {
        // A group title needs the group the SDK held when processBiz ran.
        setTitleText(isCustomerService ? getString(com.ralvodor.teacher.R.string.online_kefu) : chatType == CHATTYPE_SINGLE ? toName : emGroup.getGroupName());
    }
}
