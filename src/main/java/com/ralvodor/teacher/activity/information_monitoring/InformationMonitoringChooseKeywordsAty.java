/*
 * Lets a user pick monitoring keywords in four preset categories and a custom list, then sends the
 * choice to the server. A background task reads the four preset label arrays from resources. On
 * the main thread it fills each container with buttons, and each button's view tag is a Keywords
 * object kept in keywordsEvent's lists. When the page is opened from settings, the saved selection
 * is then fetched and the preset buttons are rebuilt with matching labels selected. Tapping a
 * preset button flips its Keywords.selected flag, and OK joins each list's selected words with
 * commas and saves them. A successful save either finishes the page or, when not opened from
 * settings, first turns auditing on and opens the monitoring page; custom keywords return through
 * onEvent, which refills the custom container.
 */
package com.ralvodor.teacher.activity.information_monitoring;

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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvodor.event.InformationMonitoringKeywordsEvent;
import com.ralvodor.event.InformationMonitoringKeywordsEvent.Keywords;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.parseBean.v3.InformationMonitoringKeywordsInfoParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.view.AutoLinefeedView;
import app.data.prefs.SharedPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 监控词设置
 */
public class InformationMonitoringChooseKeywordsAty extends FrameBaseActivity {

    /**
     * Separator used both to join selected words for saving and to split the saved strings the
     * server returns.
     */
    private static final String COMMA = ",";
    /**
     * Type value that makes fillTags and fillTagsWithSelection treat a container as the custom
     * one, which keeps the add button after its tags; the preset containers pass 0 instead.
     */
    private static final int CUSTOM_CONTAINER_TYPE = 5;

    private LinearLayout customManagerLayout;
    private TextView titleText;
    private Button commitButton;
    private View cancelButton;
    private View addKeywordButton;

    /**
     * Started in findViewById, then cancelled and cleared in onDestroy.
     */
    private LoadTagsTask loadTagsTask;

    private AutoLinefeedView safeContainer;
    private AutoLinefeedView foodContainer;
    private AutoLinefeedView costContainer;
    private AutoLinefeedView censureContainer;
    /**
     * Holds the custom keyword buttons followed by the add-keyword button as its last child.
     */
    private AutoLinefeedView customContainer;

    /**
     * Set to addKeywordButton before every custom refill and then appended after the custom tags.
     */
    private View addKeywordView;

    /**
     * Preset labels for the four categories, read from string-array resources by LoadTagsTask;
     * they stay null until its background step runs.
     */
    private String[] safeTags;
    private String[] foodTags;
    private String[] costTags;
    private String[] censureTags;

    /** 标签列表事件 */
    private InformationMonitoringKeywordsEvent keywordsEvent;

    /**
     * Text colours for the unselected and selected tag states, applied whenever a button is built
     * or toggled.
     */
    private int unselectedTextColor;
    private int selectedTextColor;

    /**
     * Sent as "kid" with every request, and also part of the preference key written after auditing
     * is turned on.
     */
    private String kindergartenId;

    /**
     * One callback serves all three requests; onSuccess tells them apart by the string resource id
     * passed as the request flag.
     */
    private HttpCallback responseCallback = new KeywordsRequestCallback();

