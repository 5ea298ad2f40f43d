/*
 * Gathers every section of a discovery screen into one parsed response: the ad bar, dsp data, hot
 * topics, top articles, habits, experts, a live expert post and a post detail. It reuses the
 * nested types of the standalone beans so each section keeps the same shape.
 */
package com.ralvodor.bean;

import com.ralvodor.other.ad.DspDataBean;
import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

public class DiscoveryDataBean extends BaseBean {

    public DiscoveryBannerBean.AdBarsEntity adBars;
    public DspDataBean dspData;

    public DiscoveryHotTopicListBean.HotTopicBean hot;
    public List<DiscoveryHotTopicListBean.HotTopicArticle> top;
    public List<DiscoveryGoodHabitBean.HabitBean> habit;
    public List<DiscoveryExpertBean.ExpertBean> experts;
    public DiscoveryExpertBean.ExpertOnLiveBean expert_post;
    public String postDetail;
}
