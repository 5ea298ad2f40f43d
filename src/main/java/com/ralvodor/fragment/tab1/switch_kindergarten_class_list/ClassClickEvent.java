package com.ralvodor.fragment.tab1.switch_kindergarten_class_list;

/**
 * Posted when the class list of the side menu changes: type 0 a class list opened, 1 a class was
 * chosen, 2 there is something unread, 3 nothing is unread, 4 the kindergarten data arrived.
 */
public class ClassClickEvent {

	public int type;
	/** Position of the chosen class, -1 when none. */
	public int position;
}
