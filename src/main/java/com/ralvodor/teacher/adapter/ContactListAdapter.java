/*
 * Feeds a ListView of contacts grouped by groupid, with a group title on the first row of each run
 * and sticky-header data for a header helper. Rows are expected to be sorted so each group is
 * contiguous, because titles and dividers compare each row only with its neighbours. bindClicks
 * stores the row position under tag R.id.tv on four views that all use this adapter as their
 * listener. onClick reads that position back to open details, confirm a delete, send an SMS invite
 * or forward shared content. The constructor casts the context to AddFromClassListAty to get the
 * current class.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ContactsBeanV2;
import com.ralvodor.chat.share.ChatShareHelper;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.ContactDeleteEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.helper.StickyHeaderHelper;
import com.ralvodor.sharelibrary.event.ClosePageEvent;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.AddFromClassListAty;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.data.prefs.SharedPrefs;

/**
 * 联系人列表的adapter
 */
public class ContactListAdapter extends BaseAdapter implements View.OnClickListener, StickyHeaderHelper.StickyHeaderAdapter {
    /*** 代表是否允许删除 true 时 显示删除按钮*/
    private boolean editable;
    /*** 是否有管理权限*/
    private boolean manageable;
    /**
     * Passed through to the contact detail screen.
     */
    private String checkinId;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, so a confirmed delete removes the entry from the list passed in or set
     * through updateContacts.
     */
    private List<ContactsBeanV2> contacts;
    /**
     * Created on the first delete and then reused; each delete rewrites the bean's text and
     * listener.
     */
    private ConfirmDialog confirmDialog;
    private DialogConfirmBean confirmBean;
    /**
     * Must be set before a forwarding click, since shareContact reads it without a null check.
     */
    private HashMap<String, String> shareParams;
    /*** 当前班级信息*/
    private CheckinClassBean classBean;
    /*** 是否为转发模式*/
    private boolean forwardMode = false;
    /**
     * Used to subtract the list's header views from the positions the sticky header helper passes
     * in.
     */
    private ListView listView;

    public ContactListAdapter(Context context, ArrayList<ContactsBeanV2> contacts, String checkinId, ListView listView) {
        this.context = context;
        this.contacts = contacts;
        this.checkinId = checkinId;
        this.listView = listView;
        inflater = LayoutInflater.from(this.context);
        // Throws ClassCastException if context is another kind of activity; classBean supplies the
        // class id, class name and kindergarten name used later.
        classBean = ((AddFromClassListAty) context).getCheckinClass();
    }

    /**
     * 点击删除
     * @param editable
     */
    public void setDeleteEnabled(boolean editable) {
        // Refreshes at once so delete buttons appear or vanish.
        this.editable = editable;
        notifyDataSetChanged();
    }

    /**
     * Unlike setDeleteEnabled, this does not refresh, so only rows bound later see the change.
     */
    public void setManageable(boolean manageable) {
        this.manageable = manageable;
    }

