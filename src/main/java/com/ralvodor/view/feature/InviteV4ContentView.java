package com.ralvodor.view.feature;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The invitation card: the kindergarten's name, a title, a description and the invite button.
 */
public class InviteV4ContentView extends LinearLayout {

	private TextView kindergartenText;
	private TextView titleText;
	private TextView descText;
	private Button inviteButton;

	public InviteV4ContentView(Context context) {
		this(context, null);
	}

	public InviteV4ContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		kindergartenText = new TextView(context);
		titleText = new TextView(context);
		descText = new TextView(context);
		inviteButton = new Button(context);
		inviteButton.setText(android.R.string.ok);
		addView(kindergartenText);
		addView(titleText);
		addView(descText);
		addView(inviteButton);
	}

	public void setContent(String kindergartenName, String title, String desc) {
		kindergartenText.setText(kindergartenName);
		titleText.setText(title);
		descText.setText(desc);
	}

	public void setOnInviteClickListener(OnClickListener listener) {
		inviteButton.setOnClickListener(listener);
	}
}
