/*
 * Lists the member's records with status "2". When the view is created, it builds the list and its
 * adapter over a shared list of string maps. It then requests one page sized 1000, so a single
 * page holds everything. Each successful reply replaces the list contents, updates the adapter and
 * shows the remaining count. Pull-to-refresh only ends the refresh indicator. Load-more advances
 * the page number and requests again.
 */
package com.xy.profit.allian.ui.kits.ticket;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.xy.profit.allian.App;
import com.xy.profit.allian.R;
import com.xy.profit.allian.adapter.ReceivedTicketAdapter;
import com.xy.profit.allian.ui.xlistview.XListView;
import com.xy.profit.allian.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketDetailRecoveryFragment extends Fragment {
	
	private TextView countView;
	private Activity activity;
	private XListView listView;
	private int pageOffset = 0;
	private int pageSize = 1000;// 不显示分页
	/**
	 * One-based page number sent as "p", incremented by load-more before each further request.
	 */
	private int currentPage = 1;
	/**
	 * The same instance is given to the adapter in setupAdapter, so filling this list is what the
	 * adapter shows after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> ticketList = new ArrayList<HashMap<String, String>>();
	private ReceivedTicketAdapter adapter = null;
	/**
	 * Set from p.totalPages in each reply; -1 until the first reply arrives.
	 */
	private int totalPages = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		View view = inflater.inflate(R.layout.ui_ticket_detail_fragment_tasklist,
				container, false);
		countView = (TextView) view.findViewById(R.id.tvCount);
		listView = (XListView) view.findViewById(R.id.xListView);
		// Load-more is disabled here and again when a reply reaches the last page. No line in this
		// class enables it.
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			        int position, long id) {
				// 暂时不做任何操作
			}
		});
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh only stops the indicator and sends no request.
				listView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				currentPage++;
				requestTicketList();
			}
		});
		// The adapter must exist before the request is queued, because fillTicketList calls
		// notifyDataSetChanged on it.
		setupAdapter(ticketList);
		requestTicketList();
		return view;
	}
	
	private void requestTicketList() {
		Uri.Builder builder = Uri.parse("http://api.example/fishlock/index.php?r=webService/getTicketList").buildUpon();
		builder.appendQueryParameter("format", "json");
		builder.appendQueryParameter("nojsoncallback", "1");
		builder.appendQueryParameter("member_id", AppConfig.userId);
		// The status is fixed at "2" for this page's records.
		builder.appendQueryParameter("status", "2");
		builder.appendQueryParameter("p", String.valueOf(currentPage));
		builder.appendQueryParameter("pageSize", String.valueOf(pageSize));
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.POST, builder.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getString("flag").equals("success")) {
								fillTicketList(response);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError arg0) {
						AppConfig.showActivityToast(activity, "请求失败!");
					}
				});

		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
		App.getInstance().addRequest(request);
	}
	
	/**
	 * Clears before adding, so each reply replaces the list rather than appending to it. A missing
	 * key throws JSONException after the clear, leaving only the rows parsed before the bad one.
	 */
	private void fillTicketList(JSONObject response) throws JSONException {
		//刷新完成
		listView.stopLoadMore();
		ticketList.clear();
		// totalPages arrives as a string inside the "p" object. A value that is not a number
		// throws NumberFormatException, which the response handler's catch logs.
		totalPages = Integer.parseInt(response.getJSONObject("p").getString("totalPages"));
		JSONArray arr = response.getJSONArray("data");
		for (int i = 0; i < arr.length(); i++) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("id", arr.getJSONObject(i).getString("id"));
			hm.put("ticket_template_id", arr.getJSONObject(i).getString("ticket_template_id"));
			hm.put("status", arr.getJSONObject(i).getString("status"));
			hm.put("ticket_name", arr.getJSONObject(i).getString("ticket_name"));
			hm.put("ticket_merchant_logo", arr.getJSONObject(i).getString("ticket_merchant_logo"));
			hm.put("ticket_logo", arr.getJSONObject(i).getString("ticket_logo"));
			hm.put("ticket_unit_price", arr.getJSONObject(i).getString("ticket_unit_price"));
			hm.put("ticket_expiry_date", arr.getJSONObject(i).getString("ticket_expiry_date"));
			hm.put("ticket_end_time", arr.getJSONObject(i).getString("ticket_end_time"));
			hm.put("from_member_id", arr.getJSONObject(i).getString("from_member_id"));
			hm.put("from_member_name", arr.getJSONObject(i).getString("from_member_name"));
			hm.put("from_member_portrait", arr.getJSONObject(i).getString("from_member_portrait"));
			hm.put("to_member_id", arr.getJSONObject(i).getString("to_member_id"));
			hm.put("to_member_name", arr.getJSONObject(i).getString("to_member_name"));
			hm.put("to_member_portrait", arr.getJSONObject(i).getString("to_member_portrait"));
			hm.put("ispay", arr.getJSONObject(i).getString("ispay"));
			hm.put("ischildpay", arr.getJSONObject(i).getString("ischildpay"));
			ticketList.add(hm);
		
			adapter.notifyDataSetChanged();
		}
		
		// For example, currentPage 1 with totalPages 1 disables load-more. A reply with totalPages
		// 0 does the same.
		if (currentPage >= totalPages) {
			listView.setPullLoadEnable(false);
		}
		
		// The count is the number of rows parsed from this reply.
		countView.setText("剩余" + ticketList.size() + "张");
	}
	
	/**
	 * Wraps the given list in a ReceivedTicketAdapter and attaches it to listView. It must run
	 * after listView is assigned in onCreateView.
	 */
	public void setupAdapter(ArrayList<HashMap<String, String>> list) {
		adapter = new ReceivedTicketAdapter(getActivity(), list, listView, 0);
		listView.setAdapter(adapter);
	}
	
}
