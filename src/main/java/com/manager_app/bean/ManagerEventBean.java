package com.manager_app.bean;

public class ManagerEventBean {
	public int actionType;
}
