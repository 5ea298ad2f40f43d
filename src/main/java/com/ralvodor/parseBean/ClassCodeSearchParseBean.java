/*
 * Holds one Data record with kindergarten and class names and ids plus a vpic_big string, on top
 * of BaseBean's fields.
 */
package com.ralvodor.parseBean;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;

public class ClassCodeSearchParseBean extends BaseBean implements Serializable {

    public static volatile BLRalvoDorInject $blinject;

    private static final long serialVersionUID = 1L;

    public Data data;

    /**
     * Data is an inner, non-static class, so each instance keeps a reference to its enclosing
     * bean. Serializing a Data also writes that enclosing bean.
     */
    public class Data implements Serializable {

        public static volatile BLRalvoDorInject $blinject;

        private static final long serialVersionUID = 1L;

        public String kindergarten_name;

        public String kindergarten_id;

        public String class_id;

        public String class_name;

        public String vpic_big;

    }

}
