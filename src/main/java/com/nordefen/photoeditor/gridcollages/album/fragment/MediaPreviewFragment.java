package com.nordefen.photoeditor.gridcollages.album.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mopub.nativeads.BaseNativeAd;
import com.nordefen.photoeditor.gridcollages.album.activity.MediaPreviewActivity;
import com.nordefen.photoeditor.gridcollages.common.ads2.NativeAdRenderer;
import com.nordefen.photoeditor.gridcollages.holder.NativeAdStash;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Item;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.SelectionSpec;
import com.nordefen.photoeditor.gridcollages.matisse.internal.utils.SelectionChecker;
import com.nordefen.photoeditor.gridcollages.view.ZoomableImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One page of the photo preview: the photo, zoomable, where a tap shows or hides the preview's
 * bars; or, for the ad item, the stashed native ad.
 */
public class MediaPreviewFragment extends Fragment {
    private static final String ARGS_ITEM = "args_item";

    private ZoomableImageView imageView;

    public static MediaPreviewFragment newInstance(Item item) {
        MediaPreviewFragment fragment = new MediaPreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Item item = getArguments().getParcelable(ARGS_ITEM);
        if (item.isAD()) {
            return createAdPage();
        }
        imageView = new ZoomableImageView(getActivity());
        imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                toggleBars();
            }

            @Override
            public void onOutsidePhotoTap() {
                toggleBars();
            }
        });
        Point size = SelectionChecker.getBitmapSize(item.getContentUri(), getActivity());
        SelectionSpec.getInstance().imageEngine.loadImage(getActivity(), size.x, size.y,
                new GlideDrawableImageViewTarget(imageView), item.getContentUri());
        return imageView;
    }

    private void toggleBars() {
        if (getActivity() instanceof MediaPreviewActivity) {
            ((MediaPreviewActivity) getActivity()).updateVisibility();
        }
    }

    private View createAdPage() {
        LinearLayout page = new LinearLayout(getActivity());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        ViewGroup[] containers = new ViewGroup[3];
        for (int i = 0; i < containers.length; i++) {
            containers[i] = new FrameLayout(getActivity());
            containers[i].setVisibility(View.GONE);
            page.addView(containers[i]);
        }
        NativeAdRenderer renderer = new NativeAdRenderer.Builder().setContext(getActivity())
                .setFbContainer(containers[0]).setAdMobContainer(containers[1]).setMoPubContainer(containers[2])
                .build();
        Object ad = NativeAdStash.retrieve();
        if (ad instanceof NativeAd) {
            renderer.inflateAd((NativeAd) ad);
        } else if (ad instanceof NativeAppInstallAd) {
            renderer.initAppInstallAdView((NativeAppInstallAd) ad);
        } else if (ad instanceof NativeContentAd) {
            renderer.initContentAdView((NativeContentAd) ad);
        } else if (ad instanceof BaseNativeAd) {
            renderer.initMoPubAdView((BaseNativeAd) ad);
        }
        return page;
    }

    /**
     * Zooms the photo back out, for a page the pager leaves.
     */
    public void resetView() {
        if (imageView != null) {
            imageView.setScale(1f);
        }
    }
}
