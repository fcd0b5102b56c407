/*
 * Runs the screen shown after an image is saved or shared. onCreate reads the launching intent,
 * fills two recommendation tiles, logs the visit, starts a native ad load and, if a share target
 * was passed, starts an Instagram or Facebook share. A Handler delivers two messages:
 * MSG_ALLOW_EXIT arrives after the configured save-animation delay and clears the preparing flag
 * that blocks the back key, and MSG_SHOW_AD runs the ad slide-in. Ad fills come back through
 * adFillListener, which inflates the ad into adContainer and posts MSG_SHOW_AD. Both share paths
 * use one two-second throttle kept in lastShareTime.
 */
package com.nordefen.photoeditor.gridcollages.main.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.util.Toaster;
import com.nordefen.photoeditor.gridcollages.b.a.RoundedCornerTransform;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.camera.activity.CameraActivity;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseAppCompatActivity;
import com.nordefen.photoeditor.gridcollages.common.model.ServerConfiguration;
import com.nordefen.photoeditor.gridcollages.common.ads2.AdInflater;
import com.nordefen.photoeditor.gridcollages.common.ads2.AdLoader2;
import com.nordefen.photoeditor.gridcollages.common.ads2.GuideRule;
import com.nordefen.photoeditor.gridcollages.common.utils.AdIds;
import com.nordefen.photoeditor.gridcollages.common.utils.FacebookShare;
import com.nordefen.photoeditor.gridcollages.grid.activity.GridActivity;
import com.nordefen.photoeditor.gridcollages.magic.activity.MagicLocalActivity;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectsActivity;
import com.facebook.ads.AdView;
import com.mopub.mobileads.MoPubView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Handler.Callback so that the Handler built in onCreate passes its messages to
 * handleMessage on the thread that created it, which is the main thread here.
 */
public class EditResultActivity extends BaseAppCompatActivity implements Handler.Callback {
    //share外部分享的来源
    private static final String SHARE_SOURCE_KEY = "share_from";
    /**
     * Intent extra whose value picks the share target in showSharedResult; a missing or
     * unrecognised value starts no share.
     */
    private static final String SHARE_TO_KEY = "share_to";

    //share来源
    private static final String SHARE_FROM_CAMERA = "share_from_camera";
    private static final String SHARE_FROM_ALBUM = "share_from_album";
    private static final String SHARE_FROM_GRID = "share_from_grid";
    private static final String SHARE_FROM_EDIT = "share_from_edit";
    private static final String SHARE_FROM_BEAUTY = "share_from_beauty";
    private static final String SHARE_FROM_ART = "share_from_art";

    //share平台key
    private static final String FACEBOOK_SHARE_TO = "share_to_fb";
    private static final String INSTAGRAM_SHARE_TO = "share_to_ins";

    //推荐功能iconRes和textRes
    public enum FunctionType {
        F_EDIT(R.drawable.bg_sharededit, R.string.beauty_text),
        F_BEAUTY(R.drawable.bg_sharedbeauty, R.string.retouch_text),
        F_CAMERA(R.drawable.bg_sharedcamera, R.string.camera_text),
        F_EFFECTS(R.drawable.bg_sharedeffects, R.string.effects_text),
        F_ART(R.drawable.bg_sharedart, R.string.magic_text),
        F_COLLAGE(R.drawable.bg_sharedcollage, R.string.grid_text);

        /**
         * Drawable shown on a recommendation tile; setupShareSource also uses it as the Glide
         * placeholder.
         */
        int iconRes;
        /**
         * String resource set as the caption under the tile.
         */
        int textRes;

        FunctionType(int iconRes, int textRes) {
            this.iconRes = iconRes;
            this.textRes = textRes;
        }

        @Override
        public String toString() {
            return "FunctionType{" +
                    ", iconRes=" + iconRes +
                    ", textRes=" + textRes +
                    '}';
        }
    }

    public enum ResultType {
        SaveResult,//保存结果
        OnlyShareResult //直接分享
    }


    /**
     * Functions offered by the left and right tiles; chosen in setupShareSource and stored as view
     * tags that goToFunction reads back.
     */
    private FunctionType fromFunction;
    private FunctionType toFunction;

    /**
     * Comes from the image_uri extra, and its path is used as a file path when sharing; if the
     * extra is absent, shareToInstagram's getPath call throws inside its try and is reported as a
     * failed share.
     */
    private Uri imageUri;
    private Handler handler;
    private TextView recommendName1;
    private TextView recommendName2;
    private ImageView recommendImage1;
    private ImageView recommendImage2;

