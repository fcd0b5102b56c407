/*
 * Groups one AdId per ad network (fbAd, admobAd and backupAd) and serves as the value type of
 * AdIdConfig's key map.
 */
package com.nordefen.photoeditor.gridcollages.common.model;

import java.io.Serializable;

public class AdType implements Serializable {

    public AdId fbAd;
    public AdId admobAd;
    public AdId backupAd;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AdType{");
        sb.append("fbAd=").append(fbAd.toString());
        sb.append(", admobId=").append(admobAd.toString());
        sb.append('}');
        return sb.toString();
    }
}
