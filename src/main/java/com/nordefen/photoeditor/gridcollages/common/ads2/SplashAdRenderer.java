/*
 * Renders a splash-screen native ad from Facebook Audience Network, AdMob or the DuNativeAd SDK
 * into one of three containers given to the constructor. The Facebook path runs through
 * initFbAdView(NativeAd). It inflates a fresh layout, lets inflateAd fill it and register clicks,
 * then swaps the layout into the Facebook container; the no-argument initFbAdView that the
 * constructor calls does nothing. The server configuration is loaded in the constructor. Its flags
 * decide which parts of the Facebook and DuNativeAd layouts are clickable. AdMob views stay hidden
 * while the Facebook container is visible.
 */
package com.nordefen.photoeditor.gridcollages.common.ads2;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.nordefen.photoeditor.gridcollages.util.LogUtil;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.nativeads.NativeImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责处理各种闪屏广告的插屏的逻辑显示
 */
public class SplashAdRenderer {

    protected Activity            activity;
    protected ViewGroup fbContainer;
    protected ViewGroup baiduContainer;
    protected ViewGroup adMobContainer;
    /**
     * Loaded in the constructor; inflateAd loads it again only if that first load returned null.
     */
    protected ServerConfiguration serverConfig;
    /**
     * Set by initFbAdView(NativeAd) to a layout that is not yet attached to a parent. inflateAd
     * reads all its child views from it.
     */
    private   View                rootView;
    /**
     * Created only on the first inflateAd and then kept, tied to the ad passed on that call.
     */
    protected AdChoicesView adChoicesView;

    /**
     * The activity must be non-null, since the configuration is read from it right away.
     */
    public SplashAdRenderer(Activity activity, ViewGroup fbContainer,
                            ViewGroup adMobContainer, ViewGroup baiduContainer) {
        this.activity = activity;
        this.fbContainer = fbContainer;
        this.adMobContainer = adMobContainer;
        this.baiduContainer = baiduContainer;
        this.serverConfig = CommonUtils.getLocalServerConfiguration(activity);

        initFbAdView();
    }

    /**
     * Requires rootView to hold the splash layout. initFbAdView(NativeAd) sets it and calls this
     * method before attaching the layout to the container.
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

        RelativeLayout adRoot = (RelativeLayout) rootView.findViewById(R.id.ad_root);//整个广告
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

        final NativeAd.Image adCoverImage = fbNativeAd.getAdCoverImage();
        final int imageWidth = adCoverImage.getWidth();
        final int imageHeight = adCoverImage.getHeight();
        DisplayMetrics metrics = CommonUtils.getScreenPix(activity);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;


        // Full screen width, with the height kept in the cover's aspect ratio and capped at a
        // third of the screen. On a 720x1280 screen, a 1000x1000 cover gives 720, which is capped
        // to 426.
        int height = (int) (screenWidth / (double) imageWidth * imageHeight);
        int maxHeight = screenHeight / 3;
        if (height < maxHeight) {
            //如果图片的高度小，以按屏幕宽度缩放后的高度显示图片
            nativeAdMedia.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, height));
        } else {
            //如果图片的高度大，调整大小为：屏幕高度的1/3
            nativeAdMedia.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, maxHeight));
        }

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
            // A 16dp icon in the top-right of the whole ad root, inset 12dp from the right and
            // 24dp from the top, rather than on the cover-image layout.
            adChoicesView = new AdChoicesView(activity, fbNativeAd, true);
            // Add the AdChoices icon
            int screenPixel = CommonUtils.dpToPx(activity, 16);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenPixel, screenPixel);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.rightMargin = CommonUtils.dpToPx(activity, 12);
            params.topMargin = CommonUtils.dpToPx(activity, 24);
            adRoot.addView(adChoicesView, params);//最上层的
        }
        //----------------------------------------------------------
        if (serverConfig == null) {
            serverConfig = CommonUtils.getLocalServerConfiguration(activity);
        }

        //Register the clickable views.
        List<View> clickableViews = new ArrayList<View>();
        // Each of these five views is clickable only when its own configuration flag is true:
        // whole ad, icon, title, body and media, in that order. The call-to-action is always
        // added, so the list is never empty.
        if (serverConfig.fullscreenEnabled) {
            clickableViews.add(adRoot);//整个广告
        }
        if (serverConfig.bannerEnabled) {
            clickableViews.add(iconImage);
        }
        if (serverConfig.fullscreenAdLoaded) {
            clickableViews.add(nativeAdTitle);
        }
        if (serverConfig.fullscreenShown) {
            clickableViews.add(nativeAdBody);
        }
        if (serverConfig.bannerShown) {
            clickableViews.add(nativeAdMedia);//封面图
        }
        clickableViews.add(nativeAdCallToAction);

        // rootView is still unattached here; initFbAdView adds it to the container only after this
        // returns.
        fbNativeAd.registerViewForInteraction(rootView, clickableViews);
    }

    /**
     * 初始化AdMob的广告大图横幅
     */
    public void initAppInstallAdView(NativeAppInstallAd ad) {
        // Does nothing without an AdMob container. The filled view replaces any earlier child.
        if (adMobContainer != null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            NativeAppInstallAdView adView = (NativeAppInstallAdView) inflater.inflate(R.layout.admob_splash_appinstall_native_ad, null);
            populateAppInstallAdView(ad, adView);

            adMobContainer.removeAllViews();
            adMobContainer.addView(adView);
            // The AdMob container is shown only when the Facebook container is absent or not
            // visible.
            adMobContainer.setVisibility(fbContainer != null && fbContainer.getVisibility() == View.VISIBLE ?
                    View.GONE : View.VISIBLE);
        }
    }

