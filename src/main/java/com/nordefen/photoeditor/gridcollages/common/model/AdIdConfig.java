/*
 * Looks up ad unit ids by key in adIdMap and returns the new or old id of the chosen network,
 * depending on how long ago the app was installed. Each getter catches any exception, such as a
 * null map or a null network entry, and returns an empty string, just as it does for an unknown
 * key.
 */
package com.nordefen.photoeditor.gridcollages.common.model;

import android.content.Context;

import com.nordefen.photoeditor.gridcollages.util.CommonUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class AdIdConfig implements Serializable {

    /**
     * Threshold in days; with 0, every user counts as old, because the elapsed time is compared
     * with zero.
     */
    public int newUserDays;

    public Map<String, AdType> adIdMap;

    public String getAdmobAdId(Context context, String key) {
        try {
            AdType type = adIdMap.get(key);
            if (null != type) {
                return isNewUser(context) ? type.admobAd.newId : type.admobAd.oldId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same install-age rule as getAdmobAdId, applied to the baidu entry (stored as backupAd).
     */
    public String getBaiduAdId(Context context, String key) {
        try {
            AdType type = adIdMap.get(key);
            if (null != type) {
                return isNewUser(context) ? type.backupAd.newId : type.backupAd.oldId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private boolean isNewUser(Context context) throws Exception {
        long installTime = CommonUtils.getInstallTimeByPackageName(context, context.getPackageName(), context.getPackageManager());
        Date obj = new Date(installTime);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting and re-parsing with the date-only pattern drops the time of day, so age is
        // counted from local midnight of the install day. For example, with newUserDays 2 and an
        // install late yesterday, the user is still new today and becomes old at the midnight two
        // days after the install day.
        Date date = simpleDateFormat.parse(simpleDateFormat.format(obj));
        long installDatetime = date.getTime();
        // a user installed less than newUserDays days ago gets the new id
        return (System.currentTimeMillis() - installDatetime) >= (24L * 60 * 60 * 1000 * newUserDays) ? false : true;
    }

    public String getFbAdId(Context context, String key) {
        try {
            AdType type = adIdMap.get(key);
            if (null != type) {
                return isNewUser(context) ? type.fbAd.newId : type.fbAd.oldId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
