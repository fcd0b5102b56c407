/*
 * Controls a horizontal strip of filters and applies the chosen one to a FilterRenderer. setParams
 * must come before init or initFromCamera, which build the entry list, wire the FilterAdapter and
 * create the Handler; reloadData and the cached market path rely on those objects. After sorting,
 * the list is "none", then built-in codes from FilterCodeTable, then folders found in the
 * downloaded-filter directory, each downloaded one enriched with a cover image and description
 * file from market data. A tap in the adapter reaches updateFilter, which swaps the renderer
 * filter, records code and position, and scrolls the strip.
 */
package com.nordefen.photoeditor.gridcollages.common.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.adapter.FilterAdapter;
import com.nordefen.photoeditor.gridcollages.common.ads2.MarketDataLoader;
import com.nordefen.photoeditor.gridcollages.common.model.FilterCategory;
import com.nordefen.photoeditor.gridcollages.common.model.FilterCategoryDetail;
import com.nordefen.photoeditor.gridcollages.common.model.FilterCategoryList;
import com.nordefen.photoeditor.gridcollages.common.model.FilterInfo;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.utils.http.ResultCallback;
import com.nordefen.photoeditor.gridcollages.beauty.data.BeautyInfo;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.util.LogUtil;
import com.fentedex.cfilter.core.FilterRenderer;
import com.fentedex.cfilter.data.filters.FilterCodeTable;
import com.fentedex.cfilter.utils.DeviceUtils;
import com.fentedex.cfilter.utils.FilePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @Description: 底部滤镜 背景等的工具条 控制器类型
 */
public class FilterBarController implements Handler.Callback {
    private FilterRenderer renderer;   // Render


    private Context context;
    private FilterAdapter adapter;
    /**
     * Code last passed to updateFilter or chosen in the adapter; read through getmFilterTypeCode.
     */
    private String currentFilterCode;
    private int currentPosition;

    /**
     * Rebuilt from scratch by each buildFilterInfos call; the adapter receives the new list in the
     * init methods and in reloadData.
     */
    private List<FilterInfo> filterInfos;
    private RecyclerView filterListView;
    private LinearLayoutManager layoutManager;
    /**
     * Created in the init methods on the calling thread's looper, so the delayed filter change
     * from reloadData runs on that thread.
     */
    private Handler handler;

    /**
     * Adapter selections are applied with the centring animation.
     */
    private FilterAdapter.OnFilterChangeListener filterChangeListener = new FilterAdapter.OnFilterChangeListener() {

        @Override
        public void onFilterChanged(String typeCode, int postion) {
            updateFilter(typeCode, postion, true);
            currentFilterCode = typeCode;
        }

    };
    /**
     * Category key sent to the market loader when the cached data must be refetched.
     */
    private String marketCategoryKey = "market_category";
    /**
     * Message code for the delayed filter change posted by reloadData.
     */
    private final int MSG_FILTER_CHANGED = 16;// 通知Filter改变

    public String getmFilterTypeCode() {
        return currentFilterCode;
    }

    public FilterBarController() {

    }

    /**
     * Must be called before either init method, which read context; renderer may stay null, and
     * then updateFilter only scrolls the strip.
     */
    public void setParams(Context c, FilterRenderer r) {
        this.context = c;
        this.renderer = r;
    }

    public void init(View root) {
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        filterListView = (RecyclerView) root.findViewById(R.id.filter_listView);
        filterListView.setLayoutManager(layoutManager);

        handler = new Handler(this);
        adapter = new FilterAdapter(context, new String[]{AppUtils2.getInAppLanguage(context)});
        filterListView.setAdapter(adapter);

        buildFilterInfos();
        adapter.setFilterInfos(filterInfos);
        adapter.setOnFilterChangeListener(filterChangeListener);
    }

    /**
     * Same wiring as init, differing only in the extra argument 1 passed to the FilterAdapter
     * constructor.
     */
    public void initFromCamera(View root) {
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        filterListView = (RecyclerView) root.findViewById(R.id.filter_listView);
        filterListView.setLayoutManager(layoutManager);

        handler = new Handler(this);
        adapter = new FilterAdapter(context, 1, new String[]{AppUtils2.getInAppLanguage(context)});
        filterListView.setAdapter(adapter);

        buildFilterInfos();
        adapter.setFilterInfos(filterInfos);
        adapter.setOnFilterChangeListener(filterChangeListener);
    }

