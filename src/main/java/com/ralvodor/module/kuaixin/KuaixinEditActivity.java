package com.ralvodor.module.kuaixin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.bean.KuaixinPublishBean;
import com.ralvodor.bean.PublishSuccessParseBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.parseBean.KuaixinTemplateParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.ToastUtils;

import java.util.List;

/**
 * 编辑快信: the quick-letter edit screen. Callers hand it the letter being written under
 * EXTRA_PUBLISHBEAN; KuaixinEditPresenter reads it back from the intent. The list's first row is
 * the label of the classes the letter goes to (a tap picks them); the letter's rows follow.
 */
public class KuaixinEditActivity extends Activity implements KuaixinEditContract.View2, View.OnClickListener,
		StageSelectAdapter.OnStageSelectListener {

	public static final String EXTRA_PUBLISHBEAN = "EXTRA_PUBLISHBEAN";
	private static final int TYPE_CLASS_LABEL = -100;

	private KuaixinEditAdapter adapter;
	private StageSelectAdapter stageAdapter;
	private KuaixinEditContract.Presenter presenter;
	private TextView classLabel;
	private RecyclerView stageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kuaixin_edit_activity);
		classLabel = new TextView(this);
		classLabel.setOnClickListener(this);
		adapter = new KuaixinEditAdapter(this) {
			@Override
			public int getItemCount() {
				return super.getItemCount() + 1;
			}

			@Override
			public int getItemViewType(int position) {
				return position == 0 ? TYPE_CLASS_LABEL : super.getItemViewType(position - 1);
			}

			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				return viewType == TYPE_CLASS_LABEL ? new RecyclerView.ViewHolder(classLabel) {
				} : super.onCreateViewHolder(parent, viewType);
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
				if (position > 0) {
					super.onBindViewHolder(holder, position - 1);
				}
			}
		};
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
		stageAdapter = new StageSelectAdapter(this);
		stageAdapter.setExtras(this);
		stageList = (RecyclerView) findViewById(R.id.rv_stage);
		stageList.setLayoutManager(new LinearLayoutManager(this));
		stageList.setAdapter(stageAdapter);
		findViewById(R.id.navi_left_cancel).setOnClickListener(this);
		findViewById(R.id.btn_commit).setOnClickListener(this);
		presenter = new KuaixinEditPresenter(this, getIntent());
	}

	@Override
	public void onClick(View v) {
		if (v == classLabel) {
			presenter.selectClasses();
		} else if (v.getId() == R.id.navi_left_cancel) {
			presenter.cancel();
		} else if (v.getId() == R.id.btn_commit) {
			presenter.submit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		presenter.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStageSelected(KuaixinTemplateParseBean.StagesBean stagesBean) {
		stageList.setVisibility(View.GONE);
		presenter.onStageSelected(stagesBean);
	}

	@Override
	public void closeView() {
		finish();
	}

	@Override
	public void showStages(List<KuaixinTemplateParseBean.StagesBean> stages) {
		stageAdapter.clearData();
		stageAdapter.addData(stages);
		stageAdapter.notifyDataSetChanged();
		stageList.setVisibility(View.VISIBLE);
	}

	@Override
	public void showProgress(int progress) {
		ToastUtils.show(this, progress);
	}

	@Override
	public void showTemplate(KuaixinTemplateParseBean.TemplatesBean template) {
		// A template carries nothing of its own to show; its stages are offered by showStages.
	}

	@Override
	public void showContent() {
	}

	@Override
	public void showEmpty() {
	}

	@Override
	public void showError(String error) {
		ToastUtils.show(this, error);
	}

	@Override
	public void showEditData(KuaixinTemplateParseBean parseBean, KuaixinPublishBean publishBean) {
	}

	@Override
	public KuaixinEditAdapter getAdapter() {
		return adapter;
	}

	@Override
	public android.content.Context getContext() {
		return this;
	}

	@Override
	public void hideProgress() {
		ProgressDialogUtil.dismiss();
	}

	@Override
	public void showToast(String toast) {
		ToastUtils.show(this, toast);
	}

	@Override
	public void showUploadPending() {
		ToastUtils.show(this, R.string.kuaixin_edit_upload_pending);
	}

	@Override
	public void openImagePicker() {
		startActivityForResult(new Intent(this, MediaSelectActivity.class).putExtra("select_mode", 0)
				.putExtra("select_image_max", 50), KuaixinEditPresenter.REQUEST_ADD_ARTICLE);
	}

	@Override
	public void openVideoPicker() {
		startActivityForResult(new Intent(this, MediaSelectActivity.class).putExtra("select_mode", 1),
				KuaixinEditPresenter.REQUEST_ADD_EXERCISE);
	}

	@Override
	public void editContent(String content) {
		final EditText input = new EditText(this);
		input.setText(content);
		new AlertDialog.Builder(this).setView(input).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				presenter.onActivityResult(KuaixinEditPresenter.REQUEST_ADD_PHOTO, RESULT_OK,
						new Intent().putExtra(KuaixinEditPresenter.EXTRA_CONTENT, input.getText().toString()));
			}
		}).setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	public void showClassName(String className) {
		classLabel.setText(className);
	}

	/**
	 * The letter goes out as one post to its classes (teacher_timelineadds: kid, checkinids, the
	 * letter's rows as content); the post's id is the letter's timelineId on the share screen.
	 */
	@Override
	public void publish(KuaixinTemplateParseBean template, final KuaixinPublishBean publishBean) {
		RequestParams params = new RequestParams();
		params.put("kid", publishBean.kid);
		params.put("checkinids", publishBean.checkinIds);
		params.put("content", publishBean.content);
		RequestManager.getInstance().post(R.string.teacher_timelineadds, params, new HttpCallback() {
			@Override
			public void onSuccess(int action, String response) {
				PublishSuccessParseBean result = GsonUtil.fromJson(response, PublishSuccessParseBean.class);
				if (result == null || result.errcode != 0) {
					showError(result == null ? getString(R.string.publish_servererror) : result.errmsg);
					return;
				}
				publishBean.timelineId = result.uniqueId;
				publishBean.sharePath = publishBean.cover;
				startActivity(new Intent(KuaixinEditActivity.this, KuaixinShareActivity.class)
						.putExtra("KuaixinPublishBean", publishBean));
				finish();
			}
		});
	}
}
