package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GoodsBean implements Serializable {
	private static final long serialVersionUID = 8338333280994111199L;
	@Expose
	public String goods_id = ""; // 商品ID
	@Expose
	public String goods_name = "";// 商品名称
	@Expose
	public String goods_price = "";// 商品价格
	@Expose
	public String goods_stocks = "";// 商品库存
	@Expose
	public String store_id = "";// 店铺ID
	@Expose
	public String store_name = "";// 商品销售供应商
	@Expose
	public String store_type = "";//店铺类型  1：普通店铺 2：商城店铺
	@Expose
	public String goods_marketprice = "";// 商品市场价
	@Expose
	public String goods_salenum = "";// 商品销量
	@Expose
	public String goods_image = "";// 商品展示图
	@Expose
	public String goods_image_url = "";// 商品展示图url
	@Expose
	public String goods_standard = "";// 商品规格
	/**
	 * No default: this stays null until the JSON carries the array, so check it before iterating.
	 */
	@Expose
	public String[] goods_images_arr;// 商品多图片集合数组
	@Expose
	public String sales_info = "";// 商品规格
	@Expose
	public String sales_info_url = "";//商品规格 url
	@Expose
	public String goods_points = "";// 购买此商品赠送积分
	@Expose
	public String goods_info = "";// 商品说明
	@Expose
	public String alco = "";// 商品酒精度
	@Expose
	public String wine_type = "";// 商品产品类型
	@Expose
	public String wine_capicity = "";// 商品容量--智能相册和品牌主页分类用
	@Expose
	public String unit = "";// 商品单位
	@Expose
	public String store_certificated = "";//判断自营商品 格式：string 2:自营商品  3:寄售酒商品
	@Expose
	public String goods_brand = "";   // ["id":"168","name":"拉纳庄园"],  //商品品牌
	/**
	 * Inner class without a serialVersionUID, so its stream id is computed from the class shape,
	 * and edits stop older serialized copies from reading back.
	 */
	public class Goods implements Serializable {
		@Expose //"goods_id":
		public String goods_id = "";
		@Expose //"goods_name":
		public String goods_name = "";
		@Expose //"goods_price":
		public String goods_price = "";
		@Expose //"goods_image_url":
		public String goods_image = "";
	}
	
	public class bm implements Serializable {
		private static final long serialVersionUID = 5429986740648754325L;
		@Expose //"buymore_limit":"6","buymore_price":"99.00"
		public String buymore_limit = ""; //达到限购量（件）
		@Expose
		public String buymore_price = ""; // 团购价格
		
	}
	
	/**
	 * tips has no default and stays null when absent, while goods_list starts empty.
	 */
	public class FreeGoods implements Serializable {
		@Expose
		public String[] tips ;
		@Expose
		public List<Goods> goods_list = new ArrayList<Goods>();
	}
	/**
	 * Empty when absent. Each tier pairs a quantity threshold with its price, for example 6 and
	 * 99.00.
	 */
	@Expose
	public List<bm> buymore = new ArrayList<bm>();
	@Expose
	public String gift_money = ""; //赠送红包
	@Expose
	public String profit = ""; //商品总利润
	@Expose
	public String goods_price_box = ""; //按箱售价
	@Expose
	public String goods_marketprice_box = ""; //市场价格按箱
	@Expose
	public String is_fav = "";  //是否收藏过商品 1:有收藏记录 0: 没有收藏过商品
	@Expose  // 商品规格值 <144> 24:保存的是瓶数
	public String goods_unit = ""; //商品规格单位
	@Expose
	public String show_type = "";  //1 按件展示 2显示按箱展示
	@Expose
	public String goods_price_unit = ""; //按箱售价
	@Expose
	public String market_price_unit = ""; //按箱市场售价
	@Expose
	public String uper_limit = ""; //限购量
	@Expose
	public String point_limit = ""; //积分兑换限制
	/**
	 * Defaults to "1", so a product without a quantity counts as one.
	 */
	@Expose
	public String num = "1";  //商品数量
	@Expose
	public String type = "";  //1 是团购 2 秒杀
	/**
	 * Starts as an empty FreeGoods, so goods_list can be reached without a null check when the key
	 * is absent.
	 */
	@Expose
	public FreeGoods free_goods = new FreeGoods();  //赠品
	@Expose
	public String seckill_desc = ""; //秒杀文字描述
	@Expose //秒杀商品状态 0 秒杀中 1 秒杀结束
	public String seckill_state = "";
	@Expose //秒杀原价
	public String normal_price = "";
	@Expose
	public String normal_price_box = "";
	@Expose
	public String seckill_goods_sale = "";  //秒杀销售量
	@Expose
	public String seckill_goods_num = ""; //秒杀 秒杀购买数量
	@Expose
	public String seckill_stime =""; //秒杀开始时间
	@Expose
	public String seckill_etime = ""; //秒杀结束时间
	/**
	 * Timestamps are text, so parse them before comparing, and expect "" when absent.
	 */
	@Expose //开始时间戳
	public String start_timestamp = "";
	@Expose //结束时间戳
	public String end_timestamp= "";
	@Expose //秒杀价格
	public String seckill_price = "";
	@Expose
	public String seckill_price_box = ""; //按箱秒杀价格
	/**
	 * Defaults to "1", so an order starts at one piece when the key is absent.
	 */
	@Expose //订单默认件数
	public String order_num = "1";
}
