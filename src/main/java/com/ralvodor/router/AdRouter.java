package com.ralvodor.router;

import android.content.Context;
import android.util.Log;

import com.ralvodor.analytics.AdEventBean;
import com.ralvodor.util.UmengUtils;

import java.util.HashMap;

/**
 * Routes ad events (an ad shown, an ad clicked) to the statistics: each event goes to the
 * analytics as "ad_event" with the ad's type and what happened, and to the log.
 */
public class AdRouter {

	private static final String TAG = "AdRouter";
	private static final String EVENT = "ad_event";

	/** An ad was shown. */
	public static void route(Context context, Object ad) {
		route(context, ad, false);
	}

	/** An ad was shown, or clicked when clicked is true. */
	public static void route(Context context, Object ad, boolean clicked) {
		if (context == null || ad == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("ad", ad.getClass().getSimpleName());
		params.put("action", clicked ? "1" : "0");
		send(context, params);
	}

	/** Reports one ad event (its ad id, place, action and time). */
	public static void report(Context context, AdEventBean event) {
		if (context == null || event == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("ad_id", String.valueOf(event.adId));
		params.put("position", String.valueOf(event.position));
		params.put("action", String.valueOf(event.action));
		params.put("status", String.valueOf(event.status));
		params.put("start_time", String.valueOf(event.startTime));
		params.put("end_time", String.valueOf(event.endTime));
		send(context, params);
	}

	private static void send(Context context, HashMap<String, String> params) {
		Log.d(TAG, EVENT + " " + params);
		UmengUtils.onEvent(context, EVENT, params);
	}

	/** A banner ad shown (click false) or tapped (click true) in a banner of this size. */
	public static void report(Context context, int width, int height,
			com.ralvodor.bean.DiscoveryBannerBean.AdBarsEntity.AdEntity ad, boolean click) {
		if (context == null || ad == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("ad_id", String.valueOf(ad.id));
		params.put("action", click ? "1" : "0");
		params.put("width", String.valueOf(width));
		params.put("height", String.valueOf(height));
		send(context, params);
	}

	/** The time an ad stayed in view, from start to end, with the ad's own parameters. */
	public static void reportDuration(Context context, long start, long end, java.util.Map<String, String> adParams) {
		if (context == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<>(adParams);
		params.put("start_time", String.valueOf(start));
		params.put("end_time", String.valueOf(end));
		send(context, params);
	}

	/** An ad tapped (isButton: on its action button): reported, then its link opened. */
	public static void openAd(Context context, int position, String link, Object ad, boolean isButton) {
		if (context == null || ad == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("ad", ad.getClass().getSimpleName());
		params.put("action", "1");
		params.put("position", String.valueOf(position));
		params.put("button", isButton ? "1" : "0");
		send(context, params);
		if (link != null && link.length() > 0) {
			com.ralvodor.util.IntentUtils.openUrl(context, link);
		}
	}
}
