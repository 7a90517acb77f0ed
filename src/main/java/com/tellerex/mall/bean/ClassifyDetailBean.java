/*
 * Bundles a category page as a first-level category, a list of second-level categories and a list
 * of goods, all non-null by default.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClassifyDetailBean implements Serializable {
    private static final long serialVersionUID = -8456174469820246923L;
    @Expose
    public Category category = new Category();

    public class Category implements Serializable {
        @Expose
        public FatherClass first_class = new FatherClass();
        @Expose
        public List<FatherClass> two_class = new ArrayList<FatherClass>();
    }

    /**
     * Shared by first_class and two_class; is_choosen is a boxed Boolean, so unboxing it throws if
     * it is ever null.
     */
    public class FatherClass implements Serializable {
        @Expose
        public String gc_id = "";
        @Expose
        public String gc_name = "";
        @Expose
        public Boolean is_choosen = false;
    }

    @Expose
    public List<UnionGoodsBean> goods = new ArrayList<UnionGoodsBean>();

}
