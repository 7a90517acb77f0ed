/*
 * Summarises an IOU credit account: the limit, the amounts paid so far and still owed on unpaid
 * orders, this period's repayment and its due date, plus the orders charged to it. Each OrderItem
 * lists its own goods as UnionGoodsBean, so the data nests bill, then order, then goods.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WhiteBillBean implements Serializable{
	
	private static final long serialVersionUID = 3479371963717149891L;
	@Expose//欠条限额
	public String blank_note_money_limit = "";
	@Expose//已支付开始到现在支付的金额累积
	public String total_pay = "";
	@Expose//未支付订单累积总额
	public String total_order_amount = "";
	@Expose//本期还款额度
	public String total_need_pay = "";
	@Expose//还款日期
	public String need_pay_date = "";
	
	@Expose//欠条订单列表
	public List<OrderItem> order_list = new ArrayList<WhiteBillBean.OrderItem>();
	
	public class OrderItem implements Serializable{
		@Expose//订单Id
		public String order_id = "";
		@Expose//订单Sn
		public String order_sn = "";
		@Expose//订单总额
		public String order_amount = "";
		@Expose//订单生成事件
		public String add_time = "";
		@Expose//订单对应商户的logo
		public String store_logo = "";
		/**
		 * Compare as text, for example equals("30"), since the value is a string.
		 */
		@Expose//30:待收货 40：待评价 5:已完成
		public String order_state = "";
		@Expose//订单支付情况的文字描述
		public String pay_desc = "";
		
		@Expose//goods
		public List<UnionGoodsBean> goods = new ArrayList<UnionGoodsBean>();
	}
}
