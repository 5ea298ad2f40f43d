/*
 * Holds a forum list response: a plate info header, notices, and four topic lists named top, main,
 * recommend and data. Each list uses its own empty subclass of NewTopic as its element type. Only
 * Info can be sent through an Android Parcel, and its writeToParcel and Parcel constructor handle
 * seven fields in the same order. Info.canAddPost combines two flags into one posting check.
 */
package com.ralvodor.parseBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.ArrayList;

/**
 * 备注：论坛列表
 */
public class TopicListParseBean extends BaseBean {

    public ArrayList<Notice> notice;
    public Info info;
    public ArrayList<Top> top;
    public ArrayList<Main> main;
    public ArrayList<Recommend> recommend;
    /**
     * data holds PostRecord entries, the fourth list built on NewTopic.
     */
    public ArrayList<PostRecord> data;

    public static class Info implements Parcelable{

        public String plate_id;
        public String photo;
        public String name;
        public int reply_count;
        public int post_count;
        public int plate_expert;
        /**
         * The default of 1 means an Info built through the no-arg constructor allows posting,
         * unless this field is changed or plate_expert is nonzero.
         */
        public int canAddPost = 1;

        @Override
        public String toString() {
            return "Info{" +
                    "plate_id='" + plate_id + '\'' +
                    ", photo='" + photo + '\'' +
                    ", name='" + name + '\'' +
                    ", reply_count=" + reply_count +
                    ", post_count=" + post_count +
                    ", plate_expert=" + plate_expert +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public boolean canAddPost() {
            // Posting is allowed only when plate_expert is 0 and canAddPost is 1. For example,
            // plate_expert 1 with canAddPost 1 gives false, and so does plate_expert 0 with
            // canAddPost 0.
            return plate_expert == 0 && canAddPost == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order is the Parcel format: plate_id, photo and name, then reply_count,
            // post_count, plate_expert and canAddPost as ints.
            dest.writeString(this.plate_id);
            dest.writeString(this.photo);
            dest.writeString(this.name);
            dest.writeInt(this.reply_count);
            dest.writeInt(this.post_count);
            dest.writeInt(this.plate_expert);
            dest.writeInt(this.canAddPost);
        }

        public Info() {
        }

        /**
         * Field for field the reverse of writeToParcel.
         */
        protected Info(Parcel in) {
            this.plate_id = in.readString();
            this.photo = in.readString();
            this.name = in.readString();
            this.reply_count = in.readInt();
            this.post_count = in.readInt();
            this.plate_expert = in.readInt();
            // canAddPost is read back from the Parcel, so its default of 1 is replaced by whatever
            // value was written.
            this.canAddPost = in.readInt();
        }

        public static final Creator<Info> CREATOR = new Creator<Info>() {
            @Override
            public Info createFromParcel(Parcel source) {
                return new Info(source);
            }

            @Override
            public Info[] newArray(int size) {
                return new Info[size];
            }
        };
    }

    /**
     * Notice is a plain holder and, unlike Info, cannot be sent through a Parcel.
     */
    public static final class Notice{

        public String post_id;
        public String title;
        public String cover;

        @Override
        public String toString() {
            return "Notice{" +
                    "post_id='" + post_id + '\'' +
                    ", title='" + title + '\'' +
                    ", cover='" + cover + '\'' +
                    '}';
        }
    }

    /**
     * NewTopic holds every field of one topic row. Counts such as replys, pv and reply_data_count
     * are strings, while hot, recommend and pic_count are ints.
     */
    public static class NewTopic {

        public String post_id;
        public String title;
        public String replys;
        public String pv;
        public String memberid;
        public String nick;
        public String photo;
        public String imid;
        public String color;
        public String medal;
        public String  reply_data_count;//回复数量
        public int hot;// 0不是热门
        public int recommend;// 0不是最新推荐
        public int pic_count;
        /**
         * pic_count is a separate int and is not derived from the size of this list anywhere in
         * this class.
         */
        public ArrayList<String> cover;
        public long createdatetime;
        public long reply_date;
        public long mtype;
        public String plate_id;

        @Override
        public String toString() {
            return "NewTopic{" +
                    "post_id='" + post_id + '\'' +
                    ", title='" + title + '\'' +
                    ", replys='" + replys + '\'' +
                    ", pv='" + pv + '\'' +
                    ", memberid='" + memberid + '\'' +
                    ", nick='" + nick + '\'' +
                    ", photo='" + photo + '\'' +
                    ", imid='" + imid + '\'' +
                    ", color='" + color + '\'' +
                    ", medal='" + medal + '\'' +
                    ", reply_data_count='" + reply_data_count + '\'' +
                    ", hot=" + hot +
                    ", recommend=" + recommend +
                    ", pic_count=" + pic_count +
                    ", cover=" + cover +
                    ", createdatetime=" + createdatetime +
                    ", reply_date=" + reply_date +
                    ", mtype=" + mtype +
                    ", plate_id='" + plate_id + '\'' +
                    '}';
        }
    }

    /**
     * Top, Main, Recommend and PostRecord add no members; each one only gives its own list a
     * distinct element type.
     */
    public static class Top extends NewTopic {
    }

    public static class Main extends NewTopic {
    }

    public static class Recommend extends NewTopic {
    }

    public static class PostRecord extends NewTopic {
    }

    @Override
    public String toString() {
        // The text covers info and the four topic lists but leaves out notice.
        return "TopicListParseBean { " +
                "info = " + info +
                " top = " + top +
                " main = " + main +
                " recommend = " + recommend +
                " data = " + data +
                " }";
    }
}
