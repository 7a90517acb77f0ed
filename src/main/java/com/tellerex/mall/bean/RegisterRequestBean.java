package com.tellerex.mall.bean;

public class RegisterRequestBean {
	
	public String phone = "";// 商家电话
	public String password = "";// 用户密码
	public String password_confirm = "";// 再次输入密码
	public String address_code = "";// 验证码
	public String username = "";// 真实姓名
	public String businees_code = "";// 营业执照编码
	public String invite_code = "";// 邀请码
	public String prov_code = "";// 省
	public String city_code = "";// 市
	public String area_code = "";// 区域
	public String address_detail = "";// 详细地址
	public String businees_img = "";// 营业执照
	public String store_name = "";// 商家名称
	public String store_type = "";// 店铺客户类型
}
