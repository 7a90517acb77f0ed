/*
 * Parses goods-detail responses: onParse passes the response text and request id to parseJson,
 * which reads the top-level code into the message's what field. Only for code 200 does the request
 * id constant decide the shape of the rest. Non-200 responses carry only the datas text as the
 * message string, whatever the id. The remaining overrides each hand a fixed message to T.ss or
 * L.i and keep no state.
 */
package com.tellerex.mall.handler;

import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.leo.base.util.L;
import com.leo.base.widget.T;
import com.tellerex.mall.bean.GoodsBean;
import com.tellerex.mall.bean.UnionGiftBean;
import com.tellerex.mall.common.MHandler;
import com.tellerex.mall.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGoodsDetailHandler extends MHandler {
    public static final int GET_GOODS_DETAIL = 0;


    public static final int BUY_GOODS_DETAIL = 1;

    public static final int ADD_CART_GOODS_DETAIL = 2;

    public static final int ADD_FAVORITES_GOODS_DETAIL = 3;

    public static final int DEL_FAVORITES_FAVO = 4;

    public static final int BUY_GOODS_DETAIL_ONLINE = 5;
    public static final int REQUEST_GET_UNUSED_GIFT = 6;


    public HttpGoodsDetailHandler(LActivity activity) {
        super(activity);
    }

    @Override
    public LMessage onParse(String json, int requestId) throws LLoginException, JSONException, Exception {
        return parseJson(json, requestId);
    }

    /**
     * Throws instead of returning when the body is not a JSON object or code is missing or
     * non-numeric: optString gives an empty string for an absent key, and Integer.parseInt rejects
     * it with NumberFormatException.
     */
    private LMessage parseJson(String json, int requestId) throws JSONException, LLoginException {
        LMessage msg = new LMessage();
        GoodsBean goodsBean;
        JSONObject json_datas;
        JSONObject response = new JSONObject(json);

        int code = Integer.parseInt(response.optString("code"));
        msg.setWhat(code);
        if (code == 200) {
            switch (requestId) {
                case GET_GOODS_DETAIL:
                    String datas = response.optString("datas");
                    // datas is itself parsed as an object, so a datas value that is not a JSON
                    // object makes this throw JSONException; the goods entry inside it becomes a
                    // GoodsBean as the message object.
                    json_datas = new JSONObject(datas);
                     String goods = json_datas.optString("goods");
                     goodsBean = JsonUtils.fromJson(goods, GoodsBean.class);
                     msg.setObj(goodsBean);

                    break;
                case REQUEST_GET_UNUSED_GIFT:
                    datas = response.optString("datas");
                    UnionGiftBean ugb = JsonUtils.fromJson(datas, UnionGiftBean.class);
                    List<UnionGiftBean.PacketInfo> list=new ArrayList<UnionGiftBean.PacketInfo>();
                    // A null bean still yields an empty list, never a null one. An absent normal
                    // or directed group, or gift_list, is skipped.
                    if(ugb!= null){
                        boolean hasNormal = ugb.normal != null && ugb.normal.gift_list != null;
                        boolean hasDirected = ugb.directed != null && ugb.directed.gift_list != null;
                        // Every gift starts unselected in the returned list, whatever the server
                        // sent for hasSelect.
                        for(int i=0;hasNormal && i<ugb.normal.gift_list.size();i++){
                            ugb.normal.gift_list.get(i).hasSelect=false;
                        }
                        for(int i=0;hasDirected && i<ugb.directed.gift_list.size();i++){
                            ugb.directed.gift_list.get(i).hasSelect=false;
                        }
                        // Directed gifts come first: with 2 directed and 3 normal gifts the list
                        // holds 5, with the directed ones at positions 0 and 1.
                        if(hasDirected) list.addAll(ugb.directed.gift_list);
                        if(hasNormal) list.addAll(ugb.normal.gift_list);
                    }
                    msg.setList(list );
                    break;
                // Buy, add-to-cart, add-favorites and delete-favorite results are passed on
                // unparsed as the datas text.
                case BUY_GOODS_DETAIL:

                    String buy_goods_detail =  response.optString("datas");
                    msg.setStr(buy_goods_detail);
                    break;
                case ADD_CART_GOODS_DETAIL:
                    String add_cart_goods_detail =  response.optString("datas");
                    msg.setStr(add_cart_goods_detail);
                    break;
                case ADD_FAVORITES_GOODS_DETAIL:
                    String add_favorites_goods_detail =  response.optString("datas");
                    msg.setStr(add_favorites_goods_detail);
                    break;
                case DEL_FAVORITES_FAVO:
                    String str =  response.optString("datas");
                    msg.setStr(str);
                    break;
                case BUY_GOODS_DETAIL_ONLINE:
                    // The payment fields are read from the top level of the response, beside datas
                    // rather than inside it; each missing one becomes an empty string in the map.
                    Map<String,String> maps= new HashMap<String,String>();
                    msg.setStr( response.optString("datas"));
                    maps.put("pay_sn",  response.optString("pay_sn"));
                    maps.put("goods_title",  response.optString("goods_title"));
                    maps.put("goods_detail",  response.optString("goods_detail"));
                    maps.put("order_amount",  response.optString("order_amount"));
                    msg.setMap(maps);
                    break;
                // A literal request id with no named constant; it also returns datas as text,
                // while any other unlisted id leaves only the code set.
                case 333:
                    msg.setStr(response.optString("datas"));
                    break;


            }
        } else {
            // For any non-200 code, whatever the request id, only what and the datas text are set.
            msg.setStr( response.optString("datas"));
        }

        return msg;
    }

    /**
     * Each hook below ignores requestId and passes a fixed message string.
     */
    @Override
    protected void onNetWorkExc(int requestId) {
        T.ss("网络请求发现异常");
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
}
