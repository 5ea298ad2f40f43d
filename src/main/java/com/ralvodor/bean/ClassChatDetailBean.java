package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ClassChatDetailBean implements Parcelable {
	public String timelineid;
	public String unique_id;
	public String style;
	public String content;
	public String video_thum;
	public String video_url;
	public String video_size;
	public String video_length;
	public String video_status;
	public String status;
	public List<ClassDetailMessageReplyBean> reply;
	public String reply_count;
	public ArrayList<ClassChatItemDataBean.LikeData> like;
	public String liked;
	public String top;
	public String checkinid;
	public String nick;
	public String classname;
	public String createdatetime;
	public String photo;
	public ArrayList<String> pics;
	public List<String> size;
	public List<String> vpics;
	public String classChatListBean;
	public String kindergartenid;
	public String classid;
	public String original_definition;
	public String viewcount;
	public String top_checkin_nick;
	public String title;
	public String fcontent;
	public String memberid;
	public String imid;
	public String mtype;
	public ArrayList<String> links;
	public String ilinks;
	public String ititle;
	public String ficon;
	public String ftitle;
	public InsuranceBean insurance;
	public String roleid;
	public long top_time;


	public ClassChatDetailBean() {
	}

	@SuppressWarnings("unchecked")
	protected ClassChatDetailBean(Parcel in) {
		timelineid = in.readString();
		unique_id = in.readString();
		style = in.readString();
		content = in.readString();
		video_thum = in.readString();
		video_url = in.readString();
		video_size = in.readString();
		video_length = in.readString();
		video_status = in.readString();
		status = in.readString();
		reply = (ArrayList<ClassDetailMessageReplyBean>) in.readSerializable();
		reply_count = in.readString();
		like = in.createTypedArrayList(ClassChatItemDataBean.LikeData.CREATOR);
		liked = in.readString();
		top = in.readString();
		checkinid = in.readString();
		nick = in.readString();
		classname = in.readString();
		createdatetime = in.readString();
		photo = in.readString();
		pics = in.createStringArrayList();
		size = in.createStringArrayList();
		vpics = in.createStringArrayList();
		classChatListBean = in.readString();
		kindergartenid = in.readString();
		classid = in.readString();
		original_definition = in.readString();
		viewcount = in.readString();
		top_checkin_nick = in.readString();
		title = in.readString();
		fcontent = in.readString();
		memberid = in.readString();
		imid = in.readString();
		mtype = in.readString();
		links = in.createStringArrayList();
		ilinks = in.readString();
		ititle = in.readString();
		ficon = in.readString();
		ftitle = in.readString();
		insurance = (InsuranceBean) in.readSerializable();
		roleid = in.readString();
		top_time = in.readLong();
	}

	public static final Creator<ClassChatDetailBean> CREATOR = new Creator<ClassChatDetailBean>() {
		@Override
		public ClassChatDetailBean createFromParcel(Parcel in) {
			return new ClassChatDetailBean(in);
		}

		@Override
		public ClassChatDetailBean[] newArray(int size) {
			return new ClassChatDetailBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(timelineid);
		dest.writeString(unique_id);
		dest.writeString(style);
		dest.writeString(content);
		dest.writeString(video_thum);
		dest.writeString(video_url);
		dest.writeString(video_size);
		dest.writeString(video_length);
		dest.writeString(video_status);
		dest.writeString(status);
		dest.writeSerializable(reply == null ? null : new ArrayList<ClassDetailMessageReplyBean>(reply));
		dest.writeString(reply_count);
		dest.writeTypedList(like);
		dest.writeString(liked);
		dest.writeString(top);
		dest.writeString(checkinid);
		dest.writeString(nick);
		dest.writeString(classname);
		dest.writeString(createdatetime);
		dest.writeString(photo);
		dest.writeStringList(pics);
		dest.writeStringList(size);
		dest.writeStringList(vpics);
		dest.writeString(classChatListBean);
		dest.writeString(kindergartenid);
		dest.writeString(classid);
		dest.writeString(original_definition);
		dest.writeString(viewcount);
		dest.writeString(top_checkin_nick);
		dest.writeString(title);
		dest.writeString(fcontent);
		dest.writeString(memberid);
		dest.writeString(imid);
		dest.writeString(mtype);
		dest.writeStringList(links);
		dest.writeString(ilinks);
		dest.writeString(ititle);
		dest.writeString(ficon);
		dest.writeString(ftitle);
		dest.writeSerializable(insurance);
		dest.writeString(roleid);
		dest.writeLong(top_time);
	}

	public String getClassChatListBean() {
		return classChatListBean;
	}

	public String getFirstPicture() {
		return pics != null && !pics.isEmpty() ? pics.get(0) : null;
	}

	public boolean hasPicture() {
		return pics != null && !pics.isEmpty();
	}

	public boolean hasVideo() {
		return video_url != null && video_url.length() > 0;
	}
}
