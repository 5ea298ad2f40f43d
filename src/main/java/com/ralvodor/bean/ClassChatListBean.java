package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * One entry of a class timeline list: the post itself (data) and how it came into the list.
 * sourcetype tells the kind of entry: 0 a class post, 1 a feed (ad) item, 2 a new meal plan,
 * 3 a survey/quiz post, 4 a community (social) topic.
 */
public class ClassChatListBean implements Parcelable, Serializable {
	public static final int SOURCE_POST = 0;
	public static final int SOURCE_FEED = 1;
	public static final int SOURCE_RECIPE = 2;
	public static final int SOURCE_SURVEY = 3;
	public static final int SOURCE_SOCIAL = 4;

	public String listid;
	public String createdatetime;
	public String unread;
	public int sourcetype;
	public String sourceid;
	public int sync;
	public ClassChatItemDataBean data;
	/** 0 a real entry; 1 the "more pinned posts" placeholder row of a list. */
	public int viewType;

	public ClassChatListBean() {
	}

	public ClassChatListBean(int viewType) {
		this.viewType = viewType;
	}

	protected ClassChatListBean(Parcel in) {
		listid = in.readString();
		createdatetime = in.readString();
		unread = in.readString();
		sourcetype = in.readInt();
		sourceid = in.readString();
		sync = in.readInt();
		data = new Gson().fromJson(in.readString(), ClassChatItemDataBean.class);
		viewType = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(listid);
		dest.writeString(createdatetime);
		dest.writeString(unread);
		dest.writeInt(sourcetype);
		dest.writeString(sourceid);
		dest.writeInt(sync);
		dest.writeString(new Gson().toJson(data));
		dest.writeInt(viewType);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ClassChatListBean> CREATOR = new Creator<ClassChatListBean>() {
		@Override
		public ClassChatListBean createFromParcel(Parcel in) {
			return new ClassChatListBean(in);
		}

		@Override
		public ClassChatListBean[] newArray(int size) {
			return new ClassChatListBean[size];
		}
	};

	public boolean hasSync() {
		return sync == 1;
	}

	public void setSync(int sync) {
		this.sync = sync;
	}

	public boolean isFeedItem() {
		return sourcetype == SOURCE_FEED;
	}

	public boolean isNewRecipe() {
		return sourcetype == SOURCE_RECIPE;
	}

	public boolean isPostItem() {
		return sourcetype == SOURCE_SURVEY;
	}

	public boolean isSocialItem() {
		return sourcetype == SOURCE_SOCIAL;
	}

	public int getPicSize() {
		return data == null || data.vpics == null ? 0 : data.vpics.size();
	}

	public boolean hasVideo() {
		return data != null && data.video_url != null && data.video_url.length() > 0;
	}
}
