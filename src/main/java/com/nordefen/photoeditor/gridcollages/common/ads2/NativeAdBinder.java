/*
 * Turns ad objects from three networks into visible views. A builder collects the activity and
 * containers. The constructor picks the layout ids and inflates the Facebook layout once, and each
 * later call fills or replaces the views in one container. Calls may arrive in any order:
 * inflateAd shows the sponsored header, and the AdMob methods give the header the same visibility
 * they give their own container. The three banner methods and the MoPub native path each clear
 * moPubContainer before adding their view, so the newest one replaces the one before it. AdMob
 * binding errors are caught and printed, and the MoPub path only logs when the ad is not a static
 * one.
 */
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
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd.Image;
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
 * Binds native and banner ads into the containers from the builder. Showing a Facebook native ad
 * hides the AdMob container, and an AdMob native ad is only made visible while the Facebook
 * container is not, so Facebook wins when both are filled. All three banner types share
 * moPubContainer.
 * <p>
 * Built by {@link Builder} it uses the 80dp banner layouts and the sponsored header; built by
 * {@link NativeAdBinderBuilder} it uses the main-page banner layouts and has no header.
 */
public class NativeAdBinder {

    /**
     * AdChoices view created by the most recent inflateAd call, which replaces this reference on
     * every call.
     */
    protected AdChoicesView adChoicesView;
    protected Activity activity;
    protected ViewGroup fbContainer;
    protected ViewGroup adMobContainer;
    protected ViewGroup moPubContainer;
    /**
     * Optional. Every use checks it for null first, so a binder without a header skips those
     * steps.
     */
    protected View headerSponsoredView;
    /**
     * Result of initFbAdView. With a non-null fbContainer, inflate returns the container itself,
     * so the lookups in inflateAd search all of it.
     */
    private View fbAdView;
    /**
     * Layout ids read by initFbAdView, initAppInstallAdView and initContentAdView. These starting
     * values remain unless the NativeAdBinderBuilder constructor overwrites them.
     */
    private int fbLayout = R.layout.ad_fb_native_banner_80;
    private int appInstallLayout = R.layout.ad_admob_appinstall_native_banner_80;
    private int contentLayout = R.layout.ad_admob_content_native_banner_80;

    /**
     * builder.activity must be set, because initFbAdView inflates with it right away. A null
     * fbContainer leaves the inflated layout detached, because inflating with a null root simply
     * returns the new view.
     */
    public NativeAdBinder(Builder builder) {
        this.activity = builder.activity;
        this.fbContainer = builder.fbContainer;
        this.adMobContainer = builder.adMobContainer;
        this.moPubContainer = builder.moPubContainer;

        this.headerSponsoredView = builder.headerSponsoredView;
        initFbAdView();
    }

    /**
     * The three layout fields are assigned before initFbAdView runs so that the Facebook layout
     * inflated here is the main-page one. Calling initFbAdView first would inflate the 80dp layout
     * into fbContainer.
     */
    public NativeAdBinder(NativeAdBinderBuilder builder) {
        this.activity = builder.activity;
        this.fbContainer = builder.fbContainer;
        this.adMobContainer = builder.adMobContainer;
        this.moPubContainer = builder.moPubContainer;
        fbLayout = R.layout.ad_fb_native_main_banner;
        appInstallLayout = R.layout.ad_admob_appinstall_native_main_banner;
        contentLayout = R.layout.ad_admob_content_native_main_banner;
        initFbAdView();
    }

    /**
     * Each call attaches another copy of fbLayout to fbContainer, so only the constructor calls
     * it.
     */
    public void initFbAdView() {
        fbAdView = LayoutInflater.from(activity).inflate(fbLayout, fbContainer);
    }

