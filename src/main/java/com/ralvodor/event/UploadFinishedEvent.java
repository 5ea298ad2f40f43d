package com.ralvodor.event;

public class UploadFinishedEvent {
}
