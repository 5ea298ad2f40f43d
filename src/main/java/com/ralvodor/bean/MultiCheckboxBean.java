package com.ralvodor.bean;

/**
 * A class in a multi-select list, with whether it is ticked.
 */
public class MultiCheckboxBean {
	public CheckinClassBean classBean;
	public boolean selected;

	public MultiCheckboxBean() {
	}

	public MultiCheckboxBean(CheckinClassBean classBean, boolean selected) {
		this.classBean = classBean;
		this.selected = selected;
	}

	public CheckinClassBean getClassBean() {
		return classBean;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
