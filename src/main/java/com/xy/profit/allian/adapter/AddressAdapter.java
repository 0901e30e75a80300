/*
 * List adapter that shows saved addresses, one row per string map, with the name, the phone
 * number, and the area and detail fields joined into one address line.
 */
package com.xy.profit.allian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xy.profit.allian.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;

	private ArrayList<HashMap<String, String>> data;

	public AddressAdapter(Context context,
                          ArrayList<HashMap<String, String>> data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before any data is
		// supplied.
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
		// Recycled rows are reused and only inflated when none is given; the views are looked up
		// on every call, and every call rebinds, so a reused row always shows the current
		// position.
		if(convertView ==null){
			convertView = inflater.inflate(R.layout.item_address, null);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		TextView tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
		TextView tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
		tvName.setText(data.get(position).get("name").toString());
		// area and detail are joined with no separator: area "East" and detail "No. 5" give
		// "EastNo. 5". Each key must be present, because toString is called on its value.
		tvAddress.setText(data.get(position).get("area").toString()+data.get(position).get("detail").toString());
		tvPhone.setText(data.get(position).get("tel").toString());
		return convertView;
	}

}
