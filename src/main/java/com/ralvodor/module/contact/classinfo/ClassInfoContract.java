package com.ralvodor.module.contact.classinfo;

import com.ralvodor.http.HttpCallback;

/** A class's info screen: the app's side supplies how to fetch the class's members. */
public interface ClassInfoContract {

	interface Model {
		void fetchClassMembers(String checkinId, HttpCallback callback);
	}
}
