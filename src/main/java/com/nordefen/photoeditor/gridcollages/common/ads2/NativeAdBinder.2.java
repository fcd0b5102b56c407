package com.nordefen.photoeditor.gridcollages.common.ads2;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd.Image;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds native and banner ads into the containers from the builder. Showing a Facebook native ad
 * hides the AdMob container, and an AdMob native ad is only made visible while the Facebook
 * container is not, so Facebook wins when both are filled. All three banner types share
 * moPubContainer.
 */
public class NativeAdBinder {
    protected Activity activity;
    protected ViewGroup fbContainer;
    protected ViewGroup adMobContainer;
    protected ViewGroup moPubContainer;
    protected AdChoicesView adChoicesView;
    private View fbAdView;

    public NativeAdBinder(NativeAdBinderBuilder builder) {
        this.activity = builder.activity;
        this.fbContainer = builder.fbContainer;
        this.adMobContainer = builder.adMobContainer;
        this.moPubContainer = builder.moPubContainer;
        // Inflation happens at construction, so the activity must be set before build().
        initFbAdView();
    }

    public void initFbAdView() {
        // With a non-null root, inflate attaches the layout to fbContainer and returns fbContainer
        // itself, so later lookups search the whole container. With a null fbContainer it returns
        // the detached layout instead.
        fbAdView = LayoutInflater.from(activity).inflate(R.layout.ad_fb_native_main_banner, fbContainer);
    }

    /**
     * Banners replace whatever moPubContainer holds. A null container or view leaves it untouched.
     */
    public void addAdMobBanner(AdView adMobView) {
        if (moPubContainer == null || adMobView == null) {
            return;
        }

        moPubContainer.removeAllViews();
        moPubContainer.addView(adMobView);
        moPubContainer.setVisibility(View.VISIBLE);
    }

    public void addFbBanner(com.facebook.ads.AdView fbAdView) {
        if (moPubContainer == null || fbAdView == null) {
            return;
        }

        moPubContainer.removeAllViews();
        moPubContainer.addView(fbAdView);
        moPubContainer.setVisibility(View.VISIBLE);
    }

    public void addMopubBanner(MoPubView mopubView) {
        if (moPubContainer == null || mopubView == null) {
            return;
        }

        moPubContainer.removeAllViews();
        moPubContainer.addView(mopubView);
        moPubContainer.setVisibility(View.VISIBLE);
    }

