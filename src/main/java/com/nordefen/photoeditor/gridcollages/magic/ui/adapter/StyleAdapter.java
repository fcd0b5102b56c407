/*
 * Feeds a RecyclerView with a list of IntValueBean items whose value field picks the row type: 2
 * gives a style row with thumbnail, name and a selection mark, 3 a market row whose layout is used
 * as inflated. Items with value 2 must be MagicStyleInfo, because binding casts them. Both holders
 * pass clicks to the same listener with the row's adapter position, so the caller decides what a
 * click does.
 */
package com.nordefen.photoeditor.gridcollages.magic.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.magic.ui.bean.MagicStyleInfo;
import com.nordefen.photoeditor.gridcollages.market.adapter.bean.IntValueBean;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;

import java.util.List;

public class StyleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private Context context;
  private List<IntValueBean> styles;
  private OnItemClickListener listener;

  public interface OnItemClickListener {
    void onItemClicked(View view, int position);
  }

  public StyleAdapter(Context context, List<IntValueBean> styles, OnItemClickListener listener) {
    this.context = context;
    this.styles = styles;
    this.listener = listener;
  }

  // view type 2: style item, 3: market item
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Any value other than 2 or 3 leaves the holder null; a MagicItemBase item, whose value is 0,
    // falls into this case.
    RecyclerView.ViewHolder viewHolder = null;
    if (viewType == 2) {
      viewHolder = createStyleHolder(parent);
    } else if (viewType == 3) {
      viewHolder = createMarketHolder(parent);
    }
    return viewHolder;
  }


  private RecyclerView.ViewHolder createStyleHolder(ViewGroup parent) {
    View root = LayoutInflater.from(context).inflate(R.layout.item_magic_style, parent, false);
    StyleHolder holder = new StyleHolder(root);
    return holder;
  }

  private RecyclerView.ViewHolder createMarketHolder(ViewGroup parent) {
    View root = LayoutInflater.from(context).inflate(R.layout.item_magic_market, parent, false);
    MarketHolder holder = new MarketHolder(root);
    return holder;
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty, so getItemViewType and onBindViewHolder are not called on it.
    return styles == null ? 0 : styles.size();
  }

  @Override
  public int getItemViewType(int position) {
    // The view type is the item's value as it stands, so the values in the list must match the
    // ones handled in onCreateViewHolder.
    return styles.get(position).value;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    IntValueBean item = styles.get(position);
    if (item.value == 2) {
      IntValueBean bean = styles.get(position);
      // Loads the thumbnail at 56dp square, with a 20 percent preview from Glide's thumbnail shown
      // first.
      int maxSize = CommonUtils.dpToPx(context, 56);
      Glide.with(context).load(((MagicStyleInfo) bean).uriStr)
          .override(maxSize, maxSize).thumbnail(0.2f)
          .into(((StyleHolder) holder).thumbnail);
      ((StyleHolder) holder).nameView.setText(((MagicStyleInfo) bean).name);
      // Both branches set the visibility because holders are recycled; setting only one would
      // leave a stale mark on a reused row.
      if (((MagicStyleInfo) bean).selected) {
        ((StyleHolder) holder).selectedView.setVisibility(View.VISIBLE);
      } else {
        ((StyleHolder) holder).selectedView.setVisibility(View.GONE);
      }
    } else if (item.value == 3) {
    }
  }

  /**
   * Holds the views of item_magic_style and makes the whole row clickable.
   */
  public class StyleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ImageView thumbnail;
    TextView nameView;
    View selectedView;

    StyleHolder(View root) {
      super(root);
      thumbnail = (ImageView) root.findViewById(R.id.style_img);
      nameView = (TextView) root.findViewById(R.id.style_name);
      selectedView = root.findViewById(R.id.iv_selected);
      root.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // getAdapterPosition can return RecyclerView.NO_POSITION while a change is pending, and that
      // value reaches the listener unchanged.
      listener.onItemClicked(v, getAdapterPosition());
    }
  }

  public class MarketHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public MarketHolder(View itemView) {
      super(itemView);
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // Same click path as StyleHolder, with the market row's position.
      listener.onItemClicked(v, getAdapterPosition());
    }
  }
}
