/*
 * Holds a three-level poster template tree. A frame with an icon and title owns a list of
 * TemplateList groups, each group lists Template frames, and each frame lists Info placement
 * boxes. Every class, the nested ones included, declares its own static $blinject hook. Each
 * toString first asks that class's hook whether it supports a key made of the method name and its
 * JVM descriptor; if it does, the hook's result is returned and the built-in text is skipped.
 * Printing the root cascades down, because each level concatenates its list and ArrayList.toString
 * calls toString on every element.
 */
package com.ralvodor.parseBean;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 海报模版解析
 */
public class PosterTemplateParseBean extends BaseBean implements Serializable {
    /**
     * This field is shared by all instances, and while it is null every method here runs its own
     * body. Each nested class declares a field of the same name that shadows this one inside its
     * body, so setting this field affects only the outer toString.
     */
    public static volatile BLRalvoDorInject $blinject;

    private static final long serialVersionUID = 1L;
    /**
     * 海报框图标
     */
    public String icon;
    /**
     * 海报框标题
     */
    public String title;
    /**
     * 海报模版列表
     */
    public ArrayList<TemplateList> templates;
    
    /**
     * This is a static nested class, so its instances hold no reference to the enclosing bean and
     * serialize without it.
     */
    public static class TemplateList implements Serializable{
        public static volatile BLRalvoDorInject $blinject;

        private static final long serialVersionUID = 1L;
        
        /**
         * 海报模版标题
         */
        public String title;
        /**
         * 描述
         */
        public String description;
        /**
         * 预览图
         */
        public String image;
        /**
         * 图标
         */
        public String icon;
        /**
         * 帧图片宽度
         */
        public int width;
        /**
         * 帧图片高度
         */
        public int height;
        // 帧图片数量
        public int num;
        /**
         * The frames of this group are printed through Template.toString when the group is
         * printed.
         */
        public ArrayList<Template> templates;
        
        public static class Template implements Serializable{
            public static volatile BLRalvoDorInject $blinject;

            private static final long serialVersionUID = 1L;
            /**
             * 帧图片url
             */
            public String image;
            /**
             * 顺序
             */
            public int order;
            
            /**
             * These are the placement boxes on this frame; a null list prints as "null" in the
             * concatenated text.
             */
            public ArrayList<Info> infos;
            
            public static class Info implements Serializable{
                public static volatile BLRalvoDorInject $blinject;

                private static final long serialVersionUID = 1L;
                public int width;
                public int length;
                public int x;
                public int y;
                public int rotate;
                @Override
                public String toString() {
                    // This reads Info's own hook, not an outer one, because the nested field of
                    // the same name shadows them.
                    if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
                        return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
                    }
                    return "Info [width=" + width + ", length=" + length + ", x=" + x + ", y=" + y + ", rotate="
                            + rotate + "]";
                }
            }

            @Override
            public String toString() {
                if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
                    return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
                }
                return "Template [image=" + image + ", order=" + order + ", infos=" + infos + "]";
            }
        }

        @Override
        public String toString() {
            if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
                return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
            }
            return "TemplateList [ title=" + title + ", description=" + description + ", image=" + image + ", icon="
                    + icon + ", width=" + width + ", height=" + height + ", num=" + num + ", templates=" + templates
                    + " ]";
        }
    }

    @Override
    public String toString() {
        if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
            return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
        }
        return "PosterTemplateParseBean [errcode=" + errcode + ", icon=" + icon + ", errmsg=" + errmsg + ", title="
                + title + ", templates=" + templates + "]";
    }
    
}
