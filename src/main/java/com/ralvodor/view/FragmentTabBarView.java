package com.ralvodor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.skinchange.SkinManager;

/**
 * The bottom tab bar of the home screen: home, community, chat, mine and notification tabs (ids
 * rel_tab1 to rel_tab5), a count badge on home and chat, and a dot on mine. A tab the layout does
 * not hold is made here. selectTab marks one tab as selected.
 */
public class FragmentTabBarView extends LinearLayout {

	private static final String[] TAB_IDS = {"rel_tab1", "rel_tab2", "rel_tab3", "rel_tab4", "rel_tab5"};
	private static final String[] TAB_LABELS = {"Home", "Community", "Chat", "Me", "Discover"};
	private static final int NORMAL_COLOR = 0xFF999999;

	public View homeTab;
	public View communityTab;
	public View chatTab;
	public View mineTab;
	public View notificationTab;
	/** The notification tab (same view as notificationTab). */
	public View tabNotification;
	public TextView homeBadge;
	public TextView chatBadge;
	public View mineDot;

	private final View[] tabs = new View[TAB_IDS.length];
	private final TextView[] labels = new TextView[TAB_IDS.length];
	private int selected = -1;

	public FragmentTabBarView(Context context) {
		super(context);
		setup();
	}

	public FragmentTabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FragmentTabBarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setup();
	}

	private void setup() {
		if (tabs[0] != null) {
			return;
		}
		setOrientation(HORIZONTAL);
		for (int i = 0; i < TAB_IDS.length; i++) {
			int id = getResources().getIdentifier(TAB_IDS[i], "id", getContext().getPackageName());
			View tab = id == 0 ? null : findViewById(id);
			if (tab == null) {
				tab = makeTab(i, id);
			}
			tabs[i] = tab;
		}
		homeTab = tabs[0];
		communityTab = tabs[1];
		chatTab = tabs[2];
		mineTab = tabs[3];
		notificationTab = tabs[4];
		tabNotification = tabs[4];
		homeBadge = makeBadge((FrameLayout) asFrame(0));
		chatBadge = makeBadge((FrameLayout) asFrame(2));
		mineDot = makeDot((FrameLayout) asFrame(3));
		selectTab(0, false);
	}

	private View asFrame(int index) {
		View tab = tabs[index];
		if (tab instanceof FrameLayout) {
			return tab;
		}
		// a tab of the layout that is no FrameLayout: its badge goes in a frame around it
		android.view.ViewGroup parent = (android.view.ViewGroup) tab.getParent();
		int position = parent.indexOfChild(tab);
		android.view.ViewGroup.LayoutParams params = tab.getLayoutParams();
		parent.removeView(tab);
		FrameLayout frame = new FrameLayout(getContext());
		frame.addView(tab, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		parent.addView(frame, position, params);
		return frame;
	}

	private View makeTab(int index, int id) {
		FrameLayout tab = new FrameLayout(getContext());
		if (id != 0) {
			tab.setId(id);
		}
		TextView label = new TextView(getContext());
		label.setText(TAB_LABELS[index]);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		label.setGravity(Gravity.CENTER);
		label.setTextColor(NORMAL_COLOR);
		tab.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		labels[index] = label;
		addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		return tab;
	}

	private TextView makeBadge(FrameLayout tab) {
		TextView badge = new TextView(getContext());
		badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		badge.setTextColor(Color.WHITE);
		badge.setGravity(Gravity.CENTER);
		badge.setMinWidth(dp(16));
		badge.setPadding(dp(4), 0, dp(4), 0);
		badge.setBackground(round(Color.RED));
		badge.setVisibility(GONE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dp(16),
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		params.leftMargin = dp(14);
		params.topMargin = dp(2);
		tab.addView(badge, params);
		return badge;
	}

	private View makeDot(FrameLayout tab) {
		View dot = new View(getContext());
		dot.setBackground(round(Color.RED));
		dot.setVisibility(GONE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp(8), dp(8),
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		params.leftMargin = dp(14);
		params.topMargin = dp(4);
		tab.addView(dot, params);
		return dot;
	}

	private GradientDrawable round(int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(dp(8));
		return drawable;
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/** Marks the tab at index (0 home … 4 notification) as the selected one. */
	public void selectTab(int index, boolean clicked) {
		if (index < 0 || index >= tabs.length) {
			return;
		}
		selected = index;
		int selectedColor = SkinManager.getThemeColor(getContext());
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] != null) {
				tabs[i].setSelected(i == index);
			}
			if (labels[i] != null) {
				labels[i].setTextColor(i == index ? selectedColor : NORMAL_COLOR);
			}
		}
	}

	public int getSelectedTab() {
		return selected;
	}
}
