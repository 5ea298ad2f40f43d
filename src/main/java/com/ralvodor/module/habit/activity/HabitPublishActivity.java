/*
 * Shows a form for writing a post about a habit check-in and sends it to the server. processBiz
 * reads the check-in id and the serialized habit task from the intent. It styles the header card
 * with the task's colour, name and banner, and sets the editor hint. When the commit button is
 * tapped, publish sends checkinid, templateid and content as a GET request. On errcode 0 it shows
 * a toast, posts HabitListRefreshEvent so listeners can reload, and closes the screen.
 */
package com.ralvodor.module.habit.activity;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.module.habit.model.bean.HabitListParseBean;
import com.ralvodor.module.habit.model.bean.HabitListRefreshEvent;
import com.ralvodor.parseBean.RewardOpenAppParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.ToastUtils;
import com.lantemex.ImageLoadHelper;

/**
 * 习惯打卡-发动态
 */
public class HabitPublishActivity extends FrameBaseActivity {
    private ViewHelper viewHelper;
    private EditText contentEdit;
    /**
     * Read from the "checkinid" extra; publish does nothing while this or templateId is empty.
     */
    private String checkinId;
    private String templateId;
    /**
     * Either the task's publish_text or the default hint string; publish also sends it as the
     * content when the editor is left blank.
     */
    private String publishHint;

    @Override
    protected void loadLayout() {
        // ViewHelper wraps the inflated root so later code can find child views by id and chain
        // setters; processBiz and publish rely on contentEdit being assigned here.
        viewHelper = ViewHelper.create(getLayoutInflater().inflate(R.layout.habit_publish_activity, null));
        setContentView(viewHelper.getRoot());
        contentEdit = (EditText) viewHelper.getView(R.id.edit_content);
    }

    @Override
    protected void findViewById() {
        // The activity is the click listener for both the back button and the commit button, and
        // onClick tells them apart by view id.
        viewHelper.setVisible(R.id.navi_bar_leftbtn, true).setOnClickListener(R.id.navi_bar_leftbtn, this).setText(R.id.btn_commit, getString(R.string.publish))
                .setText(R.id.title_bar_center_text, getString(R.string.habit_publish_title)).setVisible(R.id.btn_commit, true)
                .setOnClickListener(R.id.btn_commit, this);
    }

    @Override
    protected void processBiz() {
        checkinId = getIntent().getStringExtra("checkinid");
        // If the extra is absent, templateId stays null and publish returns early, and the header
        // keeps its layout defaults.
        HabitListParseBean.Habits habitTask = (HabitListParseBean.Habits) getIntent().getSerializableExtra("HABIT_TASK");
        if (null != habitTask) {
            templateId = habitTask.templateid;
            // Builds a background with rounded corners of 8 dp, filled with the task colour, for
            // the title container; the colour resource is passed as the second argument of
            // parseColor.
            int color = ColorUtils.parseColor(habitTask.color, getResources().getColor(R.color._87da77));
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(DensityUtils.dip2px(this, 8.0F));
            gradientDrawable.setColor(color);
            viewHelper.setText(R.id.tv_title, habitTask.name).setBackground(R.id.rel_container, gradientDrawable);

            ImageView headIv = (ImageView) viewHelper.getView(R.id.image);
            ImageLoadHelper.loadWithResources(this, 0, 0, habitTask.banner, headIv);
            publishHint = habitTask.publish_text;
            // A null or empty publish_text falls back to the default hint, so publishHint is
            // non-empty whenever templateId is set.
            if (TextUtils.isEmpty(publishHint)) {
                publishHint = getString(R.string.habit_publish_hint);
            }
            contentEdit.setHint(publishHint);
        }

    }

    @Override
    public void onClick(View v) {
        // A tap that ClickGuard reports as too fast is dropped, so a double tap on commit does not
        // send two posts.
        if (ClickGuard.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_commit:
                publish();
                // The analytics event is logged after publish() returns, including when publish
                // exits early because an id is missing.
                UmengUtils.onEvent(this, getString(R.string.event_habit_editor_send));
                break;
            case R.id.navi_bar_leftbtn:
                finish();
                break;

        }
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    protected void setListener() {

    }

    private void publish() {
        if (TextUtils.isEmpty(checkinId) || TextUtils.isEmpty(templateId)) {
            return;
        }
        String content = contentEdit.getText().toString();
        // Blank text is replaced by publishHint. Because templateId and publishHint are set
        // together, the content sent here is never empty.
        if (TextUtils.isEmpty(content)) {
            content = publishHint;
        }
        // Both the success and failure callbacks dismiss this dialog.
        ProgressDialogUtil.show(this, "正在发布");
        RequestParams params = new RequestParams();
        params.put("checkinid", checkinId);
        params.put("templateid", templateId);
        params.put("content", content);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_habit_publish, params, new HttpCallback() {

            @Override
            public void onSuccess(int reqId, String result) {
                // If parsing fails, the callback shows no message, but the dialog is still
                // dismissed below.
                RewardOpenAppParseBean parseBean = GsonUtil.fromJson(result, RewardOpenAppParseBean.class);
                if (null != parseBean) {
                    if (parseBean.errcode == 0) {
                        // With no reward delta, a plain success toast is shown; otherwise the
                        // reward string is formatted with delta, so "5" fills its placeholder.
                        if (TextUtils.isEmpty(parseBean.delta)) {
                            ToastUtils.show(R.string.publish_success);
                        } else {
                            ToastUtils.showText(getString(R.string.mybeimiao_tasklogs_reward_add, parseBean.delta));
                        }
                        // The refresh event is posted before finish, so list screens listening for
                        // it can reload once this screen closes.
                        EventBus.post(new HabitListRefreshEvent());
                        finish();
                    } else {
                        // Server errors go to HttpErrorHandler with the application context, and
                        // the activity stays open so the user can try again.
                        HttpErrorHandler.handle(getApplicationContext(), parseBean.errcode, parseBean.errmsg);
                    }
                }
                ProgressDialogUtil.dismiss();
            }

            @Override
            public void onFailure(int reqId, Throwable error) {
                // The base handling runs first, then the publish-specific error toast is shown.
                super.onFailure(reqId, error);
                ToastUtils.showError(getString(R.string.publish_dongtai_fail));
                ProgressDialogUtil.dismiss();
            }
        });
    }
}
