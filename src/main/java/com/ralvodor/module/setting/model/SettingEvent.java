package com.ralvodor.module.setting.model;

public class SettingEvent {
}
