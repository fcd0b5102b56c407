/*
 * Feeds a ViewPager with one MediaPreviewFragment per Item and reports the current page to a
 * listener on each setPrimaryItem. addAll replaces the items without notifying the pager, while
 * addAdItem and deleteAd change one item, raise the id offset, then call notifyDataSetChanged.
 * Because getItemPosition answers POSITION_NONE and getItemId adds the offset,
 * FragmentPagerAdapter sees new ids after each change and builds fresh fragments instead of
 * reusing cached ones.
 */
package com.nordefen.photoeditor.gridcollages.album.ui.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.nordefen.photoeditor.gridcollages.album.fragment.MediaPreviewFragment;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for full screen images of photos.
 */
public class AdPagerAdapter extends FragmentPagerAdapter {

    public interface OnPrimaryItemSetListener {
        void onPrimaryItemSet(int position);
    }

    private ArrayList<Item> items = new ArrayList<>();
    // Added to every item id so that changed pages get new ids
    private long itemIdOffset = 0;
    private OnPrimaryItemSetListener listener;

    public AdPagerAdapter(FragmentManager fm, OnPrimaryItemSetListener listener) {
        super(fm);
        this.listener = listener;
    }

    /**
     * Does nothing on an empty list. An out-of-range index is replaced by 1, so index 7 with 3
     * items inserts at position 1.
     */
    public void addAdItem(Item item, int index) {
        if (items != null && items.size() > 0) {
            if (index > items.size() || index < 0) {
                index = 1;
            }

            items.add(index, item);
            notifyChangeInPosition(index);
            notifyDataSetChanged();
        }

    }

    public void addAll(List<Item> items) {

        this.items.clear();
        this.items.addAll(items);
    }

    public void deleteAd(int pos, Activity activity) {
        deleteItem(pos, activity);
        notifyChangeInPosition(pos);
        notifyDataSetChanged();
    }


    /**
     * When one item is left, the host is sent back before removal. An invalid pos is ignored
     * silently, and the pager is not notified here; deleteAd does that.
     */
    public void deleteItem(int pos, Activity activity) {

        if (items.size() == 1) {
            activity.onBackPressed();
        }

        try {
            items.remove(pos);
        } catch (IndexOutOfBoundsException ie) {

        }

    }

    /**
     * Returns null for an empty list, but an out-of-range position on a non-empty list throws.
     */
    public Item getMediaItem(int position) {
        return items.size() > 0 ? items.get(position) : null;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {

        // A position equal to the size falls back to the last item.
        if (position == items.size()) {
            return MediaPreviewFragment.newInstance(items.get(position - 1));
        } else {
            return MediaPreviewFragment.newInstance(items.get(position));
        }
    }

    // Always recreate pages after a data change
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        if (listener != null) {
            listener.onPrimaryItemSet(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position + itemIdOffset;
    }

    /**
     * With 5 items and position 2 the offset grows by 7, so page 0 moves from id 0 to id 7.
     */
    public void notifyChangeInPosition(final int position) {
        // Shifts all item ids so the pager treats the pages as new
        itemIdOffset += (getCount() + position);
    }

}
