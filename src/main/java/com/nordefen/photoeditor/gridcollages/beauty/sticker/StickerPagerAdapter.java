/*
 * Drives a ViewPager whose first downloadedGroups.size() pages are downloaded sticker groups and
 * whose remaining pages advertise recommended groups. Downloaded pages hold a six-column staggered
 * grid backed by StickerListAdapter, forwarding taps with the sticker to a
 * StickerGroupPagerAdapter.StickerClickListener. Recommended pages load a cover with rounded
 * corners, show the category name and pass the recommended index to a DownloadClickListener when
 * the download button is pressed. IconProvider icons come from getIconPath, and getItemPosition
 * forces all pages to be rebuilt on notifyDataSetChanged.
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

public class StickerPagerAdapter extends PagerAdapter implements IconProvider {

    /**
     * Never null after construction and held by reference, so a change to either list alters
     * getCount and needs a notifyDataSetChanged.
     */
    private List<StickerCateBean> downloadedGroups;
    private List<LanguageIndex> recommendedGroups;
    private LayoutInflater inflater;
    private Context context;
    private StickerGroupPagerAdapter.StickerClickListener stickerItemClickListener;
    private DownloadClickListener downloadClickListener;
    private RecyclerView.ItemDecoration itemDecoration;
    private final String[] defaultStickers = {"sticker_mustache", "sticker_tattoo"};
    private int paddingPx;

    public StickerPagerAdapter(Context context, int[] indicatorIcons, List<StickerCateBean> downloadedGroups, List<LanguageIndex> recommendGroups) {
        this.context = context;
        this.downloadedGroups = downloadedGroups != null ? downloadedGroups : new ArrayList<>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each grid item gets 2 dp on all sides, which puts 4 dp between neighbouring stickers.
        paddingPx = DeviceUtils.dpToPx(context, 2);
        // A single decoration is shared by every downloaded page's grid; it reads only paddingPx
        // and keeps no per-page state.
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
     * Picks the indicator icon for a page. For 2 downloaded and 3 recommended groups, position 3
     * maps to recommended index 3 - 2 = 1 and its cover URL, and position 1 uses the first sticker
     * of downloaded group 1, which must therefore hold at least one sticker. A null or empty path
     * returns null.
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
        // Pages are Views, not StickerCateBean, so they always report POSITION_NONE and the
        // ViewPager tears down and re-creates them whenever the adapter is notified.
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
            // Inflated with no parent and attached by container.addView; the same View is returned
            // so isViewFromObject can match it and destroyItem can remove it.
            view = inflater.inflate(R.layout.sticker_viewpager_item_layout, null);
            StickerCateBean cateBean = downloadedGroups.get(position);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.entire_some_sticker);
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(6, StaggeredGridLayoutManager.VERTICAL));
            recyclerView.addItemDecoration(itemDecoration);
            StickerListAdapter adapter = new StickerListAdapter(context, cateBean.getList());
            adapter.setOnStickerListItemClickedListener(new StickerListAdapter.ItemClickListener() {
                @Override
                public void onClick(int position) {
                    // The position here indexes the group's sticker list. stickerItemClickListener
                    // has no null check and must be set before any sticker is tapped.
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
                    // With no listener set the button does nothing, and no event is logged.
                    if (downloadClickListener != null) {
                        AppUtils2.logEvent(context, "\u7f16\u8f91-\u8d34\u7eb8\u5f15\u5bfc-\u70b9\u51fb\u4e0b\u8f7d");
                        // Computed when clicked from the current downloaded count; with 2
                        // downloaded groups, page 3 reports recommended index 1.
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

    public void setOnDownloadClickListener(DownloadClickListener downloadClickListener) {
        this.downloadClickListener = downloadClickListener;
    }

    public void setOnStickerItemClickedListener(StickerGroupPagerAdapter.StickerClickListener listener) {
        this.stickerItemClickListener = listener;
    }

    public interface DownloadClickListener {
        void onDownload(int position, LanguageIndex languageIndex);
    }
}
