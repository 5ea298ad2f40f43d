package com.ralvodor.event;

import android.content.Intent;

public class ResultEvent {
	public int resultCode;
	public Intent data;
}
