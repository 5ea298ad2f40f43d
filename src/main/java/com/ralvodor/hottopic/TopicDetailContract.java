package com.ralvodor.hottopic;

/** The hot topic page: what the screen asks its presenter to do. */
public interface TopicDetailContract {

	interface Presenter {
		/** Loads the topic, then the first tab's posts. */
		void start();

		void onBackClick();

		void onFirstTabSelected();

		void onSecondTabSelected();

		void showActivityRule();

		void openHistory();

		void publish();

		void setStatusBarFontColor(boolean showBlackStatusIcon);
	}
}
