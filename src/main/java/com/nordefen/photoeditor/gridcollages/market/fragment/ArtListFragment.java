/*
 * Lists the bundled magic art styles in a single column, built from the magicthumbnails asset
 * folder, and sends a tap on a style either to the detail screen or, in one case, straight to
 * applying it. onViewCreated sets up the layout manager and spacing and then calls initData.
 * initData builds one MagicStyleInfo per asset file, marks which styles are already unlocked as
 * fake-local, sorts them by showName and attaches the adapter. A click records selectedPosition.
 * onResume later rechecks only that item's fake-local flag, so a change made elsewhere shows when
 * the user comes back.
 */
package com.nordefen.photoeditor.gridcollages.market.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.holder.EditResourceHeap;
import com.nordefen.photoeditor.gridcollages.magic.activity.MagicLocalActivity;
import com.nordefen.photoeditor.gridcollages.main.activity.NewMainActivity;
import com.nordefen.photoeditor.gridcollages.magic.ui.bean.MagicStyleInfo;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectArtDetailActivity;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectsActivity;
import com.nordefen.photoeditor.gridcollages.market.adapter.EffectArtAdapter;
import com.nordefen.photoeditor.gridcollages.market.adapter.bean.IntValueBean;
import com.nordefen.photoeditor.gridcollages.common.utils.analytics.FlurryLogger;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Receives item clicks from EffectArtAdapter; the error view and the enableHeadAd and itemClicked
 * state come from ErrorFragment.
 */
public class ArtListFragment extends ErrorFragment implements EffectArtAdapter.ItemClickListener {

    private RecyclerView recyclerView;

    private EffectArtAdapter adapter;

    /**
     * Shared by the adapter, the span lookup and the comparator; initData clears and refills this
     * same list object rather than replacing it.
     */
    private List<IntValueBean> artList = new ArrayList<>();

    /**
     * Index of the last clicked item, which onResume passes to refreshLocalStatus; it starts at 0,
     * so the first item is rechecked even if nothing was clicked.
     */
    private int selectedPosition = 0;

    /**
     * One column; both the span lookup and the first-row test in the item decoration depend on
     * this value.
     */
    private final int spanCount = 1;

    /**
     * Maps the number parsed from a thumbnail name to its showName, which sets the sort order;
     * every key from 1 to 14 maps to itself, so style7 sorts seventh.
     */
    private final HashMap<Integer, Integer> styleOrderMap = new HashMap<Integer, Integer>() {{
        put(1, 1);
        put(2, 2);
        put(3, 3);
        put(4, 4);
        put(5, 5);
        put(6, 6);
        put(7, 7);
        put(8, 8);
        put(9, 9);
        put(10, 10);
        put(11, 11);
        put(12, 12);
        put(13, 13);
        put(14, 14);
    }};

