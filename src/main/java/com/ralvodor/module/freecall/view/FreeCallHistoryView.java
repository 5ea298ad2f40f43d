/*
 * Loading-view contract for the free-call history screen, which shows toasts, receives history
 * data and learns when an item deletion succeeds.
 */
package com.ralvodor.module.freecall.view;

import com.ralvodor.bean.FreeCallHistoryBean;
import com.ralvodor.mvp_base.LoadingView;

public interface FreeCallHistoryView extends LoadingView {

	void showToast(String msg);

	void showToast(int resId);

	void setHistoryListData(FreeCallHistoryBean bean);

	void onDeleteItemSucess();

}
