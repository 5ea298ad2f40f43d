/*
 * Shows a reward-points screen: a header with the point balance, a horizontal strip of sign-in
 * days and a sign button, above a list of tasks. refreash sends three requests that all report to
 * one IntegralTaskCallback, which tells them apart by the string resource id passed as the request
 * flag. The task-list response fills both the sign-day strip and the task list and sets the sign
 * button's state. A successful sign-in shows a dialog and reloads everything. Tapping some tasks
 * posts a TaskEvent on EventBus and closes the screen.
 */
package com.ralvodor.module.integral.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.event.EventBus;
import com.ralvodor.event.TaskEvent;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.integral.adapter.SignDayAdapter;
import com.ralvodor.module.integral.adapter.TaskListAdapter;
import com.ralvodor.module.integral.bean.AccountBean;
import com.ralvodor.module.integral.bean.SignDayListBean;
import com.ralvodor.module.integral.bean.SignInBean;
import com.ralvodor.module.integral.bean.TaskBean;
import com.ralvodor.module.integral.bean.TaskListBean;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.DialogConfirmBean;

import java.util.ArrayList;
import java.util.List;

import pull.pullableview.RefreshLayout;

public class IntegralTaskActivity extends FrameBaseActivity {
    private RefreshLayout refreshLayout;
    private TaskListAdapter taskAdapter;
    private SignDayAdapter signAdapter;
    private TextView signDaysText;
    private TextView integralText;
    private TaskListBean.TaskItemBean selectedTask;
    private Button signButton;
    private IntegralTaskCallback callback = new IntegralTaskCallback();
    /**
     * True while a pull-to-refresh is pending; the first successful response of any kind clears it
     * and ends the indicator, even though three requests were sent.
     */
    private boolean refreshing = false;
    /**
     * Last parsed task list; null until the first task-list response, which is why the sign-in
     * handler checks it.
     */
    private TaskListBean taskList;
    private String miniProgramUrl = "demoapp://miniProgram?name=gh_placeholder&path=pages%2Findex%2Findex";

