/*
 * Builds RequestParams for the user home screen and sends each request through the HttpManager
 * singleton as a GET. A string resource id serves as the request code, and every result goes to
 * the callback passed in.
 */
package com.ralvodor.teacher.activity.common.userhomeshow;

import android.app.Activity;
import android.text.TextUtils;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.teacher.R;

public class UserHomeModelImpl implements UserHomeShowContract.UserHomeModel {

    @Override
    public void requestUserInfo(String targetId, String checkinId, String classId, int sourceType, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.put("targetid", targetId);
        params.put("checkinid", checkinId);
        // TextUtils.isEmpty is true for both null and "", so either one is sent as "0".
        params.put("classid", TextUtils.isEmpty( classId) ? "0" : classId);
        params.put("sourceType", sourceType + "");
        HttpManager.getInstance().requestServer3Get(R.string.teacher_userinfo, params, callback);
    }

    @Override
    public void sendAddRequest(Activity activity, boolean isJZ, boolean isJS, String targetId, String type, HttpCallback callback) {
        RequestParams params = new RequestParams();
        // A progress dialog tied to the given activity is shown for this request.
        params.setShowDialog(activity, true);
        params.put("targetid",  targetId);
        params.put("type", type);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_useradd, params, callback);
    }

    @Override
    public void updateFriendship(String friendId, int operateType, HttpCallback requestCallback) {
        RequestParams requestParams = new RequestParams();
        // This request runs without a loading indicator.
        requestParams.setShowLoading(false);
        requestParams.put("friendId", friendId);
        // operateType chooses a single field: 1 sends isFriend 1, 2 sends isFriend 2, 3 sends
        // isBlock 1 and 4 sends isBlock 2. Any other value sends only friendId.
        switch (operateType) {
            case 1:
                requestParams.put("isFriend", 1);
                break;
            case 2:
                requestParams.put("isFriend", 2);
                break;
            case 3:
                requestParams.put("isBlock", 1);
                break;
            case 4:
                requestParams.put("isBlock", 2);
                break;
            default:
                break;
        }
        HttpManager.getInstance().requestServer3Get(R.string.bm_api_contacts_friendship_update, requestParams, requestCallback);
    }

}
