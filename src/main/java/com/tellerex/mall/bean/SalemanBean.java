/*
 * Holds a sales representative's name and id, both empty strings until filled from JSON.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SalemanBean implements Serializable{
	private static final long serialVersionUID = -7821934987761603063L;

	@Expose//微商代表姓名
	public String name="";
	@Expose//微商代表微信Id
	public String id="";
}
