package com.nordefen.photoeditor.gridcollages.album.fragment;

import android.support.v4.app.Fragment;

/**
 * Common base of the gallery and vault pages. The fields are set directly by the newInstance
 * factories and read by the pager adapters.
 */
public class BaseVaultFragment extends Fragment {
    public int mIndex;
    public int mType;
    public int sourceType;
    public int pageMode;
    public int titleResId;
    public int tabIndex;
    public int albumType;
    public int limit;
    public int imageTarget;
}
