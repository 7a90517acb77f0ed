/*
 * Describes one goods item offered for WeChat resale: id, name, image, shop id, market and shop
 * prices, profit, stock, sales count and two promotion text fields. Every field defaults to an
 * empty string.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WechatSellBean  implements Serializable{
	private static final long serialVersionUID = 8956428464598905245L;

	@Expose//商品id
	public String goodsId = "";
	@Expose//商品名称
	public String goodsName = "";
	@Expose//商品图片
	public String goodsThums = "";
	@Expose//商户id
	public String shopId = "";
	@Expose//市场价格
	public String marketPrice = "";
	@Expose//商品价格
	public String shopPrice = "";
	@Expose//获利
	public String getsale = "";
	@Expose//商品库存
	public String goodsStock = "";
	@Expose//销量
	public String saleCount = "";
	@Expose//优投描述
	public String sale_info = "";
	@Expose//我要优投
	public String mysale = "";
	
}
