/*
 * Shows phone contacts picked on an earlier screen and sends them as one invite, either as parents
 * or as teachers. processBiz reads the operation type and the chosen contacts from the launching
 * Intent. In parent mode it lists them read-only through ContactAdapter. In every other mode it
 * turns each contact into an InviteTeacher row in TeacherInviteAdapter. Teacher rows are edited in
 * child screens that all use REQUEST_CODE, and onActivityResult copies the returned field into
 * inviteTeachers by row position. The add button sends the list as pipe-separated text for parents
 * or a JSON array for teachers, and InviteResultCallback closes this screen and InviteSelectAty
 * when errcode is 0.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.activity.AddTeacherEditRoleActivity;
import com.ralvodor.activity.AddTeacherEditNickActivity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.InviteTeacher;
import com.ralvodor.bean.MultiCheckboxBean;
import com.ralvodor.bean.PhoneContactBean;
import com.ralvodor.event.CloseActivityEvent;
import com.ralvodor.event.CloseActyEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.TeacherInviteAdapter;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 手机通讯录邀请
 */
public class InviteByContactAty extends FrameBaseActivity implements TeacherInviteAdapter.TeacherItemClickListener {

    /**
     * Intent extra key whose value, read in processBiz, selects ADD_TEACHER or ADD_PARENT; when
     * the extra is missing the value is ERROR.
     */
    public static final String OPER = "oper";
    /**
     * The nick, class and role editors all share this request code, so onActivityResult tells
     * their replies apart by result code instead.
     */
    private static final int REQUEST_CODE = 1000;
    private ListView listView;
    private TextView titleText;
    private View leftButton;
    private Button rightButton;
    private int operType;
    public static final int ERROR = -1;
    public static final int ADD_TEACHER = 0;
    public static final int ADD_PARENT = 1;
    /**
     * Built only when operType is not ADD_PARENT, in the same order as selectList; the "position"
     * extra passed to and returned from each editor indexes into this list.
     */
    private List<InviteTeacher> inviteTeachers;
    /**
     * Holds an empty list rather than null once processBiz has run, so size() and the loops over
     * it never see null.
     */
    private List<PhoneContactBean> selectList;
    private ContactAdapter contactAdapter;
    /**
     * One callback serves both submit methods and picks its branch by the string resource id the
     * request was made with.
     */
    private HttpCallback callback = new InviteResultCallback();

    @Override
    protected void loadLayout() {
        setContentView(R.layout.parents_invite_detail);
    }

