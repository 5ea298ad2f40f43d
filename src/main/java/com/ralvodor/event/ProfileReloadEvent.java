package com.ralvodor.event;

public class ProfileReloadEvent {
}
