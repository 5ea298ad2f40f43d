/*
 * Shows a kindergarten's teachers, grouped, and lets a manager invite, add or delete teachers,
 * assign classes and set identities. processBiz reads the intent, builds a class-id-to-name map
 * and starts loadTeacherList. ResponseHandler fills teacherList, which is the same list object
 * TeacherAdapter renders. listMode is shared state: setListMode changes the title bar and
 * refreshes rows, and the adapter reads listMode to draw each row and to route taps. Child screens
 * are started with request code 888, and onActivityResult writes their results back into the list
 * before sending them to the server.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.activity.AddTeacherEditRoleActivity;
import com.ralvodor.activity.AddTeacherActivity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.AddTeacherBean;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ErrorBean;
import com.ralvodor.bean.MultiCheckboxBean;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.FinishEvent;
import com.ralvodor.fragment.tab1.KindergartenDataManager;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.scroll.FloatDividerScrollListener;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.AddTeacherParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.ralvodor.view.dialog.ListDialog;
import com.lantemex.ImageLoadHelper;
import com.lantemex.ImageLoader;
import com.lantemex.ImageOptions;
import app.data.prefs.SharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 教师列表页面
 */
public class AddFromTeacherListAty extends FrameBaseActivity {

    /**
     * Title-bar controls. setListMode shows the back button in browsing modes, and the cancel and
     * right buttons in editing modes.
     */
    private View navBackButton;
    private View navCancelButton;
    private Button rightButton;
    private TextView titleText;

    /**
     * Page mode read by the title bar, setView and onItemClick. 1 is delete, 2 is choose classes,
     * 3 is the management view with the manage button, and 5 is set identity. In modes 4, 6 and 7
     * a row tap opens chat.
     */
    private int listMode = 0;
    private TeacherAdapter teacherAdapter;
    /**
     * This same instance is handed to TeacherAdapter. Clearing or filling it here and then calling
     * notifyDataSetChanged updates the rows.
     */
    private List<AddTeacherBean> teacherList;
    private RefreshListView teacherListView;
    private Button commitButton;
    private ImageView loadingView;
    private String titleString;
    /**
     * Passed through unchanged to the add-teacher and detail screens.
     */
    private String checkinId;
    private String kindergartenId;
    private View loadFailView;
    /**
     * Filled in processBiz from checkinClassBeans. joinClassNames uses it to turn each teacher's
     * class ids into display text.
     */
    private HashMap<String,String> classNameMap;//classid对应的classname
    /**
     * One callback serves every request made here. It tells replies apart by their action id.
     */
    private HttpCallback responseHandler = new ResponseHandler();
    /**
     * Built on first use in showActionMenu and reused after that.
     */
    private ListDialog actionDialog;
    /**
     * Intent extra. The value "1" forces mode 3 at start and sets the default type passed to the
     * invite screen.
     */
    private String isManager;
    /**
     * Taken from the intent, or else collected from KindergartenDataManager. It is sent to the
     * class selection screen.
     */
    private ArrayList<CheckinClassBean> checkinClassBeans;

