package com.ralvodor.sharelibrary.bean;

import java.io.Serializable;

public class ContactSelectedBean implements Serializable {
	public String mobileNumber;
	public String name;
}
