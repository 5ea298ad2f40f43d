/*
 * Lets the user pick a date with year, month and day wheels and query class results for a chosen
 * day. It opens ClassResultListActivity with that day as a yyyyMMdd string and logs an analytics
 * event. initDate fills the selected year, month and day from the current time. setListener then
 * uses them to position the wheels, and updateDayWheel sizes the day wheel for the chosen month.
 * The date field is set to today in processBiz and is what the query button sends.
 */
package com.ralvodor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import antistatic.spinnerwheel.WheelVerticalView;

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

public class CalendarActivity2 extends FrameBaseActivity{

	private static final String DATE_FORMAT_CN = "yyyy 年 MM 月 dd 日";

	private TextView backText;
	private View leftButton;

	private WheelVerticalView yearWheel;
	private WheelVerticalView monthWheel;
	private WheelVerticalView dayWheel;
	
	private TextView dateText;
	
	private Calendar calendar;
	/**
	 * 日期
	 */
	private Date date;
	/**
	 * Month is zero-based as returned by Calendar.MONTH, while day is the one-based day of the
	 * month.
	 */
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;

	/**
	 * The year wheel is offset from this value, so year 2015 is position 2015 - 2013 = 2.
	 */
	private static int minYear = 2013;
	private int startYear;
	private CheckinClassBean checkinClass;
	/**
	 * 大月份
	 */
	private String[] months31 = new String[] { "1", "3", "5", "7", "8", "10", "12" };
	
	/**
	 * 31天
	 */
	private final List<String> months31List = Arrays.asList(months31);
	/**
	 * 小月份
	 */
	private String[] months30 = new String[] { "4", "6", "9", "11" };
	/**
	 * 30天
	 */
	private final List<String> months30List = Arrays.asList(months30);

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat displayFormat = new SimpleDateFormat(DATE_FORMAT_CN);
	/**
	 * Date --> String
	 */
	private SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyyMMdd");
	/**
	 * year
	 */
	private final antistatic.spinnerwheel.g yearListener = new YearWheelListener(this);
	/**
	 * month
	 */
	private final antistatic.spinnerwheel.g monthListener = new MonthWheelListener(this);
	/**
	 * day
	 */
	private final antistatic.spinnerwheel.g dayListener = new DayWheelListener(this);
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		case R.id.navi_bar_leftbtn:
			finish();
			break;
		case R.id.calendar_query_btn:
			Intent intent = new Intent();
			intent.setClass(getBaseContext(), ClassResultListActivity.class);
			intent.putExtra("style", 6);
			intent.putExtra("classInfo", checkinClass);
			// Sends the date last passed to showDate, formatted as eight digits with no
			// separators.
			intent.putExtra("ymdString", ymdFormat.format(date));
			intent.putExtra("backString", getString(R.string.more_calendar_see));
			IntentUtils.startActivity(getBaseContext(), intent);
			try {
				JSONObject jo = new JSONObject();
				// checkinClass comes from an optional extra, so the kid field is added only when
				// it is present; the event is logged either way.
				if(null != checkinClass) {
					jo.put("kid", checkinClass.kindergartenid);
				}
				UmengUtils.onEvent(this, getString(R.string.event_class_setting_read_by_date_search), jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		}
	}
	
	@Override
	public void loadLayout() {
		// Android requires window features to be requested before setContentView, otherwise
		// requestFeature throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_calendar2);
		
		checkinClass = getIntent().getParcelableExtra("checkinid");//是否有干掉的必要
	}

	@Override
	public void findViewById() {
		backText = (TextView) findViewById(R.id.text_back);
		backText.setText("更多");
		backText.setVisibility(View.VISIBLE);
		leftButton = (View) findViewById(R.id.navi_bar_leftbtn);
		leftButton.setVisibility(View.VISIBLE);

		yearWheel = (WheelVerticalView) findViewById(R.id.calendar_wheel_year);
		monthWheel = (WheelVerticalView) findViewById(R.id.calendar_wheel_month);
		dayWheel = (WheelVerticalView) findViewById(R.id.calendar_wheel_day);
		dateText = (TextView) findViewById(R.id.calendar_date);
		
		//初始化日期
		initDate();
	}

	@Override
	public void setListener() {
		leftButton.setOnClickListener(this);
		// The range runs from minYear to the current calendar year, and the value given to b is
		// the year's offset from minYear.
		yearWheel.a(new antistatic.spinnerwheel.a.d(this, minYear, Calendar.getInstance().get(Calendar.YEAR)));
		yearWheel.b(selectedYear - minYear);
		yearWheel.c(false);
		yearWheel.a(yearListener);

		monthWheel.a(new antistatic.spinnerwheel.a.d(this, 1, 12));
		// The zero-based month lines up with the items 1 to 12; for March, Calendar.MONTH is 2,
		// which is the third item, "3".
		monthWheel.b(selectedMonth); // 月份从0开始
		monthWheel.c(false);
		monthWheel.a(monthListener);

		// Adding minYear back turns the year wheel's position into a real year, matching the
		// offset used above.
		updateDayWheel(yearWheel.l() + minYear, monthWheel.l());

		dayWheel.c(false);
		dayWheel.a(dayListener);
	}
	
	private void initDate() {
		calendar = Calendar.getInstance();
		date = calendar.getTime();
		selectedYear = calendar.get(Calendar.YEAR);
		selectedMonth = calendar.get(Calendar.MONTH);
		selectedDay = calendar.get(Calendar.DATE);
		startYear = selectedYear;
	}

	// 根据年份和月份（从0开始）设置日滚轮的天数
	private void updateDayWheel(int year, int month) {
		// Converts to a one-based month so it can be compared with the string lists and with
		// Calendar.MONTH + 1.
		month += 1;
		Calendar c = Calendar.getInstance();
		// In the current month the wheel stops at today, so on the 15th it offers only days 1 to
		// 15.
		if (year == c.get(Calendar.YEAR) && month == c.get(Calendar.MONTH) + 1) {
			dayWheel.a(new antistatic.spinnerwheel.a.d(this, 1, c.get(Calendar.DATE)));
			dayWheel.b(selectedDay - 1);
		} else {
			if (months31List.contains(String.valueOf(month))) {// 31天的月
				dayWheel.a(new antistatic.spinnerwheel.a.d(this, 1, 31));
			} else if (months30List.contains(String.valueOf(month))) {// 30天的月
				dayWheel.a(new antistatic.spinnerwheel.a.d(this, 1, 30));
			} else {// 2月份
				// Gregorian leap rule: 2016 gets 29 days and 2100 gets 28, since it is divisible
				// by 100 but not by 400.
				if (((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)) {
					dayWheel.a(new antistatic.spinnerwheel.a.d(this, 1, 29));
				} else {
					dayWheel.a(new antistatic.spinnerwheel.a.d(this, 1, 28));
				}
			}
			dayWheel.b(selectedDay - 1);
		}
	}

	@Override
	public void processBiz() {
		showDate(new Date());
	}

	@Override
	public void refresh(Object... param) {
		
	}
	
	private void showDate(Date date){
		// Stores the date so the query button sends the same day that is displayed.
		this.date = date;
		dateText.setText(displayFormat.format(date));
	}
	
}
