package com.ralvodor.bean;

public class MultiCheckboxBean {
	public boolean selected;
	public ClassBean classBean;

	public MultiCheckboxBean() {
	}

	public MultiCheckboxBean(CheckinClassBean arg0, boolean arg1) {
	}

	public boolean isSelected() {
		return selected;
	}

	public ClassBean getClassBean() {
		return classBean;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public static class ClassBean {
		public String classname;
		public String classid;
	}
}
