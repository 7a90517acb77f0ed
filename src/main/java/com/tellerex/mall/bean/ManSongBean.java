/*
 * Carries one store promotion as parsed from JSON: its id, name, start and end times, the owning
 * store, and a list of price and discount rules. Every field starts as an empty string or an empty
 * list.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ManSongBean implements Serializable{
	private static final long serialVersionUID = 89280957832427013L;

	@Expose
	public String mansong_id="";
	@Expose
	public String mansong_name="";
	@Expose
	public String mansong_start_time="";
	@Expose
	public String mansong_end_time="";
	@Expose
	public String store_id="";
	@Expose
	public String store_name="";
	@Expose
	public List<Rule> rule=new ArrayList<Rule>();
	
	/**
	 * Each rule pairs a price with a discount, both held as text that callers must parse.
	 */
	public class Rule implements Serializable{
		@Expose
		public String price="";
		@Expose
		public String discount="";
	}
	
}
