package com.ralvodor.teacher;

/**
 * The member tests' set-up: the stand-in on a free port with a signed-in teacher who manages one
 * kindergarten; the app's HttpManager points at it and holds the teacher's session.
 */
public class MembersFixture extends TeacherFixture {

	public String kindergartenId;

	public MembersFixture() {
		super("13800000031", "Ms Wang", "secret31");
	}

	@Override
	public MembersFixture start() throws Exception {
		super.start();
		kindergartenId = createKindergarten("Sunny Kindergarten");
		return this;
	}
}
