package com.ralvodor.bean;

public class CheckinKindergarten {
	public String roleid;
	public String kindergartenid;
	public String kindergartenname;
	public boolean isManager;
}
