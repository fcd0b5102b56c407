/*
 * Turns the ad an AdHolder carries into a shown view. The Builder collects a context, the holder
 * and the optional asset views, and build copies them into the binder; getAdView fills the views
 * according to the ad's SDK type, and destroyAd releases that same ad. A Facebook NativeAd is
 * bound directly onto the given content view, while an AdMob app install or content ad gets a new
 * AdMob ad view that wraps content. Both methods read the holder's ad at call time, so they act on
 * whatever ad it holds then.
 */
package com.nordefen.photoeditor.gridcollages.common.utils.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.holder.AdHolder;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the ad an AdHolder carries into the views given to the builder. Any view may be left
 * unset; it is then skipped.
 */
public class AdBinder {
    /**
     * Used only to create the AdMob ad views; the Facebook path never reads it.
     */
    private final Context context;
    private final AdHolder adHolder;
    private final TextView adTitleTv;
    private final TextView adDesTv;
    private final TextView adActionTv;
    private final ImageView adImageIv;
    private final ImageView adIconIv;
    private final MediaView fbMediaView;

    private AdBinder(Builder builder) {
        context = builder.context;
        adHolder = builder.adHolder;
        adTitleTv = builder.adTitleTv;
        adDesTv = builder.adDesTv;
        adActionTv = builder.adActionTv;
        adImageIv = builder.adImageIv;
        adIconIv = builder.adIconIv;
        fbMediaView = builder.fbMediaView;
    }

    /**
     * Fills the views inside content and returns the view to show: content itself for a Facebook
     * ad, content inside an AdMob ad view for an AdMob ad. Other ads leave content as it is.
     */
    public View getAdView(View content) {
        Object ad = adHolder.ad;
        if (ad instanceof NativeAd) {
            NativeAd nativeAd = (NativeAd) ad;
            setText(adTitleTv, nativeAd.getAdTitle());
            setText(adDesTv, nativeAd.getAdBody());
            setText(adActionTv, nativeAd.getAdCallToAction());
            // The Facebook SDK downloads and shows the icon. adImageIv is not used on this path,
            // where fbMediaView carries the main media.
            if (adIconIv != null) {
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIconIv);
            }
            if (fbMediaView != null) {
                fbMediaView.setNativeAd(nativeAd);
            }
            // Only the views that were set go into the clickable list, so unset ones leave no
            // nulls in it.
            List<View> clickableViews = new ArrayList<>();
            for (View view : new View[]{adTitleTv, adDesTv, adActionTv, adIconIv, fbMediaView}) {
                if (view != null) {
                    clickableViews.add(view);
                }
            }
            // content becomes the ad's registered view, and the listed views become the ones that
            // answer clicks.
            nativeAd.registerViewForInteraction(content, clickableViews);
        } else if (ad instanceof NativeAppInstallAd) {
            NativeAppInstallAd appInstallAd = (NativeAppInstallAd) ad;
            NativeAppInstallAdView adView = new NativeAppInstallAdView(context);
            // content is moved into the new ad view first, so the asset views set next are
            // registered with the ad view that now contains them.
            wrap(adView, content);
            adView.setHeadlineView(adTitleTv);
            adView.setBodyView(adDesTv);
            adView.setCallToActionView(adActionTv);
            adView.setImageView(adImageIv);
            // For an app install ad, adIconIv shows the app icon; in the content branch the same
            // view is registered as the advertiser logo.
            adView.setIconView(adIconIv);
            setText(adTitleTv, appInstallAd.getHeadline());
            setText(adDesTv, appInstallAd.getBody());
            setText(adActionTv, appInstallAd.getCallToAction());
            // Only the first of the ad's images is shown; a null or empty list leaves adImageIv as
            // it was.
            setImage(adImageIv, firstImage(appInstallAd.getImages()));
            setImage(adIconIv, appInstallAd.getIcon());
            adView.setNativeAd(appInstallAd);
            return adView;
        } else if (ad instanceof NativeContentAd) {
            NativeContentAd contentAd = (NativeContentAd) ad;
            NativeContentAdView adView = new NativeContentAdView(context);
            wrap(adView, content);
            adView.setHeadlineView(adTitleTv);
            adView.setBodyView(adDesTv);
            adView.setCallToActionView(adActionTv);
            adView.setImageView(adImageIv);
            adView.setLogoView(adIconIv);
            setText(adTitleTv, contentAd.getHeadline());
            setText(adDesTv, contentAd.getBody());
            setText(adActionTv, contentAd.getCallToAction());
            setImage(adImageIv, firstImage(contentAd.getImages()));
            setImage(adIconIv, contentAd.getLogo());
            adView.setNativeAd(contentAd);
            return adView;
        }
        // With no ad, or an ad of another type, no view is filled and content comes back
        // unchanged.
        return content;
    }

    public void destroyAd() {
        Object ad = adHolder.ad;
        if (ad instanceof NativeAd) {
            ((NativeAd) ad).destroy();
        } else if (ad instanceof NativeAppInstallAd) {
            ((NativeAppInstallAd) ad).destroy();
        } else if (ad instanceof NativeContentAd) {
            ((NativeContentAd) ad).destroy();
        }
    }

    // content may still sit in the ad view of an earlier ad.
    private static void wrap(ViewGroup adView, View content) {
        // addView throws on a view that already has a parent, so content is detached first.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        adView.addView(content);
    }

    private static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    private static void setImage(ImageView view, com.google.android.gms.ads.formats.NativeAd.Image image) {
        // A missing view or a missing image is skipped, so an ad without an icon or logo leaves
        // the view's earlier drawable in place.
        if (view != null && image != null) {
            view.setImageDrawable(image.getDrawable());
        }
    }

    private static com.google.android.gms.ads.formats.NativeAd.Image firstImage(
            List<com.google.android.gms.ads.formats.NativeAd.Image> images) {
        return images != null && images.size() > 0 ? images.get(0) : null;
    }

    /**
     * Each setter returns the builder for chaining. setAd is a precondition of getAdView and
     * destroyAd, which read the holder's ad directly.
     */
    public static class Builder {
        Context context;
        AdHolder adHolder;
        TextView adTitleTv;
        TextView adDesTv;
        TextView adActionTv;
        ImageView adImageIv;
        ImageView adIconIv;
        MediaView fbMediaView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAd(AdHolder adHolder) {
            this.adHolder = adHolder;
            return this;
        }

        public Builder setAdTitleTv(TextView adTitleTv) {
            this.adTitleTv = adTitleTv;
            return this;
        }

        public Builder setAdDesTv(TextView adDesTv) {
            this.adDesTv = adDesTv;
            return this;
        }

        public Builder setAdActionTv(TextView adActionTv) {
            this.adActionTv = adActionTv;
            return this;
        }

        public Builder setAdImageIv(ImageView adImageIv) {
            this.adImageIv = adImageIv;
            return this;
        }

        public Builder setAdIconIv(ImageView adIconIv) {
            this.adIconIv = adIconIv;
            return this;
        }

        public Builder setFbMediaView(MediaView fbMediaView) {
            this.fbMediaView = fbMediaView;
            return this;
        }

        public AdBinder build() {
            return new AdBinder(this);
        }
    }
}
