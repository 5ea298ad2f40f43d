/*
 * Sends four account requests through HttpManager: sign-in, get verification code, check
 * verification code and after-login. All four share a single callback and hand the parsed results
 * to a LoginView. Each request code is a string resource id, and LoginCallback switches on it to
 * choose the bean type and the view method to call. Three of the requests call setNeedLogin(false)
 * and send the stored deviceid, while loadAfterLogin sends no params.
 */
package com.ralvodor.module.login.presenter;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.module.login.contract.view.LoginView;
import com.ralvodor.parseBean.AfterLoginParseBean;
import com.ralvodor.parseBean.LoginParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import app.data.prefs.SharedPrefs;

// 登录presenter
public class LoginPresenter {

    /**
     * Set once in the constructor; every result and failure from LoginCallback is delivered here.
     */
    private LoginView view;

    public LoginPresenter(LoginView view) {
        this.view = view;
    }

    public void login(String mobile, String password) {
        RequestParams params = new RequestParams();
        params.setNeedLogin(false);
        params.put("mobile", mobile);// 手机号
        params.put("password", password);// 登录密码
        params.put("deviceid", SharedPrefs.getString("deviceid", ""));
        // The request code doubles as the endpoint resource, and LoginCallback matches on the same
        // id.
        HttpManager.getInstance().requestServer3Https(R.string.teacher_account_signin, params,
                callback);
    }

    public void loadAfterLogin() {
        // Passes null params, so unlike the other three it sends no deviceid and makes no
        // setNeedLogin(false) call.
        HttpManager.getInstance().requestServer3Https(R.string.teacher_member_afterLogin, null,
            callback);
    }

    public void verifyVcode(String mobile, String vcode) {
        RequestParams params = new RequestParams();
        params.setNeedLogin(false);
        params.put("mobile", mobile);// 手机号
        params.put("vcode", vcode);// 验证码
        params.put("deviceid", SharedPrefs.getString("deviceid", ""));
        HttpManager.getInstance().requestServer3Https(R.string.teacher_account_register_chkvcode, params,
            callback);
    }

    public void requestVcode(String mobile) {
        RequestParams params = new RequestParams();
        params.setNeedLogin(false);
        params.put("mobile", mobile);// 手机号
        params.put("deviceid", SharedPrefs.getString("deviceid", ""));
        HttpManager.getInstance().requestServer3Https(R.string.teacher_account_register_getvcode, params,
            callback);
    }

    /**
     * Field initializers run before the constructor body, so the callback exists before any
     * request method can be called.
     */
    private HttpCallback callback = new LoginCallback();

    class LoginCallback extends HttpCallback {

        @Override
        public void onSuccess(int requestCode, String responseData) {
            switch (requestCode) {
                case R.string.teacher_account_signin:
                    LoginParseBean login = GsonUtil.fromJson(responseData, LoginParseBean.class);
                    // The parsed bean reaches the view unchecked; deciding success from it is left
                    // to the view.
                    view.onLoginResult(login);
                    break;
                case R.string.teacher_account_register_getvcode:
                    BaseBean sendVcodeBean = GsonUtil.fromJson(responseData, BaseBean.class);
                    view.onSendVcodeResult(sendVcodeBean);
                    break;
                case R.string.teacher_account_register_chkvcode:
                    BaseBean checkVcodeBean = GsonUtil.fromJson(responseData, BaseBean.class);
                    view.onCheckVcodeResult(checkVcodeBean);
                    break;
                case R.string.teacher_member_afterLogin:
                    AfterLoginParseBean afterLogin = GsonUtil.fromJson(responseData, AfterLoginParseBean.class);
                    view.onAfterLoginResult(afterLogin);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailure(int requestCode, Throwable t) {
            // Sign-in passes the Throwable on, the two code requests report failure without
            // detail, after-login failure is reported as onRequestFinished, and any other code is
            // ignored.
            switch (requestCode) {
                case R.string.teacher_account_signin:
                    view.onLoginError(t);
                    break;
                case R.string.teacher_account_register_getvcode:
                    view.onSendVcodeFailure();
                    break;
                case R.string.teacher_account_register_chkvcode:
                    view.onCheckVcodeFailure();
                    break;
                case R.string.teacher_member_afterLogin:
                    view.onRequestFinished();
                    break;
                default:
                    break;
            }
        }
    }
}
