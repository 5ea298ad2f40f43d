package com.ralvodor.sharelibrary.bean;

import java.io.Serializable;

public class ServiceAccountBean implements Serializable {
	public String name;
	public int accountId;
}
