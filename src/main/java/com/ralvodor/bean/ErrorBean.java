package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class ErrorBean extends BaseBean {
}
