/*
 * Shows a detail screen for one art effect style taken from the launching intent. The screen has a
 * cover image, a name label and a single action button. The button either starts a download driven
 * by handler messages or applies the style by opening the camera. The download advances a progress
 * bar one step per 60 ms and, on completion, records the style through AppUtils2 and switches the
 * button to its apply state. In parallel a native ad is requested from NativeAdManager; when one
 * arrives, the toolbar layout is switched and the ad view is placed in a container chosen by its
 * runtime type.
 */
package com.nordefen.photoeditor.gridcollages.market.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.b.a.RoundedCornerTransform;
import com.nordefen.photoeditor.gridcollages.camera.activity.SimpleCameraActivity;
import com.nordefen.photoeditor.gridcollages.common.ads.NativeAdManager;
import com.nordefen.photoeditor.gridcollages.common.ads2.AdInflater;
import com.nordefen.photoeditor.gridcollages.common.ads2.GuideRule;
import com.nordefen.photoeditor.gridcollages.common.activity.AdStyle2Activity;
import com.nordefen.photoeditor.gridcollages.common.utils.analytics.FlurryLogger;
import com.nordefen.photoeditor.gridcollages.holder.AdHolder;
import com.nordefen.photoeditor.gridcollages.holder.AdHolderHeap;
import com.nordefen.photoeditor.gridcollages.lockshow.util.ChannelUtils;
import com.nordefen.photoeditor.gridcollages.magic.ui.bean.MagicStyleInfo;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.view.DownloadProgressBar;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.AdView;
import com.mopub.mobileads.MoPubView;

/**
 * Implementing Handler.Callback lets the handler built in onCreate route progress messages back
 * into handleMessage on the UI thread; the activity also handles clicks on the action button.
 */
public class EffectArtDetailActivity extends BaseMarketActivity implements Handler.Callback, View.OnClickListener {
    private ImageView coverImage;
    private TextView typeText;
    private TextView typeTextAlt;
    /**
     * Edge length in pixels of the square cover. computeCoverSize must set it before initViews
     * reads it for the Glide request.
     */
    private int coverSize;
    private Handler handler;
    private MagicStyleInfo item;
    private DownloadProgressBar progressBar;
    private Button applyButton;
    /**
     * Handler message codes. MSG_PROGRESS carries the current step in arg1, MSG_COMPLETE ends the
     * download, and MAX_PROGRESS is the step at which progress hands off to completion.
     */
    private final int MSG_PROGRESS = 18;
    private final int MSG_COMPLETE = 17;
    private final int MAX_PROGRESS = 100;
    /**
     * Pre-incremented by handleMessage to build each next progress message.
     */
    private int progressCount = 0;
    private long downloadStartTime = 0;

    private String categoryKey = "market_category";
    /**
     * applied is set once the apply path runs and operated once the button is clicked with an item
     * present; onBackPressed reads both to choose which events to log.
     */
    private boolean applied = false;
    private boolean operated = false;
    /**
     * Holds the item name once a download has finished in this activity. Being non-null marks a
     * download done here, which onClick and onBackPressed use for follow-up events.
     */
    private String n2Str;

    //==============ad layout=============
    private View adLayout;
    LinearLayout fbAdLayout;
    FrameLayout admobAdLayout;
    LinearLayout mopubAdLayout;
    FrameLayout baiduAdLayout;
    //=====================================
    private boolean adShown = false;
    /**
     * Shared by loadAd2 and preloadAd; while it is null, updateItemAd places nothing.
     */
    AdInflater adHelper;
    /**
     * True from startDownload until MSG_COMPLETE arrives.
     */
    private boolean downloading = false;

    private void readItemFromIntent(Intent intent) {
        // Leaves item null if the "data" extra is absent; initViews and onClick guard against
        // that.
        item = (MagicStyleInfo) intent.getSerializableExtra("data");
    }

    private void initViews() {
        ImageView backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.effect_art_detail_title);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        typeText = (TextView) findViewById(R.id.tv_type_name);
        typeTextAlt = (TextView) findViewById(R.id.tv_type_name2);
        applyButton = (Button) findViewById(R.id.btn_action);
        applyButton.setOnClickListener(this);

