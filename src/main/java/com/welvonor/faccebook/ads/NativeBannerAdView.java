/*
 * Renders a NativeBannerAd into a generic template view sized by one of two predefined heights.
 * Type wraps an internal size. render writes that size into the ad, then builds the template with
 * attributes taken from the ad's native config, from the caller, or from defaults.
 */
package com.welvonor.faccebook.ads;

import android.content.Context;
import android.view.View;

import com.welvonor.faccebook.ads.internal.nativead.AdSizeInternal;

/**
 * 使用预定义类型渲染NativeBannerAd的视图工具类。
 */
public class NativeBannerAdView {

    /**
     * 预定义的原生横幅广告视图类型。
     */
    public enum Type {
        HEIGHT_100(AdSizeInternal.HEIGHT_100),
        HEIGHT_120(AdSizeInternal.HEIGHT_120);

        private final AdSizeInternal size;

        Type(AdSizeInternal size) {
            this.size = size;
        }

        /**
         * Reverses getSize by identity comparison. Any size other than the two wrapped ones,
         * including null, yields null.
         */
        static Type fromInternalSize(AdSizeInternal size) {
            if (size == AdSizeInternal.HEIGHT_100) {
                return HEIGHT_100;
            } else if (size == AdSizeInternal.HEIGHT_120) {
                return HEIGHT_120;
            } else {
                return null;
            }
        }

        AdSizeInternal getSize() {
            return size;
        }

        public int getHeight() {
            return size.getHeight();
        }

        /**
         * Returns the height, the same value as getHeight.
         */
        public int getValue() {
            return size.getHeight();
        }

        public int getWidth() {
            return size.getWidth();
        }
    }

    /**
     * 使用默认的视图属性为NativeBannerAd创建视图。
     *
     * @param context 上下文
     * @param nativeBannerAdtAd 已加载的NativeBannerAd
     * @param type 视图类型
     * @return 显示该广告的视图
     */
    public static View render(Context context, NativeBannerAd nativeBannerAdtAd, Type type) {
        return render(context, nativeBannerAdtAd, type, null);
    }

    /**
     * 为NativeBannerAd创建视图。
     * 如果启用了原生配置，则使用广告自带的视图属性；否则在未提供属性时使用默认属性。
     *
     * @param context 上下文
     * @param nativeBannerAd 已加载的NativeBannerAd
     * @param type 视图类型
     * @param attributes 可选的视图属性
     * @return 显示该广告的视图
     */
    public static View render(Context context, NativeBannerAd nativeBannerAd, Type type, NativeAdViewAttributes attributes) {
        // When native config is enabled, the ad's own attributes replace any the caller passed.
        // Otherwise a null argument is replaced by default attributes.
        if (nativeBannerAd.isNativeConfigEnabled()) {
            attributes = nativeBannerAd.getAdViewAttributes();
        } else if (attributes == null) {
            attributes = new NativeAdViewAttributes();
        }
        // The size is stored before the template view is constructed, so the ad already carries
        // the chosen type when it is passed in.
        nativeBannerAd.setBannerType(type);
        // Attributes can still be null here only if the ad's own attributes were null, and then no
        // internal attributes are passed.
        return new ANGenericTemplateView(context, nativeBannerAd, attributes != null ? attributes.getInternalAttributes() : null);
    }
}
