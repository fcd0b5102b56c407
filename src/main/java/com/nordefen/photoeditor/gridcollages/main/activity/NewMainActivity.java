/*
 * Runs the app's home screen: an optional animated splash with a native ad, then a two-column grid
 * of feature cards built from local assets and cached sticker market data. onCreate uses
 * parseIntent to decide whether the splash runs. The splash chain ends by posting msgSplashEnd to
 * mainHandler, whose callback is this activity. handleMessage turns that into msgStartMain, which
 * hides the splash, may show the rate dialog and starts the camera button pulse. Ads reach the
 * activity through listener fields that showSplashAd reads. A bound service exposes magicPhotoApi
 * for per-day notification bookkeeping, and leaving the app takes two back presses within 1200 ms.
 */
package com.nordefen.photoeditor.gridcollages.main.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.appsflyer.adx.custom.utils.AppUtils;
import com.bumptech.glide.Glide;
import com.nordefen.photoeditor.gridcollages.AppConfig;
import com.nordefen.photoeditor.gridcollages.MagicPhotoService2;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.activity.AdStyle2Activity;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseAppCompatActivity;
import com.nordefen.photoeditor.gridcollages.common.ads.NativeAdManager;
import com.nordefen.photoeditor.gridcollages.common.ads2.AdDisplayHelper;
import com.nordefen.photoeditor.gridcollages.common.ads2.AdLoader;
import com.nordefen.photoeditor.gridcollages.common.ads2.AdLoader2;
import com.nordefen.photoeditor.gridcollages.common.ads2.MarketDataLoader;
import com.nordefen.photoeditor.gridcollages.common.ads2.SplashAdRenderer;
import com.nordefen.photoeditor.gridcollages.common.model.FilterCategoryDetail;
import com.nordefen.photoeditor.gridcollages.common.model.MarketCategory;
import com.nordefen.photoeditor.gridcollages.common.model.MarketData;
import com.nordefen.photoeditor.gridcollages.common.model.MarketSubCategoryInfo;
import com.nordefen.photoeditor.gridcollages.common.model.ServerConfiguration;
import com.nordefen.photoeditor.gridcollages.common.model.StickerCateBean;
import com.nordefen.photoeditor.gridcollages.common.model.StickerRecommendBean;
import com.nordefen.photoeditor.gridcollages.common.utils.AdIds;
import com.nordefen.photoeditor.gridcollages.common.utils.NetworkUtils;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.views.ExitDialog;
import com.nordefen.photoeditor.gridcollages.main.bean.FilterItem;
import com.nordefen.photoeditor.gridcollages.main.bean.PlainItem;
import com.nordefen.photoeditor.gridcollages.main.bean.RecommendItem;
import com.nordefen.photoeditor.gridcollages.main.bean.StickerItem;
import com.nordefen.photoeditor.gridcollages.main.bean.TypedItem;
import com.nordefen.photoeditor.gridcollages.main.model.adapter.MainPageAdapter;
import com.nordefen.photoeditor.gridcollages.main.service.LocalService;
import com.nordefen.photoeditor.gridcollages.main.service.MagicPhotoService;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectsActivity;
import com.nordefen.photoeditor.gridcollages.market.adapter.bean.LanguageIndex;
import com.nordefen.photoeditor.gridcollages.rate.RateDialogManager;
import com.nordefen.photoeditor.gridcollages.rate.RatePrefs;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.util.LogUtil;
import com.nordefen.photoeditor.gridcollages.util.Notifications;
import com.nordefen.photoeditor.gridcollages.util.Shortcuts;
import com.nordefen.photoeditor.gridcollages.util.TaskExecutor;
import com.nordefen.photoeditor.gridcollages.util.Toaster;
import com.nordefen.photoeditor.gridcollages.holder.AdHolderHeap;
import com.nordefen.photoeditor.gridcollages.holder.AdHolderSimpleHeap;
import com.nordefen.photoeditor.gridcollages.holder.EditSaveInterstitialHeap;
import com.nordefen.photoeditor.gridcollages.holder.GenericAdHeap;
import com.nordefen.photoeditor.gridcollages.holder.NullFreeAdHeap;
import com.duapps.ad.DuNativeAd;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.fentedex.photoedit.sticker.StickerBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NewMainActivity extends BaseAppCompatActivity implements Handler.Callback, View.OnClickListener {
    /**
     * String resource ids of the fallback sticker cards. buildStickerCategory uses the English
     * text of each one as an asset folder name. The three entries match the three recommend slots
     * at positions 6 to 8.
     */
    private static final int[] stickerTitleIds = {
            R.string.sticker_emoji,
            R.string.sticker_cartoon_emoji,
            R.string.sticker_cartoon_food,
    };
    /**
     * Splash animation views, looked up in startSplashAnimation when it runs rather than in
     * onCreate.
     */
    View splashAnimLayout;
    ImageView splashCamera;
    ImageView splashStar;
    ImageView splashLogo;
    ImageView splashName;
    /**
     * Filled by listRecommends. Only its first three entries are turned into cards, by initData or
     * fillRecommendSlots.
     */
    List<LanguageIndex> recommendList = new ArrayList<>();
    private RecyclerView recyclerList;
    private MainPageAdapter mainAdapter;
    /**
     * Column count of the grid. Cells whose view type spans the full width get spanCount columns,
     * and all others get one.
     */
    private int spanCount = 2;
    private View splashRoot;
    private View closeAdButton;
    private View bgLogoBottom;
    private View guideView;
    private View magicGuideView;
    private FrameLayout admobContainer;
    private LinearLayout adContainer;
    private FrameLayout baiduContainer;
    private ServerConfiguration serverConfig;
    private ExitDialog tipDialog;
    private Handler mainHandler;
    private boolean fromNotification = false;
    private ImageView cameraButton;
    /**
     * Backing list handed to the adapter. initData gives it a fixed layout: header at 0, four type
     * 21 cells at 1 to 4, a divider at 5, three sticker or recommend cards at 6 to 8, a plain card
     * at 9, a divider at 10, two filter cards at 11 and 12, and a plain item at 13.
     * fillRecommendSlots and the item decoration both rely on these positions.
     */
    private List<TypedItem> items = new ArrayList<>();
    /**
     * True while the splash owns the screen. parseIntent may clear it early, and msgStartMain
     * clears it. The back key, onResume and handleMessage all branch on it.
     */
    private boolean showSplash = true;
    private AssetManager assets;
    /**
     * Used by listRecommends to parse the cached market JSON, so it must be set before initData
     * runs.
     */
    private MarketDataLoader marketData;
    /**
     * serviceBound is set when binding starts and here, and cleared only in onDestroy. After a
     * disconnect it stays true while magicPhotoApi is null, so callers check both.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            magicPhotoApi = MagicPhotoService2.Stub.asInterface(service);
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            magicPhotoApi = null;
        }

    };
    /**
     * Remote interface to the bound service. It is null until onServiceConnected runs, and again
     * after a disconnect or onDestroy.
     */
    private MagicPhotoService2 magicPhotoApi;
    private boolean magicGuideShown = false;
    private AdLoader nativeAdLoader;
    private boolean serviceBound = false;
    /**
     * Time of the previous back press, compared by handleBackPress against a 1200 ms window.
     */
    private long lastBackTime = 0;
    private com.facebook.ads.NativeAd fbAd;
    private NativeAppInstallAd appInstallAd;
    private com.google.android.gms.ads.formats.NativeContentAd contentAd;
    private SplashAdRenderer splashAdView;
    private DuNativeAd baiduAd;
    /**
     * An ad that the adapter could not place when it arrived. onResume retries it 800 ms later and
     * clears it once updateItemAd accepts it.
     */
    private Object pendingAd;
    private AdLoader2 adHolder;
    /**
     * Each callback only keeps the latest ad of its kind. showSplashAd later picks among them in a
     * fixed priority order, so an ad that arrives after the splash animation ends is not shown on
     * the splash.
     */
    private AdLoader.AdDisplayListener adDisplayListener = new AdLoader.AdDisplayListener() {
        @Override
        public void displayFbNativeAD(com.facebook.ads.NativeAd nativeAd) {
            Log.d("SplashAdTrace", "displayFbNativeAD");
            fbAd = nativeAd;
        }

        @Override
        public void displayNativeAppInstallAD(NativeAppInstallAd nativeAppInstallAd) {
            Log.d("SplashAdTrace", "displayNativeAppInstallAD");
            appInstallAd = nativeAppInstallAd;
        }

        @Override
        public void displayNativeContentAD(com.google.android.gms.ads.formats.NativeContentAd nativeContentAd) {
            Log.d("SplashAdTrace", "displayNativeContentAD");
            contentAd = nativeContentAd;
        }
    };
    /**
     * Keeps the latest ad of the fourth kind, which showSplashAd tries last.
     */
    private AdLoader.BaiduNativeListener baiduDisplayListener = new AdLoader.BaiduNativeListener() {
        @Override
        public void displayBaiduNativeAd(DuNativeAd nativeAd) {
            baiduAd = nativeAd;
        }
    };
    /**
     * Counts finished grow and shrink pulses of the camera button. The cycle stops once it reaches
     * maxAnimationCount.
     */
    private int animationCount = 0;
    private final int maxAnimationCount = 6;

    /**
     * Lowest scale of the camera pulse. Each pulse goes 1.0 down to 0.85 in 1000 ms, then 0.85
     * back up to 1.0 in 1500 ms.
     */
    private final float minScale = 0.85f;
    private final float maxScale = 1.0f;
    /**
     * Set while a pulse cycle runs, and reset together with animationCount when the cycle stops.
     */
    private boolean animating = false;

    private String marketCategoryKey = "market_category";
    /**
     * When an ad is delivered while the activity is alive, the adapter gets the first try. If
     * updateItemAd returns false, the ad is parked in pendingAd for onResume.
     */
    private AdLoader2.FillListener fillAdListener = new AdLoader2.FillListener() {
        @Override
        public void fillAd(Object ad) {
            if (!isFinishing() && mainAdapter != null) {
                if (!mainAdapter.updateItemAd(ad)) {
                    pendingAd = ad;
                }
            }
        }
    };
    private int adTimeout = 6000;
    private SharedPreferences statPrefs;
    /**
     * What values of Message.what that handleMessage switches on. Both msgSplashEnd and the close
     * button path lead to msgStartMain.
     */
    private final int msgSplashEnd = 0x10;
    private final int msgSplashSkip = 0x11;
    private final int msgStartMain = 0x12;
    /**
     * Read from statPrefs in initSplash, default true, and written nowhere else. When the splash
     * is skipped it keeps the field default false, so the rate dialog and camera pulse paths in
     * msgStartMain are taken.
     */
    private boolean firstLaunch;
    private boolean adShowing;

    private MarketDataLoader adHelper;

    /**
     * Decides showSplash from the launch intent and counts this launch for the rate dialog. It
     * ends with two overrides that turn the splash off: a recent previous start and an entry from
     * the settings screen.
     */
    private void parseIntent(Intent intent) {
        Boolean fromMain = false;
        try {
            // Sets a class loader for the extras bundle before hasExtra and the getters unparcel
            // it. A malformed bundle surfaces here as BadParcelableException.
            intent.setExtrasClassLoader(Boolean.class.getClassLoader());
            if (intent.hasExtra("from")) {
                String from = intent.getStringExtra("from");
                if ("setting".equals(from)) {
                    fromMain = true;
                }
            }
            // Entries from the settings screen are not counted as launches. Every other entry
            // bumps the per-version launch count that handleMessage compares against 2.
            if (fromMain == false) {
                RatePrefs.updateLaunchCountByVer(this);
            }
            // With no Splash extra the splash defaults to on. An explicit false turns it off.
            showSplash = intent.hasExtra("Splash") ? intent.getBooleanExtra("Splash", true) : true;
        } catch (BadParcelableException e) {
            Map<String, String> contentMap = new ArrayMap<String, String>();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PrintWriter pWriter = new PrintWriter(out, true);
            e.printStackTrace(pWriter);
            contentMap.put("Message", e.getMessage());
            contentMap.put("Stack Trace", out.toString());
            FlurryAgent.logEvent("MainActivity BadParcelableException", contentMap);
            showSplash = true;
        }
        // The time is written in onCreate only when the splash is shown, so it marks the last
        // splash rather than the last start. It defaults to 0, so a first launch is never treated
        // as recent.
        long lastTime = PreferenceHelper.getLocalVarShared(this).getLong("last_time_start_main_page_millis", 0);
        // 600000 ms is ten minutes. Example: a splash 300000 ms ago gives 300000 < 600000, so this
        // start skips it. Math.abs makes a stored time up to ten minutes in the future count as
        // recent too.
        boolean justLaunched = Math.abs(System.currentTimeMillis() - lastTime) < 600000;
        if (showSplash && justLaunched) {
            showSplash = false;
        }
        // An entry from the settings screen never shows the splash, whatever the extras or the
        // timer say.
        if (fromMain) {
            showSplash = false;
        }
    }

    /**
     * Builds a fallback sticker card from an asset folder. It returns null when listing the folder
     * throws or yields null, and an empty folder gives a category with an empty list.
     */
    private StickerCateBean buildStickerCategory(int titleId) {
        // The English string names the asset folder, so the path stays the same whatever the UI
        // language is, while the shown title comes from the current locale.
        String titleEn = AppUtils2.getLocalizedResources(this, new Locale("en")).getString(titleId);
        String title = getString(titleId);
        StickerCateBean category = new StickerCateBean(title);
        category.setSrcType(16);
        try {
            // Each file in the folder becomes a StickerBean with path folder/name and source type
            // 16, the same type the category carries.
            String[] names = assets.list(titleEn);
            if (names != null) {
                List<StickerBean> list = new ArrayList<>();
                for (String name : names) {
                    StickerBean sticker = new StickerBean(titleEn);
                    sticker.setName(name);
                    String path = titleEn + File.separator + name;
                    sticker.setPath(path);
                    sticker.setSrcType(16);
                    list.add(sticker);
                }
                category.setList(list);
                return category;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets up the grid, its spacing and the camera button. It must run before initData because it
     * creates mainAdapter.
     */
    private void bindMainViews() {
        recyclerList = (RecyclerView) findViewById(R.id.recycler_list);
        mainAdapter = new MainPageAdapter(this, recyclerList, AppUtils2.getInAppLanguage(this));
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View types 20, 23 and 25 (the header, the dividers, and the filter and final
                // plain items) span the whole row. Everything else takes one of the two columns.
                if (mainAdapter.getItemViewType(position) != 20
                        && mainAdapter.getItemViewType(position) != 23
                        && mainAdapter.getItemViewType(position) != 25) {
                    return 1;
                }
                return spanCount;
            }
        });
        recyclerList.setLayoutManager(layoutManager);
        // Spacing is keyed to the fixed positions that initData lays out, not to view types. Cases
        // that match nothing leave outRect unchanged, so the header at 0 gets no extra space.
        recyclerList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if (parent.getLayoutManager() instanceof GridLayoutManager) {
                    GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                    int spanIndex = lp.getSpanIndex();
                    int spanSize = lp.getSpanSize();
                    int largeMarginPx = CommonUtils.dpToPx(NewMainActivity.this, 16);
                    int baseMarginPx = CommonUtils.dpToPx(NewMainActivity.this, 4);
                    int middleMarginPx = CommonUtils.dpToPx(NewMainActivity.this, 3);
                    if (spanSize == 1) {
                        // Positions 1 and 2 are the first row. The left cell gets 16dp on the
                        // outer side and on top, 6dp on the inner side (3dp × 2) and 12dp below
                        // (4dp × 3). The right cell mirrors this.
                        if (position <= 2) {
                            if (spanIndex == 0) {
                                outRect.set(largeMarginPx, largeMarginPx, middleMarginPx * 2, baseMarginPx * 3);
                            } else if (spanIndex == 1) {
                                outRect.set(middleMarginPx * 2, largeMarginPx, largeMarginPx, baseMarginPx * 3);
                            }
                        } else if (position > 2 && position <= 4) {
                            if (spanIndex == 0) {
                                outRect.set(largeMarginPx, 0, middleMarginPx * 2, 0);
                            } else if (spanIndex == 1) {
                                outRect.set(middleMarginPx * 2, 0, largeMarginPx, 0);
                            }
                        } else if (position >= 6 && position <= 9) {
                            if (spanIndex == 0) {
                                outRect.set(largeMarginPx, 0, baseMarginPx * 2, largeMarginPx);
                            } else if (spanIndex == 1) {
                                outRect.set(baseMarginPx * 2, 0, largeMarginPx, largeMarginPx);
                            }
                        }
                    } else if (spanSize == spanCount) {
                        // Position 5 is the first divider and gets 8dp above it. Position 10 is
                        // the second divider, and its negative top pulls it 8dp up into the space
                        // below the cards.
                        if (position == 5) {
                            outRect.set(largeMarginPx, baseMarginPx * 2, largeMarginPx, 0);
                        } else if (position == 10) {
                            outRect.set(largeMarginPx, -baseMarginPx * 2, largeMarginPx, 0);
                        } else if (position >= 11) {
                            // From position 11 on, every full-width item gets 16dp side margins
                            // and a 16dp bottom gap.
                            outRect.set(largeMarginPx, 0, largeMarginPx, largeMarginPx);
                        }
                    }
                }
            }
        });
        recyclerList.setAdapter(mainAdapter);
        cameraButton = (ImageView) findViewById(R.id.rl_camera);
        // The same drawable serves as placeholder and source, so the button shows the icon while
        // Glide loads it.
        Glide.with(this)
                .load(R.drawable.ic_main_camera)
                .placeholder(R.drawable.ic_main_camera)
                .into(cameraButton);
        cameraButton.setOnClickListener(this);
        magicGuideView = findViewById(R.id.ly_magic_guide);
        findViewById(R.id.btn_goto_magic).setOnClickListener(this);
        findViewById(R.id.btn_magic_guide_close).setOnClickListener(this);
    }

    /**
     * Overwrites positions 6 to 8 with recommend cards once at least three recommendations exist.
     * Until then it reposts itself every 3000 ms, a loop that ends when enough data arrives or
     * when onDestroy clears mainHandler.
     */
    private void fillRecommendSlots() {
        if (recommendList.size() < 3) {
            listRecommends();
        }
        if (recommendList.size() >= 3) {
            // i walks recommendList 0 to 2 while j walks the list slots 6 to 8 that initData
            // reserved for sticker cards. items.set keeps the list size and the positions after
            // them unchanged.
            for (int i = 0, j = 6; i < 3 && j < 9; i++, j++) {
                LanguageIndex languageIndex = recommendList.get(i);
                RecommendItem item = new RecommendItem(
                        24,
                        languageIndex);
                items.set(j, item);
            }
            mainAdapter.notifyDataSetChanged();
        } else {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fillRecommendSlots();
                }
            }, 3000);
        }
    }

    /**
     * Prepares the splash: it inflates the stub, finds its views, creates the ad renderer and
     * loader once, and queues the animation. preloadAd depends on the nativeAdLoader built here.
     */
    private void initSplash() {
        if (nativeAdLoader != null) {
            nativeAdLoader.setAdClicked(false);
        }
        // Read here, before the animation's end writes false, so the current launch still counts
        // as the first.
        firstLaunch = statPrefs.getBoolean("firstLaunch", true);
        // A ViewStub replaces itself on inflation, so this lookup works only once per view
        // hierarchy.
        View splashView = ((ViewStub) findViewById(R.id.stub_splash)).inflate();

        if (splashView != null) {
            splashRoot = splashView.findViewById(R.id.splash_root);
            closeAdButton = findViewById(R.id.btn_ad_close);
            bgLogoBottom = findViewById(R.id.bg_logo_bottom);
            adContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
            admobContainer = (FrameLayout) findViewById(R.id.layout_admob);
            baiduContainer = (FrameLayout) findViewById(R.id.layout_baidu);
            // The renderer and the loader are built only if absent, so the loader keeps its
            // listeners and state if this runs again.
            if (splashAdView == null) {
                splashAdView = new SplashAdRenderer(this, adContainer, admobContainer, baiduContainer);
            }
            if (nativeAdLoader == null) {
                nativeAdLoader = new AdLoader.AdLoaderBuilder()
                        .setAdType("SPLASH")
                        .setFbAdId(AdIds.InterstitialAdUnit.MAIN_NATIVE)
                        .setGmsAdId(AdIds.AdUnit.SPLASH_NATIVE)
                        .setBaiduAdId(AdIds.LegacyAdPlacement.SPLASH_NATIVE)
                        .setDisplayListener(adDisplayListener)
                        .setBaiduListener(baiduDisplayListener)
                        .build();
            }
            closeAdButton.setOnClickListener(this);
            // Posting defers the animation until after onCreate returns, instead of running it in
            // the middle of onCreate.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    startSplashAnimation();
                }
            });
        }
        // Shortcut maintenance runs whether or not the splash view inflated.
        Shortcuts.removeOldShortcuts(this);
        Shortcuts.checkShortcut(this, R.string.short_cut_camera, statPrefs);

    }

    private void onAdReset() {
    }

    /**
     * Called from onResume during the splash. If the user tapped the splash ad and came back, the
     * main page starts right away. The click flag is reset either way so the next resume starts
     * clean. It relies on initSplash having created nativeAdLoader.
     */
    private void checkAdClicked() {
        if (nativeAdLoader.isAdClicked()) {
            mainHandler.sendEmptyMessage(msgStartMain);
        }
        nativeAdLoader.setAdClicked(false);
    }

    /**
     * Ends the whole process, not just this activity.
     */
    private void exitApp() {
        Map<String, String> params = new HashMap<>();
        // Logs an event only when the user never tapped anything in the adapter, plus a second
        // event on the app's first launch.
        if (mainAdapter != null && !mainAdapter.clicked) {
            if (AppUtils2.isFirstLaunch(this)) {
                AppUtils2.logEvent(this, "主页-无操作返回-first");
            }
            AppUtils2.logEvent(this, "主页-无操作返回");
        }
        // finish runs first so the activity closes normally. System.exit follows 500 ms later on a
        // new Handler bound to the main looper.
        finish();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 500);
    }

    /**
     * Exits only on a second press within 1200 ms, and the timestamp updates on every press.
     * Example: presses at 0 and 900 ms exit. Presses at 0 and 1500 ms show the toast twice.
     */
    private void handleBackPress() {
        if (System.currentTimeMillis() - lastBackTime < 1200) {
            exitApp();
        } else {
            Toaster.show(getString(R.string.txt_exit_once_more), Toast.LENGTH_SHORT);
        }
        lastBackTime = System.currentTimeMillis();
    }

    /**
     * Passes magicPhotoApi as it stands, which may be null before the service connects.
     */
    private void updateSmartLock() {
        AppUtils2.updateBoostCharging(this, magicPhotoApi, true);
    }

    /**
     * One half of a ping-pong with startCameraShrinkAnimation. Each grow end triggers a shrink and
     * counts one pulse, and each shrink end calls back here. Trace from 0: after the sixth pulse
     * the count is 6 while animating is true, so the next call takes the else branch, resets both
     * fields and stops with the button at scale 1.0.
     */
    private void startCameraGrowAnimation() {
        if(!animating || animationCount < maxAnimationCount) {
            animating = true;
            ObjectAnimator growX = ObjectAnimator.ofFloat(cameraButton, "scaleX", 1.0f, minScale);
            ObjectAnimator growY = ObjectAnimator.ofFloat(cameraButton, "scaleY", 1.0f, minScale);
            AnimatorSet animation = new AnimatorSet();
            animation.setDuration(1000);
            animation.playTogether(growX, growY);
            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if(animationCount == maxAnimationCount) {
                        animationCount = 0;
                        animating = false;
                    } else {
                        startCameraShrinkAnimation();
                        animationCount++;
                    }
                }
            });
            animation.start();
        } else {
            animationCount = 0;
            animating = false;
        }
    }

    /**
     * Returns the button from minScale to full size in 1500 ms, then hands control back to the
     * grow step, which decides whether to continue.
     */
    private void startCameraShrinkAnimation() {
        ObjectAnimator shrinkX = ObjectAnimator.ofFloat(cameraButton, "scaleX", minScale, maxScale);
        ObjectAnimator shrinkY = ObjectAnimator.ofFloat(cameraButton, "scaleY", minScale, maxScale);
        AnimatorSet animation = new AnimatorSet();
        animation.setDuration(1500);
        animation.playTogether(shrinkX, shrinkY);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                startCameraGrowAnimation();
            }
        });
        animation.start();
    }

    /**
     * Chains five animator sets through end listeners: camera enters, star burst, camera fades
     * into the logo, logo drops in, and after 400 ms the name rises in. 1500 ms later the splash
     * hands off to the ad or to the main page. Example timing: 1000 + 800 + 800 + 800 + 400 + 1000
     * + 1500 = 6300 ms before showSplashAd runs.
     */
    private void startSplashAnimation() {
        splashAnimLayout = findViewById(R.id.layout_splash_animation);
        splashCamera = (ImageView) findViewById(R.id.ic_splash_camera);
        splashStar = (ImageView) findViewById(R.id.ic_splash_star);
        splashLogo = (ImageView) findViewById(R.id.ic_splash_logo);
        splashName = (ImageView) findViewById(R.id.ic_splash_name);
        int logoMoveDis = CommonUtils.dpToPx(this, 10);
        int logoNameMoveDis = CommonUtils.dpToPx(this, 16);
        // The rotation overshoots (-65, 6, -6, 0) over 1000 ms, while the scale pops from 0.023 to
        // full size in 400 ms. The set ends with the longest child, at 1000 ms.
        ObjectAnimator cameraRotate = ObjectAnimator.ofFloat(splashCamera, "rotation", -65, 6, -6, 0);
        cameraRotate.setDuration(1000);
        ObjectAnimator cameraScaleX = ObjectAnimator.ofFloat(splashCamera, "scaleX", 0.023f, 1);
        cameraScaleX.setDuration(400);
        ObjectAnimator cameraScaleY = ObjectAnimator.ofFloat(splashCamera, "scaleY", 0.023f, 1);
        cameraScaleY.setDuration(400);
        AnimatorSet cameraEnter = new AnimatorSet();
        cameraEnter.playTogether(cameraRotate, cameraScaleX, cameraScaleY);

        // With three keyframes spread over 800 ms, the star peaks at full size and 0° at 400 ms,
        // then shrinks to 0.55 and turns to 45°.
        ObjectAnimator starRotate = ObjectAnimator.ofFloat(splashStar, "rotation", -65, 0, 45);
        ObjectAnimator starScaleX = ObjectAnimator.ofFloat(splashStar, "scaleX", 0.045f, 1, 0.55f);
        ObjectAnimator starScaleY = ObjectAnimator.ofFloat(splashStar, "scaleY", 0.045f, 1, 0.55f);
        // Alpha holds at 1 for the first 400 ms, then fades to 0 over the rest.
        ObjectAnimator starFade = ObjectAnimator.ofFloat(splashStar, "alpha", 1, 1, 0);
        AnimatorSet starEnter = new AnimatorSet();
        starEnter.setDuration(800);
        starEnter.playTogether(starRotate, starScaleX, starScaleY, starFade);

        // Positions are sampled once, before any animation runs. The camera then slides 10dp down
        // as it fades, the logo slides 10dp down into place, and the name rises 16dp.
        float yPos = splashCamera.getY();
        ObjectAnimator moveUp = ObjectAnimator.ofFloat(splashCamera, "translationY", yPos, yPos + logoMoveDis);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(splashCamera, "alpha", 1, 0);
        AnimatorSet toLogo = new AnimatorSet();
        toLogo.setDuration(800);
        toLogo.playTogether(moveUp, fadeOut);

        float ypos = splashLogo.getY();
        ObjectAnimator letDown = ObjectAnimator.ofFloat(splashLogo, "translationY", ypos - logoMoveDis, ypos);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(splashLogo, "alpha", 0, 1);
        AnimatorSet toName = new AnimatorSet();
        toName.setDuration(800);
        toName.playTogether(letDown, fadeIn);

        float yPos2 = splashName.getY();
        ObjectAnimator letDown2 = ObjectAnimator.ofFloat(splashName, "translationY", yPos2 + logoNameMoveDis, yPos2);
        ObjectAnimator fadeIn2 = ObjectAnimator.ofFloat(splashName, "alpha", 0, 1);
        AnimatorSet nameIn = new AnimatorSet();
        nameIn.setDuration(1000);
        nameIn.playTogether(letDown2, fadeIn2);
        // The listeners are attached only after every set exists, because each one starts the next
        // set in the chain.
        nameIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        splashAnimLayout.setVisibility(View.GONE);
                        bgLogoBottom.setVisibility(View.VISIBLE);
                        // If no ad is ready, the main page is requested at once. Otherwise
                        // scheduleSplashAd decides when or whether the ad screen closes by itself.
                        if (!showSplashAd()) {
                            mainHandler.sendEmptyMessage(msgSplashEnd);
                        } else {
                            scheduleSplashAd();
                        }
                        // Stored only after the whole animation, so a launch that is cut short
                        // still counts as first next time.
                        statPrefs.edit().putBoolean("firstLaunch", false).apply();
                    }
                }, 1500);
            }
        });
        toName.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        splashName.setVisibility(View.VISIBLE);
                        nameIn.start();
                    }
                }, 400);
            }
        });
        toLogo.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                splashCamera.setVisibility(View.GONE);
                splashLogo.setVisibility(View.VISIBLE);
                toName.start();
            }
        });
        starEnter.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                splashStar.setVisibility(View.GONE);
                toLogo.start();
            }
        });
        cameraEnter.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                splashStar.setVisibility(View.VISIBLE);
                starEnter.start();
            }
        });
        splashAnimLayout.setVisibility(View.VISIBLE);
        splashCamera.setVisibility(View.VISIBLE);
        cameraEnter.start();
    }

    /**
     * Runs ad setup on a TaskExecutor thread. Results arrive through the listeners given to the
     * loader in initSplash and must land before the animation finishes, about 6.3 s, to appear on
     * the splash.
     */
    private void preloadAd() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (nativeAdLoader != null) {
                    nativeAdLoader.initAd();
                    nativeAdLoader.getPriorityAd();

                    adShowing = false;
                }
            }
        });
    }

    /**
     * Renders the first ready ad in the listener fields' declaration order. Only the first kind
     * must also report isAdLoaded. It returns false when the renderer is missing or no ad is
     * ready. On success the close button appears at once.
     */
    private boolean showSplashAd() {
        boolean success = true;
        if (splashAdView == null) {
            success = false;
        } else {
            Log.d("MainTrace", "showSplashAD: " + (fbAd == null) + "; " + (appInstallAd == null) + "; " + (contentAd == null));
            if (fbAd != null && fbAd.isAdLoaded()) {
                splashAdView.initFbAdView(fbAd);
                Log.d("SplashAdTrace", "displayFbNativeAD- inflateAd");
                adShowing = true;
                closeAdButton.setVisibility(View.VISIBLE);
            } else if (appInstallAd != null) {
                splashAdView.initAppInstallAdView(appInstallAd);
                Log.d("SplashAdTrace", "displayNativeAppInstallAD- initAppInstallAdView");
                adShowing = true;
                closeAdButton.setVisibility(View.VISIBLE);
            } else if (contentAd != null) {
                splashAdView.initContentAdView(contentAd);
                Log.d("SplashAdTrace", "displayNativeContentAD- initContentAdView");
                adShowing = true;
                closeAdButton.setVisibility(View.VISIBLE);
            } else if (baiduAd != null) {
                splashAdView.initBaiduAdView(baiduAd);
                adShowing = true;
                closeAdButton.setVisibility(View.VISIBLE);
            } else {
                success = false;
            }
        }
        return success;
    }

    /**
     * Picks how the ad screen ends. With no server config the defaults are auto-dismiss on and a 0
     * ms close-button delay, so the splash ends 5000 ms after the ad appears.
     */
    private void scheduleSplashAd() {
        boolean MAX_WAITING_TIME = true;
        int dailyForceShowCount = 0;
        int splashTime = 0;
        String dailyForceKey = "daily_splash_force_show_count_";
        int dailyForceCountValue = statPrefs.getInt(dailyForceKey, -1);
        int today = AppUtils2.getTotalDayCount();
        if (serverConfig != null) {
            MAX_WAITING_TIME = serverConfig.splashAutoDismiss;
            dailyForceShowCount = serverConfig.splashDailyForceCount;
            splashTime = serverConfig.splashCount;
        }
        // The close button is shown after splashCount ms. It is already visible from showSplashAd,
        // so this only matters if something hid it.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeAdButton.setVisibility(View.VISIBLE);
            }
        }, splashTime);
        Log.d("MainTrace", MAX_WAITING_TIME + " - " + dailyForceShowCount + " | " + dailyForceCountValue + "; " + today);
        // Auto-dismiss wins over the daily forced-show rule. With it on, msgSplashEnd fires 5000
        // ms later whatever the close button does.
        if (MAX_WAITING_TIME) {
            mainHandler.sendEmptyMessageDelayed(msgSplashEnd, 5000);
        } else if (dailyForceShowCount > 0) {
            // per day record: stored as day * 10 plus the number of times shown
            if (dailyForceCountValue == -1 || dailyForceCountValue / 10 != today) {
                // The first show on a new day resets the record. Example: today = 500 with no
                // record stores 5001. No timer is posted here or in the next branch, so only the
                // close button ends the splash.
                statPrefs.edit().putInt(dailyForceKey, today * 10 + 1).apply();
            } else if (dailyForceCountValue % today < dailyForceShowCount) {
                statPrefs.edit().putInt(dailyForceKey, dailyForceCountValue + 1).apply();
            } else {
                // msgSplashEnd is ignored once the main page has already started.
                mainHandler.sendEmptyMessageDelayed(msgSplashEnd, 5000);
            }
        } else {
            mainHandler.sendEmptyMessageDelayed(msgSplashEnd, 5000);
        }
    }

    /**
     * Runs on every resume after the splash. Full-screen held ads open AdStyle2Activity. Otherwise
     * up to three heaps are tried in turn, each sharing one daily limiter.
     */
    private void showInterstitialAd() {
        Log.d("MainTrace", "NewMain.from: " + (getIntent().hasExtra("from") ? getIntent().getStringExtra("from") : ""));
        // One per-day counter keyed by this prefix caps how many interstitials show, with the cap
        // taken from serverConfig.daemonCount.
        PreferenceHelper.DailyCallLimiter current = new PreferenceHelper.DailyCallLimiter(
                PreferenceHelper.getLocalVarShared(this),
                "daily_splash_interstitial_show_count_",
                serverConfig.daemonCount);
        // The two holder heaps are only checked for an available ad and passed by class name. They
        // are not cleared here.
        if (AdHolderSimpleHeap.hasAvailableAd()) {
            AdStyle2Activity.start(this, AdHolderSimpleHeap.class.getSimpleName());
        } else if (AdHolderHeap.hasAvailableAd()) {
            AdStyle2Activity.start(this, AdHolderHeap.class.getSimpleName());
        } else {
            // Each heap is cleared right after its attempt, whether it succeeded or not. The next
            // heap is tried only if the previous one showed nothing.
            boolean success = AdDisplayHelper.showHeapInterstitial(GenericAdHeap.retrieve(), current);
            GenericAdHeap.clearHeap();

            if (!success) {
                success = AdDisplayHelper.showHeapInterstitial(EditSaveInterstitialHeap.retrieve(), current);
                EditSaveInterstitialHeap.clearHeap();
                if (!success) {
                    AdDisplayHelper.showHeapInterstitial(NullFreeAdHeap.retrieve(), current);
                    NullFreeAdHeap.clearHeap();
                }
            }
        }
    }

    public void doPageClose() {
    }

    public void doPageCancel() {
    }

    public void doPageEnableSmartLock() {
        updateSmartLock();
    }

    /**
     * Only logs the dialog's close action to analytics.
     */
    public void doDialogClose() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "close");
        FlurryAgent.logEvent("SL首页对话框", map);
    }

    public void doDialogEnableSmartLock() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "enable");
        FlurryAgent.logEvent("SL首页对话框", map);
        updateSmartLock();
    }

    /**
     * Builds an android.resource URI from the package of AppConfig and the raw resource id.
     * initData uses it as the filter card image.
     */
    public String getURLForResource(int resourceId) {
        return Uri.parse("android.resource://" + AppConfig.class.getPackage().getName() + "/" + resourceId).toString();
    }

    /**
     * Handles both splash messages on the main thread and returns true, so the Handler does no
     * further dispatch.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case msgSplashEnd:
                // The close button and the 5 s timer can both post this message. Forwarding
                // depends on showSplash, which msgStartMain clears.
                if (showSplash) {
                    mainHandler.sendEmptyMessage(msgStartMain);
                }
                break;
            case msgStartMain:
                // Leaving the splash starts LocalService and marks the splash as over, so later
                // back presses and resumes use the main-page branches.
                startService(new Intent(this, LocalService.class));
                showSplash = false;
                // Skipped on the first launch, which also skips the camera pulse. firstLaunch
                // stays false whenever initSplash did not run.
                if (!firstLaunch) {
                    int launchCount = RatePrefs.getLaunchCountByVer(this);
                    // The dialog appears only on the second launch of this version, if the user
                    // agreed to it, it has been shown fewer than three times for this version, and
                    // it has never been shown before.
                    if (launchCount == 2 && RatePrefs.getIsAgreeShowDialog(this)) {
                        LogUtil.logError("rate_", "ShowTimesByVersion:" + RatePrefs.getShowTimesByVersion(this));
                        if (RatePrefs.getShowTimesByVersion(this) < 3) {
                            LogUtil.logError("rate_", "CleanTimes:" + RatePrefs.getCleanTimes(this));
                            LogUtil.logError("rate_", "ShownedRating:" + RatePrefs.isShownedRating(this));
                            if (!RatePrefs.isShownedRating(this)) {
                                RateDialogManager rateDialog = RateDialogManager.build();
                                RatePrefs.setCleanTimes(this, 0);
                                RatePrefs.addShowTimesByVersion(this);
                                RatePrefs.setRatingHasShown(this);
                                rateDialog.showRateDialog(this);
                                // Counts one more launch after showing, which moves the count past
                                // 2 so the check above fails on later entries.
                                RatePrefs.updateLaunchCountByVer(this);
                            }
                        }
                    }
                    startCameraGrowAnimation();
                }
                if (splashRoot != null) {
                    splashRoot.setVisibility(View.GONE);
                }
                try {
                    // Both are checked because serviceBound can be true while the interface is
                    // still null. Any remote failure is caught and printed, and the rest of the
                    // message still runs.
                    if (serviceBound && magicPhotoApi != null) {
                        int lastFilterNotifyDay = magicPhotoApi.getLastFilterNotifyDay();
                        int filterGuideDay = AppUtils2.getTotalDayCount(statPrefs.getLong("first_launch_time", 0));
                        int today = AppUtils2.getTotalDayCount();
                        // Updates the service's last notify day to today unless today is the day
                        // count of first_launch_time, or the service already holds today. A
                        // missing first_launch_time defaults to 0.
                        if (today != filterGuideDay && lastFilterNotifyDay != today) {
                            magicPhotoApi.updateLastFilterNotifyDay(AppUtils2.getTotalDayCount());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // On the first counted launch of a version, the boost setting is pushed to the
                // service. Without the skipped-splash path's early msgStartMain, which is queued
                // before bindService in onCreate, magicPhotoApi is more likely to be set here.
                if (RatePrefs.getLaunchCountByVer(this) <= 1) {
                    if (magicPhotoApi != null) {
                        AppUtils2.updateBoostCharging(this, magicPhotoApi, true);
                    }
                }
                break;

            default:
                break;

        }
        return true;
    }

    public void iniMainItemAd() {
    }

    /**
     * Rebuilds items from scratch in the fixed order the grid decoration and fillRecommendSlots
     * rely on, then hands the list to the adapter.
     */
    public void initData() {
        if (!firstLaunch)
            iniMainItemAd();

        items.clear();
        TypedItem adItem;
        TypedItem dividerItem;
        // Type 20 is the header and 21 the four cells after it. Both are placeholders with no
        // data.
        TypedItem headerItem = new TypedItem(20);
        items.add(headerItem);
        for (int i = 0; i < 4; i++) {
            adItem = new TypedItem(21);
            items.add(adItem);
        }
        dividerItem = new TypedItem(23);
        items.add(dividerItem);
        // Loads cached recommendations now. With three or more, the slots at 6 to 8 get recommend
        // cards directly and no retry is scheduled.
        listRecommends();
        if (recommendList.size() >= 3) {
            for (int i = 0; i < 3; i++) {
                LanguageIndex languageIndex = recommendList.get(i);
                RecommendItem stickerItem = new RecommendItem(
                        24,
                        languageIndex);
                items.add(stickerItem);
            }
        } else {
            // This is the fallback when fewer than three recommendations exist.
            // fillRecommendSlots replaces these cards after 5000 ms.
            for (int titleId : stickerTitleIds) {
                StickerCateBean stickerCateBean = buildStickerCategory(titleId);
                StickerItem stickerItem = new StickerItem(
                        24,
                        stickerCateBean);
                items.add(stickerItem);
            }

            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fillRecommendSlots();
                }
            }, 5000);
        }
        // Plain type 24 card at position 9, which sits beside the third sticker card in the grid.
        PlainItem plainItem = new PlainItem(24);
        items.add(plainItem);

        dividerItem = new TypedItem(23);
        items.add(dividerItem);

        // Two fixed filter cards, crayon and sketch, each pointing at a bundled drawable through
        // getURLForResource.
        FilterCategoryDetail filterCategoryDetail = new FilterCategoryDetail();
        filterCategoryDetail.typeCode = "crayon";
        filterCategoryDetail.enabled = true;
        filterCategoryDetail.hqImg2 = getURLForResource(R.drawable.effect_filter_crayon);
        FilterCategoryDetail crayonDetail = filterCategoryDetail;

        FilterCategoryDetail filterCategoryDetail2 = new FilterCategoryDetail();
        filterCategoryDetail2.typeCode = "sketch";
        filterCategoryDetail2.enabled = true;
        filterCategoryDetail2.hqImg2 = getURLForResource(R.drawable.effect_filter_sketch);
        FilterCategoryDetail inkDetail = filterCategoryDetail2;

        FilterItem filterItem = new FilterItem(25, crayonDetail);
        items.add(filterItem);
        filterItem = new FilterItem(25, inkDetail);
        items.add(filterItem);

        // Final full-width plain item, type 25, at position 13.
        adItem = new PlainItem(25);
        items.add(adItem);

        mainAdapter.setData(items);
        mainAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds recommendList from cached market data for the current in-app language. It does so
     * only when the server and local sticker versions match, and both default to "0". On a
     * mismatch or an empty cache the list is left as it was.
     */
    protected void listRecommends() {
        String key = "market_data_" + AppUtils2.getInAppLanguage(this);
        SharedPreferences stickerDataPref = PreferenceHelper.getLocalStickerDataShared(this);
        String serverVersion = PreferenceHelper.getLocalStatShared(this).getString("server_market_version", "0");
        String currentVersion = PreferenceHelper.getLocalStatShared(this).getString("current_sticker_version", "0");
        if (serverVersion.equals(currentVersion)) {
            String categoryListJson = stickerDataPref.getString(key, "");
            if(!TextUtils.isEmpty(categoryListJson)) {
                // Element 1 of the parsed result is cast to MarketData. The recommended sticker
                // list comes from the same loader after parsing.
                MarketData marketData = (MarketData) this.marketData.getMarketCategory(categoryListJson).get(1);
                List<StickerRecommendBean> stickerRecommendList = this.marketData.getRecommendSticker();
                List<MarketCategory> categoryList = marketData.categories;
                recommendList.clear();
                // subCategoryIndex advances once per category scanned, so it always equals
                // categoryIndex - 1 for the current category.
                MarketSubCategoryInfo subCategoryInfo;
                // category indexes are counted from 1
                for (int i = 0, categoryIndex = 1, subCategoryIndex = 0; i < categoryList.size(); i++, categoryIndex++) {
                    MarketCategory category = categoryList.get(i);
                    // Only the category with either of its two stored display names is searched.
                    if (TextUtils.equals(category.name, "funny stickers") || TextUtils.equals(category.name, "有趣貼紙")) {
                        for (int itemIndex = 0; itemIndex < category.subCategories.size(); itemIndex++) {
                            subCategoryInfo = category.subCategories.get(itemIndex);
                            for (StickerRecommendBean recommendBean : stickerRecommendList) {
                                // A subcategory is added at most once, when any recommended
                                // sticker shares its categoryId. The inner break stops after the
                                // first match.
                                if (subCategoryInfo.categoryId == recommendBean.categoryId) {
                                    recommendList.add(new LanguageIndex(2, subCategoryIndex,
                                            categoryIndex, subCategoryInfo));
                                    break;
                                }
                            }
                            // The three nested breaks stop the search as soon as three entries
                            // exist, so later categories are never visited.
                            if (recommendList.size() >= 3) {
                                break;
                            }
                        }
                        if (recommendList.size() >= 3) {
                            break;
                        }
                    }
                    if (recommendList.size() < 3) {
                        subCategoryIndex++;
                    } else {
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 48 comes back from EffectsActivity, started from the guide in onClick. Code 49
        // restarts the camera pulse. Code 10 is ignored without reaching super.
        switch (requestCode) {
            case 10:
                break;
            case 48:
                iniMainItemAd();
                break;
            case 49:
                startCameraGrowAnimation();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Closing the splash ad goes through the same msgSplashEnd path as
        // the timer.
        switch (v.getId()) {
            case R.id.smart_dialog_close:
                doDialogClose();
                break;
            case R.id.smart_dialog_enable:
                doDialogEnableSmartLock();
                break;
            case R.id.smart_page_close:
                doPageClose();
                break;
            case R.id.smart_page_cancel:
                doPageCancel();
                break;
            case R.id.smart_page_enable:
                doPageEnableSmartLock();
                break;
            // Both guide views hide the guide and open EffectsActivity with from = 130. The result
            // returns under code 48.
            case R.id.view_guide_bg:
            case R.id.view_guide_blank:
                AppUtils2.logEvent(this, "主页-新手引导-至特效");
                guideView.setVisibility(View.GONE);
                Intent intent = new Intent(this, EffectsActivity.class);
                intent.putExtra("from", 130);
                startActivityForResult(intent, 48);
                break;
            case R.id.ly_guide:
                guideView.setVisibility(View.GONE);
                break;
            case R.id.btn_ad_close:
                mainHandler.sendEmptyMessage(msgSplashEnd);
                break;
            case R.id.btn_magic_guide_close:
                if (magicGuideView != null) {
                    magicGuideView.setVisibility(View.GONE);
                }
                Map<String, String> map = new HashMap<>();
                map.put("action", "close");
                FlurryAgent.logEvent("magic_guide", map);
                break;
            case R.id.btn_goto_magic:
                magicGuideShown = true;
                startActivity(new Intent(this, MagicGuideActivity.class));
                Map<String, String> map2 = new HashMap<>();
                map2.put("action", "next");
                FlurryAgent.logEvent("magic_guide", map2);
                break;
            case R.id.rl_camera:
                // The tag tells the adapter's goToFunction which function the view stands for, so
                // the camera button reuses the adapter's navigation.
                v.setTag(R.id.tag_function_to, MainPageAdapter.FunctionType.F_CAMERA);
                if (mainAdapter != null) {
                    mainAdapter.goToFunction(this, v);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Order matters here. statPrefs and mainHandler must exist before initSplash, and bindMainViews
     * creates the adapter that initData fills. assets and marketData must be set before initData
     * reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.lightGray);
        setContentView(R.layout.activity_new_main);
        AppUtils.showRate(NewMainActivity.this);
        statPrefs = PreferenceHelper.getLocalStatShared(this);
        adHelper = new MarketDataLoader(this);
        // An overall launch counter in statPrefs, separate from the per-version count kept by
        // RatePrefs.
        int launchCount = statPrefs.getInt("launchCount", 0);
        statPrefs.edit().putInt("launchCount", (launchCount + 1)).apply();
        serverConfig = CommonUtils.getLocalServerConfiguration(this);
        mainHandler = new Handler(this);
        // A newer APK version resets the per-version launch count used by the rate dialog. This
        // runs before parseIntent counts this launch, so the count includes it.
        if (NetworkUtils.getApkVersion(this) > RatePrefs.getLastApkVer(this)) {
            RatePrefs.updateLastApkVer(this);
            RatePrefs.clearLaunchCountByVer(this);
        }
        parseIntent(getIntent());
        bindMainViews();

        assets = getAssets();
        marketData = new MarketDataLoader(this);
        if (showSplash) {
            // The start time is saved only when the splash is shown, which is the time
            // parseIntent's ten-minute rule reads.
            PreferenceHelper.getLocalVarShared(this).edit().putLong("last_time_start_main_page_millis", System.currentTimeMillis()).apply();
            initSplash();
            // splashRoot is assigned inside initSplash, so it is usable only after that call.
            splashRoot.setVisibility(View.VISIBLE);
            // preloadAd must follow initSplash, because it only acts when nativeAdLoader exists.
            preloadAd();
            initData();
        } else {
            initData();
            if (splashRoot != null) {
                splashRoot.setVisibility(View.GONE);
            }
            // With no splash, the main page is requested immediately. This message is queued
            // before bindService below, so handleMessage may see magicPhotoApi still null on this
            // path.
            mainHandler.sendEmptyMessage(msgStartMain);
        }
        Intent magicServiceIntent = new Intent(this, MagicPhotoService.class);
        // The return value records whether binding was requested, so onDestroy unbinds only in
        // that case.
        serviceBound = bindService(magicServiceIntent, serviceConnection,
                BIND_AUTO_CREATE);

        Date date = new Date();
        // The date is formatted in the default locale as year-month-day with hyphens and stored as
        // the last login day.
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
        String today = dateFormat2.format(date);
        PreferenceHelper.getLocalVarShared(this).edit().putString("TODAY_LOGIN", today).apply();

    }

    @Override
    protected void onDestroy() {
        // Unbinding, clearing the interface and resetting serviceBound happen together, so nothing
        // afterward sees a stale connection.
        if (serviceBound) {
            unbindService(serviceConnection);
            magicPhotoApi = null;
            serviceBound = false;
        }
        if (nativeAdLoader != null) {
            nativeAdLoader.destroy();
        }
        if (mainHandler != null) {
            // Removing every callback and message stops the fillRecommendSlots retries, pending
            // splash timers and the delayed ad retry after destruction.
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (adHolder != null) {
            adHolder.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. During the splash it does nothing, a visible guide is hidden,
        // and otherwise the double-press exit applies.
        boolean consumed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (showSplash) {

                } else if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
                    if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
                        guideView.setVisibility(View.GONE);
                    }
                } else {
                    handleBackPress();
                }
                consumed = true;

                break;
            default:
                consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The flag is reset on each new intent and set only for the notification entry. It records
        // that this open was already logged, so onStart does not log it again.
        super.onNewIntent(intent);
        fromNotification = false;
        if (intent.hasExtra("from") && "open_camera_from_notification6".equals(intent.getStringExtra("from"))) {
            Map<String, String> map = new HashMap<>();
            map.put("pushNotify", "Start writing click");
            String logStr = String.valueOf(AppUtils2.logEvent(this, "v2-通知", map));
            Log.i("NotifyTrace", "点击了晚上9点通知--onNewIntent->" + logStr);
            fromNotification = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dismisses the exit dialog if one is open, so it is not left attached while the activity
        // is in the background.
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        // Cancels the main push notification on every resume.
        super.onResume();
        Notifications.cancelPushMainNotification(this);
        Log.d("ResumeTrace", "onResume");
        // During the splash, a resume only checks whether the splash ad was clicked. Main-page ad
        // work waits until the splash is over.
        if (showSplash) {
            checkAdClicked();
        } else {
            onAdReset();
            // The retry is delayed 800 ms and keeps pendingAd until the adapter accepts it, so a
            // failed attempt is tried again on a later resume.
            if (pendingAd != null && mainAdapter != null && mainHandler != null) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mainAdapter.updateItemAd(pendingAd)) {
                            pendingAd = null;
                        }
                    }
                }, 800);
            }

            showInterstitialAd();
        }
        // Resets EffectsActivity's static entry marker each time this screen comes back.
        EffectsActivity.entryFrom = 0;

        NativeAdManager.getInstance().tryPreLoadAd();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logs a notification open from the launch intent unless onNewIntent already logged one.
        // onNewIntent does not replace the intent returned by getIntent.
        if (!fromNotification && getIntent().hasExtra("from") && "open_camera_from_notification6".equals(getIntent().getStringExtra("from"))) {
            Map<String, String> map = new HashMap<>();
            map.put("pushNotify", "Start writing click");
            String logStr = String.valueOf(AppUtils2.logEvent(this, "v2-通知", map));
            Log.i("NotifyTrace", "点击了晚上9点通知--onStart->" + logStr);
            fromNotification = true;
        }
    }
}
