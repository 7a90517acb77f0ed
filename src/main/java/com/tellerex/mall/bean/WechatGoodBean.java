/*
 * Describes one item in a WeChat order: image, name, quantity, unit price, line sum and two
 * promotion text fields, all as strings.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WechatGoodBean implements Serializable{
	private static final long serialVersionUID = -4430676315466971616L;
	@Expose//商品图片
	public String goodsThums = "";
	@Expose//商品名称
	public String goodsName = "";
	@Expose//购买数量
	public String goodsNums = "";
	@Expose//商品价格
	public String shopPrice = "";
	@Expose//商品价格
	public String goodsSum = "";
	@Expose//优投描述
	public String sale_info = "";
	@Expose//我要优投
	public String mysale = "";
}
