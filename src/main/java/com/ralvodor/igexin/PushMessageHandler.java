/*
 * Handles incoming push payloads. It reads the "aps" part into a PushMessageBean and the optional
 * "customMsg" object, then either raises a voice broadcast event or passes the message to
 * dispatchPush. dispatchPush chooses a callback and an Intent, and when the app is not running it
 * hands off to notifyByType and showNotification. Separately, a background task stores public,
 * notify, leave, class and community messages through DbUtils or a public message cache, then
 * posts refresh events. One shared instance keeps the Context from the latest handleMessage call
 * and up to three registered callbacks, which the dispatch and notification steps read later.
 */
package com.ralvodor.igexin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.data.prefs.SharedPrefs;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassAndCommunityMessageBean;
import com.ralvodor.bean.ClassAndCommunityMsgBean;
import com.ralvodor.bean.PublicMessageBean;
import com.ralvodor.bean.PublicMsgBean;
import com.ralvodor.bean.PushMessageBean;
import com.ralvodor.bean.VoiceBroadcastPushBean;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.PushMessageEvent;
import com.ralvodor.event.VoiceBroadcastEvent;
import com.ralvodor.fragment.tab1.KindergartenDataManager;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.notification.NotificationCenter;
import com.ralvodor.report.CookieManager;
import com.ralvodor.sharelibrary.bean.NotificationEventTrackBean;
import com.ralvodor.config.IntentKeys;
import com.ralvodor.sharelibrary.event.MessageRefreshEvent;
import com.ralvodor.sharelibrary.event.NotificationDismissEvent;
import com.ralvodor.sharelibrary.event.NotificationRefreshEvent;
import com.ralvodor.sharelibrary.event.ProgrammeIdEvent;
import com.ralvodor.sharelibrary.event.PublicMessageUpdatedEvent;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ClassChatDetailActivity;
import com.ralvodor.teacher.activity.ClassResultListActivity;
import com.ralvodor.util.ErrorReporter;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.NotificationHelper;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.ThreadUtil;
import com.ralvodor.util.UmengUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.lantemex.ImageLoadHelper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import easemob.ext.settings.NotificationOptions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个推消息处理策略
 */
public class PushMessageHandler {

    /**
     * Lazily created single instance shared by all callers; see getInstance.
     */
    private static PushMessageHandler instance;

    /**
     * Both the null check and the creation run under the class lock, so concurrent first calls
     * still end up with one instance.
     */
    public static PushMessageHandler getInstance() {
        synchronized (PushMessageHandler.class) {
            if (instance == null) {
                instance = new PushMessageHandler();
            }
            return instance;
        }
    }

    /**
     * Overwritten on every handleMessage call and read later by dispatch, notification display and
     * the background save's error reporting, so all of these use whichever Context arrived most
     * recently.
     */
    private Context context;

    /**
     * Each callback kind has one slot, and null disables the call. Checkin is called for type 26,
     * chat for types 10 and 50, and home for the ClassHome type groups.
     */
    private PushCallback checkinListener;
    private PushCallback chatListener;
    private PushCallback homeListener;

