package com.ralvodor.module.contact.selectgroupmember;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.sharelibrary.base.ResultCallback;

import java.io.Serializable;
import java.util.List;

/** Where the member picker gets its data: the app's side supplies it. */
public interface SelectGroupMemberModel extends Serializable {

	/** Rows of the user's kindergartens (KindergartenItemBuilder items). */
	void fetchKindergartenList(boolean isFirstTeacher, ResultCallback<List> callback);

	/** The classes of a kindergarten, as the server's answer. */
	void fetchClassList(int kindergartensId, HttpCallback callback);

	/** The user's chat contacts (ChatUser). */
	void fetchContactList(ResultCallback callback);

	/** The parents of a class (SelectGroupMemberViewBean). */
	void fetchClassMemberList(int kindergartenId, int classId, ResultCallback callback);

	/** The staff of a kindergarten (SelectGroupMemberViewBean). */
	void fetchEmployeeList(boolean isFirstTeacher, int kindergartenId, ResultCallback callback);

	/** Uploads a picture and gives its url. */
	void fetchAvatarUrl(String filePath, ResultCallback<String> callback);
}
