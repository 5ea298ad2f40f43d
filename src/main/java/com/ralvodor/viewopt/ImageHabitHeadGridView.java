package com.ralvodor.viewopt;

import android.content.Context;
import android.util.AttributeSet;

import com.ralvodor.view.Custom.HabitHeadGridView;

import java.util.ArrayList;

/**
 * One row of the avatars of those who joined a habit: row n shows joins n*7 to n*7+6.
 */
public class ImageHabitHeadGridView extends HabitHeadGridView {

	public ImageHabitHeadGridView(Context context) {
		super(context);
	}

	public ImageHabitHeadGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setJoins(ArrayList<String> joins, int row, boolean isLastRow) {
		int from = Math.min(row * DEFAULT_COLUMNS, joins.size());
		int to = Math.min(from + DEFAULT_COLUMNS, joins.size());
		setImageUrls(new ArrayList<String>(joins.subList(from, to)));
	}
}
