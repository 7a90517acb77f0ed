package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderBean implements Serializable{
	
	private static final long serialVersionUID = 7188218049413534948L;
	
	@Expose//商品id
	public String goods_id = "";
	@Expose
	public String sum_price = "";
	@Expose//商品购买数量
	public String goods_num = "";
	@Expose//商品规格：瓶，箱
	public String goods_standard = "";
	@Expose//商品库存
	public String goods_storage = "";
	@Expose//商品缩略图url
	public String goods_thumb_url = "";
	@Expose//商品价格
	public String goods_price = "";
	@Expose//商品总价
	public String goods_all_price = "";
	@Expose//活动详情
	public String sales_info = "";
	@Expose//活动跳转地址
	public String sales_info_url = "";
	@Expose//商品图片
	public String goods_image = "";
	@Expose//商品图片url
	public String goods_image_url = "";
	@Expose//商品名称
	public String goods_name = "";
	@Expose//订单id
	public String order_id = "";
	@Expose//注册时间
	public String add_time = "";
	@Expose//地区
	public String address = "";
	@Expose//电话
	public String phone = "";
	/**
	 * Codes are strings, checked like "10".equals(order_state); "" means the key was absent or
	 * sent empty.
	 */
	@Expose//订单状态码：10:未付款，20:已付款，30:待收货， 40：待评价，0:已取消，5:已完成
	public String order_state = "";
	@Expose//首次下单日期
	public String first_order_date = "";
	@Expose//消息图片
	public String imgurl = "";
	@Expose//饭店或超市名称
	public String store_name = "";
	@Expose//店铺类别 0:饭店餐厅 1：超市便利店
	public String store_type = "";
	@Expose//销量
	public String goods_salenum = "";
	/**
	 * Example: 200 of goods and 15 freight gives goods_amount 215.
	 */
	@Expose//订单总额 包括 商品总金额 + 运费
	public String goods_amount = "";
	/**
	 * Defaults to "0" rather than "", so parsing an absent value yields 0 instead of throwing.
	 */
	@Expose//订单总积分
	public String point = "0";
	@Expose//发布商品的店铺id
	public String store_id = "";
	@Expose//酒精含量
	public String alco = "";
	@Expose//葡萄品种
	public String wine_type = "";
	@Expose//容量
	public String rongliang = "";
	@Expose//购买总数量
	public String goods_count = "";
	@Expose//店铺是否其他认证
	public String store_certificated = "";
	/**
	 * Same "0" default as point, keeping numeric parsing safe when the key is missing.
	 */
	@Expose//购买数量为1箱时，返金额
	public String gift_money = "0";
	
	@Expose//品牌
	public String goods_brand = "";
	@Expose//产地
	public String goods_info = "";
	@Expose//获利空间
	public String profit = "";
	@Expose//商品库存
	public String goods_stocks = "";
	@Expose//市场价格
	public String goods_marketprice = "";
	@Expose//商品可获得的积分
	public String goods_points = "";
	
	@Expose//支付流水号用于支付整个订单
	public String pay_sn = "";
	@Expose//支付类型
	public String payment_code = "";
	@Expose//商品单位
	public String goods_unit = "";
	@Expose//商品显示用规格
	public String show_type = "";
	@Expose//商品当前价格
	public String goods_price_unit = "";
	@Expose//市场价格
	public String goods_marketprice_unit = "";
	/**
	 * Starts at "1", so an item without this key counts as one.
	 */
	@Expose//商品数量
	public String num = "1";
	@Expose//type
	public String type = "";
	
	/**
	 * Empty by default; each BuyMore pairs a quantity threshold with its unit price.
	 */
	@Expose//多买多优惠
	public List<BuyMore> buymore = new ArrayList<BuyMore>();
	
	public class BuyMore implements Serializable{
		@Expose//多买多优惠数量
		public String buymore_limit = "";
		@Expose//单位价格
		public String buymore_price = "";
	}
}
