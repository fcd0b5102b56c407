package com.nordefen.photoeditor.gridcollages.common.ads2;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.facebook.ads.AdChoicesView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.common.UrlAction;
import com.mopub.common.UrlHandler;
import com.mopub.common.util.Drawables;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.NativeImageHelper;
import com.mopub.nativeads.StaticNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a Facebook, AdMob or MoPub native ad into its own container, plus a shared sponsored
 * header. A visible Facebook container always wins over AdMob.
 * <p>
 * Built by {@link Builder} it uses the 80dp banner layouts and the sponsored header; built by
 * {@link NativeAdBinderBuilder} it uses the main-page banner layouts, has no header, and also takes
 * banner views: all three banner types share moPubContainer.
 */
public class NativeAdBinder {

    protected AdChoicesView adChoicesView;
    protected Activity activity;
    protected ViewGroup fbContainer;
    protected ViewGroup adMobContainer;
    protected ViewGroup moPubContainer;
    protected View headerSponsoredView;
    private View fbAdView;
    private int fbLayout = R.layout.ad_fb_native_banner_80;
    private int appInstallLayout = R.layout.ad_admob_appinstall_native_banner_80;
    private int contentLayout = R.layout.ad_admob_content_native_banner_80;

    /**
     * inflateAd needs fbContainer and headerSponsoredView, and initMoPubAdView needs
     * moPubContainer. adMobContainer may be left null, which makes the AdMob paths do nothing.
     */
    public NativeAdBinder(Builder builder) {
        this.activity = builder.activity;
        this.fbContainer = builder.fbContainer;
        this.adMobContainer = builder.adMobContainer;
        this.moPubContainer = builder.moPubContainer;

        this.headerSponsoredView = builder.headerSponsoredView;
        initFbAdView();
    }

    public NativeAdBinder(NativeAdBinderBuilder builder) {
        this.activity = builder.activity;
        this.fbContainer = builder.fbContainer;
        this.adMobContainer = builder.adMobContainer;
        this.moPubContainer = builder.moPubContainer;
        fbLayout = R.layout.ad_fb_native_main_banner;
        appInstallLayout = R.layout.ad_admob_appinstall_native_main_banner;
        contentLayout = R.layout.ad_admob_content_native_main_banner;
        // Inflation happens at construction, so the activity must be set before build().
        initFbAdView();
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

    public void inflateAd(com.facebook.ads.NativeAd ad) {
        // The sponsored header follows whichever ad is shown. The AdMob paths give it the same
        // visibility as the AdMob container.
        if (headerSponsoredView != null) {
            headerSponsoredView.setVisibility(View.VISIBLE);
        }
        fbContainer.setVisibility(View.VISIBLE);

        if (null != adMobContainer) {
            adMobContainer.setVisibility(View.GONE);
        }

        ImageView adIcon;
        TextView adTitle, adBody;
        TextView adCallToAction;
        RelativeLayout adChoicesContainer;

        // fbAdView is fbContainer itself (see initFbAdView), so these lookups cover the whole
        // inflated layout.
        adIcon = (ImageView) fbAdView.findViewById(R.id.nativeAdIcon);
        adTitle = (TextView) fbAdView.findViewById(R.id.nativeAdTitle);
        adBody = (TextView) fbAdView.findViewById(R.id.nativeAdBody);
        adCallToAction = (TextView) fbAdView.findViewById(R.id.nativeAdCallToAction);
        adChoicesContainer = (RelativeLayout) fbAdView.findViewById(R.id.adUnit);

        adCallToAction.setText(ad.getAdCallToAction());
        adCallToAction.setVisibility(View.VISIBLE);
        adTitle.setText(ad.getAdTitle());
        adBody.setText(ad.getAdBody());

        if (TextUtils.isEmpty(ad.getAdBody())) {
            adBody.setVisibility(View.GONE);
        } else {
            adBody.setVisibility(View.VISIBLE);
        }

        com.facebook.ads.NativeAd.downloadAndDisplayImage(ad.getAdIcon(), adIcon);

        // A new AdChoicesView is created and added on every call, pinned top-right in adUnit at 16
        // x 16 dp.
        adChoicesView = new AdChoicesView(activity, ad, true);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                CommonUtils.dpToPx(activity, 16),
                CommonUtils.dpToPx(activity, 16));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adChoicesContainer.addView(adChoicesView, lp);

        // Only views in this list are registered as clickable for the ad.
        List<View> clickable = new ArrayList<>();
        // The server configuration decides whether the whole ad root is clickable
        if (CommonUtils.getLocalServerConfiguration(activity).fbAdRootClickable) {
            clickable.add(fbAdView.findViewById(R.id.ad_root));
        }
        clickable.add(adTitle);
        clickable.add(adBody);
        clickable.add(adIcon);
        clickable.add(adCallToAction);

        ad.registerViewForInteraction(fbAdView, clickable);
    }

