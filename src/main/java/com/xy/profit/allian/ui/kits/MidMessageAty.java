/*
 * Shows the signed-in member's message list. onCreate sets up the back button, title and
 * pull-to-refresh list, then fetches once, and each later pull-down fetches again. loadMessages
 * posts a Volley request. On a "success" flag, parseMessages refills the shared messages list in
 * place and notifies the adapter, which was built around that same list instance. The refresh
 * header is closed on both success and error, so the list does not stay stuck in its refreshing
 * state.
 */
package com.xy.profit.allian.ui.kits;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.xy.profit.allian.App;
import com.xy.profit.allian.R;
import com.xy.profit.allian.adapter.MessageAdapter;
import com.xy.profit.allian.ui.xlistview.XListView;
import com.xy.profit.allian.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息
 */
public class MidMessageAty extends BaseActivity {
    private XListView listView;
    /**
     * Backing list handed to the adapter by reference; it is cleared and refilled, never
     * reassigned, so the adapter always sees the current data.
     */
    private ArrayList<HashMap<String, String>> messages = new ArrayList<HashMap<String, String>>();
    private MessageAdapter adapter = null;

    private void initViews() {
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText("我的消息");

        listView = (XListView) findViewById(R.id.xListView);
        // Paging is off here, so the footer stays hidden; onLoadMore below only resets the footer
        // state if it is ever reached.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadMessages();
            }

            @Override
            public void onLoadMore() {
                listView.stopLoadMore();
            }
        });

        // Must exist before any response arrives, because parseMessages ends with
        // adapter.notifyDataSetChanged.
        adapter = new MessageAdapter(this, messages, listView, 0);
        listView.setAdapter(adapter);
    }

    /**
     * Clearing first means a refresh shows exactly the items in "data" rather than appending to
     * the old ones. A missing key in an item throws JSONException, so the list keeps only the
     * items read before it and the adapter is not notified.
     */
    private void parseMessages(JSONObject obj) throws JSONException {
        messages.clear();
        JSONArray arr = obj.getJSONArray("data");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject item = arr.getJSONObject(i);
            HashMap<String, String> m = new HashMap<String, String>();
            m.put("id", item.getString("id"));
            m.put("title", item.getString("title"));
            m.put("content", item.getString("content"));
            m.put("add_time", item.getString("add_time"));
            messages.add(m);
        }
        adapter.notifyDataSetChanged();
    }

    private void loadMessages() {
        // The request body is null, so the member id and format flags travel only in the query
        // string of this POST.
        Uri.Builder builder = Uri.parse("http://api.example/fishlock/index.php?r=webService/getMessageList").buildUpon();
        builder.appendQueryParameter("member_id", AppConfig.userId);
        builder.appendQueryParameter("format", "json");
        builder.appendQueryParameter("nojsoncallback", "1");

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // stopRefresh does nothing when no pull was in progress, as on the first
                        // load from onCreate, so calling it on every response is harmless.
                        listView.stopRefresh();
                        try {
                            // Any other flag leaves the current list untouched; parse errors are
                            // only logged.
                            if (jsonObject.getString("flag").equals("success")) {
                                parseMessages(jsonObject);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listView.stopRefresh();
                AppConfig.showActivityToast(MidMessageAty.this, "请求失败!");
            }
        });

        // 5-second timeout, one retry and a backoff multiplier of 1.0, so the retry also waits 5
        // seconds.
        req.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0F));
        App.getInstance().addRequest(req);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_mid_message);
        initViews();
        // Runs after initViews because the response path uses listView and adapter.
        loadMessages();
    }
}
