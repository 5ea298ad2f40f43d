package com.ralvodor.applink.handler;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/** Opens what a link names: an in-app action with its parameters, a web page or a PDF document. */
public interface LinkHandler {

	boolean handleAction(Context context, String action, Intent intent, HashMap<String, String> params,
			boolean openWindow, String preStatID);

	boolean handleWebUrl(Context context, Intent intent, String uriString, boolean hideBar, String title,
			boolean openWindow, String preStatID);

	boolean handlePdfUrl(Context context, Intent intent, String uriString, String title, boolean openWindow, String preStatID);
}
