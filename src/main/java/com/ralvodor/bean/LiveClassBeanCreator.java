/*
 * Rebuilds LiveClassBean objects from a Parcel for that class's CREATOR field and allocates arrays
 * of them. Both methods consult the static hook first and otherwise fall back to plain
 * construction.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.inject.BLRalvoDorInject;

public final class LiveClassBeanCreator implements Parcelable.Creator<LiveClassListBean.LiveClassBean> {
     public static volatile BLRalvoDorInject $blinject;

     @Override
     public LiveClassListBean.LiveClassBean createFromParcel(Parcel source) {
         if (null != $blinject && $blinject.isSupport("createFromParcel.(Landroid/os/Parcel;)Lcom/ralvodor/bean/LiveClassListBean$LiveClassBean;")) {
             return (LiveClassListBean.LiveClassBean) $blinject.ralvodor$inject("createFromParcel.(Landroid/os/Parcel;)Lcom/ralvodor/bean/LiveClassListBean$LiveClassBean;", this, source);
         }

         // Uses the Parcel constructor, which reads classid, checkinid, classname and roleid in
         // the same order that writeToParcel wrote them.
         return new LiveClassListBean.LiveClassBean(source);
     }

     @Override
     public LiveClassListBean.LiveClassBean[] newArray(int size) {
         if (null != $blinject && $blinject.isSupport("newArray.(I)[Lcom/ralvodor/bean/LiveClassListBean$LiveClassBean;")) {
             return (LiveClassListBean.LiveClassBean[]) $blinject.ralvodor$inject("newArray.(I)[Lcom/ralvodor/bean/LiveClassListBean$LiveClassBean;", this, size);
         }

         // Returns an array whose slots are all null.
         return new LiveClassListBean.LiveClassBean[size];
     }
 }
