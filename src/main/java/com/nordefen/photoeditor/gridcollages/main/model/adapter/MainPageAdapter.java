/*
 * Feeds the main screen list: each TypedItem's getType() picks one of five row layouts, and
 * onBindViewHolder fills the row and tags its clickable view with where a tap should go. The
 * adapter itself is the click listener for every row; onClick reads those tags back, chosen by
 * view id, and launches the matching screen with extras and an analytics event. Filter rows may
 * read a cached description file or fetch one in the background, then store the parsed bean on the
 * row's FilterCategoryDetail. The context must be an Activity, since binding and clicks cast it,
 * and setData supplies the list that rows are bound from.
 */
package com.nordefen.photoeditor.gridcollages.main.model.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.camera.activity.CameraActivity;
import com.nordefen.photoeditor.gridcollages.common.ads2.NativeAdBinder;
import com.nordefen.photoeditor.gridcollages.common.model.BaseItem;
import com.nordefen.photoeditor.gridcollages.common.model.FilterCategoryDetail;
import com.nordefen.photoeditor.gridcollages.common.model.StickerCateBean;
import com.nordefen.photoeditor.gridcollages.common.utils.FilterMapper;
import com.nordefen.photoeditor.gridcollages.common.utils.analytics.FlurryLogger;
import com.nordefen.photoeditor.gridcollages.main.activity.GalleryMainActivity;
import com.nordefen.photoeditor.gridcollages.main.activity.SettingsActivity;
import com.nordefen.photoeditor.gridcollages.main.bean.FilterItem;
import com.nordefen.photoeditor.gridcollages.main.bean.StickerItem;
import com.nordefen.photoeditor.gridcollages.main.bean.TypedItem;
import com.nordefen.photoeditor.gridcollages.main.bean.PlainItem;
import com.nordefen.photoeditor.gridcollages.main.bean.RecommendItem;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectArtActivity;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectFilterDetailActivity;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectStickerDetailActivity;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectsActivity;
import com.nordefen.photoeditor.gridcollages.market.activity.MarketPIPActivity;
import com.nordefen.photoeditor.gridcollages.market.adapter.bean.LanguageIndex;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.FileUtils;
import com.nordefen.photoeditor.gridcollages.util.Toaster;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.fentedex.cfilter.data.bean.FilterBean;
import com.fentedex.cfilter.data.desc.FilterBuilder;
import com.mopub.mobileads.MoPubView;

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

/**
 * One instance is the OnClickListener for every row view; each bind method attaches it, so onClick
 * has to tell rows apart by view id.
 */
