/*
 * Describes one favourited product, with price, stock, reward and per-box pricing fields, nearly
 * all Gson-parsed strings defaulting to empty, plus tiered bulk prices.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FavoritesBean implements Serializable {
	private static final long serialVersionUID = -2965143319519116071L;

	@Expose
	public String goods_image = ""; //商品封面
	@Expose
	public String fav_id = "";  //收藏id
	@Expose
	public String store_name = "";  //供应商
	@Expose
	public String goods_price = ""; //商品价格
	@Expose
	public String goods_image_url = ""; //商品小图
	@Expose
	public String store_id = ""; //店铺id
	@Expose
	public String goods_id = ""; //商品id
	@Expose
	public String goods_name = ""; //商品名称
	@Expose
	public String goods_standard = ""; //商品规格
	@Expose
	public String goods_salenum = "";  //销量
	@Expose
	public String goods_stocks = ""; //商品库存
	@Expose
	public String goods_marketprice = "";//市场价
	@Expose
	public String profit = ""; //商品总利润
	@Expose
	public String goods_points = ""; //赠送积分
	@Expose
	public String gift_money = ""; //赠送红包
	@Expose
	public String store_certificated = ""; //2 自营商品 3 寄售酒商品
	@Expose
	public String goods_unit = ""; //商品单位
	@Expose
	public String show_type = ""; //商品显示类型 1:箱 2:瓶
	@Expose
	public String goods_price_unit = ""; //按箱售价
	@Expose
	public String goods_marketprice_unit = ""; //市场售价
	/**
	 * Quantity starts at "1" rather than "", so an unset count still parses as a number.
	 */
	@Expose
	public String num = "1";  //商品数量
	@Expose //1: 商品周边商品 2:品牌和分类用到
	public String type = "";
	/**
	 * Starts as an empty list; each bm entry pairs a quantity threshold with a price string.
	 */
	@Expose //团购限制
	public List<bm> buymore = new ArrayList<>();

	/**
	 * A non-static inner class, so each tier instance keeps a hidden reference to the
	 * FavoritesBean that created it.
	 */
	public class bm implements Serializable {
		@Expose //"buymore_limit":"6","buymore_price":"99.00"
		public String buymore_limit = ""; //达到限购量（件）
		@Expose
		public String buymore_price = ""; // 团购价格

	}
}
