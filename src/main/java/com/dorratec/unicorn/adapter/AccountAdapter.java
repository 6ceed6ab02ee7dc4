/*
 * Binds a list of AccountBean rows into item_account cards for a RecyclerView, showing nick, role,
 * avatar and a selected marker, and reports taps by adapter position. The list is held by
 * reference, so a caller that changes it must notify the adapter itself. Selection is read from
 * each bean's isSelected flag on every bind rather than kept here. A tap anywhere on a row goes
 * through the ViewHolder to the optional OnItemSelectedListener.
 */
package com.dorratec.unicorn.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.global.GlideApp;
import com.dorratec.unicorn.model.AccountBean;
import com.dorratec.unicorn.util.StringUtils;

import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.ViewHolder> {
    private List<AccountBean> list;
    private OnItemSelectedListener mOnItemSelectedListener;

    public AccountAdapter(List<AccountBean> list) {
        this.list = list;
    }

    @Override
    public AccountAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final AccountAdapter.ViewHolder holder, final int position) {
        // RecyclerView only binds positions from 0 to getItemCount()-1, so this lookup stays in
        // range while the list is not changed without notification.
        AccountBean accountBean = list.get(position);

        holder.nick.setText(accountBean.getNick());
        // The text that stays on screen is the nick passed through StringUtils.hideKeyword with 5,
        // which replaces the text set on the line above.
        holder.nick.setText(StringUtils.hideKeyword(accountBean.getNick(),5));
        holder.role.setText(accountBean.getRole());
        // Both branches set visibility because holders are recycled; with only one branch, a
        // marker from an earlier bound row would stay. INVISIBLE still reserves the marker's
        // space, so the row layout does not shift.
        if (accountBean.isSelected()) {
            holder.status.setVisibility(View.VISIBLE);
        } else {
            holder.status.setVisibility(View.INVISIBLE);
        }
        // A null or empty URL goes straight to the default avatar, and Glide's error image is the
        // same avatar, so a row never keeps a stale picture.
        if (!TextUtils.isEmpty(accountBean.getIcon())) {
            GlideApp.with(holder.itemView).load(accountBean.getIcon()).error(R.mipmap.ic_user_default).into(holder.icon);
        } else {
            holder.icon.setImageResource(R.mipmap.ic_user_default);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The four views are found once per holder, and the whole row is the click target.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nick;
        TextView role;
        ImageView icon;
        ImageView status;

        private ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            nick = itemView.findViewById(R.id.tv_nick);
            role = itemView.findViewById(R.id.tv_role);
            icon = itemView.findViewById(R.id.iv_icon);
            status = itemView.findViewById(R.id.iv_status);
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored while no listener is set, since the setter accepts null. The
            // position may be RecyclerView.NO_POSITION (-1) while a change is still pending
            // layout.
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected(getAdapterPosition());
            }
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    /**
     * Passing null turns click reporting off.
     */
    public void setOnItemSelectedListener(@Nullable OnItemSelectedListener mOnItemSelectedListener) {
        this.mOnItemSelectedListener = mOnItemSelectedListener;
    }
}
