/*
 * Shows one picture-in-picture frame from the market and lets the user download it or apply it,
 * while filling a native or banner ad slot. onCreate reads the item from the intent, builds the
 * views and then loads an ad, either after a preload delay or at once. The action button either
 * opens an editor or camera screen, or starts a background download whose progress, success and
 * failure come back as messages to handleMessage on the main thread. A successful download is
 * unzipped on a worker and ends in message 105, which checks the files and switches the button to
 * apply or back to download. The flags downloading, downloadSucceeded, downloadFailed and
 * actionClicked carry this state into the button and back-press analytics.
 */
package com.nordefen.photoeditor.gridcollages.market.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.b.a.RoundedCornerTransform;
import com.nordefen.photoeditor.gridcollages.common.ads.NativeAdManager;
import com.nordefen.photoeditor.gridcollages.common.ads2.AdInflater;
import com.nordefen.photoeditor.gridcollages.common.ads2.GuideRule;
import com.nordefen.photoeditor.gridcollages.common.model.FilterCategoryDetail;
import com.nordefen.photoeditor.gridcollages.common.utils.FrameNameMapper;
import com.nordefen.photoeditor.gridcollages.common.utils.analytics.FlurryLogger;
import com.nordefen.photoeditor.gridcollages.common.utils.http.HttpUtils;
import com.nordefen.photoeditor.gridcollages.camera.activity.SimpleCameraActivity;
import com.nordefen.photoeditor.gridcollages.common.activity.AdStyle2Activity;
import com.nordefen.photoeditor.gridcollages.holder.AdHolder;
import com.nordefen.photoeditor.gridcollages.holder.AdHolderHeap;
import com.nordefen.photoeditor.gridcollages.lockshow.util.ChannelUtils;
import com.nordefen.photoeditor.gridcollages.main.activity.NewMainActivity;
import com.nordefen.photoeditor.gridcollages.market.svg.PipConfigLoader;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.util.TaskExecutor;
import com.nordefen.photoeditor.gridcollages.util.Toaster;
import com.nordefen.photoeditor.gridcollages.view.DownloadProgressBar;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.AdView;
import com.fentedex.cfilter.utils.FilePaths;
import com.mopub.mobileads.MoPubView;

import java.io.File;

/**
 * Acts as its own Handler.Callback, so the download thread's messages are handled here on the
 * thread that created the handler in onCreate.
 */
