/*
 * Shows the details of one order. The order id from the launching intent and the member id are
 * posted to the order-detail service. A "success" reply fills the status, price, date, code,
 * address and logo views. Loading runs once from onCreate after the layout is set. A network
 * failure shows a toast. A malformed reply is caught and logged, and the views may be left partly
 * filled.
 */
package com.xy.profit.allian.ui.kits.order;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.xy.profit.allian.App;
import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.kits.BaseActivity;
import com.xy.profit.allian.utils.AppConfig;
import com.xy.profit.allian.utils.DateUtils;
import com.xy.profit.allian.utils.StringUtils;

import java.util.Date;

import org.json.JSONObject;

public class OrderDetailAty extends BaseActivity {

	/**
	 * Set in onCreate from the intent's "id" extra before the request is built, and read only when
	 * the order_id parameter is added.
	 */
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderId = getIntent().getStringExtra("id");
		setContentView(R.layout.ui_order_detail);
		setupBackButton();
		// The layout must be set before this call, because the response handler looks up every
		// view by id.
		requestOrderDetail();
	}
	
	private void setupBackButton() {
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OrderDetailAty.this.finish();
			}
		});
	}
	
	/**
	 * A key missing from data makes getString throw, and control jumps to the catch, so later
	 * views keep their layout text. For example, a missing add_time leaves the unit price, count,
	 * date, code and total untouched, though the status is already set.
	 */
	private void showOrderDetail(JSONObject data) {
		try {
			TextView tvStatus = (TextView) findViewById(R.id.tvStatus);
			// Status must be the string "0" to "3". A numeric JSON value, or any other code,
			// matches no branch and leaves the status text unchanged.
			if ("0".equals(data.get("status"))) {
				tvStatus.setText("订单已提交、待发货");
			} else if("1".equals(data.get("status"))) {
				tvStatus.setText("商品已发货");
			} else if("2".equals(data.get("status"))) {
				tvStatus.setText("商品已签收、待支付");
			} else if("3".equals(data.get("status"))) {
				tvStatus.setText("订单已完成");
			}
			
			TextView tvUnitPrice = (TextView) findViewById(R.id.tvUnitPrice);
			TextView tvCount = (TextView) findViewById(R.id.tvCount);
			TextView tvDate = (TextView) findViewById(R.id.tvDate);
			TextView tvOrderCode = (TextView) findViewById(R.id.tvOrderCode);
			TextView tvAllPrice = (TextView) findViewById(R.id.tvAllPrice);
			// add_time is epoch seconds sent as a string, and the multiplication turns it into
			// milliseconds for Date: "1500000000" becomes 1500000000000. Text that is not a number
			// throws NumberFormatException, which the catch below handles.
			long date = Long.parseLong(data.getString("add_time")) * 1000l;
			tvUnitPrice.setText("￥" + " " + data.getString("unit_price"));
			tvCount.setText("x " + data.getString("ticket_count"));
			tvDate.setText(DateUtils.formatDate(new Date(date)));
			tvOrderCode.setText(data.getString("order_code"));
			tvAllPrice.setText("￥" + " " + data.getString("pay_price"));
			
			TextView tvNameAndPhone = (TextView) findViewById(R.id.tvNameAndPhone);
			TextView tvArea = (TextView) findViewById(R.id.tvArea);
			TextView tvDetail = (TextView) findViewById(R.id.tvDetail);
			tvNameAndPhone.setText(data.getString("name") + "    " + data.getString("tel"));
			tvArea.setText(data.getString("area"));
			tvDetail.setText("     " + data.getString("detail"));
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.tvAddressLayout);
			// The address block is hidden when the name is empty. Name, area and detail text are
			// set above in either case.
			if(StringUtils.isEmpty(data.getString("name"))) {
				layout.setVisibility(View.GONE);
			} else {
				layout.setVisibility(View.VISIBLE);
			}
			
			ImageView iv = (ImageView) findViewById(R.id.ivLogo);
			// The logo is passed to Glide exactly as get returns it, with no conversion to a
			// string.
			Glide.with(this)
			.load(data.get("ticket_small_logo"))
			.into(iv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Every parameter goes in the query string of a POST with no body. Volley delivers the reply
	 * on the main thread, so the listeners can touch views directly.
	 */
	private void requestOrderDetail() {
		Uri.Builder builder = Uri.parse("http://api.example/fishlock/index.php?r=webService/getOrderDetail").buildUpon();
		builder.appendQueryParameter("format", "json");
		builder.appendQueryParameter("nojsoncallback", "1");
		builder.appendQueryParameter("member_id", AppConfig.userId);
		builder.appendQueryParameter("order_id", orderId);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, 
				builder.toString(), null,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						try {
							// Only a "success" flag leads to display. Any other flag is ignored
							// without a message, and a missing flag or data key throws into the
							// catch.
							if (response.getString("flag").equals("success")) {
								showOrderDetail(response.getJSONObject("data"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						AppConfig.showActivityToast(OrderDetailAty.this,
								"请求失败!");
					}
				});

		// 5000 ms timeout, one retry, backoff multiplier 1.0. The retried attempt therefore gets
		// 5000 + 5000 × 1.0 = 10000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
		App.getInstance().addRequest(request);
	}

}
