/*
 * Backs a ViewPager of sticker pages in which downloaded groups fill positions 0 to
 * downloadedGroups.size() - 1 and recommended groups fill the rest. A downloaded page is a
 * six-column staggered grid of StickerListAdapter items whose taps go to a
 * StickerGroupPagerAdapter.StickerClickListener. A recommended page shows a cover, a name and a
 * download button that reports the group's index in the recommended list to a
 * LegacyDownloadClickListener. getIconPath supplies indicator icons through IconProvider, and
 * getItemPosition makes every page rebuild when the adapter is notified.
 */
package com.nordefen.photoeditor.gridcollages.beauty.sticker;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.model.StickerCateBean;
import com.nordefen.photoeditor.gridcollages.market.adapter.bean.LanguageIndex;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.b.a.RoundedCornerTransform;
import com.nordefen.photoeditor.gridcollages.view.indicator.IconProvider;
import com.fentedex.cfilter.utils.DeviceUtils;
import com.fentedex.photoedit.sticker.StickerBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LegacyStickerPagerAdapter extends PagerAdapter implements IconProvider {

    /**
     * Both lists are kept by reference and are never null after construction; adding to either
     * changes getCount, so the pager must be notified afterwards.
     */
    private List<StickerCateBean> downloadedGroups;
    private List<LanguageIndex> recommendedGroups;
    private LayoutInflater inflater;
    private Context context;
    private StickerGroupPagerAdapter.StickerClickListener stickerItemClickListener;
    private LegacyDownloadClickListener downloadClickListener;
    private RecyclerView.ItemDecoration itemDecoration;
    private final String[] defaultStickers = {"sticker_mustache", "sticker_tattoo"};
    private int paddingPx;

    public LegacyStickerPagerAdapter(Context context, int[] indicatorIcons, List<StickerCateBean> downloadedGroups, List<LanguageIndex> recommendGroups) {
        this.context = context;
        this.downloadedGroups = downloadedGroups != null ? downloadedGroups : new ArrayList<>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 2 dp on every side of each grid item, so two neighbouring stickers sit 4 dp apart.
        paddingPx = DeviceUtils.dpToPx(context, 2);
        // One decoration instance is added to the grid of every downloaded page; it only reads
        // paddingPx, so sharing it carries no per-page state.
        itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(paddingPx, paddingPx, paddingPx, paddingPx);
            }
        };
        this.recommendedGroups = recommendGroups != null ? recommendGroups : new ArrayList<>();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return downloadedGroups.size() + recommendedGroups.size();
    }

    /**
     * Maps a page to an icon URI. With 3 downloaded and 2 recommended groups, position 4 gives
     * recommended index 4 - 3 = 1 and its cover URL, while position 0 uses the first sticker of
     * downloaded group 0. Each downloaded group needs at least one sticker, and a null or empty
     * path yields null.
     */
    @Override
    public Uri getIconPath(int position) {
        Uri uri = null;
        if (position >= downloadedGroups.size()) {
            uri = Uri.parse(recommendedGroups.get(position - downloadedGroups.size()).language.coverImg);
        } else {
            StickerBean bean = downloadedGroups.get(position).getList().get(0);
            String path = bean.getPath();
            if (path != null && !"".equals(path)) {
                // source type 17 is a local file, anything else is an asset
                if (bean.getSrcType() == 17) {
                    uri = Uri.fromFile(new File(path));
                } else {
                    uri = Uri.parse("file:///android_asset/" + path);
                }
            }
        }
        return uri;
    }

    @Override
    public int getIconResId(int position) {
        return 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // instantiateItem returns Views, never a StickerCateBean, so pages fall to POSITION_NONE
        // and the ViewPager destroys and re-creates each of them on notifyDataSetChanged.
        return object instanceof StickerCateBean ? downloadedGroups.indexOf(object) : POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        if (isDownload(position)) {
            // Inflated without a parent and attached by container.addView below; the returned View
            // is the key that isViewFromObject compares and destroyItem removes.
            view = inflater.inflate(R.layout.sticker_viewpager_item_layout, null);
            StickerCateBean cateBean = downloadedGroups.get(position);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.entire_some_sticker);
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(6, StaggeredGridLayoutManager.VERTICAL));
            recyclerView.addItemDecoration(itemDecoration);
            StickerListAdapter adapter = new StickerListAdapter(context, cateBean.getList());
            adapter.setOnStickerListItemClickedListener(new StickerListAdapter.ItemClickListener() {
                @Override
                public void onClick(int position) {
                    // This position is the sticker's index inside the group, not the page
                    // position. stickerItemClickListener is called without a null check, so it
                    // must be set before a sticker is tapped.
                    stickerItemClickListener.onClick(position, cateBean.getList().get(position));
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            view = inflater.inflate(R.layout.item_sticker_recommend, null);
            final ImageView imageView = (ImageView) view.findViewById(R.id.sticker_item_iv);
            TextView textView = (TextView) view.findViewById(R.id.sticker_type_name);
            TextView downloadButton = (TextView) view.findViewById(R.id.btn_download);
            final LanguageIndex languageIndex = recommendedGroups.get(position - downloadedGroups.size());
            Glide.with(context).load(languageIndex.language.coverImg).transform(new RoundedCornerTransform(context, 4)).placeholder(R.drawable.img_sticker_place).into(imageView);
            textView.setText(languageIndex.language.categoryName);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the tap does nothing, not even the event logged through
                    // AppUtils2.logEvent.
                    if (downloadClickListener != null) {
                        AppUtils2.logEvent(context, "\u7f16\u8f91-\u8d34\u7eb8\u5f15\u5bfc-\u70b9\u51fb\u4e0b\u8f7d");
                        // The index is computed at click time from the current downloaded count;
                        // with 3 downloaded groups, page 4 reports recommended index 1.
                        downloadClickListener.onDownload(position - downloadedGroups.size(), languageIndex);
                    }
                }
            });
        }

        container.addView(view);
        return view;
    }

    // downloaded groups come first, recommended groups follow them
    public boolean isDownload(int pos) {
        return pos < downloadedGroups.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setOnDownloadClickListener(LegacyDownloadClickListener downloadClickListener) {
        this.downloadClickListener = downloadClickListener;
    }

    public void setOnStickerItemClickedListener(StickerGroupPagerAdapter.StickerClickListener listener) {
        this.stickerItemClickListener = listener;
    }

    public interface LegacyDownloadClickListener {
        void onDownload(int position, LanguageIndex languageIndex);
    }
}
