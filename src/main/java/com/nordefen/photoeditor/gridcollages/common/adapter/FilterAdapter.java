/*
 * Drives a horizontal strip of filter thumbnails from a FilterInfo list given to setFilterInfos,
 * which must happen before the RecyclerView asks for a count. Entries whose type code is "none" or
 * a local filter take thumbnail, name and colour from FilterMapper. Other entries are treated as
 * BeautyInfo: Glide loads the thumbnail from their key, and name and colour come from a JSON
 * description file if one exists, or else from FilterBuilder. A tap moves the selected flag,
 * records selectedIndex and posts message 1, whose handler reports the selected type code and
 * index to the listener. updateInfosAndApplyNewly posts the same message after a 100 ms delay.
 */
package com.nordefen.photoeditor.gridcollages.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.beauty.data.BeautyInfo;
import com.nordefen.photoeditor.gridcollages.common.model.FilterInfo;
import com.nordefen.photoeditor.gridcollages.common.utils.FilterMapper;
import com.nordefen.photoeditor.gridcollages.util.FileUtils;
import com.fentedex.cfilter.data.bean.FilterBean;
import com.fentedex.cfilter.data.desc.FilterBuilder;
import com.fentedex.cfilter.utils.FilePaths;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Key into a filter's names map; when null or empty, "en" is used instead.
     */
    private String languageCode;
    private List<FilterInfo> filterInfos;

    /**
     * Index of the selected item. A tap clears the flag at this index before setting the new one,
     * so it must stay within filterInfos.
     */
    private int selectedIndex = 0;
    /**
     * The value 1 picks the camera item layout in onCreateViewHolder; any other value picks the
     * default layout.
     */
    private int filterMode = 0;

    private OnFilterChangeListener listener;

    /**
     * Message 1 is the only one handled. selectedIndex is read when the message runs, not when it
     * is posted, so the listener gets the latest selection.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (listener != null) {
                        listener.onFilterChanged(filterInfos.get(selectedIndex).getFilterTypeCode(), selectedIndex);
                    }
                    break;
            }
        }
    };

    /**
     * Only the first optional string is used, as the language code; extra arguments are ignored.
     */
    public FilterAdapter(Context context, String... args) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        if (args != null && args.length > 0) {
            languageCode = args[0];
        }
    }
    /**
     * Like the other constructor, but it also sets filterMode, which chooses the item layout.
     */
    public FilterAdapter(Context context, int filterMode, String... args) {
        this.context = context;
        this.filterMode = filterMode;
        inflater = LayoutInflater.from(context);

        if (args != null && args.length > 0) {
            languageCode = args[0];
        }
    }
    @Override
    public int getItemCount() {
        // filterInfos is read directly, so a list must already have been set.
        return filterInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the base type, 0, for every position, so onCreateViewHolder takes its
        // thumbnail-layout branch.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder holder, final int position) {

        final FilterInfo info = filterInfos.get(position);

        // "none" is matched case-insensitively. These built-in entries need no description lookup.
        if(("none".compareToIgnoreCase(info.getFilterTypeCode()) == 0) || FilePaths.isLocalFilter(info.getFilterTypeCode()))
        {
            holder.thumb.setImageResource(FilterMapper.FilterType2Thumb(info.getFilterTypeCode()));
            holder.nameText.setText(FilterMapper.FilterType2Name(info.getFilterTypeCode()));
            holder.nameText.setBackgroundColor(context.getResources().getColor(FilterMapper.FilterType2Color(info.getFilterTypeCode())));
            // The selection overlay uses the label colour at 40% opacity.
            if (info.isSelected()) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
                holder.selectedBackground.setBackgroundColor(context.getResources().getColor(FilterMapper.FilterType2Color(info.getFilterTypeCode())));
                holder.selectedBackground.setAlpha(0.4f);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }

        }else
        {
            // Placeholder thumbnail and "..." label, replaced once the description is resolved
            // below.
            holder.thumb.setImageResource( R.drawable.filter_thumb_original);
            holder.nameText.setText("...");
            holder.nameText.setBackgroundColor(context.getResources().getColor(R.color.filter_color_grey_light));
            if (info.isSelected()) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
                holder.selectedBackground.setBackgroundColor(context.getResources().getColor(FilterMapper.FilterType2Color(info.getFilterTypeCode())));
                holder.selectedBackground.setAlpha(0.4f);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }

            // Every entry that is not built in must be a BeautyInfo, or this cast throws
            // ClassCastException.
            BeautyInfo beautyInfo=(BeautyInfo)info;

            if(beautyInfo.key!=null) {
                Glide.with(context).load(beautyInfo.key)
                        .into(holder.thumb);
            }

            //read file  async maybe is better,now synchronization
            String descFilePath= FileUtils.getDescFileByTypeCode(context,info.getFilterTypeCode().toLowerCase());
            File descFile=new File(descFilePath);
            // With a file, the JSON is read, parsed and built into a FilterBean on this thread.
            // Without one, FilterBuilder builds the bean from beautyInfo.value and delivers it
            // through a callback.
            if(descFile.exists())
            {
                try {
                    String data= FileUtils.readFile(descFile);
                    JSONObject jsonObject=new JSONObject(data);
                    final FilterBean bean= FilterBuilder.buildBean(info.getFilterTypeCode(),jsonObject);

                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A bean colour of 0 means no colour was set, so white is used.
                            holder.nameText.setBackgroundColor(bean.color == 0 ? context.getResources().getColor(R.color.white_100) : bean.color);

                            String textName = context.getResources().getString(R.string.filter_none);
                            StringBuffer stringBuffer=new StringBuffer();
                            for (Map.Entry<String, String> entry : bean.names.entrySet()) {
                                stringBuffer.append(entry.getKey() + ":" +entry.getValue()).append("\n");
                            }

                            try {
                                // Example: languageCode "fr" with names {"en":"Warm"} finds no
                                // match, so the label stays R.string.filter_none.
                                String foundName =  bean.names.get((languageCode == null || "".equals(languageCode)) ? "en" : languageCode);
                                if (foundName != null) {
                                    textName = foundName;
                                }
                            } catch (Exception e) {
                                Log.e("photoedit", bean.typeCode + " filter item get name faild!");
                            }

                            holder.nameText.setText(textName);

                            if (info.isSelected()) {
                                holder.selectedIcon.setVisibility(View.VISIBLE);
                                holder.selectedBackground.setBackgroundColor(bean.color == 0 ? context.getResources().getColor(R.color.white_100) : bean.color);
                                holder.selectedBackground.setAlpha(0.4f);
                            } else {
                                holder.selectedIcon.setVisibility(View.GONE);
                            }

                        }
                    });

                } catch (JSONException e) {
                    // A malformed description is only logged, and the placeholder label and
                    // thumbnail stay.
                    e.printStackTrace();
                }
            }else
            {
                // If the build fails, nothing changes and the placeholder remains.
                FilterBuilder.getInstance().getFieldsByType(info.getFilterTypeCode(),beautyInfo.value,new FilterBuilder.OnFilterBuildListener() {
                    @Override
                    public void buildFailed(String desc) {
                    }

                    @Override
                    public void buildFinished(final FilterBean bean, JSONObject data, String name) {

                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The holder may have been rebound to another position before this
                                // runs; stale results are dropped so they don't overwrite another
                                // row.
                                if (holder.getAdapterPosition() != position) {
                                    return;
                                }
                                holder.nameText.setBackgroundColor(bean.color == 0 ? context.getResources().getColor(R.color.white_100) : bean.color);

                                String textName = context.getResources().getString(R.string.filter_none);
                                StringBuffer stringBuffer=new StringBuffer();
                                for (Map.Entry<String, String> entry : bean.names.entrySet()) {
                                    stringBuffer.append(entry.getKey() + ":" +entry.getValue()).append("\n");
                                }


                                try {
                                    String foundName =  bean.names.get((languageCode == null || "".equals(languageCode)) ? "en" : languageCode);
                                    if (foundName != null) {
                                        textName = foundName;
                                    }
                                } catch (Exception e) {
                                    Log.e("photoedit", bean.typeCode + " filter item get name faild!");
                                }

                                holder.nameText.setText(textName);

                                // Same colour rule as the label: a colour of 0 falls back to
                                // white, shown at 40% opacity.
                                if (info.isSelected()) {
                                    holder.selectedIcon.setVisibility(View.VISIBLE);
                                    holder.selectedBackground.setBackgroundColor(bean.color == 0 ? context.getResources().getColor(R.color.white_100) : bean.color);
                                    holder.selectedBackground.setAlpha(0.4f);
                                } else {
                                    holder.selectedIcon.setVisibility(View.GONE);
                                }

                            }
                        });
                    }
                });
            }

        }


        // position is fixed at bind time, and the notifyItemChanged calls rebind rows that change.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps change nothing, not even the highlight.
                if (listener != null) {
                    // Tapping the selected item clears and then sets its flag again, and the
                    // listener fires again.
                    filterInfos.get(selectedIndex).setSelected(false);
                    filterInfos.get(position).setSelected(true);
                    // Both the old and the new row are rebound so the highlight moves.
                    notifyItemChanged(selectedIndex);
                    notifyItemChanged(position);
                    selectedIndex = position;
                    // Posting defers the listener call until after this click handling returns.
                    handler.sendEmptyMessage(1);
                }
            }
        });

    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i ) {
        View view;
        FilterViewHolder holder;

        // View type -1 inflates the division layout, whose holder leaves the thumb, name and
        // selection fields null.
        if (i != -1) {
            if (filterMode == 1) {
                view = inflater.inflate(R.layout.filter_item_camera_layout, viewGroup, false);
            } else {
                view = inflater.inflate(R.layout.filter_item_layout, viewGroup, false);
            }
            holder = new FilterViewHolder(view);

            holder.thumb = (ImageView) view.findViewById(R.id.filter_thumb_image);
            holder.nameText = (TextView) view.findViewById(R.id.filter_thumb_name);
            holder.selectedBackground = view.findViewById(R.id.filter_thumb_selected_bg);
            holder.selectedIcon = view.findViewById(R.id.filter_thumb_selected_icon);
        } else {
            view = inflater.inflate(R.layout.filter_division_layout, viewGroup, false);
            holder = new FilterViewHolder(view);
        }

        return holder;
    }


    /**
     * The list is kept as given and every row is rebound; selectedIndex is not changed here.
     */
    public void setFilterInfos(List<FilterInfo> infos) {
        filterInfos = infos;
        notifyDataSetChanged();
    }

    public void setOnFilterChangeListener(OnFilterChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Only selectedIndex is set; each item's selected flag is whatever the new list carries.
     */
    public void updateInfosAndApplyNewly(List<FilterInfo> infos, int index) {
        setFilterInfos(infos);
        selectedIndex = index;
        handler.sendEmptyMessageDelayed(1,100);
    }

    public interface OnFilterChangeListener {
        void onFilterChanged(String code, int index);
    }

    /**
     * The view fields are filled by onCreateViewHolder, not by this constructor.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {

        ImageView thumb;
        TextView  nameText;
        View selectedIcon;
        View selectedBackground;

        public FilterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
