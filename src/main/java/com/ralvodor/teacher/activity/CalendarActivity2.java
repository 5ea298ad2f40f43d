/*
 * Lets the user pick a date with year, month and day wheels that run from startYear up to today
 * and never past it, then query class results for that date. Each wheel listener recomputes the
 * year, month and day, rebuilds the month or day wheel range when needed, and refreshes the
 * displayed date. findViewById calls initDate, so setListener can set the wheels to today. The
 * query button sends the chosen date as yyyyMMdd, with the class info, to ClassResultListActivity.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;
import antistatic.spinnerwheel.OnWheelChangedListener;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.UmengUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarActivity2 extends FrameBaseActivity {
	private static final String DATE_PATTERN = "yyyy 年 MM 月 dd 日";

	private View leftButton;
	private TextView moreText;

	private WheelVerticalView yearWheel;
	private WheelVerticalView monthWheel;
	private WheelVerticalView dayWheel;

	private TextView dateText;

	/**
	 * selectedMonth is zero-based, as in Calendar; selectedDay is one-based.
	 */
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;

	private Calendar calendar;
	private Date selectedDate;

	private CheckinClassBean checkinClass; //班级考勤相关

	/**
	 * Holds the year from before the last year-wheel change, so yearListener can tell when the
	 * user leaves the current year.
	 */
	private int pickedYear;

	/**
	 * Wheel index plus this gives the year; index 0 is 2013.
	 */
	private static int startYear = 2013;

	/**
	 * Month numbers with 31 and 30 days, matched as strings in updateDayWheel; February falls
	 * through to the leap-year check.
	 */
	private String[] days31Months = new String[] { "1", "3", "5", "7", "8", "10", "12" };
	private String[] days30Months = new String[] { "4", "6", "9", "11" };

	private final List<String> list31 = Arrays.asList(days31Months);
	private final List<String> list30 = Arrays.asList(days30Months);

	@SuppressLint("SimpleDateFormat") private SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
	// 查询日期格式(yyyyMMdd)
	private SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyyMMdd");

	/**
	 * 定义好选中年份的各种值
	 */
	private void initDate() {
		calendar = Calendar.getInstance();
		selectedDate = calendar.getTime();

		selectedYear = calendar.get(Calendar.YEAR);
		selectedMonth = calendar.get(Calendar.MONTH);
		selectedDay = calendar.get(Calendar.DATE);
		pickedYear = selectedYear;
	}

	private final OnWheelChangedListener yearListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
			selectedYear = newValue + startYear;

			Calendar calendar = Calendar.getInstance();
			// In the current year, months are limited to those up to now and the wheel resets to
			// January. Moving away from the current year restores all 12 months.
			if (selectedYear == calendar.get(Calendar.YEAR)) {
				monthWheel.setViewAdapter(new NumericWheelAdapter(CalendarActivity2.this, 1, calendar.get(Calendar.MONTH) + 1));
				monthWheel.setCurrentItem(0);
				selectedMonth = monthWheel.getCurrentItem();
			} else {
				pickedYear = oldValue + startYear;
				if (pickedYear == calendar.get(Calendar.YEAR)) {
					monthWheel.setViewAdapter(new NumericWheelAdapter(CalendarActivity2.this, 1, 12));
				}
				selectedMonth = monthWheel.getCurrentItem();
			}

			updateDayWheel(selectedYear, monthWheel.getCurrentItem());
			// The Date constructor takes the year minus 1900 and a zero-based month: 2015, month
			// index 2, day 9 gives 9 March 2015. updateDayWheel has already clamped the day.
			showDate(new Date(selectedYear - 1900, selectedMonth, selectedDay));
		}
	};

	private final OnWheelChangedListener monthListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
			selectedMonth = newValue;
			selectedYear = yearWheel.getCurrentItem() + startYear;
			updateDayWheel(selectedYear, monthWheel.getCurrentItem());
			showDate(new Date(selectedYear - 1900, selectedMonth, selectedDay));
		}
	};

	private final OnWheelChangedListener dayListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
			// Index 0 is day 1.
			selectedDay = newValue + 1;
			showDate(new Date(selectedYear - 1900, selectedMonth, selectedDay));
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.navi_bar_leftbtn:
			this.finish();
			break;
		case R.id.calendar_query_btn:
			Intent intent = new Intent();
			intent.setClass(getBaseContext(), ClassResultListActivity.class);
			intent.putExtra("style", 6);
			intent.putExtra("classInfo", checkinClass);
			// Example: 9 March 2015 is sent as 20150309.
			intent.putExtra("ymdString", ymdFormat.format(selectedDate));
			intent.putExtra("backString", getString(R.string.more_calendar_see));
			IntentUtils.startActivity(getBaseContext(), intent);
			try {
				JSONObject jsonObject = new JSONObject();
				// The kid field is added only when class info is present; the event is sent either
				// way.
				if (checkinClass != null) {
					jsonObject.put("kid", checkinClass.kindergartenid);
				}
				UmengUtils.onEvent(this, getString(R.string.event_class_setting_read_by_date_search), jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void refresh(Object... params) {

	}

	@Override
	protected void loadLayout() {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_calendar2);
		// Class info comes from the checkinid extra and may be null; the query click allows for
		// that.
		checkinClass = getIntent().getParcelableExtra("checkinid");
	}

	@Override
	protected void findViewById() {
		moreText = (TextView) findViewById(R.id.text_back);
		moreText.setText("更多");
		moreText.setVisibility(View.VISIBLE);
		leftButton = findViewById(R.id.navi_bar_leftbtn);
		leftButton.setVisibility(View.VISIBLE);
		yearWheel = (WheelVerticalView) findViewById(R.id.calendar_wheel_year);
		monthWheel = (WheelVerticalView) findViewById(R.id.calendar_wheel_month);
		dayWheel = (WheelVerticalView) findViewById(R.id.calendar_wheel_day);
		dateText = (TextView) findViewById(R.id.calendar_date);
		// Runs here so that setListener, which comes later, can set the wheels to today's values.
		initDate();
	}

	@Override
	protected void setListener() {
		leftButton.setOnClickListener(this);
		// The years run from startYear through the current year.
		yearWheel.setViewAdapter(new NumericWheelAdapter(this, startYear, Calendar.getInstance().get(Calendar.YEAR)));
		yearWheel.setCurrentItem(selectedYear - startYear);
		yearWheel.setCyclic(false);
		yearWheel.addChangingListener(yearListener);

		// Starts in the current year, so the months run from 1 to the current month, with the
		// current month selected.
		monthWheel.setViewAdapter(new NumericWheelAdapter(this, 1, selectedMonth + 1));
		monthWheel.setCurrentItem(selectedMonth);
		monthWheel.setCyclic(false);
		monthWheel.addChangingListener(monthListener);

		updateDayWheel(yearWheel.getCurrentItem() + startYear, monthWheel.getCurrentItem());
		dayWheel.setCyclic(false);
		dayWheel.addChangingListener(dayListener);
	}

	private void updateDayWheel(int year, int month) {
		int selectMonth = month + 1;
		Calendar calendar = Calendar.getInstance();

		// For the current month, the last day is today and the selection is clamped to it. Other
		// months use their length, with 29 in February of a leap year: 2016 and 2000 are leap
		// years, 1900 is not.
		if (year == calendar.get(Calendar.YEAR) && selectMonth == calendar.get(Calendar.MONTH) + 1) {
			dayWheel.setViewAdapter(new NumericWheelAdapter(this, 1, calendar.get(Calendar.DATE)));
			selectedDay = Math.min(selectedDay, calendar.get(Calendar.DATE));
			dayWheel.setCurrentItem(selectedDay - 1);
		} else {
			if (list31.contains(String.valueOf(selectMonth))) {
				dayWheel.setViewAdapter(new NumericWheelAdapter(this, 1, 31));
			} else if (list30.contains(String.valueOf(selectMonth))) {
				dayWheel.setViewAdapter(new NumericWheelAdapter(this, 1, 30));
			} else if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
				dayWheel.setViewAdapter(new NumericWheelAdapter(this, 1, 29));
			} else {
				dayWheel.setViewAdapter(new NumericWheelAdapter(this, 1, 28));
			}
			// Keeps the chosen day valid after a range change: day 31 moved to April becomes 30,
			// index 29.
			selectedDay = Math.min(selectedDay, dayWheel.getViewAdapter().getItemsCount());
			dayWheel.setCurrentItem(selectedDay - 1);
		}
	}

	@Override
	protected void processBiz() {
		showDate(new Date());
	}

	private void showDate(Date date) {
		// Stores the date the query button will send.
		selectedDate = date;
		dateText.setText(dateFormat.format(date));
	}
}
