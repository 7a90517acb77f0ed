/*
 * Splits red packets into two groups, normal and directed, each with a group name and a list of
 * packet entries. An entry carries a template id, dates, image, amount, description, status, limit
 * flag, voucher type and the goods it applies to, plus a selection flag.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UnionGiftBean implements Serializable{

	@Expose//普通红包
	public Packet normal=new Packet();
	@Expose//定向红包
	public Packet directed=new Packet();
	
	public class Packet implements Serializable{
		@Expose//单品名字
		public String group_name="";
		@Expose//单品
		public List<PacketInfo> gift_list=new ArrayList<>();
	}
	
	public class PacketInfo implements Serializable{
		@Expose//红包模板id
		public String gift_id="";
		@Expose//红包日期
		public String gift_date="";
		@Expose//图片url
		public String image_url="";
		@Expose//开始时间
		public String start_time="";
		@Expose//结束时间
		public String end_time="";
		@Expose//图标
		public String gift_icon_url="";
		@Expose//红包金额
		public String gift_money="";
		@Expose//红包描述
		public String gift_detail="";
		@Expose//红包状态
		public String gift_status="";
		/**
		 * Compare as text, "1" or "0", since the value is a string.
		 */
		@Expose//是否有限制，1：有限制；0：无限制
		public String gift_limit="";
		/**
		 * Empty arrays by default, so a loop over names or ids runs zero times instead of failing
		 * when the key is absent.
		 */
		@Expose//单品名字数组
		public String[] goods_name_arr = new String[0];
		@Expose//单品Id数组
		public String[] goods_id_arr = new String[0];
		@Expose//券类型
		public String voucher_type = "";
		
		@Expose
		public Boolean hasSelect = false;
	}
}
