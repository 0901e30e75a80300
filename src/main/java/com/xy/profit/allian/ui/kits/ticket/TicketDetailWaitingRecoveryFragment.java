/*
 * Shows the current member's tickets, fetched from the getTicketList web service with status
 * filter "1", in an XListView hosted by a fragment. onCreateView finds the views, hands the
 * tickets field to a new adapter through showTickets and then calls loadTickets. A "success" reply
 * is parsed by parseTickets into that same list, which triggers adapter notifications and a count
 * update. The load-more callback, the request builder and the parser coordinate only through the
 * page, totalPages and tickets fields.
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

public class TicketDetailWaitingRecoveryFragment extends Fragment {
	private int offset = 0;
	private int pageSize = 1000;
	/**
	 * Sent as the p parameter; it is 1 for the first request and is raised only by onLoadMore.
	 */
	private int page = 1;
	private ArrayList<HashMap<String, String>> tickets = new ArrayList<HashMap<String, String>>();
	private ReceivedTicketAdapter adapter = null;
	private XListView listView;
	/**
	 * Holds -1 until a parsed reply supplies p.totalPages.
	 */
	private int totalPages = -1;
	private Activity activity;
	private TextView countView;

	/**
	 * The parameters are appended to the base URI and the POST body is null, so the server sees
	 * status=1, p and pageSize only in the query string.
	 */
	private void loadTickets() {
		Uri.Builder builder = Uri.parse(
				"http://server.example/fishlock/index.php?r=webService/getTicketList")
				.buildUpon();
		builder.appendQueryParameter("format", "json");
		builder.appendQueryParameter("nojsoncallback", "1");
		builder.appendQueryParameter("member_id", AppConfig.userId);
		builder.appendQueryParameter("status", "1");
		builder.appendQueryParameter("p", String.valueOf(page));
		builder.appendQueryParameter("pageSize", String.valueOf(pageSize));

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				builder.toString(), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							// Any flag other than "success" is dropped silently. A JSONException
							// or NumberFormatException from parsing is printed and not rethrown,
							// so the user gets no message.
							if (jsonObject.getString("flag").equals("success")) {
								parseTickets(jsonObject);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						AppConfig.showContextToast(activity, "请求失败!");
					}
				});
		// The timeout is 5000 ms with one retry; multiplier 1.0 keeps the retry timeout at 5000 ms
		// as well.
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				1.0f));

		// The request is sent through the shared App queue, and the callbacks fire asynchronously.
		App.getInstance().addRequest(request);
	}

	/**
	 * The list is emptied first, so a reply for page 2 replaces page 1's entries instead of adding
	 * to them. A key missing from any item makes getString throw, stopping the loop with a partly
	 * filled list.
	 */
	private void parseTickets(JSONObject jsonObject) throws JSONException {
		// Load-more is ended only here, that is, only after a "success" reply.
		listView.stopLoadMore();
		tickets.clear();
		totalPages = Integer.parseInt(jsonObject.getJSONObject("p").getString(
				"totalPages"));
		JSONArray array = jsonObject.getJSONArray("data");
		for (int i = 0; i < array.length(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", array.getJSONObject(i).getString("id"));
			map.put("ticket_template_id", array.getJSONObject(i).getString(
					"ticket_template_id"));
			map.put("status", array.getJSONObject(i).getString("status"));
			map.put("ticket_name", array.getJSONObject(i).getString(
					"ticket_name"));
			map.put("ticket_merchant_logo", array.getJSONObject(i).getString(
					"ticket_merchant_logo"));
			map.put("ticket_logo", array.getJSONObject(i).getString(
					"ticket_logo"));
			map.put("ticket_unit_price", array.getJSONObject(i).getString(
					"ticket_unit_price"));
			map.put("ticket_expiry_date", array.getJSONObject(i).getString(
					"ticket_expiry_date"));
			map.put("ticket_end_time", array.getJSONObject(i).getString(
					"ticket_end_time"));
			map.put("from_member_id", array.getJSONObject(i).getString(
					"from_member_id"));
			map.put("from_member_name", array.getJSONObject(i).getString(
					"from_member_name"));
			map.put("from_member_portrait", array.getJSONObject(i).getString(
					"from_member_portrait"));
			map.put("to_member_id", array.getJSONObject(i)
					.getString("to_member_id"));
			map.put("to_member_name", array.getJSONObject(i).getString(
					"to_member_name"));
			map.put("to_member_portrait", array.getJSONObject(i).getString(
					"to_member_portrait"));
			map.put("ispay", array.getJSONObject(i).getString("ispay"));
			map.put("ischildpay", array.getJSONObject(i).getString("ischildpay"));
			tickets.add(map);

			adapter.notifyDataSetChanged();

		}
		// For example, with page 2 and totalPages 2 pull-to-load is switched off; with page 1 and
		// totalPages 2 it is left as it was.
		if (page >= totalPages) {
			listView.setPullLoadEnable(false);
		}

		countView.setText("剩余" + tickets.size() + "张");
	}

	/**
	 * Passing the field list, not a copy, is what lets parseTickets update the display just by
	 * mutating tickets and notifying. It must be called before loadTickets, since parseTickets
	 * uses adapter.
	 */
	public void showTickets(ArrayList<HashMap<String, String>> tickets) {
		adapter = new ReceivedTicketAdapter(getActivity(), tickets, listView, 0);
		listView.setAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ui_ticket_detail_fragment_tasklist,
				container, false);
		// Stored for the error toast, which fires after this method has returned.
		activity = getActivity();
		countView = (TextView) v.findViewById(R.id.tvCount);
		listView = (XListView) v.findViewById(R.id.xListView);
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh just ends the indicator without reloading.
				listView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				// The next page is requested and, because of the clear in parseTickets, replaces
				// the current rows.
				page++;
				loadTickets();

			}
		});
		// The adapter must exist before the request is queued, because the response handler calls
		// notifyDataSetChanged on it.
		showTickets(tickets);

		loadTickets();
		return v;
	}

}
