/*
 * Shows flash-sale goods with price, stock percentage, a progress bar and a countdown timer that
 * depends on the sale state and the reference time mTime. getView fills each row through initFund,
 * initProgress and progressTime, in that order. mTime is in milliseconds and is divided by 1000
 * before comparison with the bean's second-based start and end timestamps. Each countdown is
 * started with mhandler, which resets mTime from CommonUtil.getNow() and calls
 * notifyDataSetChanged when a sale crosses its start or end, so rows are rebound into their new
 * state.
 */
package com.tellerex.mall.uiModify.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.leo.base.adapter.LBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.UnionGoodsBean;
import com.tellerex.mall.ui.custom.ModifyRushBuyCountDownTimerView;
import com.tellerex.mall.uiModify.util.CustomProgressBar;
import com.tellerex.mall.util.CommonUtil;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 
 * 疯狂购物的adapter
 *
 */
public class ModifyCrazyAdapter extends LBaseAdapter<UnionGoodsBean> {

	public Context mContext;

	/**
	 * Reference time in milliseconds; set in the constructor, by setTime, and by mhandler.
	 */
	private long mTime;
	private ImageLoader imageLoader;
	private Handler mRefreshHandler;

	public ModifyCrazyAdapter(Context context,
							  List<UnionGoodsBean> list, long time, Handler handler) {
		super(context, list, true);
		mContext = context;
		mTime = time;
		mRefreshHandler = handler;
		getAdapter().setUseImage(true);
		imageLoader = getAdapter().getImageLoader();
	}

	public final class ViewHolder {
		public ImageView wineView;// 酒的样式
		public ImageView list_crazy_icon;// 角标
		public TextView wineName; // 酒的名字
		public TextView winePerPrice;// 规格
		public TextView crazyTimeTv;// 抢购的时间
		public TextView wineStock;// 剩余数量
		public TextView wineMarketAllPrice; // 当前价格
		public TextView wineSallPrice;// 市场价
		public TextView seckill_desc;//秒杀状态
		public TextView percent;//百分比
		public ModifyRushBuyCountDownTimerView timeView;//倒计时

		private CustomProgressBar crazyProgress;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.modify_crazy_item, null);
			holder.wineView = (ImageView) convertView
					.findViewById(R.id.wine_view);
			holder.list_crazy_icon = (ImageView) convertView
					.findViewById(R.id.list_crazy_icon);
			holder.wineName = (TextView) convertView
					.findViewById(R.id.wine_name);
			holder.winePerPrice = (TextView) convertView
					.findViewById(R.id.wine_per_price);
			holder.crazyTimeTv = (TextView) convertView
					.findViewById(R.id.crazy_time_tv);
			holder.wineStock = (TextView) convertView
					.findViewById(R.id.wine_stock);
			holder.wineMarketAllPrice = (TextView) convertView
					.findViewById(R.id.wine_market_all_price);
			holder.wineSallPrice = (TextView) convertView
					.findViewById(R.id.wine_sall_price);
			holder.seckill_desc = (TextView) convertView
					.findViewById(R.id.seckill_desc);
			holder.percent=(TextView)convertView.findViewById(R.id.progress_percent);
			holder.crazyProgress=(CustomProgressBar)convertView.findViewById(R.id.cpb_progresbar);
			holder.timeView=(ModifyRushBuyCountDownTimerView)convertView.findViewById(R.id.timerView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UnionGoodsBean data = (UnionGoodsBean)getItem(position);
		// 初始化控件
		initFund(holder, data);
		initProgress(holder, data);
		// 时间方法
		progressTime(data, holder);

		return convertView;
	}

	/**
	 * 
	 * 进度条控件
	 * 
	 * @param holder
	 * @param data
	 */
	private void initProgress(ViewHolder holder, UnionGoodsBean data) {
		holder.crazyProgress.setProgressDesc("已抢");
		// Both seckill_goods_num and seckill_left must be integer strings or parseInt throws; the
		// bar's maximum is the total quantity and its current value is the quantity left.
		holder.crazyProgress.setMaxProgress(Integer.parseInt(data.seckill_goods_num));
		holder.crazyProgress.setProgressColor(mContext.getResources().getColor(R.color.color_light_red));
		holder.crazyProgress.setIsShowDesc(false);
		holder.crazyProgress.setDefaultBackColor("#f0eff5");
		holder.crazyProgress.setCurProgress(Integer.parseInt(data.seckill_left), 2000);
	}