    /**
     * fbContainer must be non-null here, since it is dereferenced before any check.
     */
    public void inflateAd(NativeAd nativeAd) {
        fbContainer.setVisibility(View.VISIBLE);

        if (adMobContainer != null) {
            adMobContainer.setVisibility(View.GONE);
        }

        ImageView nativeAdIcon = (ImageView) fbAdView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) fbAdView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) fbAdView.findViewById(R.id.nativeAdBody);
        TextView nativeAdCallToAction = (TextView) fbAdView.findViewById(R.id.nativeAdCallToAction);
        RelativeLayout adChoicesContainer = (RelativeLayout) fbAdView.findViewById(R.id.adUnit);

        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);

        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        // An empty or null body is hidden rather than left as blank space.
        if (TextUtils.isEmpty(nativeAd.getAdBody()))
            nativeAdBody.setVisibility(View.GONE);
        else{
            nativeAdBody.setVisibility(View.VISIBLE);
        }

        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
        // The field keeps only the most recently created AdChoicesView.
        adChoicesView = new AdChoicesView(activity, nativeAd, true);

        // The badge is 16 dp square, converted to pixels for the current screen, and pinned to the
        // top-right of adChoicesContainer.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(CommonUtils.dpToPx(activity, 16), CommonUtils.dpToPx(activity, 16)); //remember 16 is in dp
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adChoicesContainer.addView(adChoicesView, layoutParams);

        List<View> clickableViews = new ArrayList<View>();
        // The whole ad root takes clicks only when the local server configuration enables it.
        // Otherwise only the title, icon, body and call-to-action do.
        if (CommonUtils.getLocalServerConfiguration(activity).fbAdRootClickable) {
            clickableViews.add(fbAdView.findViewById(R.id.ad_root));
        }
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdBody);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(fbAdView, clickableViews);
    }

    public void initAppInstallAdView(NativeAppInstallAd appInstallAd) {
        // Any failure, including a layout root of the wrong type, is printed and the container is
        // left as it was.
        try {
            if (adMobContainer != null) {
                // The layout root must be a NativeAppInstallAdView for this cast to succeed.
                NativeAppInstallAdView view = (NativeAppInstallAdView) activity.getLayoutInflater().inflate(R.layout.ad_admob_appinstall_native_main_banner, null);
                populateAppInstallAdView(appInstallAd, view);
                adMobContainer.removeAllViews();
                adMobContainer.addView(view);
                // GONE while the Facebook ad is showing, so the two natives never appear together.
                // A null fbContainer counts as not showing.
                int visibility = (fbContainer != null && fbContainer.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE;
                Log.d("jdoe", "install-visibility: " + visibility + "; " + (adMobContainer == null));
                adMobContainer.setVisibility(visibility);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initContentAdView(NativeContentAd contentAd) {
        try {
            Log.d("jdoe", "adInflater: initContentAdView");
            if (adMobContainer != null) {
                NativeContentAdView view = (NativeContentAdView) LayoutInflater.from(activity).inflate(R.layout.ad_admob_content_native_main_banner, null);
                populateContentAdView(contentAd, view);
                adMobContainer.removeAllViews();
                adMobContainer.addView(view);
                int visibility = (fbContainer != null
                        && fbContainer.getVisibility() == View.VISIBLE) ?
                        View.GONE : View.VISIBLE;
                Log.d("jdoe", "adInflater: contentVisibility: " + visibility);
                adMobContainer.setVisibility(visibility);
            } else {
                Log.d("jdoe", "adInflater: contentContainer is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asset views are registered with the ad view before text is set, because the getters below
     * return what was registered. String.valueOf turns a null headline or body into the text
     * "null" before HTML parsing.
     */
    public void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setImageView(adView.findViewById(R.id.adcontent_image));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        ((TextView) (adView.getHeadlineView())).setText(Html.fromHtml(String.valueOf(nativeContentAd.getHeadline())));
        ((TextView) (adView.getBodyView())).setText(Html.fromHtml(String.valueOf(nativeContentAd.getBody())));
        ((TextView) (adView.getCallToActionView())).setText(nativeContentAd.getCallToAction());

        List<Image> images = nativeContentAd.getImages();
        // Only the first image is shown. With no images the image view keeps its layout content.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Set last, after all asset views are registered and filled.
        adView.setNativeAd(nativeContentAd);
    }

    public void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setIconView(adView.findViewById(R.id.nativeAdIcon));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Any field left unset stays null. The activity is required, and inflateAd also needs
     * fbContainer.
     */
    public static class NativeAdBinderBuilder {
        Activity activity;
        ViewGroup fbContainer;
        ViewGroup adMobContainer;
        ViewGroup moPubContainer;

        public NativeAdBinder build() {
            return new NativeAdBinder(this);
        }

        public NativeAdBinderBuilder setAdMobContainer(ViewGroup adMobContainer) {
            this.adMobContainer = adMobContainer;
            return this;
        }

        public NativeAdBinderBuilder setContext(Activity activity) {
            this.activity = activity;
            return this;
        }

        public NativeAdBinderBuilder setFbContainer(ViewGroup fbContainer) {
            this.fbContainer = fbContainer;
            return this;
        }

        public NativeAdBinderBuilder setMoPubContainer(ViewGroup moPubContainer) {
            this.moPubContainer = moPubContainer;
            return this;
        }
    }
}
