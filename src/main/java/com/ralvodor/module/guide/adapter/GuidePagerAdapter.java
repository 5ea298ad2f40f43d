package com.ralvodor.module.guide.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/** The pages of the first-run guide: one picture each (0 = an empty page over the guide video). */
public class GuidePagerAdapter extends PagerAdapter {

	private final Context context;
	private final int[] images;

	public GuidePagerAdapter(Context context, int[] images) {
		this.context = context;
		this.images = images == null ? new int[0] : images;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView page = new ImageView(context);
		page.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (images[position] != 0) {
			page.setImageResource(images[position]);
		}
		container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
