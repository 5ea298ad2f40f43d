package com.ralvodor.other.beiye;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebSettings;

import java.util.UUID;

/**
 * What the ad requests of a slot carry: the ids of the ads already loaded there, a transaction id
 * per slot, and the browser user agent of this device.
 */
public class BeiyeAdLoader {

	private static final String PREFS = "beiye_ads";
	private final Context context;

	public BeiyeAdLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Comma-separated ids of the ads loaded for this slot ("" when none). */
	public String getLoadedAdIds(String slotId) {
		return prefs().getString("loaded_" + slotId, "");
	}

	/** The transaction id of this slot, made once and then kept. */
	public String getTransactionId(String slotId) {
		String key = "transaction_" + slotId;
		String id = prefs().getString(key, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs().edit().putString(key, id).apply();
		}
		return id;
	}

	public String getUserAgent() {
		try {
			return WebSettings.getDefaultUserAgent(context);
		} catch (RuntimeException e) {
			return System.getProperty("http.agent", "");
		}
	}
}
