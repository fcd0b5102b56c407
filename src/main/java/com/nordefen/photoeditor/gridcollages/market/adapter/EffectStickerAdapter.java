/*
 * Feeds a RecyclerView of effect sticker categories from one flat list of IndexBean rows, where
 * each row's value field picks the view type: 1 a title, 2 a category card, 3 the header, 4 an ad
 * slot. Binding the header either builds an image banner from certain category cards or starts the
 * header native ad. The loader callbacks for that ad cache it, and they show it once a header has
 * supplied its containers. Binding an ad slot creates a group ad binder, which updateItemAd then
 * fills with ads delivered from outside. Card and banner clicks go to the StickerItemClickListener
 * given to setListener.
 */
package com.nordefen.photoeditor.gridcollages.market.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.ads2.AdLoader;
import com.nordefen.photoeditor.gridcollages.common.ads2.AdViewInflater;
import com.nordefen.photoeditor.gridcollages.common.ads2.NativeAdBinder;
import com.nordefen.photoeditor.gridcollages.common.utils.AdIds;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectStickerDetailActivity;
import com.nordefen.photoeditor.gridcollages.market.adapter.bean.IndexBean;
import com.nordefen.photoeditor.gridcollages.market.adapter.bean.LanguageIndex;
import com.nordefen.photoeditor.gridcollages.market.adapter.bean.NamedIndexRange;
import com.nordefen.photoeditor.gridcollages.market.adapter.bean.SelectableIndex;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.view.banner.Banner;
import com.nordefen.photoeditor.gridcollages.view.banner.listener.OnBannerListener;
import com.nordefen.photoeditor.gridcollages.view.banner.loader.GlideImageLoader;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

public class EffectStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener, OnBannerListener {


    /**
     * Side length in pixels of each square cover image, fixed at construction from the screen
     * width.
     */
    private int itemWidth;
    private Context context;


    private LayoutInflater inflater;
    /**
     * Rows copied from the constructor list, so later changes to the caller's list are not seen;
     * indices here are the adapter positions.
     */
    private List<IndexBean> items = new ArrayList<>();
    private StickerItemClickListener listener;


    /**
     * Built on the first non-banner header bind and reused after that.
     */
    private AdLoader headerAd;
    /**
     * Ad container of the last bound header; the display callbacks only show an ad while both this
     * and the inflater are set.
     */
    private View headerAdView = null;
    private AdViewInflater headerAdViewInflater;

    /**
     * Last ad of each kind delivered by the header loader, kept so a later header bind can push it
     * into the inflater.
     */
    private NativeAd fbNativeAd;
    private NativeContentAd contentAd;
    private NativeAppInstallAd appInstallAd;


    /**
     * Cards picked for the header banner and their drawables, kept index-aligned so banner index i
     * maps to bannerItems.get(i); both lists are rebuilt on every header bind.
     */
    private List<IndexBean> bannerItems = new ArrayList<>();
    private List<Integer> bannerImages = new ArrayList<>();

    /**
     * Set only when a display callback has pushed a header ad into the inflater; while false,
     * header binds keep retrying.
     */
    private boolean adLoaded = false;
    /**
     * Created by initGroupAd when an ad row is bound; until it exists, updateItemAd returns false
     * and does nothing.
     */
    private NativeAdBinder groupAdManager;
    /**
     * Becomes true once updateItemAd hands any ad or banner to the binder, after which ad row
     * binds no longer call initGroupAd.
     */
    private boolean groupAdShown = false;
    /**
     * Each callback caches its ad first, then shows it only if a header has already supplied
     * containers; otherwise a later header bind replays the cached ad.
     */
    private AdLoader.AdDisplayListener adDisplayListener = new AdLoader.AdDisplayListener() {
        @Override
        public void displayFbNativeAD(NativeAd fbNativeAd) {
            EffectStickerAdapter.this.fbNativeAd = fbNativeAd;
            if (headerAdViewInflater != null && headerAdView != null) {
                headerAdView.setVisibility(View.VISIBLE);
                headerAdViewInflater.inflateAd(fbNativeAd);
                adLoaded = true;
            }
        }

        @Override
        public void displayNativeAppInstallAD(NativeAppInstallAd appInstallAD) {
            appInstallAd = appInstallAD;
            if (headerAdViewInflater != null && headerAdView != null) {
                headerAdView.setVisibility(View.VISIBLE);
                headerAdViewInflater.initAppInstallAdView(appInstallAD);
                adLoaded = true;
            }
        }

        @Override
        public void displayNativeContentAD(NativeContentAd contentAD) {
            contentAd = contentAD;
            if (headerAdViewInflater != null && headerAdView != null) {
                headerAdView.setVisibility(View.VISIBLE);
                headerAdViewInflater.initContentAdView(contentAD);
                adLoaded = true;
            }
        }
    };

