/*
 * Adapter that turns account-history records, each a string map, into list rows that show a
 * message, a points value and a formatted time. getView picks the message text from the record's
 * plat_type code and places ad_name inside it. Withdrawal and voucher-spending types are also
 * marked with an expense status.
 */
package com.xy.profit.allian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xy.profit.allian.R;
import com.xy.profit.allian.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AccountDetailAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so changes the caller makes to this list appear after
     * notifyDataSetChanged; getCount reads its size directly and throws if it is null.
     */
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater;

    private ListView listView;

    public AccountDetailAdapter(Context context,
                                ArrayList<HashMap<String, String>> data, ListView listView) {

        this.listView = listView;
        this.context = context;
        this.data = data;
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
        // A recycled row is reused only when its view id equals R.id.xListView, and then its
        // holder comes from the tag and the row is returned without rebinding. Every other case
        // inflates a fresh row and binds the record to it.
        if (convertView != null && convertView.getId() == R.id.xListView) {
            holder = (ViewHolder) vi.getTag();
        } else {
            holder = new ViewHolder();

            // Inflating with a null parent means the layout params on the root of
            // item_account_detail are not applied.
            vi = inflater.inflate(R.layout.item_account_detail, null);

            holder.status = (TextView) vi.findViewById(R.id.tvStatus);
            holder.time = (TextView) vi.findViewById(R.id.tvTime);
            holder.name = (TextView) vi.findViewById(R.id.tvName);
            holder.point = (TextView) vi.findViewById(R.id.tvPoint);

            // Each plat_type code maps to a fixed message template, with ad_name inside the
            // brackets. Codes 3, 4, 5, 11, 12 and 13 share the download-task text, and any
            // unlisted code leaves the name text as inflated. plat_type must be present, because
            // equals is called on the map value.
            if(item.get("plat_type").equals("1")){
                holder.name.setText("恭喜您!获得锁屏【"+item.get("ad_name")+"】 收益");
            }else if(item.get("plat_type").equals("2")){
                holder.name.setText("恭喜您!完成公众号关注【"+item.get("ad_name")+"】 收益");
            }else if(item.get("plat_type").equals("3")){
                holder.name.setText("恭喜您!完成下载任务【"+item.get("ad_name")+"】 收益");
            }else if(item.get("plat_type").equals("4")){
                holder.name.setText("恭喜您!完成下载任务【"+item.get("ad_name")+"】 收益");
            }else if(item.get("plat_type").equals("5")){
                holder.name.setText("恭喜您!完成下载任务【"+item.get("ad_name")+"】 收益");
            }else if(item.get("plat_type").equals("6")){
                holder.name.setText("恭喜您!获得好友【"+item.get("ad_name")+"】 做任务系统返利");
            }else if(item.get("plat_type").equals("7")){
                // Only codes 7, 8 and 9 set the status text to the expense label; every other row
                // keeps whatever status the layout provides.
                holder.name.setText("提现【"+item.get("ad_name")+"】元 ");
                holder.status.setText("支出");
            }else if(item.get("plat_type").equals("8")){
                holder.name.setText("代金券购买【"+item.get("ad_name")+"】 ");
                holder.status.setText("支出");
            }else if(item.get("plat_type").equals("9")){
                holder.name.setText("代金券账单【"+item.get("ad_name")+"】 ");
                holder.status.setText("支出");
            }else if(item.get("plat_type").equals("10")){
                holder.name.setText("您收到【"+item.get("ad_name")+"】 的代金券付款 ");
            }else if(item.get("plat_type").equals("11")){
                holder.name.setText("恭喜您!完成下载任务【"+item.get("ad_name")+"】 收益");
            }else if(item.get("plat_type").equals("12")){
                holder.name.setText("恭喜您!完成下载任务【"+item.get("ad_name")+"】 收益");
            }else if(item.get("plat_type").equals("13")){
                holder.name.setText("恭喜您!完成下载任务【"+item.get("ad_name")+"】 收益");
            }else if(item.get("plat_type").equals("20")){

                // Code 20 is the only message that does not use ad_name.
                holder.name.setText("恭喜你！获得系统分红收益");
            }

            holder.point.setText(item.get("points"));
            // add_time is in seconds since the epoch, and multiplying by 1000 gives the
            // milliseconds Date expects, so 1600000000 becomes 1600000000000 ms. A missing or
            // non-numeric value throws NumberFormatException.
            holder.time.setText(DateUtils.format(new Date(Long
                    .parseLong(item.get("add_time")) * 1000)));

            // Stores the holder on the row so that the reuse branch can retrieve it later.
            vi.setTag(holder);
        }
        return vi;
    }

    public class ViewHolder {
        TextView status;
        TextView time;
        TextView name;
        TextView point;
    }
}
