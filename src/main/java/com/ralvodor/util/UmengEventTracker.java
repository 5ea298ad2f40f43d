/*
 * Maps UI actions to analytics events and sends them through UmengUtils. A shared singleton holds
 * public mode fields that screens set before calling the track methods, and several methods read
 * those fields to decide whether to record anything. Most methods take an integer code. A switch
 * turns that code into a string resource, which context.getString resolves into the event id
 * passed to UmengUtils.onEvent. A code with no case, or a null context, records nothing.
 * trackIndex and trackEvent attach extra data (a one-entry map or a label), and trackDuration
 * reports a timed event from a CommunityDurationEvent.
 */
package com.ralvodor.util;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.bean.event.CommunityDurationEvent;
import com.ralvodor.teacher.R;

import app.data.prefs.SharedPrefs;

/**
 * Umeng按钮事件统计
 */
public class UmengEventTracker {

    // singleton
    public static UmengEventTracker instance;

    /**
     * Chooses which publish event the trackAllPublish* methods record. Case by case, 0 is the
     * photo branch, 1 video, 2 mode, 3 text and -1 cancel. Any other value matches no case in any
     * of them. Because the field is shared, callers must set it before those methods run;
     * otherwise they read whatever the last screen left.
     */
    public int publishType;

    public int pending = 0;

    /**
     * trackDetailShare records only while this equals 1. The default 0 suppresses it.
     */
    public int detailShareMode;
    /**
     * A value of 1 enables trackMeituChoice. Any non-zero value makes trackKinderPicConfirm return
     * early, so the two never record on the same state.
     */
    public int meituMode;
    public int chatMode;
    /**
     * trackKinderWord needs this to be 1, and trackKinderPicConfirm needs it to be 0. One value
     * therefore picks which of the two records.
     */
    public int kinderWordMode;
    /**
     * trackKinderPicConfirm, trackKinderVideoConfirm and trackKinderWord all require exactly 1
     * here. With the default 0, none of the three records anything.
     */
    public int kinderMode;
    public int teacherFlag;
    /**
     * trackKinderViewPic and trackKinderVideo return early only when this is 0. Any other value,
     * negative ones included, lets them record.
     */
    public int mediaEnabled;
    public String label;

    /**
     * Gate for trackCommunityDetailShare, which records only when this is 1.
     */
    public int communityHomepageMode;
    /**
     * Gate for trackCommunityDetailMore, which records only when this is 1.
     */
    public int communityMoreMode;

