/*
 * Parcelable model of a kindergarten with two lists of classes, where each class points back to
 * its kindergarten. While writing its class lists, a kindergarten sets the parcelling flag, so
 * each class writes null instead of writing its parent again, which would otherwise recurse
 * without end. On read, the lists are rebuilt, and each class whose back-reference came out null
 * is relinked to the new instance. The read order in the Parcel constructor must match the write
 * order in writeToParcel exactly.
 */
package com.ralvodor.fragment.tab1.switch_kindergarten_class_list;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.parseBean.KindergartenParseBean;

import java.util.ArrayList;

public class Kindergarten implements Parcelable {

    /**
     * Starts with a non-null detail and empty lists, so callers can add classes without null
     * checks.
     */
    public Kindergarten() {
        detail = new KindergartenParseBean.Kindergarten();
        classes = new ArrayList<>();
        teachClasses = new ArrayList<>();
    }


    public boolean selected;
    public boolean locked;
    public String name;
    public int type;
    public int count;
    public KindergartenParseBean.Kindergarten detail;
    public ArrayList<Kindergarten.KindergartenClass> classes;
    public ArrayList<KindergartenClass> teachClasses;
    public String code;

    public boolean expanded = false;
    public boolean kindergartenIsAuth;

    /**
     * True while this instance is being written, so its classes do not write it again.
     */
    private boolean parcelling;


    protected Kindergarten(Parcel in) {
        selected = in.readByte() != 0;
        locked = in.readByte() != 0;
        name = in.readString();
        type = in.readInt();
        count = in.readInt();
        // detail travels through Java serialization, not as a Parcelable.
        this.detail = (KindergartenParseBean.Kindergarten) in.readSerializable();
        classes = in.createTypedArrayList(KindergartenClass.CREATOR);
        teachClasses = in.createTypedArrayList(KindergartenClass.CREATOR);
        code = in.readString();
        // Classes written as part of this kindergarten come back with a null back-reference and
        // are pointed at this instance. A class that carried some other kindergarten keeps it.
        linkClasses(classes);
        linkClasses(teachClasses);
    }

    private void linkClasses(ArrayList<KindergartenClass> list) {
        if (list == null)
            return;
        for (KindergartenClass c : list) {
            if (c != null && c.kindergarten == null)
                c.kindergarten = this;
        }
    }

    /**
     * The answer comes only from the first class's check-in info. It is false for a null or empty
     * list, or when that first entry or its info is missing.
     */
    public boolean hasManagerClass() {
        if (classes == null || classes.isEmpty())
            return false;
        if (classes.get(0) == null || classes.get(0).checkinInfo == null)
            return false;
        return classes.get(0).checkinInfo.isManager();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(count);
        dest.writeSerializable(this.detail);
        // The flag covers only the two list writes. The finally block clears it even if a write
        // throws, so a class parcelled on its own later still writes its kindergarten.
        parcelling = true;
        try {
            dest.writeTypedList(classes);
            dest.writeTypedList(teachClasses);
        } finally {
            parcelling = false;
        }
        dest.writeString(code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Kindergarten> CREATOR = new Creator<Kindergarten>() {
        @Override
        public Kindergarten createFromParcel(Parcel in) {
            return new Kindergarten(in);
        }

        @Override
        public Kindergarten[] newArray(int size) {
            return new Kindergarten[size];
        }
    };


    /**
     * One class in a kindergarten. Its back-reference to the kindergarten is parcelled as a nested
     * Parcelable, unless the class is written as part of that kindergarten, which relinks it on read.
     */
    public static class KindergartenClass implements Parcelable {
        public boolean selected;
        public String className;
        public CheckinClassBean checkinInfo;
        public Kindergarten kindergarten;


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (selected ? 1 : 0));
            dest.writeString(className);
            dest.writeParcelable(checkinInfo, 0);
            // While the parent is mid-write this writes null, and the parent's read restores the
            // link. A class parcelled on its own writes its whole kindergarten, and that write's
            // classes then skip their back-references.
            dest.writeParcelable(kindergarten != null && kindergarten.parcelling ? null : kindergarten, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<KindergartenClass> CREATOR = new Creator<KindergartenClass>() {
            @Override
            public KindergartenClass createFromParcel(Parcel in) {
                return new KindergartenClass(in);
            }

            @Override
            public KindergartenClass[] newArray(int size) {
                return new KindergartenClass[size];
            }
        };

        public KindergartenClass() {
        }

        protected KindergartenClass(Parcel in) {
            selected = in.readByte() != 0;
            className = in.readString();
            checkinInfo = in.readParcelable(CheckinClassBean.class.getClassLoader());
            // This is null when the class was written inside its kindergarten. In that case the
            // Kindergarten constructor fills it in afterwards.
            kindergarten = in.readParcelable(Kindergarten.class.getClassLoader());
        }
    }
}
