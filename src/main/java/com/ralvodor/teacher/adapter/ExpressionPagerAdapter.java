package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.ExpressionBean;
import com.ralvodor.teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of expressions (one ExpressionBean a page), laid out in a grid of the given number of
 * columns with a delete key at the end. A tapped expression is typed into the bound EditText; the
 * bound dots show which page is on.
 */
public class ExpressionPagerAdapter extends PagerAdapter {

	private static final String DELETE = "⌫";

	private final Context context;
	private final List<ExpressionBean> pages = new ArrayList<ExpressionBean>();
	private final int columns;
	private EditText editText;
	private ImageView[] dots;

	public ExpressionPagerAdapter(Context context, List<ExpressionBean> pages, int columns) {
		this.context = context;
		if (pages != null) {
			this.pages.addAll(pages);
		}
		this.columns = columns;
	}

	/** The input that receives the expressions. */
	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	public void bindEditText(EditText editText) {
		setEditText(editText);
	}

	/** Shows this adapter's pages in the pager, with dots[i] lit while page i is on. */
	public void setViewPager(ViewPager pager, ImageView[] dots) {
		this.dots = dots;
		pager.setAdapter(this);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
		selectDot(pager.getCurrentItem());
	}

	public void bindViewPager(ViewPager pager, ImageView[] dots) {
		setViewPager(pager, dots);
	}

	public void bindIndicator(ViewPager pager, ImageView[] dots) {
		setViewPager(pager, dots);
	}

	public void bindIndicators(ViewPager pager, ImageView[] dots) {
		setViewPager(pager, dots);
	}

	public void setIndicators(ViewPager pager, ImageView[] dots) {
		setViewPager(pager, dots);
	}

	public void setPager(ViewPager pager, ImageView[] dots) {
		setViewPager(pager, dots);
	}

	private void selectDot(int position) {
		if (dots == null) {
			return;
		}
		for (int i = 0; i < dots.length; i++) {
			if (dots[i] != null) {
				dots[i].setBackgroundResource(i == position ? R.drawable.shape_oval_focus : R.drawable.shape_oval_narmal);
			}
		}
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final List<String> cells = new ArrayList<String>();
		ExpressionBean page = pages.get(position);
		if (page.items != null) {
			cells.addAll(page.items);
		}
		cells.add(DELETE);
		GridView grid = new GridView(context);
		grid.setNumColumns(columns);
		grid.setGravity(Gravity.CENTER);
		grid.setAdapter(new ArrayAdapter<String>(context, 0, cells) {
			@Override
			public View getView(int index, View convertView, ViewGroup parent) {
				TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
				cell.setGravity(Gravity.CENTER);
				cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
						context.getResources().getDisplayMetrics());
				cell.setPadding(0, padding, 0, padding);
				cell.setText(getItem(index));
				return cell;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				if (editText == null) {
					return;
				}
				if (index == cells.size() - 1) {
					editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
					editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
				} else {
					int start = Math.max(editText.getSelectionStart(), 0);
					int end = Math.max(editText.getSelectionEnd(), 0);
					editText.getText().replace(Math.min(start, end), Math.max(start, end), cells.get(index));
				}
			}
		});
		container.addView(grid);
		return grid;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
