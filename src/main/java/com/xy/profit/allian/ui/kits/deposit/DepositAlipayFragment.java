/*
 * Shows a member's reward balance and three cash-out tiers fetched from a web service, lets the
 * user pick a tier and enter a payment account, then posts a cash-out request. onCreateView starts
 * loadDepositInfo, whose success callback hands the response's data object to bindRewardInfo; that
 * fills the tier labels and then calls bindDepositInfo to wire the tier and submit listeners.
 * Picking a tier writes unitPrice, payPrice, logo and productId, and submitApplyCash reads them
 * when the submit button fires. A successful submission reloads the info into the same view,
 * rebinding everything and reselecting the first tier.
 */
package com.xy.profit.allian.ui.kits.deposit;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class DepositAlipayFragment extends Fragment {

    private View rootView;
    private Activity activity;

    /**
     * Values of the selected tier, overwritten each time a tier is chosen. The 50 defaults and the
     * null logo and productId hold only until the first bind, and no submission can happen before
     * then because the submit listener is attached during binding.
     */
    private double unitPrice = 50;
    private double payPrice = 50;
    private String logo;
    private String productId;

    /**
     * Assigned in bindDepositInfo and updated by each tier listener to show the selected tier's
     * pay price.
     */
    private TextView totalPriceView;

    /**
     * Kept as fields so each tier listener can recolor all three rows, not just its own.
     */
    RelativeLayout layout50;
    RelativeLayout layout200;
    RelativeLayout layout1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The local shadows the field. It is also stored in the field so a successful submission
        // can reload into the same view.
        View rootView = inflater.inflate(R.layout.deposit_fragment_alipay, container, false);
        this.rootView = rootView;
        // Captured here so the asynchronous callbacks have an activity for their toasts.
        activity = getActivity();
        loadDepositInfo(rootView);
        return rootView;
    }

    private void loadDepositInfo(final View root) {
        String url = "http://service.example/fishlock/index.php?r=webService/getDepositInfo";
        // All parameters travel in the URL query string; the POST body is null.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("format", "json");
        builder.appendQueryParameter("nojsoncallback", "1");
        builder.appendQueryParameter("member_id", AppConfig.userId);

        JsonObjectRequest jreq = new JsonObjectRequest(Request.Method.POST, builder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jo) {
                try {
                    String flag = jo.getString("flag");
                    // Any other flag is ignored without a message, and a missing flag key throws a
                    // JSONException that is only logged, so the view keeps its unbound state.
                    if (flag.equals("success")) {
                        JSONObject info = jo.getJSONObject("data");
                        bindRewardInfo(root, info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppConfig.showActivityToast(activity, "请求失败!");
            }
        });
        // 5000 ms timeout with one retry; the backoff multiplier of 1 gives the retry the same
        // 5000 ms.
        jreq.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        App.getInstance().addRequest(jreq);
    }

    /**
     * Requires dlist to hold at least three objects, where index 0, 1 and 2 map to the 50, 200 and
     * 1000 rows. Each count label shows the tier's max_count as the remaining stock.
     */
    private void bindDepositInfo(final View root, final JSONObject info) throws JSONException {
        totalPriceView = (TextView) root.findViewById(R.id.tvAll);
        // Shows tier 0's pay price right away; the performClick at the end sets it again through
        // the tier listener.
        totalPriceView.setText(info.getJSONArray("dlist").getJSONObject(0).getString("pay_price"));

        TextView tv50count = (TextView) root.findViewById(R.id.tv50count);
        tv50count.setText("剩余" + info.getJSONArray("dlist").getJSONObject(0).getString("max_count") + "件");

        TextView tv200count = (TextView) root.findViewById(R.id.tv200count);
        tv200count.setText("剩余" + info.getJSONArray("dlist").getJSONObject(1).getString("max_count") + "件");

        TextView tv1000count = (TextView) root.findViewById(R.id.tv1000count);
        tv1000count.setText("剩余" + info.getJSONArray("dlist").getJSONObject(2).getString("max_count") + "件");

        // Prices arrive as strings and are parsed here. A non-numeric value throws
        // NumberFormatException, which the Exception handler in bindRewardInfo catches, so the
        // rest of the binding is skipped.
        unitPrice = Double.parseDouble(info.getJSONArray("dlist").getJSONObject(0).getString("unit_price"));
        payPrice = Double.parseDouble(info.getJSONArray("dlist").getJSONObject(0).getString("pay_price"));
        logo = info.getJSONArray("dlist").getJSONObject(0).getString("logo");
        productId = info.getJSONArray("dlist").getJSONObject(0).getString("id");

        //抢兑按钮事件
        Button btnQiangdui = (Button) root.findViewById(R.id.btnQiangdui);
        btnQiangdui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //兑换按钮
        Button btnDuihuan = (Button) root.findViewById(R.id.btnDuihuan);
        btnDuihuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read and trimmed when the button is clicked, so edits made after
                // binding are used and surrounding spaces are not sent.
                String accountNo = ((LineEditText) root.findViewById(R.id.etAccountNo)).getText().toString().trim();
                String accountName = ((LineEditText) root.findViewById(R.id.etAccountName)).getText().toString().trim();
                // The account number is checked first, so when both fields are empty only the
                // first message appears.
                if (StringUtils.isEmpty(accountNo)) {
                    AppConfig.showActivityToast(activity, "请输入支付宝账号");
                    return;
                }
                if (StringUtils.isEmpty(accountName)) {
                    AppConfig.showActivityToast(activity, "请输入支付宝用户名");
                    return;
                }
                submitApplyCash(accountNo, accountName);
            }
        });

        layout50 = (RelativeLayout) root.findViewById(R.id.rl50);
        layout200 = (RelativeLayout) root.findViewById(R.id.rl200);
        layout1000 = (RelativeLayout) root.findViewById(R.id.rl1000);

        // Each tier listener highlights its own row with 0xFFFFF5F4, greys the other two with
        // 0xFFEEEEEE, and copies that tier's four values and price label from dlist. For example,
        // tapping the 200 row reads dlist index 1.
        layout50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout50.setBackgroundColor(0xFFFFF5F4);
                layout200.setBackgroundColor(0xFFEEEEEE);
                layout1000.setBackgroundColor(0xFFEEEEEE);
                // Errors are caught per click, so a bad entry can leave the fields partly updated;
                // for example, unitPrice may change while payPrice keeps the previous tier's
                // value.
                try {
                    unitPrice = Double.parseDouble(info.getJSONArray("dlist").getJSONObject(0).getString("unit_price"));
                    payPrice = Double.parseDouble(info.getJSONArray("dlist").getJSONObject(0).getString("pay_price"));
                    logo = info.getJSONArray("dlist").getJSONObject(0).getString("logo");
                    productId = info.getJSONArray("dlist").getJSONObject(0).getString("id");
                    totalPriceView.setText(info.getJSONArray("dlist").getJSONObject(0).getString("pay_price"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        layout200.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout50.setBackgroundColor(0xFFEEEEEE);
                layout200.setBackgroundColor(0xFFFFF5F4);
                layout1000.setBackgroundColor(0xFFEEEEEE);
                try {
                    unitPrice = Double.parseDouble(info.getJSONArray("dlist").getJSONObject(1).getString("unit_price"));
                    payPrice = Double.parseDouble(info.getJSONArray("dlist").getJSONObject(1).getString("pay_price"));
                    logo = info.getJSONArray("dlist").getJSONObject(1).getString("logo");
                    productId = info.getJSONArray("dlist").getJSONObject(1).getString("id");
                    totalPriceView.setText(info.getJSONArray("dlist").getJSONObject(1).getString("pay_price"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        layout1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout50.setBackgroundColor(0xFFEEEEEE);
                layout200.setBackgroundColor(0xFFEEEEEE);
                layout1000.setBackgroundColor(0xFFFFF5F4);
                try {
                    unitPrice = Double.parseDouble(info.getJSONArray("dlist").getJSONObject(2).getString("unit_price"));
                    payPrice = Double.parseDouble(info.getJSONArray("dlist").getJSONObject(2).getString("pay_price"));
                    logo = info.getJSONArray("dlist").getJSONObject(2).getString("logo");
                    productId = info.getJSONArray("dlist").getJSONObject(2).getString("id");
                    totalPriceView.setText(info.getJSONArray("dlist").getJSONObject(2).getString("pay_price"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Runs the tier 0 listener synchronously, so the first row is highlighted and the fields
        // hold tier 0 values. This also happens after every reload, which resets any earlier
        // selection.
        layout50.performClick();
    }

    /**
     * Sends whatever tier values the last selection left in the fields, together with the entered
     * account number and name.
     */
    private void submitApplyCash(String accountNo, String accountName) {
        String url = "http://service.example/fishlock/index.php?r=webService/addApplycash";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("format", "json");
        builder.appendQueryParameter("nojsoncallback", "1");
        builder.appendQueryParameter("member_id", AppConfig.userId);
        builder.appendQueryParameter("pay_type", "0");
        // String.valueOf on a double adds a decimal part; for example, 50 is sent as "50.0".
        builder.appendQueryParameter("unit_price", String.valueOf(unitPrice));
        builder.appendQueryParameter("pay_price", String.valueOf(payPrice));
        builder.appendQueryParameter("ticiet_small_logo", logo);
        builder.appendQueryParameter("card_no", accountNo);
        builder.appendQueryParameter("bank_username", accountName);
        builder.appendQueryParameter("bank", "支付宝");
        builder.appendQueryParameter("tid", productId);

        JsonObjectRequest jreq = new JsonObjectRequest(Request.Method.POST, builder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jo) {
                try {
                    String flag = jo.getString("flag");
                    if (flag.equals("success")) {
                        AppConfig.showActivityToast(activity, "申请成功");
                        // Reloading through the stored root view refreshes the reward, the
                        // remaining counts and the listeners.
                        loadDepositInfo(rootView);
                    } else {
                        // When the response has no msg key, optString falls back to the generic
                        // failure text.
                        String msg = jo.optString("msg", "请求失败!");
                        AppConfig.showActivityToast(activity, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppConfig.showActivityToast(activity, "请求失败!");
            }
        });
        // With zero retries, a timeout is reported once through the error listener and the request
        // is not sent again.
        jreq.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
        App.getInstance().addRequest(jreq);
    }

    /**
     * Fills the reward and tier face-value labels, then hands off to bindDepositInfo. Any
     * exception is only logged, and no toast is shown.
     */
    private void bindRewardInfo(final View view, final JSONObject info) {
        try {
            TextView tvNowReward = (TextView) view.findViewById(R.id.tvNowReward);
            tvNowReward.setText(info.getString("now_reward"));

            JSONArray dlist = info.getJSONArray("dlist");
            ((TextView) view.findViewById(R.id.tv50)).setText((int) Double.parseDouble(dlist.getJSONObject(0).getString("unit_price")) + "");

            ((TextView) view.findViewById(R.id.tv200)).setText((int) Double.parseDouble(dlist.getJSONObject(1).getString("unit_price")) + "");

            ((TextView) view.findViewById(R.id.tv1000)).setText((int) Double.parseDouble(dlist.getJSONObject(2).getString("unit_price")) + "");

            // Called last, so a failure in any label above skips all listener wiring and leaves
            // the buttons without handlers.
            bindDepositInfo(view, info);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
