/*
 * Adapts a list of ThemeItem to a grid whose cells are itemSize tall, loading each cell's image
 * from the item's title through ImageLoader.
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

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.model.ThemeItem;
import com.nordefen.photoeditor.gridcollages.b.a.ImageLoader;

import java.util.List;

public class MaterialGridAdapter extends BaseAdapter {

	private Context context;
	private List<ThemeItem> materials;
	private int itemSize;

	public MaterialGridAdapter(Context context, List<ThemeItem> datas, int defaultSize) {
		this.context = context;
		this.materials = datas;
		int gap = (int) this.context.getResources().getDimension(R.dimen.effect_sticker_detail_grid_gap);
		Log.d("lianglei", "EffectGap: " + gap);
		// Five gaps are taken from the width and the rest is split over four cells: a defaultSize
		// of 1000 with a gap of 8 gives (1000 - 40) / 4 = 240.
		itemSize = (defaultSize - gap * 5) / 4;
	}

	public int getCount() {
		return materials == null ? 0 : materials.size();
	}

	/**
	 * getItem and getItemId return fixed values, so clicks must be mapped to items through the
	 * caller's own list.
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
			// Height is set only on new views; recycled views keep it. GridView children take
			// AbsListView.LayoutParams.
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSize));
		}
		final ThemeItem item = materials.get(position);
		ImageView materialImg = (ImageView) convertView.findViewById(R.id.material);
		ImageLoader.loadImage(context, item.title, materialImg);
		return convertView;
	}

}
