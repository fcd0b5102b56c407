/*
 * Shows an exit confirmation dialog with a message, two buttons that report to an ExitListener,
 * and an optional native ad slot. The slot is filled by a Facebook ad, an AdMob app-install ad or
 * an AdMob content ad. Each ad arrives as a Handler message: what picks the network and format,
 * and obj carries the loaded ad. handleMessage holds each message until the dialog is showing,
 * because the ad views exist only after onCreate has set the layout. Facebook views are built
 * lazily into nativeAdContainer, while AdMob ads replace the contents of admobContainer and stay
 * hidden when the Facebook container is already visible.
 */
package com.nordefen.photoeditor.gridcollages.common.views;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

/**
 * The dialog is its own Handler.Callback, so messages sent to its handler are dispatched to
 * handleMessage below.
 */
public class ExitDialog extends Dialog implements Handler.Callback, View.OnClickListener {
    private ExitListener listener;
    private Context context;
    private int gravity;
    private String message;
    private String positiveText;
    private String negativeText;
    /**
     * Built in the constructor with this dialog as callback, so it uses the Looper of the thread
     * that constructed the dialog.
     */
    private Handler handler;

    // facebook ad
    private LinearLayout nativeAdContainer;
    /**
     * inflate with an attached root returns the root, so this holds nativeAdContainer itself;
     * inflateAd searches it for the ad's child views.
     */
    private LinearLayout adView;
    /**
     * Created once per dialog; later Facebook ads reuse the icon made for the first one.
     */
    private AdChoicesView adChoicesView;

    // admob ad
    private FrameLayout admobContainer;

