/*
 * Lets a teacher tick classes of one kindergarten in a checkbox list and hands the choice back in
 * a mode picked by the classSelectType extra. processBiz reads the class list and mode from the
 * launching intent, keeps only classes whose kindergarten id equals CheckinKid, and wraps each one
 * in a MultiCheckboxBean row that the adapter displays and toggles. submit then branches on the
 * mode: type 1 returns every row with its flag, type 2 returns Notice lists with RESULT_OK, and
 * any other type joins the selection into comma strings and opens a publish-kind dialog. Back and
 * the left nav button return only PublishDetailbean with code 999.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.bean.AddTeacherBean;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.MultiCheckboxBean;
import com.ralvodor.bean.NoticeParamBean;
import com.ralvodor.bean.PublishDongtaiDetail;
import com.ralvodor.event.CloseActivityEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.CloseAllEvent;
import com.ralvodor.helper.GlobalState;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.MultiClassAdapter;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.PublishUtils;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.ListDialog;
import app.data.prefs.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 选择多班级提交界面
 */
public class PublishMultiClassSelect extends FrameBaseActivity {

    private CusRelativeLayout cusLayout;
    private View naviLeftView;

    private View containerView;
    private TextView titleView;
    private Button commitButton;
    private ListView listView;

    /**
     * Raw class list from the CheckinClassBeans extra, or from GlobalState when autoFix is on and
     * the extra is null or empty; it can still hold classes of other kindergartens.
     */
    private List<CheckinClassBean> checkinClasses;

	/**
	 * Rows kept after the kindergarten filter; the same list is passed to the adapter, and its
	 * size is what counts as "all selected".
	 */
	private ArrayList<MultiCheckboxBean> checkboxBeans;

    private View classSelectLayout;
    private TextView classSelectText;
    private CheckBox selectAllCheck;

	private MultiClassAdapter adapter;

    /**
	 *  上次已选的班级
	 * **/
	private List<NoticeParamBean.Notice> selectedNotices;
	
	/** 发布类型 */
	private String publishType;
	
	/** 发布详情 */
	private PublishDongtaiDetail publishDetail;
	
	// inner refer params
	private int position = -1;
	/**
	 * Replaced in processBiz by the CheckinKid extra, so it can become null; a null or unmatched
	 * value leaves the list empty.
	 */
	private String checkinKid = "";
	/**
	 * Kindergarten id of the first unfiltered entry; sent as PreventKid only when checkinKid is
	 * empty.
	 */
	private String preventKid = "";
	/**
	 * 1 returns rows to an add-teacher style caller, 2 serves a web caller, and other values run
	 * the publish flow.
	 */
	private int classSelectType = 0;
	private boolean autoFix = true;
	private String webCallback;	// WebView调用该界面时的回调值
	
