package com.ralvodor.bean;

public class WebsiteManageBean {
}