    /**
     * Message codes that handleMessage switches on; both are posted to the same handler.
     */
    private final int MSG_SHOW_AD = 0x10;
    private final int MSG_ALLOW_EXIT = 0x11;
    /**
     * Stays true until MSG_ALLOW_EXIT arrives; while it is true, onKeyDown swallows the back key
     * and shows a please-wait toast.
     */
    private boolean preparing = true;

    /**
     * Supplies saveAnimMaxMillis, the delay before the back key is allowed.
     */
    private ServerConfiguration localConfig;
    /**
     * Starts hidden and is faded in by animShowAd; handleMessage checks its visibility to tell
     * whether the ad has already been shown.
     */
    private View adView;

    /**
     * Time of the last share that went through; any share attempted within 2000 ms of it is
     * ignored. It starts at 0, so the first attempt always passes.
     */
    private long lastShareTime = 0;
    private long currentTime = 0;

    /**
     * Maps the share_from extra to the two recommended functions. For example, a share from the
     * beauty screen gives ART on the left and COLLAGE on the right, and an absent or unknown
     * source falls back to CAMERA and BEAUTY. initViews must already have run, because the
     * captions, tags and listeners are written into the views it looked up.
     */
    private void setupShareSource(Intent intent) {
        imageUri = intent.getParcelableExtra("image_uri");

        String shareFrom = intent.getStringExtra(SHARE_SOURCE_KEY);
        Log.d("wangwu", "分享来自于----->" + shareFrom);
        if (shareFrom != null) {
            switch (shareFrom) {
                case SHARE_FROM_ALBUM:
                    fromFunction = FunctionType.F_CAMERA;
                    toFunction = FunctionType.F_BEAUTY;
                    break;
                case SHARE_FROM_GRID:
                    fromFunction = FunctionType.F_EDIT;
                    toFunction = FunctionType.F_CAMERA;
                    break;
                case SHARE_FROM_EDIT:
                    fromFunction = FunctionType.F_CAMERA;
                    toFunction = FunctionType.F_BEAUTY;
                    break;
                case SHARE_FROM_CAMERA:
                    fromFunction = FunctionType.F_ART;
                    toFunction = FunctionType.F_BEAUTY;
                    break;
                case SHARE_FROM_BEAUTY:
                    fromFunction = FunctionType.F_ART;
                    toFunction = FunctionType.F_COLLAGE;
                    break;
                case SHARE_FROM_ART:
                    fromFunction = FunctionType.F_CAMERA;
                    toFunction = FunctionType.F_EDIT;
                    break;
                default:
                    fromFunction = FunctionType.F_CAMERA;
                    toFunction = FunctionType.F_BEAUTY;
                    break;
            }
        } else {
            fromFunction = FunctionType.F_CAMERA;
            toFunction = FunctionType.F_BEAUTY;
        }

        recommendName1.setText(fromFunction.textRes);
        recommendName2.setText(toFunction.textRes);
        recommendImage1.setOnClickListener(clickListener);
        // The tag key tag_function_to is the one goToFunction reads, so the tile and the screen it
        // opens stay linked.
        recommendImage1.setTag(R.id.tag_function_to, fromFunction);
        recommendImage2.setOnClickListener(clickListener);
        recommendImage2.setTag(R.id.tag_function_to, toFunction);
        // The same drawable is given as the placeholder, so the tile is not blank while Glide
        // applies the rounded-corner transform.
        Glide.with(this)
                .load(fromFunction.iconRes)
                .transform(new RoundedCornerTransform(this, 4))
                .placeholder(fromFunction.iconRes)
                .into(recommendImage1);

        Glide.with(this)
                .load(toFunction.iconRes)
                .transform(new RoundedCornerTransform(this, 4))
                .placeholder(toFunction.iconRes)
                .into(recommendImage2);
    }

