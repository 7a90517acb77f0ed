/*
 * Represents one chat message with its text, type, id, time and image URLs, plus two local fields
 * that track delivery.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class MsgBean implements Serializable{

	private static final long serialVersionUID = 6050014374232060312L;
	@Expose//聊天内容
	public String msg_content="";
	@Expose//消息类型
	public String msg_type="";
	@Expose//消息Id
	public String msgid="";
	@Expose//消息时间
	public String msg_time="";
	@Expose//消息图片缩略图URL
	public String picture_thumb_url="";
	@Expose//消息图片URL
	public String picture_url="";
	public int state = 0;
	public Boolean sendSucces = false;
	
	/**
	 * Returns true only when msg_type is exactly "0"; equals is called on the literal, so a null
	 * msg_type gives false instead of throwing.
	 */
	public boolean isSend(){
		return "0".equals(msg_type);
	}
}
