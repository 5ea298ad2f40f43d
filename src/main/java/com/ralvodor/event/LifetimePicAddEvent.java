package com.ralvodor.event;

public class LifetimePicAddEvent {
}
