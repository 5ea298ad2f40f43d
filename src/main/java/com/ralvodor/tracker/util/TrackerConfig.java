package com.ralvodor.tracker.util;

import android.content.Context;

import com.ralvodor.util.AppInitHelper;
import com.ralvodor.util.AppUtils2;

/**
 * Settings of the statistics tracker: the SaaS name the app reports under (config key SAAS_NAME).
 */
public class TrackerConfig {

	public static String getSaasName() {
		Context context = AppInitHelper.getContext();
		return context == null ? "" : AppUtils2.getConfigValue(context, "SAAS_NAME");
	}
}
