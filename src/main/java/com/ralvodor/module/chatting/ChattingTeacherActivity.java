/*
 * Runs the teacher-side chat screen on top of the shared ChattingActivity base, handing it a
 * ChatModel for data and a ChatBehavior for reactions. The model covers user lookup over HTTP and
 * the local ChatUserStore, the customer-service id, a client info string and message item
 * factories. The behavior mirrors sent text, image and voice to ManagerAppState, builds the
 * forward target tree and opens the more, detail and big-image screens. processBiz links the open
 * conversation to a manager-app contact by imid, and the send callbacks later mirror messages to
 * that contact. A nested item draws messages that carry a "qr" JSON attribute as a header plus
 * action buttons, and caches each button reply by message id.
 */
package com.ralvodor.module.chatting;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.MpMbBean;
import com.ralvodor.bean.MpQrBean;
import com.ralvodor.bean.MpQrBtnBean;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.chat.ChatManager;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.fragment.tab1.KindergartenDataManager;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.ChatHelper2;
import com.ralvodor.helper.ChatUserHelper;
import com.ralvodor.helper.GlobalState;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.igexin.PublicMessageCache;
import com.ralvodor.module.chatting.forward.entity.ForwardGroupItem;
import easemob.ext.activity.ChattingActivity;
import com.ralvodor.module.chatting.liaoliao.contract.ChatBehavior;
import com.ralvodor.module.chatting.liaoliao.contract.ChatModel;
import com.ralvodor.module.chatting.liaoliao.item.MpMbMessageItem;
import easemob.ext.adapter.ExtChatState;
import com.ralvodor.module.contact.contacts.ContactsClassActivity;
import com.ralvodor.parseBean.HuanxinVipParseBean;
import com.ralvodor.parseBean.ImMsgEventParseBean;
import com.ralvodor.parseBean.MemberImidParseBean;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.base.ResultCallback;
import com.ralvodor.sharelibrary.bean.contacts.ContactsClassBean;
import com.ralvodor.sharelibrary.bean.contacts.ContactsKindergartenBean;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;
import com.ralvodor.sharelibrary.tree.item.TreeItem;
import com.ralvodor.teacher.activity.ChattingMoreActivity;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.view.CircleImageView;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.DateUtils;
import com.lantemex.ImageLoadHelper;
import com.manager_app.ImmsgEvent;
import com.manager_app.ManagerAppState;
import com.manager_app.bean.ContactInfoParseBean;
import com.manager_app.bean.ImmsgBean;

import easemob.ext.bean.ImageShowBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊聊的界面-老师版
 */
public class ChattingTeacherActivity extends ChattingActivity {

    /**
     * Filled in later by the request that getCustomerId starts, so it stays null or empty until
     * that request succeeds; getClientInfo reports whether it is set.
     */
    private String customerId;
    /**
     * Manager-app contact whose imid equals the conversation's user name, looked up once in
     * processBiz; it stays null when manager mode is off or nothing matches, and then the send
     * callbacks mirror nothing.
     */
    private ContactInfoParseBean.ContactInfoData currentContact;
    /** 是否转发内容 */
    private boolean forwardContent;
    /**
     * Last parsed response of loadUserInfo, assigned before the null check, so a failed parse
     * leaves null here; openChatMore passes this value to the next screen as an extra.
     */
    private MemberImidParseBean memberImidBean;

    @Override
    protected void processBiz() {
        super.processBiz();
        // The flag is read here so that onTextSent can tell whether the first text sent from this
        // screen completes an H5 forward.
        forwardContent = getIntent().getBooleanExtra("H5_MANAGER_FORWARD_CONTENT", false);
        EMConversation emconversation = getConversation();
        // The contact search runs only when a conversation exists and the manager app state is
        // enabled; otherwise currentContact keeps its previous value, which is null on a fresh
        // activity.
        if (getConversation() != null && ManagerAppState.getInstance().enabled) {
            LogUtil.error("尝试获取管理通数据");

            SimpleArrayMap<String, ContactInfoParseBean.ContactInfoData> data = ManagerAppState.getInstance().contactMap;
            int size = data.size();

            // Linear scan over every entry of contactMap; the first contact whose imid equals the
            // conversation user name wins, and the break stops the scan there.
            for (int i = 0;
                    i < size;
                    i++) {
                ContactInfoParseBean.ContactInfoData dataBean = data.get(data.keyAt(i));
                if (TextUtils.equals(dataBean.imid, emconversation.getUserName())) {
                    currentContact = dataBean;
                    break;
                }
            }
        }
        // 先获取数据
        refreshList();
        //再刷新titlebar
        refreshTitleBar();
    }

