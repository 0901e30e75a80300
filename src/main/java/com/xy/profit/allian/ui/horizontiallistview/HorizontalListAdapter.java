/*
 * Binds a list of friend maps to horizontal list cells with an avatar from the "portrait" url and
 * the "nickname" text. The cell at selectedPosition is tinted light blue and the others are left
 * transparent.
 */
package com.xy.profit.allian.ui.horizontiallistview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.xy.profit.allian.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 横向好友列表的适配器：头像(portrait)和昵称(nickname)
 */
public class HorizontalListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater;
    /**
     * -1 means nothing is selected, since no position matches it.
     */
    private int selectedPosition = -1;

    public HorizontalListAdapter(Context context, ArrayList<HashMap<String, String>> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Takes effect only when getView next runs; the caller must call notifyDataSetChanged to
     * repaint.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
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
        // Positions double as ids; HorizontalListView passes this id on a tap.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_horizontal_friend, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvNickname);
            // The holder goes into the tag so a recycled cell can be rebound without findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, String> item = data.get(position);
        // Glide replaces any earlier request on a recycled avatar view, so an old friend's picture
        // cannot arrive late.
        Glide.with(context).load(item.get("portrait")).into(holder.avatar);
        holder.nameView.setText(item.get("nickname"));
        // The background is set on every bind, so a recycled cell does not keep the highlight of a
        // different position.
        convertView.setBackgroundColor(position == selectedPosition ? Color.parseColor("#FFE8F0FE") : Color.TRANSPARENT);
        return convertView;
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView nameView;
    }
}
