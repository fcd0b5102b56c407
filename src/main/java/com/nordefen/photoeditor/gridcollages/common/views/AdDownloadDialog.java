/*
 * Shows a download progress dialog that can also carry a native ad from the Facebook Audience
 * Network or Google AdMob SDK. onCreate reads the values copied from the Builder and wires up the
 * progress, result and header views. While work runs, updateProgress and updateProgressText drive
 * the bar. setComplete then switches to the result view and returns the milliseconds since the
 * first show. Ads arrive as Handler messages: handleMessage re-posts each one until the dialog is
 * showing, then slides the ad or header in with an animation and binds the ad into its container.
 * setComplete, setCancelButtonVisibility and updateProgressText use views found in onCreate, so
 * they expect show to have run first.
 */
package com.nordefen.photoeditor.gridcollages.common.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own Handler.Callback, so the handler created during construction delivers the ad
 * messages to handleMessage on the constructing thread's looper.
 */
public class AdDownloadDialog extends Dialog implements Handler.Callback {
    private CancelListener cancelListener;
    private ProgressBar progressBar;
    private TextView messageText;
    /**
     * Initial text for messageText, applied once in onCreate.
     */
    private String message;
    /**
     * Bar maximum from the Builder; 0 leaves the layout's own maximum in place.
     */
    private int max;

    private TextView progressText;

    private View resultLayout;
    private TextView completeText;
    private TextView reloadText;
    private ImageView cancelButton;

    private ImageView coverImage;
    private View headerLayout;
    private View downloadingLayout;

    /**
     * Epoch millis of the first show; 0 means not yet shown, and setComplete measures its elapsed
     * time from here.
     */
    private long startTime;
    private Uri imageUri;
    private Context context;

    /**
     * When true the header starts visible and ads slide in sideways over the cover image; when
     * false the header starts GONE and slides up into view when an ad arrives.
     */
    private  Boolean headerVisible;

    // ads
    private FrameLayout adMobContainer;
    /**
     * Holds the Facebook ad; while it is visible, every AdMob placement keeps its own container
     * GONE, so the Facebook ad takes priority.
     */
    private LinearLayout nativeAdContainer;
    /**
     * Same object as nativeAdContainer once initNativeAdContainer has run; inflateAd searches it
     * for the ad's child views.
     */
    private LinearLayout facebookAdView;
    /**
     * Created for the first Facebook ad and then kept, so later ads do not stack a second badge.
     */
    private AdChoicesView adChoicesView;

    /**
     * Message codes read by handleMessage; obj carries the ad of the matching type (a ready-made
     * View for MSG_VIEW_AD) and arg1 counts how many times the message has been checked.
     */
    private final int MSG_FACEBOOK_AD = 16;
    private final int MSG_ADMOB_INSTALL_AD = 17;
    private final int MSG_ADMOB_CONTENT_AD = 18;
    private final int MSG_VIEW_AD = 19;
    private Handler handler = new Handler(this);

    private ReloadListener reloadListener;

    /**
     * Only copies the Builder's values; no view is looked up until onCreate, so view-based methods
     * must wait for the dialog to be shown.
     */
    public AdDownloadDialog(Builder builder) {
        super(builder.context, R.style.custom_dialog);
        startTime = 0;
        context = builder.context;
        message = builder.message;
        cancelListener = builder.cancelListener;
        max = builder.max;
        imageUri = builder.imageUri;
        headerVisible = builder.headerVisible;
        reloadListener = builder.reloadListener;
    }

