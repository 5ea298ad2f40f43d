/*
 * Loading-view contract for the free-call contact screen, which takes toast messages, an update
 * signal, the full and recent contact lists, and the remaining call count.
 */
package com.ralvodor.module.freecall.view;

import com.ralvodor.bean.FreeCallContactBean;
import com.ralvodor.mvp_base.LoadingView;

import java.util.List;

public interface FreeCallContactView extends LoadingView {

	void showToast(String msg);

	void showToast(int resId);

	void setUpdateView();

	void setContactList(List<FreeCallContactBean> list, List<FreeCallContactBean> recentList);

	void setRemainTimes(int remainTimes);

}
