/*
 * Contract for the user home screen, made of three interfaces. UserHomeModel issues the user-info,
 * add-friend and friendship requests, and UserHomeModelImpl implements it. UserHomeView receives
 * loading, message, title and profile field calls. UserHomeInfoView gets the whole member bean
 * along with the friendship state.
 */
package com.ralvodor.teacher.activity.common.userhomeshow;

import android.app.Activity;

import com.ralvodor.bean.FriendshipBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.parseBean.MemberInfoParseBean;

/**
 * 用户主页显示契约类
 */
public class UserHomeShowContract {

    public interface UserHomeModel{

        /**
         * 获取用户信息
         * @param targetId
         * @param checkinId
         * @param classId
         * @param sourceType
         * @param responseCallback
         */
        void requestUserInfo(String targetId, String checkinId, String classId, int sourceType, HttpCallback responseCallback);

        /**
         * 发送添加好友请求
         * @param activity
         * @param isStudent
         * @param isTeacher
         * @param targetId
         * @param type
         * @param responseCallback
         */
        void sendAddRequest(Activity activity, boolean isStudent, boolean isTeacher, String targetId, String type, HttpCallback responseCallback);

        /**
         * operateType decides which field is sent; UserHomeModelImpl maps the values 1 to 4 to
         * isFriend or isBlock and sends only friendId for any other value.
         */
        void updateFriendship(String friendId, int operateType, HttpCallback responseCallback);

    }

    public interface UserHomeView {

        /**
         * 显示进度loading
         */
        void showProgress();

        /**
         * 显示消息
         * @param msg
         */
        void showMessage(String msg);

        /**
         * 显示备注
         */
        void showRemarkEdit();

        /**
         * 隐藏备注
         */
        void hideRemark();

        /***显示相册***/
        void showAlbum();

        /**
         * 显示时光相册
         */
        void showMemoryList();

        /**
         * The bean is returned, so a caller must use the returned value rather than assume the
         * passed one is what gets shown.
         */
        MemberInfoParseBean handleMemberInfo(MemberInfoParseBean bean);

        /**
         * 关闭进度loading
         */
        void hideProgress();

        void setPageTitle(int title);

        void showEmptyView();

        void showToastRes(int resId);

        void setFriendState(boolean isEnable, String friendState);

        void showAddedHint();

        void setBasicInfo(String first, String second, String third);

        void setDetailInfo(String first, String second, String third, String fourth, String fifth, String sixth);

        void setExtraInfo(String first, String second, String third, String fourth, boolean enabled, int type);

    }

    /**
     * Separate from UserHomeView: this one refreshes from a whole MemberInfoParseBean rather than
     * from individual strings.
     */
    public interface UserHomeInfoView {

        void refreshInfo(MemberInfoParseBean bean);

        /**
         * The edit flag is passed together with the friendship bean, so the state can be shown as
         * either editable or read-only.
         */
        void setFriendshipState(boolean isEdit, FriendshipBean friendshipBean);
    }

}
