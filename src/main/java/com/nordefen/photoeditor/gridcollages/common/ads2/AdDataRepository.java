/*
 * Fetches the ad list for a source type from BatteryMonitor's getMultiAds and, for the
 * "lion_family" type only, reorders that list in place so ads whose package is already installed
 * on the device come last. One shared instance is created lazily and keeps the Context from the
 * first getInstance call.
 */
package com.nordefen.photoeditor.gridcollages.common.ads2;

import android.content.Context;

import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.fentedex.ads.core.AppInfo;
import com.fentedex.ads.core.BatteryMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责广告信息的内容处理，比如重新排序
 */
public class AdDataRepository {
    private static AdDataRepository instance;
    private        Context          context;

    private AdDataRepository(Context context) {
        this.context = context;
    }

    /**
     * 将已安装的广告移至最后
     */
    private void moveInstalledAdsToEnd(List<AppInfo> appInfos) {
        // Each installed ad is moved to the end of a copy in index order, so installed ads keep
        // their relative order. For example, [A,B,C] with A and C installed becomes [B,C,A] and
        // then [B,A,C]. An empty list is left unchanged.
        int size = appInfos.size();
        List<AppInfo> tempInfos = new ArrayList<>();
        tempInfos.addAll(appInfos);

        for (int i = 0; i < size; i++) {
            AppInfo appInfo = appInfos.get(i);
            if (CommonUtils.isAppInstalled(context, appInfo.packageName)) {
                tempInfos.remove(appInfo);
                tempInfos.add(appInfo);
            }
        }

        appInfos.clear();
        appInfos.addAll(tempInfos);
    }

    /**
     * Once the instance exists, the Context passed on later calls is ignored.
     */
    public static AdDataRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (AdDataRepository.class) {
                if (instance == null) {
                    instance = new AdDataRepository(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when getMultiAds does. The reorder changes the same list object that is
     * returned.
     */
    public List<AppInfo> getAllAdDataWithSourceType(String sourceType) {
        List<AppInfo> result = BatteryMonitor.getInstance(context).getMultiAds(sourceType, false);

        // 在取得所有广告后，将已安装的广告信息放至最后显示
        if (result != null && "lion_family".equals(sourceType)) {
            moveInstalledAdsToEnd(result);
        }

        return result;
    }
}
