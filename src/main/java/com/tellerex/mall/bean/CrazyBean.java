/*
 * Holds one product listing, flash-sale figures included, as Gson-parsed strings; prices appear
 * both per item and per box, and show_type says which to display.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CrazyBean implements Serializable{

    private static final long serialVersionUID = -1867004790920634390L;
    @Expose
    public String store_certificated = "";  //判断自营商品 格式：string 2:自营商品  3:寄售酒商品
    @Expose
    public String goods_id = ""; //商品ID
    @Expose
    public String show_type = "";//商品价格单位 1：按件展示 2：按箱展示
    @Expose
    public String goods_name = "";     //商品名称
    @Expose
    public String sales_info = "";  //商品规格名
    @Expose
    public String store_id = "";  //店铺ID
    @Expose
    public String store_name = ""; //商品销售供应商
    @Expose
    public String goods_price = "";   //商品在线零售价
    /**
     * Stored as text, so multiplying a price by it means parsing first, and the empty default will
     * not parse as a number.
     */
    @Expose
    public String goods_standard = "";    //觉得单位时所需的乘数
    @Expose
    public String goods_unit = "";  //商品规格单位
    @Expose
    public String alco = "";   //商品酒精度
    @Expose
    public String goods_marketprice = "";  //商品市场价
    @Expose
    public String store_type = "";   //1：普通店铺  2：商城店铺
    @Expose
    public String goods_salenum = "";      //商品销量
    @Expose
    public String goods_stocks = ""; //商品库存
    @Expose
    public String goods_points = "";   //购买此商品赠送积分
    @Expose
    public String seckill_id = "";        //秒杀ID
    @Expose
    public String seckill_goods_num = "";      //秒杀数量
    @Expose
    public String seckill_goods_price = "";    //秒杀价格
    @Expose
    public String seckill_goods_sale = "";      //秒杀销量
    @Expose
    public String seckill_desc = "";
    /**
     * A timestamp kept as text, separate from the start and end times below; it stays empty when
     * the key is absent.
     */
    @Expose
    public String seckill_left = "";        //秒杀剩余时间戳
    @Expose
    public String seckill_stime = "";   //秒杀开始时间
    @Expose
    public String seckill_etime = "";      //秒杀结束时间
    /**
     * The three per-box price fields here are independent strings, and nothing in this class keeps
     * them consistent with the per-item prices.
     */
    @Expose
    public String goods_price_unit = "";    //商品按箱售价
    @Expose
    public String market_price_unit = "";    //市场价按箱售价
    @Expose
    public String goods_marketprice_unit = "";       //市场价按箱显示
    @Expose
    public String gift_money = "";      //赠送红包
    @Expose
    public String profit = "";  //单品总利润
    @Expose
    public String goods_image_url = "";  //商品展示图url
    @Expose
    public String goods_info = "";
    /**
     * Compare with the strings "0" and "1"; the empty default matches neither.
     */
    @Expose
    public String seckill_state = "";         // 秒杀商品状态 0 秒杀中 1 秒杀结束

}
