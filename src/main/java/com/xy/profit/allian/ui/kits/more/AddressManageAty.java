/*
 * Lists the member's saved delivery addresses and opens one for viewing or, when started for
 * picking, hands the chosen one back to the caller. loadAddresses posts a getAddress request, and
 * on a success reply parseAddresses copies the rows into addressList. That list is the one given
 * to AddressAdapter, so the adapter is then notified. Tapping a row either returns its fields with
 * result code 1001 or opens AddressDetailAty in mode 0, and the add button opens it in mode 2.
 */
package com.xy.profit.allian.ui.kits.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.xy.profit.allian.App;
import com.xy.profit.allian.R;
import com.xy.profit.allian.adapter.AddressAdapter;
import com.xy.profit.allian.ui.kits.BaseActivity;
import com.xy.profit.allian.utils.StringUtils;
import com.xy.profit.allian.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressManageAty extends BaseActivity {
    private ArrayList<HashMap<String, String>> addressList = new ArrayList<HashMap<String, String>>();
    private AddressAdapter addressAdapter;
    private String isSelect = null;//不为空时，点击地址后将其返回给调用方
    /**
     * Ticket id received with the intent and put back unchanged into the picking result.
     */
    private String ticketId = null;
    private void initListeners() {
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddressManageAty.this, AddressDetailAty.class);
                intent.putExtra("_type", "2");//2为添加地址
                startActivity(intent);
            }
        });
    }
    /**
     * Clears and refills addressList in place with one map of seven string fields per element of
     * the data array, so a data array of three objects gives three rows. A missing key throws
     * JSONException to the caller's catch.
     */
    private void parseAddresses(JSONObject jsonObject) throws JSONException {
        addressList.clear();
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        for (int i = 0; i < jsonArray.length(); i++) {
            HashMap<String, String> addressMap = new HashMap<>();
            addressMap.put("id", jsonArray.getJSONObject(i).getString("id"));
            addressMap.put("name", jsonArray.getJSONObject(i).getString("name"));
            addressMap.put("tel", jsonArray.getJSONObject(i).getString("tel"));
            addressMap.put("postcode", jsonArray.getJSONObject(i).getString("postcode"));
            addressMap.put("area", jsonArray.getJSONObject(i).getString("area"));
            addressMap.put("detail", jsonArray.getJSONObject(i).getString("detail"));
            addressMap.put("is_select", jsonArray.getJSONObject(i).getString("is_select"));
            addressList.add(addressMap);
        }
        // Needs addressAdapter, which initListView sets, so initListView must run before any reply
        // is parsed.
        addressAdapter.notifyDataSetChanged();
    }
    private void initListView() {
        ListView listView = (ListView)findViewById(R.id.listView);
        addressAdapter = new AddressAdapter(this, addressList);
        listView.setAdapter(addressAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Picking mode returns id, name, tel, postcode, area, detail and the ticket id,
                // but not is_select, under result code 1001.
                if(!StringUtils.isEmpty(isSelect)) {
                    Intent intent = new Intent();
                    intent.putExtra("id", addressList.get(position).get("id"));
                    intent.putExtra("name", addressList.get(position).get("name"));
                    intent.putExtra("tel", addressList.get(position).get("tel"));
                    intent.putExtra("postcode", addressList.get(position).get("postcode"));
                    intent.putExtra("area", addressList.get(position).get("area"));
                    intent.putExtra("detail", addressList.get(position).get("detail"));
                    intent.putExtra("ticketid", ticketId);
                    setResult(1001, intent);
                    finish();
                } else {
                    // Browse mode passes all seven fields plus _type 0, which opens the detail
                    // screen read-only.
                    Intent intent = new Intent(AddressManageAty.this, AddressDetailAty.class);
                    intent.putExtra("id", addressList.get(position).get("id"));
                    intent.putExtra("name", addressList.get(position).get("name"));
                    intent.putExtra("tel", addressList.get(position).get("tel"));
                    intent.putExtra("postcode", addressList.get(position).get("postcode"));
                    intent.putExtra("area", addressList.get(position).get("area"));
                    intent.putExtra("detail", addressList.get(position).get("detail"));
                    intent.putExtra("is_select", addressList.get(position).get("is_select"));
                    intent.putExtra("_type", "0");
                    startActivity(intent);
                }
            }
        });
    }
    private void loadAddresses() {
        Uri.Builder builder = Uri.parse("http://api.example/service/index.php?r=webService/getAddress").buildUpon();
        builder.appendQueryParameter("format", "json");
        builder.appendQueryParameter("nojsoncallback", "1");
        builder.appendQueryParameter("member_id", AppConfig.userId);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // A reply without flag success leaves the current list unchanged and
                            // shows no message.
                            if (jsonObject.getString("flag").equals("success")) {
                                parseAddresses(jsonObject);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                AppConfig.showActivityToast(AddressManageAty.this, "请求失败!");
            }
        });
        // Same policy as the detail screen: a 5000 ms first attempt and one retry allowed up to
        // 10000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
        App.getInstance().addRequest(request);
    }
    /**
     * Reloading on every resume makes adds, edits and deletes done on the detail screen show once
     * the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadAddresses();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-empty isSelect puts row clicks into picking mode; ticketid is only carried through
        // to the result.
        isSelect = getIntent().getStringExtra("isSelect");
        ticketId = getIntent().getStringExtra("ticketid");
        setContentView(R.layout.ui_user_address_manage);
        // initListView must run before loadAddresses, because parsing the reply uses the adapter
        // that initListView creates.
        initListeners();
        initListView();
        loadAddresses();
    }
}
