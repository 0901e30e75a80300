/*
 * Binds ticket maps to item_ticket rows in a ListView hosted by TicketListAty, giving each row a
 * use button and a send button. The use button opens AddressManageAty with the ticket id under
 * request code 1002; the send button first checks AppConfig.ticketStatus, showing
 * showMembershipRequiredDialog when it is "0", and otherwise opens AllFriendAty with the ticket id
 * under request code 1001. Row text and images are filled once, when a row is inflated, with the
 * sender's from_member_* fields choosing between merchant logo and member portrait.
 */
package com.xy.profit.allian.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.xy.profit.allian.ui.kits.MidPocketAty;
import com.xy.profit.allian.ui.kits.friend.AllFriendAty;
import com.xy.profit.allian.ui.kits.more.AddressManageAty;
import com.xy.profit.allian.ui.kits.ticket.TicketListAty;
import com.xy.profit.allian.ui.widget.MessageDialog;
import com.xy.profit.allian.utils.AppConfig;
import com.xy.profit.allian.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 *<p>
 * Description: Ticket List Adapter
 *<p/>
 */
public class TicketListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ListView listView;
	private Activity activity;
	private ArrayList<HashMap<String, String>> items;
	private int mode;
	/**
	 * Holds the row's child views so they can be fetched again from view.getTag().
	 */
	public class ViewHolder {
		TextView ticketName;
		TextView expiryDate;
		TextView endTime;
		// 价格
		TextView price;
		TextView userName;
		ImageView logo;
		TextView useBtn;
		TextView sendBtn;
	}
	/**
	 * activity must be a TicketListAty, because both button listeners cast it to that class to
	 * start activities for a result.
	 */
	public TicketListAdapter(Activity activity, ArrayList<HashMap<String, String>> items,
			ListView listView, int mode) {
		this.listView = listView;
		this.activity = activity;
		this.items = items;
		this.mode = mode;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Shows a dialog saying vouchers can only be forwarded once the gift-package feature is on;
	 * the dismiss button only closes it, while the apply button closes it and opens MidPocketAty
	 * with a plain startActivity, so no result returns to this adapter.
	 */
	public void showMembershipRequiredDialog() {
		new MessageDialog.MessageDialogBuilder(activity).setTitle("温馨提示").setMessage(
				"亲！开通礼包功能，才能转发代金券。请先开通礼包功能。").setNegativeButton("我知道了",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("申请开通",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.startActivity(
								new Intent(activity, MidPocketAty.class)
						);
					}
				}).create().show();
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
		
		return position;
	}

	private DecimalFormat priceFormat = new DecimalFormat("0.00");

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// Declared final so the click listeners built below can capture it; each listener keeps
		// the map of the position the row was inflated for.
		final HashMap<String, String> ticket = items.get(position);
		ViewHolder holder;
		// Listeners, text and images are attached only when a row is inflated; the other branch
		// returns the recycled view with whatever was bound when it was made.
		if (view == null || view.getId() != R.id.xListView) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_ticket, null);
			holder.useBtn = (TextView)view.findViewById(R.id.tvUseBtn);
			holder.useBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, AddressManageAty.class);
					// The ticket's id travels as ticketid and isSelect is set to "1"; the address
					// screen's result reaches TicketListAty under request code 1002.
					intent.putExtra("ticketid", ticket.get("id"));
					intent.putExtra("isSelect", "1");
					((TicketListAty)activity).startActivityForResult(intent, 1002);
				}
			});
			holder.sendBtn = (TextView)view.findViewById(R.id.tvSendBtn);
			holder.sendBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Forwarding requires the gift package feature to be enabled
					if (AppConfig.ticketStatus.equals("0")) {
						// Returning here keeps the friend screen from opening while ticketStatus
						// is "0"; any other value lets it open, and a null ticketStatus throws
						// NullPointerException.
						showMembershipRequiredDialog();
						return;
					}
					// Request code 1001 keeps this friend-screen result apart from the address
					// result (1002) in TicketListAty.
					Intent intent = new Intent(activity, AllFriendAty.class);
					intent.putExtra("ticketid", ticket.get("id"));
					((TicketListAty)activity).startActivityForResult(intent, 1001);
				}
			});
			// 标题
			holder.ticketName = (TextView) view.findViewById(R.id.tvTicketName);
			holder.expiryDate = (TextView) view.findViewById(R.id.tvExpiryDate);
			holder.endTime = (TextView) view.findViewById(R.id.tvEndTime);
			// 价格
			holder.price = (TextView) view.findViewById(R.id.ivTicketPrice);
			// 标题

			holder.ticketName.setText(ticket.get("ticket_name"));
			holder.endTime.setText(ticket.get("ticket_end_time"));
			// ticket_expiry_date is a month count shown in years when divisible by 12: 36 gives 3
			// years, 6 gives 6 months; a missing or non-numeric value throws
			// NumberFormatException.
			int expiredate = Integer.parseInt(ticket.get("ticket_expiry_date"));
			String info = "";
			if (expiredate % 12 == 0)
				info = "有效期" + expiredate / 12 + "年";
			else
				info = "有效期" + expiredate + "个月";

			// Seconds are scaled to milliseconds before formatting, e.g. 3600 becomes 3600000;
			// this overwrites the raw value set on endTime above.
			long lt = new Long(ticket.get("ticket_end_time"));
			lt = lt * 1000;
			holder.endTime.setText("到期日：" + DateUtils.formatDate(lt));
			holder.expiryDate.setText(info);
			holder.price.setText("￥  " + ticket.get("ticket_unit_price"));
			// When from_member_id is "1" the merchant logo loads as is; otherwise the sender's
			// portrait is cropped to a circle with a 1000 ms cross-fade and the name view is made
			// visible.
			holder.logo = (ImageView) view.findViewById(R.id.ivOutletLogo);
			holder.userName = (TextView) view.findViewById(R.id.tvUserName);
			// 区分个人金券还是商家金券 1
			if (ticket.get("from_member_id").equals("1")) {
				Glide.with(activity).load(ticket.get("ticket_merchant_logo"))
						.into(holder.logo);
				view.setTag(holder);
			} else {
				holder.userName.setVisibility(View.VISIBLE);
				Glide.with(activity)
						.load(ticket.get("from_member_portrait"))
						.apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
						.transition(DrawableTransitionOptions.withCrossFade(1000)).into(holder.logo);
			}
			// The sender's name is set in both branches, though only the portrait branch forces
			// its view visible.
			holder.userName.setText(ticket.get("from_member_name"));
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		return view;
	}
}
