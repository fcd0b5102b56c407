/*
 * Shows the sticker market as a two-column grid of categories and their sub-categories, and sends
 * a tapped sticker to the editor, the camera or a detail screen. loadData gets the category data
 * from the per-language cache or from the server. Both ways post loadWhat to the handler, and
 * handleMessage then rebuilds items, drops recommended entries and installs a fresh adapter. A
 * banner ad loader runs alongside, and its latest ad is held in pendingAd and handed to each
 * adapter that gets built. onResume rechecks whether the last clicked sticker is downloaded, so a
 * download finished on the detail screen shows up on return.
 */
package com.nordefen.photoeditor.gridcollages.market.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.camera.activity.CameraActivity;
import com.nordefen.photoeditor.gridcollages.common.ads2.AdLoader2;
import com.nordefen.photoeditor.gridcollages.common.ads2.MarketDataLoader;
import com.nordefen.photoeditor.gridcollages.common.model.BaseItem;
import com.nordefen.photoeditor.gridcollages.common.model.MarketCategory;
import com.nordefen.photoeditor.gridcollages.common.model.MarketData;
import com.nordefen.photoeditor.gridcollages.common.model.MarketSubCategoryInfo;
import com.nordefen.photoeditor.gridcollages.common.model.StickerRecommendBean;
import com.nordefen.photoeditor.gridcollages.common.utils.AdIds;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.utils.NetworkUtils;
import com.nordefen.photoeditor.gridcollages.common.utils.http.ResultCallback;
import com.nordefen.photoeditor.gridcollages.common.utils.analytics.FlurryLogger;
import com.nordefen.photoeditor.gridcollages.holder.EditUriHeap;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectStickerDetailActivity;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectsActivity;
import com.nordefen.photoeditor.gridcollages.market.adapter.EffectStickerAdapter;
import com.nordefen.photoeditor.gridcollages.market.adapter.bean.IndexBean;
import com.nordefen.photoeditor.gridcollages.market.adapter.bean.LanguageIndex;
import com.nordefen.photoeditor.gridcollages.market.adapter.bean.NamedIndexRange;
import com.nordefen.photoeditor.gridcollages.market.adapter.bean.SelectableIndex;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.util.Toaster;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 拼图贴纸
public class EffectStickerFragment extends ErrorFragment implements Handler.Callback, EffectStickerAdapter.StickerItemClickListener {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Message code used by both branches of loadData. It is the only code handleMessage acts on.
     */
    private static final int loadWhat = 16;
    /**
     * Key passed to the server fetch in loadData when the cached data cannot be used.
     */
    private static final String marketCategoryKey = "market_category";
    /**
     * The span-size lookup reads this list by adapter position, so it must hold exactly what the
     * adapter shows. handleMessage clears and refills the same list object rather than replacing
     * it.
     */
    private List<IndexBean> items = new ArrayList<>();// RecyclerView 绑定的数据
    private EffectStickerAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * onResume reads this to refresh only the item the user last tapped.
     */
    private int selectedPosition = 0;// 最近点击的条目位置
    /**
     * Holds server_market_version and current_sticker_version, which loadData compares to decide
     * whether the cache is current.
     */
    private SharedPreferences prefs;// 记录 消息版本,是否抓取最新数据

    /**
     * Built with this fragment as its callback in onCreate, so results from both the cache path
     * and the network callbacks end in handleMessage on that thread.
     */
    private Handler handler;
    /**
     * Number of grid columns. Sticker cells take one column and every other row takes both.
     */
    private final int spanCount = 2;
    private MarketDataLoader dataManager; // 管理本地和服务器数据的工具类
    private MarketData category; // 拼图RecyclerView展示内容的bean类

