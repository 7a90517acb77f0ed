/*
 * Holds a member's account summary: point and gift balances, a site contact phone, order counts
 * per status, two on/off switches and progress-bar figures. Each nested object is created up
 * front, so a caller can read, for example, order_total.wait_pay without a null check when that
 * key is absent.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class MemberInfoBean implements Serializable {
	private static final long serialVersionUID = 4234647856988906626L;
	@Expose
	public String point = "";
	@Expose
	public String gift_money = "";
	@Expose
	public siteInfo site_info = new siteInfo();
	@Expose
	public OrderDetail order_total = new OrderDetail();
	@Expose
	public String progress_bar_on_off = "";
	@Expose
	public String blank_note_on_off = "";
	@Expose
	public ProgressBar progress_bar = new ProgressBar();

	public class siteInfo implements Serializable {
		@Expose
		public String site_phone = "";//电话号码
	}
	public class OrderDetail implements Serializable {
		@Expose
		public String wait_pay = "";
		@Expose
		public String wait_send = "";
		@Expose
		public String wait_recive = "";
		@Expose
		public String success = "";
		@Expose
		public String refound = "";
	}

	public class ProgressBar implements Serializable {
		@Expose
		public String order_amount_month = "";
		@Expose
		public String progress_line = "";
		@Expose
		public String progress_line_str = "";
		@Expose
		public String accumulated_prsent_str = "";

	}

}
