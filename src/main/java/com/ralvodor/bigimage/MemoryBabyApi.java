/*
 * Sends lifetime-memory requests for BigImagePresenter and routes the replies back to it. Delete
 * and add-picture calls share one ApiResponseHandler, which tells them apart by actionId, the
 * string resource id passed to requestServer3Get. It parses the JSON and calls the presenter only
 * when errcode is 0. Uploads use their own callback. Every response path in ApiResponseHandler
 * dismisses the progress dialog.
 */
package com.ralvodor.bigimage;

import com.ralvodor.http.DownloadCallback;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.MemoryBabyDeleteParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;

import java.io.File;

public class MemoryBabyApi {

	/**
	 * One shared instance serves both request types; the switch on actionId keeps their replies
	 * apart.
	 */
	private HttpCallback callback = new ApiResponseHandler();

	BigImagePresenter host;

	public MemoryBabyApi(BigImagePresenter host) {
		this.host = host;
	}

	public void deleteMemory(String activityId) {
		RequestParams params = new RequestParams();
		params.put("id", activityId);
		HttpManager.getInstance().requestServer3Get(R.string.teacher_lifetime_delete, params, callback);
	}
	
	/**
	 * On success the presenter gets the File passed in here, not the filePath from the callback; a
	 * failure reports code 3 to the presenter.
	 */
	public void uploadFile(String url,final File file){
		HttpManager.getInstance().uploadFile(url, file, new DownloadCallback() {
			
			@Override
			public void onProgress(int actionId, float progress, long total) {
				LogUtil.i(String.format("action=%s,process=%s,filesize=%s", actionId,progress,total));
			}
			
			@Override
			public void onSuccess(int actionId, String filePath) {
				host.openSavedFile(file);
			}
			
			@Override
			public void onFailure(int actionId, Throwable t) {
				host.onDownloadFailed(3);
			}
		});
	}

	public void addLifetimePic(int width, int height, String url, String rid, String rtype) {
		RequestParams params = new RequestParams();
		params.put("url", url);
		params.put("rid", rid);
		params.put("rtype", rtype);
		params.put("width", width);
		params.put("height", height);
		HttpManager.getInstance().requestServer3Get(R.string.teacher_lifetime_pic_add, params, callback);
	}

	/**
	 * 回调
	 * 
	 */
	private class ApiResponseHandler extends HttpCallback {

		@Override
		public void onSuccess(int actionId, String result) {
			switch (actionId) {
			case R.string.teacher_lifetime_delete:
				MemoryBabyDeleteParseBean bean = GsonUtil.fromJson(result, MemoryBabyDeleteParseBean.class);
				// A reply that does not parse, or has a non-zero errcode, is dropped without
				// telling the presenter.
				if (bean == null) {
					break;
				}
				if (bean.errcode == 0) {
					host.handleDeleteResponse(bean);
				}
				break;
			case R.string.teacher_lifetime_pic_add:
				BaseBean raw = GsonUtil.fromJson(result, BaseBean.class);
				if(raw!=null&&raw.errcode==0){
					host.addLifetimePic();
				}
				break;
			}
			// Runs after every success, whatever the action or errcode.
			ProgressDialogUtil.dismiss();
		}

		@Override
		public void onFailure(int actionId, Throwable e) {
			ProgressDialogUtil.dismiss();
		}
	}
}
