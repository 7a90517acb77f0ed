/*
 * Drives a home screen: a pull-to-refresh list whose header holds an ad pager, eight category
 * tiles, activity and banner images, a rotating notice switcher and a horizontal goods strip. Each
 * onResume, pull refresh or refresh() call sends three requests through HttpIndexHandler (home
 * info, unread messages, cart count), and every reply lands in onResultHandler, which refills the
 * shared lists, redraws the views and saves several values to shared preferences. Clicks go
 * through onClick and progress, which turn server-sent codes into Intents for other screens, with
 * fixed fallbacks when server icons are off. Three Handlers link the parts: clickHandler for
 * ad-page taps, mHandler for add-to-cart actions from the hot goods adapter, and timehandler for
 * the sign request when a countdown ends. initView and initData must run before the first reply,
 * since the reply path writes to their views, preferences and loader.
 */
package com.tellerex.mall.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.fragment.LFragment;
import com.leo.base.application.LApplication;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.AdBean;
import com.tellerex.mall.bean.ArticleBean;
import com.tellerex.mall.bean.BannerActiveBean;
import com.tellerex.mall.bean.IndexActBean;
import com.tellerex.mall.bean.IndexIconBean;
import com.tellerex.mall.bean.NoticeBean;
import com.tellerex.mall.bean.OrderBean;
import com.tellerex.mall.bean.PopupBean;
import com.tellerex.mall.handler.HttpIndexHandler;
import com.tellerex.mall.handler.ViewPagerImageHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.activity.BrandTypeActivity;
import com.tellerex.mall.ui.activity.ChartListActivity;
import com.tellerex.mall.ui.activity.FavoritesActivity;
import com.tellerex.mall.ui.activity.FindActivity;
import com.tellerex.mall.ui.activity.GiftRecordActivity;
import com.tellerex.mall.ui.activity.GoodsDetailActivity;
import com.tellerex.mall.ui.activity.IFlyActivity;
import com.tellerex.mall.ui.activity.LimitedPromotionActivity;
import com.tellerex.mall.ui.activity.LotteryActivity;
import com.tellerex.mall.ui.activity.MainActivity;
import com.tellerex.mall.ui.activity.MyPointActivity;
import com.tellerex.mall.ui.activity.NewOrderActivity;
import com.tellerex.mall.ui.activity.NoticeDetailActivity;
import com.tellerex.mall.ui.activity.SearchGoodActivity;
import com.tellerex.mall.ui.activity.WechatIntroduceActivity;
import com.tellerex.mall.ui.activity.WhiteBannerActivity;
import com.tellerex.mall.ui.adapter.HotGoodListAdapter;
import com.tellerex.mall.ui.adapter.MyViewPagerAdapter;
import com.tellerex.mall.ui.custom.MyGridView;
import com.tellerex.mall.ui.custom.XListView.XListView;
import com.tellerex.mall.uiModify.activity.ModifyClassifyListActivity;
import com.tellerex.mall.uiModify.activity.ModifyCrazyActivity;
import com.tellerex.mall.uiModify.activity.ModifyGoodsDetailActivity;
import com.tellerex.mall.uiModify.activity.ModifyGoodsListActivity;
import com.tellerex.mall.uiModify.adapter.RollListAdapter;
import com.tellerex.mall.uiModify.advtextswitcher.AdvTextSwitcher;
import com.tellerex.mall.uiModify.advtextswitcher.Switcher;
import com.tellerex.mall.uiModify.response.bean.BootBean;
import com.tellerex.mall.uiModify.response.bean.RollBean;
import com.tellerex.mall.uiModify.util.FileCache;
import com.tellerex.mall.uiModify.util.RecyclerItemClickListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.zbar.android.CameraTest.CameraTestActivity;

/**
 * One fragment instance serves as the list's refresh, item-click and scroll listener and as the
 * click listener for every header and title view, so all user input on this screen reaches the
 * methods below; initView registers these roles.
 */
