/*
 * Shows a kindergarten's teachers as a grouped, pull-to-refresh list whose row taps, visible
 * buttons and row decorations depend on an integer mode. The activity reads its ids, class list
 * and starting mode from the launching Intent, then posts one list request. ResponseListener fills
 * the shared teachers list, which the adapter displays directly. Row actions either open other
 * screens or post requests: class changes, identity changes and deletions. Replies to all of these
 * come back through the same listener, keyed by request code. Sub-screens started with request
 * code 888 return their results through onActivityResult, which patches the selected teacher and
 * posts the matching update.
 */
package com.ralvodor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

import app.data.prefs.SharedPrefs;

import com.ralvodor.bean.AddTeacherBean;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ErrorBean;
import com.ralvodor.bean.MultiCheckboxBean;
import com.ralvodor.config.IntentKeys;
import com.ralvodor.event.CloseEvent;
import com.ralvodor.fragment.tab1.KindergartenDataManager;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestListener;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.AddTeacherParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.scroll.FloatDividerScrollListener;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.TitleBarUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.view.dialog.ListDialog;
import com.ralvodor.view.dialog.ConfirmDialog;

import easemob.ext.activity.ChattingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 添加老师列表Aty
 */

public class AddFromTeacherListAty extends FrameBaseActivity {

    /**
     * Handles every request this screen posts, switching on the string-resource id used as the
     * request code. Codes with no case, such as the identity update, get only the trailing loading
     * and refresh reset.
     */
    class ResponseListener extends HttpCallback {
        @Override
        public void onSuccess(int requestCode, String result) {
            // Each case parses its own bean type and ignores a null parse result; a non-zero
            // errcode is reported instead of changing the list.
            switch (requestCode) {
                case R.string.teacher_addbook_list: {
                    AddTeacherParseBean parseBean = JsonUtils.parse(result,
                            AddTeacherParseBean.class);
                    if (parseBean != null) {
                        if (parseBean.errcode == 0) {
                            // The teachers list is the same object the adapter was built with, so
                            // clearing and refilling it here is what replaces the rows on screen.
                            getTeachers(AddFromTeacherListAty.this).clear();
                            // A reply carries either a flat members list or a list of groups. The
                            // flat list wins when it is non-empty, and the groups are flattened in
                            // order only when it is empty.
                            if (parseBean.members != null && parseBean.members.size() != 0) {
                                getTeachers(AddFromTeacherListAty.this).addAll(parseBean.members);
                            } else if (parseBean.groups != null && parseBean.groups.size() != 0) {
                                for(int i=0; i<parseBean.groups.size(); i++) {
                                    AddTeacherParseBean.GroupMembers groupMembers = parseBean.groups.get(i);
                                    for(int j=0; j<groupMembers.members.size(); j++) {
                                        AddTeacherBean bean = groupMembers.members.get(j);
                                        // Each member is stamped with its group's id, so the
                                        // adapter can detect group boundaries by comparing
                                        // neighbouring rows' groupid.
                                        bean.groupid = groupMembers.groupid;
                                        getTeachers(AddFromTeacherListAty.this).add(bean);
                                    }
                                }
                            }
                            // 处理老师和班级的逻辑
                            if (getClassNameMap(AddFromTeacherListAty.this) != null) {
                                for (AddTeacherBean bean : getTeachers(AddFromTeacherListAty.this)) {
                                    ArrayList<String> classes = bean.classes;
                                    bean.set_classnames = joinClassNames(AddFromTeacherListAty.this, classes);
                                }
                            }
                            getAdapter(AddFromTeacherListAty.this).notifyDataSetChanged();
                        } else {
                            HttpErrorHandler.handle(getApplicationContext(),
                                    parseBean.errcode, parseBean.errmsg);
                        }
                    }
                    break;
                }
                case R.string.teacher_kindergarten_teacher_delete: {
                    ErrorBean error = JsonUtils.parse(result, ErrorBean.class);
                    if (error != null) {
                        if (error.errcode == 0) {
                            // On a successful delete, removes the row remembered by confirmDelete.
                            // The bean stays in selectedBean, so its nick is still available for
                            // the toast that follows.
                            getAdapter(AddFromTeacherListAty.this).removeSelected();
                            String selectTeacher = null;
                            AddTeacherBean bean = getAdapter(AddFromTeacherListAty.this).getSelectedBean();
                            if (bean != null) {
                                selectTeacher = bean.nick;
                            }
                            if (selectTeacher != null) {
                                ToastUtils.showText(AddFromTeacherListAty.this,
                                        getString(R.string.addteacher_delete, selectTeacher));
                            }
                        } else {
                            HttpErrorHandler.handle(getApplicationContext(),
                                    error.errcode, error.errmsg);
                        }
                    }
                    break;
                }
                case R.string.teacher_kindergarten_teacher_set:{
                    // The class-set reply only produces a toast and does not reload the list; the
                    // row was already updated locally by setClasses2.
                    BaseBean bean = JsonUtils.parse(result, BaseBean.class);
                    if (bean != null) {
                        if (bean.errcode == 0) {
                            ToastUtils.show(AddFromTeacherListAty.this, "设置成功！");
                        } else {
                            ToastUtils.show(AddFromTeacherListAty.this, bean.errmsg);
                        }
                    }
                    break;
                }
            }
            // Runs after every handled or unhandled code. It stops the spinner and re-enables pull
            // refresh, which findViewById turned off until the first reply arrives.
            ViewUtils.setLoading(getLoadingView(AddFromTeacherListAty.this), false);
            getTeacherListView(AddFromTeacherListAty.this).setPullRefreshEnable(true);
            getTeacherListView(AddFromTeacherListAty.this).stopRefresh();
        }

