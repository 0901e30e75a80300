/*
 * Shows the member's account detail records in a pull-to-load list. onCreate builds the views and
 * starts a LoadTask in mode 0, and each load-more gesture raises currentPage and starts mode 2. A
 * task fetches one JSON page in the background, turns each record into a map of five string
 * fields, then merges the maps into accountList on the UI thread. totalPages, written by the task,
 * decides when load-more is switched off.
 */
package com.xy.profit.allian.ui.kits;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.xy.profit.allian.R;
import com.xy.profit.allian.adapter.AccountDetailAdapter;
import com.xy.profit.allian.http.HttpFetcher;
import com.xy.profit.allian.ui.CustomProgressDialog;
import com.xy.profit.allian.ui.xlistview.XListView;
import com.xy.profit.allian.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *交易明细
 *
 */
public class MidAccountListAty extends BaseActivity {

	private XListView listView;

	private AccountDetailAdapter adapter;
	/**
	 * Set from the server's page info after each parsed response; stays -1 until then.
	 */
	private int totalPages = -1;
	private int currentPage = 1;
	private int initialPage = 1;
	private int pageSize = 10;
	private String lastError = null;

	/**
	 * Shared by the adapter and the merge methods; duplicates are found by comparing map contents.
	 */
	private ArrayList<HashMap<String, String>> accountList = new ArrayList<HashMap<String, String>>();

	private void initViews() {

		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (XListView) findViewById(R.id.xListView);
		listView.setPullLoadEnable(true);
		adapter = new AccountDetailAdapter(this, accountList, listView);
		listView.setAdapter(adapter);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Pull-down only ends the animation; no reload is started.
				listView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				// Raised before the task runs because doInBackground reads currentPage as the page
				// to request.
				currentPage++;
				new LoadTask(MidAccountListAty.this, 2).execute("");
				listView.stopLoadMore();
			}

		});
	}

	private void refreshComplete() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	/**
	 * Puts unseen rows at the head in server order. Example: list [X], result [A, B, C] with A
	 * already present gives temp [C, B], and inserting each at index 0 yields [B, C, X]. Nothing
	 * is added while accountList is empty.
	 */
	private void prependItems(ArrayList<HashMap<String, String>> result) {

		List<HashMap<String, String>> temp = new ArrayList<HashMap<String, String>>();

		if (accountList != null && accountList.size() > 0 && result != null && result.size() > 0) {
			for (int i = result.size() - 1; i >= 0; i--) {
				if (!accountList.contains(result.get(i))) {
					temp.add(result.get(i));
				}
			}
		}

		int len = temp.size();

		for (int i = 0; i < len; i++) {
			accountList.add(0, temp.get(i));
		}

	}

	/**
	 * Adds unseen rows at the tail in server order: result [A, B, C] with A present gives temp [C,
	 * B], read back to front as B then C. Nothing is added while accountList is empty.
	 */
	private void appendItems(ArrayList<HashMap<String, String>> result) {

		List<HashMap<String, String>> temp = new ArrayList<HashMap<String, String>>();

		if (accountList != null && accountList.size() > 0 && result != null && result.size() > 0) {
			for (int i = result.size() - 1; i >= 0; i--) {
				if (!accountList.contains(result.get(i))) {
					temp.add(result.get(i));
				}
			}
		}

		for (int i = temp.size() - 1; i >= 0; i--) {
			accountList.add(temp.get(i));
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_account_detail_list);
		initViews();
		new LoadTask(this,0).execute(""); 
	}
	@Override
	protected void onResume() {
		// Redraws the list each time the screen returns; any exception is only logged.
		try {
			adapter.notifyDataSetChanged();
			adapter.notifyDataSetInvalidated();	
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	class LoadTask extends AsyncTask<String, Integer, ArrayList<HashMap<String, String>>> {

		private CustomProgressDialog progressDialog;
		private Context context;
		private int mode = 0;
		private int page = 0;

		public LoadTask(Context ctx, int mode) {
			context = ctx;
			this.mode = mode;
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
			// Mode 1 always requests page 0; other modes use the current page.
			page = currentPage;
			if (mode == 1) {
				page = 0;
			}
			ArrayList<HashMap<String, String>> tempList = new ArrayList<HashMap<String, String>>();
			try {
				String url = "http://api.example/fishlock/index.php?r=webService/getAccountDetailList&pageSize=40&p="
						+ page + "&member_id=" + AppConfig.userId;
				String Result = HttpFetcher.fetch(url, new ArrayList<>());
				if (Result != null) {
					JSONObject jsonObject = new JSONObject(Result);
					if (jsonObject.getString("flag").equals("success")) {

						String jsonString = jsonObject.getString("data");
						JSONArray jsonData = new JSONArray(jsonString);
						for (int i = 0; i < jsonData.length(); i++) {
							HashMap<String, String> item = new HashMap<String, String>();
							item.put("id", jsonData.getJSONObject(i).getString("id"));
							item.put("points", jsonData.getJSONObject(i).getString("points"));
							item.put("ad_name", jsonData.getJSONObject(i).getString("ad_name"));
							item.put("plat_type", jsonData.getJSONObject(i).getString("plat_type"));
						    item.put("add_time", jsonData.getJSONObject(i).getString("add_time"));
							tempList.add(item);
						}		
					}				
					// Read outside the flag check, so the page count updates even when flag is not
					// success; a failure here still returns the rows already collected.
					totalPages = Integer.parseInt(jsonObject.getJSONObject("p").getString("totalPages"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tempList;
		}

		public void checkLoadMoreEnabled() {
			// Example: totalPages 3 with currentPage 3 disables load-more, and so does -1 after a
			// failed fetch.
			if (totalPages <= currentPage) {
				listView.setPullLoadEnable(false);
			}

		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			progressDialog.cancel();
			// Mode 0 puts a new adapter over the whole list, mode 2 appends, and mode 1 prepends
			// and returns before the load-more check.
			if (this.mode == 0) {
				try {
					accountList.addAll(result);
					adapter = new AccountDetailAdapter(MidAccountListAty.this, accountList,
							listView);
					listView.setAdapter(adapter);
				} catch (Exception e) {
				 AppConfig.showContextToast(context, "获取出错!");
				}
			}else if (this.mode == 2) {
				appendItems(result);
				adapter.notifyDataSetChanged();
				listView.stopLoadMore();		
			}else {
				if (this.mode == 1) {
					prependItems(result);
					adapter.notifyDataSetChanged();
					refreshComplete();	
				}
				return;
			}
			checkLoadMoreEnabled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

}
