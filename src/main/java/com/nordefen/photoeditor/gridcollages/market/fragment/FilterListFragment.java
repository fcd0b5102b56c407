/*
 * Shows the filter market in one column: the built-in crayon and sketch filters, then filters from
 * cached or downloaded market data, each marked localExists when a matching file is saved.
 * updateData runs on resume, when the fragment is shown again, on page selection after a failure,
 * and from the retry view. It reuses the cached data when the stored versions match and otherwise
 * requests it. A failed request sets needRetry, shows the error view and falls back to the
 * built-in filters. A click is routed by EffectsActivity.entryFrom to the camera, back to the
 * caller, or to the detail screen.
 */
package com.nordefen.photoeditor.gridcollages.market.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nordefen.photoeditor.gridcollages.AppConfig;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.camera.activity.CameraActivity;
import com.nordefen.photoeditor.gridcollages.common.ads2.MarketDataLoader;
import com.nordefen.photoeditor.gridcollages.common.model.FilterCategoryDetail;
import com.nordefen.photoeditor.gridcollages.common.model.FilterCategoryList;
import com.nordefen.photoeditor.gridcollages.common.utils.NetworkUtils;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.utils.http.ResultCallback;
import com.nordefen.photoeditor.gridcollages.common.utils.analytics.FlurryLogger;
import com.nordefen.photoeditor.gridcollages.holder.EditUriHeap;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectFilterDetailActivity;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectsActivity;
import com.nordefen.photoeditor.gridcollages.market.adapter.FeedFilterAdapter;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.Toaster;
import com.fentedex.cfilter.utils.FilePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FilterListFragment extends ErrorFragment implements FeedFilterAdapter.OnFeedItemClickListener {
    private RecyclerView recyclerView;
    /**
     * Created in onViewCreated; updateData creates it if it is still null.
     */
    private MarketDataLoader marketApi;

    private int itemSpacing;

    /**
     * Key sent with each network request for the category list.
     */
    private String categoryKey = "market_category";

    /**
     * One list shared with the adapter; each rebuild clears and refills it in place, so
     * notifyDataSetChanged is enough.
     */
    private List<FilterCategoryDetail> filters = new ArrayList<>();

    private FeedFilterAdapter adapter;


    /**
     * Installed as the error view's listener in onViewCreated; when offline, a tap only changes
     * the message to the network error.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (NetworkUtils.isNetworkConnected(getContext())) {
                updateData();
            } else {
                updateErrorMsg(R.string.network_error);
            }
        }
    };



    /**
     * Flattens every category's filters into one new list sorted by typeCode, ignoring case; a
     * null list or null categories give an empty list, and categories with null filters are
     * skipped.
     */
    private List<FilterCategoryDetail> collectFilters(FilterCategoryList categoryList) {
        List<FilterCategoryDetail> filters = new ArrayList<>();
        if (categoryList == null || categoryList.categories == null) {
            return filters;
        }
        for(com.nordefen.photoeditor.gridcollages.common.model.FilterCategory category : categoryList.categories) {
            if (category.filters != null) {
                filters.addAll(category.filters);

                Collections.sort(filters, new FilterNameComparator());
            }
        }
        return filters;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        itemSpacing = com.nordefen.photoeditor.gridcollages.util.CommonUtils.dpToPx(context, 4);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_effect_filter, container, false);
    }

    /**
     * Reloads whenever the fragment becomes visible again; hiding it does nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            updateData();
        }
    }

    /**
     * Marks a filter as downloaded when any file name in the filter folder contains its typeCode,
     * ignoring case, so typeCode Retro matches retro.filter. It only ever sets the flag to true,
     * and a missing or empty folder leaves every flag unchanged.
     */
    public static void updateListLocalExistsStatus(List<FilterCategoryDetail> filters, Context context) {
        String savePath = FilePaths.getFilesDirForFilterFile(context);
        File testDirectory = new File(savePath);
        if (testDirectory != null && testDirectory.exists() && testDirectory.isDirectory()) {
            String[] names = testDirectory.list();
            if(names != null && names.length > 0) {
                for (FilterCategoryDetail filterCategoryDetail : filters) {
                    for (String filterName : names) {
                        if (filterName.toLowerCase().contains(filterCategoryDetail.typeCode.toLowerCase())) {
                            filterCategoryDetail.localExists = true;
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(View view, FilterCategoryDetail item, boolean fromApply) {
        // For enabled items, entryFrom 64 opens the camera with the filter, 65 returns the filter
        // to the caller, and any other value opens the detail screen with request code 33.
        // Disabled items behave the same only when downloaded and clicked from apply; otherwise
        // they open the detail screen.
        if (getActivity() != null) {
            if (item.enabled) {
                if (EffectsActivity.entryFrom == 64) {
                    Intent intent = new Intent(getActivity(), CameraActivity.class);
                    // Enabled items send typeCode without its .filter suffix, so glow.filter is
                    // sent as glow and crayon stays crayon.
                    intent.putExtra("apply_type", item.enabled ? item.typeCode.replace(".filter", "") : item.typeCode);
                    intent.putExtra("beauty_type", "filter");
                    startActivity(intent);
                    getActivity().finish();
                } else if (65 == EffectsActivity.entryFrom) {
                    // Hands the choice back to the activity that started EffectsActivity, adding
                    // the image from EditUriHeap when one is held.
                    Intent intent = new Intent();
                    intent.putExtra("beauty_type", "filter");
                    intent.putExtra("apply_type", item.enabled ? item.typeCode.replace(".filter", "") : item.typeCode);
                    intent.putExtra("beauty_type", "filter");
                    intent.putExtra("showEffectInters", true);

                    Uri inputUri = EditUriHeap.retrieve();
                    if(inputUri != null) {
                        intent.putExtra("beauty_input_uri", inputUri);
                    }

                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    Intent intent = new Intent(getActivity(), EffectFilterDetailActivity.class);
                    // Passes entryFrom on as from, and sets ever_from to main_filter when
                    // isEverFrom reports main_sticker or main_filter.
                    int from = ((EffectsActivity) getActivity()).entryFrom;
                    if (((EffectsActivity) getActivity()).isEverFrom("main_sticker") || ((EffectsActivity) getActivity()).isEverFrom("main_filter")) {
                        intent.putExtra("ever_from", "main_filter");
                    }
                    intent.putExtra("from", from);
                    intent.putExtra("data", item);
                    getActivity().startActivityForResult(intent, 33);
                    // itemClicked is set only on the paths that open the detail screen.
                    itemClicked = true;
                }

            } else {
                if (item.localExists) {
                    if (fromApply) {
                        if (65 == EffectsActivity.entryFrom) {
                            Intent intent = new Intent();
                            intent.putExtra("beauty_type", "filter");
                            // Here enabled is false, so apply_type is the full typeCode, including
                            // any suffix.
                            intent.putExtra("apply_type", item.enabled ? item.typeCode.replace(".filter", "") : item.typeCode);
                            intent.putExtra("showEffectInters", true);

                            Uri inputUri = EditUriHeap.retrieve();
                            if(inputUri != null) {
                                intent.putExtra("beauty_input_uri", inputUri);
                            }

                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        } else if (EffectsActivity.entryFrom == 64) {
                            Intent intent = new Intent(getActivity(), CameraActivity.class);
                            intent.putExtra("apply_type", item.enabled ? item.typeCode.replace(".filter", "") : item.typeCode);
                            intent.putExtra("beauty_type", "filter");
                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            Intent intent = new Intent(getActivity(), EffectFilterDetailActivity.class);
                            int from = ((EffectsActivity) getActivity()).entryFrom;
                            if ( ((EffectsActivity) getActivity()).isEverFrom("main_filter") || ((EffectsActivity) getActivity()).isEverFrom("main_filter") || ((EffectsActivity) getActivity()).isEverFrom("main_sticker")) {
                                intent.putExtra("ever_from", "main_filter");
                            }

                            intent.putExtra("from", from);
                            intent.putExtra("data", item);
                            getActivity().startActivityForResult(intent, 33);
                            itemClicked = true;
                        }

                    } else {
                        Intent intent = new Intent(getActivity(), EffectFilterDetailActivity.class);
                        int from = ((EffectsActivity) getActivity()).entryFrom;
                        // Opening via entryFrom 133, or from the main filter or sticker entry,
                        // marks the detail screen as coming from the filter entry.
                        if (EffectsActivity.entryFrom == 133 || ((EffectsActivity) getActivity()).isEverFrom("main_filter") || ((EffectsActivity) getActivity()).isEverFrom("main_sticker")) {
                            intent.putExtra("ever_from", "main_filter");
                        }

                        intent.putExtra("from", from);
                        intent.putExtra("data", item);
                        getActivity().startActivityForResult(intent, 33);
                        itemClicked = true;
                    }


                } else {
                    Intent intent = new Intent(getActivity(), EffectFilterDetailActivity.class);
                    int from = ((EffectsActivity) getActivity()).entryFrom;
                    // A filter that is not downloaded gets ever_from only when entryFrom is 133.
                    if (EffectsActivity.entryFrom == 133) {
                        intent.putExtra("ever_from", "main_filter");
                    }
                    intent.putExtra("from", from);
                    intent.putExtra("data", item);
                    getActivity().startActivityForResult(intent, 33);
                    itemClicked = true;
                }

            }
        }

        // Logged for every click, even when no activity is attached.
        FlurryLogger.logEvent("market - filter - click");
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        // Reloads on page selection only after a failed request.
        if (needRetry) {
            updateData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so localExists is recomputed after coming back from another
        // screen.
        updateData();
    }

    public String getURLForResource(int resourceId) {
        return Uri.parse("android.resource://" + AppConfig.class.getPackage().getName() + "/" + resourceId).toString();
    }

    /**
     * Fallback after a failed request: replaces the list with only the two built-in filters and
     * skips the downloaded-file check; it needs the adapter created in onViewCreated.
     */
    public void getLocalFilter() {
        filters.clear();
        FilterCategoryDetail crayon = new FilterCategoryDetail();
        crayon.typeCode = "crayon";
        crayon.enabled = true;
        crayon.hqImg2 = getURLForResource(R.drawable.effect_filter_crayon);

        FilterCategoryDetail sketch = new FilterCategoryDetail();
        sketch.typeCode = "sketch";
        sketch.enabled = true;
        sketch.hqImg2 = getURLForResource(R.drawable.effect_filter_sketch);


        filters.add(crayon);
        filters.add(sketch);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must come before super.onViewCreated, which builds the error view and reads the listener
        // only once.
        setErrorOnClickListener(retryClickListener);
        super.onViewCreated(view, savedInstanceState);
        marketApi = new MarketDataLoader(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_list);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        String language = AppUtils2.getInAppLanguage(getActivity());
        // The adapter holds the shared filters list, so later rebuilds only need to notify it.
        adapter = new FeedFilterAdapter(getActivity(), filters, language);
        adapter.setFeedClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    public class FilterNameComparator implements Comparator<FilterCategoryDetail> {
        @Override
        public int compare(FilterCategoryDetail o1, FilterCategoryDetail o2) {
            // Case-insensitive order by typeCode, so Glow and glow compare as equal.
            return o1.typeCode.compareToIgnoreCase(o2.typeCode);
        }
    }

    /**
     * Appends rather than replaces, so callers clear filters first; the two built-ins always come
     * first and are not sorted with the collected filters. It does nothing when detached, because
     * the downloaded-file check needs a context.
     */
    public void updateDataBase(FilterCategoryList categoryList) {
        FragmentActivity activity = getActivity();
        if(activity != null) {
            FilterCategoryDetail crayon = new FilterCategoryDetail();
            crayon.typeCode = "crayon";
            crayon.enabled = true;
            crayon.hqImg2 = getURLForResource(R.drawable.effect_filter_crayon);

            FilterCategoryDetail sketch = new FilterCategoryDetail();
            sketch.typeCode = "sketch";
            sketch.enabled = true;
            sketch.hqImg2 = getURLForResource(R.drawable.effect_filter_sketch);


            filters.add(crayon);
            filters.add(sketch);

            filters.addAll(collectFilters(categoryList));
            updateListLocalExistsStatus(filters, activity);
            adapter.notifyDataSetChanged();
        }
    }

    public void updateData() {
        FragmentActivity fragmentActivity = getActivity();
        // Creates the loader here if it does not exist yet, so updateData can run before
        // onViewCreated has set it.
        if (marketApi == null) {
            marketApi = new MarketDataLoader(fragmentActivity);
        }


        // These empty defaults mean a detached fragment skips the cache and goes to the network.
        String localFilterShared = "";
        String serverVersion = "";
        String currentVersion = "";
        if(fragmentActivity != null) {
            SharedPreferences sharedPreferences = PreferenceHelper.getLocalStatShared(fragmentActivity);
            localFilterShared = sharedPreferences.getString("filter_market_data", "");
            serverVersion = sharedPreferences.getString("server_market_version", "0");
            currentVersion = sharedPreferences.getString("current_filter_market_version", "0");
        }

        filters.clear();
        // Cache path: taken only when a cached string exists and server_market_version equals
        // current_filter_market_version; for example 5 and 5 reuse the cache, while 6 and 5
        // download again.
        if (!TextUtils.isEmpty(localFilterShared) && serverVersion.equals(currentVersion)) {
            updateDataBase(marketApi.getFilterMarketCategory(localFilterShared));
            return;
        }


        // The toast appears only on a retry that follows a failure.
        if (needRetry) {
            Toaster.show(getString(R.string.txt_request_data), Toast.LENGTH_LONG);
        }
        marketApi.getFilterMarketCategory(categoryKey, new ResultCallback<FilterCategoryList>() {
            @Override
            public void onFailure(int code, String errorMessage) {
                // Leaves the built-in filters showing behind the error message, and needRetry lets
                // onPageSelected try again.
                needRetry = true;
                updateErrorMsg(R.string.network_error);
                showErrorTv();
                getLocalFilter();
            }

            @Override
            public void onSuccess(FilterCategoryList value) {
                needRetry = false;
                hideErrorTv();
                recyclerView.setVisibility(View.VISIBLE);
                // Cleared again so the rebuild starts from an empty list, whatever was added while
                // the request was pending.
                filters.clear();
                updateDataBase(value);
            }
        });
    }
}
