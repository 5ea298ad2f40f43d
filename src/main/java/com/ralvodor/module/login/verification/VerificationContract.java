/*
 * Groups the three package-private interfaces of the phone verification screen. VerificationView
 * is implemented by PhoneVerificationActivity to show the image and react to results.
 * VerificationModel issues the HTTP requests with callbacks, and VerificationPresenter sits
 * between them with fetching, decoding, checking and submit methods.
 */
package com.ralvodor.module.login.verification;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralvodor.http.HttpCallback;

import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Response;

public class VerificationContract {

    interface VerificationView {
        void setGraphCode(Bitmap bitmap);

        void onGetVerifyCodeSuccess();

        void onGraphCodeInvalid();

        void onCheckVerifyCodeByBizTypeFail();

        void toChangePasswordActivity(String mobile, String vcode);

        void changeMobileNumberSuccess();
    }

    interface VerificationModel {
        void requestGraphCode(String phone, int bizType, HttpCallback httpCallback);

        void loadGraphCode(String imgURL, Callback callback);

        /**
         * graphCodeId is the id received with the graphic code image, sent together with the code
         * the user typed.
         */
        void verifyPhoneCode(String phone, String graphCode, String graphCodeId,
                             int bizType, HttpCallback httpCallback);

        void loginWithPhone(Context context, String phone, String verifyCode, int retries,
                            HttpCallback httpCallback);
    }

    interface VerificationPresenter {
        void fetchGraphCodeById(String phone, int bizType);

        void fetchGraphCode(String graphCodeId);

        /**
         * May throw while reading the body; LoginPresenter's version is called inside a try that
         * turns such an exception into a null result.
         */
        Bitmap decodeGraphCode(Response body, int id) throws Exception;

        boolean isPhoneValid(String mobile);

        boolean isGraphCodeValid(String graphCode);

        boolean isVerifyCodeValid(String verificationCode);

        void sendVerifyCode(String phone, String graphCode, int bizType);

        void submitNewPassword(String phone, String verifyCode, int verificationType);

        boolean isMobileFormatValid(String phone);
    }
}
