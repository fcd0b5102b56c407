/*
 * Binds a list of filter categories to single-type RecyclerView rows showing a preview image, a
 * display name and a button. Enabled filters take their image and name from FilterMapper's
 * built-in resources. Others load a remote image and take their name from a JSON description, read
 * from a cached file when one is present or fetched through FilterBuilder and then cached, and the
 * parsed description is stored on the item as descriptionBean. Row and button taps go to the
 * OnFeedItemClickListener with the item read from the view tag. The context must be an Activity,
 * since the description paths cast it to one.
 */
package com.nordefen.photoeditor.gridcollages.market.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.model.FilterCategoryDetail;
import com.nordefen.photoeditor.gridcollages.common.utils.FilterMapper;
import com.nordefen.photoeditor.gridcollages.util.FileUtils;
import com.fentedex.cfilter.data.bean.FilterBean;
import com.fentedex.cfilter.data.desc.FilterBuilder;
import com.fentedex.cfilter.utils.DeviceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private List<FilterCategoryDetail> items = new ArrayList<FilterCategoryDetail>();
    private Context context;
    private OnFeedItemClickListener listener;
    private int itemWidth;

    private String language;

    public FeedFilterAdapter(Context context, List<FilterCategoryDetail> itemList, String... param) {
        this.context = context;
        // The caller's list is used directly, not copied.
        items = itemList;

        // The optional first extra argument is the language key for filter names; when it is
        // absent, null or empty, names are looked up under en.
        if(param!=null && param.length>0){
            this.language = param[0];
        }
    }

    class FeedViewHolder extends RecyclerView.ViewHolder {
        Button button;
        TextView nameText;
        ImageView image;

        public FeedViewHolder(View itemView) {
            super(itemView);
            button = (Button) itemView.findViewById(R.id.feed_item_btn);
            nameText = (TextView) itemView.findViewById(R.id.feed_item_name);
            image = (ImageView) itemView.findViewById(R.id.feed_item_drawee);
        }
    }

    /**
     * Tags and listeners are set before any lookup, so taps reach the listener even when a later
     * step fails, and the name shows ... until a real one is found.
     */
    public void BindFeedViewHolder(final FeedViewHolder holder, final int position) {

        final FilterCategoryDetail object = items.get(position);

        holder.itemView.setTag(object);
        holder.button.setTag(object);
        holder.button.setOnClickListener(this);
        holder.itemView.setOnClickListener(this);

        holder.nameText.setText("...");

        // With a null typeCode only the tags, listeners and ... placeholder are set; the image and
        // button keep whatever the recycled holder showed.
        if (object.typeCode != null) {
            try {
                if (object.enabled) {
                    // Enabled filters use a bundled preview resource mapped from the typeCode.
                    int resId = FilterMapper.FilterEffect2Res(object.typeCode);
                    Glide.with(context)
                            .load(resId)
                            .centerCrop()
                            .placeholder(R.drawable.default_effect_photo)
                            .into(holder.image);
                } else {
                    // Other filters load lqImg1 as a URI, caching the source download on disk.
                    Glide.with(context)
                            .load(Uri.parse(object.lqImg1))
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .placeholder(R.drawable.default_effect_photo)
                            .into(holder.image);
                }

                // Get detail is shown only when the filter is neither on the device nor enabled;
                // both cases share the same background and text colour.
                if(!object.localExists && !object.enabled){
                    holder.button.setBackgroundResource(R.drawable.btn_white_4dp);
                    holder.button.setText(R.string.market_get_detail);
                    holder.button.setTextColor(context.getResources().getColor(R.color.main_blue));
                }else{
                    holder.button.setBackgroundResource(R.drawable.btn_white_4dp);
                    holder.button.setText(R.string.apply_txt);
                    holder.button.setTextColor(context.getResources().getColor(R.color.main_blue));
                }

            } catch (Exception e) {
                // Failures here are printed and skipped, so the name lookup below still runs.
                e.printStackTrace();
            }

            if (object.enabled) {
                Log.d("jmarsh", "inappDescFile.Start");
                try {
                    // The mapper takes the type without its .filter suffix, so a typeCode of
                    // x.filter is looked up as x.
                    String name = context.getString(FilterMapper.FilterType2Name(object.typeCode.replace(".filter", "")));

                    holder.nameText.setText(name);

                    holder.itemView.setTag(object);
                    holder.button.setTag(object);

                } catch (Exception e) {
                    Log.d("jmarsh", "inappDescFile.Exception");
                    e.printStackTrace();
                }

            } else {
                // A cached description file is used when present and not empty. Otherwise the
                // description is fetched and then written to that cache.
                File file = new File(FileUtils.getDescFileByTypeCode(context, object.typeCode));
                if (file.exists() && file.length() > 0) {

                    try {
                        // The file is read as UTF-8 and its lines are joined with no separator
                        // into one JSON string.
                        InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "utf-8");
                        BufferedReader br = new BufferedReader(isr);
                        String line = null;
                        StringBuffer sb = new StringBuffer();
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        isr.close();
                        JSONObject json = new JSONObject(sb.toString());

                        FilterBean filterBean = FilterBuilder.buildBean(object.typeCode, json);

                        // filter_none is the fallback if looking up the language entry throws.
                        String filterName = ((Activity) context).getString(R.string.filter_none);

                        try {
                            filterName = filterBean.names.get((language == null || "".equals(language))?"en":language);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        holder.nameText.setText(filterName);

                        // The parsed description is stored on the item along with fresh row tags.
                        object.descriptionBean = filterBean;

                        holder.itemView.setTag(object);
                        holder.button.setTag(object);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The fetch reports back through a callback; a failure is only logged, which
                    // leaves the ... placeholder in place.
                    FilterBuilder.getInstance().getFieldsByType(object.typeCode, object.descriptionFile, new FilterBuilder.OnFilterBuildListener() {
                        @Override
                        public void buildFailed(String msg) {
                            Log.d("jmarsh", "downloadDescFile failed! (msg:" + msg + ")");
                        }

                        @Override
                        public void buildFinished(final FilterBean filterBean, JSONObject descJsonObj, String typeCode) {
                            // Only a non-null, non-empty description is written out, under the
                            // filter description directory and named by typeCode.
                            if (descJsonObj != null) {
                                int length = descJsonObj.length();
                                if (length > 0) {
                                    FileUtils.writeTxtFile(descJsonObj.toString(), FileUtils.getFilesDirForFilterDescription(context), typeCode);
                                }
                            }
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // View work is moved onto the UI thread through the Activity,
                                    // because Android views may only be touched there.
                                    String filterName = ((Activity) context).getString(R.string.filter_none);

                                    try {
                                        filterName = filterBean.names.get((language == null || "".equals(language))?"en":language);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // If the holder was rebound to another item while the fetch
                                    // ran, its tag no longer matches; the bean is still saved on
                                    // this item, but the views are left alone.
                                    if (holder.itemView.getTag() != object) {
                                        object.descriptionBean = filterBean;
                                        return;
                                    }

                                    holder.nameText.setText(filterName);

                                    object.descriptionBean = filterBean;

                                    holder.itemView.setTag(object);
                                    holder.button.setTag(object);

                                    Log.d("jmarsh", "--------  load online  --------");
                                }
                            });
                        }
                    });
                }
            }

        }

    }

    public FeedViewHolder CreateFeedViewHolder(ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.layout_feed_filter_item, parent, false);
        // itemWidth is reset to the full screen width in pixels each time a holder is created.
        itemWidth = DeviceUtils.getScreenPix(context).widthPixels;

        return new FeedViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Every row has the same view type, so onCreateViewHolder always makes a feed holder.
        return 1001;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BindFeedViewHolder((FeedViewHolder) holder, position);
    }

    @Override
    public void onClick(View v) {
        try {
            if (listener != null){
                // The item comes from the clicked view's tag, and isApply is true only for the
                // button; any exception, such as one from a tag of the wrong type, is caught and
                // printed.
                listener.onItemClick(v, (FilterCategoryDetail) v.getTag(), v.getId() == R.id.feed_item_btn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CreateFeedViewHolder(parent);
    }

    public interface OnFeedItemClickListener {
        public void onItemClick(View v, FilterCategoryDetail item, boolean isApply);
    }

    /**
     * Until this is called the listener is null and taps are ignored.
     */
    public void setFeedClickListener(OnFeedItemClickListener listener) {
        this.listener = listener;
    }

}
