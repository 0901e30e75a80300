/*
 * Shows a paged coupon list in a pull-to-refresh list view. onCreateView binds the adapter to the
 * coupons list and starts the first load, and the list's refresh and load-more callbacks set
 * loadMode and pageNumber before calling loadCoupons. loadCoupons posts a Volley request and hands
 * successful replies to parseCoupons, which turns each JSON item into a string map, adds it to
 * coupons and notifies the adapter. Every path, success or failure, stops the list's refresh and
 * load-more indicators.
 */
package com.xy.profit.allian.ui.kits;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.xy.profit.allian.App;
import com.xy.profit.allian.R;
import com.xy.profit.allian.adapter.CouponAdapter;
import com.xy.profit.allian.ui.xlistview.XListView;
import com.xy.profit.allian.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 优惠券商品列表
*/
public class ShopFragment extends Fragment{

 private XListView listView;             //控件
 /**
  * Decides what happens with the reply: only mode 1 clears the list first, and on failure only
  * mode 2 rolls pageNumber back.
  */
 private int loadMode = 0;               //0首次加载、1下拉刷新、2上拉更多
 private int pageSize = 40;              //条目数
 /**
  * One-based page number sent as p. A failed load-more decrements it so the same page is asked for
  * again: with page 3 shown, load-more asks for 4; if that fails, pageNumber returns to 3 and the
  * next load-more asks for 4 again.
  */
 private int pageNumber = 1;             //分页计数
 private Activity activity;              //上下文
 private ArrayList<HashMap<String, String>> coupons = new ArrayList<>();          //优惠券列表
 private CouponAdapter adapter = null;        //列表适配器
 private int selectedIndex = -1;
 private String keyword = null;


