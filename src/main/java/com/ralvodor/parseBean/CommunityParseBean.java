/*
 * Holds a community channel response: a banner block of ads with its own size, a channel name and
 * a list of plates. Only the nested Plate type can be sent through an Android Parcel. Its
 * writeToParcel and its Parcel constructor must handle the same eight fields in the same order,
 * because Parcel values carry no names. The toString overrides nest, so printing the outer bean
 * also prints every ad and plate.
 */
package com.ralvodor.parseBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.ArrayList;

public final class CommunityParseBean extends BaseBean{

    public AdBars adBars;
    public String channelName;
    public ArrayList<Plate> plates;

    @Override
    public String toString() {
        return "CommunityParseBean { " +
                "adBars = " + adBars+
                " channelName = " + channelName+
                " plates = " + plates+
                " }";
    }

    /**
     * The height and width here are separate from the width and height that each Ads entry carries
     * for itself.
     */
    public static final class AdBars{

        public int height;
        public int width;
        public ArrayList<Ads> ads;

        @Override
        public String toString() {
            return "AdBars { " +
                    "height = " + height+
                    " width = " + width+
                    " ads = " + ads+
                    " }";
        }

    }

    public static final class Ads{

        public int id;
        public int width;
        public int height;
        public int status;
        public int weight;
        public String pic;
        public String url;

        @Override
        public String toString() {
            return "Ads { " +
                    "id = " + id+
                    " width = " + width+
                    " height = " + height+
                    " status = " + status+
                    " weight = " + weight+
                    " pic = " + pic+
                    " url = " + url+
                    " }";
        }

    }

    public static final class Plate implements Parcelable {

        public String plate_id;
        public String name;
        public String desc;
        public String photo;
        public int reply_count;
        public int post_count;
        public boolean isRead;
        public String link;

        @Override
        public String toString() {
            return "Plate { " +
                    "isRead = +"+isRead+
                    " plate_id = " + plate_id+
                    " name = " + name+
                    " desc = " + desc+
                    " photo = " + photo+
                    " reply_count = " + reply_count+
                    " post_count = " + post_count+
                    " }";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This write order is the Parcel format: plate_id, name, desc and photo, then the two
            // int counts, a flag byte and finally link. The Parcel constructor must read in
            // exactly this order, or every later field shifts.
            dest.writeString(this.plate_id);
            dest.writeString(this.name);
            dest.writeString(this.desc);
            dest.writeString(this.photo);
            dest.writeInt(this.reply_count);
            dest.writeInt(this.post_count);
            // isRead is written as one byte, 1 for true and 0 for false.
            dest.writeByte(this.isRead ? (byte) 1 : (byte) 0);
            dest.writeString(this.link);
        }

        public Plate() {
        }

        protected Plate(Parcel in) {
            this.plate_id = in.readString();
            this.name = in.readString();
            this.desc = in.readString();
            this.photo = in.readString();
            this.reply_count = in.readInt();
            this.post_count = in.readInt();
            // Any nonzero byte reads back as true, which matches the 1/0 encoding used on write.
            this.isRead = in.readByte() != 0;
            this.link = in.readString();
        }

        /**
         * CREATOR is the static field Android looks up by name to rebuild a Plate from a Parcel.
         */
        public static final Creator<Plate> CREATOR = new Creator<Plate>() {
            @Override
            public Plate createFromParcel(Parcel source) {
                return new Plate(source);
            }

            @Override
            public Plate[] newArray(int size) {
                // newArray only allocates an empty array of the requested size, and the framework
                // fills it.
                return new Plate[size];
            }
        };
    }

}
