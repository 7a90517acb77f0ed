package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike most beans here, fields have no defaults, so any key missing from the JSON leaves null.
 */
public class NewOrderBean implements Serializable{
	private static final long serialVersionUID = 6341249075096024869L;
	@Expose//订单id
	public String order_id;
	@Expose//订单sn
	public String order_sn;
	@Expose//pay_sn
	public String pay_sn;
	@Expose//订单状态
	public String order_state;
	@Expose//订单状态文字说明
	public String message;
	@Expose//订单所含货物总数
	public String goods_total_num;
	@Expose//订单所含货物总价
	public String goods_total_points;
	@Expose//订单所含货物中可使用代金券面额总数
	public String goods_total_voucher;
	@Expose//订单所获代金券数额
	public String voucher_price;
	/**
	 * Example: goods 100 plus freight 10 minus vouchers 20 gives order_amount 90.
	 */
	@Expose//价格合计：订单总价格 商款 + 运费 - 代金券抵用
	public String order_amount;
	@Expose//代金券抵用总额
	public String total_voucher_price;
	@Expose//支付流水号用于支付整个订单
	public String pay_body;
	@Expose//订单时效性
	public String add_time;
	@Expose//收货人姓名
	public String reciver_name;
	@Expose//联系人电话
	public String phone;
	@Expose//收获地址
	public String address;
	/**
	 * Codes are held as strings, so compare against "0", "1" and so on rather than parsing.
	 */
	@Expose//退换货物状态：0 到归还数量截至日期没有申请退货 - 生成订单时亦为0 1 商家拒绝 2 商家同意  3 可以申请  4 订单取消 5 退货成功
	public String is_show;
	@Expose//退换货拒绝理由
	public String reason_detail;
	@Expose//支付方式：offline 线下支付 alipay 支付宝  empty 未定义 wxpay 微信支付
	public String payment_code;
	@Expose//订单取消理由：0 超过时限 1 人为操作
	public String cancel_reason;
	@Expose//支付类型
	public String pay_title;
	
	/**
	 * Only goods_data starts non-null; a missing array gives an empty list.
	 */
	@Expose
	public List<goods> goods_data=new ArrayList<goods>();

	public class goods implements Serializable{
		@Expose//商品id
		public String goods_id;
		@Expose//商品名称
		public String goods_name;
		@Expose//商品当前价格
		public String goods_price;
		@Expose//实际采购数量
		public String goods_num;
		@Expose//实际采购合计价格
		public String goods_total_price;
		@Expose//商品图片url
		public String goods_image_url;
		@Expose//商品单位
		public String goods_unit;
		@Expose//商品规格
		public String goods_standard;
		@Expose//店铺id
		public String store_id;
	}
}
