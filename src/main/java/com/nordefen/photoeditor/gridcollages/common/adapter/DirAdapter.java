/*
 * Supplies list rows for a list of directory path strings, inflating one row per entry. Each path
 * is shown with DirSelectActivity.rootPath replaced by "/Device", and the "parent_abc_2413" entry
 * is shown as "..." instead of a path.
 */
package com.nordefen.photoeditor.gridcollages.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.activity.DirSelectActivity;

import java.util.List;

public class DirAdapter extends BaseAdapter {

    private List<String> dirs;
    private LayoutInflater inflater;

    public DirAdapter(Context context, List<String> dirs) {
        this.dirs = dirs;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return dirs == null ? 0 : dirs.size();
    }

    @Override
    public String getItem(int i) {
        return dirs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        String txt = dirs.get(i);
        // A new row is inflated on every call and any recycled convertView is discarded.
        convertView = inflater.inflate(R.layout.layout_dir_item, viewGroup, false);
        TextView textView = (TextView) convertView.findViewById(R.id.item_dir);

        // marker entry for the parent directory
        if ("parent_abc_2413".equals(txt)) {
            textView.setText("...");
        } else {
            // Example: if rootPath were "/storage/x", the entry "/storage/x/Pictures" would read
            // "/Device/Pictures".
            textView.setText(txt.replace(DirSelectActivity.rootPath, "/Device"));
        }

        return convertView;
    }
}