    /**
     * Passing the container as the root attaches the inflated Facebook layout to it and returns
     * the container itself, which is why the result can be cast to LinearLayout.
     */
    private void initNativeAdContainer() {
        nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
        facebookAdView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ad_fb_download_dialog, nativeAdContainer);
    }

    /**
     * Runs the entry animation, then places an already built ad View into the AdMob container.
     */
    private void showAdView(View adView) {
        if (headerVisible) {
            transXadView(findViewById(R.id.ly_dialog_ad));
        } else {
            transYHeader();
        }
        addToAdMobContainer(adView);
    }

    private void showFacebookAd(NativeAd ad) {
        if (headerVisible) {
            transXadView(findViewById(R.id.ly_dialog_ad));
        } else {
            transYHeader();
        }

        // Created lazily, because findViewById only works after onCreate has set the content view,
        // and handleMessage only gets here once the dialog is showing.
        if (nativeAdContainer == null) {
            initNativeAdContainer();
        }
        // Made visible before binding; any AdMob ad placed afterwards checks this visibility and
        // hides its own container.
        nativeAdContainer.setVisibility(View.VISIBLE);
        inflateAd(ad, facebookAdView);
    }

    private void showAdMobInstallAd(NativeAppInstallAd install_ad) {
        if (headerVisible) {
            transXadView(findViewById(R.id.ly_dialog_ad));
        } else {
            transYHeader();
        }

        loadAdMobInstallAd(install_ad);
    }

    /**
     * Each asset view is registered on the ad view first, because the getters below return exactly
     * those registered views for the casts and text calls. setNativeAd runs after all assets are
     * filled.
     */
    private void bindInstallAdView(NativeAppInstallAd appInstallAd, NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));

        ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = appInstallAd.getImages();
        // Only the first image is used; an empty list leaves the image view as inflated.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView())
                    .setImageDrawable(images.get(0).getDrawable());
        }

        adView.setNativeAd(appInstallAd);
    }

    private void showAdMobContentAd(NativeContentAd  contentAd) {
        if (headerVisible) {
            transXadView(findViewById(R.id.ly_dialog_ad));
        } else {
            transYHeader();
        }

        loadAdMobContentAd(contentAd);
    }

    /**
     * Headline and body are turned into strings and parsed as HTML, so markup in them renders as
     * styled text; the call-to-action is set as plain text.
     */
    private void bindContentAdView(NativeContentAd contentAd, NativeContentAdView adView) {
        // Register the views that will hold the ad's assets.
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));

        adView.setImageView(adView.findViewById(R.id.adcontent_image));

        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));

        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));

        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(contentAd.getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(contentAd.getBody())));
        ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = contentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(
                    images.get(0).getDrawable());
        }

        adView.setNativeAd(contentAd);
    }

    /**
     * The container is looked up on every call, and nothing happens if the layout lacks it.
     * Removing all children first means only the most recent ad is kept.
     */
    private void addToAdMobContainer(View adView) {
        adMobContainer = (FrameLayout) findViewById(R.id.adMobContainer);
        if (adMobContainer != null) {
            adMobContainer.removeAllViews();
            adMobContainer.addView(adView);
            // A visible Facebook container wins: the AdMob view is still added, but its container
            // stays GONE.
            if (nativeAdContainer != null && nativeAdContainer.getVisibility() == View.VISIBLE) {
                adMobContainer.setVisibility(View.GONE);
            } else {
                adMobContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Inflated with no parent, so the ad view gets its layout params from the FrameLayout when
     * addView attaches it; the container checks mirror addToAdMobContainer.
     */
    private void loadAdMobInstallAd(NativeAppInstallAd install_ad) {
        adMobContainer = (FrameLayout) findViewById(R.id.adMobContainer);
        if (adMobContainer != null) {
            NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(context)
                    .inflate(R.layout.ad_admob_appinstall_download_dialog, null);
            bindInstallAdView(install_ad, adView);
            adMobContainer.removeAllViews();
            adMobContainer.addView(adView);
            if (nativeAdContainer != null && nativeAdContainer.getVisibility() == View.VISIBLE) {
                adMobContainer.setVisibility(View.GONE);
            } else {
                adMobContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same flow as loadAdMobInstallAd, using the content-ad layout and bindContentAdView.
     */
    private void loadAdMobContentAd(NativeContentAd contentAd) {
        adMobContainer = (FrameLayout) findViewById(R.id.adMobContainer);
        if (adMobContainer != null) {
            NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(context)
                    .inflate(R.layout.ad_admob_content_download_dialog, null);
            bindContentAdView(contentAd, adView);
            adMobContainer.removeAllViews();
            adMobContainer.addView(adView);
            if (nativeAdContainer != null && nativeAdContainer.getVisibility() == View.VISIBLE) {
                adMobContainer.setVisibility(View.GONE);
            } else {
                adMobContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    // Each ad message is retried up to 3 times, once a second, until the dialog is showing.
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_FACEBOOK_AD:
                int arg1 = msg.arg1;
                // Trace for a message posted with arg1 0 while the dialog stays hidden: it is
                // checked at 0 s, 1 s and 2 s, and each check posts a copy with arg1 one higher.
                // The copy that arrives at 3 s carries arg1 3 and is dropped with no further post.
                if (arg1 < 3) {
                    if (isShowing()) {
                        showFacebookAd((NativeAd) msg.obj);
                    } else {
                        // A message being handled is recycled by the looper after handleMessage
                        // returns, so a fresh copy carrying the same what, obj and args is posted
                        // instead of the original.
                        Message newMsg = new Message();
                        newMsg.copyFrom(msg);
                        newMsg.arg1 = ++arg1;
                        handler.sendMessageDelayed(newMsg, 1000);
                    }
                }
                break;

            case MSG_ADMOB_INSTALL_AD:
                arg1 = msg.arg1;
                if (arg1 < 3) {
                    if (isShowing()) {
                        showAdMobInstallAd((NativeAppInstallAd) msg.obj);
                    } else {
                        Message newMsg = new Message();
                        newMsg.copyFrom(msg);
                        newMsg.arg1 = ++arg1;
                        handler.sendMessageDelayed(newMsg, 1000);
                    }
                }
                break;

            case MSG_ADMOB_CONTENT_AD:
                arg1 = msg.arg1;
                if (arg1 < 3) {
                    if (isShowing()) {
                        showAdMobContentAd((NativeContentAd) msg.obj);
                    } else {
                        Message newMsg = new Message();
                        newMsg.copyFrom(msg);
                        newMsg.arg1 = ++arg1;
                        handler.sendMessageDelayed(newMsg, 1000);
                    }
                }
                break;

            case MSG_VIEW_AD:
                arg1 = msg.arg1;
                if (arg1 < 3) {
                    if (isShowing()) {
                        showAdView((View) msg.obj);
                    } else {
                        Message newMsg = new Message();
                        newMsg.copyFrom(msg);
                        newMsg.arg1 = ++arg1;
                        handler.sendMessageDelayed(newMsg, 1000);
                    }
                }
                break;
        }
        // Returning true marks every message as handled, so the Handler's own handleMessage is not
        // called.
        return true;
    }

    /**
     * Fills the Facebook layout inside adView from the NativeAd, sizes the media view, adds the
     * AdChoices badge once, and registers the views that respond to clicks.
     */
    public void inflateAd(NativeAd ad, View adView) {

        // Returns false for every event, so touches are never consumed here and the SDK's click
        // handling still runs.
        ad.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    switch (v.getId()) {
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);
        FrameLayout layoutFacebookImage = (FrameLayout) adView.findViewById(R.id.layout_fb_image);

        nativeAdCallToAction.setText(ad.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(ad.getAdTitle());
        nativeAdBody.setText(ad.getAdBody());
        // An empty body is hidden so that no blank line is left under the title.
        if (TextUtils.isEmpty(ad.getAdBody())) {
            nativeAdBody.setVisibility(View.GONE);
        } else {
            nativeAdBody.setVisibility(View.VISIBLE);
        }

        ad.getAdCoverImage();

        // The media area uses a fixed ratio of 2 : 3.8. At a density of 2, width is 640 px and
        // height is (int)(1280 / 3.8) = 336 px; the cast truncates.
        int width = CommonUtils.dpToPx(context, 320);
        int height = (int) (width * 2 / 3.8);
        nativeAdMedia.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        nativeAdMedia.setNativeAd(ad);

        // The badge is 24 dp square and pinned to the top-right of the image frame; it is built
        // with the first ad passed here.
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(context, ad, true);
            FrameLayout.LayoutParams adChoicesParams = new FrameLayout.LayoutParams(
                    CommonUtils.dpToPx(context, 24), CommonUtils.dpToPx(context, 24));
            adChoicesParams.gravity = Gravity.TOP | Gravity.RIGHT;
            layoutFacebookImage.addView(adChoicesView, adChoicesParams);
        }

        // Views that trigger the ad's click action.
        List<View> clicableViewList = new ArrayList<>();
        // A server-side configuration flag decides whether the whole ad unit is clickable; the
        // title, body, media and button are always registered.
        if (CommonUtils.getLocalServerConfiguration(context).adUnitClickable)  {
            clicableViewList.add(adView.findViewById(R.id.adUnit));
        }
        clicableViewList.add(nativeAdTitle);
        clicableViewList.add(nativeAdBody);
        clicableViewList.add(nativeAdMedia);
        clicableViewList.add(nativeAdCallToAction);
        ad.registerViewForInteraction(adView, clicableViewList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.dialog_process);

        messageText = (TextView) findViewById(R.id.message_text);
        progressText = (TextView) findViewById(R.id.progress_text);
        cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        downloadingLayout = findViewById(R.id.ly_downloading);
        completeText = (TextView) findViewById(R.id.tv_complete);
        coverImage = (ImageView) findViewById(R.id.sv_cover);
        headerLayout = findViewById(R.id.ly_dialog_header);
        reloadText = (TextView)findViewById(R.id.tv_reload);
        resultLayout = findViewById(R.id.ll_result);

        messageText.setText(message);
        // A max of 0 keeps the progress bar's maximum from the layout.
        if (max != 0) {
            progressBar.setMax(max);
        }

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancel();
                dismiss();
            }
        });

        // The button only reports the click; closing the dialog is left to the listener supplied
        // through Builder.setListener.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelListener.cancelClicked();
            }
        });

        // With the header GONE, transYHeader makes it visible again when an ad is shown.
        headerLayout.setVisibility(headerVisible ? View.VISIBLE : View.GONE);

        // The cover is loaded as a 320 dp square, center-cropped, with a color placeholder shown
        // until it is ready; DiskCacheStrategy.SOURCE caches the original source data.
        if (imageUri != null) {
            int size = CommonUtils.dpToPx(context, 320);
            Glide.with(getContext())
                    .load(imageUri)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.color.black_10)
                    .centerCrop()
                    .override(size, size)
                    .into(coverImage);
        }

        reloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the link does nothing. With one, the dialog switches back to
                // the downloading view before the listener runs, so a restarted download reports
                // progress on a visible bar.
                if (reloadListener != null) {
                    downloadingLayout.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.GONE);
                    reloadListener.reloadClicked();
                }
            }
        });
    }
    /**
     * cancelButton is assigned in onCreate, so this needs the dialog to have been shown.
     */
    public void setCancelButtonVisibility(int visibility) {
        cancelButton.setVisibility(visibility);
    }

    /**
     * Uses the default downloaded text and green tick icon, and returns the elapsed milliseconds
     * from the full overload.
     */
    public long setComplete(boolean isComplete) {
        return setComplete(isComplete, R.string.downloaded_txt, R.drawable.tick_green_smooth);
    }

    /**
     * Swaps between the downloading and result views, sets the result text and icon, and always
     * hides the reload link. Returns the time since the first show, for example 4500 − 1000 = 3500
     * ms for a dialog shown at 1000. A dialog never shown still has startTime 0, so the result is
     * the raw current time.
     */
    public long setComplete(boolean isComplete, int textResId, int iconResId) {
        downloadingLayout.setVisibility(isComplete ? View.GONE : View.VISIBLE);
        if (isComplete) {
            setCancelButtonVisibility(View.VISIBLE);
        }
        completeText.setText(textResId);
        Drawable drawable = context.getResources().getDrawable(iconResId);
        // setCompoundDrawables draws the icon using its existing bounds, so without this the icon
        // would have zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        completeText.setCompoundDrawables(drawable, null, null, null);
        resultLayout.setVisibility(isComplete ? View.VISIBLE : View.GONE);
        reloadText.setVisibility(View.GONE);
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Same as the three-argument form with the default icon; the elapsed time is discarded.
     */
    public void setComplete(boolean isComplete, int textResId) {
        setComplete(isComplete, textResId, R.drawable.tick_green_smooth);
    }

    @Override
    public void show() {
        super.show();
        // Only the first show sets the start time, so hiding and showing the dialog again does not
        // reset the elapsed time.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Over 1200 ms, slides the ad in from 320 dp to the right of its resting X while the cover
     * slides left to one 320 dp width before the ad's X. Both use positions read at call time.
     */
    public void transXadView(View adView) {
        int px = CommonUtils.dpToPx(context, 320);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorAd = ObjectAnimator.ofFloat(adView, "X", adView.getX() + px, adView.getX());
        ObjectAnimator animatorCover = ObjectAnimator.ofFloat(coverImage, "X", coverImage.getX(), adView.getX() - px);
        animatorSet.setDuration(1200);
        animatorSet.playTogether(animatorAd, animatorCover);
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The ad view is revealed as the slide begins, so it is never seen resting in
                // place before moving.
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    public void transYHeader() {
        int px = CommonUtils.dpToPx(context, 320);
        // Slides the header from 320 dp below its current Y back up to that Y over 1200 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(headerLayout, "Y", headerLayout.getY() + px, headerLayout.getY());
        animator.setDuration(1200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The header may be GONE when headerVisible is false, so it is shown as the
                // animation begins.
                headerLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public void updateProgress(int progress) {
        // Values above the bar's maximum are ignored, not clamped. With max left at 0, the bar's
        // default maximum applies. The null check covers calls before onCreate.
        if (progressBar != null && progress <= progressBar.getMax()) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * The status text always replaces the message. Only the first progressInfo entry reaches
     * progressText; with no entries, progressText keeps its previous text.
     */
    public void updateProgressText(String status, String... progressInfo) {
        messageText.setText(status);
        if (progressInfo != null && progressInfo.length > 0) {
            progressText.setText(progressInfo[0]);
        }
    }

    /**
     * Receives clicks on the dialog's cancel button.
     */
    public interface CancelListener {
        public void cancelClicked();
    }

    /**
     * Receives clicks on the reload link; the dialog has already switched back to its downloading
     * view when this is called.
     */
    public interface ReloadListener {
        public void reloadClicked();
    }

    /**
     * Collects the values that the dialog constructor copies. headerVisible defaults to false, and
     * max defaults to 0, which keeps the bar's own maximum.
     */
    public static class Builder {
        private Context context;
        private String message;
        private int max;
        private CancelListener cancelListener;
        private Uri imageUri;
        private boolean headerVisible = false;

        private ReloadListener reloadListener;

        public Builder(Context context) {
            this.context = context;
        }

        public AdDownloadDialog build() {
            return new AdDownloadDialog(this);
        }

        public Builder setListener(CancelListener listener) {
            cancelListener = listener;
            return this;
        }

        public Builder setMax(int max) {
            this.max = max;
            return this;
        }
    }
}