    public EffectStickerAdapter(Context context, List<IndexBean> list) {
        this.context = context;
        items.addAll(list);
        inflater = LayoutInflater.from(context);
        // Two columns with three 16dp gaps: if dpToPx(16) gives 48 on a 1080px wide screen, (1080
        // - 48 * 3) / 2 = 468 pixels per card.
        itemWidth = (CommonUtils.getScreenWidth(context) - CommonUtils.dpToPx(context, 16) * 3) / 2;
    }


    public void setListener(StickerItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * Runs on every non-banner header bind. The loader is built only once, but initAd and
     * getPriorityAd are called on each bind.
     */
    private void initHeaderAd() {
        if (headerAd == null) {
            headerAd = new AdLoader.AdLoaderBuilder()
                    .setAdType("EFFECTS_STICKER_HEADER")
                    .setFbAdId(AdIds.InterstitialAdUnit.EFFECTS_STICKER_HEADER_NATIVE)
                    .setGmsAdId(AdIds.AdUnit.EFFECTS_STICKER_HEADER_NATIVE)
                    .setDisplayListener(adDisplayListener).build();
        }
        headerAd.initAd();
        headerAd.getPriorityAd();
    }

    /**
     * Unless an ad is already shown, builds a new binder around this ad row's three containers, so
     * binding a fresh ad holder first replaces the binder with one on the new containers.
     */
    private void initGroupAd(Activity activity, ViewGroup fbAdLayout, ViewGroup admobAdLayout, ViewGroup mopubContainer) {
        if (groupAdShown) return;
        Log.d("ligehui", "EffectSticker-groupItems" + ".ad.init");
        groupAdManager = new NativeAdBinder
                .NativeAdBinderBuilder()
                .setContext(activity)
                .setFbContainer(fbAdLayout)
                .setAdMobContainer(admobAdLayout)
                .setMoPubContainer(mopubContainer)
                .build();
        Log.d("lianglei", "EffectSticker-initAd: " + (groupAdManager != null));
    }

    /**
     * Routes an externally loaded ad to the matching binder call. Native ads return true, a
     * Facebook one only if isAdLoaded. The three banner view types are added and mark the slot
     * shown but return false. Null input, no binder, an unloaded Facebook ad or an unknown type
     * also return false.
     */
    public boolean updateItemAd(Object o) {
        Log.d("lianglei", "EffectSticker-updateHeaderAd: " + (o != null ? o.getClass().getName() : null) + "; " + (groupAdManager != null));
        if (o == null || groupAdManager == null) return false;

        if (o instanceof NativeAd) {
            if (((NativeAd) o).isAdLoaded()) {
                groupAdManager.inflateAd((NativeAd) o);
                groupAdShown = true;
                return true;
            }
        } else if (o instanceof NativeAppInstallAd) {
            groupAdManager.initAppInstallAdView((NativeAppInstallAd) o);
            groupAdShown = true;
            return true;
        } else if (o instanceof NativeContentAd) {
            groupAdManager.initContentAdView((NativeContentAd) o);
            groupAdShown = true;
            return true;
        } else if (o instanceof MoPubView) {
            groupAdManager.addMopubBanner((MoPubView) o);
            groupAdShown = true;
        } else if (o instanceof AdView) {
            groupAdManager.addFbBanner((AdView) o);
            groupAdShown = true;
        } else if (o instanceof com.google.android.gms.ads.AdView) {
            groupAdManager.addAdMobBanner((com.google.android.gms.ads.AdView) o);
            groupAdShown = true;
        }

        return false;
    }

    /**
     * The holder's context is cast to Activity, so the list must be hosted in an Activity.
     */
    private void initAdViewHolder(AdViewHolder holder) {
        if (!groupAdShown) {
            initGroupAd((Activity) holder.itemView.getContext(), holder.fbAdLayout, holder.admobAdLayout, holder.mopubContainer);
        }
    }

    /**
     * Each create method inflates its row layout without attaching it; onCreateViewHolder picks
     * which one from the view type.
     */
    public RecyclerView.ViewHolder createHeaderView(ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.layout_effect_header, parent, false);
        return new HeaderViewHolder(itemView);
    }

