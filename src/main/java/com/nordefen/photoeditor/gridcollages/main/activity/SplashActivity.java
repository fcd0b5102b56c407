/*
 * Shows a launch screen that plays a five-step logo animation while a native ad loads through
 * TaskExecutor, then either shows the loaded ad with a close button or finishes. onCreate hides
 * the system UI, reads the launch state, then starts the animation and the ad load. The fill
 * listener stores the ad in adData, and showAdOrFinish, run 1500 ms after the last animator ends,
 * reads it. A Handler on this activity carries the delayed steps and the finish message. onDestroy
 * cancels the animation, clears that handler and destroys the ad loader.
 */
package com.nordefen.photoeditor.gridcollages.main.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseAppCompatActivity;
import com.nordefen.photoeditor.gridcollages.common.ads2.AdInflater;
import com.nordefen.photoeditor.gridcollages.common.ads2.AdLoader2;
import com.nordefen.photoeditor.gridcollages.common.model.ServerConfiguration;
import com.nordefen.photoeditor.gridcollages.common.utils.AdIds;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.util.TaskExecutor;

public class SplashActivity extends BaseAppCompatActivity implements Handler.Callback, View.OnClickListener {
    private View splashRoot, adCloseButton, bottomLogo;
    private ViewGroup adContainer;
    private Handler handler;
    private ImageView logoImage;
    private View animationLayout;
    private ImageView cameraIcon, starIcon, nameIcon;
    /**
     * Message what values for the handler; handleMessage has a case only for finishMessage.
     */
    private final int finishMessage = 0x10;
    private final int loadAdMessage = 0x12;
    private boolean firstLaunch = false, showSplash = true;
    private ServerConfiguration serverConfig;
    private SharedPreferences prefs;
    private AdInflater nativeAdManager;
    private AdLoader2 adLoader;
    private AnimatorSet splashAnimatorSet;

    private void bindSplashViews() {
        splashRoot = findViewById(R.id.splash_root);
        adContainer = (ViewGroup) findViewById(R.id.ly_ad_container);
        adCloseButton = findViewById(R.id.btn_ad_close);
        bottomLogo = findViewById(R.id.bg_logo_bottom);
        splashRoot.setVisibility(View.VISIBLE);
        adCloseButton.setOnClickListener(this);
    }

    /**
     * Computes showSplash. It is true unless the launching intent carries Splash=false, and it is
     * then forced false when the main page last started within ten minutes. Math.abs makes a
     * stored time in the future count by its distance too. Example: a start 4 minutes ago gives
     * 240000 ms, below 600000, so showSplash becomes false. An absent key reads 0, which puts the
     * gap far beyond ten minutes.
     */
    private void initSplashState() {
        firstLaunch = PreferenceHelper.getLocalStatShared(this).getBoolean("firstLaunch", true);
        serverConfig = CommonUtils.getLocalServerConfiguration(this);
        prefs = PreferenceHelper.getLocalStatShared(this);
        handler = new Handler(this);
        this.showSplash = !this.getIntent().hasExtra("Splash") || this.getIntent().getBooleanExtra("Splash", true);
        long lastStartMs = PreferenceHelper.getLocalVarShared(this).getLong("last_time_start_main_page_millis", 0L);
        boolean withinLastTenMinutes = Math.abs(System.currentTimeMillis() - lastStartMs) < (10 * DateUtils.MINUTE_IN_MILLIS);
        if (showSplash && withinLastTenMinutes) {
            showSplash = false;
        }
    }

