/*
 * Holds a video-listing response: an error string and a list of VideoBean entries. Every entry
 * attribute, including sizes, durations and counts, is stored as a string.
 */
package com.ralvodor.bean;

import com.ralvodor.inject.BLRalvoDorInject;

import java.io.Serializable;
import java.util.ArrayList;

public class PolyVideoBean implements Serializable {
    public static volatile BLRalvoDorInject $blinject;

    private static final long serialVersionUID = 1L;

    public String error;// 无错误时，此栏为空
    public ArrayList<VideoBean> data;

    /**
     * A non-static inner class, so each entry needs an enclosing PolyVideoBean, and serializing an
     * entry also writes that outer object.
     */
    public class VideoBean implements Serializable {
        public static volatile BLRalvoDorInject $blinject;
        public String vid;// vid
        public String playerwidth;// 播放器宽度
        public String playerheight;// 播放器高度
        public String ptime;// 发布时间
        public String df;// 支持清晰度
        public String original_definition;// 源码清晰度
        public String flv1;// flv播放地址
        public String swf_link;// SWF播放地址
        public String cataid;// 图集ID
        public String first_image;// 视频首图
        /**
         * Arrives as text, like the width, height and play-count fields, and must be parsed before
         * any arithmetic.
         */
        public String duration;// 视频时长
        public String mp4;// mp4播放地址
        public String title;// 视频名称
        public String default_video;// 默认加载清晰度
        public String status;// 状态
        public String tag;// 视频标签
        public String context;// 视频简介
        public String times;// 播放次数
        public String timelineId;// timelineId
    }

}
