/*
 * Shows a news list fetched from one of two remote feeds, chosen by the "readearnindex" intent
 * extra (default 1). onCreate stores the source type, and buildUrl turns it into the request URL.
 * initViews then wires the back button, row clicks and pull listeners and attaches an adapter.
 * loadData issues a Volley GET whose reply goes through onDataLoaded and parseItems into flat
 * string maps that the adapter renders. Tapping a row opens that row's "url" in WebLoaderAty under
 * its title.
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
import com.xy.profit.allian.adapter.NewspaperAdapter;
import com.xy.profit.allian.ui.xlistview.XListView;
import com.xy.profit.allian.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MidNewspaperViewerAty extends BaseActivity
{
    private XListView listView;
    private String url = "";
    /**
     * Selects both the endpoint in buildUrl and the JSON layout in parseItems; values other than 1
     * or 2 leave url as it was and make parseItems return an empty list.
     */
    private int sourceType = 1;
    private int offset = 0;
    private int pageSize = 10;
    private int page = 1;
    /**
     * Rows currently shown; onDataLoaded replaces the whole list, and the row click listener reads
     * this field, so click positions index whatever list the last load produced.
     */
    private List<HashMap<String, String>> items = new ArrayList<HashMap<String,String>>();
    private NewspaperAdapter adapter = null;
    /**
     * Stays -1 until the first reply; onDataLoaded then sets it to 1, so the feed is treated as a
     * single page.
     */
    private int totalPages = -1;

    /**
     * Maps one feed reply to rows with a common key set, so the adapter reads the same keys
     * whatever the source. Fields are read with optString, which yields "" for a missing key
     * instead of throwing. On a JSONException, such as a missing top-level array, the rows built
     * so far are returned, which may be none.
     */
    private List<HashMap<String, String>> parseItems(int type, JSONObject obj)
    {
        List<HashMap<String, String>> items = new ArrayList<HashMap<String,String>>();
        switch (type)
        {
            case 1:
                try {
                    // Source 1 keeps its rows under "data"; its thumbnail fields are copied under
                    // the key names the adapter reads.
                    JSONArray arr = obj.getJSONArray("data");
                    for(int i=0; i<arr.length(); i++)
                    {
                        HashMap<String, String> item = new HashMap<String, String>();
                        item.put("pk", arr.getJSONObject(i).optString("pk"));
                        item.put("title", arr.getJSONObject(i).optString("title"));
                        item.put("date", arr.getJSONObject(i).optString("date"));
                        item.put("category", arr.getJSONObject(i).optString("category"));
                        item.put("author_name", arr.getJSONObject(i).optString("author_name"));
                        item.put("url", arr.getJSONObject(i).optString("url"));
                        item.put("thumb_pic", arr.getJSONObject(i).optString("thumbnail_pic_s"));
                        // "photo_pics1" reads the same source field as "thumb_pic", so both keys
                        // carry one image for this source.
                        item.put("photo_pics1", arr.getJSONObject(i).optString("thumbnail_pic_s"));
                        item.put("photo_pics2", arr.getJSONObject(i).optString("thumbnail_pic_s2"));
                        item.put("photo_pics3", arr.getJSONObject(i).optString("thumbnail_pic_s3"));
                        item.put("thumbnail_pic_w", arr.getJSONObject(i).optString("thumbnail_pic_w"));
                        item.put("thumbnail_pic_h", arr.getJSONObject(i).optString("thumbnail_pic_h"));

                        items.add(item);
                    }
                }catch(JSONException e)
                {
                    e.printStackTrace();
                }
                break;
            // Source 2 keeps its rows under "list", and its differently named thumbnail fields are
            // mapped onto the same keys as source 1.
            case 2:
                try {
                    JSONArray arr = obj.getJSONArray("list");
                    for(int i=0; i<arr.length(); i++)
                    {
                        HashMap<String, String> item = new HashMap<String, String>();
                        item.put("pk", arr.getJSONObject(i).optString("pk"));
                        item.put("title", arr.getJSONObject(i).optString("title"));
                        item.put("date", arr.getJSONObject(i).optString("date"));
                        item.put("category", arr.getJSONObject(i).optString("category"));
                        item.put("author_name", arr.getJSONObject(i).optString("author_name"));
                        item.put("url", arr.getJSONObject(i).optString("url"));

                        item.put("thumbnail_pic_w", arr.getJSONObject(i).optString("thumb_pic_w"));
                        item.put("thumbnail_pic_h", arr.getJSONObject(i).optString("thumb_pic_h"));
                        item.put("thumb_pic", arr.getJSONObject(i).optString("thumb_pic"));

                        JSONArray photoPics = arr.getJSONObject(i).optJSONArray("photo_pics");
                        // Only an array of exactly three entries fills the three photo keys; any
                        // other length, or no array, sets all three to "" so every row still has
                        // them. For example, two photos give three empty strings.
                        if(photoPics != null && photoPics.length() == 3)
                        {
                            item.put("photo_pics1", photoPics.get(0).toString());
                            item.put("photo_pics2", photoPics.get(1).toString());
                            item.put("photo_pics3", photoPics.get(2).toString());
                        }else
                        {
                            item.put("photo_pics1", "");
                            item.put("photo_pics2", "");
                            item.put("photo_pics3", "");
                        }
                        items.add(item);
                    }
                }catch(JSONException e)
                {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return items;
    }

    private void initViews()
    {
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView = (XListView)findViewById(R.id.xListView);
        // Pull-to-load starts switched off, so onLoadMore fires only after something turns it on.
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                try
                {
                    // Subtracts one from the list position to index items; an out-of-range row
                    // throws and is caught below, showing the failure toast.
                    String url = items.get(position-1).get("url");
                    String title = items.get(position-1).get("title");

                    Intent intent = new Intent(MidNewspaperViewerAty.this, WebLoaderAty.class);
                    intent.putExtra("_title", title);
                    intent.putExtra("_url", url);
                    startActivity(intent);
                }catch(Exception e)
                {
                    e.printStackTrace();
                    AppConfig.showActivityToast(MidNewspaperViewerAty.this, "打开链接失败!");
                }
            }
        });
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                listView.stopRefresh();
            }

            @Override
            public void onLoadMore() {
                // Advances page and reloads; loadData sends the same URL, and onDataLoaded
                // replaces the rows rather than appending to them.
                page++;
                loadData();
            }
        });

        // Must run before loadData so that adapter exists when onDataLoaded calls setData.
        showItems(items);
    }

    /**
     * Stores the endpoint for source 1 or 2 in url; any other value leaves url unchanged, empty by
     * default.
     */
    private void buildUrl(int type)
    {
        switch (type)
        {
            case 1:
                this.url = "http://newswifiapi.dftoutiao.com/newspool/topnews?qid=YOUR_QID";
                break;
            case 2:
                this.url = "http://www.dianjintoutiao.com/api/news/json?pid=" +
                        "YOUR_PARTNER_ID" + "&fr="+"YOUR_PARTNER_ID"+"&type="+"tuijian";
                break;
            default:
                break;
        }
    }

    /**
     * Stops the load-more indicator, parses the reply for the current sourceType and hands the new
     * list to the adapter. Because page starts at 1 and only grows, and totalPages is set to 1,
     * the check below always turns pull-to-load off.
     */
    private void onDataLoaded(JSONObject object)
    {
        listView.stopLoadMore();
        totalPages = 1;
        items = parseItems(sourceType, object);
        adapter.setData(items);

        if(page >= totalPages)
        {
            listView.setPullLoadEnable(false);
        }
    }

    private void loadData()
    {
        // The URL passes through Uri.Builder with no parameters added, so the request goes to
        // exactly the url that buildUrl stored.
        Uri.Builder builder = Uri.parse(url).buildUpon();

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
                builder.toString(),
                null,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // A null body is ignored, and exceptions from parsing or binding are printed and
                // dropped, so the previous rows stay on screen.
                if (jsonObject != null) {
                    try {
                        onDataLoaded(jsonObject);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AppConfig.showActivityToast(MidNewspaperViewerAty.this, "请求失败!");
            }
        });

        // The initial timeout is 5000 ms with one retry and a backoff multiplier of 1.0, so Volley
        // gives the retry 10000 ms (5000 + 5000 × 1.0).
        req.setRetryPolicy(new DefaultRetryPolicy(
                5 * 1000,
                1,
                1.0F));

        App.getInstance().addRequest(req);
    }

    public void showItems(List<HashMap<String, String>> items)
    {
        // The adapter receives totalPages as it is at this moment, which is -1 when called from
        // initViews.
        this.adapter = new NewspaperAdapter(this, items, listView, totalPages);
        listView.setAdapter(this.adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_mid_newspaper_viewer);
        Intent intent = this.getIntent();
        // buildUrl runs only when an intent is present, and it must come before loadData because
        // loadData reads url.
        if(intent != null)
        {
            this.sourceType = intent.getIntExtra("readearnindex", 1);
            buildUrl(this.sourceType);
        }
        initViews();
        loadData();
    }
}
