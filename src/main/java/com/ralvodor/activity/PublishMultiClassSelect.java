/*
 * Lets the user tick classes from one kindergarten, either to publish one post to several classes
 * or to set a teacher's classes. processBiz reads the intent extras, keeps only classes whose
 * kindergarten id equals CheckinKid, wraps them as MultiCheckboxBean rows and binds them to
 * ClassSelectAdapter; classSelectType 0 shows the publish layout and any other value shows the
 * teacher layout with that teacher's classes pre-ticked. On commit, classSelectType 1 returns the
 * ticked rows to the caller, while any other value stores and joins the selection and forwards it
 * to the poster template list or the publish-type dialog. Cancel and back return the publish
 * detail with result 999. The activity registers with EventBus in processBiz and unregisters in
 * onDestroy, and a ClassChangeEvent closes it.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.adapter.ClassSelectAdapter;
import com.ralvodor.bean.AddTeacherBean;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.MultiCheckboxBean;
import com.ralvodor.bean.PublishDongtaiDetail;
import com.ralvodor.event.ClassChangeEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.global.DefaultClassList;
import com.ralvodor.helper.PublishHelper;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.mode.SelectModeListActivity;
import com.ralvodor.parseBean.ShowImgParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.dialog.ListDialog;

import app.data.prefs.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class PublishMultiClassSelect extends FrameBaseActivity {

    private Button commitButton;

    private TextView cancelView;

    private TextView titleView;

    /**
     * Row position handed in by the caller, -1 when absent, and returned untouched in the
     * classSelectType 1 result.
     */
    private int position = -1;

    private ListView listView;

    private ClassSelectAdapter adapter;

    private ArrayList<MultiCheckboxBean> multiCheckBeans;

    private List<CheckinClassBean> checkinClassBeans;

    private ListDialog publishDialog;

    /**
     * Replaced in processBiz by the CheckinKid extra, which may be null; a null value filters out
     * every class.
     */
    private String checkinKid = "";

    private PublishDongtaiDetail publishDetail;

    /**
     * Fallback for the PreventKid extra when checkinKid is empty; taken from the first class or
     * the first class matching CheckinKid.
     */
    private String kindergartenId = "";

    private String publishType;

    /**
     * 0 selects classes to publish to; any other value sets a teacher's classes.
     */
    private int classSelectType = 0;

    private boolean publishHuodong = false;

    private ShowImgParseBean posterTemplateBean;

    private PublishHelper publishHelper;

    private String kindergartenName = "";

    private CheckBox selectAllCheckBox;

    private View selectClassLayout;

    private TextView selectClassText;
    /**
     * Comma-joined ids and names of the ticked classes, rebuilt by collectSelectedClasses on each
     * commit in publish mode.
     */
    private String checkinIds = "";
    private String classIds = "";
    private String classNames = "";

    /**
     * Give code outside an instance access to its private adapter and its select-all refresh.
     */
    public static ClassSelectAdapter getAdapter(PublishMultiClassSelect select) {
        return select.adapter;
    }

    public static void updateSelectAll(PublishMultiClassSelect select) {
        select.updateSelectAllCheckBox();
    }

    @Override
    public void loadLayout() {
        setContentView(R.layout.activity_multi_classselect);
    }

    @Override
    public void findViewById() {
        cancelView = (TextView) findViewById(R.id.navi_left_cancel);
        commitButton = (Button) findViewById(R.id.btn_commit);
        cancelView.setVisibility(View.VISIBLE);
        commitButton.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.title_bar_center_text);
        listView = (ListView) findViewById(R.id.lvListView);
        listView.setVisibility(View.VISIBLE);
        selectClassLayout = findViewById(R.id.lin_class_select);
        selectClassText = (TextView) findViewById(R.id.tv_class_select);
        selectAllCheckBox = (CheckBox) findViewById(R.id.check_select);
    }

    @Override
    public void setListener() {
        cancelView.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        selectClassLayout.setOnClickListener(this);
        listView.setOnItemClickListener(new ClassItemClickListener(this));
    }

    /**
     * Ticked only when every row is selected, so deselecting one row unticks it.
     */
    private void updateSelectAllCheckBox() {
        if (adapter.getSelectedBeans().size() == multiCheckBeans.size()) {
            selectAllCheckBox.setChecked(true);
        } else {
            selectAllCheckBox.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_class_select:
                // Toggle for the select-all row: when all rows are selected it clears them all,
                // otherwise it selects all, so a partial selection becomes a full one.
                if (adapter.getSelectedBeans().size() == multiCheckBeans.size()) {
                    adapter.selectAll(false);
                } else {
                    adapter.selectAll(true);
                }

                // Rows only redraw their check state after the adapter is told the data changed.
                adapter.notifyDataSetChanged();
                updateSelectAllCheckBox();
                break;

            case R.id.navi_left_cancel:
                finishWithDetail();
                break;
            case R.id.btn_commit:
                // Teacher mode hands back the whole list with its selected flags so the caller can
                // read which classes were ticked; the result code is 400 when the caller passed
                // "InviteTeacherByPhoneActivity" as "from", 999 otherwise.
                if (classSelectType == 1) {
                    Intent resultData = new Intent();
                    resultData.putExtra("position", position);
                    resultData.putExtra("MultiCheckboxBeans", adapter.getItems());
                    if ("InviteTeacherByPhoneActivity".equals(getIntent().getStringExtra("from"))) {
                        setResult(400, resultData);
                    } else {
                        setResult(999, resultData);
                    }
                    finish();
                } else {
                    // The stored selection is written before the joined strings are rebuilt; with
                    // nothing ticked the toast below keeps the screen open.
                    saveSelectedClasses();
                    collectSelectedClasses();
                    if (TextUtils.isEmpty(classIds)) {
                        ToastUtils.showToast(this, R.string.multiclass_selecttip);
                    } else {
                        CheckinClassBean bean = new CheckinClassBean();
                        bean.classid = classIds;
                        bean.classname = classNames;
                        bean.checkinid = checkinIds;
                        bean.kindergartenname = kindergartenName;
                        bean.kindergartennametemp = kindergartenName;
                        Intent intent = new Intent();
                        intent.putExtra("ispostGroup", true);
                        // PreventKid prefers the CheckinKid extra and falls back to kindergartenId
                        // when it is null or empty.
                        if (!TextUtils.isEmpty(this.checkinKid)) {
                            intent.putExtra("PreventKid", this.checkinKid);
                        } else {
                            intent.putExtra("PreventKid", kindergartenId);
                        }
                        intent.putExtra("checkinids", checkinIds);
                        intent.putExtra("checkin", bean);
                        intent.putExtra("CheckinKid", checkinKid);
                        LogUtil.debug("ckid", checkinKid);
                        intent.putExtra("PUBLISH_TYPE", publishType);
                        // The detail is tagged with the current publish type before it is passed
                        // on, the same as in finishWithDetail.
                        if (publishDetail != null) {
                            publishDetail.setType(publishType);
                            intent.putExtra("PublishDetailbean", publishDetail);
                        }
                        // Activity posts go to the poster template list with request code 888;
                        // every other publish type goes through the type dialog.
                        if (publishHuodong) {
                            intent.putExtra("globalname", SharedPrefs.getString("user_nick_temp", ""));
                            intent.putExtra("posterTemplateParseBean", posterTemplateBean);
                            intent.setClass(this, SelectModeListActivity.class);
                            IntentUtils.startActivityForResult(this, intent, 888);
                        } else {
                            showPublishTypeDialog(intent);
                        }
                        ActionTracker.getInstance().trackPage(this);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is built on the first call only. Its listener is replaced on every call so it
     * always carries the latest Intent.
     */
    private void showPublishTypeDialog(final Intent intent) {
        UmengUtils.onEvent(this, "CLK_PUBLISH_MULTI_NEXT");
        //发不同类型帖子的弹框
        if (publishDialog == null) {
            publishDialog = new ListDialog(this);
            final ArrayList<String> list = new ArrayList<String>();
            list.add(getString(R.string.publish_image));
            list.add(getString(R.string.publish_video));
            list.add(getString(R.string.publish_beauty_mode));
            list.add(getString(R.string.publish_text));
            publishDialog.setItems(list);
            addDialog(publishDialog);
        }
        PublishTypeClickListener typeClickListener = new PublishTypeClickListener(this, intent, this);
        publishDialog.setOnItemClickListener(typeClickListener);
        publishDialog.show();
        MediaCache.reset();
    }

    /**
     * Shared by the cancel button and the back key, so leaving either way returns result 999 with
     * the possibly updated publish detail.
     */
    private void finishWithDetail() {
        Intent intent = new Intent();
        if (publishDetail != null) {
            publishDetail.setType(publishType);
            intent.putExtra("PublishDetailbean", publishDetail);
        }
        setResult(999, intent);
        finish();
    }

    @Override
    public void processBiz() {
        EventBus.register(this);
        checkinClassBeans = (List<CheckinClassBean>) getIntent().getSerializableExtra("CheckinClassBeans");
        checkinKid = this.getIntent().getStringExtra("CheckinKid");
        // A missing or empty class list falls back to the shared default list.
        if (checkinClassBeans == null || checkinClassBeans.isEmpty()) {
            checkinClassBeans = DefaultClassList.defaultClasses;
        }
        publishHuodong = getIntent().getBooleanExtra("publishHuodong", false);
        posterTemplateBean = getIntent().getParcelableExtra("posterTemplateParseBean");
        classSelectType = getIntent().getIntExtra("classSelectType", 0);
        position = getIntent().getIntExtra("position", -1);

        multiCheckBeans = new ArrayList<MultiCheckboxBean>();
        //拿出所有班级名称list
        if (checkinClassBeans != null) {
            if (checkinClassBeans != null && checkinClassBeans.size() > 0) {
                // Kindergarten name and id start from the first entry and are replaced by the
                // first entry that matches CheckinKid.
                kindergartenName = checkinClassBeans.get(0).kindergartenname;
                kindergartenId = checkinClassBeans.get(0).kindergartenid;
                // Example: CheckinKid "k2" and classes [A in k1, B in k2, C in k2] give rows B and
                // C, and the name and id taken from B.
                for (int k = 0; k < checkinClassBeans.size(); k++) {
                    CheckinClassBean bean = checkinClassBeans.get(k);
                    //过滤掉不同kid的班级
                    if (checkinKid == null || bean == null) continue;
                    boolean isSame = checkinKid.equals(bean.kindergartenid);
                    if (isSame) {
                        if (multiCheckBeans.isEmpty()) {
                            kindergartenName = bean.kindergartenname;
                            kindergartenId = bean.kindergartenid;
                        }
                        multiCheckBeans.add(new MultiCheckboxBean(bean, false));
                    }
                }
            }
        } else {
            LogUtil.error("classes=" + checkinClassBeans);
        }

        adapter = new ClassSelectAdapter(this, multiCheckBeans);
        listView.setAdapter(adapter);
        // classSelectType 0 选择发布班级，其他为设置老师班级
        if (classSelectType == 0) {
            publishType = getIntent().getStringExtra("PUBLISH_TYPE");
            publishDetail = getIntent().getParcelableExtra("PublishDetailbean");
            selectClassLayout.setVisibility(View.VISIBLE);
            titleView.setText(getString(R.string.multiclass_select));
            cancelView.setText(R.string.cancel);
            commitButton.setText(getString(R.string.btn_next));
            commitButton.setClickable(true);
            commitButton.setClickable(true);
        } else {
            selectClassLayout.setVisibility(View.GONE);
            titleView.setText(getString(R.string.addteacher_setclass_select));
            cancelView.setText(R.string.cancel);
            commitButton.setText(getString(R.string.btn_ok));
            AddTeacherBean addTeacherBean = getIntent().getParcelableExtra("AddTeacherBean");
            // Pre-ticks each row whose class id appears in the teacher's existing class list.
            if (addTeacherBean != null && addTeacherBean.classes != null) {
                int size = multiCheckBeans.size();
                for (int i = 0; i < size; i++) {
                    MultiCheckboxBean multiCheckboxBean = multiCheckBeans.get(i);
                    if (multiCheckboxBean != null && multiCheckboxBean.getClassBean() != null) {
                        if (addTeacherBean.classes.contains(multiCheckboxBean.getClassBean().classid)) {
                            multiCheckboxBean.setSelected(true);
                        }
                    }
                }
            }
        }
        // Redraw after any pre-ticking and bring the select-all box in line with it.
        adapter.notifyDataSetChanged();
        updateSelectAllCheckBox();
    }

    /**
     * 保存选择的班级
     */
    private void saveSelectedClasses() {
        // The key is scoped per user by appending the stored openid.
        String key = "selectClass" + SharedPrefs.getString("openid", "");
        StringBuilder sb = new StringBuilder();
        for (MultiCheckboxBean checkinClassBean : adapter.getSelectedBeans()) {
            if (checkinClassBean != null && checkinClassBean.getClassBean() != null) {
                // Each id is followed by a comma, e.g. "3,5,"; unlike collectSelectedClasses the
                // trailing comma is kept, and no selection stores an empty string.
                sb.append(checkinClassBean.getClassBean().classid).append(",");
            }
        }
        SharedPrefs.putString(key, sb.toString());
        LogUtil.debug("key=" + key + ", sb=" + sb.toString());
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked without regard to requestCode: result 1013 from a later screen is passed up and
        // this screen closes, and 999 with data replaces the publish detail so a later cancel
        // returns the edited copy.
        if (resultCode == 1013) {
            setResult(resultCode);
            finish();
        } else if (resultCode == 999 && data != null) {
            publishDetail = data.getParcelableExtra("PublishDetailbean");
        }
    }

    @Override
    public void onBackPressed() {
        finishWithDetail();
    }

    /**
     * Walks every row in adapter order and joins the selected ones. Example: selected A (classid
     * 3, checkinid 7) and B (classid 5, checkinid 9) give classIds "3,5" and checkinIds "7,9".
     * Selected rows with no class bean are skipped.
     */
    private void collectSelectedClasses() {
        // Cleared first so a second commit does not append to the previous result.
        checkinIds = "";
        classIds = "";
        classNames = "";
        List<MultiCheckboxBean> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            MultiCheckboxBean multiCheckboxBean = items.get(i);
            if (multiCheckboxBean.isSelected()) {
                CheckinClassBean checkinClassBean = multiCheckboxBean.getClassBean();
                if (checkinClassBean == null) {
                    continue;
                }
                checkinIds += checkinClassBean.checkinid + ",";
                classIds += checkinClassBean.classid + ",";
                classNames += checkinClassBean.classname + ",";
            }
        }
        checkinIds = trimTrailingComma(checkinIds);
        classIds = trimTrailingComma(classIds);
        classNames = trimTrailingComma(classNames);
    }

    /**
     * Drops the last character whenever the string is non-empty, so "3,5," becomes "3,5" and ""
     * stays "".
     */
    private String trimTrailingComma(String content) {
        final int length = content.length();
        if (length > 0) {
            content = content.substring(0, length - 1);
        }
        return content;
    }

    /**
     * Receives ClassChangeEvent while registered and closes the screen without setting a result.
     */
    public void onEvent(ClassChangeEvent event) {
        finish();
    }

}
