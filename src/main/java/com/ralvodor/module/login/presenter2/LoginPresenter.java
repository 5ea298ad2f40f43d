/*
 * Drives the login screen. It checks phone, password and code input with toasts. Login requests go
 * to a model object that is built with this presenter as its LoginContract.LoginCallback, and the
 * overridden callbacks turn each result into view calls. A successful login is kept in
 * loginResult: if it already carries imid and impwd the chat login starts at once, otherwise the
 * account is saved, loadUserInfo is requested, and onAfterLoginResult finishes the chat login with
 * the credentials it receives. The graphic code flow asks verificationModel for a captcha id and
 * image address, keeps the id in captchaId, downloads the image for the view, and sendVerifyCode
 * later sends that id with the typed code. attachView must run before any request method, because
 * it creates both models.
 */
package com.ralvodor.module.login.presenter2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.EditText;

import app.data.prefs.SharedPrefs;
import app.common.util.NetworkUtil;

import com.ralvodor.event.EventBus;
import com.ralvodor.event.LoginSuccessEvent;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.ChatHelper2;
import com.ralvodor.helper.GlobalState;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.module.login.verification.PhoneVerificationActivity;
import com.ralvodor.module.login.verification.VerificationRepository;
import com.ralvodor.module.login.view.LoginView;
import com.ralvodor.mvp_base.BasePresenter;
import com.ralvodor.parseBean.AfterLoginParseBean;
import com.ralvodor.parseBean.LoginParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.bean.GraphCodeIdBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.HongyingHomeActivity;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ThreadUtil;
import com.ralvodor.util.ToastUtils;
import com.manager_app.ManagerAppState;
import com.manager_app.bean.ManagerEventBean;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;

import com.zhy.http.okhttp.callback.Callback;

/*
Presenter处理View行为属于业务逻辑事件
Presenter处理数据更新提交业务逻辑数据逻辑事件
Model处理业务数据获取逻辑，是业务逻辑与数据获取的具体相同部分，单只是与具体的View无关联
*/
public class LoginPresenter extends BasePresenter<LoginView> implements LoginContract.LoginCallback {

    /**
     * Another LoginPresenter class, used here as the request model; login, verifyVcode and
     * loadAfterLogin go to it, and it is built with this presenter as its callback.
     */
    private com.ralvodor.module.login.presenter.LoginPresenter loginModel;

    /**
     * Requests the graphic code id and image and sends the SMS code; like loginModel it is rebuilt
     * on each attachView.
     */
    private VerificationRepository verificationModel;
    /**
     * Null until loadGraphCode receives an id, and set back to null whenever the image cannot be
     * shown; sendVerifyCode sends whatever value it holds at that moment.
     */
    private String captchaId;

    /**
     * Returns the view only when that object is itself a Context, such as an Activity implementing
     * LoginView; otherwise null, which is then passed on to HttpErrorHandler, LoginHelper,
     * AppUtils and ChatHelper.
     */
    private Context currentContext(){
        if(view!=null && view instanceof Context){
            return (Context)view;
        }
        return null;
    }

    @Override
    public void attachView(LoginView loginView) {
        super.attachView(loginView);
        // Both models are created anew on every attach, which replaces any earlier instances and
        // the state they held.
        loginModel = new com.ralvodor.module.login.presenter.LoginPresenter(this);
        verificationModel = new VerificationRepository();
    }

    /**
     * Does no checking of its own, so input should pass validateLoginInput first.
     */
    public void login(String login, String pwd) {
        loginModel.login(login,pwd);
    }

    /**
     * Phone-and-code login: the model is asked to verify the code, and validateVerifyInput holds
     * the matching input checks.
     */
    public void quickLogin(String login, String vCode) {
        loginModel.verifyVcode(login, vCode);
    }

    /**
     * Used after a login whose response lacked chat credentials; onAfterLoginResult then reuses
     * the stored loginResult to finish the chat login.
     */
    public void loadUserInfo() {
        loginModel.loadAfterLogin();
    }

