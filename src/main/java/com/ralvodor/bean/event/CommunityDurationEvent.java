package com.ralvodor.bean.event;

import java.util.Map;

public class CommunityDurationEvent {
	public long startTime;
	public long endTime;
	public Map<String, String> map;
	public String key;
}
