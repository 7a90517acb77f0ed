/*
 * Describes a home-page icon and the listing it opens: the link, title, jump type, category and
 * other ids, and sort and goods-type filters.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 首页icon
 */
public class IndexIconBean implements Serializable {
    private static final long serialVersionUID = -2579407201513152055L;
    @Expose
    public String ico_url = ""; //链接
    @Expose
    public String title = ""; // icon 标题
    @Expose
    public String type = ""; // 点击跳转用
    @Expose
    public String wine_id = "";
    @Expose
    public String gc_id = "";
    @Expose
    public String active_title = "";
    @Expose
    public String url = ""; // h5链接
    /**
     * Together with order_field, this holds a sort as text tokens, for example "desc" with
     * "goods_price"; both stay empty when absent.
     */
    @Expose //降序:desc,升序:asc
    public String order_type = "";
    @Expose //1 普通商品  ；2 备货商品 ；3 寄售商品；5 跨境商品
    public String goods_type = "";
    @Expose //价格：goods_price，销量：goods_salenum，收藏数：goods_collect
    public String order_field = "";
    @Expose
    public String notice_id = "";
}
