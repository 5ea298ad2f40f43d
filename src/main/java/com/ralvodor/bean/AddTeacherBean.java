package com.ralvodor.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

import com.ralvodor.teacher.R;

public class AddTeacherBean implements Parcelable {
	public ArrayList<String> classes;
	public String groupid;
	public String set_classnames;
	public String nick;
	public String photo;
	public String mobile;
	public String memberid;
	public String imid;
	public String set_classids;
	public String unset_classids;
	public String identity;
	public String mtype;

	public AddTeacherBean() {
	}

	protected AddTeacherBean(Parcel in) {
		classes = in.createStringArrayList();
		groupid = in.readString();
		set_classnames = in.readString();
		nick = in.readString();
		photo = in.readString();
		mobile = in.readString();
		memberid = in.readString();
		imid = in.readString();
		set_classids = in.readString();
		unset_classids = in.readString();
		identity = in.readString();
		mtype = in.readString();
	}

	public static final Creator<AddTeacherBean> CREATOR = new Creator<AddTeacherBean>() {
		@Override
		public AddTeacherBean createFromParcel(Parcel in) {
			return new AddTeacherBean(in);
		}

		@Override
		public AddTeacherBean[] newArray(int size) {
			return new AddTeacherBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(classes);
		dest.writeString(groupid);
		dest.writeString(set_classnames);
		dest.writeString(nick);
		dest.writeString(photo);
		dest.writeString(mobile);
		dest.writeString(memberid);
		dest.writeString(imid);
		dest.writeString(set_classids);
		dest.writeString(unset_classids);
		dest.writeString(identity);
		dest.writeString(mtype);
	}

	public String getGroupString(Context context) {
		if ("1".equals(groupid))
			return context.getString(R.string.groupname_id1);
		else if ("2".equals(groupid))
			return context.getString(R.string.groupname_id2);
		else if ("3".equals(groupid))
			return context.getString(R.string.groupname_id3);
		else if ("4".equals(groupid))
			return context.getString(R.string.groupname_id4);
		return "";
	}
}
