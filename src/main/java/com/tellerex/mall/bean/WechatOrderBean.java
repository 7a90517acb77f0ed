/*
 * Represents one WeChat order: id, buyer name, phone and address, shop id, total money, item count
 * and status code, plus its goods as WechatGoodBean entries.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WechatOrderBean  implements Serializable{

	private static final long serialVersionUID = -2849215375164427048L;
	@Expose//订单id
	public String orderId = "";
	@Expose//收货人姓名
	public String userName = "";
	@Expose//电话
	public String userTel = "";
	@Expose//总价格
	public String totalMoney = "";
	@Expose//订单状态码：10:未付款，20:已付款，30:待收货， 40：待评价，0:已取消，5:已完成，50:待发货
	public String orderStatus = "";
	@Expose//商家id
	public String shopId = "";
	@Expose//收货地址
	public String userAddress = "";
	@Expose//商品数量
	public String totalNums = "";
	/**
	 * Starts empty, so an order without a good key can still be iterated without a null check.
	 */
	@Expose//商品列表
	public List<WechatGoodBean> good = new ArrayList<WechatGoodBean>();
}
