package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class LifeRichAddParseBean extends BaseBean {
}
