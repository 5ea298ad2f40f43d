/*
 * Builds a one-element string list holding the photo from the presenter's user info, read once
 * through UserHomeShowPresenter.getUserInfo when the list is constructed.
 */
package com.ralvodor.teacher.activity.common.userhomeshow;

import com.ralvodor.inject.BLRalvoDorInject;

import java.util.ArrayList;

public class UserHomeShowPresenter$1 extends ArrayList<String> {
    public static volatile BLRalvoDorInject $blinject;
    private static final long serialVersionUID = 1;
    public final UserHomeShowPresenter presenter;
    
    public UserHomeShowPresenter$1(UserHomeShowPresenter presenter) {
        super();
        this.presenter = presenter;

        add(UserHomeShowPresenter.getUserInfo(this.presenter).data.photo);
    }
}