    protected boolean isCustomerServiceEnabled() {
        return GlobalState.isSyncing;
    }

    /**
     * Each call builds a new anonymous ChatModel; its methods read and write the activity's fields
     * (customerId, memberImidBean), so all instances share that state.
     */
    public ChatModel injectModel() {
        return new ChatModel() {
            @Override
            public void loadUserInfo(final String imid, final ResultCallback<ChatUser> callback) {
                // Silent GET keyed by imid; the result is written to the local user store when one
                // is available and then handed to the callback.
                RequestParams params = new RequestParams();
                params.setShowLoading(false);
                params.put("imid", imid);
                params.setShowLoading(false);

                HttpManager.getInstance().requestServer3Get(com.ralvodor.teacher.R.string.teacher_member_imid, params, new HttpCallback() {
                    @Override
                    public void onSuccess(int statuscode, String content) {
                        MemberImidParseBean parseBean = GsonUtil.fromJson(content, MemberImidParseBean.class);
                        ChattingTeacherActivity.this.memberImidBean = parseBean;
                        // A body that does not parse as MemberImidParseBean is reported as a
                        // failure carrying the raw content text.
                        if (parseBean == null) {
                            callback.onFailure(statuscode, String.valueOf(content));
                            return;
                        }
                        ChatUser chatUser = null;
                        ChatUserStore chatUserStore = ChatHelper.getUserDb(ChattingTeacherActivity.this.getApplicationContext());
                        if (chatUserStore != null) {
                            // With a stored user for this imid, only nick and photo are refreshed
                            // from the server response, so other local fields such as remark name
                            // stay as they were.
                            chatUser = chatUserStore.getUserByImid(imid);
                            if (chatUser != null) {
                                chatUser.setNick(parseBean.name);
                                chatUser.setPhoto(parseBean.photo);
                                chatUserStore.updateUser(chatUser);
                            } else {
                                // Without a stored user, a new one is built from the response,
                                // stamped with the requested imid and saved, so the next lookup
                                // finds it in the store.
                                chatUser = parseBean.getUserBean();
                                chatUser.setImid(imid);
                                chatUserStore.saveUser(chatUser);
                            }
                        } else {
                            // When no user store is available the user is still returned to the
                            // caller, but nothing is persisted.
                            chatUser = parseBean.getUserBean();
                        }
                        callback.onSuccess(chatUser);
                    }

                    @Override
                    public void onFailure(int statuscode, Throwable throwable) {
                        // Network failures reach the callback as the status code plus the
                        // throwable's string form, which is "null" when no throwable is given.
                        callback.onFailure(statuscode, String.valueOf(throwable));
                    }
                });
            }

            @Override
            public ChatUser getChatUser(String userId, boolean sync) {
                return ChatUserHelper.getInstance().getChatUser(ChattingTeacherActivity.this, userId, sync);
            }

            @Override
            public boolean isSpecialUser(String huanxin) {
                return ChatHelper2.getInstance().isSpecialUser(huanxin);
            }

            @Override
            public String getClientInfo() {
                // Example: with a non-empty customerId the string reads "Android 老师版 有专属客服
                // 星语<versionName> 系统<Android release> <device model>"; with none, "有" becomes "无".
                boolean isCustomerAvailable = !TextUtils.isEmpty(customerId);
                String buildVersion = AppUtils2.getVersionName(ChattingTeacherActivity.this);
                String version = String.format("Android 老师版 %s专属客服 星语%s 系统%s %s",
                        isCustomerAvailable ? "有" : "无", buildVersion, Build.VERSION.RELEASE, Build.MODEL);
                return version;
            }

            @Override
            public String getCustomerId() {
                // A request is started only when logged in and no id is known yet; it runs
                // asynchronously, so this call returns the current, still empty value, and a later
                // call returns the id once onSuccess has stored it.
                if (LoginHelper.isLoggedIn()
                        && TextUtils.isEmpty(customerId)) {
                    RequestParams params = new RequestParams();
                    HttpManager.getInstance().requestServer3Get(com.ralvodor.teacher.R.string.teacher_huanxinvip_getCustomer, params, new HttpCallback() {
                        @Override
                        public void onSuccess(int statuscode, String content) {
                            HuanxinVipParseBean parseBean = GsonUtil.fromJson(content, HuanxinVipParseBean.class);
                            // The id is stored only when both the parsed bean and its customer
                            // object are present; other responses leave customerId unchanged.
                            if (parseBean != null && parseBean.customer != null) {
                                customerId = parseBean.customer.customer;
                            }
                        }
                    });
                    return customerId;
                }
                return customerId;
            }

            @Override
            public ChatUser getMessageUser(EMMessage msg) {
                return ChatHelper2.getInstance().getMessageUser(ChattingTeacherActivity.this, msg);
            }

            @Override
            public TreeItem createMbItem(EMMessage msg) {
                return new MpMbMessageItem(msg);
            }

            @Override
            public TreeItem createQrItem(EMMessage msg) {
                // QR messages use the inner MpQrMessageHolder, while MB messages use the shared
                // MpMbMessageItem.
                return new MpQrMessageHolder(msg);
            }

            @Override
            public void loadMemberKindergartens(String memberId, HttpCallback callback) {

                RequestParams requestParams = new RequestParams();
                requestParams.setShowLoading(false);
                requestParams.put("memberId", memberId);
                // The caller's callback receives the raw response unchanged; memberId is the only
                // request parameter and no loading indicator is shown.
                HttpManager.getInstance().requestServer3Get(R.string.contacts_member_kindergartens, requestParams, callback);
            }

            @Override
            public List<ForwardGroupItem> getForwardGroups() {
                return null;
            }
        };
    }

