/*
 * Lists the store types offered at registration, grouped by area: each area has a name and a list
 * of member types, each an id and a type label.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 注册的店铺类型
 */
public class StoreTypeBean implements Serializable{
	private static final long serialVersionUID = 2382607464949387072L;
	/**
	 * The blank line does not detach this annotation; it still applies to arealist.
	 */
	@Expose

	public List<Area> arealist=new ArrayList<Area>();
	
	public class Area implements Serializable{
		
		@Expose
		public String area_name="";
		@Expose
		public List<MemberType> member_type=new ArrayList<MemberType>();
	}
	
	public class MemberType implements Serializable{
		@Expose
		public String id="";
		@Expose
		public String type="";
	}
}
