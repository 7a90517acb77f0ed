/*
 * Shows the signed-in user's shopping cart, fetched from the server through HttpCartHandler, and
 * lets the user select, delete, edit and check out items. Requests go out through doHttp, clearAll
 * or the swipe-delete handler, and each reply comes back to onResultHandler keyed by its request
 * id. A successful edit or delete triggers pageload, which fetches the list again. The adapter
 * reports row actions back through two Handlers: clickHandler for selection and quantity changes,
 * and mHandler for swipe deletes. cartList is handed to the adapter and read back from it, and it
 * feeds totals, checkout and item clicks.
 */
package com.tellerex.mall.uiModify.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.tellerex.mall.ui.custom.XListView.XListView;
import com.tellerex.mall.uiModify.activity.ModifyGoodsDetailActivity;
import com.tellerex.mall.uiModify.activity.ModifyMainActivity;
import com.tellerex.mall.uiModify.adapter.MCartAdapter;
import com.tellerex.mall.uiModify.util.AloadingView;
import com.tellerex.mall.util.TitleBar;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MCartFragment extends LFragment implements XListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private XListView cartListView;
    private TitleBar titleBar;
    /**
     * Working copy of the cart rows. setData hands it to the adapter, and editDelCart and selitem
     * reassign it from the adapter's list so that selection flags and quantities changed in the
     * rows are seen here.
     */
    private List<CartBean> cartList = new ArrayList<>();
    private HttpCartHandler httpCartHandler;
    private MCartAdapter cartAdapter;
    private LSharePreference sp;
    private AloadingView pageLoading;
    private TextView cartTotal, cartNum, buyBtn, selAllImg;
    private RelativeLayout bottomLayout;
    private ImageView cartEmptyImg;
    private TextView emptyText, emptyGo;
    /**
     * Tracks the select-all toggle: setData sets it true, selitem sets it from how many rows are
     * selected, and the select-all button flips it.
     */
    private boolean is_select_all = true;
    private String delId;
    /**
     * sum and cartum cache the total price and total quantity from the last cart-list reply; the
     * select-all button shows them again instead of recomputing them.
     */
    private String sum = "";// 总计
    private String cartum = "";// 数量
    private LinearLayout empty_layout, cart_layout;
    /**
     * Nonzero after a quantity edit from a row, which tells ifInitList to keep the current list on
     * the next reload and only reset this field to 0.
     */
    private int position = 0;

    /**
     * Receives swipe-delete messages from the adapter: arg1 is the cart id sent to the server and
     * arg2 is the row index removed locally.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        // Sends the delete request and drops the row at once, so the list changes before the reply
        // arrives; a successful reply then reloads the whole cart through pageload.
        @Override
        public void handleMessage(Message msg) {
            //统计事件：滑动删除
            StatService.onEvent(mActivity.getApplicationContext(), "cartswipdel", "购物车滑动删除", 1);
            Map<String, String> params = new HashMap<String, String>();
            super.handleMessage(msg);
            delId = msg.arg1 + "";
            params.put("key", sp.getString("login_key"));
            params.put("cart_ids", delId);
            httpCartHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=member_cart&op=cart_del_all", params), HttpCartHandler.DEL_CART_LIST);
            // Removes by int index, so arg2 must be a valid index into cartList or an
            // IndexOutOfBoundsException is thrown.
            cartList.remove(msg.arg2);
            cartAdapter.notifyDataSetChanged();
        }

    };

    /**
     * Receives row events from the adapter: what 0 means a selection changed and totals are
     * recomputed; what 1 means a quantity changed, and every row's quantity is sent to the server.
     */
    @SuppressLint("HandlerLeak")
    private Handler clickHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    selitem();
                    break;
                case 1: {
                    // Setting position before the edit makes the reload after a successful save
                    // keep the local list instead of replacing it; e.g. arg1 3 sets position 3,
                    // ifInitList skips the refill and resets it to 0. An arg1 of 0 lets the list
                    // be refilled.
                    position = msg.arg1;
                    editDelCart(1);
                    break;
                }
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.modify_fragment_cart, container, false);
    }

    /**
     * Order matters: initWidget needs the inflated views, and initData creates the handler and
     * preferences that pageload's request uses.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleBar();
        initWidget();
        initData();
        pageload();
    }

    private void initTitleBar() {
        titleBar = new TitleBar(mActivity, getView());
        titleBar.setTitle(mActivity.getString(R.string.cart_title));
        // This fragment is the listener for the left title button, so its clicks arrive at
        // onClick, which clears the cart.
        titleBar.initLeftBtn("清空", 0, this);
    }

    private void initWidget() {
        pageLoading = (AloadingView) mActivity.findViewById(R.id.page_loading);
        cartListView = (XListView) mActivity.findViewById(R.id.cart_list);
        addPullLoad2XListView(cartListView);
        cartListView.setOnItemClickListener(this);
        cartTotal = (TextView) mActivity.findViewById(R.id.cart_list_total);
        cartNum = (TextView) mActivity.findViewById(R.id.cart_num_flag);
        buyBtn = (TextView) mActivity.findViewById(R.id.cart_list_buy);
        buyBtn.setOnClickListener(this);
        cartTotal.setVisibility(View.VISIBLE);
        buyBtn.setVisibility(View.VISIBLE);
        bottomLayout = (RelativeLayout) mActivity.findViewById(R.id.cart_bottom_layout);
        bottomLayout.setVisibility(View.VISIBLE);
        cartEmptyImg = (ImageView) mActivity.findViewById(R.id.cart_empty_img);
        selAllImg = (TextView) mActivity.findViewById(R.id.cart_bottom_sel_all);
        selAllImg.setOnClickListener(this);
        emptyText = (TextView) mActivity.findViewById(R.id.cart_empty_txt);
        emptyGo = (TextView) mActivity.findViewById(R.id.cart_empty_go);
        empty_layout = (LinearLayout) mActivity.findViewById(R.id.cart_empty_layout);
        cart_layout = (LinearLayout) mActivity.findViewById(R.id.cart_layout);
        // The empty-cart button asks the host activity to show the home tab.
        emptyGo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchFragment("首页");
            }
        });
    }

    /**
     * Does nothing unless the fragment is attached to a ModifyMainActivity, so a detached fragment
     * or a different host ignores the request.
     */
    private void switchFragment(String tag) {
        if (getActivity() != null && getActivity() instanceof ModifyMainActivity) {
            ModifyMainActivity ma = (ModifyMainActivity) getActivity();
            ma.switchContent(tag);
        }

    }

    private void initData() {
        httpCartHandler = new HttpCartHandler(this);
        sp = LSharePreference.getInstance(mActivity);
    }

    /**
     * Shows the spinner and requests the cart list; onResultHandler hides the spinner when the
     * reply arrives.
     */
    private void pageload() {
        pageLoading.showLoading();
        doHttp(0, null);
    }

    /**
     * Only shows the empty panel; a caller that also has the list visible must hide cart_layout
     * itself, as progressCartList does.
     */
    private void initEmptyView() {
        empty_layout.setVisibility(View.VISIBLE);
        cartEmptyImg.setBackgroundResource(R.drawable.cart_empty);
        emptyText.setText("购物车里还没有酒品");
        emptyGo.setText("去购买");
    }

    /**
     * Both pull gestures are turned off, which is why onRefresh and onLoadMore are left empty.
     */
    protected void addPullLoad2XListView(XListView listView) {
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
    }

    /**
     * Builds one request per type: 0 lists the cart, 1 saves quantities, 2 deletes, 3 starts a
     * purchase and 4 deletes under a separate request id. Each request sends the stored login_key.
     */
    private void doHttp(int type, String arg) {
        pageLoading.showLoading();
        Map<String, String> params = new HashMap<>();
        // A non-empty arg is cut at its last comma to drop the trailing separator, e.g.
        // "12|2,15|1," becomes "12|2,15|1", so a non-empty arg must contain a comma.
        if (!TextUtils.isEmpty(arg)) {
            arg = arg.substring(0, arg.lastIndexOf(","));
        }
        switch (type) {
            case 0:
                params.put("key", sp.getString("login_key"));
                httpCartHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=member_cart&op=cart_list", params), HttpCartHandler.GET_CART_LIST);
                break;
            case 1:
                params.put("key", sp.getString("login_key"));
                params.put("cart_ids", arg);
                httpCartHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=member_cart&op=cart_edit_all", params), HttpCartHandler.EDIT_CART_LIST);
                break;
            case 2:
                params.put("key", sp.getString("login_key"));
                params.put("cart_ids", arg);
                httpCartHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=member_cart&op=cart_del_all", params), HttpCartHandler.DEL_CART_LIST);
                break;
            case 3:
                params.put("key", sp.getString("login_key"));
                params.put("cart_id", arg);
                params.put("ifcart", "1");
                httpCartHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=member_buy&op=buy", params), HttpCartHandler.BUY_CART_LIST);
                break;
            case 4:
                params.put("key", sp.getString("login_key"));
                params.put("cart_ids", arg);
                httpCartHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=member_cart&op=cart_del_all", params), HttpCartHandler.DEL_CART_ALL);
                break;

            default:
                break;
        }

    }

    /**
     * Dispatches replies by request id, treating a what of 200 as success. showContent runs after
     * every reply, whatever the outcome.
     */
    @Override
    public void onResultHandler(LMessage msg, int requestId) {
        super.onResultHandler(msg, requestId);
        switch (requestId) {
            case HttpCartHandler.GET_CART_LIST:
                if (msg != null && msg.getWhat() == 200) {
                    progressCartList(msg);
                } else {
                    initEmptyView();

                }
                // The title bar is rebuilt after each list reply, and the clear button's listener
                // is set again.
                initTitleBar();

                break;
            case HttpCartHandler.EDIT_CART_LIST:
                if (msg != null && msg.getWhat() == 200) {
                    // A successful quantity save fetches the cart again, so totals come from the
                    // server.
                    pageload();
                } else if (msg != null) {
                    T.ss(msg.getStr());
                }
                break;
            case HttpCartHandler.DEL_CART_LIST:
                if (msg != null && msg.getWhat() == 200) {
                    pageload();
                } else if (msg != null) {
                    T.ss(msg.getStr());
                }
                break;
            case HttpCartHandler.BUY_CART_LIST:
                if (msg != null && msg.getWhat() == 200) {
                } else if (msg != null) {
                    T.ss(msg.getStr());
                }
                break;
            case HttpCartHandler.DEL_CART_ALL:
                if (msg != null && msg.getWhat() == 200) {
                } else if (msg != null) {
                    T.ss(msg.getStr());
                }
                break;
        }
        pageLoading.showContent();

    }

    /**
     * Serialises every row, selected or not, as cart_id|goods_num followed by a comma; e.g. row 12
     * with 2 and row 15 with 1 give "12|2,15|1,", and doHttp strips the trailing comma. Type 1
     * saves quantities and type 3 starts a purchase; an empty list sends nothing.
     */
    private void editDelCart(int type) {
        // Reads the adapter's list so that quantities changed in the rows are included.
        cartList = cartAdapter.getAdapter().getList();
        if (cartList != null && cartList.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < cartList.size(); i++) {
                if (i < cartList.size()) {
                    sb.append(cartList.get(i).cart_id).append("|").append(cartList.get(i).goods_num).append(",");
                } else {
                    sb.append(cartList.get(i).cart_id).append("|").append(cartList.get(i).goods_num);
                }
            }

            switch (type) {
                case 1:
                    doHttp(1, sb.toString());
                    break;
                case 3:
                    doHttp(3, sb.toString());
                    break;
            }
        }
    }

    /**
     * A reply with rows fills the list and totals; an empty reply clears the list, hides the badge
     * and the list panel, and shows the empty view.
     */
    private void progressCartList(LMessage msg) {
        List<CartBean> dataList = msg.getList();
        if (dataList.size() > 0 && dataList != null) {
            ifInitList(dataList);
            Map<String, String> map = msg.getMap();
            initCartInfo(map);

        } else {
            cartNum.setVisibility(View.INVISIBLE);
            cartList.clear();
            if (cartAdapter != null) {
                cartAdapter.notifyDataSetChanged();
            }
            cart_layout.setVisibility(View.GONE);
            initEmptyView();
        }

    }

    /**
     * Replaces cartList with the fresh rows and resets selection through setData, unless position
     * marks a pending quantity edit; in that case the displayed list is kept and position is
     * cleared.
     */
    private void ifInitList(List<CartBean> dataList) {
        empty_layout.setVisibility(View.GONE);
        cart_layout.setVisibility(View.VISIBLE);
        if (position == 0) {
            if (cartList != null || cartList.size() != 0) {
                cartList.clear();
            }
            cartList.addAll(dataList);
            setData(cartList);
        } else {
            position = 0;
        }
    }

    /**
     * Fills the total line and checkout button from the reply's sum and total_num. The badge shows
     * total_num only when it is non-empty and not "0"; e.g. "3" shows 3 and "0" hides it.
     */
    private void initCartInfo(Map<String, String> map) {
        sum = map.get("sum");
        cartTotal.setText(Html.fromHtml("<font color=#606060>总计:</font>￥<big>" + sum + "</big>"));
        cartum = map.get("total_num");
        buyBtn.setBackgroundResource(R.color.color_red);
        buyBtn.setText("结算(" + cartum + ")");

        if (!TextUtils.isEmpty(cartum) && !"0".equals(cartum)) {
            cartNum.setVisibility(View.VISIBLE);
            cartNum.setText(cartum);
        } else if ("0".equals(cartum) || TextUtils.isEmpty(cartum)) {
            cartNum.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every row starts selected after a load. The adapter is created once, with both handlers;
     * later loads swap its list in and reset position.
     */
    private void setData(List<CartBean> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            data.get(i).is_selected = true;
        }
        is_select_all = true;
        selAllImg.setBackgroundResource(R.drawable.icon_selected);
        if (cartAdapter == null) {
            cartAdapter = new MCartAdapter(mActivity, data, clickHandler, mHandler);
            cartListView.setAdapter(cartAdapter);
        } else {
            cartAdapter.getAdapter().setList(data);
            cartAdapter.notifyDataSetChanged();
            position = 0;
        }
    }

    /**
     * title_left clears the cart, cart_list_buy checks out, and cart_bottom_sel_all toggles every
     * row.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                clearAll();
                break;
            case R.id.cart_list_buy://结算
                // 提交订单前校验限购数量和积分要求
                List<CartBean> buylist = new ArrayList<CartBean>();
                // Every row is checked, selected or not, and the first failing row shows a message
                // and aborts checkout. goods_num, uper_limit, point_limit and the stored points
                // must parse as integers; e.g. goods_num "5" with uper_limit "3" stops with the
                // limit message.
                for (int i = 0; i < cartList.size(); i++) {
                    CartBean cb = cartList.get(i);
                    if (!TextUtils.isEmpty(cb.uper_limit)) {
                        int buy_num = Integer.parseInt(cb.goods_num);
                        int limit_num = Integer.parseInt(cb.uper_limit);
                        if (buy_num > limit_num) {
                            T.ss(cb.goods_name + "限制购买" + limit_num + "件");
                            return;
                        }
                    }
                    if (!TextUtils.isEmpty(cb.point_limit)) {
                        // The user's points are read from preferences, not from the cart reply.
                        String userpoint = sp.getString("points");
                        int up = Integer.parseInt(userpoint);
                        int pl = Integer.parseInt(cb.point_limit);
                        if (pl > up) {
                            T.ss(cb.goods_name + "购买限制最少积分" + pl);
                            return;
                        }
                    }
                    if (cb.is_selected) {
                        buylist.add(cb);
                    }
                }

                // Only selected rows go to ConfirmOrderActivity, as a serialized list under
                // "cart_list"; with none selected nothing happens.
                if (buylist.size() != 0) {
                    Intent intent = new Intent(mActivity, ConfirmOrderActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("cart_list", (Serializable) buylist);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.cart_bottom_sel_all:
                // Selecting all restores the cached server totals, and deselecting shows zero.
                // Either way the adapter redraws the rows' flags.
                is_select_all = !is_select_all;
                if (is_select_all) {
                    selAllImg.setBackgroundResource(R.drawable.icon_selected);
                    for (int i = 0; i < cartList.size(); i++) {
                        cartList.get(i).is_selected = true;
                    }
                    buyBtn.setBackgroundResource(R.color.classify_red);
                    buyBtn.setText("结算(" + cartum + ")");
                    cartTotal.setText(Html.fromHtml("<font color=#606060>总计:</font><big>" + sum + "</big>"));
                } else {
                    buyBtn.setBackgroundResource(R.color.gray);
                    selAllImg.setBackgroundResource(R.drawable.icon_un_selected);
                    for (int i = 0; i < cartList.size(); i++) {
                        cartList.get(i).is_selected = false;
                    }
                    buyBtn.setText("结算(0)");
                    cartTotal.setText(Html.fromHtml("<font color=#606060>总计:</font>￥<big>0</big>"));
                }
                // cartAdapter is created by setData, so this toggle relies on a list having been
                // loaded.
                cartAdapter.notifyDataSetChanged();
                break;
        }

    }

    @Override
    public void onRefresh(XListView xListView) {
    }

    @Override
    public void onLoadMore(XListView xListView) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is shifted down by one before indexing cartList, so a click at
        // position 1 opens the first cart entry.
        String goods_id = cartList.get(position - 1).goods_id;
        Intent intent = new Intent(mActivity, ModifyGoodsDetailActivity.class);
        intent.putExtra("goods_id", goods_id);
        startActivity(intent);
    }

    /**
     * Joins all cart ids with commas and no trailing comma, e.g. ids 7 and 9 give "7,9", and sends
     * one delete. It uses the DEL_CART_LIST id, so success reloads the cart. An empty cart sends
     * nothing.
     */
    private void clearAll() {
        if (cartList == null || cartList.size() == 0) {
            return;
        }
        String delid = "";
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < cartList.size(); i++) {

            if (i == cartList.size() - 1) {
                delid = delid + cartList.get(i).cart_id;
            } else {
                delid = delid + cartList.get(i).cart_id + ",";
            }

        }

        params.put("key", sp.getString("login_key"));
        params.put("cart_ids", delid);
        httpCartHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=member_cart&op=cart_del_all", params), HttpCartHandler.DEL_CART_LIST);
    }

    /**
     * Recomputes count and price from the selected rows of the adapter's list, summing goods_num
     * as integers and goods_sum as BigDecimal. E.g. selected rows with 2 at "19.90" and 1 at
     * "5.00" give 3 and 24.9.
     */
    private void selitem() {
        cartList = cartAdapter.getAdapter().getList();
        int f = 0;
        BigDecimal sum = BigDecimal.ZERO;
        int num = 0;
        for (int i = 0; i < cartList.size(); i++) {
            if (cartList.get(i).is_selected) {
                f++;
                num += Integer.parseInt(cartList.get(i).goods_num);
                sum = sum.add(new BigDecimal(cartList.get(i).goods_sum));
            }
        }
        // doubleValue drops trailing zeros, so 24.90 is shown as 24.9.
        cartTotal.setText(Html.fromHtml("<font color=#606060>总计:</font><big>" + sum.doubleValue() + "</big>"));
        buyBtn.setText("结算(" + num + ")");
        // All rows selected, including an empty list where 0 equals the size, turns the button red
        // and sets select-all. None selected turns it grey. A partial selection only clears
        // select-all and leaves the button colour as it was.
        if ((f == cartList.size())) {
            buyBtn.setBackgroundResource(R.color.classify_red);
            is_select_all = true;
            selAllImg.setBackgroundResource(R.drawable.icon_selected);
        } else if (f == 0) {

            buyBtn.setBackgroundResource(R.color.gray);
            is_select_all = false;
            selAllImg.setBackgroundResource(R.drawable.icon_un_selected);

        } else {
            is_select_all = false;
            selAllImg.setBackgroundResource(R.drawable.icon_un_selected);
        }
    }

    /**
     * The cart is fetched again on every resume, so changes made on other screens show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        pageload();

    }

    /**
     * Lets the host fetch the cart again.
     */
    public void refresh() {
        pageload();
    }
}
