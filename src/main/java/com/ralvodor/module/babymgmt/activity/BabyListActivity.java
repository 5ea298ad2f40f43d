/*
 * Shows the babies of one class as a list and lets a teacher open a baby's details or start adding
 * babies and inviting parents. processBiz reads the class, kindergarten and check-in ids from the
 * launching intent and looks up kidType in KindergartenDataManager. It then creates the
 * BabyListPresenter and calls onRefresh. The presenter answers through showList or showFailed, and
 * showList switches between the list and a lazily inflated empty view. FlushBabyEvent and
 * ChangeEvent handlers call onRefresh again, so changes made in other screens reload the list.
 */
package com.ralvodor.module.babymgmt.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.adapter.ActivityLauncher;
import com.ralvodor.adapter.BaseViewHolder;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.BabyBean;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.ChangeEvent;
import com.ralvodor.event.FlushBabyEvent;
import com.ralvodor.fragment.tab1.KindergartenDataManager;
import com.ralvodor.module.babymgmt.activity.multisel.MultiSelectActivity;
import com.ralvodor.module.babymgmt.contract.BabyContracts;
import com.ralvodor.module.babymgmt.presenter.BabyListPresenter;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.InviteV4Activity;
import com.ralvodor.teacher.activity.base.FrameListActivity;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.dialog.ListDialog;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

public class BabyListActivity extends FrameListActivity implements BabyContracts.BabyView {

	/**
	 * Null until the list first comes back empty; setErrorMessage then inflates it once and only
	 * toggles its visibility afterwards.
	 */
	private View emptyView;
	private String classId;
	private String kindergartenId;
	/**
	 * Not used here except to pass it on to BabyInfoActivity.
	 */
	private String checkinId;
	/**
	 * Created in processBiz; onRefresh and the retry handler both use it, so neither may run
	 * before processBiz.
	 */
	protected BabyListPresenter presenter;