    /**
     * Checks in order: an empty login, then a login that fails NetworkUtil.isMobileNumber, then an
     * empty password. The first failure shows its toast, moves focus to the bad field and returns
     * false, and the password is read only after the login passes.
     */
    public boolean validateLoginInput(Context context, EditText txtLogin, EditText txtPassword) {
        String login = txtLogin.getText().toString();
        if (TextUtils.isEmpty(login)) {
            ToastUtils.show(R.string.login_name_empty);
            txtLogin.requestFocus();
        } else if (!NetworkUtil.isMobileNumber(login)) {
            ToastUtils.show(R.string.illegal_phone_number);
            txtLogin.requestFocus();
        } else {
            String pwd = txtPassword.getText().toString();
            if (TextUtils.isEmpty(pwd)) {
                ToastUtils.show(R.string.login_password_empty);
                txtPassword.requestFocus();
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * The same two phone checks as validateLoginInput, without moving focus; true only for a
     * non-empty phone that passes NetworkUtil.isMobileNumber.
     */
    public boolean validatePhone(Context context, String phone) {
        boolean requestGraph = false;
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(R.string.login_name_empty);
        } else if (!NetworkUtil.isMobileNumber(phone)){
            ToastUtils.show(R.string.illegal_phone_number);
        } else {
            requestGraph = true;
        }
        return requestGraph;
    }

    /**
     * Like validateLoginInput but checks the SMS code field instead of the password, and focus is
     * not moved on failure.
     */
    public boolean validateVerifyInput(Context context, EditText txtLogin, EditText txtVerifyCode) {
        String login = txtLogin.getText().toString();
        if (TextUtils.isEmpty(login)) {
            ToastUtils.show(R.string.login_name_empty);
        } else if (!NetworkUtil.isMobileNumber(login)){
            ToastUtils.show(R.string.illegal_phone_number);
        } else {
            String vCode = txtVerifyCode.getText().toString();
            if (TextUtils.isEmpty(vCode)) {
                ToastUtils.show(R.string.verifycode_empty);
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLoginResult(LoginParseBean bean) {
        // Assigned before any check, even when null or with no view, so onAfterLoginResult always
        // works on the latest response.
        loginResult = bean;
        if (bean != null && view != null) {
            int errCode = bean.errcode;
            // Only failures stop the loading indicator here; the success path leaves it running.
            if (errCode != 0) {
                view.stopLoadingView();
            }
            // Runs for every result, success or error, and reads the static presenter of
            // HongyingHomeActivity, so that presenter must already be set when a login result
            // arrives.
            HongyingHomeActivity.presenter.setLeague(ColorUtils.toInt(bean.superLeagueId), bean.superTvUrl);
            switch (errCode) {
                case 0:
                    // On success the check-in count and the bean are stored in SharedPrefs and
                    // GlobalState before either chat path runs.
                    SharedPrefs.put("CERTIFIED_TEACHER", bean.checkinCount);
                    GlobalState.loginData = bean;
                    view.hideSoftInput();
                    // With both chat credentials present the chat login starts now. Otherwise the
                    // account is saved at once and the credentials are requested; if
                    // onAfterLoginResult later reaches loginChat, saveLoginInfo runs a second time
                    // from its delayed task.
                    if (!TextUtils.isEmpty(bean.imid) && !TextUtils.isEmpty(bean.impwd)) {
                        IntentHelper.reset(false,false);
                        loginChat(bean);
                        view.setCpwd(bean.cpwd);
                    } else {
                        saveLoginInfo(bean);
                        loadUserInfo();
                    }
                    break;
                // These codes show the server message in a dialog with point 1.
                case 1:
                case 3023:
                case 4017:
                case 4018:
                case 4019:
                    view.showDialog(bean.errmsg, 1);
                    break;
                // By the view methods they call, 2004 and 2006 count as a wrong account or
                // password, and 3022 and 3024 as an unknown user.
                case 2004:
                case 2006:
                    view.onAccountOrPwdError();
                    break;
                case 3022:
                case 3024:
                    view.onUserIsNotExist();
                    break;
                default:
                    // Any other code goes to the shared HTTP error handler, with a null context
                    // when the view is not a Context.
                    HttpErrorHandler.handle(currentContext(), bean.errcode, bean.errmsg);
            }
        }
    }

    /**
     * AppUtils.saveAccountPrefs runs last, after the user, the hasLogin flag and the temporary
     * nick/photo are stored.
     */
    private void saveLoginInfo(LoginParseBean loginObj) {
        // Called from onLoginResult and from loginChat's delayed task; currentContext is read on
        // each call, so every step gets null if the view is not a Context.
        LoginHelper.update(currentContext(), false);
        AppUtils.saveLoginInfo(loginObj);
        SharedPrefs.put("hasLogin", true);
        SharedPrefs.put("user_nick_temp", loginObj.name);
        SharedPrefs.put("user_photo_temp", loginObj.photo);
        AppUtils.saveAccountPrefs(currentContext());
    }

    /**
     * Opens the verification screen with the phone filled in and VERIFICATON_TYPE 1, which
     * PhoneVerificationActivity passes as the type of its graphic code, send and submit requests.
     */
    public void openPhoneVerification(Context context, String phone) {
        Intent intent = new Intent(context, PhoneVerificationActivity.class);
        intent.putExtra("mobile", phone);//手机号
        intent.putExtra("VERIFICATON_TYPE", 1);
        IntentUtils.startActivity(context, intent);
    }

    public void openHelpCenter(Context context) {
        // The help center address is looked up by AppUtils2.getMetaValue under the key
        // helpcenter_uri.
        AppUtils.openWebPage(context, AppUtils2.getMetaValue(context, "helpcenter_uri"));
    }

    public void openChat(Context context) {
        ChatHelper2.getInstance().open(context, true);
    }

    @Override
    public void onLoginError(Throwable error) {
        // Stops the loading indicator, then picks one of three messages: SSL handshake failure, a
        // host that cannot be reached or a connection that times out, and anything else. A null
        // error or a missing view shows nothing.
        if (error != null && view != null) {
            view.stopLoadingView();
            if (error instanceof SSLHandshakeException) {
                ToastUtils.show(com.ralvodor.wallet.R.string.login_ssl_unavailable);
            } else if (error instanceof UnknownHostException
                    || error instanceof ConnectTimeoutException
                    || error instanceof SocketTimeoutException
                    || error instanceof ConnectException) {
                ToastUtils.show(com.ralvodor.wallet.R.string.network_unavailable);
            } else {
                ToastUtils.show(com.ralvodor.wallet.R.string.connect_failuer_toast);
            }
        }
    }

    /**
     * Latest login response, kept so that onAfterLoginResult can add the chat credentials to it;
     * each onLoginResult replaces it, even with null.
     */
    private LoginParseBean loginResult;

    @Override
    public void onAfterLoginResult(AfterLoginParseBean bean) {
        if (bean != null && view != null) {
            // Needs a login response stored earlier; the fetched imid and impwd are copied into
            // that same bean, so loginChat and its delayed save see them.
            if (bean.errcode == 0 && loginResult != null) {
                loginResult.imid = bean.imid;
                loginResult.impwd = bean.impwd;
                loginChat(loginResult);
            }
        }
    }

    @Override
    public void onRequestFinished() {
        if (view == null) {
            return;
        }
        view.stopLoadingView();
    }

    @Override
    public void onCheckVcodeResult(BaseBean bean) {
        if (view == null) {
            return;
        }
        // A success tells the view the code checked out, a server error shows its message, and a
        // null bean shows nothing.
        if (bean != null && bean.errcode == 0) {
            view.onCheckVcodeSucess();
        } else if (bean != null && bean.errcode != 0) {
            ToastUtils.showMessage(bean.errmsg);
        }
    }

    @Override
    public void onCheckVcodeFailure() {
        // Neither this nor onSendVcodeFailure checks the view, so the network toast appears even
        // after detach.
        ToastUtils.showShort(com.ralvodor.wallet.R.string.network_unavailable);
    }

    @Override
    public void onSendVcodeFailure() {
        ToastUtils.showShort(com.ralvodor.wallet.R.string.network_unavailable);
    }

    @Override
    public void onSendVcodeResult(BaseBean bean) {
        if (view == null) {
            return;
        }
        if (bean != null && bean.errcode == 0) {
            ToastUtils.showShort(R.string.auth_code_has_send_sucess);
        } else if (bean != null && bean.errcode != 0) {
            ToastUtils.showMessage(bean.errmsg);
        }
    }

    //region ================================== 发送验证码图片 ==========================================

    @Override
    public void loadGraphCode(String phoneNo, int verificationType) {
        // 获取验证码id
        verificationModel.requestGraphCode(phoneNo, verificationType, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String responseString) {

                // A body that does not parse ends the flow with no message. Only errcode 0 with
                // extData stores the id, and it is stored before the image request so it belongs
                // to the image about to be shown.
                GraphCodeIdBean responseBean =
                        GsonUtil.fromJson(responseString, GraphCodeIdBean.class);
                if (responseBean == null) {
                    return;
                }
                if (responseBean.errcode == 0 && responseBean.extData != null) {
                    captchaId = responseBean.extData.captchaId;
                    fetchGraphCode(responseBean.extData.captchaURL);
                } else {
                    ToastUtils.showMessage(responseBean.errmsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                // Failing to get an id leaves any earlier captchaId in place.
                ToastUtils.show(com.ralvodor.wallet.R.string.network_unavailable);
            }
        });
    }

    /**
     * Downloads the image at the given address. parseNetworkResponse turns the raw response into a
     * Bitmap, a String or null, and onResponse acts on that value; onError handles a failed
     * request.
     */
    @Override
    public void fetchGraphCode(String messageurl) {
        // 请求网络，显示图片
        verificationModel.loadGraphCode(messageurl, new Callback() {
            @Override
            public Object parseNetworkResponse(Response okHttpResponse, int i) throws Exception {
                // Only a Content-Type exactly equal to "image/jpeg" is decoded to a Bitmap. Any
                // other type, including "image/jpeg; ..." with parameters, is returned as the body
                // string and handled in onResponse as an error JSON. A decoding exception yields
                // null, which onResponse handles as onError does.
                if(TextUtils.equals("image/jpeg",okHttpResponse.headers().get("Content-Type"))){
                    try {
                        return LoginPresenter.this.decodeGraphCode(okHttpResponse, i);
                    } catch (Exception e) {
                        return null;
                    }
                }

                return okHttpResponse.body().string();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Clearing captchaId keeps sendVerifyCode from sending the id of an image that was
                // never shown.
                captchaId = null;
                ToastUtils.showShort(com.ralvodor.wallet.R.string.network_unavailable);
            }

            @Override
            public void onResponse(Object response, int id) {
                // With no view the result is dropped, and captchaId stays as loadGraphCode set it.
                if (view == null) {
                    return;
                }
                if (response != null) {
                    if (response instanceof Bitmap) {
                        view.setGraphCode(((Bitmap) response));
                    } else if(response instanceof String){
                        // A text body means the server sent an error instead of an image, so the
                        // id is cleared and errmsg is shown if the JSON parses.
                        captchaId = null;
                        com.ralvodor.parseBean.base.BaseBean baseBean = GsonUtil.fromJson(((String) response),
                                com.ralvodor.parseBean.base.BaseBean.class);
                        if (baseBean != null) {
                            ToastUtils.showMessage(baseBean.errmsg);
                        }
                    }
                } else {
                    captchaId = null;
                    ToastUtils.showShort(com.ralvodor.wallet.R.string.network_unavailable);
                }
            }
        });
    }

    @Override
    public Bitmap decodeGraphCode(Response response, int id) throws Exception {
        // BitmapFactory.decodeStream returns null for data it cannot decode, and onResponse then
        // clears captchaId and shows a message.
        return BitmapFactory.decodeStream(response.body().byteStream());
    }


    @Override
    public boolean isGraphCodeValid(String graphCode) {
        // Accepts 4 to 6 characters inclusive: an empty code gets err1, "abc" (3) or "abcdefg" (7)
        // gets err2, and "ab12" passes.
        boolean bail = false;
        if (TextUtils.isEmpty(graphCode)) {
            ToastUtils.show(com.ralvodor.wallet.R.string.bm_graphCode_verify_err1);
        } else if (graphCode.length() < 4 || graphCode.length() > 6) {
            ToastUtils.show(com.ralvodor.wallet.R.string.bm_graphCode_verify_err2);
        } else {
            bail = true;
        }
        return bail;
    }

    //endregion

    public void handleLoginResult(Context activity, ManagerEventBean event, String mobile, String stateCode, boolean needLoadConversations){
        // A null event is ignored, and actionType 1 returns before the view is told. Any other
        // event reaches onLoginSuccess, and only then is a LoginSuccessEvent posted.
        if (event != null) {
            if (event.actionType == 1) {
                return;
            }
            view.onLoginSuccess(activity,event,mobile,stateCode, needLoadConversations);
            EventBus.post(new LoginSuccessEvent());
        }
    }

    public void sendVerifyCode(String phoneNo, String graphCode, int bizType) {
        // Sends the phone, the typed graphic code and the stored captchaId, so loadGraphCode must
        // have succeeded first. On success the view starts its countdown.
        verificationModel.verifyPhoneCode(phoneNo, graphCode, captchaId, bizType,
                new HttpCallback() {
                    @Override
                    public void onSuccess(int statusCode, String responseString) {
                        if (view == null) {
                            return;
                        }
                        BaseBean retBean =
                                GsonUtil.fromJson(responseString, BaseBean.class);
                        if (retBean.errcode == 0) {
                            ToastUtils.showShort(com.ralvodor.wallet.R.string.bm_send_verify_code_success);
                            view.onGetVerifyCodeSuccess();
                        } else {
                            ToastUtils.showMessage(retBean.errmsg);
                            // The error message is shown for every error, but only 300001, 300002
                            // and 300003 also call onGraphCodeInvalid.
                            if (retBean.errcode == 300001 || retBean.errcode == 300002
                                    || retBean.errcode == 300003) {
                                view.onGraphCodeInvalid();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                    }
                });
    }

    //执行聊天登录操作
    private void loginChat(LoginParseBean loginParse) {
        // Starts the chat login with imid and impwd, then after a fixed 1000 ms delay saves the
        // account and marks ManagerAppState logged in. The save is scheduled by time, not by any
        // result of ChatHelper.loginHuanxin.
        String huanXinID = loginParse.imid;
        String password = loginParse.impwd;
        ChatHelper.loginHuanxin(currentContext(), huanXinID, password);
        ThreadUtil.postDelayed(new Runnable(){

            @Override
            public void run() {
                saveLoginInfo(loginParse);
                ManagerAppState.getInstance().setLoggedIn(true);
            }
        }, 1000L);
    }
}
