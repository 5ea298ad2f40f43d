/*
 * Runs the teacher home timeline screen: a ViewPager with a single TimelineListFragment page, an
 * entrance view for joining or creating a kindergarten, and a floating notification and a bubble.
 * Kindergarten and class results arrive as event-bus events. onEvent(KindergartenListEvent) checks
 * the result, hands it to KindergartenDataManager and, after a short delay, lets
 * handleKindergartenInfo pick a class or kindergarten. That choice reaches the list fragment's
 * presenter through loadClassData, loadKindergartenData or loadKindergarten, and each of these
 * posts a ClassSelectedEvent and caches the shown object as presenter data. initListeners and
 * initData use the views that createView looks up, so they depend on it having run first.
 */
package com.ralvodor.module.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.data.prefs.SharedPrefs;
import com.ralvodor.base.BaseListFragment;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.TimelineHelperParseBean;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.ClassChatUpdateEvent;
import com.ralvodor.event.ClassHomeLoadEvent;
import com.ralvodor.event.ClassSelectedEvent;
import com.ralvodor.event.ClassTimelineEvent;
import com.ralvodor.event.DataUpdateEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.RefreshClassChatEvent;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.fragment.tab1.KindergartenDataManager;
import com.ralvodor.fragment.tab1.KindergartenListEvent;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.ClassClickEvent;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.module.home.ui.TimelineListFragment;
import com.ralvodor.module.home.ui.TimelineRecommendHolder;
import com.ralvodor.module.kinder.KinderEntranceView;
import com.ralvodor.notification.NotificationFloater;
import com.ralvodor.notification.view.NotificationBubbleView;
import com.ralvodor.notification.view.NotificationFloatView;
import com.ralvodor.sharelibrary.bean.notification.NotificationFloatBean;
import com.ralvodor.sharelibrary.events.KinderChangeEvent;
import com.ralvodor.sharelibrary.event.KinderSwitchEvent;
import com.ralvodor.sharelibrary.popup.SpringHelper;
import com.ralvodor.sharelibrary.base.BitmapCallback;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ClassTimelineListActivity;
import com.ralvodor.tracker.worker.TrackerTask;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.JsonObjectCallback;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.PublishUtils;
import com.ralvodor.util.UmengEventTracker;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;

import java.util.ArrayList;
import java.util.List;

public class TimelineHomeFragment extends BaseListFragment<ViewPager> {

