/*
 * List adapter for news items that picks one of two row layouts: a single-picture row when
 * photo_pics2 is missing or empty, and a three-picture row otherwise. setData replaces the
 * contents of the held list in place and refreshes the view. getView fills the title, author and
 * date, and loads the pictures with Glide.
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

import java.util.HashMap;
import java.util.List;

public class NewspaperAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, String>> data;
	private LayoutInflater inflater;

	private ListView listView;
	private int mode;

	public NewspaperAdapter(Context context,
                            List<HashMap<String, String>> data, ListView listView, int mode) {

		this.listView = listView;
		this.context = context;
		this.data = data;
		this.mode = mode;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Clears and refills the same list object, so the list the caller passed to the constructor
	 * changes too; inserting at index 0 of an empty list is the same as appending. If news is that
	 * same list, clear empties both and nothing is added back.
	 */
	public void setData(List<HashMap<String, String>> news) {
		this.data.clear();
		this.data.addAll(0, news);
		this.notifyDataSetChanged();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HashMap<String, String> item = data.get(position);

		ViewHolder holder;
		View vi = convertView;
		// Rows are reused only when the recycled view's id equals R.id.xListView; otherwise a
		// fresh row of the layout chosen below is inflated and bound.
		if (convertView != null && convertView.getId() == R.id.xListView) {
			holder = (ViewHolder) vi.getTag();
		} else {
			holder = new ViewHolder();
			// pic is 1 for the single-picture layout and 0 for the three-picture layout, and it
			// steers both the view lookups and the image loads below.
			int pic = 0;
			String url2 = item.get("photo_pics2");
			if (url2 == null || url2.equals("")) {
				pic = 1;
				vi = inflater.inflate(R.layout.item_news_onepic, null);
			} else {
				pic = 0;
				vi = inflater.inflate(R.layout.item_news, null);
			}
			holder.title = (TextView) vi.findViewById(R.id.txtTitle);
			holder.tag = (TextView) vi.findViewById(R.id.txtTag);
			holder.date = (TextView) vi.findViewById(R.id.txtDate);
			holder.thumb = (ImageView) vi.findViewById(R.id.img1);
			// On single-picture rows pic2 and pic3 stay null, and the later Glide calls are
			// skipped for them.
			if (pic == 1) {
				holder.pic2 = null;
				holder.pic3 = null;
			} else {
				holder.pic2 = (ImageView) vi.findViewById(R.id.img2);
				holder.pic3 = (ImageView) vi.findViewById(R.id.img3);
			}

			holder.title.setText(item.get("title"));
			holder.tag.setText(item.get("author_name"));
			holder.date.setText(item.get("date"));
			// thumb_pic always goes into img1; on three-picture rows, photo_pics2 and photo_pics3
			// go into img2 and img3.
			Glide.with(context).load(item.get("thumb_pic")).into(holder.thumb);
			if (pic == 0) {
				Glide.with(context).load(item.get("photo_pics2")).into(holder.pic2);
				Glide.with(context).load(item.get("photo_pics3")).into(holder.pic3);
			}

			vi.setTag(holder);
		}
		return vi;
	}

	public class ViewHolder {
		TextView title;
		TextView tag;
		TextView date;
		ImageView thumb;
		ImageView pic2;
		ImageView pic3;
	}
}
