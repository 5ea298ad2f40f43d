/*
 * Drives the phone verification screen. It fetches a captcha id, loads that captcha image into the
 * view, asks the server to send an SMS code using the typed captcha, then submits the SMS code and
 * routes the reply by endpoint. captchaId is the one piece of shared state: it is set when the id
 * request succeeds, read when the SMS is requested, and cleared whenever the image cannot be
 * shown, so fetchGraphCodeById has to run before sendVerifyCode. The is...Valid checks only look
 * at the input, show a toast on failure and return false. Network results go to view callbacks,
 * SharedPrefs or toasts.
 */
package com.ralvodor.module.login.verification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ralvodor.bean.UpdateUserBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.parseBean.v3.ResetPwdParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.bean.GraphCodeIdBean;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.wallet.R;

import app.data.prefs.SharedPrefs;
import okhttp3.Call;
import okhttp3.Response;

public class VerificationPresenterImpl implements VerificationContract.VerificationPresenter {

    /**
     * Id that came with the captcha URL; sendVerifyCode sends it with the typed code so the server
     * can pair them. It is null until an id request succeeds and again after any failed image
     * load.
     */
    private String captchaId;
    private Context context;
    private VerificationContract.VerificationView view;
    private VerificationRepository api;

    public VerificationPresenterImpl(Context context, VerificationContract.VerificationView view) {
        this.context = context;
        this.view = view;
        // Each presenter creates and owns its own repository instance.
        api = new VerificationRepository();
    }

    /**
     * 获取图形验证码id
     *
     * @param mobile
     */
    @Override
    public void fetchGraphCodeById(String mobile, int bizType) {
        api.requestGraphCode(mobile, bizType, new HttpCallback() {
            @Override
            public void onSuccess(int apiResId, String response) {
                GraphCodeIdBean graphCodeId = GsonUtil.fromJson(response, GraphCodeIdBean.class);
                if (graphCodeId == null) {
                    return;
                }
                // Success chains straight into fetchGraphCode with the returned URL, so one call
                // both stores the id and shows the image. A nonzero errcode or a missing extData
                // shows the server message and leaves captchaId as it was. A reply Gson cannot
                // turn into a bean is dropped above with no message.
                if (graphCodeId.errcode == 0 && graphCodeId.extData != null) {
                    captchaId = graphCodeId.extData.captchaId;
                    fetchGraphCode(graphCodeId.extData.captchaURL);
                } else {
                    ToastUtils.showMessage(graphCodeId.errmsg);
                }
            }

            @Override
            public void onFailure(int apiResId, Throwable e) {
                ToastUtils.showText(R.string.network_unavailable);
            }
        });
    }


