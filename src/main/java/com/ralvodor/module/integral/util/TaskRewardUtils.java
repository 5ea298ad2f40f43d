/*
 * Reports a completed reward task to the server and tells the user how many points it earned. Each
 * completeTask overload sends taskId, and in three of them refId, through HttpManager's
 * requestServer3Get; they differ only in whether refId is absent or an int, long or String. On a
 * response with errcode 0 and a non-null delta, the callback posts a TaskEvent built with 5 on
 * EventBus, then shows a toast chosen by task id with the delta appended. Other responses and
 * network failures produce no event and no toast.
 */
package com.ralvodor.module.integral.util;

import com.ralvodor.event.EventBus;
import com.ralvodor.event.TaskEvent;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.integral.bean.TaskBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;

/**
 * Description:任务奖励积分工具类
 */

public class TaskRewardUtils {

    // 所有任务类型
    public static final int TYPE_LIKE_DYNAMIC = 1;
    public static final int TYPE_REPLY_DYNAMIC = 2;
    public static final int TYPE_PUBLISH_DYNAMIC = 3;
    public static final int TYPE_FINISH_COURSE = 4;
    public static final int TYPE_WATCH_VIDEO = 5;           // 观看视频课程
    /**
     * The article task ids are 15 and 14, apart from the others; the switches match by value, so
     * declaration order has no effect.
     */
    public static final int TYPE_LIKE_ARTICLE = 15;
    public static final int TYPE_COMMENT_ARTICLE = 14;

    /**
     * The parameter is final because the anonymous callback reads it to pick the toast. Example:
     * completeTask(TYPE_LIKE_ARTICLE) sends taskId 15, and a reply with errcode 0 and delta 3
     * shows "点赞文章获得+ 3积分奖励".
     */
    public static void completeTask(final int taskType) {
        RequestParams params = new RequestParams();
        params.setEnabled(false);
        params.put("taskId", taskType);
        // Logs the task id at error level on every call, before the request is sent.
        LogUtil.error("TaskUtils" + taskType);
        // Every overload uses this same endpoint resource; onStart, onProgress and onFailure are
        // empty, so a failed request ends here without any message.
        HttpManager.getInstance().requestServer3Get(R.string.parent_reward_task_complete, params, new HttpCallback() {
            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onSuccess(int requestCode, String response) {
                // The parsed bean is logged at debug level on every success, whatever its errcode.
                TaskBean parseBean = GsonUtil.fromJson(response, TaskBean.class);
                LogUtil.debug("parseBean==" + parseBean);
                // A null delta skips both the event and the toast even when errcode is 0.
                if (parseBean.errcode == 0 && parseBean.getDelta() != null) {
                    // The event is posted before the switch, so it goes out for any task id,
                    // including ids with no case below.
                    EventBus.post(new TaskEvent(5));
                    // An id matching no case, such as 6, still posts the event but shows no toast;
                    // a new task id needs a case in every overload to get one. Toast text is the
                    // delta concatenated in, so delta 2 for TYPE_WATCH_VIDEO gives "观看视频获得+
                    // 2积分奖励".
                    switch (taskType) {
                        case TaskRewardUtils.TYPE_LIKE_ARTICLE:
                            ToastUtils.showToast("点赞文章获得+ " + parseBean.getDelta() + "积分奖励");
                            break;
                        case TaskRewardUtils.TYPE_COMMENT_ARTICLE:
                            ToastUtils.showToast("评论文章获得+ " + parseBean.getDelta() + "积分奖励");
                            break;

                        case TaskRewardUtils.TYPE_LIKE_DYNAMIC:
                            ToastUtils.showToast("点赞动态获得+ " + parseBean.getDelta() + "积分奖励");
                            break;
                        case TaskRewardUtils.TYPE_PUBLISH_DYNAMIC:
                            ToastUtils.showToast("发布动态获得+ " + parseBean.getDelta() + "积分奖励");
                            break;
                        case TaskRewardUtils.TYPE_REPLY_DYNAMIC:
                            ToastUtils.showToast("回复动态获得+ " + parseBean.getDelta() + "积分奖励");
                            break;
                        case TaskRewardUtils.TYPE_FINISH_COURSE:
                            ToastUtils.showToast("完成课程获得+ " + parseBean.getDelta() + "积分奖励");
                            break;
                        case TaskRewardUtils.TYPE_WATCH_VIDEO:
                            ToastUtils.showToast("观看视频获得+ " + parseBean.getDelta() + "积分奖励");
                            break;
                    }
                }
            }

            @Override
            public void onProgress(int requestCode, float progress) {

            }

            // Failures are neither shown nor logged.
            @Override
            public void onFailure(int action, Throwable error) {

            }
        });

    }

