/*
 * Grid adapter that shows friends as a circular avatar above a nickname, one cell per string map.
 * Each new cell starts an asynchronous Glide load of the portrait URL, cropped to a circle and
 * faded in.
 */
package com.xy.profit.allian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.xy.profit.allian.R;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class FriendGridAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference and read directly by getCount, which throws if the list is null.
     */
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater;

    private GridView gridView;
    private int numColumns;
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");


    public FriendGridAdapter(Context context,
                             ArrayList<HashMap<String, String>> data, GridView gridView, int numColumns) {

        this.gridView = gridView;
        this.context = context;
        this.data = data;
        this.numColumns = numColumns;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // A recycled cell is reused only when its view id equals R.id.xListView, and then it is
        // returned without rebinding. Otherwise a fresh cell is inflated with a null parent and
        // bound to this position's record.
        if (convertView != null && convertView.getId() == R.id.xListView) {
            holder = (ViewHolder) vi.getTag();
        } else {
            holder = new ViewHolder();

            vi = inflater.inflate(R.layout.item_friend, null);
            holder.avatar = (ImageView) vi.findViewById(R.id.ivLogo);
            holder.nameView = (TextView) vi.findViewById(R.id.tvName);

            // Glide loads portrait off the main thread, and bitmapTransform applies the circle
            // crop to the decoded bitmap. withCrossFade(1000) fades the image in over one second,
            // and Glide.with(context) ties the load to that context's lifecycle.
            Glide.with(context).load(item.get("portrait")).apply(RequestOptions.bitmapTransform(new CropCircleTransformation())).transition(DrawableTransitionOptions.withCrossFade(1000)).into(holder.avatar);
            holder.nameView.setText(item.get("nickname"));

            // Stores the holder on the cell so the reuse branch can retrieve it.
            vi.setTag(holder);
        }
        return vi;
    }

    public class ViewHolder {
        ImageView avatar;
        TextView nameView;
    }
}
