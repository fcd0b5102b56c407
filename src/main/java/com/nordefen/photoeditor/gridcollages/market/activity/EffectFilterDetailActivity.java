/*
 * Shows the detail page for one market filter and lets the user download it or apply it. onCreate
 * reads the filter from the intent, loads the cover with Glide and gets the filter title from a
 * local description file or from a remote fetch. Pressing the action button while the filter is
 * missing starts a background download and a chain of handler messages that animates a progress
 * bar, polls for completion and ends in either the Apply state or a timeout. Pressing it once the
 * filter is present opens the camera or beauty editor, or returns a result to the caller. A native
 * ad, if one is available, is inflated into a container chosen by ad type and channel, and the
 * layout switches to its ad mode.
 */
package com.nordefen.photoeditor.gridcollages.market.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.camera.activity.CameraActivity;
import com.nordefen.photoeditor.gridcollages.common.activity.AdStyle2Activity;
import com.nordefen.photoeditor.gridcollages.common.ads.NativeAdManager;
import com.nordefen.photoeditor.gridcollages.common.ads2.AdInflater;
import com.nordefen.photoeditor.gridcollages.common.ads2.GuideRule;
import com.nordefen.photoeditor.gridcollages.common.ads2.MarketDataLoader;
import com.nordefen.photoeditor.gridcollages.common.model.FilterCategoryDetail;
import com.nordefen.photoeditor.gridcollages.common.model.ServerConfiguration;
import com.nordefen.photoeditor.gridcollages.common.utils.FilterMapper;
import com.nordefen.photoeditor.gridcollages.common.utils.EventLogger;
import com.nordefen.photoeditor.gridcollages.common.utils.http.HttpUtils;
import com.nordefen.photoeditor.gridcollages.lockshow.util.ChannelUtils;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.util.FileUtils;
import com.nordefen.photoeditor.gridcollages.util.TaskExecutor;
import com.nordefen.photoeditor.gridcollages.util.Toaster;
import com.nordefen.photoeditor.gridcollages.holder.AdHolder;
import com.nordefen.photoeditor.gridcollages.holder.EditUriHeap;
import com.nordefen.photoeditor.gridcollages.holder.NullFreeAdHeap;
import com.nordefen.photoeditor.gridcollages.b.a.RoundedCornerTransform;
import com.nordefen.photoeditor.gridcollages.view.DownloadProgressBar;
import com.duapps.ad.DuNativeAd;
import com.fentedex.cfilter.data.bean.FilterBean;
import com.fentedex.cfilter.data.desc.FilterBuilder;
import com.fentedex.cfilter.utils.FilePaths;
import com.mopub.mobileads.MoPubView;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements Handler.Callback so that the handler built in onCreate sends every progress and
 * download message to handleMessage on the main thread; implements OnClickListener for the action
 * button only.
 */
