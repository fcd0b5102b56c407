/*
 * Supplies pager pages from a caller-built SparseArray of vault fragments keyed by page index, and
 * reads each tab title from the fragment's titleResId. As an IconProvider it reports no icon for
 * any page.
 */
package com.nordefen.photoeditor.gridcollages.album.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.nordefen.photoeditor.gridcollages.album.fragment.BaseVaultFragment;
import com.nordefen.photoeditor.gridcollages.view.indicator.IconProvider;

public class AlbumPagerAdapter extends FragmentPagerAdapter implements IconProvider {

    private Context context;

    private SparseArray<BaseVaultFragment> fragments = new SparseArray<>();

    /**
     * The passed array replaces the empty default, so its keys must run from 0 to size()-1 for
     * getCount, getItem and getPageTitle to agree.
     */
    public AlbumPagerAdapter(FragmentManager fm, Context context, SparseArray<BaseVaultFragment> fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
    }


    /**
     * Resource id 0 and, below, a null path mean no icon is offered.
     */
    @Override
    public int getIconResId(int index) {
        return 0;
    }

    @Override
    public Uri getIconPath(int index) {
        return null;
    }

    @Override
    public Fragment getItem(int i) {
        // A missing key falls back to the fragment stored at key 0.
        Fragment f = fragments.get(i, fragments.get(0));
        return f;
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getString(fragments.get(position).titleResId);
    }

}
