/*
 * Holds a list of insurance options, each with a type, name, content, price in fen, image and
 * link. getShowSpan builds a one-line label for an option and greys its separator. It then keeps
 * that label for later calls.
 */
package com.ralvodor.parseBean;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.List;

public class InsuranceParseBean extends BaseBean{

    public List<DataBean> data;

    public static class DataBean implements Serializable{
        public int id;
        /**
         * 险种
         */
        public int type;
        /**
         * 保险名字
         */
        public String insuranceName;
        /**
         * 保险内容
         */
        public String insuranceContent;
        /**
         * 保险单价，单位分
         */
        public int price;

        public String imageUrl;

        /**
         * 保险跳转地址
         */
        public String insuranceUrl;

        public boolean isSelect;

        private SpannableStringBuilder showSpan;

        /**
         * Builds an option with only a type and its selected state; every other field keeps its
         * default value.
         */
        public DataBean(int type, boolean isSelect) {
            this.type = type;
            this.isSelect = isSelect;
        }

        public DataBean() {
        }

        public CharSequence getShowSpan(){
            // The label is built once and cached in showSpan. Changing insuranceName or price
            // later does not change what later calls return.
            if (showSpan == null){
                // 保险名字  | ￥/人
                String showText = (insuranceName == null ? "" : insuranceName)+"  | "+String.format("\uFFE5%d/人", price/100);
                showSpan = new SpannableStringBuilder(showText);
                int insuranceLength = insuranceName == null ? 0 : insuranceName.length();
                // The grey span covers the four characters "  | " that follow the name; with a
                // null name it starts at index 0.
                showSpan.setSpan(new ForegroundColorSpan(0xFFD8D8D8) , insuranceLength, insuranceLength + 4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//灰色分隔符
            }
            return showSpan;
        }
    }
}
