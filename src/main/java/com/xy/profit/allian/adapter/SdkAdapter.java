/*
 * Shows each SDK entry as an item_sdk row with a name, tip, description and a logo set as the
 * ImageView background. Passed-in views are reused, and the child views are looked up on each
 * call.
 */
package com.xy.profit.allian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.profit.allian.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * SDK列表适配器
 */

public class SdkAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<HashMap<String, String>> items;
	
	public SdkAdapter(Context context,ArrayList<HashMap<String, String>> items){
    	this.context=context;
    	this.inflater=LayoutInflater.from(context);
    	this.items=items;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		if(items!=null)
			return items.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_sdk,null);
		}
		ImageView logo=(ImageView)convertView.findViewById(R.id.ivLogo);
		TextView text=(TextView)convertView.findViewById(R.id.ItemText);
		TextView tip=(TextView)convertView.findViewById(R.id.ItemTip);
		TextView des=(TextView)convertView.findViewById(R.id.ItemTextDes);
		
		// The name, tip and des values must all be present, because calling toString on a missing
		// value throws.
		text.setText(items.get(position).get("name").toString());
		tip.setText(items.get(position).get("tip").toString());
		des.setText(items.get(position).get("des").toString());
		// The "logo" value must be a decimal drawable resource id. It is parsed to an int and
		// applied as the ImageView background, not as its image.
		logo.setBackgroundResource(Integer.parseInt(items.get(position).get("logo").toString()));
		return convertView;
	}
}
