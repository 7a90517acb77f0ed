/*
 * Holds the user profile returned after store registration: display name, id, expiry time, avatar
 * and server URLs, address parts, point balances, WeChat details, a consult phone, payment status
 * and review state.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 注册店铺返回bean
 *
 */
public class UserBean implements Serializable{

	private static final long serialVersionUID = 5543012954806869260L;
	
	@Expose//店铺名称
	public String display_name = "";
	@Expose//登录过期时间，浏览器cookie过期时间
	public String expired_time = "";
	@Expose//用户名
	public String user_id = "";
	@Expose
	public String key = "";
	@Expose//头像缩略图url
	public String picture_thumb_url = "";
	@Expose//头像url
	public String picture_url = "";
	@Expose//图片服务器地址
	public String server_url = "";
	@Expose//远程服务器缩略图URL
	public String remote_thumb_url = "";
	@Expose//远程服务器URL
	public String remote_url = "";
	@Expose//省份
	public String province = "";
	@Expose//城市
	public String city = "";
	@Expose//地区
	public String area = "";
	@Expose//详细地址
	public String detail_address = "";
	@Expose//积分
	public String points = "";
	@Expose//奖励积分
	public String award_point = "";
	@Expose//用户微微信二维码
	public String weichat_url = "";
	@Expose//微信号
	public String weichat_name = "";
	@Expose//资讯电话
	public String askfor = "";
	/**
	 * Compare pay_type as text with "-1" or "1"; Integer.parseInt would throw on the empty
	 * default.
	 */
	@Expose//支付状态 -1未支付  1已支付
	public String pay_type = "";
	/**
	 * The empty default matches none of the four codes, so a caller checking for "1" treats a
	 * missing state as not approved.
	 */
	@Expose//0:审核中;1:审核成功并已经完善信息;2:待完善信息;3:审核失败
	public String state = "";
}
