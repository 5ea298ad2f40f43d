/*
 * Holds a class-list response (an error code, a message and the class entries) and lets it be
 * passed through Android Parcels. writeToParcel writes errcode, errmsg and then the classes, each
 * through LiveClassBean's own writeToParcel. The Parcel constructor reads them back in exactly
 * that order, so both sides must change together. The CREATOR fields point at the separate creator
 * classes, which call these Parcel constructors. Every method consults its class's static hook
 * first.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.inject.BLRalvoDorInject;

import java.util.List;

public class LiveClassListBean implements Parcelable {
    public static volatile BLRalvoDorInject $blinject;
    /**
     * The default of -1 means a fresh instance counts as an error until a response sets this
     * field.
     */
    public int errcode = -1;  // 如果errcode﹤0表示接口错误，errmsg存有错误信息
    public String errmsg;
    public List<LiveClassBean> classes;

    public static final Parcelable.Creator<LiveClassListBean> CREATOR = new LiveClassListBeanCreator();

    public LiveClassListBean() {
    }

    public LiveClassListBean(Parcel in) {
        this.errcode = in.readInt();
        this.errmsg = in.readString();
        // The typed list is rebuilt with LiveClassBean.CREATOR. A null list written by
        // writeTypedList comes back as null, not as an empty list.
        this.classes = in.createTypedArrayList(LiveClassBean.CREATOR);
    }

    @Override
    public String toString() {
        if (null != $blinject && $blinject.isSupport("toString.()Ljava/lang/String;")) {
            return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
        }

        return "LiveClassListBean{" +
                "errcode=" + errcode +
                ", errmsg='" + errmsg + '\'' +
                ", classBeans=" + classes +
                '}';
    }

    @Override
    public int describeContents() {
        if (null != $blinject && $blinject.isSupport("describeContents.()I")) {
            return ((Number) $blinject.ralvodor$inject("describeContents.()I", this)).intValue();
        }

        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (null != $blinject && $blinject.isSupport("writeToParcel.(Landroid/os/Parcel;I)V")) {
            $blinject.ralvodor$inject("writeToParcel.(Landroid/os/Parcel;I)V", this, dest, flags);
            return;
        }


        dest.writeInt(this.errcode);
        dest.writeString(this.errmsg);
        dest.writeTypedList(this.classes);
    }

    public static class LiveClassBean implements Parcelable {
        public static volatile BLRalvoDorInject $blinject;
        public int classid; // 班级ID,number
        public int checkinid; // 签到ID,number
        public String classname;  //班级名称
        public int roleid;      //身份：1：家长 2： 老师
        /**
         * Not written to or read from the Parcel, so after a round trip it is false whatever it
         * was before.
         */
        public boolean isCheck; // 是否选择

        public LiveClassBean() {
        }

        /**
         * Reads four values in the same order that writeToParcel below writes them. The order in
         * both methods must match.
         */
        public LiveClassBean(Parcel in) {
            this.classid = in.readInt();
            this.checkinid = in.readInt();
            this.classname = in.readString();
            this.roleid = in.readInt();
        }

        /**
         * Created once when the class is initialised and used by createTypedArrayList in the outer
         * class's Parcel constructor.
         */
        public static final Parcelable.Creator<LiveClassBean> CREATOR = new LiveClassBeanCreator();


        @Override
        public String toString() {
            if (null != $blinject && $blinject.isSupport("toString.()Ljava/lang/String;")) {
                return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
            }

            return "LiveClassBean{" +
                    "classid=" + classid +
                    ", checkinid=" + checkinid +
                    ", classname='" + classname + '\'' +
                    ", roleid=" + roleid +
                    '}';
        }

        @Override
        public int describeContents() {
            if (null != $blinject && $blinject.isSupport("describeContents.()I")) {
                return ((Number) $blinject.ralvodor$inject("describeContents.()I", this)).intValue();
            }

            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            if (null != $blinject && $blinject.isSupport("writeToParcel.(Landroid/os/Parcel;I)V")) {
                $blinject.ralvodor$inject("writeToParcel.(Landroid/os/Parcel;I)V", this, dest, flags);
                return;
            }


            dest.writeInt(this.classid);
            dest.writeInt(this.checkinid);
            dest.writeString(this.classname);
            dest.writeInt(this.roleid);
        }
    }
}
