/*
 * Holds a hot-topic response made of a featured plate with its posts and a separate list of top
 * articles. Both are built from HotTopicArticle. DiscoveryDataBean reuses these nested types, so
 * the same article shape appears in the combined discovery response.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

public class DiscoveryHotTopicListBean extends BaseBean {
    /**
     * hot and top are filled independently, so either one can be present without the other.
     */
    public HotTopicBean hot;
    public List<HotTopicArticle> top;


    @Override
    public String toString() {
        return "DiscoveryHotTopicListBean{" +
                "hot=" + hot +
                ", top=" + top +
                '}';
    }

    /**
     * Describes one post as it appears in a topic list, with its author's nick, photo, medal and
     * color, along with reply, view and like counts.
     */
    public static class HotTopicArticle {
        public String post_id;
        public String plate_id;
        public String title;
        public int create_time;
        public int replys;
        public int pv;
        public int memberid;
        public int source;
        public String medal;
        public String color;
        public String nick;
        public String photo;
        public String index_lazy;
        public String share_in;
        /**
         * cover and thumbnail are separate string lists, so code that shows images has to pick
         * which list it reads.
         */
        public List<String> cover;
        public List<String> thumbnail;
        public int likeCount;
        /**
         * The returned text leaves out likeCount and bcData, so logs show neither the like count
         * nor the attached AdBean.
         */
        public AdBean bcData;

        @Override
        public String toString() {
            return "HotTopicArticle{" +
                    "post_id='" + post_id + '\'' +
                    ", plate_id='" + plate_id + '\'' +
                    ", title='" + title + '\'' +
                    ", create_time=" + create_time +
                    ", replys=" + replys +
                    ", pv=" + pv +
                    ", memberid=" + memberid +
                    ", source=" + source +
                    ", medal='" + medal + '\'' +
                    ", color='" + color + '\'' +
                    ", nick='" + nick + '\'' +
                    ", photo='" + photo + '\'' +
                    ", index_lazy='" + index_lazy + '\'' +
                    ", share_in='" + share_in + '\'' +
                    ", cover=" + cover +
                    ", thumbnail=" + thumbnail +
                    '}';
        }
    }

    /**
     * Groups posts under a single plate_id; each entry in posts is the same HotTopicArticle type
     * used by the top list.
     */
    public static class HotTopicBean {
        public String plate_id;
        public List<HotTopicArticle> posts;

        @Override
        public String toString() {
            return "HotTopicBean{" +
                    "plate_id='" + plate_id + '\'' +
                    ", posts=" + posts +
                    '}';
        }
    }


}
