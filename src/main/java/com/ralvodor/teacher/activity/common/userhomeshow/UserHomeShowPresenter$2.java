/*
 * Builds a one-element string list that holds only the value passed in at construction, and keeps
 * the presenter alongside it as a public field.
 */
package com.ralvodor.teacher.activity.common.userhomeshow;

import com.ralvodor.inject.BLRalvoDorInject;

import java.util.ArrayList;

public class UserHomeShowPresenter$2 extends ArrayList<String> {
    public static volatile BLRalvoDorInject $blinject;
    public final UserHomeShowPresenter presenter;
    public final String value;
    
    public UserHomeShowPresenter$2(UserHomeShowPresenter presenter, String value) {
        super();
        this.presenter = presenter;
        this.value = value;

        add(this.value);
    }
}
