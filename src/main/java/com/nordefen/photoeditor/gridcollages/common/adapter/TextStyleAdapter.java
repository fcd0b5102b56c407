/*
 * Lists FontInfo entries as rows, each showing the font's name in its own typeface. Recycled rows
 * are reused through a holder stored in the view's tag.
 */
package com.nordefen.photoeditor.gridcollages.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.model.FontInfo;

import java.util.List;

public class TextStyleAdapter extends BaseAdapter {
    private List<FontInfo> styles;
    private Context context;
    public TextStyleAdapter(Context c, List<FontInfo> styles) {
        this.styles = styles;
        this.context = c;
    }
    @Override
    public int getCount() {
        // A null list counts as empty.
        return styles == null ? 0 : styles.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position, so callers look items up in their own list by index.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FontInfo style = styles.get(i);
        TextStyleViewHolder holder;
        // A row is inflated only when there is no recycled view; otherwise the holder from the tag
        // saves the findViewById lookup.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_stylelist, null);
            holder = new TextStyleViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (TextStyleViewHolder) view.getTag();
        }

        // Name and typeface are set on every bind, so a recycled row never keeps the previous
        // font.
        holder.text.setText(style.name);
        holder.text.setTypeface(style.typeface);

        return view;
    }

    class TextStyleViewHolder {
        TextView text;
        public TextStyleViewHolder(View v) {
            text = (TextView) v.findViewById(R.id.text_textstyle_text);
        }
    }
}