public class IndexFragment extends LFragment implements XListView.IXListViewListener,
        View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener{

    /**
     * Inflated once in initView and added to the hot goods list as a header; the ad pager and its
     * dot row are looked up inside this view rather than through the activity.
     */
    private View mListHeaderView;
    public ViewPager mViewPager;
    private LinearLayout mViewDotLayout;
    /**
     * Dot currently drawn as selected; onPageSelected resets it to the normal drawable before
     * marking the new one, so only one dot shows as selected at a time.
     */
    private ImageView mCurSelectedImgView;

    /**
     * Dialog built by showConfDialog; both button listeners dismiss this same field, so a newer
     * dialog replaces the reference the older buttons use.
     */
    private Dialog dialog ;
    /**
     * Receives the auto-scroll messages with what 1, 2 and 4 that initViewPager and
     * MyOnPageChangeListener post; the fragment is handed over wrapped in a WeakReference.
     */
    public ViewPagerImageHandler handler = new ViewPagerImageHandler(new WeakReference<IndexFragment>(this));

    /**
     * Pager pages, one ImageView per AdBean, rebuilt on each initViewPager call; its size also
     * sets how many dots are drawn.
     */
    private List<View> mViews = new ArrayList<View>();
    private List<View> mNewViews = new ArrayList<View>();

    /**
     * Ad entries behind the pager; clickHandler indexes this list with the page position it
     * receives, so pages and entries are kept in the same order.
     */
    private List<AdBean> adList = new ArrayList<AdBean>();
    /**
     * Hot goods shown as list rows; onItemClick maps a row position back to this list with an
     * offset of two.
     */
    private List<OrderBean> mHotGoodList = new ArrayList<OrderBean>();
    private List<OrderBean> mPhoneGoodList = new ArrayList<OrderBean>();
    private List<ArticleBean> articleList = new ArrayList<ArticleBean>();//公告信息
    private List<IndexActBean> actList = new ArrayList<IndexActBean>();
    private List<PopupBean> popupList = new ArrayList<PopupBean>();
    private List<AdBean> notReadList = new ArrayList<AdBean>();//系统消息
    /**
     * Server-configured tiles; indices 0 to 7 drive, in order, the wine, grape, bear, more, earn,
     * credit, privious and find tiles, both in setdata for images and titles and in onClick for
     * navigation.
     */
    private List<IndexIconBean> iconList = new ArrayList<IndexIconBean>();//分类的list

    /**
     * Banner entries from the home payload; entry 0 feeds urltest and entry 1 feeds
     * indexNewSeckill, both for the picture and for the click.
     */
    private List<IndexIconBean> banner = new ArrayList<IndexIconBean>();

    /**
     * Set to 1 by showConfDialog, so the popup text that each home-info reply carries is shown at
     * most once per fragment instance.
     */
    private int showTime = 0;
    /**
     * Set to 1 when a sign countdown is considered, so later home-info replies start no further
     * timer in this fragment instance.
     */
    private int signTime = 0;
    private XListView mHotGoodListView;
    private ImageView scan_btn;
    private TextView inputInfo;
    private ImageView searchBtn;
    private ImageView ifly_btn;
    private ImageView cardBtn;
    private ImageView urltest;
    private ImageView indexHtml;

    private ImageView indexNewSeckill;

    private LinearLayout wine;//白酒
    private LinearLayout grape;//葡萄酒
    private LinearLayout bear;//啤酒
    private LinearLayout more;//更多饮料
    private LinearLayout earn;//最新上架
    private LinearLayout credit;//抽奖
    private LinearLayout privious;//收藏
    private LinearLayout find;//帮我找货

    private LinearLayout act_layout;//活动的layout

    //分类对应图片
    private ImageView wineImage;
    private ImageView grapeImage;
    private ImageView bearImage;
    private ImageView moreImage;
    private ImageView earnImage;
    private ImageView creditImage;
    private ImageView priviousImage;
    private ImageView findImage;

    private TextView cart_num_flag;
    private ImageView indexAct;
    private ImageView indexAct2;
    private ImageView indexAct3;

    //分类对应文字
    private TextView wineTxt;
    private TextView grapeTxt;
    private TextView bearTxt;
    private TextView moreTxt;
    private TextView earnTxt;
    private TextView creditTxt;
    private TextView priviousTxt;
    private TextView findTxt;
    private TextView hot_more;
    /**
     * Hot search text from the last home-info reply; passed as expand_type to the search, voice
     * search and scanner screens.
     */
    private String hotSearch;
    private HttpIndexHandler httpIndexHandler;
    private Context mcontext;
    private MyGridView indexGuide;

    /**
     * Shared preferences: login_key is read for every request, and several values from the home
     * reply are written here.
     */
    private LSharePreference sp;
    private ImageLoader imageLoader;
    private HotGoodListAdapter mHotGoodListAdapter;
    /**
     * Created once by the first initSwitcher call and stopped in onDestroy.
     */
    private Switcher switcher;
    private LinearLayout textSwitcher_layout;
    private AdvTextSwitcher indexSwitcher;
    /**
     * Last cart count string from a CART_NUM reply; "0" hides the badge.
     */
    private String cart_sum="";
    /**
     * Quantity of the last cart_add request sent from mHandler.
     */
    private String buyCount="";

    private TextView roll_text;
    private RollListAdapter rollListAdapter;
    private String ac_title;
    /**
     * Link and title for indexHtml, both taken from the banner_active entry; the click appends the
     * login key and client type to the link.
     */
    private String html_url="";
    /**
     * Switch read from each home-info reply; only "1" lets tile clicks follow iconList instead of
     * their fixed fallbacks.
     */
    private String index_ico_on_off;

    private RecyclerView phoneGoods;// 手机专享

    private LinearLayout phoneGoodsLyt;//手机专享layout

    private LinearLayout input_info_layout;//搜索栏layout

    private RelativeLayout index_title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container; view lookups happen later in initView,
        // through the host activity.
        return inflater.inflate(R.layout.fragment_index, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initView runs first so the views exist before any reply; initData then creates the
        // request handler, preferences and image loader that reqData needs, and onResume, which
        // calls reqData, comes after this method in the fragment lifecycle.
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        mcontext=mActivity;
    }

    @Override
    public void onResume() {
        // Every return to this screen reloads home info, unread messages and cart count.
        super.onResume();
        reqData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // switcher exists only after initSwitcher has run with articles, so it can still be null
        // here.
        if (switcher != null) {
            switcher.stop();
        }
    }


    private void initData() {
        // The handler is given this fragment; replies are handled in onResultHandler, keyed by the
        // request ids passed to request().
        httpIndexHandler = new HttpIndexHandler(this);
        sp =LSharePreference.getInstance(mActivity);
        imageLoader = LApplication.getInstance().getImageLoader();
    }

    /**
     * Sends the three requests that fill the screen; each reply is handled separately in
     * onResultHandler.
     */
    private void reqData() {
        // One progress dialog covers all three requests; onResultHandler dismisses it on the first
        // reply of any kind.
        showProgressDialog("");
        Map<String, String> params = new HashMap<String, String>();
        // All three requests share this params map, which holds only the login key.
        params.put("key", sp.getString("login_key"));
        httpIndexHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()
                + "index.php?act=home&op=homeinfo", params), HttpIndexHandler.HOME_INFO);

        //消息
        httpIndexHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()
                + "index.php?act=talk_msg&op=get_notread", params),HttpIndexHandler.NOT_READ);

        httpIndexHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()
                + "index.php?act=home&op=cart_num", params), HttpIndexHandler.CART_NUM);
    }
    /**
     * Receives taps on ad pages from MyViewPagerAdapter; only what 0 is acted on, with arg1 as the
     * index into adList. The statistics event is logged for every message, before that check.
     */
    private Handler clickHandler = new Handler(){
        public void handleMessage(Message msg) {
            StatService.onEvent(mActivity.getApplicationContext(), "sygdtp", "首页滚动图片",1);
            if(msg.what==0){
                int position = msg.arg1;

                AdBean bean = adList.get(position);
                // bean.type is parsed as an int: 0 opens goods detail, 1 opens weblink, 4 opens a
                // notice, any other number does nothing, and a non-numeric type throws
                // NumberFormatException.
                switch (Integer.parseInt(bean.type)) {
                    case 0:
                        // Type 0 with an empty productid opens nothing.
                        if (!TextUtils.isEmpty(bean.productid)) {
                            Intent intent = new Intent(mActivity, GoodsDetailActivity.class);
                            intent.putExtra("goods_id", bean.productid);
                            intent.putExtra("title", bean.title);
                            startActivity(intent);
                        }
                        break;
                    case 1:
                        // The link is handed to an external viewer through ACTION_VIEW rather than
                        // opened inside this app.
                        Uri uri = Uri.parse(bean.weblink);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                        break;
                    case 4:
                        if (!TextUtils.isEmpty(bean.noticeid)) {
                            Intent notice_intent = new Intent(mActivity, NoticeDetailActivity.class);
                            Bundle bundle = new Bundle();
                            // NoticeDetailActivity here receives a Serializable NoticeBean
                            // carrying only notice_id, whereas progress case 12 and the notice
                            // switcher pass notice_id as a plain string extra.
                            NoticeBean notice_bean = new NoticeBean();
                            notice_bean.notice_id = bean.noticeid;
                            notice_intent.putExtra("title", bean.title);
                            bundle.putSerializable("notice_bean", notice_bean);
                            notice_intent.putExtras(bundle);
                            startActivity(notice_intent);
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    };
    /**
     * Sends the sign request when the countdown started in onResultHandler finishes and posts what
     * 9; its reply comes back to onResultHandler as HttpIndexHandler.SIGN.
     */
    private Handler timehandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if(msg.what==9){//定时任务返回的消息

                Map<String, String> params = new HashMap<String, String>();
                params.put("key", sp.getString("login_key"));
                httpIndexHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()
                        + "index.php?act=home&op=sign", params), HttpIndexHandler.SIGN);
            }
        };
    };
    /**
     * Copies server tile icons and titles onto the eight tiles by index; with three entries, for
     * example, only wine, grape and bear change and the other tiles keep what they showed before.
     * A null or empty list returns without touching any tile.
     */
    private void setdata(){
        if(iconList==null||iconList.size()==0){
            return;
        }
        imageLoader.displayImage(iconList.get(0).ico_url, wineImage);
        if(iconList.size()>1) imageLoader.displayImage(iconList.get(1).ico_url, grapeImage);
        if(iconList.size()>2) imageLoader.displayImage(iconList.get(2).ico_url,bearImage);
        if(iconList.size()>3) imageLoader.displayImage(iconList.get(3).ico_url, moreImage);
        if(iconList.size()>4) imageLoader.displayImage(iconList.get(4).ico_url, earnImage);
        if(iconList.size()>5) imageLoader.displayImage(iconList.get(5).ico_url, creditImage);
        // Index 7 is handled before 6; the order has no effect because each line writes a
        // different view.
        if(iconList.size()>7) imageLoader.displayImage(iconList.get(7).ico_url, findImage);
        if(iconList.size()>6) imageLoader.displayImage(iconList.get(6).ico_url, priviousImage);

        // Title 0 needs no size check because the early return guarantees at least one entry.
        wineTxt.setText(iconList.get(0).title);
        if(iconList.size()>1) grapeTxt.setText(iconList.get(1).title);
        if(iconList.size()>2) bearTxt.setText(iconList.get(2).title);
        if(iconList.size()>3) moreTxt.setText(iconList.get(3).title);
        if(iconList.size()>4) earnTxt.setText(iconList.get(4).title);
        if(iconList.size()>5) creditTxt.setText(iconList.get(5).title);
        if(iconList.size()>7) findTxt.setText(iconList.get(7).title);
        if(iconList.size()>6) priviousTxt.setText(iconList.get(6).title);
    }
    private Button cancelBtn;
    private Button confirmBtn;
    private TextView confirmText;
    /**
     * Builds a new dialog on every call and stores it in the dialog field; the shown text is the
     * popup string from the home payload.
     */
    public void showConfDialog(String notr) {
        // Marking before showing means later home-info replies skip the popup whichever button is
        // pressed.
        showTime = 1;
        dialog = new Dialog(mActivity, R.style.CancelDialog);
        dialog.setContentView(R.layout.show_confirm_dialog);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Width is screen width minus 100 px, e.g. 1080 - 100 = 980 on a 1080 px wide screen;
        // height wraps the content.
        lp.width = width - 100;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        // Touches outside don't close it, so only the two buttons dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        confirmText = (TextView) dialog.findViewById(R.id.confirm_dialog_text);
        cancelBtn = (Button) dialog.findViewById(R.id.dialog_confirm_nagetive_button);
        confirmBtn = (Button) dialog.findViewById(R.id.dialog_confirm_positive_button);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                Intent intent = new Intent();
                // Confirm opens the order list with type "recieve", the same value progress case 7
                // sends for order_type "30".
                intent.setClass(mcontext, NewOrderActivity.class);
                intent.putExtra("type", "recieve");
                mcontext.startActivity(intent);
            }
        });
        confirmText.setText(notr);
    }
    /**
     * The adapter is created on the first reply and reused afterwards, with later replies pushing
     * the new list into it and redrawing; mHandler is handed to the adapter so its add-to-cart
     * actions reach mHandler.
     */
    private void setGoodData(List<OrderBean> data) {
        if(mHotGoodListAdapter==null){
            mHotGoodListAdapter = new HotGoodListAdapter(mActivity, data,mHandler);
            mHotGoodListView.setAdapter(mHotGoodListAdapter);
        }else{
            mHotGoodListAdapter.getAdapter().setList(data);
            mHotGoodListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each strip item is given a quarter of the screen width, e.g. 1080 / 4 = 270 px; like
     * setGoodData, the adapter is created once and refilled on later replies.
     */
    private void setRollData(List<OrderBean> data){
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        if(rollListAdapter==null){
            rollListAdapter = new RollListAdapter(mActivity, data,width/4);
            phoneGoods.setAdapter(rollListAdapter);
        }else{
            rollListAdapter.getAdapter().setList(data);
            rollListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up the list, header and title views through the host activity and registers this
     * fragment as their listener; it must run before any reply, since onResultHandler writes to
     * these fields without null checks.
     */
    private void initView() {
        index_title = (RelativeLayout) mActivity.findViewById(R.id.index_title);
        mHotGoodListView = (XListView) mActivity.findViewById(R.id.hot_goods_list);
        mHotGoodListView.setOnScrollListener(this);
        // Pull-to-refresh is on and load-more is off, so onLoadMore stays empty and every reload
        // goes through onRefresh.
        mHotGoodListView.setPullLoadEnable(false);
        mHotGoodListView.setPullRefreshEnable(true);
        mHotGoodListView.setOnItemClickListener(this);
        mHotGoodListView.setXListViewListener(this);
        LayoutInflater lif = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the list as parent but without attaching, so the list's layout params
        // apply; addHeaderView then places it above the rows.
        mListHeaderView = lif.inflate(R.layout.home_listview_header, mHotGoodListView, false);
        mHotGoodListView.addHeaderView(mListHeaderView);

        inputInfo = (TextView) mActivity.findViewById(R.id.input_info);
        inputInfo.setOnClickListener(this);
        scan_btn = (ImageView) mActivity.findViewById(R.id.scan_btn);
        scan_btn.setOnClickListener(this);
        indexHtml = (ImageView) mActivity.findViewById(R.id.index_html);
        indexHtml.setOnClickListener(this);

        indexNewSeckill = (ImageView) mActivity.findViewById(R.id.index_new_seckill);
        indexNewSeckill.setOnClickListener(this);

        searchBtn = (ImageView) mActivity.findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(this);
        ifly_btn = (ImageView) mActivity.findViewById(R.id.ifly_btn);
        ifly_btn.setOnClickListener(this);
        cardBtn = (ImageView) mActivity.findViewById(R.id.card_btn);
        cardBtn.setOnClickListener(this);
        act_layout = (LinearLayout) mActivity.findViewById(R.id.act_layout);
        wine = (LinearLayout) mActivity.findViewById(R.id.wine);
        wine.setOnClickListener(this);
        grape = (LinearLayout) mActivity.findViewById(R.id.grape);
        grape.setOnClickListener(this);
        bear = (LinearLayout) mActivity.findViewById(R.id.bear);
        bear.setOnClickListener(this);
        more = (LinearLayout) mActivity.findViewById(R.id.more);
        more.setOnClickListener(this);
        earn = (LinearLayout) mActivity.findViewById(R.id.earn);
        earn.setOnClickListener(this);
        credit = (LinearLayout) mActivity.findViewById(R.id.credit);
        credit.setOnClickListener(this);
        privious = (LinearLayout) mActivity.findViewById(R.id.privious);
        privious.setOnClickListener(this);
        find = (LinearLayout) mActivity.findViewById(R.id.find);
        find.setOnClickListener(this);

        indexAct = (ImageView) mActivity.findViewById(R.id.index_act);
        indexAct.setOnClickListener(this);

        wineImage = (ImageView) mActivity.findViewById(R.id.wine_image);
        grapeImage = (ImageView) mActivity.findViewById(R.id.grape_image);
        bearImage = (ImageView) mActivity.findViewById(R.id.bear_image);
        moreImage = (ImageView) mActivity.findViewById(R.id.more_image);
        earnImage = (ImageView) mActivity.findViewById(R.id.earn_image);
        creditImage = (ImageView) mActivity.findViewById(R.id.credit_image);
        findImage = (ImageView) mActivity.findViewById(R.id.find_image);
        priviousImage = (ImageView) mActivity.findViewById(R.id.privious_image);

        indexSwitcher = (AdvTextSwitcher) mActivity.findViewById(R.id.index_text_switcher);

        wineTxt = (TextView) mActivity.findViewById(R.id.wine_txt);
        grapeTxt = (TextView) mActivity.findViewById(R.id.grape_txt);
        bearTxt = (TextView) mActivity.findViewById(R.id.beer_txt);
        moreTxt = (TextView) mActivity.findViewById(R.id.more_txt);
        earnTxt = (TextView) mActivity.findViewById(R.id.earn_txt);
        creditTxt = (TextView) mActivity.findViewById(R.id.credit_txt);
        findTxt = (TextView) mActivity.findViewById(R.id.find_txt);
        priviousTxt = (TextView) mActivity.findViewById(R.id.privious_txt);

        phoneGoodsLyt = (LinearLayout) mActivity.findViewById(R.id.roll_phone_goods_lyt);

        roll_text = (TextView)mActivity.findViewById(R.id.roll_text);
        roll_text.setOnClickListener(this);
        hot_more =   (TextView)mActivity.findViewById(R.id.hot_more);
        hot_more.setOnClickListener(this);
        phoneGoods=  (RecyclerView)mActivity.findViewById(R.id.roll_phone_goods);
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams params = phoneGoods.getLayoutParams();
        // Strip height is three eighths of the screen width, with the integer division done first:
        // 1080 gives 135 * 3 = 405 px and 1001 gives 125 * 3 = 375 px.
        params.height = width/8*3;
        phoneGoods.setLayoutParams(params);
        phoneGoods.setLayoutManager(new LinearLayoutManager(
                mcontext, LinearLayoutManager.HORIZONTAL, false));
        // A tap on a strip item opens ModifyGoodsDetailActivity for it, reading the item from
        // rollListAdapter, which setRollData creates on the first reply whose roll on_off is "1".
        phoneGoods.addOnItemTouchListener(new RecyclerItemClickListener(mcontext, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                OrderBean bean = (OrderBean) rollListAdapter.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.setClass(mActivity,ModifyGoodsDetailActivity.class);
                intent.putExtra("goods_id", bean.goods_id);
                startActivity(intent);
            }
        }));

        indexAct2 = (ImageView) mActivity.findViewById(R.id.index_act_crazy);
        indexAct2.setOnClickListener(this);
        indexAct3 = (ImageView) mActivity.findViewById(R.id.index_act_jj);
        indexAct3.setOnClickListener(this);

        cart_num_flag = (TextView) mActivity.findViewById(R.id.cart_num_flag);
        textSwitcher_layout = (LinearLayout) mActivity.findViewById(R.id.textSwitcher_layout);

        input_info_layout = (LinearLayout) mActivity.findViewById(R.id.input_info_layout);
        // No adapter yet; setGoodData attaches one when the first home-info reply arrives.
        mHotGoodListView.setAdapter(null);
        urltest = (ImageView) mActivity.findViewById(R.id.url_test);
        urltest.setOnClickListener(this);

    }


    /**
     * Rebuilds the ad pager from adList: one page per ad, one dot per page, a new adapter bound to
     * clickHandler and a first auto-scroll message. With an empty adList the existing pager is
     * left as it was.
     */
    protected void initViewPager() {
        mViewPager = (ViewPager) mListHeaderView.findViewById(R.id.home_adv_view_page);
        if (adList.size() != 0) {
            // Old pages and dots are dropped first so a repeated call doesn't stack pages.
            mViewPager.removeAllViews();
            mViews.clear();
            DisplayMetrics metric = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
            int densityDpi = metric.densityDpi;

            for (AdBean bean : adList) {

                // Image chosen by density: up to 160 dpi loads imgurl, anything higher loads
                // imgurl_480; e.g. 320 dpi falls into the last branch. The two upper branches load
                // the same field.
                if (densityDpi <= 160) {
                    mViews.add(createImageViewWithUrl(bean.imgurl));
                } else if (160 < densityDpi && densityDpi < 240) {
                    mViews.add(createImageViewWithUrl(bean.imgurl_480));
                } else if (240 <= densityDpi) {
                    mViews.add(createImageViewWithUrl(bean.imgurl_480));
                }
            }

            mViewDotLayout = (LinearLayout) mListHeaderView.findViewById(R.id.home_adv_page_dot_layout);
            mViewDotLayout.removeAllViews();

            // Each dot is a square of the dimen width plus 4 px with 4 px padding on every side,
            // so the drawable itself gets the dimen width minus 4 px.
            int width = (int) getResources().getDimension(R.dimen.home_adv_dot_width) + 4;
            for (int i = 0; i < mViews.size(); ++i) {
                ImageView imgView = new ImageView(mActivity);
                imgView.setLayoutParams(new LinearLayout.LayoutParams(width, width));
                imgView.setPadding(4, 4, 4, 4);
                imgView.setImageResource(R.drawable.icon_dot_nor);
                mViewDotLayout.addView(imgView);
            }

            MyViewPagerAdapter viewPagerAdapter = new MyViewPagerAdapter(mViews,clickHandler);
            mViewPager.setAdapter(viewPagerAdapter);
            mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
            // Page 0 is selected and the first what 1 message is queued for 5000 ms later;
            // setViewDotSelected(0) needs the dots added above.
            mViewPager.setCurrentItem(0);
            handler.sendEmptyMessageDelayed(1, 5000);
            setViewDotSelected(0);

        }
    }

    /**
     * Each page is as wide as the screen and fills the pager's height; adjustViewBounds keeps the
     * picture's aspect ratio within those bounds while the loader fills it asynchronously.
     */
    protected ImageView createImageViewWithUrl(final String fileUrl) {
        ImageView imageView = new ImageView(mActivity);
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        imageView.setLayoutParams(new android.view.ViewGroup.LayoutParams(width, -1));
        imageView.setAdjustViewBounds(true);
        imageLoader.displayImage(fileUrl, imageView);
        return imageView;
    }

    /**
     * Marks the dot at position as selected and remembers it; position must be below the dot
     * count, which onPageSelected keeps with a modulo.
     */
    protected void setViewDotSelected(int position) {
        ImageView imageView = (ImageView) mViewDotLayout.getChildAt(position);
        imageView.setImageResource(R.drawable.icon_dot_sel);
        mCurSelectedImgView = imageView;
    }

    @Override
    public void onClick(View v) {
        // One Intent is made up front and filled by the cases that start an activity directly; the
        // getJumpIntent and progress cases build their own.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.input_info:
                StatService.onEvent(mActivity.getApplicationContext(), "hotsearch", "首页搜索",1);
                getJumpIntent(SearchGoodActivity.class, hotSearch);
                break;
            case R.id.dialog_confirm_positive_button:
                dialog.dismiss();
                break;
            case R.id.scan_btn:
                StatService.onEvent(mActivity.getApplicationContext(), "scan_btn", "首页条形码扫描", 1);
                // The CAMERA permission is checked for the app's own package; without it a message
                // is shown instead of opening the scanner.
                boolean permission = (mActivity.getPackageManager().checkPermission("android.permission.CAMERA", "com.tellerex.mall") == PackageManager.PERMISSION_GRANTED);
                if (permission) {
                    getJumpIntent(CameraTestActivity.class, hotSearch);
                }else{
                    T.ss("请打开摄像头权限");
                }
                break;
            case R.id.card_btn:
                getJumpIntent(BrandTypeActivity.class,null);
                break;
            case R.id.search_btn:

                StatService.onEvent(mActivity.getApplicationContext(), "hotsearch", "首页搜索",1);
                getJumpIntent(SearchGoodActivity.class, hotSearch);
                break;
            case R.id.ifly_btn:
                StatService.onEvent(mActivity.getApplicationContext(), "iflysearch", "首页语音搜索", 1);
                getJumpIntent(IFlyActivity.class, hotSearch);
                break;
            case R.id.wine:
                StatService.onEvent(mActivity.getApplicationContext(), "indexwine", "首页白酒", 1);
                // A tile follows its server entry only when all three hold: iconList has an entry
                // at the tile's index, that entry's type is non-empty, and index_ico_on_off is
                // "1"; otherwise it opens a fixed target, here a goods list with a hard-coded
                // gc_id. The same test repeats for indices 1 to 7.
                if(iconList.size()>0 && !TextUtils.isEmpty(iconList.get(0).type) && "1".equals(index_ico_on_off)){
                    progress(iconList.get(0));
                }else{
                    intent.setClass(mActivity, ModifyGoodsListActivity.class);
                    intent.putExtra("gc_id", "34");
                    startActivity(intent);
                }

                break;
            case R.id.grape:
                StatService.onEvent(mActivity.getApplicationContext(), "indexpt", "首页葡萄酒", 1);
                if(iconList.size()>1 && !TextUtils.isEmpty(iconList.get(1).type)&& "1".equals(index_ico_on_off)){
                    progress(iconList.get(1));
                }else{
                intent.setClass(mActivity, ModifyGoodsListActivity.class);
                intent.putExtra("gc_id", "3");
                startActivity(intent);
                }
                break;
            case R.id.bear:
                StatService.onEvent(mActivity.getApplicationContext(), "indexbeer", "首页啤酒", 1);
                if(iconList.size()>2 && !TextUtils.isEmpty(iconList.get(2).type)&& "1".equals(index_ico_on_off)){
                    progress(iconList.get(2));
                }else{
                intent.setClass(mActivity, ModifyGoodsListActivity.class);
                intent.putExtra("gc_id", "4");
                startActivity(intent);
                }

                break;
            case R.id.more:
                StatService.onEvent(mActivity.getApplicationContext(), "indexdrink", "首页饮料", 1);
                if(iconList.size()>3 && !TextUtils.isEmpty(iconList.get(3).type)&& "1".equals(index_ico_on_off)){
                    progress(iconList.get(3));
                }else{
                intent.setClass(mActivity, ModifyGoodsListActivity.class);
                intent.putExtra("gc_id", "78");
                startActivity(intent);
                }
                break;
            case R.id.earn:
                StatService.onEvent(mActivity.getApplicationContext(), "indexearn", "首页上新", 1);
                if(iconList.size()>4 && !TextUtils.isEmpty(iconList.get(4).type)&& "1".equals(index_ico_on_off)){
                    progress(iconList.get(4));
                }else{
                // The fallback passes "1" as expand_type to the goods list.
                getJumpIntent(ModifyGoodsListActivity.class, "1");
                }
                break;
            case R.id.credit:
                StatService.onEvent(mActivity.getApplicationContext(), "indexlottery", "首页抽奖", 1);
                if(iconList.size()>5 && !TextUtils.isEmpty(iconList.get(5).type)&& "1".equals(index_ico_on_off)){
                    progress(iconList.get(5));
                }else{
                getJumpIntent(LotteryActivity.class, null);
                }
                break;
            case R.id.privious:
                StatService.onEvent(mActivity.getApplicationContext(), "indexfavo", "首页收藏", 1);
                if(iconList.size()>6 && !TextUtils.isEmpty(iconList.get(6).type)&& "1".equals(index_ico_on_off)){
                    progress(iconList.get(6));
                }else{
                getJumpIntent(FavoritesActivity.class, null);
                }

                break;

            case R.id.find:
                StatService.onEvent(mActivity.getApplicationContext(), "findmore", "首页帮我找货", 1);
                if(iconList.size()>7 && !TextUtils.isEmpty(iconList.get(7).type)&& "1".equals(index_ico_on_off)){
                    progress(iconList.get(7));
                }else{
                getJumpIntent(FindActivity.class, null);
                }
                break;
            case R.id.index_new_seckill:

                // Banner entry 1 backs this image; onResultHandler hides the image unless banner
                // has two or more entries.
                if(banner.size()>1){
                    progress(banner.get(1));

                }


                break;
            case R.id.index_html:
                Intent htmlintent = new Intent();
                // The login key and client type are appended with "&", which assumes html_url
                // already carries a query part.
                htmlintent.putExtra("url",html_url+"&token="+sp.getString("login_key")+"&client_type=android");
                htmlintent.putExtra("ac_title", ac_title);
                htmlintent.setClass(mActivity,WechatIntroduceActivity.class);
                startActivity(htmlintent);
                break;

            case R.id.roll_text:
                intent.setClass(mActivity, ModifyGoodsListActivity.class);
                intent.putExtra("type", "index_roll");
                intent.putExtra("title", "手机专享");
                startActivity(intent);
                break;
            case R.id.index_act:
                // Activity entry 0 backs this image; a type of "seckill" opens
                // ModifyCrazyActivity, any other type a goods list, and type and title travel as
                // extras.
                if("seckill".equals(actList.get(0).type)){
                    intent.setClass(mActivity, ModifyCrazyActivity.class);
                }else {
                    intent.setClass(mActivity, ModifyGoodsListActivity.class);

                }

                intent.putExtra("type", actList.get(0).type);
                intent.putExtra("title", actList.get(0).title);
                startActivity(intent);
                break;

            case R.id.index_act_crazy:
                // Does nothing when fewer than two activities were sent.
                if(actList.size()<=1) break;
                if("seckill".equals(actList.get(1).type)){
                    intent.setClass(mActivity, ModifyCrazyActivity.class);
                }else {
                    intent.setClass(mActivity, ModifyGoodsListActivity.class);
                }

                intent.putExtra("type", actList.get(1).type);
                intent.putExtra("title", actList.get(1).title);
                // The statistics event is picked by matching the activity title text exactly;
                // other titles log nothing.
                if("限时折扣".equals(actList.get(1).title)){
                    StatService.onEvent(mActivity.getApplicationContext(), "syxs", "首页限时折扣", 1);
                }else if("推荐新品".equals(actList.get(1).title)){
                    StatService.onEvent(mActivity.getApplicationContext(), "syxptj", "首页新品推荐", 1);
                }
                startActivity(intent);
                break;
            case R.id.index_act_jj:
                if(actList.size()<=2) break;
                if("seckill".equals(actList.get(2).type)){
                    intent.setClass(mActivity, ModifyCrazyActivity.class);
                }else {
                    intent.setClass(mActivity, ModifyGoodsListActivity.class);
                }

                intent.putExtra("type", actList.get(2).type);
                intent.putExtra("title", actList.get(2).title);
                if("限时折扣".equals(actList.get(2).title)){
                    StatService.onEvent(mActivity.getApplicationContext(), "syxs", "首页限时折扣", 1);
                }else if("推荐新品".equals(actList.get(2).title)){
                    StatService.onEvent(mActivity.getApplicationContext(), "syxptj", "首页新品推荐", 2);
                }
                startActivity(intent);

                break;
            case R.id.url_test:
               // Banner entry 0 backs this image; onResultHandler shows it only when banner is
               // non-empty.
               progress(banner.get(0));
                break;
            case R.id.hot_more:
                intent.setClass(mActivity, ModifyGoodsListActivity.class);
                intent.putExtra("type", "index_hot");
                intent.putExtra("title", "热销商品");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Turns a server icon entry into navigation: type is parsed as an int and switched on, so a
     * non-numeric type throws NumberFormatException and a number outside 0 to 12 does nothing. Its
     * callers are the tile and banner cases of onClick.
     */
    private void progress(IndexIconBean indexIconBean) {
        Intent intent = new Intent();
        switch (Integer.parseInt(indexIconBean.type)){
            case 0:
                intent.setClass(mActivity, ModifyClassifyListActivity.class);
                intent.putExtra("gc_id", indexIconBean.gc_id);
                intent.putExtra("title", indexIconBean.title);
                intent.putExtra("sift","sift");
                startActivity(intent);
                break;
            case 1:
                // Type 1 branches again on goods_type; order becomes "1" when order_field is
                // "price", otherwise "0" for index_new and "4" for index_old, seckill and
                // discount. An unknown goods_type opens nothing.
                if("index_new".equals(indexIconBean.goods_type)){
                    intent.setClass(mActivity, ModifyGoodsListActivity.class);
                    intent.putExtra("type",indexIconBean.goods_type);
                    if("price".equals(indexIconBean.order_field)){
                        intent.putExtra("order","1");
                    }else{
                        intent.putExtra("order","0");
                    }
                    intent.putExtra("title", indexIconBean.title);
                    startActivity(intent);

                }else if("index_old".equals(indexIconBean.goods_type)){
                    intent.setClass(mActivity, ModifyGoodsListActivity.class);
                    intent.putExtra("type",indexIconBean.goods_type);
                    if("price".equals(indexIconBean.order_field)){
                        intent.putExtra("order","1");
                    }else{
                        intent.putExtra("order","4");
                    }
                    intent.putExtra("title", indexIconBean.title);
                    startActivity(intent);

                }else if("seckill".equals(indexIconBean.goods_type)) {
                    intent.setClass(mActivity, ModifyCrazyActivity.class);
                    intent.putExtra("type", indexIconBean.goods_type);
                    if ("price".equals(indexIconBean.order_field)) {
                        intent.putExtra("order", "1");
                    } else {
                        intent.putExtra("order", "4");
                    }
                    intent.putExtra("title", indexIconBean.title);
                    startActivity(intent);
                }else if("discount".equals(indexIconBean.goods_type)) {
                    intent.setClass(mActivity, LimitedPromotionActivity.class);//限时折扣
                    if ("price".equals(indexIconBean.order_field)) {
                        intent.putExtra("order", "1");
                    } else {
                        intent.putExtra("order", "4");
                    }
                    intent.putExtra("type", indexIconBean.goods_type);
                    intent.putExtra("title", indexIconBean.title);
                    startActivity(intent);
                }
                break;
            case 2:
                getJumpIntent(LotteryActivity.class, null);
                break;
            case 3:
                getJumpIntent(FavoritesActivity.class, null);
                break;
            case 4:
                getJumpIntent(FindActivity.class, null);
                break;
            case 5:
                // Type 5 opens a web page with the login key and client type appended, as the
                // index_html click does.
                intent.putExtra("url",indexIconBean.url+"&token="+sp.getString("login_key")+"&client_type=android");
                intent.putExtra("ac_title",indexIconBean.active_title);
                intent.setClass(mActivity,WechatIntroduceActivity.class);
                startActivity(intent);
                break;
            case 6:
                intent.putExtra("goods_id",indexIconBean.wine_id);
                intent.setClass(mActivity,GoodsDetailActivity.class);
                startActivity(intent);
                break;
            case 7:
                // order_type codes map to the type values NewOrderActivity receives, e.g. "30"
                // becomes "recieve"; an unlisted code sends an empty type.
                String type = "";
                if("10".equals(indexIconBean.order_type)){
                    type="waitpay";
                }else if("20".equals(indexIconBean.order_type)){
                    type="send";
                }else if("30".equals(indexIconBean.order_type)){
                    type="recieve";
                }else if("40".equals(indexIconBean.order_type)){
                    type="complete";
                }else if("50".equals(indexIconBean.order_type)){
                    type="moneyback";
                }
                intent.putExtra("type",type);
                intent.setClass(mActivity,NewOrderActivity.class);
                startActivity(intent);
                break;
            case 8:
                intent.setClass(mActivity,WhiteBannerActivity.class);
                startActivity(intent);
                break;
            case 9:
                intent.setClass(mActivity,ChartListActivity.class);
                startActivity(intent);
                break;
            case 10:
                intent.setClass(mActivity,MyPointActivity.class);
                startActivity(intent);
                break;
            case 11:
                intent.setClass(mActivity,GiftRecordActivity.class);
                startActivity(intent);
                break;
            case 12:
                // notice_id travels here as a plain string extra, not inside a NoticeBean as in
                // clickHandler.
                intent.putExtra("notice_id", indexIconBean.notice_id);
                intent.putExtra("title",indexIconBean.title);
                intent.setClass(mActivity, NoticeDetailActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StatService.onEvent(mActivity.getApplicationContext(), "indexhot", "首页热门商品",1);
        // Row positions count the rows before the data, so the data index is position - 2: tapping
        // position 2 opens mHotGoodList entry 0. mListHeaderView is one of the leading rows.
        String goods_id = mHotGoodList.get(position - 2).goods_id;

        Intent intent = new Intent(mActivity, ModifyGoodsDetailActivity.class);
        intent.putExtra("goods_id", goods_id);
        startActivity(intent);

    }

    /**
     * Opens cls, adding expand_type only when arg is non-null and non-empty, so passing null gives
     * a plain launch.
     */
    private void getJumpIntent(Class<?> cls, String arg) {
        Intent intent = new Intent(mActivity, cls);
        if (!TextUtils.isEmpty(arg)) {
            intent.putExtra("expand_type", arg);
        }
        startActivity(intent);
    }

    /**
     * Delegates to MainActivity.switchContent only while the fragment is attached to a
     * MainActivity; otherwise it does nothing.
     */
    private void switchFragment(String titleStr) {
        if (this.getActivity() != null && this.getActivity() instanceof MainActivity) {
            MainActivity ma = (MainActivity) this.getActivity();
            ma.switchContent(titleStr);
        }
    }

    /**
     * Keeps the auto-scroll messages and the dot row in step with the pager's state and page.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // State 0 (idle) queues what 1 again after 5000 ms, state 1 (dragging) sends what 2 at
            // once, and the settling state is ignored.
            switch (arg0) {
                case 0:
                    handler.sendEmptyMessageDelayed(1, 5000);
                    break;
                case 1:
                    handler.sendEmptyMessage(2);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Reports the new position to handler as what 4, with the position in arg1.
            handler.sendMessage(Message.obtain(handler, 4, arg0, 0));
            if (mCurSelectedImgView != null) {
                mCurSelectedImgView.setImageResource(R.drawable.icon_dot_nor);
            }
            // The modulo keeps the dot index within the dot count, e.g. page 7 with 3 dots selects
            // dot 1.
            setViewDotSelected(arg0 % mViewDotLayout.getChildCount());
        }
    }

    /**
     * Pull-to-refresh clears the loader's memory and disk caches so every image is fetched again,
     * hides the title bar until the first reply shows it, and resends all three requests.
     */
    @Override
    public void onRefresh(XListView xListView) {
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
        // clearDiscCache is the older name for the disk cache clear on the line above.
        imageLoader.clearDiscCache();
        index_title.setVisibility(View.GONE);
        reqData();
    }

    @Override
    public void onLoadMore(XListView xListView) {
    }

    /**
     * Public way for other classes to reload the screen; sends the same requests as onResume.
     */
    public void refresh() {
        reqData();
    }

    @Override
    public void onScroll(AbsListView paramAbsListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The title color switches once the first visible position passes 1, meaning the rows at
        // positions 0 and 1 have scrolled off; both branches set the same search bar background.
        if(mHotGoodListView.getFirstVisiblePosition() > 1){
            index_title.setBackgroundColor(getResources().getColor(R.color.commmon_title));
            input_info_layout.setBackgroundResource(R.drawable.round_background_white);
        }else{
            index_title.setBackgroundColor(getResources().getColor(R.color.commmon_title_new));
            input_info_layout.setBackgroundResource(R.drawable.round_background_white);
        }

    }

    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * Goes from 0 to 1 on the first initSwitcher call and never back, so one Switcher is started
     * per fragment instance.
     */
    private int i=0;
    /**
     * Loads article titles into the text switcher and sets its click callback; later calls replace
     * both and reuse the running Switcher, which turns every 5000 ms.
     */
    private void initSwitcher(List<ArticleBean> article) {
        final List<String> text = new ArrayList<String>();
        for(ArticleBean art:article){
            text.add(art.article_title);
        }
        indexSwitcher.setTexts(text);
        if(i==0){
            switcher = new Switcher(mActivity, indexSwitcher, 5000);
            i++;
            switcher.start();
        }

        // 点击事件的回调
        indexSwitcher.setCallback(new AdvTextSwitcher.Callback() {
            /**
             * @param position
             *            当前点击的text项
             */
            public void onItemClick(int position) {
                Intent in = new Intent();
                in.setClass(mActivity, NoticeDetailActivity.class);
                // The callback reads the list passed in, which is the articleList field, so when a
                // later reply clears and refills it the same position opens the new entry.
                in.putExtra("notice_id", article.get(position).article_id);
                in.putExtra("title", article.get(position).article_title);
                startActivity(in);
            }
        });
    }


    /**
     * Single sink for every reply; each one, whether successful or not, first dismisses the
     * progress dialog, shows the title bar that onRefresh hid and stops the refresh spinner, then
     * branches on requestId.
     */
    public void onResultHandler(LMessage msg, int requestId) {

        dismissProgressDialog();
        index_title.setVisibility(View.VISIBLE);
        super.onResultHandler(msg, requestId);
        mHotGoodListView.stopRefresh();
        switch (requestId) {
            case HttpIndexHandler.HOME_INFO://首页
                // Status 200 means success; any other non-null reply only shows its text and
                // leaves the previous content on screen.
                if (msg != null && msg.getWhat() == 200) {
                    hotSearch = msg.getStr();
                    sp.setString("hot_search", hotSearch);
                    // Concatenating with "" turns a missing map value into the text "null" instead
                    // of failing.
                    sp.setString("sp_saleman_on_off", msg.getMap().get("saleman_on_off") + "");
                    sp.setString("sp_saleman_info", msg.getMap().get("saleman") + "");
                    // All lists are cleared before refilling so each reply replaces the previous
                    // content instead of appending to it.
                    mHotGoodList.clear();
                    mPhoneGoodList.clear();
                    articleList.clear();
                    adList.clear();
                    actList.clear();
                    iconList.clear();
                    banner.clear();
                    final BootBean bootBean = (BootBean) msg.getMap().get("bootbean");
                    if(bootBean!=null){
                        sp.setString("boot_time",bootBean.boot_time);
                        sp.setString("boot_page",bootBean.boot_page);
                        // The boot page image is fetched on a background thread into a directory
                        // on external storage, only when FileCache reports it absent; exceptions
                        // are ignored, so a failed download leaves the screen unaffected.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    File file = new File("/sdcard/bcmp/");
                                    if (!file.exists()) {
                                        file.mkdirs();
                                    }
                                    if (!FileCache.isexsit(bootBean.boot_page, file)) {
                                        FileCache.getImageFromNet(bootBean.boot_page, file);
                                    }
                                } catch (Exception e) {

                                }

                            };
                        }.start();
                    }
                    //设置热销
                    mHotGoodList.addAll((List<OrderBean>) msg.getMap().get("recommend"));
                    //手机专享
                    RollBean bean = (RollBean) msg.getObj();

                    if(bean!=null){
                        // on_off "1" fills the strip and its title; any other value hides the
                        // strip layout.
                        if("1".equals(bean.on_off)){
                            if(bean.roll_goods!=null&&bean.roll_goods.size()!=0){
                                mPhoneGoodList.addAll(bean.roll_goods);
                            }
                            if(mPhoneGoodList!=null){
                                setRollData(mPhoneGoodList);
                            }
                            roll_text.setText(bean.title);
                        }else{
                            phoneGoodsLyt.setVisibility(View.GONE);
                        }

                    }
                    // The remaining sections are read from the home payload map as typed lists
                    // keyed by name and appended to the just-cleared fields.
                    articleList.addAll((List<ArticleBean>) msg.getMap().get("article"));
                    actList.addAll((List<IndexActBean>) msg.getMap().get("act"));
                    adList.addAll((List<AdBean>) msg.getMap().get("ad"));
                    iconList.addAll((List<IndexIconBean>) msg.getMap().get("iconlist"));
                    banner.addAll((List<IndexIconBean>)msg.getMap().get("banner"));

                    // banner decides two images: no entries hide both, one entry shows only
                    // urltest, two or more show both.
                    if(banner!=null&&banner.size()!=0){
                        urltest.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(banner.get(0).ico_url, urltest);
                        if(banner.size()>1){
                            indexNewSeckill.setVisibility(View.VISIBLE);
                            imageLoader.displayImage(banner.get(1).ico_url, indexNewSeckill);
                        }
                        if(banner.size()<=1){
                            indexNewSeckill.setVisibility(View.GONE);
                        }
                    }else{
                        urltest.setVisibility(View.GONE);
                        indexNewSeckill.setVisibility(View.GONE);
                    }
                    index_ico_on_off = (String)msg.getMap().get("index_ico_on_off");
                    String is_index_icon_refresh = (String)msg.getMap().get("is_index_icon_refresh");
                    // Tile images and titles are replaced only when icons are on and
                    // is_index_icon_refresh is "0"; other combinations keep the tiles' current
                    // look, while index_ico_on_off still controls click routing.
                    if("1".equals(index_ico_on_off)&&"0".equals(is_index_icon_refresh)){
                        setdata();
                    }

                    String is_need_refresh_viewpager = (String)msg.getMap().get("is_need_refresh_viewpager");

                    String popup = (String ) msg.getMap().get("popup");
                    String member_point = (String) msg.getMap().get("member_point");
                    sp.setString("points",member_point);
                    final String sign = (String)msg.getMap().get("sign");//签到
                    final String sign_last_time = (String) msg.getMap().get("sign_last_time");
                    // endsWith on the literal "0" is true when sign is "0"; with signTime still 0
                    // it starts one countdown of sign_last_time seconds, e.g. "30" gives 30 * 1000
                    // = 30000 ms, whose finish posts what 9 to timehandler.
                    if ("0".endsWith(sign) && signTime == 0) {
                        signTime = 1;

                        // An empty sign_last_time skips the countdown, yet signTime is already 1,
                        // so no timer starts in this fragment instance.
                        if (!TextUtils.isEmpty(sign_last_time)) {
                            final Integer last = Integer.parseInt(sign_last_time);
                            final CountDownTimer timer = new CountDownTimer(last * 1000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {}

                                @Override
                                public void onFinish() {
                                    Message msg = new Message();
                                    msg.what = 9;
                                    timehandler.sendMessage(msg);
                                }
                            };
                            timer.start();

                        }

                    }

                    // The popup is shown only when its text is non-empty and it hasn't been shown
                    // yet in this fragment instance.
                    if (!TextUtils.isEmpty(popup) && showTime == 0) {
                        showConfDialog(popup);
                    }

                    BannerActiveBean bab = (BannerActiveBean) msg.getMap().get("banner_active");
                    // A banner_active entry with an image shows indexHtml and stores its link and
                    // title for the click; a missing entry hides the view, and an entry without an
                    // image leaves it as it was.
                    if(bab!=null){
                        if(!TextUtils.isEmpty(bab.image_url)){
                            indexHtml.setVisibility(View.VISIBLE);
                            imageLoader.displayImage(bab.image_url,indexHtml);
                            html_url = bab.activty_url;
                            ac_title= bab.title;
                        }
                    }else{
                        indexHtml.setVisibility(View.GONE);
                    }

                    sp.setString("all_pay_type", msg.getMap().get("pay_name") + "");
                    sp.setString("blank_note_on_off", msg.getMap().get("blank_note_on_off") + "");
                    // Activity images bypass the loader's memory and disk caches, so each reply
                    // loads them again.
                    DisplayImageOptions dio = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();
                    if(actList!=null&&actList.size()!=0){
                        act_layout.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(actList.get(0).image_url, indexAct,dio);
                        if(actList.size()>1) imageLoader.displayImage(actList.get(1).image_url, indexAct2,dio);
                        if(actList.size()>2) imageLoader.displayImage(actList.get(2).image_url, indexAct3,dio);
                    }else{
                        act_layout.setVisibility(View.GONE);
                    }


                    if(mHotGoodList!=null){
                        setGoodData(mHotGoodList);
                    }else{
                        T.ss("暂无数据");
                    }

                    // The pager is rebuilt only when the reply sends is_need_refresh_viewpager
                    // "0"; any other value keeps the current pages.
                    if("0".equals(is_need_refresh_viewpager)){
                        initViewPager();

                    }
                    // With articles the switcher is loaded; with none its layout is hidden.
                    if(articleList.size()!=0){
                        initSwitcher(articleList);
                    }else if(articleList.size()==0){
                        textSwitcher_layout.setVisibility(View.GONE);

                    }

                } else if (msg != null) {
                    T.ss(msg.getStr());
                }
                break;
            // Any sign reply other than the fixed failure text is shown to the user.
            case HttpIndexHandler.SIGN:
                //签到
                if(msg != null && !"签到失败".equals(msg.getStr())){
                    T.ss(msg.getStr());
                }
                break;
            // cart_add answers "1" on success; the cart count is then requested again so the badge
            // updates.
            case HttpIndexHandler.ADD_CART:
                //加入购物车
                if(msg != null && "1".equals(msg.getStr())){
                    T.ss("加入购物车成功");
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("key", sp.getString("login_key"));
                    httpIndexHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()
                            + "index.php?act=home&op=cart_num", params), HttpIndexHandler.CART_NUM);
                }else if(msg != null){
                    T.ss(msg.getStr());

                }


                break;
            case HttpIndexHandler.CART_NUM:
                if (msg != null && msg.getWhat() == 200) {
                    cart_sum = msg.getStr();
                    // A non-zero count shows the badge with the number; "0" hides it but keeps its
                    // space (INVISIBLE); an empty string leaves the badge as it was.
                    if(!TextUtils.isEmpty(cart_sum)&&!"0".equals(cart_sum)){
                        cart_num_flag.setVisibility(View.VISIBLE);
                        cart_num_flag.setText(cart_sum);
                    }else if("0".equals(cart_sum)){
                        cart_num_flag.setVisibility(View.INVISIBLE);
                    }
                }else if(msg != null){
                    T.ss(msg.getStr());

                }
                break;
            case HttpIndexHandler.NOT_READ:
                String msgCount;
                String store_id;
                // An empty unread list leaves the map unset.
                if (msg != null && msg.getWhat() == 200 && msg.getMap() != null) {
                    msgCount = (String) msg.getMap().get("count");
                    store_id=(String) msg.getMap().get("store_id");
                    // Count and store id are put as extras on the host activity's Intent, where
                    // that activity's code can read them later.
                    mActivity.getIntent().putExtra("store_id",store_id);
                    mActivity.getIntent().putExtra("msgCount", msgCount);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Receives add-to-cart actions from HotGoodListAdapter: arg1 is the quantity and arg2 the
     * goods id, both ints turned into strings, and each message sends one cart_add request whose
     * reply arrives as ADD_CART.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            buyCount = msg.arg1+"";
            String goods_id = msg.arg2+"";
            Map<String, String> params = new HashMap<String, String>();
            params.put("key", sp.getString("login_key"));
            params.put("buy_count",   buyCount);
            params.put("goods_id", goods_id);
            httpIndexHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()
                    + "index.php?act=member_cart&op=cart_add", params), HttpIndexHandler.ADD_CART);
        };
    };



}
