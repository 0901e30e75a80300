/*
 * Lays a flat product list out two per row. getCount folds the list into rows, and getView binds
 * item position*2 on the left and position*2+1 on the right of one item_shop_double layout. Each
 * cell shows the logo through Glide, the name, the struck-through unit price, the pay price and
 * the max_count value. A tap runs two gates, a download-task check for certain ids and a refusal
 * for names containing "微信", and only then opens PocketBuyAty with the item's logo, id and prices.
 * Child views and logo sizes are set up once per inflated row and kept in the holder.
 */
package com.xy.profit.allian.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.kits.ticket.PocketBuyAty;
import com.xy.profit.allian.utils.AppConfig;
import com.xy.profit.allian.utils.TaskStateStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商品双列列表适配器
 */

public class ShopDoubleAdapter extends BaseAdapter {
	/**
	 * Host activity. It serves Glide, the toasts and the TaskStateStore lookups, and starts
	 * PocketBuyAty.
	 */
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;	
	private LayoutInflater inflater;
	public ShopDoubleAdapter(Activity context,
			ArrayList<HashMap<String, String>> data){
		
		this.activity = context;
		this.data = data;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Converts dp to pixels with the display density and truncates; at density 3.0, 10 dp gives 30
	 * px.
	 */
	private int dpToPx(Context context, float dp) {

	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
	    		context.getResources().getDisplayMetrics());

	}
	/**
	 * Shows a toast and returns true only when the id is "35" or "36" and
	 * TaskStateStore.isFirstDownload reports true. Every other id passes, and the caller stops the
	 * click on true.
	 */
	private boolean isDownloadRequired(String pid){
		// The gated id list is rebuilt on each call.
		List<String> requiredPids=new ArrayList<String>();
		requiredPids.add("35");
		requiredPids.add("36");
		// indexOf compares with equals, so the id must match the string exactly, and a null id
		// finds no match and passes. The && skips the TaskStateStore lookup for ids that are not
		// gated.
		boolean showDownload=requiredPids.indexOf(pid)>=0
				&&TaskStateStore.isFirstDownload(activity);
		if(showDownload)
			Toast.makeText(activity, "暂无资格,请完成一个下载任务", Toast.LENGTH_SHORT).show();
		return showDownload;
	}
	@Override
	public int getCount() {
		// Rounds the row count up: 7 items give 7/2+1 = 4 rows, and the last row holds only item
		// 6.
		if((data.size()%2)>0){
			return data.size()/2+1;
		}else{
			return data.size()/2;
		}
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the twelve child views of one row; the left fields use the unsuffixed ids and the
	 * right fields the ids ending in 1.
	 */
	public class ShopDoubleViewHolder{
		LinearLayout leftContainer;
		ImageView leftLogo;
		TextView leftName;
		TextView leftDiscountPrice;
		TextView leftOriginalPrice;
		TextView leftCount;
		LinearLayout rightContainer;
		ImageView rightLogo;
		TextView rightName;
		TextView rightDiscountPrice;
		TextView rightOriginalPrice;
		TextView rightCount;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ShopDoubleViewHolder topViewHolder;
		// The lookups and logo sizing happen only for a new view; recycled rows reuse the holder
		// from their tag.
		if(convertView==null){
				convertView=inflater.inflate(R.layout.item_shop_double, null);
				topViewHolder=new ShopDoubleViewHolder(); 
				topViewHolder.leftContainer=(LinearLayout)convertView.findViewById(R.id.lin1);
				topViewHolder.leftName=(TextView)convertView.findViewById(R.id.tvName);
				topViewHolder.leftDiscountPrice=(TextView)convertView.findViewById(R.id.tvYouhuijia);
				topViewHolder.leftOriginalPrice=(TextView)convertView.findViewById(R.id.tvYuanjia);
				topViewHolder.leftCount=(TextView)convertView.findViewById(R.id.tvCount);
				topViewHolder.leftLogo=(ImageView)convertView.findViewById(R.id.ivLogo);
				

				topViewHolder.rightContainer=(LinearLayout)convertView.findViewById(R.id.lin2);
				topViewHolder.rightName=(TextView)convertView.findViewById(R.id.tvName1);
				topViewHolder.rightDiscountPrice=(TextView)convertView.findViewById(R.id.tvYouhuijia1);
				topViewHolder.rightOriginalPrice=(TextView)convertView.findViewById(R.id.tvYuanjia1);
				topViewHolder.rightCount=(TextView)convertView.findViewById(R.id.tvCount1);
				topViewHolder.rightLogo=(ImageView)convertView.findViewById(R.id.ivLogo1);
				
				// One params object, sized to half of AppConfig.designWidth less 2 dp and 4 dp, is
				// shared by both logos.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)topViewHolder.leftLogo.getLayoutParams();
				params.width=dpToPx(activity,(AppConfig.designWidth/2)-2);
				params.height=dpToPx(activity,(AppConfig.designWidth/2)-4);
				topViewHolder.leftLogo.setLayoutParams(params);
				topViewHolder.rightLogo.setLayoutParams(params);
				convertView.setTag(topViewHolder);
		}else{
				topViewHolder=(ShopDoubleViewHolder)convertView.getTag();
		}

				// The left cell is bound before the right lookup. On the last row of an odd-length
				// list, data.get(position*2+1) throws IndexOutOfBoundsException, which is caught
				// here, so the right cell, hidden just before, stays hidden.
				try {
					Glide
						.with(activity)
						.load(data.get(position*2).get("logo"))
						.into(topViewHolder.leftLogo);

					topViewHolder.leftContainer.setVisibility(View.VISIBLE);
					topViewHolder.leftName.setText(data.get(position*2).get("name"));
					// setFlags replaces the whole paint flag set with strike-through plus
					// anti-aliasing.
					topViewHolder.leftOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
					topViewHolder.leftOriginalPrice.setText("￥"+data.get(position*2).get("unit_price"));
					topViewHolder.leftDiscountPrice.setText("￥"+data.get(position*2).get("pay_price"));
					topViewHolder.leftCount.setText(data.get(position*2).get("max_count"));
					// The listener reads data at position*2 when tapped, so it acts on whatever
					// sits at that index at click time.
					topViewHolder.leftContainer.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The download gate runs before the name check, so a gated item shows
							// only the download toast.
							if(isDownloadRequired(data.get(position*2).get("id")))
								return;
							String name=data.get(position*2).get("name");
							// Names containing "微信" are refused with a toast, in either cell.
							if(name!=null&&name.contains("微信")){
								Toast.makeText(activity, "微信支付升级中请使用其他提现方式", Toast.LENGTH_SHORT).show();
								return ;
							}
							Intent intent=new Intent(activity,PocketBuyAty.class);
							intent.putExtra("_title", "优惠券");
							intent.putExtra("_logo", data.get(position*2).get("logo"));
							intent.putExtra("_pid", data.get(position*2).get("id"));
							intent.putExtra("_unitPrice", data.get(position*2).get("unit_price"));
							intent.putExtra("_payPrice", data.get(position*2).get("pay_price"));
							activity.startActivity(intent);
						}
					});
					