public class EffectPIPDetailActivity extends BaseMarketActivity implements Handler.Callback,
        android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {
    protected ImageView coverImage;
    protected TextView typeNameText;
    protected TextView typeNameSubText;
    protected TextView typeDescText;
    protected Button actionButton;
    /**
     * Read from the intent in onCreate before initViews, which needs its typeCode at once.
     */
    FilterCategoryDetail marketItem;
    private DownloadProgressBar downloadProgressBar;
    private Handler handler;
    /**
     * A compile-time constant, so it can serve as a case label in handleMessage next to the
     * literal codes 101, 102 and 105.
     */
    private final int progressMessageWhat = 100;
    private boolean downloading = false;

    public boolean actionClicked = false;
    /**
     * Set on message 101, before unzipping, so it is true even if the unzip later fails.
     */
    private boolean downloadSucceeded = false;
    /**
     * Set by a failed download (102) or a failed unzip; animateActionButton(false) reads it to
     * choose between showing the download button and showing the progress bar.
     */
    private boolean downloadFailed = false;

    /**
     * Found in findAdViews and faded in on every onResume.
     */
    private View adContainer;

    FrameLayout admobAdLayout;
    LinearLayout fbAdLayout;
    LinearLayout mopubAdLayout;
    FrameLayout baiduAdLayout;

    /**
     * Built lazily by loadCachedAd or requestAd; while it is null, updateItemAd does nothing.
     */
    AdInflater adHelper;

    /**
     * Must run after marketItem and setContentView are set, because it reads typeCode and looks up
     * every view.
     */
    private void initViews() {
        ((ImageView) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.tv_title)).setText(R.string.effect_pip_detail_title);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        typeNameText = (TextView) findViewById(R.id.tv_type_name);
        typeNameSubText = (TextView) findViewById(R.id.tv_type_name2);

        typeDescText = (TextView) findViewById(R.id.tv_type_desc);
        actionButton = (Button) findViewById(R.id.btn_action);
        actionButton.setOnClickListener(this);
        typeNameText.setText(getString(FrameNameMapper.type2Name(marketItem.typeCode)));
        typeNameSubText.setText(getString(FrameNameMapper.type2Name(marketItem.typeCode)));
        downloadProgressBar = (DownloadProgressBar) findViewById(R.id.progress_bar);

        // The cover is loaded as a square of the screen width minus 64dp; for example a 1080px
        // screen at 3x density gives 1080 - 192 = 888, so 888x888 pixels.
        int width = CommonUtils.getScreenWidth(this) - CommonUtils.dpToPx(this, 64);
        if (marketItem != null && marketItem.coverImg != null) {
            Glide.with(this).load(marketItem.coverImg)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .override(width, width)
                    .transform(new RoundedCornerTransform(this, 4))
                    .placeholder(R.drawable.img_main_default_filter)
                    .into(coverImage);
        }
    }

    /**
     * Only the downloaded case hides the progress bar and shows the button; when not downloaded,
     * only the colour and text change and visibility is left alone.
     */
    private void updateActionButton(boolean downloaded) {
        actionButton.setBackgroundColor(getResources().getColor(downloaded ? R.color.download_blue : R.color.main_blue));
        actionButton.setText(downloaded ? R.string.apply_txt : R.string.market_download);
        if (downloaded) {
            downloadProgressBar.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The flags are reset before the download starts so that animateActionButton(false) sees
     * downloadFailed as false and shows the progress bar instead of the download button.
     */
    private void beginDownload() {
        unzipDone = false;
        downloadFailed = false;
        downloading = true;
        downloadPipFile();
        animateActionButton(false);
    }

    /**
     * With down true, the progress bar fades out over 400ms; the button is hidden at start and,
     * when the fade ends, is shown as apply and faded in over another 400ms, so the swap takes
     * about 800ms. With down false, the result depends on downloadFailed.
     */
    private void animateActionButton(boolean down) {
        if (down) {
            final ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(actionButton, "alpha", 0f, 1f);
            fadeInAnimator.setDuration(400);

            ObjectAnimator animator = ObjectAnimator.ofFloat(downloadProgressBar, "alpha", 1f, 0f);
            animator.setDuration(400);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    actionButton.setVisibility(View.INVISIBLE);
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    downloadProgressBar.setVisibility(View.INVISIBLE);
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText(R.string.apply_txt);
                    actionButton.setBackgroundColor(getResources().getColor(R.color.download_blue));
                    fadeInAnimator.start();
                }
            });
            animator.start();
        } else {
            // Reached after a failed unzip on message 105: the user gets the download button back.
            if (downloadFailed) {
                downloadProgressBar.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.market_download);
                actionButton.setBackgroundColor(getResources().getColor(R.color.main_blue));
            } else {
                // Reached right after beginDownload, and also on message 105 when the files fail
                // the check while downloadFailed is still false, which leaves the progress bar
                // showing.
                actionButton.setVisibility(View.GONE);
                downloadProgressBar.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * The network work runs on a new thread that is given the activity's handler; handleMessage
     * expects progress (100), success (101) and failure (102) from it.
     */
    private void downloadPipFile() {
        Thread downloadTread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The frame directory is created first so the zip named after typeCode can be
                // written into it.
                File fileDir = new File(FilePaths.getFilesDirForPipFile(EffectPIPDetailActivity.this));
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                HttpUtils.downloadFile(marketItem.filterFile, marketItem.typeCode + ".zip"
                        , fileDir.getAbsolutePath() + File.separator, handler);
            }
        });
        downloadTread.start();
        // Posts a 1% progress message at once so the bar shows a value before the thread reports
        // any progress.
        Message message = new Message();
        message.what = progressMessageWhat;
        message.arg1 = 1;
        handler.sendMessage(message);
    }

    /**
     * Runs on every resume, so the ad area is shown and faded from alpha 0 to 1 over 500ms each
     * time the screen returns to the front.
     */
    private void fadeInAdLayout() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(adContainer, "alpha", 0f, 1f);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        objectAnimator.setDuration(500);
        objectAnimator.start();
    }

    /**
     * Called for each ad shown through updateItemAd, so the layout switch and its animation can
     * run more than once.
     */
    private void switchToolbarLayout() {
        // On the organic channel the button and progress bar lose their top margin to fit the
        // native ad layout used there.
        if (ChannelUtils.isOrganicChannel()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionButton.getLayoutParams();
            params.topMargin = 0;
            actionButton.setLayoutParams(params);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) downloadProgressBar.getLayoutParams();
            params2.topMargin = 0;
            downloadProgressBar.setLayoutParams(params2);
        }

        // The first text block and divider are replaced by layout_text2, which gets 16dp margins
        // above and below.
        findViewById(R.id.layout_text).setVisibility(View.GONE);
        findViewById(R.id.line).setVisibility(View.GONE);
        final View toolbar2 = findViewById(R.id.layout_text2);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) toolbar2.getLayoutParams();
        layoutParams.topMargin = CommonUtils.dpToPx(this, 16);
        layoutParams.bottomMargin = CommonUtils.dpToPx(this, 16);
        toolbar2.setLayoutParams(layoutParams);
        toolbar2.setVisibility(View.VISIBLE);

        final View toolbar1 = findViewById(R.id.toolbar);
        final View toolbar2_ = findViewById(R.id.toolbar2);

        // playSequentially makes the first toolbar fade out fully in 500ms before the second fades
        // in over 500ms, about 1 second in all.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(toolbar1, "alpha", 1f, 0f);
        animator.setDuration(500);
        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(toolbar2_, "alpha", 0f, 1f);
        animator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                toolbar2_.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animator2.setDuration(500);
        animatorSet.playSequentially(animator, animator2);
        animatorSet.start();

        findViewById(R.id.view1).setVisibility(View.GONE);
        // The second toolbar brings its own back button, so it is wired to the same back handling
        // as the first.
        findViewById(R.id.btn_back2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The organic channel uses the *_native containers and the others the plain ones; updateItemAd
     * fills whichever set is found here, so this must run before any ad is shown.
     */
    private void findAdViews() {
        if (ChannelUtils.isOrganicChannel()) {
            fbAdLayout = (LinearLayout) findViewById(R.id.fb_ad_layout_native);
            admobAdLayout = (FrameLayout) findViewById(R.id.admob_ad_layout_native);
            mopubAdLayout = (LinearLayout) findViewById(R.id.ly_mopub_container_native);
            baiduAdLayout = (FrameLayout) findViewById(R.id.baidu_ad_layout_native);
            adContainer = findViewById(R.id.layout_ad_native);
        } else {
            fbAdLayout = (LinearLayout) findViewById(R.id.fb_ad_layout);
            admobAdLayout = (FrameLayout) findViewById(R.id.admob_ad_layout);
            mopubAdLayout = (LinearLayout) findViewById(R.id.ly_mopub_container);
            baiduAdLayout = (FrameLayout) findViewById(R.id.baidu_ad_layout);
            adContainer = findViewById(R.id.layout_ad);
        }
    }

    /**
     * Reached from the delayed post in onCreate; the helper is built here too, because
     * updateItemAd does nothing while adHelper is null.
     */
    private void loadCachedAd() {
        if (adHelper == null) {
            adHelper = new AdInflater.AdInflaterBuilder()
                    .setContext(this)
                    .setBaseLayoutResId(R.layout.ad_admob_market_detail)
                    .setAdmobLayoutResId(R.layout.ad_admob_market_detail)
                    .setBaiduLayoutResId(R.layout.ad_baidu_native_big)
                    .setFbAdClickController(GuideRule.getMagicGuideResultRule())
                    .build();
        }

        // Only an ad the manager already holds is used; no new request is made on this path.
        if (NativeAdManager.getInstance().hasAvailableAd()) {
            updateItemAd(NativeAdManager.getInstance().retrieveAndLoad());
        }

    }

    /**
     * Kept in a field so onDestroy can pass the same object to removeCallback.
     */
    private NativeAdManager.NativeAdListener adCallback = new NativeAdManager.NativeAdListener() {
        @Override
        public void onAdLoaded(Object ad) {
            // The ad may arrive after the user has left, so the screen is checked before any view
            // is touched.
            if (!EffectPIPDetailActivity.this.isFinishing() && !EffectPIPDetailActivity.this.isDestroyed()) {
                updateItemAd(ad);
            }
        }

        // On error nothing is shown and the ad area stays as it is.
        @Override
        public void onAdError() {
        }
    };

    /**
     * Same helper setup as loadCachedAd, then a fresh load whose result comes back through
     * adCallback.
     */
    private void requestAd() {
        if (adHelper == null) {
            adHelper = new AdInflater.AdInflaterBuilder()
                    .setContext(this)
                    .setBaseLayoutResId(R.layout.ad_admob_market_detail)
                    .setAdmobLayoutResId(R.layout.ad_admob_market_detail)
                    .setBaiduLayoutResId(R.layout.ad_baidu_native_big)
                    .setFbAdClickController(GuideRule.getMagicGuideResultRule())
                    .build();
        }

        NativeAdManager.getInstance().loadAd(adCallback);
    }

    /**
     * Packs the item under the key "market"; onCreate reads it back with getSerializableExtra
     * under the same key.
     */
    public static void start(Context context, FilterCategoryDetail marketItem) {
        Intent intent = new Intent(context, EffectPIPDetailActivity.class);
        intent.putExtra("market", marketItem);
        context.startActivity(intent);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case progressMessageWhat:
                // Any progress message marks the download as running, including the first 1% sent
                // from downloadPipFile.
                downloading = true;
                downloadProgressBar.updateProgress(msg.arg1);
                // The label shows the percent from arg1; for example arg1 = 42 shows the
                // downloading text followed by "(42%)".
                downloadProgressBar.updateProgressText(getString(R.string.market_downloading) + "(" + msg.arg1 + "%)");
                break;

            case 101:
                downloadSucceeded = true;
                if (AppUtils2.isFirstLaunch(this)) {
                    AppUtils2.logEvent(this, "相框详情-下载耗时-成功-first");
                }
                AppUtils2.logEvent(this, "相框详情-下载耗时-成功");
                // Unzipping runs off the main thread; finally posts 105 whether or not it threw,
                // so the button state always gets settled.
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PipConfigLoader.unzipConfigZip(EffectPIPDetailActivity.this, marketItem.typeCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An unzip error is recorded as a failed download, which message 105
                            // then shows as the download button again.
                            downloadFailed = true;
                        } finally {
                            handler.obtainMessage(105).sendToTarget();
                        }
                    }
                });
                break;
            case 102:
                downloading = false;
                downloadFailed = true;

                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.market_download);
                downloadProgressBar.setVisibility(View.GONE);
                Toaster.show(getString(R.string.download_fail), 1);
                // Deletes the partial frame for this typeCode so a later integrity check cannot
                // accept it.
                PipConfigLoader.deleteFrame(this, marketItem.typeCode);
                break;
            case 105:
                downloading = false;
                unzipDone = true;
                // The button state comes from the files on disk, not from the flags: if they pass
                // the check, the apply animation plays, otherwise animateActionButton(false)
                // decides from downloadFailed.
                animateActionButton(FilePaths.isPIPHasDownloadAndVerifyIntegrity(this, marketItem.typeCode));
                break;
        }
        return true;
    }


    @Override
    public void onBackPressed() {
        // Without a button press one leaving event is logged; after a press, the success and
        // failure events are checked separately, and both can be logged when the download worked
        // but the unzip failed.
        if (!actionClicked) {
            // Each analytics event is also logged in a "-first" variant when this is the app's
            // first launch.
            if (AppUtils2.isFirstLaunch(this)) {
                AppUtils2.logEvent(this, "相框详情-无操作返回-first");
            }
            AppUtils2.logEvent(this, "相框详情-无操作返回");
        } else {
            if (downloadSucceeded) {
                if (AppUtils2.isFirstLaunch(this)) {
                    AppUtils2.logEvent(this, "相框详情-下载成功既退出-first");
                }
                AppUtils2.logEvent(this, "相框详情-下载成功既退出");
            }

            if (downloadFailed) {
                if (AppUtils2.isFirstLaunch(this)) {
                    AppUtils2.logEvent(this, "相框详情-下载失败既退出-first");
                }
                AppUtils2.logEvent(this, "相框详情-下载失败既退出");
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_action:
                actionClicked = true;
                // local or already downloaded frame: apply it, otherwise begin download
                if (PipConfigLoader.isLocalFrameName(marketItem.typeCode) || FilePaths.isPIPHasDownloadAndVerifyIntegrity(this, marketItem.typeCode)) {
                    FlurryLogger.logEvent("detail - pip - button","apply");
                    // entryFrom 112 on either screen opens EffectPIPActivity and closes everything
                    // above NewMainActivity. Any other value opens the camera in "pip" mode with
                    // this typeCode.
                    if (112 == EffectsActivity.entryFrom ||
                            112 == MarketPIPActivity.entryFrom) {

                        EffectPIPActivity.start(this, marketItem.typeCode,true, MarketPIPActivity.fromSource);
                        MagicPhotoApplication.activityTracker.finishActivityAboveClassName(NewMainActivity.class);
                        finish();
                    } else {
                        Intent intent = new Intent(this, SimpleCameraActivity.class);
                        intent.putExtra("beauty_type", "pip");
                        intent.putExtra("zipFileName", marketItem.typeCode);
                        startActivity(intent);
                        finish();
                    }
                    // Runs even though finish was just called, because finish does not stop this
                    // method; it opens the ad screen keyed by the AdHolderHeap class name.
                    AdStyle2Activity.start(EffectPIPDetailActivity.this, AdHolderHeap.class.getSimpleName());
                    // Logs the use-after-download event only when the download finished in this
                    // activity, not for frames that were local or downloaded before.
                    if (downloadSucceeded) {
                        if (AppUtils2.isFirstLaunch(this)) {
                            AppUtils2.logEvent(this, "相框详情-下载完既使用-first");
                        }
                        AppUtils2.logEvent(this, "相框详情-下载完既使用");

                    }
                } else {
                    // Shows the progress bar and starts the download; the same button turns into
                    // apply when message 105 confirms the files.
                    beginDownload();
                    FlurryLogger.logEvent("detail - pip - button","down");
                }
                break;
        }
    }

    private boolean unzipDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect_pip_detail);
        marketItem = (FilterCategoryDetail) getIntent().getSerializableExtra("market");
        // Created on the main thread with this activity as callback, before initViews and before
        // any download can post to it.
        handler = new Handler(this);

        initViews();
        // Must come before either ad path, since updateItemAd writes into the layouts found here.
        findAdViews();

        // With preloading on, only a cached ad is used after the manager's delay; otherwise a new
        // ad request is made at once.
        if (NativeAdManager.getInstance().needPreloadAd()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    EffectPIPDetailActivity.this.loadCachedAd();
                }
            }, NativeAdManager.getInstance().preloadDelayTime());
        } else {
            requestAd();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the home-press listener before the handler is cleared and the activity is
        // destroyed.
        unRegisterDialogHomePressListener();
        if (handler != null) {
            // The null token removes all pending messages and callbacks, so no late download or
            // unzip message updates views after destroy.
            handler.removeCallbacksAndMessages(null);
        }

        // Unregisters the listener so the manager stops calling back into this destroyed activity.
        NativeAdManager.getInstance().removeCallback(adCallback);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        fadeInAdLayout();

        // The button is refreshed on every resume from the local-frame name list and the files on
        // disk; an exception from these checks is printed and the button left unchanged.
        try {
            updateActionButton(PipConfigLoader.isLocalFrameName(marketItem.typeCode)
                    || FilePaths.isPIPHasDownloadAndVerifyIntegrity(this, marketItem.typeCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unwraps the holder's ad and returns false when the holder is null or the screen is finishing
     * or destroyed.
     */
    public boolean updateItemAd(AdHolder adHolder) {
        if (adHolder != null && !isFinishing() && !isDestroyed()) {
            return updateItemAd(adHolder.ad);
        }

        return false;
    }

    /**
     * Returns false without touching the layout when adHelper is null. Returns true only for
     * native ads filled through adHelper. Banner views such as MoPubView and AdView are filled but
     * still return false, and the com.facebook.ads.NativeAd ad counts only when isAdLoaded().
     */
    public boolean updateItemAd(Object adObject) {
        if (adHelper == null) {
            return false;
        }

        // Runs before the type checks, so the toolbar switch happens even when the ad type matches
        // no branch or the Facebook native ad is not loaded.
        switchToolbarLayout();
        if (adObject instanceof com.facebook.ads.NativeAd) {
            com.facebook.ads.NativeAd nativeAd = (com.facebook.ads.NativeAd) adObject;
            if (nativeAd.isAdLoaded()) {
                AdInflater.fillAdView(fbAdLayout, adHelper.loadAd(adObject));
                return true;
            }
        } else if (adObject instanceof com.google.android.gms.ads.formats.NativeAppInstallAd) {
            AdInflater.fillAdView(admobAdLayout, adHelper.loadAd(adObject));
            return true;
        } else if (adObject instanceof com.google.android.gms.ads.formats.NativeContentAd) {
            AdInflater.fillAdView(admobAdLayout, adHelper.loadAd(adObject));
            return true;
        } else if (adObject instanceof DuNativeAd) {
            AdInflater.fillBaiduView(baiduAdLayout, adHelper.loadAd(adObject));
            return true;
        } else if (adObject instanceof MoPubView) {
            // Banner views are placed as they are, without going through adHelper.loadAd.
            AdInflater.fillAdView(mopubAdLayout, (View) adObject);
        } else if (adObject instanceof AdView) {
            AdInflater.fillAdView(fbAdLayout, (View) adObject);
        } else if (adObject instanceof com.google.android.gms.ads.AdView) {
            AdInflater.fillAdView(admobAdLayout, (View) adObject);
        }

        return false;
    }
}
