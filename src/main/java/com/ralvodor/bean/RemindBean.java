/*
 * Carries three string fields, checkinid, times and timestamp, between Android components as a
 * Parcelable.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RemindBean implements Parcelable {
	/**
	 * The fields start as "" so that a bean made with the no-argument constructor writes empty
	 * strings rather than null.
	 */
	public String checkinid="";
	
	public String times="";
	
	public String timestamp="";
	
	public RemindBean(){
	}

	protected RemindBean(Parcel in) {
		// The read order must match the write order in writeToParcel: checkinid, then times, then
		// timestamp.
		checkinid = in.readString();
		times = in.readString();
		timestamp = in.readString();
	}

	public static final Creator<RemindBean> CREATOR = new Creator<RemindBean>() {
		@Override
		public RemindBean createFromParcel(Parcel in) {
			return new RemindBean(in);
		}

		@Override
		public RemindBean[] newArray(int size) {
			return new RemindBean[size];
		}
	};

	@Override
	public String toString() {
		return "{checkinid:'"+checkinid+"', times:'"+times+"', timestamp:'"+timestamp+"]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(checkinid);
		dest.writeString(times);
		dest.writeString(timestamp);
	}
}
