package com.ralvodor.bean;

public class ReplyMemberBean {
}