        @Override
        public void onFailure(int requestCode, Throwable exception) {
            // On a network failure, stops the spinner and refresh animation, then shows the fail
            // view with a retry hook. Pull refresh is not re-enabled here.
            ViewUtils.setLoading(getLoadingView(AddFromTeacherListAty.this), false);
            getTeacherListView(AddFromTeacherListAty.this).stopRefresh();
            ViewUtils.showLoadFail(getAdapter(AddFromTeacherListAty.this),
                    getLoadingFailView(AddFromTeacherListAty.this), new RetryListener(this));
        }
    }

    /**
     * Adapter over the activity's teacher list that binds rows per mode and routes clicks. It also
     * feeds group labels to the floating divider through the DividerCallback methods.
     */
    class TeacherAdapter extends BaseAdapter implements View.OnClickListener, FloatDividerScrollListener.DividerCallback {
        private Context context;
        private LayoutInflater inflater;
        /**
         * Same list instance as the activity's teachers field, so changes made there are what this
         * adapter shows.
         */
        private List<AddTeacherBean> beans;
        private com.lantemex.ImageOptions imageOptions;
        private com.lantemex.ImageLoader imageLoader;
        private ConfirmDialog.ConfirmDialogData confirmDialogData;
        private AlertDialog confirmDialog;
        /**
         * selectedBean 记录点击的那个ItemView
         */
        private AddTeacherBean selectedBean;

        /**
         * Static bridges let outer code reach this adapter's private state and methods by passing
         * the adapter explicitly.
         */
        public static AddTeacherBean getSelectedBean(TeacherAdapter adapter) {
            return adapter.selectedBean;
        }

        public static void deleteTeacherById(TeacherAdapter adapter, String teacherId) {
            adapter.deleteTeacherById(teacherId);
        }

        public static void removeSelected(TeacherAdapter adapter) {
            adapter.removeSelected();
        }

        public AddTeacherBean getSelectedBean() {
            return selectedBean;
        }