    /**
     * Created with the fragment and used as the pager's only page; every load method below writes
     * into this fragment's presenter.
     */
    private TimelineListFragment listFragment = new TimelineListFragment();
    private ViewPager pager;
    private KinderEntranceView kinderEntrance;
    /**
     * Stays null until initRecommend gets a non-null class bean; once set, later class switches
     * keep the same holder.
     */
    private TimelineRecommendHolder recommendHelper;
    private NotificationFloatView floatView;
    private NotificationBubbleView bubbleView;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // Besides the local fields, this fills the base-class fields viewPager, entranceView,
        // loadingFailView and loadingView; the two loading views come from the wallet module's
        // resources.
        contentView = inflater.inflate(R.layout.timeline_home_view_container, null);
        pager = contentView.findViewById(R.id.viewPager);
        viewPager = pager;
        kinderEntrance = contentView.findViewById(R.id.kinder_entrance);
        entranceView = kinderEntrance;
        loadingFailView = contentView.findViewById(com.ralvodor.wallet.R.id.ly_loading_fail);
        loadingView = contentView.findViewById(com.ralvodor.wallet.R.id.ly_loading);
        floatView = contentView.findViewById(R.id.notificationFloatView);
        bubbleView = contentView.findViewById(R.id.notificationBubbleView);
        return contentView;
    }

    @Override
    protected void initListeners() {
        // Captured once when the listeners are set and reused by all three click handlers.
        final Context appContext = getContext();
        kinderEntrance.setListener(new KinderEntranceView.EntranceClickListener() {
            @Override
            public void onCreateClick() {
                UmengUtils.trackEvent(appContext, R.string.event_clicktobuildit);
                IntentUtils.openWebView(appContext, AppUtils2.getWebUrl(appContext, "kindergarten_create"));
            }

            @Override
            public void onJoinClick() {
                UmengUtils.trackEvent(appContext, R.string.event_clicktojoinit);
                IntentUtils.openWebView(appContext, AppUtils2.getWebUrl(appContext, "kindergarten_entrance"));
            }

            @Override
            public void onSwitchClick() {
                KindergartenDataManager.getInstance().requestClassList(true, false);
            }
        });
    }

    @Override
    protected void initData() {
        setTrackerTask((TrackerTask) null);
        // The list holds only listFragment, so the adapter reports a count of 1 and getItem(0)
        // returns that fragment.
        final List<Fragment> fragments = new ArrayList<>();
        fragments.add(listFragment);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The cast means any page added to the list must be a BaseListFragment, or a
                // ClassCastException is thrown here.
                return ((BaseListFragment) fragments.get(position)).getTitle();
            }
        });
        setRefreshable(false);
        checkNotificationGuide();
    }

    public void onEvent(ClassChatUpdateEvent event) {
        // A class picked in the drawer is applied like a class of the class list.
        onEvent(event.data);
    }

    /**
     * A null or unsuccessful event only installs the retry listener and returns, so the
     * ClassClickEvent of type 4 is posted only for events that pass this first check.
     */
    public void onEvent(final KindergartenListEvent event) {
        if (event == null || !event.isSuccess()) {
            showLoadFailView();
            return;
        }
        final ClassClickEvent clickEvent = new ClassClickEvent();
        // Loading is shown when the user is not logged in or the event carries neither a class nor
        // a kindergarten.
        if (!isDataReady(event)) {
            showLoading();
        }
        setRefreshable(false);
        // Failure needs both a non-zero errcode and a zero count; for example errcode 1 with count
        // 1 still goes on to save and handle the result.
        if (event.errcode != 0 && event.count == 0) {
            showLoadFailView();
        } else {
            saveSwitchResult(event);
            // If the view has not been created, the result is saved but never handled here.
            if (contentView != null) {
                // The delay is 400 ms when count is 0 and 200 ms otherwise; for example count 2
                // waits 200 ms and then opens the class timeline.
                long delay = 200L;
                if (event.count == 0) {
                    delay = 400L;
                }
                contentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleKindergartenInfo(event);
                    }
                }, delay);
            }
        }
        clickEvent.type = 4;
        EventBus.post(clickEvent);
    }

    /**
     * Routes one list result to one of three outcomes: nothing to show (loading plus
     * KinderSwitchEvent), count 2 (class timeline activity), or a kindergarten-level or
     * class-level view. Both non-loading outcomes other than count 2 end with a KinderSwitchEvent.
     */
    private void handleKindergartenInfo(KindergartenListEvent event) {
        Kindergarten kindergarten = event.kindergarten;
        // Missing kindergarten or detail gives 0, so such results take the non-manager path below.
        int managerFlag = kindergarten != null && kindergarten.detail != null ? kindergarten.detail.is_manager : 0;
        // The type of the class's own kindergarten wins over the top-level kindergarten's type;
        // with neither present it stays 0.
        int type = 0;
        if (event.kindergartenClass != null && event.kindergartenClass.kindergarten != null) {
            type = event.kindergartenClass.kindergarten.type;
        } else if (kindergarten != null) {
            type = kindergarten.type;
        }
        // Here both are null, so the KinderSwitchEvent always carries type 0.
        if (kindergarten == null && event.kindergartenClass == null) {
            showLoading();
            EventBus.post(new KinderSwitchEvent(type));
        } else if (event.count == 2) {
            startClassTimeline(event);
        } else {
            if (kindergarten != null && event.kindergartenClass == null) {
                Kindergarten.KindergartenClass cla = null;
                // A manager gets the first of all classes; anyone else gets the first taught
                // class, then the first of all classes. A manager with an empty classes list gets
                // no class even if teachClasses has entries, and falls through to
                // loadKindergarten.
                if (managerFlag == 1) {
                    if (kindergarten.classes.size() > 0) {
                        cla = kindergarten.classes.get(0);
                    }
                } else if (!kindergarten.teachClasses.isEmpty()) {
                    cla = kindergarten.teachClasses.get(0);
                } else if (!kindergarten.classes.isEmpty()) {
                    cla = kindergarten.classes.get(0);
                }
                if (cla != null) {
                    loadKindergartenData(cla);
                } else {
                    loadKindergarten(kindergarten);
                }
                // Only the kindergarten type is sent, as a string, with null class id and class
                // name.
                EventBus.post(new KinderChangeEvent(String.valueOf(kindergarten.type), null, null));
            } else {
                // An explicit class becomes the manager's current class and its check-in id is
                // persisted; this path needs checkinInfo to be non-null.
                KindergartenDataManager.getInstance().currentClass = event.kindergartenClass;
                SharedPrefs.putString(AppConstants.CHECKIN_ID_KEY, event.kindergartenClass.checkinInfo.checkinid);
                loadClassData(event.kindergartenClass);
                EventBus.post(new KinderChangeEvent(
                        event.kindergartenClass.checkinInfo.kindergartenid,
                        event.kindergartenClass.checkinInfo.classid,
                        event.kindergartenClass.checkinInfo.classname));
            }
            EventBus.post(new KinderSwitchEvent(type));
        }
        // A teacher whose class list came back empty is offered to join or create a kindergarten.
        kinderEntrance.setVisibility(KindergartenDataManager.getInstance().kindergartens.isEmpty() ? View.VISIBLE : View.GONE);
        EventBus.post(new ClassHomeLoadEvent());
        UmengEventTracker.getInstance().trackKinderClass(getActivity(), 0);
    }

    /**
     * Class mode: passes false to setClassInfo, names the timeline after the class, and caches the
     * class object itself as presenter data.
     */
    private void loadClassData(Kindergarten.KindergartenClass cla) {
        if (cla == null) {
            LogUtil.e("loadClassData null");
            return;
        }
        CheckinClassBean classBean = cla.checkinInfo;
        listFragment.getPresenter().setClassInfo(classBean, false);
        listFragment.getPresenter().setClassName(cla.className);
        ClassSelectedEvent event = new ClassSelectedEvent();
        event.className = cla.className;
        EventBus.post(event);
        cacheData(cla);
        initRecommend(classBean, null);
    }

    private void cacheData(Object data) {
        listFragment.getPresenter().setData(data);
    }

    /**
     * Kindergarten mode: passes true to setClassInfo, names the timeline after the class's
     * kindergarten, and caches that kindergarten; cla.kindergarten must be non-null.
     */
    private void loadKindergartenData(Kindergarten.KindergartenClass cla) {
        if (cla == null) {
            LogUtil.e("loadKindergartenData null");
            return;
        }
        CheckinClassBean classBean = cla.checkinInfo;
        listFragment.getPresenter().setClassInfo(classBean, true);
        listFragment.getPresenter().setClassName(cla.kindergarten.name);
        ClassSelectedEvent event = new ClassSelectedEvent();
        event.className = cla.kindergarten.name;
        EventBus.post(event);
        cacheData(cla.kindergarten);
        initRecommend(classBean, cla);
    }

    private void loadKindergarten(Kindergarten kindergarten) {
        if (kindergarten == null) {
            LogUtil.e("loadKindergartenData kindergarten=null");
            return;
        }
        CheckinClassBean classBean = new CheckinClassBean();
        classBean.kindergartenid = String.valueOf(kindergarten.type);
        classBean.classid = String.valueOf(kindergarten.type);
        classBean.kindergartenname = kindergarten.name;
        classBean.checkinid = String.valueOf(kindergarten.count);
        listFragment.getPresenter().setClassInfo(classBean, true);
        ClassSelectedEvent event = new ClassSelectedEvent();
        event.className = kindergarten.name;
        EventBus.post(event);
        cacheData(kindergarten);
    }

    private void initRecommend(CheckinClassBean classBean, Kindergarten.KindergartenClass kindergartenClass) {
        // Runs once per fragment instance: a null bean or an existing holder returns before any
        // request.
        if (classBean == null) {
            return;
        }
        if (recommendHelper != null) {
            return;
        }
        // The publish type comes from a freshly constructed default PublishUtils.Config.
        String type = new PublishUtils.Config().publishType;
        recommendHelper = new TimelineRecommendHolder(getContext());
        recommendHelper.bindClassInfo(classBean, type);
        TimelineRecommendHelper.getInstance().loadRecommend(new JsonObjectCallback<TimelineHelperParseBean>() {
                    @Override
                    public void onSuccess(TimelineHelperParseBean result) {
                        // The callback may never fire, because TimelineRecommendHelper limits
                        // delivery to once per day; the holder then keeps only its class info.
                        if (result != null && result.isSuccess()) {
                            recommendHelper.bindData(result);
                        }
                    }
                });
    }

    /**
     * Retry goes back through the event bus by posting RefreshClassChatEvent rather than reloading
     * here.
     */
    private void showLoadFailView() {
        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.post(new RefreshClassChatEvent());
            }
        });
    }

    private boolean isDataReady(KindergartenListEvent event) {
        return LoginHelper.isLoggedIn() && event != null && (event.kindergartenClass != null || event.kindergarten != null);
    }

    private void saveSwitchResult(KindergartenListEvent event) {
        KindergartenDataManager.getInstance().startUnreadCheck(event, "0");
    }

    private void startClassTimeline(final KindergartenListEvent event) {
        // Uses request code 888; the ClassTimelineEvent with the same list event follows 300 ms
        // after the activity is started.
        IntentUtils.startActivityForResult(this, new Intent(getActivity(), ClassTimelineListActivity.class), 888);
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.post(new ClassTimelineEvent(event));
            }
        }, 300);
    }

    public void checkNotificationGuide() {
        boolean displayNewDynamicNotificationView = SharedPrefs.getBoolean("hasShowNewDynamicNotificationGuideView", false);
        // With the flag unset the default is false, so no floating notification is requested.
        if (!displayNewDynamicNotificationView) return;
        NotificationFloater floater = new NotificationFloater();
        floater.show(R.string.notify_teacher_noack_survey, new BitmapCallback<NotificationFloatBean>() {
            @Override
            public void onSuccess(NotificationFloatBean result) {
                showFloatNotification(result);
            }
        });
    }

    private void showFloatNotification(final NotificationFloatBean bean) {
        final Context context = getContext();
        // A null context means the fragment is no longer attached, and nothing is shown.
        if (context == null) return;
        if (!bean.valid()) {
            hideFloatNotification();
            return;
        }
        // Both MeasureSpecs of 0 are UNSPECIFIED, so this yields the view's natural height before
        // layout.
        floatView.measure(0, 0);
        final int height = floatView.getMeasuredHeight();
        final Spring spring = SpringHelper.create();
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                // The offset is height times the spring value: with a height of 120 px, 0 leaves
                // the view in place, 0.5 moves it 60 px, and 1 moves it a full height down, where
                // it is hidden.
                if (spring.getCurrentValue() == 1) {
                    hideFloatNotification();
                }
                floatView.setTranslationY((float) (height * spring.getCurrentValue()));
            }
        });
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFloatNotification();
                IntentUtils.openWebView(context, bean.url);
            }
        });
        floatView.showContent(bean.icon, bean.title, bean.content, bean.actText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action button drives the spring to 1, which slides the view out and hides
                // it.
                spring.setEndValue(1);
            }
        });
        floatView.setVisibility(View.VISIBLE);
        //强制改变距离
        spring.setCurrentValue(0.99);
        // Starting at 0.99 and heading for 0, the view slides in from almost a full height below
        // its resting place.
        spring.setEndValue(0);
    }

    private void hideFloatNotification() {
        floatView.setVisibility(View.GONE);
    }

    private void showBubble() {
        final Context context = getContext();
        if (context == null) return;
        bubbleView.measure(0, 0);
        // The pivot sits at 10% of the bubble's width and 40 dp down, so scaling grows from near
        // its left edge.
        double pivotX = bubbleView.getMeasuredWidth() * 0.1;
        int pivotY = DensityUtils.dip2px(context, 40);
        bubbleView.setPivotX((float) pivotX);
        bubbleView.setPivotY(pivotY);
        final Spring bubbleSpring = SpringHelper.create();
        bubbleSpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float v = (float) spring.getCurrentValue();
                // Reaching a scale of exactly 0 hides the bubble, which ends the shrink started 3
                // seconds after display.
                if (v == 0) {
                    hideBubble();
                }
                bubbleView.setScaleX(v);
                bubbleView.setScaleY(v);
            }
        });
        int translationX = 0;
        // Aligns the bubble with the notification tab's left edge only when hosted by
        // ClassGuideFragmentAty; otherwise it stays at 0.
        if (context instanceof ClassGuideFragmentAty) {
            translationX = ((ClassGuideFragmentAty) context).getTabBarView().tabNotification.getLeft();
        }
        bubbleView.setTranslationX(translationX);
        bubbleView.setVisibility(View.VISIBLE);
        bubbleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                bubbleSpring.setEndValue(0);
            }
        }, 3000);
        //强制改变距离
        bubbleSpring.setCurrentValue(0.01);
        // The bubble grows from scale 0.01 to 1 on show.
        bubbleSpring.setEndValue(1);
    }

    private void hideBubble() {
        bubbleView.setVisibility(View.GONE);
    }

    /**
     * Replaces the presenter's data directly with the event's payload, without any class or
     * kindergarten selection.
     */
    public void onEvent(DataUpdateEvent event) {
        listFragment.getPresenter().setData(event.data);
    }
}
