/*
 * Describes a popup by type, title, detail text and button labels; the fields are private with no
 * accessors, so only reflection, as Gson uses, reaches them.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PopupBean implements Serializable{

	@Expose//弹窗类型 0：公告，1：固定接收消息时间弹窗
	private String type;
	@Expose//固定接收消息时间弹窗的后三个继案文字
	private String detail;
	@Expose//0：公告， 1：固定接收消息时间弹窗四个标题
	private String title;
	@Expose//固定接收消息时间弹窗的前三个件安文字
	private String[] button;

}
