/*
 * Shows a two-column grid of picture-in-picture effect covers, combining items bundled in the
 * app's assets with items from a market category request. updateData asks MarketDataLoader for the
 * "market_category" PIP data and passes dataCallback. On success the remote items are saved to
 * PipCategoryStore and shown. On failure the last saved items are shown instead, and in both cases
 * the local items come first. dataCallback is built in onViewCreated and cleared in onDestroyView,
 * while updateData runs from onActivityCreated, onResume, onPageSelected and the retry button.
 * Clicking a cover opens either the effect editor or a detail screen, depending on whether the
 * item is ready on the device.
 */
package com.nordefen.photoeditor.gridcollages.market.fragment;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.ads2.MarketDataLoader;
import com.nordefen.photoeditor.gridcollages.common.model.FilterCategory;
import com.nordefen.photoeditor.gridcollages.common.model.FilterCategoryDetail;
import com.nordefen.photoeditor.gridcollages.common.model.FilterCategoryList;
import com.nordefen.photoeditor.gridcollages.common.utils.NetworkUtils;
import com.nordefen.photoeditor.gridcollages.common.utils.analytics.FlurryLogger;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectPIPActivity;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectPIPDetailActivity;
import com.nordefen.photoeditor.gridcollages.market.activity.MarketPIPActivity;
import com.nordefen.photoeditor.gridcollages.market.adapter.EffectCoverAdapter;
import com.nordefen.photoeditor.gridcollages.market.adapter.OnItemClickListener;
import com.nordefen.photoeditor.gridcollages.market.svg.PipCategoryStore;
import com.nordefen.photoeditor.gridcollages.market.svg.PipConfigLoader;
import com.nordefen.photoeditor.gridcollages.common.utils.http.ResultCallback;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.util.Toaster;
import com.fentedex.cfilter.utils.FilePaths;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EffectPipFragment extends ErrorFragment {

    /**
     * Flattens each category's filters into one list, keeping category order. Null data, null
     * categories or a category with null filters add nothing, so the result is empty but never
     * null.
     */
    private List<FilterCategoryDetail> extractPipItems(FilterCategoryList data) {
        List<FilterCategoryDetail> list = new ArrayList<>();
        if (data != null && data.categories != null) {
            for (FilterCategory category : data.categories) {
                if (category.filters != null) {
                    list.addAll(category.filters);
                }
            }
        }
        return list;
    }

    /**
     * Creates the fragment without setting any arguments.
     */
    public static EffectPipFragment newInstance(String text) {
        EffectPipFragment fragment = new EffectPipFragment();
        return fragment;
    }

    private int spacing;
    /**
     * Starts true and becomes false once either callback branch runs. onResume reloads only when
     * it is false, so a resume before the first result starts no second request.
     */
    private boolean dataStale = true;

    /**
     * This is the list handed to the adapter. It is cleared and refilled in place so the adapter
     * keeps seeing the same list.
     */
    private List<FilterCategoryDetail> displayList = new ArrayList<>();

    /**
     * Caches the bundled asset items; loadLocalPipAssets skips its scan while this list is
     * non-empty.
     */
    private List<FilterCategoryDetail> localList = new ArrayList<>();

    private ResultCallback<FilterCategoryList> dataCallback;

    /**
     * 本地 pip 素材加载
     *
     * @throws IOException
     */
    private void loadLocalPipAssets() throws IOException {
        // The scan runs only while nothing is cached and an activity is attached. If no folder
        // yields a complete item, the scan repeats on the next load.
        if (localList.size() <= 0 && getActivity() != null) {
            AssetManager assetManager = MagicPhotoApplication.getInstance().getAssets();
            String assetsPath = "pip_config";
            String[] assetsFolders = assetManager.list(assetsPath);
            //文件夹
            if (assetsFolders != null && assetsFolders.length > 0) {
                //文件夹下的文件
                for (String assetsFolder : assetsFolders) {
                    // Each subfolder of pip_config is one candidate item. A .zip name minus its
                    // four-character extension becomes typeCode, so "heart.zip" gives "heart", and
                    // a .jpg becomes the cover. If a folder has several of either, the last one
                    // listed wins.
                    String[] filePathList = assetManager.list(assetsPath + "/" + assetsFolder);
                    FilterCategoryDetail detail = new FilterCategoryDetail();
                    for (String filePath : filePathList) {
                        if (filePath.endsWith(".zip")) {
                            detail.typeCode = filePath.substring(0, filePath.length() - 4);
                            detail.filterFile = "file:///android_asset/pip_config/" + assetsFolder + "/" + filePath;
                        }
                        if (filePath.endsWith(".jpg")) {
                            detail.coverImg = "file:///android_asset/pip_config/" + assetsFolder + "/" + filePath;
                        }
                    }

                    // Only folders that supplied both a zip and a jpg are kept, marked as already
                    // on the device.
                    if (!TextUtils.isEmpty(detail.filterFile) && !TextUtils.isEmpty(detail.coverImg)) {
                        detail.localExists = true;
                        localList.add(detail);
                    }
                }
            }
        }
    }

    RecyclerView recyclerView;
    EffectCoverAdapter adapter;

    MarketDataLoader marketManager;


    private void createDataCallback() {
        dataCallback = new ResultCallback<FilterCategoryList>() {
            @Override
            public void onSuccess(FilterCategoryList data) {
                // Any exception here, including an IOException from the asset scan, is printed and
                // the remaining steps of this branch are skipped.
                try {
                    dataStale = false;
                    displayList.clear();
                    loadLocalPipAssets();
                    displayList.addAll(localList);
                    List<FilterCategoryDetail> list = extractPipItems(data);
                    // Saving before display lets a later failed request fall back to this list.
                    PipCategoryStore.savePipCategory(list);
                    displayList.addAll(list);
                    adapter.notifyDataSetChanged();
                    // With needRetry false, onPageSelected stops retrying and updateData stops
                    // showing the request toast.
                    needRetry = false;
                    dataLoaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                try {
                    dataStale = false;
                    displayList.clear();
                    loadLocalPipAssets();
                    displayList.addAll(localList);
                    // On failure the last saved remote list follows the local items. needRetry is
                    // then set, so the next page selection may retry and updateData shows the
                    // request toast.
                    displayList.addAll(PipCategoryStore.getPipCategory());
                    adapter.notifyDataSetChanged();
                    needRetry = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }


    private boolean dataLoaded = false;

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        spacing = CommonUtils.dpToPx(context, 8);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_effect_pip, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The callback refers to the adapter of the destroyed view; onViewCreated builds a fresh
        // one.
        dataCallback = null;
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();

        // Retries only when nothing beyond the local items is shown and the last request failed.
        // For example, with 3 local items and an empty saved store, 3 <= 3 holds.
        if (displayList.size() <= localList.size() && needRetry)
            updateData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!dataStale)
            updateData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setErrorOnClickListener(retryClickListener);
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_list);
        adapter = new EffectCoverAdapter(getContext(), displayList);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Outer edges get 2*spacing and inner edges spacing, so the gap between the
                // columns (spacing + spacing) matches the outer margins. With 8dp, a left cell
                // gets 16dp left and 8dp right. Only positions 0 and 1, the first row, get a top
                // inset.
                int position = parent.getChildAdapterPosition(view);
                if (parent.getLayoutManager() instanceof GridLayoutManager) {
                    GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                    int spanIndex = params.getSpanIndex();
                    if (position == 0) {
                        outRect.set(2 * spacing, 2 * spacing, spacing, 0);
                    } else if (position == 1) {
                        outRect.set(spacing, 2 * spacing, 2 * spacing, 0);
                    } else if (spanIndex % 2 == 0) {
                        outRect.set(2 * spacing, 0, spacing, 0);
                    } else if (spanIndex % 2 == 1) {
                        outRect.set(spacing, 0, 2 * spacing, 0);
                    }
                }
            }
        });
        // Two spans, matching the spanIndex parity checks above.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemCLickListener(new OnItemClickListener<FilterCategoryDetail>() {
            @Override
            public void onItemCLickListener(FilterCategoryDetail model, int position) {
                boolean isDownLoad = false;
                // An item counts as ready if its typeCode names a built-in frame, or if its
                // downloaded package exists and passes the integrity check.
                if (PipConfigLoader.isLocalFrameName(model.typeCode)) {
                    isDownLoad = true;
                } else {
                    if (FilePaths.isPIPHasDownloadAndVerifyIntegrity(getActivity(), model.typeCode)) {
                        isDownLoad = true;
                    }
                }

                if (isDownLoad) {
                    // When the market was entered with entryFrom 112, a ready item goes straight
                    // to EffectPIPActivity and the market screen is finished. In every other case
                    // the detail screen opens.
                    if (MarketPIPActivity.entryFrom == 112) {
                        EffectPIPActivity.start(getActivity(), model.typeCode, true, MarketPIPActivity.fromSource);
                        getActivity().finish();
                    } else {
                        EffectPIPDetailActivity.start(getContext(), model);
                    }
                } else {
                    EffectPIPDetailActivity.start(getContext(), model);
                }

                FlurryLogger.logEvent("market - pip - click");
            }
        });

        createDataCallback();
    }

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Requests again only with a network connection; otherwise the error view shows the
            // network_error text.
            if (NetworkUtils.isNetworkConnected(getContext()))
                updateData();
            else
                updateErrorMsg(R.string.network_error);
        }
    };


    /**
     * The loader is created once and reused. The toast appears only after a failed request has set
     * needRetry.
     */
    protected void updateData() {
        if (marketManager == null) {
            marketManager = new MarketDataLoader(getContext());
        }
        if (needRetry) {
            Toaster.show(getString(R.string.txt_request_data), Toast.LENGTH_LONG);
        }

        // The result arrives through dataCallback. onActivityCreated follows onViewCreated in the
        // fragment lifecycle, so the callback exists for the first call.
        marketManager.getPIPMarketCategory("market_category", dataCallback);
    }

}
