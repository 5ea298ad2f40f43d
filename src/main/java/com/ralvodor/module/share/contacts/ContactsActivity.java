/*
 * Shows a tabbed contact picker for sharing, with one ViewPager page per contacts fragment and a
 * search row that moves with the app bar. start packs the kindergarten, class and checkin ids plus
 * the share map into the intent. initData reads them back under the same keys, builds two or three
 * fragments depending on the kindergarten config, and gives each one the same arguments.
 * openSearch gathers the contacts that every fragment currently holds and passes them, with the
 * share map, to ContactSearchActivity. The page finishes when it receives a ClosePageEvent.
 */
package com.ralvodor.module.share.contacts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.config.IntentKeys;
import com.ralvodor.module.contact.contacts.search.ContactsCoordinator;
import com.ralvodor.module.share.contacts.fragments.BaseContactsFragment;
import com.ralvodor.module.share.contacts.fragments.GltContactsFragment;
import com.ralvodor.module.share.contacts.fragments.ParentContactsFragment;
import com.ralvodor.module.share.contacts.fragments.TeacherContactsFragment;
import com.ralvodor.module.share.contacts.search.ContactSearchActivity;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.event.ClosePageEvent;
import com.ralvodor.sharelibrary.manager.ShareLibraryManager;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ContactsActivity extends ModuleBaseActivity {
    CusRelativeLayoutOnlyTitle titleBar;
    ViewPager viewPager;
    View searchLayout;
    SlidingTabLayout tabLayout;
    ContactsPagerAdapter pagerAdapter;

    String kindergartenId;
    String classId;
    String checkinId;
    private HashMap<String, String> extras;

    /**
     * The extra keys written here must match the keys initData reads; the map travels as a
     * Serializable extra.
     */
    public static void start(Context context, String kindergartenId, String classId, String checkinId, HashMap<String, String> extras) {
        Intent intent = new Intent();
        intent.setClass(context, ContactsActivity.class);
        intent.putExtra("kindergartenid", kindergartenId);
        intent.putExtra("classid", classId);
        intent.putExtra("checkinid", checkinId);
        intent.putExtra(AppConstants.MAP_PARAMS_KEY, extras);
        IntentUtils.startIntent(context, intent);
    }
    @Override
    protected void loadLayout() {
        setContentView(R.layout.bm_contact_activity_contacts);
    }

    @Override
    protected void initView() {
        titleBar = (CusRelativeLayoutOnlyTitle) findViewById(com.ralvodor.wallet.R.id.container);
        viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        searchLayout = findViewById(R.id.layout_search);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });

        tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setDistributeEvenly(false);
        tabLayout.setSelectedIndicatorColors(new int[]{getResources().getColor(com.ralvodor.wallet.R.color._ffe100)});
        tabLayout.setDividerColors(new int[]{getResources().getColor(com.ralvodor.wallet.R.color.white)});
        tabLayout.setTitleTextColor(getResources().getColor(com.ralvodor.wallet.R.color._333333));
        tabLayout.setIndicatorWidth(DensityUtils.dpToPx(this, 20.0F));
        tabLayout.setCustomTabView(R.layout.bm_contact_layout_tab_list_title, com.ralvodor.wallet.R.id.tv_title);
        tabLayout.setIndicatorStyle(1);

        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.layout_app_bar);
        ContactsCoordinator coordinator = (ContactsCoordinator) findViewById(com.ralvodor.wallet.R.id.coordinator);

        // Snaps the app bar once a nested scroll ends. The search row's on-screen top is sampled
        // when the scroll starts and again when it stops, and the direction of the change decides
        // between expand and collapse.
        coordinator.setBehavior(new ContactsCoordinator.Behavior() {

            Rect visibleRect = new Rect();
            int lastOffset;

            @Override
            public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
                return this.handleStartScroll(coordinatorLayout, (ContactsCoordinator) child, directTargetChild, target, nestedScrollAxes);
            }

            @Override
            public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
                this.handleStopScroll(coordinatorLayout, (ContactsCoordinator) child, target);
            }


            @Override
            public boolean handleStartScroll(CoordinatorLayout coordinatorLayout, ContactsCoordinator child, View directTargetChild, View target, int nestedScrollAxes) {
                // Records the search row's global top at the start of the scroll, stored as an
                // absolute value.
                searchLayout.getGlobalVisibleRect(visibleRect);
                lastOffset = Math.abs(visibleRect.top);
                return true;
            }

            @Override
            public void handleStopScroll(CoordinatorLayout coordinatorLayout, ContactsCoordinator child, View target) {
                searchLayout.getGlobalVisibleRect(visibleRect);
                int currentOffset = Math.abs(visibleRect.top);

                // A top of 0 leaves the bar as it is. Example: a start top of 300 and a stop top
                // of 350 mean the row moved down, so the bar expands; a stop top of 200 collapses
                // it.
                if (currentOffset != 0) {
                    boolean expand = currentOffset > lastOffset;// 入参：此次用户动作应该达到的状态
                    appBarLayout.setExpanded(expand);
                }
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        // These keys match those written by start; an extra that is missing reads as null.
        kindergartenId = getIntent().getStringExtra("kindergartenid");
        classId = getIntent().getStringExtra("classid");
        checkinId = getIntent().getStringExtra("checkinid");
        extras = (HashMap<String, String>) getIntent().getSerializableExtra(AppConstants.MAP_PARAMS_KEY);

        titleBar.titleText.setText(R.string.bm_contact_contacts);
        titleBar.backButton.setVisibility(View.VISIBLE);
        titleBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        List<BaseContactsFragment> fragments = null;
        // Kindergartens that the config flags get a third tab; all others get only the teacher and
        // parent tabs. The list order is the tab order.
        if (ShareLibraryManager.getInstance().getConfig().isGltKindergarten(kindergartenId)) {
            fragments = Arrays.asList(TeacherContactsFragment.newInstance(kindergartenId, classId),
                    ParentContactsFragment.newInstance(kindergartenId, classId),
                    GltContactsFragment.newInstance(kindergartenId, classId));
        } else {
            fragments = Arrays.asList(TeacherContactsFragment.newInstance(kindergartenId, classId),
                    ParentContactsFragment.newInstance(kindergartenId, classId));
        }

        // Each fragment gets a bundle with all three ids and the share map. The map goes under
        // IntentKeys.MAP_EXTRA_KEY, not the key used on the intent.
        for (BaseContactsFragment fragment : fragments) {
            Bundle args = new Bundle();
            args.putString("kindergartenid", kindergartenId);
            args.putString("classid", classId);
            args.putString("checkinid", checkinId);
            args.putSerializable(IntentKeys.MAP_EXTRA_KEY, extras);
            fragment.setArguments(args);
        }

        pagerAdapter = new ContactsPagerAdapter(getSupportFragmentManager(), fragments);

        // A limit of 3 keeps every page of this two- or three-tab list retained while off screen,
        // instead of destroying it.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public void onClick(View view) {

    }

    protected void openSearch() {
        // Falls back to an empty list when the adapter or its list is not there yet, so search
        // then opens with no contacts.
        List<BaseContactsFragment> fragments = (pagerAdapter == null) ? new ArrayList<BaseContactsFragment>() : (pagerAdapter.getFragments() == null) ? new ArrayList<BaseContactsFragment>() : pagerAdapter.getFragments();
        ArrayList<ChatUser> allContacts = new ArrayList<>();
        for (BaseContactsFragment fragment : fragments) {
            // Merges the contacts of all tabs in tab order; a contact present in two tabs appears
            // twice.
            allContacts.addAll(fragment.getContacts());
        }
        ContactSearchActivity.start(this, allContacts, extras);
    }

    /**
     * Finishes the page whenever a ClosePageEvent is delivered to this method.
     */
    public void onEvent(ClosePageEvent event) {
        finish();
    }

    /**
     * Pager adapter over the fixed fragment list built in initData. It returns those same
     * instances rather than creating new ones, and tab titles come from each fragment's getTitle.
     */
    private class ContactsPagerAdapter extends FragmentStatePagerAdapter {

        private final List<BaseContactsFragment> fragments;

        ContactsPagerAdapter(FragmentManager fm, List<BaseContactsFragment> fragments) {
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
            return fragments.get(position).getTitle();
        }

        /**
         * Exposes the backing list from which openSearch reads contacts.
         */
        public List<BaseContactsFragment> getFragments() {
            return fragments;
        }
    }
}
