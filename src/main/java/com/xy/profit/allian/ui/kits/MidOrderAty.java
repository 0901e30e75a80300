/*
 * Lists the current member's orders page by page from the server and opens OrderDetailAty for a
 * tapped row. onCreate builds the list and its adapter through initViews and showOrders, then
 * loadOrders posts a request for page 1. Each successful reply goes to parseOrders, which appends
 * rows to the orders list and refreshes the adapter. Pull-to-load increments page and requests the
 * next page until page reaches the server's page count.
 */
package com.xy.profit.allian.ui.kits;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xy.profit.allian.App;
import com.xy.profit.allian.R;
import com.xy.profit.allian.adapter.OrderAdapter;
import com.xy.profit.allian.ui.kits.order.OrderDetailAty;
import com.xy.profit.allian.ui.xlistview.XListView;
import com.xy.profit.allian.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MidOrderAty extends BaseActivity
{
    private XListView listView;
    private int offset = 0;
    private int pageSize = 10;
    private int page = 1;
    /**
     * Accumulates rows across pages; this list is handed to the adapter in showOrders and is never
     * cleared here.
     */
    private ArrayList<HashMap<String, String>> orders = new ArrayList<HashMap<String, String>>();
    private OrderAdapter adapter = null;
    /**
     * Stays -1 until the first reply, which is the value showOrders passes to the adapter from
     * initViews.
     */
    private int totalPages = -1;

    private void initViews()
    {
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView = (XListView)findViewById(R.id.xListView);
        listView.setPullLoadEnable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(MidOrderAty.this, OrderDetailAty.class);
                // Position minus one indexes orders, and the row's "id" is the only extra
                // OrderDetailAty receives.
                intent.putExtra("id", orders.get(position - 1).get("id"));
                startActivity(intent);
            }
        });
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                listView.stopRefresh();
            }

            @Override
            public void onLoadMore() {
                // page is advanced before the request is built, so loadOrders asks for the new
                // page.
                page++;
                loadOrders();
            }
        });

        showOrders(orders);
    }

    /**
     * Requires adapter, which initViews creates before onCreate calls loadOrders. Every field is
     * read with getString, so a missing key throws and stops parsing; rows already added stay, and
     * the pull-to-load check below is skipped.
     */
    private void parseOrders(JSONObject obj) throws JSONException
    {
        listView.stopLoadMore();

        // The page count arrives as a string under "p"; a non-numeric value throws
        // NumberFormatException, which the caller's catch absorbs.
        totalPages = Integer.parseInt(obj.getJSONObject("p").getString("totalPages"));

        JSONArray arr = obj.getJSONArray("data");

        for(int i=0; i<arr.length(); i++)
        {
            HashMap<String, String> o = new HashMap<String, String>();
            o.put("id", arr.getJSONObject(i).getString("id"));
            o.put("type", arr.getJSONObject(i).getString("type"));
            o.put("ticket_count", arr.getJSONObject(i).getString("ticket_count"));
            o.put("remark", arr.getJSONObject(i).getString("remark"));
            o.put("order_code", arr.getJSONObject(i).getString("order_code"));
            o.put("ticket_small_logo", arr.getJSONObject(i).getString("ticket_small_logo"));
            o.put("pay_price", arr.getJSONObject(i).getString("pay_price"));
            o.put("unit_price", arr.getJSONObject(i).getString("unit_price"));
            o.put("add_time", arr.getJSONObject(i).getString("add_time"));
            o.put("status", arr.getJSONObject(i).getString("status"));
            orders.add(o);
            adapter.notifyDataSetChanged();
        }

        // For example, with totalPages 3, pull-to-load stays on after pages 1 and 2, and the reply
        // for page 3 turns it off; a reply with totalPages 0 also turns it off.
        if(page>=totalPages)
        {
            // 关闭上拉加载更多
            listView.setPullLoadEnable(false);
        }
    }

    private void loadOrders()
    {
        Uri.Builder builder = Uri.parse("http://server.example/fishlock/index.php?r=webService/getOrderList").buildUpon();

        builder.appendQueryParameter("format", "json");
        builder.appendQueryParameter("nojsoncallback", "1");
        builder.appendQueryParameter("member_id", AppConfig.userId);
        // "p" carries the 1-based page number, and "pageSize" carries the fixed 10 rows per page.
        builder.appendQueryParameter("p", String.valueOf(page));
        builder.appendQueryParameter("pageSize", String.valueOf(pageSize));

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // Replies whose "flag" is not "success" are dropped without a message;
                            // only transport errors reach the toast.
                            if (jsonObject.getString("flag").equals("success")) {
                                parseOrders(jsonObject);
                            }
                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AppConfig.showActivityToast(MidOrderAty.this, "请求失败!");
            }
        });

        req.setRetryPolicy(new DefaultRetryPolicy(
                5 * 1000,
                1,
                1.0F));

        App.getInstance().addRequest(req);
    }

    public void showOrders(ArrayList<HashMap<String, String>> orders)
    {
        this.adapter = new OrderAdapter(this, orders, listView, totalPages);
        listView.setAdapter(this.adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_mid_order);
        initViews();
        loadOrders();
    }
}