    /**
     * Builds an ACTION_SEND intent of the given MIME type that streams the file at imagePath and
     * is limited to the Instagram package. If that app is missing, startActivity throws
     * ActivityNotFoundException, which shareToInstagram catches.
     */
    private void sendShareIntent(String type, Uri shareUri, String imagePath) {
        Intent insIntent = new Intent(Intent.ACTION_SEND);
        insIntent.setType(type);
        Uri newUri;
        Log.d("zhaoliu", "shareIns-sdk: " + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= 24) {
            newUri = FileProvider.getUriForFile(
                    this, "com.nordefen.photoeditor.gridcollages.provider",
                    new File(imagePath));
            Log.d("zhaoliu", "shareIns: " + newUri.toString() + "; " + imagePath);
        } else {
            newUri = Uri.fromFile(new File(imagePath));
        }
        insIntent.putExtra(Intent.EXTRA_STREAM, newUri);
        insIntent.setPackage("com.instagram.android");
        startActivity(insIntent);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_edit_result);
        toolbar.setTitle(R.string.share_title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.main_toolbar_title_color));
        toolbar.setNavigationIcon(R.drawable.mix_gallery_bottom_back_normal);
        setSupportActionBar(toolbar);
        // The home-as-up arrow arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adView = findViewById(R.id.tv_ad);
        adView.setOnClickListener(clickListener);
        // updateItemAd places each filled ad inside this container.
        adContainer = (ViewGroup) findViewById(R.id.ad_container);

        recommendImage1 = (ImageView) findViewById(R.id.img_recommend1);
        recommendImage2 = (ImageView) findViewById(R.id.img_recommend2);
        recommendName1 = (TextView) findViewById(R.id.recommend_name1);
        recommendName2 = (TextView) findViewById(R.id.recommend_name2);
    }

    /**
     * Acts only when the share_to extra is present. It swaps the header icon and subtitle for the
     * chosen platform, then starts that share; an unknown value leaves the screen unchanged.
     */
    private void showSharedResult(Intent intent) {
        if (intent.hasExtra(SHARE_TO_KEY)) {
            String shareTo = intent.getStringExtra(SHARE_TO_KEY);
            if (INSTAGRAM_SHARE_TO.equals(shareTo)) {
                //设置分享icon,副标题
                findViewById(R.id.img_share_icon).setBackgroundResource(R.drawable.ico_ins_share);
                ((TextView) findViewById(R.id.text_shared)).setText(getString(R.string.shared_ins_text));
                shareToInstagram();
            } else if (FACEBOOK_SHARE_TO.equals(shareTo)) {
                findViewById(R.id.img_share_icon).setBackgroundResource(R.drawable.ico_facebook_share);
                ((TextView) findViewById(R.id.text_shared)).setText(getString(R.string.shared_fb_text));
                shareToFacebook();
            }
        }
    }

    /**
     * Throttled to one attempt per 2000 ms. For example, a second call 1500 ms after a successful
     * one is dropped, while one made 2500 ms later goes through. lastShareTime is set only after
     * the intent starts, so a failed attempt can be retried at once. Any exception replaces the
     * result texts with the Instagram failure message and shows a toast.
     */
    private void shareToInstagram() {
        currentTime = System.currentTimeMillis();
        if (currentTime - lastShareTime > 2000) {
            try {
                if (AppUtils2.isFirstLaunch(this)) {
                    AppUtils2.logEvent(this, "结果页-分享instagram-first");
                }
                AppUtils2.logEvent(this, "结果页-分享instagram");

                sendShareIntent("image/*", imageUri, imageUri.getPath());
                lastShareTime = currentTime;
            } catch (Exception e) {
                e.printStackTrace();
                ((TextView) findViewById(R.id.text_shared_result)).setText(getString(R.string.shared_result_text));
                ((TextView) findViewById(R.id.text_shared)).setText(getString(R.string.failed_to_share_ins));
                Toast.makeText(this, R.string.failed_to_share_ins, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * If none of the three Facebook packages is installed, it reports that and returns without
     * touching the throttle. Otherwise it applies the same 2000 ms throttle as Instagram and
     * shares a .gif as video and anything else as a photo. lastShareTime is updated even when the
     * share call returns false, and both a false return and an exception show the Facebook failure
     * texts.
     */
    private void shareToFacebook() {
        if (!CommonUtils.isAppInstalled(this, "com.facebook.katana")
                && !CommonUtils.isAppInstalled(this, "com.facebook.lite")
                && !CommonUtils.isAppInstalled(this, "com.facebook.orca")) {
            ((TextView) findViewById(R.id.text_shared_result)).setText(getString(R.string.shared_result_text));
            ((TextView) findViewById(R.id.text_shared)).setText(getString(R.string.not_install_fb));
            Toast.makeText(this, R.string.not_install_fb, Toast.LENGTH_SHORT).show();
        } else {
            currentTime = System.currentTimeMillis();
            if (currentTime - lastShareTime > 2000) {
                try {
                    boolean shared = false;
                    // Lower-casing first lets ".GIF" match too. A null imageUri skips this branch
                    // and goes to the photo share.
                    if (imageUri != null && imageUri.getPath().toLowerCase().endsWith(".gif")) {
                        shared = FacebookShare.shareVideoToFb(imageUri, this);
                        if (AppUtils2.isFirstLaunch(this)) {
                            AppUtils2.logEvent(this, "结果页-分享facebookVideo-first");
                        }
                        AppUtils2.logEvent(this, "结果页-分享facebookVideo");
                    } else {
                        shared = FacebookShare.sharePhotoToFb(imageUri, this);
                        if (AppUtils2.isFirstLaunch(this)) {
                            AppUtils2.logEvent(this, "结果页-分享facebookPhoto-first");
                        }
                        AppUtils2.logEvent(this, "结果页-分享facebookPhoto");
                    }
                    lastShareTime = currentTime;
                    if (!shared) {
                        ((TextView) findViewById(R.id.text_shared_result)).setText(getString(R.string.shared_result_text));
                        ((TextView) findViewById(R.id.text_shared)).setText(getString(R.string.failed_to_share_fb));
                        Toast.makeText(this, R.string.failed_to_share_fb, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ((TextView) findViewById(R.id.text_shared_result)).setText(getString(R.string.shared_result_text));
                    ((TextView) findViewById(R.id.text_shared)).setText(getString(R.string.failed_to_share_fb));
                    Toast.makeText(this, R.string.failed_to_share_fb, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The order of calls matters here. localConfig is loaded before the delayed MSG_ALLOW_EXIT
     * reads saveAnimMaxMillis from it, initViews runs before setupShareSource writes into the
     * views, and showSharedResult runs last so that any share starts after the screen is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_result);
        localConfig = CommonUtils.getLocalServerConfiguration(this);
        handler = new Handler(this);
        initViews();
        setupShareSource(getIntent());

        // After saveAnimMaxMillis ms, handleMessage clears preparing and, if the ad is still
        // hidden, posts MSG_SHOW_AD.
        handler.sendEmptyMessageDelayed(MSG_ALLOW_EXIT, localConfig.saveAnimMaxMillis);
        Log.d("zhaoliu", "savingAnimMilli:" + localConfig.saveAnimMaxMillis);

        Intent intent = getIntent();
        if (intent != null) {
            // Collects analytics attributes from the from, applyList and useList extras; the event
            // is logged only when at least one was found.
            Map<String, String> infoMap = new HashMap<>();
            if (intent.hasExtra("from")) {
                String from = intent.getStringExtra("from");
                infoMap.put("from", from);
            }
            if (intent.hasExtra("applyList")) {
                List<String> applyEditList = new ArrayList<>();
                applyEditList.addAll(intent.getStringArrayListExtra("applyList"));
                for (String applyItem : applyEditList) {
                    infoMap.put("appliedEdit", applyItem);
                }
            }

            if (intent.hasExtra("useList")) {
                List<String> applyEditList = new ArrayList<>();
                applyEditList.addAll(intent.getStringArrayListExtra("useList"));
                for (String applyItem : applyEditList) {
                    infoMap.put("usedEdit", applyItem);
                }
            }
            if (infoMap.size() > 0) {
                AppUtils2.logEvent(this, "结果页", infoMap);
            }
        }

        loadAd();
        showSharedResult(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * adViewBuilder is built once and reused, while loadAd replaces nativeAdManager with a new
     * loader on every call.
     */
    AdLoader2 nativeAdManager;
    AdInflater adViewBuilder;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (preparing) {
                    Toaster.show(getString(R.string.result_preparing_desc_txt), 0);
                    // Returning true marks the key as handled, so the framework's default back
                    // handling does not run while preparing.
                    ret = true;
                    break;
                }
                onBackPressed();
                // falls through to the default handling
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }

        return ret;
    }

    /**
     * MSG_SHOW_AD animates the ad in. MSG_ALLOW_EXIT enables the back key and requests the ad
     * animation only if the ad is not already visible. Returning true marks every message as
     * handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_AD:
                animShowAd();
                break;
            case MSG_ALLOW_EXIT:
                preparing = false;
                if (adView.getVisibility() != View.VISIBLE) {
                    handler.sendEmptyMessage(MSG_SHOW_AD);
                }
                break;
        }
        return true;
    }

    /**
     * Resting Y position of adView, read just before the slide-in starts.
     */
    private float adY;

    private ViewGroup adContainer;

    /**
     * Fades adView's alpha from 0 to 1 over 400 ms. If the view is still hidden, it also slides up
     * over 600 ms from 64 dp below its resting Y. For example, with adY at 1000 and 64 dp
     * converting to 192 px, Y runs from 1192 to 1000. The view is made visible in
     * onAnimationStart, so it never appears before the animation begins.
     */
    private synchronized void animShowAd() {
        Log.d("zhaoliu", "animShowAd-result");
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(adView, View.ALPHA, 0f, 1f);
        animator.setDuration(400);
        if (adView.getVisibility() != View.VISIBLE) {
            // The resting Y that the slide-in ends at, read once the view has been laid out.
            adY = adView.getY();
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(adView, "Y", adY + CommonUtils.dpToPx(this, 64), adY);
            animator2.setDuration(600);
            set.playTogether(animator2, animator);
        } else {
            // Taken after the close button has set alpha to 0: the view is still VISIBLE, so the
            // ad only fades back in without sliding.
            set.playTogether(animator);
        }
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        set.start();
    }

    /**
     * Shared by both recommendation tiles and the ad close button.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_recommend1:
                    goToFunction(EditResultActivity.this, v);
                    break;
                case R.id.img_recommend2:
                    goToFunction(EditResultActivity.this, v);
                    break;
                case R.id.iv_ad_close:
                    // Hiding by alpha keeps the view VISIBLE and keeps its layout space, so a
                    // later animShowAd only fades the ad in.
                    adView.setAlpha(0);
                    // With adMaxCount at 1, only the first close logs and reloads an ad; later
                    // closes just hide it.
                    if (adCloseCount < adMaxCount) {
                        AppUtils2.logEvent(EditResultActivity.this, "结果页-广告关闭");
                        loadAd();
                        adCloseCount++;
                    }
                    break;
            }
        }
    };

    /**
     * Reads the FunctionType that setupShareSource tagged on the tile and starts the matching
     * screen with a "from" extra. It logs an event, plus a "-first" variant on first launch, then
     * asks the activity tracker to finish the activities above NewMainActivity. A view without
     * this tag would make the switch throw NullPointerException.
     */
    public void goToFunction(Context context, View view) {
        FunctionType type = ((FunctionType) view.getTag(R.id.tag_function_to));
        switch (type) {
            case F_CAMERA:
                Intent cameraIntent = new Intent(context, CameraActivity.class);
                cameraIntent.putExtra("from", "mainPage_btn");
                context.startActivity(cameraIntent);
                if (AppUtils2.isFirstLaunch(context)) {
                    AppUtils2.logEvent(context, "结果页-相机-first");
                }
                AppUtils2.logEvent(context, "结果页-相机");
                MagicPhotoApplication.activityTracker.finishActivityAboveClassName(NewMainActivity.class);
                break;
            case F_ART:
                Intent magicIntent = new Intent(context, MagicLocalActivity.class);
                magicIntent.putExtra("from", "mainPage_btn");
                context.startActivity(magicIntent);
                if (AppUtils2.isFirstLaunch(context)) {
                    AppUtils2.logEvent(context, "结果页-魔法-first");
                }
                AppUtils2.logEvent(context, "结果页-魔法");
                MagicPhotoApplication.activityTracker.finishActivityAboveClassName(NewMainActivity.class);
                break;
            case F_EFFECTS:
                Intent effectsIntent = new Intent(context, EffectsActivity.class);
                effectsIntent.putExtra("from", "mainPage_btn");
                context.startActivity(effectsIntent);
                if (AppUtils2.isFirstLaunch(context)) {
                    AppUtils2.logEvent(context, "结果页-市场-first");
                }
                AppUtils2.logEvent(context, "结果页-市场");
                MagicPhotoApplication.activityTracker.finishActivityAboveClassName(NewMainActivity.class);
                break;
            case F_COLLAGE:
                Intent collageIntent = new Intent(context, GridActivity.class);
                collageIntent.putExtra("from", "mainPage_btn");
                context.startActivity(collageIntent);
                if (AppUtils2.isFirstLaunch(context)) {
                    AppUtils2.logEvent(context, "结果页-拼图-first");
                }
                AppUtils2.logEvent(context, "结果页-拼图");
                MagicPhotoApplication.activityTracker.finishActivityAboveClassName(NewMainActivity.class);
                break;
            case F_BEAUTY:
                // Beauty opens CameraActivity, not BeautyActivity; the "mainPage_btn_beauty" extra
                // is what tells the camera screen apart from the plain camera entry.
                Intent beautyIntent = new Intent(context, CameraActivity.class);
                beautyIntent.putExtra("from", "mainPage_btn_beauty");
                context.startActivity(beautyIntent);
                if (AppUtils2.isFirstLaunch(context)) {
                    AppUtils2.logEvent(context, "结果页-美颜-first");
                }
                AppUtils2.logEvent(context, "结果页-美颜");
                MagicPhotoApplication.activityTracker.finishActivityAboveClassName(NewMainActivity.class);
                break;
            case F_EDIT:
                // The edit entry is the one that opens BeautyActivity.
                Intent editIntent = new Intent(context, BeautyActivity.class);
                editIntent.putExtra("from", "mainPage_btn");
                context.startActivity(editIntent);
                if (AppUtils2.isFirstLaunch(context)) {
                    AppUtils2.logEvent(context, "结果页-编辑-first");
                }
                AppUtils2.logEvent(context, "结果页-编辑");
                MagicPhotoApplication.activityTracker.finishActivityAboveClassName(NewMainActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Count of ad reloads made after a close, and its limit.
     */
    private int adCloseCount = 0;
    private int adMaxCount = 1;

    /**
     * Builds the ad inflater only once, using the result-share native layout and the result click
     * rule. It then builds a new loader on each call with the Facebook and AdMob unit IDs and the
     * RESULT_SHARE location, gives AdMob default priority, and starts loading with init. Fills are
     * delivered to adFillListener.
     */
    private void loadAd() {

        if (adViewBuilder == null) {
            adViewBuilder = new AdInflater.AdInflaterBuilder()
                    .setContext(this)
                    .setBaseLayoutResId(R.layout.ad_share_result_native)
                    .setFbAdClickController(GuideRule.getResultRule())
                    .build();
        }

        nativeAdManager = new AdLoader2.AdLoaderBuilder()
                .setContext(this)
                .setFbNativeID(AdIds.InterstitialAdUnit.RESULT_SHARE_NATIVE.unitId)
                .setAdmobNativeId(AdIds.AdUnit.RESULT_SHARE_NATIVE.unitId)
                .setLocation("RESULT_SHARE")
                .setFillListener(adFillListener)
                .build();
        nativeAdManager.setDefaultPriority(Arrays.asList("admob"));
        nativeAdManager.init();
    }

    /**
     * Places the ad, then posts MSG_SHOW_AD so the animation runs through the handler. It posts
     * even when updateItemAd returns false.
     */
    AdLoader2.FillListener adFillListener = new AdLoader2.FillListener() {
        @Override
        public void fillAd(Object ad) {
            updateItemAd(ad);
            handler.sendEmptyMessage(MSG_SHOW_AD);
        }
    };

    /**
     * Chooses how to place the ad by its class. A loaded Facebook native ad, or an AdMob
     * app-install or content native ad, is inflated through adViewBuilder's layout. MoPub and
     * Facebook or AdMob banner views are added as they are. The method returns true once an ad is
     * placed, and false for any other type or when adViewBuilder is null. The log line calls
     * getClass, so a null ad throws before any check.
     */
    public boolean updateItemAd(Object ad) {
        Log.d("zhaoliu", "updateHeaderAd: " + ad.getClass().getName() + "; " + (adViewBuilder != null));
        if (adViewBuilder != null) {
            if (ad instanceof com.facebook.ads.NativeAd && ((com.facebook.ads.NativeAd) ad).isAdLoaded()) {  //group Facebook
                AdInflater.fillAdView(adContainer, adViewBuilder.loadAd(ad));
                return true;
            } else if (ad instanceof com.google.android.gms.ads.formats.NativeAppInstallAd
                    || ad instanceof com.google.android.gms.ads.formats.NativeContentAd) { //Admob
                AdInflater.fillAdView(adContainer, adViewBuilder.loadAd(ad));
                return true;
            } else if (ad instanceof MoPubView || ad instanceof AdView || ad instanceof com.google.android.gms.ads.AdView) {
                AdInflater.fillAdView(adContainer, (View) ad);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}
