/*
 * A "mine" tab fragment showing a header with name, avatar and credit, a horizontal row of
 * featured courses, and a two-column pull-to-refresh grid of paged courses below. initViews adds
 * the inflated header to the RefreshLayout. initCourseList builds the grid adapter and only then
 * creates MineFragmentPresenter, whose constructor starts loading at once. The presenter answers
 * through showUserInfo, showCourses, appendCourses and showFutureCourses. Header clicks go to the
 * presenter. The onEvent overloads refresh member info, request the class list or open the class
 * timeline.
 */
package com.ralvodor.fragment.mine;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.adapter.BaseListAdapter;
import com.ralvodor.base.FrameBaseFragment;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.CourseInfo;
import com.ralvodor.event.CheckinClassEvent;
import com.ralvodor.event.ClassTimelineRefreshEvent;
import com.ralvodor.event.ProfileReloadEvent;
import com.ralvodor.event.ProfileUpdateEvent;
import com.ralvodor.fragment.tab1.KindergartenDataManager;
import com.ralvodor.helper.GlobalState;
import com.ralvodor.parseBean.FutureCourseParseBean;
import com.ralvodor.event.RefreshEvent;
import com.ralvodor.sharelibrary.util.ShareUrlUtils;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ClassTimelineListActivity;
import com.ralvodor.tracker.worker.TrackerTask;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.IntentUtils;
import com.lantemex.ImageLoadHelper;
import app.data.prefs.SharedPrefs;

import java.util.List;

import pull.adapter.BaseRecyclerAdapter;
import pull.pullableview.RefreshLayout;

public class MineFragment extends FrameBaseFragment implements MineContract.MineView {

