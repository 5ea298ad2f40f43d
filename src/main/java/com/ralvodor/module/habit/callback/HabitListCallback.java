package com.ralvodor.module.habit.callback;

/** What the habit list needs from its screen: the class (check-in id) it shows. */
public interface HabitListCallback {
	String getCheckinId();
}
