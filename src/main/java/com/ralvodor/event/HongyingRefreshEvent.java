package com.ralvodor.event;

public class HongyingRefreshEvent {
}
