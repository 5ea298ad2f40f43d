package com.ralvodor.viewopt;

import android.app.Activity;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ManagerItem;
import com.ralvodor.parseBean.KindergartenParseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * What ClassHomeGridLayout shows: the manager entries of a kindergarten (one cell each), the class
 * they work on and the screen that opens their pages.
 */
public class ClassHomeData {

	public final List<ManagerItem> items = new ArrayList<ManagerItem>();
	public Activity activity;
	public CheckinClassBean classInfo;
	/** the teacher's kindergartens and classes (group publishing picks classes from it) */
	public KindergartenParseBean checkinClasses;
	public KindergartenParseBean.Kindergarten kindergartenBean;
	public List<KindergartenParseBean.Manager> managers = new ArrayList<KindergartenParseBean.Manager>();
	public int auditOpen;
	public String timelineKey;
	public String inspectorBadgeKey;
	public int inspectorBadgeValue;

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}
}
