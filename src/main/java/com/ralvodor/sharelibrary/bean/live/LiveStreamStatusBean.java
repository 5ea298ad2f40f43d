package com.ralvodor.sharelibrary.bean.live;

import com.ralvodor.parseBean.base.BaseBean;

public class LiveStreamStatusBean extends BaseBean {
	public boolean end;

	public boolean isEnd() {
		return end;
	}
}