        /**
         * The list is kept by reference, not copied.
         */
        public TeacherAdapter(Context context, List<AddTeacherBean> beans) {
            this.context = context;
            this.beans = beans;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public Object getItem(int position) {
            return beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they are not stable across removals.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Holder pattern: views are looked up once per inflated row and cached in the tag.
            // Recycled rows skip the lookups.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflated with a null parent, so the list supplies the layout parameters.
                convertView = inflater.inflate(R.layout.contact_list_item, null);
                viewHolder.itemLayout = (RelativeLayout) convertView
                        .findViewById(R.id.rel_list_item);
                viewHolder.avatarView = (RoundedCornerImageView) convertView
                        .findViewById(R.id.img_avatar);
                viewHolder.nameView = (TextView) convertView
                        .findViewById(R.id.text_name);
                viewHolder.phoneView = (TextView) convertView
                        .findViewById(R.id.text_phone);
                viewHolder.stateView = (TextView) convertView
                        .findViewById(R.id.text_state);
                viewHolder.divideView = (TextView) convertView.findViewById(R.id.text_divide);
                viewHolder.divideView2 = (TextView) convertView.findViewById(R.id.text_divide2);
                viewHolder.deleteView = convertView.findViewById(R.id.text_delete);
                viewHolder.arrowView = convertView.findViewById(R.id.text_rignt_arrow);
                viewHolder.smsView = (TextView) convertView.findViewById(R.id.tv_send_sms);
                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();
            AddTeacherBean contactBean = beans.get(position);
            // 显示头像，姓名，分类
            com.lantemex.ImageLoaderHelper.loadImage(context, R.drawable.head_default, R.drawable.head_default, contactBean.photo, viewHolder.avatarView);
            viewHolder.nameView.setText(contactBean.nick);
            bindItem(viewHolder, contactBean, position);
            // Bound on every call, because recycled rows would otherwise keep the previous row's
            // position tags.
            bindTags(viewHolder, position);
            return convertView;
        }

        private class ViewHolder {
            public RoundedCornerImageView avatarView;
            public TextView nameView;
            public TextView phoneView;
            public TextView stateView;
            public TextView divideView;
            public TextView divideView2;
            public RelativeLayout itemLayout;
            public View deleteView, arrowView;
            public TextView smsView;
        }

        /**
         * One listener serves all row children. The row position is read from the R.id.tv tag that
         * bindTags set, so the tag must be present on every clickable view.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_avatar: {
                    showUserHome((Integer)v.getTag(R.id.tv));
                    break;
                }
                case R.id.text_delete:
                    confirmDelete((Integer)v.getTag(R.id.tv));
                    break;
                case R.id.rel_list_item:
                    onItemClick((Integer)v.getTag(R.id.tv));
                    break;
                case R.id.tv_send_sms:
                    sendSms((Integer) v.getTag(R.id.tv));
                    break;
            }
        }

        /**
         * Stores the current position on each clickable child under R.id.tv. This is what lets the
         * shared onClick know which row was hit.
         */
        private void bindTags(ViewHolder viewHolder, int position) {
            viewHolder.smsView.setTag(R.id.tv, position);
            viewHolder.smsView.setOnClickListener(this);
            viewHolder.avatarView.setTag(R.id.tv, position);
            viewHolder.avatarView.setOnClickListener(this);

            viewHolder.deleteView.setTag(R.id.tv, position);
            viewHolder.deleteView.setOnClickListener(this);

            viewHolder.itemLayout.setTag(R.id.tv, position);
            viewHolder.itemLayout.setOnClickListener(this);
        }

        /**
         * 发送短信
         *
         * @param position
         */
        private void sendSms(int position) {
            try {
                // Remembers the row so later handlers see the teacher the SMS went to.
                selectedBean = beans.get(position);
                String phone = selectedBean.mobile;
                // The invite text is formatted from the teacher's mobile number and a fixed second
                // argument.
                String msg = getString(R.string.sms_invite_teacher,
                        phone, "123456");
                // SENDTO with an smsto: URI opens an SMS composer addressed to the number, and
                // sms_body prefills the message.
                Intent intent = new Intent("android.intent.action.SENDTO",
                        Uri.parse("smsto:" + phone));
                intent.putExtra("sms_body", msg);
                IntentUtils.startActivity(AddFromTeacherListAty.this, intent);
                HashMap<String, String> attrMap = new HashMap<String, String>();
                attrMap.put("mobile", phone);
                UmengUtils
                        .onEvent(context,
                                getString(R.string.event_add_teacher_sms),
                                attrMap);
            } catch (Exception e) {
                LogUtil.error("", e);
                ToastUtils.showText(context, getString(R.string.sms_send_fail));
            }
        }

        /**
         * 用户列表Item点击事件处理
         *
         * @param position
         */
        private void onItemClick(int position) {
            // Stores the tapped row first; openChat and the other handlers read selectedBean
            // rather than re-reading the position.
            selectedBean = beans.get(position);
            LogUtil.info(currentPageName + " 点击事件", "type_teachermanage=" + getMode(AddFromTeacherListAty.this)
                    + ", selectBean=" + selectedBean);
            // Tapping a row chats in the choose, view and contact-group modes. It opens class
            // selection in MODE_CHOOSE_CLASS, role editing in MODE_SET_ADMIN, and the user home
            // page in every other mode.
            switch (getMode(AddFromTeacherListAty.this)) {
                case MODE_CHOOSE_TEACHER:
                case MODE_VIEW_TEACHER:
                case MODE_CONTACT_GROUP: {
                    openChat(position);
                    break;
                }
                case MODE_CHOOSE_CLASS: {
                    // 点击.利用activity跳转，来对班级列表进行再选择
                    selectClasses(position);
                    break;
                }
                case MODE_SET_ADMIN:{
                    editRole(position);
                    break;
                }
                case MODE_DEFAULT:
                case MODE_DEFAULT_TWO:
                default: {
                    // 进入个人主页
                    showUserHome(position);
                    break;
                }
            }
        }

        /**
         * Starts the role editor with request code 888. Its result code 300 is handled in
         * onActivityResult using the position passed here.
         */
        private void editRole(int position) {
            Intent intent = new Intent(context, AddTeacherEditRoleActivity.class);
            intent.putExtra("position", position);
            startActivityForResult(intent, 888);
        }

        /**
         * 打开聊天界面
         *
         * @param position
         */
        private void openChat(int position) {

            // When the tapped teacher's member id equals the stored openid, the user's own home
            // page opens instead of a chat.
            if (SharedPrefs.getString("openid","").equals(
                    selectedBean.memberid)) {
                showUserHome(position);
                return;
            }
            Intent intent = new Intent(context, ChattingActivity.class);
            intent.putExtra(IntentKeys.EXTRA_TEACHER_MODE, getMode(AddFromTeacherListAty.this));
            intent.putExtra(IntentKeys.EXTRA_IMID, selectedBean.imid);
            intent.putExtra(IntentKeys.EXTRA_MEMBER_ID, selectedBean.memberid);
            // Forwarding extras from this screen's launching Intent are passed through unchanged,
            // so a forward started elsewhere completes in the chat.
            intent.putExtra(IntentKeys.EXTRA_FORWARD_DATA, getIntent().getSerializableExtra(IntentKeys.EXTRA_FORWARD_DATA));
            intent.putExtra("H5_MANAGER_FORWARD_CONTENT", getIntent().getBooleanExtra("H5_MANAGER_FORWARD_CONTENT", false));
            IntentUtils.startActivity(context, intent);
            // The tracker records the chat open only when its sourceType is 1.
            if(ActionTracker.getInstance().sourceType == 1) {
                ActionTracker.getInstance().record(context, 7);
            }
        }

        /**
         * 进入选择班级界面
         *
         * @param position
         */
        private void selectClasses(int position) {
            // Sends the full class list, the selected teacher, and the row position to the
            // multi-class picker. The picker returns the position so the result can be matched to
            // the row.
            Intent intent = new Intent(getApplicationContext(),
                    PublishMultiClassSelect.class);
            // 班级列表
            intent.putExtra("CheckinClassBeans", getCheckinClassBeans(AddFromTeacherListAty.this));
            // 老师的班级列表
            intent.putExtra("AddTeacherBean", selectedBean);
            // 返回数据时对应老师
            intent.putExtra("position", position);
            // 启动类型为设置老师班级
            intent.putExtra("classSelectType", 1);
            intent.putExtra("CheckinKid", getKindergartenId(AddFromTeacherListAty.this));
            // Shares request code 888 with editRole; onActivityResult tells the two apart by
            // result code.
            startActivityForResult(intent, 888);
        }

        /**
         * Rebuilds a teacher's class fields from the picker's checkbox list, refreshes the row,
         * then posts the new class ids. Bad positions or a null list do nothing.
         */
        public void setClasses2(ArrayList<MultiCheckboxBean> classBeans,
                                int position) {
            LogUtil.info(AddFromTeacherListAty.this.currentPageName + ",setClasses()", "position=" + position + ",classBeans="
                    + classBeans);
            if (position < 0 || position >= getCount() || classBeans == null) {
                return;
            }
            // All three derived strings and the class id list are reset first, so classes dropped
            // in the picker do not linger.
            AddTeacherBean bean = beans.get(position);
            // 清理掉之前的班级信息
            bean.set_classids = "";
            bean.unset_classids = "";
            bean.set_classnames = "";
            bean.classes = new ArrayList<String>();
            // Unchecked entries feed unset_classids, and checked ones feed set_classids,
            // set_classnames and classes. Entries with no class bean or an empty class id are
            // skipped on both sides.
            for (int i = 0; i < classBeans.size(); i++) {
                MultiCheckboxBean m = classBeans.get(i);
                CheckinClassBean checkModel = m.getClassBean();
                if (!m.isSelected()) {
                    /* 没选择 */
                    if (checkModel == null || TextUtils.isEmpty(checkModel.classid)) {
                        continue;
                    }
                    bean.unset_classids += checkModel.classid + ",";
                } else {
                    /* 设置 */
                    if (checkModel == null || TextUtils.isEmpty(checkModel.classid)) {
                        continue;
                    }
                    bean.set_classids += checkModel.classid + ",";
                    bean.set_classnames += checkModel.classname + " ";
                    bean.classes.add(checkModel.classid);
                }
            }
            // Example: checked ids "12" and "34" named "Big" and "Mid", unchecked "56". The
            // strings become "12,", "Big Mid " and "56,", and trimming leaves "12,34", "Big Mid"
            // and "56".
            bean.set_classids = trimTrailingComma(bean.set_classids);
            bean.set_classnames = trimTrailingComma(bean.set_classnames);
            bean.unset_classids = trimTrailingComma(bean.unset_classids);
            notifyDataSetChanged();
            if (bean != null) {
                // Sends the teacher's member id with the set and unset id strings; the reply is
                // handled under the class-set request code.
                setTeacherClasses(AddFromTeacherListAty.this, bean.memberid, bean.set_classids, bean.unset_classids);
            }
            LogUtil.debug(AddFromTeacherListAty.this.currentPageName + ",setClasses", "position=" + position + "，bean="
                    + bean);
        }

        /**
         * 去掉尾部的分隔符（最后一个字符）
         *
         * @param data
         */
        private String trimTrailingComma(String data) {
            if (TextUtils.isEmpty(data)) {
                return "";
            }
            int trimLength = data.length();
            if (0 < trimLength) {
                data = data.substring(0, trimLength - 1);
            }
            return data;
        }

        /**
         * 进入个人主页
         *
         * @param position
         */
        private void showUserHome(int position) {
            // Opens the home page with identity, member id, check-in id, display fields and chat
            // ids. The photo URL is passed under both showIconUrl and photo.
            AddTeacherBean contactBean = beans.get(position);
            Intent intent = new Intent(AddFromTeacherListAty.this, UserHomeShowAty.class);
            intent.putExtra("identity", contactBean.identity);
            intent.putExtra("targetid", contactBean.memberid);
            intent.putExtra("checkinid", getCheckinId(AddFromTeacherListAty.this));
            intent.putExtra("showName", contactBean.nick);
            intent.putExtra("showIconUrl", contactBean.photo);
            intent.putExtra("phone", contactBean.mobile);
            intent.putExtra("photo", contactBean.photo);
            intent.putExtra("intent_imid", contactBean.imid);
            intent.putExtra("intent_mtype", contactBean.mtype);
            IntentUtils.startActivity(AddFromTeacherListAty.this, intent);
        }

        private void bindItem(ViewHolder holder, AddTeacherBean bean, int position) {
            // 表示不显示
            holder.arrowView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.GONE);
            holder.stateView.setVisibility(View.GONE);
            // The second line shows only when the teacher has class names. In MODE_SET_ADMIN it
            // also needs a non-empty identity, and in that mode it shows the identity text.
            if (!TextUtils.isEmpty(bean.set_classnames) && (getMode(AddFromTeacherListAty.this) != MODE_SET_ADMIN || !TextUtils.isEmpty(bean.identity))) {
                holder.phoneView.setVisibility(View.VISIBLE);
            } else {
                holder.phoneView.setVisibility(View.GONE);
            }
            switch (getMode(AddFromTeacherListAty.this)) {
                case MODE_DELETE_TEACHER:{
                    holder.phoneView.setText(bean.set_classnames);
                    holder.deleteView.setVisibility(View.VISIBLE);
                    break;
                }
                case MODE_SET_ADMIN:{
                    holder.phoneView.setText(bean.identity);
                    holder.arrowView.setVisibility(View.VISIBLE);
                    break;
                }
                case MODE_CHOOSE_CLASS:{
                    holder.phoneView.setText(bean.set_classnames);
                    holder.arrowView.setVisibility(View.VISIBLE);
                    break;
                }
                case MODE_CHOOSE_TEACHER:{
                    holder.phoneView.setText(bean.set_classnames);
                    break;
                }
                case MODE_VIEW_TEACHER: {
                    holder.phoneView.setText(bean.set_classnames);
                    break;
                }
                case MODE_DEFAULT:
                case MODE_DEFAULT_TWO:
                case MODE_CONTACT_GROUP:
                default: {
                    holder.phoneView.setText(bean.set_classnames);
                    break;
                }
            }
            // A row is the last one, or shares its groupid with the next row, in the cases where
            // this second divider is made visible.
            if (position == getCount() - 1 || TextUtils.equals(bean.groupid, beans.get(position + 1).groupid )){
                holder.divideView2.setVisibility(View.VISIBLE);
            } else {
                holder.divideView2.setVisibility(View.GONE);
            }
            // The group header text shows on the first row and wherever groupid differs from the
            // previous row, so rows must stay ordered by group as the reply lists them.
            if (position == 0 || !TextUtils.equals(bean.groupid, beans.get(position - 1).groupid)){
                String title = bean.getGroupString(context);
                holder.divideView.setText(title);
                holder.divideView.setVisibility(View.VISIBLE);
            } else {
                holder.divideView.setVisibility(View.GONE);
            }
        }


