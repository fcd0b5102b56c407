/*
 * Turns loaded native ad objects from four ad networks into Android views and places finished
 * views into container layouts. A caller builds an AdInflater with a context and layout resource
 * ids, then calls loadAd (or updateItemAd), which picks an inflate method by the ad object's
 * runtime type. Each inflate method first inflates a layout into the shared inflatedView field,
 * then fills its title, body, images and call-to-action and registers click targets with the ad
 * SDK. Each call overwrites inflatedView, so the field holds only the most recent view. fillAdView
 * and fillBaiduView then swap that view into a container.
 */
package com.nordefen.photoeditor.gridcollages.common.ads2;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.util.LogUtil;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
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
 * The layout ids and context come from AdInflaterBuilder; an id left unset stays 0.
 */
public class AdInflater {
    private int baseLayoutResId;
    private int mopubLayoutResId;
    private int admobLayoutResId;
    private int baiduLayoutResId;
    /**
     * Decides which Facebook ad views become clickable. It can be null until inflateFbAd first
     * runs, which then replaces it with a default GuideRule.
     */
    private GuideRule fbClickController;
    private Context context;
    /**
     * Root of the most recently inflated layout, shared by every inflate method. It is null when
     * the last inflation threw Resources.NotFoundException, and callers check it right after
     * inflating.
     */
    private ViewGroup inflatedView;

    /**
     * Result codes for the fill methods; the null-container check runs first, so a call with both
     * arguments null reports FILL_FAIL_container_null.
     */
    public enum FillResult {
        FILL_SUCCESS, FILL_FAIL_container_null, FILL_FAIL_adView_null
    }

    private AdInflater(AdInflaterBuilder builder) {
        this.context = builder.context;
        this.baseLayoutResId = builder.baseLayoutResId;
        this.mopubLayoutResId = builder.mopubLayoutResId;
        this.admobLayoutResId = builder.admobLayoutResId;
        this.baiduLayoutResId = builder.baiduLayoutResId;
        this.fbClickController = builder.fbClickController;
    }

    /**
     * Inflating with a null parent leaves the root view without parent-supplied layout params; a
     * missing resource, such as an unset id of 0, is caught and leaves inflatedView null.
     */
    private void inflateBaseLayout() {
        try {
            inflatedView = (ViewGroup) LayoutInflater.from(context).inflate(baseLayoutResId, null);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            inflatedView = null;
        }
    }

    /**
     * Only the AdMob layout falls back to the base layout: an admobLayoutResId of 0 inflates
     * baseLayoutResId instead, while the MoPub and Baidu variants have no fallback.
     */
    private void inflateAdmobLayout() {
        try {
            inflatedView = (ViewGroup) LayoutInflater.from(context).
                    inflate(admobLayoutResId == 0 ? baseLayoutResId : admobLayoutResId, null);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            inflatedView = null;
        }
    }

    private void inflateMopubLayout() {
        try {
            inflatedView = (ViewGroup) LayoutInflater.from(context).inflate(mopubLayoutResId, null);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            inflatedView = null;
        }
    }

    private void inflateBaiduLayout() {
        try {
            inflatedView = (ViewGroup) LayoutInflater.from(context).inflate(baiduLayoutResId, null);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            inflatedView = null;
        }
    }


    /**
     * Removing all views before adding at index 0 leaves the ad as the container's only child, so
     * a refilled container never stacks old and new ads. The container is made visible in case it
     * was hidden earlier.
     */
    public static FillResult fillAdView(ViewGroup container, View adView) {
        if (container == null) {
            return FillResult.FILL_FAIL_container_null;
        } else if (adView == null) {
            return FillResult.FILL_FAIL_adView_null;
        }

        container.setVisibility(View.VISIBLE);
        container.removeAllViews();
        container.addView(adView, 0);
        return FillResult.FILL_SUCCESS;
    }

