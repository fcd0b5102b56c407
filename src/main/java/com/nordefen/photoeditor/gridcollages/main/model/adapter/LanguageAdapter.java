/*
 * Lists language names in an AdapterView and marks one row with a check icon. selectedIndex picks
 * the marked row. setSelectIndex only changes the stored index, so the caller must also call
 * notifyDataSetChanged to move the mark on visible rows.
 */
package com.nordefen.photoeditor.gridcollages.main.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;

public class LanguageAdapter extends BaseAdapter {
    private String[] items;
    private Context context;
    /**
     * An index outside 0 to count-1, such as -1, leaves every row unmarked.
     */
    private int selectedIndex;

    public LanguageAdapter(Context context, String[] items, int selectIndex) {
        this.items = items;
        this.context = context;
        this.selectedIndex = selectIndex;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are recycled through a holder stored as the row's tag, so findViewById runs only
        // when a row is first inflated.
        LanguageViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.language_item_layout, null);
            holder = new LanguageViewHolder();
            holder.text = (TextView)convertView.findViewById(R.id.txt_lang);
            holder.icon = (ImageView)convertView.findViewById(R.id.img_selected_lang);
            convertView.setTag(holder);
        } else {
            holder = (LanguageViewHolder) convertView.getTag();
        }
        // The icon image and its visibility are set on every bind because a recycled row may carry
        // the previous row's state; only the row whose position equals selectedIndex shows the
        // icon.
        holder.icon.setImageResource(R.drawable.gou);
        if (selectedIndex == position) {
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        String i = items[position];
        holder.text.setText(i);
        return convertView;
    }

    public void setSelectIndex(int i) {
        selectedIndex = i;
    }

    class LanguageViewHolder {
        TextView text;
        ImageView icon;
    }
}
