package com.ralvodor.bean;

public class BabyParentBean extends com.ralvodor.parseBean.base.BaseBean {

	public static class InfoBean implements android.os.Parcelable {
		public String photo;
		public String title;
		public String name;
		public String mobile;
		public boolean login;
		public String statusStr;
		public String memberid;

		public boolean isLogin() {
			return login;
		}

		/** A parent travels in an Intent to the parent picker screens (MultiSelectActivity). */
		public InfoBean() {
		}

		protected InfoBean(android.os.Parcel in) {
			photo = in.readString();
			title = in.readString();
			name = in.readString();
			mobile = in.readString();
			login = in.readByte() != 0;
			statusStr = in.readString();
			memberid = in.readString();
		}

		@Override
		public void writeToParcel(android.os.Parcel dest, int flags) {
			dest.writeString(photo);
			dest.writeString(title);
			dest.writeString(name);
			dest.writeString(mobile);
			dest.writeByte((byte) (login ? 1 : 0));
			dest.writeString(statusStr);
			dest.writeString(memberid);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<InfoBean> CREATOR = new Creator<InfoBean>() {
			@Override
			public InfoBean createFromParcel(android.os.Parcel in) {
				return new InfoBean(in);
			}

			@Override
			public InfoBean[] newArray(int size) {
				return new InfoBean[size];
			}
		};
	}
}
