package com.ralvodor.pay.bean;

public class PayResultBean {
}
