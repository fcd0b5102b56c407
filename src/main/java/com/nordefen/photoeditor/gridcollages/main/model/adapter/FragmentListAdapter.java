/*
 * Serves a list of fragments to a ViewPager, where page i is the i-th fragment in the list. It
 * also makes the pager rebuild its pages whenever notifyDataSetChanged is called.
 */
package com.nordefen.photoeditor.gridcollages.main.model.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments,
                               Context context) {
        super(fm);
        this.fragments = fragments;

    }

    @Override
    public int getCount() {
        // The page count follows the list's current size, so the list passed in must not be null.
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are always recreated on notifyDataSetChanged
        return -2;
    }

}
