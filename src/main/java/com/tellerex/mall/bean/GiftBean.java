/*
 * Describes one gift voucher or card, with its value, validity window, image, voucher type and
 * limit, plus a selection flag.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GiftBean implements Serializable{
	private static final long serialVersionUID = -1134026764956083030L;
	
	@Expose		//"gift_id":
	public String gift_id = "";
	@Expose		//"gift_name"：
	public String gift_name = "";
	@Expose		//"gift_date":
	public String gift_date = "";
	@Expose		//"gift_icon_url":
	public String gift_icon_url = "";
	@Expose		//"gift_money":
	public String gift_money = "";
	@Expose		//"gift_detail":
	public String gift_detail = "";
	@Expose
	public String gift_status = "";
	@Expose
	public String start_time= "";
	@Expose
	public String end_time = "";
	@Expose	//礼品卡图片
	public String image_url = "";
	@Expose
	public String voucher_type = "";
	@Expose //实物礼券用来判断商品级别
	public String gift_limit = "";
	
	@Expose
	public boolean hasSelect = false;

}
