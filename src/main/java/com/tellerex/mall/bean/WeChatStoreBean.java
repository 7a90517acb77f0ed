/*
 * Summarises a WeChat store's dashboard: pending, delivering, cancelled and refund order counts,
 * today's sales, goods sold this month, customer totals, revenue and completed orders. All arrive
 * as strings that default to empty, so numeric use needs parsing with an empty check.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WeChatStoreBean implements Serializable{
	private static final long serialVersionUID = -1273072210429451973L;
	@Expose
	public String pay_orders="";//待发货订单数量
	@Expose
	public String delivery_orders="";//待收货订单数量
	@Expose
	public String cancel_orders="";//待收取消订单数量
	@Expose
	public String refund_orders="";//退货单数量
	@Expose
	public String today_orders="";//今日销量
	@Expose
	public String goods="";//本月销售商品种类
	@Expose
	public String total_users="";//累计客户
	@Expose
	public String month_users="";//本月新增客户
	@Expose
	public String total_money="";//累计总营收
	@Expose
	public String month_money="";//本月营收
	@Expose
	public String complete_orders="";//订单完成量
	
}
