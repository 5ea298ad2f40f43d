/*
 * Holds the three interfaces that split the baby memory screen into model, presenter and view.
 * BabyMemoryPresenter implements IBabyMemoryPresenter: it builds a request, sends it through a
 * BabyMemoryRequestCallback, and reports the parsed result by calling back into a BabyMemoryView.
 */
package com.ralvodor.teacher.activity.common.babymemory;

import com.ralvodor.bean.BabyMemoryBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.LifeListParseBean;
import com.ralvodor.parseBean.MemoryBabyDeleteParseBean;
import com.ralvodor.teacher.adapter.BabyMemoryAdapter;

import java.util.ArrayList;

public class BabyMemoryInter {

	/**
	 * SharedPrefs key under which the presenter stores its delete-mode flag, so the flag outlasts
	 * a single presenter instance.
	 */
	public static final String KEY_BABY_MEMORY_DELETE = "BabyMemoryDelete";
	/**Model**/
	public interface BabyMemoryRequestCallback{
		/**
		 * The presenter passes the same handler for every load, so all responses come back to one
		 * callback.
		 */
		void request(RequestParams params, HttpCallback handler);
	}
	
	/**Presenter**/
	public interface IBabyMemoryPresenter{
		/**
		 * isRefresh is kept by the presenter; when it is true, the next successful response
		 * replaces the list instead of appending to it.
		 */
		void loadList(boolean isShowDialog , boolean isRefresh);
		boolean isRefreshing();
		boolean isListEmpty();
		void resetLastTime();
		void setDeleteMode(boolean isDelete);
		void onEvent(MemoryBabyDeleteParseBean bean);
		BabyMemoryAdapter createAdapter();
	}
	
	/**View**/
	public interface BabyMemoryView{
		void resetEmptyView();
		void adjustHeaderView();
		void updateAdaterBean(LifeListParseBean lifeListBean);
		void judgeLoadMore();
		void setNoMoreDataStatus();
		void setPullLoadEnable(boolean isEnble, boolean isScrollLoad);
		void setPullLoadEnable(boolean isEnble);
		void refreshList(LifeListParseBean lifeListBean, ArrayList<BabyMemoryBean> memoryList);
		void stopLoadMore();
		void stopRefresh();
		void showEmptyView(boolean show);
		void updateList(ArrayList<BabyMemoryBean> memoryList);
	}
	
}
