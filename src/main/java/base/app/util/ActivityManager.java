package base.app.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that are open, in the order they were created: each base screen adds itself when
 * it is created and removes itself when it is destroyed.
 */
public class ActivityManager {

	public static final List<Activity> activityList = new ArrayList<Activity>();

	public static void createActivity(Activity activity) {
		activityList.add(activity);
	}
}
