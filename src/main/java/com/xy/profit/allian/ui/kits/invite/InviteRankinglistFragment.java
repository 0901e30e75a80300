/*
 * Shows the invite ranking as a vertical RecyclerView whose rows come from
 * InviteRankingUtil.buildRankingData and are rendered by IncomeRankingAdapter. The data is
 * requested anew each time onCreateView runs.
 */
package com.xy.profit.allian.ui.kits.invite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xy.profit.allian.R;
import com.xy.profit.allian.adapter.IncomeRankingAdapter;
import com.xy.profit.allian.utils.InviteRankingUtil;

/**
 * 邀请排行
 */
public class InviteRankinglistFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.invite_fragment_rankinglist, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rvRanking);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new IncomeRankingAdapter(getActivity(), InviteRankingUtil.buildRankingData()));
        return rootView;
    }
}