        /**
         * Ignores out-of-range positions, remembers the row, and shows a confirm dialog with the
         * teacher's name coloured. The actual delete happens later, through the dialog's listener.
         */
        private void confirmDelete(int position) {
            if (position < 0 || position > beans.size() - 1) {
                return;
            }
            selectedBean = beans.get(position);
            if (selectedBean == null) {
                return;
            }
            // The dialog data, with its icon and listener, is built once and reused; only the
            // message is replaced on each call.
            if (confirmDialogData == null) {
                confirmDialogData = new ConfirmDialog.ConfirmDialogData();
                confirmDialogData.icon = ContextCompat.getDrawable(AddFromTeacherListAty.this, R.drawable.teacher_setclass_delete);
                confirmDialogData.listener = new ConfirmListener(this);
            }
            // A null nick is replaced by a single space so the string format and the span lookup
            // still run.
            String nick = selectedBean.nick == null ? " " : selectedBean.nick;
            String title = context.getString(R.string.addteacher_delete_ensure, nick);
            // 为昵称着色
            int start = title.indexOf(nick);
            int end = start + nick.length();
            SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(
                    title);
            spannableBuilder
                    .setSpan(new ForegroundColorSpan(ContextCompat.getColor(AddFromTeacherListAty.this, R.color.home_msg)), start,
                            end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            confirmDialogData.message = spannableBuilder;
            AddFromTeacherListAty.this.showDialogConfirm(confirmDialogData);
        }

        /**
         * Posts the delete with the target id and kindergarten id. The success branch removes
         * selectedBean rather than searching by this id, so the id must be the selected teacher's.
         */
        private void deleteTeacherById(String teacherId) {
            RequestParams params = new RequestParams();
            params.put("targetid", teacherId);
            params.put("kid", getKindergartenId(AddFromTeacherListAty.this));
            RequestManager.getInstance().post(R.string.teacher_kindergarten_teacher_delete, params, getResponseListener(AddFromTeacherListAty.this));
        }

        /**
         * 将一条记录删除
         */
        private void removeSelected() {
            // Removes by object identity from the shared list, so the activity's teachers list
            // shrinks too.
            if (selectedBean != null) {
                beans.remove(selectedBean);
            }
            notifyDataSetChanged();
        }

        /**
         * Tells the floating divider how the row at a list position relates to the next row. It
         * returns 0 for header or out-of-range positions, 1 when the next row is in the same
         * group, and 2 for a group's last row.
         */
        @Override
        public int getDividerState(int position) {
            int listSize = beans.size();
            // List positions include header views, so the header count is subtracted to get a bean
            // index. With one header, position 3 maps to bean 2.
            position -= getTeacherListView(AddFromTeacherListAty.this).getHeaderViewsCount();
            if (position < 0 || position >= listSize) {
                return 0;
            }
            if (position != listSize - 1 && TextUtils.equals(beans.get(position).groupid, beans.get(position + 1).groupid)) {
                return 1;
            }
            return 2;
        }

        @Override
        public void updateDivider(View view, int firstItemViewPosition, int secondItemViewPosition) {
            // Converts the first visible list position to a bean index the same way, and labels
            // the floating divider with that bean's group.
            int size = firstItemViewPosition - getTeacherListView(AddFromTeacherListAty.this).getHeaderViewsCount();
            if (view instanceof TextView && size >= 0 && size < getCount()) {
                AddTeacherBean bean = beans.get(size);
                ((TextView) view).setText(bean.getGroupString(context));
            }
        }
    }