    public void initAppInstallAdView(NativeAppInstallAd appInstallAd) {
        // Exceptions are printed and swallowed, including one from a null headerSponsoredView, so
        // the caller never learns that binding failed.
        try {
            if (null != adMobContainer) {
                NativeAppInstallAdView adView;
                // Inflated without a parent, so it is attached only by addView below.
                // removeAllViews keeps at most one AdMob ad in the container.
                adView = (NativeAppInstallAdView) activity.getLayoutInflater()
                        .inflate(appInstallLayout, null);

                populateAppInstallAdView(appInstallAd, adView);
                adMobContainer.removeAllViews();
                adMobContainer.addView(adView);

                // Hide the AdMob ad while the Facebook ad is showing
                int adVisable = null != fbContainer && fbContainer.getVisibility() == View.VISIBLE
                        ? View.GONE : View.VISIBLE;

                Log.d("jdoe", "install-visibility: " + adVisable + "; " + (null == adMobContainer));
                adMobContainer.setVisibility(adVisable);
                if (headerSponsoredView != null) {
                    headerSponsoredView.setVisibility(adVisable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void initContentAdView(NativeContentAd contentAd) {
        try {
            Log.d("jdoe", "adInflater: " + "initContentAdView");
            if (null != adMobContainer) {
                NativeContentAdView contentView;
                contentView = (NativeContentAdView) LayoutInflater.from(activity).
                        inflate(contentLayout, null);
                populateContentAdView(contentAd, contentView);

                adMobContainer.removeAllViews();
                adMobContainer.addView(contentView);

                int contentVisibility = null != fbContainer && fbContainer.getVisibility() == View.VISIBLE
                        ? View.GONE : View.VISIBLE;
                Log.d("jdoe", "adInflater: " + "contentVisibility: " + contentVisibility);

                adMobContainer.setVisibility(contentVisibility);
                if (headerSponsoredView != null) {
                    headerSponsoredView.setVisibility(contentVisibility);
                }
            } else {
                Log.d("jdoe", "adInflater: " + "contentContainer is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passing fbContainer as root attaches the layout immediately and returns fbContainer. Calling
     * this again adds a second copy. With a null fbContainer it returns the detached layout instead.
     */
    public void initFbAdView() {
        fbAdView = LayoutInflater.from(activity).inflate(fbLayout, fbContainer);
    }

    /**
     * Only StaticNativeAd is rendered, and any other type just logs a failure. moPubContainer must
     * be non-null, and nothing here catches exceptions.
     */
    public void initMoPubAdView(BaseNativeAd nativeAd) {
        StringBuffer print = new StringBuffer();
        final ViewGroup viewContainer = (ViewGroup) LayoutInflater.
                from(activity).inflate(R.layout.ad_mopub_native_banner_80, null);

        if (nativeAd instanceof StaticNativeAd) {
            StaticNativeAd staticNativeAd = (StaticNativeAd) (Object) nativeAd;
            final String
                    title = staticNativeAd.getTitle(),
                    text = staticNativeAd.getText(),
                    cta = staticNativeAd.getCallToAction(),
                    clickUrl = staticNativeAd.getClickDestinationUrl(),
                    iconUrl = staticNativeAd.getIconImageUrl(),
                    imageUrl = staticNativeAd.getMainImageUrl();

            final String
                    privacyUrl = staticNativeAd.getPrivacyInformationIconClickThroughUrl(),
                    privacyIconUrl = staticNativeAd.getPrivacyInformationIconImageUrl();

            if (null != viewContainer) {
                TextView txtTitle, txtText;
                Button btnAction;
                ImageView imgIcon, imgPrivacy;

                txtTitle = (TextView) viewContainer.findViewById(R.id.native_ad_title);
                txtText = (TextView) viewContainer.findViewById(R.id.native_ad_text);
                imgIcon = (ImageView) viewContainer.findViewById(R.id.native_ad_icon_image);
                imgPrivacy = (ImageView) viewContainer.findViewById(R.id.native_ad_privacy_information_icon_image);
                btnAction = (Button) viewContainer.findViewById(R.id.native_ad_btn_action);
                NativeImageHelper.loadImageView(iconUrl, imgIcon);

                // Without a privacy icon URL, fall back to the built-in privacy drawable so the
                // icon is always shown.
                if (null == privacyIconUrl) {
                    imgPrivacy.setImageDrawable(Drawables.NATIVE_PRIVACY_INFORMATION_ICON.createDrawable(activity));
                } else {
                    NativeImageHelper.loadImageView(privacyIconUrl, imgPrivacy);
                }
                imgPrivacy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the privacy icon opens privacyUrl, handled only through the URL
                        // actions listed here.
                        UrlHandler urlHandler = new UrlHandler.Builder()
                                .withSupportedUrlActions(
                                        UrlAction.IGNORE_ABOUT_SCHEME,
                                        UrlAction.OPEN_NATIVE_BROWSER,
                                        UrlAction.OPEN_IN_APP_BROWSER,
                                        UrlAction.HANDLE_SHARE_TWEET,
                                        UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK,
                                        UrlAction.FOLLOW_DEEP_LINK).build();

                        urlHandler.handleUrl(activity, privacyUrl);
                    }
                });

                txtTitle.setText(title);
                txtText.setText(text);
                btnAction.setText(cta);

                moPubContainer.removeAllViews();
                moPubContainer.addView(viewContainer);
                moPubContainer.setVisibility(View.VISIBLE);

                // prepare runs after the view is attached and made visible, so tracking is set up
                // on the container that actually holds the ad.
                staticNativeAd.prepare(moPubContainer);
            }

            // Writes every ad field to the debug log in one entry. It has no effect on what is
            // shown.
            print.append("<< START >>\n")
                    .append("<title>: " + title + "\n")
                    .append("<text>: " + text + "\n")
                    .append("<cta>: " + cta + "\n")
                    .append("<clickUrl>: " + clickUrl + "\n")
                    .append("<iconUrl>: " + iconUrl + "\n")
                    .append("<ImageUrl>: " + imageUrl + "\n")
                    .append("<privacy>: " + privacyIconUrl + "\n")
                    .append("<visibility>: " + viewContainer.getVisibility() + "\n")
                    .append("<< END >>");
        } else {
            print.append("<< Failed! >>");
        }

        Log.d("jdoe", "MoPub::" + print.toString());
    }

    /**
     * Uses the ad icon, not its images. getIcon() must return an image, or the cast line throws
     * and the caller's catch swallows it. setNativeAd goes last so the SDK sees the registered
     * asset views.
     */
    public void populateAppInstallAdView(NativeAppInstallAd appInstallAd,
                                         NativeAppInstallAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setIconView(adView.findViewById(R.id.nativeAdIcon));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));

        ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());

        adView.setNativeAd(appInstallAd);
    }

    /**
     * Headline and body go through Html.fromHtml, so markup renders as styling and a null value
     * shows as "null". Only the first image is used, and with none the ImageView keeps its layout
     * content.
     */
    public void populateContentAdView(NativeContentAd contentAd,
                                      NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setImageView(adView.findViewById(R.id.adcontent_image));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));

        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(contentAd.getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(contentAd.getBody())));
        ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());

        List<NativeAd.Image> images = contentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView())
                    .setImageDrawable(images.get(0).getDrawable());
        }
        adView.setNativeAd(contentAd);
    }

    /**
     * Every setter is optional and returns the builder for chaining. build() checks nothing, so a
     * missing view fails only when an ad is bound.
     */
    public static class Builder {
        Activity activity;

        ViewGroup fbContainer;
        ViewGroup adMobContainer;
        ViewGroup moPubContainer;

        View headerSponsoredView;

        public NativeAdBinder build() {
            return new NativeAdBinder(this);
        }

        public Builder setAdMobContainer(ViewGroup adMobContainer) {
            this.adMobContainer = adMobContainer;
            return this;
        }

        public Builder setContext(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setFbContainer(ViewGroup fbContainer) {
            this.fbContainer = fbContainer;
            return this;
        }

        public Builder setHeaderSponsoredView(View headerSponsoredView) {
            this.headerSponsoredView = headerSponsoredView;
            return this;
        }

        public Builder setMoPubContainer(ViewGroup moPubContainer) {
            this.moPubContainer = moPubContainer;
            return this;
        }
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
