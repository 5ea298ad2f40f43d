/*
 * Receives the results of the discovery screen's four loads (banner, hot topics, experts and good
 * habits), each with a success flag and its bean; the banner also brings a DspDataBean.
 */
package com.ralvodor.module.discovery;

import com.ralvodor.bean.DiscoveryBannerBean;
import com.ralvodor.bean.DiscoveryExpertBean;
import com.ralvodor.bean.DiscoveryGoodHabitBean;
import com.ralvodor.bean.DiscoveryHotTopicListBean;
import com.ralvodor.other.ad.DspDataBean;

public interface DiscoveryListCallback {
    void onGetBannerFinish(boolean success, DiscoveryBannerBean bean, DspDataBean spDataBean);

    void onGetHotTopicFinish(boolean success, DiscoveryHotTopicListBean bean);

    void onGetExpertFinish(boolean success, DiscoveryExpertBean bean);

    void onGetGoodHabitFinish(boolean success, DiscoveryGoodHabitBean bean);
}