    /**
     * Single listener instance shared by every request this screen posts, so all replies go
     * through ResponseListener.
     */
    private RequestListener responseListener = new ResponseListener();
    /**
     * 默认
     */
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_DEFAULT_TWO = 3;
    private static final int MODE_CHOOSE_TEACHER = 6;
    private static final int MODE_VIEW_TEACHER = 7;
    /**
     * 删除老师
     */
    private static final int MODE_DELETE_TEACHER = 1;
    /**
     * 班级列表
     */
    private static final int MODE_CHOOSE_CLASS = 2;

    private static final int MODE_CONTACT_GROUP = 4;
    private static final int MODE_SET_ADMIN = 5;

    private View naviLeftBtn;
    private View naviLeftCancel;
    private Button rightBtn;
    private Button commitBtn;
    private TextView titleView;
    private RefreshListView teacherListView;
    private ImageView loadingView;
    private View loadingFailView;

    /**
     * Classes offered in the class picker; these are also the source of classNameMap.
     */
    private ArrayList<CheckinClassBean> checkinClassBeans;

    /**
     * Maps class id to class name; used to turn each teacher's class ids into display text.
     */
    private HashMap<String, String> classNameMap;
    /**
     * Holds the is_manager extra as a string; "1" forces the manager mode in processBiz.
     */
    private String isManager;

