/*
 * Records one points entry: the settlement stage, the points amount, when it was added and why,
 * all as text.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PointBean implements Serializable{
	private static final long serialVersionUID = 7406164616285027615L;

	@Expose//优惠券或返利的到账期
	public String pl_stage = "";
	@Expose
	public String pl_points = "";
	@Expose
	public String addtime = "";
	
	@Expose
	public String reason = "";
}
