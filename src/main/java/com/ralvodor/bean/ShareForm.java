package com.ralvodor.bean;

public class ShareForm {
}
