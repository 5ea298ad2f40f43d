/*
 * Holds the header row of the timeline list, which has an ad banner with a close button, a live
 * programme view, and any views inserted at the top. bindBanners copies the server's banner
 * entries into ad objects for the banner adapter, and sizes the banner to the screen width using
 * the reported aspect ratio. A tap on an ad fills statParams, reports the click through the
 * presenter's timelineApi and opens the ad URL; reportAdStats later sends the time since that tap
 * and empties the map. setListener must be called before any ad or close tap, because both
 * handlers use the presenter without a null check.
 */
package com.ralvodor.module.home.classtimeline;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.router.AdRouter;
import com.ralvodor.module.live.stream.widget.LiveDisplayView;
import com.ralvodor.parseBean.CommunityParseBean;
import com.ralvodor.parseBean.TeacherBannersParseBean;
import com.ralvodor.sharelibrary.bean.live.LiveProgrammeBean;
import com.ralvodor.sharelibrary.event.ShareResultEvent;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.OutBoxActivity;
import com.ralvodor.teacher.adapter.AdsBannerAdapter;
import com.ralvodor.tracker.time.TimeTracker;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.view.BannerView;
import com.ralvodor.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TimelineHeaderHolder extends BaseViewHolder implements View.OnClickListener {
    private ClassTimelinePresenter listener;
    private View.OnClickListener clickListener;
    /**
     * Shared by the ad click handler and reportAdStats; a "start_time" entry means a tap is still
     * waiting to be reported.
     */
    private HashMap<String, String> statParams = new HashMap<>();

    BannerView bannerView;
    private View closeAdView; //关闭banner按钮

    private LiveDisplayView liveDisplayView;

    TimelineHeaderHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_list_header, parent, false));
        bannerView = (BannerView) findView(R.id.bv_class_ads);
        closeAdView = findView(R.id.tv_close_ad);
        liveDisplayView = (LiveDisplayView) findView(R.id.view_live_stream);

        // The close button is the only view wired to this holder's onClick here.
        closeAdView.setOnClickListener(this);

    }

    public void setListener(ClassTimelinePresenter listener) {
        this.listener = listener;
    }

    public void bindBanners(final TeacherBannersParseBean parseBean) {
        if (bannerView == null || closeAdView == null) return;
        // An error code, a null reply or a missing list hides both views and logs the reply
        // instead of showing a banner.
        if (parseBean == null || parseBean.errcode != 0 || parseBean.banner == null) {
            bannerView.setVisibility(View.GONE);
            closeAdView.setVisibility(View.GONE);
            LogUtil.error("获取班级Banner出现异常：" + parseBean);
            return;
        }

        if (parseBean.banner.isEmpty()) {
            bannerView.setVisibility(View.GONE);
            closeAdView.setVisibility(View.GONE);
        } else {
            bannerView.setVisibility(View.VISIBLE);
            closeAdView.setVisibility(View.VISIBLE);
            final int width = parseBean.width;
            final int height = parseBean.height;
            // For example, a screen 1080 px wide with a reported 750 by 300 gives a height of
            // 1080*300/750 = 432; integer division truncates. A zero or negative size keeps the
            // existing layout params.
            if (width > 0 && height > 0) {
                final int w = getContext().getResources().getDisplayMetrics().widthPixels;
                ViewGroup.LayoutParams params = bannerView.getLayoutParams();
                params.width = w;
                params.height = w * height / width;
                bannerView.setLayoutParams(params);
            }
            final List<CommunityParseBean.Ads> adsList = new ArrayList<>();
            for (TeacherBannersParseBean.BannerBean bannerBean : parseBean.banner) {
                CommunityParseBean.Ads ads = new CommunityParseBean.Ads();
                ads.url = bannerBean.url;
                ads.width = bannerBean.width;
                ads.height = bannerBean.height;
                // The banner's cover becomes the ad picture, and ad_id becomes the ad id.
                ads.pic = bannerBean.cover;
                ads.id = bannerBean.ad_id;
                adsList.add(ads);
            }
            View.OnClickListener adClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped view carries its ad under the R.id.img_item tag; a missing tag
                    // would fail at viewTag.id.
                    CommunityParseBean.Ads viewTag = (CommunityParseBean.Ads) view.getTag(R.id.img_item);
                    // Each tap overwrites the previous entries, so only the latest tap is
                    // reported.
                    statParams.put("start_time", "" + TimeTracker.now());
                    statParams.put("ad_action", "1");
                    statParams.put("ad_id", "" + viewTag.id);
                    // ad_size uses the banner-level width and height, not the tapped ad's own
                    // size.
                    statParams.put("ad_size", width + "*" + height);
                    statParams.put("ad_position", "0");
                    statParams.put("ad_source", "0");
                    statParams.put("ad_type", "1");
                    statParams.put("ad_url", viewTag.url);
                    // The position is found with equals and sent 1-based, so the third ad sends
                    // "3"; if no ad matches, the index stays 0 and "1" is sent.
                    int index = 0;
                    for (int i = 0; i < adsList.size(); i++) {
                        if (viewTag.equals(adsList.get(i))) {
                            index = i;
                            break;
                        }
                    }
                    statParams.put("ad_sort", String.valueOf(index + 1));

                    listener.timelineApi.reportAdClick(String.valueOf(viewTag.id));
                    IntentUtils.openUrl(getContext(), viewTag.url, "post_source_1");
                }
            };
            bannerView.setBannerAdapter(new AdsBannerAdapter(getContext(), adsList, 0, adClickListener));
        }
    }

    public void reportAdStats() {
        // Does nothing unless a tap recorded a start_time. The map is copied before the report
        // because statParams is cleared right after.
        if (statParams != null && !TextUtils.isEmpty(statParams.get("start_time"))) {
            statParams.put("end_time", "" + TimeTracker.now());
            long startTime = ColorUtils.parseLong(statParams.get("start_time"));
            long endTime = ColorUtils.parseLong(statParams.get("end_time"));
            HashMap<String, String> map = new HashMap<>();
            map.putAll(statParams);
            AdRouter.reportDuration(getContext(), startTime, endTime, map);
            statParams.clear();
        }
    }

    public void showLiveProgramme(String kindergartenid, LiveProgrammeBean programmeBean) {
        ShareResultEvent resultEvent = new ShareResultEvent(0, 1, kindergartenid, "",
                programmeBean);
        if (liveDisplayView != null) {
            liveDisplayView.setProgramme(resultEvent);
        }
    }

    /**
     * Inserts at index 0, so each added view goes above those added before it; itemView must be a
     * ViewGroup.
     */
    public void addHeaderView(View view) {
        ((ViewGroup) itemView).addView(view, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_close_ad:
                // Hides both views locally first, then tells the server the banner was closed.
                closeAdView.setVisibility(View.GONE);
                bannerView.setVisibility(View.GONE);
                listener.timelineApi.closeBanner();
                break;
            case R.id.text_publish_progress:
            case R.id.text_publish_error:
                getContext().startActivity(new Intent(getContext(), OutBoxActivity.class));
        }
    }
}
