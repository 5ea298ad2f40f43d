package com.ralvodor.sharelibrary.database.bean;

public class GroupInfo {
	public String kindergartenname;
	public String classname;
	public String kindergartenid;
	public String checkinid;
	public String classid;
}
