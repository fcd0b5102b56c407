/*
 * Renders a native ad from one of three ad SDKs into containers supplied through the nested
 * Builder. Facebook Audience Network ads go into the Facebook container, AdMob app-install and
 * content ads into the AdMob container, and MoPub static ads into the MoPub container. Building
 * the renderer inflates the Facebook layout at once; inflateAd later fills that layout and
 * registers its clickable views. The AdMob paths hide their container while the Facebook container
 * is visible, so a Facebook ad on screen takes precedence. The server configuration is read on the
 * first Facebook render and then kept.
 */
package com.nordefen.photoeditor.gridcollages.common.ads2;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.model.ServerConfiguration;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.common.UrlAction;
import com.mopub.common.UrlHandler;
import com.mopub.common.util.Drawables;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.NativeImageHelper;
import com.mopub.nativeads.StaticNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责处理各种广告的插屏的逻辑显示
 */
public class NativeAdRenderer {

    /**
     * Used for layout inflation, screen metrics, dp conversion and as the host for MoPub URL
     * handling.
     */
    protected Activity            activity;
    protected ViewGroup           fbContainer;
    protected ViewGroup           adMobContainer;
    protected ViewGroup           moPubContainer;
    /**
     * Result of inflating the Facebook layout into fbContainer. Because a non-null root makes
     * LayoutInflater attach the layout and return that root, this is fbContainer itself unless the
     * container was null.
     */
    private   View                rootView;
    /**
     * Stays null until the first inflateAd, which loads it through
     * CommonUtils.getLocalServerConfiguration.
     */
    protected ServerConfiguration serverConfig;
    /**
     * Created only on the first inflateAd and then kept, so later calls add no second AdChoices
     * icon; it stays tied to the ad passed on that first call.
     */
    protected AdChoicesView adChoicesView;

    /**
     * Copies the builder's fields and inflates the Facebook layout right away, so rootView is
     * ready before inflateAd. The builder's activity must be set because inflation needs it.
     */
    public NativeAdRenderer (Builder builder) {
        this.activity = builder.activity;
        this.fbContainer = builder.fbContainer;
        this.adMobContainer = builder.adMobContainer;
        this.moPubContainer = builder.moPubContainer;

        initFbAdView();
    }

