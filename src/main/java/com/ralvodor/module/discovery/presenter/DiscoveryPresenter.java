/*
 * Sits between the discovery view callback and DiscoveryRequest. It owns a request model created
 * with itself as listener, forwards each load call, and relays each loaded section back to the
 * view. The combined index response is split into the banner, expert, habit and hot-topic beans
 * that the separate endpoints deliver, so the view handles both paths through the same callbacks.
 * It also caches the last post-detail string, opens expert, topic and plate screens, and reports a
 * viewing time range through AdRouter.
 */
package com.ralvodor.module.discovery.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvodor.bean.DiscoveryBannerBean;
import com.ralvodor.bean.DiscoveryDataBean;
import com.ralvodor.bean.DiscoveryExpertBean;
import com.ralvodor.bean.DiscoveryGoodHabitBean;
import com.ralvodor.bean.DiscoveryHotTopicListBean;
import com.ralvodor.module.discovery.DiscoveryListCallback;
import com.ralvodor.module.discovery.activity.ExpertPersonalHomeActivity;
import com.ralvodor.module.discovery.model.DiscoveryListener;
import com.ralvodor.module.discovery.model.DiscoveryRequest;
import com.ralvodor.other.ad.DspDataBean;
import com.ralvodor.parseBean.CommunityParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.HuatiListActivity;
import com.ralvodor.teacher.activity.TopicDetailActivity;
import com.ralvodor.tracker.time.TimeTracker;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.router.AdRouter;

import java.util.HashMap;

public class DiscoveryPresenter implements DiscoveryListener{


    private DiscoveryRequest model;
    private DiscoveryListCallback callback;

    /**
     * Last non-empty postDetail from an index response; null until one arrives, and kept when a
     * later response leaves it empty.
     */
    private String postDetail;


    private void initModel() {
        model = new DiscoveryRequest(this);
    }

    public DiscoveryPresenter(DiscoveryListCallback callback){
        this.callback = callback;
        initModel();
    }


    public void loadBanner(boolean refresh) {
        model.loadBanner(refresh);
    }

    public void loadExperts(boolean refresh){
        model.loadExperts(refresh);
    }

    public void loadHabits(boolean refresh){
        model.loadHabits(refresh);
    }

    public void loadPosts(boolean refresh, int page, int pageSize) {
        model.loadPosts(refresh, page, pageSize);
    }


    /**
     * Declared by DiscoveryListener, so a holder of the listener type can start the index load
     * through the presenter.
     */
    @Override
    public void requestIndex(Context context, boolean refresh, int page, int pageSize) {
        model.loadIndex(context, refresh,page,pageSize);
    }

    @Override
    public void onBannerLoaded(boolean success, DiscoveryBannerBean discoveryBannerBean, DspDataBean dspDataBean) {
        callback.onGetBannerFinish(success, discoveryBannerBean, dspDataBean);
    }

    @Override
    public void onExpertsLoaded(boolean success, DiscoveryExpertBean discoveryExpert) {
        callback.onGetExpertFinish(success, discoveryExpert);
    }

    @Override
    public void onPostsLoaded(boolean success, DiscoveryHotTopicListBean discoveryHotTopic) {
        callback.onGetHotTopicFinish(success, discoveryHotTopic);
    }

    @Override
    public void onHabitsLoaded(boolean success, DiscoveryGoodHabitBean discoveryGoodHabit) {
        callback.onGetGoodHabitFinish(success, discoveryGoodHabit);
    }