    /**
     * Only read when a row is clicked, so no refresh is needed.
     */
    public void setForwardMode(boolean forwardMode) {
        this.forwardMode = forwardMode;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    /**
     * Replaces the list reference and the delete flag together, then refreshes.
     */
    public void updateContacts(boolean deleteEnabled, List<ContactsBeanV2> newContacts) {
        editable = deleteEnabled;
        contacts = newContacts;
        notifyDataSetChanged();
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
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent; the holder stored in the tag is read back below for both
            // new and recycled rows.
            convertView = inflater.inflate(R.layout.contact_list_item, null);
            holder = new ViewHolder();
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rel_list_item);
            holder.avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
            holder.nameText = (TextView) convertView.findViewById(R.id.text_name);
            holder.phoneText = (TextView) convertView.findViewById(R.id.text_phone);
            holder.stateText = (TextView) convertView.findViewById(R.id.text_state);
            holder.agreeText = (TextView) convertView.findViewById(R.id.text_agree);
            holder.rejectText = (TextView) convertView.findViewById(R.id.text_reject);
            holder.divideText = (TextView) convertView.findViewById(R.id.text_divide);
            holder.divideText2 = (TextView) convertView.findViewById(R.id.text_divide2);
            holder.deleteButton = (Button) convertView.findViewById(R.id.btn_del);
            holder.smsText = (TextView) convertView.findViewById(R.id.tv_send_sms);
            convertView.setTag(holder);
        }
        ContactsBeanV2 contactItem = contacts.get(position);
        holder = (ViewHolder) convertView.getTag();
        ImageLoadHelper.loadHead(context, (Object) contactItem.photo, holder.avatar);
        holder.nameText.setText(contactItem.nick);
        holder.phoneText.setText(contactItem.mobile);
        // Rows with no mobile hide the phone line, and a recycled row must turn it back on, hence
        // the else.
        if (TextUtils.isEmpty(contactItem.mobile)) {
            holder.phoneText.setVisibility(View.GONE);
        } else {
            holder.phoneText.setVisibility(View.VISIBLE);
        }
        updateVisibility(holder, contactItem, position);
        bindClicks(holder, contactItem, position);
        return convertView;
    }

    /**
     * 设置开关 显示或隐藏 文本控件
     * @param holder
     * @param contact
     * @param position
     */
    private void updateVisibility(ViewHolder holder, ContactsBeanV2 contact, int position) {

        // Each toggled view is reset first so a recycled row keeps nothing from its last contact;
        // stateText always stays hidden.
        holder.stateText.setVisibility(View.GONE);
        holder.agreeText.setVisibility(View.GONE);
        holder.rejectText.setVisibility(View.GONE);
        holder.deleteButton.setVisibility(View.INVISIBLE);

        // Group 4 rows get agree and reject actions, but only for users with manage rights.
        if ("4".equals(contact.groupid) && manageable) {
            holder.agreeText.setVisibility(View.VISIBLE);
            holder.rejectText.setVisibility(View.VISIBLE);
        }

        // Delete needs both edit mode and manage rights and is never offered for group 1;
        // INVISIBLE keeps the button's space so rows line up.
        if (editable && manageable && !"1".equals(contact.groupid)) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.INVISIBLE);
        }

        // The last-row check comes first so position + 1 is never read past the end. Example with
        // groupids 1,1,4: row 0 shows it (next is the same group), row 1 hides it (next differs),
        // row 2 shows it (last row).
        if (position == getCount() - 1 || TextUtils.equals(contact.groupid, contacts.get(position + 1).groupid)) {
            holder.divideText2.setVisibility(View.VISIBLE);
        } else {
            holder.divideText2.setVisibility(View.GONE);
        }
        // The group title shows on the first row and wherever the group changes; with groupids
        // 1,1,4, rows 0 and 2 get titles.
        if (position == 0
                || !(TextUtils.equals(contact.groupid, contacts.get(position - 1).groupid))) {
            holder.divideText.setText(contact.getGroupString(context));
            holder.divideText.setVisibility(View.VISIBLE);
        } else {
            holder.divideText.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        int tag;
        switch (v.getId()) {
            case R.id.img_avatar:
                // Tags are Integer positions written by bindClicks on every bind, so a recycled
                // view reports its current row.
                tag = (Integer) v.getTag(R.id.tv);
                openContactDetail(tag);
                break;
            case R.id.btn_del:
                tag = (Integer) v.getTag(R.id.tv);
                confirmDelete(tag);
                break;
            case R.id.tv_send_sms:
                tag = (Integer) v.getTag(R.id.tv);
                sendInviteSms(tag);
                break;
            case R.id.rel_list_item:
                tag = (Integer) v.getTag(R.id.tv);
                onContactClicked(tag);
                break;
            default:
                break;
        }
    }

    /**
     * item点击事件转发
     * @param position
     */
    private void onContactClicked(int position) {
        ContactsBeanV2 item = contacts.get(position);
        // Forwarding goes to anyone but the signed-in user, matched on the openid in SharedPrefs;
        // clicking oneself, or any click outside forward mode, opens the detail page.
        if (forwardMode && !SharedPrefs.getString("openid", "").equals(item.openid)) {
            shareContact(position);
            UmengEventTracker.getInstance().trackContacts(context, 6);
        } else {
            openContactDetail(position);
        }
    }

    /**
     * 转发给该联系人
     * @param position 列表位置
     */
    private void shareContact(int position) {
        ContactsBeanV2 item = contacts.get(position);
        String title = shareParams.get("title");
        String desc = shareParams.get("content");
        String imgUrl = shareParams.get("image");
        String hrefUrl = shareParams .get("url");
        // When title, content, image and url are all non-empty, the link is sent straight to the
        // contact's chat id, a success toast shows and ClosePageEvent is posted. Otherwise the
        // chat screen opens with the whole map, so the share happens there.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(desc) && !TextUtils.isEmpty(imgUrl)
                && !TextUtils.isEmpty(hrefUrl)) {
            ChatShareHelper.sendLink(item.imid, title, desc, imgUrl, hrefUrl);
            ToastUtils.show(R.string.share_success);
            EventBus.post(new ClosePageEvent());
            return;
        }
        Intent intent = new Intent();
        IntentHelper.prepareChat(context, intent);
        intent.putExtra(AppConstants.USER_ID_KEY, item.imid);
        intent.putExtra(AppConstants.TARGET_ID_KEY, item.openid);
        intent.putExtra(AppConstants.MAP_PARAMS_KEY, shareParams);
        intent.putExtra("H5_MANAGER_FORWARD_CONTENT", forwardMode);
        IntentUtils.startActivity(context, intent);
    }

    /**
     * Called from getView for every row, overwriting the position tags and listeners of recycled
     * views.
     */
    private void bindClicks(ViewHolder holder, ContactsBeanV2 contact, int position) {
        holder.smsText.setTag(R.id.tv, position);
        holder.smsText.setOnClickListener(this);
        holder.avatar.setTag(R.id.tv, position);
        holder.avatar.setOnClickListener(this);
        holder.deleteButton.setTag(R.id.tv, position);
        holder.deleteButton.setOnClickListener(this);
        holder.itemLayout.setTag(R.id.tv, position);
        holder.itemLayout.setOnClickListener(this);
    }

    /**
     * 确认删除
     * @param position
     */
    private void confirmDelete(int position) {
        // The contact object is captured here, so the dialog removes this contact even if
        // positions shift before the user confirms.
        final ContactsBeanV2 contact = (ContactsBeanV2) getItem(position);
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(context);
            confirmBean = new DialogConfirmBean();
        }
        confirmBean.mContent = "你确定删除" + contact.nick + "吗";
        confirmBean.mOnClickBtn = new DialogClickListener() {

            @Override
            public void onClick(View item, int which) {
                switch (which) {
                    // Button 1 confirms: ContactDeleteEvent is posted before the local removal and
                    // refresh, and other values do nothing here.
                    case 1:
                        EventBus.post(new ContactDeleteEvent(contact));
                        contacts.remove(contact);
                        ContactListAdapter.this.notifyDataSetChanged();
                        break;
                    default:
                }
            }
        };
        confirmDialog.setData(confirmBean);
        confirmDialog.show();
    }

    private void sendInviteSms(int position) {
        try {
            ContactsBeanV2 teacher = (ContactsBeanV2) getItem(position);
            String phoneNum = teacher.mobile;
            // roleid 1 uses the parent template, which also takes the kindergarten name; other
            // roles use the teacher template without it.
            String orgName = "1".equals(teacher.roleid) ? classBean.kindergartenname : null;
            String smsString;
            if ("1".equals(teacher.roleid))
                smsString = context.getString(R.string.sms_invite_parent, orgName, phoneNum, "123456");
            else
                smsString = context.getString(R.string.sms_invite_teacher, phoneNum, "123456");
            // 邀请 使用短息通道
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNum));
            // The smsto: intent opens the messaging app addressed to the contact with the body
            // prefilled.
            sendIntent.putExtra("sms_body", smsString);
            IntentUtils.startActivity(context, sendIntent);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("mobile", phoneNum);
            UmengUtils.onEventWithParams(context, context.getString(R.string.event_add_teacher_sms), params);
        } catch (Exception e) {
            // Any exception while building or launching the SMS is logged and shown as a send
            // failure instead of being thrown.
            LogUtil.error("", e);
            ToastUtils.show(context.getString(R.string.sms_send_fail));
        }
    }

    /**
     * 点击头像或者点击条目 内容 进入人员的详情 人员的 资料
     * @param position
     */
    private void openContactDetail(int position) {
        // Carries the contact's ids, name, photo and phone, plus the class id and name when
        // classBean is set, and a Bundle with the name and the openid converted by
        // ColorUtils.toLong.
        final ContactsBeanV2 contact = contacts.get(position);
        if (contact != null) {
            Intent intent = new Intent();
            intent.putExtra("targetid", contact.openid);
            intent.putExtra("checkinid", checkinId);
            intent.putExtra("showName", contact.nick);
            intent.putExtra("showIconUrl", contact.photo);
            intent.putExtra("phone", contact.mobile);
            intent.putExtra("photo", contact.photo);
            intent.putExtra("intent_imid", contact.imid);
            intent.putExtra("intent_mtype", contact.mtype);

            if (classBean != null) {
                intent.putExtra("classid", classBean.classid);
                intent.putExtra("classname", classBean.classname);
            }
            Bundle mBundle = new Bundle();
            mBundle.putString("INTENT_USER_NAME", contact.nick);
            mBundle.putLong("INTENT_MEMBER_ID", ColorUtils.toLong(contact.openid));
            intent.putExtras(mBundle);
            IntentHelper.prepareContactDetail(context, intent);
            IntentUtils.startActivity(context, intent);

        }
    }

    @Override
    public int getHeaderType(int position) {
        int count = contacts.size();
        // Adapter positions exclude the ListView's header views, so those are subtracted first;
        // positions on list headers or past the end give type 0.
        int itemPos = position - listView.getHeaderViewsCount();
        if (itemPos < 0 || itemPos >= count) {
            return 0;
        }
        // 2 marks the last row of a group or of the list, and 1 marks any other row. With groupids
        // 1,1,4 and no list headers, position 0 gives 1, position 1 gives 2 and position 2 gives
        // 2.
        if (itemPos == count - 1
                || !TextUtils.equals(contacts.get(itemPos).groupid, contacts.get(itemPos + 1).groupid)) {
            return 2;
        }
        return 1;
    }

    @Override
    public void bindHeader(View headerView, int position, int type) {
        int itemPos = position - listView.getHeaderViewsCount();
        // Only a TextView header over a real row gets that row's group title; anything else is
        // left unchanged.
        if (headerView instanceof TextView && itemPos >= 0 && itemPos < getCount()) {
            ((TextView) headerView).setText(contacts.get(itemPos).getGroupString(context));
        }
    }

    /**
     * Caches the row's views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        RelativeLayout itemLayout;
        ImageView avatar;
        /*** 人员的姓名*/
        TextView nameText;
        TextView phoneText, stateText, agreeText, rejectText, divideText, divideText2, smsText;
        Button deleteButton;
    }

    /**
     * shareContact reads the title, content, image and url keys and also passes the whole map on
     * to the chat screen.
     */
    public void setShareParams(HashMap<String, String> shareParams) {
        this.shareParams = shareParams;
    }
}