    public ChatBehavior injectBehavior() {
        return new ChatBehavior() {
            @Override
            public void onTextSent(TextMessageBody txtBody, String msgId) {
                // Text is mirrored to the manager app only when a matching contact was found in
                // processBiz; the body is wrapped with ImmsgBean and sent as JSON under the
                // contact's kid and imid.
                LogUtil.info("发送成功！" + String.valueOf(currentContact));
                if (currentContact != null && txtBody != null) {
                    ManagerAppState.getInstance().sendImmsg(currentContact.kid, currentContact.imid, GsonUtil.toJson(new ImmsgBean().getTxtContent(txtBody.getMessage())));
                }
                // The forward flag is cleared before the event is posted, so only the first text
                // sent after opening with the forward extra produces an ImmsgEvent with code 200
                // and that message id.
                if (forwardContent) {
                    forwardContent = false;
                    ImmsgEvent immsgEvent = new ImmsgEvent(0);
                    immsgEvent.code = 200;
                    immsgEvent.msgId = msgId;
                    EventBus.post(immsgEvent);
                }
            }

            @Override
            public void onImageSent(ImageMessageBody imgBody) {
                LogUtil.info("发送成功！" + String.valueOf(currentContact));
                // Image mirroring sends remote URL, file name, secret and the width and height
                // turned into strings, for example 640 and 480 become "640" and "480".
                if (currentContact != null && imgBody != null) {

                    ManagerAppState.getInstance().sendImmsg(currentContact.kid, currentContact.imid,
                            GsonUtil.toJson(new ImmsgBean()
                                    .getImgContent(
                                            imgBody.getRemoteUrl(), imgBody.getFileName(), imgBody.getSecret(),
                                            new ImmsgBean.ImgSize(String.valueOf(imgBody.getWidth()), String.valueOf(imgBody.getHeight())))));
                }
            }

            @Override
            public void onVoiceSent(VoiceMessageBody voiceBody) {

                // Voice mirroring follows the same contact check and sends the voice length as a
                // string next to URL, file name and secret.
                if (currentContact != null && voiceBody != null) {
                    ManagerAppState.getInstance().sendImmsg(currentContact.kid, currentContact.imid, GsonUtil.toJson(new ImmsgBean().getVoiceContent(voiceBody.getRemoteUrl(), voiceBody.getFileName(), voiceBody.getSecret(), String.valueOf(voiceBody.getLength()))));
                }
            }

            @Override
            public boolean handleMessageCommand(EMMessage message, String tag) {
                return false;
            }

            @Override
            public boolean handleMessageClick(EMMessage message) {
                return false;
            }

            @Override
            public void onForward(EMMessage message) {
                ArrayList<Kindergarten> kinderGartenList;
                // A null kindergarten list from the data manager is treated as empty, so
                // forwarding still opens the contact picker, just with no groups.
                ArrayList<Kindergarten> kindergartenList = KindergartenDataManager.getInstance().kindergartens;
                if (null == kindergartenList) {
                    kinderGartenList = new ArrayList<>();
                } else {
                    kinderGartenList = kindergartenList;
                }

                ArrayList<ContactsKindergartenBean> childList = new ArrayList<>();
                for (Kindergarten kindergarden : kinderGartenList) {
                    if (null != kindergarden) {
                        ArrayList<ContactsClassBean> cls_lst = new ArrayList<>();
                        // Kindergartens where the teacher manages classes list all classes;
                        // otherwise only the classes the teacher teaches are listed.
                        ArrayList<Kindergarten.KindergartenClass> classList = kindergarden.hasManagerClass() ? kindergarden.classes : kindergarden.teachClasses;
                        for (Kindergarten.KindergartenClass kindergartenClass : classList) {
                            if (null != kindergartenClass) {
                                // The class id and check-in id fall back to "0" when the class has
                                // no check-in info.
                                cls_lst.add(new ContactsClassBean(kindergartenClass.className, null == kindergartenClass.checkinInfo ? "0" : kindergartenClass.checkinInfo.classid, null == kindergartenClass.checkinInfo ? "0" : kindergartenClass.checkinInfo.checkinid));
                            }
                        }
                        // One group per non-null kindergarten is added even when its class list
                        // comes out empty; the numeric type is passed as a string.
                        childList.add(new ContactsKindergartenBean(kindergarden.name, String.valueOf(kindergarden.type), cls_lst));
                    }
                }
                // The picker gets the group tree and the id of the message being forwarded, which
                // it uses in forward mode.
                ContactsClassActivity.startWithForwardModel(ChattingTeacherActivity.this, childList, message.getMsgId());
            }

            @Override
            public void updateUserInfoToLocal(String showName, String showImageUrl, String targetId, String imid) {
                //添加到本地
                if (!TextUtils.isEmpty(showName) && !TextUtils.isEmpty(targetId) && !TextUtils.isEmpty(imid)) {
                    ChatUserStore chatUserStore = ChatHelper.getUserDb(ChattingTeacherActivity.this);
                    if (chatUserStore != null) {
                        // Users are matched by member id; a missing one is created with that id,
                        // so repeated calls update a single record instead of adding duplicates.
                        ChatUser chatUser = chatUserStore.getUserById(targetId);
                        if (chatUser == null) {
                            chatUser = new ChatUser();
                            chatUser.setUserId(targetId);
                        }
                        chatUser.setHuanxinId(imid);
                        chatUser.setNick(showName);
                        // Nick and remark name both take showName, and the phone number is
                        // overwritten with an empty string on every save.
                        chatUser.setRemarkname(showName);
                        chatUser.setPhoneNum("");
                        //表示这个人为联系人
                        chatUser.setIsConttacts(ColorUtils.parseInt("1"));
                        chatUserStore.saveUser(chatUser);
                        LogUtil.info("updateUserInfoToLocal->nick=" + showName + " photo=" + showImageUrl + " memberId=" + targetId + " imid=" + imid);
                    }
                }
            }

            @Override
            public void openChatMore(String memberId, String hxUsername, String mtype, String showIconUrl, String kid) {
                Intent intent = new Intent();
                intent.setClass(ChattingTeacherActivity.this, ChattingMoreActivity.class);
                intent.putExtra("targetid", memberId);
                intent.putExtra("hxUsername", hxUsername);
                // The member bean comes from the latest loadUserInfo response and is null if no
                // such response has parsed yet.
                intent.putExtra("MemberInfoParseBean", memberImidBean);
                intent.putExtra("intent_mtype", mtype);
                // Request code 888 is also used by openUserDetail, so results from both screens
                // come back under the same code.
                ChattingTeacherActivity.this.startActivityForResult(intent, 888);

                UmengEventTracker.getInstance().trackChatDetail(ChattingTeacherActivity.this, 2);
            }

            @Override
            public void openUserDetail(String memberId, String hxUsername, String showName, String showIconUrl, String mtype) {
                Intent intent = new Intent();
                intent.putExtra("targetid", memberId);
                intent.putExtra("showIconUrl", showIconUrl);
                intent.putExtra("showName", showName);
                intent.putExtra("intent_imid", hxUsername);
                intent.putExtra("intent_mtype", mtype);
                Bundle bundle = new Bundle();
                bundle.putString("INTENT_USER_NAME", showName);
                // The member id is parsed to a long with 0 passed as the fallback value, while the
                // raw string also goes in the "targetid" extra.
                bundle.putLong("INTENT_MEMBER_ID", ColorUtils.parseLong(memberId, 0l));
                intent.putExtras(bundle);
                IntentHelper.prepareIntent(ChattingTeacherActivity.this, intent);
                IntentUtils.startForResult(ChattingTeacherActivity.this, intent, 888);

                UmengEventTracker.getInstance().trackChatDetail(ChattingTeacherActivity.this, 1);
            }

            @Override
            public void showBigImage(ArrayList<ImageShowBean> imageList, int curIndex) {
                // The full image list and the tapped index go to BigImageActivity; "fromChat"
                // marks the call as coming from a chat.
                Intent intent = new Intent(ChattingTeacherActivity.this, BigImageActivity.class)
                        .putParcelableArrayListExtra("chatpics", imageList)
                        .putExtra("position", curIndex)
                        .putExtra("fromChat", true);
                IntentUtils.start(ChattingTeacherActivity.this, intent);
                LogUtil.debug("查看图片，postion=" + curIndex + ", chatpics=" + imageList);
            }

            @Override
            public List<Integer> getKindergartenTypes() {
                List<Integer> kindergartens = new ArrayList<>();
                // One entry per class, not per kindergarten, so two classes in a kindergarten of
                // type 1 yield [1, 1]; a null class list gives an empty result.
                ArrayList<Kindergarten.KindergartenClass> cls_lst = KindergartenDataManager.getInstance().kindergartenClasses;
                if (cls_lst != null) {
                    for (Kindergarten.KindergartenClass kind : cls_lst) {
                        kindergartens.add(kind.kindergarten.type);
                    }
                }
                return kindergartens;
            }
        };
    }

