/*
 * Contract between the discovery request model and its presenter: requestIndex starts the combined
 * index load, and each on...Loaded method receives one section's result, with success false and a
 * null bean when the request failed.
 */
package com.ralvodor.module.discovery.model;

import android.content.Context;

import com.ralvodor.bean.DiscoveryBannerBean;
import com.ralvodor.bean.DiscoveryDataBean;
import com.ralvodor.bean.DiscoveryExpertBean;
import com.ralvodor.bean.DiscoveryGoodHabitBean;
import com.ralvodor.bean.DiscoveryHotTopicListBean;
import com.ralvodor.other.ad.DspDataBean;

public interface DiscoveryListener {

    void requestIndex(Context context, boolean refresh, int page, int pageSize);

    /**
     * DiscoveryRequest always passes null for the DSP argument; only the presenter's index path
     * fills it.
     */
    void onBannerLoaded(boolean success, DiscoveryBannerBean discoveryBannerBean, DspDataBean dspDataBean);

    void onIndexLoaded(boolean success, DiscoveryDataBean indexBean);

    void onExpertsLoaded(boolean success, DiscoveryExpertBean bean);

    void onHabitsLoaded(boolean success, DiscoveryGoodHabitBean bean);

    void onPostsLoaded(boolean success, DiscoveryHotTopicListBean bean);
}