    /**
     * Puts an AdMob banner into the slot shared by all banner kinds, dropping whatever view was
     * there. A null container or a null banner makes this a no-op.
     */
    public void addAdMobBanner(AdView adMobView) {
        if (moPubContainer == null || adMobView == null) {
            return;
        }

        moPubContainer.removeAllViews();
        moPubContainer.addView(adMobView);
        moPubContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Facebook banner variant of the shared-slot swap. The parameter shadows the fbAdView field,
     * which stays untouched.
     */
    public void addFbBanner(com.facebook.ads.AdView fbAdView) {
        if (moPubContainer == null || fbAdView == null) {
            return;
        }

        moPubContainer.removeAllViews();
        moPubContainer.addView(fbAdView);
        moPubContainer.setVisibility(View.VISIBLE);
    }

    /**
     * MoPub banner variant. It also replaces a MoPub native view placed by initMoPubAdView,
     * because both use moPubContainer.
     */
    public void addMopubBanner(MoPubView mopubView) {
        if (moPubContainer == null || mopubView == null) {
            return;
        }

        moPubContainer.removeAllViews();
        moPubContainer.addView(mopubView);
        moPubContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the header and the Facebook slot and hides AdMob, in that order. An AdMob ad that
     * loads afterwards then sees fbContainer VISIBLE and stays GONE. fbContainer must be non-null
     * here, unlike in the AdMob methods.
     */
    public void inflateAd(NativeAd nativeAd) {
        if (headerSponsoredView != null) {
            headerSponsoredView.setVisibility(View.VISIBLE);
        }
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

        // A null or empty body collapses its TextView, and the else branch restores it for the
        // next ad.
        if (TextUtils.isEmpty(nativeAd.getAdBody()))
            nativeAdBody.setVisibility(View.GONE);
        else{
            nativeAdBody.setVisibility(View.VISIBLE);
        }

        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
        adChoicesView = new AdChoicesView(activity, nativeAd, true);

        // The AdChoices icon is a 16 dp square converted to pixels and pinned to the top-right
        // corner of the adUnit layout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(CommonUtils.dpToPx(activity, 16), CommonUtils.dpToPx(activity, 16)); //remember 16 is in dp
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adChoicesContainer.addView(adChoicesView, layoutParams);

        // Only the views in this list react to clicks. The root is added first, and only when the
        // local server configuration sets fbAdRootClickable; that makes the whole ad area
        // tappable.
        List<View> clickableViews = new ArrayList<View>();
        if (CommonUtils.getLocalServerConfiguration(activity).fbAdRootClickable) {
            clickableViews.add(fbAdView.findViewById(R.id.ad_root));
        }
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdBody);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(fbAdView, clickableViews);
    }

    /**
     * Inflates and fills the view before clearing adMobContainer, so an exception while populating
     * leaves the previous ad and the header as they were.
     */
    public void initAppInstallAdView(NativeAppInstallAd appInstallAd) {
        try {
            if (adMobContainer != null) {
                NativeAppInstallAdView view = (NativeAppInstallAdView) activity.getLayoutInflater().inflate(appInstallLayout, null);
                populateAppInstallAdView(appInstallAd, view);
                adMobContainer.removeAllViews();
                adMobContainer.addView(view);
                // For example, with a Facebook ad showing, both the AdMob container and the header
                // become GONE. With no Facebook ad, or a null fbContainer, both become VISIBLE, so
                // the header accompanies the AdMob ad.
                int visibility = (fbContainer != null && fbContainer.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE;
                Log.d("jdoe", "install-visibility: " + visibility + "; " + (adMobContainer == null));
                adMobContainer.setVisibility(visibility);
                if (headerSponsoredView != null) {
                    headerSponsoredView.setVisibility(visibility);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow and visibility rule as initAppInstallAdView, using contentLayout and logging a
     * null container.
     */
    public void initContentAdView(NativeContentAd contentAd) {
        try {
            Log.d("jdoe", "adInflater: initContentAdView");
            if (adMobContainer != null) {
                NativeContentAdView view = (NativeContentAdView) LayoutInflater.from(activity).inflate(contentLayout, null);
                populateContentAdView(contentAd, view);
                adMobContainer.removeAllViews();
                adMobContainer.addView(view);
                int visibility = (fbContainer != null
                        && fbContainer.getVisibility() == View.VISIBLE) ?
                        View.GONE : View.VISIBLE;
                Log.d("jdoe", "adInflater: contentVisibility: " + visibility);
                adMobContainer.setVisibility(visibility);
                if (headerSponsoredView != null) {
                    headerSponsoredView.setVisibility(visibility);
                }
            } else {
                Log.d("jdoe", "adInflater: contentContainer is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a MoPub native banner from a newly inflated view, which has no parent because the
     * root is null. The view is added to moPubContainer only when the ad is a StaticNativeAd and
     * the view was inflated.
     */
    public void initMoPubAdView(BaseNativeAd nativeAd) {
        StringBuffer print = new StringBuffer();
        final ViewGroup viewContainer = (ViewGroup) LayoutInflater.
                from(activity).inflate(R.layout.ad_mopub_native_banner_80, null);

        // Only StaticNativeAd provides the getters used below. Any other BaseNativeAd goes to the
        // else branch and leaves moPubContainer untouched.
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

                // When the ad supplies no privacy icon URL, the drawable bundled with the MoPub
                // SDK is used, so the privacy icon is never left empty.
                if (null == privacyIconUrl) {
                    imgPrivacy.setImageDrawable(Drawables.NATIVE_PRIVACY_INFORMATION_ICON.createDrawable(activity));
                } else {
                    NativeImageHelper.loadImageView(privacyIconUrl, imgPrivacy);
                }
                // A tap opens privacyUrl through MoPub's UrlHandler, limited to the actions
                // listed. The URL is captured as a final local at bind time.
                imgPrivacy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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

                // moPubContainer is shared with the banner methods, so this native view replaces
                // any banner shown there.
                moPubContainer.removeAllViews();
                moPubContainer.addView(viewContainer);
                moPubContainer.setVisibility(View.VISIBLE);

                // prepare runs after the view is attached, handing the filled container to the ad
                // for its impression and click tracking.
                staticNativeAd.prepare(moPubContainer);
            }

            // Debug summary of the ad's fields and the inflated view's visibility, logged at the
            // end of the method.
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
     * Fills a content ad for the banner layouts: headline and body through Html.fromHtml, and only
     * the first image. An empty image list leaves the layout's image unchanged. setNativeAd comes
     * after every asset has been set.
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
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Fills an app-install ad using its icon and no images. If getIcon() returns null, the icon
     * line throws, and initAppInstallAdView's catch runs before adMobContainer is cleared.
     */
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
     * Collects the values the first constructor reads. Each setter returns this for chaining, and
     * nothing is checked until build.
     */
    public static class Builder {
        Activity activity;

        ViewGroup fbContainer;
        ViewGroup adMobContainer;
        ViewGroup moPubContainer;

        View headerSponsoredView;

        /**
         * Construction happens immediately and inflates the Facebook layout into fbContainer, so
         * every setter must be called before build.
         */
        public NativeAdBinder build() {
            return new NativeAdBinder(this);
        }

        public Builder setAdMobContainer(ViewGroup adMobContainer) {
            this.adMobContainer = adMobContainer;
            return this;
        }

        /**
         * The Activity given here is also used for layout inflation and for MoPub URL handling.
         */
        public Builder setContext(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setFbContainer(ViewGroup fbContainer) {
            this.fbContainer = fbContainer;
            return this;
        }

        /**
         * Header that inflateAd shows and that the AdMob methods set to the same visibility as
         * their container.
         */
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
     * Offers the same setters as Builder except the header, so binders built from it always keep
     * headerSponsoredView null.
     */
    public static class NativeAdBinderBuilder {
        Activity activity;
        ViewGroup fbContainer;
        ViewGroup adMobContainer;
        ViewGroup moPubContainer;

        /**
         * As with Builder, build inflates right away, so the activity and containers must already
         * be set.
         */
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
