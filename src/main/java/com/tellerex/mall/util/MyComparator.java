/*
 * Orders FavoritesBean or GoodsBean items in ascending order by price or sale count, chosen by the
 * type string given at construction. The favorites_ types cast both objects to FavoritesBean and
 * the catagory_ types to GoodsBean, and each converts the field with Float.valueOf before
 * comparing. Any other type makes every pair compare equal.
 */
package com.tellerex.mall.util;

import com.tellerex.mall.bean.FavoritesBean;
import com.tellerex.mall.bean.GoodsBean;

import java.util.Comparator;

/**
 * 说明:点击排序筛选功能
 */
public class MyComparator implements Comparator {
	private String type;

	public MyComparator(String type) {
		this.type=type;
	}

	@Override
	public int compare(Object ob1, Object ob2) {
		int flag=0;
		if("favorites_price".equals(type)){
			FavoritesBean liveGood1=(FavoritesBean)ob1;
			FavoritesBean liveGood2=(FavoritesBean)ob2;
			// Example: prices 9.5 and 12 give a negative result, so the first item sorts ahead.
			Float price1= Float.valueOf(liveGood1.goods_price);
			Float price2= Float.valueOf(liveGood2.goods_price);
			flag = price1.compareTo(price2);
		}else if("favorites_salenum".equals(type)){
			FavoritesBean liveGood1=(FavoritesBean)ob1;
			FavoritesBean liveGood2=(FavoritesBean)ob2;
			Float sale1= Float.valueOf(liveGood1.goods_salenum);
			Float sale2= Float.valueOf(liveGood2.goods_salenum);
			flag = sale1.compareTo(sale2);
		}else if("catagory_price".equals(type)){
			GoodsBean liveGood1=(GoodsBean)ob1;
			GoodsBean liveGood2=(GoodsBean)ob2;
			Float price1= Float.valueOf(liveGood1.goods_price);
			Float price2= Float.valueOf(liveGood2.goods_price);
			flag = price1.compareTo(price2);
		}else if("catagory_salenum".equals(type)){
			GoodsBean liveGood1=(GoodsBean)ob1;
			GoodsBean liveGood2=(GoodsBean)ob2;
			Float sale1= Float.valueOf(liveGood1.goods_salenum);
			Float sale2= Float.valueOf(liveGood2.goods_salenum);
			flag = sale1.compareTo(sale2);
		}
		return flag;
	}
		
}
