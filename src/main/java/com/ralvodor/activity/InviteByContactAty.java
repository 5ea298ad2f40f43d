/*
 * Lets the user send invitations to contacts picked on an earlier screen, either as parents or as
 * teachers. The "oper" and "selectList" extras choose the mode and supply the contacts. In parent
 * mode the inner ContactAdapter lists names, and submit sends one pipe-delimited string. In
 * teacher mode each contact is copied into an InviteTeacher shown by InviteTeacherAdapter, whose
 * row actions open editor screens whose results are written back in onActivityResult before submit
 * sends JSON. When the server returns errcode 0, InviteCallback posts CloseActyEvent and finishes
 * both InviteSelectAty's activity and this one.
 */
package com.ralvodor.activity;

import android.app.Activity;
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
import android.widget.Toast;

import com.ralvodor.adapter.InviteTeacherAdapter;
import com.ralvodor.bean.InviteTeacher;
import com.ralvodor.bean.MultiCheckboxBean;
import com.ralvodor.bean.ParentsContactBean;
import com.ralvodor.event.CloseActyEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtil;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 通讯录方式邀请父母
 */
public class InviteByContactAty extends FrameBaseActivity implements InviteTeacherAdapter.ItemActionListener {
    /**
     * Static hook shared by all instances. When it is non-null, each guarded method passes a
     * descriptor string and its arguments to it and skips its own body, returning the hook's
     * result where a value is expected.
     */
    public static volatile BLRalvoDorInject $blinject;


    /**
     * 操作
     */
    public static final String OPER_EXTRA = "oper";
    /**
     * Used when the "oper" extra is missing. In that case the add button sends nothing; it only
     * posts CloseActyEvent and finishes.
     */
    public static final int OPER_NONE = -1;
    /**
     * 邀请老师
     */
    public static final int OPER_INVITE_TEACHER = 0;
    /**
     * 邀请家长
     */
    public static final int OPER_INVITE_PARENT = 1;

    /**
     * One request code is shared by the name, role and class editor screens. onActivityResult
     * tells their replies apart by resultCode 200, 300 or 400.
     */
    private static final int REQUEST_CODE = 1000;

    /**
     * 当前操作
     */
    private int oper;

    private TextView titleText;
    private View leftBtn;
    private Button rightBtn;
    private ListView listView;
    /**
     * 家长邀请adapter
     */
    private ContactAdapter parentAdapter;
    /**
     * 老师邀请adapter
     */
    private InviteTeacherAdapter teacherAdapter;
    /**
     * 选择邀请的家长或老师
     */
    private List<ParentsContactBean> selectList;
    /**
     * 保存当填加老师邀请时的老师列表
     **/
    private List<InviteTeacher> teachers;

    /**
     * 当前幼儿园id
     */
    private String kindergartenId;
    private String checkinId;

    /**
     * One callback instance serves both invite requests. It branches on the string resource id
     * that was passed to send as the request code.
     */
    private HttpCallback callback = new InviteCallback();

    @Override
    public void loadLayout() {
        if (null != $blinject) {
            $blinject.ralvodor$inject("loadLayout.()V", this);
            return;
        }

        // findViewById looks up the title, buttons and list in this layout.
        setContentView(R.layout.parents_invite_detail);
    }

    @Override
    public void findViewById() {
        if (null != $blinject) {
            $blinject.ralvodor$inject("findViewById.()V", this);
            return;
        }

        // The title and both bar buttons are looked up inside the rel_top container. The right
        // button is relabelled as an add button, and both buttons are made visible.
        RelativeLayout root = (RelativeLayout) findViewById(R.id.rel_top);
        leftBtn = root.findViewById(R.id.navi_bar_leftbtn);
        rightBtn = (Button) root.findViewById(R.id.right_btn);
        rightBtn.setText(R.string.btn_add);
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);

