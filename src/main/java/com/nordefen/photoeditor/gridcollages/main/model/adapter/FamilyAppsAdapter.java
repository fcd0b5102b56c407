/*
 * Feeds an AdapterView with one row per AppInfo entry in the given list. getView inflates a row or
 * reuses one, loads the icon from the entry's URL with Glide and sets the name. It then chooses
 * the button label by checking whether the entry's package is installed on the device.
 */
package com.nordefen.photoeditor.gridcollages.main.model.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.fentedex.ads.core.AppInfo;

import java.util.List;

public class FamilyAppsAdapter extends BaseAdapter {
    private Context context;
    private List<AppInfo> apps;

    public FamilyAppsAdapter(Context context, List<AppInfo> apps) {
        this.context = context;
        this.apps = apps;

    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return null == apps ? 0 : apps.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A row is inflated only when no recycled view is passed in; a reused row is filled in
        // again below.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_lion_family, null);
        }
        AppInfo app = apps.get(position);
        try {
            ImageView img = (ImageView) convertView.findViewById(R.id.lion_app_logo);
            Glide.with(context).load(app.iconUrl).into(img);

            TextView name = (TextView) convertView.findViewById(R.id.lion_app_name);
            name.setText(app.name);

            TextView btn = (TextView) convertView.findViewById(R.id.lion_app_btn);
            // An installed package always gets the use_now string, which takes priority over the
            // entry's own button text; an empty buttonText is never applied.
            if (CommonUtils.isAppInstalled(context, app.packageName)) {
                btn.setText(context.getString(R.string.use_now));
            } else if (!TextUtils.isEmpty(app.buttonText)) {
                btn.setText(app.buttonText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
