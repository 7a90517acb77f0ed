/*
 * Search screen that shows two keyword grids. Hot keywords arrive as a comma-separated
 * "expand_type" extra, and history is read from the "history_search" preference; both adapters get
 * the input field. The search button puts a new keyword at the front of the stored history and
 * opens ModifyGoodsListActivity with it as "keyword". onResume clears both lists and reloads them,
 * so the grids show the newest history when the user comes back.
 */
package com.tellerex.mall.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.LActivity;
import com.leo.base.util.LSharePreference;
import com.tellerex.mall.R;
import com.tellerex.mall.ui.adapter.SearchGridViewAdapter;
import com.tellerex.mall.ui.custom.MyGridView;
import com.tellerex.mall.uiModify.activity.ModifyGoodsListActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchGoodActivity extends LActivity implements View.OnClickListener {
	
	private EditText searchInfo;
	private ImageView searchBtn;
	private ImageView backBtn;
	private MyGridView hotBrandGridView;
	private SearchGridViewAdapter hotGridAdapter;
	private MyGridView historyBrandGridView;
	private SearchGridViewAdapter historyGridAdapter;
	private List<String> hotList = new ArrayList<String>();
	private List<String> historyList = new ArrayList<String>();
	private LSharePreference sp;
	/**
	 * The comma-separated history string, newest first, for example "b,a,".
	 */
	private String historyData ;
	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		setContentView(R.layout.search_hot_wine);
		initWidget();
		initData();
	}

	private void initWidget() {
		searchInfo = (EditText) findViewById(R.id.input_info);
		searchBtn = (ImageView) findViewById(R.id.search_btn);
		backBtn = (ImageView) findViewById(R.id.back);
		
		searchBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		
		hotBrandGridView = (MyGridView) findViewById(R.id.hotlistview_item_gridview);
		historyBrandGridView = (MyGridView) findViewById(R.id.historylistview_item_gridview);
	}
	
	private void initData(){
		String hotExpandType = getIntent().getStringExtra("expand_type");
		// The extra must be present, because splitting a null string throws; an empty extra splits
		// into one empty hot keyword.
		String[] hotSearch = hotExpandType.split(",");
		for (int i = 0; i < hotSearch.length; i++) {
			hotList.add(hotSearch[i]);
		}
		sp = LSharePreference.getInstance(this);
		historyData = sp.getString("history_search");
		// Split drops the trailing empty item ("b,a," gives b and a), and the isEmpty check skips
		// any empty items in the middle.
		if(historyData!=null){
			String[] historySeach = historyData.split(",");
			for (int j = 0; j < historySeach.length; j++) {
				if(!TextUtils.isEmpty(historySeach[j])){
					historyList.add(historySeach[j]);	
				}
			}
		}
		hotGridAdapter = new SearchGridViewAdapter(this, hotList,searchInfo);
		historyGridAdapter = new SearchGridViewAdapter(this, historyList,searchInfo);
		hotBrandGridView.setAdapter(hotGridAdapter);
		historyBrandGridView.setAdapter(historyGridAdapter);
		
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()){
		case R.id.search_btn:
			String currentSearch = searchInfo.getText().toString().trim();
			if(!TextUtils.isEmpty(currentSearch)){
				// Only keywords not already shown are added, so a repeated search does not move to
				// the front.
				if(!historyList.contains(currentSearch)){
					// The new keyword is put before the stored string: the first search "a" stores
					// "a,", and a later "b" stores "b,a,".
					historyData = currentSearch+","+sp.getString("history_search", "");
					sp.setString("history_search", historyData);
				}
			}
			// The list opens even for an empty keyword, which is passed on as "".
			intent = new Intent(this,ModifyGoodsListActivity.class);
			intent.putExtra("keyword",currentSearch);
			startActivity(intent);
			break;
		case R.id.back:
			finish();
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		searchInfo.setText("");
		// Clearing both lists before initData refills them keeps a repeated call from adding each
		// keyword twice.
		hotList.clear();
		historyList.clear();
		initData();
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
