/*
 * Receives the stages of a free-call history request through separate start, history-loaded,
 * result and finish notifications.
 */
package com.ralvodor.module.freecall.history;

import com.ralvodor.bean.FreeCallHistoryBean;
import com.ralvodor.parseBean.base.BaseBean;

/**
 * 回调
 * 
 */
public interface FreeCallCallback {

	/**
	 * 开始
	 */
	void onStarted();

	void onHistoryLoaded(FreeCallHistoryBean bean);

	void onResultReceived(BaseBean bean);

	/**
	 * 结束
	 */
	void onFinished();
}
