/*
 * RecyclerView adapter for an income ranking list, where each row shows a rank, a name, a people
 * count and an amount taken from a string map. onCreateViewHolder inflates a row and attaches its
 * click listener once, and onBindViewHolder fills it, swapping the rank number for a medal image
 * for ranks 1 to 3. The data list is held by reference, and a null list shows no rows.
 */
package com.xy.profit.allian.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.profit.allian.R;

import java.util.List;
import java.util.Map;

public class IncomeRankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context = null;// 上下文
    private List<Map<String, String>> data;// 要显示的数据

    public IncomeRankingAdapter(Context context, List<Map<String, String>> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * item绑定事件
     *
     * @param itemView    事件对象
     * @param viewHolder  RecyclerView.ViewHolder的实例，即是子类也是父类的实例
     */
    private void setItemClick(View itemView, RecyclerView.ViewHolder viewHolder) {
        // The listener is attached once per holder and asks the holder for its position at click
        // time, so it reflects whichever item the holder is currently bound to.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.getPosition();
            }
        });
    }

    /**
     * RecyclerView获取数据总数量
     *
     * @return 数目
     */
    @Override
    public int getItemCount() {
        if (data == null) {
            return 0;
        }
        return data.size();
    }

    /**
     * item onBindViewHolder 函数，作用：将变量生成的view与数据绑定显示。即将历史布局的 convertView 添加数据
     *
     * @param viewHolder  RecyclerView.ViewHolder，用于缓存各个子view(流布局V7独有)
     * @param position  item所在position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // onCreateViewHolder always returns a RankingViewHolder, so this check passes for every
        // holder this adapter creates.
        if(viewHolder instanceof RankingViewHolder){
            RankingViewHolder rankingViewHolder = (RankingViewHolder) viewHolder;
            Map<String, String> item = data.get(position);
            // A null map is skipped, which leaves a recycled holder showing the content of the row
            // it last displayed.
            if(item != null){
                String pos =item.get("index");
                String name = item.get("name");
                String peopleNum = item.get("peoplecnt");
                String money = item.get("awardbonus");

                rankingViewHolder.rankNumber.setText(pos);

                // index must be a decimal integer string; Integer.parseInt throws
                // NumberFormatException on a null, empty or non-numeric value such as "1st".
                int paiHang = Integer.parseInt(pos);
                // Ranks 1 to 3 show their medal drawable, so index "2" shows top02, and the number
                // is hidden with INVISIBLE, which keeps its space in the layout. Every other rank
                // sets the icon to GONE and shows the number. Both branches set the visibility
                // explicitly because a recycled holder keeps the previous row's state.
                if(paiHang == 1){
                    rankingViewHolder.icon.setImageResource(R.drawable.top01);
                    rankingViewHolder.icon.setVisibility(View.VISIBLE);
                    rankingViewHolder.rankNumber.setVisibility(View.INVISIBLE);
                }else if(paiHang ==2){
                    rankingViewHolder.icon.setImageResource(R.drawable.top02);
                    rankingViewHolder.icon.setVisibility(View.VISIBLE);
                    rankingViewHolder.rankNumber.setVisibility(View.INVISIBLE);
                }else if(paiHang ==3){
                    rankingViewHolder.icon.setImageResource(R.drawable.top03);
                    rankingViewHolder.icon.setVisibility(View.VISIBLE);
                    rankingViewHolder.rankNumber.setVisibility(View.INVISIBLE);
                }else {
                    rankingViewHolder.icon.setVisibility(View.GONE);
                    rankingViewHolder.rankNumber.setVisibility(View.VISIBLE);
                }


                rankingViewHolder.name.setText(name);
                rankingViewHolder.peopleCount .setText(peopleNum);
                rankingViewHolder.money .setText(money);
            }

        }
    }


    /**
     * 创建ViewHolder
     *
     * @param viewGroup  viewGroup
     * @param i          viewType
     * @return ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // 创建一个View
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_income_ranking, viewGroup,false);
        // The row is inflated against the parent with attachToRoot false, so its layout params
        // come from the parent while RecyclerView does the attaching. The click listener is set
        // here once per holder rather than on every bind.
        RankingViewHolder rankingViewHolder=new RankingViewHolder(view);
        setItemClick(view,rankingViewHolder);
        return rankingViewHolder;
    }

    /**
     * Looks up the five child views once, when the holder is created, so that binding never calls
     * findViewById.
     */
    static class RankingViewHolder extends RecyclerView.ViewHolder {
        public TextView rankNumber;
        public TextView name;
        public TextView peopleCount;
        public TextView money;
        public ImageView icon;


        public RankingViewHolder(View itemView) {
            super(itemView);
            rankNumber = (TextView) itemView.findViewById(R.id.tvPaiHangNub);
            name = (TextView) itemView.findViewById(R.id.tvIncomeRankingName);
            peopleCount = (TextView) itemView.findViewById(R.id.tvIncomeRankingPeopleNum);
            money = (TextView) itemView.findViewById(R.id.tvIncomeRankingMoney);
            icon = (ImageView) itemView.findViewById(R.id.ivIncomeRankingIcon);

        }
    }

    
}