    /**
     * Decides whether the saved selection is fetched after loading and what a successful save does
     * next.
     */
    private boolean fromSettingActivity;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_informationmonitioring_choose_keywords);
    }

    @Override
    protected void findViewById() {
        // Read before LoadTagsTask starts, because fillTags paints every button with these
        // colours.
        unselectedTextColor = getResources().getColor(R.color._666666);
        selectedTextColor = getResources().getColor(R.color.black);

        customManagerLayout = (LinearLayout)findViewById(R.id.lin_custom_keyword_manager);
        titleText = (TextView)findViewById(R.id.title_bar_center_text);
        titleText.setText(R.string.information_monitoring_choose_key_words);

        cancelButton = findViewById(R.id.navi_left_cancel);
        cancelButton.setVisibility(View.VISIBLE);
        commitButton = (Button)findViewById(R.id.btn_commit);
        commitButton.setText(R.string.btn_ok);
        commitButton.setVisibility(View.VISIBLE);

        addKeywordButton = findViewById(R.id.btn_keywords_add);

        // Assigned here and later sent as the message object for the delayed scroll posted by
        // onEvent.
        scrollView = (ScrollView)findViewById(R.id.scrollview_parent);

        // onPreExecute runs on the main thread and looks up the five containers before the
        // background step reads the resources.
        loadTagsTask = new LoadTagsTask();
        loadTagsTask.execute();
    }

    @Override
    protected void setListener() {
        commitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        customManagerLayout.setOnClickListener(this);
        addKeywordButton.setOnClickListener(this);
    }

    /**
     * Created in processBiz; onDestroy removes any of its pending messages.
     */
    private Handler handler;
    /**
     * Message code for the scroll to the bottom that onEvent posts with a 500 ms delay.
     */
    private static final int REFRESH_SCROLL_MSG = 100;

    @Override
    protected void processBiz() {
        // Created before registering for events, because onEvent posts its scroll message to this
        // handler.
        handler = new KeywordsHandler(this);

        // 注册EVENT
        EventBus.register(this);

        Intent intent = getIntent();
        // Both values come from the launching intent; with no setting extra the flow defaults to
        // the first-time path.
        kindergartenId = intent.getStringExtra("INTENT_KINDERGARDEN_ID");
        fromSettingActivity = intent.getBooleanExtra("FROM_SETTING_ACTIVITY", false);
    }

    /**
     * Keeps only a weak reference to the activity, so a delayed message does not hold it, and
     * drops messages once the reference is gone.
     */
    private static final class KeywordsHandler extends Handler{
        private final WeakReference<Context> activityRef;

        public KeywordsHandler(Activity activity){
            activityRef = new WeakReference<Context>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if(activityRef.get() == null){
                return;
            }

            switch (msg.what) {
                case REFRESH_SCROLL_MSG:
                    // The object is the ScrollView that onEvent put in the message; scrolling to
                    // the bottom brings the custom tag area into view.
                    ScrollView scrollView = (ScrollView)msg.obj;
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending message, so no scroll runs after the page is
        // destroyed.
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }

        // cancel(true) stops the task; loadTags checks isCancelled only once, before it does any
        // work.
        if(loadTagsTask != null){
            loadTagsTask.cancel(true);
            loadTagsTask = null;
        }

        // Pairs with the registration in processBiz.
        EventBus.unregister(this);

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.btn_commit:
            // keywordsEvent stays null until LoadTagsTask's background step creates it, so OK does
            // nothing before then.
            if(keywordsEvent != null){
                // The five joined strings are, in order, the safe, food, cost, censure and custom
                // selections, which saveKeywords sends as security, health, fare, manage and
                // other.
                saveKeywords(joinSelectedKeywords(keywordsEvent.safeKeywords), joinSelectedKeywords(keywordsEvent.foodKeywords),
                        joinSelectedKeywords(keywordsEvent.costKeywords), joinSelectedKeywords(keywordsEvent.censureKeywords),
                        joinSelectedKeywords(keywordsEvent.customKeywords));
            }
        break;
        case R.id.btn_keywords:
            // The view tag is the same Keywords object stored in a keywordsEvent list, so toggling
            // it here changes what OK later joins and saves. Only preset buttons get this
            // listener; custom buttons are built without one.
            Keywords keywords = (Keywords)v.getTag();
            if(keywords.selected){
                keywords.selected = false;
                v.setBackgroundResource(R.drawable.shape_btn_keywords_tag_not_selected);
                ((Button)v).setTextColor(unselectedTextColor);
            }else{
                keywords.selected = true;
                v.setBackgroundResource(R.drawable.shape_btn_keywords_tag_selected);
                ((Button)v).setTextColor(selectedTextColor);
            }
             
            break;
        case R.id.btn_keywords_add:
            // Opens the add page only once loading has created the event and fewer than 50 custom
            // keywords exist.
            if(keywordsEvent != null && canAddKeyword()){
                Intent intent = new Intent(this, InformationMonitoringKeywordsAddAty.class);
                // The current event, including all five lists, goes to the add page as an extra.
                intent.putExtra("KEYWORDS_EVENT", keywordsEvent);

                IntentUtils.startActivity(this, intent);
            }
            break;
        case R.id.lin_custom_keyword_manager:
            // The management page receives the current event the same way as the add page.
            Intent intent = new Intent(this, InformationMonitoringKeywordsManagementAty.class);
            intent.putExtra("KEYWORDS_EVENT", keywordsEvent);
            
            IntentUtils.startActivity(this, intent);
            break;
        case R.id.navi_left_cancel:
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * Shows a toast and returns false once there are 50 or more custom keywords; a null event or
     * null custom list counts as room to add.
     */
    private boolean canAddKeyword(){
        if(keywordsEvent != null && keywordsEvent.customKeywords != null && keywordsEvent.customKeywords.size() >= 50){
            ToastUtils.showText("最多只能添加50个自定义关键词");

            return false;
        }

        return true;
    }

    /**
     * Builds a comma-separated string of the selected entries' words in list order, skipping
     * unselected ones. For example [A selected, B not, C selected] gives "A,C", and a list with
     * nothing selected gives an empty string.
     */
    private String joinSelectedKeywords(ArrayList<Keywords> keywords) {
        int conut = keywords.size();
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < conut; i++) {
            if(keywords.get(i).selected){
                // A comma goes only between words, so the result never starts or ends with one.
                if(sb.length() > 0){
                    sb.append(COMMA);
                }
                sb.append(keywords.get(i).keyword);
            }
        }
        
        return sb.toString();
    }

    /**
     * GET request for the saved keyword strings; the reply is handled in the
     * teacher_inspect_keyword_info case of the callback.
     */
    private void requestKeywordsInfo() {

        RequestParams params = new RequestParams();
        params.setShowProgress(this, true);
        params.put("kid", kindergartenId);
        
        HttpManager.getInstance().requestServer3Get(R.string.teacher_inspect_keyword_info, params,
                responseCallback);
    }

    /**
     * All five fields are sent even when empty, so a category with nothing selected is saved as an
     * empty string.
     */
    private void saveKeywords(String firstKeyword, String secondKeyword, String thirdKeyword, String fourthKeyword,
            String fifthKeyword) {

        RequestParams params = new RequestParams();
        params.setShowProgress(this, true);
        params.put("kid", kindergartenId);
        params.put("security", firstKeyword);
        params.put("health", secondKeyword);
        params.put("fare", thirdKeyword);
        params.put("manage", fourthKeyword);
        params.put("other", fifthKeyword);
        
        // The reply is handled in the teacher_inspect_keyword_save case, which decides between
        // finishing and turning auditing on.
        HttpManager.getInstance().requestServer3Get(R.string.teacher_inspect_keyword_save, params,
                responseCallback);
    }

    /**
     * Sends auditOpen "1" for this kindergarten; it is called only after a successful save on a
     * page not opened from settings.
     */
    private void openAuditSetting() {
        RequestParams params = new RequestParams();
        params.setShowProgress(this,true);
        params.put("kid",kindergartenId);
        params.put("auditOpen","1");
        HttpManager.getInstance().requestServer3Get(R.string.teacher_inspect_set, params,
                responseCallback);
    }

    /**
     * Each branch parses the result with its own bean class and returns quietly when parsing fails
     * or errcode is not 0, so a failed request changes nothing on screen.
     */
    private class KeywordsRequestCallback extends HttpCallback {

        @Override
        public void onSuccess(int requestFlag, String result) {

            switch (requestFlag) {
            case R.string.teacher_inspect_keyword_info:
                InformationMonitoringKeywordsInfoParseBean keywordsInfoBean = GsonUtil.fromJson(result, InformationMonitoringKeywordsInfoParseBean.class);
                if(keywordsInfoBean == null || keywordsInfoBean.errcode != 0){
                    return;
                }

                // Rebuilds each preset container from its resource labels and selects every label
                // equal to a saved word. For example, saved "a,c" with labels [a,b,c] selects a
                // and c; an empty saved string gives null, so everything stays unselected, and
                // saved words that are not among the labels are not shown.
                fillTagsWithSelection(safeTags, safeContainer, 0, keywordsEvent.safeKeywords, TextUtils.isEmpty(keywordsInfoBean.security) ? null : keywordsInfoBean.security.split(COMMA));
                fillTagsWithSelection(foodTags, foodContainer, 0, keywordsEvent.foodKeywords, TextUtils.isEmpty(keywordsInfoBean.health) ? null : keywordsInfoBean.health.split(COMMA));
                fillTagsWithSelection(costTags, costContainer, 0, keywordsEvent.costKeywords, TextUtils.isEmpty(keywordsInfoBean.fare) ? null : keywordsInfoBean.fare.split(COMMA));
                fillTagsWithSelection(censureTags, censureContainer, 0, keywordsEvent.censureKeywords, TextUtils.isEmpty(keywordsInfoBean.manage) ? null : keywordsInfoBean.manage.split(COMMA));

                // Saved custom words are shown all selected and without a click listener, followed
                // by the add button; if none are saved, the custom container is left as it was.
                if(!TextUtils.isEmpty(keywordsInfoBean.other)){
                    fillTags(keywordsInfoBean.other.split(COMMA), customContainer, CUSTOM_CONTAINER_TYPE, keywordsEvent.customKeywords, true, false);
                }
                break;

            case R.string.teacher_inspect_keyword_save:
                BaseBean saveKeywordsBean = GsonUtil.fromJson(result, BaseBean.class);
                if(saveKeywordsBean == null || saveKeywordsBean.errcode != 0){
                    return;
                }

                // From the first-time path a save is followed by the audit request, and the page
                // stays open until that request succeeds.
                if(!fromSettingActivity){
                    openAuditSetting();
                    return;
                }else {
                    ToastUtils.showSuccess(getString(R.string.btnsetting));
                    finish();
                }
            break;

            case R.string.teacher_inspect_set:
                // This bean is used here only for its errcode.
                TopicReplyListParseBean bean = GsonUtil.fromJson(result, TopicReplyListParseBean.class);
                if(bean == null) {
                    return;
                }
                if (bean.errcode == 0) {
                    // The key joins "TO_INFORMATION_STATEMENT", the kindergarten id and the stored
                    // openid (empty if none), so the flag is kept separately for each combination.
                    SharedPrefs.putBoolean("TO_INFORMATION_STATEMENT" + kindergartenId +
                            SharedPrefs.getString("openid",""), true);
                    Intent intent = new Intent(InformationMonitoringChooseKeywordsAty.this, InformationMonitoringAty.class);
                    ToastUtils.showSuccess(getString(R.string.btnsetting));
                    intent.putExtra("kid",kindergartenId);
                    IntentUtils.startActivity(InformationMonitoringChooseKeywordsAty.this,intent);
                    setResult(999);
                    finish();
                    // The analytics event is still sent after finish() is requested, since finish
                    // does not end this method.
                    UmengUtils.onEvent(InformationMonitoringChooseKeywordsAty.this,getString(R.string.event_information_monitoring_setting_kindergarten_open_count));
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * 
     * 异步加载tags.
     *
     */
    private class LoadTagsTask extends AsyncTask<String, Integer, String>{

        @Override
        protected String doInBackground(String... params) {

            // Runs on the background thread.
            return loadTags(params);
        }

        @Override
        protected void onPostExecute(String result) {

            // AsyncTask calls onCancelled instead of this for a cancelled task, so this runs only
            // after a normal finish.
            onTagsLoaded(result);
        }

        @Override
        protected void onPreExecute() {

            // The container lookups and spacing happen on the main thread before the background
            // step starts.
            safeContainer = (AutoLinefeedView)findViewById(R.id.tag_container_safe);
            foodContainer = (AutoLinefeedView)findViewById(R.id.tag_container_food);
            costContainer = (AutoLinefeedView)findViewById(R.id.tag_container_cost);
            censureContainer = (AutoLinefeedView)findViewById(R.id.tag_container_censure);
            customContainer = (AutoLinefeedView)findViewById(R.id.tag_container_custom);

            // 12 dp is converted to pixels and used for both the horizontal and vertical gap
            // between tags.
            int hSpace =  DensityUtils.dip2px(InformationMonitoringChooseKeywordsAty.this, 12F);
            int vSpace = hSpace;

            safeContainer.setSpacing(hSpace, vSpace);
            foodContainer.setSpacing(hSpace, vSpace);
            costContainer.setSpacing(hSpace, vSpace);
            censureContainer.setSpacing(hSpace, vSpace);
            customContainer.setSpacing(hSpace, vSpace);
        }

        /**
         * Creates a fresh event and reads the four label arrays. It returns "1" as the marker that
         * onTagsLoaded checks, or an empty string if the task was cancelled before this point.
         */
        protected String loadTags(String... params){
            if(isCancelled()){
                return "";
            }

            // A new event with empty lists; fillTags adds the Keywords objects to them on the main
            // thread.
            keywordsEvent = new InformationMonitoringKeywordsEvent();

            Resources resource = getResources();
            // 安全
            safeTags = resource.getStringArray(R.array.informationmonitoring_tag_safe);
            // 卫生
            foodTags = resource.getStringArray(R.array.informationmonitoring_tag_food);
            costTags = resource.getStringArray(R.array.informationmonitoring_tag_cost);
            censureTags = resource.getStringArray(R.array.informationmonitoring_tag_censure);

            // "1" is the only value onTagsLoaded treats as success.
            return "1";
        }

        protected void onTagsLoaded(String result) {
            if("1".equals(result)){
                // Preset tags start unselected and clickable; passing 0 as the type means no add
                // button is added to these containers.
                fillTags(safeTags, safeContainer, 0, keywordsEvent.safeKeywords, false, true);
                fillTags(foodTags, foodContainer, 0, keywordsEvent.foodKeywords, false, true);
                fillTags(costTags, costContainer, 0, keywordsEvent.costKeywords, false, true);
                fillTags(censureTags, censureContainer, 0, keywordsEvent.censureKeywords, false, true);

                // The saved selection is fetched only when the page is opened from settings, once
                // the preset tags exist. Otherwise every preset tag starts unselected.
                if(fromSettingActivity){
                    requestKeywordsInfo();
                }
            }
        }
    }
    
    /**
     * 
     * 添加标签.
     * @param container 容器
     * @param type 类型：5为自定义容器
     * @param isSelect 是否选中
     * @param isClickListener 是否设置点击监听
     */
    private void fillTags(String[] tags, AutoLinefeedView container, int type, ArrayList<Keywords> tagList, boolean isSelect, boolean isClickListener) {
        // An empty tag array returns before touching tagList or the container, so both keep their
        // previous contents.
        int length = tags.length;
        if(length == 0) return;

        // Clearing first means tagList ends up holding exactly one new Keywords per tag, in tag
        // order. Only the custom container has its views removed here; preset containers get new
        // buttons appended to whatever they already hold.
        tagList.clear();
        // 如果是自定义容器，先保存添加新标签按钮和内容
        if(CUSTOM_CONTAINER_TYPE == type) {
            addKeywordView = addKeywordButton;

            container.removeAllViews();
        }

        for (int i = 0; i < length; i++) {
            Keywords keywords = new Keywords();
            keywords.selected = isSelect;

            // Each tag gets its own inflated item, and the button is looked up inside that item.
            View item = View.inflate(this, R.layout.layout_keywords_tag, null);
            Button button = (Button)item.findViewById(R.id.btn_keywords);
            button.setBackgroundResource(keywords.selected ? R.drawable.shape_btn_keywords_tag_selected : R.drawable.shape_btn_keywords_tag_not_selected);
            button.setText(tags[i]);
            button.setTextColor(keywords.selected ? selectedTextColor : unselectedTextColor);
            // The Keywords object becomes the view tag, so onClick toggles the same object that
            // tagList holds.
            button.setTag(keywords);
            if(isClickListener){
                button.setOnClickListener(this);
            }

            container.addView(item);
            keywords.keyword=tags[i];
            tagList.add(keywords);
        }

        if(CUSTOM_CONTAINER_TYPE == type) {
            // Appending the add button after the loop keeps it as the last child of the custom
            // container.
            container.addView(addKeywordView);
        }
     }

    /**
     * 选中已配置的标签
     * @param container 容器
     * @param type 类型：5为自定义容器
     * @param selectTags 选中的标签
     */
    private void fillTagsWithSelection(String[] tags, AutoLinefeedView container, int type, ArrayList<Keywords> tagList, String[] selectTags) {
        // A null selection counts as zero matches, so every tag is built unselected.
        int length = selectTags == null ? 0 : selectTags.length;

        // 如果是自定义容器，先保存添加新标签按钮和内容
        if(CUSTOM_CONTAINER_TYPE == type) {
            addKeywordView = addKeywordButton;
        }
        
        // Unlike fillTags, this always clears the container, so the unselected buttons from
        // onTagsLoaded are replaced rather than duplicated.
        container.removeAllViews();
        
        int tagSize = tags.length;
        // Clearing tagList and refilling it means the old Keywords objects are dropped and the
        // event lists point at the new buttons.
        tagList.clear();
        for (int i = 0; i < tagSize; i++) {
            Keywords keywords = new Keywords();
            View item = View.inflate(this, R.layout.layout_keywords_tag, null);
            Button button = (Button)item.findViewById(R.id.btn_keywords);
            button.setBackgroundResource(R.drawable.shape_btn_keywords_tag_not_selected);
            button.setTextColor(unselectedTextColor);
            button.setText(tags[i]);
            keywords.selected = false;
            button.setTag(keywords);
            button.setOnClickListener(this);

            container.addView(item);
            keywords.keyword=tags[i];
            // Exact, case-sensitive match against each saved word; the first match selects the
            // button and stops the scan.
            for (int j = 0; j < length; j++) {
                if(tags[i].equals(selectTags[j])){
                    keywords.selected = true;
                    button.setBackgroundResource(R.drawable.shape_btn_keywords_tag_selected);
                    button.setTextColor(selectedTextColor);
                    break;
                }
            }
            tagList.add(keywords);
        }

        // The preset callers pass 0, so no add button is appended to their containers.
        if(CUSTOM_CONTAINER_TYPE == type) {
            container.addView(addKeywordView);
        }
     }

    /**
     * Set in findViewById and sent with the delayed scroll message.
     */
    private ScrollView scrollView;

    /**
     * The received event replaces keywordsEvent, but the lists of the four preset categories keep
     * the Keywords objects held by the preset buttons. Action 1 refills the custom tags only if any
     * exist. Action 2 also handles an emptied list by leaving just the add button.
     */
    public void onEvent(InformationMonitoringKeywordsEvent event){
        // On the first event, before any event is held, nothing is copied over.
        if(this.keywordsEvent != null){
            // The incoming event's preset lists are refilled with the current Keywords objects,
            // which keeps them tied to the buttons already on screen.
            keepPresetKeywords(event.safeKeywords, this.keywordsEvent.safeKeywords);
            keepPresetKeywords(event.foodKeywords, this.keywordsEvent.foodKeywords);
            keepPresetKeywords(event.costKeywords, this.keywordsEvent.costKeywords);
            keepPresetKeywords(event.censureKeywords, this.keywordsEvent.censureKeywords);
        }
        this.keywordsEvent = event;

        // Only states 1 and 2 change the custom area; any other state just schedules the scroll.
        switch (this.keywordsEvent.eventState) {
            case 1:
                refreshCustomTags();
                break;
            case 2:
                showEmptyCustomTags();
                break;

            default:
                break;
        }

        // The scroll is posted 500 ms later for every event, whatever its state.
        Message msg = Message.obtain();
        msg.what = REFRESH_SCROLL_MSG;
        msg.obj = scrollView;
        handler.sendMessageDelayed(msg, 500);

        // 标识处理完毕
        this.keywordsEvent.eventState = -1;
    }

    /**
     * Makes target hold the same Keywords objects as current, in the same order. It is skipped
     * when both are one list, because clearing target would also empty current.
     */
    private void keepPresetKeywords(ArrayList<Keywords> target, ArrayList<Keywords> current){
        if(target != current){
            target.clear();
            target.addAll(current);
        }
    }

    /**
     * With no custom keywords nothing changes, so the container keeps its existing buttons.
     */
    private void refreshCustomTags(){
        int customTagSize = this.keywordsEvent.customKeywords.size();
        if(customTagSize > 0){
            fillCustomTags(customTagSize);
        }
    }

    /**
     * An empty custom list leaves only the add button; otherwise the tags are rebuilt as in
     * refreshCustomTags.
     */
    private void showEmptyCustomTags(){
        int customTagSize = this.keywordsEvent.customKeywords.size();
        if(customTagSize <= 0){
            addKeywordView = addKeywordButton;
            // 删除自定义关键词区域的标签，并添加新标签按钮
            customContainer.removeAllViews();
            customContainer.addView(addKeywordView);
        }else{
            fillCustomTags(customTagSize);
        }
    }

    /**
     * The words are copied out first because fillTags clears the list it is given, which here is
     * customKeywords itself. The list is then refilled with new Keywords that are all marked
     * selected.
     */
    private void fillCustomTags(int customTagSize) {
        String[] customTags = new String[customTagSize];
        for (int i = 0; i < customTagSize; i++) {
            customTags[i] = this.keywordsEvent.customKeywords.get(i).keyword;
        }

        fillTags(customTags, customContainer, CUSTOM_CONTAINER_TYPE, this.keywordsEvent.customKeywords, true, false);
    }

    @Override
    public void refresh(Object... params) {

    }
}
