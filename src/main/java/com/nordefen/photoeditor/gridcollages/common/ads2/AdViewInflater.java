/*
 * Puts a Facebook native ad or an AdMob native ad into one of two container views. The Facebook
 * layout is inflated once, at construction, and inflateAd fills its views again on each call. Each
 * AdMob app-install or content ad gets a newly inflated view that replaces whatever adMobContainer
 * held. The two slots share state only through visibility: inflateAd shows the Facebook slot and
 * hides the AdMob one, and the AdMob methods show their slot only while the Facebook slot is not
 * visible, so a Facebook ad that has been shown takes precedence whichever network loads first.
 */
package com.nordefen.photoeditor.gridcollages.common.ads2;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

public class AdViewInflater {

    /**
     * AdChoices icon created by the most recent inflateAd call, kept so that the next call can
     * take it out of imageContainer.
     */
    protected AdChoicesView adChoicesView;
    protected Activity activity;
    protected ViewGroup fbContainer;
    protected ViewGroup adMobContainer;
    /**
     * Set by initFbAdView. Inflating with a non-null root attaches the layout and returns the
     * root, so this is normally fbContainer itself, and the id lookups in inflateAd search the
     * whole container.
     */
    private View fbAdView;

    /**
     * The Facebook layout is inflated here, once, so that repeated inflateAd calls fill the same
     * views instead of adding new ones.
     */
    public AdViewInflater(Activity activity, ViewGroup fbContainer, ViewGroup adMobContainer) {
        this.activity = activity;
        this.fbContainer = fbContainer;
        this.adMobContainer = adMobContainer;
        initFbAdView();
    }