    /**
     * Looks up each class id in classNameMap and appends each name found plus a space. Ids with no
     * name are skipped. Example: ids [a, b, c], where a maps to "Sun", c maps to "Moon" and b has
     * no entry, give "Sun Moon ". Returns "" when the map or the list is null.
     */
    private String joinClassNames(ArrayList<String> classIds){
        StringBuilder ret = new StringBuilder();
        if(classNameMap==null || classIds==null) return ret.toString();
        for(String classid : classIds){
            String classname = classNameMap.get(classid);
            if(!TextUtils.isEmpty(classname)){
                ret.append(classname).append(" ");
            }
        }
        return ret.toString();
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.add_teacher_list);
    }

    @Override
    protected void findViewById() {
        navBackButton = findViewById(R.id.navi_bar_leftbtn);
        navCancelButton = findViewById(R.id.navi_left_cancel);
        rightButton = (Button) findViewById(R.id.right_btn);
        commitButton = (Button) findViewById(R.id.btn_commit);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        teacherListView = (RefreshListView) findViewById(R.id.list_teacher);
        teacherListView.setRefreshEnabled(false);
        loadingView = (ImageView) findViewById(R.id.iv_loading);
        // The right button confirms and leaves the delete, class and identity modes.
        rightButton.setText(R.string.btn_ok);
        loadFailView = findViewById(R.id.ly_loading_fail);
    }

    @Override
    protected void setListener() {
        navBackButton.setOnClickListener(this);
        navCancelButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        // Pull-to-refresh reloads the whole list. Load more does nothing, because the list arrives
        // in one request and load more is disabled in processBiz.
        teacherListView.setRefreshListener(new RefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadTeacherList(kindergartenId);
            }

            @Override
            public void onLoadMore() {
            }

        });
    }

    @Override
    protected void onDestroy() {
        // Hides the loading animation before the base class tears the page down.
        ViewUtils.setLoadingVisible(loadingView,false);

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                // Returns result code 999 to the caller, the same code onBackPressed uses.
                setResult(999);
                finish();
                break;
            case R.id.btn_commit:
                // The menu opens only when at least one teacher is listed. The tracking event
                // fires either way.
                if(teacherAdapter!=null && teacherAdapter.getCount()>0){
                    showActionMenu();
                }
                UmengEventTracker.getInstance().trackTeacherManager(this,4);
                break;
            case R.id.right_btn:
                // Confirming a mode returns the page to mode 3. Class and identity changes were
                // already sent as each one was made.
                setListMode(3);
                commitButton.setVisibility(View.VISIBLE);
                break;
            case R.id.navi_left_cancel:
                // Cancel also returns to mode 3. Nothing is sent to the server.
                setListMode(3);
                break;
            default:
                break;
        }
        if (kindergartenType == 1) {
            commitButton.setVisibility(View.GONE);
        }
    }

    /**
     * Set in processBiz from KindergartenDataManager.kindergartenCloudSchools for this
     * kindergarten id. It stays 0 when there is no entry, and 1 hides the manage button.
     */
    int kindergartenType;

    @Override
    protected void processBiz() {
        ViewUtils.setLoadingVisible(loadingView,true);
        navBackButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        commitButton.setVisibility(View.VISIBLE);
        commitButton.setText(R.string.clascontact_manage);

        isManager = getIntent().getStringExtra("is_manager");
        checkinId = getIntent().getStringExtra("checkinid");
        kindergartenId = getIntent().getStringExtra("kindergartenid");
        checkinClassBeans=(ArrayList<CheckinClassBean>) getIntent().getSerializableExtra("CheckinClassBeans");
        if (!TextUtils.isEmpty(kindergartenId)) {
            // The kindergarten id string is turned into an int key with ColorUtils.toInt before
            // the lookup.
            Integer type = KindergartenDataManager.kindergartenCloudSchools.get(ColorUtils.toInt(kindergartenId));
            if (type != null) {
                kindergartenType = type;
            }
        }
        if (kindergartenType == 1) {
            commitButton.setVisibility(View.GONE);
        }
        // Fallback when the intent carries no classes. It takes checkinInfo from each cached
        // kindergarten class and skips classes without one; a null cache gives an empty list.
        if(checkinClassBeans==null || checkinClassBeans.isEmpty()){
            checkinClassBeans=new ArrayList<CheckinClassBean>();
            ArrayList<Kindergarten.KindergartenClass> classes = KindergartenDataManager.getInstance().kindergartenClasses;
            int len = classes == null ? 0 : classes.size();
            for (int i = 0; i < len; i++) {
                if(classes.get(i).checkinInfo!=null){
                    checkinClassBeans.add(classes.get(i).checkinInfo);
                }
            }
        }
        // The list is non-null here, so the map is always built. If two beans share a class id,
        // the later name wins.
        if(checkinClassBeans!=null){
            classNameMap=new HashMap<String, String>();
            for(CheckinClassBean checkinClassBean:checkinClassBeans){
                classNameMap.put(checkinClassBean.classid,checkinClassBean.classname);
            }
        }
        LogUtil.info(currentPageName,"is_manager="+isManager+",checkinid="+checkinId+",kindergartenid="+kindergartenId);

        /**添加老师列表-------------*/
        Intent intent = getIntent();
        String title = intent.getStringExtra(AppConstants.TITLE_PARAM_KEY);
        // Uses the default title when the caller passed none or an empty one.
        titleString = TextUtils.isEmpty(title) ? getString(R.string.addteacher_title) : title;

        // A manager always starts in mode 3. Others use TYPE_INT_KEY, which defaults to 0.
        if("1".equals(isManager)){//只有老师馆长才可以进行编辑
            setListMode(3);
        }else{
            listMode =intent.getIntExtra(AppConstants.TYPE_INT_KEY, 0);
            setListMode(listMode);
        }
        setLodingTitle(titleText, titleString);

        teacherList = new ArrayList<AddTeacherBean>();
        // The adapter wraps teacherList itself, not a copy.
        teacherAdapter = new TeacherAdapter(this, teacherList);
        teacherListView.setAdapter(teacherAdapter);
        teacherListView.setLoadMoreEnabled(false);

        //列表悬浮分组标题
        teacherListView.setOnScrollListener(new FloatDividerScrollListener(findViewById(R.id.list_float_divider), teacherListView, teacherAdapter));

        // Shows the loading view first. Both the success and the failure callback hide it again.
        loadTeacherList(kindergartenId);

        AppUtils.bindScrollToTop(findViewById(R.id.rel_top),teacherListView);
    }

    /**
     * 设置页面状态
     *
     * @param listType 标题栏显示类型
     */
    private void setListMode(int listType) {
        listMode = listType;
        if(teacherAdapter!=null){
            teacherAdapter.notifyDataSetChanged();
        }
        // INVISIBLE keeps the button's layout space, unlike the GONE used for the title-bar
        // buttons.
        commitButton.setVisibility(View.INVISIBLE);
        navBackButton.setVisibility(View.GONE);
        navCancelButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        switch (listMode) {
            /**选班级**/
            case 2:
                navCancelButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                titleText.setText(R.string.addteacher_setclass);
                break;
            /**删除**/
            case 1:
                navCancelButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                titleText.setText(R.string.addteacher_menu_delete);
                break;
            case 0:
            case 4:
                navBackButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                commitButton.setVisibility(View.VISIBLE);
                navBackButton.setVisibility(View.VISIBLE);
                titleText.setText(titleString);
                break;
            case 5://设置身份
                navCancelButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                titleText.setText(R.string.addteacher_menu_identify);
                break;
            default:
                navBackButton.setVisibility(View.VISIBLE);
                titleText.setText(titleString);
        }
        // Type 1 overrides whatever the mode chose for the manage button.
        if (kindergartenType == 1) {
            commitButton.setVisibility(View.GONE);
        }
    }


    /**
     * Closes the page when a FinishEvent is delivered to this handler.
     */
    public void onEvent(FinishEvent event) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // In delete or class mode, back only returns to mode 3. Identity mode 5 is not in this
        // check, so back there closes the page with result 999.
        if(listMode==1 || listMode==2){
            setListMode(3);
        }else {
            setResult(999);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==888) {
            if (resultCode == 300) {//手动编辑老师身份
                if (data == null) {
                    return;
                }
                int position = data.getIntExtra("position", -1);
                String identify = data.getStringExtra("roles");
                // Updates the row locally first, then sends the change. ResponseHandler has no
                // case for the identity action, so its reply only hides the loading view.
                teacherList.get(position).identity = identify;
                teacherAdapter.notifyDataSetChanged();
                updateIdentity(teacherList.get(position).memberid, identify);
            } else if (resultCode == 400 || resultCode == 999) {//更新班级数据
                if(data==null) {
                    // Without returned data, reloads the whole list from the server instead of
                    // patching one row.
                    loadTeacherList(kindergartenId);
                    return;
                }
                ArrayList<MultiCheckboxBean> classes = (ArrayList<MultiCheckboxBean>) data.getSerializableExtra("MultiCheckboxBeans");
                //更新老师信息
                int position = data.getIntExtra("position", -1);
                // updateClasses ignores an out-of-range position or a null list.
                teacherAdapter.updateClasses(classes, position);
            }
        }
    }

    /**
     * Requests the teacher list for kId. The action id R.string.teacher_addbook_list routes the
     * reply to the first case in ResponseHandler.onSuccess.
     */
    private void loadTeacherList(String kId) {
        RequestParams params = new RequestParams(true);
        params.put("action",this.getString(R.string.teacher_addbook_list));
        params.put("kindergartenid", kId);
        params.put("group","1");
        HttpManager.getInstance().requestServer3Get(R.string.teacher_addbook_list
                ,params, responseHandler);
    }

    /**
     * Sends one teacher's new identity string for this kindergarten. The identity was already
     * applied to the list.
     */
    private void updateIdentity(String targetid, String identify) {
        RequestParams params = new RequestParams();
        params.put("kid", kindergartenId);
        params.put("targetid", targetid);
        params.put("identity", identify);

        HttpManager.getInstance().requestServer3Get(R.string.teacher_kindergarten_updateIdentity
                ,params, responseHandler);
    }

    /**
     * Sends the teacher id and the comma-joined selected class ids. The reply is shown as a toast
     * in the teacher_set case of ResponseHandler.
     */
    private void setTeacherClasses(String teacherId,String classId,String unclassId) {
        RequestParams params = new RequestParams();
        params.put("kid", kindergartenId);
        params.put("targetid", teacherId);
        params.put("classids", classId);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_kindergarten_teacher_set
                ,params, responseHandler);
    }

    /**
     * 显示操作菜单
     */
    private void showActionMenu() {
        if (actionDialog == null) {
            actionDialog = new ListDialog(this);
            final ArrayList<String> items = new ArrayList<String>(4);
            items.add(getString(R.string.addteacher_menu_invite));
            items.add(getString(R.string.addteacher_menu_add));
            items.add(getString(R.string.addteacher_menu_delete));
            items.add(getString(R.string.addteacher_setclass));
            items.add(getString(R.string.addteacher_menu_identify));
            actionDialog.setItems(items);
            actionDialog.setOnItemClickListener(new ListDialog.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    UmengEventTracker.getInstance().trackTeacherManager(AddFromTeacherListAty.this, position);
                    String item = position < 0 ? "" : items.get(position);
                    if (item.equals(getString(R.string.addteacher_menu_invite))) {
                        inviteTeacher();
                    } else if (item.equals(getString(R.string.addteacher_menu_add))) {
                        addTeacher();
                    } else if (item.equals(getString(R.string.addteacher_menu_delete))) {
                        setListMode(1);
                    } else if (item.equals(getString(R.string.addteacher_setclass))) {
                        setListMode(2);
                    } else if (item.equals(getString(R.string.addteacher_menu_identify))) {
                        setListMode(5);
                    }
                }
            });
            addDialog(actionDialog);
        }
        actionDialog.show();
    }

    /**
     * 邀请老师
     */
    private void inviteTeacher() {
        UmengUtils.onEvent(this, R.string.event_inviteteacher);
        startActivity(new Intent(this, InviteV4Activity.class).putExtra("kindergartenid", kindergartenId)
                .putExtra("classid", getIntent().getStringExtra("classid"))
                .putExtra(AppConstants.TYPE_INT_KEY, getIntent().getIntExtra(AppConstants.TYPE_INT_KEY, "1".equals(isManager) ? 1 : 0))
                .putExtra("kindergartennametemp", getIntent().getStringExtra("kindergartennametemp")));
    }

    /**
     * 添加老师
     */
    private void addTeacher() {
        // Started with request code 888, so the add screen's result comes back through
        // onActivityResult.
        Intent intent = new Intent(this, AddTeacherActivity.class);
        intent.putExtra("checkinid", checkinId);
        intent.putExtra("kindergartenid", kindergartenId);
        intent.putExtra("oper", 0);
        intent.putExtra("is_manager", isManager);
        IntentUtils.startActivityForResult(this, intent, 888);
    }

    @Override
    public void refresh(Object... objects) {
    }

    /**
     * 网络请求回调
     */
    private class ResponseHandler extends HttpCallback{
        @Override
        public void onSuccess(int actionId, String responseString) {
            switch (actionId) {
                case R.string.teacher_addbook_list:
                    AddTeacherParseBean handler = GsonUtil.fromJson(responseString,
                            AddTeacherParseBean.class);
                    if (handler == null) {
                        break;
                    }
                    // errcode 0 replaces the whole list. A flat members list takes priority;
                    // groups are flattened only when it is null or empty.
                    if (0 == handler.errcode) {//请求数据成功
                        teacherList.clear();
                        if (handler.members == null || handler.members.size()==0) {
                            if(handler.groups != null && handler.groups.size()!=0){
                                // Each member is stamped with its group's id so the adapter can
                                // draw headers. For example, G1 [A, B] and G2 [C] become A(G1),
                                // B(G1), C(G2), in order.
                                for (int i = 0;i < handler.groups.size();i++) {
                                    AddTeacherParseBean.GroupMembers groupMembers = handler.groups.get(i);
                                    for (int j = 0;j<groupMembers.members.size();j++) {
                                        AddTeacherBean member =  groupMembers.members.get(j);
                                        member.groupid = groupMembers.groupid;
                                        teacherList.add(member);
                                    }
                                }
                            }
                        } else {
                            teacherList.addAll(handler.members);
                        }
                        if(classNameMap != null){
                            // Recomputes each teacher's display class names from its class ids and
                            // the current map.
                            for(AddTeacherBean teacherBean : teacherList){
                                teacherBean.set_classnames=joinClassNames(teacherBean.classes);
                            }
                        }
                        teacherAdapter.notifyDataSetChanged();
                    } else {
                        // A non-zero errcode goes to HttpErrorHandler, and the list already shown
                        // stays as it was.
                        HttpErrorHandler.handleError(getApplicationContext(),handler.errcode, handler.errmsg);
                    }
                    break;
                case R.string.teacher_kindergarten_teacher_delete:
                    ErrorBean del_resp=GsonUtil.fromJson(responseString, ErrorBean.class);
                    if (del_resp == null) {
                        break;
                    }
                    if (0 == del_resp.errcode) {
                        // Removes the teacher chosen in confirmDelete. selectedBean still holds
                        // that bean after removal, so its nick is still there for the toast.
                        teacherAdapter.removeSelected();
                        String nickname=teacherAdapter.getSelectedBean()==null?null:teacherAdapter.getSelectedBean().nick;
                        if(nickname!=null) {
                            ToastUtils.showMessage(getString(R.string.addteacher_delete, nickname));
                        }
                    }else{
                        HttpErrorHandler.handleError(getApplicationContext(),del_resp.errcode, del_resp.errmsg);
                    }
                    break;
                case R.string.teacher_kindergarten_teacher_set:
                    BaseBean base_resp=GsonUtil.fromJson(responseString, BaseBean.class);
                    if(base_resp==null) break;
                    if(0==base_resp.errcode){
                        ToastUtils.show("设置成功！");
                    }else {
                        ToastUtils.show(base_resp.errmsg);
                    }
                    break;
            }

            ViewUtils.setLoadingVisible(loadingView,false);

            teacherListView.setRefreshEnabled(true);
            teacherListView.stopRefresh();
        }

        @Override
        public void onFailure(int actionId, Throwable error) {
            ViewUtils.setLoadingVisible(loadingView,false);

            teacherListView.stopRefresh();
            ViewUtils.showLoadFailView(teacherAdapter,loadFailView, new ViewUtils.LoadingRetryCallback() {
                @Override
                public void onRetry() {
                    ViewUtils.setLoadingVisible(loadingView,true);
                    loadTeacherList(kindergartenId);
                }
            });
        }

    }

    /**
     * 联系人数据适配器
     */
    private class TeacherAdapter extends BaseAdapter implements View.OnClickListener, FloatDividerScrollListener.FloatDividerAdapter {

        private Context context;

        /**
         * The same list object as the activity's teacherList.
         */
        private List<AddTeacherBean> teachers;

        private LayoutInflater inflater;

        private ImageLoader imageLoader;

        private ImageOptions imageOptions;
        /**
         * Set by sendSms, onItemClick and confirmDelete. Whichever of these ran last decides what
         * the delete dialog and the delete reply act on.
         */
        private AddTeacherBean selectedBean;//给button，item点击事件使用

        public AddTeacherBean getSelectedBean(){
            return selectedBean;
        }

        public TeacherAdapter(Context context, List<AddTeacherBean> teachers) {
            this.context = context;
            this.teachers = teachers;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return teachers.size();
        }

        @Override
        public Object getItem(int position) {
            return teachers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so ids change whenever rows are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.contact_list_item, null);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rel_list_item);
                holder.avatar = (RoundedCornerImageView) convertView.findViewById(R.id.img_avatar);
                holder.nameText = (TextView) convertView.findViewById(R.id.text_name);
                holder.phoneText = (TextView) convertView.findViewById(R.id.text_phone);
                holder.stateText = (TextView) convertView.findViewById(R.id.text_state);
                holder.divideText = (TextView) convertView.findViewById(R.id.text_divide);
                holder.divideText2 = (TextView) convertView.findViewById(R.id.text_divide2);
                holder.deleteView = convertView.findViewById(R.id.text_delete);
                holder.arrowView = convertView.findViewById(R.id.text_rignt_arrow);
                holder.sendSmsText = (TextView) convertView.findViewById(R.id.tv_send_sms);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final AddTeacherBean iTeacher = (AddTeacherBean)getItem(position);
            ImageLoadHelper.loadImage(context,R.drawable.head_default, R.drawable.head_default, iTeacher.photo, holder.avatar);

            holder.nameText.setText(iTeacher.nick);

            setView(holder, iTeacher, position);
            // Listeners are rebound with the current position on each bind, because recycled rows
            // move to new positions.
            setListener(holder, position);

            return convertView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rel_list_item:
                    onItemClick((Integer) v.getTag(R.id.tv));
                    break;
                case R.id.img_avatar:
                    openDetail((Integer) v.getTag(R.id.tv));
                    break;
                case R.id.tv_send_sms:
                    sendSms((Integer) v.getTag(R.id.tv));
                    break;
                case R.id.text_delete:
                    confirmDelete((Integer) v.getTag(R.id.tv));
                    break;
            }
        }

        private class ViewHolder {
            RoundedCornerImageView avatar;
            TextView nameText;
            TextView phoneText;
            TextView stateText,divideText,divideText2;
            RelativeLayout itemLayout;
            View arrowView;
            View deleteView;
            TextView sendSmsText;
        }

        /**
         * Stores the row index under the key R.id.tv on each clickable view and makes the adapter
         * their listener.
         */
        private void setListener(ViewHolder holder, int position) {

            holder.sendSmsText.setTag(R.id.tv,position);
            holder.sendSmsText.setOnClickListener(this);

            holder.avatar.setTag(R.id.tv,position);
            holder.avatar.setOnClickListener(this);

            holder.deleteView.setTag(R.id.tv,position);
            holder.deleteView.setOnClickListener(this);

            holder.itemLayout.setTag(R.id.tv,position);
            holder.itemLayout.setOnClickListener(this);
        }

        /**
         * 发送短信
         */
        private void sendSms(int position) {
            try {
                selectedBean = teachers.get(position);
                String mobile=selectedBean.mobile;
                String smsBody = getString(R.string.sms_invite_teacher,mobile,"123456");
                Uri smsToUri = Uri.parse("smsto:"+mobile);
                Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,smsToUri);
                intent.putExtra("sms_body", smsBody);
                IntentUtils.startActivity(AddFromTeacherListAty.this,intent);

                HashMap<String,String> params=new HashMap<String,String>();
                params.put("mobile",mobile);
                UmengUtils.onEvent(context,getString(R.string.event_add_teacher_sms),params);

            } catch (Exception e) {
                LogUtil.error("", e);
                ToastUtils.showMessage(getString(R.string.sms_send_fail));
            }
        }

        /**
         * item点击事件
         * @param position 索引
         */
        private void onItemClick(int position) {
            selectedBean= teachers.get(position);
            LogUtil.info(currentPageName+" 点击事件","type_teachermanage="+ listMode +", selectBean="+ selectedBean);

            switch (listMode) {
                case 2:
                    selectClasses(position);
                    break;
                case 5:
                    editRole(position);
                    break;
                case 4:
                case 6:
                case 7:
                    openChat(position);
                    break;
                default:
                    openDetail(position);
                    break;
            }
        }

        /**
         * Sends only the row index. onActivityResult reads position and roles from the result to
         * update that row.
         */
        private void editRole(int position) {
            Intent intent=new Intent(context, AddTeacherEditRoleActivity.class);
            intent.putExtra("position",position);
            startActivityForResult(intent, 888);
        }


        /**
         * If the tapped teacher's memberid equals the stored openid, the detail page opens instead
         * of chat. Otherwise the chat carries listMode and the forwarding extras from this page's
         * intent.
         */
        private void openChat(int position) {
            if (SharedPrefs.getString("openid", "").equals(selectedBean.memberid)) {
                openDetail(position);
            } else {
                Intent intent = new Intent();
                IntentHelper.setChatActivity(context,intent);
                intent.putExtra(AppConstants.TYPE_INT_KEY, listMode);
                intent.putExtra(AppConstants.USER_ID_KEY, selectedBean.imid);
                intent.putExtra(AppConstants.TARGET_ID_KEY, selectedBean.memberid);
                intent.putExtra(AppConstants.MAP_PARAMS_KEY, getIntent().getSerializableExtra(AppConstants.MAP_PARAMS_KEY));
                intent.putExtra("H5_MANAGER_FORWARD_CONTENT", getIntent().getBooleanExtra("H5_MANAGER_FORWARD_CONTENT",false));
                IntentUtils.startActivity(context, intent);
                if(UmengEventTracker.getInstance().chatMode==1) {
                    UmengEventTracker.getInstance().trackContacts(context, 7);
                }
            }
        }

        /**
         * Passes the full class list, the teacher and its index. The selection screen's result
         * comes back under code 888.
         */
        private void selectClasses(int position) {
            //打开班级选择页面
            Intent intent=new Intent(getApplicationContext(),PublishMultiClassSelect.class);
            intent.putExtra("CheckinClassBeans", checkinClassBeans);
            intent.putExtra("AddTeacherBean", selectedBean);
            intent.putExtra("position", position);
            intent.putExtra("classSelectType", 1);
            intent.putExtra("CheckinKid", kindergartenId);
            startActivityForResult(intent, 888);
        }

        /**
         * update item
         * @param classBeans
         * @param position
         */
        public void updateClasses(ArrayList<MultiCheckboxBean> classBeans,int position){
            LogUtil.info(currentPageName+",setClasses()","position="+position+",classBeans="+classBeans);
            if(position<0 || position>=getCount() || classBeans==null){
                return;
            }
            AddTeacherBean teacher=teachers.get(position);
            teacher.set_classids="";
            teacher.unset_classids="";
            teacher.set_classnames="";
            teacher.classes=new ArrayList<String>();
            for(int i=0;i<classBeans.size();i++){
                MultiCheckboxBean classBean=classBeans.get(i);
                CheckinClassBean aClass =classBean.getClassBean();
                if(classBean!=null && classBean.isSelected()){
                    // Entries without a class bean or class id are left out of both the selected
                    // and the unselected lists.
                    if(aClass!=null && !TextUtils.isEmpty(aClass.classid)){
                       teacher.set_classids+=aClass.classid+",";
                        teacher.set_classnames+=aClass.classname+" ";
                        teacher.classes.add(aClass.classid);
                    }
                }else{
                    if(aClass!=null && !TextUtils.isEmpty(aClass.classid)){
                        teacher.unset_classids+=aClass.classid+",";
                    }
                }
            }
            //裁切逗号
            teacher.set_classids=trimTrailingComma(teacher.set_classids);
            teacher.set_classnames=trimTrailingComma(teacher.set_classnames);
            teacher.unset_classids=trimTrailingComma(teacher.unset_classids);

            notifyDataSetChanged();
            if(teacher!=null) {
                setTeacherClasses(teacher.memberid, teacher.set_classids, teacher.unset_classids);
            }
            LogUtil.debug(currentPageName + ",setClasses", "position=" + position + "，bean=" + teacher);
        }

        /**
         * Returns "" for null or empty input, and otherwise drops the last character without
         * checking what it is. For example, "a,b," becomes "a,b".
         */
        private String trimTrailingComma(String s) {
            if(TextUtils.isEmpty(s)){
                return "";
            }
            int sLen=s.length();
            if(sLen>0){
               return s.substring(0,sLen-1);
            }
            return s;
        }

        /**
         * 打开详情页面
         * @param position 索引
         */
        private void openDetail(int position) {
            Intent intent = new Intent();
            AddTeacherBean targetTeacher = teachers.get(position);

            intent.putExtra("identity", targetTeacher.identity);
            intent.putExtra("targetid", targetTeacher.memberid);
            intent.putExtra("checkinid", checkinId);
            intent.putExtra("showName", targetTeacher.nick);
            intent.putExtra("showIconUrl", targetTeacher.photo);
            intent.putExtra("phone", targetTeacher.mobile);
            intent.putExtra("photo", targetTeacher.photo);
            intent.putExtra("intent_imid", targetTeacher.imid);
            intent.putExtra("intent_mtype", targetTeacher.mtype);
            Bundle bundle = new Bundle();
            bundle.putString("INTENT_USER_NAME", targetTeacher.nick);
            bundle.putLong("INTENT_MEMBER_ID", ColorUtils.toLong(targetTeacher.memberid));
            intent.putExtras(bundle);
            IntentHelper.setDetailActivity(AddFromTeacherListAty.this,intent);
            IntentUtils.startActivity(AddFromTeacherListAty.this,intent);
        }


        /**
         * 设置列表条目中显示图片和文字的方法
         *
         * @param holder
         */
        private void setView(ViewHolder holder, AddTeacherBean teacher, int position) {

            holder.arrowView.setVisibility(View.GONE);//right arrow
            holder.deleteView.setVisibility(View.GONE);//delete button
            holder.stateText.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(teacher.set_classnames) && (listMode!=5 || !TextUtils.isEmpty(teacher.identity))) {
                holder.phoneText.setVisibility(View.VISIBLE);//班级名称
            }else {
                holder.phoneText.setVisibility(View.GONE);//班级名称
            }

            switch (listMode) {
                /**编辑身份**/
                case 5:
                    holder.phoneText.setText(teacher.identity);
                    holder.arrowView.setVisibility(View.VISIBLE);//right arrow
                    break;
                /**选班级**/
                case 2:
                    holder.phoneText.setText(teacher.set_classnames);
                    holder.arrowView.setVisibility(View.VISIBLE);//right arrow
                    break;
                /**删除**/
                case 1:
                    holder.phoneText.setText(teacher.set_classnames);
                    holder.deleteView.setVisibility(View.VISIBLE);//delete image
                    break;
                default:
                    holder.phoneText.setText(teacher.set_classnames);
            }

            // The second divider shows on the last row, or when the next row has the same groupid.
            if (position == getCount() - 1 || TextUtils.equals(teacher.groupid, teachers.get(position+1).groupid)) {
                holder.divideText2.setVisibility(View.VISIBLE);
            } else {
                holder.divideText2.setVisibility(View.GONE);
            }