					// Reset because a recycled row may still show a right cell from an earlier
					// full row. The cell becomes visible again only after the right-item lookup
					// succeeds.
					topViewHolder.rightContainer.setVisibility(View.INVISIBLE);
					Glide
						.with(activity)
						.load(data.get(position*2+1).get("logo"))
						.into(topViewHolder.rightLogo);

					topViewHolder.rightContainer.setVisibility(View.VISIBLE);
					topViewHolder.rightName.setText(data.get(position*2+1).get("name"));
					topViewHolder.rightOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
					topViewHolder.rightOriginalPrice.setText("￥"+data.get(position*2+1).get("unit_price"));
					topViewHolder.rightDiscountPrice.setText("￥"+data.get(position*2+1).get("pay_price"));
					topViewHolder.rightCount.setText(data.get(position*2+1).get("max_count"));
					topViewHolder.rightContainer.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Same gates and extras as the left cell, read from item position*2+1.
							if(isDownloadRequired(data.get(position*2+1).get("id")))
								return;
							String name=data.get(position*2+1).get("name");
							if(name!=null&&name.contains("微信")){
								Toast.makeText(activity, "微信支付升级中请使用其他提现方式", Toast.LENGTH_SHORT).show();
								return ;
							}
							Intent intent=new Intent(activity,PocketBuyAty.class);
							intent.putExtra("_title", "优惠券");
							intent.putExtra("_logo", data.get(position*2+1).get("logo"));
							intent.putExtra("_pid", data.get(position*2+1).get("id"));
							intent.putExtra("_unitPrice", data.get(position*2+1).get("unit_price"));
							intent.putExtra("_payPrice", data.get(position*2+1).get("pay_price"));
							activity.startActivity(intent);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
		return convertView;
	}
}
