package com.ralvodor.event;

public class LoginSuccessEvent {
}
