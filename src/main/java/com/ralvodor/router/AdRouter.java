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
}
