package com.ralvodor.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/** Opens a screen of the app by its intent action, with extras; from an activity, for a result. */
public class ActivityRouter {

	public static boolean open(Context context, String action, Bundle extras, int requestCode) {
		Intent intent = new Intent(action).setPackage(context.getPackageName());
		if (extras != null) {
			intent.putExtras(extras);
		}
		try {
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(intent, requestCode);
			} else {
				context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
			return true;
		} catch (ActivityNotFoundException e) {
			Log.w("ActivityRouter", "no screen for " + action);
			return false;
		}
	}
}
