/*
 * Binds a list of string maps to grid cells that show a logo and a name, reusing cells through a
 * ViewHolder. A cell whose map has "logo_resid" shows that local drawable. Any other cell loads
 * the "logo" url with Glide.
 */
package com.xy.profit.allian.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.xy.profit.allian.R;

import java.util.HashMap;
import java.util.List;

/**
 * 首页功能格子的适配器：每格显示图标(logo_resid 或 logo 地址)和名称(name)
 */
public class ProfitGridAdapter extends BaseAdapter {

    private Context context;
    private List<HashMap<String, String>> data;
    private LayoutInflater inflater;

    public ProfitGridAdapter(Context context, List<HashMap<String, String>> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list is kept, not copied, so changes to it show after notifyDataSetChanged.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_profit_grid, parent, false);
            holder = new ViewHolder();
            holder.logoView = (ImageView) convertView.findViewById(R.id.ivGridLogo);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvGridName);
            // The holder is kept in the view's tag, so a recycled cell skips findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, String> item = data.get(position);
        if (item.containsKey("logo_resid")) {
            // Clears any Glide request still pending on this recycled view, so a late network
            // image does not replace the local resource.
            Glide.with(context).clear(holder.logoView);
            // The value must be a decimal resource id stored as a string.
            holder.logoView.setImageResource(Integer.parseInt(item.get("logo_resid")));
        } else {
            // Glide ties the request to the view, replacing any earlier request for the same
            // recycled view.
            Glide.with(context).load(item.get("logo")).into(holder.logoView);
        }
        holder.nameView.setText(item.get("name"));
        return convertView;
    }

    private static class ViewHolder {
        ImageView logoView;
        TextView nameView;
    }
}
