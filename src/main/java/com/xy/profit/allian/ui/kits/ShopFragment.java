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
 private int loadMode = 0;               //0首次加载、1下拉刷新、2上拉更多
 private int pageSize = 40;              //条目数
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
 JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, builder.toString(), null,
         new Response.Listener<JSONObject>() {
     @Override
     public void onResponse(JSONObject response) {
         try {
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
  if (loadMode == 1) {
   coupons.clear();
  }
  JSONArray ls =root.getJSONArray("data");
  for (int i = 0; i < ls.length(); i++) {
      HashMap<String, String> tt = new HashMap<>();
      tt.put("id", ls.getJSONObject(i).getString("id"));
      tt.put("shangpin_id",ls.getJSONObject(i).getString("shangpin_id"));
      tt.put("shangpinmingcheng",ls.getJSONObject(i).getString("shangpinmingcheng"));
      tt.put("zhutu_url",ls.getJSONObject(i).getString("zhutu_url"));
      tt.put("xiangqingye_url",ls.getJSONObject(i).getString("xiangqingye_url"));
      tt.put("yijileimu",ls.getJSONObject(i).getString("yijileimu"));
      tt.put("taobaoke_url",ls.getJSONObject(i).getString("taobaoke_url"));
      tt.put("unit_price",ls.getJSONObject(i).getString("unit_price"));
      tt.put("mouth_sale_count",ls.getJSONObject(i).getString("mouth_sale_count"));
      tt.put("income_ratio",ls.getJSONObject(i).getString("income_ratio"));
      tt.put("commission",ls.getJSONObject(i).getString("commission"));
      tt.put("sale_wangwang",ls.getJSONObject(i).getString("sale_wangwang"));
      tt.put("sale_id",ls.getJSONObject(i).getString("sale_id"));
      tt.put("shop_name",ls.getJSONObject(i).getString("shop_name"));
      tt.put("plat_type",ls.getJSONObject(i).getString("plat_type"));
      tt.put("coupon_id",ls.getJSONObject(i).getString("coupon_id"));
      tt.put("coupon_all_count",ls.getJSONObject(i).getString("coupon_all_count"));
      tt.put("coupon_now_count",ls.getJSONObject(i).getString("coupon_now_count"));
      tt.put("conpon_name",ls.getJSONObject(i).getString("conpon_name"));
      tt.put("conpon_start_time",ls.getJSONObject(i).getString("conpon_start_time"));
      tt.put("conpon_end_time",ls.getJSONObject(i).getString("conpon_end_time"));
      tt.put("conpon_url",ls.getJSONObject(i).getString("conpon_url"));
      tt.put("conpon_extend_url",ls.getJSONObject(i).getString("conpon_extend_url"));
   coupons.add(tt);
  }
  adapter.notifyDataSetChanged();
 }

 /**
 * Adapater绑定数据
 * @param items
 */
public void showAdapter(ArrayList<HashMap<String, String>> items) {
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
             loadMode = 1;
             pageNumber = 1;  //负责设置第一页面
             loadCoupons();   //动态加载数据
         }
         @Override
         public void onLoadMore() {
             loadMode = 2;
             pageNumber = pageNumber + 1;
             loadCoupons();    //动态加载数据
         }
     });
     showAdapter(coupons);
     loadCoupons();
     return fragmentView;
 }

}
