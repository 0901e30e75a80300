/*
 * Shows a flat list of coupon maps two per row. getCount folds the list into rows, and getView
 * binds item position*2 to the left cell and position*2+1 to the right cell of one inflated
 * item_shop_double layout. Each cell loads its image with Glide and shows the name, the
 * struck-through unit price, the coupon name and the mouth_sale_count value. A tap on a cell opens
 * WebLoaderAty with that coupon's extend URL. Where the coupon name holds an amount between "减"
 * and "元", that amount is subtracted from the unit price and the result is shown in place of the
 * coupon name.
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

import com.bumptech.glide.Glide;
import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.kits.WebLoaderAty;
import com.xy.profit.allian.utils.AppConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 优惠券双列列表适配器
 */

public class CouponAdapter extends BaseAdapter {
	/**
	 * Host activity. It is the Glide context, supplies the display metrics for dp conversion, and
	 * starts WebLoaderAty from the click listeners.
	 */
	private Activity activity;
	/**
	 * Backing list shared with the caller. Click listeners read it by index when tapped, not when
	 * bound, so later changes to it show up at click time.
	 */
	private ArrayList<HashMap<String, String>> data;	
	private LayoutInflater inflater;
	public CouponAdapter(Activity context,
			ArrayList<HashMap<String, String>> data){
		
		this.activity = context;
		this.data = data;
		// The inflater is fetched once here and reused for every row.
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Converts dp to pixels with the screen's display metrics and truncates the fraction; at
	 * density 2.0, 10.5 dp gives 21 px.
	 */
	private int dpToPx(Context context, float dp) {

	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
	    		context.getResources().getDisplayMetrics());

	}
	@Override
	public int getCount() {
		// Rounds up so an odd item count still gets a last row: 5 items give 5/2+1 = 3 rows, while
		// 4 items give 2.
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
	 * Holds the twelve child views of one two-cell row; the left fields map to the unsuffixed ids
	 * and the right fields to the ids ending in 1.
	 */
	public class CouponViewHolder{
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
			CouponViewHolder topViewHolder=null;
			if (convertView == null) {
				// Inflated with a null parent, so the root's XML layout params are not resolved
				// against the list.
				convertView=inflater.inflate(R.layout.item_shop_double, null);
				topViewHolder=new CouponViewHolder(); 
				// The holder is attached right after creation, and its fields are filled in below
				// on every call.
				convertView.setTag(topViewHolder);
			}else{
				topViewHolder=(CouponViewHolder)convertView.getTag();
			}
			
			// These lookups run on every call, recycled view or not, so the holder saves only the
			// allocation and not the findViewById work.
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
			
			// One params object is resized and later given to the right logo too, so both images
			// always share the same size.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)topViewHolder.leftLogo.getLayoutParams();
			// Width and height are half of AppConfig.designWidth, less 2 dp and 4 dp respectively.
			params.width=dpToPx(activity,(AppConfig.designWidth/2)-2);
			params.height=dpToPx(activity,(AppConfig.designWidth/2)-4);
			topViewHolder.leftLogo.setLayoutParams(params);

			// On the last row of an odd-length list, position*2+1 is past the end. The outer catch
			// then skips all right-cell binding once the left cell is done, and the right cell
			// stays hidden.
			try {
				Glide
					.with(activity)
					.load(data.get(position*2).get("zhutu_url"))
					.into(topViewHolder.leftLogo);

					topViewHolder.leftContainer.setVisibility(View.VISIBLE);
					topViewHolder.leftName.setText(data.get(position*2).get("shangpinmingcheng"));
					// setFlags replaces the paint's whole flag set with strike-through plus
					// anti-aliasing rather than adding to the existing flags.
					topViewHolder.leftOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
					topViewHolder.leftOriginalPrice.setText("￥"+data.get(position*2).get("unit_price"));
					// The coupon name is shown first and stays as the fallback if the price
					// calculation below is skipped or fails.
					topViewHolder.leftDiscountPrice.setText(data.get(position*2).get("conpon_name"));
					topViewHolder.leftCount.setText(data.get(position*2).get("mouth_sale_count"));
					topViewHolder.leftContainer.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity,WebLoaderAty.class);
							intent.putExtra("_title","优惠券");
							// WebLoaderAty receives the coupon's extend URL and a fixed title.
							intent.putExtra("_url", data.get(position*2).get("conpon_extend_url"));
							activity.startActivity(intent);
						}
					});
					// Any failure here, such as a null coupon name or unit price or a non-numeric
					// amount, is caught locally, so the raw coupon name stays and the rest of the
					// row still binds.
					try{
						if(data.get(position*2).get("conpon_name").contains("减")&&
								data.get(position*2).get("conpon_name").contains("元")){
							String unit_price=new String();
							// 券名中“减”与“元”之间的数字为优惠金额，从原价中扣除
							int startIndex=data.get(position*2).get("conpon_name").indexOf("减");
							// The search for "元" starts at "减", so a "元" that appears before "减"
							// is not taken as the end of the amount.
							int endIndex=data.get(position*2).get("conpon_name").indexOf("元",startIndex);
							Double price=Double.parseDouble(data.get(position*2)
									.get("conpon_name").substring(startIndex+1, endIndex));
							// Worked case: a unit price of "30" with a coupon name holding "减5元"
							// gives 30 - 5 = 25.
							double calPrice=Double.parseDouble(
									data.get(position*2).get("unit_price"))-price;
							// Clamped so that a discount larger than the price shows zero instead
							// of a negative amount.
							if(calPrice<0)calPrice=0;
							// Rounded half-up to two decimals and turned back into a double, so
							// String.valueOf prints 25 as "25.0" and a clamped price as "0.0".
							unit_price = String.valueOf(new BigDecimal(calPrice)
									.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue());
							topViewHolder.leftDiscountPrice.setText("￥"+unit_price);
						}
					}catch(Exception e){
						e.printStackTrace();
					}

				// Hidden first because a recycled row may still show a right cell from an earlier,
				// full row.
				topViewHolder.rightContainer.setVisibility(View.INVISIBLE);
				topViewHolder.rightLogo.setLayoutParams(params);
				Glide
					.with(activity)
					.load(data.get(position*2+1).get("zhutu_url"))
					.into(topViewHolder.rightLogo);

				topViewHolder.rightContainer.setVisibility(View.VISIBLE);
				topViewHolder.rightName.setText(data.get(position*2+1).get("shangpinmingcheng"));
				topViewHolder.rightOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
				topViewHolder.rightOriginalPrice.setText("￥"+data.get(position*2+1).get("unit_price"));
				topViewHolder.rightDiscountPrice.setText(data.get(position*2+1).get("conpon_name"));
				topViewHolder.rightCount.setText(data.get(position*2+1).get("mouth_sale_count"));
				topViewHolder.rightContainer.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,WebLoaderAty.class);
						intent.putExtra("_title","优惠券");
						// Same extras as the left cell, read from item position*2+1 at tap time.
						intent.putExtra("_url", data.get(position*2+1).get("conpon_extend_url"));
						activity.startActivity(intent);
					}
				});
				// Mirrors the left-cell discount calculation for item position*2+1, with its own
				// local catch.
				try{
					if(data.get(position*2+1).get("conpon_name").contains("减")&&
							data.get(position*2+1).get("conpon_name").contains("元")){
						String unit_price=new String();
						int startIndex=data.get(position*2+1).get("conpon_name").indexOf("减");
						int endIndex=data.get(position*2+1).get("conpon_name").indexOf("元",startIndex);
						Double price=Double.parseDouble(data.get(position*2+1)
								.get("conpon_name").substring(startIndex+1, endIndex));
						double calPrice = Double.parseDouble(
								data.get(position*2+1).get("unit_price"))-price;
						if(calPrice<0)calPrice=0;
						unit_price = String.valueOf(new BigDecimal(calPrice)
								.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue());
						topViewHolder.rightDiscountPrice.setText("￥"+unit_price);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
	}
}
