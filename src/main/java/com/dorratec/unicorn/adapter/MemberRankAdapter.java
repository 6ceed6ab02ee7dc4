/*
 * Shows each member rank's remark and paid status as rows of a RecyclerView, with no click
 * handling.
 */
package com.dorratec.unicorn.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.model.MemberRank;

import java.util.List;

public class MemberRankAdapter extends RecyclerView.Adapter<MemberRankAdapter.ViewHolder> {
    private List<MemberRank> list;

    public MemberRankAdapter(List<MemberRank> list) {
        this.list = list;
    }

    @Override
    public MemberRankAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_rank, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MemberRankAdapter.ViewHolder holder, int position) {
        MemberRank memberRank = list.get(position);
        holder.rankName.setText(memberRank.getRemark());
        // The status text is set here from isIspaid and then set again to the same text in the
        // block below, which also colours unpaid rows.
        holder.rankStatus.setText(memberRank.isIspaid() ? "已加盟":"未加盟");

        if (memberRank.isIspaid()){
            holder.rankStatus.setText("已加盟");
        }else{
            holder.rankStatus.setText("未加盟");
            // parseColor turns the hex string into an ARGB int on every bind of an unpaid row.
            holder.rankStatus.setTextColor(Color.parseColor("#FF4081"));
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the two text views, looked up once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView rankName, rankStatus;

        private ViewHolder(View itemView) {
            super(itemView);

            rankName = itemView.findViewById(R.id.rankName);
            rankStatus = itemView.findViewById(R.id.rankStatus);

        }
    }
}
