package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Also reused by NewClassifyBean and WhiteBillBean.OrderItem, so changes here reshape those lists
 * too.
 */
public class UnionGoodsBean implements Serializable{
	private static final long serialVersionUID = 8444542099636765750L;

	@Expose//商品id
	public String goods_id="";
	@Expose//商品名称
	public String goods_name="";
	@Expose//商品价格
	public String goods_price="";
	@Expose//商品库存
	public String goods_stocks="";
	@Expose//发布商品的店铺id
	public String store_id="";
	@Expose//店铺名称
	public String store_name="";
	@Expose//店铺类别 0:饭店餐厅 1：超市便利店
	public String store_type="";
	@Expose//市场价格
	public String goods_marketprice="";
	@Expose//销量
	public String goods_salenum="";//商品销量
	@Expose//商品图片
	public String goods_image="";
	@Expose//商品图片url
	public String goods_image_url="";
	@Expose//商品规格：瓶，箱
	public String goods_standard="";
	@Expose//活动详情
	public String sales_info="";
	@Expose//活动跳转地址
	public String sales_info_url="";
	@Expose//商品可获得的积分
	public String goods_points="";
	@Expose//产地
	public String goods_info="";
	@Expose//酒精含量
	public String alco="";
	@Expose//葡萄品种
	public String wine_type="";
	@Expose//容量
	public String wine_capicity="";
	@Expose//店铺是否商家认证
	public String store_certificated="";
	@Expose//商品品牌
	public String goods_brand="";
	@Expose//购买数量为1箱时，返金额
	public String gift_money="";
	@Expose//获利空间
	public String profit="";
	@Expose//商品价格(箱)
	public String goods_price_box="";
	@Expose//市场价格(箱)
	public String goods_marketprice_box="";
	@Expose//是否已经收藏，1为已经收藏
	public String is_fav="";
	@Expose//商品单位(箱，盒，个)
	public String goods_unit="";
	@Expose//商品显示用规格
	public String show_type="";
	@Expose//商品当前价格
	public String goods_price_unit="";
	@Expose//市场价格
	public String market_price_unit="";
	/**
	 * Check "-2" and "-1" first; any other value is the per-user limit, e.g. "5" allows five.
	 */
	@Expose//每个用户订单限购数量-2表示不能继续购买，-1的话不限购
	public String uper_limit="";
	@Expose//最大积分下单数量
	public String point_limit="";
	/**
	 * num and order_num start at "1", so an item without them counts as one.
	 */
	@Expose//商品数量
	public String num="1";
	@Expose//type
	public String type="";//标注该商品由搜索界面点击所得，将进行单品界面，返回购物车操作
	
	@Expose//下单数量
	public String order_num="1";
	
	@Expose//秒杀活动id
	public String seckill_id = "";
	@Expose//参加秒杀活动的商品数量
	public String seckill_goods_num = "";
	@Expose//参加秒杀活动的价格
	public String seckill_goods_price="";
	@Expose//参加秒杀活动的商品已出售的数量
	public String seckill_goods_sale = "";
	@Expose//参加秒杀活动的商品规格
	public String seckill_desc = "";
	@Expose//参加秒杀活动的商品剩余数量
	public String seckill_left = "";
	@Expose//秒杀活动开始时间
	public String seckill_stime = "";
	@Expose//秒杀活动结束时间
	public String seckill_etime = "";
	@Expose//商品市场价格(箱)
	public String goods_marketprice_unit = "";
	/**
	 * Compare as the strings "1", "2" and "3"; "" means no state was sent.
	 */
	@Expose//秒杀活动的状态1未开始2进行中3已结束
	public String seckill_state = "";
	@Expose//秒杀活动开始时间
	public String start_timestamp = "";
	@Expose//秒杀活动结束时间
	public String end_timestamp = "";
	@Expose//秒杀活动开始短时间
	public String short_stime = "";
	/**
	 * Empty by default; each entry pairs a quantity with the unit price that applies at it.
	 */
	@Expose//多买多优惠
	public List<BuyMore> buymore = new ArrayList<UnionGoodsBean.BuyMore>();
	
	public class BuyMore implements Serializable{
		@Expose
		public String buymore_limit = "";//多买多优惠数量
		@Expose
		public String buymore_price = "";//单位价格
	}
}
