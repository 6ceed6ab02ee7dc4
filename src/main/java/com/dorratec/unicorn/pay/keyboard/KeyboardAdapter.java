/*
 * Feeds a GridView with one cell per map in a list, showing each map's "name" value, and styles
 * each cell by its position. Index 9 gets a grey background and its label. Index 11 gets a grey
 * background and a white delete glyph. Every other index gets a ripple panel and dark text. Cells
 * are reused through a ViewHolder stored as each view's tag.
 */
package com.dorratec.unicorn.pay.keyboard;

import android.content.Context;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.customview.FontIconView;

import java.util.List;

public class KeyboardAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Kept by reference, so its current size decides how many cells the grid shows.
     */
    private List<ArrayMap<String, String>> mList;

    public KeyboardAdapter(Context context, List<ArrayMap<String, String>> list) {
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
        // Returns the position itself as the id, so ids follow list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent; the GridView attaches the returned view itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_number_keyboard,null);
            holder.tvNumber = convertView.findViewById(R.id.tv_number);
            holder.rlPanel = convertView.findViewById(R.id.rl_panel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //设置删除键按压效果
        if (position == 9){
            holder.tvNumber.setBackgroundColor(mContext.getResources().getColor(R.color.bg_ee));
            holder.tvNumber.setText(mList.get(position).get("name"));
        } else if (position == 11){
            holder.tvNumber.setBackgroundColor(mContext.getResources().getColor(R.color.bg_ee));
            // Shows a glyph string from resources instead of the map's value, because index 11
            // holds a blank name.
            holder.tvNumber.setText(mContext.getResources().getString(R.string.ic_del));
            holder.tvNumber.setTextColor(mContext.getResources().getColor(R.color.white));
        }else {
            holder.rlPanel.setBackgroundResource(R.drawable.ripple_default);
            holder.tvNumber.setText(mList.get(position).get("name"));
            holder.tvNumber.setTextColor(mContext.getResources().getColor(R.color.black_3));
        }
        return convertView;
    }

    class ViewHolder{
        FontIconView tvNumber;
        View rlPanel;
    }
}
