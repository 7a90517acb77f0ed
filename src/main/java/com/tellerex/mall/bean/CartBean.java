/*
 * Describes one shopping-cart line as parsed by Gson: product, store and buyer ids, quantity,
 * prices, rewards, purchase limits and tiered bulk prices, nearly all as strings.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CartBean implements Serializable{
    private static final long serialVersionUID = 3694621515343400061L;
    @Expose //商品id
    public String goods_id = "";
    @Expose
    public String bl_id = "";
    @Expose
    public String buyer_id = "";  // 买家id
    @Expose
    public String cart_id = "";   //购物车项id
    @Expose
    public String goods_num = "";       //购物车商品数量
    @Expose
    public String goods_image = "";    //购物车商品封面id
    @Expose
    public String store_id = "";
    @Expose
    public String goods_sum = "";  //购物车项商品小计
    @Expose
    public String goods_price = "";  //购物车项商品价格
    @Expose
    public String goods_name = ""; //购物车项商品名称
    @Expose
    public String goods_image_url = "";    //购物车项商品图片
    @Expose
    public String store_name = ""; //店铺名称
    @Expose
    public String unit = "";    //订单金额
    @Expose
    public String gift_money = ""; //赠送红包
    @Expose
    public String goods_points = "";  //赠送积分
    @Expose
    public String sales_info = "";  //商品规格名
    /**
     * Unlike the other fields this one defaults to "6", not "", so an absent key still yields a
     * number-like value.
     */
    @Expose
    public String goods_standard = "6";      //商品规格值
    @Expose
    public String goods_unit = "";      //商品规格单位
    @Expose
    public String uper_limit = "";      //限购总量
    @Expose
    public String point_limit = "";      //积分兑换限制
    @Expose
    public String type = "";      //商品信息类型
    @Expose
    public String seckill_state = "";      //秒杀商品状态
    @Expose
    public boolean is_selected = false;   //是否被选中
    @Expose //团购限制
    public List<bm> buymore = new ArrayList<>();

    /**
     * Each tier pairs a quantity threshold with a price, both strings; as a non-static inner
     * class, each instance keeps a reference to its enclosing CartBean.
     */
    public class bm implements Serializable {
        private static final long serialVersionUID = -8475180078110562130L;
        @Expose //"buymore_limit":"6","buymore_price":"99.00"
        public String buymore_limit = ""; //达到限购量（件）
        @Expose
        public String buymore_price = ""; // 团购价格

    }

}
