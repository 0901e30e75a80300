/*
 * Loads deposit options for the current member from a web service and lets the user pick one and
 * submit a bank-card withdrawal application. The view is inflated in onCreateView, which starts
 * loadDepositInfo; its success response goes to bindRewardInfo and then to bindDepositInfo, which
 * fills the labels and wires the option and submit listeners. Selecting an option writes
 * unitPrice, payPrice, logo, ticketId and the total label, and submitApply reads those fields when
 * it builds its request. A successful submission calls loadDepositInfo again, which rebinds the
 * whole view and reselects the first option.
 */
package com.xy.profit.allian.ui.kits.deposit;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.xy.profit.allian.App;
import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.LineEditText;
import com.xy.profit.allian.utils.AppConfig;
import com.xy.profit.allian.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositUnionFragment extends Fragment
{
	/**
	 * Cast from getActivity in onCreateView and used as the context for every toast, including
	 * those shown from network callbacks.
	 */
	private DepositAty activity;
	/**
	 * Kept so the submit callback can reload data into the same view after a successful
	 * application.
	 */
	private View rootView;
	RelativeLayout fiftyOption;
	RelativeLayout twoHundredOption;
	RelativeLayout thousandOption;
	private LineEditText provinceInput;
	private LineEditText cityInput;

	/**
	 * Both prices stay at 50 until the first option is bound; submitApply sends them through
	 * String.valueOf, so 50 goes out as "50.0".
	 */
	private double unitPrice = 50;
	private double payPrice=50;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	Bundle savedInstanceState)
	{
	// attachToRoot is false because the fragment manager adds the returned view to the container
	// itself.
	View root = inflater.inflate(R.layout.deposit_fragment_unionpay, container, false);
		rootView = root;
		activity = (DepositAty) getActivity();

		// A fresh request is issued on every view creation, and the labels are filled later when
		// the response arrives.
		loadDepositInfo(root);

		return root;
	}

	private void loadDepositInfo(final View root) {
		//获得数据的请求
		String url = "http://deposit.example/fishlock/index.php?r=webService/getDepositInfo";
		// The request is a POST with a null body, so every value travels in the query string built
		// here.
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("format", "json");
		builder.appendQueryParameter("nojsoncallback","1");
		builder.appendQueryParameter("member_id",AppConfig.userId);
		final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, builder.toString(), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(final JSONObject jobj) {
				// 解析数据
				try {
					// getString throws if "flag" is absent; the catch below then prints the trace
					// and nothing is bound.
					String status = jobj.getString("flag");
					if (status.equals("success")) {

						// Only the "data" object is passed on, and a non-success flag is dropped
						// without any message.
						bindRewardInfo(root,jobj.getJSONObject("data"));

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				AppConfig.showActivityToast(activity, "请求失败!");

			}
		});
		// Five-second timeout, one retry, and a backoff multiplier of 1.0 so the timeout does not
		// grow.
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		App.getInstance().addRequest(request);
	}

	/**
	 * Entries 0, 1 and 2 of "dlist" back the fifty, two-hundred and thousand options, so the array
	 * needs at least three entries. A JSONException anywhere here propagates to bindRewardInfo's
	 * catch and leaves every listener after the failing line unwired.
	 */
	private void bindDepositInfo(final View root, final JSONObject jobj) throws JSONException {
		// The total label is stored in a field because the option listeners update it after this
		// method returns.
		totalPriceView = (TextView) root.findViewById(R.id.tvAll);
		totalPriceView.setText(jobj.getJSONArray("dlist").getJSONObject(0).getString("pay_price"));
		((TextView) root.findViewById(R.id.tv50count)).setText("剩余"+jobj.getJSONArray("dlist").getJSONObject(0).getString("max_count")+"件");
		((TextView) root.findViewById(R.id.tv200count)).setText("剩余"+jobj.getJSONArray("dlist").getJSONObject(1).getString("max_count")+"件");
		((TextView) root.findViewById(R.id.tv1000count)).setText("剩余"+jobj.getJSONArray("dlist").getJSONObject(2).getString("max_count")+"件");
		// These four values mirror the first option; the performClick at the end sets them again
		// from the same entry.
		unitPrice = Double.parseDouble(jobj.getJSONArray("dlist").getJSONObject(0).getString("unit_price"));
		payPrice = Double.parseDouble(jobj.getJSONArray("dlist").getJSONObject(0).getString("pay_price"));
		logo = jobj.getJSONArray("dlist").getJSONObject(0).getString("logo");
		ticketId = jobj.getJSONArray("dlist").getJSONObject(0).getString("id");
		provinceInput = (LineEditText) root.findViewById(R.id.etProvince);
		cityInput = (LineEditText) root.findViewById(R.id.etCity);
		provinceInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		cityInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		((LinearLayout) root.findViewById(R.id.etProvinceLayout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		((Button) root.findViewById(R.id.btnQiangdui)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		((Button) root.findViewById(R.id.btnDuihuan)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are read at click time, so the values typed most recently are the ones
				// submitted.
				final String cardNumber = ((LineEditText) root.findViewById(R.id.etCardNumber)).getText().toString().trim();
				final String accountName = ((LineEditText) root.findViewById(R.id.etAccountName)).getText().toString().trim();
				final String idNumber = ((LineEditText) root.findViewById(R.id.etIdNumber)).getText().toString().trim();
				final String bankname = ((LineEditText) root.findViewById(R.id.etBankname)).getText().toString().trim();
				final String province = provinceInput.getText().toString().trim();
				final String city = cityInput.getText().toString().trim();

				// Checks run in a fixed order on the trimmed values; the first empty field shows
				// its own toast and stops the submission.
				if(StringUtils.isEmpty(province)){
					AppConfig.showActivityToast(activity,"请选择省份");
					return;
				}
				if(StringUtils.isEmpty(city)){
					AppConfig.showActivityToast(activity,"请选择地市");
					return;
				}
				if(StringUtils.isEmpty(cardNumber)){
					AppConfig.showActivityToast(activity,"请输入银行卡号");
					return;
				}
				if(StringUtils.isEmpty(accountName)){
					AppConfig.showActivityToast(activity,"请输入用户名");
					return;
				}
				if(StringUtils.isEmpty(idNumber)){
					AppConfig.showActivityToast(activity,"请输入身份证号码");
					return;
				}
				if(StringUtils.isEmpty(bankname)){
					AppConfig.showActivityToast(activity,"请输入开户行");
					return;
				}

				// Province, city and bank name are joined with no separator, e.g. "A", "B", "C"
				// becomes "ABC", and the result is sent as the bank parameter.
				submitApply(cardNumber,accountName,idNumber,province+city+bankname);
			}
		});

		fiftyOption = (RelativeLayout) root.findViewById(R.id.rl50);
		twoHundredOption = (RelativeLayout) root.findViewById(R.id.rl200);
		thousandOption = (RelativeLayout) root.findViewById(R.id.rl1000);

		fiftyOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped option gets the 0xfffff5f4 background and the other two get
				// 0xffeeeeee; the other two listeners follow the same pattern with their own
				// index.
				fiftyOption.setBackgroundColor(0xfffff5f4);
				twoHundredOption.setBackgroundColor(0xffeeeeee);
				thousandOption.setBackgroundColor(0xffeeeeee);
				try {
					// Values are reread from the jobj captured by this closure, so after a reload
					// they come from the new response, which is bound to new listeners.
					unitPrice = Double.parseDouble(jobj.getJSONArray("dlist").getJSONObject(0).getString("unit_price"));
					payPrice = Double.parseDouble(jobj.getJSONArray("dlist").getJSONObject(0).getString("pay_price"));
					logo = jobj.getJSONArray("dlist").getJSONObject(0).getString("logo");
					ticketId = jobj.getJSONArray("dlist").getJSONObject(0).getString("id");
					totalPriceView.setText(jobj.getJSONArray("dlist").getJSONObject(0).getString("pay_price"));
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
		twoHundredOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fiftyOption.setBackgroundColor(0xffeeeeee);
				twoHundredOption.setBackgroundColor(0xfffff5f4);
				thousandOption.setBackgroundColor(0xffeeeeee);
				try {
					unitPrice = Double.parseDouble(jobj.getJSONArray("dlist").getJSONObject(1).getString("unit_price"));
					payPrice = Double.parseDouble(jobj.getJSONArray("dlist").getJSONObject(1).getString("pay_price"));
					logo = jobj.getJSONArray("dlist").getJSONObject(1).getString("logo");
					ticketId = jobj.getJSONArray("dlist").getJSONObject(1).getString("id");
					totalPriceView.setText(jobj.getJSONArray("dlist").getJSONObject(1).getString("pay_price"));
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
		thousandOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fiftyOption.setBackgroundColor(0xffeeeeee);
				twoHundredOption.setBackgroundColor(0xffeeeeee);
				thousandOption.setBackgroundColor(0xfffff5f4);
				try {
					unitPrice = Double.parseDouble(jobj.getJSONArray("dlist").getJSONObject(2).getString("unit_price"));
					payPrice = Double.parseDouble(jobj.getJSONArray("dlist").getJSONObject(2).getString("pay_price"));
					logo = jobj.getJSONArray("dlist").getJSONObject(2).getString("logo");
					ticketId = jobj.getJSONArray("dlist").getJSONObject(2).getString("id");
					totalPriceView.setText(jobj.getJSONArray("dlist").getJSONObject(2).getString("pay_price"));
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
		// performClick runs the first option's listener synchronously, so the first option is
		// selected after every bind, including the reload that follows a successful submission.
		fiftyOption.performClick();
	}

	/**
	 * These fields are null until a load succeeds; the submit button that reads them is only wired
	 * by bindDepositInfo.
	 */
	private TextView totalPriceView;
	private String logo;
	private String ticketId;

	private void submitApply(String cardNumber, String accountName, String idNumber, String bankAdress) {
		String url = "http://deposit.example/fishlock/index.php?r=webService/addApplycash";
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("format", "json");
		builder.appendQueryParameter("nojsoncallback","1");
		builder.appendQueryParameter("member_id",AppConfig.userId);
		// pay_type is always "1" for this screen.
		builder.appendQueryParameter("pay_type","1");
		builder.appendQueryParameter("unit_price",String.valueOf(unitPrice));
		builder.appendQueryParameter("pay_price",String.valueOf(payPrice));
		// The parameter names are the server's keys and must match its spelling exactly.
		builder.appendQueryParameter("ticiet_small_logo",logo);
		builder.appendQueryParameter("card_no",cardNumber);
		builder.appendQueryParameter("bank_username",accountName);
		builder.appendQueryParameter("bank",bankAdress);
		builder.appendQueryParameter("identity_no",idNumber);
		builder.appendQueryParameter("tid",ticketId);
		final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, builder.toString(), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(final JSONObject jobj) {
				// 解析数据
				try {
					String status = jobj.getString("flag");
					// On success the data is reloaded so that the remaining counts and the reward
					// reflect the new application.
					if (status.equals("success")) {
						AppConfig.showActivityToast(activity,"申请成功");

						loadDepositInfo(rootView);
					}else {
						// optString returns the default failure text when the response has no
						// "msg".
						String msg = jobj.optString("msg", "请求失败!");
						AppConfig.showActivityToast(activity,msg);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				AppConfig.showActivityToast(activity, "请求失败!");

			}
		});
		// Zero retries, so Volley does not resend an application whose request timed out.
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
		App.getInstance().addRequest(request);
	}

	/**
	 * Fills the current reward and the three option amounts, then hands the same object to
	 * bindDepositInfo; every failure in either method ends in the single catch below.
	 */
	private void bindRewardInfo(View root,JSONObject jobj) {
		try {
			((TextView)root.findViewById(R.id.tvNowReward)).setText(jobj.getString("now_reward"));
			JSONArray array = jobj.getJSONArray("dlist");
			((TextView)root.findViewById(R.id.tv50)).setText(""+(int)Double.parseDouble(array.getJSONObject(0).getString("unit_price")));
			((TextView)root.findViewById(R.id.tv200)).setText(""+(int)Double.parseDouble(array.getJSONObject(1).getString("unit_price")));
			((TextView)root.findViewById(R.id.tv1000)).setText(""+(int)Double.parseDouble(array.getJSONObject(2).getString("unit_price")));

			// This is reached only if the labels above bound without error, so a malformed amount
			// also leaves the option and submit listeners unwired.
			bindDepositInfo(root,jobj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
