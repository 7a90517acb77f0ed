/*
 * Parses home-page, sign, unread and cart responses for a fragment. parseJson reads code into what
 * and datas once up front; for code 200 the request id picks the shape. HOME_INFO unpacks a large
 * datas object into a string, a RollBean object and a keyed map, while the other ids return small
 * text or map results. Two fields remember the previous ad and icon JSON, so successive HOME_INFO
 * parses on the same handler can report whether those parts changed. The discount rules are also
 * written to the handler's own MApplication field.
 */
package com.tellerex.mall.handler;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.leo.base.activity.fragment.LFragment;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.leo.base.util.L;
import com.leo.base.widget.T;
import com.tellerex.mall.bean.AdBean;
import com.tellerex.mall.bean.ArticleBean;
import com.tellerex.mall.bean.BannerActiveBean;
import com.tellerex.mall.bean.IndexActBean;
import com.tellerex.mall.bean.IndexIconBean;
import com.tellerex.mall.bean.ManSongBean;
import com.tellerex.mall.bean.OrderBean;
import com.tellerex.mall.common.MHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.uiModify.response.bean.BootBean;
import com.tellerex.mall.uiModify.response.bean.RollBean;
import com.tellerex.mall.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页信息下载处理器
 */
public class HttpIndexHandler extends MHandler {

    /**
     * HOME_INFO, SIGN, ADD_CART, CART_NUM and NOT_READ are the ids parseJson handles; any other id
     * gets only the code.
     */
    public static final int HOME_INFO = 0;
    public static final int SIGN = 222;


    public static final int ADD_CART = 333;

    public static final int CART_NUM = 444;
    public static final int NOT_READ = 1111;
    /**
     * Raw index_ico_arr and ad text from the last HOME_INFO parse, compared against the next one;
     * they start empty and live as long as the handler.
     */
    private String lasticons="";
    private String lastads="";
    private MApplication m= new MApplication();




    public HttpIndexHandler(LFragment fragment) {
        super(fragment);
    }




    @Override
    public LMessage onParse(String json, int requestId) throws LLoginException, JSONException, Exception {
        return parseJson(json, requestId);
    }

