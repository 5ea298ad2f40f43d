/*
 * Describes an ad bar for a discovery screen: the bar's overall size and its list of ads. Each ad
 * carries its own size, picture, link, status and weight. Booleans tell which source an ad came
 * from, and an ad marked as beiye also holds its raw BeiyeAdBean.ImpBean.
 */
package com.ralvodor.bean;

import com.ralvodor.other.beiye.BeiyeAdBean;
import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

public class DiscoveryBannerBean extends BaseBean {


    /**
     * The nested AdBarsEntity type is also used by DiscoveryDataBean, so the bar parses the same
     * way in both responses.
     */
    public AdBarsEntity adBars;

    @Override
    public String toString() {
        return "DiscoveryBannerBean{" +
                "adBars=" + adBars +
                '}';
    }

    public static class AdBarsEntity {
        /**
         * These height and width values belong to the whole bar and are separate from each
         * AdEntity's own width and height.
         */
        public int height;
        public int width;
        public List<AdEntity> ads;

        @Override
        public String toString() {
            return "AdBarsEntity{" +
                    "height=" + height +
                    ", width=" + width +
                    ", ads=" + ads +
                    '}';
        }

        public static class AdEntity {
            public int id;
            public int width;
            public int height;
            public String pic;
            public String url;
            public int status;
            public int weight;
            /**
             * isGdtAd, isWlkAd and isBeiyeAd are independent booleans, and nothing in this class
             * stops more than one from being true.
             */
            public boolean isGdtAd;
            public boolean isWlkAd;
            public List<String> cm;
            public boolean isBeiyeAd;
            public BeiyeAdBean.ImpBean beiyeAdBean;

            /**
             * The output leaves out isBeiyeAd and beiyeAdBean, so logs built from it show no beiye
             * data.
             */
            @Override
            public String toString() {
                return "AdEntity{" +
                        "id=" + id +
                        ", width=" + width +
                        ", height=" + height +
                        ", pic='" + pic + '\'' +
                        ", url='" + url + '\'' +
                        ", status=" + status +
                        ", weight=" + weight +
                        ", isGdtAd=" + isGdtAd +
                        ", isWlkAd=" + isWlkAd +
                        ", cm=" + cm +
                        '}';
            }
        }
    }


}