    /**
     * Must run after onCreate, since findViewById only finds nativeAdContainer once the content
     * view is set.
     */
    private void initAdContainer() {
        nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
        adView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.facebook_dialog_share_native_ads, nativeAdContainer);
    }

    // facebook ad
    private void showFacebookAd(NativeAd facebookAd) {
        findViewById(R.id.text_dialog_layout_ad).setVisibility(View.VISIBLE);
        // Builds the container on first use only, so a second Facebook ad refills the same views
        // instead of inflating the layout again.
        if (nativeAdContainer == null) {
            initAdContainer();
        }
        nativeAdContainer.setVisibility(View.VISIBLE);
        inflateAd(facebookAd, adView);
    }

    // admob app install native ad
    private void showAdMobAppInstall(NativeAppInstallAd appInstallAd) {
        findViewById(R.id.text_dialog_layout_ad).setVisibility(View.VISIBLE);
        addAdMobAppInstall(appInstallAd);
    }

    /**
     * Registers each asset view with the AdMob view, then fills it from the ad; setNativeAd is
     * called last, after all assets are bound.
     */
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();
        // Only the first image is shown; an empty list leaves the image view as inflated.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        adView.setNativeAd(nativeAppInstallAd);
    }

    // admob content native ad
    private void showAdMobContent(NativeContentAd contentAd) {
        findViewById(R.id.text_dialog_layout_ad).setVisibility(View.VISIBLE);
        addAdMobContent(contentAd);
    }

    private void populateContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setImageView(adView.findViewById(R.id.adcontent_image));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));

        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(nativeContentAd.getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(nativeContentAd.getBody())));
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        adView.setNativeAd(nativeContentAd);
    }


    private void addAdMobAppInstall(NativeAppInstallAd appInstallAd) {
        admobContainer = (FrameLayout) findViewById(R.id.admobContainer);
        if (admobContainer != null) {
            // Inflated with no parent, so it is attached only by addView below; removeAllViews
            // first keeps a single AdMob ad in the container.
            NativeAppInstallAdView nativeAppInstallAdView = (NativeAppInstallAdView) LayoutInflater.from(context).inflate(R.layout.admob_dialog_share_appinstall_native_ad, null);
            populateAppInstallAd(appInstallAd, nativeAppInstallAdView);
            admobContainer.removeAllViews();
            admobContainer.addView(nativeAppInstallAdView);
            // A visible Facebook ad takes priority: the AdMob ad is still added but hidden.
            if (nativeAdContainer != null && nativeAdContainer.getVisibility() == View.VISIBLE) {
                admobContainer.setVisibility(View.GONE);
            } else {
                admobContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void addAdMobContent(NativeContentAd contentAd) {
        admobContainer = (FrameLayout) findViewById(R.id.admobContainer);
        if (admobContainer != null) {
            NativeContentAdView nativeContentAdView = (NativeContentAdView) LayoutInflater.from(context).inflate(R.layout.admob_dialog_share_content_native_ad, null);
            populateContentAd(contentAd, nativeContentAdView);
            admobContainer.removeAllViews();
            admobContainer.addView(nativeContentAdView);
            if (nativeAdContainer != null && nativeAdContainer.getVisibility() == View.VISIBLE) {
                admobContainer.setVisibility(View.GONE);
            } else {
                admobContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    // Shows a loaded ad once the dialog is showing, retrying up to 3 times a second apart
    @Override
    public boolean handleMessage(Message msg) {
        // Each case expects the ad in obj and a retry count in arg1, with 16 for a Facebook ad, 17
        // for an app-install ad and 18 for a content ad.
        switch (msg.what) {
            case 16: {
                int count = msg.arg1;
                if (count < 3) {
                    if (isShowing()) {
                        NativeAd facebookAd = (NativeAd) msg.obj;
                        showFacebookAd(facebookAd);
                    } else {
                        // A fresh Message is needed because the handled one is recycled once
                        // handleMessage returns; copyFrom carries over what and obj. For example,
                        // starting at arg1 0 while hidden, the message is resent with 1, then 2,
                        // then 3 a second apart, and the one with 3 is dropped.
                        Message newMsg = new Message();
                        newMsg.copyFrom(msg);
                        newMsg.arg1 = count + 1;
                        handler.sendMessageDelayed(newMsg, 1000L);
                    }
                }
                break;
            }
            case 17: {
                int count = msg.arg1;
                if (count < 3) {
                    if (isShowing()) {
                        NativeAppInstallAd appInstallAd = (NativeAppInstallAd) msg.obj;
                        showAdMobAppInstall(appInstallAd);
                    } else {
                        Message newMsg = new Message();
                        newMsg.copyFrom(msg);
                        newMsg.arg1 = count + 1;
                        handler.sendMessageDelayed(newMsg, 1000L);
                    }
                }
                break;
            }
            case 18: {
                int count = msg.arg1;
                if (count < 3) {
                    if (isShowing()) {
                        NativeContentAd contentAd = (NativeContentAd) msg.obj;
                        showAdMobContent(contentAd);
                    } else {
                        Message newMsg = new Message();
                        newMsg.copyFrom(msg);
                        newMsg.arg1 = count + 1;
                        handler.sendMessageDelayed(newMsg, 1000L);
                    }
                }
                break;
            }
        }
        // Returning true stops the Handler from also calling its own handleMessage.
        return true;
    }

    /**
     * Fills the Facebook layout in view from nativeAd and registers the whole view for clicks.
     */
    public void inflateAd(NativeAd nativeAd, View view) {
        nativeAd.setOnTouchListener(new View.OnTouchListener() {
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

        TextView nativeAdTitle = (TextView) view.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) view.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = (MediaView) view.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = (Button) view.findViewById(R.id.nativeAdCallToAction);
        FrameLayout adChoicesFbLayout = (FrameLayout) view.findViewById(R.id.layout_fb_image);

        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        // An empty or null body is hidden so it takes no space under the title.
        if (TextUtils.isEmpty(nativeAd.getAdBody())) {
            nativeAdBody.setVisibility(View.GONE);
        } else {
            nativeAdBody.setVisibility(View.VISIBLE);
        }

        nativeAd.getAdCoverImage();

        // The media view keeps a fixed aspect of 3.8 by 2; for example, if dpToPx returns 640, the
        // height is 1280 / 3.8 = 336.8, truncated to 336.
        int width = CommonUtils.dpToPx(context, 320);
        int height = (int) (width * 2 / 3.8);
        nativeAdMedia.setLayoutParams(new FrameLayout.LayoutParams(width, height));

        nativeAdMedia.setNativeAd(nativeAd);

        // Add the AdChoices icon
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(context, nativeAd, true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(CommonUtils.dpToPx(context, 24), CommonUtils.dpToPx(context, 24));
            params.gravity = Gravity.RIGHT | Gravity.TOP;
            adChoicesFbLayout.addView(adChoicesView, params);
        }
        // Registering view, which here is the whole container, lets taps anywhere in it count as
        // ad clicks.
        nativeAd.registerViewForInteraction(view);
    }

    @Override
    public void onClick(View view) {
        // Both buttons notify the listener, if any, before dismissing, so a null listener just
        // closes the dialog.
        switch (view.getId()) {
            case R.id.negative_button:
                if (listener != null) {
                    listener.negativeEvent();
                }
                dismiss();
                break;
            case R.id.positive_button:
                if (listener != null) {
                    listener.positiveEvent();
                }
                dismiss();
                break;
        }
    }

    /**
     * Only stores the arguments; no views are touched until onCreate, which reads these fields.
     */
    public ExitDialog(Context context, String message, int gravity, String positiveText, String negativeText,
                      ExitListener listener) {
        super(context);
        this.context = context;
        this.message = message;
        this.gravity = gravity;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.listener = listener;
        this.handler = new Handler(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_inapp_exit);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        findViewById(R.id.positive_button).setOnClickListener(this);
        findViewById(R.id.negative_button).setOnClickListener(this);

        TextView textView = (TextView) findViewById(R.id.message_text);
        textView.setGravity(gravity);
        textView.setText(message);

        // A null or empty label keeps the text defined in the layout.
        if (positiveText != null && !"".equals(positiveText)) {
            ((TextView) findViewById(R.id.positive_button)).setText(positiveText);
        }

        if (negativeText != null && !"".equals(negativeText)) {
            ((TextView) findViewById(R.id.negative_button)).setText(negativeText);
        }
    }

    /**
     * Callbacks for the two buttons, each made just before the dialog dismisses itself.
     */
    public interface ExitListener {
        void positiveEvent();

        void negativeEvent();
    }

}
