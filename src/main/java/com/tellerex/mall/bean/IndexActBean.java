/*
 * Describes one home-page activity icon with a title, an image and a jump type.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 首页活动icon
 */
public class IndexActBean implements Serializable {
    private static final long serialVersionUID = -6565028153946090798L;
    @Expose
    public String title = ""; //活动title
    @Expose
    public String image_url = ""; /// 活动图标
    /**
     * The codes are the strings "1" to "3"; an empty value matches none.
     */
    @Expose
    public String type = ""; //跳转类型 :1 代表跳转到商品开车礼利园活动 2代表跳转到联单商品列表 3 扫码支持

}