    /**
     * 获取图形验证码
     *
     * @param captchaURL 图形验证码url
     */
    @Override
    public void fetchGraphCode(String captchaURL) {
        api.loadGraphCode(captchaURL, new com.zhy.http.okhttp.callback.Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // Only a Content-Type equal to "image/jpeg" is decoded as an image. Any other
                // header value, including one with extra parameters, is read as text and handled
                // as an error reply in onResponse.
                if (TextUtils.equals("image/jpeg", response.headers().get("Content-Type"))) {
                    try {
                        return decodeGraphCode(response, id);
                    } catch (Exception e) {
                        // A decode failure yields null. The null is handled below, which clears
                        // captchaId and shows a message.
                        return null;
                    }
                } else {
                    return response.body().string();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                //重置captchaId
                captchaId = null;
                ToastUtils.showText(R.string.network_unavailable);
            }

            @Override
            public void onResponse(Object response, int id) {
                // Null comes from a decode that threw. BitmapFactory also returns null for bytes
                // it cannot decode, and that lands in this same branch.
                if (response == null) {
                    //重置captchaId
                    captchaId = null;
                    ToastUtils.showText(R.string.network_unavailable);
                    return;
                }
                if (response instanceof Bitmap) {
                    view.setGraphCode((Bitmap) response);
                } else if (response instanceof String) {
                    //重置captchaId
                    captchaId = null;
                    // A text reply means the server sent no image. Its errmsg is shown if the text
                    // parses as a BaseBean; otherwise the id is cleared with no message.
                    BaseBean errorJson = GsonUtil.fromJson((String) response, BaseBean.class);
                    if (errorJson != null) {
                        ToastUtils.showMessage(errorJson.errmsg);
                    }
                }
            }
        });
    }

    @Override
    public Bitmap decodeGraphCode(Response response, int id) throws Exception {
        // Reads the whole body stream into a Bitmap. It is called from parseNetworkResponse, whose
        // try/catch turns a thrown exception into a null result.
        return BitmapFactory.decodeStream(response.body().byteStream());
    }

    /**
     * 验证手机是否有效
     *
     * @param mobile
     * @return 手机号码格式是否正确
     */
    @Override
    public boolean isPhoneValid(String mobile) {
        // Empty input gets the first message and a wrong format gets the second. Only a passing
        // format check returns true.
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showToast(R.string.bm_mobile_verify_err1);
        } else {
            if (isMobileFormatValid(mobile)) {
                return true;
            } else {
                ToastUtils.showToast(R.string.bm_mobile_verify_err2);
            }
        }
        return false;
    }

    /**
     * 判断手机号码格式是否有效
     *
     * @param mobile
     * @return
     */
    @Override
    public boolean isMobileFormatValid(String mobile) {
        // The format rule is length alone. Any 11-character string passes, digits or not, while 10
        // or 12 characters fail.
        if (TextUtils.isEmpty(mobile) || mobile.length() != 11){
            return false;
        }
        return true;
    }

    /**
     * 验证图形验证码是否为空
     *
     * @param code 用户输入的验证码
     * @return 图形验证码格式是否正确
     */
    @Override
    public boolean isGraphCodeValid(String code) {
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(R.string.bm_graphCode_verify_err1);
        } else {
            // Accepted lengths run from 4 to 6 inclusive, so "abc" and "abcdefg" both get the
            // second message.
            if (code.length() < 4 || code.length() > 6) {
                ToastUtils.showToast(R.string.bm_graphCode_verify_err2);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 验证码是否为空
     *
     * @param verifyCode 验证码
     * @return
     */
    @Override
    public boolean isVerifyCodeValid(String verifyCode) {
        // Only emptiness is checked here; length and content are left to the server.
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showToast(R.string.bm_verifyCode_verify_err1);
        } else {
            return true;
        }
        return false;
    }

    /**
     * 确认发送验证码
     *
     * @param mobile
     * @param code
     */
    @Override
    public void sendVerifyCode(String mobile, String code, int bizType) {
        // captchaId is whatever the last id request stored, or null if none succeeded or if the
        // image load failed since then.
        api.verifyPhoneCode(mobile, code, captchaId, bizType, new HttpCallback() {
            @Override
            public void onSuccess(int apiResId, String response) {
                BaseBean parseBean = GsonUtil.fromJson(response, BaseBean.class);
                // errcode 0 means the SMS was accepted: the view moves on to code entry through
                // onGetVerifyCodeSuccess.
                if (parseBean.errcode == 0) {
                    ToastUtils.showText(R.string.bm_send_verify_code_success);
                    view.onGetVerifyCodeSuccess();
                } else {
                    ToastUtils.showMessage(parseBean.errmsg);
                    //图形验证码失效的错误码:300001,300002,300003
                    if (parseBean.errcode == 300001 || parseBean.errcode == 300002 ||
                            parseBean.errcode == 300003) {
                        // Only these three codes reach onGraphCodeInvalid; every other nonzero
                        // code just shows the server message.
                        view.onGraphCodeInvalid();
                    }
                }
            }

            @Override
            public void onFailure(int apiResId, Throwable e) {
                ToastUtils.showText(R.string.network_unavailable);
            }
        });
    }

    /**
     * 按业务类型校验短信验证码
     *
     * @param mobile   手机号
     * @param vcode    短信验证码
     * @param bizType  业务类型
     */
    @Override
    public void submitNewPassword(String mobile, String vcode, int bizType) {
        api.loginWithPhone(context, mobile, vcode, bizType , new HttpCallback() {
            @Override
            public void onSuccess(int apiResId, String response) {
                // apiResId names the endpoint that answered, which the repository chose from
                // bizType. The account-password resource goes to the reset handler and the
                // update-mobile resource to the change-mobile handler. Any other id is ignored
                // with no message.
                if (apiResId != com.ralvodor.teacher.R.string.teacher_account_password) {
                    if (apiResId == com.ralvodor.teacher.R.string.teacher_member_updatemobile) {
                        handleChangeMobileResult(response, mobile);
                    }
                } else {
                    handleResetPasswordResult(response, mobile, vcode);
                }
            }

            @Override
            public void onFailure(int apiResId, Throwable e) {
                ToastUtils.showText(R.string.network_unavailable);
            }
        });
    }

    /**
     * 处理更换手机号码返回结果
     *
     * @param response 返回json
     * @param mobile   手机号码
     */
    private void handleChangeMobileResult(String response, String mobile) {
        // A reply that does not parse does nothing. On success, the new access token and the
        // mobile the user typed replace the stored values. On failure, the view is told before the
        // server message is shown.
        UpdateUserBean updateUserInfo = GsonUtil.fromJson(response, UpdateUserBean.class);
        if (updateUserInfo != null) {
            if (updateUserInfo.errcode == 0) {
                SharedPrefs.putString("accesstoken", updateUserInfo.accesstoken);
                SharedPrefs.putString("mobile", mobile);
                view.changeMobileNumberSuccess();
            } else {
                view.onCheckVerifyCodeByBizTypeFail();
                ToastUtils.showText(updateUserInfo.errmsg);
            }
        }
    }

    /**
     * 处理忘记密码返回结果
     *
     * @param response   返回json
     * @param mobile     手机号码
     * @param verifyCode 验证码
     */
    private void handleResetPasswordResult(String response, String mobile, String verifyCode) {
        ResetPwdParseBean resetPwdInfo = GsonUtil.fromJson(response, ResetPwdParseBean.class);
        if (resetPwdInfo.errcode == 0) {
            // Stores the token, the openid and the mobile as the server returned it. It then
            // forwards the typed mobile and code to the next screen.
            SharedPrefs.putString("accesstoken", resetPwdInfo.accesstoken);
            SharedPrefs.putString("openid", resetPwdInfo.openid);
            SharedPrefs.putString("mobile", resetPwdInfo.mobile);
            view.toChangePasswordActivity(mobile, verifyCode);
        } else {
            view.onCheckVerifyCodeByBizTypeFail();
            ToastUtils.showMessage(resetPwdInfo.errmsg);
        }
    }

}
