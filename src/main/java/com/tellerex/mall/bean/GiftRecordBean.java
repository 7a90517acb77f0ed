/*
 * Records one draw result as two strings: the prize and the time it was drawn.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GiftRecordBean implements Serializable{
	private static final long serialVersionUID = -1714378754994059374L;
	
	@Expose //抽奖礼品
	public String lottery_gift = "";

	@Expose //抽奖时间
	public String lottery_time = "";
}
