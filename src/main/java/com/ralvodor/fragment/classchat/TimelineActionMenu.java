/*
 * Shows the action menu for one class timeline item, asks for confirmation, then sends a request
 * that deletes it or hides or unhides it. showMenu picks the entries from the item's status and
 * remembers the item. showConfirm maps the choice to a request type, 1 for delete and 2 for hide
 * or unhide, and submitAction sends it. On success the status returned by the server is written
 * back to the item, a toast chosen by that status is shown, and one of the two callbacks, if set
 * through its setter beforehand, is run.
 */
package com.ralvodor.fragment.classchat;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.TimeLineDelParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ParentsRemindAty;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.ralvodor.view.dialog.ListDialog;

import java.util.ArrayList;

class TimelineActionMenu {
    private Context context;
    private CheckinClassBean checkinBean;
    /**
     * Empty when no checkin bean was given; it is still sent in the request and in the remind
     * intent.
     */
    private String checkinId;
    private ClassChatItemDataBean currentItem;
    /**
     * Run when a response returns status "0".
     */
    private Runnable normalCallback;
    /**
     * Run when a response returns status "3" or "1".
     */
    private Runnable hiddenCallback;

    TimelineActionMenu(Context context, CheckinClassBean checkinBean) {
        this.context = context;
        this.checkinBean = checkinBean;
        this.checkinId = checkinBean != null ? checkinBean.checkinid : "";
    }

    void setNormalCallback(Runnable callback) {
        this.normalCallback = callback;
    }

    void setHiddenCallback(Runnable callback) {
        this.hiddenCallback = callback;
    }

    private String getText(int resId) {
        return context.getString(resId);
    }

    void showMenu(final ClassChatItemDataBean item) {
        // Kept so the response can write the new status back to the item. The item is taken when the
        // request is sent, so a later showMenu does not move that update to the newer item.
        this.currentItem = item;
        final String timelineId = item.timelineid;
        final String status = item.status;
        ListDialog dialog = new ListDialog(context);
        final ArrayList<String> items = new ArrayList<>();
        // Status "3" counts as hidden: such an item gets only cancel-hide and delete, while any
        // other status gets remind, hide and delete.
        if ("3".equals(status)) {
            items.add(getText(R.string.cls_hide_cancel));
        } else {
            items.add(getText(R.string.txjz_more));
            items.add(getText(R.string.cls_hide));
        }
        items.add(getText(R.string.delete_more));
        dialog.setItems(items);
        dialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // The choice is matched by its text rather than by position, because the list
                // length depends on the status. A negative position yields "" and matches nothing.
                String selected = pos >= 0 ? items.get(pos) : "";
                if (selected.equals(getText(R.string.txjz_more))) {
                    Intent intent = new Intent();
                    intent.setClass(context, ParentsRemindAty.class);
                    intent.putExtra("checkinid", checkinId);
                    intent.putExtra("timelineid", timelineId);
                    if (checkinBean != null) {
                        // Class fields are added only when a checkin bean exists; the remind
                        // screen then gets just the two ids.
                        intent.putExtra("classid", checkinBean.classid);
                        intent.putExtra("classname", checkinBean.classname);
                        intent.putExtra("kid", checkinBean.kindergartenid);
                    }
                    IntentUtils.startActivity(context, intent);
                } else if (selected.equals(getText(R.string.cls_hide_cancel)) ||
                        selected.equals(getText(R.string.cls_hide))) {
                    // Hide and cancel-hide both send type 2; the status in the response shows
                    // which way it went.
                    showConfirm(2, status, timelineId);
                } else if (selected.equals(getText(R.string.delete_more))) {
                    showConfirm(1, status, timelineId);
                }
            }
        });
        ProgressDialogUtil.show(dialog);
    }

    private void showConfirm(final int type, String status, final String timelineId) {
        // Type 1 gets the delete text; for type 2 a status of "3" gets the cancel-hide text and
        // any other status the hide text.
        String message = type == 1 ? getText(R.string.delete_timeline) :
                "3".equals(status) ? getText(R.string.yincang_timeline_cancel) :
                        getText(R.string.yincang_timeline);
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setConfirmBean(new DialogConfirmBean()
                .setBtnType(0)
                .setmContent(message)
                .setmOnClickBtn(new DialogClickListener() {
                    @Override
                    public void onClick(View v, int which) {
                        // Only button value 1 sends the request; any other value sends nothing.
                        if (which == 1) submitAction(type, timelineId);
                    }
                }));
        ProgressDialogUtil.show(dialog);
    }

    private void submitAction(final int type, final String timelineId) {
        // Captured before sending, so the response updates the item that was current when the
        // request went out.
        final ClassChatItemDataBean actedItem = currentItem;
        RequestParams params = new RequestParams();
        params.put("checkinid", checkinId);
        params.put("timelineid", timelineId);
        // Sent as "1" for delete or "2" for hide or unhide.
        params.put("type", String.valueOf(type));
        HttpManager.getInstance().requestServer3Get(
                R.string.teacher_timeline_delete,
                params,
                new HttpCallback() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        TimeLineDelParseBean bean = GsonUtil.fromJson(response, TimeLineDelParseBean.class);
                        // A null or unsuccessful bean leaves the item unchanged, with no toast and
                        // no callback.
                        if (bean != null && bean.isSuccess()) {
                            String status = bean.status;
                            if (actedItem != null) {
                                actedItem.status = status;
                            }
                            String tip = null;
                            // "3" and "1" each show their own tip and run the hidden callback, and
                            // "0" runs the normal callback. Any other status still replaces the
                            // item's status but shows only the try-later toast.
                            if ("3".equals(status)) {
                                tip = getText(R.string.chatdetail_tip4);
                                if (hiddenCallback != null) hiddenCallback.run();
                            } else if ("1".equals(status)) {
                                tip = getText(R.string.chatdetail_tip_yincangcancel);
                                if (hiddenCallback != null) hiddenCallback.run();
                            } else if ("0".equals(status)) {
                                tip = getText(R.string.chatdetail_tip3);
                                if (normalCallback != null) normalCallback.run();
                            }
                            if (tip != null) ToastUtils.showToast(tip);
                            else ToastUtils.showToastRes(R.string.classdetail_try_later);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        // On failure only a toast is shown; the item keeps its old status.
                        ToastUtils.showToastRes(R.string.classdetail_try_later);
                    }
                });
    }
}
