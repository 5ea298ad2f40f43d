/*
 * Issues the discovery GET requests and turns each response into a typed bean delivered to a
 * DiscoveryListener. Every load method builds RequestParams carrying the refresh flag and hands
 * them to HttpManager with an endpoint string-resource id. All requests share one response
 * handler, which tells the endpoints apart by that same id. On success it parses the JSON with
 * GsonUtil into the endpoint's bean; on failure it reports success false with a null bean.
 * loadIndex fetches the combined first screen and can also ask the server for ads.
 */
package com.ralvodor.module.discovery.model;

import android.content.Context;

import com.ralvodor.bean.DiscoveryBannerBean;
import com.ralvodor.bean.DiscoveryDataBean;
import com.ralvodor.bean.DiscoveryExpertBean;
import com.ralvodor.bean.DiscoveryGoodHabitBean;
import com.ralvodor.bean.DiscoveryHotTopicListBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.other.beiye.BeiyeAdLoader;
import com.ralvodor.other.beiye.BeiyeId;
import com.ralvodor.other.ad.DspAdConfigHelper;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

public class DiscoveryRequest {

    /**
     * One handler instance serves all five endpoints; it reads listener only when a response
     * arrives, so the constructor's assignment is already in place by then.
     */
    private HttpCallback callback = new DiscoveryResponseHandler();
    private DiscoveryListener listener;


    public DiscoveryRequest(DiscoveryListener listener) {
        this.listener = listener;
    }

    public void loadBanner(boolean refresh) {
        RequestParams params = new RequestParams();
        params.setRefresh(refresh);

        HttpManager.getInstance().requestCommunityGet(R.string.api_teacher_discover_banner, params, callback);
    }

    public void loadExperts(boolean refresh) {
        RequestParams params = new RequestParams();
        params.setRefresh(refresh);

        HttpManager.getInstance().requestCommunityGet(R.string.api_teacher_discover_expert, params, callback);
    }

    public void loadPosts(boolean refresh, int page, int pageSize) {
        RequestParams params = new RequestParams();
        params.setRefresh(refresh);
        // Page values are sent as decimal strings, e.g. page 2 and pageSize 20 become "2" and
        // "20".
        params.put("page", page + "");
        params.put("page_size", pageSize + "");

        HttpManager.getInstance().requestCommunityGet(R.string.api_teacher_discover_posts, params, callback);
    }


    public void loadHabits(boolean refresh) {
        RequestParams params = new RequestParams();
        params.setRefresh(refresh);

        HttpManager.getInstance().requestCommunityGet(R.string.api_teacher_discover_habit, params, callback);
    }

    /**
     * 发现首页数据
     *
     * @param refresh  是否刷新
     */
    public void loadIndex(Context context, boolean refresh, int page, int pageSize) {
        RequestParams params = new RequestParams();
        params.setRefresh(refresh);
        params.put("page", page + "");
        params.put("page_size", pageSize + "");
        // 第一页且广告开启时附带广告请求参数
        if (page == 1 && DspAdConfigHelper.isTeachChildBannerEnabled("beiliao")) {
            // The ad transaction id comes from a new BeiyeAdLoader built on the caller's context,
            // which is why loadIndex, unlike the other loads, needs a Context.
            BeiyeAdLoader beiyeAdLoader = new BeiyeAdLoader(context);
            String transactionId = String.valueOf(beiyeAdLoader.getTransactionId(BeiyeId.teachChildBannerAdId));
            params.put("requestAds", transactionId);
        }

        HttpManager.getInstance().requestCommunityGet(R.string.api_teacher_discover_discoverIndex, params, callback);
    }

    private class DiscoveryResponseHandler extends HttpCallback {

        @Override
        public void onSuccess(int urlResId, String json) {
            // Ids matching none of the cases are ignored, so a response from any other endpoint
            // reaching this handler triggers no listener call.
            switch (urlResId) {
                case R.string.api_teacher_discover_discoverIndex:
                    DiscoveryDataBean dataBean = GsonUtil.fromJson(json, DiscoveryDataBean.class);
                    listener.onIndexLoaded(true, dataBean);
                    break;
                case R.string.api_teacher_discover_banner:
                    DiscoveryBannerBean discoveryBannerBean = GsonUtil.fromJson(json, DiscoveryBannerBean.class);
                    // The banner endpoint carries no DSP data, so the third argument is always
                    // null here.
                    listener.onBannerLoaded(true, discoveryBannerBean, null);
                    break;
                case R.string.api_teacher_discover_expert:
                    DiscoveryExpertBean discoveryExpertBean = GsonUtil.fromJson(json, DiscoveryExpertBean.class);
                    listener.onExpertsLoaded(true, discoveryExpertBean);
                    break;
                case R.string.api_teacher_discover_habit:
                    DiscoveryGoodHabitBean discoveryGoodHabitBean = GsonUtil.fromJson(json, DiscoveryGoodHabitBean.class);
                    listener.onHabitsLoaded(true, discoveryGoodHabitBean);
                    break;
                case R.string.api_teacher_discover_posts:
                    DiscoveryHotTopicListBean discoveryHotTopicListBean = GsonUtil.fromJson(json, DiscoveryHotTopicListBean.class);
                    listener.onPostsLoaded(true, discoveryHotTopicListBean);
                    break;
            }

        }

        @Override
        public void onFailure(int urlResId, Throwable e) {
            // Each failure is reported with success false and null beans, so listeners must check
            // the flag before reading the bean; the throwable is not passed on.
            switch (urlResId) {
                case R.string.api_teacher_discover_discoverIndex:
                    listener.onIndexLoaded(false, null);
                    break;
                case R.string.api_teacher_discover_banner:
                    listener.onBannerLoaded(false, null, null);
                    break;
                case R.string.api_teacher_discover_expert:
                    listener.onExpertsLoaded(false, null);
                    break;
                case R.string.api_teacher_discover_habit:
                    listener.onHabitsLoaded(false, null);
                    break;
                case R.string.api_teacher_discover_posts:
                    listener.onPostsLoaded(false, null);
                    break;
            }
        }
    }
}
