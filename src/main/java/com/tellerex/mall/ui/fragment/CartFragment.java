/*
 * Shopping-cart screen that loads the signed-in user's cart from the server and shows it either as
 * a list or as an empty-cart panel. It supports quantity editing, deleting checked items, swipe
 * deletes, clearing the whole cart, and a buy action that checks limits before opening order
 * confirmation. onActivityCreated builds the title bar and widgets, creates the HTTP handler and
 * preferences, then asks for the list. Each server call goes out through doHttp or the swipe
 * handler with a request id, and onResultHandler dispatches the reply by that id. A successful
 * edit or delete calls refresh, which clears cartList and fetches it again, so the screen shows
 * the server's list rather than local changes.
 */
package com.tellerex.mall.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.fragment.LFragment;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.CartBean;
import com.tellerex.mall.handler.HttpCartHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.activity.ConfirmOrderActivity;
import com.tellerex.mall.ui.activity.GoodsDetailActivity;
import com.tellerex.mall.ui.activity.MainActivity;
import com.tellerex.mall.ui.adapter.CartAdapter;
import com.tellerex.mall.ui.custom.XListView.XListView;
import com.tellerex.mall.uiModify.activity.ModifyMainActivity;
import com.tellerex.mall.util.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CartFragment extends LFragment implements XListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener{

    private CartAdapter cartAdapter;
    private XListView cartListView;
    /**
     * Created once and never reassigned, so it is cleared and refilled in place on each reload.
     * The same list object is handed to the adapter through setData.
     */
    private List<CartBean> cartList = new ArrayList<CartBean>();
    private Button delBtn;
    private Button buyBtn;
    private TextView cartTotal;
    private TextView cartNum;
    private TitleBar titleBar;
    private View titleBarView;
    
    private LinearLayout bottomLayout;
    private ImageView cartEmptyImg;
    private TextView emptyText;
    private TextView emptyGo;
	private LinearLayout empty_layout;
	private LinearLayout cart_layout;
    private LinearLayout receive_empty_layout;
    
    private HttpCartHandler httpCartHandler;
    private LSharePreference sp;
    
    /**
     * Set only by the swipe-delete handler, from the message's arg1.
     */
    private String delId;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cart, container,false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleBar();
        initWidget();
        initData();
        // Must run after initData, because doHttp reads httpCartHandler and sp, which are created
        // there.
        doHttp(0, null);
    }

    private void initData() {
    	httpCartHandler = new HttpCartHandler(this);
        sp = LSharePreference.getInstance(mActivity);
    }
    
    private void initTitleBar() {
    	// The title bar is built once per view; later calls only reset its buttons. A reply that
    	// arrives while the view is destroyed keeps the old title bar.
    	if (titleBar == null || (getView() != null && titleBarView != getView())) {
    		titleBarView = getView();
    		titleBar = new TitleBar(mActivity,titleBarView);
    		titleBar.setTitle(mActivity.getString(R.string.cart_title));
		}
    	
    	// The clear and edit buttons appear only while the cart has items. With an empty list,
    	// both buttons are reset to have no label or icon. Left-button clicks go to onClick, which
    	// clears the cart for the title_left id.
    	if (cartList != null && cartList.size() > 0) {
        	titleBar.initLeftBtn("清空", 0, this);
    		titleBar.initRightBtn(null, R.drawable.edit_icon, new View.OnClickListener() {
            			public void onClick(View v) {
            				StatService.onEvent(mActivity.getApplicationContext(), "cartedit", "购物车编辑", 1);
            				// Leaving edit mode first sends the changed quantities through
            				// editDelCart(1). A successful reply then triggers refresh and a full
            				// reload.
            				if (cartAdapter.isEdit()) {
            					editDelCart(1);
            					cartAdapter.setEdit(false);
                                titleBar.getRightBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_icon, 0);// 右边的图标
            				} else {
            					cartAdapter.setEdit(true);
            					titleBar.getRightBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.done_icon, 0);// 右边的图标
            				}
            				cartAdapter.notifyDataSetChanged();
            				// In edit mode this hides the bottom controls and drops any checked
            				// ids.
            				changeBottomStatus();
            			}
            		});
		} else {
			titleBar.initLeftBtn("", 0, this);
			titleBar.initRightBtn(null, 0, null);
		}
	}
    
    private void initWidget(){
        cartListView = (XListView) mActivity.findViewById(R.id.cart_list);
        addPullLoad2XListView(cartListView);
        cartListView.setOnItemClickListener(this);
        
        cartTotal = (TextView) mActivity.findViewById(R.id.cart_list_total);
        cartNum = (TextView)mActivity.findViewById(R.id.cart_num_flag);
        buyBtn = (Button) mActivity.findViewById(R.id.cart_list_buy);
        delBtn = (Button) mActivity.findViewById(R.id.cart_list_del);
        
        buyBtn.setOnClickListener(this);
        delBtn.setOnClickListener(this);
        
        // Starting state: total and buy visible, delete hidden until clickHandler sees checked
        // ids.
        cartTotal.setVisibility(View.VISIBLE);
        buyBtn.setVisibility(View.VISIBLE);
        delBtn.setVisibility(View.GONE);
        
        bottomLayout = (LinearLayout) mActivity.findViewById(R.id.cart_bottom_layout);
        bottomLayout.setVisibility(View.VISIBLE);
        
        cartEmptyImg = (ImageView) mActivity.findViewById(R.id.cart_empty_img);
        emptyText = (TextView) mActivity.findViewById(R.id.cart_empty_txt);
		emptyGo = (TextView) mActivity.findViewById(R.id.cart_empty_go);
		empty_layout = (LinearLayout) mActivity.findViewById(R.id.cart_empty_layout);
		cart_layout = (LinearLayout) mActivity.findViewById(R.id.cart_layout);
		emptyGo.setOnClickListener(this);
		initEmptyView();
    }
    
    /**
     * Shows the empty panel but does not hide cart_layout. Callers that need the list hidden do
     * that themselves.
     */
    private void initEmptyView() {
    	empty_layout.setVisibility(View.VISIBLE);
    	cartEmptyImg.setBackgroundResource(R.drawable.cart_empty);
		emptyText.setText("购物车里还没有酒品");
		emptyGo.setText("去购买");
	}

	private void changeBottomStatus(){
    	// Edit mode hides total, buy and delete, and empties the checked-id list, so every edit
    	// session starts with nothing checked.
    	if (cartAdapter != null && cartAdapter.isEdit()) {
    		cartTotal.setVisibility(View.GONE);
            buyBtn.setVisibility(View.GONE);
            delBtn.setVisibility(View.GONE);
            cartAdapter.getCheckIds().clear();
            bottomLayout.setVisibility(View.VISIBLE);
		} else {
	        cartTotal.setVisibility(View.VISIBLE);
	        buyBtn.setVisibility(View.VISIBLE);
	        delBtn.setVisibility(View.GONE);
	        bottomLayout.setVisibility(View.VISIBLE);
		}
    }
    
    /**
     * opType picks the endpoint and request id. 0 fetches the list, 1 edits quantities, 2 deletes
     * checked items, 3 places an order, and 4 clears the whole cart. Cases 2 and 4 hit the same
     * endpoint but report under different ids, so their replies are handled differently.
     */
    private void doHttp(int opType, String param){
    	showProgressDialog("正在加载数据");
    	Map<String, String> postParams = new HashMap<String, String>();
    	if (!TextUtils.isEmpty(param)) {
			// Callers build param with a trailing comma. The cut drops everything from the last
			// comma onward, for example "12,15," becomes "12,15".
			param = param.substring(0, param.lastIndexOf(","));
		}
    	switch (opType) {
		case 0:// 初始获取购物车列表
			initEmptyView();
			if (cartList != null || cartList.size() != 0) {
				// Empties the list and resets the title-bar buttons before the request, so the
				// screen shows the empty state while it waits.
				cartList.clear();
				initTitleBar();
			}
			// Every request authenticates with the login_key saved in shared preferences.
			postParams.put("key", sp.getString("login_key"));
			httpCartHandler.request(
					new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=member_cart&op=cart_list", postParams),
					HttpCartHandler.GET_CART_LIST);
			break;
		case 1:// 下单前的编辑
			postParams.put("key", sp.getString("login_key"));
			postParams.put("cart_ids", param);
			httpCartHandler.request(
					new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=member_cart&op=cart_edit_all", postParams),
					HttpCartHandler.EDIT_CART_LIST);
			break;
		case 2:
			postParams.put("key", sp.getString("login_key"));
			postParams.put("cart_ids", param);
			httpCartHandler.request(
					new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=member_cart&op=cart_del_all", postParams),
					HttpCartHandler.DEL_CART_LIST);
			break;
		case 3:// 购物车下单
			postParams.put("key", sp.getString("login_key"));
			// The buy call uses the singular cart_id field plus ifcart=1, unlike the other
			// cart_ids calls.
			postParams.put("cart_id", param);
			postParams.put("ifcart", "1");
			httpCartHandler.request(
					new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=member_buy&op=buy", postParams),
					HttpCartHandler.BUY_CART_LIST);
			break;
		case 4:
			postParams.put("key", sp.getString("login_key"));
			postParams.put("cart_ids", param);
			httpCartHandler.request(
					new LReqEntity(
							MApplication.get().getAppServiceUrl()
							+ "index.php?act=member_cart&op=cart_del_all",
							postParams),
							HttpCartHandler.DEL_CART_ALL);
			break;

		default:
			break;
		}
    }

	@Override
	public void onResultHandler(LMessage msg, int requestId) {
		super.onResultHandler(msg, requestId);
		switch (requestId) {
		case HttpCartHandler.GET_CART_LIST:
			if (msg != null && msg.getWhat() == 200) {
				List<CartBean> dataList = msg.getList();
				if (dataList.size() > 0 && dataList != null) {
					// The reply is appended to cartList, which doHttp(0) emptied just before, so
					// the list holds only this reply.
					cartList.addAll(dataList);
					empty_layout.setVisibility(View.GONE);
					cart_layout.setVisibility(View.VISIBLE);
					setData(cartList);
					Map<String,String> map = msg.getMap();
					// The total and the item count come from the reply's map under "sum" and
					// "total_num", not from summing the list.
					cartTotal.setText("合计：￥"+ map.get("sum") +"元");
					
					String cartum = map.get("total_num");
					// The count badge shows only for a non-empty value other than "0". For
					// example, "3" shows the badge and "0" hides it.
					if (!TextUtils.isEmpty(cartum) && !("0".equals(cartum))) {
						cartNum.setVisibility(View.VISIBLE);
						cartNum.setText(cartum);
					} else if ("0".equals(cartum) || TextUtils.isEmpty(cartum)) {
						cartNum.setVisibility(View.INVISIBLE);
					}
				} else {// 请求无数据
					cartNum.setVisibility(View.INVISIBLE);
					initEmptyView();
					cart_layout.setVisibility(View.GONE);
				}
			} else if (msg != null) {
				T.ss(msg.getStr());
			}
			// Runs after success, empty and error alike, so the title-bar buttons always match the
			// current list size.
			initTitleBar();
			break;
		case HttpCartHandler.EDIT_CART_LIST:
			if (msg != null && msg.getWhat() == 200) {
				refresh();
			} else if (msg != null) {
				T.ss(msg.getStr());
			}
			break;
		case HttpCartHandler.DEL_CART_LIST:
			if (msg != null && msg.getWhat() == 200) {
				// Both checked-item deletes and swipe deletes report here. Success reloads the
				// whole list from the server.
				refresh();
			} else if (msg != null) {
				T.ss(msg.getStr());
			}
			break;
		case HttpCartHandler.BUY_CART_LIST:
			if (msg != null && msg.getWhat() == 200) {
				((ModifyMainActivity) mActivity).switchContent("我的");
			} else if (msg != null) {
				T.ss(msg.getStr());
			}
			break;
		case HttpCartHandler.DEL_CART_ALL:
			if (msg != null && msg.getWhat() == 200) {
				// Clearing the whole cart does not reload. The list is emptied locally instead.
				removeAll();
			} else if (msg != null) {
				T.ss(msg.getStr());
			}
			break;

		default:
			break;
		}
		// The progress dialog opened in doHttp is closed for every requestId, including unknown ones.
		dismissProgressDialog();
	}
	
	/**
	 * Leaves edit mode and drops the adapter's stored state before clearing and refetching. The
	 * refetch goes through doHttp(0), which shows the progress dialog again.
	 */
	public void refresh(){
    	if(cartAdapter != null && cartList != null){
    		cartAdapter.setEdit(false);
    		cartAdapter.clearListMap();
    	}
    	if (cartList != null) {
    		cartList.clear();
		}
    	changeBottomStatus();
        doHttp(0, null);
    }
    
    /**
     * After the whole cart is cleared on the server, this empties the list and shows the empty
     * panel without a network reload.
     */
    public void removeAll(){
    	if(cartAdapter != null && cartList != null){
    		cartAdapter.setEdit(false);
    	}
    	if (cartList != null) {
    		cartList.clear();
		}
    	cartNum.setVisibility(View.GONE);
    	changeBottomStatus();
        cartAdapter.notifyDataSetChanged();
    	empty_layout.setVisibility(View.VISIBLE);
		cart_layout.setVisibility(View.GONE);
		initTitleBar();
    }
    
    private void setData(List<CartBean> data){
        // The adapter is created on the first non-empty list and reused after that. An empty list
        // leaves the current adapter and its rows untouched.
        if (data != null && data.size() != 0) {
            if (cartAdapter == null) {
                cartAdapter = new CartAdapter(mActivity , data, clickHandler, mHandler);
                cartListView.setAdapter(cartAdapter);
            } else {
                cartAdapter.getAdapter().setList(data);
                cartAdapter.notifyDataSetChanged();
            }
        }
    }
    
    private Handler clickHandler = new Handler(){
        public void handleMessage(Message msg){
            // what 0 is sent when a row's check state changes. The delete button is visible only
            // while at least one id is checked.
            if (msg.what == 0) {
                int count = cartAdapter.getCheckIds().size();
                if (count == 0) {
                    delBtn.setVisibility(View.GONE);
                } else {
                    delBtn.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    
    /**
     * arg1 carries the cart id to delete and arg2 the row's index in cartList.
     */
    private Handler mHandler = new Handler() {// 接收滑动删除的ID
	    	public void handleMessage(Message msg) {
	    		StatService.onEvent(mActivity.getApplicationContext(), "cartswipdel", "购物车滑动删除", 1);
	    		Map<String, String> postParams = new HashMap<String, String>();
	    		super.handleMessage(msg);
	    		delId = msg.arg1 + "";
	    		postParams.put("key", sp.getString("login_key"));
				postParams.put("cart_ids", delId);
				// This request goes out directly, not through doHttp, so no progress dialog is
				// shown. The reply still reaches the DEL_CART_LIST branch.
				httpCartHandler.request(
						new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=member_cart&op=cart_del_all", postParams),
						HttpCartHandler.DEL_CART_LIST);
	    		// The row is removed locally at once, before the server replies. Because arg2 is
	    		// an int, remove(int) deletes by index, not by value.
	    		cartList.remove(msg.arg2);
				cartAdapter.notifyDataSetChanged();
	    	};
    };
    
    protected void addPullLoad2XListView(XListView xlistview){
        // Both pull gestures are disabled. The listener is still registered, so onRefresh maps to
        // refresh if triggered.
        xlistview.setPullLoadEnable(false);   // loadmore
        xlistview.setPullRefreshEnable(false);   // refresh
        xlistview.setXListViewListener(this);
    }

    @Override
    public void onRefresh(XListView xListView) {
        refresh();
    }

    @Override
    public void onLoadMore(XListView xListView) {}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.title_left:
        	StatService.onEvent(mActivity.getApplicationContext(), "cartclearall", "购物车清空", 1);
        	clearCart();
        	break;
        case R.id.cart_empty_go://去购买
			switchFragment(MainActivity.FRAGMENT_TAG_INDEX);
			break;
        case R.id.cart_list_buy:
        	StatService.onEvent(mActivity.getApplicationContext(), "cartbuy", "购物车购买", 1);
        	//判断单品限购
        	for (int i = 0; i < cartList.size(); i++) {
        		CartBean cb = cartList.get(i);
        		// Each item may carry a per-item purchase cap. For example, goods_num "3" with
        		// uper_limit "2" shows a toast and stops the purchase. Integer.parseInt requires
        		// these fields to hold decimal integers.
        		if (!TextUtils.isEmpty(cb.uper_limit)) {
        			int buy_num = Integer.parseInt(cb.goods_num);
        			int limit_num = Integer.parseInt(cb.uper_limit);
        			if (buy_num > limit_num) {
        				T.ss(cb.goods_name + "限制购买" + limit_num + "件");
						return;
					}
				}
        		// A point threshold is compared with the user's "points" preference. For example,
        		// point_limit "500" against 300 points blocks the purchase.
        		if (!TextUtils.isEmpty(cb.point_limit)) {
        			String userpoint = sp.getString("points");
        			int up = Integer.parseInt(userpoint);
					int pl = Integer.parseInt(cb.point_limit);
        			if (pl > up) {
        				T.ss(cb.goods_name + "购买限制最少积分" + pl);
						return;
					}
				}
			}
        	Intent intent = new Intent(mActivity, ConfirmOrderActivity.class);
        	Bundle bundle = new Bundle();
        	// The whole list is passed to the confirmation screen as a Serializable extra. The
        	// cast works because cartList is an ArrayList.
        	bundle.putSerializable("cart_list", (Serializable) cartList);
        	intent.putExtras(bundle);
        	startActivity(intent);
            break;
        case R.id.cart_list_del://编辑中删除
        	StatService.onEvent(mActivity.getApplicationContext(), "cartdel", "购物车删除", 1);
        	// The checked ids are joined with trailing commas, for example ["7","9"] becomes
        	// "7,9,", and doHttp trims the last comma.
        	List<String> ids = cartAdapter.getCheckIds();
            if (ids != null && ids.size() > 0) {
                StringBuffer sb = new StringBuffer();
                for (String id : ids) {
                    sb.append(id).append(",");
                }
                doHttp(2, sb.toString());
            }
            break;
        default:
            break;
        }
    }
    
    private void clearCart() {
    	List<String> ids = new ArrayList<String>();
    	// Collects every cart_id currently in the list. With an empty list, no request is sent.
    	for (int i = 0; i < cartList.size(); i++) {
    		ids.add(cartList.get(i).cart_id);
		}
    	if (ids != null && ids.size() > 0) {
	    	StringBuffer sb = new StringBuffer();
	    	for (String id : ids) {
	    		sb.append(id).append(",");
	    	}
	    	doHttp(4, sb.toString());
    	}
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!cartAdapter.isEdit()) {
			// Subtracts one from the clicked position to index cartList, so position 1 opens
			// cartList.get(0). Clicks do nothing while in edit mode.
			String goods_id = cartList.get(position - 1).goods_id;
			Intent intent = new Intent(mActivity,GoodsDetailActivity.class);
			intent.putExtra("goods_id", goods_id);
			startActivity(intent);
		}
	}
	
	private void editDelCart(int opType) {
		HashMap<String,String> umap = new HashMap<String,String>();
		// Each entry from getBuyItems becomes a "key|value," pair. For example, {"12":"3"} gives
		// "12|3,", which doHttp trims to "12|3". Nothing is sent when there are no entries.
		Map<String, String> items = cartAdapter.getBuyItems();
        if (items != null && items.size() > 0) {
	        StringBuffer sb = new StringBuffer();
	
	        Set<Map.Entry<String,String>> set = items.entrySet();
	        Iterator<Map.Entry<String,String>> it = set.iterator();
	        while(it.hasNext()){
	        	Map.Entry<String,String> entry = it.next();
	        	sb.append(entry.getKey()).append("|").append(entry.getValue()).append(",");
	        	
	        	umap.put("type", entry.getKey());
				umap.put("quantity", entry.getValue());
	        }
            // Only types 1 and 3 send a request. Any other value builds the string and then drops
            // it.
            switch (opType) {
			case 1:
				doHttp(1, sb.toString());
				break;
			case 3:
				doHttp(3, sb.toString());
				break;
			default:
				break;
			}
        }
    }

    private void getJumpIntent(Class<?> cls, String expand_type) {
		Intent intent = new Intent(mActivity, cls);
		if (!TextUtils.isEmpty(expand_type)) {
			intent.putExtra("expand_type", expand_type);
		}
		startActivity(intent);
	}
    
    private void switchFragment(String tag) {
		// Switching to another tab happens only when the host is a MainActivity. Otherwise the
		// click is ignored.
		if (getActivity() != null && getActivity() instanceof MainActivity) {
			MainActivity ma = (MainActivity) getActivity();
			ma.switchContent(tag);
		}
	}
    
}
