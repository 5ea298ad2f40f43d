/*
 * Holds class search results for binding: a list of Kindergarten entries, each with its Classes,
 * plus an Info name and photo. All nested types are static, so they serialize without the
 * enclosing bean, and each declares its own $blinject hook. Only the outer bean and Kindergarten
 * override toString, and each checks its hook first. The outer text prints data, which in turn
 * prints each Kindergarten and its classes list.
 */
package com.ralvodor.parseBean;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 绑定班级搜索返回数据
 */
public class SearchClassesParseBean extends BaseBean implements Serializable {
    public static volatile BLRalvoDorInject $blinject;

    private static final long serialVersionUID = -303250786755163882L;
    public ArrayList<Kindergarten> data;

    public Info info;

    public static class Info implements Serializable {
        public static volatile BLRalvoDorInject $blinject;

        private static final long serialVersionUID = 1L;
        public String name;
        public String photo;
    }

    public static class Kindergarten implements Serializable {
        public static volatile BLRalvoDorInject $blinject;

        private static final long serialVersionUID = -5923790636309449077L;
        public String id;
        public String name;
        public ArrayList<Classes> classes;

        @Override
        public String toString() {
            if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
                return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
            }
            // Classes has no toString override, so its elements print in Object's default
            // class-name-and-hash form.
            return "Kindergarten [id=" + id + ", name=" + name + ", classes=" + classes + "]";
        }

    }

    public static class Classes implements Serializable {
        public static volatile BLRalvoDorInject $blinject;

        private static final long serialVersionUID = -35196591910956289L;
        public String id;
        public String class_name;
        public String vpic_big;
        // 是否重复
        public String dup;
    }

    @Override
    public String toString() {
        if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
            return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
        }
        // The info field is not part of this text.
        return "SearchClassesBean [errcode=" + errcode + ", errmsg=" + errmsg + ", data=" + data + "]";
    }

}
