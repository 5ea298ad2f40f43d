package com.ralvodor.module.login.presenter2;

import android.graphics.Bitmap;

import com.ralvodor.module.login.contract.view.LoginView;

import okhttp3.Response;

/**
 * The sign-in contract: LoginPresenter gets the sign-in model's results through LoginCallback and
 * loads the picture code that the SMS code request needs.
 */
public interface LoginContract {

	interface LoginCallback extends LoginView {

		/** Asks for a picture code id for the phone, then loads the picture. */
		void loadGraphCode(String phoneNo, int verificationType);

		void fetchGraphCode(String captchaUrl);

		Bitmap decodeGraphCode(Response response, int id) throws Exception;

		boolean isGraphCodeValid(String graphCode);
	}
}