    private ListDialog roleDialog;


    private List<AddTeacherBean> teachers;
    // 老师列表适配器
    private TeacherAdapter adapter;
    private String checkinId;
    // 当前模式
    private int mode = MODE_DEFAULT;
    private String title;
    private String kindergartenid;

    /**
     * Static accessors taking the activity let the inner listener and adapter reach its private
     * fields and methods through an explicit instance.
     */
    public static String getKindergartenId(AddFromTeacherListAty aty) {
        return aty.kindergartenid;
    }

    public static String joinClassNames(AddFromTeacherListAty aty, ArrayList<String> classIds) {
        return aty.buildClassNames(classIds);
    }

    public static void setMode(AddFromTeacherListAty aty, int mode) {
        aty.setMode(mode);
    }

    public static void loadTeachers(AddFromTeacherListAty aty, String kid) {
        aty.loadTeachers(kid);
    }

    public static void setTeacherClasses(AddFromTeacherListAty aty, String targetId, String setClasses,
                                         String unsetClasses) {
        aty.setTeacherClasses(targetId, setClasses, unsetClasses);
    }

    public static String getCheckinId(AddFromTeacherListAty aty) {
        return aty.checkinId;
    }

    public static String getIsManager(AddFromTeacherListAty aty) {
        return aty.isManager;
    }

    public static int getMode(AddFromTeacherListAty aty) {
        return aty.mode;
    }

    public static ArrayList<CheckinClassBean> getCheckinClassBeans(AddFromTeacherListAty aty) {
        return aty.checkinClassBeans;
    }

    public static RequestListener getResponseListener(AddFromTeacherListAty aty) {
        return aty.responseListener;
    }

    public static RefreshListView getTeacherListView(AddFromTeacherListAty aty) {
        return aty.teacherListView;
    }

    public static List<AddTeacherBean> getTeachers(AddFromTeacherListAty aty) {
        return aty.teachers;
    }

    public static HashMap<String, String> getClassNameMap(AddFromTeacherListAty aty) {
        return aty.classNameMap;
    }

    public static TeacherAdapter getAdapter(AddFromTeacherListAty aty) {
        return aty.adapter;
    }

    public static ImageView getLoadingView(AddFromTeacherListAty aty) {
        return aty.loadingView;
    }

    public static View getLoadingFailView(AddFromTeacherListAty aty) {
        return aty.loadingFailView;
    }

    @Override
    public void loadLayout() {
        setContentView(R.layout.add_teacher_list);
    }

