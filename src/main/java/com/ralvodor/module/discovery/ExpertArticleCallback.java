/*
 * Receives an expert's article list and whether a header exists.
 */
package com.ralvodor.module.discovery;

import com.ralvodor.bean.ExpertPersonalHomeBean;

public interface ExpertArticleCallback {
    void onGetExpertArticleListFinish(boolean headerExist,ExpertPersonalHomeBean bean);
}
