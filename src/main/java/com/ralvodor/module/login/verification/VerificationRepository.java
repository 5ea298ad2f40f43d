/*
 * Builds the requests behind the verification presenter. The captcha-id, SMS-send and SMS-check
 * calls go through HttpManager with RequestParams. The captcha image is fetched with a raw
 * OkHttpUtils POST, so its callback can read the response headers and bytes. Each call hands its
 * result to the caller's callback as it comes.
 */
package com.ralvodor.module.login.verification;

import android.app.Activity;
import android.content.Context;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.wallet.R;
import com.zhy.http.okhttp.builder.PostFormBuilder;

public class VerificationRepository implements VerificationContract.VerificationModel {

    /**
     * 请求图形验证码ID
     *
     * @param mobile   手机号
     * @param bizType  业务类型
     * @param callback 回调
     */
    @Override
    public void requestGraphCode(String mobile, int bizType, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setShowErrorToast(false);
        params.setNeedToken(false);
        // mobile + "" turns a null mobile into the text "null" instead of a null parameter.
        params.put("mobile", mobile + "");
        params.put("bizType", bizType);
        HttpManager.getInstance().requestServer3(R.string.bm_api_averify_getCaptchaId, params, callback);
    }

    /**
     * 请求图形验证码图片
     *
     * @param captchaURL 图形验证码url
     * @param callback   回调
     */
    @Override
    public void loadGraphCode(String captchaURL, com.zhy.http.okhttp.callback.Callback callback) {
        // The session id from HttpManager is sent as this request's User-Agent header.
        String userAgent = HttpManager.getInstance().getSessionId();
        PostFormBuilder builder = com.zhy.http.okhttp.OkHttpUtils
                .post()
                .url(HttpManager.getInstance().getServerUrl("SERVER_API3") +
                        captchaURL.substring(1));
        builder.addHeader("User-Agent", userAgent);
        // The common params are added as form fields before the request is built and run with the
        // given callback.
        builder.params(HttpManager.getInstance().getCommonParams()).build().execute(callback);
    }

    /**
     * 请求发送验证码
     *
     * @param mobile   手机号
     * @param code     图形验证码
     * @param captchaId 图形验证码 ID
     * @param callback 回调
     */
    @Override
    public void verifyPhoneCode(String mobile, String code, String captchaId, int bizType, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setShowErrorToast(false);
        params.setNeedToken(false);
        params.put("mobile", mobile + "");
        params.put("bizType", bizType);
        params.put("captcha", code);
        // As with mobile, a null captchaId goes out as the text "null".
        params.put("captchaId", captchaId + "");
        HttpManager.getInstance().requestServer3(R.string.bm_api_averify_sendSms, params, callback);
    }

    /**
     * 按业务类型校验短信验证码
     *
     * @param context
     * @param mobile    手机号
     * @param vcode     短信验证码
     * @param bizType   业务类型
     * @param callback  回调
     */
    @Override
    public void loginWithPhone(Context context, String mobile, String vcode, int bizType, HttpCallback callback) {
        int apiRes = 0;
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("vcode", vcode);
        params.setShowErrorToast(false);
        params.setNeedToken(false);
        // context must be an Activity, since the loading dialog is given one. Any other Context
        // type fails this cast with ClassCastException.
        params.setLoadingDialog((Activity) context, true);
        // Only bizType 1 and 3 select an endpoint; any other value leaves apiRes at 0. The
        // presenter matches the reply on these same resource ids. Unlike the other calls, this one
        // is sent through requestServer3Get.
        switch (bizType) {
            case 1://忘记密码
                apiRes = com.ralvodor.teacher.R.string.teacher_account_password;
                break;
            case 3://更换手机号
                apiRes = com.ralvodor.teacher.R.string.teacher_member_updatemobile;
                break;
        }
        HttpManager.getInstance().requestServer3Get(apiRes, params, callback);
    }
}
