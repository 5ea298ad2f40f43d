/*
 * Holds a member profile response whose data block carries identity, contact, location, counts,
 * check-ins and a friendship record. Both the outer bean and Data can be sent through an Android
 * Parcel. The outer bean writes only its data object, while Data writes its own fields one by one,
 * including a typed list of CheckinClassBean and a nested FriendshipBean. getUserAvatar lets
 * callers read the photo URL without checking data for null themselves.
 */
package com.ralvodor.parseBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.FriendshipBean;
import com.ralvodor.parseBean.base.BaseBean;

import java.util.ArrayList;

public class MemberInfoParseBean extends BaseBean implements Parcelable {

    public MemberInfoParseBean.Data data;

    public String getUserAvatar() {
        // Returns an empty string when there is no data block. When data exists, photo is returned
        // as stored, which can be null if null was read back from a Parcel.
        return data != null ? data.photo : "";
    }

    @Override
    public String toString() {
        return "MemberInfoParseBean [errcode=" + errcode + ", errmsg=" + errmsg + ", data=" + data + "]";
    }

    public static class Data implements Parcelable {
        /**
         * These empty-string defaults hold only when Data is built through the no-arg constructor.
         * The Parcel constructor overwrites every field with whatever was written, null included.
         */
        public String verified = "";
        public String card = "";
        public int social_count;
        public String type;
        public int imsupport;
        /**
         * 是否允许白名单
         */
        public int rwhite;
        /**
         * 是否允许黑名单
         */
        public int rblack;
        public String utype;
        public String imid = "";
        public String memberid = "";
        /**
         * 手机号
         */
        public String mobile = "";
        /**
         * 姓名
         */
        public String name = "";
        /**
         * 头像图片url
         */
        public String photo = "";
        /**
         * 备注
         */
        public String note = "";
        /**
         * 昵称
         */
        public String nick = "";
        /**
         * 地区id
         */
        public int city;
        /**
         * 省id
         */
        public int province;
        /**
         * 好友数量
         */
        public int socialnum;
        /**
         * 错误码
         */
        public int errcode;
        public int lifenum;
        public ArrayList<CheckinClassBean> checkins;
        public FriendshipBean friendship;

        /**
         * 头衔
         */
        public String title = "";

        public Data() {

        }

        /**
         * Reads fields in exactly the order writeToParcel writes them: declaration order, except
         * that title comes before checkins and friendship. Any change to one of the two methods
         * must be mirrored in the other.
         */
        protected Data(Parcel in) {
            this.verified = in.readString();
            this.card = in.readString();
            this.social_count = in.readInt();
            this.type = in.readString();
            this.imsupport = in.readInt();
            this.rwhite = in.readInt();
            this.rblack = in.readInt();
            this.utype = in.readString();
            this.imid = in.readString();
            this.memberid = in.readString();
            this.mobile = in.readString();
            this.name = in.readString();
            this.photo = in.readString();
            this.note = in.readString();
            this.nick = in.readString();
            this.city = in.readInt();
            this.province = in.readInt();
            this.socialnum = in.readInt();
            // This reads Data's own errcode, which is separate from the errcode the outer bean
            // inherits from BaseBean.
            this.errcode = in.readInt();
            this.lifenum = in.readInt();
            this.title = in.readString();
            // createTypedArrayList rebuilds each element through CheckinClassBean.CREATOR, pairing
            // with writeTypedList on the write side.
            this.checkins = in.createTypedArrayList(CheckinClassBean.CREATOR);
            // readParcelable needs a class loader that can find FriendshipBean, so the loader of
            // FriendshipBean itself is passed.
            this.friendship = in.readParcelable(FriendshipBean.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.verified);
            dest.writeString(this.card);
            dest.writeInt(this.social_count);
            dest.writeString(this.type);
            dest.writeInt(this.imsupport);
            dest.writeInt(this.rwhite);
            dest.writeInt(this.rblack);
            dest.writeString(this.utype);
            dest.writeString(this.imid);
            dest.writeString(this.memberid);
            dest.writeString(this.mobile);
            dest.writeString(this.name);
            dest.writeString(this.photo);
            dest.writeString(this.note);
            dest.writeString(this.nick);
            dest.writeInt(this.city);
            dest.writeInt(this.province);
            dest.writeInt(this.socialnum);
            dest.writeInt(this.errcode);
            dest.writeInt(this.lifenum);
            dest.writeString(this.title);
            // writeTypedList writes the elements without their class names, so the reader must
            // name the element CREATOR explicitly, as the Parcel constructor does.
            dest.writeTypedList(this.checkins);
            // writeParcelable writes the class name before the object so that readParcelable can
            // recreate it; the caller's flags pass through.
            dest.writeParcelable(this.friendship, flags);
        }

        public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel source) {
                return new Data(source);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
    }

    public MemberInfoParseBean() {
    }

    /**
     * Reads back the single value that writeToParcel writes: the data object, or null if data was
     * null.
     */
    protected MemberInfoParseBean(Parcel in) {
        this.data = in.readParcelable(Data.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole Data object with its class name, and the flags pass on to
        // Data.writeToParcel.
        dest.writeParcelable(this.data, flags);
    }

    /**
     * CREATOR is the static field Android looks up to rebuild the outer bean from a Parcel.
     */
    public static final Parcelable.Creator<MemberInfoParseBean> CREATOR = new Parcelable.Creator<MemberInfoParseBean>() {
        @Override
        public MemberInfoParseBean createFromParcel(Parcel source) {
            return new MemberInfoParseBean(source);
        }

        @Override
        public MemberInfoParseBean[] newArray(int size) {
            return new MemberInfoParseBean[size];
        }
    };
}
