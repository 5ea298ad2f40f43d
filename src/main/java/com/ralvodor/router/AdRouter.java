package com.ralvodor.router;

import android.content.Context;

import com.ralvodor.bean.DiscoveryBannerBean;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.teacher.R;

import java.util.Map;

/** Tells the ad server what happened to an ad: a banner shown or tapped, or how long an ad stayed in view. */
public class AdRouter {

	/** A banner ad shown (click false) or tapped (click true) in a banner of this size. */
	public static void report(Context context, int width, int height, DiscoveryBannerBean.AdBarsEntity.AdEntity ad,
			boolean click) {
		RequestParams params = new RequestParams();
		params.put("ad_id", ad.id);
		params.put("action", click ? 1 : 0);
		params.put("width", width);
		params.put("height", height);
		HttpManager.getInstance().requestServer3Get(R.string.teacher_activityad_click, params, null);
	}

	/** The time an ad stayed in view, from start to end, with the ad's own parameters. */
	public static void reportDuration(Context context, long start, long end, Map<String, String> adParams) {
		RequestParams params = new RequestParams();
		params.putAll(adParams);
		params.put("start_time", start);
		params.put("end_time", end);
		HttpManager.getInstance().requestServer3Get(R.string.teacher_activityad_click, params, null);
	}
}