    @Override
    public void finish() {
        // Shared ExtChatState is reset and cleared before the base finish runs, so the next chat
        // screen starts without this chat's state.
        ExtChatState.reset();
        ExtChatState.clear();
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While this screen is in the foreground, ChatManager holds the imid of the open
        // conversation.
        ChatManager.getInstance().setChattingImid(getToHxId());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On pause the imid is set to the empty string, so ChatManager no longer treats any
        // conversation as open.
        ChatManager.getInstance().setChattingImid("");
    }

    public void onEvent(ChatContactEvent event) {
        MemberInfoParseBean memberInfo = event.getMemberInfo();
        if (memberInfo != null && memberInfo.data != null) {
            String chatimid = getToHxId();
            // The title changes only when the event is about the person in this chat; it prefers
            // note, then nick, then name, so a blank note with a nick set shows the nick.
            if (chatimid != null && chatimid.equals(memberInfo.data.imid)) {
                //获取标题
                String chatTitle = !TextUtils.isEmpty(memberInfo.data.note) ? memberInfo.data.note : (!TextUtils.isEmpty(memberInfo.data.nick) ? memberInfo.data.nick : memberInfo.data.name);
                setChatTitle(chatTitle);
            }
        }
        //刷新ListView 立刻看到正确的界面。
        refreshList();
    }

