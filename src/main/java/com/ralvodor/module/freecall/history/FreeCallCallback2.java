package com.ralvodor.module.freecall.history;

import com.ralvodor.bean.FreeCallBean;
import com.ralvodor.parseBean.base.BaseBean;

/** The answers of placing and hanging up a free call, or their failures. */
public interface FreeCallCallback2 {
	void handleCallResult(FreeCallBean bean);

	void onCallFailed();

	void handleHangUpResult(BaseBean bean);

	void onHangUpFailed();
}