    public RecyclerView.ViewHolder createItemView(ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.layout_effect_item_sticker, parent, false);
        return new ItemViewHolder(itemView);
    }

    public RecyclerView.ViewHolder createTitleView(ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.layout_effect_title, parent, false);
        return new TitleViewHolder(itemView);
    }

    public RecyclerView.ViewHolder createAdView(ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.effect_sticker_ad, parent, false);
        return new AdViewHolder(itemView);
    }

    /**
     * The type comes from the row's value and the holder is cast to match, so each row's value
     * must agree with the holder onCreateViewHolder built for it.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        IndexBean itemBean = items.get(position);
        if (getItemViewType(position) == 2) {
            // Card row: the bean is cast to LanguageIndex, so every row with value 2 must be one.
            // Position and bean are tagged on the card and its button for the shared onClick.
            final LanguageIndex bean = (LanguageIndex) itemBean;
            ((ItemViewHolder) holder).itemName.setText(bean.language.categoryName);
            // Forces the cover to an itemWidth square and asks Glide for that size, caching the
            // source data on disk.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
            ((ItemViewHolder) holder).itemImage.setLayoutParams(layoutParams);
            Glide.with(context).load(bean.language.coverImg).diskCacheStrategy(DiskCacheStrategy.SOURCE).override(itemWidth, itemWidth).into(((ItemViewHolder) holder).itemImage);

            // Finished categories get a filled apply button, others a hollow free button. Both
            // branches set background, text and colour because holders are reused.
            if (bean.language.isComplete) {
                ((ItemViewHolder) holder).actionButton.setBackground(context.getResources().getDrawable(R.drawable.btn_blue_fill_4dp));
                ((ItemViewHolder) holder).actionButton.setText(R.string.apply_txt);
                ((ItemViewHolder) holder).actionButton.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                ((ItemViewHolder) holder).actionButton.setBackground(context.getResources().getDrawable(R.drawable.btn_blue_hollow_4dp));
                ((ItemViewHolder) holder).actionButton.setText(R.string.free_txt);
                ((ItemViewHolder) holder).actionButton.setTextColor(context.getResources().getColor(R.color.main_blue));
            }

            ((ItemViewHolder) holder).itemView.setTag(R.id.tag_sticker_position, position);
            ((ItemViewHolder) holder).itemView.setTag(R.id.tag_sticker_data, bean);
            ((ItemViewHolder) holder).itemView.setOnClickListener(this);

            ((ItemViewHolder) holder).actionButton.setTag(R.id.tag_sticker_position, position);
            ((ItemViewHolder) holder).actionButton.setTag(R.id.tag_sticker_data, bean);
            ((ItemViewHolder) holder).actionButton.setOnClickListener(this);

        } else if (getItemViewType(position) == 1) {
            ((TitleViewHolder) holder).titleText.setText(CommonUtils
                    .upperCaseFirstChar(((NamedIndexRange) itemBean).name));
        } else if (getItemViewType(position) == 3) {
            // Header row: a selected header shows the banner, an unselected one hosts the header
            // native ad.
            SelectableIndex bean = (SelectableIndex) itemBean;

            // Cleared first so rebinding the header does not append duplicates to the banner
            // lists.
            bannerItems.clear();
            bannerImages.clear();
            if (bean.selected) {
                // Scans cards in list order. Every card with categoryId 142 is added, and the
                // first with 141 is added and ends the scan, so later cards are never picked.
                for (IndexBean item : items) {
                    if (!(item instanceof LanguageIndex)) continue;
                    if (((LanguageIndex) item).language.categoryId == 142) {
                        bannerItems.add(item);
                        bannerImages.add(R.drawable.img_valentine2);
                    } else if (((LanguageIndex) item).language.categoryId == 141) {
                        bannerItems.add(item);
                        bannerImages.add(R.drawable.img_valentine1);
                        break;
                    }
                }
                // With no matching card, the banner is not started and nothing is made visible
                // here.
                if (bannerItems.size() > 0) {
                    ((HeaderViewHolder) holder).topSticker.setVisibility(View.GONE);
                    ((HeaderViewHolder) holder).banner.setVisibility(View.VISIBLE);
                    ((HeaderViewHolder) holder).banner.setImages(bannerImages).setImageLoader(new GlideImageLoader()).setIndicatorGravity(7).setOnBannerListener(this).setDelayTime(4000).start();
                }
            } else {
                // The loader may report an ad before any header exists; the callbacks then only
                // cache it.
                initHeaderAd();
                // Remembered so a later loader callback can make this container visible.
                headerAdView = ((HeaderViewHolder) holder).adContainer;
                if (!adLoaded) {
                    Log.d("lianglei", "TYPE_HEADER");
                    if (headerAdViewInflater == null) {
                        // The inflater is bound to the first header's containers and kept. Nothing
                        // is replayed on the bind that creates it. On later binds while adLoaded
                        // is false, a cached ad is pushed in, in this order of preference:
                        // Facebook, app install, content.
                        headerAdViewInflater = new AdViewInflater((Activity) context, ((HeaderViewHolder) holder).fbContainer, ((HeaderViewHolder) holder).admobContainer);
                    } else if (fbNativeAd != null) {
                        headerAdViewInflater.inflateAd(fbNativeAd);
                    } else if (appInstallAd != null) {
                        headerAdViewInflater.initAppInstallAdView(appInstallAd);
                    } else if (contentAd != null) {
                        headerAdViewInflater.initContentAdView(contentAd);
                    }
                }
            }
        } else if (getItemViewType(position) == 4) {
            initAdViewHolder((AdViewHolder) holder);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The row's value doubles as its view type.
        return items.get(position).value;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1 title, 2 card, 4 ad slot; every other value, including 3, gets a header holder.
        return viewType == 2 ? createItemView(parent) : (viewType == 1 ? createTitleView(parent) : viewType == 4 ? createAdView(parent) : createHeaderView(parent));
    }

    @Override
    public void OnBannerClick(int position) {
        // Banner indices are checked against bannerItems; the listener gets position 0 and
        // applyMode false.
        if (position < bannerItems.size() && listener != null) {
            listener.onItemClick(0, bannerItems.get(position), false);
        }
    }


    @Override
    public void onClick(View view) {
        // Both tags are set on card rows in onBindViewHolder.
        IndexBean item = (IndexBean) view.getTag(R.id.tag_sticker_data);
        if (item instanceof LanguageIndex) {
            // applyMode is true only when the clicked view is the action button, whose id is
            // btn_item, and false for the card itself.
            int pos = (int) view.getTag(R.id.tag_sticker_position);
            if (listener != null)
                listener.onItemClick(pos, item, view.getId() == R.id.btn_item);
        } else if (item instanceof SelectableIndex) {
            int pos = (int) view.getTag(R.id.tag_sticker_position);
            if (listener != null)
                listener.onItemClick(pos, item, view.getId() == R.id.btn_item);
            Intent intent = new Intent(context, EffectStickerDetailActivity.class);
            intent.putExtra("cate_info", ((LanguageIndex) item).language);
            context.startActivity(intent);
        }
    }

    /**
     * True once a display callback has shown a header ad through the header inflater.
     */
    public boolean isAdLoaded() {
        return adLoaded;
    }

    /**
     * Holds one container per ad network; initGroupAd hands them to the group binder.
     */
    private static class AdViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout fbAdLayout;
        private FrameLayout admobAdLayout;
        private LinearLayout mopubContainer;

        AdViewHolder(View view) {
            super(view);
            fbAdLayout = ((LinearLayout) view.findViewById(R.id.fb_ad_layout));
            admobAdLayout = ((FrameLayout) view.findViewById(R.id.admob_ad_layout));
            mopubContainer = view.findViewById(R.id.ly_mopub_container);
        }
    }


    /**
     * Card row: category name, square cover and an apply/free button.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView itemName;
        private ImageView itemImage;
        private Button actionButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.tv_item);
            itemImage = itemView.findViewById(R.id.iv_item);
            actionButton = itemView.findViewById(R.id.btn_item);
        }
    }


    /**
     * Section title row; its text is the range name with the first character upper-cased.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * adContainer is made visible when a header ad arrives. fbContainer and admobContainer receive
     * the ad views. topSticker is hidden when the banner is used.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        View adContainer;
        LinearLayout fbContainer;
        FrameLayout admobContainer;

        ImageView topSticker;
        Banner banner;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.ly_ad);
            fbContainer = (LinearLayout) itemView.findViewById(R.id.ly_fbad_container);
            admobContainer = (FrameLayout) itemView.findViewById(R.id.ly_admob_container);
            topSticker = itemView.findViewById(R.id.top_sticker);
            banner = itemView.findViewById(R.id.banner);
        }
    }

    /**
     * pos is the adapter position, or 0 for banner clicks; applyMode is true for action-button
     * clicks.
     */
    public interface StickerItemClickListener {
        void onItemClick(int pos, IndexBean indexBean, boolean applyMode);
    }

}
