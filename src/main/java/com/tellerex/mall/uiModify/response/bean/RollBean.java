/*
 * Holds a scrolling goods list as Gson-exposed fields: an on_off flag string, a title, and the
 * OrderBean items to roll.
 */
package com.tellerex.mall.uiModify.response.bean;

import com.google.gson.annotations.Expose;
import com.tellerex.mall.bean.OrderBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 滚动列表
 */
public class RollBean implements Serializable {
    @Expose
    public String on_off = "";
    @Expose
    public String title = "";
    @Expose
    public List<OrderBean> roll_goods = new ArrayList<>();
}
