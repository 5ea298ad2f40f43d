package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/** A class timeline post as the server sends it: content, media, likes, replies and the habit task it may carry. */
public class ClassChatItemDataBean implements Serializable {
	public String timelineid;
	public String unique_id;
	public String kindergartenid;
	public String classid;
	public String classname;
	public String checkinid;
	public String scheckinid;
	public String memberid;
	public String imid;
	public String mtype;
	public String nick;
	public String mynick;
	public String photo;
	public String title;
	public String content;
	public String fcontent;
	public String style;
	public String status;
	public String liked;
	public int top;
	public String viewcount;
	public String createdatetime;
	public String reply_data_count;
	public String video_url;
	public String video_thum;
	public String video_size;
	public String video_length;
	public String video_status;
	public String original_definition;
	public ArrayList<String> pics;
	public ArrayList<String> vpics;
	public ArrayList<String> size;
	public ArrayList<String> links;
	public String ilinks;
	public String ititle;
	public String ficon;
	public String ftitle;
	public InsuranceBean insurance;
	public PostInfoBean post_info;
	/** The landing page of a feed (ad) item. */
	public String url;
	/** The ad id of a feed (ad) item. */
	public String adid;
	public Ext ext;
	public ArrayList<LikeData> like = new ArrayList<>();
	public ArrayList<ReplyData> reply_data = new ArrayList<>();

	public boolean isLiked() {
		return "1".equals(liked);
	}

	public int getStyleInt() {
		try {
			return Integer.parseInt(style);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Notices (2), homework (3) and meal plans (4) show a coloured icon instead of the avatar. */
	public boolean useSpecialIcon() {
		return "2".equals(style) || "3".equals(style) || "4".equals(style);
	}

	/** A post that shares a link shows the link card. */
	public boolean useLinkContent() {
		return links != null && !links.isEmpty();
	}

	public boolean hasSetTop() {
		return top == 1;
	}

	public String getFirstPicture() {
		if (vpics != null && !vpics.isEmpty()) {
			return vpics.get(0);
		}
		return pics != null && !pics.isEmpty() ? pics.get(0) : "";
	}

	public String getAdUrl() {
		return url;
	}

	public String getAdId() {
		return adid;
	}

	public static class Ext implements Serializable {
		public Task task;
	}

	public static class Task implements Serializable {
		public String taskid;
		public String templateid;
		public String title;
		public String content;
		public String color;
		public String image_url;
		public ArrayList<String> joins;
	}

	public static class LikeData implements Parcelable, Serializable {
		public String memberid;
		public String nick;
		public String photo;
		public String imid;

		public LikeData() {
		}

		protected LikeData(Parcel in) {
			memberid = in.readString();
			nick = in.readString();
			photo = in.readString();
			imid = in.readString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(memberid);
			dest.writeString(nick);
			dest.writeString(photo);
			dest.writeString(imid);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<LikeData> CREATOR = new Creator<LikeData>() {
			@Override
			public LikeData createFromParcel(Parcel in) {
				return new LikeData(in);
			}

			@Override
			public LikeData[] newArray(int size) {
				return new LikeData[size];
			}
		};
	}

	public static class ReplyData implements Parcelable, Serializable {
		public String replyid;
		public String checkinid;
		public String memberid;
		public String imid;
		public String mtype;
		public String nick;
		public String mobile;
		public String content;
		public String status;
		public String quoteid;
		public String quotename;
		public String quotememberid;
		public String vpic;
		public String size;
		public String sourceid;
		public String sourcetype;

		public ReplyData() {
		}

		protected ReplyData(Parcel in) {
			replyid = in.readString();
			checkinid = in.readString();
			memberid = in.readString();
			imid = in.readString();
			mtype = in.readString();
			nick = in.readString();
			mobile = in.readString();
			content = in.readString();
			status = in.readString();
			quoteid = in.readString();
			quotename = in.readString();
			quotememberid = in.readString();
			vpic = in.readString();
			size = in.readString();
			sourceid = in.readString();
			sourcetype = in.readString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(replyid);
			dest.writeString(checkinid);
			dest.writeString(memberid);
			dest.writeString(imid);
			dest.writeString(mtype);
			dest.writeString(nick);
			dest.writeString(mobile);
			dest.writeString(content);
			dest.writeString(status);
			dest.writeString(quoteid);
			dest.writeString(quotename);
			dest.writeString(quotememberid);
			dest.writeString(vpic);
			dest.writeString(size);
			dest.writeString(sourceid);
			dest.writeString(sourcetype);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<ReplyData> CREATOR = new Creator<ReplyData>() {
			@Override
			public ReplyData createFromParcel(Parcel in) {
				return new ReplyData(in);
			}

			@Override
			public ReplyData[] newArray(int size) {
				return new ReplyData[size];
			}
		};

		/** A reply the server marked deleted (status 2) stays in the list greyed out. */
		public boolean isDeleted() {
			return "2".equals(status);
		}
	}

	/** The search keywords the server matched in this post (keyword search results). */
	public ArrayList<String> keyword;

	/** The page a recommended live stream opens. */
	public String link;
	/** The attendance record a post points to. */
	public AttendanceInfo attendance_info;

	public static class AttendanceInfo implements Serializable {
		public String url;
	}
}
