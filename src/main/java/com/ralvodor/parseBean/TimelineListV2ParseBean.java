/*
 * Holds a timeline list response: pinned and main topic lists, an info header, check-in classes, a
 * teachers JSON object and an optional live programme. The whole bean can be sent through an
 * Android Parcel. It first lets BaseBean write and read its own part, then handles its own fields
 * in a fixed order. Fields that are not Parcelable travel as JSON strings and are parsed back on
 * read: teachers as a Gson JsonObject, and programme through GsonUtil.
 */
package com.ralvodor.parseBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.sharelibrary.bean.live.LiveProgrammeBean;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import com.ralvodor.parseBean.base.BaseBean;

public class TimelineListV2ParseBean extends BaseBean implements Parcelable {
    public List<ClassChatListBean> top; // 置顶话题
    public List<ClassChatListBean> main; // 话题列表
    public int count_review; // 待审数量
    public int moretop;

    public HuatiListInfo info;

    public boolean syncOnoff;

    public JsonObject teachers;
    /**
     * The field starts as an empty list, but the Parcel constructor replaces it with what was
     * written, so after a round trip it is null if null was written.
     */
    public ArrayList<CheckinClassBean> checkin = new ArrayList<>();

    public String card;

    public String checkinid;
    public int size;
    public String programmeListPageUrl;
    public String appointmentPageUrl;
    public int isDisplay;
    public int coding;
    public LiveProgrammeBean programme;


    /**
     * HuatiListInfo is the header block of the list, and it can travel inside the outer bean's
     * Parcel as a nested Parcelable.
     */
    public static class HuatiListInfo implements Parcelable {
        public String roleid;
        public String kindergartenid;
        public String classid;
        public String pic;
        public String desc;
        public String name;
        public String count;
        public String count_reply;

        @Override
        public String toString() {
            return " roleid:" + roleid + " kindergartenid:" + kindergartenid + " classid:" + classid + " pic:" + pic
                    + " desc:" + desc + " name:" + name + " count:" + count + " count_reply：" + count_reply;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The eight strings are written in declaration order, and the Parcel constructor reads
            // them back in that same order. count and count_reply are strings, so they are not
            // converted to numbers on either side.
            dest.writeString(this.roleid);
            dest.writeString(this.kindergartenid);
            dest.writeString(this.classid);
            dest.writeString(this.pic);
            dest.writeString(this.desc);
            dest.writeString(this.name);
            dest.writeString(this.count);
            dest.writeString(this.count_reply);
        }

        public HuatiListInfo() {
        }

        protected HuatiListInfo(Parcel in) {
            this.roleid = in.readString();
            this.kindergartenid = in.readString();
            this.classid = in.readString();
            this.pic = in.readString();
            this.desc = in.readString();
            this.name = in.readString();
            this.count = in.readString();
            this.count_reply = in.readString();
        }

        public static final Creator<HuatiListInfo> CREATOR = new Creator<HuatiListInfo>() {
            @Override
            public HuatiListInfo createFromParcel(Parcel source) {
                return new HuatiListInfo(source);
            }

            @Override
            public HuatiListInfo[] newArray(int size) {
                return new HuatiListInfo[size];
            }
        };
    }

    @Override
    public String toString() {
        // The text covers checkinid, the two topic lists, info and checkin, and leaves the
        // remaining fields out.
        return "checkinid:" + checkinid + " main:" + main + " top:" + top + " info:" + info + " checkin:" + checkin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Everything after super must stay in this order: checkinid, card, count_review, main,
        // top, info, syncOnoff, teachers, moretop, checkin, size, programmeListPageUrl,
        // appointmentPageUrl, isDisplay, coding, programme.
        super.writeToParcel(dest, flags);
        // BaseBean's part is written first, which is why the Parcel constructor calls super(in)
        // before reading anything else.
        dest.writeString(this.checkinid);
        dest.writeString(this.card);
        dest.writeInt(this.count_review);
        dest.writeTypedList(this.main);
        dest.writeTypedList(this.top);
        // info is written with its class name, and the flags here are fixed at 0 rather than taken
        // from the caller.
        dest.writeParcelable(this.info, 0);
        // syncOnoff is written as one byte, 1 for true and 0 for false.
        dest.writeByte(this.syncOnoff ? (byte) 1 : (byte) 0);
        // JsonObject is not Parcelable, so teachers travels as its JSON text, or as a null string
        // when it is absent.
        dest.writeString(this.teachers == null ? null : this.teachers.toString());
        dest.writeInt(this.moretop);
        dest.writeTypedList(this.checkin);
        dest.writeInt(this.size);
        dest.writeString(this.programmeListPageUrl);
        dest.writeString(this.appointmentPageUrl);
        dest.writeInt(this.isDisplay);
        dest.writeInt(this.coding);
        // programme travels as JSON text produced by GsonUtil, or as null when it is absent; the
        // constructor parses it back with the same helper.
        dest.writeString(this.programme == null ? null : com.ralvodor.util.GsonUtil.toJson(this.programme));
    }

    public TimelineListV2ParseBean() {
    }

    protected TimelineListV2ParseBean(Parcel in) {
        // This call must come first, matching super.writeToParcel at the start of writeToParcel,
        // so that BaseBean consumes exactly the bytes it wrote.
        super(in);
        this.checkinid = in.readString();
        this.card = in.readString();
        this.count_review = in.readInt();
        // main and top are declared as List but come back as ArrayList instances built through
        // ClassChatListBean.CREATOR. A null list written by writeTypedList reads back as null.
        this.main = in.createTypedArrayList(ClassChatListBean.CREATOR);
        this.top = in.createTypedArrayList(ClassChatListBean.CREATOR);
        this.info = in.readParcelable(HuatiListInfo.class.getClassLoader());
        this.syncOnoff = in.readByte() != 0;
        String teachersJson = in.readString();
        // A null string means teachers was null. Otherwise the text is parsed, and getAsJsonObject
        // throws unless the text is a JSON object, which it is when it came from a JsonObject's
        // toString.
        this.teachers = teachersJson == null ? null : new com.google.gson.JsonParser().parse(teachersJson).getAsJsonObject();
        this.moretop = in.readInt();
        this.checkin = in.createTypedArrayList(CheckinClassBean.CREATOR);
        this.size = in.readInt();
        this.programmeListPageUrl = in.readString();
        this.appointmentPageUrl = in.readString();
        this.isDisplay = in.readInt();
        this.coding = in.readInt();
        String programmeJson = in.readString();
        // A null string gives a null programme; otherwise GsonUtil rebuilds a LiveProgrammeBean
        // from the JSON written above.
        this.programme = programmeJson == null ? null : com.ralvodor.util.GsonUtil.fromJson(programmeJson, LiveProgrammeBean.class);
    }

    /**
     * CREATOR is the static field Android looks up to rebuild this bean from a Parcel.
     */
    public static final Creator<TimelineListV2ParseBean> CREATOR = new Creator<TimelineListV2ParseBean>() {
        @Override
        public TimelineListV2ParseBean createFromParcel(Parcel source) {
            return new TimelineListV2ParseBean(source);
        }

        @Override
        public TimelineListV2ParseBean[] newArray(int size) {
            return new TimelineListV2ParseBean[size];
        }
    };
}
