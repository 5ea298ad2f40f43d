package com.ralvodor.bean;

public class ExpressionBean {
}
