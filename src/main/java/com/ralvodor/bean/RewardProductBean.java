package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;
import java.util.List;

public class RewardProductBean extends BaseBean {
	public List<ProductInfo> products;

	public static class ProductInfo {
		public int cost;
		public String name;
		public int productId;
		public String id;
		public String image;
	}
}