public class EffectFilterDetailActivity extends BaseMarketActivity implements Handler
        .Callback, View.OnClickListener {

    /**
     * Filter shown on this page, read from the "data" extra; most methods dereference it without a
     * null check, so the page expects that extra to be present.
     */
    private FilterCategoryDetail filterItem;
    /**
     * Square edge length in pixels for the cover image, set in computeImageSize before initViews
     * passes it to Glide's override.
     */
    private int                  imageSize;

    private ImageView cover;
    private TextView  typeName;
    private TextView  typeName2;
    private Button    actionBtn;

    private ServerConfiguration  serverConfiguration;

    private int fromSource;                 //代表从哪个位置进入详情页

    private DownloadProgressBar progressBar;

    /**
     * handler 消息
     */
    private Handler handler;

    /**
     * Handler message codes. They are handled alongside the literal codes 101 and 102 in
     * handleMessage, so new codes must not collide with those values.
     */
    private final int MSG_DOWNLOAD_COMPLETE = 17;
    private final int MSG_PROGRESS          = 18;
    private final int MSG_CHECK_COMPLETE    = 19;
    private final int MSG_FINISH_PROGRESS   = 20;
    private final int MSG_DOWNLOAD_TIMEOUT  = 21;

    /**
     * The progress bar is driven by counters, not by real byte counts: it climbs to
     * PROGRESS_THRESHOLD on its own, waits there until the filter is complete, then finishes up to
     * MAX_PROGRESS.
     */
    private final int MAX_PROGRESS       = 100;
    private final int PROGRESS_THRESHOLD = 80;
    /**
     * Shared counter for both progress phases; startDownloadTask resets it to 0, and each
     * MSG_PROGRESS or MSG_FINISH_PROGRESS step pre-increments it to produce the next value.
     */
    private int progressTicks = 0;
    /**
     * Wall-clock start of the current download; it is used for the 20 s timeout, the adWaitMillis
     * minimum and the duration buckets in the log events.
     */
    private long downloadStartTime = 0;

    private String categoryKey = "market_category";

    private final int STATUS_SUCCESS = 1;              //表示下载成功
    private final int STATUS_FAILED = 0;               // 表示下载失败
    /**
     * Stays -1 until a download finishes or times out after more than 1 s; onBackPressed logs only
     * the STATUS_SUCCESS and STATUS_FAILED values.
     */
    private int downloadResult = -1;                   // 统计下载是否成功
    private boolean applyClicked = false;              //  应用
    /**
     * Set on any press of the action button; onBackPressed uses it to log a return without any
     * action.
     */
    private boolean actionTaken = false;

    /**
     * Set on timeout or on message 102 and cleared by startDownload; it decides whether
     * updateActionView(false) shows the Download button again or the progress bar.
     */
    private boolean downloadFailed = false;
    private boolean downloading = false;

    /**
     * 容器
     */
    private View layoutAd;

    /**
     * 广告
     */
    LinearLayout fbAdLayout;
    FrameLayout admobAdLayout;
    LinearLayout mopubAdLayout;
    FrameLayout baiduAdLayout;

    AdInflater adManager;

    /**
     * 加载intent差数
     */
    private void loadIntentExtras(Intent intent) {
        // getSerializableExtra gives back a deserialized FilterCategoryDetail, so later changes
        // such as localExists or descriptionBean stay inside this activity.
        filterItem = (FilterCategoryDetail) intent.getSerializableExtra("data");
        // -1 when the caller sent no "from" extra; onClick compares this value with 64 to choose
        // the camera route.
        fromSource = intent.getIntExtra("from", -1);
        Log.d("filter_detail", "detailFrom:" + fromSource);
    }

    /**
     * 加载滤镜的描述文件
     */
    private void loadFilterDesc(FilterCategoryDetail detail) {
        // The description file path is derived from typeCode only, so fetchFilterDesc and this
        // method always check the same file.
        File descFile = new File(FileUtils.getDescFileByTypeCode(this, detail.typeCode));
        Log.d("filter_detail", "descFile: " + (!descFile.exists()) + " - " + descFile.length());
        // Built-in (enabled) filters and filters whose description file is already on disk and
        // non-empty are read locally and the title is set at once; every other case goes to the
        // network.
        if(detail.enabled || (descFile.exists() && descFile.length() > 0)) {              //如果存在，直接刷新
            detail.descriptionBean = FilterBuilder.buildLocalDescBean(detail.typeCode, descFile);
            refreshTitle();
            return;
        }
        fetchFilterDesc(detail.typeCode, detail.descriptionFile);
    }

    /**
     * 如果本地不存在
     * 去拉取
     *
     */
    private void fetchFilterDesc(String typeCode, String url) {
        // The existence and size check is repeated here, so a direct call with a file already
        // present does nothing and refreshTitle is not called.
        File desc = new File(FileUtils.getDescFileByTypeCode(this, typeCode));
        // A fetch happens when no description file exists or the existing one is empty.
        if(!desc.exists() || desc.length() == 0) {
            FilterBuilder.getInstance().getFieldsByType(typeCode, url, new FilterBuilder.OnFilterBuildListener() {
                @Override
                public void buildFailed(String s) {
                }

                @Override
                public void buildFinished(FilterBean filterBean, JSONObject j,
                        String fileName) {                  //保存文件

                    // The JSON is written to disk only when it is non-empty, so an empty response
                    // leaves no zero-length file and the next visit fetches again.
                    if (j != null && j.length() > 0) {
                        String content = j.toString();
                        FileUtils.writeTxtFile(content,
                                FileUtils.getFilesDirForFilterDescription(EffectFilterDetailActivity.this), fileName);

                    }
                    // Runs asynchronously after the fetch; refreshTitle only shows the server name
                    // once descriptionBean has been set here.
                    filterItem.descriptionBean = filterBean;
                    /*
                     * update  title
                     */
                    refreshTitle();
                }
            });
        }
    }

    /**
     * 初始化view
     */
    private void initViews() {
        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              onBackPressed();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.effect_filter_detail_title);

       cover = (ImageView) findViewById(R.id.iv_cover);
       typeName = (TextView) findViewById(R.id.tv_type_name);
       typeName2 = (TextView) findViewById(R.id.tv_type_name2);
       actionBtn = (Button) findViewById(R.id.btn_action);
       actionBtn.setOnClickListener(this);

        if (filterItem != null) {
            // A different placeholder drawable is used for the "blackcat.filter" type code only.
            int placeHolder = "blackcat.filter".equals(filterItem.typeCode) ? R.drawable.img_online_filter1 : R.drawable.img_main_default_filter;
            // Loads hqImg2 centre-cropped to imageSize x imageSize with 4-unit rounded corners;
            // computeImageSize must run before this, because otherwise override receives 0.
            Glide.with(this).load(filterItem.hqImg2)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop().override(imageSize, imageSize)
                    .transform(new RoundedCornerTransform(this, 4))
                    .placeholder(placeHolder).into(cover);
        }

        // Called outside the null check above, so a missing filterItem throws here.
        loadFilterDesc(filterItem);

        // progressBar is assigned after loadFilterDesc; nothing in loadFilterDesc touches it, but
        // anything added there that uses the bar would see null.
        progressBar = (DownloadProgressBar) findViewById(R.id.progress_bar);
    }

    /**
     * 更新按钮的状态，根据是否已经下载
     * @param isDownloaded 是否已经下载
     */
    private void updateButtonState(boolean isDownloaded) {
       // Downloaded filters get the download_blue colour and the Apply text; other filters get
       // main_blue and the Download text.
       actionBtn.setBackgroundColor(getResources().getColor(isDownloaded ? R.color.download_blue : R.color.main_blue));
       actionBtn.setText(isDownloaded ? R.string.apply_txt : R.string.market_download);

        // Visibility changes only for the downloaded case; with false the bar and the button keep
        // their current visibility, so a download still running keeps showing its progress.
        if(isDownloaded) {
            progressBar.setVisibility(View.GONE);
            actionBtn.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 刷新滤镜的title
     */
    private void refreshTitle() {
        try {
            // Starts from the bundled string resource mapped from typeCode, which is also the
            // fallback when the description has no name for the current app language.
            String title = getString(FilterMapper.FilterType2Name(filterItem.typeCode));// 默认获取text
            if(!filterItem.enabled) {                                       // 服务器上拉取的
                // For filters loaded from the server, descriptionBean may still be null while the
                // fetch runs; the resulting exception is caught below and both labels keep their
                // old text.
                String found = filterItem.descriptionBean.names.get(AppUtils2.getInAppLanguage(this));
                if (found != null) {
                    title = found;
                }
            }
            // Both title views get the same text because one of two layouts is shown;
            // adjustLayoutForChannel switches to the second one.
            typeName.setText(title);
            typeName2.setText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新动作state
     */
    private void updateActionView(boolean enable) {
        // true means the filter is ready. The progress bar fades out over 400 ms, and only when
        // that fade ends does the button turn into Apply and fade in over another 400 ms.
        if(enable) {
            final ObjectAnimator alpha = ObjectAnimator.ofFloat(actionBtn, "alpha", 0.0f, 1.0f);
            alpha.setDuration(400);
            ObjectAnimator objAnimator = ObjectAnimator.ofFloat(progressBar, "alpha", 1.0f, 0.0f);
            objAnimator.setDuration(400);
            objAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    progressBar.setVisibility(View.INVISIBLE);
                    // set apply button state to visible
                    actionBtn.setVisibility(View.VISIBLE);
                    actionBtn.setText(R.string.apply_txt);
                    actionBtn.setBackgroundColor(getResources().getColor(R.color.download_blue));
                    alpha.start();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // set apply button state to invisible
                    actionBtn.setVisibility(View.INVISIBLE);
                    super.onAnimationStart(animation);
                }
            });
            objAnimator.start();
        } else {
            /*
             * 如果是失败的
             */
            if(downloadFailed){
                actionBtn.setVisibility(View.VISIBLE);
                actionBtn.setText(R.string.market_download);
                actionBtn.setBackgroundColor(getResources().getColor(R.color.main_blue));
            } else {
                actionBtn.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 计算图片的大小
     */
    private void computeImageSize() {
        // Screen width minus 64 dp of horizontal space; for example, if getScreenWidth returns
        // 1080 and dpToPx returns 192, imageSize is 888.
        imageSize = CommonUtils.getScreenWidth(this) - CommonUtils.dpToPx(this, 64);
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        // Cleared before the download so that updateActionView(false) below shows the progress bar
        // and not the Download button.
        downloadFailed = false;
        if(downloading) {
        }
        AppUtils2.logEvent(this, "滤镜详情-下载");
        downloading = true;
        // Must come before updateActionView, because the task sets up the progress message chain
        // that the visible bar then shows.
        startDownloadTask();
        updateActionView(false);
    }

    private void startDownloadTask() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 存储
                File dir = new File(FilePaths.getFilesDirForFilterFile(EffectFilterDetailActivity.this));
                if(!dir.exists()) {
                    dir.mkdirs();
                }
                // Downloads into "<typeCode>.temp" inside the filter directory and passes the
                // activity's handler; the case for 101 in handleMessage later renames that temp
                // file to the plain type code.
                HttpUtils.downloadFile(filterItem.filterFile, filterItem.typeCode+".temp", dir.getAbsolutePath() + File.separator, handler);
            }
        });
        // Starts the progress chain at 1 with progressTicks at 0, so the first pre-increment gives
        // 1 again: the bar shows 1, 1, 2, 3 and so on, one step every 30 ms.
        Message msg = new Message();
        msg.what = MSG_PROGRESS;
        msg.arg1 = 1;
        progressTicks = 0;
        handler.sendMessage(msg);

        // start timer
        downloadStartTime = System.currentTimeMillis();
    }

    /**
     * 淡入layout
     */
    private void fadeInAdLayout() {
        // Runs on every onResume; the container becomes visible when the animation starts and then
        // fades from 0 to 1 over 500 ms.
        final ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(layoutAd, "alpha", 0, 1.f);
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                layoutAd.setVisibility(View.VISIBLE);
            }
        });
        alphaAnim.setDuration(500);
        alphaAnim.start();
    }

    /**
     * 调整layout
     */
    private void adjustLayoutForChannel() {
        // On the organic channel the top margins of the button and the progress bar are set to 0
        // so that they sit directly under the ad container used on that channel.
        if(ChannelUtils.isOrganicChannel()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionBtn.getLayoutParams();
            params.topMargin = 0;
            actionBtn.setLayoutParams(params);
            params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
            params.topMargin = 0;
            progressBar.setLayoutParams(params);
        }

        // Hides the first title block and shows layout_text2 (the typeName2 view), with 16 dp
        // margins above and below it.
        View iconText = findViewById(R.id.layout_text);
        iconText.setVisibility(View.GONE);
        View divideLine = findViewById(R.id.line);
        divideLine.setVisibility(View.GONE);

        final View sideText = findViewById(R.id.layout_text2);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sideText.getLayoutParams();
        params.topMargin = CommonUtils.dpToPx(this, 16);
        params.bottomMargin = CommonUtils.dpToPx(this, 16);
        sideText.setLayoutParams(params);
        sideText.setVisibility(View.VISIBLE);

        final View originToolbar = findViewById(R.id.toolbar);
        final View newToolbar = findViewById(R.id.toolbar2);

        // playSequentially first fades the original toolbar out over 500 ms, then fades toolbar2
        // in over 500 ms; toolbar2 is made visible only when its fade starts.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(originToolbar, "alpha", 1, 0);
        alphaAnim.setDuration(500);
        ObjectAnimator alphaAnim2 = ObjectAnimator.ofFloat(newToolbar, "alpha", 0, 1);
        alphaAnim2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                newToolbar.setVisibility(View.VISIBLE);
            }
        });
        alphaAnim2.setDuration(500);

        animatorSet.playSequentially(alphaAnim, alphaAnim2);
        animatorSet.start();

        findViewById(R.id.view1).setVisibility(View.GONE);
        // The second toolbar has its own back button, wired the same way as btn_back so that the
        // logging in onBackPressed still runs.
        findViewById(R.id.btn_back2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    /**
     * 绑定底部容器
     */
    private void bindAdViews() {
        // The ad container views depend on the channel and must match the layout chosen in
        // adjustLayoutForChannel; updateItemAd fills the views bound here.
        if(ChannelUtils.isOrganicChannel()) {
            fbAdLayout = (LinearLayout) findViewById(R.id.fb_ad_layout_native);
            admobAdLayout = (FrameLayout) findViewById(R.id.admob_ad_layout_native);
            mopubAdLayout = (LinearLayout) findViewById(R.id.ly_mopub_container_native);
            baiduAdLayout = (FrameLayout) findViewById(R.id.baidu_ad_layout_native);
            layoutAd = findViewById(R.id.layout_ad_native);
        } else {
            fbAdLayout = (LinearLayout) findViewById(R.id.fb_ad_layout);
            admobAdLayout = (FrameLayout) findViewById(R.id.admob_ad_layout);
            mopubAdLayout = (LinearLayout) findViewById(R.id.ly_mopub_container);
            baiduAdLayout = (FrameLayout) findViewById(R.id.baidu_ad_layout);
            layoutAd = findViewById(R.id.layout_ad);
        }
    }

    /**
     * 预加载广告
     */
    private void preloadAd() {
        // The AdInflater is created on first use here or in loadAd3; updateItemAd does nothing
        // while it is still null.
        if (adManager == null) {
            adManager = new AdInflater.AdInflaterBuilder()
                    .setContext(this)
                    .setBaseLayoutResId(R.layout.ad_admob_market_detail)
                    .setAdmobLayoutResId(R.layout.ad_admob_market_detail)
                    .setBaiduLayoutResId(R.layout.ad_baidu_native_big)
                    .setFbAdClickController(GuideRule.getMagicGuideResultRule())
                    .build();
        }
        // Shows an ad only if the shared NativeAdManager already has one cached; otherwise nothing
        // is shown and no load is requested here.
        if(NativeAdManager.getInstance().hasAvailableAd()) {
            updateItemAd(NativeAdManager.getInstance().retrieveAndLoad());
        }
    }


    private NativeAdManager.NativeAdListener adLoadListener = new NativeAdManager.NativeAdListener() {
        @Override
        public void onAdLoaded(Object ad) {
            // The callback may arrive after the activity has closed; without this check views
            // would be inflated into a finishing or destroyed activity.
            if(!isFinishing() && !isDestroyed()) {
                updateItemAd(ad);
            }
        }

        @Override
        public void onAdError() {

        }
    };

    /**
     * Builds the inflater with the same settings as preloadAd and then asks the manager for a new
     * ad, which is delivered to adLoadListener.
     */
    private void loadAd3() {
        if (adManager == null) {
            adManager = new AdInflater.AdInflaterBuilder()
                    .setContext(this)
                    .setBaseLayoutResId(R.layout.ad_admob_market_detail)
                    .setAdmobLayoutResId(R.layout.ad_admob_market_detail)
                    .setBaiduLayoutResId(R.layout.ad_baidu_native_big)
                    .setFbAdClickController(GuideRule.getMagicGuideResultRule())
                    .build();
        }
        NativeAdManager.getInstance().loadAd(adLoadListener);
    }

    @Override
    public boolean handleMessage(Message msg) {                                 // 处理消息
        switch (msg.what) {
            case MSG_PROGRESS:
                // Phase one of the progress: below 80, the next value follows 30 ms later; at
                // exactly 80 (progressTicks is then 80) polling starts, and values above 80 stop
                // this chain.
                int progress = msg.arg1;
                Message nextMessage = new Message();
                progressBar.updateProgressText(getString(R.string.market_downloading));
                progressBar.updateProgress(progress);
                // start check
                if (progress < PROGRESS_THRESHOLD) {
                    nextMessage.what = MSG_PROGRESS;
                    nextMessage.arg1 = ++progressTicks;
                    handler.sendMessageDelayed(nextMessage, 30);
                } else if (progress == PROGRESS_THRESHOLD) {
                    handler.sendEmptyMessage(MSG_CHECK_COMPLETE);
                }

                break;
            case MSG_CHECK_COMPLETE:
                // Timeout is measured from downloadStartTime: more than 20 000 ms since the start
                // ends the download as failed; otherwise the filter is checked once per second.
                if (System.currentTimeMillis() - downloadStartTime > 20 * 1000) {
                    handler.sendEmptyMessage(MSG_DOWNLOAD_TIMEOUT);
                } else {
                    boolean complete = MarketDataLoader.isFilterComplete(this, filterItem.typeCode);
                    if (complete) {
                        Message msg1 = new Message();
                        msg1.what = MSG_FINISH_PROGRESS;
                        // Phase two starts from the current counter (80), so the bar continues 80,
                        // 81, … with no jump.
                        msg1.arg1 = progressTicks;
                        handler.sendMessage(msg1);
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_CHECK_COMPLETE, 1000);
                    }
                }

                break;
            case MSG_FINISH_PROGRESS:
                // Each step is 20 ms until 100; 80 to 100 therefore takes about 400 ms after
                // completion is found.
                int progress2 = msg.arg1;
                progressBar.updateProgress(progress2);
                //  start update
                if (progress2 < MAX_PROGRESS) {
                    Message nextMessage2 = new Message();
                    nextMessage2.what = MSG_FINISH_PROGRESS;
                    nextMessage2.arg1 = ++progressTicks;
                    handler.sendMessageDelayed(nextMessage2, 20);
                } else {
                    // At 100 the chain keeps re-posting 100 every 20 ms until at least
                    // adWaitMillis has passed since the start, so the page is kept on screen for
                    // that minimum even on fast downloads.
                    if (System.currentTimeMillis() - downloadStartTime >= serverConfiguration.adWaitMillis) {
                        handler.sendEmptyMessage(MSG_DOWNLOAD_COMPLETE);
                    } else {
                        Message nextMessage2 = new Message();
                        nextMessage2.what = MSG_FINISH_PROGRESS;
                        nextMessage2.arg1 = MAX_PROGRESS;
                        handler.sendMessageDelayed(nextMessage2, 20);
                    }
                }

                break;
            case MSG_DOWNLOAD_COMPLETE:
                downloading = false;
                // Completion is checked again here, so updateActionView(true) runs only if the
                // filter really is complete at this point.
                updateActionView(MarketDataLoader.isFilterComplete(this, filterItem.typeCode));
                long duration = System.currentTimeMillis() - downloadStartTime;
                // Only downloads over 1 s are logged and bucketed; for example 8 000 ms goes to
                // "<=10s" and 12 000 ms to ">10s". Faster downloads leave downloadResult at -1.
                if (duration > 1000) {                                                  // 下载时长大于1s
                    HashMap<String, String> params = new HashMap<>();
                    if (duration <= 6 * 1000) {
                        params.put("runTime", "<=6s");
                    } else if (duration <= 10 * 1000) {
                        params.put("runTime", "<=10s");
                    } else {
                        params.put("runTime", ">10s");
                    }
                    AppUtils2.logEvent(this, "滤镜详情-下载耗时-成功", params);                  //  下载耗时
                    downloadResult = STATUS_SUCCESS;                                    //  下载成功
                }
                break;
            case MSG_DOWNLOAD_TIMEOUT:
                downloading = false;
                // The bar is reset to 0 and downloadFailed is set before updateActionView(false)
                // so that the Download button comes back, not the bar.
                progressBar.updateProgress(0);
                downloadFailed = true;
                updateActionView(false);
                progressBar.setVisibility(View.GONE);
                long duration2 = System.currentTimeMillis() - downloadStartTime;
                if (duration2 > 1000) {
                    HashMap<String, String> params = new HashMap<>();
                    if (duration2 <= 6 * 1000) {
                        params.put("runTime", "<=6s");
                    } else if (duration2 <= 10 * 1000) {
                        params.put("runTime", "<=10s");
                    } else {
                        params.put("runTime", ">10s");
                    }
                    AppUtils2.logEvent(this, "滤镜详情-下载耗时-失败", params);                  // 统计下载耗时
                    downloadResult = STATUS_FAILED;
                }
                break;

            case 101:                   //重命名文件
                // Moves the finished "<typeCode>.temp" file to its final name in the same
                // directory; localExists then lets the action button apply the filter without a
                // new download.
                File tempFile = new File(FilePaths.getFilesDirForFilterFile(this) + File.separator + filterItem.typeCode + ".temp");
                tempFile.renameTo(new File(FilePaths.getFilesDirForFilterFile(this)  + File.separator + filterItem.typeCode));
                filterItem.localExists = true;
                   /*
                     刷新title
                     */
                refreshTitle();
                break;
            case 102:
                // Shows the Download button and a toast, then passes to MSG_DOWNLOAD_TIMEOUT for
                // the shared failure handling and the duration log.
                downloadFailed = true;
                actionBtn.setVisibility(View.VISIBLE);
                actionBtn.setText(R.string.market_download);
                progressBar.setVisibility(View.GONE);
                Toaster.show(this.getString(R.string.download_fail), Toast.LENGTH_LONG);
                handler.sendEmptyMessage(MSG_DOWNLOAD_TIMEOUT);
                break;
        }
        // Returning true marks every message as handled, including unknown codes.
        return true;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, but the analytics below still run because the
        // method continues.
        super.onBackPressed();
        if(!actionTaken){
            AppUtils2.logEvent(this, "滤镜详情-无操作返回");
        }
        if(!applyClicked){
            // Download outcomes are logged only when the user leaves without pressing Apply.
            if(downloadResult == STATUS_SUCCESS){
                AppUtils2.logEvent(this, "滤镜详情-下载成功既退出");
            } else if(downloadResult == STATUS_FAILED){
                AppUtils2.logEvent(this, "滤镜详情-下载失败既退出");
            }
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        switch (id) {
         case R.id.btn_action:
             actionTaken = true;
             // The filter counts as present if it is built in (enabled) or was downloaded on this
             // page (localExists); isFilterComplete is not checked here.
             if(filterItem.localExists || filterItem.enabled) {                 //是否已经存在

                updateButtonState(true);                                                 // 更新state
                applyClicked = true;

                 // Three exits: from source 64 the camera opens; otherwise, when
                 // EffectsActivity.entryFrom is 65, the result goes back to the caller; else the
                 // beauty editor opens with an interstitial.
                 if(fromSource == 64){
                     Intent intent = new Intent(this, CameraActivity.class);
                     // Built-in filters drop the ".filter" suffix, for example "blackcat.filter"
                     // becomes "blackcat"; downloaded filters pass typeCode unchanged as the file
                     // name.
                     intent.putExtra("apply_type", filterItem.enabled ? filterItem.typeCode.replace
                             (".filter", "") : filterItem.typeCode);
                     intent.putExtra("beauty_type", "filter");        // 滤镜
                     startActivity(intent);
                     finish();
                 } else if (EffectsActivity.entryFrom == 65) {
                     Intent intent = new Intent();
                     intent.putExtra("beauty_type", "filter");        // 滤镜
                     intent.putExtra("apply_type", filterItem.enabled ? filterItem.typeCode.replace(".filter", "") : filterItem.typeCode);   // filter file name
                     intent.putExtra("beauty_type", "filter");        // 滤镜
                     intent.putExtra("showEffectInters", true);          // show ad
                     // The input image Uri is taken from EditUriHeap and added only when one is
                     // present; without it the receiver gets no "beauty_input_uri".
                     Uri uri = EditUriHeap.retrieve();                          // retrieve from heap
                     if(uri != null){
                         intent.putExtra("beauty_input_uri", uri);         // 原图的uri
                     }
                     setResult(Activity.RESULT_OK, intent);
                     finish();
                 } else {
                     Intent intent = new Intent(this, BeautyActivity.class);
                     intent.putExtra("beauty_type", "filter");                // 滤镜
                     intent.putExtra("apply_type",
                             filterItem.enabled ? filterItem.typeCode.replace(".filter", "") :
                                     filterItem.typeCode);                              // filter file name
                     intent.putExtra("beauty_type", "filter");                // 滤镜
                     intent.putExtra("showEffectInters", true);          // show ad
                     if(isEverFrom("main_filter")){        // 从main_filter来的
                         intent.putExtra("ever_from", "main_filter");    // 从main_filter来的
                     }
                     Uri uri = EditUriHeap.retrieve();                          // retrieve from heap
                     if(uri != null){
                         intent.putExtra("beauty_input_uri", uri);         // 原图的uri
                     }
                     startActivity(intent);
                     // 显示插屏
                     AdStyle2Activity.start(this, NullFreeAdHeap.class
                             .getSimpleName());
                     finish();
                 }

                 EventLogger.logEvent("detail - filter - button", "apply");                // 应用

                 /**
                  * 开始下载
                  */
             } else {
                 // Downloading does not set applyClicked, so leaving after the download still logs
                 // its outcome in onBackPressed.
                 startDownload();
                 EventLogger.logEvent("detail - filter - button", "down");                 // 下载
             }
             break;
         default:
             break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_effect_filter_detail);
        // Loaded before any download can start; handleMessage reads adWaitMillis from it.
        serverConfiguration = CommonUtils.getLocalServerConfiguration(this);    // 广告配置
        // The handler must exist before initViews or any click, because startDownloadTask posts to
        // it right away.
        handler = new Handler(this);                                            // 消息

        loadIntentExtras(getIntent());

        // 计算image的宽高
        computeImageSize();

        // 初始化view
        initViews();

        // bind广告框
        bindAdViews();

        // The delayed preload uses a separate main-looper Handler, so
        // handler.removeCallbacksAndMessages in onDestroy does not cancel it; preloadAd has no
        // finishing check of its own.
        if(NativeAdManager.getInstance().needPreloadAd()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    preloadAd();
                }
            }, NativeAdManager.getInstance().preloadDelayTime());
        }

    }

    @Override
    protected void onDestroy() {
        unRegisterDialogHomePressListener();

        if(handler != null){
            // Removes all pending progress, polling and finish messages so the self-posting chains
            // stop once the activity is gone.
            handler.removeCallbacksAndMessages(null);
        }

        // Unregisters the listener from the singleton manager so that no later ad load calls back
        // into this activity.
        NativeAdManager.getInstance().removeCallback(adLoadListener);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The ad container fades in on every resume, whether or not an ad has been filled.
        fadeInAdLayout();

        try {
            // A filter completed in the background or a built-in filter gets the Apply state on
            // return; any exception, such as a null filterItem, is caught and leaves the button
            // unchanged.
            updateButtonState(MarketDataLoader.isFilterComplete(this, filterItem.typeCode) || filterItem.enabled);             // 更新state
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean updateItemAd(AdHolder holder) {
        // Unwraps the holder only while the activity is alive; a null holder or a closing activity
        // gives false.
        if(holder != null && !isFinishing() && !isDestroyed()) {
            return updateItemAd(holder.ad);
        }
        return false;
    }

    public boolean updateItemAd(Object ad) {
        if(adManager != null) {
            // The layout switches to the ad layout before the type is checked, so even an ad type
            // not listed below changes the page.
            adjustLayoutForChannel();
            // Facebook NativeAds are inflated only when isAdLoaded() returns true.
            if(ad instanceof com.facebook.ads.NativeAd && ((com.facebook.ads.NativeAd)ad).isAdLoaded()){
                View view = adManager.loadAd(ad);
                AdInflater.fillAdView(fbAdLayout, view);
                return true;
            } else if (ad instanceof com.google.android.gms.ads.formats.NativeAppInstallAd) {
                View view = adManager.loadAd(ad);
                AdInflater.fillAdView(admobAdLayout, view);
                return true;
            } else if (ad instanceof com.google.android.gms.ads.formats.NativeContentAd) {
                View view = adManager.loadAd(ad);
                AdInflater.fillAdView(admobAdLayout, view);
                return true;
            }else if(ad instanceof DuNativeAd) {
                View view = adManager.loadAd(ad);
                AdInflater.fillBaiduView(baiduAdLayout, view);
                return true;
            } else {
                // View-based ads are attached as they are, without the inflater; these branches
                // and unknown types return false even after filling.
                if (ad instanceof MoPubView) {
                    AdInflater.fillAdView(mopubAdLayout, (View) ad);
                } else if (ad instanceof com.facebook.ads.AdView) {
                    AdInflater.fillAdView(fbAdLayout, (View) ad);
                } else if (ad instanceof com.google.android.gms.ads.AdView) {
                    AdInflater.fillAdView(admobAdLayout, (View) ad);
                }
            }
        }
        return false;
    }
}
