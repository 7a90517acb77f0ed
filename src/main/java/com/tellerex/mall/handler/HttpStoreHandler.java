/*
 * Parses replies for two store requests, chosen by the requestId given to onParse.
 * GET_STORE_DETAIL maps "datas" straight onto a StoreDetailBean set as the message object.
 * GET_GOODS_LIST walks the "goods" array inside "datas" and builds GoodsBean objects field by
 * field into the message list. For both, "code" is stored with setWhat, and a code other than 200
 * keeps the raw "datas" text as the message string. The failure and stop callbacks pass fixed
 * Chinese texts to T.ss or L.i.
 */
package com.tellerex.mall.handler;

import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.leo.base.util.L;
import com.leo.base.widget.T;
import com.tellerex.mall.bean.GoodsBean;
import com.tellerex.mall.bean.StoreDetailBean;
import com.tellerex.mall.common.MHandler;
import com.tellerex.mall.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺  处理器
 */
public class HttpStoreHandler extends MHandler {

    // 店铺详情
    public static final int GET_STORE_DETAIL = 0;

    //商品列表
    public static final int GET_GOODS_LIST = 1;

    public HttpStoreHandler(LActivity act) {
        super(act);
    }

    @Override
    protected void onNetWorkExc(int requestId) {
        T.ss("网络请求发现异常");
    }

    @Override
    public LMessage onParse(String json, int requestId) throws LLoginException, JSONException, Exception {
        return parseJson(json, requestId);
    }

    @Override
    protected void onParseExc(int requestId) {
        T.ss("数据解析发现异常");
    }

    @Override
    protected void onLoginError(int requestId) {
        T.ss("自动登录错误异常");
    }

    @Override
    protected void onLoginNone(int requestId) {
        T.ss("用户并未存有登录帐号异常");
    }

    @Override
    protected void onOtherExc(int requestId) {
        T.ss("其它异常");
    }

    @Override
    protected void onStop(int requestId) {
        L.i("线程停止");
    }

    private LMessage parseJson(String json, int requestId) throws JSONException, LLoginException {
        LMessage msg = new LMessage();
        JSONObject jsonObject = new JSONObject(json);
        // A missing or non-numeric "code" makes parseInt throw, so no message is returned for such
        // a reply.
        int code = Integer.parseInt(jsonObject.optString("code"));
        msg.setWhat(code);
        String datas = jsonObject.optString("datas");
        // A requestId other than 0 or 1 matches no case, so the message carries only the code.
        switch (requestId) {
            case GET_STORE_DETAIL:

                // Only a 200 reply is parsed into a bean; for example, a code of 500 stores
                // "datas" as text and skips the bean.
                if (code == 200) {
                    //解析商店的数据
                    StoreDetailBean bean = JsonUtils.fromJson(datas, StoreDetailBean.class);
                    msg.setObj(bean);
                } else {
                    msg.setStr(datas);
                }

                break;

            case GET_GOODS_LIST:

                if (code == 200) {
                    //解析列表的数据
                    JSONObject jsonobject = new JSONObject(datas);

                    // getJSONArray throws JSONException if "goods" is missing or not an array,
                    // which aborts the whole parse rather than returning an empty list.
                    JSONArray array = jsonobject.getJSONArray("goods");

                    List<GoodsBean> beans = new ArrayList<GoodsBean>();

                    // Each element becomes one GoodsBean in array order, so an empty "goods" array
                    // yields an empty list, not an error.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json1 = array.getJSONObject(i);
                        GoodsBean goodsBean = new GoodsBean();
                        // optString puts "" in any field the element lacks, so a partial item
                        // still produces a bean; only the keys listed here are copied and any
                        // other key is ignored.
                        goodsBean.alco = json1.optString("alco");
                        goodsBean.goods_id = json1.optString("goods_id");
                        goodsBean.goods_image = json1.optString("goods_image");
                        goodsBean.goods_image_url = json1.optString("goods_image_url");
                        goodsBean.goods_info = json1.optString("goods_info");
                        goodsBean.goods_marketprice = json1.optString("goods_marketprice");
                        goodsBean.goods_name = json1.optString("goods_name");
                        goodsBean.goods_points = json1.optString("goods_points");
                        goodsBean.goods_price = json1.optString("goods_price");
                        goodsBean.goods_salenum = json1.optString("goods_salenum");
                        goodsBean.goods_standard = json1.optString("goods_standard");
                        goodsBean.goods_stocks = json1.optString("goods_stocks");
                        goodsBean.sales_info = json1.optString("sales_info");
                        goodsBean.store_id = json1.optString("store_id");
                        goodsBean.store_name = json1.optString("store_name");
                        goodsBean.wine_capicity = json1.optString("wine_capicity");
                        goodsBean.wine_type = json1.optString("wine_type");
                        goodsBean.store_certificated = json1.optString("store_certificated");

                        beans.add(goodsBean);
                    }

                    // The goods go through setList, not setObj as the detail case uses, so callers
                    // must read them from the list slot.
                    msg.setList(beans);
                } else {
                    msg.setStr(datas);
                }
                break;
        }

        return msg;
    }
}