    /**
     * Fills fbAdView from a loaded Facebook ad and shows it in place of any AdMob ad. The text
     * fields are overwritten on every call and the SDK downloads the icon into adIcon.
     * registerViewForInteraction runs last, so the fully populated fbAdView as a whole becomes the
     * ad's interaction target.
     */
    public void inflateAd(com.facebook.ads.NativeAd ad) {
        fbContainer.setVisibility(View.VISIBLE);

        if (adMobContainer != null) {
            adMobContainer.setVisibility(View.GONE);
        }

        ImageView adIcon;
        TextView adTitle, adBody;
        MediaView adMedia;
        Button adCallToAction;
        FrameLayout imageContainer;

        adIcon = (ImageView) fbAdView.findViewById(R.id.nativeAdIcon);
        adTitle = (TextView) fbAdView.findViewById(R.id.nativeAdTitle);
        adBody = (TextView) fbAdView.findViewById(R.id.nativeAdBody);
        adMedia = (MediaView) fbAdView.findViewById(R.id.nativeAdMedia);
        adCallToAction = (Button) fbAdView.findViewById(R.id.nativeAdCallToAction);
        imageContainer = (FrameLayout) fbAdView.findViewById(R.id.layout_fb_image);

        adCallToAction.setText(ad.getAdCallToAction());
        adTitle.setText(ad.getAdTitle());
        adBody.setText(ad.getAdBody());
        adCallToAction.setVisibility(View.VISIBLE);

        // A null or empty body collapses its TextView so that no blank line is left, and a later
        // ad that has a body makes it visible again.
        if (TextUtils.isEmpty(ad.getAdBody())) {
            adBody.setVisibility(View.GONE);
        } else {
            adBody.setVisibility(View.VISIBLE);
        }

        com.facebook.ads.NativeAd.downloadAndDisplayImage(ad.getAdIcon(), adIcon);
        DisplayMetrics dm = CommonUtils.getScreenPix(this.activity);

        // Sizes the media view to the full screen width in pixels and to a 240 dp height converted
        // to pixels, overriding the size from the layout.
        adMedia.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels, CommonUtils.dpToPx(activity, 240)));
        adMedia.setNativeAd(ad);

        // Each call replaces the previous AdChoices icon with one for the current ad, so
        // imageContainer never holds more than one.
        if (null != adChoicesView) {
            imageContainer.removeView(adChoicesView);
        }
        adChoicesView = new AdChoicesView(activity, ad, true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                CommonUtils.dpToPx(activity, 16),
                CommonUtils.dpToPx(activity, 16));
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        imageContainer.addView(adChoicesView, lp);

        ad.registerViewForInteraction(fbAdView);
    }

    /**
     * Inflates a fresh view and fills it before adMobContainer is cleared. If populating throws,
     * the catch runs before removeAllViews and the previous ad stays in place. A null
     * adMobContainer makes the call do nothing.
     */
    public void initAppInstallAdView(NativeAppInstallAd appInstallAd) {
        try {
            if (null != adMobContainer) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) activity.getLayoutInflater()
                        .inflate(R.layout.admob_effect_header_appinstall_native_ad, null);

                populateAppInstallAdView(appInstallAd, adView);
                adMobContainer.removeAllViews();
                adMobContainer.addView(adView);

                // Hide the AdMob ad while the Facebook ad is showing
                int adVisable = fbContainer != null && fbContainer.getVisibility() == View.VISIBLE
                        ? View.GONE : View.VISIBLE;
                Log.d("jdoe", "install-visibility: " + adVisable + "; " + (null == adMobContainer));
                // For example, once inflateAd has shown a Facebook ad, fbContainer is VISIBLE and
                // this sets GONE. If no Facebook ad has been shown, or fbContainer is null, the
                // AdMob view appears.
                adMobContainer.setVisibility(adVisable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Follows the same order as initAppInstallAdView for content ads: inflate, fill, then swap and
     * choose visibility. The only differences are that it inflates through
     * LayoutInflater.from(activity) and logs a null container instead of skipping it silently.
     */
    public void initContentAdView(NativeContentAd contentAd) {
        try {
            Log.d("jdoe", "adInflater: initContentAdView");
            if (adMobContainer != null) {
                NativeContentAdView contentView;
                contentView = (NativeContentAdView) LayoutInflater.from(activity)
                        .inflate(R.layout.admob_effect_header_content_native_ad, null);
                populateContentAdView(contentAd, contentView);

                adMobContainer.removeAllViews();
                adMobContainer.addView(contentView);
                int contentVisibility = fbContainer != null && fbContainer.getVisibility() == View.VISIBLE
                        ? View.GONE : View.VISIBLE;
                Log.d("jdoe", "adInflater: contentVisibility: " + contentVisibility);
                adMobContainer.setVisibility(contentVisibility);
            } else {
                Log.d("jdoe", "adInflater: contentContainer is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Because fbContainer is the root, the layout is attached to it. Each extra call would attach
     * another copy, and inflateAd would then find ids in the first copy.
     */
    public void initFbAdView() {
        fbAdView = LayoutInflater.from(activity).inflate(R.layout.facebook_effect_header_ad, fbContainer);
    }

    /**
     * The child views are registered with adView before any text is set, because the getters below
     * return exactly those registrations. setNativeAd comes last so that the ad is bound only
     * after every asset is in place. Only the first image is used, and an empty list leaves the
     * layout's own image unchanged.
     */
    public void populateAppInstallAdView(NativeAppInstallAd appInstallAd,
                                         NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setImageView(adView.findViewById(R.id.app_install_image));

        ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());

        List<NativeAd.Image> images = appInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView())
                    .setImageDrawable(images.get(0).getDrawable());
        }

        adView.setNativeAd(appInstallAd);
    }

    /**
     * Headline and body go through String.valueOf and then Html.fromHtml, so any markup in them is
     * rendered, and a null value becomes the literal text "null".
     */
    public void populateContentAdView(NativeContentAd contentAd,
                                      NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setImageView(adView.findViewById(R.id.ad_content_image));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setLogoView(adView.findViewById(R.id.nativeAdIcon));

        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(contentAd.getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(contentAd.getBody())));
        ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());

        List<NativeAd.Image> images = contentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView())
                    .setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logo = contentAd.getLogo();
        // When the ad has no logo, the icon view is collapsed instead of showing whatever the
        // layout holds by default.
        if (logo == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(contentAd);
    }
}