    /**
     * Same placement as fillAdView, then stretches the ad to fill the container. The cast requires
     * the layout params that addView gave the ad view to be FrameLayout.LayoutParams.
     */
    public static FillResult fillBaiduView(ViewGroup container, View adView) {
        if (container == null) {
            return FillResult.FILL_FAIL_container_null;
        } else if (adView == null) {
            return FillResult.FILL_FAIL_adView_null;
        }

        container.setVisibility(View.VISIBLE);
        container.removeAllViews();
        container.addView(adView, 0);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adView.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        adView.setLayoutParams(layoutParams);

        return FillResult.FILL_SUCCESS;
    }

    /**
     * Returns null when the Baidu layout can't be inflated; otherwise the inflated root itself is
     * the returned ad view.
     */
    public View infalteBaiduAd(DuNativeAd duNativeAd) {
        inflateBaiduLayout();
        if (inflatedView == null) {
            return null;
        }
        View adView = inflatedView;
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        ImageView nativeAdImage = (ImageView) adView.findViewById(R.id.nativeAdMedia);
        RelativeLayout adRoot = (RelativeLayout) adView.findViewById(R.id.ad_root);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);
        RelativeLayout createAdChoicesContainer = (RelativeLayout) adView.findViewById(R.id.layout_fb_image);


        nativeAdCallToAction.setText(duNativeAd.getCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);

        nativeAdTitle.setText(duNativeAd.getTitle());
        nativeAdBody.setText(duNativeAd.getShortDesc());

        Glide.with(context).load(duNativeAd.getIconUrl()).into(nativeAdIcon);
        // The media image and ad_root are optional in the layout and are null-checked; the icon,
        // title, body and button are used without a check, so the layout must contain them.
        if (nativeAdImage != null) {
            Glide.with(context).load(duNativeAd.getImageUrl()).into(nativeAdImage);

        }

