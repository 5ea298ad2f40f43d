// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves.
// Holds the parameters the app starts the SDK with; no engine is loaded.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	private static SpeechUtility utility;

	private final String params;

	private SpeechUtility(String params) {
		this.params = params;
	}

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		utility = new SpeechUtility(params);
		return utility;
	}
}
