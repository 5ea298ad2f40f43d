package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvodor.bean.Image;
import com.ralvodor.teacher.R;

import java.io.File;

/**
 * Square cells of the pictures or video chosen for a post. A null item is the "add" cell (id
 * rel_item); a picture cell (id rel_item1) is tagged with its index among the chosen media, a video
 * cell (id rel_item2) with its path. Taps go to the given listener.
 */
public class MediaGridAdapter extends ArrayAdapter<Image> {

	private final View.OnClickListener clickListener;
	private final GridView gridView;

	public MediaGridAdapter(Context context, View.OnClickListener clickListener, GridView gridView) {
		super(context, 0);
		this.clickListener = clickListener;
		this.gridView = gridView;
	}

	private int cellSize() {
		int columns = gridView != null && gridView.getNumColumns() > 0 ? gridView.getNumColumns() : 4;
		int width = gridView != null && gridView.getWidth() > 0 ? gridView.getWidth()
				: getContext().getResources().getDisplayMetrics().widthPixels;
		int spacing = gridView != null ? gridView.getHorizontalSpacing() : 0;
		return Math.max(1, (width - spacing * (columns - 1)) / columns);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = getContext();
		int size = cellSize();
		FrameLayout cell = new FrameLayout(context);
		cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
		Image image = getItem(position);
		if (image == null) {
			cell.setId(R.id.rel_item);
			cell.setBackgroundColor(0xFFEEEEEE);
			TextView add = new TextView(context);
			add.setText("+");
			add.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
			add.setTextColor(Color.GRAY);
			add.setGravity(Gravity.CENTER);
			cell.addView(add, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			ImageView thumb = new ImageView(context);
			thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(thumb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			if (image.path != null) {
				Glide.with(context).load(com.ralvodor.util.ColorUtils.isUrl(image.path) ? image.path : new File(image.path)).into(thumb);
			}
			if (image.isVideo) {
				cell.setId(R.id.rel_item2);
				cell.setTag(image.path);
				TextView play = new TextView(context);
				play.setText("▶");
				play.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
				play.setTextColor(Color.WHITE);
				play.setGravity(Gravity.CENTER);
				cell.addView(play, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			} else {
				cell.setId(R.id.rel_item1);
				cell.setTag(mediaIndex(position));
			}
		}
		cell.setOnClickListener(clickListener);
		return cell;
	}

	/** The place of the item among the chosen media, not counting the "add" cell. */
	private int mediaIndex(int position) {
		int index = position;
		for (int i = 0; i < position; i++) {
			if (getItem(i) == null) {
				index--;
			}
		}
		return index;
	}
}
