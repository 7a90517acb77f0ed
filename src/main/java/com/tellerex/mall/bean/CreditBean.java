/*
 * Summarises a member's points at one store together with the store's id, name, poster image and
 * logo, all empty strings by default.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**积分中心**/
public class CreditBean implements Serializable{

	private static final long serialVersionUID = -6365121515312356341L;
	@Expose	//店铺Id
	public String store_id = "";
	@Expose //积分
	public String total_points="";
	@Expose	//商店海报图片
	public String store_avatar = "";
	@Expose	//店铺名称
	public String store_name="";
	@Expose //店铺Logo
	public String store_thumb_image="";
}
