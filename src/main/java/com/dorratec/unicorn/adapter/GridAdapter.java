/*
 * Supplies grid cells of menu entries (icon plus title) to an AdapterView, choosing both layout
 * and icon-loading rules from the type string given at construction. getView inflates a cell only
 * when no convertView is offered, stores its looked-up views in a tagged ViewHolder, and reuses
 * that holder on recycled cells. Because menuType never changes after construction, a recycled
 * cell always has the layout its branch expects. Icons come either from the bean's icon string
 * through Glide or, for types other than HOME_MENU and MINE_MENU, from the parallel icons list of
 * resource ids.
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
import com.dorratec.unicorn.model.MenuBean;

import java.util.List;

public class GridAdapter extends BaseAdapter {

    /**
     * menuType is compared to these with equals, so any other string, null included, takes the
     * final else branches, which act the same as SHARE_MENU.
     */
    public static final String HOME_MENU = "homeMenu";
    public static final String MINE_MENU = "mineMenu";
    public static final String SHARE_MENU = "shareMenu";

    private String menuType;
    /**
     * Resource ids indexed by the same position as menuList; read only in the fallback branch,
     * where it needs at least getCount() entries.
     */
    private List<Integer> icons;
    private List<MenuBean> menuList;
    private Context context;

    public GridAdapter(Context context, List<Integer> icons, List<MenuBean> menuBeans,String type) {
        this.icons = icons;
        this.menuList = menuBeans;
        this.context = context;
        this.menuType = type;
    }

    @Override
    public int getCount() {
        // The cell count comes from menuList alone; icons is not consulted.
        return menuList.size();
    }

    @Override
    public MenuBean getItem(int position) {
        return menuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder ;
        // Views are looked up once per inflated cell, and later binds read them back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (HOME_MENU.equals(menuType)){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_home_grid, null);
            }else if (MINE_MENU.equals(menuType)){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_grid, null);
            }else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_grid, null);
            }

            viewHolder.icon = convertView.findViewById(R.id.icon);
            viewHolder.title = convertView.findViewById(R.id.title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The null check skips binding entirely, leaving whatever title and icon a recycled cell
        // last showed.
        MenuBean model = getItem(position);
        if (model != null) {
            viewHolder.title.setText(model.getName());
            // Home cells load the icon string directly, with no error image.
            if (HOME_MENU.equals(menuType)){
                GlideApp.with(context)
                        .load(model.getIcon())
                        .centerInside()
                        .into(viewHolder.icon);
            }else if (MINE_MENU.equals(menuType)){
                // An empty or null icon string skips Glide and shows the launcher mipmap; a
                // non-empty one loads remotely, with the same mipmap as the error image.
                if (TextUtils.isEmpty(model.getIcon())){
                    viewHolder.icon.setImageResource(R.mipmap.ic_launcher);
                }else {
                    GlideApp.with(context)
                            .load(model.getIcon())
                            .error(R.mipmap.ic_launcher)
                            .centerInside()
                            .into(viewHolder.icon);
                }
            }else {
                // A local resource wins only when icons has a non-null id and the bean has no icon
                // string. For example, icons.get(2) set and icon "" shows the resource; icon
                // "a.png" goes to Glide whatever icons holds.
                if ( icons.get(position) != null &&  TextUtils.isEmpty(model.getIcon())){
                    viewHolder.icon.setImageResource(icons.get(position));
                }else {
                    GlideApp.with(context)
                            .load(model.getIcon())
                            .error(R.mipmap.ic_launcher)
                            .into(viewHolder.icon);
                }
            }
        }
        return convertView;
    }

    /**
     * Holds the two child views found when the cell was inflated.
     */
    class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
