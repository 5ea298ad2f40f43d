package com.ralvodor.viewopt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ralvodor.view.Custom.HabitHeadGridView;

import java.util.ArrayList;

/**
 * The pictures (and video cover) of a timeline post in a grid; a tap goes to the media helper
 * with the tapped position as the view's tag.
 */
public class ImageOptGridView extends HabitHeadGridView {

	public ImageOptGridView(Context context) {
		super(context);
	}

	public ImageOptGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMediaHelper(final ClassChatMediaHelper helper) {
		ArrayList<String> urls = new ArrayList<String>();
		for (int i = 0; i < helper.getCount(); i++) {
			urls.add(helper.getItemUrl(i));
		}
		setImageUrls(urls);
		for (int i = 0; i < urls.size(); i++) {
			View child = getChildAt(i);
			child.setTag(i);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					helper.onItemClick(v);
				}
			});
		}
	}
}
