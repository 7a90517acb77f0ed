/*
 * Shows product categories in two levels. On create it records a statistics event, builds the
 * title bar and expandable list, and sends one goods-class request with the saved login key. On
 * status 200, onResultHandler fills two insertion-ordered maps: parent name to its child list, and
 * parent name to its image URL. It then gives both maps to the adapter. Click handling and
 * optional auto-expansion turn a group position into the key at that position in iteration order,
 * and at most one group is left open after any expand.
 */
package com.tellerex.mall.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.BrandTypeBean;
import com.tellerex.mall.handler.HttpBrandTypeHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.adapter.BrandTypeAdapter;
import com.tellerex.mall.util.TitleBar;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BrandTypeActivity extends LActivity {
	private TitleBar titleBar;// 标题栏
	private LSharePreference sp;// sharedPreference初始化
	private ExpandableListView listview;
	private BrandTypeAdapter adapter;
	/**
	 * Group index i is treated as the i-th key below, which only lines up while insertion order is
	 * kept. A repeated class_name overwrites the earlier entry, so the map can hold fewer groups
	 * than the server sent.
	 */
	private Map<String, List<BrandTypeBean>> data = new LinkedHashMap<String, List<BrandTypeBean>>();// 保存父分类和子分类的关系
	private Map<String, String> images = new LinkedHashMap<String, String>();// 保存父分类的图片
	private HttpBrandTypeHandler httpBrandTypeHandler;// Brand_type请求类,用于初始化请求

	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_brand_type);
		StatService.onEvent(getApplicationContext(), "typesearch", "分类查找", 1);
		sp = LSharePreference.getInstance(this);
		httpBrandTypeHandler = new HttpBrandTypeHandler(this);
		initTitleBar();// 标题栏初始化
		initView();
		doHttp();//请求
	}

	private void initTitleBar() {
		if (titleBar == null) {
			titleBar = new TitleBar(this, getWindow().getDecorView()
					.findViewById(android.R.id.content));
		}
		titleBar.setTitle(getString(R.string.brand_type_title));
		titleBar.initLeftBtn(null, R.drawable.back_arrow, null);//返回按钮
	}

	private void initView() {
		listview = (ExpandableListView) findViewById(R.id.e_listview);
		adapter = new BrandTypeAdapter(this);
		listview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {// 设置只展开一个
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					if (groupPosition != i) {
						listview.collapseGroup(i);
					}
				}
			}
		});

		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			// 没有子分类的父分类不展开
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so a parent whose child list is empty never
				// expands. Returning false lets the default expand or collapse run.
				List<String> keyList = Arrays.asList(data.keySet().toArray(
						new String[0]));// 转为String集合，其实本来就是一个集合
				return data.get(keyList.get(groupPosition)).isEmpty();
			}
		});

	}

	@Override
	public void onResultHandler(LMessage msg, int requestId) {//回调方法初始化数据
		dismissProgressDialog();
		// On a null message or non-200 status, a toast is shown and the list stays without an
		// adapter.
		if (null == msg || msg.getWhat() != 200) {
			T.ss("获取分类信息失败");
			return;
		}
		List<BrandTypeBean> list = msg.getList();
		populateList(list);
	}

	/**
	 * The progress dialog shown here is dismissed at the start of onResultHandler, whatever the
	 * outcome.
	 */
	private void doHttp() {//请求
		showProgressDialog("正在加载数据...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", sp.getString("login_key"));
		params.put("gc_id", "");
		params.put("store_id", "");
		httpBrandTypeHandler
				.request(new LReqEntity(MApplication.get().getAppServiceUrl()
						+ "index.php?act=goods_class", params));
	}

	private void populateList(List<BrandTypeBean> list) {//列表数据填充
		for (BrandTypeBean father : list) {//遍历参数List
			data.put(father.class_name, father.child_class2);
			images.put(father.class_name, father.class_image_url);
		}
		adapter.setImages(images);
		adapter.setData(data);
		listview.setAdapter(adapter);
		// Every parent whose name contains the extra and has children gets expandGroup. Take keys
		// "A wine", "B" and "C wine" with extra "wine". Group 0 opens, then opening group 2
		// collapses it through the expand listener, leaving only the last match open.
		String expand_type = getIntent().getStringExtra("expand_type");//是否展开
		if (!TextUtils.isEmpty(expand_type)) {
			List<String> keyList = Arrays.asList(data.keySet().toArray(
					new String[0]));
			for (int i = 0; i < keyList.size(); i++) {
				if (keyList.get(i).contains(expand_type)) {
					if (!data.get(keyList.get(i)).isEmpty()) {
						listview.expandGroup(i);// 展开父目录
					}
				}
			}
		}
	}

	/**
	 * StatService onResume and onPause are paired so the statistics library can time this page.
	 */
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