    /**
     * @deprecated
     */
    @Deprecated
    private class MpQrMessageHolder extends MpMbMessageItem {

        /**
         * View references are looked up again on every bindView, so they always point at the row
         * currently bound rather than at an earlier one.
         */
        LinearLayout parentLayout;
        LinearLayout secondParentLayout;
        LinearLayout contentLayout;
        TextView timeView;
        //text
        TextView text;
        //image
        ImageView imageView;
        //card
        LinearLayout cardLayout;
        CircleImageView cardImage;
        TextView bigText;
        TextView smallText;

        View divider;

        private LinearLayout buttonLayout;
        private TextView msgText;

        /**
         * Parsed "qr" payload, kept after the first successful parse so later binds of this item
         * skip the JSON parsing.
         */
        MpQrBean qrBean;
        /**
         * Header mode used when image, text and card are all present; the comment lists the mode
         * codes bindHead uses.
         */
        private int mixedMode = 2;//0:image ,1：text ,2: card ,-1:no
        /**
         * Saved button replies read from PublicMessageCache; it is reloaded after a successful
         * click so a later bind shows the reply.
         */
        private List<MpQrBtnBean> btnList = null;
        TextView contentText;

        public MpQrMessageHolder(EMMessage message) {
            super(message);
            btnList = PublicMessageCache.getInstance().getMpQrButtons();
        }

