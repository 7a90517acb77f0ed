/*
 * Describes one category as Gson-exposed fields, nesting child categories of the same type in
 * child_class2 so a single response can carry a category tree; each field starts with a non-null
 * default.
 */
package com.tellerex.mall.uiModify.response.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：分类数据
 */
public class ClassifyBean implements Serializable {
    @Expose
    public String gc_id = "";
    @Expose
    public String class_name = "";
    @Expose
    public String class_image_url = "";
    @Expose
    public String class_show_num ="";
    @Expose
    public Boolean is_show = false;
    @Expose
    public List<ClassifyBean> child_class2 = new ArrayList<>();
}
