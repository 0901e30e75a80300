/*
 * Lets the member apply to cash out a reward to an account. The logo, id, unit price and pay price
 * arrive as intent extras. The current reward is fetched from the info service when the screen
 * opens. The OK button validates the account number and holder name, then submits a cash-out
 * request built from those inputs plus the saved extras. A success closes the screen. The logo
 * image is sized to the design width before loading.
 */
package com.xy.profit.allian.ui.kits.ticket;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.xy.profit.allian.utils.StringUtils;

import org.json.JSONObject;

public class PocketBuyAty extends BaseActivity {
	
	/**
	 * logo, pid, unitPrice and payPrice are intent extras read once in onCreate and later sent
	 * unchanged in the cash-out request. An absent extra stays null.
	 */
	private String logo;
	private String pid;
	private String unitPrice;
	private String payPrice;
	/**
	 * Kept as a field because showReward writes the fetched reward into it when the info reply
	 * arrives.
	 */
	private TextView rewardView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logo = getIntent().getStringExtra("_logo");
		pid = getIntent().getStringExtra("_pid");
		unitPrice = getIntent().getStringExtra("_unitPrice");
		payPrice = getIntent().getStringExtra("_payPrice");
		setContentView(R.layout.ui_pocket_buy);
		initViews();
		requestInfo();
	}
	
	private void initViews() {
		rewardView = (TextView) findViewById(R.id.tvAllReward);
		
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PocketBuyAty.this.finish();
			}
		});
		
		findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText etAccountNo = (EditText) findViewById(R.id.etAccountNo);
				String accountNo = etAccountNo.getText().toString().trim();
				
				EditText etAccountName = (EditText) findViewById(R.id.etAccountName);
				String accountName = etAccountName.getText().toString().trim();
				
				// The account number is checked before the name and the handler returns at the
				// first empty one, so one press shows at most one toast.
				if(StringUtils.isEmpty(accountNo)) {
					AppConfig.showActivityToast(PocketBuyAty.this, "请输入支付宝账号");
					return;
				}
				
				if(StringUtils.isEmpty(accountName)) {
					AppConfig.showActivityToast(PocketBuyAty.this, "请输入支付宝用户名");
					return;
				}
				
				submitApplyCash(accountNo, accountName);
			}
		});
		
		ImageView iv = (ImageView) findViewById(R.id.ivLogo);
		// The cast requires the logo's parent to be a LinearLayout. Width is the design width in
		// dp converted to pixels, and height is half of it: a design width of 360 gives 360 dp by
		// 180 dp.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv.getLayoutParams();
		params.width = AppConfig.dpToPx(this, AppConfig.designWidth);
		params.height = AppConfig.dpToPx(this, AppConfig.designWidth / 2);
		iv.setLayoutParams(params);
		
		Glide.with(this)
		.load(logo)
		.into(iv);
	}
	
	/**
	 * pay_type is fixed at "0" and bank at a constant label. The typed account number goes in
	 * card_no and the holder name in bank_username.
	 */
	private void submitApplyCash(String accountNo, String accountName) {
		Uri.Builder builder = Uri.parse("http://api.example/fishlock/index.php?r=webService/addApplycash").buildUpon();
		builder.appendQueryParameter("format", "json");
		builder.appendQueryParameter("nojsoncallback", "1");
		builder.appendQueryParameter("member_id", AppConfig.userId);
		builder.appendQueryParameter("pay_type", "0");
		// String.valueOf on a null String returns the text "null", so a missing price extra is
		// sent as that word.
		builder.appendQueryParameter("unit_price", String.valueOf(unitPrice));
		builder.appendQueryParameter("pay_price", String.valueOf(payPrice));
		builder.appendQueryParameter("ticiet_small_logo", logo);
		builder.appendQueryParameter("card_no", accountNo);
		builder.appendQueryParameter("bank_username", accountName);
		builder.appendQueryParameter("bank", "支付宝");
		builder.appendQueryParameter("tid", pid);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, 
				builder.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getString("flag").equals("success")) {
								AppConfig.showActivityToast(PocketBuyAty.this, "申请成功");
								PocketBuyAty.this.finish();
							} else {
								// optString falls back to a generic failure text when msg is
								// absent, so every non-success reply shows a toast.
								String msg = response.optString("msg", "请求失败!");
								AppConfig.showActivityToast(PocketBuyAty.this, msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						AppConfig.showActivityToast(PocketBuyAty.this, 
								"请求失败!");
					}
				});
		// Zero retries here, while the info request retries once. A timeout after 5000 ms reports
		// failure without sending the cash-out request a second time.
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
		App.getInstance().addRequest(request);
	}
	
	/**
	 * A missing now_reward key is caught, and the reward text keeps its layout value.
	 */
	private void showReward(JSONObject data) {
		try {
			rewardView.setText(data.getString("now_reward"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs once from onCreate. Only the now_reward field of the reply's data object is used.
	 */
	private void requestInfo() {
		Uri.Builder builder = Uri.parse("http://api.example/fishlock/index.php?r=webService/getInfo").buildUpon();
		builder.appendQueryParameter("format", "json");
		builder.appendQueryParameter("nojsoncallback", "1");
		builder.appendQueryParameter("member_id", AppConfig.userId);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, 
				builder.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getString("flag").equals("success")) {
								showReward(response.getJSONObject("data"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						AppConfig.showActivityToast(PocketBuyAty.this,
								"个人信息获取失败!");
					}
				});
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
		App.getInstance().addRequest(request);
	}

}
