// Stand-in for the maker's house-ad library: the house-app ad service, which has no apps to offer here.
package com.fentedex.ads.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BatteryMonitor {
    private static BatteryMonitor instance;

    public static synchronized BatteryMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new BatteryMonitor();
        }
        return instance;
    }

    public void setLanguage(String language) {
    }

    public void initAdData(boolean reRequest) {
    }

    /** No fill: an empty list. */
    public List<AppInfo> getMultiAds(String sourceType, boolean onlyCached) {
        return new ArrayList<>();
    }

    public void onMultiAdsShowBegin(String sourceType) {
    }

    public void onMultiAdsShowSuccess(String sourceType) {
    }

    public void onClickAd(String sourceType, AppInfo appInfo) {
    }
}