    /**
     * The flag is stored in the arguments so it survives recreation. onCreate reads it back and
     * defaults to true.
     */
    public static EffectStickerFragment newInstance(boolean enableHeadAd) {
        EffectStickerFragment fragment = new EffectStickerFragment();
        Bundle args = new Bundle();
        args.putBoolean("enable_head_ad", enableHeadAd);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FragmentActivity activity = getActivity();
        enableHeadAd = getArguments().getBoolean("enable_head_ad", true);
        Log.d("alexwren", "EffectSticker: " + enableHeadAd);
        // The loader, prefs and handler exist only when an activity is attached. loadData uses all
        // three without null checks.
        if (activity != null) {
            dataManager = new MarketDataLoader(activity);
            prefs = PreferenceHelper.getLocalStatShared(activity);
            handler = new Handler(this);
        }
        // initBannerAd checks for an activity itself, so it is called here whether or not one is
        // attached.
        initBannerAd();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_effect_sticker, container, false);
    }

    /**
     * 将IndexBean类型, 单独组成集合
     */
    private List<IndexBean> buildItems(MarketData category) {
        // Two fixed rows with values 3 and 4 always come first, so a result of two items means no
        // category data. For categories A (two subs) and B (one sub) this gives: header (1,1,1),
        // sub (2,1,2), sub (2,1,3), header (1,2,4), sub (2,2,5). headPos numbers the groups from
        // 1, and tempPos counts headers and subs together.
        List<IndexBean> data = new ArrayList<>();

        data.add(new SelectableIndex(3, true));
        data.add(new SelectableIndex(4, true));
        if (category != null) {
            List<MarketCategory> tempCateInfos = new ArrayList<>();
            tempCateInfos.addAll(category.categories);

            int headPos = 1;
            int tempPos = 1;
            for (MarketCategory cate : tempCateInfos) {
                data.add(new NamedIndexRange(1, headPos, tempPos++, cate.name));// 添加分类名称

                for (MarketSubCategoryInfo interest : cate.subCategories) {// 遍历每组内容
                    data.add(new LanguageIndex(2, headPos, tempPos++, interest));
                }
                headPos++;
            }
        }
        return data;
    }

    /**
     * 将服务器拉取到的数据, 过滤掉已推荐的内容
     * @param data 原先准备展示的bean 数据
     */
    private List<IndexBean> filterRecommended(List<IndexBean> data) {
        // Returns an empty list when dataManager is null, which then shows the error view.
        List<IndexBean> newData = new ArrayList<>();
        if (dataManager != null) {
            List<StickerRecommendBean> recommended = dataManager.getRecommendSticker();
            for (IndexBean item : data) {
                boolean skip = false;
                if (item instanceof LanguageIndex) {//排除已推荐置顶显示的内容
                    for (StickerRecommendBean child : recommended) {
                        // A sub-category is dropped only when its categoryId matches a recommended
                        // sticker and it is not yet downloaded. Downloaded ones stay in the grid.
                        if (child.categoryId == ((LanguageIndex) item).language.categoryId && !((LanguageIndex) item).language.isComplete) {
                            skip = true;//若有重复, 则不展示
                            break;
                        }
                    }
                }

                if (!skip) {
                    newData.add(item);
                }
            }
        }
        return newData;
    }

    /**
     * Recomputes isComplete from the category id and totalNum and redraws the row. An out-of-range
     * position, such as 0 on the first resume before any data arrives, throws and is caught here,
     * so nothing changes.
     */
    private void refreshItemState(int position) {
        try {
            if (items.get(position) instanceof LanguageIndex) {
                MarketSubCategoryInfo category = ((LanguageIndex) items.get(position)).language;
                ((LanguageIndex) items.get(position)).language.isComplete =
                        MarketDataLoader.isComplete(getActivity(), category.categoryId, category.totalNum);
                if (adapter != null) {
                    adapter.notifyItemChanged(selectedPosition);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(int position, IndexBean item, boolean enableCam) {
        // Saved so onResume can refresh this row after the detail screen closes.
        this.selectedPosition = position;
        itemClicked = true;

        if (getActivity() != null) {
            // Only sub-category rows act on a tap. Other rows only log the event below.
            if (item instanceof LanguageIndex) {
                if (((LanguageIndex) item).language.isComplete) {
                    //直接使用
                    BaseItem category = ((LanguageIndex) item).language;

                    // entryFrom 81 hands the chosen downloaded sticker and the saved edit image uri
                    // back to the calling screen and closes this one.
                    if (EffectsActivity.entryFrom == 81) {
                        // The name, id and type extras are read by the caller to apply the sticker
                        // directly.
                        Intent responseIntent = new Intent();
                        responseIntent.putExtra("use_sticker", category.categoryName);
                        responseIntent.putExtra("use_sticker_id", category.categoryId);
                        responseIntent.putExtra("beauty_type", "sticker");
                        responseIntent.putExtra("showEffectInters", true);

                        // 将保存的bitmap uri传递回编辑界面
                        Uri commonUri = EditUriHeap.retrieve();
                        // The edit image uri is attached only when the heap holds one.
                        if (commonUri != null) {
                            responseIntent.putExtra("beauty_input_uri", commonUri);
                        }
                        getActivity().setResult(Activity.RESULT_OK, responseIntent);
                        getActivity().finish();
                    } else if (EffectsActivity.entryFrom == 83) {

                        // entryFrom 83 opens the camera with this sticker preselected and closes
                        // the market screen.
                        Intent intent = new Intent(getActivity(), CameraActivity.class);
                        intent.putExtra("use_sticker", category.categoryName);
                        intent.putExtra("use_sticker_id", category.categoryId);
                        intent.putExtra("beauty_type", "sticker");
                        intent.putExtra("showEffectInters", true);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    } else {
                        // A downloaded sticker from any other entry opens its detail screen, whose
                        // result comes back under request code 32.
                        Intent intent = new Intent(getActivity(), EffectStickerDetailActivity.class);

                        // The cast requires the host activity to be an EffectsActivity.
                        if (EffectsActivity.entryFrom == 132 ||
                                ((EffectsActivity) getActivity()).isEverFrom("main_sticker") ||
                                ((EffectsActivity) getActivity()).isEverFrom("main_filter")) {
                            intent.putExtra("ever_from", "main_sticker");
                        }
                        intent.putExtra("cate_info", ((LanguageIndex) item).language);
                        getActivity().startActivityForResult(intent, 32);
                    }
                } else {// 没下载的跳转
                    // A sticker that is not downloaded always goes to the detail screen, whatever
                    // entryFrom is.
                    Intent intent = new Intent(getActivity(), EffectStickerDetailActivity.class);
                    if (EffectsActivity.entryFrom == 132 ||
                            ((EffectsActivity) getActivity()).isEverFrom("main_sticker") ||
                            ((EffectsActivity) getActivity()).isEverFrom("main_filter")) {
                        intent.putExtra("ever_from", "main_sticker");
                    }
                    intent.putExtra("cate_info", ((LanguageIndex) item).language);
                    getActivity().startActivityForResult(intent, 32);
                }
            }
        }

        // Logged on every tap, including taps on rows that do nothing.
        FlurryLogger.logEvent("market - sticker - click");
    }

    private void loadData() {
        String inAppLanguage = AppUtils2.getInAppLanguage(getContext());
        // The cache is kept per in-app language. For "en" the key is "market_data_en".
        String localMarketLanguage = "market_data_" + inAppLanguage;
        String markterLanguage = PreferenceHelper.getLocalStickerDataShared(getActivity())
                .getString(localMarketLanguage, "");
        Log.d("alexwren", "languageCheck:inAppLanguage: " + inAppLanguage
                + "\n" + markterLanguage);

        String serverVer = prefs.getString("server_market_version", "0");
        String localVer = prefs.getString("current_sticker_version", "0");
        Log.d("alexwren", "languageCheck:initData: " + localVer + "-" + serverVer + "; " + markterLanguage);
        // The cache is used only when both versions match and cached text exists. Both versions
        // default to "0", so they match when neither is stored, but the cached text must still be
        // non-empty.
        if (serverVer.equals(localVer) && !TextUtils.isEmpty(markterLanguage)) {
            // Entry 1 of the returned map holds the sticker market data, as in the network path.
            category = (MarketData) dataManager.getMarketCategory(markterLanguage).get(1);
            handler.sendEmptyMessage(loadWhat);
        } else {
            // needRetry is set when the last fetch failed. The toast tells the user a new request
            // is on its way.
            if (needRetry) {
                Toaster.show(getString(R.string.txt_request_data), Toast.LENGTH_LONG);
            }
            dataManager.getMarketCategory(marketCategoryKey, new ResultCallback<Map<Integer, MarketData>>() {
                @Override
                public void onSuccess(Map<Integer, MarketData> map) {
                    needRetry = false;
                    category = map.get(1);
                    handler.sendEmptyMessage(loadWhat);
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    // With category null, buildItems yields only the two fixed rows, so the error
                    // view shows and onPageSelected may retry.
                    needRetry = true;
                    category = null;
                    handler.sendEmptyMessage(loadWhat);
                }
            });
        }
    }

    /**
     * The error view's retry reloads only when a network is connected. Otherwise it just updates
     * the message.
     */
    private View.OnClickListener errorClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (NetworkUtils.isNetworkConnected(getContext())) {
                loadData();
            } else {
                updateErrorMsg(R.string.network_error);
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setErrorOnClickListener(errorClickListener2);
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_list);
        // onDestroyView nulls the loader, so a rebuilt view creates a new one here.
        if (adLoader == null) {
            initBannerAd();
        }

        // Example: a row with value 2 gets spanCount / 2 = 1 column, while a header (value 1) or
        // fixed row (value 3 or 4) gets 2.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), spanCount);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 贴纸条目占一列, 其余占满一行
                return items.get(position).value == 2
                        ? spanCount / 2 : spanCount;
            }
        });

        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if (parent.getLayoutManager() instanceof GridLayoutManager) {
                    GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                    int column = params.getSpanIndex();
                    // spanCount / spanCount is 1, so this matches one-column sticker cells. Left
                    // cells get 16dp outside and 8dp inside, right cells the mirror, giving 16dp
                    // at both edges and between the columns, plus 16dp below each.
                    if (params.getSpanSize() == spanCount / spanCount) {
                        // 左列间距
                        if (column == 0) {
                            outRect.set(CommonUtils.dpToPx(getActivity(), 16),
                                    0, CommonUtils.dpToPx(getActivity(), 8),
                                    CommonUtils.dpToPx(getActivity(), 16));
                        }
                        // 右列间距
                        else if (column == 1) {
                            outRect.set(CommonUtils.dpToPx(getActivity(), 8),
                                    0, CommonUtils.dpToPx(getActivity(), 16),
                                    CommonUtils.dpToPx(getActivity(), 16));
                        }
                    } else {
                        // Full-width rows get no offset except adapter position 1, the second
                        // fixed row, which gets 16dp on the left, top and right.
                        if (position == 1) {// 第二项的间距
                            int space = CommonUtils.dpToPx(getActivity(), 16);
                            outRect.set(space, space, space, 0);
                        }
                    }
                }
            }
        });

        // Runs each time the view is created, so a rebuilt view fetches again.
        loadData(); // 开始数据拉取
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        // Reloads on page change only when nothing beyond the two fixed rows is shown and the last fetch
        // failed.
        if (items.size() <= 2 && needRetry) {
            loadData();
        }
    }

    private boolean dataLoaded = false;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case loadWhat:
                dataLoaded = true;
                items.clear();
                items.addAll(filterRecommended(buildItems(category)));
                setupAdapter();
                break;
            default:
                break;
        }
        return true;
    }

    private void setupAdapter() {
        if (getActivity() != null) {
            // A new adapter per load means the held ad must be applied again, which the block
            // below does.
            adapter = new EffectStickerAdapter(getActivity(), items);
            adapter.setListener(this);
            recyclerView.setAdapter(adapter);
            if (pendingAd != null) {
                // The ad row gets its binder only once it is bound, after the next layout.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null && pendingAd != null) {
                            adapter.updateItemAd(pendingAd);
                        }
                    }
                });
            }
            // Run after the adapter is set so the error view reflects the list just built.
            updateEmptyState();
        }
    }

    private void updateEmptyState() {
        // Only the two fixed rows count as empty and show the error view.
        if (items.size() <= 2) {
            showErrorTv();
        } else {
            hideErrorTv();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks the last tapped item after returning, for example once the detail screen has
        // finished a download.
        refreshItemState(selectedPosition);
    }

    /****************************广告 show*******************************/
    private Object pendingAd;
    /**
     * Set to null in onDestroyView, which onViewCreated uses to know it must build a new loader.
     */
    private AdLoader2 adLoader;

    /**
     * The ad unit id comes from CommonUtils with the EFFECT_STICKER_BANNER unit as fallback. The
     * loader is built only when an activity is attached, and is reported through adFillListener.
     */
    public void initBannerAd() {
        MagicPhotoApplication app = MagicPhotoApplication.getInstance();
        Log.d("alexwren", "EffectSticker-initHeaderAD.channel:" + MagicPhotoApplication.appHelper.getChannel());
        String admobAdId = CommonUtils.getAdmobAdId(app, "EFFECT_STICKER_BANNER", AdIds.AdUnit.EFFECT_STICKER_BANNER.unitId);
        if (getActivity() != null) {
            adLoader = new AdLoader2.AdLoaderBuilder()
                    .setContext(getActivity())
                    .setAdmobNativeId(admobAdId)
                    .setMopubID(null)
                    .setLocation("EFFECT_STICKER_BANNER")
                    .setFillListener(adFillListener)
                    .build();
            adLoader.init();
        }
    }

    /**
     * Reports false until an adapter exists, even if an ad is already held in pendingAd.
     */
    public boolean isHeaderAdLoaded() {
        return adapter != null && adapter.isAdLoaded();
    }

    /**
     * Field initializers run at construction, before onCreate calls initBannerAd, so this listener
     * already exists when the loader is built.
     */
    private AdLoader2.FillListener adFillListener = new AdLoader2.FillListener() {
        @Override
        public void fillAd(Object o) {
            // The latest ad is kept in pendingAd so that every adapter built later also gets it.
            if (getActivity() != null && !getActivity().isFinishing()) {
                // Ads arriving after the activity starts finishing are ignored and not stored.
                pendingAd = o;
                if (adapter != null) {
                    adapter.updateItemAd(o);
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loader is released with the view. It is created in onCreate and again when the view
        // is rebuilt.
        if (adLoader != null) {
            // Releases the loader created for this view. A later view gets its own from
            // onViewCreated.
            adLoader.destroy();
            adLoader = null;
        }
    }
}
