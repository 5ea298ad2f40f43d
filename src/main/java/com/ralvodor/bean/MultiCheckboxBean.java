package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class in a multi-select list, with whether it is ticked.
 */
public class MultiCheckboxBean implements Parcelable {
	public CheckinClassBean classBean;
	public boolean selected;

	public MultiCheckboxBean() {
	}

	public MultiCheckboxBean(CheckinClassBean classBean, boolean selected) {
		this.classBean = classBean;
		this.selected = selected;
	}

	protected MultiCheckboxBean(Parcel in) {
		classBean = in.readParcelable(CheckinClassBean.class.getClassLoader());
		selected = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(classBean, flags);
		dest.writeByte(selected ? (byte) 1 : (byte) 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<MultiCheckboxBean> CREATOR = new Creator<MultiCheckboxBean>() {
		@Override
		public MultiCheckboxBean createFromParcel(Parcel in) {
			return new MultiCheckboxBean(in);
		}

		@Override
		public MultiCheckboxBean[] newArray(int size) {
			return new MultiCheckboxBean[size];
		}
	};

	public CheckinClassBean getClassBean() {
		return classBean;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
