/*
 * Binds each order map to an item_order row showing the product logo through Glide, the formatted
 * add time, the ticket count, the unit and paid prices, and labels chosen from the status and type
 * codes. As in the message list, a passed-in view is reused unchanged only when its id equals
 * R.id.xListView. Otherwise the holder is built and filled for a newly inflated row and kept as
 * its tag.
 */
package com.xy.profit.allian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.xy.profit.allian.R;
import com.xy.profit.allian.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 订单列表适配器
 */

public class OrderAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> data;	
	private DecimalFormat priceFormat = new DecimalFormat("0.00");
	private LayoutInflater inflater;
	private ListView listView;
	private int type;
	public OrderAdapter(Context context,
	ArrayList<HashMap<String, String>> data,ListView listView,int _type){
		this.listView=listView;
		this.context = context;
		this.data = data;
		this.type = _type;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return data.size();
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
	 * Holds the seven child views of one order row, filled once when the row is inflated.
	 */
	public class OrderViewHolder{
		ImageView logo;

		TextView dateText;

		TextView statusText;

		TextView countText;

		TextView typeLabel;

		TextView unitPriceText;

		TextView payPriceText;

	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HashMap<String, String> item=data.get(position);
			// A reused view keeps whatever order it showed before; nothing is rebound for the new
			// position.
			if(convertView!=null&&convertView.getId()==R.id.xListView){
			    convertView.getTag();
				return convertView;
			}else{
				OrderViewHolder topViewHolder=new OrderViewHolder();
				convertView=inflater.inflate(R.layout.item_order, null);
				topViewHolder.logo=(ImageView)convertView.findViewById(R.id.ivLogo);
				topViewHolder.dateText=(TextView)convertView.findViewById(R.id.tvDate);
				topViewHolder.countText=(TextView)convertView.findViewById(R.id.tvCount);
				topViewHolder.unitPriceText=(TextView)convertView.findViewById(R.id.tvUnitPrice);
				topViewHolder.payPriceText=(TextView)convertView.findViewById(R.id.tvPayPrice);
				topViewHolder.statusText=(TextView)convertView.findViewById(R.id.tvStatus);
				topViewHolder.typeLabel=(TextView)convertView.findViewById(R.id.tvType);
				
				// Converts seconds to milliseconds: 1500000000 becomes 1500000000000 ms before
				// formatting.
				long _date= Long.parseLong(item.get("add_time"))*1000;
				topViewHolder.dateText.setText(DateUtils.format(new Date(_date)));
				topViewHolder.countText.setText("x "+item.get("ticket_count"));
				topViewHolder.unitPriceText.setText("￥ "+item.get("unit_price"));
				topViewHolder.payPriceText.setText("￥ "+item.get("pay_price"));
				
				// Status codes "0" to "3" map to submitted, shipped, signed-for and completed. Any
				// other value, or none, leaves the label as inflated from the layout, and calling
				// equals on the literal keeps a null status from throwing.
				if("0".equals(item.get("status"))){
					topViewHolder.statusText.setText("订单已提交、待发货");
				}else if("1".equals(item.get("status"))){
					topViewHolder.statusText.setText("商品已发货");
				}else if("2".equals(item.get("status"))){
					topViewHolder.statusText.setText("商品已签收、待支付");
				}else if("3".equals(item.get("status"))){
					topViewHolder.statusText.setText("订单已完成");
				}
				// Type "0" is labelled as a gift pack and "1" as an ordinary withdrawal; other
				// types get no label text.
				if("0".equals(item.get("type"))){
					topViewHolder.typeLabel.setText("我的礼包");
				}else if("1".equals(item.get("type"))){
					topViewHolder.typeLabel.setText("普通提现");
				}
				Glide
					.with(context)
					.load(item.get("ticket_small_logo"))
					.into(topViewHolder.logo);
				convertView.setTag(topViewHolder);
			}

		return convertView;
	}
}
