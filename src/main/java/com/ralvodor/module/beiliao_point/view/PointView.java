/*
 * Display contract filled by the points presenter: point totals, the product list, and toasts
 * given by resource id or by text.
 */
package com.ralvodor.module.beiliao_point.view;

import com.ralvodor.bean.RewardProductBean;
import com.ralvodor.mvp_base.LoadingView;

public interface PointView extends LoadingView {

    void setUserTotalPoint(int totalPoint);

    void setTodayPoint(int todayPoint);

    void setProductList(RewardProductBean bean);

    void showErrorToast(int resId);

    void showErrorToast(String msg);

}
