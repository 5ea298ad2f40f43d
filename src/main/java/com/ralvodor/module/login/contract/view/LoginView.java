package com.ralvodor.module.login.contract.view;

import com.ralvodor.parseBean.AfterLoginParseBean;
import com.ralvodor.parseBean.LoginParseBean;
import com.ralvodor.parseBean.base.BaseBean;

/**
 * What the sign-in model (presenter.LoginPresenter) reports back for its four requests:
 * teacher_account_signin, teacher_member_afterLogin and the two SMS code requests.
 */
public interface LoginView {

	void onLoginResult(LoginParseBean bean);

	void onLoginError(Throwable error);

	void onAfterLoginResult(AfterLoginParseBean bean);

	/** The follow-up request after sign-in failed: the request is over. */
	void onRequestFinished();

	void onSendVcodeResult(BaseBean bean);

	void onSendVcodeFailure();

	void onCheckVcodeResult(BaseBean bean);

	void onCheckVcodeFailure();
}
