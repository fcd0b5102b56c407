/*
 * Filters AdPriorityManager's per-key priority lists, removing "facebook" entries when
 * FacebookShare.isShowFB reports false, behind a lazily created singleton.
 */
package com.nordefen.photoeditor.gridcollages.common.utils;

import android.content.Context;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.fentedex.ads.core.AdPriorityManager;

import java.util.ArrayList;
import java.util.List;

public class PriorityListManager {
    private static PriorityListManager instance;

    private PriorityListManager(Context context, MagicPhotoApplication application) {

    }

    /**
     * Creates the instance on the first call and returns that same one afterwards; the constructor
     * keeps none of its arguments.
     */
    public static PriorityListManager initInstance(Context context, MagicPhotoApplication application) {
        if (instance != null) {
            return instance;
        }

        instance = new PriorityListManager(context, application);

        return instance;
    }

    /**
     * Copies every entry except those equal to "facebook" ignoring case, keeping their order; when
     * isShowFB is true, the list from AdPriorityManager is returned as given.
     */
    public List<String> getPriorityList(Context context, String key) {
        List<String> mPriorityList = AdPriorityManager.getInstance(context).getPriorityList(key);
        List<String> iPriorityList = new ArrayList<>();

        if (!FacebookShare.isShowFB(context)) {
            for (int i = 0; i < mPriorityList.size(); i++) {
                String item = mPriorityList.get(i);
                if (!"facebook".equalsIgnoreCase(item)) {
                    iPriorityList.add(mPriorityList.get(i));
                }
            }
            mPriorityList = iPriorityList;
        }
        return mPriorityList;
    }


}