	// result params
	private String kindergartenId = "";
	/**
	 * kindergartenId and kindergartenName are set in processBiz; the three joined strings below
	 * are rebuilt by collectSelectedClasses on each submit.
	 */
	private String kindergartenName = "";
	private String checkinIds = "";	// 多个用逗号分隔
	private String classIds = "";	// 多个用逗号分隔
	private String classNames = "";	// 多个用逗号分隔
	//发布对话框
	private ListDialog publishDialog ;
	/**
	 * Intent from the latest submit; the dialog listener, built once, reads this field instead of
	 * a captured argument.
	 */
	private Intent publishIntent;


    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_multi_classselect);
    }

	@Override
	protected void findViewById() {
        // cusLayout must be found first, since the nav view, right button and title all come from
        // it.
        cusLayout = (CusRelativeLayout) findViewById(R.id.cus_layout);
        containerView = findViewById(R.id.container);
        naviLeftView = cusLayout.navLeftView;
        commitButton = cusLayout.rightButton;
        naviLeftView.setVisibility(View.VISIBLE);
        commitButton.setVisibility(View.VISIBLE);
        titleView = cusLayout.titleText;
        listView = (ListView) findViewById(R.id.lvListView);
        listView.setVisibility(View.VISIBLE);
        /*
          选择班级部分
         */
        classSelectLayout = findViewById(R.id.lin_class_select);
        classSelectText = (TextView) findViewById(R.id.tv_class_select);
        selectAllCheck = (CheckBox) findViewById(R.id.check_select);

	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                submit();
                break;
            case R.id.navi_left_cancel:
                returnToCaller();
                break;
            case R.id.lin_class_select:
                // All-or-none toggle: with 5 rows and 3 ticked, everything gets selected; only
                // when all 5 are ticked does it clear them.
                if (adapter.getSelectedBeans().size() == checkboxBeans.size()) {
                    adapter.setAllSelected(false);
                } else {
                    adapter.setAllSelected(true);
                }
                adapter.notifyDataSetChanged();
                updateSelectAllState();
                break;
        }
    }

    // 提交按钮
	private void submit() {
		if (classSelectType == 1) {
			Intent intent = new Intent();
			intent.putExtra("position", position);
            // Sends every row with its selected flag, not just the ticked ones, together with the
            // caller's position.
            intent.putExtra("MultiCheckboxBeans", adapter.getAllBeans());
            //兼容老师app 邀请中班级选择
			if("InviteTeacherByPhoneActivity".equals(getIntent().getStringExtra("from"))) {
                setResult(400, intent);
            }else{
                setResult(999, intent);
            }
			finish();
		} else if (classSelectType == 2) {	// web调用
		    returnSelectedClasses();
	    } else {	// 发布时班级多选
            // Runs before the empty check, so an empty selection still overwrites the stored
            // string with "".
            saveSelectedClasses();	// 保存选择状态
			collectSelectedClasses();	// 收集班级信息
			if (TextUtils.isEmpty(classIds)) {	// 没有选择班级，提示
				ToastUtils.show(R.string.multiclass_selecttip);
				return;
			}
			// The bean holds the joined strings, e.g. classid "12,15", rather than a single class.
			CheckinClassBean bean = new CheckinClassBean();
			bean.classid = classIds;
			bean.classname = classNames;
			bean.checkinid = checkinIds;
			bean.kindergartenid = kindergartenId;
			bean.kindergartenname = kindergartenName;
			bean.kindergartennametemp = kindergartenName;
			// Activity返回 班级数据
			Intent intent = new Intent();
			intent.putExtra("ispostGroup", true);
			// Prefers the CheckinKid extra; when it is empty, falls back to the first entry's
			// kindergarten id from the unfiltered list.
			if (!TextUtils.isEmpty(checkinKid)){
				intent.putExtra("PreventKid", checkinKid);
			}else{
				intent.putExtra("PreventKid",preventKid);
			}

			intent.putExtra("checkinids", checkinIds);
			intent.putExtra("checkin", bean);
			intent.putExtra("CheckinKid", checkinKid);
			LogUtil.d("ckid" , checkinKid);
			intent.putExtra("PUBLISH_TYPE", publishType);
			// PublishDetailbean goes back with its type set to the PUBLISH_TYPE extra; the dialog
			// listener later replaces the intent's PUBLISH_TYPE.
			if (publishDetail != null) {
				publishDetail.setType(publishType) ;
				intent.putExtra("PublishDetailbean", publishDetail);
			}

			showPublishDialog(intent);
			UmengEventTracker.getInstance().trackAllPublishSureSend(this);
		}
	}

	/**
	 * The dialog and its listener are built only on the first call. The listener reads the intent
	 * of the latest submit, and the id and name fields, at click time.
	 */
	private void showPublishDialog(final Intent intent) {
        publishIntent = intent;
        MediaCache.clear();
        // 点击下一步
        UmengUtils.onEvent(PublishMultiClassSelect.this,
                "CLK_PUBLISH_MULTI_NEXT");
        if (publishDialog == null) {
            publishDialog = new ListDialog(PublishMultiClassSelect.this);
            ArrayList<String> list = new ArrayList<String>();

            list.add(getString(R.string.publish_kuaixin));
            list.add(getString(R.string.publish_image));
            list.add(getString(R.string.publish_video));
            list.add(getString(R.string.publish_text));
            publishDialog.setItems(list);
            final PublishMultiClassSelect activity = this;
            ListDialog.ItemClickListener listener = new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Overwrites the PUBLISH_TYPE set in submit, whichever item is picked.
                    publishIntent.putExtra("PUBLISH_TYPE", "TYPE_DONGTAI");
                    UmengEventTracker.getInstance().publishType = position;
                    UmengEventTracker.getInstance().trackAllPublishButton(activity);
                    UmengEventTracker.getInstance().meituMode = 0;
                    // The first item (kuaixin) starts publishing from the joined id strings,
                    // passing kindergartenName twice; every other index passes the stored intent
                    // on.
                    if(position == 0){
                        PublishUtils.startPublish(activity, checkinKid,checkinIds,classIds,kindergartenName,kindergartenName);
                    }else {
                        PublishUtils.startPublish(activity,position,publishIntent,true);
                    }
                }
            };
            publishDialog.setItemClickListener(listener);
            addDialog(publishDialog);
        }
        publishDialog.show();

    }

    //接口方式给调用方传值
    private void returnToCaller() {
        // Carries no selection, only the publish detail, so cancelling never changes the caller's
        // classes.
        Intent intent = new Intent();
        if (publishDetail != null) {
            publishDetail.setType(publishType) ;
            intent.putExtra("PublishDetailbean", publishDetail);
        }
        setResult(999, intent);
        finish();
    }

	@Override
	protected void setListener() {
        naviLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToCaller();
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // The select-all row goes through the shared onClick; commit and back use their own
        // listeners above.
        classSelectLayout.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the bean itself, so the adapter and every later read see the change
                // without a copy.
                MultiCheckboxBean bean = (MultiCheckboxBean) parent.getItemAtPosition(position);
                bean.setSelected(!bean.isSelected());
                adapter.notifyDataSetChanged();
                updateSelectAllState();
            }
        });
	}

    //更新全选的状态，根据班级个数与已选个数进行比较的结果。
    private void updateSelectAllState() {
        // The box is ticked only when the selected count equals the row count; with zero rows that
        // is 0 == 0, so it shows ticked.
        if (adapter.getSelectedBeans().size() != checkboxBeans.size()) {
            selectAllCheck.setChecked(false);
        } else {
            selectAllCheck.setChecked(true);
        }
    }

    @Override
	protected void processBiz() {
		// Paired with unregister in onDestroy; the two onEvent methods close the screen on the
		// close events.
		EventBus.register(this);
		checkinClasses = (List<CheckinClassBean>) getIntent().getSerializableExtra("CheckinClassBeans");
        selectedNotices = (List<NoticeParamBean.Notice>) getIntent().getSerializableExtra("selectedClasses");
        checkinKid = getIntent().getStringExtra("CheckinKid");
        autoFix = getIntent().getBooleanExtra("autoFix", true);

        // With autoFix off, a missing list stays null and the screen shows the empty state.
        if(autoFix && (checkinClasses==null||checkinClasses.isEmpty())){
            checkinClasses = GlobalState.checkinClasses;
        }

        classSelectType = getIntent().getIntExtra("classSelectType", 0);
        webCallback = getIntent().getStringExtra("WEB_CALLBACK");
        position = getIntent().getIntExtra("position", -1);

		checkboxBeans = new ArrayList<MultiCheckboxBean>();
        if(checkinClasses == null){
            LogUtil.e("classes="+checkinClasses);
        }else if (null != checkinClasses && checkinClasses.size() > 0) {

            // Kindergarten name and id start from the first entry and are replaced by the first
            // entry in the checkinKid kindergarten that filters the list.
            kindergartenName = checkinClasses.get(0).kindergartenname;
            kindergartenId = checkinClasses.get(0).kindergartenid;
            // preventKid is never reassigned by the loop below, unlike the name and id.
            preventKid = checkinClasses.get(0).kindergartenid;
            MultiCheckboxBean bean;
            for (int i = 0; i < checkinClasses.size(); i++) {	// 全部班级
                CheckinClassBean classBean = checkinClasses.get(i);
                //选择当前园的下班级
                if (checkinKid != null
                        && classBean != null
                        && checkinKid.equals(classBean.kindergartenid)) {
                    // Only the first matching class resets name and id. Example: [A(k1), B(k2),
                    // C(k2)] with checkinKid k2 gives rows B and C, name and id from B, and
                    // preventKid k1.
                    if (checkboxBeans.isEmpty()) {
                        kindergartenName = classBean.kindergartenname;
                        kindergartenId = classBean.kindergartenid;
                    }
                    boolean selected = false;
                    // Only web mode preselects rows, from the classes passed in as
                    // selectedClasses.
                    if (classSelectType == 2) {
                        selected = isClassSelected(ColorUtils.parseInt(classBean.classid));	// 上次已选的选中
                    }
                    bean = new MultiCheckboxBean(classBean, selected);
                    checkboxBeans.add(bean);
                }
            }
        }
		adapter = new MultiClassAdapter(this, checkboxBeans);
		listView.setAdapter(adapter);

		// Type 1 and any unlisted nonzero type take the add-teacher layout, with no select-all
		// row.
		if (classSelectType != 0 && classSelectType != 2) {
			classSelectLayout.setVisibility(View.GONE);
			titleView.setText(getString(R.string.addteacher_setclass_select));
			commitButton.setText(getString(R.string.btn_ok));
			// 已选择过的班级设为选中
			AddTeacherBean addTeacherBean = getIntent().getParcelableExtra("AddTeacherBean");
			// Preselects rows whose classid appears in the classes already set on the
			// AddTeacherBean.
			if(addTeacherBean != null && addTeacherBean.classes != null) {
				for (int i = 0; i < checkboxBeans.size(); i++) {
					MultiCheckboxBean cBean = checkboxBeans.get(i);
					if (cBean != null && cBean.getClassBean() != null
							&& addTeacherBean.classes.contains(cBean.getClassBean().classid)) {
						cBean.setSelected(true);
					}
				}
			}
		} else {	// 多选
		    // Kept so that returnToCaller can hand the publish detail back when this screen
		    // closes.
		    publishType = getIntent().getStringExtra("PUBLISH_TYPE");	// 多选Activity关闭时需要将发布信息返回
            publishDetail = getIntent().getParcelableExtra("PublishDetailbean");
            // Hides the select-all row when there is nothing to select.
            if (checkboxBeans == null || checkboxBeans.isEmpty()) {
                classSelectLayout.setVisibility(View.GONE);
            } else {
                classSelectLayout.setVisibility(View.VISIBLE);
            }
			titleView.setText(getString(R.string.multiclass_select));
			// Web mode confirms on this screen; publish mode moves on to the dialog.
			commitButton.setText(getString(classSelectType == 2 ? R.string.btn_sure : R.string.btn_next));
			commitButton.setClickable(true);
			commitButton.setClickable(true);
		}
		adapter.notifyDataSetChanged();
        updateSelectAllState();
        // Replaces the list area with an empty message; the title and buttons stay.
        if (checkboxBeans == null || checkboxBeans.isEmpty()) {
            cusLayout.showEmpty(getString(R.string.pub_class_select_empty));
            containerView.setVisibility(View.GONE);
        }
	}

	/**
	 * 根据上级处理结果，判断当前班级是否已选中
	 * @param classId
	 */
	private boolean isClassSelected(int classId) {
		// Linear scan that compares both ids after each goes through ColorUtils.parseInt, so it
		// matches on the parsed numbers, not on the raw strings.
		if (!ClickGuard.isEmpty(selectedNotices)) {
			for (NoticeParamBean.Notice notice : selectedNotices) {
				if (ColorUtils.parseInt(notice.classId) == classId) {
					return true;
				}
			}
		}
		return false;
	}

    /**
     * 保存选择时的班级数据
     */
    private void saveSelectedClasses() {
        // One key per openid, so each account keeps its own last choice; the value keeps a
        // trailing comma, e.g. "12,15,".
        String key = "selectClass" + SharedPrefs.getString("openid", "");
        StringBuilder sb = new StringBuilder();
        List<MultiCheckboxBean> selectedClasses = adapter.getSelectedBeans();
        for (MultiCheckboxBean bean : selectedClasses) {
            if (bean != null && bean.getClassBean() != null) {
                sb.append(bean.getClassBean().classid);
                sb.append(",");
            }
        }
        SharedPrefs.putString(key, sb.toString());
        LogUtil.d("key=" + key + ", sb=" + sb.toString());
    }

	/** 将已选中的和全部班级返回 */
	private void returnSelectedClasses() {
        // Selected notices follow the adapter's selected order; the full list below follows
        // adapter order and marks each one selected.
        ArrayList<NoticeParamBean.Notice> selectedList = new ArrayList<>();
        ArrayList<NoticeParamBean.Notice> allList = new ArrayList<>();
        List<MultiCheckboxBean> selectedClasses = adapter.getSelectedBeans();
        for (MultiCheckboxBean selectedBean : selectedClasses) {
            if (selectedBean != null && selectedBean.getClassBean() != null) {
                CheckinClassBean classBean = selectedBean.getClassBean();
                NoticeParamBean.Notice notice = new NoticeParamBean.Notice();
                notice.classId = classBean.classid;
                notice.className = classBean.classname;
                notice.checkinId = classBean.checkinid;
                selectedList.add(notice);
            }
        }
        for (MultiCheckboxBean bean : adapter.getAllBeans()) {
            CheckinClassBean classBean = bean.getClassBean();
            NoticeParamBean.Notice notice = new NoticeParamBean.Notice();
            notice.classId = classBean.classid;
            notice.className = classBean.classname;
            notice.checkinId = classBean.checkinid;
            // Matches by contains on the beans the adapter returned, so the flag mirrors the
            // selected list above.
            notice.selected = selectedClasses.contains(bean);
            allList.add(notice);
        }
        Intent intent = new Intent();
        intent.putExtra("selectedClasses", selectedList);    // 已选
        intent.putExtra("allClasses", allList);    // 全部
        intent.putExtra("WEB_CALLBACK", webCallback);
        // WEB_CALLBACK is echoed back unchanged so the caller can route the result.
        setResult(Activity.RESULT_OK, intent);
        finish();
	}

	/**
	 * 页面关闭
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.unregister(this);
	}

	@Override
	public void refresh(Object... param) {
	}

	/** 关闭本页面 **/
	public void onEvent(CloseActivityEvent event) {
		finish();
	}

	/** 关闭本页面 **/
	public void onEvent(CloseAllEvent event) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1013 is passed up without data and closes this screen; 999 only refreshes publishDetail,
		// so a later back or cancel returns the updated detail.
		if (resultCode == 1013) {
			setResult(resultCode);
			finish();
		} else if (resultCode == 999) {
			if (data != null) {
				publishDetail = data.getParcelableExtra("PublishDetailbean");
			}
		}
	}


	@Override
	public void onBackPressed() {
		// Back acts the same as the left nav button and never submits.
		returnToCaller();
	}

    /**
     * Walks rows in adapter order and appends each selected class's fields plus a comma. Example:
     * ticked 12 "A" and 15 "B" give classIds "12,15" and classNames "A,B" after trimming.
     */
    private void collectSelectedClasses() {
        checkinIds = "";	// 多个用逗号分隔
        classIds = "";	// 多个用逗号分隔
        classNames = "";	// 多个用逗号分隔
        List<MultiCheckboxBean> beans = adapter.getAllBeans();
        for (int i = 0; i < beans.size(); i++) {
            MultiCheckboxBean checkbox = beans.get(i);
            if (checkbox.isSelected()) {
                CheckinClassBean classbean = checkbox.getClassBean();
                if (classbean != null) {
                    checkinIds += classbean.checkinid + ",";
                    classIds += classbean.classid + ",";
                    classNames += classbean.classname + ",";
                }
            }
        }    //去掉最后的","
        checkinIds = trimTrailingComma(checkinIds);
        classIds = trimTrailingComma(classIds);
        classNames = trimTrailingComma(classNames);
    }

    /**
     * Drops the last character whatever it is, so callers must pass a comma-terminated string; ""
     * stays "".
     */
    private String trimTrailingComma(String str) {
        String text = str;
        int length = text.length();
        if (length > 0) {
            text = text.substring(0, length - 1);
        }
        return text;
    }

}
