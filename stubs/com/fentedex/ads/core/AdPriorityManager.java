// Stand-in for the maker's house-ad library: the ad-network order per slot, which the ad service never sends here.
package com.fentedex.ads.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdPriorityManager {
    private static AdPriorityManager instance;

    public static synchronized AdPriorityManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdPriorityManager();
        }
        return instance;
    }

    public void setChannel(String channel) {
    }

    public void setSubChannel(String subChannel) {
    }

    public void setFirstLaunch(long firstLaunchTime) {
    }

    public void getAdPriorityData() {
    }

    /** No server order: callers fall back to their own defaults. */
    public List<String> getPriorityList(String slot) {
        return new ArrayList<>();
    }
}
