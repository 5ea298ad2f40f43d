package com.ralvodor.event;

public class ClassRefreshEvent {
}
