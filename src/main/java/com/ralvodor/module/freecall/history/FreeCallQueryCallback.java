package com.ralvodor.module.freecall.history;

import com.ralvodor.bean.FreeCallQueryBean;

/** The answer of the free-call query (contacts and minutes left), or its failure. */
public interface FreeCallQueryCallback {
	void handleQueryResult(FreeCallQueryBean bean);

	void onQueryFailed();
}