    /**
     * 初始化百度的广告
     */
    public void initBaiduAdView(final DuNativeAd baiduNativeAd) {
        // Passing baiduContainer as root attaches the layout and returns the container, so adView
        // is the container and the lookups search everything in it.
        LayoutInflater inflater = LayoutInflater.from(activity);
        View adView = inflater.inflate(R.layout.baidu_splash_native_ads, baiduContainer);
        baiduContainer.setVisibility(View.VISIBLE);

        //-- Create native UI using the ad metadata.
        ImageView iconImage = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        ImageView nativeAdMedia = (ImageView) adView.findViewById(R.id.nativeAdMedia);

        RelativeLayout adRoot = (RelativeLayout) adView.findViewById(R.id.ad_root);//整个广告
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);
        RelativeLayout fbImageLayout = (RelativeLayout) adView.findViewById(R.id.layout_fb_image);

        nativeAdCallToAction.setText(baiduNativeAd.getCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);

        //Set the Text.
        nativeAdTitle.setText(baiduNativeAd.getTitle());
        nativeAdBody.setText(baiduNativeAd.getShortDesc());

        //Download and display the ad icon.
        com.mopub.nativeads.NativeImageHelper.loadImageView(baiduNativeAd.getIconUrl(), iconImage);
        // The icon and main image load through MoPub's NativeImageHelper. The main image loads
        // only if the layout has a media view.
        if (nativeAdMedia != null) {
            com.mopub.nativeads.NativeImageHelper.loadImageView(baiduNativeAd.getImageUrl(), nativeAdMedia);
        }

        //Register the clickable views.
        List<View> clickableViews = new ArrayList<View>();
        // Title, body, call-to-action, icon and media are always registered. The whole ad area is
        // added only when it exists and adCloseEnabled is true.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdBody);
        clickableViews.add(nativeAdCallToAction);
        clickableViews.add(iconImage);
        clickableViews.add(nativeAdMedia);
        if (adRoot != null && serverConfig.adCloseEnabled) {
            clickableViews.add(adRoot);//整个广告
        }

        // Any exception from registration is logged and swallowed, so the container is still made
        // visible below.
        try {
            baiduNativeAd.registerViewForInteraction(baiduContainer, clickableViews);
        } catch (Exception e) {
            LogUtil.error(e);
        }

        baiduContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化AdMob的文字横幅
     */
    public void initContentAdView(NativeContentAd ad) {
        if (adMobContainer != null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            NativeContentAdView adView = (NativeContentAdView) inflater.inflate(R.layout.admob_splash_content_native_ad, null);
            populateContentAdView(ad, adView);

            adMobContainer.removeAllViews();
            adMobContainer.addView(adView);
            adMobContainer.setVisibility(fbContainer != null && fbContainer.getVisibility() == View.VISIBLE ?
                    View.GONE : View.VISIBLE);
        }
    }

    /**
     * Has an empty body. The constructor calls it, and the real Facebook setup happens in the
     * overload that takes the ad.
     */
    public void initFbAdView() {
    }

    /**
     * 加载FB的布局
     */
    public void initFbAdView(NativeAd fbNativeAd) {
        // With no Facebook container, nothing is inflated or shown. rootView must be set before
        // inflateAd, which looks up every child in it; the filled layout then replaces whatever
        // the container held.
        if (fbContainer != null) {
            rootView = activity.getLayoutInflater().inflate(R.layout.facebook_splash_native_ads, null);
            inflateAd(fbNativeAd);

            fbContainer.removeAllViews();
            fbContainer.addView(rootView);
            fbContainer.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 大图横幅
     */
    public void populateAppInstallAdView(NativeAppInstallAd ad, NativeAppInstallAdView adView) {
        // Registers the asset views, fills the headline, body, call-to-action and icon, shows only
        // the first image if there is one, then binds the ad.
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setIconView(adView.findViewById(R.id.nativeAdIcon));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());

        List<com.google.android.gms.ads.formats.NativeAd.Image> images = ad.getImages();
        //如果有图，则显示封面图
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        // Assign native ad object to the native view.
        adView.setNativeAd(ad);
    }

    /**
     * The nativeAdIcon view is used as the logo. The headline and body go through Html.fromHtml,
     * and String.valueOf makes a null value show as "null".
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
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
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




}
