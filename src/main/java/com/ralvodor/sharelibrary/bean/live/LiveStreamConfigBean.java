package com.ralvodor.sharelibrary.bean.live;

public class LiveStreamConfigBean {
}
