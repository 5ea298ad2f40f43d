/*
 * Holds a member list response. list splits members into white and black lists, and recom is a
 * separate list of Member entries. Member can be sent through an Android Parcel, with its write
 * and read methods handling eight fields in one fixed order. The outer toString reports errcode,
 * errmsg and list but leaves out recom.
 */
package com.ralvodor.parseBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class ImUserListParseBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	public MemberList list;
	public ArrayList<ImUserListParseBean.Member> recom;
//  list:
	public static class MemberList implements Serializable {
		private static final long serialVersionUID = 1L;

		public ArrayList<Member> white;// 白名单
		public ArrayList<Member> black;// 黑名单

		@Override
		public String toString() {
			return "MemberList [white=" + white + ", black=" + black + "]";
		}
	}

//  white / black

	public static class Member implements Parcelable {
		private static final long serialVersionUID = 1L;

		public String memberid;
		public String nick;
		public String photo;
		public String timeupdate;
		public String imid;
		public String isFollow;
		public String reason;		//推荐原因
		public boolean hasAdded ;	//已经添加过

		@Override
		public String toString() {
			// Only the first five fields appear in this text; isFollow, reason and hasAdded are
			// left out.
			return "Member [memberid=" + memberid + ", nick=" + nick + ", photo=" + photo + ", "
					+ "timeupdate=" + timeupdate + ", imid=" + imid + "]";
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// This field order is the Parcel format: memberid, nick, photo, timeupdate, imid,
			// isFollow, reason, then the hasAdded byte. The Parcel constructor below reads the
			// fields in the same order.
			dest.writeString(this.memberid);
			dest.writeString(this.nick);
			dest.writeString(this.photo);
			dest.writeString(this.timeupdate);
			dest.writeString(this.imid);
			dest.writeString(this.isFollow);
			dest.writeString(this.reason);
			// hasAdded is written as one byte, 1 for true and 0 for false.
			dest.writeByte(this.hasAdded ? (byte) 1 : (byte) 0);
		}

		public Member() {
		}

		protected Member(Parcel in) {
			this.memberid = in.readString();
			this.nick = in.readString();
			this.photo = in.readString();
			this.timeupdate = in.readString();
			this.imid = in.readString();
			this.isFollow = in.readString();
			this.reason = in.readString();
			// Any nonzero byte reads back as true.
			this.hasAdded = in.readByte() != 0;
		}

		public static final Creator<Member> CREATOR = new Creator<Member>() {
			@Override
			public Member createFromParcel(Parcel source) {
				return new Member(source);
			}

			@Override
			public Member[] newArray(int size) {
				return new Member[size];
			}
		};
	}

	@Override
	public String toString() {
		return "ImUserListParseBean [errcode=" + errcode + ", errmsg=" + errmsg + ", list=" + list + "]";
	}
}
