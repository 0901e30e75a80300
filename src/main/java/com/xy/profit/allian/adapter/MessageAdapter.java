/*
 * Binds each message map to an item_order_message row that shows the title, led by a
 * system-message icon, and the formatted add time. A passed-in view is returned unchanged only
 * when its id equals R.id.xListView. Otherwise a fresh row is inflated and bound on each call, and
 * its holder is stored as the tag.
 */
package com.xy.profit.allian.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xy.profit.allian.R;
import com.xy.profit.allian.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 消息列表适配器
 */

public class MessageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> data;	
	private DecimalFormat priceFormat = new DecimalFormat("0.00");
	private LayoutInflater inflater;
	private ListView listView;
	private int type;
	public MessageAdapter(Context context,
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

	public class MessageViewHolder{
	    TextView nameText;
		TextView dateText;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HashMap<String, String> item=data.get(position);
			// This id test alone decides reuse, and a reused view is returned as it is, without
			// being rebound to this position's item.
			if(convertView!=null&&convertView.getId()==R.id.xListView){
			    convertView.getTag();
				return convertView;
			}else{
				MessageViewHolder topViewHolder=new MessageViewHolder();
				convertView=inflater.inflate(R.layout.item_order_message, null);

				topViewHolder.nameText=(TextView)convertView.findViewById(R.id.tvName);
				topViewHolder.dateText=(TextView)convertView.findViewById(R.id.tvDate);

		        // The span covers the placeholder character "1" at index 0, so the drawable is
		        // drawn in its place just before the title text.
		        ImageSpan imgSpan = new ImageSpan(context,R.drawable.ic_tip_system_message);
		        SpannableString spanString = new SpannableString("1"+item.get("title"));
		        spanString.setSpan(imgSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		        topViewHolder.nameText.setText(spanString);

				// add_time is read as seconds and scaled to milliseconds for Date. A missing or
				// non-numeric value makes parseLong throw out of getView.
				long _date= Long.parseLong(item.get("add_time"))*1000;
				topViewHolder.dateText.setText(DateUtils.format(new Date(_date)));
				
				convertView.setTag(topViewHolder);
			}

		return convertView;
	}
}