    @Override
    protected void findViewById() {
        RelativeLayout rel_top = (RelativeLayout) findViewById(R.id.rel_top);
        leftButton = rel_top.findViewById(R.id.navi_bar_leftbtn);
        rightButton = (Button) rel_top.findViewById(R.id.right_btn);
        rightButton.setText(R.string.btn_add);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.list_parent_invite);
        titleText = (TextView) rel_top.findViewById(R.id.title_bar_center_text);
    }

    @Override
    protected void setListener() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * The back button only closes the screen. The add button sends the request and waits for the
     * reply, which closes the screen on success.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.right_btn:
                // An operType of ERROR, or any other unknown value, falls to default, so no
                // request is sent and the page is closed at once.
                switch (operType) {
                    case ADD_TEACHER:
                        submitTeacherInvite();
                        return;
                    case ADD_PARENT:
                        submitParentInvite();
                        return;
                    default:
                        break;
                }
                EventBus.post(new CloseActyEvent());
                finish();
                break;
        }
    }

    @Override
    protected void processBiz() {
        // A missing extra yields ERROR, which processBiz treats like a teacher invite.
        operType = getIntent().getIntExtra(OPER, ERROR);
        Serializable serializable = getIntent().getSerializableExtra("selectList");
        kindergartenId = getIntent().getStringExtra("kindergartenid");
        checkinId = getIntent().getStringExtra("checkinid");
        if (serializable != null) {
            // Unchecked cast: the sender is relied on to have put a List of PhoneContactBean under
            // "selectList".
            selectList = (List<PhoneContactBean>) serializable;
        } else {
            selectList = new ArrayList<>();
        }
        LogUtil.print(currentPageName, "selectList.size()=" + selectList.size());
        titleText.setVisibility(View.VISIBLE);
        switch (operType) {
            case ADD_PARENT:
                titleText.setText(R.string.add_parent);
                contactAdapter = new ContactAdapter(this, selectList);
                listView.setAdapter(contactAdapter);
                break;
            // Covers ADD_TEACHER but also ERROR and any unknown value, so all of these build the
            // editable teacher list.
            default:
                titleText.setText(R.string.addteacher_menu_add);
                // Only the phone number and display name are copied; roles and classes stay empty
                // until the user sets them through the editors.
                inviteTeachers = new ArrayList<>(selectList.size());
                for (PhoneContactBean phoneContactBean : selectList) {
                    InviteTeacher inviteTeacher = new InviteTeacher();
                    inviteTeacher.setPhone(phoneContactBean.phoneNum);
                    inviteTeacher.setName(phoneContactBean.displayName);
                    inviteTeachers.add(inviteTeacher);
                }
                teacherAdapter = new TeacherInviteAdapter(this, inviteTeachers, this);
                listView.setAdapter(teacherAdapter);
                break;
        }
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    public void onNickItemClick(View nickItem, int position) {
        Intent intent = new Intent();
        intent.setClass(this, AddTeacherEditNickActivity.class);
        // The current name lets the editor prefill its field, and the position comes back in the
        // result so the right row is updated.
        intent.putExtra("nick", inviteTeachers.get(position).getName());
        intent.putExtra("position", position);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onClassItemClick(View classItem, int position) {
        Intent intent = new Intent();
        intent.setClass(this, PublishMultiClassSelect.class);
        intent.putExtra("classSelectType", 1);
        intent.putExtra("position", position);
        intent.putExtra("from", "InviteTeacherByPhoneActivity");
        // Passes the kindergarten id that processBiz stored, so the class picker can scope its
        // list.
        intent.putExtra("CheckinKid", kindergartenId);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onRoleItemClick(View roleItem, int position) {
        Intent intent = new Intent();
        intent.setClass(this, AddTeacherEditRoleActivity.class);
        intent.putExtra("position", position);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replies to any other request are ignored here.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Result codes name the edited field: 200 for the nick, 300 for roles, 400 for classes.
        // Any other code, such as a cancel, changes nothing.
        switch (resultCode) {
            case 200://编辑昵称
                // The row position is the one this screen sent to the editor, returned unchanged.
                int position = data.getIntExtra("position", -1);
                InviteTeacher inviteTeacher = inviteTeachers.get(position);
                inviteTeacher.setName(data.getStringExtra("nick"));
                teacherAdapter.notifyDataSetChanged();
                break;
            case 300://编辑角色
                position = data.getIntExtra("position", -1);
                inviteTeacher = inviteTeachers.get(position);
                // Role names and role ids are stored separately; only the names are later sent as
                // "identity".
                inviteTeacher.setRoles(data.getStringExtra("roles"));
                inviteTeacher.setRoleIds(data.getStringExtra("roleIds"));
                teacherAdapter.notifyDataSetChanged();
                break;
            case 400://编辑班级
                position = data.getIntExtra("position", -1);
                inviteTeacher = inviteTeachers.get(position);
                List<MultiCheckboxBean> checkedItems = (List<MultiCheckboxBean>) data.getSerializableExtra("MultiCheckboxBeans");
                // A null list leaves the row as it was. A list with nothing selected clears the
                // row's classes to empty strings.
                if (checkedItems != null) {
                    StringBuilder classNames = new StringBuilder();
                    StringBuilder classIds = new StringBuilder();
                    for (MultiCheckboxBean checkedItem : checkedItems) {
                        if (checkedItem.isSelected()) {
                            classNames.append(checkedItem.getClassBean().classname).append(",");
                            classIds.append(checkedItem.getClassBean().classid).append(",");
                        }
                    }
                    // Drops the trailing comma. For example, selected classes A (id 3) and B (id
                    // 7) build "A," + "B," and "3," + "7,", which become "A,B" and "3,7".
                    if (classNames.length() > 0 && classIds.length() > 0) {
                        classNames.deleteCharAt(classNames.length() - 1);
                        classIds.deleteCharAt(classIds.length() - 1);
                    }
                    inviteTeacher.setClasses(classNames.toString());
                    inviteTeacher.setClassIds(classIds.toString());
                    teacherAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Handles both invite replies. If the reply cannot be parsed it returns without a message and
     * leaves the screen open.
     */
    private class InviteResultCallback extends HttpCallback {
        @Override
        public void onSuccess(int whatResult, String jsonData) {
            BaseBean bean = null;
            switch (whatResult) {
                case R.string.teacher_kindergarten_parents_invite:
                    bean = GsonUtil.fromJson(jsonData, BaseBean.class);
                    if (null == bean) return;
                    if (bean.errcode == 0) {
                        ToastUtils.showRes(R.string.invite_success_tip);
                        // On success, posts a close event aimed at InviteSelectAty with code 999
                        // before finishing, so the selection screen closes as well.
                        EventBus.post(new CloseActivityEvent(InviteSelectAty.class, 999));
                        finish();
                    } else {
                        HttpErrorHandler.handle(getApplicationContext(), bean.errcode, bean.errmsg);
                    }
                    break;
                case R.string.teacher_kindergarten_teachers_invite:
                    bean = GsonUtil.fromJson(jsonData, BaseBean.class);
                    if (null == bean) return;
                    if (bean.errcode == 0) {
                        String errmsg = bean.errmsg;
                        // A successful teacher reply may still carry a message, which is shown in
                        // place of the standard success tip.
                        if (!TextUtils.isEmpty(errmsg)) {
                            ToastUtils.showText(errmsg);
                        } else {
                            ToastUtils.showRes(R.string.invite_success_tip);
                        }
                        EventBus.post(new CloseActivityEvent(InviteSelectAty.class, 999));
                        finish();
                    } else {
                        HttpErrorHandler.handle(getApplicationContext(), bean.errcode, bean.errmsg);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Reads "checkinid" from the Intent again. This is the same extra that processBiz stored in
     * checkinId.
     */
    private void submitParentInvite() {
        String kid = getIntent().getStringExtra("checkinid");
        RequestParams params = new RequestParams();
        params.put("checkinid", kid);
        params.put("data", buildParentData());
        HttpManager.getInstance().requestServer3Get(R.string.teacher_kindergarten_parents_invite, params, callback);
    }

    private String kindergartenId;
    private String checkinId;

    private void submitTeacherInvite() {
        // Reads "kindergartenid" from the Intent again, the same extra that processBiz stored in
        // kindergartenId.
        String kid = getIntent().getStringExtra("kindergartenid");
        RequestParams params = new RequestParams();
        params.put("kid", kid);
        params.put("data", buildTeacherJson());
        HttpManager.getInstance().requestServer3Get(R.string.teacher_kindergarten_teachers_invite, params, callback);
    }

    //拼装手机联系人列表
    private String buildParentData() {
        // Each contact becomes "phone,name,email|", including the final "|". For example, phone
        // "138 0000 0000" (13 characters) is cut down to its digits, "13800000000", and with name
        // "Ann" and no email it gives "13800000000,Ann,|".
        String dataStr = "";
        String layoutSpace = "|";
        String divisionSpace = ",";
        for (int i = 0; i < selectList.size(); i++) {
            PhoneContactBean phoneContactBean = selectList.get(i);
            String phoneNum = phoneContactBean.phoneNum;
            // Only numbers longer than 11 characters are stripped of non-digits; shorter or null
            // numbers are appended exactly as they are.
            if (phoneNum != null)
                if (phoneNum.length() > 11) {
                    phoneNum = phoneNum.replaceAll("[^\\d]", "");
                }
            // A null email becomes an empty field, so each entry always has three comma-separated
            // parts.
            dataStr += phoneNum + divisionSpace + phoneContactBean.displayName + divisionSpace + (phoneContactBean.email == null ? "" : phoneContactBean.email) + layoutSpace;
        }
        LogUtil.print(currentPageName, "dataStr=" + dataStr);
        return dataStr;
    }

    /**
     * Builds one JSON object per teacher row with the keys mobile, name, classid and identity;
     * identity takes the role names, not the role ids.
     */
    private String buildTeacherJson() {
        List<Map<String, String>> maps = new ArrayList<>();
        Map<String, String> map = null;
        for (InviteTeacher inviteTeacher : inviteTeachers) {
            map = new HashMap<>();
            map.put("mobile", inviteTeacher.getPhone());
            map.put("name", inviteTeacher.getName());
            map.put("classid", inviteTeacher.getClassIds());
            map.put("identity", inviteTeacher.getRoles());
            maps.add(map);
        }
        return new Gson().toJson(maps);
    }

    private TeacherInviteAdapter teacherAdapter;

    /**
     * Read-only parent-mode list that shows each contact's name; it has no selection state.
     */
    private class ContactAdapter extends BaseAdapter {
        private List<PhoneContactBean> contacts;
        private LayoutInflater inflater;
        private Context context;

        class ContactViewHolder {
            TextView alphaText;
            TextView dividerText;
            ImageView selectIcon;
            TextView nameText;
            TextView fontText;
        }

        public ContactAdapter(Context context, List<PhoneContactBean> contacts) {
            this.contacts = contacts;
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContactViewHolder holder = null;
            // A view is inflated and its holder built only when there is no recycled view.
            // Otherwise the holder saved as the view's tag is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.parents_invite_contact_listitem, null);
                holder = new ContactViewHolder();
                holder.alphaText = (TextView) convertView.findViewById(R.id.text_alpha);
                holder.dividerText = (TextView) convertView.findViewById(R.id.text_divide);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
                holder.nameText = (TextView) convertView.findViewById(R.id.text_parent_name);
                holder.fontText = (TextView) convertView.findViewById(R.id.text_font);
                convertView.setTag(holder);
            }
            holder = (ContactViewHolder) convertView.getTag();
            PhoneContactBean contact = contacts.get(position);
            holder.nameText.setText(contact.displayName);
            // Visibility is set again on every bind because recycled views keep whatever state
            // they last had.
            holder.dividerText.setVisibility(View.VISIBLE);
            holder.alphaText.setVisibility(View.GONE);
            holder.selectIcon.setVisibility(View.GONE);
            holder.fontText.setVisibility(View.VISIBLE);
            return convertView;
        }


    }

}
