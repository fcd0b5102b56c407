/*
 * Drives a photo grid that mixes four kinds of rows: a capture cell, media thumbnails, date
 * headers and native ad cells. getItemViewType maps each Item to a type code, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it in. Taps and long taps on thumbnails
 * come back from MediaItem and go to the registered ItemClickListener. A tap on the capture cell
 * instead calls the hosting context, if that context implements CaptureListener. Binding an ad
 * cell while no ad is shown wires a binder to its views and starts the single AdLoader, whose
 * callbacks fill those views and set adLoaded.
 */
package com.nordefen.photoeditor.gridcollages.album.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.album.widget.MediaItem;
import com.nordefen.photoeditor.gridcollages.common.ads2.AdLoader;
import com.nordefen.photoeditor.gridcollages.common.ads2.NativeAdBinder;
import com.nordefen.photoeditor.gridcollages.common.utils.AdIds;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Item;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.SelectionSpec;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mopub.nativeads.BaseNativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MediaItem.OnThumbnailClickListener {

    private ItemClickListener listener;
    private ArrayList<Item> items = new ArrayList<>();
    private final Drawable placeholder;
    private SelectionSpec selectionSpec;
    private RecyclerView recyclerView;

    private int itemWidth;

    private AdLoader adManager;
    private NativeAdBinder adContainer;
    /**
     * Kept for date formatting and for the analytics logging in the ad callbacks, which run
     * outside any bind call.
     */
    private Context context;
    /**
     * Set to true only by the ad display callbacks after an ad is placed. While it is false, every
     * bind of an ad cell starts another load.
     */
    private boolean adLoaded = false;

    public MediaListAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        selectionSpec = SelectionSpec.getInstance();
        TypedArray ta = context.getTheme().obtainStyledAttributes(
                new int[]{R.attr.item_placeholder});
        placeholder = ta.getDrawable(0);
        ta.recycle();
        this.recyclerView = recyclerView;
    }

    /**
     * Cached cell width: the screen width minus the gaps between spans only (no outer edges),
     * divided by the span count, then scaled by selectionSpec.thumbnailScale. Example: 1080 px
     * with 4 px spacing and 3 spans gives (1080 - 8)/3 = 357. A scale of 0.5 then gives 178,
     * because the int cast truncates 178.5. This requires a GridLayoutManager, and a zero result
     * is computed again on the next call.
     */
    private int getItemWidth(Context context) {
        if (itemWidth == 0) {
            GridLayoutManager layoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();
            int spanCount = layoutManager.getSpanCount();
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int spacing = context.getResources().getDimensionPixelSize(R.dimen.media_grid_spacing);
            itemWidth = (screenWidth - spacing * (spanCount - 1)) / spanCount;
            itemWidth = (int) (itemWidth * selectionSpec.thumbnailScale);
        }
        return itemWidth;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    // 1: capture, 2: media, 3: date header, 4: ad
    @Override
    public int getItemViewType(int position) {
        // The checks run in a fixed order. An item flagged as both capture and date becomes type
        // 1, and a date item that is also an ad becomes 3. An item with none of the three flags is
        // media (2).
        return items.get(position).isCapture() ? 1 : (items.get(position).isDate() ? 3 : (items.get(position).isAD() ? 4 : 2));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CaptureViewHolder) {
            CaptureViewHolder captureItem = (CaptureViewHolder) holder;
            // Tints each non-null compound drawable of the hint with the theme's
            // capture_textColor. SRC_IN keeps only the icon's shape in that colour. If the
            // attribute is missing, the colour falls back to 0, which is fully transparent.
            Drawable[] drawables = captureItem.hintText.getCompoundDrawables();
            TypedArray ta = holder.itemView.getContext().getTheme().obtainStyledAttributes(
                    new int[]{R.attr.capture_textColor});
            int color = ta.getColor(0, 0);
            ta.recycle();
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            }
        } else if (holder instanceof MediaViewHolder) {
            MediaViewHolder media = (MediaViewHolder) holder;
            Item item = items.get(position);
            // Same order as for albums: size and placeholder first, then the item, then the click
            // listener.
            media.mediaItem.preBindMedia(new MediaItem.ItemInfo(getItemWidth(media.mediaItem.getContext()), placeholder, selectionSpec.countable, holder));
            media.mediaItem.bindMedia(item);
            media.mediaItem.setOnMediaGridClickListener(this);
        } else if (holder instanceof DateViewHolder) {
            Item item = items.get(position);
            DateViewHolder date = (DateViewHolder) holder;
            // Date headers show item.date formatted by AppUtils2 with the stored context.
            String dateText = AppUtils2.formatDate(context, item.date);
            date.dateText.setText(dateText);
        } else if (holder instanceof AdViewHolder) {
            // After any ad has been displayed, later binds skip this, so no new load starts. The
            // item view's context must be an Activity for the cast to succeed.
            if (!adLoaded) {
                AdViewHolder adHolder = (AdViewHolder) holder;
                initAds((Activity) adHolder.itemView.getContext(), adHolder.fbAdLayout, adHolder.adMobAdLayout, adHolder.headerView,
                        adHolder.moPubContainer);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type matches no branch and returns null.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.photo_capture_item, parent, false);
            viewHolder = new CaptureViewHolder(itemView);
            // The click goes to the context holding the view, and only when that context
            // implements CaptureListener; otherwise the tap does nothing.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getContext() instanceof CaptureListener) {
                        ((CaptureListener) v.getContext()).capture();
                    }
                }
            });
        } else if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.grid_item_media, parent, false);
            viewHolder = new MediaViewHolder(itemView);
        } else if (viewType == 3) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.grid_item_date, parent, false);
            viewHolder = new DateViewHolder(itemView);
        } else if (viewType == 4) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.layout_ad_in_gallery, parent, false);
            viewHolder = new AdViewHolder(itemView);
        }
        return viewHolder;
    }

    /**
     * Nothing is sent when no listener is registered. The position is NO_POSITION (-1) while an
     * adapter update is pending.
     */
    @Override
    public void onThumbnailClicked(ImageView thumbnail, Item item, RecyclerView.ViewHolder holder) {
        if (listener != null) {
            listener.onItemClick(thumbnail, item, holder.getAdapterPosition());
        }
    }

    @Override
    public void onThumbnailLongClicked(ImageView thumbnail, Item item, RecyclerView.ViewHolder holder) {
        if (listener != null) {
            listener.onItemLongClick(thumbnail, item, holder.getAdapterPosition());
        }
    }

    public void registerItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Destroys the ad loader if one was built. If no ad cell was ever bound, there is nothing to
     * release.
     */
    public void releaseAdRes() {
        if (adManager != null) {
            adManager.destroy();
        }
    }

    /**
     * Keeps the caller's list without copying it. It must be an ArrayList or the cast fails, null
     * counts as empty, and the caller must notify the adapter.
     */
    public void setData(List<Item> items) {
        this.items = (ArrayList<Item>) items;
    }

    private static class CaptureViewHolder extends RecyclerView.ViewHolder {
        private TextView hintText;

        CaptureViewHolder(View itemView) {
            super(itemView);
            hintText = (TextView) itemView.findViewById(R.id.hint);
        }
    }

    private static class MediaViewHolder extends RecyclerView.ViewHolder {
        private MediaItem mediaItem;

        MediaViewHolder(View itemView) {
            super(itemView);
            mediaItem = (MediaItem) itemView;
        }
    }

    public static class DateViewHolder extends RecyclerView.ViewHolder {
        private TextView dateText;

        DateViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
        }
    }

    /**
     * Looks up one container per ad network plus the sponsored header, and initAds hands all of
     * them to the NativeAdBinder builder.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout fbAdLayout;
        private FrameLayout adMobAdLayout;
        private LinearLayout moPubContainer;
        private View headerView;

        public AdViewHolder(View itemView) {
            super(itemView);
            fbAdLayout = (LinearLayout) itemView.findViewById(R.id.fb_ad_layout);
            adMobAdLayout = (FrameLayout) itemView.findViewById(R.id.admob_ad_layout);
            moPubContainer = (LinearLayout) itemView.findViewById(R.id.ly_mopub_container);
            headerView = itemView.findViewById(R.id.layout_ad_header);
        }
    }

    /**
     * Called on the context hosting the grid when the capture cell is tapped.
     */
    public interface CaptureListener {

        void capture();
    }

    public interface ItemClickListener {

        void onItemClick(View itemView, Item item, int position);

        void onItemLongClick(View itemView, Item item, int position);
    }

    /**
     * Display callbacks for the Facebook and AdMob native formats. Each one fills the current
     * adContainer and sets adLoaded. If no binder exists yet, it instead logs an analytics event
     * carrying the timeline position and an adType.
     */
    private AdLoader.AdDisplayListener fbAdListener = new AdLoader.AdDisplayListener() {

        @Override
        public void displayFbNativeAD(NativeAd ad) {
            if (adContainer != null) {
                adContainer.inflateAd(ad);
                adLoaded = true;
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("position", "gallery_timeLine");
                map.put("adType", "fb");
                AppUtils2.logEvent(context, "广告展示失败", map);
            }
        }

        @Override
        public void displayNativeAppInstallAD(NativeAppInstallAd ad) {
            if (adContainer != null) {
                adContainer.initAppInstallAdView(ad);
                adLoaded = true;
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("position", "gallery_timeLine");
                map.put("adType", "fb");
                AppUtils2.logEvent(context, "广告展示失败", map);
            }
        }

        @Override
        public void displayNativeContentAD(NativeContentAd ad) {
            if (adContainer != null) {
                adContainer.initContentAdView(ad);
                adLoaded = true;
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("position", "gallery_timeLine");
                map.put("adType", "fb");
                AppUtils2.logEvent(context, "广告展示失败", map);
            }
        }
    };

    /**
     * Same pattern for MoPub native ads; a failed display logs adType mopub.
     */
    private AdLoader.MoPubNativeListener moPubAdListener = new AdLoader.MoPubNativeListener() {
        @Override
        public void displayMoPubNativeAD(BaseNativeAd nativeAd) {
            if (adContainer != null) {
                adContainer.initMoPubAdView(nativeAd);
                adLoaded = true;
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("position", "gallery_timeLine");
                map.put("adType", "mopub");
                AppUtils2.logEvent(context, "广告展示失败", map);
            }
        }
    };

    /**
     * On every call while no ad is loaded, this builds a fresh NativeAdBinder over the given
     * holder's views, replacing adContainer. The callbacks read adContainer when they fire, so the
     * most recently bound ad cell receives the result. The AdLoader is created once and reused,
     * and each call initialises MoPub and then requests an ad.
     */
    private void initAds(Activity activity, ViewGroup fbContainer, ViewGroup adMobContainer, View headerView,
                         ViewGroup moPubContainer) {
        if (!adLoaded) {
            Log.d("jsmith", "groupItems.ad.init");
            adContainer = new NativeAdBinder.Builder().setContext(activity)
                    .setFbContainer(fbContainer)
                    .setAdMobContainer(adMobContainer)
                    .setMoPubContainer(moPubContainer)
                    .setHeaderSponsoredView(headerView)
                    .build();
            if (adManager == null) {
                adManager = new AdLoader.AdLoaderBuilder()
                        .setAdType("GALLERY_TIME_LINE_NATIVE")
                        .setFbAdId(AdIds.InterstitialAdUnit.GALLERY_TIME_LINE_NATIVE)
                        .setGmsAdId(AdIds.AdUnit.GALLERY_TIME_LINE_NATIVE)
                        .setMoPubAdId("")
                        .setDisplayListener(fbAdListener)
                        .setMoPubListener(moPubAdListener)
                        .build();
            }
            adManager.initAdWithMoPub();
            loadPriorityAd();
        }
    }

    /**
     * The requested ad comes back later through the display listeners set on the loader in
     * initAds.
     */
    private void loadPriorityAd() {
        adManager.getPriorityAd();
    }
}
