package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.lantemex.ImageLoadHelper;
import com.ralvodor.adapter.ItemListAdapter;
import com.ralvodor.parseBean.ClassDetailImgBean;

import java.util.List;

/**
 * The pictures (and a video's cover) of a post in a grid of square cells: three to a row, the cells sized
 * so that a row fills the width given.
 */
public class ImageGridAdapter extends ItemListAdapter<ClassDetailImgBean> {

	private static final int COLUMNS = 3;

	private final int cellSize;

	public ImageGridAdapter(Context context, GridView grid, int width, List<ClassDetailImgBean> items) {
		super(context, items);
		grid.setNumColumns(COLUMNS);
		this.cellSize = width / COLUMNS;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
		cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoadHelper.loadWithLoadingColor(context, getItem(position).getImgulrString(), cell);
		return cell;
	}
}