//group title
            if (position == 0 || !TextUtils.equals(teacher.groupid, teachers.get(position - 1).groupid)) {
                holder.divideText.setText(teacher.getGroupString(context));
                holder.divideText.setVisibility(View.VISIBLE);
            } else{
                holder.divideText.setVisibility(View.GONE);
            }
        }

        /**
         * Built once and reused. Its click listener reads selectedBean when the button is clicked,
         * so it deletes the teacher that was selected last.
         */
        private DialogConfirmBean dialogConfirmBean;
        private AlertDialog confirmDialog;

        /**
         * Ignores positions outside the list. A null nick becomes " ". The nick is located in the
         * confirm text and given a text_color_7 span, and the result is stored as the dialog
         * content.
         */
        private void confirmDelete(int position) {
            if(position<0 || position>teachers.size()-1) return;
            this.selectedBean=teachers.get(position);
            if(this.selectedBean==null) return;
            if (dialogConfirmBean == null) {
                dialogConfirmBean = new DialogConfirmBean();
                dialogConfirmBean.mDrawableImg = ContextCompat.getDrawable(AddFromTeacherListAty.this, R.drawable.teacher_setclass_delete);
                dialogConfirmBean.mOnClickBtn = new DialogClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // Button index 1 confirms the deletion; any other button only closes the
                        // dialog.
                        if (position == 1) {
                            deleteTeacher(selectedBean.memberid);
                        }
                    }
                };
            }
            String nick=selectedBean.nick==null ? " " : selectedBean.nick;
            String content = context.getString(R.string.addteacher_delete_ensure,nick);
            //昵称著色
            int start = content.indexOf(nick);
            int end = start + nick.length();
            SpannableStringBuilder style = new SpannableStringBuilder(content);
            style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AddFromTeacherListAty.this, R.color.text_color_7)), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dialogConfirmBean.mContent = style.toString();

            showDialogConfirm(dialogConfirmBean);

        }

        /**
         * 删除老师
         */
        private void deleteTeacher(String mid) {
            RequestParams params = new RequestParams();
            params.put("targetid", mid);
            params.put("kid", kindergartenId);
            HttpManager.getInstance().requestServer3Get(R.string.teacher_kindergarten_teacher_delete
                    ,params, responseHandler);
        }

        /**
         * 移除
         */
        private void removeSelected() {
            if(this.selectedBean!=null) {
                teachers.remove(this.selectedBean);
                if (ClickGuard.isEqual(this.selectedBean.memberid, LoginHelper.getCurrentMemberId())) {//删除的是当前用户
                    KindergartenDataManager.getInstance().clearSelection();
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getDividerState(int position) {
            //动态获取position
            int count = teachers.size();
            position = position - teacherListView.getHeaderViewsCount();
            if (position >= 0 && position < count) {
                if (position == count - 1 || !TextUtils.equals(teachers.get(position).groupid, teachers.get(position + 1).groupid)) {
                    return 2;
                } else {
                    return 1;
                }
            } else {
                return 0;
            }

        }

        @Override
        public void configureDivider(View view, int position, int state) {
            position = position - teacherListView.getHeaderViewsCount();
            if (view instanceof TextView && position >= 0 && position < getCount()) {
                String groupName=teachers.get(position).getGroupString(context);
                ((TextView) view).setText(groupName);
            }
        }

    }

}