    /**
     * Rereads the stored fake-local names and updates one item's flag; an out-of-range position,
     * such as 0 on an empty list, returns with no change.
     */
    private void refreshLocalStatus(int position) {
        if (artList == null || position < 0 || position >= artList.size()) return;

        IntValueBean valueBean = artList.get(position);
        if (valueBean instanceof MagicStyleInfo) {
            try {
                MagicStyleInfo art = (MagicStyleInfo) valueBean;
                List<String> localArts = new ArrayList<>();
                // Copies the stored names into a new list before the lookup; if anything throws,
                // the error is printed and the item keeps its old flag.
                localArts.addAll(AppUtils2.getFakeLocalArts(getActivity()));
                ((MagicStyleInfo) artList.get(position)).isFakeLocal = localArts.contains(art.name);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The adapter is notified even when the lookup failed; it is null only until initData
            // has run.
            if (adapter != null) {
                adapter.notifyItemChanged(selectedPosition);
            }
        }
    }
    /**
     * Stores enableHeadAd in the arguments, where onCreate reads it back, so onCreate expects the
     * fragment to be built through this factory.
     */
    public static ArtListFragment newInstance(boolean enableHeadAd) {
        ArtListFragment artListFragment = new ArtListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("enable_head_ad", enableHeadAd);
        artListFragment.setArguments(bundle);
        return artListFragment;
    }


    /**
     * Must run after onViewCreated has found recyclerView, because it ends by setting the adapter
     * on it. An IOException from listing the assets is printed, and an empty list is still
     * attached.
     */
    public void initData() {
        try {
            artList.clear();
            List<String> localArts = AppUtils2.getFakeLocalArts(getActivity());
            String[] fileList = getResources().getAssets().list("magicthumbnails");
            String fileName;
            String location;
            if (fileList != null && fileList.length > 0) {
                for (int i = 0; i < fileList.length; i++) {
                    MagicStyleInfo about = new MagicStyleInfo(2);
                    String[] temp = fileList[i].split("\\.");
                    fileName = temp[0];
                    about.name = fileName;
                    location = "file:///android_asset/magicthumbnails/" + fileList[i];
                    about.uriStr = location;
                    int styleId = Integer.valueOf(fileName.replace("style", ""));
                    // Styles 1 and 2 are written as fake-local on every load, so they always count
                    // as unlocked; the stored list is then reread so the contains check below sees
                    // them.
                    if (styleId <= 2) {
                        AppUtils2.writeFakeLocalArt(getActivity(), fileName);
                        localArts = AppUtils2.getFakeLocalArts(getActivity());
                    }
                    about.isFakeLocal = localArts.contains(about.name);
                    about.showName = styleOrderMap.get(styleId);
                    artList.add(about);
                }

                // Sorts by showName ascending, so style10 comes after style9, not after style1 as
                // a plain string sort of the asset names would place it.
                Collections.sort(artList, new ArtOrderComparator());
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        adapter = new EffectArtAdapter(getActivity(), artList);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to true when the key is missing, the same default ErrorFragment gives
        // enableHeadAd.
        enableHeadAd = getArguments().getBoolean("enable_head_ad", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_effect_art, container, false);
    }

    @Override
    public void onItemClick(int position, IntValueBean item, boolean fromApply) {
        // Saved so onResume can refresh this item after the launched screen returns; itemClicked
        // is the flag kept in ErrorFragment.
        selectedPosition = position;
        itemClicked = true;

        if (getActivity() != null && item instanceof MagicStyleInfo) {
            if (((MagicStyleInfo) item).isFakeLocal) {
                // Only a fake-local style clicked from its apply control while entryFrom is 96 is
                // applied directly. That path also closes every activity above NewMainActivity.
                // All other clicks open the detail screen.
                if (EffectsActivity.entryFrom == 96) {
                    if (fromApply) {
                        // Direct apply: passes the style and the image from EditResourceHeap to
                        // MagicLocalActivity, then asks activityTracker to finish the activities
                        // above NewMainActivity and finishes this one.
                        Intent intent = new Intent(getActivity(), MagicLocalActivity.class);
                        intent.putExtra("data", (MagicStyleInfo) item);
                        intent.putExtra("uri", EditResourceHeap.retrieve());
                        intent.putExtra("showEffectInters", true);
                        intent.putExtra("stashUri", true);
                        getActivity().startActivity(intent);
                        MagicPhotoApplication.activityTracker.finishActivityAboveClassName(NewMainActivity.class);
                        getActivity().finish();
                    } else {
                        Intent intent = new Intent(getActivity(), EffectArtDetailActivity.class);
                        intent.putExtra("data", (MagicStyleInfo) item);
                        // Every art detail launch uses request code 34, while the filter list uses
                        // 33, so the two can be told apart.
                        getActivity().startActivityForResult(intent, 34);
                    }

                } else {
                    Intent intent = new Intent(getActivity(), EffectArtDetailActivity.class);
                    intent.putExtra("data", (MagicStyleInfo) item);
                    getActivity().startActivityForResult(intent, 34);
                }

            } else {
                Intent intent = new Intent(getActivity(), EffectArtDetailActivity.class);
                intent.putExtra("data", (MagicStyleInfo) item);
                getActivity().startActivityForResult(intent, 34);
            }

        }
        // Logged for every click, even when no activity is attached and nothing is launched.
        FlurryLogger.logEvent("market - art - click");
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshLocalStatus(selectedPosition);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_list);


        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every item takes one span whatever its value, which matches the single column.
                if (artList.get(position).value == 2) return 1;
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item gets 16dp left, right and bottom, and only the first row (position 0
                // with one column) also gets 16dp on top, so neighbouring items sit 16dp apart; at
                // a density of 2 that is 32 pixels.
                int position = parent.getChildAdapterPosition(view);
                if (parent.getLayoutManager() instanceof GridLayoutManager) {
                    int spanIndex = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
                    int spanSize = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanSize();
                    int spaceSize = CommonUtils.dpToPx(getActivity(), 16);
                    if (position < spanCount) {
                        outRect.set(spaceSize, spaceSize, spaceSize, spaceSize);
                    } else {
                        outRect.set(spaceSize, 0, spaceSize, spaceSize);
                    }
                }

            }
        });

        // Runs last because initData sets the adapter on the recyclerView found above.
        initData();

    }

    /**
     * Orders items whose value is 2 by showName ascending; a pair where either value is not 2
     * compares as equal.
     */
    public class ArtOrderComparator implements Comparator<IntValueBean> {

        @Override
        public int compare(IntValueBean o1, IntValueBean o2) {
            int result = 0;
            if (o1.value == 2 && o2.value == 2) {
                result = ((MagicStyleInfo) o1).showName > ((MagicStyleInfo) o2).showName ? 1 : -1;
            }
            return result;
        }
    }
}
