/*
 * Two static helpers query the same friendship endpoint with a friendId, without a session and
 * without a loading indicator. fetchFriendship hands the FriendshipBean to its callback or reports
 * failure. checkFriendPermission reduces the same data to a true or false answer on whether
 * private chat is allowed. Either callback may be null, and every path checks for that before
 * calling it.
 */
package com.ralvodor.module.friendship;

import com.ralvodor.bean.FriendshipBean;
import com.ralvodor.bean.GetFriendShipBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.GsonUtil;

public class FriendshipHelper {

    /**
     * fetch friendship
     */
    public static void fetchFriendship(String friendId, FriendshipCallback callback) {
        // Each call builds fresh parameters, so concurrent lookups for different friends do not
        // share state.
        RequestParams params = new RequestParams();
        params.setNeedSession(false);
        params.addParam("friendId", friendId);
        params.setShowLoading(false);
        HttpManager.getInstance()
                .requestServer3Get(R.string.bm_api_contacts_friendship_get, params, new HttpCallback() {
                    @Override
                    public void onSuccess(int action, String response) {
                        GetFriendShipBean bean = GsonUtil.fromJson(response, GetFriendShipBean.class);
                        // Success needs both the reply's success flag and a non-null data object;
                        // anything else, like a network failure, ends in onFailed.
                        if (bean.isSuccess() && bean.data != null) {
                            if (callback != null) {
                                callback.onLoaded(bean.data);
                            }

                        } else {
                            if (callback != null) {
                                callback.onFailed();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int action, Throwable error) {
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                });
    }

    /**
     * 检测是否可以私聊
     *
     * @param callback FriendPermissionCallback true = 可以私聊 false=不可以私聊
     */
    public static void checkFriendPermission(String friendId, FriendPermissionCallback callback) {
        RequestParams params = new RequestParams();
        params.setNeedSession(false);
        params.addParam("friendId", friendId);
        params.setShowLoading(false);

        HttpManager.getInstance()
                .requestServer3Get(R.string.bm_api_contacts_friendship_get, params, new HttpCallback() {
                    @Override
                    public void onSuccess(int action, String response) {
                        GetFriendShipBean bean = GsonUtil.fromJson(response, GetFriendShipBean.class);
                        if (bean.isSuccess() && bean.data != null) {
                            // Chat is allowed when isWhite is 1, when isDefaultFriend is 1, or
                            // when both isAFriendB and isBFriendA are 1. For example, isAFriendB 1
                            // and isBFriendA 0 with the other two flags at 0 gives false.
                            if (bean.data.isWhite == 1 || bean.data.isDefaultFriend == 1
                                    || (bean.data.isAFriendB == 1 && bean.data.isBFriendA == 1)) {
                                if (callback != null) {
                                    callback.onResult(true);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onResult(false);
                                }
                            }
                        } else {
                            // An unsuccessful reply or missing data reports true, as a network
                            // failure does in onFailure; only a successful reply whose flags fail
                            // the test yields false.
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int action, Throwable error) {
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }
                });
    }

    /**
     * Result of fetchFriendship: onLoaded receives the friendship data, and onFailed covers both
     * unsuccessful replies and network errors.
     */
    public interface FriendshipCallback {

        void onLoaded(FriendshipBean bean);

        void onFailed();
    }

    /**
     * 检测是否可以私聊回调
     */
    public interface FriendPermissionCallback {

        /**
         * 检测是否可以私聊回调
         *
         * @param result true = 可以私聊 false=不可以私聊
         */
        void onResult(boolean result);
    }
}
