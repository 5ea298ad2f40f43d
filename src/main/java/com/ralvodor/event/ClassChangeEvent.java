package com.ralvodor.event;

public class ClassChangeEvent {
}
