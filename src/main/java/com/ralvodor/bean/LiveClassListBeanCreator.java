/*
 * Supplies LiveClassListBean instances from a Parcel, and arrays of them, as the CREATOR that
 * Android looks up when unparcelling. Each method lets the static hook answer first when the hook
 * supports that method.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.inject.BLRalvoDorInject;

public final class LiveClassListBeanCreator implements Parcelable.Creator<LiveClassListBean> {
    public static volatile BLRalvoDorInject $blinject;

    @Override
    public LiveClassListBean createFromParcel(Parcel source) {
        if (null != $blinject && $blinject.isSupport("createFromParcel.(Landroid/os/Parcel;)Lcom/ralvodor/bean/LiveClassListBean;")) {
            return (LiveClassListBean) $blinject.ralvodor$inject("createFromParcel.(Landroid/os/Parcel;)Lcom/ralvodor/bean/LiveClassListBean;", this, source);
        }

        // Delegates to the Parcel constructor, which reads errcode, errmsg and the class list in
        // the order they were written.
        return new LiveClassListBean(source);
    }

    @Override
    public LiveClassListBean[] newArray(int size) {
        if (null != $blinject && $blinject.isSupport("newArray.(I)[Lcom/ralvodor/bean/LiveClassListBean;")) {
            return (LiveClassListBean[]) $blinject.ralvodor$inject("newArray.(I)[Lcom/ralvodor/bean/LiveClassListBean;", this, size);
        }

        return new LiveClassListBean[size];
    }
}
