/*
 * Binds a list of ticket maps, keyed by string field names, to item_ticket2 rows in a ListView.
 * Each row shows the ticket name, a validity period derived from a month count, an end date
 * converted from seconds, the unit price, a collection status taken from ischildpay, and either a
 * merchant logo or the recipient's circular portrait and name, chosen by to_member_id. getView
 * fills everything while inflating a row and stores a ViewHolder in the view's tag; its other
 * branch only reads that tag back.
 */
package com.xy.profit.allian.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.xy.profit.allian.R;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import com.xy.profit.allian.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ReceivedTicketAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ListView listView;
    private Activity activity;
    /**
     * Each map must hold every key getView reads: a missing ischildpay or to_member_id throws
     * NullPointerException on equals, and a missing or non-numeric number field makes the parse
     * calls throw.
     */
    private ArrayList<HashMap<String, String>> items;
    private int mode;
    /**
     * Holds the row's child views so they can be fetched again from view.getTag().
     */
    public class ViewHolder {
        TextView ticketName;
        TextView expiryDate;
        TextView endTime;
        TextView price;
        TextView userName;
        ImageView logo;
        TextView useBtn;
    }

    /**
     * The list is kept by reference, so getCount and getItem see later changes made to it by the
     * caller.
     */
    public ReceivedTicketAdapter(Activity activity, ArrayList<HashMap<String, String>> items,
                                    ListView listView, int mode) {
        this.listView = listView;
        this.activity = activity;
        this.items = items;
        this.mode = mode;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when rows are inserted or
        // removed before it.
        return position;
    }

    private DecimalFormat priceFormat = new DecimalFormat("0.00");

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final HashMap<String, String> ticket = items.get(position);

        ViewHolder holder;

        // A new row is inflated when no view is recycled or the recycled view's id differs from
        // R.id.xListView; only in the other case is the holder read back from the tag.
        if (view == null || view.getId() != R.id.xListView) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_ticket2, null);

            holder.useBtn = (TextView)view.findViewById(R.id.tvUseBtn);
            // The label colour and text follow ischildpay: "0" gives the awaiting-payment label in
            // blue, "1" the recovered label in green, and any other value leaves the layout's
            // default text.
            if (ticket.get("ischildpay").equals("0")) {
                holder.useBtn.setTextColor(0xff4a73b1);
                holder.useBtn.setText("待收款");
            } else if (ticket.get("ischildpay").equals("1")) {
                holder.useBtn.setTextColor(0xff4ab27f);
                holder.useBtn.setText("已回收");
            }

            holder.expiryDate = (TextView) view.findViewById(R.id.tvExpiryDate);
            holder.endTime = (TextView) view.findViewById(R.id.tvEndTime);
            holder.ticketName = (TextView) view.findViewById(R.id.tvTicketName);
            holder.price = (TextView) view.findViewById(R.id.ivTicketPrice);
            // 标题

            holder.ticketName.setText(ticket.get("ticket_name"));
            holder.endTime.setText(ticket.get("ticket_end_time"));
            // ticket_expiry_date is a month count shown in years when divisible by 12: 24 gives 2
            // years, 18 gives 18 months, and 0 also takes the year branch as 0 years.
            int expiredate = Integer.parseInt(ticket.get("ticket_expiry_date"));
            String info = "";
            if (expiredate % 12 == 0)
                info = "有效期" + expiredate / 12 + "年";
            else
                info = "有效期" + expiredate + "个月";

            // ticket_end_time is in seconds and is scaled to milliseconds for
            // DateUtils.formatDate, e.g. 86400 becomes 86400000; this replaces the raw text set on
            // endTime above.
            long lt = new Long(ticket.get("ticket_end_time"));
            lt = lt * 1000;
            holder.endTime.setText("到期日：" + DateUtils.formatDate(lt));
            holder.expiryDate.setText(info);
            // The unit price string is shown as stored, after the yuan sign and two spaces.
            holder.price.setText("￥  " + ticket.get("ticket_unit_price"));
            // When to_member_id is "1" the merchant logo loads as is and tvUserName keeps its
            // layout visibility; otherwise the member portrait is cropped to a circle, fades in
            // over 1000 ms, and the name view is made visible.
            holder.logo = (ImageView) view.findViewById(R.id.ivOutletLogo);
            holder.userName = (TextView) view.findViewById(R.id.tvUserName);
            // 区分个人金券还是商家金券 1
            if (ticket.get("to_member_id").equals("1")) {
                Glide.with(activity).load(ticket.get("ticket_merchant_logo"))
                        .into(holder.logo);
                view.setTag(holder);
            } else {
                holder.userName.setVisibility(View.VISIBLE);
                Glide.with(activity)
                        .load(ticket.get("to_member_portrait"))
                        .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                        .transition(DrawableTransitionOptions.withCrossFade(1000)).into(holder.logo);
            }
            // The name is set in both branches, though only the portrait branch forces its view
            // visible.
            holder.userName.setText(ticket.get("to_member_name"));
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        return view;
    }
}