        listView = (ListView) findViewById(R.id.list_parent_invite);
        titleText = (TextView) root.findViewById(R.id.title_bar_center_text);
    }

    @Override
    public void setListener() {
        if (null != $blinject) {
            $blinject.ralvodor$inject("setListener.()V", this);
            return;
        }

        // The activity itself is the listener, so both bar buttons are handled by the id switch in
        // onClick.
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (null != $blinject) {
            $blinject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
            return;
        }

        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            // Sends the request for the current oper and waits for the reply, which is handled in
            // InviteCallback. With no request to send, posts CloseActyEvent and finishes.
            case R.id.right_btn:
                switch (oper) {
                    case OPER_INVITE_PARENT:
                        submitParentInvite();
                        return;
                    case OPER_INVITE_TEACHER:
                        submitTeacherInvite();
                        return;
                    case OPER_NONE:
                    default:
                        break;
                }
                // Reached only for OPER_NONE or an unrecognised oper value.
                EventBus.post(new CloseActyEvent());
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void processBiz() {
        if (null != $blinject) {
            $blinject.ralvodor$inject("processBiz.()V", this);
            return;
        }

        // The extra defaults to OPER_NONE. Every value other than OPER_INVITE_PARENT, OPER_NONE
        // included, takes the teacher branch below.
        oper = getIntent().getIntExtra(OPER_EXTRA, OPER_NONE);
        // The extra is cast unchecked to a list of ParentsContactBean. When it is absent, an empty
        // list is used, so the size log and the iteration below still work.
        Serializable tmp = getIntent().getSerializableExtra("selectList");
        kindergartenId = getIntent().getStringExtra("kindergartenid");
        checkinId = getIntent().getStringExtra("checkinid");
        if (null != tmp) {
            selectList = (List<ParentsContactBean>) tmp;
        } else {
            selectList = new ArrayList<ParentsContactBean>();
        }

        LogUtil.log(currentPageName, "selectList.size()=" + selectList.size(), new Object[0]);

        titleText.setVisibility(View.VISIBLE);
        // This must run after findViewById, because titleText and listView are used here.
        if (oper == OPER_INVITE_PARENT) {
            titleText.setText(R.string.add_parent);
            parentAdapter = new ContactAdapter(this, selectList);
            listView.setAdapter(parentAdapter);
        } else {
            titleText.setText(R.string.addteacher_menu_add);
            // Only each contact's phone and name are copied into a new InviteTeacher. The adapter
            // displays these objects, onActivityResult edits them by position and buildTeacherJson
            // serialises them, so all three must share this one list.
            teachers = new ArrayList<InviteTeacher>(selectList.size());
            Iterator<ParentsContactBean> iterator = selectList.iterator();
            ParentsContactBean bean;
            InviteTeacher teacher;
            while (iterator.hasNext()) {
                bean = iterator.next();
                teacher = new InviteTeacher();
                teacher.setPhone(bean.phoneNum);
                teacher.setName(bean.displayName);
                teachers.add(teacher);
            }
            // Passing this as the listener routes the adapter's row actions to onEditNick,
            // onSelectClass and onEditRole.
            teacherAdapter = new InviteTeacherAdapter(this, teachers, this);
            listView.setAdapter(teacherAdapter);
        }
    }

    @Override
    public void refresh(Object... params) {
        if (null != $blinject) {
            $blinject.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, params);
            return;
        }
    }

    /**
     * 提交家长数据
     */
    private void submitParentInvite() {
        if (null != $blinject) {
            $blinject.ralvodor$inject("a.()V", this);
            return;
        }

        // checkinid is read from the intent here, not from the checkinId field. The reply arrives
        // in InviteCallback under the teacher_kindergarten_parents_invite request code.
        String checkinid = getIntent().getStringExtra("checkinid");
        RequestParams p = new RequestParams();
        p.put("checkinid", checkinid);
        p.put("data", buildParentData());
        RequestManager.getInstance().send(R.string.teacher_kindergarten_parents_invite, p, callback);
    }

    /**
     * 提交老师数据
     */
    private void submitTeacherInvite() {
        if (null != $blinject) {
            $blinject.ralvodor$inject("b.()V", this);
            return;
        }

        // Teacher invitations are keyed by the kindergarten id under the "kid" parameter rather
        // than by checkinid.
        String kid = getIntent().getStringExtra("kindergartenid");
        RequestParams p = new RequestParams();
        p.put("kid", kid);
        p.put("data", buildTeacherJson());

        RequestManager.getInstance().send(R.string.teacher_kindergarten_teachers_invite, p, callback);
    }

    /**
     * 组成家长数据
     */
    private String buildParentData() {
        if (null != $blinject) {
            return (String) $blinject.ralvodor$inject("c.()Ljava/lang/String;", this);
        }

        // Builds one "phone,name,email|" record per contact, with a pipe after every record
        // including the last. For example, phone "123 4567 8901" (13 chars) becomes "12345678901",
        // and with name Li and no email the record is "12345678901,Li,|". An empty list yields "".
        // A null email becomes empty, but a null phone or name is appended as the text "null".
        String dataStr = "";
        for (int i = 0; i < selectList.size(); i++) {
            ParentsContactBean bean = selectList.get(i);
            String phoneNum = bean.phoneNum;
            // Only numbers longer than 11 characters are reduced to their digits. Shorter or
            // exactly 11-character values are sent as entered.
            if (phoneNum != null && phoneNum.length() > 11) {
                //去除括号以及空格等
                phoneNum = phoneNum.replaceAll("[^\\d]", "");
            }
            dataStr = dataStr + phoneNum + "," + bean.displayName + "," + (bean.email == null ? "" : bean.email) + "|";
        }

        LogUtil.log(currentPageName, "dataStr=" + dataStr, new Object[0]);
        return dataStr;
    }

    /**
     * 组成老师数据
     */
    private String buildTeacherJson() {
        if (null != $blinject) {
            return (String) $blinject.ralvodor$inject("d.()Ljava/lang/String;", this);
        }

        // Produces a JSON array with one object per teacher, using the keys mobile, name, classid
        // and identity. classid and identity hold the comma-joined ids stored by onActivityResult,
        // in the order of the teachers list.
        String teacherStr = null;
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        Map<String, String> map = null;
        for (InviteTeacher teacher : teachers) {
            map = new HashMap<String, String>();
            map.put("mobile", teacher.getPhone());
            map.put("name", teacher.getName());
            map.put("classid", teacher.getClassIds());
            map.put("identity", teacher.getRoleIds());
            data.add(map);
        }
        teacherStr = new Gson().toJson(data);
        return teacherStr;
    }

    /**
     * 邀请回调
     */
    private class InviteCallback extends HttpCallback {
        public static volatile BLRalvoDorInject $blinject;


        @Override
        public void onInviteResult(int requestCode, String json) {
            if (null != $blinject) {
                $blinject.ralvodor$inject("a.(ILjava/lang/String;)V", this, requestCode, json);
                return;
            }

            BaseBean model;
            switch (requestCode) {
                // For the teacher invite, a non-empty errmsg from the server is shown even on
                // success. Otherwise the default success tip is shown.
                case R.string.teacher_kindergarten_teachers_invite:
                    model = JsonUtils.fromJson(json, BaseBean.class);
                    if (model == null) {
                        return;
                    }
                    if (model.errcode == 0) {
                        String errmsg = model.errmsg;
                        if (!TextUtils.isEmpty(errmsg)) {
                            Toast.makeText(InviteByContactAty.this, errmsg, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(InviteByContactAty.this, R.string.invite_success_tip, Toast.LENGTH_SHORT).show();
                        }
                        // The close event is posted before either activity finishes.
                        // InviteSelectAty's activity gets result 999 and is finished by way of its
                        // static activityContext, and then this activity finishes.
                        EventBus.post(new CloseActyEvent());
                        ((Activity) InviteSelectAty.activityContext).setResult(999);
                        ((Activity) InviteSelectAty.activityContext).finish();
                        finish();
                    } else {
                        HttpErrorHandler.handle(getApplicationContext(), model.errcode, model.errmsg);
                    }
                    break;
                // The parent invite always shows the default success tip, whatever errmsg holds.
                case R.string.teacher_kindergarten_parents_invite:
                    model = JsonUtils.fromJson(json, BaseBean.class);
                    if (model == null) {
                        return;
                    }
                    if (model.errcode == 0) {
                        Toast.makeText(InviteByContactAty.this, R.string.invite_success_tip, Toast.LENGTH_SHORT).show();
                        EventBus.post(new CloseActyEvent());
                        ((Activity) InviteSelectAty.activityContext).setResult(999);
                        ((Activity) InviteSelectAty.activityContext).finish();
                        finish();
                    } else {
                        HttpErrorHandler.handle(getApplicationContext(), model.errcode, model.errmsg);
                    }
                    break;
            }
        }
    }

    /**
     * 邀请的联系人列表adapter
     */
    private class ContactAdapter extends BaseAdapter {
        public static volatile BLRalvoDorInject $blinject;


        private Context context;
        private LayoutInflater inflater;
        private List<ParentsContactBean> contacts;

        public ContactAdapter(Context context, List<ParentsContactBean> contacts) {
            super();
            this.contacts = contacts;
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            if (null != $blinject) {
                return ((Number) $blinject.ralvodor$inject("getCount.()I", this)).intValue();
            }

            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            if (null != $blinject) {
                return $blinject.ralvodor$inject("getItem.(I)Ljava/lang/Object;", this, position);
            }

            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            if (null != $blinject) {
                return ((Number) $blinject.ralvodor$inject("getItemId.(I)J", this, position)).longValue();
            }

            // There are no stable ids; the row position is the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null != $blinject) {
                return (View) $blinject.ralvodor$inject("getView.(ILandroid/view/View;Landroid/view/ViewGroup;)Landroid/view/View;", this, position, convertView, parent);
            }


            // Each newly inflated row looks up its child views once and caches them in a
            // ViewHolder stored as the view's tag. Recycled rows read the holder back instead of
            // searching again.
            ViewHolder holder = null;

            if (null == convertView) {
                convertView = inflater.inflate(R.layout.parents_invite_contact_listitem, null);
                holder = new ViewHolder();

                holder.alphaText = (TextView) convertView.findViewById(R.id.text_alpha);
                holder.divideText = (TextView) convertView.findViewById(R.id.text_divide);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
                holder.nameText = (TextView) convertView.findViewById(R.id.text_parent_name);
                holder.fontText = (TextView) convertView.findViewById(R.id.text_font);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ParentsContactBean contact = contacts.get(position);
            //填充数据
            holder.nameText.setText(contact.displayName);
            //索引字母隐藏，线条显示
            holder.divideText.setVisibility(View.VISIBLE);
            holder.alphaText.setVisibility(View.GONE);
            // Rows here only display names, so the selection icon is hidden.
            holder.selectIcon.setVisibility(View.GONE);
            holder.fontText.setVisibility(View.VISIBLE);
            return convertView;
        }

        /**
         * Caches one row's child views.
         */
        class ViewHolder {
            public static volatile BLRalvoDorInject $blinject;


            public TextView alphaText;
            public TextView divideText;
            public ImageView selectIcon;
            public TextView nameText;
            public TextView fontText;
        }

    }

    @Override
    public void onEditNick(View editNickView, int position) {
        if (null != $blinject) {
            $blinject.ralvodor$inject("a.(Landroid/view/View;I)V", this, editNickView, position);
            return;
        }

        // The row position goes out with the current name. The editor must return it in its result
        // so that onActivityResult updates the right teacher.
        Intent intent = new Intent();
        intent.setClass(this, AddTeacherEditNickActivity.class);
        intent.putExtra("nick", teachers.get(position).getName());
        intent.putExtra("position", position);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onSelectClass(View editNickView, int position) {
        if (null != $blinject) {
            $blinject.ralvodor$inject("b.(Landroid/view/View;I)V", this, editNickView, position);
            return;
        }

        // Opens the class picker in type 1 for this kindergarten, passing the row position. Its
        // result (code 400) carries the MultiCheckboxBeans list that onActivityResult turns into
        // class names and ids.
        Intent intent = new Intent();
        intent.setClass(this, PublishMultiClassSelect.class);
        intent.putExtra("classSelectType", 1);
        intent.putExtra("position", position);
        intent.putExtra("from", "InviteTeacherByPhoneActivity");
        intent.putExtra("CheckinKid", kindergartenId);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onEditRole(View editNickView, int position) {
        if (null != $blinject) {
            $blinject.ralvodor$inject("c.(Landroid/view/View;I)V", this, editNickView, position);
            return;
        }

        // The role editor returns roles and roleIds with result code 300, keyed by the same
        // position extra.
        Intent intent = new Intent();
        intent.setClass(this, AddTeacherEditRoleActivity.class);
        intent.putExtra("position", position);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != $blinject) {
            $blinject.ralvodor$inject("onActivityResult.(IILandroid/content/Intent;)V", this, requestCode, resultCode, data);
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);

        // Only replies to REQUEST_CODE are handled. Result codes other than 200, 300 and 400,
        // including a cancelled editor, leave the teachers list unchanged.
        if (REQUEST_CODE == requestCode) {
            int position = -1;
            InviteTeacher teacher = null;
            switch (resultCode) {
                // 姓名
                case 200:
                    // The position echoed back by the editor selects the teacher to rename. The
                    // adapter is then told to redraw.
                    position = data.getIntExtra("position", -1);
                    teachers.get(position).setName(data.getStringExtra("nick"));
                    teacherAdapter.notifyDataSetChanged();
                    break;
                // 角色
                case 300:
                    position = data.getIntExtra("position", -1);
                    teacher = teachers.get(position);
                    teacher.setRoles(data.getStringExtra("roles"));
                    teacher.setRoleIds(data.getStringExtra("roleIds"));
                    teacherAdapter.notifyDataSetChanged();
                    break;
                // 班级
                case 400:
                    position = data.getIntExtra("position", -1);
                    teacher = teachers.get(position);
                    List<MultiCheckboxBean> classsSelected = (List<MultiCheckboxBean>) data
                            .getSerializableExtra("MultiCheckboxBeans");
                    // A missing list leaves the teacher's classes unchanged. An empty or
                    // all-unselected list clears them to empty strings.
                    if (null != classsSelected) {
                        StringBuilder names = new StringBuilder();
                        StringBuilder ids = new StringBuilder();
                        // Joins the selected classes in list order. For example, selected classes
                        // A (id 1) and B (id 2) give "A,B" and "1,2" once the trailing commas are
                        // removed below.
                        for (MultiCheckboxBean bean : classsSelected) {
                            if (bean.isSelected()) {
                                names.append(bean.getClassBean().classname).append(",");
                                ids.append(bean.getClassBean().classid).append(",");
                            }
                        }
                        // Trailing commas are removed only when something was appended, so an
                        // empty selection stays "" without an index error.
                        if (names.length() > 0 && (ids.length() > 0)) {
                            names.deleteCharAt(names.length() - 1);
                            ids.deleteCharAt(ids.length() - 1);
                        }
                        teacher.setClasses(names.toString());
                        teacher.setClassIds(ids.toString());
                        teacherAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
