/*
 * Serves a fragment list built by the caller to a ViewPager, with one page per list entry in list
 * order.
 */
package com.nordefen.photoeditor.gridcollages.lockshow;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 适配器
 */
public class LockScreenPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();
    public LockScreenPagerAdapter(FragmentManager fm, List<Fragment> fragments, Context context) {
        super(fm);
        // The list is kept by reference, so later changes to the caller's list change what
        // getCount and getItem return.
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE marks every page as changed, so all pages are removed and
        // instantiated again whenever notifyDataSetChanged is called.
        return -2; // POSITION_NONE
    }
}