        /**
         * Each button is followed by a full-width spacer 20 px tall, drawn with the toolbar
         * colour.
         */
        private LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20);
        private LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        @Override
        public int getLayoutId() {
            return R.layout.bm_chatting_liaoliao_item_mp_qr;
        }

        @Override
        public void bindView(TreeViewHolder baseTreeEntry) {
            final Context context = baseTreeEntry.itemView.getContext();
            final View convertView = baseTreeEntry.itemView;
            timeView = (TextView) convertView.findViewById(com.ralvodor.teacher.R.id.tv_time);

            //头部图片
            imageView = (ImageView) convertView.findViewById(com.ralvodor.teacher.R.id.iv);
            //头部文字
            text = (TextView) convertView.findViewById(com.ralvodor.teacher.R.id.tv);
            //头部名片
            cardLayout = (LinearLayout) convertView.findViewById(com.ralvodor.teacher.R.id.ly_card);
            cardImage = (CircleImageView) convertView.findViewById(com.ralvodor.teacher.R.id.iv_card);
            bigText = (TextView) convertView.findViewById(com.ralvodor.teacher.R.id.tv_big);
            smallText = (TextView) convertView.findViewById(com.ralvodor.teacher.R.id.tv_small);

            divider = convertView.findViewById(com.ralvodor.teacher.R.id.line);

            secondParentLayout = (LinearLayout) convertView.findViewById(com.ralvodor.teacher.R.id.ly_second_parent);
            contentLayout = (LinearLayout) convertView.findViewById(com.ralvodor.teacher.R.id.ly_content);
            contentText = (TextView) convertView.findViewById(com.ralvodor.wallet.R.id.tv_content);

            parentLayout = (LinearLayout) convertView.findViewById(com.ralvodor.teacher.R.id.ly_parent);

            buttonLayout = (LinearLayout) convertView.findViewById(R.id.ly_button);
            msgText = (TextView) convertView.findViewById(R.id.tv_msg);

            // A message whose "qr" attribute is missing or empty returns here, before any field is
            // set, leaving the row's views as found.
            if (qrBean == null) {
                String qrContent = data.getStringAttribute("qr", null);
                if (TextUtils.isEmpty(qrContent)) {
                    return;
                }
                qrBean = GsonUtil.fromJson(qrContent, MpQrBean.class);
            }
            if (qrBean != null) {
                try {
                    // Any exception from binding is caught and printed, so one malformed payload
                    // does not break binding of the list.
                    bindQr(context, data, qrBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 头部
         * 按钮
         */
        private void bindQr(Context context, EMMessage message, MpQrBean qrBean) {
            if (qrBean == null) {
                return;
            }
            // The header is drawn first and the buttons second; each works on its own set of
            // views.
            bindHead(context, message, qrBean.head_image, qrBean.head_text, qrBean.head_card);
            bindButtons(context, message, qrBean);
        }

        private void bindHead(Context context, EMMessage message, String headImage, String headText, MpMbBean.HeadCard headCard) {
            setTime(message, timeView);

            // Precedence is image, then text, then card; -1 means none of them is present.
            int headImageMode = -1;
            if (!TextUtils.isEmpty(headImage)) {
                headImageMode = 0;
            } else if (!TextUtils.isEmpty(headText)) {
                headImageMode = 1;
            } else if (headCard != null) {
                headImageMode = 2;
            }
            // Example: image "a", text "b" and a card all present gives mode 0 from the chain
            // above, then mixedMode turns it into 2, so the card is shown.
            if (!TextUtils.isEmpty(headImage) && !TextUtils.isEmpty(headText) && headCard != null) {
                headImageMode = mixedMode;
            }

            hideAll();
            // Image mode gets the white background; every other mode, including -1, gets the
            // orange-corner background.
            parentLayout.setBackgroundResource(headImageMode == 0 ? com.ralvodor.teacher.R.drawable.selector_bg_mp_white_gray : com.ralvodor.teacher.R.drawable.selector_bg_mp_orangecorner_gray);
            switch (headImageMode) {
                case 0:
                    imageView.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);

                    int leftPad = context.getResources().getDimensionPixelSize(com.ralvodor.wallet.R.dimen.padding_20);
                    // Width fills the screen minus padding on both sides and height keeps a
                    // 540:200 ratio; on a 1080 px screen with 40 px padding, width 1000 gives
                    // height 1000*200/540 = 370 after integer division.
                    int imageWidth = DensityUtils.getScreenWidth(context) - 2 * leftPad;
                    int imageHeight = imageWidth * 200 / 540;
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoadHelper.loadImage(context, headImage, imageView);
                    break;
                case 1:
                    text.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.GONE);
                    text.setText(headText);
                    break;
                case 2:
                    cardLayout.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);

                    // Card name and description are set only when non-empty, so an empty value
                    // leaves whatever text the view held before.
                    String cardheadImage = headCard.image;
                    String cardName = headCard.text1;
                    String cardDesc = headCard.text2;
                    ImageLoadHelper.loadImage(context, cardheadImage, cardImage);
                    if (!TextUtils.isEmpty(cardName)) {
                        bigText.setText(cardName);
                    }
                    if (!TextUtils.isEmpty(cardDesc)) {
                        smallText.setText(cardDesc);
                    }
                    break;
                case -1:
                default:
                    break;
            }
        }

        /**
         * Hides the three header variants and the divider before a mode is chosen, so a recycled
         * row never shows two header variants at once.
         */
        public void hideAll() {
            imageView.setVisibility(View.GONE);
            text.setVisibility(View.GONE);
            cardLayout.setVisibility(View.GONE);

            divider.setVisibility(View.GONE);
        }

        /**
         * 设置消息时间
         */
        private void setTime(EMMessage message, TextView textView) {
            // The message time is formatted by the Easemob DateUtils helper and is always made
            // visible.
            String timeSet = DateUtils.getTimestampString(new Date(message.getMsgTime()));
            textView.setText(timeSet);
            textView.setVisibility(View.VISIBLE);
        }

        private void bindButtons(Context context, final EMMessage message, MpQrBean qrBean) {
            final MpQrBean.QrData data = qrBean.data;
            final String etype = data.etype;
            final String eid = data.eid;
            String content = data.content;
            if (!TextUtils.isEmpty(content)) {
                // Turns each two-character backslash-n sequence in the payload into a real line
                // break before display.
                content = content.replace("\\n", "\n");
                contentText.setText(content);
            }

            final String msgId = message.getMsgId();
            String mymsg = "";
            // Looks for a reply already saved for this message id; the first match wins.
            if (btnList != null && btnList.size() > 0 && !TextUtils.isEmpty(msgId)) {
                for (MpQrBtnBean bean : btnList) {
                    if (msgId.equals(bean.getMsgId())) {
                        mymsg = bean.getMyMsg();
                        break;
                    }
                }
            }

            // Both areas start hidden, so a recycled row never keeps buttons or reply text from
            // another message.
            msgText.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);

            // Once a reply is saved for this message, it replaces the buttons and no buttons are
            // built.
            if (!TextUtils.isEmpty(mymsg)) {
                msgText.setVisibility(View.VISIBLE);
                msgText.setText(mymsg);
                return;
            }

            ArrayList<String[]> btns = data.events;
            // A payload without events leaves both areas hidden.
            if (btns == null || btns.size() == 0) {
                return;
            }
            buttonLayout.setVisibility(View.VISIBLE);
            buttonLayout.removeAllViews();
            // The counter rises only for buttons actually added, so ids run 2001, 2002 and so on
            // with no gaps for skipped entries.
            int id = 1;
            for (final String[] btnData : btns) {
                // Each event entry is read as a pair: index 0 is the event name sent to the
                // server, index 1 is the button label; entries with either one empty are skipped.
                final String eventName = btnData[0];
                String btnName = btnData[1];
                if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(btnName)) {
                    continue;
                }
                Button button = new Button(context);
                button.setId(2000 + id);
                button.setText(btnName);
                button.setTextColor(context.getResources().getColor(com.ralvodor.wallet.R.color.white));
                button.setTextSize(15);
                button.setBackgroundResource(com.ralvodor.teacher.R.drawable.selector_btn_login);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RequestParams params = new RequestParams();
                        params.put("event", eventName);
                        params.put("eid", eid);
                        params.put("etype", etype);
                        params.put("msgid", msgId);

                        // A click sends the event name with the payload's eid and etype and this
                        // message's id to the community server.
                        HttpManager.getInstance().requestCommunityGet(com.ralvodor.teacher.R.string.im_msg_event, params, new HttpCallback() {
                            @Override
                            public void onSuccess(int statuscode, String result) {
                                BaseBean baseBean = GsonUtil.fromJson(result, BaseBean.class);
                                int errcode = baseBean == null ? -1 : baseBean.errcode;
                                // The response is used only when the status code equals this
                                // request's resource id and errcode is 0; a body that does not
                                // parse counts as errcode -1.
                                if (statuscode == com.ralvodor.teacher.R.string.im_msg_event && errcode == 0) {
                                    ImMsgEventParseBean parseBean = GsonUtil.fromJson(result.toString(), ImMsgEventParseBean.class);
                                    if (parseBean == null) {
                                        return;
                                    }
                                    String mymsg = parseBean.msg;
                                    String msgid = parseBean.msgid;
                                    if (!TextUtils.isEmpty(mymsg) && !TextUtils.isEmpty(msgid)) {
                                        // With both reply text and message id present, the reply
                                        // is saved to the cache, the local list is reloaded from
                                        // it and the chat list is refreshed.
                                        refreshList();
                                        MpQrBtnBean bean = new MpQrBtnBean();
                                        bean.setMsgId(msgid);
                                        bean.setMyMsg(mymsg);
                                        PublicMessageCache.getInstance().saveMpQrButton(bean);
                                        btnList = PublicMessageCache.getInstance().getMpQrButtons();
                                    }
                                }
                            }
                        });
                    }
                });

                View space = new View(context);
                // The spacer is added right after its button, so the layout alternates button and
                // spacer and ends with a spacer.
                space.setBackgroundColor(context.getResources().getColor(R.color.toolbar_normal));
                buttonLayout.addView(button, buttonParams);
                buttonLayout.addView(space, spacerParams);

                id++;
            }
        }
    }
}
