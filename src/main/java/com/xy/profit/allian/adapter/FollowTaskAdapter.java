/*
 * List adapter for follow tasks: each string map becomes a row with an icon, a name, an earnings
 * line and a description. The icon is loaded through the app's own ImageLoader.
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
import com.xy.profit.allian.cache.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class FollowTaskAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater inflater;
	
	private ArrayList<HashMap<String, String>> data;

	public FollowTaskAdapter(Context context,
							 ArrayList<HashMap<String, String>> data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list shows empty until data is supplied.
		if (data!=null) {

			return data.size();
		}
		
		return 0;
	}

	@Override
	public Object getItem(int position) {

		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is kept, but every call rebinds all four views, so a reused row never
		// shows a previous position's data.
		if(convertView ==null){
			convertView = inflater.inflate(R.layout.item_follow, null);
		}
		ImageView ivImage = (ImageView) convertView.findViewById(R.id.ItemImage);
		TextView name = (TextView) convertView.findViewById(R.id.ItemText);
		TextView tip = (TextView) convertView.findViewById(R.id.ItemTip);
		TextView des = (TextView) convertView.findViewById(R.id.ItemTextDes);
		// name must be present because toString is called on it, while market_des is passed
		// through unchanged.
		name.setText(data.get(position).get("name").toString());
		// unit_price is wrapped by string concatenation, so "1.5" becomes "赚取1.5元" and a missing
		// value becomes "赚取null元".
		tip.setText("赚取"+data.get(position).get("unit_price")+"元");
		des.setText(data.get(position).get("market_des"));
		// Hands the wxicon URL and the bg_null_img resource to ImageLoader for this row's
		// ImageView.
		ImageLoader.get(context).load(ivImage, data.get(position).get("wxicon"), R.drawable.bg_null_img);
		return convertView;
	}

}