    /**
     * 将班级对应的ID转换为班级的名称
     * @param classIds  班级ID列表
     * @return  班级名称列表
     */
    private String buildClassNames(ArrayList<String> classIds){
        StringBuilder stringBuilder = new StringBuilder();
        if(classNameMap == null || classIds == null){
            return stringBuilder.toString();
        }
        for(String classId: classIds){
            String className = classNameMap.get(classId);
            if(!TextUtils.isEmpty(className)){
                stringBuilder.append(className).append(" ");
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public void findViewById() {
        naviLeftBtn = findViewById(R.id.navi_bar_leftbtn);
        naviLeftCancel = findViewById(R.id.navi_left_cancel);
        rightBtn = (Button) findViewById(R.id.right_btn);
        commitBtn = (Button) findViewById(R.id.btn_commit);
        titleView = (TextView) findViewById(R.id.title_bar_center_text);
        teacherListView = (RefreshListView) findViewById(R.id.list_teacher);
        // Pull refresh stays off until the first list reply re-enables it.
        teacherListView.setPullRefreshEnable(false);
        loadingView = (ImageView) findViewById(R.id.iv_loading);
        rightBtn.setText(R.string.btn_ok);
        loadingFailView = findViewById(R.id.ly_loading_fail);
    }

    @Override
    public void setListener(){
        naviLeftBtn.setOnClickListener(this);
        naviLeftCancel.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
        teacherListView.setRefreshListener(new RefreshListener(this));
    }

    @Override
    public void onDestroy() {
        // Stops the loading indicator before the activity is torn down.
        ViewUtils.setLoading(loadingView, false);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                // Leaving through the left button returns result 999 to the caller, the same as a
                // plain back press.
                setResult(999);
                finish();
                break;
            // Cancel leaves the edit modes and returns to the manager mode without posting
            // anything.
            case R.id.navi_left_cancel:
                setMode(MODE_DEFAULT_TWO);
                break;
            case R.id.right_btn:
                setMode(MODE_DEFAULT_TWO);
                commitBtn.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_commit: {
                // The management menu opens only when at least one teacher is listed, but the
                // tracker event is recorded on every tap.
                if(adapter != null && adapter.getCount() >0){
                    showRoleDialog();
                }
                ActionTracker.getInstance().track(this, 4);
                break;
            }

        }
    }

    @Override
    public void processBiz() {
        // Setup order matters: extras and the class map come first, then the mode, which only
        // touches buttons because the adapter is still null. The list and adapter are created
        // next, and the load request is posted last.
        ViewUtils.setLoading(loadingView, true);
        naviLeftBtn.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        commitBtn.setVisibility(View.VISIBLE);
        commitBtn.setText(R.string.clascontact_manage);
        isManager = getIntent().getStringExtra("is_manager");
        checkinId = getIntent().getStringExtra("checkinid");
        kindergartenid = getIntent().getStringExtra("kindergartenid");
        checkinClassBeans = (ArrayList<CheckinClassBean>) getIntent().getSerializableExtra("CheckinClassBeans");
        // When the Intent carries no class list, it is rebuilt from the kindergarten data manager,
        // skipping entries without a check-in class.
        if (checkinClassBeans == null || checkinClassBeans.isEmpty()) {
            checkinClassBeans = new ArrayList<>();
            ArrayList<Kindergarten.KindergartenClass> classes = KindergartenDataManager.getInstance().classes;
            int classCount = classes == null ? 0 : classes.size();
            for (int i = 0; i < classCount; i++) {
                if (classes.get(i).checkinClass != null) {
                    checkinClassBeans.add(classes.get(i).checkinClass);
                }
            }
        }
        // After the fallback the list is never null here, so classNameMap is always created,
        // possibly empty.
        if(checkinClassBeans != null) {
            classNameMap = new HashMap<>();
            for (CheckinClassBean cls : checkinClassBeans) {
                classNameMap.put(cls.classid, cls.classname);
            }
        }
        LogUtil.info(currentPageName, "is_manager=" + isManager + ",checkinid=" + checkinId+",kindergartenid="+kindergartenid);
        String title2 = getIntent().getStringExtra(IntentKeys.EXTRA_TITLE);
        // An empty or missing title extra falls back to the default title resource.
        title = TextUtils.isEmpty(title2) ? getString(R.string.addteacher_title) : title2;
        // A manager always starts in MODE_DEFAULT_TWO; others start in the Intent's mode, or
        // MODE_DEFAULT when none is given.
        if ("1".equals(isManager)) {
            setMode(MODE_DEFAULT_TWO);
        } else {
            mode = getIntent().getIntExtra(IntentKeys.EXTRA_TEACHER_MODE, MODE_DEFAULT);
            setMode(mode);
        }
        setLodingTitle(titleView, title);
        teachers = new ArrayList<>();
        adapter = new TeacherAdapter(this, teachers);
        teacherListView.setAdapter(adapter);
        teacherListView.setPullLoadEnable(false);
        // The floating divider listener uses the adapter's DividerCallback methods to label the
        // pinned group header while scrolling.
        teacherListView
                .setOnScrollListener(new FloatDividerScrollListener(
                        findViewById(R.id.list_float_divider), teacherListView,
                        adapter));
        loadTeachers(kindergartenid);
        TitleBarUtils.attachListView(findViewById(R.id.rel_top), teacherListView);
    }

    /**
     * Stores the mode, redraws rows if the adapter exists, hides all title-bar buttons, then shows
     * the ones the mode needs. The commit button is made INVISIBLE rather than GONE, so it keeps
     * its space.
     */
    private void setMode(int mode) {
        this.mode = mode;
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
        commitBtn.setVisibility(View.INVISIBLE);
        naviLeftBtn.setVisibility(View.GONE);
        naviLeftCancel.setVisibility(View.GONE);
        rightBtn.setVisibility(View.GONE);
        // The delete, class and admin modes show cancel and confirm with their own titles.
        // MODE_DEFAULT and MODE_CONTACT_GROUP show only the left button and keep the current
        // title.
        switch (this.mode) {
            case MODE_DELETE_TEACHER: {
                naviLeftCancel.setVisibility(View.VISIBLE);
                rightBtn.setVisibility(View.VISIBLE);
                titleView.setText(R.string.addteacher_menu_delete);
                break;
            }
            case MODE_DEFAULT:
            case MODE_CONTACT_GROUP:{
                naviLeftBtn.setVisibility(View.VISIBLE);
                break;
            }
            case MODE_CHOOSE_CLASS:{
                naviLeftCancel.setVisibility(View.VISIBLE);
                rightBtn.setVisibility(View.VISIBLE);
                titleView.setText(R.string.addteacher_setclass);
                break;
            }
            case MODE_SET_ADMIN:{
                naviLeftCancel.setVisibility(View.VISIBLE);
                rightBtn.setVisibility(View.VISIBLE);
                titleView.setText(R.string.addteacher_menu_identify);
                break;
            }
            // No break: MODE_DEFAULT_TWO shows the manage button and then falls into the default
            // branch for the left button and main title.
            case MODE_DEFAULT_TWO:{
                // 管理按钮
                commitBtn.setVisibility(View.VISIBLE);
            }
            case MODE_CHOOSE_TEACHER:
            case MODE_VIEW_TEACHER:
            default: {
                naviLeftBtn.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
        }
    }

    @Override
    public void refresh(Object... param) {
    }

    /**
     * 关闭界面
     *
     * @param event
     */
    public void onEvent(CloseEvent event) {
        // Finishes the screen when a CloseEvent is delivered to this handler.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back returns from the delete and class-choice modes to the manager mode; in every other
        // mode, including MODE_SET_ADMIN, it finishes with result 999.
        if (mode == MODE_DELETE_TEACHER || mode == MODE_CHOOSE_CLASS) {
            setMode(MODE_DEFAULT_TWO);
        } else {
            setResult(999);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 888 results come from both the class picker and the role editor. Results 400 and
        // 999 carry class selections, and 300 carries a new role.
        if(requestCode == 888) {
            switch (resultCode) {
                case 400:
                case 999: {
                    // A class result with no data reloads the whole list instead of patching one
                    // row.
                    if(data == null) {
                        loadTeachers(kindergartenid);
                        return;
                    }
                    ArrayList<MultiCheckboxBean> classBeans = (ArrayList<MultiCheckboxBean>) data
                            .getSerializableExtra("MultiCheckboxBeans");
                    // The position echoes the one selectClasses sent; setClasses2 ignores -1 and
                    // out-of-range values.
                    int position = data.getIntExtra("position", -1);
                    adapter.setClasses2(classBeans, position);
                    break;
                }
                case 300: {
                    if (data != null) {
                        int position = data.getIntExtra("position", -1);
                        String identity = data.getStringExtra("roles");
                        // Updates the row locally first, then posts the identity change. Its reply
                        // only triggers the loading reset, since the response switch has no case
                        // for it.
                        teachers.get(position).identity = identity;
                        adapter.notifyDataSetChanged();
                        updateIdentity(teachers.get(position).memberid, identity);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 获取老师列表
     *
     * @param kid
     */
    private void loadTeachers(String kid) {
        // The action name sent is the same resource string used as the request code, which routes
        // the reply to the list case in ResponseListener.
        RequestParams params = new RequestParams(true);
        params.put("action", getString(R.string.teacher_addbook_list));
        params.put("kindergartenid", kid);
        // Asks with group set to "1"; the reply may come back flat or grouped, and both shapes are
        // handled.
        params.put("group", "1");
        RequestManager.getInstance().post(R.string.teacher_addbook_list, params, responseListener);
    }

    /**
     * 更新老师的身份
     * @param targetId  老师id
     * @param identity  身份
     */
    private void updateIdentity(String targetId, String identity){
        RequestParams params = new RequestParams();
        params.put("kid", kindergartenid);
        params.put("targetid", targetId);
        params.put("identity", identity);
        RequestManager.getInstance().post(R.string.teacher_kindergarten_updateIdentity, params, responseListener);
    }

    /**
     * 设置老师所在的班级
     * @param targetId
     * @param setClasses
     * @param unsetClasses
     */
    private void setTeacherClasses(String targetId, String setClasses, String unsetClasses) {
        // Only the set class ids are sent with the teacher and kindergarten ids; the reply is
        // handled under the class-set code.
        RequestParams params = new RequestParams();
        params.put("kid", kindergartenid);
        params.put("targetid", targetId);
        params.put("classids", setClasses);
        RequestManager.getInstance().post(R.string.teacher_kindergarten_teacher_set, params, responseListener);
    }

    /**
     * 显示管理菜单
     */
    private void showRoleDialog(){
        // The menu is built once with four entries in fixed order and reused afterwards;
        // DialogListener receives the chosen entry.
        if(roleDialog == null) {
            roleDialog = new ListDialog(this);
            ArrayList<String> stringList = new ArrayList<>(4);
            stringList.add(getString(R.string.addteacher_menu_add));
            stringList.add(getString(R.string.addteacher_menu_delete));
            stringList.add(getString(R.string.addteacher_setclass));
            stringList.add(getString(R.string.addteacher_menu_identify));
            roleDialog.setItems(stringList);
            roleDialog.setOnItemClickListener(new DialogListener(this));
            addDialog(roleDialog);
        }
        roleDialog.show();
    }
}
