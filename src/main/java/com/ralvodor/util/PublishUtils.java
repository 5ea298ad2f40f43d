package com.ralvodor.util;

import com.ralvodor.fragment.tab1.KindergartenDataManager;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;

/** Where a teacher publishes to. */
public class PublishUtils {

	public static Kindergarten getCurrentKindergarten() {
		return KindergartenDataManager.getInstance().getCurrentKindergarten();
	}
}
