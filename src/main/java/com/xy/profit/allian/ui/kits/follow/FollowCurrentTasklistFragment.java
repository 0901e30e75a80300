/*
 * Shows the member's current follow tasks in a pull-to-refresh list and opens FollowDetailAty for
 * the task that is tapped. Each resume and each pull-down posts a Volley request with status 0. A
 * success reply is parsed into string maps that replace the contents of taskList in place, and the
 * adapter built in onCreateView over that same list is told to redraw. Any failure stops the
 * refresh spinner and shows a toast. Load-more stays disabled, so one reply has to carry the whole
 * list.
 */
package com.xy.profit.allian.ui.kits.follow;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.xy.profit.allian.App;
import com.xy.profit.allian.R;
import com.xy.profit.allian.adapter.FollowTaskAdapter;
import com.xy.profit.allian.ui.xlistview.XListView;
import com.xy.profit.allian.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowCurrentTasklistFragment extends Fragment {
	
	private int startIndex = 0;
	private int pageSize = 200;
	private int pageNumber = 1;
        private XListView listView;
        /**
         * parseTasks changes this object's contents and never reassigns the field, because
         * setTaskAdapter handed this exact reference to the adapter.
         */
        private ArrayList<HashMap<String, String>> taskList = new ArrayList<HashMap<String, String>>();
	private FollowTaskAdapter taskAdapter = null;
	private Activity activity;
	private int selectedIndex = -1;
	private String pendingTitle = null;
        
        /**
         * Sends the AppConfig user id and status 0 as query parameters with no request body. The
         * reply goes to parseTasks only when its flag field equals "success"; any other flag
         * toasts the server's msg text.
         */
        private void loadTasks(){
            	Uri.Builder b = Uri.parse("http://api.example/fishlock/index.php?r=webService/getAppListForNowOrEnd").buildUpon();
		b.appendQueryParameter("format", "json");
		b.appendQueryParameter("nojsoncallback", "1");
		b.appendQueryParameter("member_id", AppConfig.userId);
		b.appendQueryParameter("status", "0");
                
		JsonObjectRequest request = new JsonObjectRequest(Method.POST, b.toString(), null,
			new Response.Listener<JSONObject>(){
				@Override
				public void onResponse(JSONObject response) {
					try{
						boolean success = response.getString("flag").equals("success");
						if(success){
							parseTasks(response);
						}else{
							listView.stopRefresh();
							AppConfig.showActivityToast(activity, response.getString("msg"));
						}
					}catch(Exception e){
						e.printStackTrace();
						listView.stopRefresh();
						AppConfig.showActivityToast(activity, "请求失败!");
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					listView.stopRefresh();
					AppConfig.showActivityToast(activity, "请求失败!");
				}
			});
                    
		// 5000 ms timeout, one retry and backoff multiplier 1, so a failed call makes at most two
		// attempts before onErrorResponse runs.
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));
		App.getInstance()
				.addRequest(request);              
        }

	private void parseTasks(JSONObject jobj) throws JSONException{
		
                listView.stopRefresh();
                // Rows are collected in a separate list first, so if any item lacks a field the
                // JSONException leaves taskList and the visible rows unchanged.
                ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
                
                JSONArray dArr = jobj.getJSONArray("data");
		for (int i = 0; i < dArr.length(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", dArr.getJSONObject(i).getString("id"));
			map.put("name", dArr.getJSONObject(i).getString("name"));
			map.put("wxicon", dArr.getJSONObject(i).getString("wxicon"));
			// cpa_price and short_des are stored under the keys unit_price and market_des.
			map.put("unit_price", dArr.getJSONObject(i).getString("cpa_price"));
			map.put("market_des", dArr.getJSONObject(i).getString("short_des"));
			rows.add(map);
		}
		taskList.clear();
		taskList.addAll(rows);
                taskAdapter.notifyDataSetChanged();
                
                // Turned off again after every load, because the full result arrives in one reply
                // and there is no next page to fetch.
                listView.setPullLoadEnable(false);
	}
	
	public void setTaskAdapter(ArrayList<HashMap<String, String>> taskList) {
		taskAdapter = new FollowTaskAdapter(getActivity(), taskList);
		listView.setAdapter(taskAdapter);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.follow_fragment_tasklist,
				container, false);
		activity = getActivity();
		listView = (XListView) rootView.findViewById(R.id.xListView);
                
                listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                                    
                                        Intent openIntent = new Intent(activity, FollowDetailAty.class);
                                        
                                        // position 0 is the list header
                                        openIntent.putExtra("id", taskList.get(position-1).get("id"));
							
                                        startActivity(openIntent);
			}
		});
		// onRefresh stops any running load-more footer before it reloads; onLoadMore does nothing.
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				listView.stopLoadMore();
                                
                                loadTasks();
			}

			@Override
			public void onLoadMore() {
			}
		});
                
        
		// Must run after listView has been found. It wraps taskList, which stays empty until the
		// first reply arrives.
		setTaskAdapter(taskList);
		return rootView;
	}
	@Override
	public void onResume() {
		super.onResume();
                
                // Reloads every time the fragment resumes, including on return from the detail
                // screen, so the list is always refetched rather than kept from last time.
                loadTasks();
	}
}