    /**
     * Creates the shared instance lazily on first use and returns the same object afterwards. All
     * mode fields live on that object, so every caller sees the values set by every other caller.
     */
    public static UmengEventTracker getInstance() {
        // This first check skips the lock on every call once the instance exists.
        if (instance == null) {
            synchronized (UmengEventTracker.class) {
                // Re-checked under the lock. Two threads can both pass the outer check, and only
                // the first one to enter should construct the instance.
                if (instance == null) {
                    instance = new UmengEventTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Records the publish "next" event, but only when the "publish_group_kid" preference holds a
     * non-empty value and the context is non-null. The event does not depend on publishType.
     */
    public void trackAllPublishNext(Context context) {
        // Falls back to "" when the key is absent, so a missing preference counts as empty and the
        // method returns.
        String gid = SharedPrefs.getString("publish_group_kid", "");
        if (TextUtils.isEmpty(gid) || context == null) {
            return;
        }
        UmengUtils.onEvent(context, context.getString(R.string.event_allpublish_next));
    }

    public void trackAllPublishButton(Context context) {
        // Same preference gate as trackAllPublishNext. With an empty group id, no publish button
        // event is recorded, whatever publishType holds.
        if (TextUtils.isEmpty(SharedPrefs.getString("publish_group_kid", ""))||context==null) {
            return;
        }
        // Chooses the event from publishType. For example, publishType 1 records
        // event_allpublish_video. There is no case for 0, so the photo branch records nothing
        // here; its confirmation is counted by trackAllPublishPhotoSure.
        switch (publishType){
            case 1:
                UmengUtils.onEvent(context, context.getString(R.string.event_allpublish_video));
                break;
            case 2:
                UmengUtils.onEvent(context, context.getString(R.string.event_allpublish_mode));
                break;
            case 3:
                UmengUtils.onEvent(context, context.getString(R.string.event_allpublish_text));
                break;
            // -1 covers the cancel action and records event_allpublish_cancel.
            case -1:
                UmengUtils.onEvent(context, context.getString(R.string.event_allpublish_cancel));
                break;
        }
    }

    public void trackAllPublishPhotoSure(Context context) {
        // Shares the preference and context gate with the other trackAllPublish methods.
        if (TextUtils.isEmpty(SharedPrefs.getString("publish_group_kid", ""))||context==null) {
            return;
        }
        // Records only for the photo branch (0). Every other publishType leaves this method
        // silent.
        if(publishType==0){
            UmengUtils.onEvent(context, context.getString(R.string.event_allpublish_photo_sure));
        }
    }

    public void trackAllPublishSureType(Context context) {
        // Same gate as above. Without a stored group id nothing is sent.
        if (TextUtils.isEmpty(SharedPrefs.getString("publish_group_kid", ""))||context==null) {
            return;
        }
        // Handles 0, 1 and 3 only. Mode (2) and cancel (-1) fall through the switch and record no
        // "sure type" event.
        switch (publishType){
            case 0:
                UmengUtils.onEvent(context, context.getString(R.string.event_allpublish_photo_sure_type));
                break;
            case 1:
                UmengUtils.onEvent(context, context.getString(R.string.event_allpublish_video_sure_type));
                break;
            case 3:
                UmengUtils.onEvent(context, context.getString(R.string.event_allpublish_text_sure_type));
                break;
        }
    }

    public void trackAllPublishSureSend(Context context) {
        // Same preference and context gate.
        if (TextUtils.isEmpty(SharedPrefs.getString("publish_group_kid", ""))||context==null) {
            return;
        }
        // Covers all four publish branches, 0 through 3. For example, publishType 2 records
        // event_allpublish_mode_sure_send, while -1 matches no case and records nothing.
        switch (publishType){
            case 0:
                UmengUtils.onEvent(context, context.getString(R.string.event_allpublish_photo_sure_send));
                break;
            case 1:
                UmengUtils.onEvent(context, context.getString(R.string.event_allpublish_video_sure_send));
                break;
            case 3:
                UmengUtils.onEvent(context, context.getString(R.string.event_allpublish_text_sure_send));
                break;
            case 2:
                UmengUtils.onEvent(context, context.getString(R.string.event_allpublish_mode_sure_send));
                break;
        }
    }

    public void trackTeacherManager(Context context,int role) {
        // Every track method that takes a context checks it before calling context.getString,
        // which would otherwise throw on null.
        if (context == null) {
            return;
        }
        // role is an action code, not a stored role. 0 add, 1 delete, 2 set class, 3 set identity,
        // -1 cancel and 4 the entry event, each by its resource name.
        switch(role){
            case 0:
                UmengUtils.onEvent(context, context.getString(R.string.event_teacher_manager_add));
                break;
            case 1:
                UmengUtils.onEvent(context, context.getString(R.string.event_teacher_manager_delete));
                break;
            case 2:
                UmengUtils.onEvent(context, context.getString(R.string.event_teacher_manager_setclass));
                break;
            case 3:
                UmengUtils.onEvent(context, context.getString(R.string.event_teacher_manager_setidentify));
                break;
            case -1:
                UmengUtils.onEvent(context, context.getString(R.string.event_teacher_manager_cancel));
                break;
            // Code 4 records the plain event_teacher_manager event, not a sub-action.
            case 4:
                UmengUtils.onEvent(context, context.getString(R.string.event_teacher_manager));
                break;
        }
    }

    public void trackInfomationClick(Context context,int type) {
        if (context == null) {
            return;
        }
        // Only 0 (back) and 1 (hide number) are mapped. Other codes are ignored.
        switch(type){
            case 0:
                UmengUtils.onEvent(context, context.getString(R.string.event_infomation_back));
                break;
            case 1:
                UmengUtils.onEvent(context, context.getString(R.string.event_infomation_hidenumber));
                break;
        }
    }

    public void trackWebMobileClick(Context context,int type) {
        if (context == null) {
            return;
        }
        // Codes -1 through 3 map one-to-one to the web mobile events. -1 is the back action.
        switch(type){
            case -1:
                UmengUtils.onEvent(context, context.getString(R.string.event_webmobile_back));
                break;
            case 0:
                UmengUtils.onEvent(context, context.getString(R.string.event_webmobile_websitemanage));
                break;
            case 1:
                UmengUtils.onEvent(context, context.getString(R.string.event_webmobile_qrcodelook));
                break;
            case 2:
                UmengUtils.onEvent(context, context.getString(R.string.event_webmobile_ecardpage));
                break;
            case 3:
                UmengUtils.onEvent(context, context.getString(R.string.event_webmobile_minemashup));
                break;
        }
    }

    /**
     * 更多item点击事件统计
     */
    public void trackTimelineItemClick(Context context, int titleResId) {
        if (context == null) {
            return;
        }
        // Switches on the string resource id of the tapped item's title. Case labels must be
        // compile-time constants, so this works with the R ids the build generates. A title id
        // that is not listed records nothing.
        switch (titleResId) {
            // The morning-information title is reported under a kindergarten event, not a timeline
            // one. The event family is chosen per item, not by the title's prefix.
            case R.string.item_information_morning:
                UmengUtils.onEvent(context, context.getString(R.string.event_kindergarten_infomation));
                break;
            case R.string.item_class_attendance:
                UmengUtils.onEvent(context, context.getString(R.string.event_timeline_attendance));
                break;
            case R.string.item_attendance:
                UmengUtils.onEvent(context, context.getString(R.string.event_kindergarten_attendance));
                break;
            case R.string.item_teacher_statistics:
                UmengUtils.onEvent(context, context.getString(R.string.event_kindergarten_teacherstatistic));
                break;
            case R.string.item_teacher:
                UmengUtils.onEvent(context, context.getString(R.string.event_kindergarten_teacher));
                break;
            case R.string.item_recruit_students:
                UmengUtils.onEvent(context, context.getString(R.string.event_kindergarten_recruitstudent));
                break;
            case R.string.item_send_video:
                UmengUtils.onEvent(context, context.getString(R.string.event_timeline_sendvideo));
                break;
            case R.string.item_send_img:
                UmengUtils.onEvent(context, context.getString(R.string.event_timeline_sendphoto));
                break;
            case R.string.item_send_msg:
                UmengUtils.onEvent(context, context.getString(R.string.event_timeline_sendtext));
                break;
            case R.string.item_send_poster:
                UmengUtils.onEvent(context, context.getString(R.string.event_timeline_sendposter));
                break;
            case R.string.item_family:
                UmengUtils.onEvent(context, context.getString(R.string.event_timeline_family));
                break;
            // The mass item is reported as event_allclass_publish. It is one of the cases whose
            // event name differs from the item name.
            case R.string.item_mass:
                UmengUtils.onEvent(context, context.getString(R.string.event_allclass_publish));
                break;
            case R.string.item_mobile_web:
                UmengUtils.onEvent(context, context.getString(R.string.event_kindergarten_mobileweb));
                break;
        }
    }

    public void trackChatOrKindergarten(Context context, int type) {
        if (context == null) {
            return;
        }
        // 0 records the kindergarten tab event and 1 the chat event. Codes outside these are
        // ignored.
        switch (type) {
            case 0:
                UmengUtils.onEvent(context, context.getString(R.string.event_tabmenu_kindergarten));
                break;
            case 1:
                UmengUtils.onEvent(context, context.getString(R.string.event_chat));
                break;
        }
    }


    /**
     * 统计时间线页面点击
     */
    public void trackTimelineTab(Context context, int type) {
        if (context == null) {
            return;
        }
        // Case order in the switch has no effect; codes are matched by value. 0 class, 1 new
        // message, 2 publish detail, 3 other user icon, 4 loading more.
        switch (type) {


            case 1:
                UmengUtils.onEvent(context, context.getString(R.string.event_timeline_newmessage));
                break;
            case 0:
                UmengUtils.onEvent(context, context.getString(R.string.event_timeline_class));
                break;
            case 2:
                UmengUtils.onEvent(context, context.getString(R.string.event_timeline_publishdetail));
                break;
            case 3:
                UmengUtils.onEvent(context, context.getString(R.string.event_timeline_otherusericon));
                break;
           // Code 4 records a click_ resource, not an event_ one. Both kinds are looked up the
           // same way through getString.
           case 4:
               UmengUtils.onEvent(context,context.getString(R.string.click_kinder_loading_more));
                break;

        }
    }

    /**
     * 园长信箱按钮统计
     */
    public void trackKinderAnswer(Context context, int type) {
        if (context == null) {
            return;
        }
        // 0 answer, 1 answer picture, 2 answer send and 3 like, each mapped to its own event.
        switch (type) {
            case 0:
                UmengUtils.onEvent(context, context.getString(R.string.event_kinder_answer));
                break;
            case 1:
                UmengUtils.onEvent(context, context.getString(R.string.event_kinder_answer_pic));
                break;
            case 2:
                UmengUtils.onEvent(context, context.getString(R.string.event_kinder_answer_send));
                break;
            case 3:
                UmengUtils.onEvent(context, context.getString(R.string.event_kinder_like));
                break;
        }
    }


    /**
     * 园所相册的照片统计
     */
    public   void trackKinderViewPic(Context context, int type){
        // The mediaEnabled gate is checked before the context. A disabled state returns even when
        // the context is null.
        if(mediaEnabled==0){
            return;
        }
        if (context == null) {
            return;
        }
        // Codes 0 through 4 map to the view, add, share, more and more-download picture events.
        switch (type) {
            case 0:
                UmengUtils.onEvent(context, context.getString(R.string.click_kinder_view_pic));
                break;
            case 1:
                UmengUtils.onEvent(context, context.getString(R.string.click_kinder_view_pic_add));
                break;
            case 2:
                UmengUtils.onEvent(context, context.getString(R.string.click_kinder_view_pic_share));
                break;
            case 3:
                UmengUtils.onEvent(context, context.getString(R.string.click_kinder_view_pic_more));
                break;
            case 4:
                UmengUtils.onEvent(context, context.getString(R.string.click_kinder_view_pic_more_down));
                break;
        }
    }

    /**
     * 园所相册的视频统计
     */
    public   void trackKinderVideo(Context context, int type){
        // Same mediaEnabled gate as trackKinderViewPic, so both media trackers turn on and off
        // together.
        if(mediaEnabled==0){
            return;
        }
        if (context == null) {
            return;
        }
        // Same code layout as the picture tracker, 0 through 4, but with the video events.
        switch (type) {
            case 0:
                UmengUtils.onEvent(context, context.getString(R.string.click_kinder_video));
                break;
            case 1:
                UmengUtils.onEvent(context, context.getString(R.string.click_kinder_video_add));
                break;
            case 2:
                UmengUtils.onEvent(context, context.getString(R.string.click_kinder_video_share));
                break;
            case 3:
                UmengUtils.onEvent(context, context.getString(R.string.click_kinder_video_more));
                break;
            case 4:
                UmengUtils.onEvent(context, context.getString(R.string.click_kinder_video_more_down));
                break;
        }
    }



    /**
     * 园长信箱按钮统计1
     */
    public void trackKinderClass(Context context, int type) {
        if (context == null) {
            return;
        }
        // Codes 0 (switch), 1 (message) and 2 (dynamic) are mapped. Others record nothing.
        switch (type) {
            case 0:
                UmengUtils.onEvent(context, context.getString(R.string.event_kinder_class_switch));
                break;
            case 1:
                UmengUtils.onEvent(context, context.getString(R.string.event_kinder_class_message));
                break;
            case 2:
                UmengUtils.onEvent(context, context.getString(R.string.event_kinder_class_dynamic));
                break;
        }
    }


    /**
     * 从相册或拍照后的配置页面点击统计
     */
    public void trackKinderPicConfirm(Context context, int type) {
        // All three modes must match: meituMode 0, kinderWordMode 0 and kinderMode 1. For example,
        // with kinderMode 1 and meituMode 1 the method returns, and trackMeituChoice records that
        // flow instead.
        if (meituMode != 0 || kinderWordMode != 0 || kinderMode != 1) {
            return;
        }
        if (context == null) {
            return;
        }
        // Codes 0 through 5 run from taking a picture to cancel, with 2 confirm, 3 confirm type
        // and 4 confirm send.
        switch (type) {
            case 0:
                UmengUtils.onEvent(context, context.getString(R.string.event_kinder_pic_take_picture));
                break;
            case 1:
                UmengUtils.onEvent(context, context.getString(R.string.event_kinder_pic_preview));
                break;
            case 2:
                UmengUtils.onEvent(context, context.getString(R.string.event_kinder_pic_confirm));
                break;
            case 3:
                UmengUtils.onEvent(context, context.getString(R.string.event_kinder_pic_confirm_type));
                break;
            case 4:
                UmengUtils.onEvent(context, context.getString(R.string.event_kinder_pic_confirm_send));
                break;
            case 5:
                UmengUtils.onEvent(context, context.getString(R.string.event_kinder_pic_cancel));
                break;
        }
    }

    /**
     * 从拍摄或挑选视频后，配置页面点击统计
     */
    public void trackKinderVideoConfirm(Context context, int type) {
        // Gated only on kinderMode being 1. Unlike the picture confirm, meituMode and
        // kinderWordMode play no part here.
        if (kinderMode != 1) {
            return;
        }
        if (context == null) {
            return;
        }
        // The numbering differs from the picture flow: here 2 is confirm-send and 3 is confirm,
        // the reverse of trackKinderPicConfirm. The same code cannot be assumed to mean the same
        // step in both.
        switch (type) {
            case 0:
                UmengUtils.onEvent(context, context.getString(R.string.event_kinder_video_make));
                break;
            case 1:
                UmengUtils.onEvent(context, context.getString(R.string.event_kinder_video_preview));
                break;
            case 2:
                UmengUtils.onEvent(context, context.getString(R.string.event_kinder_video_confirm_send));
                break;
            case 3:
                UmengUtils.onEvent(context, context.getString(R.string.event_kinder_video_confirm));
                break;
            case 4:
                UmengUtils.onEvent(context, context.getString(R.string.event_kinder_video_confirm_type));
                break;
            case 5:
                UmengUtils.onEvent(context, context.getString(R.string.event_kinder_video_cancel));
                break;
        }
    }

    /**
     * 园所文字点击统计
     */
    public void trackKinderWord(Context context, int type) {
        // Requires both kinderMode and kinderWordMode to be 1. With kinderWordMode 1,
        // trackKinderPicConfirm is suppressed, so text posts are counted only here.
        if (kinderMode != 1 || kinderWordMode != 1) {
            return;
        }
        if (context == null) {
            return;
        }
        // Code 3 records event_kinder_cancel, a shared cancel name without the word_ part.
        switch (type) {
            case 0:
                UmengUtils.onEvent(context, context.getString(R.string.event_kinder_word_type));
                break;
            case 1:
                UmengUtils.onEvent(context, context.getString(R.string.event_kinder_word_send));
                break;
            case 2:
                UmengUtils.onEvent(context, context.getString(R.string.event_kinder_word_pic));
                break;
            case 3:
                UmengUtils.onEvent(context, context.getString(R.string.event_kinder_cancel));
                break;
        }
    }

    /**
     * 美图选择过程的更多按钮
     */
    public void trackMeituChoice(Context context, int type) {
        // Records only when meituMode is exactly 1. Any other value, including 2, suppresses it.
        if (meituMode != 1) {
            return;
        }
        if (context == null) {
            return;
        }
        // Codes 0 through 6 follow the flow in order, from choosing to taking a picture, preview,
        // confirm, next step, send and cancel.
        switch (type) {
            case 0:
                UmengUtils.onEvent(context, context.getString(R.string.event_meitu_choose_meitu));
                break;
            case 1:
                UmengUtils.onEvent(context, context.getString(R.string.event_meitu_take_picture));
                break;
            case 2:
                UmengUtils.onEvent(context, context.getString(R.string.event_meitu_preview));
                break;
            case 3:
                UmengUtils.onEvent(context, context.getString(R.string.event_meitu_confirm));
                break;
            case 4:
                UmengUtils.onEvent(context, context.getString(R.string.event_meitu_confirm_next_step));
                break;
            case 5:
                UmengUtils.onEvent(context, context.getString(R.string.event_meitu_confirm_next_step_send));
                break;
            case 6:
                UmengUtils.onEvent(context, context.getString(R.string.event_meitu_cancel));
                break;
        }
    }

    /**
     *宝宝管理点击统计
     */
    public void trackParentManage(Context context, int type) {
        if (context == null) {
            return;
        }
        // Codes 0 through 8 are the management entry, the add and delete steps with their
        // confirmations, and 8 the kindergarten entry.
        switch (type) {
            case 0:
                UmengUtils.onEvent(context, context.getString(R.string.event_parent_mange));
                break;
            case 1:
                UmengUtils.onEvent(context, context.getString(R.string.event_parent_mange_add));
                break;
            case 2:
                UmengUtils.onEvent(context, context.getString(R.string.event_parent_mange_add_confirm));
                break;
            case 3:
                UmengUtils.onEvent(context, context.getString(R.string.event_parent_mange_delete));
                break;
            case 4:
                UmengUtils.onEvent(context, context.getString(R.string.event_parent_mange_delete_confirm));
                break;
            case 5:
                UmengUtils.onEvent(context, context.getString(R.string.event_parent_mange_delete_confirm_done));
                break;
            case 6:
                UmengUtils.onEvent(context, context.getString(R.string.event_parent_mange_delete_confirm_done_cancle));
                break;
            case 7:
                UmengUtils.onEvent(context, context.getString(R.string.event_parent_mange_delete_confirm_done_confirm));
                break;
            case 8:
                UmengUtils.onEvent(context, context.getString(R.string.event_parent_mange_kinder));
                break;
        }
    }

    /**
     * 消息点击统计
     */
    public void trackNewMsg(Context context, int type) {
        if (context == null) {
            return;
        }
        // 0 records a message delete and 1 opening its detail. Others are ignored.
        switch (type) {
            case 0:
                UmengUtils.onEvent(context, context.getString(R.string.event_new_msg_delete));
                break;
            case 1:
                UmengUtils.onEvent(context, context.getString(R.string.event_new_msg_detail));
                break;
        }
    }

    /**
     * 消息中心按钮统计
     */
    public void trackDetailShare(Context context, int type) {
        // Both gates are checked in one condition: detailShareMode must be 1 and the context
        // non-null.
        if (detailShareMode != 1 || context == null) {
            return;
        }
        // Codes 1 through 5 are the share confirmation and its targets. Codes 6 through 11 cover
        // the detail page's other actions (big picture, like, reply, more, delete, kindergarten),
        // all under the same gate.
        switch (type) {
            case 0:
                UmengUtils.onEvent(context,context.getString(R.string.event_detail_share));
                break;
            case 1:
                UmengUtils.onEvent(context,context.getString(R.string.event_detail_share_confirm));
                break;
            case 2:
                UmengUtils.onEvent(context,context.getString(R.string.event_detail_share_confirm_wechat));
                break;
            case 3:
                UmengUtils.onEvent(context,context.getString(R.string.event_detail_share_confirm_moments));
                break;
            case 4:
                UmengUtils.onEvent(context,context.getString(R.string.event_detail_share_confirm_qq));
                break;
            case 5:
                UmengUtils.onEvent(context,context.getString(R.string.event_detail_share_confirm_qqzone));
                break;
            case 6:
                UmengUtils.onEvent(context,context.getString(R.string.event_detail_look_big_pic));
                break;
            case 7:
                UmengUtils.onEvent(context,context.getString(R.string.event_detail_like));
                break;
            case 8:
                UmengUtils.onEvent(context,context.getString(R.string.event_detail_reply));
                break;
            case 9:
                UmengUtils.onEvent(context,context.getString(R.string.event_detail_more));
                break;
            case 10:
                UmengUtils.onEvent(context,context.getString(R.string.event_detail_more_delete));
                break;
            case 11:
                UmengUtils.onEvent(context,context.getString(R.string.event_detail_kinder));
                break;
        }
    }

    /**
     * 聊天详情点击统计
     */
    public void trackChatDetail(Context context, int type) {
        if (context == null) {
            return;
        }
        // Codes 0 through 10 cover the chat detail page actions.
        switch (type) {
            case 0:
                UmengUtils.onEvent(context,context.getString(R.string.event_chat_detail));
                break;
            case 1:
                UmengUtils.onEvent(context,context.getString(R.string.event_chat_detail_avatar));
                break;
            case 2:
                UmengUtils.onEvent(context,context.getString(R.string.event_chat_detail_more));
                break;
            case 3:
                UmengUtils.onEvent(context,context.getString(R.string.event_chat_detail_more_detail));
                break;
            case 4:
                UmengUtils.onEvent(context,context.getString(R.string.event_chat_detail_more_delete));
                break;
            case 5:
                UmengUtils.onEvent(context,context.getString(R.string.event_chat_detail_more_black));
                break;
            case 6:
                UmengUtils.onEvent(context,context.getString(R.string.event_chat_detail_voice));
                break;
            case 7:
                UmengUtils.onEvent(context,context.getString(R.string.event_chat_detail_emoticon));
                break;
            case 8:
                UmengUtils.onEvent(context,context.getString(R.string.event_chat_detail_add));
                break;
            case 9:
                UmengUtils.onEvent(context,context.getString(R.string.event_chat_detail_more_pic));
                break;
            case 10:
                UmengUtils.onEvent(context,context.getString(R.string.event_chat_detail_more_take_pic));
                break;
            // Code 11 records event_news_list, an event outside the chat_detail naming.
            case 11:
                UmengUtils.onEvent(context,context.getString(R.string.event_news_list));
                break;
        }
    }

    /**
     * 联系人点击统计
     */
    public void trackContacts(Context context,int type){
        if (context == null) {
            return;
        }
        // Code 10 is listed second but matches by value like the others. 0 is cancel and 1 through
        // 9 walk through search and the parent and class contact screens.
        switch(type){
            case 0:
                UmengUtils.onEvent(context,context.getString(R.string.event_contacts_cancel));
                break;
            case 10:
                UmengUtils.onEvent(context,context.getString(R.string.event_contacts_follower));
                break;
            case 1:
                UmengUtils.onEvent(context,context.getString(R.string.event_contacts_search));
                break;
            case 2:
                UmengUtils.onEvent(context,context.getString(R.string.event_contacts_search_cancel));
                break;
            case 3:
                UmengUtils.onEvent(context,context.getString(R.string.event_contacts_teacher));
                break;
            case 4:
                UmengUtils.onEvent(context,context.getString(R.string.event_contacts_parent));
                break;
            case 5:
                UmengUtils.onEvent(context,context.getString(R.string.event_contacts_parent_class));
                break;
            case 6:
                UmengUtils.onEvent(context,context.getString(R.string.event_contacts_parent_class_parent));
                break;
            case 7:
                UmengUtils.onEvent(context,context.getString(R.string.event_contacts_parent_class_parent_chat));
                break;
            case 8:
                UmengUtils.onEvent(context,context.getString(R.string.event_contacts_parent_class_parent_back_back));
                break;
            case 9:
                UmengUtils.onEvent(context,context.getString(R.string.event_contacts_parent_class_parent_back_parent));
                break;
        }
    }

    /**
     * 资料点击统计
     */
    public void trackDataClick(Context context, int type) {
        if (context == null) {
            return;
        }
        // Codes 0 through 5 map to back, phone number, follow, post, free call and send message.
        switch (type) {
            case 0:
                UmengUtils.onEvent(context,context.getString(R.string.event_data_back));
                break;
            case 1:
                UmengUtils.onEvent(context,context.getString(R.string.event_data_phone_number));
                break;
            case 2:
                UmengUtils.onEvent(context,context.getString(R.string.event_data_follow));
                break;
            case 3:
                UmengUtils.onEvent(context,context.getString(R.string.event_data_post));
                break;
            case 4:
                UmengUtils.onEvent(context,context.getString(R.string.event_data_free_call));
                break;
            case 5:
                UmengUtils.onEvent(context,context.getString(R.string.event_data_send_msg));
                break;
        }
    }

    /**
     * “我”页面点击统计
     */
    public void trackMeClick(Context context,int type) {
        if (context == null) {
            return;
        }
        // Codes 0 through 8 map to the "me" page entries in the order of their resource names.
        switch (type) {
            case 0:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_avatar));
                break;
            case 1:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_edit));
                break;
            case 2:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_free_call));
                break;
            case 3:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_teacher_ranking));
                break;
            case 4:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_integral));
                break;
            case 5:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_timeline));
                break;
            case 6:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_community));
                break;
            case 7:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_help));
                break;
            case 8:
                UmengUtils.onEvent(context,context.getString(R.string.event_me_system));
                break;
        }
    }

    public void trackIntegralClick(Context context, int type) {
        if (context == null) {
            return;
        }
        // 0 total, 1 about, 2 everyday and 3 history. The blank line after case 2 has no effect.
        switch (type) {
            case 0:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_integral_total));
                break;
            case 1:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_integral_about));
                break;
            case 2:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_integral_everyday));

                break;
            case 3:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_integral_history));
                break;
        }
    }

    /**
     * 圈子首页点击统计
     */

    public void trackCommunityHomepageClick (Context context,int type){
        if(context==null){
            return;
        }
        // Codes 0 through 5 cover entry, history, writing (text, picture, video) and essence on
        // the community homepage. This method has no mode gate.
        switch (type) {
            case 0:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_community_entry));
                break;
            case 1:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_community_history));
                break;
            case 2:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_community_homepage_write));
                break;
            case 3:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_community_homepage_write_pic));
                break;
            case 4:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_community_homepage_write_video));
                break;
            case 5:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_community_homepage_essence));
                break;
        }
    }

    public void trackCommunityDetailShare(Context context, int type) {
        // Records only while communityHomepageMode is 1, so share events from other screens are
        // dropped until the field is set.
        if (communityHomepageMode != 1 || context == null) {
            return;
        }
        // Codes 0 through 8 are the share entry, confirm, six share targets or link copy, and
        // other. 9 and 10 are sharing to a class and its confirmation.
        switch (type) {
            case 0:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_community_homepage_detail_share));
                break;
            case 1:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_community_homepage_detail_share_confirm));
                break;
            case 2:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_community_homepage_detail_share_confirm_wechat));
                break;
            case 3:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_community_homepage_detail_share_confirm_moments));
                break;
            case 4:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_community_homepage_detail_share_confirm_qq));
                break;
            case 5:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_community_homepage_detail_share_confirm_qqzone));
                break;
            case 6:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_community_homepage_detail_share_confirm_sina));
                break;
            case 7:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_community_homepage_detail_share_confirm_link));
                break;
            case 8:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_community_homepage_detail_share_other));
                break;
            case 9:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_community_homepage_detail_share_class));
                break;
            case 10:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_community_homepage_detail_share_class_confirm));
                break;
        }
    }

    public void trackCommunityDetailMore(Context context, int type) {
        // Gated on communityMoreMode, separately from the share gate. The two community trackers
        // can be turned on independently.
        if (communityMoreMode != 1 || context == null) {
            return;
        }
        // 0 through 2 are the more menu (open, report, cancel), and 3 through 6 the reply actions
        // (reply, picture, emotions, send).
        switch (type) {
            case 0:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_community_homepage_detail_more));
                break;
            case 1:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_community_homepage_detail_more_report));
                break;
            case 2:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_community_homepage_detail_more_cancel));
                break;
            case 3:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_community_homepage_detail_reply));
                break;
            case 4:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_community_homepage_detail_reply_pic));
                break;
            case 5:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_community_homepage_detail_reply_emotions));
                break;
            case 6:
                UmengUtils.onEvent(context, context.getString(R.string.event_me_community_homepage_detail_reply_send));
                break;
        }
    }

    /**
     * 统计圈子页面的时长
     */
    public void trackDuration(Context context, int type, CommunityDurationEvent bean) {
        // Unlike the other context-taking methods there is no null check. A null context or bean
        // throws here, so callers must pass both. 1 reports the post detail duration and 2 audio
        // playback, and start time, end time and map are taken from the bean as given.
        switch (type) {
            case 1:
                //圈子详情
                UmengUtils.onEventDuration(context.getString(R.string.event_me_community_post_detail), bean.startTime, bean.endTime, bean.map);
                break;
            // Last case, so leaving out break changes nothing; control leaves the switch either
            // way.
            case 2:
                //音频播放
                UmengUtils.onEventDuration(context.getString(R.string.event_me_community_audio_play), bean.startTime, bean.endTime, bean.map);
        }

    }

    /** The home screen's tab at this index was chosen. */
    public void onTabSelected(Context context, int tabIndex) {
        // Delegates to trackIndex with a fixed event id. The tab position is sent as the "index"
        // attribute, not as part of the event name.
        trackIndex(context, "home_tab_selected", tabIndex);
    }

    /** An item of the home screen's side menu was tapped (its position). */
    public void onSlideMenuClick(Context context, int item) {
        // Same pattern as onTabSelected, with the tapped menu position as the index.
        trackIndex(context, "home_slide_menu_click", item);
    }

    /** The class chat was opened from the home screen (where it was opened from). */
    public void onClassChatClick(Context context, int from) {
        // Same pattern again. The origin code goes into the "index" attribute.
        trackIndex(context, "home_class_chat_click", from);
    }

    /**
     * Shared by the three home-screen callbacks. The event id is a literal string, not a resource
     * lookup, and the integer travels as a one-entry attribute map.
     */
    private void trackIndex(Context context, String eventId, int index) {
        if (context == null) {
            return;
        }
        // A new map is built on each call, so no attribute data is shared between events.
        java.util.HashMap<String, String> map = new java.util.HashMap<>();
        // The value is stored as text. For example, tab index 2 becomes {"index": "2"}.
        map.put("index", String.valueOf(index));
        UmengUtils.onEvent(context, eventId, map);
    }

    /** Counts a step of the publish screen: the step number goes with the publish event as its label. */
    public void trackEvent(Context context, int step) {
        // Only the context is checked here. Unlike trackAllPublishNext, there is no
        // "publish_group_kid" gate, so steps are recorded even without a stored group id.
        if (context == null) {
            return;
        }
        // Uses the same event id as trackAllPublishNext but adds the step as a label. For example,
        // step 3 sends the label "3".
        UmengUtils.onEvent(context, context.getString(R.string.event_allpublish_next), String.valueOf(step));
    }

    /** Set (1) while a text-only post is being written from the service grid, for the publish statistics. */
    public int publishTextFlag;
    /** Set (1) while a mixed (text and media) post is being written from the service grid. */
    public int publishMixedFlag;
}
