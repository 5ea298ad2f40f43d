package com.ralvodor.bean;

public class Bean {
}
