/*
 * Lets a teacher tick parents of a baby and remove them from the server. It builds on
 * MultiSelectActivity and supplies the row adapter over MultiSelectBean-wrapped parents, a delete
 * action in the title bar, and the title; the inherited collectSelected gathers the ticked
 * parents. Delete runs confirmRemove, which shows a ConfirmDialog. Confirming calls removeParents,
 * which joins the member ids and picks the single or batch endpoint. On success it shows a toast,
 * posts FlushBabyEvent and closes. finishWithSelection is overridden to do nothing.
 */
package com.ralvodor.module.babymgmt.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralvodor.adapter.ActivityLauncher;
import com.ralvodor.adapter.BaseViewHolder;
import com.ralvodor.bean.BabyParentBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.FlushBabyEvent;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.babymgmt.activity.multisel.MultiSelectActivity;
import com.ralvodor.module.babymgmt.activity.multisel.MultiSelectBean;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;

/**
 * 移除宝宝的家长
 *
 */
public class RmParentActivity extends MultiSelectActivity {


    @Override
    protected void findViewById() {
        super.findViewById();
        rootLayout.rightTextView.setTextColor(getColorById(R.color._FF560C));
        setRightTextRes(com.ralvodor.wallet.R.string.delete);

        // A blank 19.5dp header view adds spacing above the first parent row.
        View view = new View(this);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 19.5f)));
        listView.addHeaderView(view);
    }

    @Override
    protected View.OnClickListener getRightClickListener() {
        // Unlike the baby list, the delete action is always active; an empty selection is caught
        // in confirmRemove with a toast.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 删除选中的家长
                confirmRemove();
            }
        };
    }

    private void confirmRemove() {
        // The selection is taken once, before the dialog opens, and the confirm callback uses that
        // snapshot.
        final ArrayList<BabyParentBean.InfoBean> selected = collectSelected(adapter.getData());
        if (ClickGuard.isEmpty(selected)) {
            ToastUtils.show(R.string.babymgmt_manage_rm_parent_empty);
            return;
        }

        DialogConfirmBean mDialogConfirmBean = new DialogConfirmBean();
        mDialogConfirmBean.mTitle = getString(R.string.babymgmt_remove_parent_info);
        mDialogConfirmBean.mContent = getString(R.string.babymgmt_remove_parent_info_tips);
        mDialogConfirmBean.mOnClickBtn = new DialogClickListener() {
            @Override
            public void onClick(View view, int flag) {
                // Only flag 1 starts the removal; any other flag just closes the dialog.
                if (flag == 1) {
                    removeParents(selected);
                }
            }
        };
        mDialogConfirm = new ConfirmDialog(this);
        mDialogConfirm.setConfirmBean(mDialogConfirmBean);
        mDialogConfirm.show();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.babymgmt_manage_remove_parent);
    }

    @Override
    protected ActivityLauncher createAdapter() {
        return new ActivityLauncher<ParentViewHolder, MultiSelectBean<BabyParentBean.InfoBean>>(this, null) {
            /* 创建ViewHolder,并返回 */
            @Override
            public ParentViewHolder createHolder(View convertView) {
                return new ParentViewHolder(convertView);
            }

            /*ViewHolder绑定数据 */
            @Override
            public void bindHolder(int position, View baseView, final ParentViewHolder holder, final MultiSelectBean<BabyParentBean.InfoBean> item) {

                // The selected flag lives on the MultiSelectBean, not on the view, so it survives
                // row recycling; the bind below re-applies it to the checkbox.
                baseView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // 整条点击,选中/取消选中
                        item.setSelected(!item.isSelected());
                        holder.checkBox.setChecked(item.isSelected());
                    }
                });

                holder.checkBox.setChecked(item.isSelected());

                final BabyParentBean.InfoBean parent = item.getBean();

                ImageLoadHelper.loadHead(getContext(), (Object) parent.photo, holder.avatarView);
                holder.identifyView.setText(parent.title);
                holder.nameView.setText(getString(R.string.babymgmt_parent_info, parent.name, parent.mobile));
                // Logged-in parents show no status; others show their statusStr in the formatted
                // string.
                holder.statusView.setText(parent.isLogin() ? "" : getString(R.string.babymgmt_parents_count, parent.statusStr));
            }

            /* 获得layout */
            @Override
            public int getLayoutId() {
                return R.layout.item_babymgmt_baby_rm_parent;
            }

        };
    }


    /**
     * Hook that runs just before the removal request is built; empty here, and protected so a
     * subclass can fill it.
     */
    protected void onRemoveStart() {
    }


    /**
     * 删除选中的家长
     *
     * @param selectedParents 选中的家长
     */
    private void removeParents(ArrayList<BabyParentBean.InfoBean> selectedParents) {
        // Joins the member ids with commas, e.g. 12, 34 and 56 give "12,34,56"; count * 5 is only
        // the builder's starting capacity.
        final int count = selectedParents.size();
        final StringBuilder members = new StringBuilder(count * 5);
        for (int i = 0; i < count; i++) {
            members.append(selectedParents.get(i).memberid);

            if (i != count - 1) {
                members.append(",");
            }

        }

        onRemoveStart();

        final RequestParams params = new RequestParams();
        params.setShowProgress(true);
        // The ids come from this activity's own intent, so the caller must pass classid,
        // kindergartenid and babymgmt_baby_id; the baby id defaults to 0.
        params.put("classid", getIntent().getStringExtra("classid"));
        params.put("kid", getIntent().getStringExtra("kindergartenid"));
        params.put("babyid", getIntent().getIntExtra("babymgmt_baby_id", 0));
        // count is at least 1 here because confirmRemove rejects an empty selection. One parent
        // goes to removeParent as "memberid", several go to removeParents as "memberids".
        if (count == 1) {
            params.put("memberid", members.toString());
            HttpManager.getInstance().requestServer3Get(R.string.teacher_baby_removeParent, params, new HttpCallback()
            {

                @Override
                public void onSuccess(int status, String response) {
                    // Any onSuccess callback counts as removed; the response body is not read.
                    onRemoveSuccess();
                }

                @Override
                public void onFailure(int errCode, Throwable e) {
                }
            });

        } else {
            params.put("memberids", members.toString());
            HttpManager.getInstance().requestServer3Get(R.string.teacher_baby_removeParents, params, new HttpCallback()
            {

                @Override
                public void onSuccess(int status, String response) {
                    onRemoveSuccess();
                }

                @Override
                public void onFailure(int errCode, Throwable e) {
                }
            });
        }
    }

    private void onRemoveSuccess() {
        // The event is posted before finish so that list screens listening for it reload.
        ToastUtils.show(R.string.babymgmt_remove_parent_ok);
        EventBus.post(new FlushBabyEvent(3));
        finish();
    }

    @Override
    protected void finishWithSelection() {
    }

    public class ParentViewHolder extends BaseViewHolder {

        CheckBox checkBox;
        RoundedCornerImageView avatarView;
        TextView identifyView;
        TextView statusView;
        TextView nameView;


        public ParentViewHolder(View v) {

            // The checkbox and status ids come from the teacher module's R, the rest from the
            // wallet module's R.
            checkBox = (CheckBox) v.findViewById(R.id.check_btn);
            avatarView = (RoundedCornerImageView) v.findViewById(com.ralvodor.wallet.R.id.iv_avater);
            identifyView = (TextView) v.findViewById(com.ralvodor.wallet.R.id.tv_identify);
            statusView = (TextView) v.findViewById(R.id.tv_status);
            nameView = (TextView) v.findViewById(com.ralvodor.wallet.R.id.tv_name);
        }
    }
}