    /**
     * Fills the pre-inflated Facebook layout from fbNativeAd and registers its views for clicks.
     * It relies on rootView, which the constructor already set through initFbAdView.
     */
    public void inflateAd(final NativeAd fbNativeAd) {
        fbContainer.setVisibility(View.VISIBLE);

        // Returns false for every event, so touches are never consumed here.
        fbNativeAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        switch (v.getId()) {
                            case R.id.nativeAdIcon:
                            case R.id.ad_root:
                            case R.id.layout_fb_image:
                                break;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }

                return false;
            }
        });

        //-- Create native UI using the ad metadata.
        ImageView iconImage = (ImageView) rootView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) rootView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) rootView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = (MediaView) rootView.findViewById(R.id.nativeAdMedia);

        View adRoot = rootView.findViewById(R.id.ad_root);//整个广告
        Button nativeAdCallToAction = (Button) rootView.findViewById(R.id.nativeAdCallToAction);
        RelativeLayout fbImageLayout = (RelativeLayout) rootView.findViewById(R.id.layout_fb_image);

        nativeAdCallToAction.setText(fbNativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);

        //Set the Text.
        nativeAdTitle.setText(fbNativeAd.getAdTitle());
        nativeAdBody.setText(fbNativeAd.getAdBody());

        // When the ad has no body text, the body line is hidden instead of being left empty.
        if (TextUtils.isEmpty(fbNativeAd.getAdBody()))
            nativeAdBody.setVisibility(View.GONE);
        else
            nativeAdBody.setVisibility(View.VISIBLE);


        //Download and display the ad icon.
        NativeAd.downloadAndDisplayImage(fbNativeAd.getAdIcon(), iconImage);

        // The media view takes the full screen width and keeps the cover image's aspect ratio,
        // capped at a third of the screen height. On a 1080x1920 screen, a 1200x628 cover gives
        // 1080/1200*628 = 565, which is below 640, so the view is 1080x565. A 600x600 cover gives
        // 1080, which is capped to 640.
        final NativeAd.Image adCoverImage = fbNativeAd.getAdCoverImage();
        final int imageWidth = adCoverImage.getWidth();
        final int imageHeight = adCoverImage.getHeight();
        DisplayMetrics metrics = CommonUtils.getScreenPix(activity);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // If the cover width is zero, the double division gives infinity and the int cast yields
        // Integer.MAX_VALUE, so the one-third cap applies.
        int height = (int) (screenWidth / (double) imageWidth * imageHeight);
        int maxHeight = screenHeight / 3;
        if (height < maxHeight) {
            //如果图片的高度小，以按屏幕宽度缩放后的高度显示图片
            nativeAdMedia.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, height));
        } else {
            //如果图片的高度大，调整大小为：屏幕高度的1/3
            nativeAdMedia.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, maxHeight));
        }
        // The listener's callbacks are all empty, so media playback events are received but cause
        // no action.
        nativeAdMedia.setNativeAd(fbNativeAd);
        nativeAdMedia.setListener(new MediaViewListener() {
            @Override
            public void onPlay(MediaView mediaView) {

            }

            @Override
            public void onVolumeChange(MediaView mediaView, float v) {

            }

            @Override
            public void onPause(MediaView mediaView) {

            }

            @Override
            public void onComplete(MediaView mediaView) {

            }

            @Override
            public void onEnterFullscreen(MediaView mediaView) {

            }

            @Override
            public void onExitFullscreen(MediaView mediaView) {

            }

            @Override
            public void onFullscreenBackground(MediaView mediaView) {

            }

            @Override
            public void onFullscreenForeground(MediaView mediaView) {

            }
        });
        //----------------------------------------------------------
        // AdChoices
        if (adChoicesView == null) {
            // A 16dp square icon pinned to the top-right corner of the cover-image layout.
            adChoicesView = new AdChoicesView(activity, fbNativeAd, true);
            int screenPixel = CommonUtils.dpToPx(activity, 16);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenPixel, screenPixel);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            fbImageLayout.addView(adChoicesView, params);   //放在封面图上
        }
        //----------------------------------------------------------
        if (serverConfig == null)
            serverConfig = CommonUtils.getLocalServerConfiguration(activity);
        //Register the clickable views.
        List<View> clickableViews = new ArrayList<View>();
        // cameraAdShown decides whether the whole ad area is clickable. The icon, title, body,
        // media and call-to-action are registered in every case.
        if (serverConfig.cameraAdShown) {
            clickableViews.add(adRoot);//整个广告
        }
        clickableViews.add(iconImage);
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdBody);
        clickableViews.add(nativeAdMedia);//封面图
        clickableViews.add(nativeAdCallToAction);

        // rootView, which is the Facebook container, is registered as the ad's view together with
        // the listed clickable children.
        fbNativeAd.registerViewForInteraction(rootView, clickableViews);
    }

    /**
     * 初始化AdMob的广告大图横幅
     */
    public void initAppInstallAdView(NativeAppInstallAd ad) {
        // Does nothing when no AdMob container was given. The layout is inflated without a parent
        // and filled before it replaces any earlier child of the container.
        if (adMobContainer != null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            NativeAppInstallAdView adView = (NativeAppInstallAdView) inflater.inflate(
                    R.layout.ad_admob_appinstall_native_preview_insert, null);
            populateAppInstallAdView(ad, adView);

            adMobContainer.removeAllViews();
            adMobContainer.addView(adView);
            // The AdMob container is shown only when the Facebook container is absent or not
            // visible, so a Facebook ad already on screen keeps precedence.
            adMobContainer.setVisibility(fbContainer != null && fbContainer.getVisibility() == View.VISIBLE ?
                    View.GONE : View.VISIBLE);
        }
    }

    /**
     * 初始化AdMob的文字横幅
     */
    public void initContentAdView(NativeContentAd ad) {
        // Same flow as initAppInstallAdView, using the content-ad layout and
        // populateContentAdView.
        if (adMobContainer != null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            NativeContentAdView adView = (NativeContentAdView) inflater.inflate(
                    R.layout.ad_admob_content_native_preview_insert, null);
            populateContentAdView(ad, adView);

            adMobContainer.removeAllViews();
            adMobContainer.addView(adView);
            adMobContainer.setVisibility(fbContainer != null && fbContainer.getVisibility() == View.VISIBLE ?
                    View.GONE : View.VISIBLE);
        }
    }

    /**
     * 加载FB的布局
     */
    public void initFbAdView() {
        // Passing fbContainer as root attaches the inflated layout to it and returns the
        // container, which becomes rootView.
        rootView = LayoutInflater.from(activity).
                inflate(R.layout.ad_fb_native_preview_insert, fbContainer);
    }

    /**
     * 加载Mopub的广告横幅
     */
    public void initMoPubAdView(BaseNativeAd baseNativeAd) {
        // Only a StaticNativeAd is rendered; any other subtype logs only a failure line. sb
        // collects a debug summary of the ad's fields, which is logged at the end.
        StringBuffer sb = new StringBuffer();

        ViewGroup moPubRootView = (ViewGroup) LayoutInflater.from(activity).
                inflate(R.layout.ad_mopub_native_preview_insert, null);
        if (baseNativeAd instanceof StaticNativeAd) {
            final StaticNativeAd staticNativeAd = (StaticNativeAd) baseNativeAd;

            final String title;
            final String text;
            final String callToAction;
            final String clickDestinationUrl;
            final String iconImageUrl;
            final String mainImageUrl;
            final String privacyInformationIconImageUrl;
            final String privacyInformationIconClickThroughUrl;

            title = staticNativeAd.getTitle();
            text = staticNativeAd.getText();
            callToAction = staticNativeAd.getCallToAction();
            clickDestinationUrl = staticNativeAd.getClickDestinationUrl();
            mainImageUrl = staticNativeAd.getMainImageUrl();
            iconImageUrl = staticNativeAd.getIconImageUrl();
            privacyInformationIconClickThroughUrl = staticNativeAd.getPrivacyInformationIconClickThroughUrl();
            privacyInformationIconImageUrl = staticNativeAd.getPrivacyInformationIconImageUrl();


            if (moPubRootView != null) {
                final TextView mTitle = (TextView) moPubRootView.findViewById(R.id.native_ad_title);
                final TextView mText = (TextView) moPubRootView.findViewById(R.id.native_ad_text);
                final ImageView mainImage = (ImageView) moPubRootView.findViewById(R.id.native_ad_main_image);
                final ImageView iconImage = (ImageView) moPubRootView.findViewById(R.id.native_ad_icon_image);
                final ImageView privacyInformationIconImage = (ImageView) moPubRootView.findViewById(R.id.native_ad_privacy_information_icon_image);
                final Button nativeAdBtnAction = (Button) moPubRootView.findViewById(R.id.native_ad_btn_action);

                NativeImageHelper.loadImageView(iconImageUrl, iconImage);
                NativeImageHelper.loadImageView(mainImageUrl, mainImage);

                // When there is no privacy icon URL, MoPub's built-in privacy-information drawable
                // is shown instead.
                if (privacyInformationIconImageUrl == null) {
                    privacyInformationIconImage.setImageDrawable(Drawables.NATIVE_PRIVACY_INFORMATION_ICON
                            .createDrawable(activity));
                } else {
                    NativeImageHelper.loadImageView(privacyInformationIconImageUrl, privacyInformationIconImage);
                }
                // Tapping the privacy icon opens the click-through URL through a UrlHandler. The
                // handler ignores about: URLs and allows the native or in-app browser,
                // share-tweet, and deep links with or without fallback.
                privacyInformationIconImage.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                new UrlHandler.Builder()
                                        .withSupportedUrlActions(
                                                UrlAction.IGNORE_ABOUT_SCHEME,
                                                new UrlAction[]{UrlAction.OPEN_NATIVE_BROWSER,
                                                        UrlAction.OPEN_IN_APP_BROWSER,
                                                        UrlAction.HANDLE_SHARE_TWEET,
                                                        UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK,
                                                        UrlAction.FOLLOW_DEEP_LINK}
                                        )
                                        .build()
                                        .handleUrl(activity, privacyInformationIconClickThroughUrl);
                            }
                        }
                );


                mTitle.setText(title);
                mText.setText(text);
                nativeAdBtnAction.setText(callToAction);

                // Any previous MoPub view is removed, so the container holds only this ad.
                moPubContainer.removeAllViews();
                moPubContainer.addView(moPubRootView);
                moPubContainer.setVisibility(View.VISIBLE);

                //prepare for click and impression tracking.
                staticNativeAd.prepare(moPubContainer);
            }

            // The values are concatenated, so missing ones print as "null". The visibility line
            // prints the root view's View constant as an int, where 0 means visible.
            sb.append("<< START >>\n");
            sb.append("<title>: " + title + "\n");
            sb.append("<text>: " + text + "\n");
            sb.append("<cta>: " + callToAction + "\n");
            sb.append("<clickUrl>: " + clickDestinationUrl + "\n");
            sb.append("<iconUrl>: " + iconImageUrl + "\n");
            sb.append("<ImageUrl>: " + mainImageUrl + "\n");
            sb.append("<privacy>: " + privacyInformationIconImageUrl + "\n");
            sb.append("<visibility>: " + moPubRootView.getVisibility() + "\n");
            sb.append("<< END >>");
        } else {
            sb.append("<< Failed! >>");
        }

        Log.d("jsmith", "MoPub::" + sb.toString());
    }

    /**
     * 大图横幅
     */
    public void populateAppInstallAdView(NativeAppInstallAd ad, NativeAppInstallAdView adView) {
        // Each setXxxView call registers an asset view with the AdMob view, so the getters below
        // return and fill those same widgets. The casts assume the layout's widget types.
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setIconView(adView.findViewById(R.id.nativeAdIcon));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(
                ad.getIcon().getDrawable());

        // Only the first image is shown. With no images, the image view keeps whatever the layout
        // defines.
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = ad.getImages();
        //如果有图，则显示封面图
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(
                    images.get(0).getDrawable());
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(ad);
    }

    /**
     * Uses the same asset registration as populateAppInstallAdView, except that the nativeAdIcon
     * view serves as the logo and the headline and body are parsed as HTML. String.valueOf turns a
     * null headline or body into the text "null".
     */
    public void populateContentAdView(NativeContentAd ad, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setImageView(adView.findViewById(R.id.adcontent_image));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setLogoView(adView.findViewById(R.id.nativeAdIcon));

        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(ad.getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(ad.getBody())));
        ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());

        List<com.google.android.gms.ads.formats.NativeAd.Image> images = ad.getImages();
        //如果有图，则显示封面图
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(
                    images.get(0).getDrawable());
        }

        // The logo view is hidden when the ad has no logo; otherwise it is filled and made
        // visible.
        com.google.android.gms.ads.formats.NativeAd.Image logo = ad.getLogo();

        if (logo == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // The ad is bound only after every asset view has been filled.
        adView.setNativeAd(ad);
    }


    /**
     * Collects the activity and the three containers for the renderer. The AdMob methods skip
     * their work when the AdMob container is null.
     */
    public static class Builder {
        Activity  activity;
        ViewGroup fbContainer;
        ViewGroup adMobContainer;
        ViewGroup moPubContainer;

        /**
         * Despite its name, this takes an Activity, which the renderer needs for getLayoutInflater
         * and URL handling.
         */
        public Builder setContext(Activity activity) {
            this.activity = activity;

            return this;
        }

        public Builder setFbContainer(ViewGroup fbContainer) {
            this.fbContainer = fbContainer;

            return this;
        }

        public Builder setAdMobContainer(ViewGroup adMobContainer) {
            this.adMobContainer = adMobContainer;

            return this;
        }

        public Builder setMoPubContainer(ViewGroup moPubContainer) {
            this.moPubContainer = moPubContainer;

            return this;
        }

        /**
         * The constructor inflates the Facebook layout into whatever Facebook container is set at
         * this point.
         */
        public NativeAdRenderer build() {
            return new NativeAdRenderer(this);
        }
    }
}
