package com.ralvodor.teacher.adapter.v3;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvodor.parseBean.TopicListParseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pages for a plate's notices: the cover picture with the title over its foot. Each page
 * carries its post id as tag and is handed to the click listener.
 */
public class NoticeBannerAdapter extends PagerAdapter {

	private final Context context;
	private final List<TopicListParseBean.Notice> notices = new ArrayList<TopicListParseBean.Notice>();
	private final View.OnClickListener clickListener;

	public NoticeBannerAdapter(Context context, List<TopicListParseBean.Notice> notices,
			View.OnClickListener clickListener) {
		this.context = context;
		if (notices != null) {
			this.notices.addAll(notices);
		}
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TopicListParseBean.Notice notice = notices.get(position);
		FrameLayout page = new FrameLayout(context);
		ImageView cover = new ImageView(context);
		cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
		page.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (!TextUtils.isEmpty(notice.cover)) {
			Glide.with(context).load(notice.cover).into(cover);
		}
		TextView title = new TextView(context);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				context.getResources().getDisplayMetrics());
		title.setPadding(padding, padding / 2, padding, padding / 2);
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setTextColor(Color.WHITE);
		title.setBackgroundColor(0x66000000);
		title.setText(notice.title);
		page.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		page.setTag(notice.post_id);
		page.setOnClickListener(clickListener);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
