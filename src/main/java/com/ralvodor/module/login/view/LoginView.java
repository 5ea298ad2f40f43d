/*
 * Methods a login screen provides to LoginPresenter: dialogs, wrong-password and unknown-user
 * reports, soft keyboard control, the graphic code image, code results and login success. The
 * loading methods such as stopLoadingView come from LoadingView.
 */
package com.ralvodor.module.login.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralvodor.mvp_base.LoadingView;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.manager_app.bean.ManagerEventBean;

public interface LoginView extends LoadingView {

    void showDialogConfirm(DialogConfirmBean dialog);

    void onLoginSuccess(Context context, ManagerEventBean event, String mobile, String stateCode, boolean needLoadConversations);

    /***
     * 账号或密码不正确
     */
    void onAccountOrPwdError();

    /*** 用户不存在 */
    void onUserIsNotExist();

    void showSoftInput(int point);

    void hideSoftInput();

    void setCpwd(String cpwd);

    void setGraphCode(Bitmap bitmap);

    void onGetVerifyCodeSuccess();

    void onSwicherSelected(int pos);
    void showDialog(String message, int point);

    void onGraphCodeInvalid();

    void onCheckVcodeSucess();
}