    /**
     * Null until initCourseList creates it, so every click handler and event handler checks it
     * first.
     */
    private MineContract.Presenter presenter;

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_fragment_mine, container ,false);
    }

    private RefreshLayout refreshLayout;

    private RecyclerView courseRecyclerView;
    @Override
    protected void initViews() {
        // Must be assigned before initHeader runs, because initHeader adds the header to this
        // layout.
        refreshLayout = getView().findViewById(R.id.refresh_layout);
        initHeader();
    }

    private View personalLayout;

    private View discoveryLayout;

    private View creditLayout;

    private ImageView avatarView;

    private TextView nameView;

    private TextView creditView;

    private View customServiceLayout;

    private View helpLayout;

    private View courseLayout;

    private View courseApplyView;

    private View courseFutureLayout;

    private void initHeader(){
        // The header is inflated without a parent and then added to refreshLayout as a header
        // view, so it scrolls together with the course grid.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.layout_fragment_mine_header,null);
        personalLayout = header.findViewById(R.id.layout_personal);
        avatarView = header.findViewById(com.ralvodor.wallet.R.id.iv_avatar);
        nameView = header.findViewById(com.ralvodor.wallet.R.id.tv_name);
        creditView = header.findViewById(R.id.tv_credit);
        discoveryLayout=header.findViewById(R.id.layout_discovery);
        creditLayout = header.findViewById(R.id.layout_credit);
        customServiceLayout=header.findViewById(R.id.layout_custom_service);
        helpLayout=header.findViewById(R.id.layout_help);
        courseLayout = header.findViewById(R.id.layout_course);
        courseApplyView = header.findViewById(R.id.tv_course_apply_for);
        courseFutureLayout = header.findViewById(R.id.layout_course_future);
        // This list holds the featured courses and scrolls horizontally. It is separate from the
        // paged grid, which lives in refreshLayout's own RecyclerView.
        courseRecyclerView = header.findViewById(R.id.rv_courses);
        courseRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        refreshLayout.addHeaderView(header);
    }


    @Override
    protected void bindClickListeners() {
        // Every view wired here is assigned in initHeader, so that must already have run or these
        // calls fail on null views.
        personalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.onAvatarClick();
                }
            }
        });
        discoveryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.onDiscoveryClick();
                }
            }
        });
        creditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.onCreditClick();
                }
            }
        });
        customServiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.onCustomServiceClick();
                }
            }
        });
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.onHelpClick();
                }
            }
        });
        courseApplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.onApplyCourseClick();
                }
            }
        });
        courseFutureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.onCourseHomeClick();
                }
            }
        });
    }

    private BaseListAdapter<CourseInfo,CourseViewHolder> courseAdapter;

    @Override
    protected void initCourseList() {
        setTrackerTask((TrackerTask) null);
        final Context context = getContext();
        // Automatic load-more is off. Paging is switched on only through setLoadMoreEnabled,
        // driven by hasMore in showCourses and appendCourses.
        refreshLayout.setAutoLoadMore(false);
        refreshLayout.getRecyclerView().setVerticalScrollBarEnabled(false);
        // Two columns. The sizing in onBindItem assumes each cell gets about half the screen
        // width.
        refreshLayout.getRecyclerView().setLayoutManager(new GridLayoutManager(context, 2));
        courseAdapter = new BaseListAdapter<CourseInfo,CourseViewHolder>(context) {
            @Override
            public CourseViewHolder onCreateItemHolder(View itemView, int position) {
                Context context = itemView.getContext();
                // A value of 0 gets a 17dp left padding. Any other value gets a 17dp right
                // padding, and the existing right padding is copied to the left.
                if (position == 0) {
                    itemView.setPadding(DensityUtils.dp2px(context, 17f), itemView.getPaddingTop(), itemView.getPaddingRight(), itemView.getPaddingBottom());
                } else {
                    itemView.setPadding(itemView.getPaddingRight(), itemView.getPaddingTop(), DensityUtils.dp2px(context, 17f), itemView.getPaddingBottom());
                }
                return new CourseViewHolder(itemView);
            }

            @Override
            public void onBindItem(int position, View target, CourseViewHolder holder, final CourseInfo course) {
                // Each image is half the screen width minus 27dp, at a 16:9 ratio. Example: a
                // 1080px screen where 27dp comes to 81px gives a width of 540 - 81 = 459 and a
                // height of 459 * 9 / 16 = 258 after integer division.
                int width = (DensityUtils.getScreenWidth(mContext) >> 1) - DensityUtils.dp2px(mContext, 27f);
                int height = width * 9 / 16;

                // Layout params are reassigned only when the size differs, so a bound view that
                // already has the right size is not laid out again.
                if (holder.icon.getLayoutParams().width != width || holder.icon.getLayoutParams().height != height) {
                    final ViewGroup.LayoutParams lp = holder.icon.getLayoutParams();
                    lp.width = width;
                    lp.height = height;
                    holder.icon.setLayoutParams(lp);
                }

                ImageLoadHelper.loadImage(mContext, ShareUrlUtils.getFullUrl(course.icon), holder.icon);
                holder.title.setText(course.title);
                // The listener is replaced on every bind so a recycled view opens the course it
                // now shows. An empty link makes the click do nothing.
                target.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(course.link))IntentUtils.openUrl(mContext, course.link);
                    }
                });
            }

            @Override
            public int getItemType(int nativeItemViewType) {
                // Only the parity of the native view type is kept, so this adapter reports just
                // the types 0 and 1.
                return nativeItemViewType % 2;
            }

            @Override
            public int getLayoutId() {
                return R.layout.layout_mine_course;
            }
        };
        refreshLayout.setAdapter(courseAdapter);

        refreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Load-more stays off while a refresh runs. showCourses turns it back on only if
                // the new first page is full.
                refreshLayout.setLoadMoreEnabled(false);
                if (presenter != null)presenter.loadData();
            }
            @Override
            public void onLoadMore() {
                if (presenter != null)presenter.onLoadMore();
            }
        });
        // A blank 20dp-high footer leaves space below the last grid row.
        FrameLayout view = new FrameLayout(getContext());
        int margin = DensityUtils.dp2px(getContext(),20);
        view.addView(new View(getContext()),ViewGroup.LayoutParams.MATCH_PARENT,margin);
        refreshLayout.addFooterView(view);
        // Created last on purpose: the constructor already calls loadData, and the responses reach
        // showCourses and showUserInfo, which need courseAdapter and the listeners set up above.
        presenter = new MineFragmentPresenter(getContext(), this);
    }

    @Override
    public void refreshData(Object... objs) {
        // Once showUserInfo has run, headerLoaded stays true, and later calls to refreshData do
        // nothing.
        if(headerLoaded) return;
        //重新拉接口加载个人信息
        if (presenter != null)
            presenter.loadData();
    }

    /**
     * Counts ProfileReloadEvents only up to 1, so just the first one can be ignored.
     */
    int firstEventCount = 0;

    public void onEvent(RefreshEvent event) {
        if (presenter != null)
            presenter.onRefresh();
    }

    public void onEvent(ProfileUpdateEvent event) {
        if (presenter != null)
            presenter.onRefresh();
    }

    public void onEvent(ProfileReloadEvent event) {

        // The first ProfileReloadEvent only moves the counter to 1. Each later one reloads member
        // info through presenter.onRefresh.
        if (firstEventCount == 0) {
            firstEventCount++;
        } else {
            //重新拉接口加载个人信息
            if (presenter != null){
                presenter.onRefresh();
            }
        }

    }

    public void onEvent(ClassTimelineRefreshEvent classTimelineRefreshEvent) {
        // The class list is requested only when GlobalState.checkinClasses is judged empty, so a
        // filled list is not fetched again.
        if (ClickGuard.isEmpty(GlobalState.checkinClasses))
            KindergartenDataManager.getInstance().requestClassList(true, false);
    }

    public void onEvent(CheckinClassEvent checkinClassEvent) {
        // memberid comes from the stored "openid", which is empty if none is stored. Class and
        // kindergarten fields are copied only from the parts of the event that are non-null, so
        // either group may stay unset.
        CheckinClassBean bean = new CheckinClassBean();
        bean.memberid = SharedPrefs.getString("openid", "");
        if (checkinClassEvent.checkinClass != null) {
            bean.mycheckinid = checkinClassEvent.checkinClass.checkinid;
            bean.checkinid = checkinClassEvent.checkinClass.checkinid;
            bean.classid = checkinClassEvent.checkinClass.classid;
            bean.classname = checkinClassEvent.checkinClass.name;
        }
        if (checkinClassEvent.kindergarten != null) {
            bean.kindergartenid = checkinClassEvent.kindergarten.id;
            bean.kindergartenname = checkinClassEvent.kindergarten.name;
        }
        // The assembled bean goes to the timeline screen as the "checkin" extra, together with a
        // style value.
        startActivity(new Intent(getContext(), ClassTimelineListActivity.class)
                .putExtra("Timeline_Style_Key", 2).putExtra("checkin", bean));
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void showUserInfo(String name, String url, String credit){
        // Marks the header as loaded, which stops refreshData from reloading, and ends the
        // pull-to-refresh spinner even when courses are still loading.
        headerLoaded = true;
        refreshLayout.finishRefresh();
        nameView.setText(name);
        creditView.setText(credit);
        ImageLoadHelper.loadImage(getContext(),url,avatarView);
    }

    /**
     * Becomes true after the first successful member-info response and is never reset in this
     * class.
     */
    private boolean headerLoaded = false;


    @Override
    public void showCourses(List<CourseInfo> list, boolean hasMore) {
        refreshLayout.finishRefresh();
        // hasMore is true only when the page came back full, so a short or failed page ends
        // paging.
        refreshLayout.setLoadMoreEnabled(hasMore);
        // Replaces all items; on error the presenter passes null here. This class only ever makes
        // courseLayout visible and never hides it, so it stays as it was until some data arrives.
        courseAdapter.setData(list);
        if(courseAdapter.getData()!= null && !courseAdapter.getData().isEmpty()) {
            courseLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void appendCourses(List<CourseInfo> list, boolean hasMore) {
        refreshLayout.finishLoadMore();
        refreshLayout.setLoadMoreEnabled(hasMore);
        // Appends the next page. On error, null is passed and load-more is switched off.
        courseAdapter.addData(list);
        if(courseAdapter.getData()!= null && !courseAdapter.getData().isEmpty()) {
            courseLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showFutureCourses(FutureCourseParseBean parseBean) {
        // Stays null when the request failed or the response was not successful. The adapter may
        // then receive a null list.
        List<FutureCourseParseBean.CoursesBean> mList = null;
        if(parseBean != null && parseBean.isSuccess()){
            mList = parseBean.data.courses;
        }
        // The section is hidden only when a parsed bean says the entry should not show. A null
        // bean from a failed request falls through, and the section is shown with a null list.
        if(parseBean != null && !parseBean.showCourseEntry()){
            courseFutureLayout.setVisibility(View.GONE);
            courseRecyclerView.setVisibility(View.GONE);
            return;
        }
        courseFutureLayout.setVisibility(View.VISIBLE);
        courseRecyclerView.setVisibility(View.VISIBLE);
        // Each response installs a new adapter rather than updating the old one.
        courseRecyclerView.setAdapter(new CourseFutureAdapter(getContext(),mList));
    }


    /**
     * Adapter for the horizontal featured-course row. The adapter is the click listener for every
     * item and finds the course through the clicked view's tag.
     */
    private class CourseFutureAdapter extends BaseRecyclerAdapter<FutureCourseParseBean.CoursesBean> implements View.OnClickListener {
        public CourseFutureAdapter(Context context, List<FutureCourseParseBean.CoursesBean> list) {
            super(context, list);
        }

        @Override
        public BaseRecyclerAdapter.BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            return new BaseRecyclerAdapter.BaseViewHolder(LayoutInflater.from(getAdapterContext()).inflate(R.layout.layout_mine_course_future, parent, false));
        }

        @Override
        public void onBindHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
            final FutureCourseParseBean.CoursesBean data = getItem(position);
            // The item's own id is passed to ViewHelper as the target for the tag and the
            // listener. onClick expects the course as the tag of the view it receives.
            final int id = holder.itemView.getId();
            // Same half-screen, 16:9 sizing as the grid cells: a 1080px screen where 27dp is 81px
            // gives a 459 by 258 image.
            final int width = (DensityUtils.getScreenWidth(getAdapterContext()) >> 1) - DensityUtils.dp2px(getAdapterContext(), 27f);
            final int height = width * 9 / 16;
            // Items get 10dp padding on every side. The first item gets 17dp on the left and the
            // last item 17dp on the right. A single item gets 17dp on both sides.
            holder.itemView.setPadding(position == 0? DensityUtils.dp2px(getAdapterContext(),17):DensityUtils.dp2px(getAdapterContext(),10),
                    DensityUtils.dp2px(getAdapterContext(),10),
                    position == getItemCount()-1? DensityUtils.dp2px(getAdapterContext(),17):DensityUtils.dp2px(getAdapterContext(),10),
                    DensityUtils.dp2px(getAdapterContext(),10));
            ViewHelper.from(holder.itemView)
                    .setText(com.ralvodor.wallet.R.id.tv_title, data.courseName)
                    .setImageUrl(com.ralvodor.wallet.R.id.iv_icon,ShareUrlUtils.getFullUrl(data.coursePic))
                    .setSize(com.ralvodor.wallet.R.id.iv_icon,width,height)
                    .setTag(id, data)
                    .setOnClickListener(id, this);
        }

        @Override
        public void onClick(View v) {
            // Rapid repeated taps are dropped, so a double tap does not open the URL twice.
            if (ClickGuard.isFastClick()) return;
            FutureCourseParseBean.CoursesBean mTag = (FutureCourseParseBean.CoursesBean) v.getTag();
            if (mTag == null) {
                return;
            }
            IntentUtils.openUrl(getAdapterContext(), mTag.courseUrl);
        }
    }

    /**
     * Caches the grid cell's image and title views once, so onBindItem does not look them up
     * again.
     */
    class CourseViewHolder extends BaseRecyclerAdapter.BaseViewHolder{
        ImageView icon;

        TextView title;

        public CourseViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(com.ralvodor.wallet.R.id.iv_icon);
            this.title = itemView.findViewById(com.ralvodor.wallet.R.id.tv_title);
        }
    }
}
