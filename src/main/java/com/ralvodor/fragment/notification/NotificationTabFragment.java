/*
 * Hosts three NotificationFragment tabs (all, own and manager) in a ViewPager with a sliding tab
 * strip, tracks the selected kindergarten and class, and shows an unread dot on the manager tab.
 * initData invalidates NotificationDataCache and loads the kindergarten and class passed as
 * arguments. loadNotifications builds the pager once, records the current ids and pushes them into
 * the tabs. It hides the tab strip for a teacher class or an expanded kindergarten. Unread events
 * for the current kindergarten either clear the unread state while the edu tab is visible or
 * redraw the dot. publishNotification opens the publish page through the cache.
 */
package com.ralvodor.fragment.notification;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.base.FrameBaseFragment;
import com.ralvodor.event.EventBus;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.fragment.tab1.KindergartenDataManager;
import com.ralvodor.fragment.tab1.KindergartenListEvent;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.notification.NotificationUnreadManager;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.events.KinderChangeEvent;
import com.ralvodor.sharelibrary.event.KinderSwitchEvent;
import com.ralvodor.sharelibrary.event.NotificationUnreadEvent;
import com.ralvodor.sharelibrary.event.RefreshEvent2;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.sharelibrary.view.FlexibleViewPager;
import com.ralvodor.teacher.R;
import com.ralvodor.tracker.worker.TrackerTask;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.view.SlidingTabLayout;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 园内通知列表
 * 主要包含 tab 切换
 */
public class NotificationTabFragment extends FrameBaseFragment {

	/**
	 * Position of the edu tab built third in setupPager; it carries the unread dot, and selecting
	 * it clears unread.
	 */
	private final static int MANAGER_TAB_INDEX = 2;

	public static NotificationTabFragment newInstance(String kid, String classid, String className) {
		// initData reads back the "kid", "classId" and "className" keys.
		Bundle args = new Bundle();
		args.putString("kid", kid);
		args.putString("classId", classid);
		args.putString("className", className);
		NotificationTabFragment fragment = new NotificationTabFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the event handlers stay active for the
		// whole fragment lifetime.
		EventBus.register(this);
		Context context = getContext();
		// The app style is available only when the host is ClassGuideFragmentAty; otherwise
		// applyAppStyle does nothing.
		if (context instanceof ClassGuideFragmentAty) {
			guideActivity = (ClassGuideFragmentAty) context;
		}
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		this.inflater = inflater;
		return rootView = inflater.inflate(R.layout.bm_notification_layout_tab_list, container, false);
	}

	@Override
	protected void initViews() {
		viewMark = rootView.findViewById(R.id.view_mark);
		layoutTabs = rootView.findViewById(R.id.layout_tabs);
		viewPager = (FlexibleViewPager) rootView.findViewById(R.id.viewPager);
		slidingTabs = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
		// These colours come from resources; applyNavColor later replaces the selected indicator
		// colour. The custom tab view's tv_title is the view that refreshUnreadMark looks up.
		slidingTabs.setDistributeEvenly(false);
		slidingTabs.setSelectedIndicatorColors(new int[]{getContext().getResources().getColor(com.ralvodor.wallet.R.color._ffe100)});
		slidingTabs.setDividerColors(new int[]{getResources().getColor(com.ralvodor.wallet.R.color.white)});
		slidingTabs.setTitleTextColor(getContext().getResources().getColor(com.ralvodor.wallet.R.color._333333));
		slidingTabs.setCustomTabView(R.layout.bm_notification_layout_tab_list_title, com.ralvodor.wallet.R.id.tv_title);
		slidingTabs.setIndicatorMode(1);
		slidingTabs.setIndicatorWidth(DensityUtils.dip2px(getContext(), 20f));
	}

	@Override
	protected void initData() {
		setTracker((TrackerTask) null);
		// Invalidating makes the next getInstance rebuild from KindergartenDataManager, so
		// isKindergartenOnly and publishing see current data.
		NotificationDataCache cache = NotificationDataCache.getInstance();
		if (cache != null)
			cache.invalidate();

		arguments = getArguments();
		// Without arguments nothing is loaded and the pager is never created, so
		// getCurrentFragment returns null.
		if (arguments != null) {
			loadNotifications(arguments.getString("kid"), arguments.getString("classId"), arguments.getString("className"));
		}
	}

