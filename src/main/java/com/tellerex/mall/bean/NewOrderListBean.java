/*
 * Describes one order in a list view: ids, serial numbers, payment title and body, state, voucher
 * value, total amount, item count, time, and the goods it contains. Unlike most beans here, the
 * scalar fields have no initializer, so a missing key leaves them null.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewOrderListBean implements Serializable{
	private static final long serialVersionUID = 6391579556993976451L;
	@Expose//订单id
	public String order_id;
	@Expose//订单sn
	public String order_sn;
	@Expose//支付流水
	public String pay_sn;
	@Expose//标题
	public String pay_title;
	@Expose//订单状态
	public String order_state;
	@Expose//所获代金券面额
	public String voucher_price;
	@Expose//订单总价格  商款+ 运费 - 代金券抵用
	public String order_amount;
	@Expose//支付流水号用于支付整个订单
	public String pay_body;
	@Expose//订单包含商品数量
	public String goods_total_num;
	@Expose//订单时效性
	public String add_time;
	
	/**
	 * The field and the inner class share the name goods, which Java allows because fields and
	 * types live in separate namespaces.
	 */
	@Expose
	public List<goods> goods=new ArrayList<goods>();

	public class goods implements Serializable{
		@Expose//商品id
		public String goods_id;
		@Expose//商品名称
		public String goods_name;
		@Expose//商品当前价格
		public String goods_price;
		@Expose//实际采购数量
		public String goods_num;
		@Expose//实际采购合计价格
		public String goods_total_price;
		@Expose//商品图片url
		public String goods_image_url;
		@Expose//商品单位
		public String goods_unit;
		@Expose//商品规格
		public String goods_standard;
		@Expose//店铺id
		public String store_id;

	}
}