	/**
	 * 
	 * 控件初始化
	 * 
	 * @param holder
	 * @param data
	 */
	private void initFund(ViewHolder holder, UnionGoodsBean data) {
		// 加载酒类图片
		if (!TextUtils.isEmpty(data.goods_image_url))
			imageLoader.displayImage(
					data.goods_image_url,
					holder.wineView);
		else {
			imageLoader.cancelDisplayTask(holder.wineView);
			holder.wineView.setImageDrawable(null);
		}
		// 酒类名字
		holder.wineName.setText(data.goods_name);
		holder.winePerPrice.setText("规格:"+data.goods_standard+data.goods_unit+"/件");
		// Show type "0" uses the per-piece prices and "1" the per-unit prices; any other value
		// sets neither price view.
		if("0".equals(data.show_type)){
			holder.wineMarketAllPrice.setText(Html
					.fromHtml("<big><font color=#ED323F>￥<b>"+data.goods_price+"</b></font></big>"));
			holder.wineSallPrice.setText("￥"+data.goods_marketprice);
		}else if("1".equals(data.show_type)){
			holder.wineMarketAllPrice.setText(Html
					.fromHtml("<big><font color=#ED323F>￥<b>"+data.goods_price_unit+"</b></font></big>"));
			holder.wineSallPrice.setText("￥"+data.market_price_unit);
		}


		if ("2".equals(data.seckill_state)) {
			holder.seckill_desc.setTextColor(mContext.getResources().getColor(R.color.color_red));
		} else {
			holder.seckill_desc.setTextColor(mContext.getResources().getColor(R.color.color_gray));
		}
		// Left over total, then scaled to a whole percent: 30 left of 120 gives 0.25, formatted
		// with pattern "0" as "25". A total of 0 yields Infinity or NaN rather than an exception
		// because the division is in float.
		float p = (float) Integer.parseInt(data.seckill_left)/(float) Integer.parseInt(data.seckill_goods_num);

		DecimalFormat df = new DecimalFormat("0");
		String s = df.format(p * 100);
		holder.percent.setText("剩余" + s + "%");
	}

	/**
	 * 
	 * 根据秒杀状态设置倒计时
	 * 
	 * @param data
	 * @param holder
	 */
	private void progressTime(UnionGoodsBean data, ViewHolder holder) {	
		// redc and en are seconds until start and until end, measured from mTime.
		long now = mTime / 1000;
		long redc = Long.parseLong(data.start_timestamp) - now;
		long en = Long.parseLong(data.end_timestamp) - now;

		// Only states "1" and "2" get a live countdown; any other state shows the server's
		// seckill_desc text and a stopped zero timer.
		if ("1".equals(data.seckill_state)||"2".equals(data.seckill_state)) {
			double hours;
			double minutes;
			double second;
			// A positive redc means the sale has not started. Otherwise a positive en means it is
			// running, and an en of zero or less means it has ended.
			if (redc > 0) {
				holder.crazyTimeTv.setText("距开始：");
				holder.seckill_desc.setText("即将开始");
				// Division happens in long before the value widens to double, so fractions are
				// dropped: 3725 seconds gives 1 hour, 2 minutes and 5 seconds.
				hours = redc / 3600;
				minutes = redc % 3600 / 60;
				second = redc % 3600 % 60;
				holder.timeView.setTime((int) hours, (int) minutes, (int) second);
				holder.timeView.start(mhandler,data);
			} else if (redc <= 0 && en > 0) {
				holder.crazyTimeTv.setText("距结束：");
				holder.seckill_desc.setText("进行中");
				hours = en / 3600;
				minutes = en % 3600 / 60;
				second = en % 3600 % 60;
				holder.timeView.setTime((int) hours, (int) minutes, (int) second);
				holder.timeView.start(mhandler,data);
			} else if (en <= 0) {
				holder.seckill_desc.setText("已经结束");
				// Forces gray even when initFund chose red for state "2".
				holder.seckill_desc.setTextColor(mContext.getResources().getColor(R.color.color_gray));
				holder.crazyTimeTv.setText("距结束：");
				holder.timeView.setTime(0, 0, 0);
				holder.timeView.stop();
			}
		} else {
			holder.seckill_desc.setText(data.seckill_desc);
			holder.crazyTimeTv.setText("距结束：");
			holder.timeView.setTime(0, 0, 0);
			holder.timeView.stop();
		}
	}

	public void setTime(long time) {
		mTime = time;
	}

	/**
	 * Handles only messages whose arg1 is 100, reading the item from the bundle key "data", which
	 * must be present or data1 is null and the state check throws.
	 */
	public Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 100) {
				mTime = CommonUtil.getNow();
				UnionGoodsBean data1 = (UnionGoodsBean) msg.getData().getSerializable("data");
				// A sale in state "1" triggers a refresh once its start has passed while its end
				// has not, so the row switches from the start countdown to the end countdown.
				if ("1".equals(data1.seckill_state)) {
					long redc = Long.parseLong(data1.start_timestamp) - mTime / 1000;
					if (redc <= 0) {
						long en = Long.parseLong(data1.end_timestamp) - mTime / 1000;
						if (en >= 0) {
							notifyDataSetChanged();
						}
					}

				} else if ("2".equals(data1.seckill_state)) {

					long en =Long.parseLong(data1.end_timestamp) - mTime / 1000;

					// A sale in state "2" triggers a refresh once its end time is reached, so the
					// row moves to the ended display.
					if (en <= 0) {
						notifyDataSetChanged();
					}

				}

			}
		}

	};
}
