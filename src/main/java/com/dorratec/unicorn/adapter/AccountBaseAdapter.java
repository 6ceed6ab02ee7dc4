/*
 * Builds the same account rows as the RecyclerView adapter, from the same item_account layout with
 * the same nick, role, marker and avatar binding, but for a ListView-style BaseAdapter. Unlike
 * that adapter it shows the nick unchanged and handles no clicks. Row views are reused through
 * convertView, with a ViewHolder stored as each view's tag.
 */
package com.dorratec.unicorn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.global.GlideApp;
import com.dorratec.unicorn.model.AccountBean;

import java.util.List;

public class AccountBaseAdapter extends BaseAdapter {
    private List<AccountBean> mList;
    private Context mContext;

    public AccountBaseAdapter(Context context, List<AccountBean> list) {
        super();
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // Only a new view is inflated and searched. A recycled view gets its holder back from the
        // tag, so setTag must stay on the inflate path.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            // Inflated with a null root, so the row gets no layout params from the parent.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_account, null);
            mViewHolder.nick = convertView.findViewById(R.id.tv_nick);
            mViewHolder.role = convertView.findViewById(R.id.tv_role);
            mViewHolder.icon = convertView.findViewById(R.id.iv_icon);
            mViewHolder.status = convertView.findViewById(R.id.iv_status);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        AccountBean accountBean = mList.get(position);
        mViewHolder.nick.setText(accountBean.getNick());
        mViewHolder.role.setText(accountBean.getRole());
        // Both states are set because a recycled view may still show another row's marker.
        if (accountBean.isSelected()) {
            mViewHolder.status.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.status.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(accountBean.getIcon())) {
            // Glide is bound to the adapter's context rather than to the row view.
            GlideApp.with(mContext).load(accountBean.getIcon()).error(R.mipmap.ic_user_default).into(mViewHolder.icon);
        } else {
            mViewHolder.icon.setImageResource(R.mipmap.ic_user_default);
        }
        return convertView;
    }

    class ViewHolder {
        TextView nick;
        TextView role;
        ImageView icon;
        ImageView status;
    }

}
