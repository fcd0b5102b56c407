/*
 * Adapts a list of StickerBean to a grid whose cells are itemSize tall. Placeholder paths get a
 * default drawable, and every other path is loaded from assets.
 */
package com.nordefen.photoeditor.gridcollages.market.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.b.a.ImageLoader;
import com.fentedex.photoedit.sticker.StickerBean;

import java.util.List;

public class StickerGridAdapter extends BaseAdapter {

    private Context context;
    private List<StickerBean> stickers;
    private int itemSize;

    public StickerGridAdapter(Context context, List<StickerBean> datas, int defaultSize) {
        this.context = context;
        this.stickers = datas;
        int gap = (int) this.context.getResources().getDimension(R.dimen.effect_sticker_detail_grid_gap);
        Log.d("lianglei", "EffectGap: " + gap);
        // Five gaps are taken from the width and the rest is split over four cells, e.g. (1000 - 8
        // * 5) / 4 = 240.
        itemSize = (defaultSize - gap * 5) / 4;
    }

    public int getCount() {
        return stickers == null ? 0 : stickers.size();
    }

    /**
     * Returns fixed values here and in getItemId, so callers map clicks to stickers through their
     * own list.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_material, null);
            // Height is set only on new views; recycled views already carry it.
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSize));
        }
        ImageView materialImg = (ImageView) convertView.findViewById(R.id.material);
        String path = stickers.get(position).getPath();
        // The paths "null" and "separator" show the default sticker drawable except at position 0,
        // where every path goes to loadAssetsImage. For example, "separator" at position 3 shows
        // the drawable, but at position 0 it is loaded as an asset.
        if (position != 0 && "null".equals(path)) {
            Glide.with(context)
                    .load(R.drawable.img_main_default_sticker)
                    .centerCrop().into(materialImg);
        } else if (position != 0 && "separator".equals(path)) {
            Glide.with(context)
                    .load(R.drawable.img_main_default_sticker)
                    .centerCrop().into(materialImg);
        } else {
            ImageLoader.loadAssetsImage(context, path, materialImg);
        }
        return convertView;
    }

}
