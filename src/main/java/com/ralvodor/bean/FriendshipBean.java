package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How two members stand to each other: friends either way, blocked either way, white-listed,
 * default friend. Each flag is 1 when true.
 */
public class FriendshipBean implements Parcelable {
	public int isAFriendB;
	public int isBFriendA;
	public int isABlockB;
	public int isBBlockA;
	public int isWhite;
	public int isDefaultFriend;

	public FriendshipBean() {
	}

	protected FriendshipBean(Parcel in) {
		isAFriendB = in.readInt();
		isBFriendA = in.readInt();
		isABlockB = in.readInt();
		isBBlockA = in.readInt();
		isWhite = in.readInt();
		isDefaultFriend = in.readInt();
	}

	public static final Creator<FriendshipBean> CREATOR = new Creator<FriendshipBean>() {
		@Override
		public FriendshipBean createFromParcel(Parcel in) {
			return new FriendshipBean(in);
		}

		@Override
		public FriendshipBean[] newArray(int size) {
			return new FriendshipBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(isAFriendB);
		dest.writeInt(isBFriendA);
		dest.writeInt(isABlockB);
		dest.writeInt(isBBlockA);
		dest.writeInt(isWhite);
		dest.writeInt(isDefaultFriend);
	}
}