    /**
     * Chains five animators: the camera icon rotates and scales up (1000 ms); the star rotates,
     * shrinks and fades (800 ms); the camera drops 10 dp and fades; the logo rises 10 dp into
     * view; the name rises 16 dp into view (800 ms each). After a 400 ms start delay the run takes
     * 4200 ms, and the ad step follows 1500 ms later, about 6.1 s after this call.
     */
    private void startSplashAnimation() {
        animationLayout = findViewById(R.id.layout_splash_animation);
        cameraIcon = (ImageView) findViewById(R.id.ic_splash_camera);
        starIcon = (ImageView) findViewById(R.id.ic_splash_star);
        logoImage = (ImageView) findViewById(R.id.ic_splash_logo);
        nameIcon = (ImageView) findViewById(R.id.ic_splash_name);
        final int dp10 = CommonUtils.dpToPx(this, 10);
        final int dp16 = CommonUtils.dpToPx(this, 16);
        final AnimatorSet animatorSet = new AnimatorSet();
        splashAnimatorSet = animatorSet;
        final PropertyValuesHolder rotationHolder = PropertyValuesHolder.ofFloat("rotation", -65, 6, -6, 0);
        final PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0.023f, 1, 1);
        final PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0.023f, 1, 1);
        final ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(cameraIcon, rotationHolder, scaleXHolder, scaleYHolder);
        animator1.setDuration(1000);

        final PropertyValuesHolder rotationHolder2 = PropertyValuesHolder.ofFloat("rotation", -65, 0, 45);
        final PropertyValuesHolder scaleXHolder2 = PropertyValuesHolder.ofFloat("scaleX", 0.045f, 1, 0.55f);
        final PropertyValuesHolder scaleYHolder2 = PropertyValuesHolder.ofFloat("scaleY", 0.045f, 1, 0.55f);
        final PropertyValuesHolder alphaHolder2 = PropertyValuesHolder.ofFloat("alpha", 1, 1, 0);
        final ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(starIcon, rotationHolder2, scaleXHolder2, scaleYHolder2, alphaHolder2);
        animator2.setDuration(800);

        // The translationY values are built from getY() read now, before any animator runs, so the
        // offsets start from the position at this moment.
        float cameraY = cameraIcon.getY();
        final PropertyValuesHolder cdyHolder3 = PropertyValuesHolder.ofFloat("translationY", cameraY, cameraY + dp10);
        final PropertyValuesHolder ccolorHolder3 = PropertyValuesHolder.ofFloat("alpha", 1, 0);
        final ObjectAnimator animator3 = ObjectAnimator.ofPropertyValuesHolder(cameraIcon, cdyHolder3, ccolorHolder3);
        animator3.setDuration(800);

        float logoY = logoImage.getY();
        final PropertyValuesHolder cdyHolder4 = PropertyValuesHolder.ofFloat("translationY", logoY - dp10, logoY);
        final PropertyValuesHolder ccolorHolder4 = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        final ObjectAnimator animator4 = ObjectAnimator.ofPropertyValuesHolder(logoImage, cdyHolder4, ccolorHolder4);
        animator4.setDuration(800);

        float nameY = nameIcon.getY();
        final PropertyValuesHolder cdyHolder5 = PropertyValuesHolder.ofFloat("translationY", nameY + dp16, nameY);
        final PropertyValuesHolder ccolorHolder5 = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        final ObjectAnimator animator5 = ObjectAnimator.ofPropertyValuesHolder(nameIcon, cdyHolder5, ccolorHolder5);
        animator5.setDuration(800);

        animatorSet.playSequentially(animator1, animator2, animator3, animator4, animator5);

        // 1500 ms after the last animator ends, the ad is shown or the screen finishes, and
        // firstLaunch is then stored as false.
        animator5.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showAdOrFinish();
                        prefs.edit().putBoolean("firstLaunch", false).apply();
                    }
                }, 1500);
            }
        });

        // The name view becomes visible 400 ms after animator4 ends. By then animator5, which
        // starts right away, is already halfway through its 800 ms.
        animator4.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nameIcon.setVisibility(View.VISIBLE);
                    }
                }, 400);
            }
        });

        // Hands over from the camera to the logo: the logo view is made visible just as animator4
        // starts fading it in, and the camera image alpha is cleared.
        animator3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                logoImage.setVisibility(View.VISIBLE);
                cameraIcon.setImageAlpha(0);
            }
        });
        animator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                starIcon.setImageAlpha(0);
            }
        });
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                starIcon.setVisibility(View.VISIBLE);
            }
        });
        // The camera is made visible and the set started 400 ms after the animation layout is
        // shown.
        animationLayout.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cameraIcon.setVisibility(View.VISIBLE);
                animatorSet.start();
            }
        }, 400);
    }

    /**
     * adData is null when the fill listener has not fired by now, and the screen then finishes
     * without waiting. When present, updateItemAd inflates the ad into adContainer. On success the
     * screen stays until the close button is tapped; on failure it finishes.
     */
    private void showAdOrFinish() {
        animationLayout.setVisibility(View.GONE);
        if (adData == null) {
            handler.sendEmptyMessage(finishMessage);
        } else {
            if (AdInflater.updateItemAd(adData, nativeAdManager, adContainer)) {
                bottomLogo.setVisibility(View.VISIBLE);
                adCloseButton.setVisibility(View.VISIBLE);
            } else {
                handler.sendEmptyMessage(finishMessage);
            }
        }
    }

    /**
     * Requests immersive sticky full screen with the navigation bar hidden; any exception is
     * ignored, so the splash still shows.
     */
    private void hideSystemUi() {
        try {
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            // 黏性
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            // 全屏 导航栏
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            // 布局不会随着状态栏和导航栏的显示消失而变动
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            // 隐藏导航栏
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        hideSystemUi();
        initSplashState();
        // showSplash is set to true after initSplashState, so the animation path runs whatever
        // value was computed.
        showSplash = true;
        if (this.showSplash) {
            bindSplashViews();
            startSplashAnimation();
            // The ad load runs on TaskExecutor alongside the animation; its result is used only
            // when showAdOrFinish reads adData.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            });
        } else {
            Intent pageIntent = new Intent(this, NewMainActivity.class);
            startActivity(pageIntent);
            finish();
        }
    }

    private Object adData;
    /**
     * Only stores the filled ad; the view work waits for showAdOrFinish.
     */
    private AdLoader2.FillListener adFillListener = new AdLoader2.FillListener() {
        @Override
        public void fillAd(Object data) {
            adData = data;
        }
    };

    /**
     * Builds the inflater and the loader once each. init then starts loading the SPLASH native
     * unit with test ad type admob and reports through adFillListener.
     */
    private void loadAd() {
        if (nativeAdManager == null) {
            nativeAdManager = new AdInflater.AdInflaterBuilder()
                    .setContext(this)
                    .setBaseLayoutResId(R.layout.ad_base_native_splash)
                    .build();
        }
        if (adLoader == null) {
            adLoader = new AdLoader2.AdLoaderBuilder()
                    .setLocation("SPLASH")
                    .setAdmobNativeId(AdIds.AdUnit.SPLASH_NATIVE.unitId)
                    .setFillListener(adFillListener)
                    .build();
        }
        adLoader.setTestAdType("admob");
        adLoader.init();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the set and removing every pending handler callback keeps the delayed
        // runnables, including showAdOrFinish, from touching views after destroy.
        super.onDestroy();
        if (splashAnimatorSet != null) {
            splashAnimatorSet.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (adLoader != null) {
            adLoader.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only finishMessage is acted on; messages with other what values are ignored.
        switch (msg.what) {
            case finishMessage:
                finish();
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ad_close:
                // Closing the ad posts finishMessage through the handler rather than calling
                // finish directly.
                handler.sendEmptyMessage(finishMessage);
                break;
        }
    }

    /**
     * Back is ignored, so the screen closes only through the finish calls in this class.
     */
    @Override
    public void onBackPressed() {
    }
}
