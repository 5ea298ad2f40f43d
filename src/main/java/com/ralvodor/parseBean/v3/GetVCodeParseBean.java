package com.ralvodor.parseBean.v3;

import com.ralvodor.parseBean.base.BaseBean;

public class GetVCodeParseBean extends BaseBean {
}
