/*
 * Shows a paged list of past free-call contacts, requested from the presenter pageSize rows at a
 * time and appended as each page arrives. Tapping a row opens the call screen when both the user's
 * stored mobile and the row's mobile pass ViewUtils.isMobile. Long-pressing asks for confirmation
 * and then asks the presenter to delete that record. contactList is shared by the adapter and the
 * load-more offset, so its size is also where the next page starts. The contact being deleted is
 * held in a field between the delete request and the success callback, which drops that row and
 * switches to the empty view if needed.
 */
package com.ralvodor.module.freecall.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.FreeCallContactBean;
import com.ralvodor.bean.FreeCallHistoryBean;
import com.ralvodor.module.freecall.adapter.FreeCallFriendAdapter;
import com.ralvodor.module.freecall.presenter.FreeCallRecordPresenter;
import com.ralvodor.module.freecall.view.FreeCallHistoryView;
import com.ralvodor.mvp_base.BaseMvpActivity;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import app.data.prefs.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 免费电话通话记录
 *
 */
public class FreeCallHistoryActivity extends BaseMvpActivity<FreeCallHistoryView, FreeCallRecordPresenter>
        implements View.OnLongClickListener, FreeCallHistoryView {
    /**
     * Rows per request; the next page starts at contactList.size(), so with 10 per page the second
     * request starts at offset 10.
     */
    private final int pageSize = 10;
    /**
     * Backing list handed to the adapter in setupListView and changed in place (addAll, remove),
     * so notifyDataSetChanged picks up changes without rebuilding the adapter.
     */
    private List<FreeCallContactBean> contactList = new ArrayList<FreeCallContactBean>();
    private View naviLeftButton;
    private TextView titleText;
    private RefreshListView historyListView;
    private FreeCallFriendAdapter historyAdapter;
    /**
     * Total reported with each page; compared with contactList.size() to tell the list when
     * everything is loaded.
     */
    private int totalCount = 0;
    private AlertDialog deleteDialog;
    private DialogConfirmBean deleteDialogBean;
    private DeleteItemClickListener deleteListener;
    private TextView noHistoryText;
    /**
     * Contact whose delete is pending; set in deleteContact and read in onDeleteItemSucess to know
     * which row to drop.
     */
    private FreeCallContactBean selectedContact;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_free_call_history);
    }

    @Override
    protected void findViewById() {
        this.naviLeftButton = findViewById(com.ralvodor.wallet.R.id.navi_bar_leftbtn);
        this.naviLeftButton.setVisibility(View.VISIBLE);

        this.titleText = (TextView)findViewById(com.ralvodor.wallet.R.id.title_bar_center_text);
        this.titleText.setText(R.string.freecall_history_title);

        this.historyListView = (RefreshListView)findViewById(R.id.lv_freecall_history);

        this.noHistoryText = (TextView)findViewById(R.id.tv_no_history);

        View topLayout = findViewById(com.ralvodor.wallet.R.id.rel_top);
        AppUtils.bindTopBar(topLayout, historyListView);
    }

    /**
     * Shows the no-history text instead of the list when the adapter has no rows, and the list
     * otherwise; needs historyAdapter to exist, so it is only valid after setupListView.
     */
    private void updateEmptyView(){
        if(historyAdapter.getCount() == 0){
            historyListView.setVisibility(View.GONE);
            noHistoryText.setVisibility(View.VISIBLE);
        }else{
            historyListView.setVisibility(View.VISIBLE);
            noHistoryText.setVisibility(View.GONE);
        }
    }


    @Override
    protected void setListener() {
        naviLeftButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        // The adapter is built before the first page is requested, because result callbacks notify
        // it and updateEmptyView reads its count.
        setupListView();
        mPresenter.loadRecords(this, 0, pageSize, false);
    }

    private void setupListView() {
        // onClick and onLongClick below read the row's bean from the view tag keyed R.id.rel_item,
        // so row views handed to these listeners must carry that tag.
        historyAdapter = new FreeCallFriendAdapter(this, contactList, this, this);
        historyListView.setRefreshEnable(false);
        historyListView.setLoadMoreEnable(true);
        // Kept hidden until a page with rows arrives; setHistoryListData makes it visible.
        historyListView.setVisibility(View.GONE);
        historyListView.setAdapter(historyAdapter);

        historyListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                if (contactList != null) {
                    // Offset is the current row count: after two pages of 10 the request starts at
                    // 20.
                    mPresenter.loadRecords(FreeCallHistoryActivity.this,contactList.size(), pageSize, false);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.ralvodor.wallet.R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.rel_item:
                FreeCallContactBean item = (FreeCallContactBean)v.getTag(R.id.rel_item);
                LogUtil.d("ciick item:" + item);
                // Empty when no mobile is stored, which fails the check and shows the user-mobile
                // toast instead of opening the call.
                String mobile = SharedPrefs.getString("mobile","");
                if(ViewUtils.isMobile(mobile)) {
                    if(ViewUtils.isMobile(item.mobile)) {
                        Intent intent = new Intent();
                        intent.putExtra("FREE_CALL_ACTION", item);
                        intent.setClass(this, FreeCallActivity.class);
                        IntentUtils.startActivity(this, intent);
                    }else{
                        ToastUtils.showToast(R.string.freecall_illegal_mobile);
                    }
                }else{
                    ToastUtils.showToast(R.string.freecall_illegal_user_mobile);
                }

                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.rel_item:
                FreeCallContactBean item = (FreeCallContactBean)v.getTag(R.id.rel_item);
                LogUtil.d("ciick long item:" + item);
                showDeleteDialog(item);
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
        }
        return false;
    }

    /**
     * The dialog bean and listener are created on first use and reused; each long press only swaps
     * the target, so the confirm button always acts on the most recently long-pressed row.
     */
    private void showDeleteDialog(FreeCallContactBean item) {
        if (deleteDialogBean == null) {
            deleteDialogBean = new DialogConfirmBean();
            deleteDialogBean.mContent = getString(R.string.freecall_history_delete);
            deleteListener = new DeleteItemClickListener();
            deleteDialogBean.mOnClickBtn = deleteListener;
        }
        deleteListener.contact = item;
        showDialogConfirm(deleteDialogBean);
    }

    @Override
    public void refresh(Object... args) {

    }

    @Override
    public void setReTryView() {

    }

    @Override
    public void showLoadingView() {

    }

    @Override
    public void stopLoadingView() {

    }

    private class DeleteItemClickListener extends DialogClickListener {
        public FreeCallContactBean contact;

        @Override
        public void onClick(View v, int which) {
            switch (which) {
                // Button index 1 is treated as confirm; any other index closes without deleting.
                case 1:
                    FreeCallHistoryActivity.this.deleteContact(contact);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 删除联系人 同步后台
     */
    private void deleteContact(FreeCallContactBean item) {
        this.selectedContact = item;
        mPresenter.deleteRecord(this, item.mobile);
    }

    @Override
    public FreeCallRecordPresenter initPresenter() {
        return new FreeCallRecordPresenter();
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    public void showToast(int stringId) {
        ToastUtils.showToast(stringId);
    }

    @Override
    public void setHistoryListData(FreeCallHistoryBean response) {
        // A total of zero means no history at all, so the empty view is shown and the list is left
        // as is.
        if (response.total == 0) {
            updateEmptyView();
            return;
        }

        this.totalCount = response.total;
        if (response.records != null) {
            contactList.addAll(response.records);
            if (historyAdapter != null) {
                historyAdapter.notifyDataSetChanged();
                historyListView.setVisibility(View.VISIBLE);
            }

            if (historyAdapter != null) {
                // Turns off load-more once every row is in: with total 23, after pages of 10, 10
                // and 3 the size is 23 and the list is marked all loaded.
                historyListView.setAllLoaded((totalCount == contactList.size()) ? true : false);
            }
        }
    }

    @Override
    public void onDeleteItemSucess() {
        // A success callback with no delete started is ignored.
        if(selectedContact != null) {
            // List.remove uses equals, and the bean came from the row's tag, so the row that was
            // long-pressed is the one removed.
            contactList.remove(selectedContact);
            ToastUtils.showToast(R.string.chatdetail_tip3);
            historyAdapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }
}
