package com.ralvodor.sharelibrary.event;

public class RefreshEvent2 {
}
