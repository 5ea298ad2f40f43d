package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.parseBean.KindergartenParseBean;
import com.ralvodor.timeline.bean.TimelineCheckinBean;

/**
 * One class the user has checked in to (member of), as the server sends it.
 */
public class CheckinClassBean implements Parcelable {
	public String timelineid;
	public String checkinid;
	public String groupid;
	public String kindergartenid;
	public String roleid;
	public String kindergartenname;
	public String kindergartennametemp;
	public String classid;
	public String classname;
	public String classphoto;
	public String photo;
	public String nick;
	public String unread;
	public String memo;
	public String status;
	public String invite;
	public String is_manager;
	public String memberid;
	public boolean graduated;
	public String mycheckinid;
	public String pbar;
	public String cbar;
	public String id;
	public int class_status;

	public CheckinClassBean() {
	}

	/** The user's check-in in class c of kindergarten k. */
	public CheckinClassBean(KindergartenParseBean.Kindergarten k, KindergartenParseBean.Class_ c) {
		roleid = "" + c.roleid;
		kindergartenname = k.kindergartenname;
		kindergartennametemp = k.kindergartenname;
		kindergartenid = "" + k.kindergartenid;
		classid = c.classid;
		checkinid = c.checkinid;
		classname = c.classname;
		classphoto = c.classphoto;
		photo = c.photo;
		nick = c.nick;
		unread = c.unread;
		timelineid = c.timelineid;
		memo = c.memo;
		status = c.status;
		invite = c.invite;
		is_manager = "" + k.is_manager;
		graduated = c.isGraduate();
	}

	protected CheckinClassBean(Parcel in) {
		timelineid = in.readString();
		checkinid = in.readString();
		groupid = in.readString();
		kindergartenid = in.readString();
		roleid = in.readString();
		kindergartenname = in.readString();
		kindergartennametemp = in.readString();
		classid = in.readString();
		classname = in.readString();
		classphoto = in.readString();
		photo = in.readString();
		nick = in.readString();
		unread = in.readString();
		memo = in.readString();
		status = in.readString();
		invite = in.readString();
		is_manager = in.readString();
		memberid = in.readString();
		graduated = in.readByte() != 0;
		mycheckinid = in.readString();
		pbar = in.readString();
		cbar = in.readString();
		id = in.readString();
		class_status = in.readInt();
		camera = in.readInt();
	}

	public static final Creator<CheckinClassBean> CREATOR = new Creator<CheckinClassBean>() {
		@Override
		public CheckinClassBean createFromParcel(Parcel in) {
			return new CheckinClassBean(in);
		}

		@Override
		public CheckinClassBean[] newArray(int size) {
			return new CheckinClassBean[size];
		}
	};

	/**
	 * The class of a timeline post's author, for sharing that post.
	 */
	public static CheckinClassBean build(TimelineCheckinBean user) {
		CheckinClassBean bean = new CheckinClassBean();
		if (user != null) {
			bean.checkinid = user.checkinid;
			bean.classid = user.classid;
			bean.classname = user.classname;
			bean.kindergartenid = user.kindergartenid;
			bean.nick = user.nick;
			bean.graduated = user.isGraduated();
		}
		return bean;
	}

	public int getRoleId() {
		try {
			return Integer.parseInt(roleid);
		} catch (Exception e) {
			return 0;
		}
	}

	public boolean isManager() {
		return "1".equals(is_manager);
	}

	public boolean isGraduated() {
		return graduated;
	}

	/** A graduated class takes no new parents. */
	public boolean canAddParent() {
		return !graduated;
	}

	/** Nothing can be shared to a graduated class. */
	public boolean canShare() {
		return !graduated;
	}

	/** This check-in as the author of timeline posts. */
	public TimelineCheckinBean getCheckin() {
		TimelineCheckinBean user = new TimelineCheckinBean();
		user.checkinid = checkinid;
		user.classid = classid;
		user.classname = classname;
		user.kindergartenid = kindergartenid;
		user.nick = nick;
		user.is_manager = is_manager;
		user.graduated = graduated;
		return user;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(timelineid);
		dest.writeString(checkinid);
		dest.writeString(groupid);
		dest.writeString(kindergartenid);
		dest.writeString(roleid);
		dest.writeString(kindergartenname);
		dest.writeString(kindergartennametemp);
		dest.writeString(classid);
		dest.writeString(classname);
		dest.writeString(classphoto);
		dest.writeString(photo);
		dest.writeString(nick);
		dest.writeString(unread);
		dest.writeString(memo);
		dest.writeString(status);
		dest.writeString(invite);
		dest.writeString(is_manager);
		dest.writeString(memberid);
		dest.writeByte((byte) (graduated ? 1 : 0));
		dest.writeString(mycheckinid);
		dest.writeString(pbar);
		dest.writeString(cbar);
		dest.writeString(id);
		dest.writeInt(class_status);
		dest.writeInt(camera);
	}

	public int camera;
}