        if (item != null) {
            // Requests a coverSize by coverSize center crop with rounded corners, and shows the
            // default filter image until loading ends.
            Glide.with(this)
                    .load(item.uriStr)
                    .centerCrop()
                    .override(coverSize, coverSize)
                    .placeholder(R.drawable.img_main_default_filter)
                    .transform(new RoundedCornerTransform(this, 4))
                    .into(coverImage);
            String txt = getString(R.string.style_txt) + item.showName;
            typeText.setText(txt);
            typeTextAlt.setText(txt);
        }
        progressBar = (DownloadProgressBar) findViewById(R.id.progress_bar);
    }

    /**
     * Only the downloaded case changes visibility, hiding the bar and showing the button; passing
     * false changes just the color and text.
     */
    private void setApplyState(boolean downloaded) {
        applyButton.setBackgroundColor(getResources().getColor(downloaded ? R.color.download_blue : R.color.main_blue));
        applyButton.setText(downloaded ? R.string.apply_txt : R.string.market_download);
        if (downloaded) {
            progressBar.setVisibility(View.GONE);
            applyButton.setVisibility(View.VISIBLE);
        }
    }

    private void computeCoverSize() {
        // Example: if 64 dp converts to 192 px on a 1080 px wide screen, the cover is 888 px
        // square.
        coverSize = CommonUtils.getScreenWidth(this) - CommonUtils.dpToPx(this, 64);
    }

    /**
     * The bar fades out over 400 ms; its end listener swaps visibility, sets the apply text and
     * color, and only then starts the button fade-in, so the two fades run in sequence rather than
     * overlapping.
     */
    private void showApplyButton(boolean show) {
        if (show) {

            final ObjectAnimator a = ObjectAnimator.ofFloat(applyButton, "alpha", 0.0f, 1.0f);
            a.setDuration(400);

            ObjectAnimator b = ObjectAnimator.ofFloat(progressBar, "alpha", 1.0f, 0.0f);
            b.setDuration(400);
            b.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    progressBar.setVisibility(View.INVISIBLE);
                    applyButton.setVisibility(View.VISIBLE);
                    applyButton.setText(R.string.apply_txt);
                    applyButton.setBackgroundColor(getResources().getColor(R.color.download_blue));
                    a.start();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Hides the button as the bar starts fading, so it cannot show at full alpha
                    // before its own fade-in.
                    applyButton.setVisibility(View.INVISIBLE);
                    super.onAnimationStart(animation);
                }
            });
            b.start();

        } else {
            // The false path resets text and color only, with no animation or visibility change.
            applyButton.setText(R.string.market_download);
            applyButton.setBackgroundColor(getResources().getColor(R.color.main_blue));
        }
    }


    /**
     * Hides the button, shows the bar and posts step 1; handleMessage then drives every following
     * step.
     */
    private void startDownload() {
        if (downloading) {
        }
        AppUtils2.logEvent(this, "艺术详情-下载");

        applyButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        Message msg = new Message();
        msg.what = MSG_PROGRESS;
        msg.arg1 = 1;
        handler.sendMessage(msg);

        downloadStartTime = System.currentTimeMillis();
        downloading = true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PROGRESS:
                int currentCount = msg.arg1;
                if (currentCount < MAX_PROGRESS) {
                    Message message = new Message();
                    progressBar.updateProgressText(getString(R.string.market_downloading));
                    progressBar.updateProgress(currentCount);
                    message.what = MSG_PROGRESS;
                    message.arg1 = ++progressCount;
                    handler.sendMessageDelayed(message, 60);
                } else {
                    // At MAX_PROGRESS the step is not painted; the bar reaches 100 only together
                    // with the completion text.
                    handler.sendEmptyMessage(MSG_COMPLETE);
                }
                break;
            case MSG_COMPLETE:
                downloading = false;
                progressBar.updateProgressText(getString(R.string.market_download_complete_notice));
                progressBar.updateProgress(MAX_PROGRESS);

                // Stores the name through AppUtils2 and sets isFakeLocal, which onResume passes to
                // setApplyState.
                AppUtils2.writeFakeLocalArt(this, item.name);
                item.isFakeLocal = true;
                n2Str = item.name;

                // isFakeLocal was just set to true, so this always takes the cross-fade path.
                showApplyButton(item.isFakeLocal);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Fades the ad container in over 500 ms and makes it visible as the fade starts; onResume
     * calls this on every resume.
     */
    private void fadeInAdLayout() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(adLayout, "alpha", 0.0f, 1.0f);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                adLayout.setVisibility(View.VISIBLE);
            }
        });
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Runs on every ad fill. On the organic channel it removes the top margins of the button and
     * bar. It hides the first text block and divider, shows the second block with 16 dp margins,
     * and cross-fades the first toolbar out and the second in, 500 ms each in sequence. It then
     * wires the second toolbar's back button.
     */
    private void switchToolbar() {
        if (ChannelUtils.isOrganicChannel()) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) applyButton.getLayoutParams();
            lp.topMargin = 0;
            applyButton.setLayoutParams(lp);
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
            lp2.topMargin = 0;
            progressBar.setLayoutParams(lp2);
        }
        findViewById(R.id.layout_text).setVisibility(View.GONE);
        findViewById(R.id.line).setVisibility(View.GONE);
        final View layoutBottomText = findViewById(R.id.layout_text2);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutBottomText.getLayoutParams();
        lp.topMargin = CommonUtils.dpToPx(this, 16);
        lp.bottomMargin = CommonUtils.dpToPx(this, 16);
        layoutBottomText.setLayoutParams(lp);
        layoutBottomText.setVisibility(View.VISIBLE);

        final View topBar1 = findViewById(R.id.toolbar);
        final View topBar2 = findViewById(R.id.toolbar2);

        AnimatorSet set = new AnimatorSet();
        ObjectAnimator switch1 = ObjectAnimator.ofFloat(topBar1, "alpha", 1.0f, 0.0f);

        switch1.setDuration(500);
        ObjectAnimator switch2 = ObjectAnimator.ofFloat(topBar2, "alpha", 0.0f, 1.0f);
        switch2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The second toolbar becomes visible only when its fade starts, which is after the
                // first toolbar has finished fading out.
                topBar2.setVisibility(View.VISIBLE);
            }
        });
        switch2.setDuration(500);
        set.playSequentially(switch1, switch2);
        set.start();
        View shadow = findViewById(R.id.view1);
        shadow.setVisibility(View.GONE);

        View backButton = findViewById(R.id.btn_back2);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void loadAd2() {
        if (adHelper == null) {
            adHelper = new AdInflater.AdInflaterBuilder()
                    .setContext(this)
                    .setBaseLayoutResId(R.layout.ad_admob_market_detail)
                    .setAdmobLayoutResId(R.layout.ad_admob_market_detail)
                    .setBaiduLayoutResId(R.layout.ad_baidu_native_big)
                    .setFbAdClickController(GuideRule.getMagicGuideResultRule())
                    .build();
        }
        // adListener receives the result; onDestroy unregisters it.
        NativeAdManager.getInstance().loadAd(adListener);
    }

    private NativeAdManager.NativeAdListener adListener = new NativeAdManager.NativeAdListener() {
        @Override
        public void onAdLoaded(final Object o) {
            // The callback can arrive while the activity is closing; no views are filled then.
            if (!isFinishing() && !isDestroyed()) {
                updateItemAd(o);
            }
        }

        @Override
        public void onAdError() {

        }
    };

    /**
     * The organic channel uses the "_native" containers and other channels use the plain ones.
     * updateItemAd fills whichever set is chosen here, so this must run before any ad arrives.
     */
    private void findAdViews() {
        if (ChannelUtils.isOrganicChannel()) {
            fbAdLayout = (LinearLayout) findViewById(R.id.fb_ad_layout_native);
            admobAdLayout = (FrameLayout) findViewById(R.id.admob_ad_layout_native);
            mopubAdLayout = (LinearLayout) findViewById(R.id.ly_mopub_container_native);
            baiduAdLayout = (FrameLayout) findViewById(R.id.baidu_ad_layout_native);
            adLayout = findViewById(R.id.layout_ad_native);
        } else {
            fbAdLayout = (LinearLayout) findViewById(R.id.fb_ad_layout);
            admobAdLayout = (FrameLayout) findViewById(R.id.admob_ad_layout);
            mopubAdLayout = (LinearLayout) findViewById(R.id.ly_mopub_container);
            baiduAdLayout = (FrameLayout) findViewById(R.id.baidu_ad_layout);
            adLayout = findViewById(R.id.layout_ad);
        }
    }

    /**
     * Builds the same inflater as loadAd2, then fills an ad only if the manager already holds one;
     * when none is available, nothing is requested here.
     */
    private void preloadAd() {
        if (adHelper == null) {
            adHelper = new AdInflater.AdInflaterBuilder()
                    .setContext(this)
                    .setBaseLayoutResId(R.layout.ad_admob_market_detail)
                    .setAdmobLayoutResId(R.layout.ad_admob_market_detail)
                    .setBaiduLayoutResId(R.layout.ad_baidu_native_big)
                    .setFbAdClickController(GuideRule.getMagicGuideResultRule())
                    .build();
        }
        if (NativeAdManager.getInstance().hasAvailableAd()) {
            Object next = NativeAdManager.getInstance().retrieveAndLoad();
            updateItemAd(next);
        }
    }

    @Override
    public void onBackPressed() {
        // Calls super first; the back events below are still logged afterwards.
        super.onBackPressed();
        if (!operated) {
            AppUtils2.logEvent(this, "艺术详情-无操作返回");
        }

        // Logs when a download finished here but apply was never chosen.
        if (n2Str != null && !applied) {
            AppUtils2.logEvent(this, "艺术详情-下载完既退出");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_action:
                if (item == null) {
                    break;
                }
                operated = true;
                // Takes the apply path when the stored local list contains the style's name;
                // otherwise a download starts.
                if (AppUtils2.getFakeLocalArts(this).contains(item.name)) {
                    setApplyState(true);

                    //使用
                    if (n2Str != null) {
                        // Logged only when the download finished in this same activity.
                        AppUtils2.logEvent(this, "艺术详情-下载完既使用");
                    }
                    applied = true;

                    // When EffectsActivity.entryFrom is 96, only the camera is opened. Otherwise
                    // AdStyle2Activity is started after it as well.
                    if (96 == EffectsActivity.entryFrom) {
                        SimpleCameraActivity.start(this, item, "art");
                        finish();
                    } else {
                        SimpleCameraActivity.start(this, item, "art");
                        AdStyle2Activity.start(this, AdHolderHeap.class.getSimpleName());
                        finish();
                    }
                    // Runs even though finish() was just called, because finish() does not return
                    // from this method.
                    FlurryLogger.logEvent("detail - art - button", "apply");
                } else {
                    startDownload();
                    FlurryLogger.logEvent("detail - art - button", "down");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect_art_detail);
        // Created on the UI thread, so messages and posted runnables run on the main looper with
        // this activity as callback.
        handler = new Handler(this);

        readItemFromIntent(getIntent());
        computeCoverSize();
        initViews();
        findAdViews();

        // Either waits for the manager's preload delay and then uses an ad it already has, or
        // requests one right away.
        if (NativeAdManager.getInstance().needPreloadAd()) {
            // The delayed preload uses the field handler, so onDestroy's removal covers it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    preloadAd();
                }
            }, NativeAdManager.getInstance().preloadDelayTime());
        } else {
            loadAd2();
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Drops pending progress steps and the delayed preload, so no handler work touches
            // views after destroy.
            handler.removeCallbacksAndMessages(null);
        }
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
        fadeInAdLayout();
        // Any exception here, such as one from a null item, is printed instead of stopping
        // onResume.
        try {
            setApplyState(item.isFakeLocal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unwraps the holder's ad under the same closing check the listener uses.
     */
    public boolean updateItemAd(AdHolder adHolder) {
        if (adHolder != null && !isFinishing() && !isDestroyed()) {
            return updateItemAd(adHolder.ad);
        }
        return false;
    }

    /**
     * Switches the toolbar for any object, then dispatches on runtime type. Facebook native (only
     * when loaded), AdMob install or content, and DU native ads go through the inflater and return
     * true. MoPub, Facebook banner and AdMob banner views are placed directly and return false, as
     * do unknown types.
     */
    public boolean updateItemAd(Object o) {
        if (adHelper != null) {
            switchToolbar();
            if (o instanceof com.facebook.ads.NativeAd) {
                if (((com.facebook.ads.NativeAd) o).isAdLoaded()) {
                    View adView = adHelper.loadAd(o);
                    AdInflater.fillAdView(fbAdLayout, adView);
                    return true;
                }
            } else if (o instanceof com.google.android.gms.ads.formats.NativeAppInstallAd) {
                View adView = adHelper.loadAd(o);
                AdInflater.fillAdView(admobAdLayout, adView);
                return true;
            } else if (o instanceof com.google.android.gms.ads.formats.NativeContentAd) {
                View adView = adHelper.loadAd(o);
                AdInflater.fillAdView(admobAdLayout, adView);
                return true;
            } else if (o instanceof DuNativeAd) {
                View adView = adHelper.loadAd(o);
                AdInflater.fillBaiduView(baiduAdLayout, adView);
                return true;
            } else if (o instanceof MoPubView) {
                AdInflater.fillAdView(mopubAdLayout, (View) o);
            } else if (o instanceof AdView) {
                AdInflater.fillAdView(fbAdLayout, (View) o);
            } else if (o instanceof com.google.android.gms.ads.AdView) {
                AdInflater.fillAdView(admobAdLayout, (View) o);
            }
        }
        return false;
    }
}
