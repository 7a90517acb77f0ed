/*
 * Pairs a list of goods categories, each an id and a name, with a list of goods; both lists start
 * empty, so iteration works when a key is missing.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewClassifyBean implements Serializable{
	private static final long serialVersionUID = 8029552145915064887L;
	@Expose
	public List<Cate> category=new ArrayList<NewClassifyBean.Cate>();
	@Expose
	public List<UnionGoodsBean> goods=new ArrayList<UnionGoodsBean>();
	
	public class Cate implements Serializable{
		@Expose//商品种类Id
		public String gc_id="";
		@Expose//商品种类名称
		public String gc_name="";
	}
}
