/*
 * Shows a screen of toggleable keyword tags in four fixed categories (safety, food, cost,
 * management) plus a custom category, and saves the chosen set to the server. A background task
 * reads the fixed category lists from string-array resources and creates the shared
 * InformationMonitoringKeywordsEvent, whose per-category lists hold each tag's text and selected
 * flag. When the screen is opened from settings, the saved selection is fetched and the tags are
 * redrawn with those entries marked. Each tag button carries its Keywords object as the view tag,
 * so a click flips the flag that the commit step later joins into comma-separated strings. One
 * HttpCallback handles the info, save and enable requests by request id, and events from the add
 * and management screens replace the shared model, redraw the custom tags and scroll to the
 * bottom.
 */
package com.ralvodor.activity.information_monitoring;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.InformationMonitoringKeywordsEvent;
import com.ralvodor.event.InformationMonitoringKeywordsEvent.Keywords;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.parseBean.v3.InformationMonitoringKeywordsInfoParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.AutoLinefeedView;

import app.data.prefs.SharedPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class InformationMonitoringChooseKeywordsAty extends FrameBaseActivity {
    /**
     * Hook checked at the start of each activity method: when it is non-null, the method passes
     * its signature string, this and its arguments to it and skips its own body. It is read once
     * into a local so that one call sees a single value, and it is volatile so a write from
     * another thread is seen.
     */
    public volatile static BLRalvoDorInject $blinject;
    /**
     * 标签分隔符
     */
    private final static String SEPARATOR = ",";
    /**
     * 标签类型：自定义
     */
    private final static int TAG_TYPE_CUSTOM = 5;
    private Button commitButton;
    /**
     * 安全
     */
    private String[] safeKeywords;
    /**
     * Fixed tag texts for each category, filled from resources by LoadKeywordsTask on its
     * background thread and null until then; the render methods read them on the UI thread.
     */
    private String[] foodKeywords;
    /**
     * 费用
     */
    private String[] costKeywords;
    /**
     * Management tags, rendered into censureContainer and sent as the "manage" request parameter.
     */
    private String[] manageKeywords;
    /**
     * Taken from the launching intent's "kid" extra; it is sent with all three requests and is
     * also part of the preferences key written after monitoring is enabled.
     */
    private String kid;
    private TextView titleText;
    private View leftCancelView;
    /**
     * Text colours for the two tag states, read from resources in findViewById before the load
     * task starts, so they are set before any tag is rendered.
     */
    private int selectedTextColor;
    private int unselectedTextColor;
    /**
     * Kept so onDestroy can cancel it.
     */
    private LoadKeywordsTask loadTask;
    /**
     * Shared model of all five category lists with their selected flags. It stays null until the
     * background task creates it, and onEvent replaces it with the object delivered by the add or
     * management screen.
     */
    private InformationMonitoringKeywordsEvent keywordsEvent;
    /**
     * The five tag containers are looked up in LoadKeywordsTask.onPreExecute and not in
     * findViewById.
     */
    private AutoLinefeedView safeContainer;
    private AutoLinefeedView foodContainer;
    private AutoLinefeedView costContainer;
    private AutoLinefeedView censureContainer;
    private AutoLinefeedView customContainer;
    private View addKeywordsButton;
    /**
     * Set to the add-keywords button before a custom render, so that button is appended after the
     * custom tags and always stays last in customContainer.
     */
    private View addButtonView;
    /**
     * A single callback serves the info, save and enable requests; onSuccess tells them apart by
     * the request id passed to RequestManager.
     */
    private HttpCallback responseCallback = new KeywordsResultCallback();
    private ScrollView scrollView;
    private Handler handler;
    /**
     * Message id for ScrollHandler; the message's obj carries the ScrollView to scroll.
     */
    private final static int MSG_SCROLL_DOWN = 100;
    /**
     * Set from the "FROM_SETTING_ACTIVITY" extra. It decides whether the saved selection is
     * fetched on start and whether a successful save finishes the screen or goes on to enable
     * monitoring.
     */
    private boolean fromSettingActivity;
    private TextView managerView;

    @Override
    public void loadLayout() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("loadLayout.()V", this);
        } else {
            this.setContentView(R.layout.activity_informationmonitioring_choose_keywords);
        }
    }

    /**
     * AsyncTask.execute runs onPreExecute at once on this thread, and that step looks up the tag
     * containers. The content view set in loadLayout must therefore already be in place when this
     * method starts the task.
     */
    @Override
    public void findViewById() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("findViewById.()V", this);
        } else {
            unselectedTextColor = getResources().getColor(R.color.text_reply_quote);
            selectedTextColor = getResources().getColor(R.color.white);
            managerView = (TextView) this.findViewById(R.id.tv_manager);
            titleText = (TextView) this.findViewById(R.id.title_bar_center_text);
            titleText.setText(R.string.information_monitoring_choose_key_words);
            leftCancelView = this.findViewById(R.id.navi_left_cancel);
            leftCancelView.setVisibility(View.VISIBLE);
            commitButton = (Button) this.findViewById(R.id.btn_commit);
            commitButton.setText(R.string.btn_ok);
            commitButton.setVisibility(View.VISIBLE);
            addKeywordsButton = this.findViewById(R.id.btn_keywords_add);
            scrollView = (ScrollView) this
                    .findViewById(R.id.scrollview_parent);
            loadTask = new LoadKeywordsTask();
            loadTask.execute();
        }
    }

    @Override
    public void setListener() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setListener.()V", this);
        } else {
            commitButton.setOnClickListener(this);
            leftCancelView.setOnClickListener(this);
            managerView.setOnClickListener(this);
            addKeywordsButton.setOnClickListener(this);
        }
    }

    @Override
    public void processBiz() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("processBiz.()V", this);
        } else {
            // The handler is created here, before EventBus registration, because onEvent posts to
            // it and would fail if it were still null.
            handler = new ScrollHandler(this);
            EventBus.register(this);
            Intent intent = this.getIntent();
            kid = intent.getStringExtra("kid");
            fromSettingActivity = intent.getBooleanExtra("FROM_SETTING_ACTIVITY", false);
            // Only the settings entry fetches the saved selection; otherwise the tags stay as
            // applyKeywordsData rendered them from resources.
            if (fromSettingActivity) {
                loadKeywords();
            }
        }
    }

    /**
     * With no hook set, this does nothing.
     */
    @Override
    public void refresh(Object... param) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, param);
            return;
        }
    }

    @Override
    public void onDestroy() {
        // Pending delayed scroll messages are removed and the load task is cancelled, so neither
        // acts on this activity after it is destroyed. A cancelled AsyncTask does not deliver
        // onPostExecute.
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onDestroy.()V", this);
        } else {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
            EventBus.unregister(this);
            super.onDestroy();
        }
    }

    @Override
    public void onClick(View v) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
        } else {
            switch (v.getId()) {
                case R.id.navi_left_cancel:
                    this.finish();
                    break;
                case R.id.btn_commit:
                    // keywordsEvent is null until the background task has built it, so a commit
                    // before that does nothing. Each category goes to the server as a comma-joined
                    // string of its selected tags.
                    if (keywordsEvent != null) {
                        saveKeywords(joinSelectedKeywords(keywordsEvent.securityKeywords),
                                joinSelectedKeywords(keywordsEvent.healthKeywords),
                                joinSelectedKeywords(keywordsEvent.fareKeywords),
                                joinSelectedKeywords(keywordsEvent.manageKeywords),
                                joinSelectedKeywords(keywordsEvent.otherKeywords));
                    }
                    break;
                case R.id.tv_manager://自定义管理
                    // The management screen opens only when there is at least one custom keyword;
                    // the whole event object is passed to it as an extra.
                    if (keywordsEvent != null && keywordsEvent.otherKeywords != null && !keywordsEvent.otherKeywords.isEmpty()) {
                        Intent intent = new Intent(InformationMonitoringChooseKeywordsAty.this, InformationMonitoringKeywordsManagementAty.class);
                        intent.putExtra("KEYWORDS_EVENT", keywordsEvent);
                        IntentUtils.startActivity(this, intent);
                    }
                    break;
                case R.id.btn_keywords_add:
                    //添加监控关键词
                    if (keywordsEvent != null) {
                        Intent intent = new Intent(this, InformationMonitoringKeywordsAddAty.class);
                        intent.putExtra("KEYWORDS_EVENT", keywordsEvent);
                        IntentUtils.startActivity(this, intent);
                    }
                    break;
                // The view tag is the same Keywords object held in keywordsEvent's list, so
                // flipping selected here changes what joinSelectedKeywords reads on commit.
                case R.id.btn_keywords:
                    InformationMonitoringKeywordsEvent.Keywords keywords = (InformationMonitoringKeywordsEvent.Keywords) v
                            .getTag();
                    if (keywords.selected) {
                        keywords.selected = false;
                        v.setBackgroundResource(R.drawable.shape_btn_keywords_tag_not_selected);
                        ((Button) v).setTextColor(unselectedTextColor);
                    } else {
                        keywords.selected = true;
                        v.setBackgroundResource(R.drawable.shape_btn_keywords_tag_selected);
                        ((Button) v).setTextColor(selectedTextColor);
                    }
                    break;
            }
        }
    }

    private String joinSelectedKeywords(
            ArrayList<Keywords> keywordsList) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (String) inject.ralvodor$inject("a.(Ljava/util/ArrayList;)Ljava/lang/String;", this, keywordsList);
        } else {
            // A list with no selected entries, or an empty list, gives an empty string, and that
            // empty string is still sent as the parameter.
            int size = keywordsList.size();
            String result;
            StringBuilder sb = new StringBuilder();
            // The separator is only placed between selected items. Example: for [a,
            // b, c] with a and c selected, the result is "a,c".
            for (int i = 0; i < size; i++) {
                if (keywordsList.get(i).selected) {
                    if (sb.length() > 0) {
                        sb.append(SEPARATOR);
                    }
                    sb.append(keywordsList.get(i).content);
                }
            }
            result = sb.toString();
            return result;
        }
    }

    /**
     * <p/>
     * 加载监控关键词
     */
    private void loadKeywords() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.()V", this);
        } else {
            // Asks the server for the saved selection. onSuccess handles the reply under
            // teacher_inspect_keyword_info and redraws the fixed categories with their saved tags
            // marked.
            RequestParams params = new RequestParams();
            params.setContext(this, true);
            params.put("kid", kid);
            RequestManager.getInstance().request(R.string.teacher_inspect_keyword_info, params, responseCallback);
        }
    }

    /**
     * 保存监控
     *
     * @param safeKeywords  安全
     * @param foodKeywords  健康
     * @param costKeywords  费用
     * @param manageKeywords 管理
     * @param otherKeywords 自定义
     */
    private void saveKeywords(String safeKeywords, String foodKeywords,
                              String costKeywords, String manageKeywords, String otherKeywords) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", this, safeKeywords, foodKeywords, costKeywords, manageKeywords, otherKeywords);
            return;
        }
        // Each parameter is one category's selected tags, joined by SEPARATOR. On errcode 0 the
        // callback either finishes the screen (settings entry) or calls enableAudit; any other
        // result leaves the screen open with no message.
        RequestParams params = new RequestParams();
        params.setContext(this, true);
        params.put("kid", kid);
        params.put("security", safeKeywords);
        params.put("health", foodKeywords);
        params.put("fare", costKeywords);
        params.put("manage", manageKeywords);
        params.put("other", otherKeywords);
        RequestManager.getInstance().request(R.string.teacher_inspect_keyword_save, params, responseCallback);
    }

    /**
     * 开启监控
     */
    private void enableAudit() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("b.()V", this);
        } else {
            // Sends auditOpen "1" for this kid. A successful reply is handled under
            // teacher_inspect_set, which records the flag in preferences and opens the monitoring
            // screen.
            RequestParams params = new RequestParams();
            params.setContext(this, true);
            params.put("kid", kid);
            params.put("auditOpen", "1");
            RequestManager.getInstance().request(R.string.teacher_inspect_set, params, responseCallback);
        }
    }

    /**
     * 标签显示
     */
    private void renderTags(String[] keywords, AutoLinefeedView tagContainer,
                            int tagType, ArrayList<Keywords> keywordsList) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.([Ljava/lang/String;Lcom/ralvodor/view/AutoLinefeedView;ILjava/util/ArrayList;)V", this, keywords, tagContainer, tagType, keywordsList);
        } else {
            // Creates one tag button per string, with a new Keywords object as its view tag and as
            // an entry in keywordsList. An empty array returns before anything is cleared, so the
            // previous list and tags stay. keywordsList is cleared and refilled, but the container
            // is cleared only for TAG_TYPE_CUSTOM; the fixed categories rely on being rendered
            // here once, from applyKeywordsData.
            int keywordsCount = keywords.length;
            if (0 == keywordsCount) {
                return;
            }
            keywordsList.clear();
            // For the custom type the add button is removed together with the old tags and
            // re-added after the loop, so it ends up last.
            if (TAG_TYPE_CUSTOM == tagType) {
                addButtonView = this.addKeywordsButton;
                tagContainer.removeAllViews();
            }
            for (int i = 0; i < keywordsCount; i++) {
                Keywords key = new Keywords();
                View tag = View
                        .inflate(this, R.layout.layout_keywords_tag, null);
                Button keywordsButton = (Button) tag
                        .findViewById(R.id.btn_keywords);
                keywordsButton
                        .setBackgroundResource(R.drawable.shape_btn_keywords_tag_selected);
                keywordsButton.setText(keywords[i]);
                keywordsButton.setTag(key);
                keywordsButton.setOnClickListener(this);
                tagContainer.addView(tag);
                key.content = keywords[i];
                keywordsList.add(key);
            }
            if (TAG_TYPE_CUSTOM == tagType) {
                tagContainer.addView(addButtonView);
            }
        }
    }

    private void renderTagsWithSelection(String[] tags, AutoLinefeedView tagContainer,
                                         int tagType, ArrayList<Keywords> keywordsList, String[] selectedKeywords) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.([Ljava/lang/String;Lcom/ralvodor/view/AutoLinefeedView;ILjava/util/ArrayList;[Ljava/lang/String;)V", this, tags, tagContainer, tagType, keywordsList, selectedKeywords);
        } else {
            // Redraws a fixed category with the server's saved selection. Example: tags [a, b, c]
            // and a server value "b" split into ["b"], so only b is marked. Matching uses exact
            // equals, so saved values that are not among the tags are ignored.
            int selectedKeywordsCount = selectedKeywords == null ? 0
                    : selectedKeywords.length;// 选定的关键词个数
            if (TAG_TYPE_CUSTOM == tagType) {
                addButtonView = this.addKeywordsButton;
            }
            // The container is cleared here, unlike in renderTags for fixed categories, so these
            // tags replace the ones rendered from resources instead of being added after them.
            tagContainer.removeAllViews();
            int keywordsCount = tags.length;
            keywordsList.clear();
            for (int i = 0; i < keywordsCount; i++) {
                Keywords key = new Keywords();
                View tag = View
                        .inflate(this, R.layout.layout_keywords_tag, null);
                Button keywordsButton = (Button) tag
                        .findViewById(R.id.btn_keywords);
                keywordsButton
                        .setBackgroundResource(R.drawable.shape_btn_keywords_tag_not_selected);
                keywordsButton.setTextColor(unselectedTextColor);
                keywordsButton.setText(tags[i]);
                // Each tag starts unselected. The inner loop marks it selected on the first exact
                // match and then stops, so a tag repeated in the server list is still marked only
                // once.
                key.selected = false;
                keywordsButton.setTag(key);
                keywordsButton.setOnClickListener(this);
                // 选中如果选中则改变背景
                tagContainer.addView(tag);
                key.content = tags[i];
                for (int j = 0; j < selectedKeywordsCount; j++) {
                    if (tags[i].equals(selectedKeywords[j])) {
                        key.selected = true;
                        keywordsButton
                                .setBackgroundResource(R.drawable.shape_btn_keywords_tag_selected);
                        keywordsButton.setTextColor(selectedTextColor);
                        break;
                    }
                }
                keywordsList.add(key);
            }
            if (TAG_TYPE_CUSTOM == tagType) {
                tagContainer.addView(addButtonView);
            }
        }
    }


    /**
     * <p/>
     * 异步加载关键字
     */
    private class LoadKeywordsTask extends AsyncTask<String, Void, String> {
        /**
         * Hook for this task's methods, read in the same way as the activity's own hook.
         */
        public volatile static BLRalvoDorInject $blinject;

        @Override
        public String doInBackground(String... params) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                return (String) inject.ralvodor$inject("doInBackground.([Ljava/lang/Object;)Ljava/lang/Object;", this, (Object[]) params);
            } else {
                // Runs on the AsyncTask worker thread; its return value reaches onPostExecute on
                // the UI thread.
                return loadKeywordsData(params);
            }
        }

        @Override
        public void onPostExecute(String result) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("onPostExecute.(Ljava/lang/Object;)V", this, result);
            } else {
                // Runs on the UI thread, where the tag containers can be modified.
                applyKeywordsData(result);
            }
        }

        @Override
        public void onPreExecute() {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("onPreExecute.()V", this);
            } else {
                // Runs on the UI thread during execute(), so the containers are assigned before
                // the background step and the later rendering need them.
                safeContainer = (AutoLinefeedView) InformationMonitoringChooseKeywordsAty.this
                        .findViewById(R.id.tag_container_safe);
                foodContainer = (AutoLinefeedView) InformationMonitoringChooseKeywordsAty.this
                        .findViewById(R.id.tag_container_food);
                costContainer = (AutoLinefeedView) InformationMonitoringChooseKeywordsAty.this
                        .findViewById(R.id.tag_container_cost);
                censureContainer = (AutoLinefeedView) InformationMonitoringChooseKeywordsAty.this
                        .findViewById(R.id.tag_container_censure);
                customContainer = (AutoLinefeedView) InformationMonitoringChooseKeywordsAty.this
                        .findViewById(R.id.tag_container_custom);
                // 12 dp is converted to pixels for the current screen density and used for both
                // the vertical and horizontal spacing between tags.
                int paddingVerticalportionPx = DensityUtils.dip2px(
                        InformationMonitoringChooseKeywordsAty.this, 12.0F);
                int paddingHorizontalPx = paddingVerticalportionPx;
                safeContainer.setSpacing(paddingVerticalportionPx,
                        paddingHorizontalPx);
                foodContainer.setSpacing(paddingVerticalportionPx,
                        paddingHorizontalPx);
                costContainer.setSpacing(paddingVerticalportionPx,
                        paddingHorizontalPx);
                censureContainer.setSpacing(paddingVerticalportionPx,
                        paddingHorizontalPx);
                customContainer.setSpacing(paddingVerticalportionPx,
                        paddingHorizontalPx);
            }
        }

        /**
         * <p/>
         * 加载监控关键字数据
         */
        public String loadKeywordsData(String... params) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                return (String) inject.ralvodor$inject("a.([Ljava/lang/String;)Ljava/lang/String;", this, (Object[]) params);
            } else if (this.isCancelled()) {
                return "";
            } else {
                // The shared model is created here, on the worker thread. Until this runs, commit,
                // add and manage clicks do nothing because keywordsEvent is still null.
                keywordsEvent = new InformationMonitoringKeywordsEvent();

                Resources res = InformationMonitoringChooseKeywordsAty.this
                        .getResources();
                safeKeywords = res
                        .getStringArray(R.array.informationmonitoring_tag_safe);
                foodKeywords = res
                        .getStringArray(R.array.informationmonitoring_tag_food);
                costKeywords = res
                        .getStringArray(R.array.informationmonitoring_tag_cost);
                manageKeywords = res
                        .getStringArray(R.array.informationmonitoring_tag_censure);
                // "1" is the success marker that applyKeywordsData checks for.
                return "1";
            }
        }

        /**
         * <p/>
         * 显示所有标签
         */
        public void applyKeywordsData(String result) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("a.(Ljava/lang/String;)V", this, result);
            } else {
                // Only the four fixed categories are drawn here, with type 0. The custom container
                // is filled from the server reply or from add and management events.
                if ("1".equals(result)) {
                    renderTags(safeKeywords, safeContainer, 0, keywordsEvent.securityKeywords);
                    renderTags(foodKeywords, foodContainer, 0, keywordsEvent.healthKeywords);
                    renderTags(costKeywords, costContainer, 0, keywordsEvent.fareKeywords);
                    renderTags(manageKeywords, censureContainer, 0, keywordsEvent.manageKeywords);
                }
            }
        }
    }

    /**
     * <p/>
     * 关键词接口处理回调
     */
    private class KeywordsResultCallback extends HttpCallback {
        /**
         * Hook for this callback, read in the same way as the activity's own hook.
         */
        public volatile static BLRalvoDorInject $blinject;

        @Override
        public void onSuccess(int id, String serverData) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("a.(ILjava/lang/String;)V", this, id, serverData);
            } else {
                // The id is the string resource that was passed to RequestManager.request, so each
                // case matches one of the three requests this screen sends.
                switch (id) {
                    case R.string.teacher_inspect_keyword_info: // 监控关键词查询
                        InformationMonitoringKeywordsInfoParseBean keywordsInfo = JsonUtils.fromJson(serverData,
                                InformationMonitoringKeywordsInfoParseBean.class);
                        // A parse failure (null) or a non-zero errcode leaves the tags as they
                        // are.
                        if (keywordsInfo != null && keywordsInfo.errcode == 0) {
                            //安全标签
                            renderTagsWithSelection(safeKeywords,
                                    safeContainer,
                                    0,
                                    keywordsEvent.securityKeywords,
                                    TextUtils.isEmpty(keywordsInfo.security) ? null
                                            : keywordsInfo.security.split(SEPARATOR));
                            //健康标签
                            renderTagsWithSelection(foodKeywords,
                                    foodContainer,
                                    0,
                                    keywordsEvent.healthKeywords,
                                    TextUtils.isEmpty(keywordsInfo.health) ? null
                                            : keywordsInfo.health.split(SEPARATOR));
                            //费用标签
                            renderTagsWithSelection(costKeywords,
                                    costContainer,
                                    0,
                                    keywordsEvent.fareKeywords,
                                    TextUtils.isEmpty(keywordsInfo.fare) ? null
                                            : keywordsInfo.fare
                                            .split(SEPARATOR));
                            //管理标签
                            renderTagsWithSelection(manageKeywords,
                                    censureContainer,
                                    0,
                                    keywordsEvent.manageKeywords,
                                    TextUtils.isEmpty(keywordsInfo.manage) ? null
                                            : keywordsInfo.manage
                                            .split(SEPARATOR));
                            //自定义标签
                            if (!TextUtils.isEmpty(keywordsInfo.other)) {
                                // Saved custom keywords become the custom tags, shown with the
                                // selected background; the literal 5 passed below equals
                                // TAG_TYPE_CUSTOM, so the add button is moved after them.
                                String[] others = keywordsInfo.other
                                        .split(SEPARATOR);
                                renderTags(others, customContainer, 5, keywordsEvent.otherKeywords);
                            }
                        }
                        break;
                    case R.string.teacher_inspect_keyword_save: // 监控关键词设置
                        BaseBean bean = JsonUtils.fromJson(serverData,
                                BaseBean.class);
                        // Only a parsed reply with errcode 0 continues; any other reply leaves the
                        // screen open without a message.
                        if (bean != null) {
                            if (bean.errcode == 0) {
                                // A first-time setup must also switch monitoring on, while the
                                // settings entry only updates the keywords, shows the toast and
                                // closes.
                                if (!fromSettingActivity) {
                                    //开启监控
                                    enableAudit();
                                } else {
                                    ToastUtils.showToast(InformationMonitoringChooseKeywordsAty.this, getString(R.string.btnsetting));
                                    InformationMonitoringChooseKeywordsAty.this.finish();
                                }
                            }
                        }
                        break;
                    case R.string.teacher_inspect_set: // 启动监控
                        BaseBean basisBean = JsonUtils.fromJson(
                                serverData, TopicReplyListParseBean.class);
                        if (basisBean != null) {
                            if (basisBean.errcode == 0) {
                                // The key joins "TO_INFORMATION_STATEMENT", kid and the stored
                                // openid, which defaults to an empty string. For example, kid "7"
                                // and openid "x" give "TO_INFORMATION_STATEMENT7x".
                                SharedPrefs.putBoolean(
                                        "TO_INFORMATION_STATEMENT" + kid
                                                + SharedPrefs.getString("openid", ""), true);
                                Intent intent = new Intent(
                                        InformationMonitoringChooseKeywordsAty.this,
                                        InformationMonitoringAty.class);
                                ToastUtils.showToast(InformationMonitoringChooseKeywordsAty.this, getString(R.string.btnsetting));
                                intent.putExtra("kid", kid);
                                IntentUtils.startActivity(
                                        InformationMonitoringChooseKeywordsAty.this, intent);
                                InformationMonitoringChooseKeywordsAty.this
                                        .setResult(999);
                                InformationMonitoringChooseKeywordsAty.this.finish();
                                UmengUtils.onEvent(InformationMonitoringChooseKeywordsAty.this, getString(R.string.event_information_monitoring_setting_kindergarten_open_count));
                            }
                        }
                        break;
                }
            }

        }

    }

    //Event处理
    public void onEvent(InformationMonitoringKeywordsEvent event) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onEvent.(Lcom/ralvodor/event/InformationMonitoringKeywordsEvent;)V", this, event);
        } else {
            // The delivered object becomes the shared model, so later commits read its lists and
            // selected flags.
            keywordsEvent = event;
            // Only action 1 (add) and action 2 (manage) redraw the custom tags; any other value
            // skips the redraw but still scrolls.
            switch (event.actionType) {
                case 1://添加
                    refreshCustomTags();
                    break;
                case 2://管理
                    resetCustomTags();
                    break;
            }
            // 滑动到底部
            Message msg = Message.obtain();
            msg.what = MSG_SCROLL_DOWN;
            msg.obj = scrollView;
            handler.sendMessageDelayed(msg, 500);
            // The action is reset on the shared object after it has been handled, so the object no
            // longer carries the action that was just processed.
            keywordsEvent.actionType = -1;
        }
    }

    private void refreshCustomTags() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("c.()V", this);
        } else {
            // An empty custom list changes nothing here, while resetCustomTags clears the
            // container in that case.
            int newKeywordsSize = keywordsEvent.otherKeywords.size();
            if (newKeywordsSize > 0) {
                //自定义关键字
                renderCustomTags(newKeywordsSize);
            }
        }
    }

    private void resetCustomTags() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("d.()V", this);
        } else {
            int newKeywordsSize = keywordsEvent.otherKeywords.size();
            // After a management action has removed every custom keyword, the container is left
            // holding only the add button.
            if (newKeywordsSize <= 0) {
                //无自定义关键字，删除所有关键字
                addButtonView = this.addKeywordsButton;
                customContainer.removeAllViews();
                customContainer.addView(addButtonView);
            } else {
                //自定义关键字
                renderCustomTags(newKeywordsSize);
            }
        }
    }

    /**
     * 自定义关键字
     */
    private void renderCustomTags(int newKeywordsSize) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(I)V", this, newKeywordsSize);
        } else {
            // The texts are copied out first because renderTags clears keywordsEvent.otherKeywords
            // before rebuilding it. Example: a list [x, y] gives others ["x", "y"], and the list
            // is then refilled with two new Keywords objects that carry these texts.
            String[] others = new String[newKeywordsSize];
            for (int j = 0; j < newKeywordsSize; j++) {
                others[j] = keywordsEvent.otherKeywords.get(j).content;
            }
            renderTags(others, customContainer, TAG_TYPE_CUSTOM, keywordsEvent.otherKeywords);
        }
    }

    /**
     * Static, and holding the activity only through a WeakReference, so a queued delayed message
     * does not keep the activity reachable.
     */
    private static final class ScrollHandler extends Handler {
        public volatile static BLRalvoDorInject $blinject;
        private final WeakReference<Context> activityRef;

        public ScrollHandler(Activity activity) {
            this.activityRef = new WeakReference<Context>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("handleMessage.(Landroid/os/Message;)V", this, msg);
            } else {
                // Once the activity has been collected, the message is dropped.
                if (activityRef.get() == null)
                    return;

                switch (msg.what) {
                    case MSG_SCROLL_DOWN:
                        ((ScrollView) msg.obj).fullScroll(View.FOCUS_DOWN);
                        break;
                }
            }
        }
    }

}
