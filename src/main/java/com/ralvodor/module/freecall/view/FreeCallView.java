/*
 * Loading-view contract for placing a free call, reporting request and cancel outcomes, failures,
 * a required update, exhausted free calls, errors, and whether the cancel button is enabled.
 */
package com.ralvodor.module.freecall.view;

import com.ralvodor.mvp_base.LoadingView;

public interface FreeCallView extends LoadingView {

	void showToast(String msg);

	void showToast(int resId);

	void showErrorMessage(String msg);

	void onRequestFreeCallSucess(String msg);

	void onCancelFreeCallSucess();

	void onCancelFreeCallFail();

	void onFreeCallFail();

	void onNeedUpdate(String msg);

	void onOutOfFreeCall(String msg);

	void setCancelButtonCliable(boolean enable);
}