    /**
     * An int refId argument selects this overload over the long and String ones. Both parameters
     * are final, though only taskId is read inside the callback.
     */
    public static void completeTask(final int taskId, final int refId) {
        RequestParams params = new RequestParams();
        params.setEnabled(false);
        params.put("taskId", taskId);
        params.put("refId", refId);
        LogUtil.error("TaskUtils" + taskId);
        HttpManager.getInstance().requestServer3Get(R.string.parent_reward_task_complete, params, new HttpCallback() {
            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onSuccess(int requestCode, String response) {
                TaskBean parseBean = GsonUtil.fromJson(response, TaskBean.class);
                LogUtil.debug("parseBean==" + parseBean);
                // Same rule as the other overloads: errcode 0 and a non-null delta are both
                // required before anything is shown.
                if (parseBean.errcode == 0 && parseBean.getDelta() != null) {
                    EventBus.post(new TaskEvent(5));
                    // Same mapping as the first overload in a different case order; order has no
                    // effect because every case ends with break.
                    switch (taskId) {
                        case TaskRewardUtils.TYPE_LIKE_DYNAMIC:
                            ToastUtils.showToast("点赞动态获得+ " + parseBean.getDelta() + "积分奖励");
                            break;
                        case TaskRewardUtils.TYPE_PUBLISH_DYNAMIC:
                            ToastUtils.showToast("发布动态获得+ " + parseBean.getDelta() + "积分奖励");
                            break;
                        case TaskRewardUtils.TYPE_REPLY_DYNAMIC:
                            ToastUtils.showToast("回复动态获得+ " + parseBean.getDelta() + "积分奖励");
                            break;
                        case TaskRewardUtils.TYPE_FINISH_COURSE:
                            ToastUtils.showToast("完成课程获得+ " + parseBean.getDelta() + "积分奖励");
                            break;
                        case TaskRewardUtils.TYPE_WATCH_VIDEO:
                            ToastUtils.showToast("观看视频获得+ " + parseBean.getDelta() + "积分奖励");
                            break;
                        case TaskRewardUtils.TYPE_LIKE_ARTICLE:
                            ToastUtils.showToast("点赞文章获得+ " + parseBean.getDelta() + "积分奖励");
                            break;
                        case TaskRewardUtils.TYPE_COMMENT_ARTICLE:
                            ToastUtils.showToast("评论文章获得+ " + parseBean.getDelta() + "积分奖励");
                            break;
                    }
                }
            }

            @Override
            public void onProgress(int requestCode, float progress) {

            }

            @Override
            public void onFailure(int action, Throwable error) {

            }
        });

    }

