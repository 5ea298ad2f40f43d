package com.ralvodor.module.habit.callback;

/** Told when the habit history list has shown its last item (true: it was loaded). */
public interface HabitHistoryReportCallback {
	void onLastItemLoaded(boolean loaded);
}
