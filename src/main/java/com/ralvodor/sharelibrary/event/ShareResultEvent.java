package com.ralvodor.sharelibrary.event;

import android.text.TextUtils;

import com.ralvodor.sharelibrary.bean.live.LiveProgrammeBean;

/**
 * The live programme shown above a class timeline, as the timeline answer brings it.
 * drawingLocation tells where it is drawn (0 kindergarten header, 1 class home, 2 timeline list).
 */
public class ShareResultEvent {

	public int drawingLocation;
	public int isDisplay;
	public String programmeListPageUrl;
	public String appointmentPageUrl;
	public LiveProgrammeBean programmeBean;
	/** The page opened when the programme's cover is tapped. */
	public String link;

	public ShareResultEvent(int drawingLocation, int isDisplay, String programmeListPageUrl,
			String appointmentPageUrl, LiveProgrammeBean programmeBean) {
		this.drawingLocation = drawingLocation;
		this.isDisplay = isDisplay;
		this.programmeListPageUrl = programmeListPageUrl;
		this.appointmentPageUrl = appointmentPageUrl;
		this.programmeBean = programmeBean;
		// A programme that is still booked or waiting opens its appointment page, any other the
		// programme list.
		if (programmeBean != null && programmeBean.isBookingOrWaiting()
				&& !TextUtils.isEmpty(appointmentPageUrl)) {
			this.link = appointmentPageUrl;
		} else {
			this.link = programmeListPageUrl;
		}
	}

	/** The programme is booked and its start time has passed: the teacher has not started yet. */
	public boolean isWaitingForTeacher() {
		return programmeBean != null && programmeBean.isBookingOrWaiting()
				&& programmeBean.startTimeStamp <= System.currentTimeMillis();
	}

	/** The live slot is on and its programme starts later: a countdown is shown. */
	public boolean isLiving() {
		return isDisplay == 1 && programmeBean != null
				&& programmeBean.startTimeStamp > System.currentTimeMillis();
	}
}
