/*
 * Native banner ad that tags itself with the NATIVE_BANNER placement kind in both constructors and
 * keeps its banner size on the internal native ad. The view helper writes that size through
 * setBannerType before rendering, and getBannerType reads it back as a Type. Registering views
 * first binds an optional AdIconView to this ad. It then hands the views to the internal ad, with
 * or without an explicit clickable list.
 */
package com.welvonor.faccebook.ads;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import com.welvonor.faccebook.ads.internal.adapters.NativeAdapter;
import com.welvonor.faccebook.ads.internal.placement.AdDefinition;
import com.welvonor.faccebook.ads.internal.protocol.AdPlacementKind;

import java.util.List;

/**
 * 原生横幅广告。
 * <p/>
 * 使用这个类，您可以加载和展示一个原生横幅广告。
 */
public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, NativeAdapter adapter, AdDefinition adDefinition) {
        super(context, adapter, adDefinition);
        setPlacementKind(AdPlacementKind.NATIVE_BANNER);
    }


    /**
     * 使用给定的占位符ID创建NativeBannerAd
     *
     * @param context 广告的上下文。
     * @param placementId 为此广告创建的占位符ID。
     */
    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
        setPlacementKind(AdPlacementKind.NATIVE_BANNER);
    }

    /**
     * 获取NativeBannerAd的类型。
     *
     * @return NativeBannerAd的类型，如果尚未设置尺寸，则为null。
     */
    NativeBannerAdView.Type getBannerType() {
        // Returns null when no size was set. It also returns null when the stored size is neither
        // HEIGHT_100 nor HEIGHT_120, because fromInternalSize maps any other size to null.
        return getInternalNativeAd().getBannerSize() == null ? null : NativeBannerAdView.Type.fromInternalSize(getInternalNativeAd().getBannerSize());
    }

    void setBannerType (NativeBannerAdView.Type type) {
        getInternalNativeAd().setBannerSize(type.getSize());
    }

    /**
     * 注册视图用于交互，不指定可点击视图列表。
     *
     * @param view 原生广告视图。
     * @param container 广告图标视图，可为null。
     */
    public void registerViewForInteraction(View view, AdIconView container) {
        this.registerViewForInteraction(view, container, null);
    }

    /**
     * 注册视图用于交互。
     *
     * @param view 原生广告视图。
     * @param container 广告图标视图，可为null；不为null时会绑定到此广告。
     * @param clickableViews 可点击的视图列表，可为null。
     */
    public void registerViewForInteraction(View view, AdIconView container, @Nullable List<View> clickableViews) {
        if (container != null) {
            container.setNativeBannerAd(this);
        }

        // A null list selects registerView. Any non-null list, even an empty one, goes to
        // registerViewWithClickables.
        if (clickableViews != null) {
            getInternalNativeAd().registerViewWithClickables(view, container, clickableViews);
        } else {
            getInternalNativeAd().registerView(view, container);
        }
    }
}
