/*
 * A list of strings that keeps the presenter it was built with and starts out holding exactly the
 * one given item.
 */
package com.ralvodor.activity.common.userhomeshow;

import java.util.ArrayList;

public class ItemList extends ArrayList<String> {
	public ItemList(UserHomeShowPresenter presenter,String item) {
		this.presenter=presenter;
		this.item=item;
		add(this.item);
	}
	public final String item;
	public final UserHomeShowPresenter presenter;
}
