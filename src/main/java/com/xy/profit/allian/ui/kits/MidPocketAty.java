/*
 * Shows the current member's deposit options in a list loaded by one request. onCreate attaches a
 * ShopDoubleAdapter over the deposits list, then loadDeposits posts the member id. A reply flagged
 * "success" goes to parseDeposits, which refills that list from data.dlist and refreshes the
 * adapter. Pull-to-load reruns the same request rather than fetching a further page.
 */
package com.xy.profit.allian.ui.kits;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xy.profit.allian.App;
import com.xy.profit.allian.R;
import com.xy.profit.allian.adapter.ShopDoubleAdapter;
import com.xy.profit.allian.ui.xlistview.XListView;
import com.xy.profit.allian.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MidPocketAty extends BaseActivity
{
    private XListView listView;
    private int offset = 0;
    private int pageSize = 200;
    private int page = 1;
    /**
     * Passed to the adapter in showDeposits; parseDeposits clears and refills this list in place,
     * so repeated loads replace rows rather than duplicate them.
     */
    private ArrayList<HashMap<String, String>> deposits = new ArrayList<HashMap<String, String>>();
    private ShopDoubleAdapter adapter = null;


    private void initViews() {
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView = (XListView)findViewById(R.id.xListView);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                listView.stopRefresh();
            }

            @Override
            public void onLoadMore() {
                // No page value changes here, so this repeats the full request.
                loadDeposits();
            }
        });

        showDeposits(deposits);
    }

    /**
     * Relies on adapter from initViews. The list is cleared before the array lookup, so a reply
     * without "data" or "dlist" still empties it, while the adapter is notified only when parsing
     * reaches the end.
     */
    private void parseDeposits(JSONObject obj) throws JSONException {
        listView.stopLoadMore();

        deposits.clear();

        JSONArray arr = obj.getJSONObject("data").getJSONArray("dlist");

        for(int i=0; i<arr.length(); i++)
        {
            HashMap<String, String> deposit = new HashMap<String, String>();
            deposit.put("id", arr.getJSONObject(i).getString("id"));
            deposit.put("name", arr.getJSONObject(i).getString("name"));
            deposit.put("logo", arr.getJSONObject(i).getString("logo"));
            deposit.put("unit_price", arr.getJSONObject(i).getString("unit_price"));
            deposit.put("pay_price", arr.getJSONObject(i).getString("pay_price"));
            deposit.put("max_count", arr.getJSONObject(i).getString("max_count"));
            deposits.add(deposit);
        }

        // The adapter is notified once, after the whole list is rebuilt; pull-to-load is then
        // turned off every time, since everything arrives in one reply.
        adapter.notifyDataSetChanged();

        // 关闭上拉加载更多
        listView.setPullLoadEnable(false);
    }

    private void loadDeposits() {
        Uri.Builder builder = Uri.parse("http://server.example/fishlock/index.php?r=webService/getDepositInfo").buildUpon();

        builder.appendQueryParameter("format", "json");
        builder.appendQueryParameter("nojsoncallback", "1");
        // Only member_id is sent; page and pageSize do not go into this request.
        builder.appendQueryParameter("member_id", AppConfig.userId);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            if (jsonObject.getString("flag").equals("success")) {
                                parseDeposits(jsonObject);
                            }
                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Stops the load-more indicator on failure too, so a failed pull does not leave it
                // running.
                listView.stopLoadMore();
                AppConfig.showActivityToast(MidPocketAty.this, "请求失败!");
            }
        });

        req.setRetryPolicy(new DefaultRetryPolicy(
                5 * 1000,
                1,
                1.0F));

        App.getInstance().addRequest(req);
    }

    public void showDeposits(ArrayList<HashMap<String, String>> deposits)
    {
        this.adapter = new ShopDoubleAdapter(this, deposits);
        listView.setAdapter(this.adapter);
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_mid_gift);

        initViews();
        loadDeposits();
    }
}