    private LMessage parseJson(String json, int requestId) throws JSONException, LLoginException {
        LMessage msg = new LMessage();
         JSONObject response = new JSONObject(json);



        // A missing or non-numeric code makes Integer.parseInt throw, so nothing is returned for
        // such a body.
        int code = Integer.parseInt(response.optString("code"));
        msg.setWhat(code);
        String datas= response.optString("datas");
        if (code == 200) {
            switch (requestId) {
                case HOME_INFO:
                    // Throws JSONException if datas is not a JSON object; fields read from it
                    // default to empty strings through optString.
                    JSONObject data  = new JSONObject(datas);
                    String hotSearch= data.optString("hot_search");
                    // hot_search travels in the message string; the roll goods bean goes in obj
                    // and everything else goes in the map built below.
                    msg.setStr(hotSearch);


                    /**
                     * 推荐商品信息,热门商品
                     */
                    String recommends = data.optString("recommend");

                    // recommend, roll_goods_arr, boot_arr, ad and b2c_index_banner_arr are
                    // converted without an emptiness check. article, activty, mansong_rule,
                    // banner_active and index_ico_arr are checked, and keep an empty list or a new
                    // bean when blank.
                    List<OrderBean> hotOrderList = JsonUtils.fromJson(recommends, new TypeToken<List<OrderBean>>(){});

                    String roll_goods_arr = data.optString("roll_goods_arr");
                    RollBean bean= JsonUtils.fromJson(roll_goods_arr, RollBean.class);


                    String boot_arr = data.optString("boot_arr");
                    BootBean bootbean= JsonUtils.fromJson(boot_arr, BootBean.class);



                    /**
                     * 首页广告信息
                     */
                    String ads= data.optString("ad");
                    String  is_need_refresh = "0";


                    // The flag is 1 when this ad text equals the previous parse's; otherwise it is
                    // 0 and the new text is remembered. Example: identical ad JSON on two
                    // consecutive calls gives 0 then 1, and a third call with new ads gives 0
                    // again.
                    if(ads.equals(lastads))
                        is_need_refresh = "1";
                    else
                        lastads = ads;
                    String discount_on_off= data.optString("discount_on_off");

                    List<AdBean> adsList = JsonUtils.fromJson(ads, new TypeToken<List<AdBean>>(){});

                    String b2c_index_banner_arr= data.optString("b2c_index_banner_arr");
                    List<IndexIconBean> banner = JsonUtils.fromJson(b2c_index_banner_arr, new TypeToken<List<IndexIconBean>>(){});

                    String article = data.optString("article");
                    Map<String, Object> map = new HashMap<>();
                    List<ArticleBean> articleList = new ArrayList<>();
                    if(!TextUtils.isEmpty(article)) {
                        articleList = JsonUtils.fromJson(article, new TypeToken<List<ArticleBean>>() {
                        });
                    }
                    String activty = data.optString("activty");
                    List<IndexActBean> actList = new ArrayList<>();
                    if(!TextUtils.isEmpty(activty)) {
                        actList = JsonUtils.fromJson(activty, new TypeToken<List<IndexActBean>>() {
                        });
                    }
                    String mansong = data.optString("mansong_rule");
                    List<ManSongBean> msr = new ArrayList<>();
                    if(!TextUtils.isEmpty(mansong)){
                        msr = JsonUtils.fromJson(mansong, new TypeToken<List<ManSongBean>>(){});
                         // Parsed rules are stored on the handler's MApplication instance only
                         // when mansong_rule is non-blank; a blank value leaves whatever was
                         // stored before.
                         m.setMsr(msr);

                    }
                    BannerActiveBean bab = new BannerActiveBean();
                    String banner_active = data.optString("banner_active");
                    if(!TextUtils.isEmpty(banner_active)){
                         bab = JsonUtils.fromJson(banner_active, BannerActiveBean.class);

                    }

                    String index_ico_on_off = data.optString("index_ico_on_off");
                    String is_index_icon_refresh = "0";
                    String icons = data.optString("index_ico_arr");
                    // Same change check as for ads, applied to index_ico_arr and published as
                    // is_index_icon_refresh.
                    if(icons.equals(lasticons))
                        is_index_icon_refresh = "1";
                    else
                        lasticons = icons;
                    List<IndexIconBean> iconList = new ArrayList<>();
                    if(!TextUtils.isEmpty(icons)){
                        iconList = JsonUtils.fromJson(icons, new TypeToken<List<IndexIconBean>>(){});
                    }


                    String popup = data.optString("popup");
                    String discount = data.optString("discount");
                    String cart_sum = data.optString("cart_sum");
                    String member_point = data.optString("member_point");
                    String site_phone = data.optString("site_phone");
                    String sign = data.optString("sign");
                    String sign_last_time = data.optString("sign_last_time");
                    String index_active1 = data.optString("index_active1");
                    String index_active2 = data.optString("index_active2");
                    String saleman_on_off = data.optString("saleman_on_off");
                    String saleman = data.optString("saleman");
                    // Map keys do not always match the JSON keys: the ad refresh flag is under
                    // is_need_refresh_viewpager, activty under act, b2c_index_banner_arr under
                    // banner, index_ico_arr under iconlist and boot_arr under bootbean.
                    map.put("ad", adsList);
                    map.put("is_need_refresh_viewpager",is_need_refresh);
                    map.put("sign",sign);
                    map.put("sign_last_time",sign_last_time);
                    map.put("recommend", hotOrderList);
                    map.put("notrecive",data.optString("notrecive"));
                    map.put("article",articleList);
                    map.put("bootbean",bootbean);
                    map.put("act", actList);
                    map.put("discount",discount);
                    map.put("popup",popup);
                    map.put("discount_on_off",discount_on_off);
                    map.put("site_phone",site_phone);
                    map.put("member_point",member_point);
                    map.put("cart_sum",cart_sum);
                    map.put("index_active1",index_active1);
                    map.put("index_active2",index_active2);
                    map.put("banner",banner);
                    map.put("banner_active",bab);
                    // opt returns the raw value, so pay_name may be a string, a number, a nested
                    // JSON value or null rather than text.
                    map.put("pay_name",data.opt("pay_name"));
                    map.put("blank_note_on_off",data.optString("blank_note_on_off"));
                    map.put("iconlist",iconList);
                    map.put("index_ico_on_off",index_ico_on_off);
                    map.put("is_index_icon_refresh",is_index_icon_refresh);
                    map.put("saleman_on_off",saleman_on_off);
                    map.put("saleman",saleman);
                    msg.setObj(bean);
                    msg.setMap(map);
                    break;

                case SIGN:

                    msg.setStr(datas);
                    break;

                case NOT_READ:

                    // datas must be a JSON array. An empty array breaks out with no map set;
                    // otherwise only the first element's count and store_id are read.
                    JSONArray dataarray = new JSONArray(datas);
                    if (dataarray.length() == 0)
                        break;
                    JSONObject dataObj = dataarray.getJSONObject(0);
                    String count=dataObj.optString("count");
                    String store_id=dataObj.optString("store_id");
                    Map maps = new HashMap();
                    maps.put("count",count);
                    maps.put("store_id",store_id);

                    msg.setMap(maps);
                    break;
                case ADD_CART:

                    msg.setStr(datas);
                    break;
                case CART_NUM:
                    JSONObject cartData = new JSONObject(datas);
                    // getString, unlike the optString reads elsewhere, throws JSONException when
                    // cart_num is absent.
                    String cart_num = cartData.getString("cart_num");
                    msg.setStr(cart_num);
                    break;

            }
        } else {
            // This is the same value as datas read above; on failure only what and this text are
            // set.
            msg.setStr(response.optString("datas"));
        }

        return msg;
    }

    /**
     * Each hook ignores requestId and passes a fixed message to T.ss or L.i.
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
    protected void onStop(int requestId) {
        T.ss("其它异常");
    }
    @Override
    protected void onOtherExc(int requestId) {
        L.i("线程停止");
    }
}