    @Override
    public void onIndexLoaded(boolean success, DiscoveryDataBean indexBean) {

        // A failed load delivers null; an empty bean lets the splitting below run unchanged, so
        // the banner, expert and hot-topic callbacks still fire with success false.
        if(indexBean == null){
            indexBean = new DiscoveryDataBean();
        }

        if(!TextUtils.isEmpty(indexBean.postDetail)){
            postDetail = indexBean.postDetail;
        }

        DiscoveryBannerBean discoveryBannerBean = new DiscoveryBannerBean();
        // Without adBars the view still gets an empty banner bean, with no cache flag or error
        // fields copied.
        if(indexBean.adBars != null){
            discoveryBannerBean.isFromCache = indexBean.isFromCache;
            discoveryBannerBean.adBars = indexBean.adBars;

            discoveryBannerBean.errcode = indexBean.errcode;
            discoveryBannerBean.errmsg = indexBean.errmsg;
        }

        DspDataBean dspDataBean = new DspDataBean();
        // indexBean is non-null by this point, so the DSP value passed on is always
        // indexBean.dspData, which may itself be null.
        if(indexBean != null){
            dspDataBean = indexBean.dspData;
        }
        callback.onGetBannerFinish(success,discoveryBannerBean,dspDataBean);



        // Only when both expert fields are missing is the expert section reported as failed with a
        // null bean, whatever success says; one present field is enough to send a composed bean.
        if( indexBean.expert_post == null && indexBean.experts == null){
            callback.onGetExpertFinish(false,null);
        }else{
            DiscoveryExpertBean expertBean = new DiscoveryExpertBean();
            expertBean.expert_post = indexBean.expert_post;
            expertBean.experts = indexBean.experts;
            expertBean.errcode = indexBean.errcode;
            expertBean.errmsg = indexBean.errmsg;

            callback.onGetExpertFinish(success, expertBean);
        }


        // When habit is missing the habit callback is skipped entirely, unlike the other sections.
        if( indexBean.habit != null){
            DiscoveryGoodHabitBean goodHabitBean = new DiscoveryGoodHabitBean();
            goodHabitBean.habit = indexBean.habit;
            goodHabitBean.errcode = indexBean.errcode;
            goodHabitBean.errmsg = indexBean.errmsg;

            callback.onGetGoodHabitFinish(success,goodHabitBean);
        }

        // Hot topics are always reported, even when hot and top are both null.
        DiscoveryHotTopicListBean hotTopicListBean = new DiscoveryHotTopicListBean();
        hotTopicListBean.hot = indexBean.hot;
        hotTopicListBean.top = indexBean.top;
        hotTopicListBean.errcode = indexBean.errcode;
        hotTopicListBean.errmsg = indexBean.errmsg;


        callback.onGetHotTopicFinish(success,hotTopicListBean);
    }


    public void openExpertHome(Context context, int expertId, String expert_name, String expert_cover) {
        Intent intent = new Intent(context, ExpertPersonalHomeActivity.class);
        intent.putExtra("expertid",expertId);
        intent.putExtra("expert_cover", expert_cover);
        intent.putExtra("expert_name", expert_name);

        IntentUtils.startActivity(context, intent);
    }

    /**
     * postDetail comes from the caller, not the cached field; after logging the bottom-board event
     * the activity is started directly through the context rather than IntentUtils.
     */
    public void openTopicDetail(Context context, String plateId,String post_id, int topic_source, String postDetail) {
        UmengUtils.onEvent(context,context.getString(R.string.event_explore_bottombroad));
        Intent intent = new Intent();
        intent.setClass(context, TopicDetailActivity.class);
        intent.putExtra("COMMUNITY_POST_SOURCE", "post_source_4");
        intent.putExtra("post_id", post_id);
        intent.putExtra("plate_id", plateId);
        intent.putExtra("INTENT_TOPIC_POSTDETAIL", postDetail);
        intent.putExtra("INTENT_TOPIC_SOURCE", topic_source);

        context.startActivity(intent);
    }

    /**
     * A null plate opens nothing.
     */
    public void openPlateList(Context context, CommunityParseBean.Plate data){
        if (data != null) {
            Intent intent = new Intent(context, HuatiListActivity.class);
            intent.putExtra("COMMUNITY_PLATE", data);
            IntentUtils.startActivity(context, intent);
        }
    }

    public String getPostDetail() {
        return postDetail;
    }


    /**
     * 上报从 start_time 到当前的时间段，并清空 map
     */
    public void reportTimeRange(Context context, HashMap<String, String> map) {

        // Nothing is reported without a non-empty start_time, and since the map is cleared
        // afterwards, a repeat call before start_time is set again does nothing. Example:
        // start_time "1000" with a current time of 1600 stores end_time "1600" and reports 1000 to
        // 1600.
        if (map != null && !TextUtils.isEmpty(map.get("start_time"))) {
            map.put("end_time",TimeTracker.currentTime()+"");

            long start = ColorUtils.parseLong(map.get("start_time"));
            long end = ColorUtils.parseLong(map.get("end_time"));

            // AdRouter gets its own copy, which the map.clear() below does not empty.
            HashMap<String,String> adMap = new HashMap<>();
            adMap.putAll(map);
            AdRouter.reportDuration(context,start,end,adMap);

            map.clear();
        }
    }
}
