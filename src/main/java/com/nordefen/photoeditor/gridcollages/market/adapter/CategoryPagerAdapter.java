/*
 * Serves ErrorFragment pages to a pager from the SparseArray handed to the constructor, which
 * replaces the empty default array.
 */
package com.nordefen.photoeditor.gridcollages.market.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.nordefen.photoeditor.gridcollages.market.fragment.ErrorFragment;

public class CategoryPagerAdapter extends FragmentPagerAdapter {
    private SparseArray<ErrorFragment> fragments = new SparseArray<>();
    private Context context;

    public CategoryPagerAdapter(FragmentManager fm, Context context, SparseArray<ErrorFragment> fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The page count is the array size, so keys must run from 0 to size minus 1; a position
        // with no key yields null.
        return fragments.get(position, null);
    }
}
