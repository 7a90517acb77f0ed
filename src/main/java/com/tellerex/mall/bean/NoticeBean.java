/*
 * Holds one notice: id, name, title, time, text content and image URL, each an empty string when
 * the JSON lacks it.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class NoticeBean implements Serializable{
	private static final long serialVersionUID = -1225118194459052910L;
	@Expose
	public String notice_id="";
	@Expose
	public String notice_name="";
	@Expose
	public String notice_time="";
	@Expose
	public String notice_content="";
	@Expose
	public String notice_img_url="";
	@Expose
	public String notice_title="";
}
