package com.nordefen.photoeditor.gridcollages.view.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
