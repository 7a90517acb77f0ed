/*
 * Models a category tree node with id, name, image, count and selection flag, holding children of
 * the same type in child_class2.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BrandTypeBean implements Serializable {
    //品牌分类
    private static final long serialVersionUID = 5194003996838521034L;
    @Expose     //品牌id
    public String gc_id = "";
    @Expose     //品牌名称
    public String class_name = "";
    @Expose
    public String class_image_url = "";
    @Expose     //品牌商品数量
    public String class_show_num = "";
    /**
     * Boxed Boolean: unboxing it in a condition throws if it is ever null.
     */
    @Expose     //品牌是否被选择
    public Boolean is_show = false;
    @Expose     //子分类条目，会用到
    public List<BrandTypeBean> child_class2 = new ArrayList<BrandTypeBean>();
}