	@Override
	protected ActivityLauncher createListAdapter() {
		// The adapter starts with no data; showList supplies the rows through setData.
		return new ActivityLauncher<BabyViewHolder,BabyBean.InfoBean>(BabyListActivity.this, null) {
			@Override
			public BabyViewHolder createHolder(View convertView) {
				return new BabyViewHolder(convertView);
			}

			@Override
			public void bindHolder(final int position, View baseView, BabyViewHolder holder, final BabyBean.InfoBean item) {

				ImageLoadHelper.loadHead(getContext(), (Object) item.photo, holder.avatarView);
				holder.nickView.setText(item.nick);
				holder.statusView.setText(getString(R.string.babymgmt_have_add_parents, item.pcount));
				// The listener is set on every bind because rows are recycled; the closure
				// captures this row's item, so a reused view still opens the right baby.
				baseView.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						// Besides the ids, the photo, nick and parent list are passed along, with
						// the parents under MultiSelectActivity.INTENT_MULTI_BEAN.
						IntentUtils.startActivity(getContext(),new Intent(getContext(), BabyInfoActivity.class)
								.putExtra("classid", classId)
								.putExtra("kindergartenid",  kindergartenId)
								.putExtra("babymgmt_baby_id", item.babyid)
								.putExtra("checkinid", checkinId)
								.putExtra("baby_photo",item.photo)
								.putExtra("baby_nick",item.nick)
								.putParcelableArrayListExtra(MultiSelectActivity.INTENT_MULTI_BEAN, item.parents)
						);
					}
				});
			}

			@Override public int getLayoutId() {
				return R.layout.item_babymgmt_baby_list;
			}
		};
	}

	/**
	 * Stays 0 unless the kindergarten id has an entry in the cloud-school map. A value of 1 hides
	 * the add actions and switches the empty-list text.
	 */
	int kidType;


	/**
	 * 获取右侧按钮点击监听器，列表为空时不显示
	 */
	@Override
	protected View.OnClickListener getRightClickListener() {
		// Evaluated against the adapter's current count: with no adapter or no rows the right
		// button gets no listener. When kidType is 1 the listener does nothing.
		return adapter!=null && adapter.getCount()!=0 ? new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (kidType==1){
					return;
				}
				showAddOptions();
			}
		} : null;
	}

	/**
	 * Other screens, such as the baby edit and parent removal screens, post this event after a
	 * change; the list reloads only if shouldRefresh agrees.
	 */
	public void onEvent(FlushBabyEvent flushBabyEvent) {
		if (flushBabyEvent.shouldRefresh()) {
			onRefresh();
		}
	}

	public void onEvent(ChangeEvent changeEvent) {
		onRefresh();
	}

	@Override
	protected void onRefresh() {
		// Requests the class's baby list through the presenter; the answer arrives at showList or
		// showFailed.
		presenter.addBaby(classId, kindergartenId);
	}

	@Override
	protected void onLoadMore() {

	}

	@Override
	protected void findViewById() {

		rootLayout.setBackgroundColor(getColorById(com.ralvodor.wallet.R.color.white));
		rootLayout.titleView.setText(R.string.babymgmt_baby);

		// Pull-to-refresh and paging are both off, which is why onLoadMore is empty; reloads come
		// only from events, retry or processBiz.
		setPullRefreshEnabled(false);
		setLoadMoreEnabled(false);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processBiz() {

		classId = getIntent().getStringExtra("classid");
		// Read from the "kid" extra, but forwarded to other screens under "kindergartenid".
		kindergartenId = getIntent().getStringExtra("kid");
		checkinId = getIntent().getStringExtra("checkinid");

		if (!TextUtils.isEmpty(kindergartenId)){
			// The map is keyed by the parsed kindergarten id; a null result leaves kidType at 0.
			Integer cloudSchoolType = KindergartenDataManager.kindergartenCloudSchools.get(ColorUtils.parseInt(kindergartenId));
			if (cloudSchoolType!=null){
				kidType=cloudSchoolType;
			}
		}

		if (kidType==1){
			rootLayout.rightTextView.setText("");
		}else {
			setRightTextRes(R.string.babymgmt_add_manage);
		}

		// The loading state covers the screen until the first presenter callback replaces it.
		rootLayout.showLoading();

		presenter = new BabyListPresenter(this);
		onRefresh();
	}

	/**
	 * 错误提示
	 */
	@Override
	protected void setErrorMessage(String error) {
		// 隐藏列表
		initTitleBar();
		// Hides the list so that the empty view added below takes the screen.
		listView.setVisibility(View.GONE);

		if (emptyView == null) {
			// Inflated and added full-size only on the first call. kidType is already set in
			// processBiz before any response, so it is safe to read here.
			emptyView = View.inflate(this, R.layout.activity_babylist_empty, null);
			rootLayout.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Both buttons route to this activity's onClick, which runs the same actions as the
			// add dialog.
			ViewHelper.of(emptyView).setClickListener(R.id.btn_phone, this).setClickListener(R.id.btn_weixin, this);
			if (kidType == 1) {
				((TextView) emptyView.findViewById(com.ralvodor.wallet.R.id.tv_empty)).setText(R.string.activity_babylist_school_empty);
				emptyView.findViewById(R.id.btn_phone).setVisibility(View.GONE);
				emptyView.findViewById(R.id.btn_weixin).setVisibility(View.GONE);
			}
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}


	private void showAddOptions() {
		final ListDialog dialog = new ListDialog(BabyListActivity.this);

		// Order matters only for display; the click handler matches by label text, not by index.
		final ArrayList items = new ArrayList(); // 手机注册,微信注册
		items.add(getString(R.string.add_parent_by_phone));
		items.add(getString(R.string.add_parent_by_weixin));
		dialog.setItems(items);

		dialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// A negative position gives an empty label, which matches neither option, so
				// nothing opens.
				String label = position < 0 ? "" : (String) items.get(position);
				if (getString(R.string.add_parent_by_phone).equals(label)) {
					openAddBaby();
				}
				else if (getString(R.string.add_parent_by_weixin).equals(label)) {
					openInviteParent();
				}
			}
		});
		ProgressDialogUtil.show(dialog);
	}

	private void openAddBaby() {
		IntentUtils.startActivity(this,
				new Intent(BabyListActivity.this, AddBabyActivity.class)
						.putExtra("classid", classId)
						.putExtra("kindergartenid", kindergartenId)); // 学校ID
		UmengUtils.onEvent(BabyListActivity.this, getString(R.string.event_kid_addkid));
	}

	private void openInviteParent() {
		UmengUtils.track(this, R.string.event_inviteparent);

		// Forwards TYPE_INT_KEY (default 0) and kindergartennametemp from this activity's own
		// intent unchanged.
		startActivity(new Intent(this, InviteV4Activity.class)
				.putExtra("kindergartenid", kindergartenId)
				.putExtra("classid", classId)
				.putExtra(AppConstants.TYPE_INT_KEY, getIntent().getIntExtra(AppConstants.TYPE_INT_KEY, 0))
				.putExtra("kindergartennametemp", getIntent().getStringExtra("kindergartennametemp")));
	}



	/**
	 * 正常加载完成状态
	 */
	@Override
	protected void showLoadingView() {
		//  展示列表,隐藏提示
		initTitleBar();
		// Reverses setErrorMessage; the empty view is hidden only if it was ever inflated.
		listView.setVisibility(View.VISIBLE);
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Empty-view buttons: btn_phone opens the add-baby screen and btn_weixin opens the parent
		// invite.
		int i=v.getId();
		if(i==R.id.btn_phone) { // 手机号添加宝宝
			openAddBaby();
		}
		else if(i==R.id.btn_weixin) { // 微信邀请
			openInviteParent();
		}
	}

	/**
	 * 宝宝列表回调
	 */
	@Override
	public void showList(BabyBean bean) {
		// setData runs even for an empty list, so getCount stays in step with what the presenter
		// returned.
		showErrorView();
		final List<BabyBean.InfoBean> infos = bean.info;
		adapter.setData(infos);
		if (ClickGuard.isEmpty(infos)) {
			// 显示空白提示
			setErrorMessage(getString(R.string.babymgmt_baby_list_empty));
		} else {
			// 隐藏空白提示
			showLoadingView();
		}
	}
	/**
	 * 网络请求错误
	 */
	@Override
	public void showFailed() {
		//错误提示
		initTitleBar();
		// Retry shows the loading state again and reissues the same list request.
		rootLayout.showFailed(new CusRelativeLayout.OnRetryListener() {
			@Override
			public void onRetry() {
				rootLayout.showLoading();
				presenter.addBaby(classId, kindergartenId);
			}
		});
	}

	@Override
	public void refresh(Object... o) {}

	/**ViewHolder*/
	class BabyViewHolder extends BaseViewHolder {
		// 头像,名称,家长数量
		RoundedCornerImageView avatarView;
		TextView nickView ;
		TextView statusView ;
		public BabyViewHolder(View v) {
			// The avatar and name views come from the wallet module's R, while the status view
			// comes from the teacher module's R.
			avatarView=(RoundedCornerImageView )v.findViewById(com.ralvodor.wallet.R.id.iv_avater);
			nickView=(TextView )v.findViewById(com.ralvodor.wallet.R.id.tv_name);
			statusView=(TextView )v.findViewById(R.id.tv_status);
		}
	}


}