    public static void startActivity(Context activity) {
        IntentUtils.startActivity(activity, new Intent(activity, IntegralTaskActivity.class));
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_integral_task_home);
    }

    @Override
    protected void findViewById() {
        refreshLayout = findViewById(com.ralvodor.wallet.R.id.listView);
        ImageView imgBack = findViewById(R.id.btn_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });
        initView();
    }

    private void initView() {
        TextView titleText = findViewById(com.ralvodor.wallet.R.id.tv_title);
        titleText.setText(getString(R.string.integral_tasks));
        // Inflated with rootView only for layout params (attach false), then added as the refresh
        // layout's header.
        View headView = LayoutInflater.from(this).inflate(R.layout.activity_integral_task_home_header, rootView, false);
        refreshLayout.addHeaderView(headView);
        bindHeaderListeners(headView);
        initSignView(headView);
        refreshLayout.setPullModes(false,true);
        refreshLayout.setPullEnabled(true);
        // Pull-to-refresh passes true so the callback ends the indicator; load-more does nothing
        // here.
        refreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreash(true);
            }

            @Override
            public void onLoadMore() {
            }
        });
        taskAdapter = new TaskListAdapter(this, new TaskListAdapter.OnTaskClickListener() {
            @Override
            public void onTaskClick(TaskListBean.TaskItemBean taskItemBean) {
                selectedTask = taskItemBean;
                int taskId = taskItemBean.getTaskId();
                // Task ids choose a TaskEvent index, after which the screen closes: 14 or 15 post
                // 2, 1 or 2 post 0, 3 posts 1; ids 4, 5 and any other id post nothing and leave
                // the screen open.
                switch (taskId) {
                    case 14:
                    case 15:
                        EventBus.post(new TaskEvent(2));
                        finish();
                        break;
                    case 1:
                    case 2:
                        EventBus.post(new TaskEvent(0));
                        finish();
                        break;
                    case 3:
                        EventBus.post(new TaskEvent(1));
                        finish();
                        break;
                    case 4:
                    case 5:
                        break;
                    default:
                }
            }
        });
        refreshLayout.setAdapter(this.taskAdapter);
    }


    /**
     * The my-reward button opens the mini program, the award button opens MyRewardActivity and the
     * detail button opens IntegralDetailActivity. awardText is looked up in the activity's view
     * tree rather than in headView, and integralText is kept for the account response.
     */
    private void bindHeaderListeners(View headView) {
        TextView awardText = findViewById(R.id.btn_award);
        TextView myRewardText = headView.findViewById(R.id.btn_my_reward);
        TextView detailText = headView.findViewById(R.id.btn_detail);
        integralText = headView.findViewById(R.id.tv_integral);
        myRewardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMiniProgram();
            }

        });

        awardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyRewardActivity.startActivity(IntegralTaskActivity.this);
            }

        });

        detailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntegralDetailActivity.startActivity(getBaseContext());
            }

        });
    }

    /**
     * Keeps signDaysText and signButton for the task-list response; signButton must be set here
     * before setListener runs, or registering the click listener throws NullPointerException.
     */
    private void initSignView(View headView) {
        RecyclerView signList = headView.findViewById(com.ralvodor.wallet.R.id.listview);
        signDaysText = headView.findViewById(R.id.tv_number);
        signButton = headView.findViewById(R.id.btn_sign);
        signList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        signAdapter = new SignDayAdapter(this);
        signList.setAdapter(signAdapter);
    }

    @Override
    protected void setListener() {
        signButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        // Initial load passes false, so no refresh indicator is finished.
        refreash(false);
    }

    /**
     * Sends three requests, each with its own RequestParams and loading indicator off; responses
     * can arrive in any order and are dispatched by flag in IntegralTaskCallback.
     */
    public void refreash(boolean refreshing) {
        this.refreshing = refreshing;
        RequestParams requestParams = new RequestParams();
        requestParams.setShowLoading(false);
        HttpManager.getInstance().requestServer3Get(R.string.parent_reward_task_list, requestParams, callback);
        requestParams = new RequestParams();
        requestParams.setShowLoading(false);
        HttpManager.getInstance().requestServer3(R.string.parent_reward_account_v2, requestParams, callback);
        requestParams = new RequestParams();
        requestParams.setShowLoading(false);
        HttpManager.getInstance().requestServer3(R.string.parent_reward_task_message, requestParams, callback);
    }

    @Override
    public void onClick(View v) {
        // Only signButton is registered with this listener; the sign-in result comes back to the
        // callback under parent_reward_task_signin.
        switch (v.getId()) {
            case R.id.btn_sign:
                RequestParams requestParams = new RequestParams();
                requestParams.setShowLoading(false);
                HttpManager.getInstance().requestServer3Get(R.string.parent_reward_task_signin, requestParams, callback);
                break;
            default:
        }
    }

    /**
     * Numbers the sign-in tasks 1, 2, 3… in list order and ticks a day only when completeTimes is
     * exactly 1; e.g. completeTimes 1, 1, 0 ticks days 1 and 2 but not day 3. An empty list gives
     * no days.
     */
    private List<SignDayListBean.DayItemBean> buildSignDays(List<TaskListBean.TaskItemBean> taskList, Integer loginDayNum) {
        List<SignDayListBean.DayItemBean> days = new ArrayList();
        int day = 1;
        for (TaskListBean.TaskItemBean item : taskList) {
            SignDayListBean.DayItemBean dayItemBean = new SignDayListBean.DayItemBean();
            dayItemBean.setDay(day++);
            dayItemBean.setTaskId(item.getTaskId());
            if (item.getCompleteTimes() == 1) {
                dayItemBean.setImgChecked(true);
            } else {
                dayItemBean.setImgChecked(false);
            }
            days.add(dayItemBean);
        }
        return days;
    }

    // 过滤掉连续签到的任务模块
    private List<TaskListBean.TaskItemBean> filterTasks(List<TaskListBean.TaskItemBean> tasks) {
        // A task is dropped when its name contains the localized sign_continue_days text as a
        // substring; an empty input gives an empty list.
        List<TaskListBean.TaskItemBean> list = new ArrayList<>();
        for (TaskListBean.TaskItemBean bean : tasks) {
            if (!bean.getName().contains(getString(R.string.sign_continue_days))) {
                list.add(bean);
            }
        }
        return list;
    }

    private class IntegralTaskCallback extends HttpCallback {
        @Override
        public void onSuccess(int flag, String response) {
            switch (flag) {
                case R.string.parent_reward_task_list:
                    taskList = GsonUtil.fromJson(response, TaskListBean.class);
                    LogUtil.log("parseBean==" + taskList);
                    // The streak is shown as loginDayNum over seven, e.g. 3 becomes "3/7" inside
                    // the sign_day text.
                    signDaysText.setText(getString(R.string.sign_day, taskList.loginDayNum + "/7"));
                    List<SignDayListBean.DayItemBean> signDays = buildSignDays(taskList.loginTaskList, taskList.loginDayNum);
                    signAdapter.setData(signDays);
                    signAdapter.notifyDataSetChanged();
                    List<TaskListBean.TaskItemBean> filteredTasks = filterTasks(taskList.list);
                    taskAdapter.setData(filteredTasks);
                    taskAdapter.notifyDataSetChanged();
                    // signInStatus 1 disables the button and shows tomorrow's reward; any other
                    // value re-enables it.
                    if (taskList.signInStatus == 1) {
                        signButton.setEnabled(false);
                        signButton.setText(getString(R.string.sign_in_today, taskList.tomorrowSignInReward.toString()));
                    } else {
                        signButton.setEnabled(true);
                        signButton.setText(getString(R.string.sign_in));
                    }
                    break;
                case R.string.parent_reward_task_complete:
                    TaskBean parseBean = GsonUtil.fromJson(response, TaskBean.class);
                    LogUtil.log("parseBean==" + parseBean);
                    if (parseBean.errcode == 0) {
                        ToastUtils.showText(getString(R.string.get_video_integral, parseBean.getDelta().toString()));
                    }
                    break;
                case R.string.parent_reward_account_v2:
                    AccountBean accountBean = GsonUtil.fromJson(response, AccountBean.class);
                    LogUtil.log("parseBean==" + accountBean);
                    if (accountBean.errcode == 0) {
                        integralText.setText(accountBean.account.getReward() + "");
                    }
                    break;
                case R.string.parent_reward_task_signin:
                    SignInBean signInBean = GsonUtil.fromJson(response, SignInBean.class);
                    if (signInBean.errcode == 0) {
                        Drawable drawable = getResources().getDrawable(R.drawable.bg_sign_icon);
                        // The dialog's day is loginDayNum + 1 because taskList still holds the
                        // count from before this sign-in; e.g. 2 shows day 3, and with no task
                        // list yet it shows 1.
                        DialogConfirmBean bean = new DialogConfirmBean().setmDrawableImg(drawable).setmTitle("签到成功")
                                .setmContent(getString(R.string.sign_toast, signInBean.delta, taskList != null ? taskList.loginDayNum + 1 : 1));
                        showDialogToask(bean);
                        // The button is disabled at once so it cannot be pressed again before the
                        // reloaded task list sets its state.
                        refreash(false);
                        signButton.setEnabled(false);
                        if (taskList != null) {
                            signButton.setText(getString(R.string.sign_in_today, taskList.tomorrowSignInReward.toString()));
                        }
                    }
                    break;
                default:
            }
            // Runs after every successful response, so whichever request succeeds first ends the
            // pull-to-refresh.
            if (refreshing) {
                refreshing = false;
                refreshLayout.finishRefresh();
            }
        }

        @Override
        public void onFailure(int id, Throwable throwable) {
            super.onFailure(id, throwable);
        }
    }

    /**
     * A TaskEvent with index 5 reloads the screen without a refresh indicator; null and other
     * indexes are ignored.
     */
    public void onEvent(TaskEvent event) {
        if (event != null && event.getIndex() == 5) {
            refreash(false);
        }
    }

    /**
     * Opens miniProgramUrl through IntentUtils after a 500 ms delay posted on rootView, while the
     * toast below appears immediately.
     */
    private void openMiniProgram() {
        Context activity = this;
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                IntentUtils.openUrl(activity, miniProgramUrl);
            }
        }, 500);

        // The toast is shown only on API 29 (Android 10) and above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            ToastUtils.show(R.string.discovery_go_to_shopping_mail_android10);
        }
    }

    @Override
    public void refresh(Object... params) {
    }
}
