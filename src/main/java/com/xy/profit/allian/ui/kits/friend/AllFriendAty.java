/*
 * Shows the signed-in member's friends in a grid, fetched from the server by member id, and can
 * also act as a picker. onCreate reads the ticket extra, builds the grid around the shared friends
 * list, then starts the request. The response handler fills that same list and notifies the
 * adapter, so initViews must run before loadFriends. When a ticket id was supplied, tapping a
 * friend returns that friend's id and nickname, plus the ticket, to the caller.
 */
package com.xy.profit.allian.ui.kits.friend;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.xy.profit.allian.App;
import com.xy.profit.allian.R;
import com.xy.profit.allian.adapter.FriendGridAdapter;
import com.xy.profit.allian.ui.kits.BaseActivity;
import com.xy.profit.allian.utils.AppConfig;
import com.xy.profit.allian.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllFriendAty extends BaseActivity {

	private FriendGridAdapter friendAdapter;
	private ArrayList<HashMap<String, String>> friends = new ArrayList<HashMap<String, String>>();
	/**
	 * Read from the launching intent's "ticketid" extra. Null or empty means the screen only
	 * displays friends and item taps do nothing.
	 */
	private String ticketId = null;

	/**
	 * Posts with every parameter in the query string and no body, using a 5000 ms timeout, one
	 * retry and a backoff multiplier of 1. Only a "flag" of "success" leads to parsing. A missing
	 * flag or malformed data is caught and printed, while a network failure shows a toast.
	 */
	private void loadFriends() {
		Uri.Builder builder = Uri.parse("http://api.example/app/index.php?r=webService/getFriends").buildUpon();
		builder.appendQueryParameter("format", "json");
		builder.appendQueryParameter("nojsoncallback", "1");
		builder.appendQueryParameter("member_id", AppConfig.userId);

		JsonObjectRequest postRequest = new JsonObjectRequest(Method.POST, builder.toString(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					String status = response.getString("flag");
					if (status.equals("success")) {
						parseFriends(response);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppConfig.showActivityToast(AllFriendAty.this, "获取好友请求失败!");
			}
		});

		postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
		App.getInstance().addRequest(postRequest);
	}

	/**
	 * Each element of "data" must carry id, nickname and portrait strings, or getString throws and
	 * ends the loop; entries parsed before that stay in the list. Entries are appended to the list
	 * the adapter already holds.
	 */
	private void parseFriends(JSONObject response) throws JSONException {
		JSONArray jsonArray = response.getJSONArray("data");
		for (int i = 0; i < jsonArray.length(); i++) {
			HashMap<String, String> friend = new HashMap<String, String>();
			friend.put("id", jsonArray.getJSONObject(i).getString("id"));
			friend.put("nickname", jsonArray.getJSONObject(i).getString("nickname"));
			friend.put("portrait", jsonArray.getJSONObject(i).getString("portrait"));
			friends.add(friend);
			friendAdapter.notifyDataSetChanged();
		}
	}

	private void initViews() {
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AllFriendAty.this.finish();
			}
		});

		GridView gridView = (GridView) findViewById(R.id.GridView1);
		friendAdapter = new FriendGridAdapter(AllFriendAty.this, friends, gridView, 0);
		gridView.setAdapter(friendAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> av, final View v, final int index, final long arg3) {
				// only hand a friend back when a ticket was passed in
				if (!StringUtils.isEmpty(ticketId)) {
					Intent intent = new Intent();
					intent.putExtra("uid", friends.get(index).get("id"));
					intent.putExtra("uname", friends.get(index).get("nickname"));
					intent.putExtra("ticketid", ticketId);

					// Result code 1001 carries the chosen friend's id and nickname back with the
					// ticket id this screen was opened with.
					setResult(1001, intent);
					finish();
				}
			}
		});

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ticketId = getIntent().getStringExtra("ticketid");

		setContentView(R.layout.ui_all_friend);
		initViews();
		loadFriends();
	}
}
