/*
 * Pairs an article id with its title, both strings defaulting to empty, as in the sample on the id
 * field.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ArticleBean implements Serializable{
	private static final long serialVersionUID = -6492656811592081535L;
	@Expose	//"article_id":"20","article_title":"完善个人信息号，升级为普通会员"
	public String article_id = "";
	@Expose
	public String article_title = "";	
}
