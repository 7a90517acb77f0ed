/*
 * Gives one category within a store: its id and name, the store id and a count, all as text.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class StoreClassifyBean implements Serializable{
	private static final long serialVersionUID = -2947177000318375180L;
	@Expose
	public String count="";
	@Expose
	public String gc_name="";
	@Expose
	public String store_id="";
	@Expose
	public String gc_id="";
}
