/*
 * Bundles product id, price, flash-sale flag and quantity as strings; lacking @Expose, a Gson set
 * to require it skips all four.
 */
package com.tellerex.mall.bean;

import java.io.Serializable;

/**
 * 吧需更新订单传递过来的数据包装成IDS
 */
public class IDS implements Serializable {
    private static final long serialVersionUID = 7963481397757968337L;
    public String goods_id = "";
    public String goods_price = "";
    public String is_seckill = "";
    public String goods_num = "";

}
