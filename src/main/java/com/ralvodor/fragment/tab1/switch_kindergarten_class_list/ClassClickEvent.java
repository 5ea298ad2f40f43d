package com.ralvodor.fragment.tab1.switch_kindergarten_class_list;

public class ClassClickEvent {
	public int type;
	public int position;
}
