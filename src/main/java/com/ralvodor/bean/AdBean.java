package com.ralvodor.bean;

public class AdBean {
}