 /**
* 加载优惠券
*/
private void loadCoupons(){
 Uri.Builder builder = Uri.parse("http://shop.example/fishlock/index.php?r=webService/getCouponList").buildUpon();
 builder.appendQueryParameter("format","json");
 builder.appendQueryParameter("nojsoncallback","1");       //加入此参数，控制服务器返回数据的格式
 builder.appendQueryParameter("member_id",AppConfig.userId);
 builder.appendQueryParameter("p",String.valueOf(pageNumber));
 builder.appendQueryParameter("pageSize",String.valueOf(pageSize));
 // The parameters travel in the query string and the body is null. The callbacks read loadMode and
 // pageNumber when the reply arrives, not when the request was built.
 JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, builder.toString(), null,
         new Response.Listener<JSONObject>() {
     @Override
     public void onResponse(JSONObject response) {
         try {
          // A missing flag, or a parse error inside parseCoupons, throws into the catch below, so
          // the list still stops refreshing and shows whatever items were added before the failing
          // one.
          if (response.getString("flag").equals("success")){
              parseCoupons(response);
              return;
          }else if (loadMode == 2){
              pageNumber = pageNumber - 1;   //未取到的页，下次重新加载
          }
         } catch (Exception ex) {
          ex.printStackTrace();
         }
         //失败或解析中断时也收起刷新、加载，并显示已解析的条目
         listView.stopRefresh();
         listView.stopLoadMore();
         adapter.notifyDataSetChanged();
     }
 }, new Response.ErrorListener() {
     @Override
     public void onErrorResponse(VolleyError error) {
         listView.stopRefresh();
         listView.stopLoadMore();
         if (loadMode == 2){
             pageNumber = pageNumber - 1;   //未取到的页，下次重新加载
         }
         AppConfig.showActivityToast(activity, "请求失败!");
     }
 });
 // A 5000 ms timeout with one retry before the error listener runs.
 request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
 App.getInstance().addRequest(request);
}

 /**
 *  提取优惠券，和实现xlistView的上拉、下拉
 * @param root
 * @throws JSONException
 */
 private void parseCoupons(JSONObject root)throws JSONException{
 listView.stopRefresh();
 listView.stopLoadMore();
  // The first load (mode 0) and load-more both append; only a refresh replaces the list.
  if (loadMode == 1) {
   coupons.clear();
  }
  JSONArray data =root.getJSONArray("data");
  // Each item must carry every key read below; getString throws on a missing key, which stops the
  // loop and leaves the earlier items in the list.
  for (int i = 0; i < data.length(); i++) {
      HashMap<String, String> coupon = new HashMap<>();
      coupon.put("id", data.getJSONObject(i).getString("id"));
      coupon.put("shangpin_id",data.getJSONObject(i).getString("shangpin_id"));
      coupon.put("shangpinmingcheng",data.getJSONObject(i).getString("shangpinmingcheng"));
      coupon.put("zhutu_url",data.getJSONObject(i).getString("zhutu_url"));
      coupon.put("xiangqingye_url",data.getJSONObject(i).getString("xiangqingye_url"));
      coupon.put("yijileimu",data.getJSONObject(i).getString("yijileimu"));
      coupon.put("taobaoke_url",data.getJSONObject(i).getString("taobaoke_url"));
      coupon.put("unit_price",data.getJSONObject(i).getString("unit_price"));
      coupon.put("mouth_sale_count",data.getJSONObject(i).getString("mouth_sale_count"));
      coupon.put("income_ratio",data.getJSONObject(i).getString("income_ratio"));
      coupon.put("commission",data.getJSONObject(i).getString("commission"));
      coupon.put("sale_wangwang",data.getJSONObject(i).getString("sale_wangwang"));
      coupon.put("sale_id",data.getJSONObject(i).getString("sale_id"));
      coupon.put("shop_name",data.getJSONObject(i).getString("shop_name"));
      coupon.put("plat_type",data.getJSONObject(i).getString("plat_type"));
      coupon.put("coupon_id",data.getJSONObject(i).getString("coupon_id"));
      coupon.put("coupon_all_count",data.getJSONObject(i).getString("coupon_all_count"));
      coupon.put("coupon_now_count",data.getJSONObject(i).getString("coupon_now_count"));
      coupon.put("conpon_name",data.getJSONObject(i).getString("conpon_name"));
      coupon.put("conpon_start_time",data.getJSONObject(i).getString("conpon_start_time"));
      coupon.put("conpon_end_time",data.getJSONObject(i).getString("conpon_end_time"));
      coupon.put("conpon_url",data.getJSONObject(i).getString("conpon_url"));
      coupon.put("conpon_extend_url",data.getJSONObject(i).getString("conpon_extend_url"));
   coupons.add(coupon);
  }
  adapter.notifyDataSetChanged();
 }

 /**
 * Adapater绑定数据
 * @param items
 */
public void showAdapter(ArrayList<HashMap<String, String>> items) {
    // onCreateView passes coupons here, and parseCoupons only changes coupons and calls
    // notifyDataSetChanged, so both work on the same list instance. This must run before
    // loadCoupons, whose callbacks use adapter.
    adapter = new CouponAdapter(getActivity(), items);
    listView.setAdapter(adapter);
}

 /**
  * onCreate
  * @param savedInstanceState
  */
 @Override
 public void onCreate(Bundle savedInstanceState){
     super.onCreate(savedInstanceState);
 }

 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState ) {
     View fragmentView = inflater.inflate(R.layout.main_fragment_shop, container, false);
     //初始化
     activity = getActivity();
     //下拉，刷新
     listView =(XListView)fragmentView.findViewById(R.id.xListView);
     listView.setPullLoadEnable(true);//开启上拉加载
     listView.setXListViewListener(new XListView.IXListViewListener() {
         @Override
         public void onRefresh() {
             // A refresh restarts at page 1, and mode 1 makes parseCoupons drop the old items.
             loadMode = 1;
             pageNumber = 1;  //负责设置第一页面
             loadCoupons();   //动态加载数据
         }
         @Override
         public void onLoadMore() {
             loadMode = 2;
             // Advances first, so the request uses the new number; a failure undoes the step.
             pageNumber = pageNumber + 1;
             loadCoupons();    //动态加载数据
         }
     });
     showAdapter(coupons);
     // The initial load runs in mode 0 with page 1.
     loadCoupons();
     return fragmentView;
 }

}
