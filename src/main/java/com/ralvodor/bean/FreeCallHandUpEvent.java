package com.ralvodor.bean;

public class FreeCallHandUpEvent {
}
