/*
 * Backs a swipeable shopping-cart list showing goods, store, unit price, quantity and line total
 * per CartBean. Outside edit mode the quantity is read-only text. In edit mode a checkbox,
 * plus/minus buttons and an editable quantity field appear. Quantity edits are recorded in
 * buyItems (cart_id to quantity string) and line totals are recomputed with CommonUtil.lineTotal.
 * A checkbox change updates checkIds and sends what=0 to one handler so the caller can recount the
 * selection, while a swipe-menu click sends the cart id and position to the delete handler.
 * getCheckIds and getBuyItems expose the live collections.
 */
package com.tellerex.mall.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.util.CommonUtil;
import com.tellerex.mall.bean.CartBean;
import com.tellerex.mall.ui.swip.SimpleSwipeListener;
import com.tellerex.mall.ui.swip.SwipeLayout;
import com.tellerex.mall.ui.swip.adapters.ArraySwipeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartAdapter extends ArraySwipeAdapter<CartBean> {

	public Context mContext;
	private Handler myHandler;
	private boolean isEdit = false;
	private List<String> checkIds = new ArrayList<String>();
	private Map<String, String> buyItems = new HashMap<String, String>();
	/**
	 * Overwritten on every bind; the listeners fetch getItem(position) themselves instead of
	 * reading this field.
	 */
	private CartBean cartBean;
	private List<CartBean> cartList;
	/**
	 * Receives what=0 whenever a checkbox changes. Delete requests go to myHandler instead.
	 */
	private Handler handler = null;
	private ImageLoader imageLoader;

	public CartAdapter(Context context, List<CartBean> list, Handler handler, Handler delhandler) {
		super(context, 0, list);
		mContext = context;
		imageLoader = getAdapter().getImageLoader();
		// This is the same list object handed to the superclass constructor, and clearListMap
		// clears it.
		this.cartList = list;
		this.handler = handler;
		myHandler = delhandler;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final boolean isNewView = convertView == null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.cart_list_item, null);
			holder = new ViewHolder();
			holder.goodsImage = (ImageView) convertView.findViewById(R.id.cart_goods_imgae);
			holder.goodsCb = (CheckBox) convertView.findViewById(R.id.cart_goods_cb);
			holder.goodsName = (TextView) convertView.findViewById(R.id.cart_goods_name);
			holder.goodsStore = (TextView) convertView.findViewById(R.id.cart_goods_store);
			holder.goodsPrice = (TextView) convertView.findViewById(R.id.cart_goods_price);
			holder.goodsAdd = (ImageButton) convertView.findViewById(R.id.cart_goods_num_add);
			holder.goodsReduction = (ImageButton) convertView.findViewById(R.id.cart_goods_num_reduction);
			holder.goodsNum = (EditText) convertView.findViewById(R.id.cart_goods_num);
			holder.goodsAllPrice = (TextView) convertView.findViewById(R.id.cart_goods_all_price);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CartBean cartBean = (CartBean) getItem(position);
		final SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
		// Added only on first inflation, so recycled rows do not gather duplicate swipe listeners.
		if (isNewView)
			swipeLayout.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {
			}
		});
		swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {

			@Override
			public void onDoubleClick(SwipeLayout layout, boolean surface) {
			}
		});

		// swipe menu click: pass the cart id and position to the delete handler
		convertView.findViewById(R.id.ll_menu).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				swipeLayout.close();
				Message msg = new Message();
				// cart_id must parse as an integer. arg2 carries the row position so the handler
				// can locate the item.
				msg.arg1 = Integer.parseInt(cartBean.cart_id);
				msg.arg2 = position;
				myHandler.sendMessage(msg);
			}
		});

		bindView(holder, position);

		return convertView;
	}

	private void bindView(final ViewHolder holder, final int position) {
		cartBean = (CartBean) getItem(position);
		// Outside edit mode each bind resets this cart id's entry to goods_num; in edit mode an
		// edited quantity is kept. Only rows that have been bound appear in buyItems.
		if (!isEdit || !buyItems.containsKey(cartBean.cart_id)) {
			buyItems.put(cartBean.cart_id, cartBean.goods_num);
		}

		if (isEdit) {
			holder.goodsCb.setVisibility(View.VISIBLE);
			holder.goodsAdd.setVisibility(View.VISIBLE);
			holder.goodsReduction.setVisibility(View.VISIBLE);
			// Detached before setChecked, so restoring the tick on a recycled row does not fire
			// the old listener and change checkIds or message the handler.
			holder.goodsCb.setOnCheckedChangeListener(null);
			holder.goodsCb.setTag(cartBean.cart_id);
			holder.goodsCb.setChecked(checkIds.contains(cartBean.cart_id));
			holder.goodsNum.setEnabled(true);
			// Three digits allow at most 999, which is the same cap the plus button keeps.
			InputFilter[] filters = { new InputFilter.LengthFilter(3) };
			holder.goodsNum.setFilters(filters);
			holder.goodsNum.setBackgroundResource(R.drawable.num_bg);
			// a recycled row still carries the watcher bound to its previous position
			if (holder.numWatcher != null) {
				holder.goodsNum.removeTextChangedListener(holder.numWatcher);
			}
			// The old watcher is removed first so this setText cannot write the new quantity into
			// the cart id of the row's previous position.
			holder.goodsNum.setText("" + buyItems.get(cartBean.cart_id));
			holder.numWatcher = new TextWatcher() {
				int num;
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The watcher stays attached after leaving edit mode, and the labelled setText
					// in view mode fires it. This check makes the watcher ignore that text.
					if (isEdit) {
						CartBean cartBean = (CartBean) getItem(position);
						// An empty field or "0" counts as 1, so erasing the field records "1" in
						// buyItems even though the field shows nothing.
						if (!TextUtils.isEmpty(holder.goodsNum.getText().toString()) && !"0".equals(holder.goodsNum.getText().toString())) {
							num = Integer.valueOf(holder.goodsNum.getText().toString());
						}else{
							num = Integer.valueOf("1");
						}
						buyItems.put(cartBean.cart_id, String.valueOf(num));
						// goods_price must parse as a decimal number. For example, 2 × 19.9 rounds to 39.80
						// and is shown as "39.8".
						String temp = CommonUtil.lineTotal(cartBean.goods_price, num);
						String allpriceStr = "总价：<font color=\"#FF4911\">￥" + temp + "元</font>";
						holder.goodsAllPrice.setText(Html.fromHtml(allpriceStr));
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					
				}
			};
			holder.goodsNum.addTextChangedListener(holder.numWatcher);
		} else {
			holder.goodsCb.setVisibility(View.GONE);
			holder.goodsAdd.setVisibility(View.GONE);
			holder.goodsReduction.setVisibility(View.GONE);
			holder.goodsNum.setBackgroundResource(0);
			holder.goodsNum.setEnabled(false);
			// The wider limit lets the labelled "数量：N件" text fit, since input filters also apply
			// to setText.
			InputFilter[] filters = { new InputFilter.LengthFilter(10) };
			holder.goodsNum.setFilters(filters);
			String numStr = "数量：<font color=\"#FF4911\">" + cartBean.goods_num + "</font>件";
			holder.goodsNum.setText(Html.fromHtml(numStr));
		}
		if (!TextUtils.isEmpty(cartBean.goods_image_url)) {
			imageLoader.displayImage(cartBean.goods_image_url, holder.goodsImage);
		} else {
			imageLoader.cancelDisplayTask(holder.goodsImage);
			holder.goodsImage.setImageDrawable(null);
		}
		holder.goodsName.setText(cartBean.goods_name);
		holder.goodsStore.setText("供货商："+cartBean.store_name);
		
		
		String priceStr = "价格：<font color=\"#FF4911\">￥" + cartBean.goods_price + "元</font>";
		holder.goodsPrice.setText(Html.fromHtml(priceStr));
		
		// Shows the server total, or in edit mode a recalculated one for an edited quantity.
		String sum = cartBean.goods_sum;
		// The quantity recorded by bindView or by an edit, which may differ from the server's
		// goods_num.
		String editedNum = buyItems.get(cartBean.cart_id);
		// Only when an edited quantity differs from the server value is the total recomputed;
		// otherwise the server's goods_sum is shown as is.
		if (isEdit && !TextUtils.equals(editedNum, cartBean.goods_num)) {
			sum = CommonUtil.lineTotal(cartBean.goods_price, Integer.valueOf(editedNum));
		}
		String allpriceStr = "总价：<font color=\"#FF4911\">￥" + sum + "元</font>";
		
		holder.goodsAllPrice.setText(Html.fromHtml(allpriceStr));
		
		holder.goodsCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String cart_id = (String) holder.goodsCb.getTag();
				if (isChecked)
					checkIds.add(cart_id);
				else
					checkIds.remove(cart_id);

				// 计算所有选中的
				Message message = Message.obtain();
				// Message.obtain takes a pooled message. what 0 asks the caller to recount the
				// checked items.
				message.what = 0;
				handler.sendMessage(message);
			}
		});

		holder.goodsAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field is treated as 0, so a plus click on it gives 1.
				if (TextUtils.isEmpty(holder.goodsNum.getText().toString())) {
					holder.goodsNum.setText("0");
				}
				CartBean cartBean = (CartBean) getItem(position);

				int num = Integer.valueOf(holder.goodsNum.getText().toString());
				// At 999 the click does nothing. Otherwise setText fires the watcher, which
				// already records the quantity and total; the lines after it write the same values
				// again.
				if (num != 999) { // 购买数量上限：999件
					holder.goodsNum.setText(String.valueOf(++num));
					// Indexes cartList directly by position, relying on it matching the adapter's
					// item order.
					buyItems.put(cartList.get(position).cart_id, String.valueOf(num));
					String temp = CommonUtil.lineTotal(cartBean.goods_price, num);
					String allpriceStr = "总价：<font color=\"#FF4911\">￥" + temp + "元</font>";
					holder.goodsAllPrice.setText(Html.fromHtml(allpriceStr));
				}
			}
		});

		holder.goodsReduction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an empty field the minus click does nothing, and at 1 the quantity stays
				// unchanged.
				if (!TextUtils.isEmpty(holder.goodsNum.getText().toString())) {
					int num = Integer.valueOf(holder.goodsNum.getText().toString());
					if (num > 1) { // 最低购买数量：1件
						CartBean cartBean = (CartBean) getItem(position);
						holder.goodsNum.setText(String.valueOf(--num));
						buyItems.put(cartList.get(position).cart_id, String.valueOf(num));
						String temp = CommonUtil.lineTotal(cartBean.goods_price, num);
						String allpriceStr = "总价：<font color=\"#FF4911\">￥" + temp + "元</font>";
						holder.goodsAllPrice.setText(Html.fromHtml(allpriceStr));
					}
				}
			}
		});
	}

	public List<String> getCheckIds() {
		return checkIds;
	}

	public Map<String, String> getBuyItems() {
		return buyItems;
	}

	public void clearListMap() {
		// Also empties the backing list, so the caller must refresh the list view to drop the
		// rows.
		cartList.clear();
		checkIds.clear();
		buyItems.clear();
	}

	public final class ViewHolder {
		public ImageView goodsImage;
		public CheckBox goodsCb;
		public TextView goodsName;
		public TextView goodsStore;
		public TextView goodsPrice;
		public ImageButton goodsAdd;
		public ImageButton goodsReduction;
		public EditText goodsNum;
		public TextView goodsAllPrice;
		public TextWatcher numWatcher;
	}
}
