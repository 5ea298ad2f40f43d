package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class TimelineReplyDeleteParseBean extends BaseBean {
}
