/*
 * Shows one sticker category and lets the user download it and then apply it. The category is
 * either a bundled set of local stickers passed in the launching intent, or an online category
 * that MarketDataLoader fetches. Online sticker files download on a background thread, which
 * reports back through Message objects to handleMessage on the main thread. That handler drives
 * the progress bar, and once every file is on disk the action button switches from download to
 * apply. onCreate must bind the stats service, create the loader and handler, read the extras,
 * size the layout and then build the views, in that order. The same screen also fills one of
 * several native or banner ad containers when an ad becomes available.
 */
package com.nordefen.photoeditor.gridcollages.market.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nordefen.photoeditor.gridcollages.MagicPhotoService2;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.b.a.RoundedCornerTransform;
import com.nordefen.photoeditor.gridcollages.holder.AdHolderHeap;
import com.nordefen.photoeditor.gridcollages.holder.AdHolder;
import com.nordefen.photoeditor.gridcollages.holder.EditUriHeap;
import com.nordefen.photoeditor.gridcollages.util.FileUtils;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.TaskExecutor;
import com.nordefen.photoeditor.gridcollages.util.Shortcuts;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.util.Toaster;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.camera.activity.CameraActivity;
import com.nordefen.photoeditor.gridcollages.common.activity.AdStyle2Activity;
import com.nordefen.photoeditor.gridcollages.common.ads.NativeAdManager;
import com.nordefen.photoeditor.gridcollages.common.ads2.AdInflater;
import com.nordefen.photoeditor.gridcollages.common.ads2.GuideRule;
import com.nordefen.photoeditor.gridcollages.common.ads2.MarketDataLoader;
import com.nordefen.photoeditor.gridcollages.common.model.ThemeGroup;
import com.nordefen.photoeditor.gridcollages.common.model.ThemeItem;
import com.nordefen.photoeditor.gridcollages.common.model.ServerConfiguration;
import com.nordefen.photoeditor.gridcollages.common.model.BaseItem;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.utils.EventLogger;
import com.nordefen.photoeditor.gridcollages.common.utils.http.HttpUtils;
import com.nordefen.photoeditor.gridcollages.common.utils.http.ResultCallback;
import com.nordefen.photoeditor.gridcollages.common.views.MyGridView;
import com.nordefen.photoeditor.gridcollages.lockshow.util.ChannelUtils;
import com.nordefen.photoeditor.gridcollages.main.activity.SplashActivity;
import com.nordefen.photoeditor.gridcollages.main.service.MagicPhotoService;
import com.nordefen.photoeditor.gridcollages.market.adapter.MaterialGridAdapter;
import com.nordefen.photoeditor.gridcollages.market.adapter.StickerGridAdapter;
import com.nordefen.photoeditor.gridcollages.view.DownloadProgressBar;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.AdView;
import com.fentedex.photoedit.sticker.StickerBean;
import com.mopub.mobileads.MoPubView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EffectStickerDetailActivity extends BaseMarketActivity implements Handler.Callback, View.OnClickListener {

    /**
     * What arrives in msg.what decides the handleMessage branch; the two download constants below
     * are the ones downloadStickerFiles posts.
     */
    private static final int MSG_AUTO = 100;

    private static final int MSG_DOWNLOAD_FAILED = 102;

    /**
     * Cover image for local sticker sets; readIntentExtras replaces it when the use_sticker name
     * matches one of the four known sets, otherwise it stays as this default.
     */
    int defaultImageRes = R.drawable.default_effect_photo;

    private final int MSG_DOWNLOAD_PROGRESS = 16;

    private final int MSG_DOWNLOAD_DONE = 17;

    /**
     * Stays empty unless the use_sticker name matches one of the four local sets.
     */
    private String stickerTitle = "";

    private String categoryTag = "market_category_detail";

    private MarketDataLoader materialLoader;

    private MaterialGridAdapter stickerAdapter;

    private StickerGridAdapter localStickerAdapter;

    private BaseItem categoryInfo;
    private ThemeGroup categoryData;
    /**
     * -1 means no online category was given; loadCategory ignores negative ids, and the download
     * folder name includes this value.
     */
    private int categoryId = -1;
    private String stickerName;
    /**
     * Filled in place by refreshItemList; the grid adapter and the download loop both read this
     * same list object.
     */
    private List<ThemeItem> categoryItems = new ArrayList<>();
    private List<StickerBean> localStickers = new ArrayList<>();

    private MyGridView stickerGrid;
    private ImageView coverView;
    private TextView typeNameView;
    private Button actionButton;
    private DownloadProgressBar progressBar;

    private Handler messageHandler;
    private int screenWidth;
    private int coverSize;
    /**
     * Set by MSG_DOWNLOAD_FAILED and cleared at the start of each download; it picks the toast,
     * the timing event name and whether the download button comes back.
     */
    private boolean downloadFailed = false;
    /**
     * Becomes true on the first tap of the action button, so that onBackPressed can log a back
     * press made without any action.
     */
    private boolean userActed = false;

    /**
     * Keeps the daily FROM_SL click counter to one increment per screen, even though both the
     * service callback and readIntentExtras try to update it.
     */
    private boolean clickCounted = false;
    private SharedPreferences statPrefs;
    private ServerConfiguration localServerConfig;
    /**
     * Stays null until the service connection callback delivers the binder, and is cleared again
     * on disconnect and in onDestroy.
     */
    public MagicPhotoService2 remoteStats = null;
    private boolean serviceBound = false;
    /**
     * The binding is made in onCreate. When it connects, a FROM_SL launch that has not been
     * counted yet increments the remote daily counter, capped by stickerDailyMax1 from the local
     * server configuration.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteStats = MagicPhotoService2.Stub.asInterface(service);
            serviceBound = true;
            Log.d("lianglei", "effectSticker connected;" + clickCounted);
            // The click is counted here, since bindService returns before this callback runs. The
            // readIntentExtras attempt only succeeds if remoteStats is already set.
            if (remoteStats != null && !clickCounted && isFrom("FROM_SL")) {
                boolean result = PreferenceHelper.DailyCallLimiter.updateRemote(remoteStats, "daily_sl_sticker_click_count", localServerConfig.stickerDailyMax1);
                clickCounted = true;
                Log.d("lianglei", "effectSticker result 1:" + result);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            remoteStats = null;
        }
    };

    private boolean downloading = false;
    /**
     * Wall-clock start of the current download, used by MSG_DOWNLOAD_DONE to bucket the elapsed
     * time.
     */
    private long downloadStartTime = 0;

    /**
     * A sticker_data_from extra of "local" selects the bundled-sticker mode, which only picks a
     * cover and title. Any other launch reads a BaseItem from cate_info and starts loading that
     * category. It must run after materialLoader is created, because loadCategory uses it.
     */
    private void readIntentExtras(Intent intent) {
        if (getIntent().hasExtra("sticker_data_from") && "local".equals(getIntent().getStringExtra("sticker_data_from"))) {
            String categoryName = getIntent().getStringExtra("use_sticker");
            // The incoming name is compared with string resources. If none of the four matches,
            // the default cover and an empty title are kept.
            if (TextUtils.equals(categoryName, getString(R.string.sticker_emoji))) {
                defaultImageRes = R.drawable.sticker_emoji;
                stickerTitle = getString(R.string.sticker_emoji_name);
            } else if (TextUtils.equals(categoryName, getString(R.string.sticker_animal))) {
                defaultImageRes = R.drawable.sticker_animal;
                stickerTitle = getString(R.string.sticker_animal_name);
            } else if (TextUtils.equals(categoryName, getString(R.string.sticker_cartoon_emoji))) {
                defaultImageRes = R.drawable.sticker_cartoon_emoji;
                stickerTitle = getString(R.string.sticker_cartoon_emoji_name);
            } else if (TextUtils.equals(categoryName, getString(R.string.sticker_cartoon_food))) {
                defaultImageRes = R.drawable.sticker_cartoon_food;
                stickerTitle = getString(R.string.sticker_cartoon_food_name);
            }
        } else {
            categoryInfo = (BaseItem) intent.getSerializableExtra("cate_info");
            if (categoryInfo != null) {
                categoryId = categoryInfo.categoryId;
                stickerName = categoryInfo.categoryName;
                loadCategory(categoryId);
            }
        }
        // A FROM_SL launch also opens the splash screen on top of this one.
        if (isFrom("FROM_SL")) {
            openSplash();
            Log.d("lianglei", "effectSticker; " + (remoteStats != null) + " - " + clickCounted);
            if (remoteStats != null && !clickCounted) {
                boolean result = PreferenceHelper.DailyCallLimiter.updateRemote(remoteStats, "daily_sl_sticker_click_count", localServerConfig.stickerDailyMax1);
                clickCounted = true;
                Log.d("lianglei", "effectSticker result 2:" + result);
            }
        }

    }

    /**
     * Runs after computeLayoutSizes, because the Glide requests size the cover to coverSize. It
     * builds the grid with one of two adapters, depending on the data source.
     */
    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.effect_sticker_detail_title);
        stickerGrid = (MyGridView) findViewById(R.id.gv_list);
        coverView = (ImageView) findViewById(R.id.iv_cover);
        typeNameView = (TextView) findViewById(R.id.tv_type_name);
        actionButton = (Button) findViewById(R.id.btn_action);
        actionButton.setOnClickListener(this);

        if (getIntent().hasExtra("sticker_data_from") && "local".equals(getIntent().getStringExtra("sticker_data_from"))) {
            // Local mode loads the drawable chosen in readIntentExtras, cropped to a coverSize
            // square with 4-unit rounded corners.
            Glide.with(this).load(defaultImageRes).centerCrop().override(coverSize, coverSize).transform(new RoundedCornerTransform(this, 4))
                    .placeholder(R.drawable.img_placeholder_gray_4dp).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(coverView);
            typeNameView.setText(stickerTitle);
        } else {
            if (categoryInfo != null) {
                int defImg = R.drawable.img_main_default_sticker;
                // Online categories 114 to 117 get their own placeholder while the remote cover
                // loads; every other id uses the generic sticker placeholder.
                switch (categoryInfo.categoryId) {
                    case 115:
                        defImg = R.drawable.img_online_sticker3;
                        break;
                    case 116:
                        defImg = R.drawable.img_online_sticker2;
                        break;
                    case 117:
                        defImg = R.drawable.img_online_sticker1;
                        break;
                    case 114:
                        defImg = R.drawable.img_online_sticker4;
                        break;
                }
                Glide.with(this).load(categoryInfo.coverImg).centerCrop().override(coverSize, coverSize).transform(new RoundedCornerTransform(this, 4))
                        .placeholder(defImg).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(coverView);
                typeNameView.setText(categoryInfo.categoryName);
            }
        }
        // Local mode takes the sticker list straight from the sticker_data extra. Online mode
        // shows categoryItems, which is still empty at this point until loadCategory succeeds.
        if (getIntent().hasExtra("sticker_data_from") && "local".equals(getIntent().getStringExtra("sticker_data_from"))) {
            localStickers.clear();
            List<StickerBean> temTabs = getIntent().getParcelableArrayListExtra("sticker_data");
            localStickers.addAll(temTabs);
            localStickerAdapter = new StickerGridAdapter(this, localStickers, screenWidth);
            stickerGrid.setAdapter(localStickerAdapter);
        } else {
            stickerAdapter = new MaterialGridAdapter(this, categoryItems, screenWidth);
            stickerGrid.setAdapter(stickerAdapter);
        }
        // getDimension returns pixels as a float; the cast drops the fraction.
        int margin = (int) getResources().getDimension(R.dimen.effect_sticker_detail_grid_gap);
        stickerGrid.setVerticalSpacing(margin);
        progressBar = (DownloadProgressBar) findViewById(R.id.progress_bar);
    }

    /**
     * Fetches the category's items for a non-negative id. A failure is ignored, so the list stays
     * empty and a later download tap only shows the loading toast.
     */
    private void loadCategory(int categoryId) {
        if (categoryId >= 0) {
            materialLoader.getMaterialCategory(categoryId, 0, categoryTag, new ResultCallback<ThemeGroup>() {

                @Override
                public void onFailure(int code, String msg) {

                }

                @Override
                public void onSuccess(ThemeGroup result) {
                    categoryData = result;
                    refreshItemList();
                }
            });
        }
    }

    /**
     * With true, the button becomes the apply button and replaces the progress bar. With false,
     * only its text and colour change back to download, and visibility is left unchanged.
     */
    private void updateActionButton(boolean complete) {
        actionButton.setBackgroundColor(getResources().getColor(complete ? R.color.download_blue : R.color.main_blue));
        actionButton.setText(complete ? R.string.apply_txt : R.string.market_download);
        if (complete) {
            progressBar.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears and refills categoryItems rather than replacing it, keeping the same list object that
     * was passed to MaterialGridAdapter. The null check covers a result that arrives before
     * initViews creates the adapter.
     */
    private void refreshItemList() {
        categoryItems.clear();
        categoryItems.addAll(categoryData.items);
        if (stickerAdapter != null) {
            stickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * With true, the progress bar fades out over 400 ms, then the button is restyled as apply and
     * fades in over another 400 ms. With false, the button either shows download again after a
     * failure or gives its place to the progress bar while downloading.
     */
    private void showActionState(boolean downloadCompleted) {
        if (downloadCompleted) {
            final ObjectAnimator alphaUpAnim = ObjectAnimator.ofFloat(actionButton, "alpha", 0f, 1f);
            alphaUpAnim.setDuration(400);
            ObjectAnimator alphaHideAnim = ObjectAnimator.ofFloat(progressBar, "alpha", 1f, 0f);
            alphaHideAnim.setDuration(400);
            alphaHideAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    progressBar.setVisibility(View.INVISIBLE);
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText(R.string.apply_txt);
                    actionButton.setBackgroundColor(getResources().getColor(R.color.download_blue));
                    alphaUpAnim.start();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // The button is hidden while the progress bar fades, so it only reappears
                    // through alphaUpAnim.
                    actionButton.setVisibility(View.INVISIBLE);
                    super.onAnimationStart(animation);
                }
            });
            alphaHideAnim.start();
        } else {
            if (downloadFailed) {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.market_download);
                actionButton.setBackgroundColor(getResources().getColor(R.color.main_blue));
            } else {
                actionButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The cover is the screen width minus 64 dp. For example, a 1080 px wide screen at density 3
     * gives 1080 - 192 = 888 px.
     */
    private void computeLayoutSizes() {
        screenWidth = CommonUtils.getScreenWidth(this);
        coverSize = screenWidth - CommonUtils.dpToPx(this, 16 * 4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The steps below are ordered. Each of these must exist before readIntentExtras and
        // initViews use it: the service binding (for click counting), materialLoader, the handler
        // and the layout sizes.
        setContentView(R.layout.activity_effect_sticker_detail);

        statPrefs = PreferenceHelper.getLocalStatShared(this);
        localServerConfig = CommonUtils.getLocalServerConfiguration(this);
        bindService(new Intent(this, MagicPhotoService.class), serviceConnection, BIND_AUTO_CREATE);
        // The flag is set right away rather than waiting for the callback, so onDestroy unbinds
        // even if the connection never completes.
        serviceBound = true;
        materialLoader = new MarketDataLoader(this);
        messageHandler = new Handler(this);
        readIntentExtras(getIntent());
        computeLayoutSizes();
        initViews();
        bindAdViews();

        // A preloaded ad is shown only after NativeAdManager's configured delay, posted on the
        // main looper.
        if (NativeAdManager.getInstance().needPreloadAd()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPreloadedAd();
                }
            }, NativeAdManager.getInstance().preloadDelayTime());
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds the service and clears pending handler messages. This stops late download
        // progress or done messages from touching the views after destroy.
        if (serviceBound) {
            unbindService(serviceConnection);
            remoteStats = null;
            serviceBound = false;
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        unRegisterDialogHomePressListener();
        // Detaches adListener so that a later ad load is not delivered to this finished screen.
        NativeAdManager.getInstance().removeCallback(adListener);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad area fades in again on every resume.
        fadeInAdArea();
        try {
            // The button state is recomputed on each resume, so returning after a finished
            // download shows apply. Local sets always count as complete. Any exception from the
            // completion check is printed, and the resume goes on.
            if (getIntent().hasExtra("sticker_data_from") && "local".equals(getIntent().getStringExtra("sticker_data_from"))) {
                updateActionButton(true);
            } else {
                updateActionButton(MarketDataLoader.isComplete(this, categoryId, categoryInfo.totalNum));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only passes the held ad on while the activity is still alive.
     */
    public boolean updateItemAd(AdHolder adHolder) {
        if (adHolder != null && !isFinishing() &&!isDestroyed()) {
            return updateItemAd(adHolder.ad);
        }
        return false;
    }

    /**
     * Does nothing until an AdInflater exists. Before filling, it always switches to the ad
     * toolbar layout. Native ads return true after filling their container. MoPub, Facebook and
     * AdMob banner views are inserted as they are but still return false, as does any other type.
     */
    public boolean updateItemAd(Object ad) {
        if (nativeAdManager != null) {
            adjustToolbarLayout();
            if (ad instanceof com.facebook.ads.NativeAd && ((com.facebook.ads.NativeAd) ad).isAdLoaded()) {
                AdInflater.fillAdView(fbAdLayout, nativeAdManager.loadAd(ad));
                return true;
            } else if (ad instanceof com.google.android.gms.ads.formats.NativeAppInstallAd) {
                AdInflater.fillAdView(admobAdLayout, nativeAdManager.loadAd(ad));
                return true;
            } else if (ad instanceof com.google.android.gms.ads.formats.NativeContentAd) {
                AdInflater.fillAdView(admobAdLayout, nativeAdManager.loadAd(ad));
                return true;
            } else if (ad instanceof DuNativeAd) {
                AdInflater.fillBaiduView(baiduAdLayout, nativeAdManager.loadAd(ad));
                return true;
            } else if (ad instanceof MoPubView) {
                AdInflater.fillAdView(mopubAdLayout, (View) ad);
            } else if (ad instanceof AdView) {
                AdInflater.fillAdView(fbAdLayout, (View) ad);
            } else if (ad instanceof com.google.android.gms.ads.AdView) {
                AdInflater.fillAdView(admobAdLayout, (View) ad);
            }
        }
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // arg1 is the item number just processed and arg2 the list size. For example, 3 of 12
            // gives (int)(3 * 100 * 1.0f / 12) = 25 percent and the text suffix "(3/12)".
            case MSG_DOWNLOAD_PROGRESS:
                downloading = true;
                int index = msg.arg1;
                int total = msg.arg2;
                if (index <= total) {
                    progressBar.updateProgress((int) (index * 100 * 1.0f / total));
                    StringBuilder downloadText = new StringBuilder();
                    downloadText.append(getString(R.string.market_downloading));
                    downloadText.append("(" + index + "/" + total + ")");
                    progressBar.updateProgressText(downloadText.toString());
                }
                break;
            // Posted 400 ms after the download loop ends. It closes the progress bar, reports a
            // failure if one was flagged, logs the timing and then shows apply or download,
            // depending on whether every file is now present.
            case MSG_DOWNLOAD_DONE:
                progressBar.updateProgress(100);
                progressBar.setVisibility(View.GONE);
                downloading = false;
                if (downloadFailed || categoryInfo == null) {
                    Toaster.show(getString(R.string.download_fail), 1);
                }

                // Downloads of 1000 ms or less are not logged. For example, 4000 ms logs "<=6s",
                // 8000 ms logs "<=10s" and 12000 ms logs ">10s", under a success or failure event
                // name chosen by downloadFailed.
                long costTime = System.currentTimeMillis() - downloadStartTime;
                if (costTime > 1000) {
                    Map<String, String> themeDownloadParam = new HashMap<>();
                    if (costTime <= 6000) {
                        themeDownloadParam.put("runTime", "<=6s");
                    } else if (costTime <= 10000) {
                        themeDownloadParam.put("runTime", "<=10s");
                    } else {
                        themeDownloadParam.put("runTime", ">10s");
                    }
                    AppUtils2.logEvent(EffectStickerDetailActivity.this, "贴纸详情-下载耗时-" + (downloadFailed ? "失败" : "成功"), themeDownloadParam);
                }
                showActionState(MarketDataLoader.isComplete(this, categoryId, categoryInfo.totalNum));
                break;
            case MSG_AUTO:
                int autoTotalLen = msg.arg1;
                if (autoTotalLen <= 100) {
                }
                break;
            case MSG_DOWNLOAD_FAILED:
                // This is the only place in this class that sets the flag. downloadStickerFiles
                // passes messageHandler to HttpUtils.downloadFile, so that call can post here.
                downloadFailed = true;
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (!userActed) {
            AppUtils2.logEvent(this, "贴纸详情-无操作返回");
        }
        if (isTaskRoot()) {
            Intent intent = new Intent(this, Shortcuts.mainActivityClass);
            intent.putExtra("Splash", false);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_action:
                userActed = true;
                // Local sets are always treated as downloaded. An online screen without category
                // info counts as not downloaded.
                boolean downloaded = true;

                if (!getIntent().hasExtra("sticker_data_from") || !"local".equals(getIntent().getStringExtra("sticker_data_from"))) {
                    if (categoryInfo != null) {
                        downloaded = MarketDataLoader.isComplete(this, categoryId, categoryInfo.totalNum);
                    } else {
                        downloaded = false;
                    }
                }
                // Updating the button before the branch below means a category that finished in
                // the background shows apply as soon as it is tapped.
                updateActionButton(downloaded);

                if (downloaded) {
                    openNextScreen();
                    EventLogger.FlurryLogger.logEvent("detail - sticker - button", "apply");
                } else {
                    // An empty list means the category request has not succeeded yet, so the user
                    // is asked to wait instead of starting an empty download.
                    if (categoryItems.size() > 0) {
                        startDownload();
                    } else {
                        Toaster.show(getString(R.string.effect_detail_loading_data_msg), 0);
                    }
                    EventLogger.FlurryLogger.logEvent("detail - sticker - button", "down");
                }
                break;
        }
    }

    /**
     * Branches are checked in this order. Local stickers always go to BeautyActivity. A
     * beautyRecommend caller, or entryFrom 81 or 83, gets the choice back through setResult and
     * this screen closes. cameraRecommend opens CameraActivity. Every other case opens
     * BeautyActivity together with the ad screen.
     */
    private void openNextScreen() {
        // The local branch starts BeautyActivity but does not finish, so this screen stays on the
        // back stack.
        if (getIntent().hasExtra("sticker_data_from") && "local".equals(getIntent().getStringExtra("sticker_data_from"))) {
            Intent intent = new Intent();
            intent.putExtra("ISGETINTO", true);
            intent.putExtra("from", "main_sticker");
            String typeName = getIntent().getStringExtra("use_sticker");
            intent.putExtra("use_sticker", typeName);
            intent.putExtra("use_sticker_id", getIntent().getIntExtra("use_sticker_id", -1));
            intent.putExtra("beauty_type", "sticker");
            intent.setClass(this, BeautyActivity.class);
            startActivity(intent);
        } else if (isFrom("beautyRecommend")) {
            //从美颜推荐面板跳转，要对面板返回数据
            Intent intent = new Intent();
            intent.putExtra("use_sticker", stickerName);
            intent.putExtra("use_sticker_id", categoryId);
            intent.putExtra("beauty_type", "sticker");
            intent.putExtra("showEffectInters", true);

            // The pending edit URI from EditUriHeap is forwarded only when one exists. The same
            // pattern repeats in the branches below.
            Uri uri = EditUriHeap.retrieve();
            if (uri != null) {
                intent.putExtra("beauty_input_uri", uri);
            }

            setResult(RESULT_OK, intent);
            finish();

        } else if(EffectsActivity.entryFrom == 81)
        {
            Intent intent = new Intent();
            intent.putExtra("use_sticker", stickerName);
            intent.putExtra("use_sticker_id", categoryId);
            intent.putExtra("beauty_type", "sticker");
            intent.putExtra("showEffectInters", true);
            Uri uri = EditUriHeap.retrieve();
            if (uri != null) {
                intent.putExtra("beauty_input_uri", uri);
            }
            setResult(RESULT_OK, intent);
            finish();
        } else if (isFrom("cameraRecommend")) {
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra("use_sticker", stickerName);
            intent.putExtra("use_sticker_id", categoryId);
            intent.putExtra("beauty_type", "sticker");
            intent.putExtra("showEffectInters", true);
            startActivity(intent);
            finish();
        } else if (EffectsActivity.entryFrom == 83) {
            Intent intent = new Intent();
            intent.putExtra("use_sticker", stickerName);
            intent.putExtra("use_sticker_id", categoryId);
            intent.putExtra("beauty_type", "sticker");
            intent.putExtra("showEffectInters", true);
            Uri uri = EditUriHeap.retrieve();
            if (uri != null) {
                intent.putExtra("beauty_input_uri", uri);
            }
            setResult(RESULT_OK, intent);
            finish();
        }else {
            Intent intent = new Intent(this, BeautyActivity.class);
            intent.putExtra("use_sticker", stickerName);
            intent.putExtra("use_sticker_id", categoryId);
            intent.putExtra("beauty_type", "sticker");
            intent.putExtra("showEffectInters", true);

            // Forwards the earlier main_sticker entry as ever_from so that BeautyActivity can see
            // it.
            if (isEverFrom("main_sticker")) {
                intent.putExtra("ever_from", "main_sticker");
            }
            Uri uri = EditUriHeap.retrieve();
            if (uri != null) {
                intent.putExtra("beauty_input_uri", uri);
            }
            startActivity(intent);
            AdStyle2Activity.start(this, AdHolderHeap.class.getSimpleName());
            finish();
        }
    }

    /**
     * Resets the failure flag and the timer before the background work starts, and then swaps the
     * button for the progress bar.
     */
    private void startDownload() {
        downloading = true;
        downloadFailed = false;
        downloadStartTime = System.currentTimeMillis();
        downloadStickerFiles();
        showActionState(false);
    }

    /**
     * Runs on TaskExecutor. Each item's file is saved under the sticker files dir in a folder
     * named "sticker_id" plus the category id, so category 115 uses ".../sticker_id115/".
     */
    private void downloadStickerFiles() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                StringBuffer dirPath = new StringBuffer("");
                dirPath.append(FileUtils.getFilesDirForSticker(EffectStickerDetailActivity.this));
                dirPath.append("/").append("sticker_id").append(categoryId).append("/");
                File file = new File(dirPath.toString());
                // mkdirs creates any missing parent folders, so the per-file download never
                // targets a missing directory.
                if (!file.exists()) {
                    file.mkdirs();
                }
                for (int i = 0; i < categoryItems.size(); i++) {
                    // If the user leaves mid-download, the loop stops and no done message is
                    // posted.
                    if (isFinishing()) {
                        return;
                    }
                    String dowmaterioPath = categoryItems.get(i).title;
                    // The file name is the text after the last slash of the item's title, so
                    // "a/b/c.png" becomes "c.png". A title with no slash is used whole.
                    String fileName = dowmaterioPath.substring(dowmaterioPath.lastIndexOf("/") + 1);
                    // skip files that are already on disk
                    if (new File(dirPath + fileName).exists()) {
                        // Files already on disk are skipped without a progress message. If the
                        // first 4 of 10 exist, the first update seen is 5/10.
                        continue;
                    }
                    // The progress message is sent only after the file download call returns, so
                    // the bar counts files that are finished.
                    HttpUtils.downloadFile(dowmaterioPath, fileName, dirPath.toString(), messageHandler);
                    Message message = new Message();
                    message.what = MSG_DOWNLOAD_PROGRESS;
                    message.arg1 = i + 1;
                    message.arg2 = categoryItems.size();
                    messageHandler.sendMessage(message);
                }
                // The 400 ms delay lets the last progress message render before the done handling
                // hides the bar.
                messageHandler.sendEmptyMessageDelayed(MSG_DOWNLOAD_DONE, 400);
            }
        });

    }

    /**
     * These ad containers are chosen by bindAdViews and filled by updateItemAd according to the
     * ad's type.
     */
    LinearLayout fbAdLayout;
    FrameLayout admobAdLayout;
    LinearLayout mopubAdLayout;
    FrameLayout baiduAdLayout;
    /**
     * Created lazily by loadPreloadedAd or requestAd; while it is null, updateItemAd shows
     * nothing.
     */
    AdInflater nativeAdManager;
    private View adNativeLayout;
    /**
     * Delivers asynchronously loaded ads, dropping any that arrive once the screen is finishing or
     * destroyed.
     */
    private NativeAdManager.NativeAdListener adListener = new NativeAdManager.NativeAdListener() {
        @Override
        public void onAdLoaded(Object ad) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            updateItemAd(ad);
        }

        @Override
        public void onAdError() {

        }
    };

    /**
     * Fades the ad area in from transparent over 500 ms, making it visible when the fade starts.
     */
    private void fadeInAdArea() {
        final ObjectAnimator anim = ObjectAnimator.ofFloat(adNativeLayout, "alpha", 0.0f, 1.0f);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                adNativeLayout.setVisibility(View.VISIBLE);
            }
        });
        anim.setDuration(500);
        anim.start();
    }

    /**
     * Rearranges the screen for a shown ad. On organic channels, the top margins of the button and
     * the progress bar are removed. The divider and view1 are hidden, the text block gets 16 dp
     * margins, and toolbar fades out before toolbar2 fades in, 500 ms each. It runs on every
     * updateItemAd call that has an inflater, so the fade can replay.
     */
    private void adjustToolbarLayout() {
        if (ChannelUtils.isOrganicChannel()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionButton.getLayoutParams();
            layoutParams.topMargin = 0;
            actionButton.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams progParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
            progParams.topMargin = 0;
            progressBar.setLayoutParams(progParams);
        }
        findViewById(R.id.line).setVisibility(View.GONE);
        View layoutText = findViewById(R.id.layout_text);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutText.getLayoutParams();
        lp.topMargin = CommonUtils.dpToPx(this, 16);
        lp.bottomMargin = CommonUtils.dpToPx(this, 16);
        layoutText.setLayoutParams(lp);

        final View toolbar = findViewById(R.id.toolbar);
        final View toolbar2 = findViewById(R.id.toolbar2);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator anim = ObjectAnimator.ofFloat(toolbar, "alpha", 1f, 0f);
        anim.setDuration(500);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(toolbar2, "alpha", 0f, 1f);
        anim2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                toolbar2.setVisibility(View.VISIBLE);
            }
        });
        anim2.setDuration(500);
        animatorSet.playSequentially(anim, anim2);
        animatorSet.start();
        findViewById(R.id.view1).setVisibility(View.GONE);
        // toolbar2 has its own back button, which behaves like the system back.
        findViewById(R.id.btn_back2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Organic channels use the "_native" container set; all other channels use the plain layout
     * ids. This has to run before any ad is filled or faded in.
     */
    private void bindAdViews() {
        if (ChannelUtils.isOrganicChannel()) {
            fbAdLayout = (LinearLayout) findViewById(R.id.fb_ad_layout_native);
            admobAdLayout = (FrameLayout) findViewById(R.id.admob_ad_layout_native);
            mopubAdLayout = (LinearLayout) findViewById(R.id.ly_mopub_container_native);
            baiduAdLayout = (FrameLayout) findViewById(R.id.baidu_ad_layout_native);
            adNativeLayout = findViewById(R.id.layout_ad_native);
        } else {
            fbAdLayout = (LinearLayout) findViewById(R.id.fb_ad_layout);
            admobAdLayout = (FrameLayout) findViewById(R.id.admob_ad_layout);
            mopubAdLayout = (LinearLayout) findViewById(R.id.ly_mopub_container);
            baiduAdLayout = (FrameLayout) findViewById(R.id.baidu_ad_layout);
            adNativeLayout = findViewById(R.id.layout_ad);
        }
    }

    /**
     * Builds the inflater on first use and then shows an ad NativeAdManager already holds, if
     * there is one.
     */
    private void loadPreloadedAd() {
        if (nativeAdManager == null) {
            nativeAdManager = new AdInflater
                    .AdInflaterBuilder()
                    .setContext(this)
                    .setBaseLayoutResId(R.layout.ad_admob_market_detail)
                    .setAdmobLayoutResId(R.layout.ad_admob_market_detail)
                    .setBaiduLayoutResId(R.layout.ad_baidu_native_big)
                    .setFbAdClickController(GuideRule.getMagicGuideResultRule())
                    .build();
        }
        if (NativeAdManager.getInstance().hasAvailableAd()) {
            updateItemAd(NativeAdManager.getInstance().retrieveAndLoad());
        }
    }

    /**
     * Builds the inflater if needed and asks NativeAdManager for a fresh ad, which arrives through
     * adListener.
     */
    private void requestAd() {
        if (nativeAdManager == null) {
            nativeAdManager = new AdInflater
                    .AdInflaterBuilder()
                    .setContext(this)
                    .setBaseLayoutResId(R.layout.ad_admob_market_detail)
                    .setAdmobLayoutResId(R.layout.ad_admob_market_detail)
                    .setBaiduLayoutResId(R.layout.ad_baidu_native_big)
                    .setFbAdClickController(GuideRule.getMagicGuideResultRule())
                    .build();
        }
        NativeAdManager.getInstance().loadAd(adListener);
    }


    /**
     * Started on top of this screen for FROM_SL launches.
     */
    private void openSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
    }
}
