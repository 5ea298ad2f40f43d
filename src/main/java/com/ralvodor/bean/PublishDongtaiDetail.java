/*
 * Carries a post being written, made of its type string, text content, selected images, class
 * check-in target and a draft flag. It moves between Android components as a Parcelable and is
 * exposed through the PublishDetailbean interface. writeToParcel and the protected Parcel
 * constructor form a pair that must stay in step.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PublishDongtaiDetail implements Parcelable,PublishDetailbean{

    private static final long serialVersionUID = -433567721125034421L;

    /**
     * Parcel calls CREATOR to rebuild instances, and it delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<PublishDongtaiDetail> CREATOR = new Creator<PublishDongtaiDetail>() {
        @Override
        public PublishDongtaiDetail createFromParcel(Parcel in) {
            return new PublishDongtaiDetail(in);
        }

        @Override
        public PublishDongtaiDetail[] newArray(int size) {
            return new PublishDongtaiDetail[size];
        }
    };

    @Override
    public boolean isDraft(){
        return isDraft;
    }
    private String type;

    public CheckinClassBean getClassCheckin() {
        return classCheckin;
    }

    public String getContent() {
        return content;
    }

    public void setType(String type){
        this.type=type;
    }

    public ArrayList<Image> getSelectList() {
        return selectList;
    }

    private CheckinClassBean classCheckin;

    public void setClassCheckin(CheckinClassBean classCheckin) {
        this.classCheckin = classCheckin;
    }

    private  String content;
    private ArrayList<Image> selectList;
    private boolean isDraft;

    public void setContent(String content) {
        this.content = content;
    }

    public void setSelectList(ArrayList<Image> selectList){
        this.selectList = selectList;
    }

    public void setDraft(boolean isDraft) {
        this.isDraft = isDraft;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor; changing or
        // adding a field on one side only would misalign every later read.
        dest.writeString(this.type);
        // writeParcelable accepts null, and readParcelable then gives back null, so classCheckin
        // may be absent.
        dest.writeParcelable(this.classCheckin, 0);
        dest.writeString(this.content);
        // writeList writes each Image as a value, and because Image is Serializable, each element
        // goes through Java serialization.
        dest.writeList(this.selectList);
        // The draft flag is stored as a single byte, 1 or 0, and any nonzero byte reads back as
        // true.
        dest.writeByte(this.isDraft ? (byte) 1 : (byte) 0);
    }

    public PublishDongtaiDetail() {}

    @Override
    public String getType() {
        return type;
    }


    protected PublishDongtaiDetail(Parcel in) {
        this.type = in.readString();
        this.classCheckin = in.readParcelable(CheckinClassBean.class.getClassLoader());
        this.content = in.readString();
        // A fresh list is created before readList fills it, so after unparceling selectList is a
        // list rather than null.
        this.selectList = new ArrayList<Image>();
        in.readList(this.selectList, Image.class.getClassLoader());
        this.isDraft = in.readByte() != 0;
    }
}