    /**
     * Entry point for a pass-through message, and nothing at all happens without dbUtils. Routing
     * runs synchronously on the caller's thread, while storage runs in an AsyncTask that reads the
     * same final locals. Any exception thrown before the task starts, including one from
     * dispatchPush, lands in the outer catch and is only printed, so storage is skipped in that
     * case.
     */
    @SuppressLint("StaticFieldLeak")
    public void handleMessage(Context context, final JSONObject jsonString, final DbUtils dbUtils, boolean isRunningPush) {// 接收透传消息
        if (dbUtils == null) return;
        this.context = context;
        new Gson();
        try {
            //推送自定义消息体
            final JSONObject customMsg = jsonString.optJSONObject("customMsg");
            // A missing customMsg yields an empty classType, an empty url and a pushRecordId of
            // -1. When customMsg exists but lacks the key, optInt gives 0 instead.
            final String classType = customMsg != null ? customMsg.optString("type", "") : "";
            final NotificationEventTrackBean trackBean = new NotificationEventTrackBean();
            trackBean.classType = classType;
            // taskid and messageid come from the top level of the payload; dispatchPush later
            // fills in type, pushId, timestamp and title.
            trackBean.taskid = jsonString.optString("taskid");
            trackBean.messageid = jsonString.optString("messageid");
            final String url = customMsg != null ? customMsg.optString("url") : "";
            final int pushRecordId = customMsg != null ? customMsg.optInt("pushRecordId") : -1;

            // The aps value is parsed from its string form. If the result is null, dispatch is
            // skipped, but storage still runs and uses its fallbacks wherever it reads
            // pushMessage.
            final PushMessageBean pushMessage = GsonUtil.fromJson(jsonString.optString("aps"), PushMessageBean.class);

            // A url containing "voicebroadcast" takes priority: the whole customMsg becomes a
            // VoiceBroadcastPushBean, and no callback, Intent or notification is produced. The
            // storage step below still runs for its classType.
            if (url != null && url.contains("voicebroadcast")) {
                if (customMsg != null) {
                    VoiceBroadcastPushBean pushBean = GsonUtil.fromJson(customMsg.toString(), VoiceBroadcastPushBean.class);
                    postEvent(new VoiceBroadcastEvent(pushBean));
                }
            } else {
                if (pushMessage != null) {
                    // The top-level "image" field is copied onto the bean as blimage, which
                    // showNotification checks to pick the picture notification.
                    pushMessage.blimage = jsonString.optString("image");
                    dispatchPush(pushMessage, customMsg, url, classType, trackBean, isRunningPush);
                }
            }

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        if (customMsg != null) {
                            // Only these five classType values are stored. Any other value, such
                            // as "habit", saves nothing, yet the refresh events are still posted.
                            if ("public".equals(classType) || "notify".equals(classType) || "leave".equals(classType)) {
                                PublicMsgBean publicMsg = GsonUtil.fromJson(customMsg.toString(), PublicMsgBean.class);
                                savePublicMessage(pushMessage, publicMsg, dbUtils, pushRecordId);
                            } else if ("class".equals(classType) || "community".equals(classType)) {
                                ClassAndCommunityMsgBean classMsg = GsonUtil.fromJson(customMsg.toString(), ClassAndCommunityMsgBean.class);
                                saveClassMessage(pushMessage, classMsg, dbUtils);
                            }
                        }
                    } catch (JSONException e) {
                        LogUtil.error("", e);
                        CookieManager.error("Json解析异常", "jsonString=" + jsonString);
                        CookieManager.report(PushMessageHandler.this.context,
                                PushMessageHandler.this.context.getResources().getInteger(R.integer.tag_json_exception), e);
                    } catch (DbException e) {
                        LogUtil.error("", e);
                        CookieManager.report(PushMessageHandler.this.context,
                                PushMessageHandler.this.context.getResources().getInteger(R.integer.tag_db_exception), e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    postEvent(new ChatNewMessageEvent());
                    postEvent(new MessageRefreshEvent());
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 班级通知消息
     */
    private void saveClassMessage(PushMessageBean pushMessage, ClassAndCommunityMsgBean classMsg, DbUtils dbUtils) throws JSONException, DbException {
        // Flattens the two nested data levels of the push into one ClassAndCommunityMessageBean,
        // tagged with the signed-in openid and isRead 1, and then writes it with save.
        String openid = SharedPrefs.getString("openid", "");
        ClassAndCommunityMessageBean classMessage = new ClassAndCommunityMessageBean();
        if (classMsg != null) {
            classMessage.isRead = 1;
            classMessage.openId = openid;
            classMessage.url = classMsg.url;
            classMessage.type = classMsg.type;

            if (classMsg.data != null) {
                classMessage.dataType = classMsg.data.type;
                // quoteid comes from the outer data level, while replyquoteid further down takes
                // the inner level's quoteid; they are two distinct fields.
                classMessage.quoteid = classMsg.data.quoteid;
                classMessage.postid = classMsg.data.postid;
                classMessage.createdatetime = classMsg.data.createdatetime;

                if (classMsg.data.data != null) {
                    classMessage.timelineid = classMsg.data.data.timelineid;
                    classMessage.content = classMsg.data.data.content;
                    classMessage.photo = classMsg.data.data.photo;
                    classMessage.nick = classMsg.data.data.nick;

                    classMessage.floor = classMsg.data.data.floor;
                    classMessage.classname = classMsg.data.data.classname;
                    classMessage.memberid = classMsg.data.data.memberid;
                    classMessage.mobile = classMsg.data.data.mobile;
                    classMessage.roleid = classMsg.data.data.roleid;

                    classMessage.style = classMsg.data.data.style;
                    classMessage.replyid = classMsg.data.data.replyid;
                    classMessage.quotecontent = classMsg.data.data.quotecontent;
                    classMessage.classid = classMsg.data.data.classid;
                    classMessage.replyquoteid = classMsg.data.data.quoteid;
                    classMessage.plateid = classMsg.data.data.plateid;
                    classMessage.platename = classMsg.data.data.platename;
                    classMessage.channelname = classMsg.data.data.channelname;
                    classMessage.reply_vpic = classMsg.data.data.reply_vpic;
                    classMessage.vpic = classMsg.data.data.vpic;
                    classMessage.video_thum = classMsg.data.data.video_thum;
                }
            }
            // If the inner level gave no content, for example because data.data was null, the
            // alert text of the push is used so the stored row still has readable text.
            if (TextUtils.isEmpty(classMessage.content) && pushMessage != null) {
                classMessage.content = pushMessage.alert;
            }
        }
        // Written with save, whereas savePublicMessage uses saveOrUpdate.
        dbUtils.save(classMessage);
    }

    /**
     * 事件通知消息
     */
    private void savePublicMessage(PushMessageBean pushMessage, PublicMsgBean publicMsg, DbUtils dbUtils, int pushRecordId) throws JSONException, DbException {
        // Flattens the public message into a PublicMessageBean tagged with openid, isRead 1 and
        // pushRecordId. The bean ends up either in PublicMessageCache or in the database, never
        // both.
        String openid = SharedPrefs.getString("openid", "");
        PublicMessageBean publicMessage = new PublicMessageBean();
        boolean isSavePublicMsgCache = false;
        if (publicMsg != null) {
            publicMessage.isRead = 1;
            publicMessage.openId = openid;
            publicMessage.urlLink = publicMsg.url;
            publicMessage.type = publicMsg.type;
            publicMessage.pushRecordId = pushRecordId;
            if (publicMsg.data != null) {
                publicMessage.cid = publicMsg.data.cid;
                publicMessage.dataType = publicMsg.data.type;
                publicMessage.name = publicMsg.data.name;
                publicMessage.photo = publicMsg.data.photo;
                // When data.type is 0, the payload's own text is kept. Any other type stores the
                // push alert, or an empty string when aps did not parse; for example, type 2 with
                // the alert "New notice" stores "New notice".
                publicMessage.text = publicMsg.data.type == 0 ? publicMsg.data.text : (pushMessage != null ? pushMessage.alert : "");
                publicMessage.createdatetime = publicMsg.data.createdatetime;
                if (publicMsg.data.dp != null) {
                    // Nested structures are kept as JSON strings in single columns: dp.data here,
                    // and mb.data.keywords below.
                    publicMessage.data = GsonUtil.toJson(publicMsg.data.dp.data);
                }

                if (publicMsg.data.mb != null) {
                    publicMessage.head_image = publicMsg.data.mb.head_image;
                    publicMessage.head_text = publicMsg.data.mb.head_text;
                    publicMessage.url = publicMsg.data.mb.url;
                    publicMessage.tail_text = publicMsg.data.mb.tail_text;
                    if (publicMsg.data.mb.data != null) {
                        publicMessage.content = publicMsg.data.mb.data.content;
                        publicMessage.keywords = GsonUtil.toJson(publicMsg.data.mb.data.keywords);
                    }
                    if (publicMsg.data.mb.head_card != null) {
                        publicMessage.image = publicMsg.data.mb.head_card.image;
                        publicMessage.text1 = publicMsg.data.mb.head_card.text1;
                        publicMessage.text2 = publicMsg.data.mb.head_card.text2;
                    }

                }
                // An nt block sends the message to the cache instead of the database and tells
                // listeners the public message changed. The flag then suppresses the database
                // write.
                if (publicMsg.data.nt != null) {
                    PublicMsgBean.NtBean nt = publicMsg.data.nt;
                    isSavePublicMsgCache = true;
                    //缓存接口数据
                    PublicMessageCache.getInstance().saveOrUpdatePublicMessage(openid, nt, publicMessage);
                    postEvent(new PublicMessageUpdatedEvent());
                }
            }
        }
        // Runs only when no nt block was cached above, which includes the cases where publicMsg or
        // its data is null.
        if (!isSavePublicMsgCache) {
            dbUtils.saveOrUpdate(publicMessage);
        }
    }

    /**
     * 推送消息分发处理
     *
     * @param pushMessage   推送消息实体
     * @param customJson    自定义 json
     * @param url           推送带的url
     * @param classType     推送类型
     * @param trackBean     推送埋点数据
     * @param isRunningPush true，应用正在运行时来的推送
     */
    private void dispatchPush(final PushMessageBean pushMessage, JSONObject customJson, String url, String classType,
                              NotificationEventTrackBean trackBean, boolean isRunningPush) {
        // Pushes are ignored while "hasLogin" is false, so no callback, event, Intent or
        // notification happens before sign-in.
        if (pushMessage == null) return;
        //用户没有登录
        boolean isLogin = SharedPrefs.getBoolean("hasLogin", false);
        if (!isLogin) return;

        // data is a "|"-separated list whose first field is the numeric type. For "10|55|77", type
        // is 10, checkinid is "55" and timelineid is "77". Types 10, 50 and 26 read indexes 1 and
        // 2 without a length check, so their data needs at least three fields.
        final String[] datas = pushMessage.data.split("\\|");

        LogUtil.info("推送消息：" + pushMessage);
        Intent intent = new Intent();
        final int type = ColorUtils.parseInt(datas[0]);
        if (customJson != null) {
            // pushRecordId is read again here as a long for tracking, and a missing key gives 0.
            trackBean.pushId = customJson.optLong("pushRecordId");
        }
        trackBean.type = type;
        trackBean.timestamp = pushMessage.time;
        trackBean.title = pushMessage.alert;
        // Each branch may call a callback, post an event or reload data, and most prepare the
        // default ClassHome Intent. Types 100, 104, 108 and 109 leave the Intent empty but still
        // go on to the url and notification steps below. The default label sits mid-switch, but
        // Java still matches 108 and 109 by value.
        switch (type) {
            case 0:
            case 1:
            case 6:
            case 9:
            case 11:
            case 13:
            case 20:
            case 22:
            case 23:
            case 24:
            case 25:
            case 29:
            case 80:
                if (homeListener != null) {
                    homeListener.onPushMessage(pushMessage);
                }
                IntentHelper.prepare(context, intent);
                intent.putExtra("Class", "ClassHome");
                break;

            case 10:
            case 50:
                if (chatListener != null) {
                    chatListener.onPushMessage(pushMessage);
                }
                // Opens the chat detail screen, with field 1 as the checkin id and field 2 as the
                // timeline id.
                intent.setClass(context, ClassChatDetailActivity.class);
                CheckinClassBean classInfo = new CheckinClassBean();
                classInfo.timelineid = datas[2];
                classInfo.checkinid = datas[1];
                intent.putExtra("classInfo", classInfo);

                break;

            case 26:
                // Here field 2 is a kindergarten id rather than a timeline id, and style -2 is
                // passed to the result list.
                intent.setClass(context, ClassResultListActivity.class);
                CheckinClassBean resultListInfo = new CheckinClassBean();
                resultListInfo.kindergartenid = datas[2];
                resultListInfo.checkinid = datas[1];
                intent.putExtra("classInfo", resultListInfo);
                intent.putExtra("style", -2);

                if (checkinListener != null) {
                    checkinListener.onPushMessage(pushMessage);
                }
                break;

            case 27:
            case 28:
            case 30:
                if (homeListener != null) {
                    homeListener.onPushMessage(pushMessage);
                }
                IntentHelper.prepare(context, intent);
                intent.putExtra("Class", "ClassHome");
                break;

            case 100:
                postEvent(new PushMessageEvent(pushMessage));
                break;
            case 104:
                KindergartenDataManager.getInstance().requestClassList(false, false);
                break;
            default:
                IntentHelper.prepare(context, intent);
                intent.putExtra("Class", "ClassHome");
                break;

            case 109:
                if (customJson != null) {
                    Object value = customJson.opt("programmeId");
                    if (value != null) {
                        postEvent(new ProgrammeIdEvent(value.toString()));
                    }
                }
                break;
            case 108:
                postEvent(new NotificationRefreshEvent());
                // When field 2 exists and is non-empty, it names the public message whose
                // notification is cancelled and dismissed. A payload with only two fields triggers
                // just the refresh.
                if (datas.length > 2) {
                    String publicId = datas[2];
                    if (!TextUtils.isEmpty(publicId)) {
                        //取消消息通知
                        NotificationCenter.getInstance().cancel(publicId);
                        postEvent(new NotificationDismissEvent(publicId));
                    }
                }
                break;
        }

        // A non-empty url replaces whatever Intent the switch built. habit pushes and the one
        // fixed attendance url get no source tag, and the attendance Intent also carries a Umeng
        // event id; every other url is tagged "post_source_8".
        if (!TextUtils.isEmpty(url)) {
            if (classType.equals("habit")) { //习惯养成接口来的推送
                intent = IntentUtils.createIntent(context, url, false, "");
            } else if ("ibeiliao://public?id=18".equals(url)) {
                intent = IntentUtils.createIntent(context, url, false, "")
                        .putExtra(IntentKeys.UMENG_EVENT_ID, com.ralvodor.wallet.R.string.event_push_attendance_click);
            } else {
                intent = IntentUtils.createIntent(context, url, false, "post_source_8");
            }
        }
        // Type 99 only turns error reporting off and never shows or starts anything, whatever
        // isNotify returns.
        if (type == 99) {
            ErrorReporter.getInstance().setEnabled(false);
        } else {
            // 只处理触发通知的推送
            if (!pushMessage.isNotify()) return;
            // In the foreground the Intent is started directly, with no notification and no track
            // data. In the background it goes to notifyByType, and a null result from createIntent
            // is replaced by an empty Intent.
            if (isRunningPush) {
                IntentUtils.start(context, intent);
            } else {
                notifyByType(datas[0], pushMessage, intent == null ? new Intent() : intent, trackBean);
            }
        }
    }

    /**
     * 按推送类型选择通知级别
     */
    private void notifyByType(String typeText, PushMessageBean pushMessage, Intent intent, NotificationEventTrackBean trackBean) {
        // Parses the raw first field again and maps the type to a level: 1 for new-message
        // settings, 2 for notices, 3 for chat. For example, type 22 gives level 2, type 40 gives
        // 3, and an unlisted type such as 13 falls to level 1.
        int type = ColorUtils.parseInt(typeText);

        // The track bean is attached only on this background path; Intents started directly in the
        // foreground carry none.
        intent.putExtra("NotificationEventTrackBean", trackBean);
        switch (type) {
            case 1:
            case 10:
            case 26:
            case 27:
            case 28:
            case 29:
                showNotification(pushMessage, type, 1, intent);
                break;

            case 80:
            case 20:
            case 22:
            case 23:
            case 24:
            case 25:
                showNotification(pushMessage, type, 2, intent);
                break;

            case 40:
                showNotification(pushMessage, type, 3, intent);
                break;
            case 11:
                showNotification(pushMessage, type, 2, intent);
                break;
            default:
                showNotification(pushMessage, type, 1, intent);
                break;
        }
    }

    /**
     * 显示通知
     *
     * @param levelType 通知类型
     * @param intent    Intent
     */
    private void showNotification(final PushMessageBean pushMessage, int type, int levelType, final Intent intent) {
        //判断用户设置是否启用通知
        boolean isNotifyEnabled;
        // Each level checks its own user setting in NotificationOptions. An unknown level counts
        // as disabled, so nothing is shown.
        switch (levelType) {
            case 1:
                isNotifyEnabled = NotificationOptions.getInstance(context).isNewMessageNotifyEnabled();
                break;
            case 2:
                isNotifyEnabled = NotificationOptions.getInstance(context).isNoticeNotifyEnabled();
                break;
            case 3:
                isNotifyEnabled = NotificationOptions.getInstance(context).isChatNotifyEnabled();
                break;
            default:
                isNotifyEnabled = false;
                break;
        }
        if (isNotifyEnabled) {
            final String appName = context.getString(com.ralvodor.teacher.R.string.app_name);
            final String contentText = pushMessage.getContentText();
            final String imageUrl = pushMessage.blimage;
            // With an image url, the bitmap is loaded through ThreadUtil and Glide; on success it
            // is shown with the notification, and on failure a plain notification is shown
            // instead. Without an image, a non-empty blcontent selects show with no bitmap. Every
            // branch passes 9 as the first argument.
            if (!TextUtils.isEmpty(imageUrl)) {
                ThreadUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoadHelper.loadIntoTarget(context, imageUrl, 0, 0, new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                NotificationHelper.getInstance(context).show(9, appName, contentText,
                                        resource, intent);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable placeholder) {
                                NotificationHelper.getInstance(context).showSimple(9, appName, contentText,
                                        intent);
                            }
                        });
                    }
                });
            } else if (!TextUtils.isEmpty(pushMessage.blcontent)) {
                NotificationHelper.getInstance(context).show(9, appName, contentText,
                        null, intent);
            } else {
                NotificationHelper.getInstance(context).showSimple(9, appName, contentText,
                        intent);
                // The push-received Umeng event is recorded only on this plain-text path, not for
                // image or blcontent notifications.
                UmengUtils.onEvent(context, context.getString(R.string.event_get_push));
            }
        }
    }

    /**
     * Each setter stores one callback, and registering again overwrites the previous one.
     * Callbacks run synchronously on the thread that called handleMessage, inside dispatchPush.
     */
    public void setCheckinListener(PushCallback checkinListener) {
        this.checkinListener = checkinListener;
    }

    public void setChatListener(PushCallback chatListener) {
        this.chatListener = chatListener;
    }

    public void setHomeListener(PushCallback homeListener) {
        this.homeListener = homeListener;
    }

    /**
     * Receives the parsed bean for the push types that dispatchPush routes to the registered slot.
     */
    public interface PushCallback {
        public void onPushMessage(PushMessageBean pushMessage);
    }

    /**
     * 在后台线程发送事件
     *
     * @param object 要发送的事件
     */
    private void postEvent(final Object object) {
        // Events are posted from a Runnable handed to ThreadUtil rather than on the caller's
        // thread, so delivery is not tied to the code that raised the event.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                EventBus.post(object);
            }
        });
    }
}
