/*
 * Shows a list of strings as a tappable grid inside a dialog pinned to the top of the screen, at a
 * vertical offset the caller supplies. newInstance stores the list and offset in the fragment
 * arguments, and onCreateDialog reads them back, fills a grid adapter and sizes the window to the
 * full screen width and half its height. A tap dismisses the dialog and then reports the tapped
 * view and its index to the listener set through setOnItemSelectedListener, if there is one.
 */
package com.dorratec.unicorn.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dorratec.unicorn.R;

import java.util.ArrayList;

public class SwitchPackDialog extends DialogFragment {
    public static final String TAG = SwitchPackDialog.class.getSimpleName();
    /**
     * Argument key under which newInstance stores the string list; onCreateDialog reads the list
     * back with the same key.
     */
    private final static String PARAM_LIST = "SwitchPackDialog";
    /**
     * Argument key for the vertical window offset in pixels, which becomes the window's y
     * position.
     */
    private final static String PARAM_Y = "y";
    /**
     * Kept only in this field and not in the arguments, so a recreated fragment has no listener
     * until it is set again.
     */
    private OnItemSelectedListener mOnItemSelectedListener;

    /**
     * Puts the list and offset into arguments so they survive fragment recreation; for example
     * newInstance(["A","B"], 120) gives a two-cell grid whose window sits 120 pixels below the top
     * edge.
     */
    public static SwitchPackDialog newInstance(ArrayList<String> data, int y) {

        SwitchPackDialog fragment = new SwitchPackDialog();
        Bundle args = new Bundle();
        args.putStringArrayList(PARAM_LIST, data);
        args.putInt(PARAM_Y, y);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //Build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.myDialog);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_switch_pack, null);
        builder.setView(dialogView);

        GridView gridView = dialogView.findViewById(R.id.gridView);
        // A fresh list is filled from the arguments, so the adapter starts empty when the fragment
        // has no arguments at all.
        ArrayList<String> data = new ArrayList<>();

        //params init
        if (getArguments() != null) {
            ArrayList<String> list = getArguments().getStringArrayList(PARAM_LIST);
            data.addAll(list);
        }

        MyAdapter myAdapter = new MyAdapter(data);
        gridView.setAdapter(myAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener a tap only closes the dialog. position indexes the list passed
                // to newInstance.
                dismiss();
                if (mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onItemSelected(view, position);
                }
            }
        });

        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        // Top gravity makes params.y an offset measured down from the top of the screen.
        window.setGravity(Gravity.TOP);
        window.setWindowAnimations(R.style.dialogAnim);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;//x<0:left x>0:right
        params.y = getArguments().getInt(PARAM_Y);//y<0:bottom y>0:top
        // Full display width and half the display height: on a 1080x1920 screen the window is 1080
        // by 960 pixels, and the int cast drops any fraction.
        params.width = getResources().getDisplayMetrics().widthPixels;
        params.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.5);

        // The changed position and size take effect only once the attributes are written back.
        window.setAttributes(params);

        return dialog;
    }

    public interface OnItemSelectedListener {
        /**
         * @param itemTextView clicked item view
         * @param position     index
         */
        void onItemSelected(View itemTextView, int position);
    }

    public void setOnItemSelectedListener(@Nullable OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Adapter over the copied list. Item ids are just positions, so the id passed to onItemClick
     * equals the position.
     */
    class MyAdapter extends BaseAdapter {

        ArrayList<String> list;

        public MyAdapter(ArrayList<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public String getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when there is no recycled view; the holder stored in the
                // tag saves repeating the TextView lookup on each rebind.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_pack, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.title = convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.title.setText(getItem(position));
            return convertView;
        }

        class ViewHolder {
            TextView title;
        }
    }


}
