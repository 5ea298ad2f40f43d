/*
 * Event payload carrying the chosen kindergarten and class, an image URL, a count and the refresh
 * origin; by default errcode is 0 and needsSelection is true.
 */
package com.ralvodor.fragment.tab1;

import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.parseBean.base.BaseBean;

public class KindergartenListEvent extends BaseBean {


    /**
     * 1：抽屉布局触发的刷新
     * 0：其他刷新
     */
    public int refreshType;
    public String imageUrl;
    public Kindergarten.KindergartenClass kindergartenClass;
    public Kindergarten kindergarten;
    public int count;
    public boolean needsSelection;

    public KindergartenListEvent() {
        this.errcode = 0;
        this.needsSelection = true;
    }
}