    /**
     * Chosen when refId is a long, including values beyond the int range that the int overload
     * cannot take without a cast; otherwise it behaves like the int overload.
     */
    public static void completeTask(final int taskId, long refId) {
        RequestParams params = new RequestParams();
        params.setEnabled(false);
        params.put("taskId", taskId);
        params.put("refId", refId);
        LogUtil.error("TaskUtils" + taskId);
        HttpManager.getInstance().requestServer3Get(R.string.parent_reward_task_complete, params, new HttpCallback() {
            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onSuccess(int requestCode, String response) {
                TaskBean parseBean = GsonUtil.fromJson(response, TaskBean.class);
                LogUtil.debug("parseBean==" + parseBean);
                // A response without delta, or with a nonzero errcode, is dropped after the debug
                // log.
                if (parseBean.errcode == 0 && parseBean.getDelta() != null) {
                    EventBus.post(new TaskEvent(5));
                    // taskId must be final for this switch inside the anonymous class; refId is
                    // not read after the request is built.
                    switch (taskId) {
                        case TaskRewardUtils.TYPE_LIKE_DYNAMIC:
                            ToastUtils.showToast("点赞动态获得+ " + parseBean.getDelta() + "积分奖励");
                            break;
                        case TaskRewardUtils.TYPE_PUBLISH_DYNAMIC:
                            ToastUtils.showToast("发布动态获得+ " + parseBean.getDelta() + "积分奖励");
                            break;
                        case TaskRewardUtils.TYPE_REPLY_DYNAMIC:
                            ToastUtils.showToast("回复动态获得+ " + parseBean.getDelta() + "积分奖励");
                            break;
                        case TaskRewardUtils.TYPE_FINISH_COURSE:
                            ToastUtils.showToast("完成课程获得+ " + parseBean.getDelta() + "积分奖励");
                            break;
                        case TaskRewardUtils.TYPE_WATCH_VIDEO:
                            ToastUtils.showToast("观看视频获得+ " + parseBean.getDelta() + "积分奖励");
                            break;
                        case TaskRewardUtils.TYPE_LIKE_ARTICLE:
                            ToastUtils.showToast("点赞文章获得+ " + parseBean.getDelta() + "积分奖励");
                            break;
                        case TaskRewardUtils.TYPE_COMMENT_ARTICLE:
                            ToastUtils.showToast("评论文章获得+ " + parseBean.getDelta() + "积分奖励");
                            break;
                    }
                }
            }

            @Override
            public void onProgress(int requestCode, float progress) {

            }

            @Override
            public void onFailure(int action, Throwable error) {

            }
        });

    }

    /**
     * Chosen when refId is a String; a bare null refId also resolves here, since the int and long
     * overloads take primitives.
     */
    public static void completeTask(final int taskId, String refId) {
        RequestParams params = new RequestParams();
        params.setEnabled(false);
        params.put("taskId", taskId);
        params.put("refId", refId);
        LogUtil.error("TaskUtils" + taskId);
        HttpManager.getInstance().requestServer3Get(R.string.parent_reward_task_complete, params, new HttpCallback() {
            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onSuccess(int requestCode, String response) {
                TaskBean parseBean = GsonUtil.fromJson(response, TaskBean.class);
                LogUtil.debug("parseBean==" + parseBean);
                if (parseBean.errcode == 0 && parseBean.getDelta() != null) {
                    // As in every overload, the event precedes the toast and does not depend on
                    // the task id.
                    EventBus.post(new TaskEvent(5));
                    // The cases match the other overloads, so a toast text change has to be made
                    // in all four.
                    switch (taskId) {
                        case TaskRewardUtils.TYPE_LIKE_DYNAMIC:
                            ToastUtils.showToast("点赞动态获得+ " + parseBean.getDelta() + "积分奖励");
                            break;
                        case TaskRewardUtils.TYPE_PUBLISH_DYNAMIC:
                            ToastUtils.showToast("发布动态获得+ " + parseBean.getDelta() + "积分奖励");
                            break;
                        case TaskRewardUtils.TYPE_REPLY_DYNAMIC:
                            ToastUtils.showToast("回复动态获得+ " + parseBean.getDelta() + "积分奖励");
                            break;
                        case TaskRewardUtils.TYPE_FINISH_COURSE:
                            ToastUtils.showToast("完成课程获得+ " + parseBean.getDelta() + "积分奖励");
                            break;
                        case TaskRewardUtils.TYPE_WATCH_VIDEO:
                            ToastUtils.showToast("观看视频获得+ " + parseBean.getDelta() + "积分奖励");
                            break;
                        case TaskRewardUtils.TYPE_LIKE_ARTICLE:
                            ToastUtils.showToast("点赞文章获得+ " + parseBean.getDelta() + "积分奖励");
                            break;
                        case TaskRewardUtils.TYPE_COMMENT_ARTICLE:
                            ToastUtils.showToast("评论文章获得+ " + parseBean.getDelta() + "积分奖励");
                            break;
                    }
                }
            }

            @Override
            public void onProgress(int requestCode, float progress) {

            }

            // As elsewhere, a network failure gives the user no feedback.
            @Override
            public void onFailure(int action, Throwable error) {

            }
        });

    }

}
