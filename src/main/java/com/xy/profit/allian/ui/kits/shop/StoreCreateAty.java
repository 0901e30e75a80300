/*
 * Collects a store application form and submits it. The OK button reads seven trimmed fields and
 * checks six of them in form order, stopping at the first empty one with a toast. requestAddOutlet
 * then sends all seven fields with the member id and a fixed status. A "success" reply with
 * non-empty data confirms and closes the screen. Any other flag shows the server's message.
 */
package com.xy.profit.allian.ui.kits.shop;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.xy.profit.allian.App;
import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.kits.BaseActivity;
import com.xy.profit.allian.utils.AppConfig;
import com.xy.profit.allian.utils.StringUtils;

import org.json.JSONObject;

public class StoreCreateAty extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_store_create);
		setupClickListeners();
	}
	
	/**
	 * Both listeners are wired once from onCreate. The OK handler reads the fields at click time,
	 * so text edited up to the press is what gets sent.
	 */
	private void setupClickListeners() {
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StoreCreateAty.this.finish();
			}
		});
		
		findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText etInviteCode = (EditText) findViewById(R.id.etInviteCode);
				// The invite code is the only field not checked for emptiness, so an empty code is
				// sent as an empty parameter.
				String inviteCode = etInviteCode.getText().toString().trim();
				
				EditText etOutletName = (EditText) findViewById(R.id.etOutletName);
				String outletName = etOutletName.getText().toString().trim();
				
				EditText etOutletChildName = (EditText) findViewById(R.id.etOutletChildName);
				String outletChildName = etOutletChildName.getText().toString().trim();
				
				EditText etOutletChildTel = (EditText) findViewById(R.id.etOutletChildTel);
				String outletChildTel = etOutletChildTel.getText().toString().trim();
				
				EditText etOutletMobile = (EditText) findViewById(R.id.etOutletMobile);
				String outletMobile = etOutletMobile.getText().toString().trim();
				
				EditText etOutletAddress = (EditText) findViewById(R.id.etOutletAddress);
				String outletAddress = etOutletAddress.getText().toString().trim();
				
				EditText etOutletScope = (EditText) findViewById(R.id.etOutletScope);
				String outletScope = etOutletScope.getText().toString().trim();
				
				// Checks return at the first failure, so one press shows at most one toast. For
				// example, with both the name and the address blank, only the name message
				// appears.
				if(StringUtils.isEmpty(outletName)) {
					AppConfig.showActivityToast(StoreCreateAty.this, "门店名称不能为空");
					return;
				}
				
				if(StringUtils.isEmpty(outletChildName)) {
					AppConfig.showActivityToast(StoreCreateAty.this, "分店名称不能为空");
					return;
				}
				
				if(StringUtils.isEmpty(outletChildTel)) {
					AppConfig.showActivityToast(StoreCreateAty.this, "分店电话不能为空");
					return;
				}
				
				if(StringUtils.isEmpty(outletMobile)) {
					AppConfig.showActivityToast(StoreCreateAty.this, "手机号码不能为空");
					return;
				}
				
				if(StringUtils.isEmpty(outletAddress)) {
					AppConfig.showActivityToast(StoreCreateAty.this, "门店地址不能为空");
					return;
				}
				
				if(StringUtils.isEmpty(outletScope)) {
					AppConfig.showActivityToast(StoreCreateAty.this, "经营品类不能为空");
					return;
				}
				
				requestAddOutlet(inviteCode, outletName, outletChildName, 
						outletChildTel, outletMobile, outletAddress, outletScope);
			}
		});
	}
	
	/**
	 * The form travels as query parameters on a POST with no body. The branch phone goes under
	 * "tel" and the mobile number under "mobile".
	 */
	private void requestAddOutlet(String inviteCode, String outletName, 
			String outletChildName, String outletChildTel, 
			String outletMobile, String outletAddress, String outletScope) {
		Uri.Builder builder = Uri.parse("http://api.example/fishlock/index.php?r=webService/addOutlet").buildUpon();
		builder.appendQueryParameter("format", "json");
		builder.appendQueryParameter("nojsoncallback", "1");
		builder.appendQueryParameter("member_id", AppConfig.userId);
		builder.appendQueryParameter("invitecode", inviteCode);
		builder.appendQueryParameter("name", outletName);
		builder.appendQueryParameter("child_name", outletChildName);
		builder.appendQueryParameter("tel", outletChildTel);
		builder.appendQueryParameter("mobile", outletMobile);
		builder.appendQueryParameter("address", outletAddress);
		builder.appendQueryParameter("outlet_scope", outletScope);
		// Every application is submitted with status "0".
		builder.appendQueryParameter("status", "0");
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, 
				builder.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getString("flag").equals("success")) {
								// A success reply with empty data does nothing: no toast is shown
								// and the screen stays open.
								if(!StringUtils.isEmpty(response.getString("data"))) {
									AppConfig.showActivityToast(StoreCreateAty.this, "申请成功，请等待客服处理！");
									StoreCreateAty.this.finish();
								}
							} else {
								// getString throws when msg is absent, so a failure reply without
								// msg is only logged by the catch and shows no toast.
								String msg = response.getString("msg");
								AppConfig.showActivityToast(StoreCreateAty.this, msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						AppConfig.showActivityToast(StoreCreateAty.this, 
								"请求失败!");
					}
				});
		// 5000 ms timeout with one retry; the retry is allowed 10000 ms because of the 1.0
		// backoff.
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
		App.getInstance().addRequest(request);
	}

}