@SuppressWarnings({"unchecked", "FieldCanBeLocal", "ResultOfMethodCallIgnored"})
public class MainPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    // Used to load images, read strings and start activities; the Activity casts in bindFilterItem
    // and onClick need it to be an Activity.
    private Context context;
    // Receives ad objects from updateItemAd; while it is null, every ad passed there is ignored.
    private NativeAdBinder adListener;
    // Starts empty so getItemCount returns 0 before setData; setData replaces this reference
    // rather than copying into it.
    private List<TypedItem> items = new ArrayList<>();
    private RecyclerView recyclerView;
    // Public flag that onClick sets to true on every tap and that nothing in this class resets, so
    // outside code can tell a row was tapped.
    public boolean clicked = false;
    // Set whenever updateItemAd hands an ad to the listener, banners included.
    private boolean adShown = false;
    // Language key for filter names; null or empty falls back to "en" at lookup time.
    private String language;

    // Only the first vararg is kept; with none, or a null array, language stays null.
    public MainPageAdapter(Context context, RecyclerView recyclerView, String... langs) {
        this.context = context;
        this.recyclerView = recyclerView;
        if (langs != null && langs.length > 0) {
            language = langs[0];
        }
    }


    @Override
    public int getItemCount() {
        // A null list, which setData(null) would leave, counts as empty.
        return items == null ? 0 : items.size();
    }

    // Any type other than 20, 21, 23 or 25 falls through to 24, so an unknown type such as 22 is
    // drawn as a sticker row.
    @Override
    public int getItemViewType(int position) {
        // 20 = setting bar, 21 = function bar, 25 = filter item, 23 = title item, 24 = sticker item
        return items.get(position).getType() == 20 ? 20 :
                items.get(position).getType() == 21 ? 21 :

                        items.get(position).getType() == 25 ? 25 :
                                items.get(position).getType() == 23 ? 23 : 24;

    }

    // getItemViewType only returns these five values, so one branch always matches and the
    // returned holder is not null.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 20) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_main_setting, parent, false);
            holder = new SettingViewHolder(v);
        } else if (viewType == 21) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_main_function, parent, false);
            holder = new FunctionViewHolder(v);
        } else if (viewType == 23) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_main_effect_list_title, parent, false);
            holder = new TitleViewHolder(v);
        } else if (viewType == 24) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_main_effect_sticker, parent, false);
            holder = new StickerViewHolder(v);
        } else if (viewType == 25) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_main_effect_filter, parent, false);
            holder = new FilterViewHolder(v);
        }
        return holder;
    }

    // Dispatch goes by holder class, which follows the view type chosen for the position.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SettingViewHolder) {
            bindSettingItem((SettingViewHolder) holder);
        } else if (holder instanceof FunctionViewHolder) {
            bindFunctionItem((FunctionViewHolder) holder, position);
        } else if (holder instanceof TitleViewHolder) {
            bindTitleItem((TitleViewHolder) holder, position);
        } else if (holder instanceof StickerViewHolder) {
            bindStickerItem((StickerViewHolder) holder, position);
        } else if (holder instanceof FilterViewHolder) {
            bindFilterItem((FilterViewHolder) holder, position);
        }
    }

    // A PlainItem row gets a null intent tag, so a tap opens the filter market in openFilter. Any
    // other row here must be a FilterItem, or the cast throws ClassCastException.
    private void bindFilterItem(FilterViewHolder holder, int position) {
        if (items.get(position) instanceof PlainItem) {
            holder.filterText.setText(R.string.text_more);
            holder.marketIcon.setVisibility(View.VISIBLE);
            Glide.with(context).load(Integer.valueOf(R.drawable.img_filter_more)).centerCrop().into(holder.filterImage);
            // Clearing the tag matters for recycled holders, which may still carry a previous
            // row's detail.
            holder.filterImage.setTag(R.id.tag_intent_obj, null);
            holder.filterImage.setOnClickListener(this);
        } else {
            holder.marketIcon.setVisibility(View.GONE);
            // The detail object is shared with the list item, so the description bean stored into
            // it below is visible wherever that item is used later.
            FilterCategoryDetail detail = ((FilterItem) items.get(position)).getFilterDetail();
            if (detail != null) {
                // Enabled filters use bundled resources looked up from the type code; for
                // "blackcat.filter" the name lookup gets "blackcat" while the image lookup gets
                // the full code.
                if (detail.enabled) {
                    holder.filterText.setText(FilterMapper.FilterType2Name(detail.typeCode.replace(".filter", "")));
                    int res = FilterMapper.FilterEffect2Res(detail.typeCode);
                    Glide.with(context).load(Integer.valueOf(res)).centerCrop().placeholder(R.drawable.img_main_default_filter).into(holder.filterImage);
                } else {
                    //noinspection ConstantConditions
                    int loadingHolder = "blackcat.filter".equals(detail.typeCode) ? R.drawable.img_online_filter1 : R.drawable.img_main_default_filter;
                    // Disabled filters show the remote preview from lqImg1; only "blackcat.filter"
                    // gets its own placeholder, every other code the default filter image.
                    Glide.with(context).load(Uri.parse(detail.lqImg1)).centerCrop().placeholder(loadingHolder).into(holder.filterImage);

                    // Whether a cached description file exists for this type code decides the
                    // path: read and parse it now, or fetch it in the background.
                    File descFile = new File(FileUtils.getDescFileByTypeCode(context, detail.typeCode));
                    // The default text is set first so it stays in place if reading or parsing
                    // fails below.
                    holder.filterText.setText(R.string.filter_none);
                    if (descFile.exists() && descFile.length() > 0) {
                        try {
                            // Lines are joined with no separator; line breaks between JSON tokens
                            // are only whitespace, so the parsed object is the same.
                            InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(descFile), "utf-8");
                            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                            String lineTxt;
                            StringBuffer buffer = new StringBuffer();
                            while ((lineTxt = bufferedReader.readLine()) != null) {
                                buffer.append(lineTxt);
                            }
                            inputStreamReader.close();
                            JSONObject jsonObject = new JSONObject(buffer.toString());
                            final FilterBean filterBean = FilterBuilder.buildBean(detail.typeCode, jsonObject);
                            String name = ((Activity) context).getString(R.string.filter_none);
                            // The lookup sits in its own try so any exception, such as a null
                            // names map, keeps the fallback name instead of skipping the rest of
                            // the bind.
                            try {
                                String found = filterBean.names.get(language == null || "".equals(language) ? "en" : language);
                                if (found != null) {
                                    name = found;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            holder.filterText.setText(name);
                            // Stored on the same detail that becomes this row's click tag, so
                            // openFilter passes the detail with its bean filled in.
                            detail.descriptionBean = filterBean;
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
                        // With no usable cache file, the description is requested by type code and
                        // descriptionFile; binding returns at once and the listener completes the
                        // row later.
                        FilterBuilder builder = FilterBuilder.getInstance();
                        builder.getFieldsByType(detail.typeCode, detail.descriptionFile, new FilterBuilder.OnFilterBuildListener() {
                            @Override
                            public void buildFailed(String msg) {
                                // A failed build is only logged, so the row keeps the default text
                                // until a later bind tries again.
                                Log.d("tmiller", "downloadDescFile failed! (msg:" + msg + ")");
                            }

                            @Override
                            public void buildFinished(final FilterBean filterBean, JSONObject descObject, String typeCode) {
                                // write to file
                                if (descObject != null && descObject.length() > 0) {
                                    // A null or empty description is not written, so the cache
                                    // file stays missing and the next bind of this row requests it
                                    // again.
                                    FileUtils.writeTxtFile(descObject.toString(), FileUtils.getFilesDirForFilterDescription(context), typeCode);
                                }

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // View changes are posted through runOnUiThread so they
                                        // run on the UI thread whichever thread calls
                                        // buildFinished.
                                        String name = ((Activity) context).getString(R.string.filter_none);
                                        try {
                                            String found = filterBean.names.get(language == null || "".equals(language) ? "en" : language);
                                            if (found != null) {
                                                name = found;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The holder may have been recycled for another row while
                                        // the request ran; the text is set only if it still shows
                                        // this position, so a holder bound at 7 and rebound at 9
                                        // keeps the later row's text.
                                        if (holder.getAdapterPosition() == position) {
                                            holder.filterText.setText(name);
                                        }

                                        // The bean is stored whether or not the text was set, so
                                        // the detail carries it even when this holder has moved
                                        // on.
                                        detail.descriptionBean = filterBean;
                                    }
                                });
                            }
                        });
                    }
                }
            } else {
                // A row with no detail shows the default image. Its tag below is null, so a tap
                // goes to the market, as for PlainItem.
                holder.filterText.setText("Default");
                Glide.with(context).load(Integer.valueOf(R.drawable.img_main_default_filter)).centerCrop().into(holder.filterImage);
            }

            // Set on every non-PlainItem bind so a recycled holder never keeps an older row's
            // detail.
            holder.filterImage.setTag(R.id.tag_intent_obj, detail);
            holder.filterImage.setOnClickListener(this);
        }
    }

    // Only position 5 gets the sticker heading and blue index icon; every other title row is a
    // filter heading, so the list must put the sticker title at index 5.
    private void bindTitleItem(TitleViewHolder holder, int position) {
        if (position == 5) {
            holder.indexImage.setImageResource(R.drawable.ico_index_blue);
            holder.titleText.setText(R.string.sticker_text);
        } else {
            holder.indexImage.setImageResource(R.drawable.ico_index_orange);
            holder.titleText.setText(R.string.filter_text);
        }
    }

    // Each branch sets two tags: tag_function_to picks the openSticker path and tag_intent_obj
    // carries that path's data. The listener is attached whatever the item type.
    private void bindStickerItem(StickerViewHolder holder, int position) {
        if (items.get(position) instanceof StickerItem) {
            StickerItem bean = (StickerItem) items.get(position);
            holder.stickerLayout.setTag(R.id.tag_function_to, "sticker_local");
            // Category names equal to one of four localized strings swap in a bundled drawable and
            // a display name; any other name keeps its own text with default_effect_photo. A name
            // equal to the sticker_animal string, for example, shows sticker_animal_name.
            int resId = R.drawable.default_effect_photo;
            String cateName = bean.getStickerBean().getCateName();
            if (TextUtils.equals(bean.getStickerBean().getCateName(), context.getString(R.string.sticker_emoji))) {
                resId = R.drawable.sticker_emoji;
                cateName = context.getString(R.string.sticker_emoji_name);
            } else if (TextUtils.equals(bean.getStickerBean().getCateName(), context.getString(R.string.sticker_animal))) {
                resId = R.drawable.sticker_animal;
                cateName = context.getString(R.string.sticker_animal_name);
            } else if (TextUtils.equals(bean.getStickerBean().getCateName(), context.getString(R.string.sticker_cartoon_emoji))) {
                resId = R.drawable.sticker_cartoon_emoji;
                cateName = context.getString(R.string.sticker_cartoon_emoji_name);
            } else if (TextUtils.equals(bean.getStickerBean().getCateName(), context.getString(R.string.sticker_cartoon_food))) {
                resId = R.drawable.sticker_cartoon_food;
                cateName = context.getString(R.string.sticker_cartoon_food_name);
            }
            holder.stickerText.setText(cateName);
            Glide.with(context).load(Integer.valueOf(resId)).centerCrop().placeholder(R.drawable.img_main_default_sticker).into(holder.stickerImage);
            holder.stickerLayout.setTag(R.id.tag_intent_obj, bean.getStickerBean());
            holder.marketIcon.setVisibility(View.GONE);
        } else if (items.get(position) instanceof RecommendItem) {
            RecommendItem item = (RecommendItem) items.get(position);
            LanguageIndex indexBean = item.getItemBean();
            holder.stickerText.setText(indexBean.language.categoryName);
            holder.stickerLayout.setTag(R.id.tag_function_to, "sticker_online");
            holder.stickerLayout.setTag(R.id.tag_intent_obj, indexBean);
            int resId;
            // The category id only picks the placeholder shown while coverImg loads: 114 to 117
            // each have their own drawable, 116 for example gives img_online_sticker2, and any
            // other id the default sticker image.
            switch (indexBean.language.categoryId) {
                case 116:
                    resId = R.drawable.img_online_sticker2;
                    break;
                case 115:
                    resId = R.drawable.img_online_sticker3;
                    break;
                case 114:
                    resId = R.drawable.img_online_sticker4;
                    break;
                case 117:
                    resId = R.drawable.img_online_sticker1;
                    break;
                default:
                    resId = R.drawable.img_main_default_sticker;
                    break;
            }
            Glide.with(context).load(indexBean.language.coverImg).centerCrop().placeholder(resId).into(holder.stickerImage);
            holder.marketIcon.setVisibility(View.GONE);
        } else if (items.get(position) instanceof PlainItem) {
            holder.stickerText.setText(R.string.text_more);
            holder.marketIcon.setVisibility(View.VISIBLE);
            holder.stickerLayout.setTag(R.id.tag_function_to, "sticker_none");
            // An empty string marks this row; the sticker_none path in openSticker does not read
            // this tag.
            holder.stickerLayout.setTag(R.id.tag_intent_obj, "");
            Glide.with(context).load(Integer.valueOf(R.drawable.img_sticker_more)).centerCrop().into(holder.stickerImage);
        }
        holder.stickerLayout.setOnClickListener(this);
    }

    // The card depends only on the adapter position: 1 to 4 give PIP, edit, art and gallery, and
    // any other position falls back to PIP. The chosen type becomes the tag that goToFunction
    // switches on.
    private void bindFunctionItem(FunctionViewHolder holder, int position) {

        FunctionType type = null;
        if (position == 1) type = FunctionType.F_PIP;
        if (position == 2) type = FunctionType.F_EDIT;
        if (position == 3) type = FunctionType.F_ART;
        if (position == 4) type = FunctionType.F_GALLERY;

        if (type == null) type = FunctionType.F_PIP;

        holder.functionLayout.setBackgroundResource(type.cardBgColor);
        holder.functionIcon.setBackgroundResource(type.iconRes);
        holder.functionName.setText(type.textRes);
        holder.functionLayout.setTag(R.id.tag_function_to, type);
        holder.functionLayout.setOnClickListener(this);
    }

    private void bindSettingItem(SettingViewHolder holder) {
        holder.settingButton.setOnClickListener(this);

        // The title image uses itself as placeholder, so the same drawable shows during and after
        // loading.
        Glide.with(context).load(Integer.valueOf(R.drawable.main_ap_title)).placeholder(R.drawable.main_ap_title).into(holder.apTitleImage);
    }

    // Returns true only for the three native ad forms, and an instance of NativeAd counts only once
    // isAdLoaded() is true. Banner views are still handed to the listener and mark adShown, but
    // return false. Nothing happens without both an ad and adListener.
    public boolean updateItemAd(Object ad) {
        // Logs the ad's class name, or "null", and whether a listener is present, before any
        // branch runs.
        Log.d("tmiller", "updateHeaderAd: " + (ad == null ? "null" : ad.getClass().getName()) + "; " + (adListener != null));
        if (ad != null && adListener != null) {
            if (ad instanceof NativeAd && (((NativeAd) ad).isAdLoaded())) {
                adListener.inflateAd(((NativeAd) ad));
                adShown = true;
                return true;
            } else if (ad instanceof com.google.android.gms.ads.formats.NativeAppInstallAd) {
                adListener.initAppInstallAdView(((com.google.android.gms.ads.formats.NativeAppInstallAd) ad));
                adShown = true;
                return true;
            } else if (ad instanceof com.google.android.gms.ads.formats.NativeContentAd) {
                adListener.initContentAdView(((com.google.android.gms.ads.formats.NativeContentAd) ad));
                adShown = true;
                return true;
            } else if (ad instanceof MoPubView) {
                adListener.addMopubBanner(((MoPubView) ad));
                adShown = true;
            } else if (ad instanceof AdView) {
                adListener.addFbBanner(((AdView) ad));
                adShown = true;
            } else if (ad instanceof com.google.android.gms.ads.AdView) {
                adListener.addAdMobBanner(((com.google.android.gms.ads.AdView) ad));
                adShown = true;
            }
        }

        return false;

    }

    // Only swaps the list reference; no notify call is made here, so the caller must refresh the
    // view. A null list is handled by getItemCount.
    public void setData(List<TypedItem> datas) {
        this.items = datas;
    }

    // Each bind method attaches this listener to one fixed view id, so the id tells which row kind
    // was tapped. Any other id leaves only the clicked flag set.
    @Override
    public void onClick(View v) {
        clicked = true;
        switch (v.getId()) {
            case R.id.iv_setting:
                // Settings opens and then the current activity finishes, leaving the back stack;
                // the extra first-launch event is logged only when isFirstLaunch is true, and the
                // plain event every time.
                context.startActivity(new Intent(context, SettingsActivity.class));
                if (AppUtils2.isFirstLaunch(context)) {
                    AppUtils2.logEvent(context, "主页-设置-first");
                }
                AppUtils2.logEvent(context, "主页-设置");
                ((Activity) context).finish();
                break;
            case R.id.rl_function_background:
                goToFunction(context, v);
                break;
            case R.id.img_filter:
                openFilter(context, v);
                break;
            case R.id.layout_sticker:
                openSticker(context, v);
                break;
        }
    }

    private void openFilter(Context context, View v) {
        // The tag holds the row's FilterCategoryDetail, or null for the More row and for rows
        // without a detail.
        FilterCategoryDetail detail = (FilterCategoryDetail) v.getTag(R.id.tag_intent_obj);
        if (detail != null) {
            Intent intent = new Intent(context, EffectFilterDetailActivity.class);
            intent.putExtra("data", detail);
            intent.putExtra("from", "main_filter");
            intent.putExtra("ever_from", "main_filter");
            context.startActivity(intent);
            FlurryLogger.logEvent("main - page - filter");
        } else {
            Intent filterIntent = new Intent(context, EffectsActivity.class);
            // The filter market gets the int 133 as its from extra, the sticker market 132; the
            // detail screens get string from values instead.
            filterIntent.putExtra("from", 133);
            filterIntent.putExtra("ever_from", "main_filter");
            FlurryLogger.logEvent("main - page - filter - market");
            context.startActivity(filterIntent);
        }
    }

    private void openSticker(Context context, View v) {
        // The tag_function_to string set in bindStickerItem picks the path, and tag_intent_obj
        // must have the matching type or the cast throws ClassCastException.
        String func = (String) v.getTag(R.id.tag_function_to);
        if ("sticker_local".equals(func)) {
            // Local categories pass their name, id and sticker list; getList is cast to a raw
            // ArrayList for the parcelable extra, so the cast throws if it returns any other List.
            StickerCateBean bean = (StickerCateBean) v.getTag(R.id.tag_intent_obj);
            Intent intent = new Intent();
            intent.putExtra("from", "main_sticker");
            intent.putExtra("sticker_data_from", "local");
            intent.putExtra("use_sticker", bean.getCateName());
            intent.putExtra("use_sticker_id", bean.getCategoryId());
            intent.putParcelableArrayListExtra("sticker_data", (ArrayList) bean.getList());
            intent.setClass(context, EffectStickerDetailActivity.class);
            context.startActivity(intent);
            FlurryLogger.logEvent("main - page - sticker");
        } else if ("sticker_online".equals(func)) {
            LanguageIndex indexBean = (LanguageIndex) v.getTag(R.id.tag_intent_obj);
            // Online categories are copied field by field into a new BaseItem, which is passed as
            // cate_info.
            BaseItem item = new BaseItem();
            item.categoryId = indexBean.language.categoryId;
            item.categoryName = indexBean.language.categoryName;
            item.coverImg = indexBean.language.coverImg;
            item.totalNum = indexBean.language.totalNum;
            Intent intent = new Intent(context, EffectStickerDetailActivity.class);
            intent.putExtra("from", "main_sticker");
            intent.putExtra("ever_from", "main_sticker");
            intent.putExtra("cate_info", item);
            context.startActivity(intent);
            FlurryLogger.logEvent("main - page - sticker");
        } else if ("sticker_none".equals(func)) {
            Intent stickerIntent = new Intent(context, EffectsActivity.class);
            stickerIntent.putExtra("from", 132);
            stickerIntent.putExtra("ever_from", "main_sticker");
            FlurryLogger.logEvent("main - page - sticker - market");
            context.startActivity(stickerIntent);
        } else {
            // Any other tag value, such as null, ends in a short toast and no navigation.
            Toaster.show(context, "no sticker data!", Toast.LENGTH_SHORT);
        }
    }

    // The view must carry a FunctionType in tag_function_to; a null tag makes the enum switch
    // throw NullPointerException.
    public void goToFunction(Context context, View v) {

        FunctionType type = (FunctionType) v.getTag(R.id.tag_function_to);
        int from = 0;
        if (v.getTag(R.id.main_function_effects_guide) != null) {
            from = (int) v.getTag(R.id.main_function_effects_guide);
        }
        switch (type) {
            case F_ART:
                context.startActivity(new Intent(context, EffectArtActivity.class));
                FlurryLogger.logEvent("main - page - art");
                break;
            case F_CAMERA:
                Intent intent = new Intent(context, CameraActivity.class);
                intent.putExtra("from", "mainPage_btn");
                context.startActivity(intent);

                // Where a first-launch event exists it is logged before the plain event, so a
                // first launch records both.
                if (AppUtils2.isFirstLaunch(context)) {
                    AppUtils2.logEvent(context, "主页-相机-first");
                }
                AppUtils2.logEvent(context, "主页-相机");
                FlurryLogger.logEvent("main - page - camera");

                break;
            case F_GALLERY:
                Intent intent1 = new Intent();
                intent1.setClass(context, GalleryMainActivity.class);
                intent1.putExtra("gallery_from", "from_main");
                context.startActivity(intent1);
                if (AppUtils2.isFirstLaunch(context)) {
                    AppUtils2.logEvent(context, "主页-相册-first");
                }
                AppUtils2.logEvent(context, "主页-相册");
                FlurryLogger.logEvent("main - page - gallery");
                break;
            case F_EDIT:
                Intent intent2 = new Intent();
                // The edit screen gets ISGETINTO set to true and the same from value as the camera
                // path.
                intent2.putExtra("ISGETINTO", true);
                intent2.putExtra("from", "mainPage_btn");
                intent2.setClass(context, BeautyActivity.class);
                context.startActivity(intent2);
                if (AppUtils2.isFirstLaunch(context)) {
                    AppUtils2.logEvent(context, "主页-编辑-first");
                }
                AppUtils2.logEvent(context, "主页-编辑");
                FlurryLogger.logEvent("main - page - edit");
                break;
            case F_PIP:
                Intent intent3 = new Intent();
                intent3.setClass(context, MarketPIPActivity.class);

                context.startActivity(intent3);
                if (AppUtils2.isFirstLaunch(context)) {
                    AppUtils2.logEvent(context, "主页-市场-first");
                }
                AppUtils2.logEvent(context, "主页-市场");
                FlurryLogger.logEvent("main - page - pip");
                break;
        }
    }

    // Filter row views; img_filter is both the click target onClick matches and the carrier of the
    // detail tag.
    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        private ImageView filterImage;
        private ImageView marketIcon;
        private TextView filterText;

        FilterViewHolder(View itemView) {
            super(itemView);
            filterImage = (ImageView) itemView.findViewById(R.id.img_filter);
            filterText = (TextView) itemView.findViewById(R.id.text_filter);
            marketIcon = (ImageView) itemView.findViewById(R.id.img_market);
        }
    }

    // Title row views, filled by position in bindTitleItem.
    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        private ImageView indexImage;
        private TextView titleText;

        public TitleViewHolder(View itemView) {
            super(itemView);
            indexImage = (ImageView) itemView.findViewById(R.id.img_index);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    // stickerLayout is the click target and carries both tags that openSticker reads.
    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView stickerImage;
        private TextView stickerText;
        private ImageView marketIcon;
        private View stickerLayout;


        public StickerViewHolder(View itemView) {
            super(itemView);
            stickerText = (TextView) itemView.findViewById(R.id.text_sticker);
            stickerImage = (ImageView) itemView.findViewById(R.id.img_sticker);
            marketIcon = (ImageView) itemView.findViewById(R.id.img_market);
            stickerLayout = itemView.findViewById(R.id.layout_sticker);
        }
    }

    // functionLayout is found by rl_function_background, the id onClick matches, and carries the
    // FunctionType tag.
    private static class FunctionViewHolder extends RecyclerView.ViewHolder {

        LinearLayout functionLayout;
        View functionIcon;
        TextView functionName;
        RelativeLayout guideLayout;
        LinearLayout functionContainer;
        ImageView functionImage;

        FunctionViewHolder(View view) {
            super(view);
            functionLayout = (LinearLayout) view.findViewById(R.id.rl_function_background);
            functionIcon = view.findViewById(R.id.v_function_icon);
            functionName = (TextView) view.findViewById(R.id.tv_function_name);
            guideLayout = (RelativeLayout) view.findViewById(R.id.layout_sticker_guide);
            functionContainer = (LinearLayout) view.findViewById(R.id.layout_function);
            functionImage = (ImageView) view.findViewById(R.id.img_sticker);
        }
    }


    // settingButton's id, iv_setting, is what onClick matches to open settings.
    private static class SettingViewHolder extends RecyclerView.ViewHolder {
        private ImageView settingButton;
        private ImageView apTitleImage;

        SettingViewHolder(View itemView) {
            super(itemView);
            settingButton = (ImageView) itemView.findViewById(R.id.iv_setting);
            apTitleImage = (ImageView) itemView.findViewById(R.id.iv_ap_title);
        }
    }

    // Each constant bundles a card background, icon, label string and view id; bindFunctionItem
    // reads the first three. F_GALLERY and F_CAMERA share the same card background.
    public enum FunctionType {
        F_PIP(1, R.drawable.main_function1, R.drawable.ic_pip, R.string.pip_text, R.id.main_function_pip),
        F_EDIT(2, R.drawable.main_function2, R.drawable.ico_edit, R.string.beauty_text, R.id.main_function_edit),
        F_ART(3, R.drawable.main_function5, R.drawable.ico_art, R.string.magic_text, R.id.main_function_art),
        F_GALLERY(4, R.drawable.main_function6, R.drawable.ico_gallery, R.string.gallery_text, R.id.main_function_gallery),
        F_CAMERA(5, R.drawable.main_function6, R.drawable.ico_camera, R.string.camera_text, R.id.main_function_camera);
        /**
         * id runs 1 to 5 in declaration order; bindFunctionItem maps positions 1 to 4 onto the
         * same numbers through explicit checks, not by reading id.
         */
        int id;
        int cardBgColor; // drawable
        int iconRes; // drawable
        int textRes; // string
        int viewIdRes; // view id

        FunctionType(int id, int cardBgColor, int iconRes, int textRes, int viewIdRes) {
            this.id = id;
            this.cardBgColor = cardBgColor;
            this.iconRes = iconRes;
            this.textRes = textRes;
            this.viewIdRes = viewIdRes;
        }

        @Override
        public String toString() {
            return "FunctionType{" +
                    "id=" + id +
                    ", cardBgColor=" + cardBgColor +
                    ", iconRes=" + iconRes +
                    ", textRes=" + textRes +
                    '}';
        }
    }

}