        // Only the views in this list respond to clicks: text, button and icon always, plus the
        // image and root when the layout has them.
        List<View> clickableViews = new ArrayList<View>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdBody);
        clickableViews.add(nativeAdCallToAction);
        clickableViews.add(nativeAdIcon);
        if (nativeAdImage != null)
            clickableViews.add(nativeAdImage);
        if (adRoot != null)
            clickableViews.add(adRoot);

        // Any exception from registration is logged and swallowed, so the caller still gets the
        // filled view, though clicks may not be tracked.
        try {
            duNativeAd.registerViewForInteraction(adView, clickableViews);
        } catch (Exception e) {
            LogUtil.error(e);

        }
        return adView;
    }

    /*
     * Update advertisement for items contains ad.
     */
    public static boolean updateItemAd(Object obj, AdInflater adInflater, ViewGroup adContainer) {
        Log.d("jdoe", "updateHeaderAd: " + obj.getClass().getName() + "; " + (adInflater != null));
        // Rejects a missing inflater or container before any ad handling. Once the object's type
        // matches, the method returns true without checking the FillResult or whether loadAd
        // returned null.
        if (adInflater == null || adContainer == null) {
            return false;
        }
        // A Facebook native ad is inflated only after it reports it has loaded; an unloaded one
        // falls through and returns false.
        if (obj instanceof NativeAd && ((NativeAd) obj).isAdLoaded()) {
            fillAdView(adContainer, adInflater.loadAd(obj));
            return true;
        }
        if (obj instanceof NativeAppInstallAd || obj instanceof NativeContentAd) {
            fillAdView(adContainer, adInflater.loadAd(obj));
            return true;
        }

        // Banner-style ads from MoPub, Facebook and AdMob are already Views, so they go into the
        // container as they are, without inflation.
        if (obj instanceof MoPubView || obj instanceof AdView || obj instanceof com.google.android.gms.ads.AdView) {
            fillAdView(adContainer, (View) obj);
            return true;
        }
        return false;
    }

    /**
     * Wraps the inflated layout in an AdMob NativeAppInstallAdView and maps the shared layout ids
     * onto its headline, icon, body, button and image slots.
     */
    public NativeAppInstallAdView inflateAppInstallView(NativeAppInstallAd nativeAppInstallAd) {
        inflateAdmobLayout();
        if (inflatedView == null) {
            return null;
        }
        NativeAppInstallAdView adView = new NativeAppInstallAdView(context);
        adView.addView(inflatedView);
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setIconView(adView.findViewById(R.id.nativeAdIcon));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setImageView(adView.findViewById(R.id.nativeAdImage));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        // The icon and image slots are optional and skipped when the layout lacks them; the image
        // slot shows only the first image, and only when the list is non-empty.
        if (adView.getIconView() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        }

        List<Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0 && adView.getImageView() != null) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Binding the ad object last, after every asset view is set, hands the populated view to
        // the SDK.
        adView.setNativeAd(nativeAppInstallAd);
        return adView;
    }

    /**
     * Same flow as the app-install view, but for content ads, whose nativeAdIcon slot is mapped as
     * the logo.
     */
    public NativeContentAdView inflateContentAdView(NativeContentAd nativeContentAd) {
        inflateAdmobLayout();
        if (inflatedView == null) {
            return null;
        }
        NativeContentAdView adView = new NativeContentAdView(context);
        adView.addView(inflatedView);

        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setImageView(adView.findViewById(R.id.nativeAdImage));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setLogoView(adView.findViewById(R.id.nativeAdIcon));

        ((TextView) (adView.getHeadlineView())).setText(Html.fromHtml(String.valueOf(nativeContentAd.getHeadline())));
        ((TextView) (adView.getBodyView())).setText(Html.fromHtml(String.valueOf(nativeContentAd.getBody())));
        ((TextView) (adView.getCallToActionView())).setText(nativeContentAd.getCallToAction());

        // A content ad may come without a logo. The logo view is then hidden rather than left
        // showing an earlier image, and shown again when a logo exists.
        if (adView.getLogoView() != null) {
            Image logo = nativeContentAd.getLogo();
            if (logo == null) {
                adView.getLogoView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
                adView.getLogoView().setVisibility(View.VISIBLE);
            }
        }

        // As with app-install ads, only the first image is shown, and only when the ad supplies at
        // least one.
        List<Image> images = nativeContentAd.getImages();
        if (images.size() > 0 && adView.getImageView() != null) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        adView.setNativeAd(nativeContentAd);
        return adView;
    }

    /**
     * Fills the base layout from a Facebook NativeAd, adds an AdChoices badge and registers
     * clickable views chosen by fbClickController. Returns null when the base layout can't be
     * inflated.
     */
    public View inflateFbAd(NativeAd nativeAd) {
        inflateBaseLayout();
        if (inflatedView == null) {
            return null;
        }

        ImageView nativeAdIcon = (ImageView) inflatedView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) inflatedView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) inflatedView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdImage = (MediaView) inflatedView.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = (Button) inflatedView.findViewById(R.id.nativeAdCallToAction);
        FrameLayout createAdChoicesContainer = (FrameLayout) inflatedView.findViewById(R.id.ly_ad_choices);
        // The Facebook ad marker icon is optional in the layout and is shown only when present.
        View imgAdIcon = inflatedView.findViewById(R.id.img_fb_ad_icon);
        if (imgAdIcon != null)
            imgAdIcon.setVisibility(View.VISIBLE);

        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);

        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());


        // The body view is hidden when the ad has no body text, so an empty line takes no space;
        // for example, both "" and null give GONE.
        if (TextUtils.isEmpty(nativeAd.getAdBody()))
            nativeAdBody.setVisibility(View.GONE);
        else
            nativeAdBody.setVisibility(View.VISIBLE);

        if (nativeAdIcon != null)
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

        if (nativeAdImage != null)
            nativeAdImage.setNativeAd(nativeAd);

        // The AdChoices badge is sized 16 dp by 16 dp and pinned to the top-right corner of its
        // container. It is added only if the layout has that container.
        if (createAdChoicesContainer != null) {
            AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    CommonUtils.dpToPx(context, 16), CommonUtils.dpToPx(context, 16));
            layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            createAdChoicesContainer.addView(adChoicesView, layoutParams);
        }

        List<View> clickableViews = new ArrayList<View>();
        // Creating the default controller once and storing it in the field lets every later call
        // on this inflater reuse it.
        if (fbClickController == null) {
            fbClickController = new GuideRule();
        }
        // Each switch adds one group of views. With every switch on, the list holds the root,
        // image, body, title, icon and button, so six entries when the layout has all of them.
        if (fbClickController.isRootEnable()) {
            clickableViews.add(inflatedView.findViewById(R.id.adUnit));
        }
        if (nativeAdImage != null && fbClickController.isImgEnable()) {
            clickableViews.add(nativeAdImage);
        }
        if ( fbClickController.isTextEnable()) {
            clickableViews.add(nativeAdBody);
            clickableViews.add(nativeAdTitle);
        }
        if (nativeAdIcon != null && fbClickController.isIconEnable()) {
            clickableViews.add(nativeAdIcon);
        }
        if (fbClickController.isBtnEnable()) {
            clickableViews.add(nativeAdCallToAction);
        }
        Log.d("jdoe","fbClickableList:(" + clickableViews.size() + ")" + fbClickController.toString());
        // Registration uses the whole inflated layout as the ad view, and only the listed views
        // react to clicks.
        nativeAd.registerViewForInteraction(inflatedView, clickableViews);
        return inflatedView;
    }

    /**
     * Handles only StaticNativeAd; any other BaseNativeAd logs a failure line and returns whatever
     * the MoPub layout inflation produced. There is no early return, so a failed inflation yields
     * null.
     */
    public View inflateMopubAdView(BaseNativeAd nativeAd) {
        inflateMopubLayout();

        // Empty-string defaults keep the log text readable when the ad isn't a StaticNativeAd.
        String title = "";
        String text = "";
        String ctaText = "";
        String clickUrl = "";
        String imageUrl = "";
        String iconUrl = "";
        String privacyUrl = "";
        String privacyIconUrl = "";
        StringBuffer buf = new StringBuffer();
        if (nativeAd instanceof StaticNativeAd) {
            StaticNativeAd adData = (StaticNativeAd) nativeAd;
            title = adData.getTitle();
            text = adData.getText();
            ctaText = adData.getCallToAction();
            clickUrl = adData.getClickDestinationUrl();
            imageUrl = adData.getMainImageUrl();
            iconUrl = adData.getIconImageUrl();
            privacyUrl = adData.getPrivacyInformationIconClickThroughUrl();
            privacyIconUrl = adData.getPrivacyInformationIconImageUrl();
            // Views are filled only when inflation succeeded; the ad fields are still read and
            // logged either way.
            if (inflatedView != null) {
                TextView titleView = (TextView) inflatedView.findViewById(R.id.native_ad_title);
                TextView textView = (TextView) inflatedView.findViewById(R.id.native_ad_text);
                ImageView imgMain = (ImageView) inflatedView.findViewById(R.id.native_ad_main_image);
                ImageView imgIcon = (ImageView) inflatedView.findViewById(R.id.native_ad_icon_image);
                ImageView imgAdChoices = (ImageView) inflatedView.findViewById(R.id.native_ad_privacy_information_icon_image);
                NativeImageHelper.loadImageView(iconUrl, imgIcon);
                NativeImageHelper.loadImageView(imageUrl, imgMain);
                // When the ad has no privacy icon URL, the SDK's built-in privacy drawable is
                // shown so the badge is never blank.
                if (privacyIconUrl == null) {
                    imgAdChoices.setImageDrawable(Drawables.NATIVE_PRIVACY_INFORMATION_ICON.createDrawable(context));
                } else {
                    NativeImageHelper.loadImageView(privacyIconUrl, imgAdChoices);
                }
                // The anonymous click listener needs a final local, so privacyUrl is copied here
                // before it is captured.
                final String privacyClickThroughUrl = privacyUrl;
                imgAdChoices.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The URL handler is built at click time and allows browser, in-app
                        // browser, share and deep-link handling of the privacy URL.
                        new UrlHandler.Builder().withSupportedUrlActions(
                                UrlAction.IGNORE_ABOUT_SCHEME,
                                UrlAction.OPEN_NATIVE_BROWSER,
                                UrlAction.OPEN_IN_APP_BROWSER,
                                UrlAction.HANDLE_SHARE_TWEET,
                                UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK,
                                UrlAction.FOLLOW_DEEP_LINK).build().handleUrl(context, privacyClickThroughUrl);
                    }
                });
                titleView.setText(title);
                textView.setText(text);
                // Passes the filled layout to the MoPub ad, which prepares it for that ad's
                // tracking after the text and images are set.
                adData.prepare(inflatedView);
            }
            // Logs every field read from the ad, plus the view's visibility, or "null" when
            // inflation failed.
            buf.append("<< START >>\n").append("<title>: " + title + "\n").append("<text>: "
                    + text + "\n").append("<cta>: " + ctaText + "\n").append("<clickUrl>: " + clickUrl
                    + "\n").append("<iconUrl>: " + iconUrl + "\n").append("<ImageUrl>: " + imageUrl + "\n")
                    .append("<privacy>: " + privacyIconUrl + "\n")
                    .append("<visibility>: " + (inflatedView != null ? String.valueOf(inflatedView.getVisibility()) : "null") + "\n")
                    .append("<< END >>");
        } else {
            buf.append("<< Failed! >>");
        }
        Log.d("jdoe", "MoPub::" + buf.toString());
        return inflatedView;
    }

    /**
     * Checks types in a fixed order: Facebook, AdMob app-install, AdMob content, MoPub, then
     * Baidu. The first match wins, and an unknown type returns null. For example, a StaticNativeAd
     * matches the BaseNativeAd branch and goes to inflateMopubAdView.
     */
    public View loadAd(Object adObj) {
        return adObj instanceof NativeAd ? inflateFbAd((NativeAd) adObj) :
                adObj instanceof NativeAppInstallAd ? inflateAppInstallView((NativeAppInstallAd) adObj) :
                        adObj instanceof NativeContentAd ? inflateContentAdView((NativeContentAd) adObj) :
                                adObj instanceof BaseNativeAd ? inflateMopubAdView((BaseNativeAd) adObj) :
                                        adObj instanceof DuNativeAd ? infalteBaiduAd((DuNativeAd) adObj) : null;
    }


    /**
     * Collects the settings for AdInflater; build copies the current values, so one builder can
     * produce several inflaters.
     */
    public static class AdInflaterBuilder {
        Context context;
        int baseLayoutResId;
        int mopubLayoutResId;
        int admobLayoutResId;
        int baiduLayoutResId;
        /**
         * May be left unset; inflateFbAd then supplies a default GuideRule.
         */
        GuideRule fbClickController;

        /**
         * No fields are checked here: a missing context only surfaces when an inflate method uses
         * it, and an unset layout id makes inflation fail, returning null.
         */
        public AdInflater build() {
            return new AdInflater(this);
        }

        /**
         * Leaving this at 0 makes AdMob ads use the base layout.
         */
        public AdInflaterBuilder setAdmobLayoutResId(int admobLayoutResId) {
            this.admobLayoutResId = admobLayoutResId;
            return this;
        }

        public AdInflaterBuilder setBaiduLayoutResId(int baiduLayoutResId) {
            this.baiduLayoutResId = baiduLayoutResId;
            return this;
        }

        public AdInflaterBuilder setMopubLayoutResId(int mopubLayoutResId) {
            this.mopubLayoutResId = mopubLayoutResId;
            return this;
        }

        public AdInflaterBuilder setBaseLayoutResId(int baseLayoutResId) {
            this.baseLayoutResId = baseLayoutResId;
            return this;
        }

        /**
         * Used for inflation, image loading, ad view construction and dp conversion, so it must be
         * set before any inflate method runs.
         */
        public AdInflaterBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public AdInflaterBuilder setFbAdClickController(GuideRule fbClickController) {
            this.fbClickController = fbClickController;
            return this;
        }
    }
}
