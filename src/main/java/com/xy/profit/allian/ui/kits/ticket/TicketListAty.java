/*
 * Lists the current member's tickets, requested from getTicketList with status "0", and sends two
 * further requests for a chosen ticket: one to the tranferTicket endpoint with a target member,
 * and one to addOrder with address data. onCreate sets the layout, then initViews wires the back
 * button, the popup menu and the XListView with its adapter, and loadTickets fetches the list that
 * parseTickets writes into the shared tickets field. Data from other screens arrives in
 * onActivityResult, where request code 1001 leads to transferTicket and 1002 to addOrder. Each of
 * those calls loadTickets again after a "success" reply, so the list and count are refetched.
 */
package com.xy.profit.allian.ui.kits.ticket;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.xy.profit.allian.App;
import com.xy.profit.allian.R;
import com.xy.profit.allian.adapter.TicketListAdapter;
import com.xy.profit.allian.ui.kits.BaseActivity;
import com.xy.profit.allian.ui.kits.MidPocketAty;
import com.xy.profit.allian.ui.widget.MessageDialog;
import com.xy.profit.allian.ui.xlistview.XListView;
import com.xy.profit.allian.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketListAty extends BaseActivity {
	private XListView listView;

	private int offset = 0;
	private int pageSize = 1000;
	/**
	 * Sent as the p query parameter; it starts at 1 and only onLoadMore raises it.
	 */
	private int page = 1;
	private ArrayList<HashMap<String, String>> tickets = new ArrayList<HashMap<String, String>>();
	private TicketListAdapter adapter = null;
	/**
	 * Stays -1 until parseTickets reads p.totalPages, which is still the case when showTickets
	 * passes it to the adapter.
	 */
	private int totalPages = -1;
	
	/**
	 * Sends the current user as from_member_id, plus the chosen member and ticket ids. On
	 * "success" it shows a toast and reloads the list; on any other flag it shows the server's msg
	 * text.
	 */
	private void transferTicket(String member_id, String ticket_id){
		Uri.Builder builder = Uri.parse(
				"http://server.example/fishlock/index.php?r=webService/tranferTicket")
				.buildUpon();
		builder.appendQueryParameter("format", "json");
		builder.appendQueryParameter("nojsoncallback", "1");
		builder.appendQueryParameter("from_member_id", AppConfig.userId);
		builder.appendQueryParameter("member_id", member_id);
		builder.appendQueryParameter("ticket_id", ticket_id);
		
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				builder.toString(), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							if (jsonObject.getString("flag").equals("success")) {
								AppConfig.showContextToast(TicketListAty.this, "发送成功");
								loadTickets();
							} else {
								// A reply with no msg key throws here; the exception is only
								// printed, so no toast appears.
								String msg = jsonObject.getString("msg");
								AppConfig.showContextToast(TicketListAty.this,msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						AppConfig.showContextToast(TicketListAty.this, "请求失败!");
					}
				});
		// The timeout is 5000 ms with one retry at the same timeout (multiplier 1.0).
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,1.0f));

		App.getInstance().addRequest(request);
	}
	
	/**
	 * The caller's address fields are sent together with fixed values: ticket_count "0", remark
	 * "无" and status "0". All of them go in the query string of a POST with a null body.
	 */
	private void addOrder(String ticket_id, String name, String tel, String postcode, String area, String detail){
		Uri.Builder builder = Uri.parse(
				"http://server.example/fishlock/index.php?r=webService/addOrder")
				.buildUpon();
		
		builder.appendQueryParameter("format", "json");
		builder.appendQueryParameter("nojsoncallback", "1");
		builder.appendQueryParameter("member_id", AppConfig.userId);
		builder.appendQueryParameter("ticket_id", ticket_id);
		builder.appendQueryParameter("ticket_count", "0");
		builder.appendQueryParameter("remark", "无");
		builder.appendQueryParameter("name", name);
		builder.appendQueryParameter("tel", tel);
		builder.appendQueryParameter("postcode", postcode);
		builder.appendQueryParameter("area", area);
		builder.appendQueryParameter("detail", detail);
		builder.appendQueryParameter("status", "0");
		
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				builder.toString(), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							if (jsonObject.getString("flag").equals("success")) {
								AppConfig.showContextToast(TicketListAty.this, "下单成功");
								loadTickets();
							} else {
								String msg = jsonObject.getString("msg");
								AppConfig.showContextToast(TicketListAty.this,msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						AppConfig.showContextToast(TicketListAty.this, "请求失败!");
					}
				});
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,1.0f));

		App.getInstance().addRequest(request);
	}

	/**
	 * This follows the same clear-then-refill approach as the list fetch, but keeps fewer fields
	 * per item and notifies the adapter once after the loop. If a key is missing, getString throws
	 * before that notify, and the count label is not updated either.
	 */
	private void parseTickets(JSONObject jsonObject) throws JSONException {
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
			
			tickets.add(map);
			
		}
		adapter.notifyDataSetChanged();
		// For example, page 1 with totalPages 1 disables pull-to-load; the count label then reads
		// the new list size.
		if (page >= totalPages) {
			listView.setPullLoadEnable(false);
		}
		((TextView)findViewById(R.id.tvCount)).setText("剩余"+tickets.size()+"张");
	}

	private void initViews(){
		
		// The back button only finishes the activity.
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.moreBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is built on every tap of the more button. Being focusable, it takes
				// key input, and outside touches are not passed through.
				PopupWindow popupWindow=new PopupWindow(TicketListAty.this);
				popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				View popView=LayoutInflater.from(TicketListAty.this).inflate(R.layout.widget_gift_pop, null);
				popView.findViewById(R.id.tvDetail).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A ticketStatus of "0" shows the explanatory dialog instead of opening
						// TicketDetailListAty; any other value opens that screen.
						if(AppConfig.ticketStatus.equals("0")){
							showNoGiftPackageDialog();
						}else{
							startActivity(new Intent(TicketListAty.this, TicketDetailListAty.class));
						}
					}
				});
				popView.findViewById(R.id.tvBuy).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(TicketListAty.this, MidPocketAty.class));
					}
				});
				popupWindow.setContentView(popView);
				popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				popupWindow.setOutsideTouchable(false);
				popupWindow.setFocusable(true);
				// The popup is anchored under the tapped button and shifted 20 pixels down.
				popupWindow.showAsDropDown(v,0,20);
			}
		});
		
		listView = (XListView) findViewById(R.id.xListView);
		// Pull-to-load starts disabled, and in this class it is only ever set to false again.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh stops the indicator without fetching anything.
				listView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				// Requests the next page; parseTickets then replaces the rows with that page.
				page++;
				loadTickets();

			}
		});
		// Runs inside initViews, so the adapter exists before onCreate calls loadTickets, whose
		// parser calls notifyDataSetChanged on it.
		showTickets(tickets);

	}
	
	/**
	 * Same getTicketList call as the other ticket lists, but with status "0". It is called at
	 * start-up and again after each successful transfer or order.
	 */
	private void loadTickets() {
		Uri.Builder builder = Uri.parse(
				"http://server.example/fishlock/index.php?r=webService/getTicketList")
				.buildUpon();
		builder.appendQueryParameter("format", "json");
		builder.appendQueryParameter("nojsoncallback", "1");
		builder.appendQueryParameter("member_id", AppConfig.userId);
		builder.appendQueryParameter("status", "0");
		builder.appendQueryParameter("p", String.valueOf(page));
		builder.appendQueryParameter("pageSize", String.valueOf(pageSize));

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				builder.toString(), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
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
						AppConfig.showContextToast(TicketListAty.this, "请求失败!");
					}
				});
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,1.0f));

		App.getInstance().addRequest(request);
	}
	
	/**
	 * Builds a notice whose positive button dismisses it, while the negative button gets an empty
	 * label and a listener that does nothing.
	 */
	public void showNoGiftPackageDialog() {
		final MessageDialog dialog = new MessageDialog.MessageDialogBuilder(
				this).setTitle("温馨提示")
				.setMessage("     亲，您还没有开通礼包功能，只有开通才能查看礼品明细。请先开通礼包功能。")
				.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setNegativeButton("", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		dialog.show();
	}

	public void showTickets(ArrayList<HashMap<String, String>> tickets) {
		// The adapter shares the tickets field, so later in-place edits appear after
		// notifyDataSetChanged. totalPages is passed only once, here.
		adapter = new TicketListAdapter(this, tickets, listView, totalPages);
		listView.setAdapter(adapter);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not examined. Any exception, including one from a null data Intent, is
		// caught and printed, and no request is sent in that case.
		switch (requestCode) {
		// The uid extra becomes member_id and the ticketid extra becomes ticket_id in the transfer
		// request.
		case 1001:
			try {
				String uid = data.getStringExtra("uid");
				String uname = data.getStringExtra("uname");
				String ticket_id = data.getStringExtra("ticketid");
				transferTicket(uid, ticket_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		// The address extras and ticketid are passed on to addOrder.
		case 1002:
			try {
				String ticket_id = data.getStringExtra("ticketid");
				String id = data.getStringExtra("id");
				String name = data.getStringExtra("name");
				String tel = data.getStringExtra("tel");
				String postcode = data.getStringExtra("postcode");
				String area = data.getStringExtra("area");
				String detail = data.getStringExtra("detail");
				addOrder(ticket_id, name, tel, postcode, area, detail);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first because initViews looks up views in it. initViews must
		// finish before loadTickets so that listView and adapter exist when the reply is parsed.
		setContentView(R.layout.ui_ticket_list);
		initViews();
		loadTickets();
	}
	
	
}
