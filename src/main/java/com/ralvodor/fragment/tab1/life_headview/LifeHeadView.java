package com.ralvodor.fragment.tab1.life_headview;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.teacher.R;

import java.util.ArrayList;

/**
 * The header of the class timeline: the service grid (pages of services with dots) for the shown
 * class, or the manager services when a whole kindergarten is shown, and the new-message line.
 */
public class LifeHeadView {

	/** The services of a class (what ServiceItemHolder opens for a class). */
	static final int[] CLASS_ITEMS = {R.string.item_baby, R.string.item_class_attendance, R.string.item_family,
			R.string.item_send_img, R.string.item_send_video, R.string.item_send_msg, R.string.item_send_notice,
			R.string.item_send_kuaixin, R.string.item_habit};
	/** The services of a kindergarten's manager. */
	static final int[] KINDERGARTEN_ITEMS = {R.string.item_teacher, R.string.item_attendance, R.string.item_mass,
			R.string.item_send_notification, R.string.item_teacher_statistics, R.string.item_information_morning,
			R.string.item_mobile_web, R.string.item_recruit_students, R.string.item_watch_baby, R.string.item_fees,
			R.string.item_manage_app};

	final Context context;
	Fragment fragment;
	Kindergarten kindergarten;
	Kindergarten.KindergartenClass kindergartenClass;
	final ViewPager managerPager;
	final ViewGroup dotsContainer;
	public final TextView newMsgView;
	private final View root;
	private final LifeHeadViewPagerAdapter pagerAdapter = new LifeHeadViewPagerAdapter();

	/** data: the shown Kindergarten, or a Kindergarten.KindergartenClass. */
	public LifeHeadView(Context context, Object data) {
		this.context = context;
		root = View.inflate(context, R.layout.layout_life_headview, null);
		managerPager = (ViewPager) root.findViewById(R.id.vp_manager);
		dotsContainer = (ViewGroup) root.findViewById(R.id.ll_dots);
		newMsgView = (TextView) root.findViewById(R.id.tv_new_msg);
		newMsgView.setVisibility(View.GONE);
		managerPager.setAdapter(pagerAdapter);
		setData(data);
	}

	public View getView() {
		return root;
	}

	public void setData(Object data) {
		kindergarten = data instanceof Kindergarten ? (Kindergarten) data : null;
		kindergartenClass = data instanceof Kindergarten.KindergartenClass ? (Kindergarten.KindergartenClass) data : null;
		refresh();
	}

	/** Lays the services out again for the data shown. */
	public void refresh() {
		boolean vip = kindergarten != null;
		ArrayList<HeadItem> items = new ArrayList<HeadItem>();
		for (int nameRes : vip ? KINDERGARTEN_ITEMS : CLASS_ITEMS) {
			items.add(new HeadItem(nameRes));
		}
		pagerAdapter.setItems(items, this, vip);
	}
}
