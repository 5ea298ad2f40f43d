package com.ralvodor.sharelibrary.event;

public class ClosePageEvent {
}
