/*
 * Reports WeChat payment status along with the account's QR code and id.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WechatCheckBean implements Serializable{

	private static final long serialVersionUID = -2727062703203045077L;
	@Expose//支付状态 -1:待支付 1：已支付
	public String status;
	public String weichat_url;//微信二维码
	public String weichat_name;//微信号
	
}
