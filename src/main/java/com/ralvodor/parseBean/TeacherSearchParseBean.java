/*
 * Holds a list of teacher search results, each a DataBean with id, name, imid and photo. The outer
 * bean and its nested DataBean each declare their own static $blinject hook, so installing one
 * does not affect the other. Every accessor first asks its class's hook whether it supports the
 * method's key, the name plus JVM descriptor, and if so returns or discards the hook's result
 * instead of using the field.
 */
package com.ralvodor.parseBean;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

public class TeacherSearchParseBean extends BaseBean{
    public static volatile BLRalvoDorInject $blinject;
    /**
     * Stays null until setData stores a list; without a hook, getData returns that same reference,
     * not a copy.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        if ($blinject != null && $blinject.isSupport("getData.()Ljava/util/List;")) {
            // The hook's value is cast unchecked to List<DataBean>, so elements of another type
            // fail only when later read as DataBean.
            return (java.util.List<com.ralvodor.parseBean.TeacherSearchParseBean.DataBean>) $blinject.ralvodor$inject("getData.()Ljava/util/List;", this);
        }
        return data;
    }

    public void setData(List<DataBean> data) {
        if ($blinject != null && $blinject.isSupport("setData.(Ljava/util/List;)V")) {
            $blinject.ralvodor$inject("setData.(Ljava/util/List;)V", this, data);
            return;
        }
        this.data = data;
    }

    /**
     * Static nested, so it can be created without an outer TeacherSearchParseBean instance.
     */
    public static class DataBean { 
        public static volatile BLRalvoDorInject $blinject;

        private int id;

        private String name;

        private String imid;

        private String photo;

        public int getId() {
            if ($blinject != null && $blinject.isSupport("getId.()I")) {
                // A supported getId must yield a non-null Number; it is narrowed with intValue, so
                // a Long 4294967297 reads as 1.
                return ((Number) $blinject.ralvodor$inject("getId.()I", this)).intValue();
            }
            return id;
        }

        public void setId(int id) {
            if ($blinject != null && $blinject.isSupport("setId.(I)V")) {
                // The int is boxed because the hook takes its arguments as objects after the
                // receiver.
                $blinject.ralvodor$inject("setId.(I)V", this, new Integer(id));
                return;
            }
            this.id = id;
        }

        public String getName() {
            if ($blinject != null && $blinject.isSupport("getName.()Ljava/lang/String;")) {
                return (java.lang.String) $blinject.ralvodor$inject("getName.()Ljava/lang/String;", this);
            }
            return name;
        }

        public void setName(String name) {
            if ($blinject != null && $blinject.isSupport("setName.(Ljava/lang/String;)V")) {
                $blinject.ralvodor$inject("setName.(Ljava/lang/String;)V", this, name);
                return;
            }
            this.name = name;
        }

        public String getImid() {
            if ($blinject != null && $blinject.isSupport("getImid.()Ljava/lang/String;")) {
                return (java.lang.String) $blinject.ralvodor$inject("getImid.()Ljava/lang/String;", this);
            }
            return imid;
        }

        public void setImid(String imid) {
            if ($blinject != null && $blinject.isSupport("setImid.(Ljava/lang/String;)V")) {
                $blinject.ralvodor$inject("setImid.(Ljava/lang/String;)V", this, imid);
                return;
            }
            this.imid = imid;
        }

        public String getPhoto() {
            if ($blinject != null && $blinject.isSupport("getPhoto.()Ljava/lang/String;")) {
                return (java.lang.String) $blinject.ralvodor$inject("getPhoto.()Ljava/lang/String;", this);
            }
            return photo;
        }

        public void setPhoto(String photo) {
            if ($blinject != null && $blinject.isSupport("setPhoto.(Ljava/lang/String;)V")) {
                // As with every setter here, a supported hook call replaces the assignment, so
                // photo keeps its old value unless the hook sets it.
                $blinject.ralvodor$inject("setPhoto.(Ljava/lang/String;)V", this, photo);
                return;
            }
            this.photo = photo;
        }
    }
}
