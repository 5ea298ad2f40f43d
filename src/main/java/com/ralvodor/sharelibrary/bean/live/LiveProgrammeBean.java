package com.ralvodor.sharelibrary.bean.live;

public class LiveProgrammeBean {
	public int programmeId;
	public String pv;
	public String programmeName;
	public String statusString;
	public boolean bookingOrWaiting;
	public String picUrl;

	public String getStatusString() {
		return statusString;
	}

	public boolean isBookingOrWaiting() {
		return bookingOrWaiting;
	}

	/** When the programme starts (ms since the epoch). */
	public long startTimeStamp;
}
