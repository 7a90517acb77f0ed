/*
 * Holds one advertisement entry parsed by Gson; every field is a string that starts empty, so a
 * key absent from the JSON leaves "" rather than null.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AdBean implements Serializable{
    private static final long serialVersionUID = 502418489281586242L;
    /**
     * The jump type is text, so callers compare it with "1" or "2".
     */
    @Expose     //1: 表示跳转商品详情 2：表示跳转商城首页
    public String type = "";
    @Expose
    public String id = "";
    @Expose
    public String weblink = "";
    @Expose
    public String imgurl = "";
    @Expose
    public String imgurl_480 = "";
    @Expose
    public String imgurl_1080 = "";
    @Expose
    public String productid = "";
    @Expose
    public String noticeid = "";
    // 公告 数量
    @Expose
    public String count = "";
    @Expose //商店id
    public String store_id = "";
    @Expose //跳转优惠券使用
    public String title = "";
}
