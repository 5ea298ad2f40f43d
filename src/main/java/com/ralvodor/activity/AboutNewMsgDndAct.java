/*
 * Shows and edits the do-not-disturb settings for new messages, all held in SharedPrefs: an on/off
 * flag, plus start and end times stored as zero-padded hour:minute strings that default to 22:00
 * and 06:00. loadLayout reads the stored values into the views and routes clicks to onClick. A
 * click either toggles the flag or opens a 24-hour TimePickerDialog. The chosen time comes back
 * through DndTimeSetListener, which updates the field, the label and the stored value together.
 */
package com.ralvodor.activity;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import app.data.prefs.SharedPrefs;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DateUtils2;

import java.text.ParseException;
import java.util.Date;

/**
 * 消息设置
 */
public class AboutNewMsgDndAct extends FrameBaseActivity {

	private TextView dndFromText, dndToText;
	private ImageView dndSwitchImage;
	private View dndNaviLeftButton;
	private FrameLayout dndFromFrame, dndToFrame;

	private String dndFromTime;
	private String dndToTime;

	@Override
	public void loadLayout() {
		setContentView(R.layout.activity_aboutnewmsg_dnd);
		dndNaviLeftButton = findViewById(R.id.navi_bar_leftbtn);
		dndNaviLeftButton.setVisibility(View.VISIBLE);
		dndNaviLeftButton.setOnClickListener(this);

		dndSwitchImage = (ImageView) findViewById(R.id.imgmsgnew_dnd);

		dndFromText = (TextView) findViewById(R.id.msgnew_textdndfrom);
		// These key literals, trailing spaces included, must match the ones onTimeSet saves under,
		// or a saved time is never read back.
		dndFromTime = SharedPrefs.getString(
				"NEWMSG_DND_START  ",
				"22:00");

		dndToText = (TextView) findViewById(R.id.msgnew_textdndto);
		dndToTime = SharedPrefs.getString("NEWMSG_DND_END ",
				"06:00");

		dndFromText.setText(dndFromTime);
		dndToText.setText(dndToTime);
		dndFromFrame = (FrameLayout) findViewById(R.id.msgnew_frame_dndfrom);
		dndToFrame = (FrameLayout) findViewById(R.id.msgnew_frame_dndto);

		dndSwitchImage.setOnClickListener(this);
		dndFromFrame.setOnClickListener(this);
		dndToFrame.setOnClickListener(this);

		// The switch image reflects the stored flag; onClick re-reads the same key on each tap, so
		// the picture and the preference stay in step.
		if (SharedPrefs.getBoolean("NEWMSG_DND ", false)) {
			dndSwitchImage.setImageResource(R.drawable.selectbutton_on);
		} else {
			dndSwitchImage.setImageResource(R.drawable.selectbutton);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_bar_leftbtn:
			finish();
			break;
		case R.id.imgmsgnew_dnd:
			if (SharedPrefs.getBoolean("NEWMSG_DND ",
					false)) {
				dndSwitchImage.setImageResource(R.drawable.selectbutton);
				SharedPrefs.setBoolean("NEWMSG_DND ", false);
			} else {
				SharedPrefs.setBoolean("NEWMSG_DND ", true);
				dndSwitchImage.setImageResource(R.drawable.selectbutton_on);
			}

			break;
		case R.id.msgnew_frame_dndfrom:
			// The numeric id tells the listener which end to update: 1 for the start time, 2 for
			// the end time.
			showTimePicker(1, dndFromTime);
			break;
		case R.id.msgnew_frame_dndto:
			showTimePicker(2, dndToTime);
			break;
		}
	}

	private void showTimePicker(int id, String setTime) {
		// If DateUtils2.timeFormat cannot parse the stored string, the picker opens at the current
		// time instead.
		Date preset = new Date(System.currentTimeMillis());
		try {
			preset = DateUtils2.timeFormat.parse(setTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		TimePickerDialog dialog = new TimePickerDialog(this, new DndTimeSetListener(
				id), preset.getHours(), preset.getMinutes(), true);
		dialog.show();
	}

	private class DndTimeSetListener implements
			TimePickerDialog.OnTimeSetListener {

		private int id;

		public DndTimeSetListener(int id) {
			this.id = id;
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Pads hour and minute to two digits, so hour 7 and minute 5 give "07:05", while hour
			// 14 and minute 30 give "14:30".
			StringBuilder sb = new StringBuilder();
			if (hourOfDay < 10) {
				sb.insert(0, '0').append(hourOfDay);
			} else {
				sb.append(hourOfDay);
			}
			sb.append(':');
			if (minute < 10) {
				sb.append('0');
			}
			sb.append(minute);
			// An id other than 1 or 2 leaves every field and preference unchanged.
			if (id == 1) {
				dndFromTime = sb.toString();
				dndFromText.setText(dndFromTime);
				SharedPrefs.setString(
						"NEWMSG_DND_START  ", dndFromTime);
			} else if (id == 2) {
				dndToTime = sb.toString();
				dndToText.setText(dndToTime);
				SharedPrefs.setString("NEWMSG_DND_END ",
						dndToTime);
			}
		}
	}

	@Override
	public void findViewById() {
		TextView navigationContent = (TextView) findViewById(R.id.title_bar_center_text);
		navigationContent.setText(getText(R.string.newmsg_dndsetting_tv));
	}

	@Override
	public void setListener() {
	}

	@Override
	public void processBiz() {

	}

	@Override
	public void refresh(Object... param) {

	}
}
