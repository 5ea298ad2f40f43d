package com.ralvodor.event;

public class CircleRefreshEvent {
}