    /**
     * @Description: 调用updateFilter改变滤镜
     */
    public synchronized void updateFilter(String filterTypeCode, int postion, boolean... animate) {
        if (renderer != null) {
            renderer.setFilter(filterTypeCode);
        }
        currentFilterCode = filterTypeCode;
        if (filterListView != null) {
            LogUtil.d("jsmith", "postion:" + postion + "/" + adapter.getItemCount() + "; typeCode: " + filterTypeCode);
            if (animate != null && animate.length > 0 && animate[0]) {

                // The 70 dp width is used only as the fallback step when the target item is off
                // screen.
                scrollToCenter(postion, CommonUtils.dpToPx(context, 70));
            } else
                filterListView.scrollToPosition(postion);
        }

        currentPosition = postion;
    }

    /**
     * @Description: 让选择的itemView居中
     */
    private void scrollToCenter(int toPosition, int itemWidth) {
        // Negative positions are ignored.
        if (toPosition >= 0) {
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            try {
                int screenWidth = DeviceUtils.getScreenPix(context).widthPixels;

                // Child indices count from the first visible item, so this is null when the target
                // is not laid out on screen.
                View view = filterListView.getChildAt(toPosition - firstPosition);
                if (view != null) {
                    int width = view.getMeasuredWidth();
                    int height = view.getMeasuredHeight();
                    // Example: on a 1080 px screen a 200 px item centres at x 440; if it now sits
                    // at 600, scrolling by 160 moves it there.
                    int targetX = (screenWidth - width) / 2;
                    int nowX = view.getLeft();
                    LogUtil.d("jsmith-2", "2" + "(" + screenWidth + ")" + "  itemWidth:" +
                            itemWidth + "(" + width + "-" + height + ")" + "; targetX:" +
                            targetX + "; nowX:" + nowX + "; distanceX:" +
                            nowX);
                    filterListView.smoothScrollBy(nowX - targetX, 0);
                } else if (itemWidth > 0) {
                    Message msg = new Message();
                    msg.arg1 = itemWidth;
                    msg.arg2 = toPosition;
                    filterListView.smoothScrollBy(itemWidth, 0);

                    LogUtil.d("jsmith", "2" + "(" + screenWidth + ")");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    private void buildFilterInfos() {
        // Display order: "none" is 0, built-ins take 1..N in table order, and downloads follow
        // from N+1; with 40 built-in codes the first download gets 41.
        filterInfos = new ArrayList();
        FilterInfo none = new FilterInfo();
        none.setFilterTypeCode("none");
        none.setDisplaySort(0);
        none.setSelected(true);
        filterInfos.add(none);
        int i = 1;
        for (String filterCode : FilterCodeTable.FILTER_CODES) {
            FilterInfo info = new FilterInfo();
            info.setFilterTypeCode(filterCode);
            info.setDisplaySort(i);
            filterInfos.add(info);
            i++;
        }

        // Downloaded filters become BeautyInfo so market data can attach a cover image and
        // description file later.
        for (String code : getDownloadFilters(context)) {
            FilterInfo info = new BeautyInfo();
            info.setFilterTypeCode(code);

            info.setDisplaySort(i);
            filterInfos.add(info);
            i++;
        }
        // The ascending sort keeps insertion order because the numbers were assigned in sequence.
        Collections.sort(filterInfos, new FilterSortComparator());
        // Each rebuild also re-reads market data, which may start a network request.
        loadMarketData();
    }

    public class FilterSortComparator implements Comparator<FilterInfo> {

        @Override
        public int compare(FilterInfo arg0, FilterInfo arg1) {
            // Orders entries by ascending display sort.
            return arg0.getDisplaySort() < arg1.getDisplaySort() ? -1 : 1;
        }
    }

    /**
     * @Description: 从market 中读取服务器取得滤镜配置信息
     */
    private void loadMarketData() {
        MarketDataLoader loader = new MarketDataLoader(context);

        SharedPreferences sp = PreferenceHelper.getLocalStatShared(context);
        // Cached market data; it is refetched when empty or when the two stored version strings
        // differ, both defaulting to "0".
        String data = sp.getString("filter_market_data", "");

        String currentMarketVersion = sp.getString("server_market_version", "0");
        String newMarketVersion = sp.getString("current_filter_market_version", "0");
        if (TextUtils.isEmpty(data) || (!currentMarketVersion.equals(newMarketVersion))) {
            loader.getFilterMarketCategory(marketCategoryKey, new ResultCallback<FilterCategoryList>() {

                @Override
                public void onSuccess(FilterCategoryList data) {
                    // Applied only on success; a failure leaves the downloaded entries without
                    // market details.
                    applyMarketDetails(collectDetails(data));
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int errorCode, String error) {

                }
            });
        } else {
            // Parses the cached string instead of going to the network.
            FilterCategoryList categoryList = loader.getFilterMarketCategory(data);
            if (adapter != null) {
                applyMarketDetails(collectDetails(categoryList));
                adapter.notifyDataSetChanged();
            }
        }
    }

    private List<FilterCategoryDetail> collectDetails(FilterCategoryList categoryList) {
        // Flattens every category's filter details into one list, skipping null levels; null input
        // gives an empty list.
        List<FilterCategoryDetail> forShow = new ArrayList<>();
        if (categoryList != null) {
            if (categoryList.categories != null) {
                for (FilterCategory filterCategory : categoryList.categories) {
                    if (filterCategory.filters != null) {
                        forShow.addAll(filterCategory.filters);
                    }
                }
            }
        }

        return forShow;
    }

    /**
     * @Description: 把服务器上新配置的信息数据 覆盖本地
     */
    private void applyMarketDetails(List<FilterCategoryDetail> forShow) {
        // A downloaded entry takes the cover image and description file of each detail whose type
        // code contains its own, case-insensitively, so the last match wins; code "abc" matches
        // "ABC_2".
        for (FilterInfo info : filterInfos) {
            if (info instanceof BeautyInfo) {
                for (FilterCategoryDetail detail : forShow) {
                    if (detail.typeCode.toLowerCase().contains(info.getFilterTypeCode().toLowerCase())) {
                        ((BeautyInfo) info).key = detail.coverImg;
                        ((BeautyInfo) info).value = detail.descriptionFile;
                    }
                }
            }
        }
    }


    public static List<String> getDownloadFilters(Context context) {
        // Returns the lowercased names of entries in the downloaded-filter directory, or an empty
        // list when that directory is missing.
        List<String> folders = new ArrayList<>();

        String filterPath = FilePaths.getFilesDirForFilterFile(context);
        File filterFolder = new File(filterPath);
        if (filterFolder != null && filterFolder.exists() && filterFolder.isDirectory()) {
            String[] fileNames = filterFolder.list();

            for (String f : fileNames) {
                folders.add(f.toLowerCase());
            }
        }

        return folders;
    }


    /**
     * Rebuilds the list, selects the entry matching filtercode and shows it in the adapter, then
     * applies that filter one second later through the handler.
     */
    public void reloadData(String filtercode) {
        buildFilterInfos();
        int index = 0;
        for (FilterInfo info : filterInfos) {
            Log.d("jsmith", "applyLocalFilter: " + filtercode.toLowerCase() + " - " + info.getFilterTypeCode());

            // Matching checks whether the entry's code, as stored, is contained in the lowercased
            // filtercode; when several entries match, index ends at the last of them.
            if (filtercode.toLowerCase().contains(info.getFilterTypeCode())) {
                info.setSelected(true);
                index = filterInfos.indexOf(info);
            } else
                info.setSelected(false);
        }
        adapter.updateInfosAndApplyNewly(filterInfos, index);

        Message msg = new Message();
        msg.what = MSG_FILTER_CHANGED;
        msg.obj = filtercode;
        msg.arg1 = index;

        // Needs an init method to have created the handler; the delayed message calls updateFilter
        // without animation.
        handler.sendMessageDelayed(msg, 1000);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_FILTER_CHANGED:
                updateFilter((String) msg.obj, msg.arg1);
                break;
        }
        return true;
    }

}
