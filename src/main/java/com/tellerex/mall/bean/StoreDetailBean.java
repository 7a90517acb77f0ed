/*
 * Carries a store's display data: id, name, description, icon, background, full-screen and banner
 * image URLs, flags for certification, new-store and activity status, and unread versus total
 * message counts. All are strings, so flags and counts must be compared or parsed as text.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class StoreDetailBean implements Serializable{
	private static final long serialVersionUID = -8160232450437915509L;
	@Expose//店铺id
	public String store_id="";
	@Expose//店铺头像url
	public String store_icon_url="";
	@Expose//店铺名称
	public String store_name="";
	@Expose//店铺描述
	public String store_description="";
	@Expose//店铺背景图片url
	public String store_bgimage_url="";
	@Expose//全屏广告
	public String store_full_picture_url="";
	@Expose//广告图片url
	public String store_banner_url="";
	@Expose//推荐商品图片
	public String store_banner2_url="";
	@Expose//是否已认证
	public String store_certificated="";
	@Expose//未读消息数量
	public String notread="";
	@Expose//总消息数量
	public String total="";
	@Expose//是否是新人店铺
	public String is_new="";
	@Expose//活动
	public String is_activity="";
}
