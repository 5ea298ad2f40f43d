package com.ralvodor.teacher.activity;

import android.view.View;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;

import app.common.util.NetworkUtil;

/**
 * Removes the signed-in account on the server; once it is gone the app signs out.
 */
public class RemoveAccountActivity extends FrameBaseActivity {

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_remove_account);
	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void setListener() {
		findViewById(R.id.navi_bar_leftbtn).setOnClickListener(this);
		findViewById(R.id.btn_remove_account).setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
	}

	@Override
	protected void refresh(Object... params) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.navi_bar_leftbtn) {
			finish();
		} else if (v.getId() == R.id.btn_remove_account) {
			HttpManager.getInstance().requestServer3(R.string.teacher_account_remove, new RequestParams(), new RemoveCallback());
		}
	}

	private class RemoveCallback extends HttpCallback {

		@Override
		public void onSuccess(int action, String response) {
			BaseBean bean = GsonUtil.fromJson(response, BaseBean.class);
			if (bean == null || !bean.isSuccess()) {
				ToastUtils.show(bean == null ? getString(R.string.remove_account_failed) : bean.errmsg);
				return;
			}
			ToastUtils.show(R.string.remove_account_done);
			NetworkUtil.logout(RemoveAccountActivity.this);
		}

		@Override
		public void onFailure(int action, Throwable error) {
			ToastUtils.show(R.string.remove_account_failed);
		}
	}
}
