/*
 * Lists team members from a BusinessTeamBean in item_business_team rows showing nick, name, a time
 * string, an avatar, and two count lines whose labels depend on agentType. The bean is held by
 * reference and read on every bind and count, so its team list must not change without notifying
 * the adapter. A row tap looks up the TeamlistBean at the current position and passes that object
 * to the listener.
 */
package com.dorratec.unicorn.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.global.GlideApp;
import com.dorratec.unicorn.model.BusinessTeamBean;

import java.util.List;

public class BusinessTeamAdapter extends RecyclerView.Adapter<BusinessTeamAdapter.ViewHolder> {
    /**
     * Must not be null: both getItemCount and binding dereference it.
     */
    private BusinessTeamBean teamBean;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Selects the count lines: 0 shows agent and vacancy counts, 1 shows partner and valid-member
     * counts, and 2 shows only the valid-member count.
     */
    private int agentType;
    private static final String TAG = "BusinessTeamAdapter";
    public BusinessTeamAdapter(BusinessTeamBean teamBean, int agentType) {
        this.teamBean = teamBean;
        this.agentType = agentType;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_business_team, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final BusinessTeamAdapter.ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: "+position);
        // The list is fetched again on each bind, and getItemCount keeps the position inside it.
        List<BusinessTeamBean.TeamlistBean> teamlist = teamBean.getTeamlist();
        holder.nick.setText(teamlist.get(position).getNick());
        holder.role.setText(teamlist.get(position).getName());
        holder.time.setText(teamlist.get(position).getDtt());

        // A null or empty photo URL uses the default avatar directly, and the same image is
        // Glide's error fallback.
        if (!TextUtils.isEmpty(teamlist.get(position).getPhotourl())) {
            GlideApp.with(holder.itemView).load(teamlist.get(position).getPhotourl()).error(R.mipmap.ic_user_default).into(holder.icon);
        } else {
            holder.icon.setImageResource(R.mipmap.ic_user_default);
        }

        // For example, agentType 1 with partnernum 3 and membernum 12 shows the partner label with
        // 3 and the valid-member label with 12. For 2, num1 is set to empty so a recycled row
        // loses its earlier text. Any other value sets neither line.
        if (agentType == 0) {
            holder.num1.setText(String.format("代理：%s",teamlist.get(position).getAgentnum()));
            holder.num2.setText(String.format("空缺：%s",teamlist.get(position).getVacancynum()));
        } else if (1 == agentType) {
            holder.num1.setText(String.format("合伙人：%s",teamlist.get(position).getPartnernum()));
            holder.num2.setText(String.format("有效会员：%s",teamlist.get(position).getMembernum()));
        } else if (2 == agentType) {
            holder.num1.setText("");
            holder.num2.setText(String.format("有效会员：%s",teamlist.get(position).getMembernum()));
        }
    }

    @Override
    public int getItemCount() {
        // A null team list counts as zero rows.
        return teamBean.getTeamlist() == null?0: teamBean.getTeamlist().size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nick;
        TextView role;
        ImageView icon;
        TextView time;
        TextView num1;
        TextView num2;

        private ViewHolder(View itemView) {
            super(itemView);
            // The whole row is the click target.
            itemView.setOnClickListener(this);
            nick = itemView.findViewById(R.id.tv_nick);
            role = itemView.findViewById(R.id.tv_role);
            icon = itemView.findViewById(R.id.iv_icon);
            time = itemView.findViewById(R.id.tv_time);
            num1 = itemView.findViewById(R.id.tv_num1);
            num2 = itemView.findViewById(R.id.tv_num2);
        }

        @Override
        public void onClick(View v) {
            // Hands the clicked item itself to the listener, looked up by the current position.
            // Taps are ignored without a listener, or at position -1 while a change is pending.
            if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(teamBean.getTeamlist().get(getAdapterPosition()));
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BusinessTeamBean.TeamlistBean item);
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