	@Override
	protected void onPageShown() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.unregister(this);
	}

	@Override
	public void onClick(View v) {
	}

	public void onEventMainThread(NotificationUnreadEvent event) {
		if (event != null) {
			String kid = event.getKindergartenId();
			// Events for any other kindergarten are ignored.
			if (TextUtils.equals(currentKid, kid)) {
				NotificationFragment fragment = getCurrentFragment();
				// While the edu tab is the visible one, unread is cleared at once; otherwise only
				// the dot is redrawn.
				if (fragment != null && fragment.isEdu()) {
					NotificationUnreadManager.getInstance().clearUnread(currentKid);
				} else {
					refreshUnreadMark();
				}
			}
		}
	}

	public void onEventMainThread(KindergartenListEvent event) {
	}

	public void onEventMainThread(RefreshEvent2 event) {
	}

	public void onEventMainThread(KinderChangeEvent event) {
	}

	public void onEventMainThread(KinderSwitchEvent event) {
	}

	@Override
	public void onUpdate(Object... args) {
	}

	private void loadDefaultKindergarten() {
		List<Kindergarten> datas;
		datas = KindergartenDataManager.getInstance().kindergartens;
		List<Kindergarten> mUnverifiedKindergartens = KindergartenDataManager.getInstance().unverifiedKindergartens;
		if (mUnverifiedKindergartens != null && !mUnverifiedKindergartens.isEmpty()) {
			datas.addAll(mUnverifiedKindergartens);
		}
		if (datas == null || datas.isEmpty()) {
			return;
		}

		// Prefers the manager's current kindergarten and class. Without a current kindergarten, it
		// falls back to the first key of the cache's kindergarten map, which follows HashMap
		// iteration order rather than list order.
		Kindergarten kindergarten = KindergartenDataManager.getInstance().getCurrentKindergarten();
		Kindergarten.KindergartenClass clazz = KindergartenDataManager.getInstance().currentClass;
		if (kindergarten != null) {
			if (clazz != null) {
				loadNotifications(String.valueOf(kindergarten.type), clazz.checkinInfo.classid, clazz.checkinInfo.classname);
			} else {
				loadNotifications(String.valueOf(kindergarten.type), null, null);
			}
		} else {
			Map<String, Kindergarten> cache = NotificationDataCache.getInstance().getKindergartenMap();
			if (cache != null && !cache.isEmpty()) {
				loadNotifications(cache.keySet().iterator().next(), null, null);
			}
		}
	}

	public void refreshAppStyle() {
		applyAppStyle();
	}

	private Bundle arguments;
	private ClassGuideFragmentAty guideActivity;
	View viewMark;
	// 通知列表 Tab
	View rootView;
	View layoutTabs;
	FlexibleViewPager viewPager;
	SlidingTabLayout slidingTabs;
	private NotificationPagerAdapter pagerAdapter;
	private String[] tabTitles;
	/**
	 * A fixed-size list from Arrays.asList, created once in setupPager and shared with the pager
	 * adapter.
	 */
	private List<NotificationFragment> fragments;
	private LayoutInflater inflater;
	/**
	 * Set by loadNotifications; they drive publishing, unread handling and the early returns in
	 * selectKindergarten and selectClass.
	 */
	private String currentKid;
	private String currentClassId;

	/**
	 * 打开当前幼儿园的发布通知页面
	 */
	public void publishNotification() {
		final NotificationDataCache cache = NotificationDataCache.getInstance();
		if (cache == null) {
			return;
		}

		// Returns quietly without a kindergarten, a context or a built pager.
		if (TextUtils.isEmpty(currentKid)) return;

		Context context = getContext();
		if (context == null) return;

		NotificationFragment fragment = getCurrentFragment();
		if (fragment == null) {
			return;
		}
		// The analytics event differs for self-init tabs. showProgress true lets the cache fetch
		// the URL when none is cached yet.
		if (fragment.isSelfInit()) {
			UmengUtils.onEvent(context, R.string.event_unidentification_notification_publish);
		} else {
			UmengUtils.onEvent(context, R.string.event_notification_issue);
		}
		cache.openNotificationPage(context, currentKid, null, true);
	}

	private void setupPager(String kindergartenId, String currentClassId) {
		// The body runs only once. Later calls keep the existing fragments, which receive new ids
		// through updateClass in loadNotifications, so the ids passed here only seed the first
		// arguments.
		if (pagerAdapter == null) {
			Context context = getContext();
			if (context == null) {
				tabTitles = new String[]{"", "", ""};
			} else {
				tabTitles = new String[]{
						context.getString(R.string.bm_notification_tab_all),
						context.getString(R.string.bm_notification_tab_self),
						context.getString(R.string.bm_notification_tab_manager)};
			}
			// Tab 0 is the class tab, with selfInit set from isKindergartenOnly; tab 1 lists the
			// user's own notifications; tab 2 is the edu tab with no class id.
			fragments = Arrays.asList(
					NotificationFragment.newInstance(kindergartenId, currentClassId, isKindergartenOnly(kindergartenId), false, 0),
					NotificationFragment.newInstance(kindergartenId, currentClassId, false, true, 1),
					NotificationFragment.newInstance(kindergartenId, false, 2));
			pagerAdapter = new NotificationPagerAdapter(getChildFragmentManager(), fragments);
			// A limit of 3 covers all three pages, so no tab fragment is torn down while paging.
			viewPager.setOffscreenPageLimit(3);
			viewPager.setAdapter(pagerAdapter);
			slidingTabs.setViewPager(viewPager);
			slidingTabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// 点击管理人员标签，清空红点
					if (position == MANAGER_TAB_INDEX && NotificationUnreadManager.getInstance().clearUnread(currentKid)) {
						refreshUnreadMark();
					}
				}
			});
		}
	}

	private NotificationFragment getCurrentFragment() {
		NotificationFragment fragment = null;
		if (pagerAdapter != null) {
			// Indexes the adapter's list by the pager's current item; before setupPager runs, the
			// result is null.
			fragment = pagerAdapter.getFragments().get(viewPager.getCurrentItem());
		}
		return fragment;
	}

	private void selectKindergarten(String kindergartenId) {
		// Skips the reload when this kindergarten is already shown at kindergarten level, with no
		// class selected.
		if (TextUtils.equals(currentKid, kindergartenId) && currentClassId == null) {
			return;
		}

		loadNotifications(kindergartenId, null, null);
	}

	private void selectClass(String kindergartenId, String classId, String className) {
		// Skips the reload when both the kindergarten and the class already match.
		if (TextUtils.equals(currentKid, kindergartenId)
				&& TextUtils.equals(classId, currentClassId)) {
			return;
		}

		loadNotifications(kindergartenId, classId, className);
	}

	private void loadNotifications(String kindergartenId, String classId, String className) {
		// The pager must exist before the fragments are iterated, and the ids must be stored
		// before refreshUnreadMark reads currentKid.
		setupPager(kindergartenId, classId);
		currentKid = kindergartenId;
		currentClassId = classId;

		// Choosing the "MANAGER_NOTIFICATION" pseudo class clears the kindergarten's unread state.
		if (isManagerNotification(currentClassId)) {
			NotificationUnreadManager.getInstance().clearUnread(currentKid);
		}

		boolean onlyKindergarten = isKindergartenOnly(kindergartenId);
		// For example, className "老师班" or an expanded kindergarten hides the tabs; then only tab 0
		// is updated, swiping is disabled and the pager returns to tab 0.
		boolean hideTab = isTeacherClass(className) || onlyKindergarten;
		for (Fragment fragment : fragments) {
			if (fragment != null && fragment instanceof NotificationFragment) {
				((NotificationFragment) fragment).updateClass(kindergartenId, classId);
			}
			// 隐藏标签栏时只刷新第一个 tab
			if (hideTab) break;
		}

		viewPager.setScrollable(!hideTab);
		viewPager.setCurrentItem(0);
		setTabsVisible(!hideTab);
		refreshUnreadMark();
	}

	private void setTabsVisible(boolean visible) {
		layoutTabs.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Backed by the same fixed fragment list, so getFragments by index matches what the pager
	 * shows.
	 */
	private class NotificationPagerAdapter extends FragmentStatePagerAdapter {

		private final List<NotificationFragment> fragments;

		NotificationPagerAdapter(FragmentManager fm, List<NotificationFragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// tabTitles is assigned together with the adapter in setupPager and holds a title for
			// each of the three positions.
			return tabTitles[position];
		}

		public List<NotificationFragment> getFragments() {
			return fragments;
		}
	}

	private boolean isTeacherClass(String className) {
		return TextUtils.equals("老师班", className);
	}

	private void applyAppStyle() {
		if (guideActivity == null) {
			return;
		}

		KindergartenStyleBean style = guideActivity.getAppStyle();
		applyNavColor(style);
	}

	private void refreshUnreadMark() {
		Context context = getContext();
		if (context == null) {
			return;
		}

		// Returns before the tab strip has tabs; the dot lives on the title view of the tab at
		// MANAGER_TAB_INDEX.
		if (slidingTabs.getTabCount() < 2) {
			return;
		}

		View titleView = slidingTabs.getTabAt(MANAGER_TAB_INDEX).findViewById(com.ralvodor.wallet.R.id.tv_title);
		if (!(titleView instanceof TextView)) {
			return;
		}

		TextView tab = (TextView) titleView;
		// Draws the unread shape to the right of the manager tab title; with no unread, all
		// compound drawables are removed from it.
		if (hasUnread(currentKid)) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.shape_unread_oval_boder);
			drawable.setBounds(0, 0, DensityUtils.dip2px(context, 6f), DensityUtils.dip2px(context, 6f));
			tab.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		} else {
			tab.setCompoundDrawables(null, null, null, null);
		}
	}

	private void applyNavColor(KindergartenStyleBean style) {
		// A missing style gives an empty colour string, and the resource colour is passed to
		// parseColor as the fallback.
		String navColor = style == null ? "" : style.navColor;
		if (slidingTabs != null) {
			slidingTabs.setSelectedIndicatorColors(new int[]{
					ColorUtils.parseColor(navColor, getContext().getResources().getColor(com.ralvodor.wallet.R.color._ffe100))
			});
		}
	}

	private boolean hasUnread(String kid) {
		return NotificationUnreadManager.getInstance().hasUnread(kid);
	}

	private boolean isKindergartenOnly(String kindergartenId) {
		Map<String, Kindergarten> datas = NotificationDataCache.getInstance().getKindergartenMap();
		// True only when the cache knows the id and that kindergarten's expanded flag is set; an
		// unknown id gives false.
		return datas != null && datas.get(kindergartenId) != null && datas.get(kindergartenId).expanded;
	}

	/**
	 * 是否是管理人员标签
	 *
	 * @param classId 班级ID
	 */
	private boolean isManagerNotification(String classId) {
		return TextUtils.equals("MANAGER_NOTIFICATION", classId);
	}

}
