package com.ralvodor.module.integral.bean;

import java.util.List;

import java.io.Serializable;

import com.ralvodor.parseBean.base.BaseBean;

public class AddressListBean extends BaseBean implements Serializable {
	public List<AddressItemBean> list;

	public static class AddressItemBean implements Serializable {
		public String regionAddress;
		public String detailAddress;
		public String phone;
		public String realName;
		public String postCode;
		public String id;
		public Integer provinceId;
		public Integer cityId;
		public Integer regionId;

		public String getRegionAddress() {
			return regionAddress;
		}

		public String getDetailAddress() {
			return detailAddress;
		}

		public String getPhone() {
			return phone;
		}

		public String getRealName() {
			return realName;
		}

		public String getPostCode() {
			return postCode;
		}

		public String getId() {
			return id;
		}
	}
}
